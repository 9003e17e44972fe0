/* Stand-in for Adobe Primetime TVSDK: AdPolicyInfo (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public class AdPolicyInfo {
}
