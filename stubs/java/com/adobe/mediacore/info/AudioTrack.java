/* Stand-in for Adobe Primetime TVSDK: AudioTrack (no registry serves it). */
package com.adobe.mediacore.info;

public class AudioTrack {
	private final String format;

	public AudioTrack(String format) { this.format = format; }

	@Override
	public String toString() { return format; }
}
