// Stand-in for the Adobe Pass AccessEnabler class AccessEnabler (no registry serves it).
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;
import java.util.Arrays;

// Nobody signs in and no token is granted. Each call is answered on the delegate after it returns.
public final class AccessEnabler {
    public static final String ADOBEPASS_REDIRECT_URL = "standin%3A%2F%2Fsignin.invalid%2Fredirect";

    private static final String NOT_SIGNED_IN = "NOT_SIGNED_IN";
    private static final String NO_TOKEN_SERVICE = "NO_TOKEN_SERVICE";
    private static final String NO_TOKEN_DESCRIPTION = "No sign-in service is available.";

    public static final class Factory {
        private static AccessEnabler instance;

        public static synchronized AccessEnabler getInstance(Context context)
                throws AccessEnablerException {
            if (context == null) throw new AccessEnablerException("A context is required.");
            if (instance == null) instance = new AccessEnabler();
            return instance;
        }
    }

    private interface Answer {
        void to(IAccessEnablerDelegate d);
    }

    private volatile IAccessEnablerDelegate delegate;
    private ArrayList<String> requestorUrls = new ArrayList<>();
    private String selectedProviderId;

    private AccessEnabler() {
    }

    public void setDelegate(IAccessEnablerDelegate delegate) { this.delegate = delegate; }

    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> urls) {
        ArrayList<String> kept = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
        kept.removeAll(Arrays.asList(null, ""));
        synchronized (this) { requestorUrls = kept; }
        int status = requestorId != null && !requestorId.isEmpty() && !kept.isEmpty() ? 1 : 0;
        post(d -> d.setRequestorComplete(status));
    }

    public void checkAuthentication() { post(d -> d.setAuthenticationStatus(0, NOT_SIGNED_IN)); }
    public void logout() { post(d -> d.setAuthenticationStatus(0, NOT_SIGNED_IN)); }

    /**
     * Adobe Pass offers the requestor's configured providers and opens the chosen one's sign-in
     * page; this stub offers an empty list when none is selected, otherwise asks the delegate to
     * navigate to the first requestor URL.
     */
    public synchronized void getAuthentication() {
        if (selectedProviderId == null) {
            post(d -> d.displayProviderDialog(new ArrayList<>()));
        } else if (requestorUrls.isEmpty()) {
            post(d -> d.setAuthenticationStatus(0, NOT_SIGNED_IN));
        } else {
            String url = requestorUrls.get(0);
            post(d -> d.navigateToUrl(url));
        }
    }

    public synchronized void setSelectedProvider(String id) { selectedProviderId = id; }

    public synchronized void getSelectedProvider() {
        String id = selectedProviderId;
        post(d -> d.selectedProvider(new Mvpd(id, null, null)));
    }

    public void getAuthorization(String resourceId) { noToken(resourceId); }
    public void getAuthenticationToken() { noToken(null); }

    private void noToken(String resourceId) {
        post(d -> d.tokenRequestFailed(resourceId, NO_TOKEN_SERVICE, NO_TOKEN_DESCRIPTION));
    }

    public void getMetadata(MetadataKey key) { post(d -> d.setMetadataStatus(key, null)); }

    /**
     * Adobe Pass asks its server which of these resources the user may view; this stub ignores
     * them and answers with an empty list.
     */
    public void checkPreauthorizedResources(ArrayList<String> resources) {
        post(d -> d.preauthorizedResources(new ArrayList<>()));
    }

    // The delegate is taken when the call is made; with none set, the call goes unanswered.
    private void post(Answer answer) {
        IAccessEnablerDelegate d = delegate;
        if (d != null) {
            new Handler(Looper.getMainLooper()).post(() -> answer.to(d));
        }
    }
}
