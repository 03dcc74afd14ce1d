/*
 * Lets the user either scan a code with the camera or photograph an item, then sends the result to
 * a server. A decoded code goes through gettingCodeFromServer, which requests the item URL built
 * from the code with AQuery, parses the reply into GlobalValue.mealObj and opens
 * NutritionixFactsActivity. Taking a picture instead goes through QRTakePicture, which keeps the
 * image file in cacheFile and shows a review panel. Done then uploads that file as multipart form
 * data in ImageUploadTask and returns to LogmeanActivity. Both paths share the pDialog field, and
 * the loading flag stops repeated decodes from firing overlapping lookups.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.ContentBody;
import com.parse.entity.mime.content.FileBody;
import com.parse.entity.mime.content.StringBody;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScanCodeActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {
    private QRCodeReaderView mydecoderview;
    /**
     * Image file from the last QRTakePicture call, read later by the Done handler and by
     * ImageUploadTask; it stays null until a picture has been taken.
     */
    private File cacheFile;

    private ImageView bt_back;
    private Button bt_capture;

    RelativeLayout rl_review_captured;
    RelativeLayout rtl_scan_code;

    ImageView img_food_genius_captured;
    Button btn_done;
    Button btn_recapture;

    Initialize initialize;

    /**
     * True while a code lookup is in flight; it is set and cleared only in gettingCodeFromServer
     * and its callback, so decodes that arrive in the meantime are ignored.
     */
    private boolean loading;

    /**
     * Progress dialog shared by the lookup and the upload; each start replaces it, and the
     * callbacks dismiss whichever instance it holds at that moment.
     */
    ProgressDialog pDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);

        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);

        bt_back = (ImageView) findViewById(R.id.bt_back);
        rl_review_captured = (RelativeLayout) findViewById(R.id.rl_review_captured);
        rtl_scan_code = (RelativeLayout) findViewById(R.id.rtl_scan_code);
        img_food_genius_captured = (ImageView) findViewById(R.id.img_food_genius_captured);
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_recapture = (Button) findViewById(R.id.btn_recapture);
        bt_capture = (Button) findViewById(R.id.bt_capture);

        // The review panel starts hidden and becomes visible only after QRTakePicture receives an
        // image.
        rl_review_captured.setVisibility(View.INVISIBLE);

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        bt_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until Recapture is pressed, so only one picture is requested per
                // review.
                bt_capture.setEnabled(false);
                mydecoderview.takePicture();
            }

        });



        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Connectivity is checked again because it may have dropped since the picture was
                // taken; either failure closes the screen instead of offering a retry.
                if (!Initialize.isConnected(ScanCodeActivity.this)) {
                    ToastUtils.showToast(ScanCodeActivity.this, "An internet connection is required.");
                    finish();
                } else if (!cacheFile.exists()) {
                    ToastUtils.showToast(ScanCodeActivity.this, "Image file is not exist. Please try again.");
                    finish();
                } else {
                    ContextThemeWrapper themedContext;
                    // Holo dialog theme from API 11 on, the older light theme below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        themedContext = new ContextThemeWrapper(ScanCodeActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    } else {
                        themedContext = new ContextThemeWrapper(ScanCodeActivity.this, android.R.style.Theme_Light_NoTitleBar);
                    }

                    pDialog = new ProgressDialog(themedContext);
                    pDialog.setMessage("Processing...");
                    pDialog.setCanceledOnTouchOutside(false);
                    // Back can cancel the dialog but an outside touch cannot; canceling only hides
                    // it, and the upload task keeps running.
                    pDialog.setCancelable(true);
                    if (pDialog != null && !pDialog.isShowing()) {
                        pDialog.show();
                    }

                    // Runs the upload off the UI thread; the dialog shown above is dismissed in
                    // onPostExecute.
                    new ImageUploadTask().execute();
                }

            }
        });

        btn_recapture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rl_review_captured.setVisibility(View.INVISIBLE);
                // Taking a picture stops the camera preview, so it is restarted directly on the
                // camera before the scanner is shown again.
                mydecoderview.getCameraManager().getCamera().startPreview();
                rtl_scan_code.setVisibility(View.VISIBLE);
                bt_capture.setEnabled(true);
            }
        });

        initialize = new Initialize(this);
    }

    // Called when a QR is decoded
    // "text" : the text encoded in QR
    // "points" : points where QR control points are placed in View
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Decoded frames keep arriving here; gettingCodeFromServer drops them while a lookup is
        // pending.
        gettingCodeFromServer(text);
    }

    // Called when your device have no camera
    @Override
    public void cameraNotFound() {

    }

    // Called when there's no QR codes in the camera preview image
    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @SuppressWarnings("static-access")
    @Override
    public void QRTakePicture(File newImgFile, Bitmap bmpImage) {
        // Without a connection the captured file is not kept and the screen closes.
        if (!Initialize.isConnected(this)) {
            ToastUtils.showToast(ScanCodeActivity.this, "An internet connection is required.");
            finish();
        } else {
            // Stored for the Done handler and ImageUploadTask, which read it after the user
            // reviews the image.
            cacheFile = newImgFile;

            img_food_genius_captured.setImageBitmap(bmpImage);

            rl_review_captured.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview starts on each resume and stops in onPause, so the camera runs only while the
        // screen is in front.
        mydecoderview.getCameraManager().startPreview();
        // Only shows a toast; the screen stays open.
        if (!initialize.checkNetwork())
            ToastUtils.showToast(this, "An internet connection is required.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }

    /**
     * Shows a progress dialog, then requests the item URL formatted with the decoded code. On a
     * reply it parses the meal into GlobalValue.mealObj and opens the facts screen; any exception
     * while parsing or starting that screen shows "item not found" and leaves the scanner open.
     */
    private void gettingCodeFromServer(String code) {
        if(!loading) {
            loading = true;

            ContextThemeWrapper themedContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            }

            pDialog = new ProgressDialog(themedContext);
            pDialog.setMessage("Processing...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }

            AQuery aQuery = new AQuery(this);

            String url_search = String.format(GlobalValue.URL_NUTRITIONIX_ITEM(), code);

            aQuery.ajax(url_search, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    // AQuery delivers this callback on the UI thread, so the dialog and views can
                    // be touched directly.
                    super.callback(url, object, status);
                    Intent it;
                    try {
                        GlobalValue.mealObj = ParserUtils.parseOneNutritionObject(object);
                        it = new Intent(ScanCodeActivity.this, NutritionixFactsActivity.class);
                        startActivity(it);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(ScanCodeActivity.this, "item not found");
                    }
                    // Dismissal and the loading reset run on success and on failure, so after a
                    // failed lookup the next decode can try again.
                    pDialog.dismiss();
                    loading = false;
                }
            });
        }
    }

    /**
     * Uploads cacheFile together with the user's token as multipart form data and hands the
     * server's text, or null, to onPostExecute.
     */
    public class ImageUploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... unused) {
            // Result contract: the body on HTTP 200, an "Error occurred!" text with the status
            // code otherwise, the exception message for protocol or I/O failures, or null for any
            // other exception.
            String responseString = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpParams httpParameters = httpclient.getParams();
                // 7000 ms for connecting and again for waiting on data, so a stalled server fails
                // after about seven seconds in each phase.
                int timeoutConnection = 7000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 7000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


                HttpPost httppost = new HttpPost(GlobalValue.URL_CREATE_HIT());


                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                try {

                    // Sent with the image/png type under the form field name image.
                    ContentBody cbFile = new FileBody(cacheFile, "image/png");

                    entity.addPart("image", cbFile);

                    // The token comes from the app-wide user object; it must be set before an
                    // upload starts.
                    entity.addPart("api_token", new StringBody(AscendApp.getInstance().userGlobal.getUserToken()));

                    httppost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        // Server response
                        responseString = EntityUtils.toString(r_entity);
                    } else {
                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                    }

                } catch (ClientProtocolException e) {
                    responseString = e.getMessage().toString();
                } catch (IOException e) {
                    responseString = e.getMessage().toString();
                }
            } catch (Exception ex) {

                // Logged with the exception class as the tag; returning null takes the no-response
                // branch in onPostExecute.
                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                return null;
            }

            return responseString;
        }


        @Override
        protected void onPostExecute(String sResponse) {

            // A non-null result may be plain error text rather than JSON. That text fails to parse
            // and falls into the catch, which reports the failed upload and returns to
            // LogmeanActivity.
            if (sResponse != null) {

                Log.e("json", sResponse);
                try {
                    JSONObject json = new JSONObject(sResponse);
                    pDialog.dismiss();
                    // Set before the status is read, so the flag is raised for any JSON reply,
                    // accepted or rejected.
                    LogmeanActivity.shouldReload = true;
                    getIntent();
                    String status = json.getString("status");
                    // A status of OK in any letter case counts as success.
                    if (status.equalsIgnoreCase("OK")) {

                        Intent it = new Intent(ScanCodeActivity.this, LogmeanActivity.class);
                        // SINGLE_TOP reuses a LogmeanActivity already at the top instead of
                        // stacking a new one.
                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(it);
                        finish();
                    } else {
                        String messageErr = json.getString("message");
                        JSONArray jArrData = ParserUtils.getJsonArray(json, "data");

                        for (int i = 0; i < jArrData.length(); i++) {
                            // Each pass replaces messageErr, so the toast shows only the last data
                            // entry between newlines; for data ["a","b"] it is "\nb\n", and an
                            // empty array leaves the message field.
                            messageErr = "\n" + jArrData.getString(i) + "\n";
                        }
                        Log.e("Error uploading image", messageErr);

                        Toast.makeText(ScanCodeActivity.this, messageErr, Toast.LENGTH_LONG).show();
                        Intent it = new Intent(ScanCodeActivity.this, LogmeanActivity.class);
                        // CLEAR_TOP removes the activities above an existing LogmeanActivity in
                        // the task, which would include this one.
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }
                } catch (Exception ex) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(ScanCodeActivity.this, "Error while upload image to server, please try again later.", Toast.LENGTH_LONG).show();
                    Intent it = new Intent(ScanCodeActivity.this, LogmeanActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    finish();
                }

            } else {
                // With no response the user stays on the review panel and can press Done again.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Toast.makeText(ScanCodeActivity.this, "Error while upload image to server, please try again later.", Toast.LENGTH_LONG).show();
            }
            // Final guard for every branch, since the status branches dismiss without checking
            // isShowing first.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

}
