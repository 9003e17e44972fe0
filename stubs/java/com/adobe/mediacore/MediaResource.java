/* Stand-in for Adobe Primetime TVSDK: MediaResource (no registry serves it). */
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

import java.util.Locale;

public class MediaResource {
	public enum Type { HLS, DASH, OTHER }

	private final String url;
	private final Type type;
	private final Metadata metadata;

	public MediaResource(String url, Type type, Metadata metadata) {
		this.url = url;
		this.type = type;
		this.metadata = metadata;
	}

	// The type comes from the extension of the URL's path (query and fragment ignored).
	public static MediaResource createFromUrl(String url, Metadata metadata) {
		String path = url.split("[?#]", 2)[0].toLowerCase(Locale.ROOT);
		Type type = path.endsWith(".m3u8") ? Type.HLS : path.endsWith(".mpd") ? Type.DASH : Type.OTHER;
		return new MediaResource(url, type, metadata);
	}

	public String getUrl() { return url; }
	public Type getType() { return type; }
	public Metadata getMetadata() { return metadata; }
}
