/* Stand-in for Adobe Primetime TVSDK: Version (no registry serves it). */
package com.adobe.mediacore;

public final class Version {
	private Version() {
	}

	public static String getVersion() { return "0.1-stand-in"; }
}
