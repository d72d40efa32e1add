/*
 * Completes an account activation that arrives through a link. onCreate decodes the link's last
 * path segment into an activation id, an email, a server URL and an account id, and shows the
 * account and email read-only. The user then picks a password, repeats it and accepts the
 * agreement. On submit the inputs are checked locally, then httpRequestCreateAccount posts the
 * activation id, the marketing choice and a password hash on a worker thread. A 200 reply leads to
 * attemptLogin, whose UserLoginTask fetches the user's subscriptions: a single one is stored
 * directly, and several are offered in a picker. storeAccountAndFinishActivity saves the choice,
 * chains two service checks and opens the success screen, while failures end in dialogs whose OK
 * closes the screen.
 */
package com.lansalix.activities.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.activities.TypefaceSpan;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.SDAccount;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.NetworkConnectionState;
import com.lansalix.communication.speechdrive.BrokerCaller;
import com.lansalix.communication.speechdrive.ReginalServiceCaller;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * Each input has three views: a placeholder shown while the field is closed, a title, and the
 * entry box the user types into. The select* flags record which group is currently open, so
 * tapping another field can close an empty one.
 */
public class SL_PVRActivation extends Activity {
	/**
	 * Activation id from the link, sent as the ActivationID form value; it stays null when the
	 * intent carried no data.
	 */
	private String activationIDparameter;
	/**
	 * Account id from the link, shown read-only in the account entry box.
	 */
	private String urlAccountID;
	/**
	 * Filled by UserLoginTask in the background, then read on the UI thread in onPostExecute and
	 * through the picker's row index.
	 */
	protected ArrayList<SDAccount> accounts;
	public ArrayList<String> ServertranscriptionList;
	/**
	 * Set true when the activation request starts, and back to false on each failure path and when
	 * the login task ends or is cancelled.
	 */
	private boolean mIsAuthTaskRunning;
	private NetworkConnectionState internet = new NetworkConnectionState();
	
	EditText AccountID;
	EditText hintAccountID;
	/**
	 * The entry boxes are static and are read by the click, touch and submit listeners. Each
	 * onCreate replaces them with the views of the new layout.
	 */
	private static EditText selectedAccountID;
	boolean selectAccountID;
	
	EditText emailAddress;
	EditText hintemailAddress;
	private static EditText selectedemailAddress;
	boolean selectemail;	
	
	
	EditText password;
	EditText hintpassword;
	private static  EditText selectedpassword;
	/**
	 * Label for the level from getPasswordStrength; it is shown only while the password group is
	 * open.
	 */
	private TextView passwordStrength;
	boolean selectpassword;
	
	EditText repassword;
	EditText hintrepassword;
	private static EditText selectedrepassword;
	boolean selectrepassword;
	private RelativeLayout rl;
	private RelativeLayout fillerror2;
	private RelativeLayout fillerror3;
	private RelativeLayout fillerror4;
	
	private String UrlEmail;
	private EditInfo passwordinfo;
    private RelativeLayout fillerror;
    private CheckBox agreement;
    private CheckBox agreement2;
    TextView txagreement;
    private ScrollView sv;
   private TextView title;
    
	/**
	 * Non-null only while a login task runs. attemptLogin uses it to refuse a second start, and
	 * onPostExecute and onCancelled reset it.
	 */
	private UserLoginTask mAuthTask = null;

	public static Activity trial1;
	Button submitbutton;
	
	/**
	 * Target of the activation POST, taken from the third link value. Without link data it stays
	 * null, new URL throws inside the submit handler's try, and the signup error dialog is shown.
	 */
	private String serverUrl;
	public  SpeechDrive speechdrive = null;   
    /**
     * Set in onCreate and cleared in onBackPressed and onDestroy; the submit handler reads it to
     * find the focused view when hiding the keyboard.
     */
    public static SL_PVRActivation instance;
    
    /**
     * Busy indicator. It is shown when the POST starts and hidden on each failure, or once the
     * service checks after storing an account have finished.
     */
    public View busySignup;
    public View mLoginFormView;
    
    /**
     * Hands the URL to whatever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no installed app can take it.
     */
    private void openURL(String url1)
    {
      Uri uri = Uri.parse(url1);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    }
    
    /**
     * Builds the agreement text from seven string resources and turns three of them into links to
     * legal pages, each carrying the device's country as the CC parameter. Each link span covers
     * the piece just appended: its start is the builder length minus that piece's length. For
     * example, if the text before it is 10 characters and the link text is 4, the span runs from
     * 10 to 14. LinkMovementMethod is set so that taps reach the ClickableSpans.
     */
    private void customTextView(TextView view) {
        // Region of the current locale, upper-cased; for en_US this is "US". It is final because
        // the anonymous spans read it.
        final String countryCode = view.getResources().getConfiguration().locale.getCountry().toUpperCase();

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(this.getString(R.string.speechlive_trial_agree1));
        spanTxt.append(this.getString(R.string.speechlive_trial_agree_eula));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	openURL(String.format("https://www.legal.example/us/eula?CC=%s", countryCode));                    
            }
        }, spanTxt.length() - this.getString(R.string.speechlive_trial_agree_eula).length(), spanTxt.length(), 0);
        spanTxt.append(this.getString(R.string.speechlive_trial_agree2));
        spanTxt.append(this.getString(R.string.speechlive_trial_agree_terms));        
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	openURL(String.format("https://www.legal.example/us/terms-of-use?CC=%s", countryCode));                    
            }
        }, spanTxt.length() - this.getString(R.string.speechlive_trial_agree_terms).length(), spanTxt.length(), 0);
        spanTxt.append(this.getString(R.string.speechlive_trial_agree3));
        spanTxt.append(this.getString(R.string.speechlive_trial_agree_privacy));        
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            	openURL(String.format("https://www.legal.example/us/privacy-policy?CC=%s", countryCode));                    
            }
        }, spanTxt.length() - this.getString(R.string.speechlive_trial_agree_privacy).length(), spanTxt.length(), 0);
        spanTxt.append(this.getString(R.string.speechlive_trial_agree4));
        
        spanTxt.setSpan(new TypefaceSpan(this, "CentraleSans-XBold.ttf"), 0, spanTxt.length()  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new RelativeSizeSpan(1f), 0, spanTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
    
 /**
  * Closes the password group when the user moves to the repeat field. If the group is open and
  * still empty, the placeholder returns and the title, entry box and strength label hide. The flag
  * is cleared either way, so a group holding text stays on screen but counts as closed.
  */
 void checkpasswordfield(){

	 if(selectpassword){
		 if(selectedpassword.getText().toString().matches("")){
				password.setVisibility(View.VISIBLE);
				hintpassword.setVisibility(View.GONE);
				selectedpassword.setVisibility(View.GONE);
				passwordStrength.setVisibility(View.GONE);
			}  
			selectpassword = false;   
	 }
 }
 
 /**
  * Same closing rule for the repeat group, which has no strength label.
  */
 void checkrepasswordfield(){

	 if(selectrepassword){
		 if(selectedrepassword.getText().toString().matches("")){
				repassword.setVisibility(View.VISIBLE);
				hintrepassword.setVisibility(View.GONE);
				selectedrepassword.setVisibility(View.GONE);
			}  
			selectrepassword = false;   
	 }
 }
	/**
	 * Order matters here. The link values are decoded before the account and email boxes are
	 * filled further down, and every view the submit handler touches is looked up before the
	 * method returns and taps can arrive. The method ends by opening the password group with the
	 * keyboard.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/CentraleSans-Book.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/CentraleSans-Light.ttf");
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/CentraleSans-XBold.ttf");
	    this.setTitle(R.string.speechdrive_settings);
	    setContentView(R.layout.sl_pvractivation);
	    SettingsActivity.forwardingpreferenceScreen=null;
	    busySignup = findViewById(R.id.signup_connectionbusy);
	    mLoginFormView = findViewById(R.id.login_form);
	    
	     title = (TextView) findViewById(R.id.testVersion);
	    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf");
	    title.setTypeface(font); 
	    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

	    trial1=this;
	    instance = this; 
	    
	    
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    Uri data = intent.getData();
	    // Without data, as when the screen is started without the link, the link fields stay null
	    // and the account and email boxes show empty text.
	    if (data != null) {
                 // The last path segment is Base64 of "id,email,server url,account id"; a '/' in it
                 // comes encoded as %2F and is decoded here
                 String encodedActivationId = data.getLastPathSegment();
                 try {
					byte[] decodedString = Base64.decode(encodedActivationId, Base64.DEFAULT);
					 String decyptedActid = new String(decodedString, "UTF-8");
					 String[] parts = decyptedActid.split(",");  // 0=id 1=email 2=server url 3=account id
					 
					  // Kept in fields because onCreate fills the read-only boxes from them
					  // further down, and httpRequestCreateAccount later reads the id and the URL.
					  String Email = parts[1]; 
					  UrlEmail=Email;
					  String AccountID = parts[3]; 
					  urlAccountID=AccountID;
					  String Url = parts[2]; 
					  serverUrl= Url;
					  String id = parts[0];
					  activationIDparameter=id;
					
					
				} catch (UnsupportedEncodingException  e) {
					e.printStackTrace();
				} 
             } 
	    
	   
	    sv = (ScrollView) findViewById(R.id.scrl);
	    agreement = (CheckBox) findViewById(R.id.agreement);
	    agreement2 =  (CheckBox) findViewById(R.id.agreement2);	    
	    txagreement = (TextView) findViewById(R.id.agreementtext);
	    Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-XBold.ttf");
	    agreement2.setTypeface(font2); 
	    txagreement.setTypeface(font2); 

	    txagreement.setText(R.string.speechlive_trial_info5);


	    // customTextView takes a TextView, so the agreement text is built in a throwaway view and
	    // its spanned text is copied onto the check box. The movement method is set again on the
	    // check box so its links respond to taps, and the transparent highlight hides the tap
	    // highlight.
	    final TextView dummy1 = new TextView(this);
	    customTextView(dummy1);
	    agreement.setText(dummy1.getText());
	    agreement.setMovementMethod(LinkMovementMethod.getInstance());
	    agreement.setTextColor(Color.BLACK);
	    agreement.setHighlightColor(Color.TRANSPARENT);
	    agreement2.setText(R.string.trial_speechlive_Marketing);
	    agreement2.setMovementMethod(LinkMovementMethod.getInstance());
	    agreement2.setTextColor(Color.BLACK);
	    agreement2.setHighlightColor(Color.TRANSPARENT);
	    
	    	ServertranscriptionList= new ArrayList<String>();
	    
	    // Final so the submit listener can put the password rule message on it.
	    final TextView error1 = (TextView) findViewById(R.id.errortext3);
	    
	    // Read-only info view: the hint text is set as its error, and removing the key listener
	    // stops typing into it. Each tap toggles its focus.
	    passwordinfo = (com.lansalix.activities.settings.EditInfo) findViewById(R.id.passwordinfo);
	    passwordinfo.setError(this.getString(R.string.speechlive_trial_info2));
	    passwordinfo.setKeyListener(null);
	    passwordinfo.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                	 if (passwordinfo.isFocused()) {
	                		 passwordinfo.clearFocus();
	                      
	                     } else {
	                    	 passwordinfo.requestFocus();
	                     }
	                }

	            });
	    
	    
	    // Four error rows: 1 for empty password fields or an unaccepted agreement, 2 for a bad
	    // email, 3 for a broken password rule, 4 for a repeat mismatch. Every submit starts by
	    // hiding all of them.
	    fillerror = (RelativeLayout) findViewById(R.id.errorfield1);
	    fillerror2 = (RelativeLayout) findViewById(R.id.errorfield2);
	    fillerror3 = (RelativeLayout) findViewById(R.id.errorfield3);
	    fillerror4 = (RelativeLayout) findViewById(R.id.errorfield4);
	    
	    passwordStrength = (TextView) findViewById(R.id.passwordStrength);

	   
	    
	    // Resets all error marks and field states and hides the keyboard. It then warns about a
	    // missing network, sends the activation request when every check passes, or marks each
	    // failing field.
	    submitbutton = (Button) findViewById(R.id.next);
	    submitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	fillerror.setVisibility(View.GONE);
            	fillerror2.setVisibility(View.GONE);
            	fillerror3.setVisibility(View.GONE);
            	fillerror4.setVisibility(View.GONE);
            
            	AccountID.setHintTextColor(Color.GRAY);
            	emailAddress.setHintTextColor(Color.GRAY);
            	password.setHintTextColor(Color.GRAY);
            	repassword.setHintTextColor(Color.GRAY);
            	hintAccountID.setHintTextColor(Color.GRAY);
            	hintemailAddress.setHintTextColor(Color.GRAY);
            	hintpassword.setHintTextColor(Color.GRAY);
            	hintrepassword.setHintTextColor(Color.GRAY);
            	selectedAccountID.setHintTextColor(Color.GRAY);
            	selectedemailAddress.setHintTextColor(Color.GRAY);
            	// Submitting clears every open-group flag, so the next tap on a placeholder opens
            	// its group again.
            	selectAccountID = false;
            	selectemail = false;
            	selectpassword=false;
            	selectrepassword=false;
            	fillerror.setVisibility(View.GONE);
            	agreement.setTextColor(Color.BLACK);
        		// The keyboard is hidden through the focused view's window token; with nothing
        		// focused there is no token, so the step is skipped.
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		View currentFocus = SL_PVRActivation.instance.getCurrentFocus();
        		if (currentFocus != null) {
        			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		}
            	// With no connection only a warning with a plain OK is shown, and nothing is sent.
            	if(!internet.haveNetworkConnection(SL_PVRActivation.this))  
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SL_PVRActivation.this);
                    dialog.setTitle(R.string.warning_sendbusyTile);
                    dialog.setMessage(R.string.CheckInternet);
                    dialog.setPositiveButton(R.string.ok, null);
                    dialog.show();
                }
            	
            	else if(!selectedAccountID.getText().toString().matches("") && !selectedemailAddress.getText().toString().matches("") 
                		&& !selectedpassword.getText().toString().matches("") && !selectedrepassword.getText().toString().matches("")
                		&& isValidEmail(selectedemailAddress.getText().toString())&& selectedpassword.getText().toString().length()>=8
                		&&  containsDigit(selectedpassword.getText().toString())  
                        && !selectedpassword.getText().toString().equals(selectedpassword.getText().toString().toLowerCase()) 
                        && !selectedpassword.getText().toString().equals(selectedpassword.getText().toString().toUpperCase())
                        && selectedpassword.getText().toString().equals(selectedrepassword.getText().toString())
                		&& agreement.isChecked()
                		){   

				// All password rules must hold together: at least 8 characters, a digit, a
				// character that changes when lower-cased, a character that changes when
				// upper-cased, and a matching repeat. "Passw0rd" passes, while "passw0rd" fails
				// because it equals its lower-case form. Any exception while setting up the
				// request hides the busy indicator and shows the signup error dialog.
				try {
					httpRequestCreateAccount();				
				} catch (Exception e) {
					busySignup.setVisibility(View.GONE);
					connectionproblemwithError((getString(R.string.speechlive_trial_signuperror1)));
					e.printStackTrace();
				}
                
            	}
            	else
                {
            		// Each check below runs on its own, so several fields can be marked at once.
            		// An empty password or repeat gets an orange hint and shows the first error
            		// row.
            		if(selectedpassword.getText().toString().matches("")){
            			password.setVisibility(View.VISIBLE);
        				selectedpassword.setVisibility(View.GONE);
        				hintpassword.setVisibility(View.GONE);
        				password.clearFocus();
        				password.setHintTextColor(Color.parseColor("#E98300"));
        				fillerror.setVisibility(View.VISIBLE);
            		}
            		if(selectedrepassword.getText().toString().matches("")){
            		    repassword.setVisibility(View.VISIBLE);
                        selectedrepassword.setVisibility(View.GONE);                    
                        hintrepassword.setVisibility(View.GONE);
                        repassword.clearFocus();
                        repassword.setHintTextColor(Color.parseColor("#E98300"));
                        fillerror.setVisibility(View.VISIBLE);
            		}
            		if(!agreement.isChecked()){
            			
            			 agreement.setTextColor(Color.parseColor("#E98300"));
            			 fillerror.setVisibility(View.VISIBLE);
            		}
                	
            		// The email comes from the link and cannot be edited here, so this row appears
            		// only when the link carried no valid address.
            		if(!isValidEmail(selectedemailAddress.getText().toString())){
            			
						selectedemailAddress.setTextColor(Color.parseColor("#E98300"));
						selectedemailAddress.clearFocus();
                        fillerror2.setVisibility(View.VISIBLE);
            		}
            		
            		
                	
                    // Only the first broken rule is shown, checked in the order length, digit,
                    // upper case, lower case. "abc" reports the length rule even though it also
                    // lacks a digit.
                    if(selectedpassword.getText().toString().length()<8){
                        error1.setText(R.string.kerror_invalid_password);
                        fillerror3.setVisibility(View.VISIBLE);
                    }else
                    if(!containsDigit(selectedpassword.getText().toString())){
                        error1.setText(R.string.kerror_invalid_password2);
                        fillerror3.setVisibility(View.VISIBLE);
                    }else       
                   if (selectedpassword.getText().toString().equals(selectedpassword.getText().toString().toLowerCase()) ) {
                	   error1.setText(R.string.kerror_invalid_password3);
                        fillerror3.setVisibility(View.VISIBLE);
                   }else       
                   if(selectedpassword.getText().toString().equals(selectedpassword.getText().toString().toUpperCase()) ){
                	   
                       error1.setText(R.string.kerror_invalid_password4);
                        fillerror3.setVisibility(View.VISIBLE);
                   }
                    
					
					   // On a mismatch the repeat group is reopened with its current text and an
					   // orange hint, and the fourth error row shows.
					   if (!selectedpassword.getText().toString().equals(selectedrepassword.getText().toString())) {
					        repassword.setVisibility(View.GONE);
					        selectedrepassword.setVisibility(View.VISIBLE);
					        hintrepassword.setVisibility(View.VISIBLE);
					        selectedrepassword.clearFocus();
					        selectedrepassword.setHintTextColor(Color.parseColor("#E98300"));

					        fillerror4.setVisibility(View.VISIBLE);
					   }

                  
                    // Runs 500 ms later on the UI thread, so the scroll uses a layout that already
                    // includes the rows just made visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                sv.scrollTo(0, sv.getBottom());
                        }
                        }, 500);


                }
        
            }

        });
	
        
	    
	    
	    //Account Field
	    fillerror = (RelativeLayout) findViewById(R.id.errorfield1);
	    // The account and email groups are opened and made non-focusable further down, so the link
	    // values cannot be edited.
	    rl   = (RelativeLayout) findViewById(R.id.AccountIDview);
	    AccountID = (EditText) findViewById(R.id.AccountID);	
	    hintAccountID = (EditText) findViewById(R.id.AccountIDTitle);	
	    selectedAccountID= (EditText) findViewById(R.id.AccountIDtext);	
	    AccountID.setTypeface(font);
	    hintAccountID.setTypeface(font);
	    selectedAccountID.setTypeface(font);
	    
	    
	   
        
	    // Email address
	    emailAddress = (EditText) findViewById(R.id.email);	
	    hintemailAddress = (EditText) findViewById(R.id.emailTitle);	
	    selectedemailAddress= (EditText) findViewById(R.id.emailText);	
	    emailAddress.setTypeface(font);	    
	    hintemailAddress.setTypeface(font);	    
	    selectedemailAddress.setTypeface(font);	    

	    
	    
	    
	    //password
	    password = (EditText) findViewById(R.id.password);	
	    // The placeholders lose their key listener, so typing cannot go into them. Taps on them
	    // are handled by the listeners below, which open the real entry box.
	    password.setKeyListener(null);
	    hintpassword = (EditText) findViewById(R.id.passwordTitle);	
	    selectedpassword= (EditText) findViewById(R.id.passwordText);	
	    password.setTypeface(font);	    
	    hintpassword.setTypeface(font);	
	    selectedpassword.setTypeface(font);	
	    
	    
	    //password2
	    repassword = (EditText) findViewById(R.id.repassword);	  
	    repassword.setKeyListener(null);
	    hintrepassword = (EditText) findViewById(R.id.repasswordTitle);	
	    selectedrepassword= (EditText) findViewById(R.id.repasswordText);	
	    repassword.setTypeface(font);	    
	    hintrepassword.setTypeface(font);	  
	    selectedrepassword.setTypeface(font);	  
	    
	    
	    // Both link groups start open and show the link values. With no link data setText receives
	    // null and shows empty text.
	    AccountID.setVisibility(View.GONE);
		hintAccountID.setVisibility(View.VISIBLE);
		hintAccountID.setFocusable(false);
		selectedAccountID.setVisibility(View.VISIBLE);
		selectedAccountID.setFocusable(false);
		selectedAccountID.setText(urlAccountID);
	    
		emailAddress.setVisibility(View.GONE);
		hintemailAddress.setVisibility(View.VISIBLE);
		hintAccountID.setFocusable(false);
		selectedemailAddress.setVisibility(View.VISIBLE);
		selectedemailAddress.setFocusable(false);
		selectedemailAddress.setText(UrlEmail);
	    
		
		  // First closes an empty repeat group, then opens the password group, focuses its entry
		  // box and asks for the keyboard. The flag stops a second tap from redoing this.
		  password.setOnClickListener(new View.OnClickListener() { 
              public void onClick(View v) { 
              	
            	checkrepasswordfield();
               if(!selectpassword){
      			password.setVisibility(View.GONE);
     			hintpassword.setVisibility(View.VISIBLE);
     			selectedpassword.setVisibility(View.VISIBLE);
     		     passwordStrength.setVisibility(View.VISIBLE);
     			selectedpassword.requestFocus();
     			InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
     			imgr.showSoftInput(selectedpassword, InputMethodManager.SHOW_IMPLICIT);
     		
     			
     			selectpassword = true;     		}
               } 
            }); 
		  // A tap inside the open entry box only marks the group open and closes an empty repeat
		  // group.
		  selectedpassword.setOnClickListener(new View.OnClickListener() { 
              public void onClick(View v) { 
            	  selectpassword = true;
            	  checkrepasswordfield();

              } 
           }); 
 		  // Touch runs before click, so by the time the click handler runs the flag is already set
 		  // and it does nothing more. Returning false lets the event continue to the normal click
 		  // and focus handling.
 		  password.setOnTouchListener(new View.OnTouchListener() { 
             public boolean onTouch(View v, MotionEvent event) { 
            
            	 checkrepasswordfield(); 
              if(!selectpassword){
     			password.setVisibility(View.GONE);
    			hintpassword.setVisibility(View.VISIBLE);
    			selectedpassword.setVisibility(View.VISIBLE);
    			passwordStrength.setVisibility(View.VISIBLE);
    			selectedpassword.requestFocus();
    			InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			imgr.showSoftInput(selectedpassword, InputMethodManager.SHOW_IMPLICIT);
    		
    			
    			selectpassword = true;     		}
              
              return false; 
              } 
          }); 
 		  
		  // Mirror of the password placeholder handler for the repeat group, closing an empty
		  // password group first.
		  repassword.setOnClickListener(new View.OnClickListener() { 
              public void onClick(View v) { 
            	
            	  checkpasswordfield();

              if(!selectrepassword){
            	  repassword.setVisibility(View.GONE);
      			hintrepassword.setVisibility(View.VISIBLE);
      			selectedrepassword.setVisibility(View.VISIBLE);
      			selectedrepassword.requestFocus();
      			InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      			imgr.showSoftInput(selectedrepassword, InputMethodManager.SHOW_IMPLICIT);

      			selectrepassword = true;     		}
              } 
           }); 
		  
		  selectedrepassword.setOnClickListener(new View.OnClickListener() { 
              public void onClick(View v) { 
            	  selectrepassword = true;
            	  checkpasswordfield();

              } 
           }); 
		  // Touch counterpart for the repeat placeholder; returning false passes the event on.
		  repassword.setOnTouchListener(new View.OnTouchListener() { 
              public boolean onTouch(View v, MotionEvent event) { 
              
            	  checkpasswordfield();

               if(!selectrepassword){
            	   repassword.setVisibility(View.GONE);
       			hintrepassword.setVisibility(View.VISIBLE);
       			selectedrepassword.setVisibility(View.VISIBLE);
       			selectedrepassword.requestFocus();
       			InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       			imgr.showSoftInput(selectedrepassword, InputMethodManager.SHOW_IMPLICIT);
       			

       			 selectrepassword = true;     		}
               
               return false; 
               } 
           }); 	
	    
		  // Before opening the repeat group, this handler closes an open, empty email group and
		  // then an open, empty password group, using the same rule as checkpasswordfield.
		  repassword.setOnClickListener(new View.OnClickListener() { 
              public void onClick(View v) { 
            	 if(selectemail){
     				if(selectedemailAddress.getText().toString().matches("")){
     					emailAddress.setVisibility(View.VISIBLE);
    					hintemailAddress.setVisibility(View.GONE);
    					selectedemailAddress.setVisibility(View.GONE);
    				}
    				
    				selectemail = false;
				}
             if(selectpassword){
      				if(selectedpassword.getText().toString().matches("")){
      					password.setVisibility(View.VISIBLE);
     					hintpassword.setVisibility(View.GONE);
     					selectedpassword.setVisibility(View.GONE);
     				    passwordStrength.setVisibility(View.GONE);
     				}
     				
     				selectpassword = false;
      }
				
				if(!selectrepassword){
     				repassword.setVisibility(View.GONE);
       			hintrepassword.setVisibility(View.VISIBLE);
       			selectedrepassword.setVisibility(View.VISIBLE);
       			selectedrepassword.requestFocus();
       			selectrepassword  = true;
       			InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       			imgr.showSoftInput(selectedrepassword, InputMethodManager.SHOW_IMPLICIT);
     		}
				
       		
				
              } 
           }); 
		  
		  // Touch counterpart of the handler above, with the same closing order; returning false
		  // passes the event on.
		  repassword.setOnTouchListener(new View.OnTouchListener() { 
              public boolean onTouch(View v, MotionEvent event) { 
            	   if(selectemail){
           				if(selectedemailAddress.getText().toString().matches("")){
           					emailAddress.setVisibility(View.VISIBLE);
         					hintemailAddress.setVisibility(View.GONE);
         					selectedemailAddress.setVisibility(View.GONE);
         				}
         				
         				selectemail = false;
         		}
            	  if(selectpassword){
            				if(selectedpassword.getText().toString().matches("")){
            					password.setVisibility(View.VISIBLE);
           					hintpassword.setVisibility(View.GONE);
           					selectedpassword.setVisibility(View.GONE);
           				    passwordStrength.setVisibility(View.GONE);
           				}
           				
           				selectpassword = false;
            }
				
				
            
               if(!selectrepassword){
            	   repassword.setVisibility(View.GONE);
         			hintrepassword.setVisibility(View.VISIBLE);
         			selectedrepassword.setVisibility(View.VISIBLE);
         			selectedrepassword.requestFocus();
         			selectrepassword  = true;
         			InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         			imgr.showSoftInput(selectedrepassword, InputMethodManager.SHOW_IMPLICIT);
       			

       			 
       		}
               
               return false; 
               } 
           }); 

       
	   
	    
		// The password group opens at start with focus and a keyboard request, and the flag is set
		// to match. If nothing is typed, the first tap on the repeat field closes it again.
		password.setVisibility(View.GONE);
		hintpassword.setVisibility(View.VISIBLE);
		selectedpassword.setVisibility(View.VISIBLE);
		 passwordStrength.setVisibility(View.VISIBLE);
		selectedpassword.requestFocus();
		InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(selectedpassword, InputMethodManager.SHOW_IMPLICIT);
		
		
		selectpassword = true;

		
		// Recomputes the strength level after each edit. The level is shown as a label and as the
		// background colour of the title and the entry box: 0–1 very weak, 2 weak, 3 medium, 4
		// strong, 5 very strong.
		selectedpassword.addTextChangedListener(new TextWatcher() {
	     	    @Override
	     	    public void onTextChanged(CharSequence s, int start, int before, int count) {}

	     	    @Override
	     	    public void beforeTextChanged(CharSequence s, int start, int count , int after) {}
	     	    @Override
	     	    public void afterTextChanged(Editable s) {
	     	    
	     	   	
     	    	   // Each branch recomputes the level from the same text, so all branches agree.
     	    	   // getPasswordStrength returns 0 to 5, so one branch always matches.
     	    	   if (getPasswordStrength(s.toString())<2){
	     				
	     				passwordStrength.setText(R.string.speechlive_trial_password_veryweak);
	     				hintpassword.setBackgroundColor(Color.parseColor("#FF8C00"));
	     				 selectedpassword.setBackgroundColor(Color.parseColor("#FF8C00"));
	     			}
	     			else if (getPasswordStrength(s.toString())<3){
	     				
	     				passwordStrength.setText(R.string.speechlive_trial_password_weak);
	     				hintpassword.setBackgroundColor(Color.parseColor("#FFA500"));
	     				 selectedpassword.setBackgroundColor(Color.parseColor("#FFA500"));

	     			}
	     			else if (getPasswordStrength(s.toString())<4){
	     				
	     				passwordStrength.setText(R.string.speechlive_trial_password_medium);
	     				hintpassword.setBackgroundColor(Color.parseColor("#FFC900"));
	     				 selectedpassword.setBackgroundColor(Color.parseColor("#FFC900"));

	     			}
	     			else if (getPasswordStrength(s.toString())<5){
	     				
	     				passwordStrength.setText(R.string.speechlive_trial_password_strong);
	     				hintpassword.setBackgroundColor(Color.parseColor("#83CE00"));
	     				 selectedpassword.setBackgroundColor(Color.parseColor("#83CE00"));
	     			}
	     			else if (getPasswordStrength(s.toString())<6){

	     				passwordStrength.setText(R.string.speechlive_trial_password_verystrong);
	     				hintpassword.setBackgroundColor(Color.parseColor("#33CC00"));
	     				 selectedpassword.setBackgroundColor(Color.parseColor("#33CC00"));
	     			
	     			}
	     			
	     			
	     			 
	     	    } 
     	    	 
     	    	
	     		
     	
	     	});	
		
   
	   
	    
	}
				

    public static final boolean isValidEmail(CharSequence target) {
    if (target == null) {
        return false;
    } else {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
    
    /**
     * Scores a password from 0 to 5 for the strength label. Up to two points come from character
     * checks, one more is added per character, and the total is mapped to a level. Null throws
     * IllegalArgumentException. A 20-character password totals at least 20, which is 18 or more,
     * giving 5; anything under 6 characters totals at most 7, giving 0.
     */
    private int getPasswordStrength(String password) throws IllegalArgumentException {
        if (password == null) {
            throw new IllegalArgumentException();
        }


    
        int pStrength = 0;

        if (password.toLowerCase() != password) {
            pStrength++;
        }

        // Upper case, special characters or mixed digits together count as one point
        int numDigits = getNumberDigits(password);
        if (password.toUpperCase() != password || getSpicialchar(password)
                || numDigits > 0 && numDigits != password.length()) {
            pStrength++;
        }

        pStrength = pStrength + password.length();
        
        if (pStrength < 8) {
                pStrength = 0;
        }else
            if (pStrength > 8 && pStrength <= 10 ) {
                pStrength = 1;
            }else
                if (pStrength > 11 && pStrength <= 13 ) {
                    pStrength = 2;
                }else
                    if (pStrength > 14 && pStrength <= 15 ) {
                        pStrength = 3;
                    }else
                        if (pStrength > 16 && pStrength <= 17 ) {
                            pStrength = 4;
                        }else
                            if (pStrength >= 18 ) {
                                pStrength = 5;
                            }else {
                                pStrength = 0;
                            }

        
        
        return pStrength;
    }
    
    /**
     * Counts characters that Character.isDigit accepts, which includes digits of other scripts;
     * "ab12" gives 2, and null or empty gives 0.
     */
    public static int getNumberDigits(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }
        int digitCount = 0;
        int passwordLength = password.length();

        for (int i = 0; i < passwordLength;  ++i) {
            if (Character.isDigit(password.charAt(i))) {
                digitCount++;
            }
        }
        return digitCount;
    }
    
	/**
	 * Reports whether the text has any character outside the allowed set: "abc!" gives true and
	 * "ab c." gives false.
	 */
	public static boolean getSpicialchar(String password) {
		
		if (password.matches("[a-zA-Z0-9.? ]*")) {
		    return false; // only letters, digits, '.', '?' and spaces, or empty string
		}   
		  return true;  
	}
	
	/**
	 * Reports the stop to Google Analytics after the normal stop handling.
	 */
	@Override
  protected void onStop() {
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
  }
	
	/**
	 * Closes the screen and clears the static instance. When the main activity's stored intent is
	 * null, the app's launch intent is started with CLEAR_TOP. The error dialogs call finish and
	 * then this method, so they take the same path.
	 */
	public void onBackPressed() {
		this.finish();
		SL_PVRActivation.instance = null;
		super.onBackPressed();
		
		if (PhilipsDictationRecorderActivity.mainIntent==null){
			Intent reopen = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			reopen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(reopen);
		}
	}
	
	/**
	 * Loads the stored settings object, or creates and saves an empty one, then posts the
	 * activation form. The connection is prepared and the busy indicator shown on the UI thread,
	 * but the write and the response read run on a new thread, because the platform forbids
	 * network I/O on the main thread. Results return to the UI through runOnUiThread.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) void httpRequestCreateAccount() throws Exception{
        this.speechdrive = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();
        if (this.speechdrive == null) {
            this.speechdrive = new SpeechDrive();
            Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(this.speechdrive);
        }
        
       // new URL throws MalformedURLException for a null or bad server URL, and the caller's catch
       // turns that into the signup error dialog.
       String apiURL = serverUrl;
       URL url = new URL(apiURL);
       final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
       connection.setDoInput(true); 
       connection.setDoOutput(true);
       connection.setUseCaches(false);
       connection.setRequestMethod("POST");   
       // Only the connect timeout is set; reading the reply uses the connection's default.
       connection.setConnectTimeout(60000); 
       connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
       connection.setUseCaches (false);
       mIsAuthTaskRunning = true;
       busySignup.setVisibility(View.VISIBLE);
       // The hash is built by passwordhash, so the body carries the hash and not the typed
       // password.
       passwordhash PO = new passwordhash(selectedpassword.getText().toString(), true);
       String passwordhash = PO.hash();

       // Gives a body such as ActivationID=A&MarketingInfo=true&PasswordHash=H; MarketingInfo
       // follows the second check box.
       String parameters = "ActivationID="+ activationIDparameter +
              	"&MarketingInfo=" + ((agreement2.isChecked()) ?  "true" : "false") +
               "&PasswordHash="+ passwordhash;
       
       byte[] postData       = parameters.getBytes( "utf-8" );
       int    postDataLength = postData.length;
       // A final copy lets the runnable read the bytes.
       final byte[] postData2 = postData;
       
       Thread t =    new Thread(new Runnable() {
    	   public void run()
    	   {
    	        try (DataOutputStream wr = new DataOutputStream (connection.getOutputStream())) {
					wr.write(postData2);
					 
					// getResponseCode completes the request and blocks until the status line
					// arrives.
					int  responseCode = connection.getResponseCode();
					  StringBuilder responseOutput = new StringBuilder();
					  
					// Only 200 counts as success. attemptLogin is posted to the UI thread because
					// it reads the text boxes and starts an AsyncTask.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						SL_PVRActivation.this.runOnUiThread(new Runnable() {
				            public void run() {
				            	SL_PVRActivation.this.attemptLogin();
				            }});
					}
					else
					{
						// Hides the busy indicator. A 400 or a 410 shows its own activation
						// message under the warning title, and any other status shows a general
						// message under the error title. Each dialog's OK closes the screen.
						mIsAuthTaskRunning = false;
						String error = "";
						try
						{
						runOnUiThread(new Runnable() {
				            public void run() {
				            	busySignup.setVisibility(View.GONE);
				            }});
						
						error =  "" + responseCode;
						  switch (responseCode) {
						    case 400:	
						    	connectionproblemwithError(getString(R.string.AuthorActivationviaEmailLinkFails));;
						        break;
						    case 410:
						    	connectionproblemwithError(getString(R.string.AuthorActivationviaEmailLinkFails3));;
					        break;
						    default:
						    	connectionproblemwithError2(getString(R.string.AuthorActivationviaEmailLinkFails2)); 
					           
						}
						}
						catch(Exception e)
						{
							connectionproblemwithError((getString(R.string.speechlive_trial_signuperror1)));
						}
						// This exception only reaches the generic catch below, which prints it;
						// the dialog has already been queued.
						throw new Exception("Server Responded with Error :" + error);
					}
				} catch (ClientProtocolException e) {
					// Transport failures, including a connect timeout, arrive here as IOException
					// and show the check-internet dialog, whose OK closes the screen.
					e.printStackTrace();
					connectionproblem();
				} catch (IOException e) {
					e.printStackTrace();
					connectionproblem();
				}	
    	        catch (Exception e) 
				{
    	        	
					e.printStackTrace();
				}
			
				 finally{
					 // Releases the connection after every outcome.
					 if (connection != null) 
							connection.disconnect();
				 }    	   }
       });
       t.start();
	}
	/**
	 * Used for transport failures and for a login that returns no subscriptions. It marks the
	 * request finished and shows a signup-error dialog on the UI thread; the dialog's OK calls
	 * finish and then onBackPressed.
	 */
	void connectionproblem(){
		mIsAuthTaskRunning = false;

		 runOnUiThread(new Runnable() {
	            public void run() {
	            	AlertDialog.Builder dialog = new AlertDialog.Builder(SL_PVRActivation.this);
		   	        dialog.setTitle(R.string.speechlive_trial_signuperrortitle);
		            dialog.setMessage(R.string.CheckInternet);
		            dialog.setPositiveButton(R.string.ok , new DialogInterface.OnClickListener() {
		                
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	 SL_PVRActivation.this.finish();
		             		SL_PVRActivation.this.onBackPressed();
		                    
		                }
		            });
		                 
		            dialog.show();
	            }});
	 
		
	}
	
	/**
	 * Shows the given message under the warning title. It goes through runOnUiThread so the worker
	 * thread can call it, and unlike connectionproblem it leaves mIsAuthTaskRunning as it is.
	 */
	void connectionproblemwithError(final String error){
       
		 runOnUiThread(new Runnable() {
	            public void run() {
	            	 
	            		AlertDialog.Builder dialog = new AlertDialog.Builder(SL_PVRActivation.this);
	            
	            		dialog.setTitle(R.string.warning_sendbusyTile);
	                    dialog.setMessage(error);
	                    dialog.setPositiveButton(R.string.ok , new DialogInterface.OnClickListener() {
	                        
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	    		            	 SL_PVRActivation.this.finish();
	              		         SL_PVRActivation.this.onBackPressed();

	                            
	                        }
	                    });
	                         
	                    dialog.show();
	            	
			
	         		
	            }});
	}
	
	/**
	 * Same as connectionproblemwithError but under the error title; used for unexpected HTTP
	 * statuses.
	 */
	void connectionproblemwithError2(final String error){
		 runOnUiThread(new Runnable() {
	            public void run() {
			        AlertDialog.Builder dialog = new AlertDialog.Builder(SL_PVRActivation.this);
	      	        dialog.setTitle(R.string.ErrorTitle);
	               dialog.setMessage(error);
	               dialog.setPositiveButton(R.string.ok , new DialogInterface.OnClickListener() {
	                   
	                   @Override
	                   public void onClick(DialogInterface dialog, int which) {
	               	 SL_PVRActivation.this.finish();
	     		SL_PVRActivation.this.onBackPressed();
	                       
	                   }
	               });
	                    
	               dialog.show();
	            }});
		
	}
	/**
	 * Logs in with the stored email and password and fetches the subscriptions. It is also the
	 * picker's click listener, so a picked row index maps straight into accounts.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean>
    implements DialogInterface.OnClickListener {

/**
 * Holds the exception from the last fetch, or null when the fetch succeeded.
 */
Exception getSubscirptionsException;

       @Override
       protected Boolean doInBackground(Void... params) {
            boolean success = false;
            // A fresh list is set first, so accounts is not left null when the call below throws.
            SL_PVRActivation.this.accounts = new ArrayList<SDAccount>();
            Exception exception = null;

            try {
                BrokerCaller sC = new BrokerCaller(SL_PVRActivation.this);
                accounts = sC.getSubscriptions(speechdrive.getUsername(), speechdrive.getPwd());
                success = true;
                
            } catch (ClientProtocolException e) {
                exception = e;
            } catch (IOException e) {
            	exception = e;
            } catch (Exception e) {
                exception =  e;
            } 
            // Every exception type ends the same way: success stays false and the exception is
            // kept.
            this.getSubscirptionsException = exception;
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread. It clears the task and the running flag first, so
            // attemptLogin may start again.
            mAuthTask = null;
            SL_PVRActivation.this.mIsAuthTaskRunning = false;
            // Cleared after every login attempt, whether or not it succeeded.
            SpeechDriveActivity.speechlife_enabled = false;
            if (success) {
                // No subscriptions shows the signup error dialog, exactly one is stored without
                // asking, and more than one opens the picker. On a failed fetch only the busy
                // indicator is hidden and the screen stays open.
                if (accounts.size() == 0 ) {    
                	
    				SL_PVRActivation.this.busySignup.setVisibility(View.GONE);
    				connectionproblem();
    				
                	
                }
                else if (accounts.size() == 1) {
            		SL_PVRActivation.this.storeAccountAndFinishActivity(accounts.get(0));
                }
                if (accounts.size() > 1) {
                    chooseAccount();
                }
            } else {
               	busySignup.setVisibility(View.GONE);
               
            }
        }

        @Override
        protected void onCancelled() {
        	SL_PVRActivation.this.mIsAuthTaskRunning = false;
            mAuthTask = null;
        }

        /**
         * Lists the subscription names in the order returned. Cancelling the dialog with back or
         * an outside tap closes the screen through finish and onBackPressed.
         */
        protected void chooseAccount() {
            if (accounts.size() > 1) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(SL_PVRActivation.this);
                CharSequence[] items = new CharSequence[accounts.size()];
                for (int i = 0; i < accounts.size(); i++) {
                    items[i] = accounts.get(i).SubscriptionName;
                    
                }
                dialog.setTitle(getString(R.string.title_pick_account)).setItems(items, this);
                AlertDialog d = dialog.create();
                d.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                    	SL_PVRActivation.this.finish();
              		  SL_PVRActivation.this.onBackPressed();
                    }
                });
                d.show();
            }
        }

        /**
         * which is the row index, so accounts must still hold the list the picker showed.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SL_PVRActivation.this.storeAccountAndFinishActivity(accounts.get(which));
        }
    }
	/**
	 * Returns at once while a task is running. Otherwise it copies the email and the typed
	 * password into the settings object, saves it, and starts a new task; an AsyncTask runs only
	 * once, so each attempt needs a new instance.
	 */
	public void attemptLogin() {
    	if (mAuthTask != null) {
            return;
        }
    	
    	speechdrive.setUsername(selectedemailAddress.getText().toString());
    	speechdrive.setPassword(selectedpassword.getText().toString());
        
        this.saveSpeechDriveSettings();
        mAuthTask = new UserLoginTask();
        mAuthTask.execute((Void) null);
    }
	
	protected void saveSpeechDriveSettings() {
		Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(this.speechdrive);
    }
	
	/**
	 * Copies the chosen subscription's URL, name, id and session info into the settings, marks the
	 * account active, turns every service flag off and saves. It then asks the regional service
	 * about transcription and, once that completes, about the second service. Completion or an
	 * exception in that second check hides the busy indicator and opens the success screen.
	 */
	public void storeAccountAndFinishActivity(SDAccount account) {
        speechdrive.setUrl(account.RegionalServiceBaseUrl);
        speechdrive.setAccount(account.SubscriptionName);
        speechdrive.setAccountid(account.SubscriptionId);
        speechdrive.SessionInfo = account.SessionInfo;
        speechdrive.setActive(true);
        speechdrive.setTranscriptionServiceEnabledOnAccount(false);
        speechdrive.setTranscriptionServiceEnabledByUser(false);
        speechdrive.setTranscriptionMultiSpeaker(false);;
        speechdrive.setNdevEnabledOnAccount(false);
        speechdrive.setNdevServiceEnabledByUser(false);
        this.saveSpeechDriveSettings();
        EmailSendCheck.setEmailSendingEnabled(this, false);
        
        ReginalServiceCaller.BeginCheckAndSetTranscriptionServiceEnabled(this, false, new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {

			@Override
			public void onTaskPreExecute(Boolean messageDialogIsCreated) {
				
			}

			@Override
			public void onTaskUpdate(Dictation viewRecord) {
				
			}

			@Override
			public void onTaskComplete(Boolean result) {
				// Started only from the first check's completion callback, so the two checks run
				// one after another.
				ReginalServiceCaller.BeginCheckAndSetNdevServiceEnabled(SL_PVRActivation.this, false, new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {


					@Override
					public void onSpeechliveAlert(Dictation viewRecord,
							int alertcode) {

					}

					@Override
					public void onTaskPreExecute(Boolean messageDialogIsCreated) {
					}

					@Override
					public void onTaskUpdate(Dictation viewRecord) {

					}

					@Override
					public void onTaskComplete(Boolean result) {
						speechdrive.setNdevEnabledOnAccount(result);
						speechdrive = Settings.getSettings(SL_PVRActivation.this).getSpeechDriveDAO().getSpeechDrive();
						saveSpeechDriveSettings();				  
						busySignup.setVisibility(View.GONE);
						accountCreatesuccess(); 
							           		 
					}

					// A failed second check still ends on the success screen.
					@Override
					public void onException(DisplayableException currentException) {
						busySignup.setVisibility(View.GONE);
						accountCreatesuccess(); 

					}


				});

			}

			@Override
			public void onException(DisplayableException currentException) {
				
			}

			@Override
			public void onSpeechliveAlert(Dictation viewRecord, int alertcode) {
				
			}
			        
		});
    }
	/**
	 * Opens the signup_popup screen and finishes this one, so going back from there does not
	 * return here.
	 */
	private void accountCreatesuccess(){

  
		   Intent main;
		 
	        main=new Intent(getApplication(),signup_popup.class);
            startActivity(main);

  
			finish();
	}
	/**
	 * Clears the static instance so it no longer points at this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
	SL_PVRActivation.instance = null;
		super.onDestroy();
	}
	 /**
	  * Stops at the first digit and returns true; "abc1d" stops at '1', and null or empty text
	  * gives false.
	  */
	 public final boolean containsDigit(String s)
	    {
	        boolean containsDigit = false;
	        if (s != null && !s.isEmpty())
	            for (char c : s.toCharArray())
	                if (containsDigit = Character.isDigit(c))
	                    break;
	        return containsDigit;
	    }

    
}
