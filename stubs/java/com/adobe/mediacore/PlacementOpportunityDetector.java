/* Stand-in for Adobe Primetime TVSDK: PlacementOpportunityDetector (no registry serves it). */
package com.adobe.mediacore;

public interface PlacementOpportunityDetector {
}
