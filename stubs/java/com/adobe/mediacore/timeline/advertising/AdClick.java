/* Stand-in for Adobe Primetime TVSDK: AdClick (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public class AdClick {
	private final String url;

	public AdClick(String url) { this.url = url; }

	public String getUrl() { return url; }
}
