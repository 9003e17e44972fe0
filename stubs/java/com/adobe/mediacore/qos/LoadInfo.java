/* Stand-in for Adobe Primetime TVSDK: LoadInfo (no registry serves it). */
package com.adobe.mediacore.qos;

public class LoadInfo {
}
