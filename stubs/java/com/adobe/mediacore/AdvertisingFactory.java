/* Stand-in for Adobe Primetime TVSDK: AdvertisingFactory (no registry serves it). */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.AdPolicySelector;
import com.adobe.mediacore.timeline.advertising.ContentResolver;

import java.util.List;

public abstract class AdvertisingFactory {
	public abstract PlacementOpportunityDetector createOpportunityDetector(MediaPlayerItem item);

	public abstract AdPolicySelector createAdPolicySelector(MediaPlayerItem item);

	public abstract ContentResolver createContentResolver(MediaPlayerItem item);

	public abstract List<ContentResolver> createContentResolvers(MediaPlayerItem item);
}
