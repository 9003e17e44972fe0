/* Stand-in for Adobe Primetime TVSDK: Ad (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public class Ad {
	private final long id;
	private final long duration;
	private final AdAsset primaryAsset;

	// duration in milliseconds; a null click stands for an ad without a click-through URL.
	public Ad(long id, long duration, AdClick click) {
		this.id = id;
		this.duration = duration;
		primaryAsset = new AdAsset(click != null ? click : new AdClick(null));
	}

	public long getId() { return id; }

	public long getDuration() { return duration; }

	public AdAsset getPrimaryAsset() { return primaryAsset; }

	public boolean isClickable() {
		String url = primaryAsset.getAdClick().getUrl();
		return url != null && !url.isEmpty();
	}
}
