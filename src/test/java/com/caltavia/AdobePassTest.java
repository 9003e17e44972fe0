/*
 * Drives the Adobe Pass proxy as the engine would, calling its methods by name through
 * AppHost.call on a fully started activity, and checks what the proxy prints for the engine. Each
 * test captures output around one act with host.engine, keeps only lines starting with
 * CYIAdobePassProxy. and strips that prefix. Answers that the SDK would deliver are simulated by
 * calling the proxy's delegate methods directly. setUp starts the app afresh for each test and
 * tearDown ends it.
 */
package com.caltavia;

import static org.junit.Assert.assertEquals;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.ixnevel.login.CYIAdobePassProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

/** Sign-in through Adobe Pass: the engine's requests and the answers that reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class AdobePassTest {
    /**
     * Expected error text after the resource argument of nativeTokenRequestFailed; it carries its
     * own closing parenthesis, so the expectations add only the newline.
     */
    private static final String NO_TOKEN = "NO_TOKEN_SERVICE, No sign-in service is available.)";

    private AppHost host;
    private CYIAdobePassProxy proxy;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        // The proxy that the activity made in onCreate; the engine's requests go to it by name.
        proxy = host.activity.mAdobePassInterface;
    }

    @After
    public void tearDown() {
        host.finish();
    }

    /** The sign-in lines that reached the engine during the act. */
    private String pass(String name, Object... args) throws Exception {
        // Running the call inside host.engine lets queued work settle first, and keeping only the
        // proxy's lines stops other engine output, such as frame updates, from spoiling the exact
        // comparisons.
        return only(host.engine(() -> AppHost.call(proxy, name, args)));
    }

    private static String only(String out) {
        // lines keeps whole lines with the prefix and replace then strips it, so
        // CYIAdobePassProxy.nativeSetRequestorComplete(true) becomes
        // nativeSetRequestorComplete(true).
        return AppHost.lines(out, "CYIAdobePassProxy.").replace("CYIAdobePassProxy.", "");
    }

    @Test
    public void setRequestorCompletesOnlyWithAnId() throws Exception {
        assertEquals("nativeSetRequestorComplete(true)\n", pass("SetRequestor", "id", "signed", "https://sp.example/"));
        // An empty requestor id makes the completion report false.
        assertEquals("nativeSetRequestorComplete(false)\n", pass("SetRequestor", "", "signed", "https://sp.example/"));
    }

    @Test
    public void checkAuthenticationAndLogoutReportNotSignedIn() throws Exception {
        assertEquals("nativeSetAuthenticationStatus(false, NOT_SIGNED_IN)\n", pass("CheckAuthentication"));
        // Logout answers with the same not-signed-in status as a check.
        assertEquals("nativeSetAuthenticationStatus(false, NOT_SIGNED_IN)\n", pass("Logout"));
    }

    @Test
    public void signInShowsProvidersThenNavigatesToTheChosenOne() throws Exception {
        pass("SetRequestor", "id", "signed", "https://sp.example/");
        pass("SetSelectedProvider", (Object) null); // the shared AccessEnabler keeps earlier choices
        // With no provider selected, a sign-in request lists the providers, an empty list here.
        assertEquals("nativeDisplayProviders([])\n", pass("GetAuthentication"));
        // Selecting a provider sends nothing to the engine.
        assertEquals("", pass("SetSelectedProvider", "p"));
        // Once a provider is chosen, the same request navigates to the service URL given in
        // SetRequestor.
        assertEquals("nativeNavigateToURL(https://sp.example/)\n", pass("GetAuthentication"));
        assertEquals("nativeSelectedProvider(p, null, null)\n", pass("GetSelectedProvider"));
        // GetRedirectURL returns its value instead of calling the engine, so its result is
        // compared directly with the decoded SDK constant.
        assertEquals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL, "UTF-8"),
                AppHost.call(proxy, "GetRedirectURL"));
    }

    @Test
    public void tokenRequestsFailAndAGrantedTokenReachesTheEngine() throws Exception {
        assertEquals("nativeTokenRequestFailed(res, " + NO_TOKEN + "\n", pass("GetAuthorization", "res"));
        assertEquals("nativeTokenRequestFailed(null, " + NO_TOKEN + "\n", pass("GetAuthenticationToken"));
        // A granted token arrives as a delegate callback, so it is invoked on the proxy directly
        // and reaches the engine as token, then resource.
        assertEquals("nativeSetToken(tok, res)\n", only(host.engine(() -> {
            proxy.setToken("tok", "res");
            return null;
        })));
    }

    @Test
    public void metadataReachesTheEngineWithItsKey() throws Exception {
        // A metadata request answers with failure and an empty value, echoing the key name zip.
        assertEquals("nativeSetMetadataStatus(false, , zip)\n", pass("GetMetadata", "zip"));
        MetadataKey key = new MetadataKey(3);
        // The key's user_metadata_name argument is what the proxy reports as the key name, and the
        // status value 94103 is passed on as text.
        key.addArgument(new SerializableNameValuePair("user_metadata_name", "zip"));
        assertEquals("nativeSetMetadataStatus(true, 94103, zip)\n", only(host.engine(() -> {
            proxy.setMetadataStatus(key, new MetadataStatus(94103));
            return null;
        })));
    }

    @Test
    public void preauthorizedResourcesPassWhatTheServiceReturned() throws Exception {
        // The String[] is wrapped in an Object[] so that varargs pass it as one argument instead
        // of two strings.
        assertEquals("nativePreauthorizedResources([])\n",
                pass("CheckPreauthorizedResources", new Object[] { new String[] { "a", "b" } }));
        assertEquals("nativePreauthorizedResources([a, b])\n", only(host.engine(() -> {
            // The list the service returned reaches the engine unchanged and in order.
            proxy.preauthorizedResources(new ArrayList<>(Arrays.asList("a", "b")));
            return null;
        })));
    }

    /**
     * Until its first resume an activity has no surface view (onCreate makes the proxy before
     * that); an activity that is only constructed is in that state and needs no ending.
     */
    @Test
    public void answersWithoutASurfaceViewAreDropped() throws Exception {
        // get() only constructs the activity, without running onCreate or onResume.
        OriginAppActivity early = Robolectric.buildActivity(OriginAppActivity.class).get();
        CYIAdobePassProxy fresh = new CYIAdobePassProxy(early);
        try {
            // Every callback must print nothing, since this activity has no surface view to carry
            // it.
            assertEquals("", only(host.engine(() -> {
                fresh.setRequestorComplete(1);
                fresh.setAuthenticationStatus(1, null);
                fresh.setToken("tok", "res");
                fresh.tokenRequestFailed("res", "E", "e");
                fresh.setMetadataStatus(new MetadataKey(3), new MetadataStatus("x"));
                fresh.navigateToUrl("https://sp.example/");
                return null;
            })));
        } finally {
            // Puts the started activity's proxy back as the shared AccessEnabler's delegate, so
            // that later calls in this run reach it again.
            AccessEnabler.Factory.getInstance(host.activity).setDelegate(proxy);
        }
    }
}
