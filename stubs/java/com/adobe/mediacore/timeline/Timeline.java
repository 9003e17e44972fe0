/* Stand-in for Adobe Primetime TVSDK: Timeline (no registry serves it). */
package com.adobe.mediacore.timeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Timeline {
	private final List<TimelineMarker> markers;

	public Timeline(List<? extends TimelineMarker> markers) {
		this.markers = Collections.unmodifiableList(new ArrayList<TimelineMarker>(markers));
	}

	public Iterator<TimelineMarker> timelineMarkers() { return markers.iterator(); }
}
