/* Stand-in for Adobe Primetime TVSDK: DRMOperationErrorCallback (no registry serves it). */
package com.adobe.ave.drm;

public interface DRMOperationErrorCallback {
	void OperationError(long majorCode, long minorCode, Exception e);
}
