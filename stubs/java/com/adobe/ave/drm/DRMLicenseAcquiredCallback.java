/* Stand-in for Adobe Primetime TVSDK: DRMLicenseAcquiredCallback (no registry serves it). */
package com.adobe.ave.drm;

public interface DRMLicenseAcquiredCallback {
	void LicenseAcquired(DRMLicense license);
}
