// Stand-in for the Adobe Pass AccessEnabler class MetadataStatus (no registry serves it).
package com.adobe.adobepass.accessenabler.models;

public class MetadataStatus {
    private final Object userMetadataResult;

    public MetadataStatus(Object userMetadataResult) {
        this.userMetadataResult = userMetadataResult;
    }

    public Object getUserMetadataResult() { return userMetadataResult; }
}
