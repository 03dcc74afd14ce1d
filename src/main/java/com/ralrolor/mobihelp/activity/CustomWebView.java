/*
 * Builds a WebView with JavaScript and DOM storage turned on, wrapped in an inflated layout that
 * has two areas: a main content frame and a full-screen frame. The WebView places itself in the
 * main frame, so hosts must add getLayout() to their hierarchy and not the WebView itself.
 * VideoChromeClient, given this view, handles full-screen custom views. The customView field, read
 * by hasCustomView and onKeyDown, signals whether one is up. A VideoView captured from such a view
 * is kept so pauseVideo can stop playback.
 */
package com.ralrolor.mobihelp.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ralrolor.mobihelp.R;
import com.ralrolor.mobihelp.util.SdkUtils;

/**
 * WebView that can show HTML video in a full-screen custom view.
 */
public class CustomWebView extends WebView {

    /**
     * The frame layout containing the full screen view.
     */
    FrameLayout fullscreenContainer;
    Context context;

    /**
     * View containing the video.
     */
    View customView;

    /**
     * Kept beside customView for the full-screen display that the chrome client manages; this
     * class itself never reads it.
     */
    WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * A single shared MATCH_PARENT-by-MATCH_PARENT params object, used both to add the root layout
     * to the wrapper and to add this WebView to the main content.
     */
    static final FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private FrameLayout mainContent;

    private FrameLayout rootLayout;

    private FrameLayout wrapperLayout;

    private VideoChromeClient customViewClient;
    private VideoView videoView;

    public CustomWebView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        wrapperLayout = new FrameLayout(this.context);

        // The layout is inflated with no parent so it can be added to the wrapper below. Its
        // main_content and fullscreen_custom_content children must exist, or the casts and addView
        // calls that follow fail.
        rootLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.mobihelp_custom_webview_screen,
                null);

        mainContent = (FrameLayout) rootLayout.findViewById(R.id.main_content);

        fullscreenContainer = (FrameLayout) rootLayout.findViewById(R.id.fullscreen_custom_content);

        wrapperLayout.addView(rootLayout, fullLayoutParams);

        WebSettings settings = this.getSettings();

        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSaveFormData(true);

        customViewClient = new VideoChromeClient(this);

        setWebChromeClient(customViewClient);
        // A plain WebViewClient makes link navigation load inside this view instead of being
        // handed to an outside browser.
        setWebViewClient(new WebViewClient());

        // After this call the WebView has a parent. Adding it to another ViewGroup directly would
        // throw, which is why callers use getLayout().
        mainContent.addView(this, fullLayoutParams);
    }

    /**
     * A reference is kept only when the platform check passes and the given view is a FrameLayout
     * whose focused child is a VideoView. Otherwise any earlier reference is left as it was.
     */
    private void captureVideoView(View view) {
        if (SdkUtils.isVideoViewSupported()) {
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    videoView = (VideoView) frame.getFocusedChild();
                }
            }
        }

    }

    /**
     * A static forwarder to the private method, so other code in the package that holds this view
     * can record the video view.
     */
    static void captureVideoView(CustomWebView webView, View view) {
        webView.captureVideoView(view);
    }

    public boolean hasCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        customViewClient.onHideCustomView();
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public FrameLayout getLayout() {
        return wrapperLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through web history only while no full-screen view is showing and history
            // exists. In every other case the key goes to WebView's default handling.
            if (customView == null && canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
