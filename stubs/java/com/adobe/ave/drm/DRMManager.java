/* Stand-in for Adobe Primetime TVSDK: DRMManager (no registry serves it). */
package com.adobe.ave.drm;

// Callbacks are called directly, before the call returns.
public class DRMManager {
	public static final long EMPTY_TOKEN = 1;
	public static final long NO_LICENSE_SERVER = 2;

	public void setAuthenticationToken(DRMMetadata metadata, String domain, byte[] token,
			DRMOperationErrorCallback onError, DRMOperationCompleteCallback onComplete) {
		if (token == null || token.length == 0) {
			onError.OperationError(EMPTY_TOKEN, 0, new IllegalArgumentException("empty authentication token"));
		} else {
			onComplete.OperationComplete();
		}
	}

	// There is no licence server to ask, so every request is refused.
	public void acquireLicense(DRMMetadata metadata, DRMAcquireLicenseSettings settings,
			DRMOperationErrorCallback onError, DRMLicenseAcquiredCallback onLicense) {
		onError.OperationError(NO_LICENSE_SERVER, 0, new IllegalStateException("no licence server"));
	}
}
