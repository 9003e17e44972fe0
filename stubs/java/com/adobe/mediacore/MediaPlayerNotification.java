/* Stand-in for Adobe Primetime TVSDK: MediaPlayerNotification (no registry serves it). */
package com.adobe.mediacore;

public class MediaPlayerNotification {
	public static class Code {
		private final long code;

		public Code(long code) { this.code = code; }

		public long getCode() { return code; }
	}

	public static class Warning extends MediaPlayerNotification {
		public Warning(Code code, String description) { super(code, description); }
	}

	private final Code code;
	private final String description;

	public MediaPlayerNotification(Code code, String description) {
		this.code = code;
		this.description = description;
	}

	public Code getCode() { return code; }

	public String getDescription() { return description; }
}
