/* Stand-in for Adobe Primetime TVSDK: Profile (no registry serves it). */
package com.adobe.mediacore.info;

public class Profile {
	private final long bitrate;

	public Profile(long bitrate) { this.bitrate = bitrate; }

	public long getBitrate() { return bitrate; }
}
