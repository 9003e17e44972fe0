/* Stand-in for Adobe Primetime TVSDK: DRMPolicy (no registry serves it). */
package com.adobe.ave.drm;

public class DRMPolicy {
	private final DRMAuthenticationMethod method;
	private final String domain;

	public DRMPolicy(DRMAuthenticationMethod method, String domain) {
		this.method = method;
		this.domain = domain;
	}

	public DRMAuthenticationMethod getAuthenticationMethod() { return method; }

	public String getAuthenticationDomain() { return domain; }
}
