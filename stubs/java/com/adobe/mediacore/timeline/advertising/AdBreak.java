/* Stand-in for Adobe Primetime TVSDK: AdBreak (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

import com.adobe.mediacore.timeline.TimelineMarker;

import java.util.ArrayList;
import java.util.List;

public class AdBreak implements TimelineMarker {
	private final List<Ad> ads;

	public AdBreak(List<Ad> ads) { this.ads = new ArrayList<Ad>(ads); }

	public int size() { return ads.size(); }

	public Ad getLastAd() { return ads.isEmpty() ? null : ads.get(ads.size() - 1); }

	// The ad before the first occurrence of the given one, or null.
	public Ad getPrevAd(Ad ad) {
		int i = ads.indexOf(ad);
		return i > 0 ? ads.get(i - 1) : null;
	}

	@Override
	public long getDuration() {
		long d = 0;
		for (Ad ad : ads) d += ad.getDuration();
		return d;
	}
}
