/* Stand-in for Adobe Primetime TVSDK: PlaybackInformation (no registry serves it). */
package com.adobe.mediacore.qos;

// Only the bitrate is known here; nothing measures frames, buffers or load times, so those are 0.
public class PlaybackInformation {
	private final long bitrate;

	public PlaybackInformation(long bitrate) { this.bitrate = bitrate; }

	public long getBitrate() { return bitrate; }
	public float getFrameRate() { return 0; }
	public long getBufferingTime() { return 0; }
	public long getBufferLength() { return 0; }
	public long getBufferTime() { return 0; }
	public long getTimeToLoad() { return 0; }
	public long getTimeToStart() { return 0; }
}
