/* Stand-in for Adobe Primetime TVSDK: Metadata (no registry serves it). */
package com.adobe.mediacore.metadata;

public interface Metadata {
	boolean containsKey(String key);
}
