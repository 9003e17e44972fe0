/* Stand-in for Adobe Primetime TVSDK: DRMAuthenticationMethod (no registry serves it). */
package com.adobe.ave.drm;

public enum DRMAuthenticationMethod { ANONYMOUS, USERNAME_AND_PASSWORD, UNKNOWN }
