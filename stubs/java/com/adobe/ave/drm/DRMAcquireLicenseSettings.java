/* Stand-in for Adobe Primetime TVSDK: DRMAcquireLicenseSettings (no registry serves it). */
package com.adobe.ave.drm;

public enum DRMAcquireLicenseSettings { FORCE_REFRESH, LOCAL_ONLY, ALLOW_SERVER }
