/* Stand-in for Adobe Primetime TVSDK: DRMManager (no registry serves it). */
package com.adobe.ave.drm;

// Callbacks are called directly, before the call returns.
public class DRMManager {
	public static final long EMPTY_TOKEN = 1;
	public static final long NO_LICENSE_SERVER = 2;
	public static final long NO_STORED_LICENSE = 3;

	public void setAuthenticationToken(DRMMetadata metadata, String domain, byte[] token,
			DRMOperationErrorCallback onError, DRMOperationCompleteCallback onComplete) {
		if (token == null || token.length == 0) {
			onError.OperationError(EMPTY_TOKEN, 0, new IllegalArgumentException("empty authentication token"));
		} else {
			onComplete.OperationComplete();
		}
	}

	// There is no licence server to ask and no stored licence, so every request is refused: a
	// LOCAL_ONLY request for want of a stored licence, any other for want of a server.
	public void acquireLicense(DRMMetadata metadata, DRMAcquireLicenseSettings settings,
			DRMOperationErrorCallback onError, DRMLicenseAcquiredCallback onLicense) {
		if (settings == DRMAcquireLicenseSettings.LOCAL_ONLY) {
			onError.OperationError(NO_STORED_LICENSE, 0, new IllegalStateException("no stored licence"));
		} else {
			onError.OperationError(NO_LICENSE_SERVER, 0, new IllegalStateException("no licence server"));
		}
	}
}
