/* Stand-in for Adobe Primetime TVSDK: ContentResolver (no registry serves it). */
package com.adobe.mediacore.timeline.advertising;

public abstract class ContentResolver {
}
