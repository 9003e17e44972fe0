// Stand-in for the Adobe Pass AccessEnabler class IAccessEnablerDelegate (no registry serves it).
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

public interface IAccessEnablerDelegate {
    void setRequestorComplete(int status);
    void setAuthenticationStatus(int status, String errorCode);
    void setToken(String token, String resourceId);
    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);
    void selectedProvider(Mvpd mvpd);
    void displayProviderDialog(ArrayList<Mvpd> mvpds);
    void navigateToUrl(String url);
    void sendTrackingData(Event event, ArrayList<String> data);
    void setMetadataStatus(MetadataKey key, MetadataStatus result);
    void preauthorizedResources(ArrayList<String> resources);
}
