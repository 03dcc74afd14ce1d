/*
 * Runs the dashboard screen of a fitness-tracker app. It shows today's steps, miles, calories
 * burned, calories eaten and sleep, and drives connecting and syncing the Bluetooth device through
 * the app-wide AscendApp singleton. It also hosts a sliding profile panel for editing name, photo
 * and body measurements, and prompts for device firmware updates. Readings arrive through
 * dataCallBack into the static currentDataInfor. updateViews then draws them, the chart activities
 * receive the same object through their static fields, and the step totals are posted to the
 * server. onCreate must build the helpers before onCreateView runs initUI and then setEvent;
 * onResume registers the callback and this fragment with AscendApp, and onPause removes that
 * reference.
 */
package com.wellalin.bleapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.AscendBaseActivity;
import com.wellalin.bleapp.activities.CaloriesActivity;
import com.wellalin.bleapp.activities.IntroActivity;
import com.wellalin.bleapp.activities.LogmeanActivity;
import com.wellalin.bleapp.activities.MilesActivity;
import com.wellalin.bleapp.activities.RegisterActivity;
import com.wellalin.bleapp.activities.SleepActivity;
import com.wellalin.bleapp.activities.StepsActivity;
import com.wellalin.bleapp.activities.StrideOTAActivity;
import com.wellalin.bleapp.activities.TempoOTAActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.config.AscendEnums;
import com.wellalin.bleapp.config.AscendEnums.ChartType;
import com.wellalin.bleapp.config.Constants;
import com.wellalin.bleapp.config.GlobalValue;
import com.wellalin.bleapp.listener.AnimateFirstDisplayListener;
import com.wellalin.bleapp.networks.ParserUtils;
import com.wellalin.bleapp.objects.DataInfor;
import com.wellalin.bleapp.objects.MealObj;
import com.wellalin.bleapp.objects.UserInfo;
import com.wellalin.bleapp.receiver.GCMClientManager;
import com.wellalin.bleapp.tools.DataCallBack;
import com.wellalin.bleapp.tools.SaveDataBase;
import com.wellalin.bleapp.utils.AbelEditText;
import com.wellalin.bleapp.utils.AbelRegularTextView;
import com.wellalin.bleapp.utils.DFUFixTool;
import com.wellalin.bleapp.utils.FileHelper;
import com.wellalin.bleapp.utils.Initialize;
import com.wellalin.bleapp.utils.ToastUtils;
import com.wellalin.bleapp.utils.VerticalProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.ContentBody;
import com.parse.entity.mime.content.FileBody;
import com.parse.entity.mime.content.StringBody;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the profile-panel views wired in setEvent; every other view gets
 * its own anonymous listener.
 */
public class DashboardFragment extends Fragment implements OnClickListener{
	private Button btn_calories,btn_miles,btn_slept,btn_logmeal;
	private ProgressDialog dlgsynData;
	/**
	 * Static so code outside this fragment can reach the connecting dialog. initUI replaces it
	 * each time a view is built, so it always belongs to the most recently created view.
	 */
	public static ProgressDialog dlgConnecting;
	private AQuery aQuery;
	
	private CircleImageView img_user;
	private ImageView arrow_top;
	private ArcProgress arc_progress;
	private Initialize initialize;
	private ScrollView ly_content_user_info;
	private LinearLayout gone_ly_content_user_info;
	private AlertDialog.Builder builder;
	/**
	 * Static and shared by reference: the chart activities receive this same object before they
	 * start. Sign-out and the firmware Continue path replace it with an empty DataInfor; onResume
	 * and updateViewsAfterSyn take it from AscendApp.dataInforGlobal.
	 */
	public static DataInfor currentDataInfor = new DataInfor();
	private RelativeLayout ly_user_info,ly_height,ly_weight,ly_age,ly_sex,ly_support;
	private AbelRegularTextView tv_calories,tv_height,tv_weight,tv_age,tv_sex,tv_miles,tv_steps,tv_sleep,tv_username,tv_edit_photo,tv_cals_in, tv_edit_photo_fake;
	private AbelRegularTextView tv_syncompleted;
	private AbelRegularTextView tv_reconnect,tv_reconnect_again;
	private AbelEditText input_name,input_email;
	private FrameLayout fragment_info;
	private SupportFragment supportFragment;
	private UserInfo userInfo;
	private Button btn_sign_out,btn_share;
	/**
	 * Built once in onCreate by Initialize.createParams and reused by every runAjaxUpdateSteps
	 * call, which overwrites the same five keys each time.
	 */
	private Map<String, Object> params;
	/**
	 * Created in onCreate with the message "Updating...", but runAjaxUpdateProfile replaces it
	 * with a new dialog on each valid submit and dismisses that one in the callback.
	 */
	ProgressDialog progressDialog;
	VerticalProgressBar progress_miles,progress_calories;
	private ProgressDialog pDialog;
	private InputMethodManager inputMethodManager;
	AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Tracks whether the profile panel is open. ly_user_info only ever sets it to true;
	 * gone_ly_content_user_info flips it both ways; img_user opens the photo picker only while it
	 * is true.
	 */
	boolean isProfileShowing = false;
	/**
	 * Read only in onCreate, to close the hosting activity on hardware with no Bluetooth adapter.
	 */
	private BluetoothAdapter mBtAdapter = null;
	private GCMClientManager pushClientManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(getActivity());
		initialize = new Initialize(getActivity());
		pushClientManager = new GCMClientManager(getActivity(), GlobalValue.PROJECT_NUMBER);
		// When registration succeeds, the token is sent to the profile endpoint through
		// registerDeviceID and also handed to Intercom for push messages. A failure only falls
		// through to the handler's default behaviour.
		pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
			  @Override
			  public void onSuccess(String registrationId, boolean isNewRegistration) {
				  Log.e("","registerID:"+registrationId);
				  registerDeviceID(registrationId);
				  Intercom.client().setupGCM(registrationId, R.drawable.ic_launcher);
			  }
			  @Override
			  public void onFailure(String ex) {
			     super.onFailure(ex);
			  }
			});
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ContextThemeWrapper themedContext;
		// API 11 and above get the Holo light dialog theme; older releases fall back to the plain
		// light theme. The same two-way choice is repeated for every dialog in this class.
		if (Build.VERSION.SDK_INT >= 11) {
			themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
		}	
		builder = new AlertDialog.Builder(themedContext);
		progressDialog = new ProgressDialog(themedContext);
		progressDialog.setMessage("Updating...");
		params = initialize.createParams();
		// Sets app-wide defaults only when nothing has been chosen yet, so a chart range, chart
		// type or background picked elsewhere survives a new dashboard.
		if(Constants.typeTime==null) Constants.typeTime = AscendEnums.TypeTime.WEEK;
		if(Constants.chartType==null) Constants.chartType = AscendEnums.ChartType.STEP;
		if(Constants.backgroundImage==null) Constants.backgroundImage = AscendEnums.BackgroundImage.AUTUMN;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter the hosting activity is closed. The return skips nothing,
		// because this is the last statement.
		if (mBtAdapter == null) {getActivity().finish();return;}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_dashboard, null);
		initUI(view);
		setEvent();
		return view;
	}
	/**
	 * Holds the photo file being prepared for upload. showTakeAphoto sets it for the camera,
	 * createNewFileImg replaces it for a gallery pick, and ImageUploadTask sends whatever it
	 * points to.
	 */
	private File file_img_created = null;
	/**
	 * Kept so onDestroy can cancel an upload that is still running.
	 */
	private ImageUploadTask imageUploadTask = null;
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK ) {
			try {
				// The camera wrote straight into file_img_created, so the file is downsampled and
				// rotated in place.
				if (requestCode == 1) {
					resizeQualityImg(file_img_created);
				} else if (requestCode == 2) {
					 Uri file_uri=data.getData();
					 createNewFileImg(file_uri);
				}	
				Log.e("ImagePath",file_img_created.getAbsolutePath());
	            ContextThemeWrapper themedContext;
				if (Build.VERSION.SDK_INT >= 11) {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				} else {
					themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
				}	
				// Not cancelable either by back or by touch, so the screen stays blocked until
				// ImageUploadTask.onPostExecute dismisses it.
				pDialog = new ProgressDialog(themedContext);
				pDialog.setMessage("Saving...");
				pDialog.setCancelable(false);
				pDialog.setCanceledOnTouchOutside(false);
				pDialog.show();
				imageUploadTask = new ImageUploadTask();
				imageUploadTask.execute();
			} catch(Exception ex) {
				ex.printStackTrace();
			} catch(OutOfMemoryError oomError) {
				Toast.makeText(getActivity(),"The image size too big", Toast.LENGTH_LONG).show();
				oomError.printStackTrace();
			}
        } else if (resultCode == FragmentUserInfo.RESULT_UPDATE_USER_INFO){
		    userInfo = AscendApp.getInstance().getUserInformation();
		    tv_weight.setText(""+userInfo.getWeight());
		    tv_height.setText(""+userInfo.getHeight());
		    tv_age.setText(""+userInfo.getAge());
		    tv_sex.setText(""+userInfo.getGender());
        }
    }
	/**
	 * Looks up every view, builds the two progress dialogs, and sets the profile panel to its
	 * collapsed starting state.
	 */
	private void initUI(View view) {
		btn_calories=(Button)view.findViewById(R.id.btn_calories);
		btn_miles=(Button)view.findViewById(R.id.btn_miles);
		btn_slept=(Button)view.findViewById(R.id.btn_slept);
		btn_logmeal=(Button)view.findViewById(R.id.btn_logmeal);
		  	// Both progress dialogs ignore touches outside them. Their text starts at 0% and the
		  	// connecting message respectively.
		  	if (Build.VERSION.SDK_INT >= 11) {
				dlgsynData = new ProgressDialog(new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog));
			} else {
				dlgsynData = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			}	
	  	dlgsynData.setMessage("Syncing your stats: 0%");
	  	dlgsynData.setCanceledOnTouchOutside(false);
	  	
			if (Build.VERSION.SDK_INT >= 11) {
				dlgConnecting = new ProgressDialog(new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog));
			} else {
				dlgConnecting = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			}	
	  	dlgConnecting.setMessage("Connecting Device...");
	  	dlgConnecting.setCanceledOnTouchOutside(false);
		
        progress_miles=(VerticalProgressBar)view.findViewById(R.id.progress_miles);
        progress_calories=(VerticalProgressBar)view.findViewById(R.id.progress_calories);
    	arc_progress=(ArcProgress)view.findViewById(R.id.arc_progress);
    	arrow_top=(ImageView)view.findViewById(R.id.arrow_top);
    
        	tv_calories=(AbelRegularTextView) view.findViewById(R.id.tv_calories);
        	tv_syncompleted = (AbelRegularTextView) view.findViewById(R.id.tv_synchronize);
        	tv_reconnect_again = (AbelRegularTextView) view.findViewById(R.id.tv_reconnect_again);
        	tv_cals_in=(AbelRegularTextView) view.findViewById(R.id.tv_cals_in);
        	tv_miles=(AbelRegularTextView) view.findViewById(R.id.tv_miles);
        	tv_steps=(AbelRegularTextView) view.findViewById(R.id.tv_steps);
        	tv_sleep=(AbelRegularTextView) view.findViewById(R.id.tv_sleep);
        	tv_point=(TextView) view.findViewById(R.id.tv_point);
        	tv_username=(AbelRegularTextView) view.findViewById(R.id.tv_username);
        	ly_content_user_info=(ScrollView)view.findViewById(R.id.ly_content_user_info);
        	tv_edit_photo=(AbelRegularTextView) view.findViewById(R.id.tv_edit_photo);
            tv_edit_photo_fake=(AbelRegularTextView) view.findViewById(R.id.tv_edit_photo_fake);
        	ly_user_info=(RelativeLayout)view.findViewById(R.id.ly_user_info);
        	gone_ly_content_user_info=(LinearLayout)view.findViewById(R.id.gone_ly_content_user_info);
        	ly_content_user_info.setVisibility(View.GONE);
        	tv_edit_photo.setVisibility(View.GONE);
            arrow_top.setImageResource(R.drawable.ic_arrow_top);
            input_name=(AbelEditText)view.findViewById(R.id.input_name);
            input_email=(AbelEditText)view.findViewById(R.id.input_email);
            tv_height=(AbelRegularTextView) view.findViewById(R.id.tv_height);
            tv_reconnect = (AbelRegularTextView) view.findViewById(R.id.tv_reconnect);
            tv_weight=(AbelRegularTextView) view.findViewById(R.id.tv_weight);
            tv_age=(AbelRegularTextView) view.findViewById(R.id.tv_age);
            tv_sex=(AbelRegularTextView) view.findViewById(R.id.tv_sex);
            img_user=(CircleImageView)view.findViewById(R.id.img_user);
            ly_support=(RelativeLayout)view.findViewById(R.id.ly_support);
            fragment_info=(FrameLayout)view.findViewById(R.id.fragment_info);
            ly_height=(RelativeLayout)view.findViewById(R.id.ly_height);
            ly_weight=(RelativeLayout)view.findViewById(R.id.ly_weight);
            ly_age=(RelativeLayout)view.findViewById(R.id.ly_age);
            ly_sex=(RelativeLayout)view.findViewById(R.id.ly_sex);
            btn_sign_out=(Button) view.findViewById(R.id.btn_sign_out);
            btn_share=(Button) view.findViewById(R.id.btn_share);
            // The arc is first scaled to the raw step goal. updateViews later resets the maximum
            // to 100 and feeds it a percentage instead.
            arc_progress.setMax((int)AscendApp.getInstance().getUserInformation().getStepGoal());
            // ly_content_user_info was set to GONE a few lines above, so at creation the collapsed
            // branch runs: arrow up, edit-photo links hidden, keyboard closed.
            if(ly_content_user_info.getVisibility()==View.GONE){
          	   input_name.setCursorVisible(false);
          	   tv_edit_photo.setVisibility(View.GONE);
               tv_edit_photo_fake.setVisibility(View.GONE);
             	arrow_top.setImageResource(R.drawable.ic_arrow_top);
             	inputMethodManager.hideSoftInputFromWindow(input_name.getWindowToken(),0);
              }else{
              	arrow_top.setImageResource(R.drawable.profile_ic_down_arrow);
              	tv_edit_photo.setVisibility(View.VISIBLE);
                tv_edit_photo_fake.setVisibility(View.INVISIBLE);
              }	
              // When the name field loses focus, the keyboard is closed and the cursor hidden; a
              // tap on the field (see onClick) shows the cursor again.
              input_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                  @Override
                  public void onFocusChange(View v, boolean hasFocus) {
                      if(!hasFocus){
                          inputMethodManager.hideSoftInputFromWindow(input_name.getWindowToken(), 0);
                          input_name.setCursorVisible(false);
                      }
                  }
              });
       
	}
	/**
	 * Wires every listener. It depends on initUI having filled all view fields, and userInfo is
	 * only read inside the handlers, after onResume has loaded it.
	 */
	private void setEvent() {
    	// Decides, in order: Bluetooth switched off gives a toast; a connected device gets a sync
    	// started; no saved device address brings the connect prompt; a disabled adapter triggers
    	// the enable request; otherwise the saved device is reconnected.
    	tv_reconnect_again.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("AscendApp.mState",""+AscendApp.getInstance().mState);
				// Reads the adapter state from AscendApp's service, not from mBtAdapter. STATE_OFF
				// is the only state that gets the toast; turning-on or turning-off states fall
				// through.
				if(AscendApp.getInstance().mService.mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					ToastUtils.showToast(getActivity(), "Please turn on bluetooth");
				} else {
					if(AscendApp.getInstance().mDevice!=null) {
						AscendApp.getInstance().bleTaskList.synData();
					} else {
						// An empty saved address means no device was ever paired, so the user is
						// offered the connect flow in IntroActivity instead of a reconnect.
						if (TextUtils.isEmpty(userInfo.getDeviceAddress())) {
							showDialogReconnectDevice("You haven't connected device yet. Would you like to connect device?");
						} else {
							// Request code 2 here is the same value onActivityResult uses for a
							// gallery pick.
							if (!AscendApp.getInstance().mService.mBluetoothAdapter.isEnabled()) {
								Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableIntent, 2);
					        } else {
					            try { 
					            	// From Android 6 on, location services are checked first. The
					            	// dialog does not block, so reconnectDevice runs right after
					            	// it is shown.
					            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					            		checkLocationService();
					            	}	
					            	AscendApp.getInstance().reconnectDevice(AscendApp.getInstance().getUserInformation().getDeviceAddress(), getActivity());
					            }catch (Exception ex) {
									ex.printStackTrace();
					            }
					        }
						}
					}
				}
			}
    	});
    	// Same decision chain as tv_reconnect_again, minus the STATE_OFF toast, and it also resets
    	// the arrow and edit-photo link for the current panel state.
    	tv_reconnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(ly_content_user_info.getVisibility()==View.GONE) {
	            	arrow_top.setImageResource(R.drawable.ic_arrow_top);
	                tv_edit_photo.setVisibility(View.INVISIBLE);
	            }else{
	            	arrow_top.setImageResource(R.drawable.profile_ic_down_arrow);
	            	tv_edit_photo.setVisibility(View.VISIBLE);
	                tv_edit_photo_fake.setVisibility(View.INVISIBLE);
	            }
				
				// Opens the sync progress dialog and its timeout before asking the device for
				// data, so progress updates have a dialog to write into.
				if(AscendApp.getInstance().mDevice!=null) {
					showSynDialog();
					AscendApp.getInstance().bleTaskList.synData();
				} else {
					if (TextUtils.isEmpty(userInfo.getDeviceAddress())) {
						showDialogReconnectDevice("You haven't connected device yet. Would you like to connect device?");
					} else {
						if (!AscendApp.getInstance().mService.mBluetoothAdapter.isEnabled()) {
							Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableIntent, 2);
				        } else {
				            try { 
				            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				            		checkLocationService();
				            	}	
				            	AscendApp.getInstance().reconnectDevice(AscendApp.getInstance().getUserInformation().getDeviceAddress(), getActivity());
				            }catch (Exception ex) {
								ex.printStackTrace();
				            }
				        }
					}
				}
			}
    	});
    	
    	// Shares a plain-text summary of today's totals through the system chooser.
    	btn_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String txt="I took %s steps, travelled %s miles, and burned %s calories today with my Trekora fitness tracker";
	   			// Steps are inserted as-is, while miles and calories get two decimals; for
	   			// example, 3.1 miles shows as "3.10".
	   			String txt_share=String.format(txt, currentDataInfor.getStep(),String.format("%.2f",currentDataInfor.getMiles()),String.format("%.2f",(currentDataInfor.getCalories())));
	   			 Intent intent = new Intent(Intent.ACTION_SEND);
	   			 intent.setType("text/plain");
	   			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	   			 intent.putExtra(Intent.EXTRA_SUBJECT, "Calories burned");
	   			 intent.putExtra(Intent.EXTRA_TEXT, txt_share);
	   			 startActivity(Intent.createChooser(intent, "How do you want to share?"));
			}
		});    
    		
    	// The step arc opens the steps chart.
    	arc_progress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chart type and the shared data are set before startActivity, because the
				// chart activity reads these static fields when it starts.
				Constants.chartType=ChartType.STEP;
				AscendBaseActivity.currentData = currentDataInfor;
				startActivity(new Intent(getActivity(), StepsActivity.class));
			}
		});
    tv_calories.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CaloriesActivity.currentData = currentDataInfor;
				Constants.chartType=ChartType.CALORIE;
				startActivity(new Intent(getActivity(), CaloriesActivity.class));
			}
		});
    	btn_calories.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CaloriesActivity.currentData = currentDataInfor;
				Constants.chartType=ChartType.CALORIE;
				startActivity(new Intent(getActivity(), CaloriesActivity.class));
			}
		});
    	tv_miles.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MilesActivity.currentData = currentDataInfor;
				Constants.chartType=ChartType.MILE;
				startActivity(new Intent(getActivity(), MilesActivity.class));
			}
		});
    	btn_miles.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MilesActivity.currentData = currentDataInfor;
				Constants.chartType=ChartType.MILE;
				startActivity(new Intent(getActivity(), MilesActivity.class));
			}
		});
    	// tv_cals_in and btn_logmeal both open the meal log without passing data; the calorie
    	// total reaches LogmeanActivity through its static field, set in runAjaxGettingCalIn.
    	tv_cals_in.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LogmeanActivity.class));
			}
		});
    	btn_logmeal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LogmeanActivity.class));
			}
		});
    	tv_sleep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SleepActivity.currentData = currentDataInfor;
				Constants.chartType=ChartType.SLEEP;
				startActivity(new Intent(getActivity(), SleepActivity.class));
			}
		});
    	btn_slept.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SleepActivity.currentData = currentDataInfor;
				Constants.chartType=ChartType.SLEEP;
				startActivity(new Intent(getActivity(), SleepActivity.class));
			}
		});
    	// These views all route to this fragment's onClick, which switches on the view id.
    	tv_edit_photo.setOnClickListener(this);
    	ly_height.setOnClickListener(this);
    	ly_weight.setOnClickListener(this);
    	ly_age.setOnClickListener(this);
    	ly_sex.setOnClickListener(this);
    	ly_support.setOnClickListener(this);
    	gone_ly_content_user_info.setOnClickListener(this);
    	ly_user_info.setOnClickListener(this);
    	img_user.setOnClickListener(this);
    	input_name.setOnClickListener(this);
    	// The keyboard's Done action submits the name. Returning false lets the default Done
    	// handling, such as closing the keyboard, still run.
    	input_name.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					runAjaxUpdateProfile();
                }
				return false;
			}
		});
    	// Email is shown for reference only and cannot be edited here.
    	input_email.setEnabled(false);
    	// Signs out by clearing the stored identity and device link, stopping sync, wiping today's
    	// local data and then returning to IntroActivity. Any exception stops the remaining steps
    	// with no message to the user.
    	btn_sign_out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					AscendApp.getInstance().getUserInformation().setEmail("");
					AscendApp.getInstance().getUserInformation().setGender("");
					AscendApp.getInstance().getUserInformation().setDeviceAddress("");
					AscendApp.getInstance().getUserInformation().setDeviceName("");
					// Moves the last-synced date back to 29 days before today, as yyyy-MM-dd. For
					// example, a sign-out on the 30th of a 31-day month stores the 1st.
					AscendApp.getInstance().editor.putString("date_synced", DateTime.now().minusDays(29).toString("yyyy-MM-dd"));
					AscendApp.getInstance().editor.commit();
					AscendApp.getInstance().totalCaloriesInDay=0;
					AscendApp.getInstance().savedUserInformation=false;
					AscendApp.getInstance().bleTaskList.syncingData=false;
					// syncingData is cleared before the sync thread is stopped.
					AscendApp.getInstance().bleTaskList.syncThreadStop();
					AscendApp.getInstance().deviceAddress="";
					tv_cals_in.setText("0.0");
					Intercom.client().reset();
			    	Intercom.client().registerUnidentifiedUser();
			    	currentDataInfor= new DataInfor();
					AscendApp.getInstance().getLstLogMealLocal().clear();
					AscendApp.getInstance().saveLstLogMealLocal();
					DateTime before = DateTime.now().minusDays(1);
					// Only the pedometer rows for today and yesterday are removed; older days stay
					// in the database.
					SaveDataBase.deletePedometerInfo(getActivity(), DateTime.now().getDayOfMonth(), DateTime.now().getMonthOfYear(), DateTime.now().getYear());
					SaveDataBase.deletePedometerInfo(getActivity(), before.getDayOfMonth(), before.getMonthOfYear(), before.getYear());
					AscendApp.getInstance().getUserInformation().saveUserInformation();
					IntroActivity.Reconnect = false;
					if(AscendApp.getInstance().mDevice!=null) {
						AscendApp.getInstance().mService.disconnect(AscendApp.getInstance().mDevice);
					}
					// The connection state is set to a fixed code before leaving, so the next
					// screen starts from that state.
					AscendApp.getInstance().mState = 21;
					Intent intent = new Intent(getActivity(), IntroActivity.class);
					// CLEAR_TOP removes the activities above IntroActivity if it is already in the
					// back stack, so back does not return to the dashboard.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
		});
    }
	/**
	 * Shows a cancelable prompt. Ok sets IntroActivity.Reconnect before starting IntroActivity, so
	 * that screen opens in its reconnect mode; Cancel only closes the prompt.
	 */
	private void showDialogReconnectDevice(String message) {
		ContextThemeWrapper themedContext;
		if (Build.VERSION.SDK_INT >= 11) {
			themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		} else {
			themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
		}	
	    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
	    builder.setMessage(message).setTitle("Trekora");
	    builder.setCancelable(true);
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				IntroActivity.Reconnect = true;
				startActivity(new Intent(getActivity(), IntroActivity.class));
			}
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	    
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// An empty name blocks editing entirely. A name equal to the saved one, ignoring case,
			// opens the weight editor directly; a different one asks whether to save it first.
			case R.id.ly_weight:
				if(TextUtils.isEmpty(input_name.getText().toString())){
					Toast.makeText(getActivity(), "Enter your name, please.", Toast.LENGTH_SHORT).show();
				}else{
					// The saved name is trimmed but the typed one is not, so trailing spaces in
					// the field count as a change.
					if(userInfo.getName().trim().equalsIgnoreCase(input_name.getText().toString())){
						Intent intent_weight=new Intent(getActivity(), RegisterActivity.class);
						intent_weight.putExtra("edit", "weight");
						startActivityForResult(intent_weight, 123);
					}else{
						// Reuses the shared themed builder, so its title, message and buttons are
						// overwritten each time. YES only saves the name and does not open the
						// editor.
						builder.setTitle("Confirm");
						builder.setMessage("Are you want to save name?");
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								runAjaxUpdateProfile();
							}
						});
						builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent_weight=new Intent(getActivity(), RegisterActivity.class);
								intent_weight.putExtra("edit", "weight");
								startActivityForResult(intent_weight, 123);
								// After NO, the field is reset to the saved name, so the discarded
								// edit is not offered again.
								input_name.setText(userInfo.getName().trim());
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				break;
			// Opens the panel only when it is closed, sliding it in from the bottom. Closing is
			// handled by gone_ly_content_user_info.
			case R.id.ly_user_info:
				if(!isProfileShowing){
					isProfileShowing = !isProfileShowing;
					input_name.setCursorVisible(false);
					if (ly_content_user_info.getVisibility() == View.GONE) {
						ly_content_user_info.setVisibility(View.VISIBLE);
						arrow_top.setImageResource(R.drawable.profile_ic_down_arrow);
						tv_edit_photo.setVisibility(View.VISIBLE);
					} else {
						arrow_top.setImageResource(R.drawable.ic_arrow_top);
						tv_edit_photo.setVisibility(View.GONE);
					}
					// fragment_info is made visible just above, so the check below always passes
					// and the edit-photo link always ends visible.
					fragment_info.setVisibility(View.VISIBLE);
					if (fragment_info.getVisibility() == View.VISIBLE) {
						tv_edit_photo.setVisibility(View.VISIBLE);
					}
					ly_content_user_info.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.abc_slide_in_bottom));
				}
				break;
			case R.id.tv_edit_photo:
				showTakeAphoto();
				break;

			// Toggles the panel. On close it fades out and hides the info container, but if a
			// support page was opened it is told via setLayoutGone(false) and its container stays
			// visible.
			case R.id.gone_ly_content_user_info:
				isProfileShowing = !isProfileShowing;
			 	if(!isProfileShowing){
	                ly_content_user_info.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.abc_fade_out));
	                input_name.setCursorVisible(false);
					ly_content_user_info.setVisibility(View.GONE);
					arrow_top.setImageResource(R.drawable.ic_arrow_top);
					tv_edit_photo.setVisibility(View.GONE);
					fragment_info.setVisibility(View.GONE);
					if (supportFragment!=null) {
							supportFragment.setLayoutGone(false);
							fragment_info.setVisibility(View.VISIBLE);
							tv_edit_photo.setVisibility(View.GONE);
							tv_edit_photo_fake.setVisibility(View.GONE);
						}
			 	}else{
                    input_name.setCursorVisible(false);
                    ly_content_user_info.setVisibility(View.VISIBLE);
                    arrow_top.setImageResource(R.drawable.profile_ic_down_arrow);
                    tv_edit_photo.setVisibility(View.VISIBLE);
                    fragment_info.setVisibility(View.VISIBLE);
                    ly_content_user_info.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.abc_slide_in_bottom));
				}
				break;
			// A tap on the name field shows the cursor that initUI and the focus listener hide.
			case R.id.input_name:
				input_name.setCursorVisible(true);
				break;	
			// Same flow as weight, except that a matching name is also written into the stored
			// user info before the height editor opens.
			case R.id.ly_height:
				if(TextUtils.isEmpty(input_name.getText().toString())){
					Toast.makeText(getActivity(), "Enter your name, please.", Toast.LENGTH_SHORT).show();
				}else{
					if(userInfo.getName().trim().equalsIgnoreCase(input_name.getText().toString())){
						AscendApp.getInstance().getUserInformation().setName(input_name.getText().toString());
						Intent intent_height=new Intent(getActivity(), RegisterActivity.class);
						intent_height.putExtra("edit", "height");
						startActivityForResult(intent_height, 123);
					}else{
						builder.setTitle("Confirm");
						builder.setMessage("Are you want to save name?");
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								runAjaxUpdateProfile();
							}
						});
						builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
									Intent intent_height=new Intent(getActivity(), RegisterActivity.class);
									intent_height.putExtra("edit", "height");
									startActivityForResult(intent_height, 123);
									input_name.setText(userInfo.getName().trim());
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				break;		
			// Age and sex share the "age_gender" editor. Unlike weight and height, NO here does
			// not reset the name field.
			case R.id.ly_age:
				if(TextUtils.isEmpty(input_name.getText().toString())){
					Toast.makeText(getActivity(), "Enter your name, please.", Toast.LENGTH_SHORT).show();
				}else{
					if(userInfo.getName().trim().equalsIgnoreCase(input_name.getText().toString())){
						Intent intent_age=new Intent(getActivity(), RegisterActivity.class);
						intent_age.putExtra("edit", "age_gender");
						startActivityForResult(intent_age, 123);
					}else{
						builder.setTitle("Confirm");
						builder.setMessage("Are you want to save name?");
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								runAjaxUpdateProfile();
							}
						});
						builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent_age=new Intent(getActivity(), RegisterActivity.class);
								intent_age.putExtra("edit", "age_gender");
								startActivityForResult(intent_age, 123);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				break;		
			case R.id.ly_sex:
				if(TextUtils.isEmpty(input_name.getText().toString())){
					Toast.makeText(getActivity(), "Enter your name, please.", Toast.LENGTH_SHORT).show();
				}else{
					if(userInfo.getName().trim().equalsIgnoreCase(input_name.getText().toString())){
						Intent intent_gender=new Intent(getActivity(), RegisterActivity.class);
						intent_gender.putExtra("edit", "age_gender");
						startActivityForResult(intent_gender, 123);
					}else{
						builder.setTitle("Confirm");
						builder.setMessage("Are you want to save name?");
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								runAjaxUpdateProfile();
							}
						});
						builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent_gender=new Intent(getActivity(), RegisterActivity.class);
								intent_gender.putExtra("edit", "age_gender");
								startActivityForResult(intent_gender, 123);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				break;		
			// Creates a new SupportFragment on each tap and swaps it into fragment_info,
			// collapsing the profile panel first. The panel view is passed in so the support page
			// can work with it.
			case R.id.ly_support:
				arrow_top.setImageResource(R.drawable.profile_ic_down_arrow);
				supportFragment = new SupportFragment();
				if(ly_content_user_info.getVisibility()==(View.VISIBLE)){
		    		 ly_content_user_info.setVisibility(View.GONE);
		    	}
				supportFragment.setLayoutUserInfo(ly_content_user_info);
				FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
	   			fragmentTransaction.replace(R.id.fragment_info, supportFragment);
	   			fragmentTransaction.commit();
				tv_edit_photo.setVisibility(View.VISIBLE);
                tv_edit_photo_fake.setVisibility(View.INVISIBLE);
				break;	
			// The avatar opens the photo picker only while the panel is showing.
			case R.id.img_user:
				if(isProfileShowing){
					showTakeAphoto();
				}
				break;	
			default:
				break;
		}
	}

	/**
	 * Reloads userInfo from AscendApp and fills the profile fields and avatar. onResume calls it
	 * before updateViews, which divides by userInfo's step goal.
	 */
	public void getUserInfo(){
		userInfo = AscendApp.getInstance().getUserInformation();
		input_email.setText(userInfo.getEmail());
		input_name.setText(userInfo.getName().trim());
		tv_username.setText(userInfo.getName()); 
		// Height is stored in inches and shown as feet and inches: 70 gives 70/12 = 5 and 70%12 =
		// 10, shown as 5'10''.
		tv_height.setText((int)userInfo.getHeight()/12+"'"+(int)(userInfo.getHeight()%12)+"''");
		tv_weight.setText((int)userInfo.getWeight()+"lbs");
		tv_age.setText(""+userInfo.getAge());
		tv_sex.setText(userInfo.getGender());
		// Creates the profile-image folder if needed; the result is only logged.
		if(FileHelper.createDirIfNotExists("/Ascend/ProfileImage")){
			Log.d("","BLE/Images exists");
		}else{
			Log.d("","BLE/Images NOT exists");
		}
		// An empty image URL shows the bundled default avatar; otherwise the image loader fetches
		// it with the app's avatar options, and animateFirstListener fades it in on first display.
		if(userInfo.getProfileimage().length()==0){
			img_user.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.avatar_default));
		}else{
			ImageLoader.getInstance().displayImage(userInfo.getProfileimage(), img_user, AscendApp.getInstance().optionsForAvatar, animateFirstListener);
		}
	}
	/**
	 * Offers camera, gallery or cancel. Camera results return with request code 1 and gallery
	 * results with code 2; onActivityResult handles both.
	 */
	public void showTakeAphoto(){
			final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
			final ContextThemeWrapper themedContextUpdateProfile;
			if (Build.VERSION.SDK_INT >= 11) {
				themedContextUpdateProfile = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				themedContextUpdateProfile = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
			}	
			AlertDialog.Builder builder = new AlertDialog.Builder(themedContextUpdateProfile);
			builder.setTitle("Update Photo!");
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (options[item].equals("Take Photo")) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String path_save_img = Environment.getExternalStorageDirectory() + File.separator+ "/Ascend/ProfileImage";
						File new_folder = new File(path_save_img);
						if (!new_folder.exists()) {
							new_folder.mkdirs();
						}
						String format_img = "IMG_" + System.currentTimeMillis()+ ".jpg";
						// Deletes any previous photo file before creating a new timestamped one,
						// so repeated shots do not pile up files.
						if(file_img_created!=null){
							file_img_created.delete();
						}
						file_img_created = new File(path_save_img, format_img);
						// The camera writes the full image straight into this file, which is why
						// onActivityResult for code 1 reads file_img_created and not data.
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(file_img_created));
						startActivityForResult(intent, 1);

					} else if (options[item].equals("Choose from Gallery")) {
						// Picks from the shared external image collection; the chosen item's URI
						// arrives as data.getData().
						Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 2);
					} else if (options[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}
			});
			builder.show();
	}
	
    /**
     * Updates sync progress on the UI thread. totalDateTime > 0 means a sync is running, and
     * saveDataTimes of -1 marks it finished (the timeout in showSynDialog sets it). While running,
     * the connecting dialog gives way to the progress dialog; once finished, the dialog shows 100%
     * and closes.
     */
    public void updateSynCompleted(int percent){
   		getActivity().runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  // With no sync range at all, any open progress dialog is set to 100% and
				  // dismissed.
				  if(AscendApp.getInstance().totalDateTime>0) {
					  if(AscendApp.getInstance().saveDataTimes>-1) {
						  dlgConnecting.dismiss();
						  // If no app-wide dialog exists yet, one is created and shown here with
						  // "Syncing completed: 0%".
						  if(AscendApp.getInstance().progressDialog==null) {
					        	if (Build.VERSION.SDK_INT >= 11) {
					        		AscendApp.getInstance().progressDialog = new ProgressDialog(new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog));
					    		} else {
					    			AscendApp.getInstance().progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					    		}	
						  		AscendApp.getInstance().progressDialog.setMessage("Syncing completed: 0%");
						  		AscendApp.getInstance().progressDialog.setCancelable(true);
					  			AscendApp.getInstance().progressDialog.setCanceledOnTouchOutside(false);
					  		  	if(AscendApp.getInstance().progressDialog!=null && !AscendApp.getInstance().progressDialog.isShowing()) {
					  		  		AscendApp.getInstance().progressDialog.show();
					  		  	}
						  }
						  // If the dialog exists but is hidden, showSynDialog replaces it with a
						  // new one and arms the timeout if none is pending.
						  if(AscendApp.getInstance().progressDialog!=null &&!AscendApp.getInstance().progressDialog.isShowing()) {
							  showSynDialog();
						  }
						  // Percentages above 100 are capped, so 130 is shown as 100%.
						  int percentShown  =percent;
						  if(percentShown>100) {
							  percentShown = 100; 
						  }

						  tv_syncompleted.setText("Sync Completed: "+percentShown+"%");
						  if(AscendApp.getInstance().progressDialog!=null) {
							  AscendApp.getInstance().progressDialog.setMessage("Syncing completed: "+percentShown+"%");
						  }
					  } else {
						  // In the finished branch, the label shows the capped percent while the
						  // dialog is set to 100% and closed.
						  int percentShown = percent;
						  if(percentShown>100) {
							  percentShown =100;
						  }
						  if(AscendApp.getInstance().totalDateTime>0) {
							  tv_syncompleted.setText("Sync Completed: "+percentShown+"%");
							  if(AscendApp.getInstance().progressDialog!=null) {
								  AscendApp.getInstance().progressDialog.setMessage("Syncing completed: 100%");
								  AscendApp.getInstance().progressDialog.dismiss();
							  }
						  }
					  }
				  } else {
					  if(AscendApp.getInstance().progressDialog!=null) {
						  AscendApp.getInstance().progressDialog.setMessage("Syncing completed: 100%");
						  AscendApp.getInstance().progressDialog.dismiss();
						  
					  }
				  }
			  }
		});
    }
	/**
	 * Copies a gallery image into a new file under the profile-image folder as a rotated,
	 * downsampled JPEG, and points file_img_created at it. I/O failures are only logged, which
	 * leaves file_img_created unchanged.
	 */
	public void createNewFileImg(Uri photoUri) {
		try {
			// The MediaStore orientation is in degrees. Only 90, 180 and 270 add a rotation; 0, -1
			// (see getOrientation) and any other value keep the identity matrix.
			int orientation=getOrientation(photoUri);
	        Matrix matrix=new Matrix();
	        switch (orientation) {
	            case 90:
	                matrix.postRotate(90);
	                break;
	            case 180:
	                matrix.postRotate(180);
	                break;
	            case 270:
	                matrix.postRotate(270);
	                break;
	        }
	        Log.e("orientation__",""+orientation);
			Options bitmapOptions = new Options();
			// The first decode loads the full image only to learn its size; the stream is opened a
			// second time for the sampled decode below.
			Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(photoUri),null,bitmapOptions);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmapOptions.inJustDecodeBounds = true;
			// The full bitmap's size is copied into the options so calculateInSampleSize can read
			// it from outHeight and outWidth.
			bitmapOptions.outHeight=bitmap.getHeight();
			bitmapOptions.outWidth=bitmap.getWidth();
			Options resample = new BitmapFactory.Options();
		    // Targets about 120×120 pixels, enough for the round avatar.
		    resample.inSampleSize =calculateInSampleSize(bitmapOptions, 120, 120);
			bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(photoUri),null,resample);
			// Applying the matrix while copying produces an upright bitmap; with filter true the
			// rotated pixels are smoothed.
			Bitmap bitmap_img_user = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			// JPEG at quality 100; the file size is kept down by the small dimensions, not by
			// compression.
			bitmap_img_user.compress(Bitmap.CompressFormat.JPEG,100, bytes);
			// mkdir creates only the last folder level, so this relies on getUserInfo or
			// showTakeAphoto having created the parent already.
			File f=new File(Environment.getExternalStorageDirectory()+"/Ascend/ProfileImage");
		    if(!f.isDirectory()){
		        f.mkdir();
		    }
		    String path_save_img=f.getAbsolutePath();
			String file_img_new="IMG_" + System.currentTimeMillis()+ ".jpg";
			// A timestamped name gives each saved photo its own file.
			file_img_created = new File(path_save_img,file_img_new);
			file_img_created.createNewFile();
			FileOutputStream fo = new FileOutputStream(file_img_created);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			// Both bitmaps are recycled once the bytes are on disk, to free their pixel memory
			// quickly.
			if(bitmap!=null) {
				bitmap.recycle();
			}
			if(bitmap_img_user!=null) {
				bitmap_img_user.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the MediaStore orientation column for the picked image. Returns -1 unless the query
	 * yields exactly one row.
	 */
	public int getOrientation(Uri photoUri) {
	    Cursor cursor = getActivity().getContentResolver().query(photoUri,
	            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

	    if (cursor.getCount() != 1) {
	        return -1;
	    }

	    cursor.moveToFirst();
	    return cursor.getInt(0);
	}
	/**
	 * Returns the power-of-two factor for BitmapFactory.Options.inSampleSize. For a 4000×3000
	 * image and 120×120, halves are 2000×1500, and the factor doubles 1→2→4→8→16, stopping when
	 * 1500/16 = 93 is no longer above 120. The result, 16, decodes to about 250×187.
	 */
	public int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // An image that already fits within the requested size in both dimensions keeps a factor
	    // of 1.
	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	/**
	 * Rewrites the camera file in place as a downsampled JPEG turned upright from its EXIF
	 * orientation. The orientation read here is only logged; rotateImage reads it again for the
	 * matrix.
	 */
	public void resizeQualityImg(File f) {
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		Options bitmapOptions = new Options();
		// No bounds-only decode happens here; the full bitmap's size is copied into the options
		// for calculateInSampleSize.
		bitmapOptions.inJustDecodeBounds = true;
		bitmapOptions.outHeight=bitmap.getHeight();
		bitmapOptions.outWidth=bitmap.getWidth();
		Options resample = new Options();
	    resample.inSampleSize =calculateInSampleSize(bitmapOptions, 120, 120);
		// Second decode with the sample size; this smaller bitmap is the one rotated and saved.
		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),resample);
		try {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        Log.e("orientation",""+orientation); 
	        // Passing a null URI skips the content notification in rotateImage, so only the EXIF
	        // data is used.
	        Matrix matrix = rotateImage(null,f);
			Bitmap bitmap_img_user = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int size_quality =100;
			Log.e("size_quality",""+size_quality);
			bitmap_img_user.compress(Bitmap.CompressFormat.JPEG,size_quality, bytes);
			// Overwriting f means the original full-size camera image is replaced by the small one
			// that gets uploaded.
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			if(bitmap!=null) {
				bitmap.recycle();
			}
			if(bitmap_img_user!=null) {
				bitmap_img_user.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bitmap!=null) {
				bitmap.recycle();
			}
		}
		
	}
	/**
	 * Builds a rotation matrix from the EXIF orientation of f. Only the three plain rotation tags
	 * map to a turn; mirrored or normal values, and any read failure, give the identity matrix.
	 */
	public Matrix rotateImage(Uri imageUri,File f) {
		Matrix matrix=new Matrix();
		try {
			// A non-null URI first gets a change notification to its content observers; callers
			// here pass null.
			if(imageUri!=null){
				getActivity().getContentResolver().notifyChange(imageUri, null);
		        }
		        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		        Log.e("orientation",""+orientation); 
		        switch (orientation) {
		            case ExifInterface.ORIENTATION_ROTATE_90:
		            	 matrix.postRotate(90);
		                break;
		            case ExifInterface.ORIENTATION_ROTATE_180:
		            	matrix.postRotate(180);
		                break;
		            case ExifInterface.ORIENTATION_ROTATE_270:
		            	matrix.postRotate(270);
		                break;
		        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		return matrix;
	}
	/**
	 * Uploads file_img_created to the profile endpoint in the background and reports the result on
	 * the UI thread. It reads the fragment's fields directly, so it must not outlive the fragment;
	 * onDestroy cancels it.
	 */
	class ImageUploadTask extends AsyncTask<Void, Void, String> {
		@Override
        protected void onPreExecute() {}
        @Override
        protected String doInBackground(Void... unUsed) {
            String responseString =null;
        try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(GlobalValue.URL_UPDATE_PROFILE());
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try{
				// The multipart form carries the image plus the token, user id, platform and
				// Android id that identify the user and device to the server.
				ContentBody cbFile = new FileBody(file_img_created, "image/png");
				entity.addPart("profile_image", cbFile);
				entity.addPart("api_token",new StringBody(""+AscendApp.getInstance().userGlobal.getUserToken()));
				entity.addPart("id",new StringBody(""+AscendApp.getInstance().userGlobal.getId() ));
				entity.addPart("platform",new StringBody("android" ));
				entity.addPart("device_id",new StringBody(""+GlobalValue.ANDROID_ID ));
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				// Only status 200 returns the body; any other code returns a plain sentence that
				// is not JSON.
				if (statusCode == 200) {
					responseString = EntityUtils.toString(r_entity);
				} 
				else{
					responseString = "Error occurred! Http Status Code: "+ statusCode;
				}
			}catch (ClientProtocolException e) {
				// Protocol and I/O failures return the exception message, so the user sees it as a
				// toast after JSON parsing fails.
				responseString=e.getMessage().toString();
			} catch (IOException e) {
				responseString=e.getMessage().toString();
			}
		} catch(Exception e) {
			// Any other failure is logged and turns into null.
			Log.e(e.getClass().getName(), e.getMessage(), e);
	           return null;
		}
		return responseString;
            } 
        @Override
        protected void onPostExecute(String sResponse) {
            	if (sResponse != null) {
            		try{
            	     	// A JSON reply is parsed here; the inner try handles missing keys
            	     	// separately from text that is not JSON.
            	     	JSONObject json = new JSONObject(sResponse);
                        Log.d("json", json.toString());
                        try{
                        	String statusJson = json.getString("status");
                        	Log.e("",statusJson);
                            // On OK, the parser stores the new profile data, it is persisted, and
                            // getUserInfo reloads the fields and the avatar from the new URL.
                            if(statusJson.equalsIgnoreCase("OK")){
                                ParserUtils.parseUserUpdateInfo(json);
                                Log.d("urlAvatar", ""+AscendApp.getInstance().getUserInformation().getProfileimage());
                                AscendApp.getInstance().getUserInformation().saveUserInformation();
                                getUserInfo();
                            }else{
                                // On failure, the toast text comes from the message or from the
                                // entries of the data array.
                                String message =json.getString("message");
                                JSONArray jArrData = ParserUtils.getJsonArray(json, "data");
                                for(int index=0; index<jArrData.length();index++){
                                	message = "\n"+jArrData.getString(index)+"\n";
                                }
                                 Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                    	} catch (JSONException e) {
                    		e.printStackTrace();
                    		Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    	}
                	} catch (Exception e) {
                		// Text that is not JSON is shown to the user as it came back.
                		Toast.makeText(getActivity(), sResponse, Toast.LENGTH_LONG).show();
                	} finally {
                		pDialog.dismiss();
                	}
            	} else {
                	pDialog.dismiss();
                	Toast.makeText(getActivity(), "Network not available.", Toast.LENGTH_LONG).show();
            	}                
            pDialog.dismiss();
    }		 
}
	/**
	 * Sends the edited first name to the profile endpoint. Names from 2 to 50 characters are
	 * accepted: "Al" passes, "A" is too short. Any exception while sending is dropped without a
	 * message.
	 */
	public void runAjaxUpdateProfile() {
		try {
			if(input_name.getText().toString().length()<2) {
				ToastUtils.showToast(getActivity(), "Your name is too short");
			} else if(input_name.getText().toString().length()>50) {
				ToastUtils.showToast(getActivity(), "Your name is too long");
			} else {
				String url_update_profile = GlobalValue.URL_UPDATE_PROFILE();
				// Only the name, token and platform are sent; other profile fields are left to the
				// server's stored values.
				Map<String, Object> paramUpdateInfo = new HashMap<String, Object>();
				paramUpdateInfo.put("first_name", input_name.getText().toString());
				paramUpdateInfo.put("api_token", userInfo.getUserToken());
				paramUpdateInfo.put("platform", "android");
		        if (Build.VERSION.SDK_INT >= 11) {
		        	progressDialog = new ProgressDialog(new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog));
				} else {
					progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				}	
		        progressDialog.setMessage("Processing...");
		        progressDialog.show();
				// AQuery calls back on the UI thread, so the callback updates views directly and
				// closes the "Processing..." dialog first on every reply.
				aQuery.ajax(url_update_profile, paramUpdateInfo, JSONObject.class,new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject result,AjaxStatus status) {	
						progressDialog.dismiss();
						if (result != null) {
							Log.d("runAjaxUpdateProfile", result.toString());
							try {
								// On OK, the typed name is saved locally, then replaced in memory
								// by the trimmed first_name the server returns. That server value
								// is not saved again here.
								if(result.getString("status").equalsIgnoreCase("OK")) {
									input_name.setCursorVisible(false);
									userInfo.setName(input_name.getText().toString());
									userInfo.saveUserInformation();
									String name =result.getJSONObject("data").getString("first_name").trim();
									tv_username.setText(name);
									userInfo.setName(name);
									Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(), "Error from server.Please try again later...", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}catch (Exception e) {
		}
	}
	/**
	 * Posts today's step, mile and calorie totals from currentDataInfor, but only when Initialize
	 * reports a network. The reply is only logged.
	 */
	public void runAjaxUpdateSteps() {
		String url_update_steps = GlobalValue.URL_UPDATE_STEPS();
		if(currentDataInfor==null) ToastUtils.showToast(getActivity(), "currentDataInfor==null");
		if(initialize.checkNetwork()){
			DecimalFormat decim=new DecimalFormat("#.#");
			DateTime date=DateTime.now();
			// The date is the device's local date as yyyy-MM-dd, and miles are derived from steps
			// through the user's stride conversion rather than read from the data.
			params.put("api_token", AscendApp.getInstance().getUserInformation().getUserToken());
			params.put("date",date.toString("yyyy-MM-dd"));
			params.put("steps",(int)currentDataInfor.getStep());
			params.put("miles",AscendApp.getInstance().getUserInformation().ConvertStepToMiles(currentDataInfor.getStep()));
			params.put("calories",currentDataInfor.getCalories());
			aQuery.ajax(url_update_steps, params, JSONObject.class,new AjaxCallback<JSONObject>() {
				public void callback(String url, JSONObject js,AjaxStatus status) {
					if(js!=null){
						Log.e("result_update_steps",js.toString());
						try {
							if(js.getString("status").equals("OK")){
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	/**
	 * Fetches today's logged meals and shows their calorie total. The start and end date are both
	 * today in the Europe/London time zone, so the day boundary follows London time, not the
	 * device's.
	 */
	public void runAjaxGettingCalIn(){
		String url_get_meal_of_date_now =GlobalValue.URL_GET_HITS_LIST()+"?api_token="+ AscendApp.getInstance().getUserInformation().getUserToken()+"&startdate="
				+DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd")+"&enddate="+ DateTime.now(DateTimeZone.forID("Europe/London")).toString("yyyy-MM-dd");
		if(initialize.checkNetwork()){
			aQuery.ajax(url_get_meal_of_date_now, JSONObject.class, new AjaxCallback<JSONObject>() {
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if(json!=null){
						try {
							if(json.getString("status").equalsIgnoreCase("ok")){
								List<MealObj> dayMeals = new ArrayList<MealObj>();
								dayMeals = ParserUtils.parserListMeal(json);
								// An empty list leaves the previous total untouched. Otherwise the
								// total is rebuilt from zero: meals of 250.5 and 400 give 650.50.
								if(dayMeals.size()!=0){
									AscendApp.getInstance().totalCaloriesInDay=0;
									for(MealObj mealObj: dayMeals){
										AscendApp.getInstance().totalCaloriesInDay += mealObj.getCalories();
									}
									// The new total is passed to the food goal logic and copied
									// into LogmeanActivity's static field, so the meal log screen
									// opens with the same figure.
									AscendApp.getInstance().processFoodGeniusGoal(AscendApp.getInstance().totalCaloriesInDay);
									LogmeanActivity.totalCaloriesInDay = AscendApp.getInstance().totalCaloriesInDay;
									tv_cals_in.setText(String.format("%.2f",AscendApp.getInstance().totalCaloriesInDay));
								}	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A null reply, as on a network failure, falls back to the meal log stored
						// on the device, with the same non-empty rule.
						List<MealObj> dayMeals = new ArrayList<MealObj>();
						dayMeals.addAll(AscendApp.getInstance().getLstLogMealLocal());
						if(dayMeals.size()!=0){
							AscendApp.getInstance().totalCaloriesInDay = 0;
							for(MealObj mealObj: dayMeals){
								AscendApp.getInstance().totalCaloriesInDay += mealObj.getCalories();
							}
							tv_cals_in.setText(String.format("%.2f",AscendApp.getInstance().totalCaloriesInDay));
						}	
					}
				}
			});
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	public void onStop() {
		// An upload goes on while the screen is stopped, so its onPostExecute closes the saving
		// dialog and keeps the new photo; onDestroy cancels it, so it never touches a detached
		// activity.
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onPause also clears this reference; clearing it again here covers any path that skips
		// pause.
		AscendApp.getInstance().dashboardFragment = null;
		if(animateFirstListener!=null) {
			animateFirstListener.displayedImages.clear();
		}
		// cancel(true) also interrupts the upload thread, and a cancelled AsyncTask runs
		// onCancelled instead of onPostExecute.
		if(imageUploadTask!=null) {
			imageUploadTask.cancel(true); 
		}
		imageUploadTask = null;
		if(AscendApp.getInstance().progressDialog!=null&&AscendApp.getInstance().progressDialog.isShowing()) {
			AscendApp.getInstance().progressDialog.dismiss();
		}
	}
	@Override
	public void onPause() {
		AscendApp.getInstance().dashboardFragment = null;
		super.onPause();
	}
	/**
	 * Draws currentDataInfor and the day's totals into the labels and progress bars. The mile and
	 * calorie bars and the arc all use the step percentage of the goal.
	 */
	public void updateViews() {
		// Sleep time is in minutes: 125 becomes 125/60 = 2 and 125%60 = 5, shown as "02:05h".
		final int sleeptime = AscendApp.getInstance().getTodaySleepTime();
		float currentMiles = AscendApp.getInstance().getUserInformation().ConvertStepToMiles(currentDataInfor.getStep());
		tv_calories.setText(String.format("%d", (int)(currentDataInfor.getCalories())));
		tv_miles.setText(String.format("%.2f", (currentMiles)));
		tv_steps.setText(""+(int)currentDataInfor.getStep());
		tv_sleep.setText(String.format("%02d:%02dh",sleeptime/60,sleeptime%60));
		tv_cals_in.setText(String.format("%.2f",AscendApp.getInstance().totalCaloriesInDay));
		// Both vertical bars use steps against the step goal, not miles or calories. For example,
		// 5000 of 10000 steps gives 50.
		progress_miles.setProgress((int)((currentDataInfor.getStep() * 100)/(int)userInfo.getStepGoal()));
        progress_calories.setProgress((int)((currentDataInfor.getStep() * 100)/ (int)userInfo.getStepGoal()));
        // The arc maximum switches to 100 here, replacing the step-goal maximum from initUI, so it
        // takes a percentage.
        arc_progress.setMax(100);
        int val_arc_percent = (int)((currentDataInfor.getStep() * 100)/ (int)userInfo.getStepGoal());
       	// Caps the arc at 100% once the goal is met, because the raw ratio goes past 100.
       	if (currentDataInfor.getStep() >= userInfo.getStepGoal())   val_arc_percent=100;
       	arc_progress.setProgress(val_arc_percent);
       	// Points are half the step count: 5001 steps give 2500PTS.
       	tv_point.setText(((int)currentDataInfor.getStep()/2)+"PTS");
       	tv_username.setText(AscendApp.getInstance().getUserInformation().getName());
	}
	/**
	 * Called after a sync. On the UI thread it re-registers dataCallBack, adopts the app's synced
	 * data, redraws, and posts steps when there are any.
	 */
	public void updateViewsAfterSyn() {
		 getActivity().runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  // The callback is set again because the sync task may hold a different one after
				  // syncing.
				  AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
				  currentDataInfor = AscendApp.getInstance().dataInforGlobal;
				  updateViews();
				  if(currentDataInfor.getStep()>0) {
					  runAjaxUpdateSteps();
				  }
			  }
		});
	}
	/**
	 * Receives live readings from the sync task. It may be called off the UI thread, so it stores
	 * the data first and then moves to the UI thread to redraw.
	 */
	private DataCallBack dataCallBack = new DataCallBack() {	
		@Override
		public void receiveValue(DataInfor dataInfor) {
			// The static field is replaced by the incoming object, so the chart activities opened
			// later see the latest reading.
			currentDataInfor = dataInfor;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_reconnect_again.setVisibility(View.INVISIBLE);
					// Posts to the server only at multiples of 50 steps to limit requests: 150
					// steps posts, 151 does not.
					if(currentDataInfor.getStep()>0&&currentDataInfor.getStep()%50==0) {
						runAjaxUpdateSteps();
					}
					updateViews();
				}
			});
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Takes the app's latest data when there is some; otherwise the static value from before
		// is kept.
		if(AscendApp.getInstance().dataInforGlobal!=null) {
			currentDataInfor = AscendApp.getInstance().dataInforGlobal;
		}
		getUserInfo();
		// The callback and the app-wide reference are registered before any sync starts below, so
		// readings and progress reach this instance.
		AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
		AscendApp.getInstance().dashboardFragment = this;
		runAjaxGettingCalIn();
		updateViews();
		// The flag is cleared and saved first, so it triggers the sync only once.
		if(userInfo.getSleepMode()) {
			userInfo.setSleepMode(false);
			userInfo.saveUserInformation();
			// The sync is started one second later and only if a device is connected by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(AscendApp.getInstance().mDevice!=null) {
						AscendApp.getInstance().bleTaskList.synData();
					}
				}
			}, 1000);
			// This runs right away, before the delayed sync, so it reports whatever sync state
			// AscendApp holds now.
			updateSynCompleted(0);
		} else {
			// With no saved device, the connect prompt is shown here, and the checks below then
			// run too.
			if(TextUtils.isEmpty(userInfo.getDeviceAddress())) {
				showDialogReconnectDevice("You haven't connected device yet. Would you like to connect device?");
			}
			// Without the Bluetooth service, only the reconnect link is shown.
			if(AscendApp.getInstance().mService!=null) {
				try {
					AscendApp.getInstance().bleTaskList.setDataCallBack(dataCallBack);
					// No device and no saved address: show the link and do nothing else.
					if(AscendApp.getInstance().mDevice==null
						&&AscendApp.getInstance().getUserInformation().getDeviceAddress().length()==0) {
						tv_reconnect_again.setVisibility(View.VISIBLE);
					} else if(AscendApp.getInstance().getUserInformation().getDeviceAddress().length()>0
							&&AscendApp.getInstance().mDevice==null) {
						// A saved address with no live device follows the same enable-or-reconnect
						// path as the reconnect links.
						tv_reconnect_again.setVisibility(View.VISIBLE);
						if (!AscendApp.getInstance().mService.mBluetoothAdapter.isEnabled()) {
						   Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						   startActivityForResult(enableIntent, 2);
			        	} else {
			        	  try { 
			        		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			        			  checkLocationService();
			        		  }	
			        		  AscendApp.getInstance().reconnectDevice(AscendApp.getInstance().getUserInformation().getDeviceAddress(), getActivity());
					      }catch (Exception ex) {
					    	  ex.printStackTrace();
					      }
			        	}
					
					} else if(AscendApp.getInstance().mDevice!=null) {
						// A connected device hides the reconnect link via showDisconnect(false).
						showDisconnect(false);
					} else {
						// Any remaining combination shows the reconnect link.
						tv_reconnect_again.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				tv_reconnect_again.setVisibility(View.VISIBLE);
			}
			// The firmware check runs only when the file path held by serverFirmWareVersionLocal
			// exists on the device. Errors here are ignored.
			try {
				File f = new File(AscendApp.getInstance().bleTaskList.serverFirmWareVersionLocal);
				if(f.exists()){checkUpdateFirmware();}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Shows a non-cancelable prompt when the GPS provider is off. Turn On opens the location
	 * settings and Cancel just closes the prompt; callers carry on either way.
	 */
	public void checkLocationService() {
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE); 
		boolean gps_enabled = false;
		try {
		    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception ex){}
		// If asking the provider throws, gps_enabled stays false and the prompt is shown.
		if(!gps_enabled){
			ContextThemeWrapper themedContext;
			if (Build.VERSION.SDK_INT >= 11) {
				themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog);
			} else {
				themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
			}	
		    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		    builder.setMessage("Android 6 requires Location Services to be turned on for Bluetooth to work. Please turn on Location Services.");
		    builder.setCancelable(false);
		    builder.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
		    });
		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
		    });
		    builder.show();
		}
	}
	/**
	 * On the UI thread, compares the device firmware with the server version and, if the server is
	 * newer, offers to install it through two confirmation dialogs. Any exception, including an
	 * unparsable version or a missing device, is logged and skipped.
	 */
	public void checkUpdateFirmware() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {	
				try {
					// Returns early for tempo and air models, while a prompt is already open, or
					// while a sync is running.
					if(AscendApp.getInstance().bleTaskList.bluetoothDevice.getName().toLowerCase().contains("tempo")
							||AscendApp.getInstance().bleTaskList.bluetoothDevice.getName().toLowerCase().contains("air")
							||showedUpdate||AscendApp.getInstance().bleTaskList.syncingData) return; 
					// No device firmware version means nothing to compare yet.
					if(!TextUtils.isEmpty(AscendApp.getInstance().bleTaskList.deviceFirmWareVersion)) {
						// If the server version is not known yet, it is requested from the server
						// and no prompt is shown on this call.
						if(TextUtils.isEmpty(AscendApp.getInstance().bleTaskList.serverFirmWareVersion)) {
							AscendApp.getInstance().gettingDataFromserver();
						} else {
							String deviceFirmWareVersion = AscendApp.getInstance().bleTaskList.deviceFirmWareVersion;
					        // Non-printable characters from the device are stripped and the
					        // cleaned value is stored back, so later checks parse the same string.
					        AscendApp.getInstance().bleTaskList.deviceFirmWareVersion = AscendApp.getInstance().bleTaskList.deviceFirmWareVersion.replaceAll("[^\\p{Print}]", "");
							int deviceFW = Integer.parseInt(AscendApp.getInstance().bleTaskList.deviceFirmWareVersion);
					        // Dots are removed before parsing: a server version "1.2.3" becomes
					        // 123, compared with a device value such as "122".
					        int serverFW = Integer.parseInt(AscendApp.getInstance().bleTaskList.serverFirmWareVersion.replace(".",""));
					        // DeviceName is only a label for the prompt; each matching model also
					        // returns when its OTA screen is already open.
					        String DeviceName="";
							if(AscendApp.getInstance().bleTaskList.bluetoothDevice.getName().toLowerCase().contains("tempo")) {
								DeviceName ="Tempo";
								if(TempoOTAActivity.tempoOTAActivity!=null) return;
							}
							if(AscendApp.getInstance().bleTaskList.bluetoothDevice.getName().toLowerCase().contains("air")) {
								DeviceName ="Air";
								if(TempoOTAActivity.tempoOTAActivity!=null) return;
							}
							if(AscendApp.getInstance().bleTaskList.bluetoothDevice.getName().toLowerCase().contains("stride")) {
								DeviceName ="Stride";
								if(StrideOTAActivity.strideOTAActivity!=null) return;
							}
							if(AscendApp.getInstance().bleTaskList.bluetoothDevice.getName().toLowerCase().contains("touch")) {
								DeviceName ="Touch";
								if(StrideOTAActivity.strideOTAActivity!=null) return;
							}
							// Only a strictly newer server version prompts; equal versions do
							// nothing.
							if(deviceFW<serverFW) {
								// showedUpdate blocks stacked prompts on repeat calls, and the
								// dismiss listener resets it.
								showedUpdate = true;
								ContextThemeWrapper themedContext;
								if (Build.VERSION.SDK_INT >= 11) {
									themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog);
								} else {
									themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
								}	
							    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
							    builder.setMessage(String.format("%s %s is ready to install. We recommend updating your device.",DeviceName,AscendApp.getInstance().bleTaskList.serverFirmWareVersion));
							    builder.setCancelable(true);
							    // The flag is reset on every way the prompt closes, so a later
							    // call can prompt again.
							    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						            @Override
						            public void onDismiss(DialogInterface dialog) {
						                showedUpdate=false;
						            }
							    });
							    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();
							           }
							    });
							    builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int id) {
										// Install hands over to a second dialog warning that
										// today's steps reset to zero. showedUpdateContinue is
										// cleared when that dialog is dismissed.
										showedUpdateContinue = true;
										dialog.cancel();
										ContextThemeWrapper themedContext1;
										if (Build.VERSION.SDK_INT >= 11) {
											themedContext1 = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog);
										} else {
											themedContext1 = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
										}	
									    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext1);
									    builder.setTitle("Note");
									    builder.setMessage("Updating your device will reset today’s steps to 0. In the long run, this is totally okay. We strongly recommend updating your device.");
									    builder.setCancelable(true);
									    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								            @Override
								            public void onDismiss(DialogInterface dialog) {
								                showedUpdateContinue=false;
								            }
									    });
									    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface dialog, int id) {
									                dialog.cancel();
									           }
									    });
									    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int id) {
												 // Continue proceeds only when no OTA screen is
												 // already open and a device is known.
												 if(TempoOTAActivity.tempoOTAActivity==null&&StrideOTAActivity.strideOTAActivity==null) {
											         if(AscendApp.getInstance().bleTaskList.bluetoothDevice==null) {
											        	 ToastUtils.showToast(getActivity(), "Please connect your device.");
											         } else {
											        	 String deviceName = AscendApp.getInstance().bleTaskList.bluetoothDevice.getName().toLowerCase();
											        	 // Today's display is reset to zero before the update
											        	 // screen opens, matching the warning text.
											        	 currentDataInfor = new DataInfor();
											        	 updateViews();
											        	 // Only stride and touch models get the update screen
											        	 // here.
											        	 if (deviceName.contains("stride") || deviceName.contains("touch")) {
											        		 startActivity(new Intent(getActivity(), StrideOTAActivity.class));
											        	 }
											         }
											    }
											}
									    });
									    AlertDialog alert = builder.create();
									    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
								            @Override
								            public void onDismiss(DialogInterface dialog) {
								                showedUpdateContinue=false;
								            }
									    });
									    alert.show();
									}
							    });
							    AlertDialog alert = builder.create();
							    alert.show();
							}
						}
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
		});	
	}
	/**
	 * Guard flags for the two firmware dialogs; each is reset by its dialog's dismiss listener.
	 */
	boolean showedUpdate,showedUpdateContinue;
	/**
	 * On the UI thread, shows or hides the reconnect link. Showing also closes the sync dialog and
	 * the profile panel. In both cases, if a device is saved but not connected, a reconnect is
	 * started.
	 */
	public void showDisconnect(final boolean shouldShow) {
 		getActivity().runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  if(shouldShow) {
				  	tv_reconnect_again.setVisibility(View.VISIBLE);
				  	if(AscendApp.getInstance().progressDialog!=null && AscendApp.getInstance().progressDialog.isShowing()) AscendApp.getInstance().progressDialog.dismiss();
					if(ly_content_user_info.getVisibility()==View.VISIBLE) {
						ly_content_user_info.setVisibility(View.GONE);
			    	}
				  } else {
					  tv_reconnect_again.setVisibility(View.INVISIBLE);
				  }
				  // Runs even when shouldShow is false, so hiding the link can still start a
				  // reconnect.
				  if(AscendApp.getInstance().getUserInformation().getDeviceAddress().length()>0
							&&AscendApp.getInstance().mDevice==null) {
						AscendApp.getInstance().reconnectDevice(AscendApp.getInstance().getUserInformation().getDeviceAddress(), getActivity());
				  }
			  }
		});
	}
	/**
	 * On the UI thread, swaps the connecting dialog for a new app-wide sync progress dialog and
	 * arms a sync timeout if none is pending.
	 */
	public void showSynDialog() {
		getActivity().runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				// dlgConnecting is static, so the check covers the case where no view has been
				// built yet.
				if(dlgConnecting!=null) {
					dlgConnecting.dismiss();
				}
				tv_reconnect_again.setVisibility(View.INVISIBLE);
				if (Build.VERSION.SDK_INT >= 11) {
            		// A new dialog is created on every call, replacing the one AscendApp held.
            		AscendApp.getInstance().progressDialog = new ProgressDialog( new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        		} else {
        			AscendApp.getInstance().progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        		}	
		  		AscendApp.getInstance().progressDialog.setMessage("Syncing your stats: 0%");
		  		AscendApp.getInstance().progressDialog.setCancelable(true);
	  			AscendApp.getInstance().progressDialog.setCanceledOnTouchOutside(false);
	  		  	if(AscendApp.getInstance().progressDialog!=null && !AscendApp.getInstance().progressDialog.isShowing()) {
	  		  		AscendApp.getInstance().progressDialog.show();
	  		  	}	
				// The timeout scales with the number of days to sync, plus two, at six seconds
				// each.
				int dateCount = AscendApp.getInstance().returnDateCount();
	  		  	// Only one timeout is scheduled while handlerSyncTimeout is set, so repeated calls
	  		  	// do not stack timers.
	  		  	if(AscendApp.getInstance().bleTaskList.handlerSyncTimeout==null) {
	  		  		AscendApp.getInstance().bleTaskList.handlerSyncTimeout = new Handler();
	  		  		// With a date count of 5 the delay is (5+2)×6000 = 42000 ms, or 42 seconds.
	  		  		AscendApp.getInstance().bleTaskList.handlerSyncTimeout.postDelayed(new Runnable() {
	  					
	  					@Override
	  					public void run() {
	  						// On timeout the dialog is closed and the sync is reported as complete
	  						// through the detail callback, so callers are not left waiting on a
	  						// device that stopped answering. No day is left to save, so the
	  						// completion does not show the dialog again.
	  						if(AscendApp.getInstance().progressDialog!=null&&AscendApp.getInstance().progressDialog.isShowing()) {
	  							AscendApp.getInstance().progressDialog.dismiss();
	  						}
	  						AscendApp.getInstance().saveDataTimes = -1;
	  						Log.e("","time out sync here - dashboard");
	  						if(AscendApp.getInstance().bleTaskList.detailInformationCallBack!=null) {
								AscendApp.getInstance().bleTaskList.detailInformationCallBack.CompletedSynData();
							}
	  					}
	  				}, ((dateCount+2)*6000));
	  		  	}
			}
		});
	}
	private void notifyBatteryLow() {
	}
	
	/**
	 * Sends the push token to the profile endpoint with the user's token and id. The reply is only
	 * logged, and a failure is not reported.
	 */
	private void registerDeviceID(String deviceID){
		AQuery aQuery = new AQuery(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("api_token",AscendApp.getInstance().getUserInformation().getUserToken());
		params.put("device_id",deviceID);
		params.put("id",""+AscendApp.getInstance().getUserInformation().getId());
		params.put("platform","android");
		aQuery.ajax(GlobalValue.URL_UPDATE_PROFILE(),params,JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject js, AjaxStatus status) {
				if (js != null) {
					Log.e("","Completed registerID");
				}
			}
		});
	}
	
	/**
	 * Shows the step points; updateViews fills it with half the step count.
	 */
	private TextView tv_point;

	/**
	 * On the UI thread, closes the connecting dialog and opens the repair dialog for the current
	 * device.
	 */
	public void showDialogFixDevice() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dlgConnecting!=null) { dlgConnecting.dismiss();}
				DFUFixTool dfuFixTool = new DFUFixTool(getActivity(), AscendApp.getInstance().mDevice);
	        	dfuFixTool.showDialogFixDevice();
			}
		});
	}
	/**
	 * On the UI thread, asks the user to reset Bluetooth when the service reports the device is
	 * not in the expected state.
	 */
	public void showBluetoothStatus() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(AscendApp.getInstance().mService!=null&&!AscendApp.getInstance().mService.checkbluetoothdeviceCorrect()) {
					ToastUtils.showToast(getActivity(), "Please reset your bluetooth");
				}
			}
		});
	}
}
