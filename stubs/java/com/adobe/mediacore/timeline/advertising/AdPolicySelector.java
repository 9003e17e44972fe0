/* Stand-in for Adobe Primetime TVSDK: AdPolicySelector (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public interface AdPolicySelector {
	AdBreakPolicy selectPolicyForAdBreak(AdPolicyInfo adPolicyInfo);
}
