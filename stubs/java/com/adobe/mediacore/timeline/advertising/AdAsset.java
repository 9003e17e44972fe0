/* Stand-in for Adobe Primetime TVSDK: AdAsset (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public class AdAsset {
	private final AdClick adClick;

	public AdAsset(AdClick adClick) { this.adClick = adClick; }

	public AdClick getAdClick() { return adClick; }
}
