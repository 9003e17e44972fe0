/* Stand-in for Adobe Primetime TVSDK: DefaultMetadataKeys (no registry serves it). */
package com.adobe.mediacore.metadata;

public enum DefaultMetadataKeys {
	AUDITUDE_METADATA_KEY, JSON_METADATA_KEY, VIDEO_ANALYTICS_METADATA_KEY;

	public String getValue() { return name(); }
}
