/*
 * Runs the sign-in screen for a SpeechDrive account and the entry into a trial sign-up. If the
 * stored SpeechDrive settings are already active, onCreate forwards to SpeechDriveActivity at
 * once. Otherwise it sets up placeholder fields that swap into editable inputs, validates what was
 * typed, and hands the credentials to UserLoginTask, which fetches subscriptions in the
 * background. One subscription is stored straight away and several are offered in a picker;
 * storeAccountAndFinishActivity then saves the choice, runs two chained service checks and opens
 * SpeechDriveActivity. The trial button, or an "id" extra above 1, runs callSpeechlive_data, which
 * downloads a country list on its own thread and starts Speechlivetrial1 with it.
 */
package com.lansalix.activities.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.SDAccount;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.NetworkConnectionState;
import com.lansalix.communication.speechdrive.BrokerCaller;
import com.lansalix.communication.speechdrive.ReginalServiceCaller;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work runs on the UI thread except the trial-fetch thread and UserLoginTask.doInBackground. Those
 * two report back through runOnUiThread or onPostExecute.
 */
public class SpeechliveActivity extends Activity {
	
	/**
	 * Loaded in onCreate from the settings DAO. If the DAO returns null, a new default instance is
	 * saved and used instead, so later code reads it without further null checks.
	 */
	public SpeechDrive speechdrive = null;
	/**
	 * True while the editable email input is shown in place of its placeholder. The password
	 * listeners use it to collapse that input back to the placeholder when it was left empty.
	 */
	private boolean EmailfieldActive = false;
	private boolean passwordfieldeActive = false;
	/**
	 * Non-null while a login task is pending, which makes attemptLogin return early. It is cleared
	 * in onPostExecute and onCancelled.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * Set and cleared together with mAuthTask. onBackPressed reads it to block back navigation
	 * during login.
	 */
	private boolean mIsAuthTaskRunning = false;
	Button SignupTrial;
	private NetworkConnectionState internet= new NetworkConnectionState();
	/**
	 * Timestamps in milliseconds of the most recent taps on the registered-account label, never
	 * more than five after a tap is recorded.
	 */
	ArrayList<Long> _ServiceLabelClickTimes;
	/**
	 * Static reference assigned only on the non-forwarding path of onCreate. The login button
	 * reads its focused view to hide the keyboard.
	 */
	public static SpeechliveActivity instance = null;
	/**
	 * Placeholder with its key listener removed. Tapping it reveals userEmailTitle and Emailtext,
	 * and Emailtext holds the real typed value.
	 */
	EditText userEmail;
	EditText userpassword;
	EditText userEmailTitle;
	EditText Emailtext;
	EditText passwordtext;
	EditText passwordTitle;
	/**
	 * Replaced by UserLoginTask.doInBackground, then read by onPostExecute, chooseAccount and the
	 * picker's onClick.
	 */
	protected ArrayList<SDAccount> accounts;
	/**
	 * Error rows. The first is for an empty field, the second for an invalid email, the third for
	 * a password under five characters, and the fourth for login or lookup errors, whose text goes
	 * in registerError.
	 */
	private RelativeLayout fillerror;private RelativeLayout fillerror2;private RelativeLayout fillerror3;private RelativeLayout fillerror4;
	private TextView registerError;
	private TextView registeredAccount;
	/**
	 * Busy overlay shown during the trial fetch and the login task. It is hidden on each
	 * completion path those handlers reach.
	 */
	public RelativeLayout busySignup;
	/**
	 * Taken from the "id" extra, or 1 when the intent has no extras. It is forwarded to
	 * Speechlivetrial1, and a value above 1 starts the trial fetch straight after setup.
	 */
	private int keyid;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	/**
	 * Builds the screen unless the account is already active. In that case it launches
	 * SpeechDriveActivity and finishes, but execution still falls through to the code after the
	 * else block.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpeechliveActivity.this.setTitle(R.string.speechdrive_settings);
		this.speechdrive = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();
		if (speechdrive!=null && speechdrive.isActive()) {
			Intent localIntent = new Intent(getApplication(), SpeechDriveActivity.class);  
			startActivity(localIntent);
			// finish() does not return from onCreate. keyid is still 0 here, so the keyid>1 block
			// below is skipped, but the immersive-mode lines still run.
			SpeechliveActivity.this.finish();
		}
		else {
			
			instance =this;
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				keyid= 1;
			} else {
				// Bundle.getInt yields 0 when "id" is absent, so an intent with extras but no id
				// behaves like keyid 0.
				keyid= extras.getInt("id");
				if(keyid>1){
					// An id above 1 clears SettingsActivity's static forwardingpreferenceScreen.
					SettingsActivity.forwardingpreferenceScreen = null;
				}
			}
		
			if(speechdrive==null){
				// Persisted straight away so the DAO holds an instance for the rest of the flow.
				speechdrive = new SpeechDrive();
				Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
			}
			
			setContentView(R.layout.speechlivelogin);
			busySignup= (RelativeLayout) findViewById(R.id.signup_connectionbusy);
			
			userEmail = (EditText) findViewById(R.id.emailaddress);
			// With no key listener, typing goes to Emailtext instead. The tap listeners below
			// perform the swap.
			userEmail.setKeyListener(null);
			userEmailTitle= (EditText) findViewById(R.id.emailTitle);
			Emailtext= (EditText) findViewById(R.id.emailtext);
			if(speechdrive!=null)  Emailtext.setText(speechdrive.getUsername());
			
			userpassword = (EditText) findViewById(R.id.password);
			userpassword.setKeyListener(null);
			passwordTitle= (EditText) findViewById(R.id.passwordTitle);
			passwordtext= (EditText) findViewById(R.id.passwordtext);
			
			// Initial capacity matches the five-tap window checked below.
			_ServiceLabelClickTimes= new ArrayList<Long>(5);
			
			registeredAccount = (TextView) findViewById(R.id.registeredAccount);
			registeredAccount.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, final MotionEvent arg1) {
					if (arg1.getActionMasked() == MotionEvent.ACTION_DOWN) {
						// check if 5 clicks within 2 seconds
						while (_ServiceLabelClickTimes.size() > 4) {
							_ServiceLabelClickTimes.remove(0);
						}
						_ServiceLabelClickTimes.add(System.currentTimeMillis());
						// Example: taps at 0, 400, 800, 1200 and 1600 ms give a difference of
						// 1600, which is within 2000, so the server-URL dialog opens. A spread of
						// 2500 does not.
						if (_ServiceLabelClickTimes.size() == 5 ) {
							Long timeDiff = _ServiceLabelClickTimes.get(4) - _ServiceLabelClickTimes.get(0); 
							if (timeDiff <= 2 * 1000) {
								// Cleared so the next five taps are counted from scratch, not
								// overlapping with this burst.
								_ServiceLabelClickTimes.clear();
								final AlertDialog.Builder alert = new AlertDialog.Builder(SpeechliveActivity.this);
								alert.setTitle("Server URL");
								final EditText input = new EditText(SpeechliveActivity.this);
								input.setText(speechdrive.getBrokerAddress());
								input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
								input.setSelection(0, input.getText().length());
								alert.setView(input);
								alert.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Saves the typed broker address and marks the settings
										// inactive. A later onCreate then shows this login screen
										// instead of forwarding.
										speechdrive.setBrokerAddress(input.getText().toString());
										speechdrive.setActive(false);
										Settings.getSettings(SpeechliveActivity.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
									}
								});
								alert.setCancelable(false);
								// A null listener makes Cancel simply dismiss the dialog.
								// setCancelable(false) blocks dismissal by back or an outside
								// touch.
								alert.setNegativeButton(R.string.cancel,null);
							    Dialog dialog = alert.create();  
							    // requestWindowFeature has to be called before the dialog is
							    // shown.
							    dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
							    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
								// The window's attribute object is edited in place before show(),
								// placing the dialog with 100-pixel x and y offsets.
								lp.gravity=53;
								lp.x=100;
								lp.y=100;
								dialog.show();
							}
						}
						// Only ACTION_DOWN is counted and consumed. Other actions return false.
						return true;
					}
					return false;
				}
			});
			
			if(speechdrive!=null) passwordtext.setText(speechdrive.getPwd());
			
			// A stored non-empty password shows the editable field from the start. The flag stays
			// false, so tapping the email placeholder does not collapse this field.
			if(speechdrive!=null &&  !speechdrive.getPwd().matches("")) {
				userpassword.setVisibility(View.GONE);
				passwordTitle.setVisibility(View.VISIBLE);
				passwordtext.setVisibility(View.VISIBLE);
				passwordfieldeActive=false;
			}
			// Same for a stored username, which was already copied into Emailtext above.
			if(speechdrive!=null && !speechdrive.getUsername().matches("")) {
				userEmail.setVisibility(View.GONE);
				userEmailTitle.setVisibility(View.VISIBLE);
				Emailtext.setVisibility(View.VISIBLE);
				EmailfieldActive=false;
			}
			// Click and touch both run the same swap. The touch handler returns false, so the
			// click follows, but by then EmailfieldActive is true and the second pass changes
			// nothing.
			userEmail.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(passwordfieldeActive){
						// The password input falls back to its placeholder only when empty. Typed
						// text stays visible.
						if( passwordtext.getText().toString().matches("") ) {
							userpassword.setVisibility(View.VISIBLE);
							passwordTitle.setVisibility(View.GONE);
							passwordtext.setVisibility(View.GONE);
							
						}
						passwordfieldeActive=false;
					}
					if(!EmailfieldActive){
						userEmail.setVisibility(View.GONE);
						userEmailTitle.setVisibility(View.VISIBLE);
						Emailtext.setVisibility(View.VISIBLE);
						Emailtext.requestFocus();
						EmailfieldActive=true;
					}
				}
			});
			userEmail.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(passwordfieldeActive){
						if( passwordtext.getText().toString().matches("") ) {
							userpassword.setVisibility(View.VISIBLE);
							passwordTitle.setVisibility(View.GONE);
							passwordtext.setVisibility(View.GONE);
							
						}
					
						passwordfieldeActive=false;
					}
					if(!EmailfieldActive){
						userEmail.setVisibility(View.GONE);
						userEmailTitle.setVisibility(View.VISIBLE);
						Emailtext.setVisibility(View.VISIBLE);
						Emailtext.requestFocus();
						 // Only the touch path asks for the soft keyboard, because requestFocus
						 // alone may not open it.
						 InputMethodManager lManager = (InputMethodManager)SpeechliveActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					     lManager.showSoftInput(Emailtext, InputMethodManager.SHOW_IMPLICIT);
						
						EmailfieldActive=true;
					}
					return false;
				}
			});
			userpassword.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					
					if(EmailfieldActive){
						// Mirror of the email case: an empty email input reverts to its
						// placeholder when the user moves to the password.
						if( Emailtext.getText().toString().matches("") ) {
							userEmail.setVisibility(View.VISIBLE);
							userEmailTitle.setVisibility(View.GONE);
							Emailtext.setVisibility(View.GONE);
							
						}
						EmailfieldActive=false;
					}
	
					if(!passwordfieldeActive){
						userpassword.setVisibility(View.GONE);
						passwordTitle.setVisibility(View.VISIBLE);
						passwordtext.setVisibility(View.VISIBLE);
						passwordtext.requestFocus();
						passwordfieldeActive=true;
					}
				}
			});
			userpassword.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(EmailfieldActive){
						if( Emailtext.getText().toString().matches("") ) {
							userEmail.setVisibility(View.VISIBLE);
							userEmailTitle.setVisibility(View.GONE);
							Emailtext.setVisibility(View.GONE);
							
						}
						EmailfieldActive=false;
					}
	
					if(!passwordfieldeActive){
						userpassword.setVisibility(View.GONE);
						passwordTitle.setVisibility(View.VISIBLE);
						passwordtext.setVisibility(View.VISIBLE);
						
						passwordtext.requestFocus();
						 InputMethodManager lManager = (InputMethodManager)SpeechliveActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					     lManager.showSoftInput(passwordtext, InputMethodManager.SHOW_IMPLICIT);
						passwordfieldeActive=true;
					}
					return false;
				}
			});
			 mLoginFormView = findViewById(R.id.login_form);
	         mLoginStatusView = findViewById(R.id.login_status);
	         mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
      
			 
			findViewById(R.id.speechliveLogin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the keyboard using whatever view currently has focus. If nothing is
					// focused, this step is skipped.
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					View view2 = SpeechliveActivity.instance.getCurrentFocus();                  
					if (view2 != null) {
						imm.hideSoftInputFromWindow(view2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					}
					
					// Clears all error rows, colours and edit flags before re-validating, so only
					// this attempt's errors remain.
					fillerror.setVisibility(View.GONE);
					fillerror2.setVisibility(View.GONE);
					fillerror3.setVisibility(View.GONE);
					fillerror4.setVisibility(View.GONE);
				
					userpassword.setHintTextColor(Color.GRAY);
				    userEmail.setHintTextColor(Color.GRAY);
				    passwordtext.setTextColor(Color.BLACK);
				    Emailtext.setTextColor(Color.BLACK);
				    EmailfieldActive=false;
					passwordfieldeActive=false;
				    
					boolean cancel=false;
					// An empty password reverts to its placeholder with a highlighted hint.
					// Otherwise a password under five characters, such as "abcd", colours the text
					// and shows the length error.
					if(passwordtext.getText().toString().length()==0) {
						userpassword.setVisibility(View.VISIBLE);
						userpassword.clearFocus();
						passwordTitle.setVisibility(View.GONE);
						passwordtext.setVisibility(View.GONE);
						userpassword.setHintTextColor(Color.parseColor("#E98300"));
						fillerror.setVisibility(View.VISIBLE);
						cancel=true;
					} else 
						if(passwordtext.getText().toString().length()<5) {
						passwordtext.setTextColor(Color.parseColor("#E98300"));
						passwordtext.clearFocus();
						fillerror3.setVisibility(View.VISIBLE);
						cancel=true;
					}
					
					// The email checks run whether or not the password failed, so both errors can
					// show at once. Empty shows the shared error row, and a non-empty value that
					// fails isValidEmail shows the second row.
					if(Emailtext.getText().toString().length()==0) {
						
						userEmail.setVisibility(View.VISIBLE);
						userEmailTitle.setVisibility(View.GONE);
						Emailtext.setVisibility(View.GONE);
						Emailtext.clearFocus();
						userEmail.setHintTextColor(Color.parseColor("#E98300"));
						fillerror.setVisibility(View.VISIBLE);
						cancel=true;
					} else if (!isValidEmail(Emailtext.getText().toString())) {
						Emailtext.setTextColor(Color.parseColor("#E98300"));
						Emailtext.clearFocus();
						fillerror2.setVisibility(View.VISIBLE);
						cancel=true;
					}
					
					if (cancel == false) {
						// Login is attempted only when validation passed and a network connection
						// is reported.
						if (!internet.haveNetworkConnection(SpeechliveActivity.this)) {
							AlertDialog.Builder alert = new AlertDialog.Builder(SpeechliveActivity.this);
							alert.setTitle(R.string.speechlive_trial_signuperrortitle);
							alert.setMessage(R.string.CheckInternet);
							alert.setPositiveButton(R.string.ok,null);
							alert.show();
							return;
						}
						attemptLogin();
					} 
				}
			});
			// Any touch on the form clears field error popups and returns false so the touch still
			// reaches child views.
			mLoginFormView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	Emailtext.setError(null);
		        	passwordtext.setError(null);
		        	return false;
				}
		    });
			
			
			SignupTrial =(Button) findViewById(R.id.signup);
			SignupTrial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						if (!internet.haveNetworkConnection(SpeechliveActivity.this)) {
							AlertDialog.Builder alert = new AlertDialog.Builder(SpeechliveActivity.this);
							alert.setTitle(R.string.warning_sendbusyTile);
							alert.setMessage(R.string.CheckInternet);
							alert.setPositiveButton(R.string.ok,null);
							alert.show();
							return;
						} else  {
							try {
								// Exceptions thrown before the worker thread starts, such as from
								// client construction, are only printed.
								callSpeechlive_data();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				}
			});
	
			// These are assigned after the listeners are attached. The listeners read them only
			// when clicked, which happens after onCreate returns.
			fillerror = (RelativeLayout) findViewById(R.id.errorfield1);
			fillerror2 = (RelativeLayout) findViewById(R.id.errorfield2);
			fillerror3 = (RelativeLayout) findViewById(R.id.errorfield3);
			fillerror4 = (RelativeLayout) findViewById(R.id.errorfield4);
			registerError = (TextView) findViewById(R.id.errortext4);
		}
			// Applies on every path through onCreate, including the forwarding one.
			if (GlobalSettings.speechPadDevice())	
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			
		// An id above 1 starts the trial-data fetch right away, after the same network check the
		// sign-up button uses.
		if(keyid>1){
			if (!internet.haveNetworkConnection(SpeechliveActivity.this)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SpeechliveActivity.this);
				alert.setTitle(R.string.warning_sendbusyTile);
				alert.setMessage(R.string.CheckInternet);
				alert.setPositiveButton(R.string.ok,null);
				alert.show();
				return;
			} else  {
				try {
					callSpeechlive_data();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		}

	@Override
	protected void onResume() {
		super.onResume();
    	// Re-applied on each resume, not only at creation.
    	if (GlobalSettings.speechPadDevice())	
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	/**
	 * Creates a client backed by a thread-safe pool with 60-second connect and read timeouts and
	 * redirects enabled. Standard http on 80 and https on 443 are registered.
	 */
	private static DefaultHttpClient DefaultHttpClientFactory() throws Exception   {
		int HttpConnectionTimeoutMS = 1000*60; 
		int HttpSoTimeoutMS = 1000*60; 
		
		HttpParams params = new BasicHttpParams();
		// Default connection and socket timeout of 60 seconds.
		HttpClientParams.setRedirecting(params, true);
		HttpConnectionParams.setConnectionTimeout(params, HttpConnectionTimeoutMS);
		HttpConnectionParams.setSoTimeout(params, HttpSoTimeoutMS);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Allows up to 30 pooled connections in total and 30 per route.
		params.setParameter("http.conn-manager.max-total", 30);
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		// Turns off Expect: 100-continue so requests go out without waiting for an interim reply.
		params.setParameter("http.protocol.expect-continue", false);
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(cm, params);
		 
	}
	
	/**
	 * Shows the busy overlay, then runs a GET on a new thread. On success it parses the country
	 * list and starts Speechlivetrial1. Every failure inside the thread ends in connectionproblem.
	 */
	public  void callSpeechlive_data() throws Exception{
				
				String SLURL= "https://www.dictation-service.example/appservice/";
				// A broker trial address in the settings replaces the built-in URL, and also
				// selects the Authorization header below.
				if(speechdrive.getBrokertrailSpeechlive()!=null) SLURL= speechdrive.getBrokertrailSpeechlive();
				
					busySignup.setVisibility(View.VISIBLE);
					final DefaultHttpClient clientSL = DefaultHttpClientFactory();
					final HttpGet httpget = new HttpGet(SLURL);
			        httpget.setHeader("Content-type", "application/json");
					if(speechdrive.getBrokertrailSpeechlive()!=null)  httpget.addHeader("Authorization", "Basic:{TRIAL_BROKER_KEY}");
					else httpget.addHeader("Authorization", "Basic:{DEFAULT_BROKER_KEY}");
					
					Thread t = new Thread(new Runnable() {
				           // Kept as a field of the runnable so the later error text can include
				           // the status.
				           int statusCode = -1;
						public void run() {
								try {
									final HttpResponse response = clientSL.execute(httpget);
									statusCode = response.getStatusLine().getStatusCode();
						 	        // Any status other than 200 builds an error message, hides the
						 	        // overlay and throws. The generic catch below turns that into
						 	        // the connection dialog, so the message itself reaches only
						 	        // the stack trace.
						 	        if(statusCode!=200){
						 	          response.getEntity().consumeContent();
	                                   String errorTextString;
	                                   errorTextString = "";
	                                   boolean failedToclose = false;
	                                   try
	                                   {
	                                       SpeechliveActivity.this.runOnUiThread(new Runnable() {
	                                           public void run()
	                                           {
	                                               busySignup.setVisibility(View.GONE);
	                                           }
	                                       });
	                                       errorTextString = statusCode + " " + response.getStatusLine().getReasonPhrase();
	                                   }
	                                   catch (Exception e)
	                                   {
	                                       failedToclose = true;
	                                       errorTextString = "Failed to getReasonPhrase from response :" + e.getMessage();
	                                      connectionproblemwithError(getString(R.string.speechlive_trial_signuperror1));   	        							
	                                   }
	                                   if (!failedToclose)
	                                   {
	                                       try
	                                       {
	                                           // The response body is appended when it can be read.
	                                           // A failure here is ignored and leaves the status
	                                           // and reason phrase alone.
	                                           errorTextString = errorTextString + "\n" + EntityUtils.toString(response.getEntity(), "UTF-8");
	                                       }
	                                       catch (Exception e)
	                                       {
	                                       }
	                                   }
	                                   
	                                   throw new Exception("Server Responded with Error :" + errorTextString);
	                                   
								   }
								 
								 	String json;
									InputStream VerificationResult = response.getEntity().getContent();
		                            BufferedReader reader = new BufferedReader(new InputStreamReader(VerificationResult, "UTF-8"), 8);
		                            // Only the first line of the body is parsed. An empty body
		                            // gives null here, and the resulting exception ends in
		                            // connectionproblem.
		                            String line  = reader.readLine();
		                            // Wrap the value after the 13-character prefix in brackets so it parses as an array
		                            json =  line.substring(0, 13) + "[" + line.substring(13,  line.length()-1)+ "]" +line.substring( line.length()-1 , line.length());
		                            JSONObject jObject = new JSONObject(json);
		                            JSONArray jArray = jObject.getJSONArray("countries");
		                            response.getEntity().consumeContent();
					 	            VerificationResult.close();
		                            Intent localIntent = new Intent(getApplication(), Speechlivetrial1.class);  
					 	            Bundle bundle = new Bundle();
					 	            // Passes keyid through so Speechlivetrial1 receives the same
					 	            // id this screen was opened with.
					 	            bundle.putInt("id", keyid);
					 	            localIntent.putExtras(bundle);
				 	        		localIntent.putExtra("jArray",jArray.toString());
					 	            startActivity(localIntent);
					 	            // View changes go through runOnUiThread because this code runs
					 	            // on the worker thread.
					 	            SpeechliveActivity.this.runOnUiThread(new Runnable() {
				                         public void run() {
				        	                busySignup.setVisibility(View.GONE);
				                         }
					 	          	});
						 
								} catch (final ClientProtocolException e) {
									e.printStackTrace();
									connectionproblem();
									return;
								} catch (IOException e) {
									e.printStackTrace();
									connectionproblem();
									return;
								}catch (Exception e) {
									e.printStackTrace();
									connectionproblem();
									return;
								} finally {
									// Runs on success and after each catch's return, so every call
									// discards the client it created.
									clientSL.getConnectionManager().shutdown();
								} 
								
							}
						});
						t.start();
						
							
						}
			
					/**
					 * Can be called from the worker thread because the dialog and overlay change
					 * are posted to the UI thread. It always shows the generic no-connection
					 * message.
					 */
					void connectionproblem() {
						SpeechliveActivity.this.runOnUiThread(new Runnable() {
					        public void run() {
					        	AlertDialog.Builder alert = new AlertDialog.Builder(SpeechliveActivity.this);
								alert.setTitle(R.string.speechlive_trial_signuperrortitle);
								alert.setMessage(R.string.CheckInternet);
								alert.setPositiveButton(R.string.ok,null);
								alert.show();
								busySignup.setVisibility(View.GONE);
							}
					 	 });
					}
					
					/**
					 * Same as connectionproblem, but shows the given text under a different title.
					 */
					void connectionproblemwithError(String err) {
						final String errFinal = err;
						SpeechliveActivity.this.runOnUiThread(new Runnable() {
					        public void run() {
					        	AlertDialog.Builder alert = new AlertDialog.Builder(SpeechliveActivity.this);
								alert.setTitle(R.string.warning_sendbusyTile);
								alert.setMessage(errFinal);
								alert.setPositiveButton(R.string.ok,null);
								alert.show();
								busySignup.setVisibility(View.GONE);
							}
					 	 });
					}
					
					 
					/**
					 * Returns false for null. Otherwise the whole sequence has to match Android's
					 * EMAIL_ADDRESS pattern.
					 */
					public final static boolean isValidEmail(CharSequence target) {
						if (target == null) {
							return false;
						} else {
							return Patterns.EMAIL_ADDRESS.matcher(target).matches();
						}
					}
					
					
					/**
					 * Expects the login button's validation to have passed. The credentials are
					 * saved into speechdrive before the task starts, because doInBackground reads
					 * them from there.
					 */
					public void attemptLogin() {
						// Prevents a second task while one is pending, for example from a double
						// tap.
						if (mAuthTask != null) {
							return;
						}
						Emailtext.setError(null);
						passwordtext.setError(null);
						speechdrive.setUsername(Emailtext.getText().toString());
						speechdrive.setPassword(passwordtext.getText().toString());
						saveSpeechDriveSettings();
						
						 mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
				         busySignup.setVisibility(View.VISIBLE);

				        
						// Set before execute so back navigation is blocked for the whole task.
						mIsAuthTaskRunning = true;
						mAuthTask = new UserLoginTask();
						mAuthTask.execute((Void) null);
					}
					
					 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
				        private void showProgress(final boolean show) {
				                mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				        }

			
				/**
				 * Copies the subscription details into speechdrive, marks it active with all
				 * optional services off, and saves. It then runs the transcription check and the
				 * Ndev check in sequence before opening SpeechDriveActivity.
				 */
				public void storeAccountAndFinishActivity(SDAccount account){
					speechdrive.setUrl(account.RegionalServiceBaseUrl);
					speechdrive.setAccount(account.SubscriptionName);
					speechdrive.setAccountid(account.SubscriptionId);
					speechdrive.SessionInfo = account.SessionInfo;

					// The service flags are reset to false before the server checks, so stale
					// values from a previous account are not kept.
					speechdrive.setActive(true);
					speechdrive.setTranscriptionServiceEnabledOnAccount(false);
					speechdrive.setTranscriptionServiceEnabledByUser(false);
					speechdrive.setTranscriptionMultiSpeaker(false);
					speechdrive.setNdevEnabledOnAccount(false);
					speechdrive.setNdevServiceEnabledByUser(false);
					
					saveSpeechDriveSettings();

					EmailSendCheck.setEmailSendingEnabled(this, false);
		
									// The Ndev check starts only from this callback's
									// onTaskComplete. Both onException bodies are empty, so if
									// either check fails, the activity stays open and nothing is
									// shown.
									ReginalServiceCaller.BeginCheckAndSetTranscriptionServiceEnabled(this, false, new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>()
									{

										@Override
										public void onException(DisplayableException ex)
										{
										}

										@Override
										public void onTaskComplete(Boolean result)
										{
												ReginalServiceCaller.BeginCheckAndSetNdevServiceEnabled(SpeechliveActivity.this, false, new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>()
												{

													@Override
													public void onException(DisplayableException ex)
													{
													}

													@Override
													public void onTaskComplete(Boolean result)
													{
														// Sets the Ndev result on the current object, then
														// reloads speechdrive from the DAO before saving.
														// What gets persisted is whatever the DAO returns.
														SpeechliveActivity.this.speechdrive.setNdevEnabledOnAccount(result);
														speechdrive = Settings.getSettings(SpeechliveActivity.this).getSpeechDriveDAO().getSpeechDrive();
														saveSpeechDriveSettings();
														Intent intent = new Intent(getApplication(), SpeechDriveActivity.class);
														startActivity(intent);
														SpeechliveActivity.this.finish();
													}

													@Override
													public void onTaskPreExecute(Boolean status) {}
					
													@Override
													public void onTaskUpdate(Dictation dictation) {}
													@Override 
													public void onSpeechliveAlert(Dictation dictation, int duration) {}
												});
										}
										@Override
										public void onTaskPreExecute(Boolean status) {}
										@Override
										public void onTaskUpdate(Dictation dictation) {}
										@Override 
										public void onSpeechliveAlert(Dictation dictation, int duration) {}
									});
					
					
				}

				protected void saveSpeechDriveSettings() {
					// Persists the current speechdrive object through the settings DAO. Callers
					// change fields first and then call this.
					Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
				}
				/**
				 * Do not allow back button to navigate until login task is complete
				 *
				 */
				@Override
				public void onBackPressed(){
					// Back is ignored while mIsAuthTaskRunning is true, from attemptLogin until
					// onPostExecute or onCancelled.
					if(!mIsAuthTaskRunning)
						super.onBackPressed();
				}

	
				/**
				 * Represents an asynchronous login task that fetches the user's
				 * subscriptions.
				 */
				public class UserLoginTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnClickListener {
					
					/**
					 * Kept so onPostExecute can show the failure's message in the fourth error
					 * row.
					 */
					Exception getSubscirptionsException; 
					
					@Override
					protected Boolean doInBackground(Void ... params) {
						// Reset first, so if the call throws, accounts is an empty list, not a
						// previous result.
						accounts = new ArrayList<SDAccount>();
						try{
							BrokerCaller brokerCaller = new BrokerCaller(SpeechliveActivity.this);
							// Reads the username and password that attemptLogin saved into
							// speechdrive.
							accounts = brokerCaller.getSubscriptions(speechdrive.getUsername(), speechdrive.getPwd());
						}
						catch (ClientProtocolException e)
						{
							getSubscirptionsException = e;
							return false;
						} catch (IOException e)
						{
							getSubscirptionsException = e;
							return false;
						}
						catch (Exception e){
							getSubscirptionsException = e;
							return false;
						}
						return true;
					}
			
					@Override
					protected void onPostExecute(final Boolean result) {
						
							// Clears the task state first, so a new login can start from any
							// branch below.
							mAuthTask = null;
							mIsAuthTaskRunning = false;
							SpeechDriveActivity.speechlife_enabled = false;
							if(result){
								// No accounts shows an error and stops. Exactly one is stored
								// immediately. More than one opens the picker.
								if(accounts.size()==0){
									busySignup.setVisibility(View.GONE);
									fillerror4.setVisibility(View.VISIBLE);
									registerError.setText(getString(R.string.error_no_account_found));
									return;
								} 
								else if(accounts.size()==1){
									storeAccountAndFinishActivity(accounts.get(0));
								} 
								if(accounts.size()>1){
									chooseAccount();
								}
								
							} 
							else {
								busySignup.setVisibility(View.GONE);
								fillerror4.setVisibility(View.VISIBLE);
								// Shows the exception recorded in doInBackground, since false is
								// returned only from its catch blocks.
								registerError.setText(getSubscirptionsException.getMessage());
							}
					}	
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, and the rows were built in accounts order, so
						// it indexes the matching subscription.
						storeAccountAndFinishActivity(accounts.get(which));
					}
					
					protected void chooseAccount(){
						// Builds one picker row per subscription name, in list order.
						if(accounts.size() > 1){
							AlertDialog.Builder builder = new AlertDialog.Builder(SpeechliveActivity.this);
							CharSequence[] tmpAccounts = new CharSequence[accounts.size()];
							for(int nIndex = 0; nIndex < accounts.size(); nIndex++){
								tmpAccounts[nIndex] = accounts.get(nIndex).SubscriptionName;
							}
							AlertDialog alert = builder.setTitle(getString(R.string.title_pick_account))
									.setItems(tmpAccounts,this).create();
						
							alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling the picker sets
									// SpeechDriveActivity.speechlife_enabled back to true and
									// closes this screen without storing an account.
									SpeechDriveActivity.speechlife_enabled = true;
									SpeechliveActivity.this.finish();
								}
								
							});
							alert.show();
						}
					}
					
					@Override
					protected void onCancelled() {
						// Releases the back-button block and the task guard, and hides the
						// overlay, when the task is cancelled.
						mIsAuthTaskRunning = false;
						mAuthTask = null;
						busySignup.setVisibility(View.GONE);
						
					}
				}
				
}
