/* Stand-in for Adobe Primetime TVSDK: AuditudeSettings (no registry serves it). */
package com.adobe.mediacore.metadata;

public class AuditudeSettings extends MetadataNode {
	private String zoneId, mediaId, domain, userAgent;
	private boolean creativeRepackaging;
	private MetadataNode targeting;

	public void setZoneId(String v) { zoneId = v; }
	public String getZoneId() { return zoneId; }
	public void setMediaId(String v) { mediaId = v; }
	public String getMediaId() { return mediaId; }
	public void setDomain(String v) { domain = v; }
	public String getDomain() { return domain; }
	public void setUserAgent(String v) { userAgent = v; }
	public String getUserAgent() { return userAgent; }
	public void setCreativeRepackagingEnabled(boolean v) { creativeRepackaging = v; }
	public boolean isCreativeRepackagingEnabled() { return creativeRepackaging; }
	public void setTargetingParameters(MetadataNode v) { targeting = v; }
	public MetadataNode getTargetingParameters() { return targeting; }
}
