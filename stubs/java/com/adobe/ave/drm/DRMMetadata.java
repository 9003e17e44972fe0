/* Stand-in for Adobe Primetime TVSDK: DRMMetadata (no registry serves it). */
package com.adobe.ave.drm;

public class DRMMetadata {
	private final DRMPolicy[] policies;

	public DRMMetadata(DRMPolicy... policies) { this.policies = policies.clone(); }

	public DRMPolicy[] getPolicies() { return policies.clone(); }
}
