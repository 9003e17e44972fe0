/* Stand-in for Adobe Primetime TVSDK: TimelineMarker (no registry serves it). */
package com.adobe.mediacore.timeline;

public interface TimelineMarker {
	// In milliseconds.
	long getDuration();
}
