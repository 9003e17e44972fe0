/* Stand-in for Adobe Primetime TVSDK: DRMMetadataInfo (no registry serves it). */
package com.adobe.mediacore;

import com.adobe.ave.drm.DRMMetadata;

public class DRMMetadataInfo {
	private final DRMMetadata metadata;

	public DRMMetadataInfo(DRMMetadata metadata) { this.metadata = metadata; }

	public DRMMetadata getDRMMetadata() { return metadata; }
}
