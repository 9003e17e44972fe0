/* Stand-in for Adobe Primetime TVSDK: AdBreakPolicy (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public enum AdBreakPolicy { PLAY, SKIP, REMOVE }
