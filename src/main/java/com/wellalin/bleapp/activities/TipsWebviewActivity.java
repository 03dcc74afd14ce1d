/*
 * Shows one web page in a WebView, picked by which intent extra the caller set. The Terms,
 * Attributes, Privacy and FAQ pages also set the title text. A WebViewClient keeps links in the
 * same view and shows a loading dialog from the first resource load until a page finishes. A back
 * button closes the screen.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.utils.AbelRegularTextView;

public class TipsWebviewActivity extends Activity {

    private WebView webView;
    Intent intent;

    AbelRegularTextView tv_title_webview ;
    boolean openTip;
    private ImageView btnBackWebview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_webview);
        // All setup sits in one try with an empty catch. A failure, such as a missing view, leaves
        // the screen partly set up and shows no message.
        try {
            intent = getIntent();

            if(intent.hasExtra("Privacy") ||intent.hasExtra("Attribute")||intent.hasExtra("Term") || intent.hasExtra("FAQ")){
                openTip = false;
            }
            else{
                openTip = true;
            }

            webView = (WebView) findViewById(R.id.webView1);

            tv_title_webview = (AbelRegularTextView) findViewById(R.id.tv_title_webview);

            btnBackWebview = (ImageView) findViewById(R.id.btnBackWebview);


            // Loading each clicked link in this view and returning true keeps navigation inside
            // the app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    try {
                        // The dialog is built only while the field is null, and the field is never
                        // reset after dismissal. It therefore appears for the first page load
                        // only, and later navigations load without it.
                        if (progressDialog == null) {

                            // API 11 is Honeycomb, the first level with Holo themes. Older devices
                            // use the device-default light dialog theme instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                progressDialog = new ProgressDialog(new ContextThemeWrapper(TipsWebviewActivity.this, android.R.style.Theme_Holo_Light_Dialog));
                            }else{
                                progressDialog = new ProgressDialog(TipsWebviewActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            }


                            progressDialog.setIndeterminate(true);


                            progressDialog.setMessage("Loading...");

                            // The back key can close the dialog, but a touch outside it cannot.
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                        }
                    }catch (Exception ex){
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // Guarded because a page can finish before any resource load has created
                        // the dialog.
                        if (progressDialog != null ){

                            progressDialog.dismiss();
                        }
                    }catch(Exception ex){
                    }
                }

            });
            LoadWebView();


            btnBackWebview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex) {

        }
    }

    ProgressDialog progressDialog;

    /**
     * Checks extras in a fixed order and the first match wins, so an intent with both "Term" and
     * "FAQ" opens Terms. Only the four pages with titles change the title text; the others keep
     * the layout's text. An intent with no known extra gets the same page as "StepsStartRunning".
     */
    private void LoadWebView() {
        try {
            if (intent.hasExtra("Term")) {

                tv_title_webview.setText("Terms");
                webView.loadUrl("https://helpdesk.example/support/solutions/articles/6000023122-term-of-service");

            } else if (intent.hasExtra("Attribute")) {

                tv_title_webview.setText("Attributes");
                webView.loadUrl("https://helpdesk.example/support/solutions/folders/6000121512");

            }
            else if (intent.hasExtra("Privacy")) {

                tv_title_webview.setText("Privacy");
                webView.loadUrl("https://helpdesk.example/support/solutions/articles/6000023121-privacy");

            } else if (intent.hasExtra("StepsStartRunning")) {

                webView.loadUrl("http://www.active.com/running/articles/10-steps-to-start-running");

            } else if (intent.hasExtra("WalkorRun")) {

                webView.loadUrl("http://well.blogs.nytimes.com/2013/05/29/is-it-better-to-walk-or-run/?_r=0");

            } else if (intent.hasExtra("Running")) {

                webView.loadUrl("http://www.runnersworld.com/beginners/running-101");

            } else if (intent.hasExtra("Efficiently")) {

                webView.loadUrl("http://dailyburn.com/life/fitness/tips-to-run-faster-more-efficiently/");

            } else if (intent.hasExtra("MileRace")) {

                webView.loadUrl("http://www.wikihow.com/Run-a-Mile-Race");

            } else if (intent.hasExtra("FasterMile")) {

                webView.loadUrl("http://www.livestrong.com/article/83489-run-faster-mile/");

            } else if (intent.hasExtra("BetterSleep")) {

                webView.loadUrl("http://www.mayoclinic.org/healthy-lifestyle/adult-health/in-depth/sleep/art-20048379");

            } else if (intent.hasExtra("RunBetter")) {

                webView.loadUrl("http://runnersconnect.net/coach-corner/running-and-sleep-issues/");

            } else if (intent.hasExtra("StayAsleep")) {

                webView.loadUrl("http://www.spine-health.com/blog/11-unconventional-sleep-tips-how-get-sleep-and-stay-asleep");

            } else if (intent.hasExtra("CaloriesNextRun")) {

                webView.loadUrl("http://www.self.com/flash/fitness-blog/2013/07/fitness-burn-more-calories-running/");

            } else if (intent.hasExtra("BurnsMoreCalories")) {

                webView.loadUrl("http://www.active.com/walking/articles/running-versus-walking-which-burns-more-calories");

            } else if (intent.hasExtra("WorkoutsBurn")) {

                webView.loadUrl("https://www.fitwatch.com/blog/workouts-that-burn-calories");

            } else if (intent.hasExtra("ForRunners")) {

                webView.loadUrl("http://www.runnersworld.com/nutrition-runners/best-foods-runners");

            } else if (intent.hasExtra("AfterRunningLogmeal")) {

                webView.loadUrl("http://www.livestrong.com/article/422082-are-protein-shakes-good-for-you-after-running/");

            } else if (intent.hasExtra("BeforeaRunLogmeal")) {

                webView.loadUrl("http://runnersconnect.net/running-nutrition-articles/what-to-eat-before-a-run/");

            } else if (intent.hasExtra("FAQ")) {

                tv_title_webview.setText("FAQ");
                webView.loadUrl("https://faq.example");

            }else {

                // Fallback for an intent that matches no extra above.
                webView.loadUrl("http://www.active.com/running/articles/10-steps-to-start-running");

            }
        } catch (Exception ex) {
        }
    }
}
