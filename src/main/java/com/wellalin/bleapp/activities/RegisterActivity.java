/*
 * Hosts one of three profile-input fragments (height, weight, age and gender) in R.id.container
 * and saves the profile to the server. With an "edit" extra, the container shows the one fragment
 * that extra names and isEdit is set. Without it, the height fragment is added.
 * runAjaxUpdateProfile posts the given age, gender, height and weight along with the stored user
 * id and token. On an "OK" reply it copies those values into the saved user, sends them to
 * Intercom, saves them locally and closes the activity.
 */
package com.wellalin.bleapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.fragments.FragmentAgeGender;
import com.wellalin.bleapp.fragments.FragmentHeight;
import com.wellalin.bleapp.fragments.FragmentWeight;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends FragmentActivity {
    FragmentHeight fragmentHeight;
    FragmentWeight fragmentWeight;
    FragmentAgeGender fragmentAgeGender;
    /**
     * Public, so code outside this class can tell an edit of one value from first-time
     * registration.
     */
    public boolean isEdit;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Intent i = getIntent();
        fragmentHeight = new FragmentHeight();
        fragmentWeight = new FragmentWeight();
        fragmentAgeGender = new FragmentAgeGender();
        // The extra's value picks the fragment; any value other than "height", "weight" or
        // "age_gender" leaves the container empty.
        if (i.hasExtra("edit")) {
            Log.e("edit", i.getStringExtra("edit"));
            isEdit = true;

            switch (i.getStringExtra("edit")) {
                case "height":
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentHeight).commit();
                    break;
                case "weight":
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentWeight).commit();
                    break;
                case "age_gender":
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentAgeGender).commit();
                    break;
            }

        } else {
            isEdit = false;

            // add Fragment on Activity create is here.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentHeight).commit();
            }
        }


    }

    /**
     * Nothing happens beyond a toast when offline; otherwise a "Saving..." dialog stays up until
     * the server replies.
     */
    public void runAjaxUpdateProfile(final UserInfo userInfo) {
        if (!Initialize.isConnected(this)) {
            ToastUtils.showToast(this, "An internet connection is required.");
        } else {
            try {
                String url_update_profile = GlobalValue.URL_UPDATE_PROFILE();

                // Values come from the passed userInfo, but the identity fields come from the user
                // stored in AscendApp.
                Map<String, Object> paramUpdateInfo = new HashMap<String, Object>();
                paramUpdateInfo.put("age", userInfo.getAge());
                paramUpdateInfo.put("gender", userInfo.getGender());
                paramUpdateInfo.put("height", userInfo.getHeight());
                paramUpdateInfo.put("weight", userInfo.getWeight());
                paramUpdateInfo.put("id", AscendApp.getInstance().getUserInformation().getId());
                paramUpdateInfo.put("api_token", AscendApp.getInstance().getUserInformation().getUserToken());
                paramUpdateInfo.put("platform", "android");
                AQuery aQuery = new AQuery(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    progressDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                } else {
                    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                }
                progressDialog.setMessage("Saving...");
                progressDialog.show();
                // Passing the parameter map makes AQuery send the values as request parameters
                // rather than in the URL.
                aQuery.ajax(url_update_profile, paramUpdateInfo, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject result, AjaxStatus status) {
                        // Dismissed before anything else, so the dialog closes on success, on
                        // refusal and on a null reply.
                        progressDialog.dismiss();
                        if (result != null) {
                            Log.d("runAjaxUpdateProfile", result.toString());
                            try {
                                // The status is matched case-insensitively, so "ok" also counts as
                                // success; a missing "status" key throws into the catch below.
                                if (result.getString("status").equalsIgnoreCase("OK")) {
                                    UserInfo savedUser = AscendApp.getInstance().getUserInformation();
                                    savedUser.setAge(userInfo.getAge());
                                    savedUser.setGender(userInfo.getGender());
                                    savedUser.setHeight(userInfo.getHeight());
                                    savedUser.setWeight(userInfo.getWeight());
                                    Map<String, String> userParam = new HashMap<>();
                                    userParam.put("name", AscendApp.getInstance().getUserInformation().getName());
                                    userParam.put("email", AscendApp.getInstance().getUserInformation().getEmail());
                                    userParam.put("age", "" + AscendApp.getInstance().getUserInformation().getAge());
                                    // Weight and height are cast to int for Intercom, which
                                    // truncates: 72.8 is sent as "72".
                                    userParam.put("weight", String.valueOf((int) AscendApp.getInstance().getUserInformation().getWeight()));
                                    userParam.put("height", String.valueOf((int) AscendApp.getInstance().getUserInformation().getHeight()));
                                    userParam.put("gender", AscendApp.getInstance().getUserInformation().getGender());
                                    Intercom.client().updateUser(userParam);

                                    // The local profile is saved before the activity finishes;
                                    // saveBasicdata runs last, after finish has been requested.
                                    AscendApp.getInstance().saveUserInformation(savedUser);
                                    Toast.makeText(RegisterActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                                    RegisterActivity.this.finish();
                                    AscendApp.getInstance().saveBasicdata();
                                } else {
                                    Toast.makeText(RegisterActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null result means no usable JSON reply, and the user gets a
                            // generic error.
                            Toast.makeText(RegisterActivity.this, "Error from server.Please try again later...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Exception e) {
                Toast.makeText(this, "Error from server.Please try again later...", Toast.LENGTH_LONG).show();
            }
        }
    }
}
