/*
 * Swaps the CustomWebView out for the video view on show and back on hide. The view and its
 * callback are kept on the CustomWebView between the two calls.
 */
package com.ralrolor.mobihelp.activity;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video in the web view's full-screen container, in place of the page.
 */
class VideoChromeClient extends WebChromeClient {
    final CustomWebView webView;

    VideoChromeClient(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while a video is up is refused at once by telling its callback the
        // view was hidden.
        if (webView.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        webView.customView = view;
        webView.customViewCallback = callback;
        webView.fullscreenContainer.addView(view, CustomWebView.fullLayoutParams);
        webView.fullscreenContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        CustomWebView.captureVideoView(webView, view);
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown does nothing.
        if (webView.customView == null) {
            return;
        }
        webView.fullscreenContainer.removeView(webView.customView);
        webView.fullscreenContainer.setVisibility(View.GONE);
        webView.customView = null;
        webView.setVisibility(View.VISIBLE);
        // The callback is told last, after the page view is visible again.
        webView.customViewCallback.onCustomViewHidden();
    }
}
