/* Stand-in for Adobe Primetime TVSDK: ABRControlParameters (no registry serves it). */
package com.adobe.mediacore;

public class ABRControlParameters {
	public enum ABRPolicy { ABR_CONSERVATIVE, ABR_MODERATE, ABR_AGGRESSIVE }

	private final int initialBitRate, minBitRate, maxBitRate;
	private final ABRPolicy policy;

	public ABRControlParameters(int initialBitRate, int minBitRate, int maxBitRate, ABRPolicy policy) {
		this.initialBitRate = initialBitRate;
		this.minBitRate = minBitRate;
		this.maxBitRate = maxBitRate;
		this.policy = policy;
	}

	public int getInitialBitRate() { return initialBitRate; }
	public int getMinBitRate() { return minBitRate; }
	public int getMaxBitRate() { return maxBitRate; }
	public ABRPolicy getABRPolicy() { return policy; }
}
