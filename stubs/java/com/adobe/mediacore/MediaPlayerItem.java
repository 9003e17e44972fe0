/* Stand-in for Adobe Primetime TVSDK: MediaPlayerItem (no registry serves it). */
package com.adobe.mediacore;

import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.info.Profile;
import com.adobe.mediacore.timeline.advertising.AdBreak;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Captions, profiles and protection are what the setters gave; nothing reads them from media.
public class MediaPlayerItem {
	private final MediaResource resource;
	private final AudioTrack audioTrack = new AudioTrack("AAC");
	private volatile List<ClosedCaptionsTrack> captions = Collections.emptyList();
	private volatile List<Profile> profiles = Collections.emptyList();
	private volatile boolean isProtected;
	private volatile ClosedCaptionsTrack selectedCaptions;
	// The ad breaks placed on this item's timeline.
	final List<AdBreak> adBreaks = new CopyOnWriteArrayList<AdBreak>();

	public MediaPlayerItem(MediaResource resource) { this.resource = resource; }

	public MediaResource getResource() { return resource; }

	public List<ClosedCaptionsTrack> getClosedCaptionsTracks() { return captions; }

	public boolean hasClosedCaptions() { return !captions.isEmpty(); }

	// Only one of this item's tracks can be selected.
	public boolean selectClosedCaptionsTrack(ClosedCaptionsTrack track) {
		if (!captions.contains(track)) return false;
		selectedCaptions = track;
		return true;
	}

	public ClosedCaptionsTrack getSelectedClosedCaptionsTrack() { return selectedCaptions; }

	public List<Profile> getProfiles() { return profiles; }

	public boolean isProtected() { return isProtected; }

	public AudioTrack getSelectedAudioTrack() { return audioTrack; }

	public void setClosedCaptionsTracks(List<ClosedCaptionsTrack> tracks) {
		captions = Collections.unmodifiableList(new ArrayList<ClosedCaptionsTrack>(tracks));
	}

	public void setProfiles(List<Profile> list) {
		profiles = Collections.unmodifiableList(new ArrayList<Profile>(list));
	}

	public void setProtected(boolean isProtected) { this.isProtected = isProtected; }
}
