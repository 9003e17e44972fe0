/* Stand-in for Adobe Primetime TVSDK: AuditudeResolver (no registry serves it). */
package com.adobe.mediacore.timeline.advertising.auditude;

import com.adobe.mediacore.timeline.advertising.ContentResolver;

public class AuditudeResolver extends ContentResolver {
}
