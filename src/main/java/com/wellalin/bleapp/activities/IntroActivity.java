/*
 * Runs the app's first screen, where a user picks a tracker model, pairs it over Bluetooth, and
 * signs in or resets a password. Every panel is an overlay inside one layout, shown or hidden by
 * visibility. Each click arrives in onClick, which dispatches by view id to the show helpers;
 * these flip visibility, play slide animations, and disable or re-enable the rows beneath so only
 * the open panel takes taps. Pairing opens DeviceListActivity for a result, onActivityResult
 * connects to the chosen device, and pairCallbackDevice updates the shared AscendApp state before
 * showing the success panel and the next screen. Sign-in and password reset post forms through
 * AQuery and handle the replies in callbacks, while the static Reconnect flag, read but never
 * assigned here, switches between first-time setup and reconnecting.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.services.BluetoothAppService;
import com.wellalin.bleapp.tools.PairCallback;
import com.wellalin.bleapp.utils.AbelEditText;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.DFUFixTool;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one switch in onClick serves every view registered in
 * initUi.
 */
public class IntroActivity extends Activity implements OnClickListener {

    /**
     * The four model rows are enabled and disabled together whenever an overlay panel opens or
     * closes; ly_nodevice_signIn is the sign-in prompt that onResume hides once a user email is
     * stored.
     */
    private LinearLayout ly_stride, ly_tempo, ly_touch, ly_air, ly_nodevice_signIn;

    /**
     * Open and close buttons for the overlay panels; bt_gone_signin is also clicked from code
     * after a login without a paired device, to reuse its keyboard-hiding close path.
     */
    private AbelRegularButton bt_reg_device_signin, bt_gone_reg_device_sigin,
            bt_gone_signin, bt_gone_microflow;

    /**
     * Despite its name, this button opens the password reset panel, as handled in onClick.
     */
    AbelRegularButton btn_help;

    private HelveticaNeueBoldButton bt_check_signin, bt_setup_microflow, set_up_cancel;

    private AbelRegularTextView tv_signin, tv_type_devices, tv_title, tv_content, txtConnectSuccessDevice;

    /**
     * Overlay panels inside activity_intro; each is shown or hidden by visibility rather than
     * being a separate dialog window.
     */
    private RelativeLayout dialog_reg_device_signin, dialog_signin, rlt_noDevice,
            dialog_microflow, dialog_set_up_microflow_success;

    /**
     * When true, the device panel is open from the start, the automatic jump to the dashboard is
     * skipped, and a successful pairing finishes this screen instead of opening another. Being
     * static, the value outlives each instance until it is assigned again.
     */
    public static boolean Reconnect;

    /**
     * The model picked by the user. It is loaded from saved settings in onCreate and stored back
     * on each pick, and it selects the texts and images in showMicroflow and
     * showDialogSetupMicroflowSuccess.
     */
    AscendEnums.TypeDevice typeDevice;

    /**
     * Shared by checkLogin and changePasswordWithEmailParam. Each request replaces it, and each
     * callback dismisses whichever instance the field holds at that moment.
     */
    ProgressDialog progress;

    AbelRegularButton btn_submit;
    /**
     * Close icon and submit button of the password reset panel; the reset callback also clicks
     * img_close from code to hide that panel.
     */
    ImageView img_close;

    private RelativeLayout rlt_change_pass, rlt_change_pass_success;

    AbelEditText edt_email_change_password, edt_emailsignin, edt_passwordsignin;


    /**
     * Created with the activity, so tasks posted from pairCallbackDevice.connected run on the
     * thread that built this screen.
     */
    private Handler handler = new Handler();

    /**
     * Recreated for each request; the login callback uses its context for the error toasts.
     */
    AQuery aq;

    /**
     * Base margin in unscaled units, multiplied by the app-wide fScale in showDialogSignin.
     */
    float fMarginDefault = 10;

    /**
     * Holds the most recent reset-success dialog, so the next successful reset can close it before
     * opening a new one.
     */
    Dialog dialogChangePwd;

    /**
     * Set true once a device connects through pairCallbackDevice; nothing in this class sets it
     * back to false.
     */
    public static boolean isConnection = false;


    /**
     * Shown when a connection attempt starts in onActivityResult, and dismissed by each of the
     * connected, disconnected and connectFail callbacks.
     */
    ProgressDialog dlgConnecting;
    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Honeycomb and later get the holo light dialog theme through a ContextThemeWrapper; older
        // versions use the constructor that takes a theme id. The same check is repeated for every
        // progress dialog in this class.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            dlgConnecting = new ProgressDialog(new ContextThemeWrapper(this,
                    android.R.style.Theme_Holo_Light_Dialog));
        } else {
            dlgConnecting = new ProgressDialog(this,
                    ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        dlgConnecting.setMessage("Connecting...");


        setContentView(R.layout.activity_intro);

        Animation startAnimation = AnimationUtils.loadAnimation(this,
                R.anim.abc_fade_in);
        View customView = this.getLayoutInflater()
                .inflate(R.layout.activity_splash, null);
        customView.setAnimation(startAnimation);


        // Read before initUi, so the model is known before any panel can open.
        typeDevice = AscendApp.getTypeDeviceEnum(this);


        initUi();


    }

    /**
     * Binds every view, registers this activity as their click listener, sets the starting
     * visibility of the overlays, and schedules the automatic jump to the dashboard.
     */
    public void initUi() {

        tv_type_devices = (AbelRegularTextView) findViewById(R.id.tv_type_devices);
        bt_reg_device_signin = (AbelRegularButton) findViewById(R.id.bt_reg_device_signin);
        btn_help = (AbelRegularButton) findViewById(R.id.btn_help);
        dialog_reg_device_signin = (RelativeLayout) findViewById(R.id.dialog_reg_device_signin);

        // On a reconnect, the panel is visible at once, without the slide-in animation that
        // showDialogRegDeviceSignin would play.
        if (Reconnect) {

            dialog_reg_device_signin.setVisibility(View.VISIBLE);
        } else {

            dialog_reg_device_signin.setVisibility(View.GONE);

        }

        dialog_signin = (RelativeLayout) findViewById(R.id.dialog_signin);
        bt_gone_reg_device_sigin = (AbelRegularButton) findViewById(R.id.bt_gone_reg_device_sigin);
        tv_signin = (AbelRegularTextView) findViewById(R.id.tv_signin);
        bt_gone_signin = (AbelRegularButton) findViewById(R.id.bt_gone_signin);
        bt_check_signin = (HelveticaNeueBoldButton) findViewById(R.id.bt_check_signin);

        ly_stride = (LinearLayout) findViewById(R.id.stride);
        ly_tempo = (LinearLayout) findViewById(R.id.tempo);
        ly_touch = (LinearLayout) findViewById(R.id.touch);

        img_close = (ImageView) findViewById(R.id.img_close);
        btn_submit = (AbelRegularButton) findViewById(R.id.btn_submit);
        rlt_change_pass = (RelativeLayout) findViewById(R.id.rlt_change_pass);
        edt_email_change_password = (AbelEditText) findViewById(R.id.edt_email_change_password);

        ly_air = (LinearLayout) findViewById(R.id.air);

        dialog_microflow = (RelativeLayout) findViewById(R.id.dialog_microflow);
        bt_gone_microflow = (AbelRegularButton) findViewById(R.id.bt_gone_microflow);
        bt_setup_microflow = (HelveticaNeueBoldButton) findViewById(R.id.bt_setup_microflow);
        set_up_cancel = (HelveticaNeueBoldButton) findViewById(R.id.set_up_cancel);

        dialog_set_up_microflow_success = (RelativeLayout) findViewById(R.id.dialog_set_up_microflow_success);


        edt_emailsignin = (AbelEditText) findViewById(R.id.edt_emailsignin);
        edt_passwordsignin = (AbelEditText) findViewById(R.id.edt_passwordsignin);

        tv_title = (AbelRegularTextView) findViewById(R.id.tv_title);
        tv_content = (AbelRegularTextView) findViewById(R.id.tv_content);

        rlt_noDevice = (RelativeLayout) findViewById(R.id.rlt_noDevice);
        ly_nodevice_signIn = (LinearLayout) findViewById(R.id.ly_nodevice_signIn);

        txtConnectSuccessDevice = (AbelRegularTextView) findViewById(R.id.txtConnectSuccessDevice);


        // Every listener is this activity, so adding a clickable view means registering it here
        // and adding a case for its id in onClick.
        bt_reg_device_signin.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        bt_gone_reg_device_sigin.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
        bt_gone_signin.setOnClickListener(this);
        bt_check_signin.setOnClickListener(this);
        ly_stride.setOnClickListener(this);
        ly_tempo.setOnClickListener(this);
        ly_touch.setOnClickListener(this);
        ly_air.setOnClickListener(this);
        bt_gone_microflow.setOnClickListener(this);
        bt_setup_microflow.setOnClickListener(this);
        set_up_cancel.setOnClickListener(this);
        rlt_noDevice.setOnClickListener(this);
        img_close.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // Starts with the model panel hidden; the hide branch only re-enables rows and, unlike the
        // show branch, never touches the Bluetooth connection.
        showMicroflow(false);

        Handler handler = new Handler();
        // After one second, a user whose email is already stored leaves this screen for the
        // dashboard, unless this is a reconnect. With no stored email, nothing happens and the
        // user stays to pick a model or sign in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(AscendApp.getInstance().userGlobal.getEmail())) {

                    if (!Reconnect) {

                        // This screen's callback is handed to the service before leaving, so
                        // connection events keep coming back to pairCallbackDevice.
                        AscendApp.getInstance().mService.pairCallback = pairCallbackDevice;
                        Intent intent = new Intent(IntroActivity.this, DashboardActivity.class);
                        startActivity(intent);
                        finish();

                    }

                }
            }

        }, 1000);

    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_reg_device_signin:

                // With Bluetooth off, the system is asked to enable it under request code 2 and
                // the panel is not opened. That result reaches onActivityResult, which ignores the
                // code and acts only if DeviceListActivity.bluetoothDevice is already set.
                if (!AscendApp.getInstance().mService.mBluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2);

                } else {

                    try {

                        // On Android 6 and later, a disabled GPS provider stops here. The prompt
                        // from checkLocationService is shown and the break leaves the switch
                        // before the panel opens. An exception from the check is printed and the
                        // panel opens anyway.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                            if (!checkLocationService()) {
                                break;
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    showDialogRegDeviceSignin(true);

                }
                break;

            case R.id.bt_gone_reg_device_sigin:

                // On a reconnect, closing the panel also calls onBackPressed, which this class
                // overrides with an empty body.
                if (Reconnect) {

                    showDialogRegDeviceSignin(false);
                    onBackPressed();


                } else {

                    showDialogRegDeviceSignin(false);

                }

                break;
            // Opens the sign-in form over the current panel; the form's own buttons close it or
            // submit it.
            case R.id.tv_signin:

                showDialogSignin(true);
                break;

            case R.id.btn_help:

                showDialogChangePassword();

                break;


            case R.id.img_close:

                // Hides the reset panel. When the email field has focus, the focus is also cleared
                // and the soft keyboard is hidden through the field's window token.
                rlt_change_pass.setVisibility(View.GONE);

                Rect outRct1 = new Rect();

                if (edt_email_change_password.isFocused()) {
                    View v1 = findViewById(edt_email_change_password.getId());

                    edt_email_change_password
                            .getGlobalVisibleRect(outRct1);

                    edt_email_change_password.clearFocus();

                    InputMethodManager imm = (InputMethodManager) v1
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }


                break;

            case R.id.btn_submit:

                // Empty input and badly formed addresses are rejected here with a toast, so only a
                // well-formed address reaches the server.
                if (!TextUtils.isEmpty(edt_email_change_password.getText())) {


                    if (isEmailValid(edt_email_change_password.getText().toString())) {

                        changePasswordWithEmailParam(edt_email_change_password.getText().toString());

                    } else {
                        Toast.makeText(this, "Invalid email address.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "Enter your email.", Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.bt_gone_signin:

                // Whichever of the two fields holds focus loses it and the keyboard is hidden
                // before the panel slides out. Login success without a device reuses this path
                // through callOnClick.
                Rect outRct = new Rect();

                if (edt_emailsignin.isFocused()) {
                    View v1 = findViewById(edt_emailsignin.getId());

                    edt_emailsignin
                            .getGlobalVisibleRect(outRct);

                    edt_emailsignin.clearFocus();

                    InputMethodManager imm = (InputMethodManager) v1
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }

                if (edt_passwordsignin.isFocused()) {
                    View v1 = findViewById(edt_passwordsignin.getId());

                    edt_passwordsignin
                            .getGlobalVisibleRect(outRct);

                    edt_passwordsignin.clearFocus();

                    InputMethodManager imm = (InputMethodManager) v1
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }


                showDialogSignin(false);

                break;

            case R.id.bt_gone_microflow:

                showMicroflow(false);

                break;

            case R.id.bt_check_signin:


                // checkLogin below starts at once, and this posted task hides the keyboard 400 ms
                // later.
                final Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edt_passwordsignin.getWindowToken(), 0);

                    }
                }, 400);

                checkLogin();
                break;

            case R.id.stride:

                // Each model row saves the choice in the field and in settings, labels the panel,
                // and opens it. The statement order differs between cases, but the outcome is the
                // same, because showMicroflow reads only the field.
                typeDevice = AscendEnums.TypeDevice.STRIDE;

                tv_type_devices.setText("Stride");
                showMicroflow(true);

                AscendApp.setTypeDeviceEnum(IntroActivity.this, typeDevice);


                break;
            case R.id.tempo:

                typeDevice = AscendEnums.TypeDevice.TEMPO;

                tv_type_devices.setText("Tempo");

                AscendApp.setTypeDeviceEnum(IntroActivity.this, typeDevice);

                showMicroflow(true);

                break;

            case R.id.touch:

                typeDevice = AscendEnums.TypeDevice.TOUCH;

                AscendApp.setTypeDeviceEnum(IntroActivity.this, typeDevice);

                tv_type_devices.setText("Touch");
                showMicroflow(true);

                break;

            case R.id.air:

                typeDevice = AscendEnums.TypeDevice.AIR;

                AscendApp.setTypeDeviceEnum(IntroActivity.this, typeDevice);

                tv_type_devices.setText("Air");
                showMicroflow(true);

                break;
            // Cancel only restores the rows behind the panel; showDialogSetupMicroflow(false)
            // leaves every panel's visibility as it is.
            case R.id.set_up_cancel:

                showDialogSetupMicroflow(false);

                break;

            case R.id.bt_setup_microflow:

                showDialogSetupMicroflow(true);

                break;

            // Opens registration without finishing this screen, so coming back resumes it and
            // onResume re-enables the rows.
            case R.id.rlt_noDevice:

                startActivity(new Intent(this, RegisterActivity.class));

                break;

            default:
                break;
        }
    }

    /**
     * While the panel is open, its opening button is unclickable, so another tap cannot start the
     * slide-in again. The hide branch sets GONE before the slide-out animation starts.
     */
    public void showDialogRegDeviceSignin(boolean show) {

        if (show) {
            dialog_reg_device_signin.setVisibility(View.VISIBLE);
            bt_reg_device_signin.setClickable(false);

            Animation slideInAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.abc_slide_in_top);
            dialog_reg_device_signin.startAnimation(slideInAnimation);

        } else {

            dialog_reg_device_signin.setVisibility(View.GONE);
            bt_reg_device_signin.setClickable(true);

            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_out_bottom);
            dialog_reg_device_signin.startAnimation(animation);

        }

    }

    /**
     * Only makes the reset panel visible and focuses the email field; submitting is handled under
     * btn_submit in onClick.
     */
    public void showDialogChangePassword() {

        rlt_change_pass.setVisibility(View.VISIBLE);
        edt_email_change_password.requestFocus();


    }

    /**
     * Builds a fresh dialog on each call and keeps it in dialogChangePwd. Touches outside and the
     * back key are both ignored, so only the close icon or the done button dismisses it.
     */
    public void showDialogChangePasswordSuccess() {


        dialogChangePwd = new Dialog(this, R.style.DialogSlideAnimation);
        dialogChangePwd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChangePwd.setContentView(R.layout.dialog_change_password_success);
        dialogChangePwd.setCanceledOnTouchOutside(false);
        dialogChangePwd.setCancelable(false);

        // Found inside the dialog, so this local img_close is a different view from the field with
        // the same name.
        ImageView img_close = (ImageView) dialogChangePwd.findViewById(R.id.img_close);
        AbelRegularButton btn_done = (AbelRegularButton) dialogChangePwd.findViewById(R.id.btn_done);


        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogChangePwd.dismiss();
            }
        });

        btn_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogChangePwd.dismiss();
            }
        });

        dialogChangePwd.show();

    }

    /**
     * The layout parameters are reapplied on both show and hide. While the sign-in panel is open,
     * dialog_reg_device_signin drops to alpha 0.96, and it returns to 0.99 when the panel closes.
     */
    public void showDialogSignin(boolean show) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The scaled margin is cut to an int before the top value is doubled. With fScale 1.5, the
        // sides and bottom get 15 and the top gets 30.
        layoutParams.setMargins(
                (int) (fMarginDefault * AscendApp.getInstance().fScale),
                (int) (fMarginDefault * AscendApp.getInstance().fScale) * 2,
                (int) (fMarginDefault * AscendApp.getInstance().fScale),
                (int) (fMarginDefault * AscendApp.getInstance().fScale));

        Log.e("marginTop", "" + (int) (fMarginDefault * AscendApp.getInstance().fScale) * 2);


        dialog_signin.setLayoutParams(layoutParams);

        if (show) {
            dialog_signin.setVisibility(View.VISIBLE);

            dialog_reg_device_signin.setAlpha((float) 0.96);

            // Every view behind the panel stops taking taps, so clicks do not reach the rows
            // underneath while the form is open.
            tv_signin.setClickable(false);
            bt_gone_reg_device_sigin.setClickable(false);
            rlt_noDevice.setClickable(false);
            ly_stride.setClickable(false);
            ly_tempo.setClickable(false);
            ly_air.setClickable(false);
            ly_touch.setClickable(false);

            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_in_top);
            dialog_signin.startAnimation(animation);

        } else {

            dialog_signin.setVisibility(View.GONE);

            dialog_reg_device_signin.setAlpha((float) 0.99);

            tv_signin.setClickable(true);
            rlt_noDevice.setClickable(true);
            bt_gone_reg_device_sigin.setClickable(true);
            ly_stride.setClickable(true);
            ly_tempo.setClickable(true);
            ly_air.setClickable(true);
            ly_touch.setClickable(true);

            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_out_bottom);
            dialog_signin.startAnimation(animation);

        }

    }

    /**
     * Opening the panel first disconnects whatever device the app holds, so pairing begins from no
     * connection. For a model outside the four cases, the panel stays hidden but the rows below
     * the switch are still disabled.
     */
    public void showMicroflow(boolean show) {
        if (show) {

            AscendApp.getInstance().mService.disconnect(AscendApp.getInstance().mDevice);

            ImageView setupImage = (ImageView) dialog_microflow
                    .findViewById(R.id.img_setup_microflow);

            HelveticaNeueBoldButton setupButton = (HelveticaNeueBoldButton) dialog_microflow
                    .findViewById(R.id.bt_setup_microflow);

            // Each case picks the panel's title, description, image and button label for the
            // chosen model.
            switch (typeDevice) {
                case STRIDE:
                    dialog_microflow.setVisibility(View.VISIBLE);
                    tv_title.setText("Wireless fitness tracker with \n display.");
                    tv_content.setText("To-of-the-line activity + sleep tracker with \n customizable wristbands and 7 days of battery life.");
                    setupImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.avia_stride));
                    setupButton.setText("set up my Stride");


                    break;

                case TEMPO:
                    dialog_microflow.setVisibility(View.VISIBLE);
                    setupImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.avia_tempo_blue));
                    setupButton.setText("set up my Tempo");

                    tv_title.setText("Wireless fitness tracker for \n your wrist or pocket.");
                    tv_content.setText("Track your fitness with the flexibility of wearing \n on your wrist or storing in your pocket.");

                    break;
                case TOUCH:
                    dialog_microflow.setVisibility(View.VISIBLE);
                    setupImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.avia_touch));
                    setupButton.setText("set up my Touch");

                    tv_title.setText("Wireless fitness tracker with \n touch-screen controls.");
                    tv_content.setText("Industry-leading fitness tracker with \n interactive touch-screen controls.");

                    break;

                case AIR:
                    dialog_microflow.setVisibility(View.VISIBLE);
                    setupImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.avia_air_light_green));
                    setupButton.setText("set up my Air");

                    tv_title.setText("Wireless fitness tracker that \n fits in your pocket.");
                    tv_content.setText("Track activity and sleep by putting in \n your pocket or attaching to your belt.");

                    break;

                default:
                    break;
            }

            dialog_reg_device_signin.setAlpha((float) 0.96);

            tv_signin.setClickable(false);
            bt_gone_reg_device_sigin.setClickable(false);
            ly_stride.setClickable(false);
            ly_tempo.setClickable(false);
            ly_air.setClickable(false);
            ly_touch.setClickable(false);

            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_in_top);
            dialog_microflow.startAnimation(animation);

        } else {

            // Hiding changes only visibility, alpha and clickability; the connection is left as it
            // is.
            dialog_microflow.setVisibility(View.GONE);

            dialog_reg_device_signin.setAlpha((float) 0.99);

            tv_signin.setClickable(true);
            bt_gone_reg_device_sigin.setClickable(true);
            ly_stride.setClickable(true);
            ly_tempo.setClickable(true);
            ly_air.setClickable(true);
            ly_touch.setClickable(true);

            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.abc_slide_out_bottom);
            dialog_microflow.startAnimation(animation);

        }
    }

    /**
     * Showing hides the model panel and opens DeviceListActivity under request code 100. The
     * chosen device is not taken from the result Intent but read from
     * DeviceListActivity.bluetoothDevice in onActivityResult. Hiding changes no panel visibility;
     * it re-enables the rows and sets alpha to 0.96.
     */
    public void showDialogSetupMicroflow(boolean show) {

        if (show) {
            dialog_microflow.setVisibility(View.GONE);

            Intent intent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(intent, 100);

        } else {

            dialog_reg_device_signin.setAlpha((float) 0.96);
            tv_signin.setClickable(true);
            bt_gone_reg_device_sigin.setClickable(true);
            ly_stride.setClickable(true);
            ly_tempo.setClickable(true);
            ly_air.setClickable(true);
            ly_touch.setClickable(true);

        }
    }

    /**
     * All view work is wrapped in runOnUiThread, which runs it at once when already on the main
     * thread and posts it otherwise.
     */
    public void showDialogSetupMicroflowSuccess() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView successImage = (ImageView) dialog_set_up_microflow_success
                        .findViewById(R.id.img_set_up_microflow_success);

                switch (typeDevice) {
                    case STRIDE:

                        txtConnectSuccessDevice.setText("Success! Your Stride \n is now ready");

                        successImage.setImageDrawable(getResources().getDrawable(
                                R.drawable.avia_stride));

                        // Each case saves the model again, so the stored setting matches the model
                        // that was just paired.
                        AscendApp.setTypeDeviceEnum(IntroActivity.this, AscendEnums.TypeDevice.STRIDE);

                        break;

                    case TEMPO:

                        txtConnectSuccessDevice.setText("Success! Your Tempo \n is now ready");

                        successImage.setImageDrawable(getResources().getDrawable(
                                R.drawable.avia_tempo_blue));

                        AscendApp.setTypeDeviceEnum(IntroActivity.this, AscendEnums.TypeDevice.TEMPO);

                        break;
                    case TOUCH:

                        txtConnectSuccessDevice.setText("Success! Your Touch \n is now ready");

                        successImage.setImageDrawable(getResources().getDrawable(
                                R.drawable.avia_touch));

                        AscendApp.setTypeDeviceEnum(IntroActivity.this, AscendEnums.TypeDevice.TOUCH);

                        break;

                    case AIR:

                        txtConnectSuccessDevice.setText("Success! Your Air \n is now ready");

                        successImage.setImageDrawable(getResources().getDrawable(
                                R.drawable.avia_air_light_green));

                        AscendApp.setTypeDeviceEnum(IntroActivity.this, AscendEnums.TypeDevice.AIR);

                        break;

                    default:
                        break;
                }

                dialog_set_up_microflow_success.setVisibility(View.VISIBLE);

                Animation originAni = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.abc_fade_in);
                dialog_set_up_microflow_success.startAnimation(originAni);


                // One second after the success panel fades in, the next step is chosen. On a
                // reconnect this activity finishes. Otherwise, a user with no stored email goes to
                // registration and the panels behind are reset, while a stored email leads to the
                // dashboard without finishing this screen.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!Reconnect) {

                            if (TextUtils.isEmpty(AscendApp.getInstance().getUserInformation().getEmail())) {

                                Intent intent = new Intent(IntroActivity.this, RegisterActivity.class);

                                startActivity(intent);

                                dialog_set_up_microflow_success.setVisibility(View.GONE);

                                showDialogSetupMicroflow(false);

                            } else {

                                Intent intent = new Intent(IntroActivity.this, DashboardActivity.class);

                                startActivity(intent);

                            }

                        } else {

                            finish();

                        }


                    }
                }, 1000);


            }
        });
    }

    /**
     * Returns an empty string when both fields have text, otherwise the message for the first
     * empty field, with email checked before password. For example, both fields empty gives "Enter
     * email please.".
     */
    public String validInput() {

        if (edt_emailsignin.getText().toString().length() == 0) {

            return "Enter email please.";

        } else if (edt_passwordsignin.getText().toString().length() == 0) {
            return "Enter password please.";
        } else {
            return "";
        }

    }

    public boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email)
                && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An empty result from validInput means both fields are filled, so the form is posted; any
     * other result is shown as a toast and no request is sent.
     */
    public void checkLogin() {

        if (validInput().equalsIgnoreCase("")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progress = new ProgressDialog(new ContextThemeWrapper(this,
                        android.R.style.Theme_Holo_Light_Dialog));
            } else {
                progress = new ProgressDialog(this,
                        ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            progress.setMessage("Processing...");
            progress.show();

            // The form carries the typed credentials, a fixed platform tag, and the device id from
            // GlobalValue.
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("email", edt_emailsignin.getText().toString());
            params.put("password", edt_passwordsignin.getText().toString());
            params.put("platform", "android");
            params.put("device_id", GlobalValue.ANDROID_ID);

            aq = new AQuery(this);
            aq.ajax(GlobalValue.URL_LOGIN(), params, JSONObject.class,
                    new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {

                            // The dialog is dismissed before any result handling, so every path
                            // below, failures included, leaves it closed.
                            progress.dismiss();

                            if (json != null) {

                                Log.e("Login JSON", json.toString());
                                try {
                                    // A status of ok, in any letter case, counts as success; any
                                    // other status goes to the error toast.
                                    if (json.getString("status").equalsIgnoreCase("ok")) {


                                        UserInfo userModel = ParserUtils.parserUserLogin(json);

                                        // When a device is already paired, it is attached to the
                                        // parsed user and marked as a first connection before the
                                        // user is saved.
                                        if (AscendApp.getInstance().mDevice != null) {

                                            userModel.setDeviceAddress(AscendApp.getInstance().mDevice.getAddress());
                                            userModel.setDeviceName(AscendApp.getInstance().mDevice.getName());
                                            userModel.setFirstTimeConnect(true);

                                        }

                                        userModel.saveUserInformation();


                                        // Registers the user with the Intercom client under the
                                        // server id, then sends the profile fields as strings.
                                        // Weight and height are cut to whole numbers, so 70.9
                                        // becomes "70".
                                        Intercom.client().registerIdentifiedUser(new Registration().withUserId("" + userModel.getId()));
                                        Map<String, String> userParam = new HashMap<>();

                                        userParam.put("name", userModel.getName());
                                        userParam.put("email", userModel.getEmail());
                                        userParam.put("age", "" + userModel.getAge());
                                        userParam.put("weight", String.valueOf((int) userModel.getWeight()));
                                        userParam.put("height", String.valueOf((int) userModel.getHeight()));
                                        userParam.put("gender", userModel.getGender());
                                        Intercom.client().updateUser(userParam);

                                        // Becomes the app-wide user only after it has been saved.
                                        AscendApp.getInstance().userGlobal = userModel;

                                        // With a device present, the app-level callbacks replace
                                        // this screen's, the running sync is stopped, and live
                                        // updates start before the dashboard opens. Without a
                                        // device, the sign-in panel closes through its close
                                        // button handler and the sign-in prompt is hidden.
                                        if (AscendApp.getInstance().mDevice != null) {

                                            AscendApp.getInstance().bleTaskList.setDetailInformationCallBack(AscendApp.getInstance().detailInformationCallBack);
                                            AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;
                                            AscendApp.getInstance().bleTaskList.syncThreadStop();
                                            AscendApp.getInstance().bleTaskList.startUpdateRealData();

                                            Intent intent = new Intent(IntroActivity.this, DashboardActivity.class);

                                            // Clearing the task means the dashboard starts a new
                                            // task, and pressing back from it does not return
                                            // here.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                            startActivity(intent);

                                            finish();

                                        } else {

                                            bt_gone_signin.callOnClick();

                                            ly_nodevice_signIn.setVisibility(View.INVISIBLE);
                                        }


                                    } else {

                                        String err = "";
                                        err = ParserUtils.getStringValue(json,
                                                "message");

                                        Toast.makeText(
                                                IntroActivity.this,
                                                err != "" ? err : "Error Email or Password",
                                                Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {

                                    // Reached when reading the status field throws, for example in
                                    // a reply without a status string.
                                    Toast.makeText(
                                            aq.getContext(),
                                            "Error from server...Please try again later",
                                            Toast.LENGTH_LONG).show();
                                }

                            } else {

                                Toast.makeText(aq.getContext(),
                                        "Error from server...Please try again later",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        } else {
            Toast.makeText(this, validInput(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs for every request code and result code, including the Bluetooth enable request and a
     * cancelled device list. It acts only when the service exists and
     * DeviceListActivity.bluetoothDevice holds a device.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        final BluetoothDevice mDevice = DeviceListActivity.bluetoothDevice;

        if (AscendApp.getInstance().mService != null && mDevice != null) {
            // A device whose lower-cased name contains "boot fd" gets the DFUFixTool repair dialog
            // and scanning is stopped; no connection is attempted.
            if (mDevice.getName().toLowerCase().contains("boot fd")) {
                DFUFixTool dfuFixTool = new DFUFixTool(this, mDevice);
                dfuFixTool.showDialogFixDevice();
                AscendApp.getInstance().mService.scan(false);
            } else {

                // The callback is set before connect, so connection events reach
                // pairCallbackDevice. The connecting dialog stays up until connected, disconnected
                // or connectFail dismisses it.
                AscendApp.getInstance().mService.pairCallback = pairCallbackDevice;

                Log.e("deviceName", mDevice.getName());

                AscendApp.getInstance().mService.connect(mDevice, true);
                dlgConnecting.show();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the Bluetooth service whenever this activity is destroyed, and ignores any
            // exception from stopService.
            getApplication().stopService(new Intent(this, BluetoothAppService.class));
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onResume() {
        // Every row is re-enabled on each return, so rows disabled while an overlay was open
        // become tappable again. The sign-in prompt is hidden once a user email is stored.
        super.onResume();

        tv_signin.setClickable(true);
        bt_gone_reg_device_sigin.setClickable(true);
        rlt_noDevice.setClickable(true);
        ly_stride.setClickable(true);
        ly_tempo.setClickable(true);
        ly_air.setClickable(true);
        ly_touch.setClickable(true);

        if (!TextUtils.isEmpty(AscendApp.getInstance().getUserInformation().getEmail())) {
            ly_nodevice_signIn.setVisibility(View.INVISIBLE);
        } else {
            ly_nodevice_signIn.setVisibility(View.VISIBLE);
        }
    }

    // back button is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    // asks the server to reset the password for the given email
    private void changePasswordWithEmailParam(String email) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progress = new ProgressDialog(new ContextThemeWrapper(this,
                    android.R.style.Theme_Holo_Light_Dialog));
        } else {
            progress = new ProgressDialog(this,
                    ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        progress.setMessage("Processing...");
        progress.show();

        // Only the email is sent. The reply is requested as a raw String and parsed into JSON
        // below.
        Map<String, String> params = new HashMap<String, String>();

        params.put("email", email);

        aq = new AQuery(this);
        aq.ajax(GlobalValue.URL_RESET_PASSWORD(), params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String response, AjaxStatus status) {
                        super.callback(url, response, status);

                        progress.dismiss();

                        // A null response means the request produced no body, so only the error
                        // toast is shown and nothing else runs.
                        if (response == null) {
                            Toast.makeText(IntroActivity.this, "Error from server...Please try again later !!!", Toast.LENGTH_LONG).show();
                            return;
                        }

                        Log.d("Response", response);

                        try {
                            JSONObject json = new JSONObject(response);

                            if (json != null) {

                                try {
                                    // The message is read before the status, so a reply without a
                                    // message field goes to the inner catch and only prints the
                                    // stack trace, even when the status is OK.
                                    String message = json.getString("message");
                                    if (json.getString("status").equalsIgnoreCase("OK")) {

                                        // Any success dialog still showing is closed first. The
                                        // reset panel is then hidden through the close icon's
                                        // handler, which also drops the keyboard, and a new
                                        // success dialog opens.
                                        if (dialogChangePwd != null && dialogChangePwd.isShowing()) {
                                            dialogChangePwd.dismiss();
                                        }

                                        img_close.callOnClick();
                                        showDialogChangePasswordSuccess();
                                    } else {
                                        Toast.makeText(IntroActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(IntroActivity.this, "Error from server...Please try again later !!!", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {

                            Toast.makeText(IntroActivity.this, "Error from server...Please try again later !!!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * Receives connection events from the Bluetooth service once it is assigned to
     * mService.pairCallback, either in initUi's delayed task or in onActivityResult. checkLogin
     * replaces it with the app's own callback when a device is already paired.
     */
    PairCallback pairCallbackDevice = new PairCallback() {

        @Override
        public void connected(BluetoothDevice bluetoothDevice) {

            // Records the device in the app and in the task list, and clears savedUserInformation
            // before the device details are saved on the stored user.
            AscendApp.getInstance().mDevice = bluetoothDevice;
            AscendApp.getInstance().savedUserInformation = false;
            AscendApp.getInstance().bleTaskList.bluetoothDevice = AscendApp.getInstance().mDevice;
            Log.e("pairCallbackDevice", "deviceName: " + bluetoothDevice.getName());


            AscendApp.getInstance().getUserInformation().setDeviceAddress(bluetoothDevice.getAddress());
            AscendApp.getInstance().getUserInformation().setDeviceName(bluetoothDevice.getName());
            AscendApp.getInstance().getUserInformation().setFirstTimeConnect(true);
            AscendApp.getInstance().getUserInformation().saveUserInformation();

            // Starts fetching the user's data from the server now that a device is attached.
            AscendApp.getInstance().gettingDataFromserver();

            isConnection = true;
            dlgConnecting.dismiss();
            // The success panel appears 100 ms after the connecting dialog closes, posted through
            // the activity's handler.
            handler.postDelayed(new Runnable() {
                public void run() {
                    showDialogSetupMicroflowSuccess();

                }

            }, 100);

        }

        @Override
        public void disconnected(BluetoothDevice bluetoothDevice) {
            // Both failure paths only clear the app-wide device and close the connecting dialog;
            // the model panel stays hidden.
            AscendApp.getInstance().mDevice = null;
            dlgConnecting.dismiss();
        }

        @Override
        public void connectFail(BluetoothDevice bluetoothDevice) {
            AscendApp.getInstance().mDevice = null;
            dlgConnecting.dismiss();
        }

        @Override
        public void AddDeviceToShow(BluetoothDevice bluetoothDevice) {

        }

        // Once the device is ready, a reconnect clears savedUserInformation and starts live
        // updates, while first-time setup runs a full sync instead.
        @Override
        public void ReadyToWork(BluetoothDevice mDevice) {

            if (IntroActivity.Reconnect) {

                AscendApp.getInstance().savedUserInformation = false;
                AscendApp.getInstance().bleTaskList.startUpdateRealData();
            } else {
                AscendApp.getInstance().bleTaskList.synData();
            }
        }
    };


    /**
     * Returns whether the GPS provider is on, and any exception while asking counts as off. When
     * it is off, a non-cancelable prompt is shown; Turn On opens the location settings and Cancel
     * only closes the prompt.
     */
    public boolean checkLocationService() {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled) {

            ContextThemeWrapper themeWrapper;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themeWrapper = new ContextThemeWrapper(IntroActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog);
            } else {
                themeWrapper = new ContextThemeWrapper(IntroActivity.this,
                        android.R.style.Theme_Light_NoTitleBar);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
            builder.setMessage("Android 6 requires Location Services to be turned on for Bluetooth to work. Please turn on Location Services.”");
            builder.setCancelable(false);
            builder.setPositiveButton("Turn On",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);

                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();

        }

        // Returns false as soon as the prompt is shown, without waiting for the user's choice, so
        // the caller must be invoked again after location is turned on.
        return gps_enabled;
    }

}
