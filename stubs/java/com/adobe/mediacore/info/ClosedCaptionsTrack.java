/* Stand-in for Adobe Primetime TVSDK: ClosedCaptionsTrack (no registry serves it). */
package com.adobe.mediacore.info;

public class ClosedCaptionsTrack {
	private final String name;
	private final boolean isDefault;

	public ClosedCaptionsTrack(String name, boolean isDefault) {
		this.name = name;
		this.isDefault = isDefault;
	}

	public String getName() { return name; }

	public boolean isDefault() { return isDefault; }
}
