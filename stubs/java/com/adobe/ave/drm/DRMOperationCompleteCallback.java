/* Stand-in for Adobe Primetime TVSDK: DRMOperationCompleteCallback (no registry serves it). */
package com.adobe.ave.drm;

public interface DRMOperationCompleteCallback {
	void OperationComplete();
}
