/* Stand-in for Adobe Primetime TVSDK: MetadataResolver (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public class MetadataResolver extends ContentResolver {
}
