/* Stand-in for Adobe Primetime TVSDK: TimedMetadata (no registry serves it). */
package com.adobe.mediacore.metadata;

public class TimedMetadata {
}
