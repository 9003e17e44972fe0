/* Stand-in for Adobe Primetime TVSDK: DRMLicense (no registry serves it). */
package com.adobe.ave.drm;

import java.util.Date;

public class DRMLicense {
	private final Date offlineStorageEndDate;

	public DRMLicense(Date offlineStorageEndDate) { this.offlineStorageEndDate = offlineStorageEndDate; }

	public Date getOfflineStorageEndDate() { return offlineStorageEndDate; }
}
