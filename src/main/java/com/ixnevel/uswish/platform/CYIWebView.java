/*
 * Wraps an Android WebView driven by native code: each control method posts work to the parent
 * layout's UI thread to attach, show, hide, load or detach the view. The WebViewClient reports
 * page start, finish and error back to native code, setting the URL involved before each event.
 * The view is built hidden, with JavaScript on and caching off, and nativeSetup is called at
 * construction. bWebViewInProgress marks the span between start and stop, and HandleBack turns a
 * Back press in that span into a DISMISSED event. Mailto links go to another activity instead of
 * loading.
 */
package com.ixnevel.uswish.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class CYIWebView {
    private static final String TAG = "CYIWebView";
    private WebView mWebView;
    private ViewGroup mParentLayout;
    /**
     * Changed only inside posted Runnables, so it flips on the UI thread once the post runs, not
     * when _startWebView or _stopWebView returns.
     */
    private boolean bWebViewInProgress = false;

    /**
     * Emptied on each page start; otherwise holds the last URL reported as finished.
     */
    private String sLastResponseUrl = "";

    /**
     * Native code receives ordinals, LOAD_STARTED 0 through DISMISSED 3, so the order of these
     * constants matters.
     */
    enum WebViewEvent {
        LOAD_STARTED,
        LOAD_FINISHED,
        LOAD_ERROR,
        DISMISSED,
    }

    public CYIWebView(Context context, ViewGroup layout) {
        mParentLayout = layout;

        if (mWebView == null) {
            mWebView = new WebView(context);
            mWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // LOAD_NO_CACHE sends each load to the network instead of the HTTP cache.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebViewClient(m_WebViewClient);
            mWebView.setVisibility(View.GONE);

            // Called after the view is fully configured.
            nativeSetup();
        }
    }

    public boolean HandleBack() {
        // Returns true while a session is active so the caller can treat Back as consumed; the
        // view is not removed here, native code is only told of the dismissal.
        boolean bReturn = false;

        if (bWebViewInProgress) {
            nativePostWebViewMessageEvent(WebViewEvent.DISMISSED.ordinal());
            bReturn = true;
        }

        return bReturn;
    }


    void _startWebView()
    {
        mParentLayout.post(new Runnable() {
            public void run() {
                bWebViewInProgress = true;

                // Add the web view to the parent layout
                if (mParentLayout.indexOfChild(mWebView) < 0) {
                    // The view is attached only if it is not already a child, so a repeated start
                    // keeps the current visibility; on first attach native code decides whether it
                    // appears at once.
                    mParentLayout.addView(mWebView);
                    mParentLayout.bringChildToFront(mWebView);
                    if (nativeIsWebViewVisible()) {
                        mWebView.setVisibility(View.VISIBLE);
                    } else {
                        mWebView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    void _stopWebView()
    {
        mParentLayout.post(new Runnable() {
            public void run() {
                // Removing a view that the layout does not hold has no effect, so stopping twice
                // is harmless.
                mParentLayout.removeView(mWebView);
                mWebView.setVisibility(View.GONE);
                mWebView.clearView();
                bWebViewInProgress = false;
            }
        });
    }

    void _showWebView()
    {
        mParentLayout.post(new Runnable() {
            public void run() {
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    void _hideWebView()
    {
        mParentLayout.post(new Runnable() {
            public void run() {
                mWebView.setVisibility(View.GONE);
            }
        });
        // The keyboard is hidden at once on the calling thread, before the posted visibility
        // change has run.
        this._hideKeyboard();
    }

    void _loadUrl(final String url) {
        mParentLayout.post(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    void _loadHtml(final String html) {
        mParentLayout.post(new Runnable() {
            public void run() {
                // With a null base URL, relative links in the markup have nothing to resolve
                // against; the content is read as utf-8 HTML.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });
    }

    private void _hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mWebView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
    }

    private void _clearData() {
        mParentLayout.post(new Runnable() {
            public void run() {
                // Removes every cookie and clears the cache including disk files, on the UI
                // thread.
                CookieSyncManager.createInstance(mWebView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                mWebView.clearCache(true);
            }
        });
    }

    private native void nativeSetup();
    private native void nativePostWebViewMessageEvent(int nEvent);
    private native void nativeSetLastRequestUrl(String url);
    private native boolean nativeIsWebViewVisible();

    /***************************************************
     * WebViewClient - Handles events from the Webview *
     ***************************************************/
    private final WebViewClient m_WebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The reset lets the finish for this page be reported even when its URL matches the
            // previous page's.
            sLastResponseUrl = "";
            nativeSetLastRequestUrl(url);
            nativePostWebViewMessageEvent(WebViewEvent.LOAD_STARTED.ordinal());
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Skip repeated finish events for the same url.
            if (!sLastResponseUrl.equals(url)) {
                // For example, two finish callbacks for the same URL after one start yield one
                // LOAD_FINISHED; a redirect to a new URL yields another.
                sLastResponseUrl = url;

                nativeSetLastRequestUrl(url);
                nativePostWebViewMessageEvent(WebViewEvent.LOAD_FINISHED.ordinal());
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors are reported for every callback, carrying the failing URL rather than the
            // requested one.
            nativeSetLastRequestUrl(failingUrl);
            nativePostWebViewMessageEvent(WebViewEvent.LOAD_ERROR.ordinal());
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean bHandled = false;
            // Only mailto links are intercepted; any other URL returns false so the WebView loads
            // it. Parse or launch failures are logged and the link still counts as handled, so the
            // page never navigates to it.
            if (MailTo.isMailTo(url)) {
                bHandled = true;
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    view.getContext().startActivity(intent);
                } catch (URISyntaxException use) {
                    Log.e(TAG, "Failed parse  MailTo URI -- URI: " + url + " is a malformed URI.");
                } catch (Throwable t) {
                    Log.e(TAG, "Failed to open MailTo URI: " + url + " exception: " + t.toString());
                }
            }
            return bHandled;
        }
    };

}
