/*
 * Drives the last sign-up step and also the profile-name edit. onCreate picks the mode from the
 * host activity's intent and loads the stored UserInfo, and onCreateView builds the form and sends
 * clicks from five views to onClick. In sign-up mode onClick checks the name length, then
 * doSaveUserInfo validates email and password, merges them with the age, height, weight and gender
 * already in UserInfo, and posts to the register endpoint. On success it stores the parsed user,
 * registers it with Intercom, opens DashboardActivity and rewires the BLE callbacks. In edit mode
 * updateUserInfo fills the params map built in onCreate and runAjaxUpdateProfile posts it,
 * finishing with RESULT_UPDATE_USER_INFO on success.
 */
package com.wellalin.bleapp.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.DashboardActivity;
import com.wellalin.bleapp.activities.TipsWebviewActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.utils.AbelEditText;
import com.wellalin.bleapp.utils.AbelRegularButton;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.HelveticaNeueBoldButton;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen that collects name, email and password. When the host intent carries "edit", it
 * instead sends the entered name with the stored profile to the update endpoint and finishes with
 * RESULT_UPDATE_USER_INFO.
 */
public class FragmentUserInfo extends Fragment implements View.OnClickListener {

	/**
	 * Read by onClick, validInput, doSaveUserInfo and updateUserInfo at the moment of the tap.
	 */
	private AbelEditText edt_name, edt_email, edt_password;
	private Initialize initialize;
	/**
	 * age is copied from UserInfo just before registering; points is never assigned in this class,
	 * so it is sent as 0.
	 */
	int age = 0, points = 0;

	/**
	 * Filled from UserInfo in doSaveUserInfo right before the register request is built.
	 */
	double height = 0, weight = 0;
	private String name, email, password;
	private HelveticaNeueBoldButton btn_done;
	private AbelRegularButton btn_back;
	/**
	 * Recreated before each request and dismissed as the first step of that request's callback.
	 */
	ProgressDialog progress;
	/**
	 * Created once in onCreate and used for the profile update request.
	 */
	private AQuery aQuery;
	private AbelRegularTextView tv_term_policy;

	ImageView img_arrow_back;
	/**
	 * Created anew for every register request.
	 */
	AQuery aq;
	/**
	 * Holds the profile gathered by earlier steps; after a successful register it is replaced by
	 * the user parsed from the server reply.
	 */
	private UserInfo userInfo;

	// for edit info:
	private boolean edit = false;
	/**
	 * Starts as whatever Initialize.createParams() returns; updateUserInfo adds five profile keys,
	 * and because the map lives across taps a repeated update overwrites the same keys.
	 */
	private Map<String, Object> params;
	private AbelRegularTextView txtTerms;
	private AbelRegularTextView txtPrivacy;
	/**
	 * Base sizes in unscaled units, multiplied by AscendApp's fScale in initUI; with fScale 2 the
	 * arrow becomes 100 px square and the field padding (int)(10*2)*3/2 = 30 px.
	 */
	float fMarginDefault =10;
	float fImageArrow =50;
	/**
	 * Result code the launching activity receives after a successful profile update.
	 */
	public static final int RESULT_UPDATE_USER_INFO =62;
	RelativeLayout rlPerson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(getActivity());
		initialize = new Initialize(getActivity());
		// Built once here so that updateUserInfo can add to it later.
		params = initialize.createParams();

		// start edit informart
		Intent intent = getActivity().getIntent();
		// Only the presence of the "edit" extra matters; its value does not change the mode.
		if (intent.hasExtra("edit")) {
			edit = true;
			intent.getStringExtra("edit");

		}
		// end edit info

		userInfo = AscendApp.getInstance().getUserInformation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no layout parameters from a container are applied to the
		// root view.
		View v = View.inflate(getActivity(), R.layout.fragment_userinfo, null);
		// Keeps the soft keyboard showing while this form is on screen.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		initUI(v);
		setEvent();
		return v;
	}

	private void initUI(View v) {
		img_arrow_back=(ImageView)v.findViewById(R.id.img_arrow_back);
		// The arrow's size is set from code as fImageArrow times the app scale, overriding the
		// layout.
		img_arrow_back.getLayoutParams().width= (int)(fImageArrow*AscendApp.getInstance().fScale);
		img_arrow_back.getLayoutParams().height= (int)(fImageArrow*AscendApp.getInstance().fScale);
		edt_name = (AbelEditText) v.findViewById(R.id.edt_name);
		edt_email = (AbelEditText) v.findViewById(R.id.edt_email);
		edt_password = (AbelEditText) v.findViewById(R.id.edt_password);
		rlPerson=(RelativeLayout)v.findViewById(R.id.rlPerson);
		// Left padding is a fixed 25 px; top and bottom are truncated to an int after scaling and
		// then multiplied by 3/2 in integer math, so fScale 1.5 gives 15*3/2 = 22.
		edt_name.setPadding(25, (int) (fMarginDefault*AscendApp.getInstance().fScale)* 3 / 2, 0, (int) (fMarginDefault*AscendApp.getInstance().fScale) * 3 / 2);
		edt_email.setPadding(25, (int) (fMarginDefault*AscendApp.getInstance().fScale) * 3 / 2, 0, (int) (fMarginDefault*AscendApp.getInstance().fScale) * 3 / 2);
		edt_password.setPadding(25, (int) (fMarginDefault*AscendApp.getInstance().fScale) * 3 / 2, 0, (int) (fMarginDefault*AscendApp.getInstance().fScale) * 3 / 2);
		Log.e("layoutdev", "paddingProgramly: "+(int) (fMarginDefault*AscendApp.getInstance().fScale)* 3 / 2);

		tv_term_policy = (AbelRegularTextView) v
				.findViewById(R.id.tv_term_policy);
		btn_done = (HelveticaNeueBoldButton) v.findViewById(R.id.btn_done);
		btn_back = (AbelRegularButton) v.findViewById(R.id.btn_back);
		txtTerms = (AbelRegularTextView) v
				.findViewById(R.id.txtTerms);
		txtPrivacy = (AbelRegularTextView) v
				.findViewById(R.id.txtPrivacy);
		// The mode only relabels the button here; the other fields are left as the layout defines
		// them.
		if (edit) {
			btn_done.setText("Update info");
		}
	}

	private void setEvent() {
		btn_done.setOnClickListener(this);
		tv_term_policy.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		txtTerms.setOnClickListener(this);
		txtPrivacy.setOnClickListener(this);

	}

	public String validInput() {
		if (edt_email.getText().toString().length() == 0) {
			return "Enter your email please.";
		}
		return edt_email.getText().toString().length() == 0 ? "Enter your email please."
				: edt_password.getText().toString().length() == 0 ? "Enter password please."
						: !validateEmail(edt_email.getEditableText().toString()) ? "Invalid Email."
								: edt_email.getText().toString().contains(" ")  ?  "No Spaces Allowed."
										:  edt_password.getText().toString().contains(" ") ? "No Spaces Allowed."
												: "";
	}

	/**
	 * True only for a non-empty string that matches Android's Patterns.EMAIL_ADDRESS as a whole.
	 */
	public boolean validateEmail(String email) {
		if (!TextUtils.isEmpty(email)
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches())
			return true;
		else
			return false;
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click but only the back button commits it.
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		
			case R.id.btn_done:
				// In edit mode the name length is checked, and updateUserInfo sends the field's
				// text with the rest of the stored profile.
				if(edit){
					// Accepted names are 2 to 50 characters long, so "A" is rejected as too short
					// and 51 characters as too long.
					if (edt_name.getText().toString().length() < 2){
						ToastUtils.showToast(getActivity(), "Your name is too short");
						return;
					}	
					if (edt_name.getText().toString().length() > 50){
						ToastUtils.showToast(getActivity(), "Your name is too long");
						return;
					}
					updateUserInfo();

				}else{
				// Hides the keyboard from whichever view has focus; with no focused view there is
				// no window token, so this step is skipped.
				View view = getActivity().getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				}
				if (edt_name.getText().toString().length() < 2){
					ToastUtils.showToast(getActivity(), "Your name is too short");
					return;
				}	
				if (edt_name.getText().toString().length() > 50){
					ToastUtils.showToast(getActivity(), "Your name is too long");
					return;
				}
				// The email and password rules run inside doSaveUserInfo, after its connection
				// check.
				doSaveUserInfo();
				}
				break;

			case R.id.tv_term_policy: {
				// tv_term_policy and txtTerms open the same page through the same "Term" extra.
				Intent intent = new Intent(getActivity(),TipsWebviewActivity.class);
				intent.putExtra("Term", true);
				startActivity(intent);
				break;		
			}
			case R.id.btn_back:
			{
				View view = getActivity().getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

				}
				// Returns to the age and gender step by replacing the container's fragment; the
				// transaction is not added to the back stack.
				FragmentAgeGender fragmentAgeGender = new FragmentAgeGender();
				fragmentTransaction.replace(R.id.container, fragmentAgeGender);
				fragmentTransaction.commit();
				break;
			}
			case R.id.txtTerms:
			{
				Intent intentTerm = new Intent(getActivity(),TipsWebviewActivity.class);
				intentTerm.putExtra("Term", true);
				startActivity(intentTerm);

				break;

			}
			case R.id.txtPrivacy:
			{


				Intent intentPrivacy = new Intent(getActivity(),TipsWebviewActivity.class);
				// The "Privacy" extra takes the place of "Term" for the same activity.
				intentPrivacy.putExtra("Privacy", true);
				startActivity(intentPrivacy);
				break;
			}
			default:
				break;
		}

	}

	public void doSaveUserInfo() {
		// The connection is checked before the inputs, so an offline tap shows this toast even
		// when the fields are also invalid.
		if (!Initialize.isConnected(getActivity())) {
			ToastUtils.showToast(getActivity(), "An internet connection is required.");
			return;
		}
		if (validInput().equalsIgnoreCase("")) {

			// Age, height, weight and gender come from UserInfo as earlier steps left it; only
			// name, email and password come from this form.
			age = userInfo.getAge();
			height = userInfo.getHeight();
			weight = userInfo.getWeight();
			name = edt_name.getText().toString();
			password = edt_password.getText().toString();
			email = edt_email.getText().toString();
			userInfo.setName(name);
			userInfo.setEmail(email);
			userInfo.setPassword(password);
			// This local map shadows the params field, so nothing from createParams goes with the
			// register request.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("first_name", name);
			// last_name and profile_image are always sent as empty strings.
			params.put("last_name", "");
			params.put("password", password);
			params.put("gender", userInfo.getGender());
			params.put("height", height);
			params.put("weight", weight);
			params.put("age", age);
			params.put("points", points);
			params.put("email", email);
			params.put("platform", "android");
			params.put("device_id", GlobalValue.ANDROID_ID);
			params.put("email", email);
			params.put("profile_image", "");

			// Saved before the request is sent, so the entered name, email and password are kept
			// whatever the server answers.
			userInfo.saveUserInformation();

			String URL_REGISTER = GlobalValue.URL_REGISTER();
			aq = new AQuery(getActivity());

			// API 11 and later get the Holo light dialog theme; older versions use the
			// device-default light theme constant.
			if (Build.VERSION.SDK_INT >= 11){
				progress = new ProgressDialog(new ContextThemeWrapper(getActivity(),
						android.R.style.Theme_Holo_Light_Dialog));
			}
			else{
				progress = new ProgressDialog(getActivity(),ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			}
			progress.setMessage("Processing...");
			progress.show();
			aq.ajax(URL_REGISTER, params, JSONObject.class,
					new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json,
						AjaxStatus status) {
					// Dismissed before any branch so the success path, the error dialog and the
					// toasts all run without it.
					progress.dismiss();
					if (json != null) {
						Log.d("", json.toString());
						try {
							if (json.getString("status").equalsIgnoreCase(
									"ok")) {
								// The server's parsed user replaces the local one; if a BLE device
								// is held, its address and name are copied on and a first-time
								// connect is flagged.
								userInfo = ParserUtils
										.parserUserRegister(json);
								if(AscendApp.getInstance().mDevice!=null){
									userInfo.setDeviceAddress(AscendApp.getInstance().mDevice.getAddress());
									userInfo.setDeviceName(AscendApp.getInstance().mDevice.getName());
									userInfo.setFirstTimeConnect(true);
								}
								userInfo.saveUserInformation();
								// Published on AscendApp for the rest of the app; the Intercom
								// user id is the server id converted to a string.
								AscendApp.getInstance().userGlobal = userInfo;
								Intercom.client().registerIdentifiedUser(new Registration().withUserId(""+userInfo.getId()).withEmail(userInfo.getEmail()));
								Map<String, String> userParam = new HashMap<String, String>();
								userParam.put("name", AscendApp.getInstance().getUserInformation().getName());
								userParam.put("email",AscendApp.getInstance().getUserInformation().getEmail());
								userParam.put("age", AscendApp.getInstance().getUserInformation().getAge()+"");
								// Weight and height are truncated to whole numbers, so 72.9 is
								// sent as "72".
								userParam.put("weight", String.valueOf((int)AscendApp.getInstance().getUserInformation().getWeight()));
								userParam.put("height", String.valueOf((int)AscendApp.getInstance().getUserInformation().getHeight()));
								userParam.put("gender", AscendApp.getInstance().getUserInformation().getGender());
								Intercom.client().updateUser(userParam);
								startActivity(new Intent(
										getActivity(),
										DashboardActivity.class));
								getActivity().finish();
								// finish() does not stop this method, so the BLE wiring still
								// runs: the detail and pair callbacks are reattached, the sync
								// thread is stopped and real-data updates start.
								AscendApp.getInstance().bleTaskList.setDetailInformationCallBack(AscendApp.getInstance().detailInformationCallBack);
								AscendApp.getInstance().mService.pairCallback = AscendApp.getInstance().pairCallback;
								AscendApp.getInstance().bleTaskList.syncThreadStop();
								AscendApp.getInstance().savedUserInformation = false;
								AscendApp.getInstance().bleTaskList.startUpdateRealData();

							} else {
								json.getString("message");
								// Each entry of the "data" array becomes its own line, each
								// prefixed by a newline, so ["Email taken","Weak password"] gives
								// "\nEmail taken\nWeak password".
								JSONArray jsonError = ParserUtils.getJsonArray(json,"data");
								String err = "";
								for (int i = 0; i <jsonError.length(); i++){
									err +="\n"+jsonError.getString(i);

								}
								final AlertDialog alert;
								// Both branches build the same cancelable dialog with one OK
								// button; only the theme wrapper depends on the API level.
								if (Build.VERSION.SDK_INT >= 11){
									ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
									AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
									builder.setMessage(err);

									builder.setCancelable(true);
									builder.setOnDismissListener(
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {

												}
											});
									builder.setNegativeButton(
											"OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});

									alert = builder.create();
								} else {
									ContextThemeWrapper cw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
									AlertDialog.Builder builder = new AlertDialog.Builder(cw);
									builder.setMessage(err);

									builder.setCancelable(true);
									builder.setOnDismissListener(
											new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {

												}
											});
									builder.setNegativeButton(
											"OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
									alert = builder.create();
								}
								alert.show();
							}
						} catch (JSONException e) {
							// A missing "status" key or any other JSON read failure while handling
							// the reply ends here.
							Toast.makeText(
									getActivity(),
									"Error from server...Please try again later",
									Toast.LENGTH_LONG).show();
						}

					} else {
						// A null json means no parsable JSON reply arrived for the request.
						Toast.makeText(
								getActivity(),
								"Error from server...Please try again later",
								Toast.LENGTH_LONG).show();
					}

				}
			});

		} else {

			// validInput is run again only to fetch the message for the failed rule.
			Toast.makeText(getActivity(), validInput(), Toast.LENGTH_LONG)
			.show();
		}

	}
	//Edit Profile 
	public void updateUserInfo() {
		if (!Initialize.isConnected(getActivity())) {
			ToastUtils.showToast(getActivity(), "An internet connection is required.");
			return;
		}

		// Writes into the shared params map, so keys from createParams stay and each call
		// overwrites these five with current values.
		params.put("height", userInfo.getHeight());
		params.put("weight", userInfo.getWeight());
		params.put("gender", userInfo.getGender());
		params.put("age", userInfo.getAge());
		// Only the name comes from the form; the email and password fields are not read in edit
		// mode.
		params.put("first_name", edt_name.getText().toString());

		runAjaxUpdateProfile();
	}
	public void runAjaxUpdateProfile() {
		String url_update_profile = GlobalValue.URL_UPDATE_PROFILE();
		Log.e("runAjaxUpdateProfile", url_update_profile);
		// The connection is checked again here through the Initialize instance, with its own
		// failure toast.
		if (initialize.checkNetwork()) {
			if (Build.VERSION.SDK_INT >= 11){
				progress = new ProgressDialog(new ContextThemeWrapper(getActivity(),
						android.R.style.Theme_Holo_Light_Dialog));
			}
			else{
				progress = new ProgressDialog(getActivity(),ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

			}
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Processing...");
			progress.show();

			aQuery.ajax(url_update_profile, params, JSONObject.class,
					new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject js,
						AjaxStatus status) {
					progress.dismiss();
					if (js != null) {
						try {
							// Status is compared ignoring case; on success the message is read
							// from data.message, on failure from the top-level "message".
							if (js.getString("status").equalsIgnoreCase("OK")) {
								Toast.makeText(getActivity(),
										js.getJSONObject("data").getString("message"),
										Toast.LENGTH_LONG).show();
								// The result code is set before finish so the launching activity
								// receives it.
								getActivity().setResult(RESULT_UPDATE_USER_INFO);
								getActivity().finish();
							}

							else {

								Toast.makeText(getActivity(),
										js.getString("message"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// Parse failures are only logged, and a null reply shows nothing, so
							// in both cases the screen simply stays open.
							Log.e("JSONException", e.getMessage());
							e.printStackTrace();
						}
					}
				}
			});

		} else {
			Toast.makeText(getActivity(), "Please check network!",
					Toast.LENGTH_LONG).show();
		}
	}


}
