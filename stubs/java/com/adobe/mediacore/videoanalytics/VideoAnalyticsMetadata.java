/* Stand-in for Adobe Primetime TVSDK: VideoAnalyticsMetadata (no registry serves it). */
package com.adobe.mediacore.videoanalytics;

import com.adobe.mediacore.metadata.MetadataNode;

import java.util.HashMap;

public class VideoAnalyticsMetadata extends MetadataNode {
	public interface VideoMetadataBlock {
		HashMap<String, String> call();
	}

	public boolean debugLogging;
	public boolean quietMode;
	private String trackingServer, publisher, channel, videoName, playerName;
	private VideoMetadataBlock block;

	public void setTrackingServer(String v) { trackingServer = v; }
	public String getTrackingServer() { return trackingServer; }
	public void setPublisher(String v) { publisher = v; }
	public String getPublisher() { return publisher; }
	public void setChannel(String v) { channel = v; }
	public String getChannel() { return channel; }
	public void setVideoName(String v) { videoName = v; }
	public String getVideoName() { return videoName; }
	public void setPlayerName(String v) { playerName = v; }
	public String getPlayerName() { return playerName; }
	public void setVideoMetadataBlock(VideoMetadataBlock v) { block = v; }
	public VideoMetadataBlock getVideoMetadataBlock() { return block; }
}
