/* Stand-in for Adobe Primetime TVSDK: DefaultAdPolicySelector (no registry serves it). */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.AdBreakPolicy;
import com.adobe.mediacore.timeline.advertising.AdPolicyInfo;
import com.adobe.mediacore.timeline.advertising.AdPolicySelector;

public class DefaultAdPolicySelector implements AdPolicySelector {
	protected final MediaPlayerItem item;

	public DefaultAdPolicySelector(MediaPlayerItem item) { this.item = item; }

	@Override
	public AdBreakPolicy selectPolicyForAdBreak(AdPolicyInfo adPolicyInfo) { return AdBreakPolicy.PLAY; }
}
