/*
 * Runs a sign-up form for a trial account. It reads a country table passed as the "jArray" intent
 * extra and shows each form field as a placeholder, a title and an input that swap visibility on
 * touch. When the next button is pressed it checks the entries and posts them as JSON on a worker
 * thread. A 200 reply leads to attemptLogin, which saves the credentials and runs UserLoginTask to
 * fetch the user's subscriptions; with exactly one, storeAccountAndFinishActivity stores it,
 * chains two regional service checks, closes the sign-up screens and opens a success pop-up. The
 * entered views, the selected country index and the country id list are static, so countryId() can
 * read them from outside an instance.
 */
package com.lansalix.activities.settings;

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
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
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
import com.lansalix.googleAnalyticsAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so the country spinner reports its selection back to this
 * activity, where onItemSelected records the chosen position in selectedcountryIndex.
 */
public class Speechlivetrial1 extends Activity implements AdapterView.OnItemSelectedListener {
	
	

	/**
	 * True while the telephone input is expanded; checktelefonefield reads it to decide whether to
	 * collapse that field when another field is touched.
	 */
	private boolean selecttelephone;
	Button submitbutton;
	/**
	 * Checked on each submit before anything is validated or sent; without a connection only an
	 * alert is shown.
	 */
	private final NetworkConnectionState internet = new NetworkConnectionState();
	private TextView passwordStrength;
	/**
	 * Non-null while a login task exists; attemptLogin returns early when it is set, and
	 * onPostExecute and onCancelled clear it so another attempt can start.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * Set true when the create-account request starts, and false when the request fails or the
	 * login task completes or is cancelled.
	 */
	private boolean mIsAuthTaskRunning;
	/**
	 * Loaded from, or created in, the settings store by httpRequestCreateAccount; later steps fill
	 * it with credentials and account data and save it back.
	 */
	public SpeechDrive speechdrive = null;
	/**
	 * Points at the running activity; cleared in onBackPressed, onDestroy and
	 * accountCreatesuccess. The submit and spinner handlers read the current focus through it.
	 */
	public static Speechlivetrial1 instance = null;
	/**
	 * Progress view shown while the request runs and hidden again on each end path.
	 */
	public View busySignup;
	private ArrayAdapter<String> countryAdapter;
	/**
	 * Taken from the "id" intent extra; sendInfoToGoogleAnalytic maps 1 and 2 to fixed labels and
	 * any other value to a third.
	 */
	private int keyid;
	
    /**
     * Position of the chosen country in the sorted ServerCountryList, or -1 when none is chosen;
     * it indexes Countryisocode when the request body is built and in countryId().
     */
    private static int selectedcountryIndex;
 
	//Values for User Information.
    private JSONObject jsonobjcountries;
    /**
     * Country names collected from every key and sorted; this list backs the spinner, so spinner
     * positions are positions in this list.
     */
    public ArrayList<String> ServerCountryList;
	/**
	 * ISO key for each entry of ServerCountryList at the same index, filled in sorted order.
	 */
	public ArrayList<String> isoCountryList;
	/**
	 * Server country id for each entry of ServerCountryList at the same index; static so
	 * countryId() can read it. The three lists stay aligned only while each country name occurs
	 * once in the JSON.
	 */
	public static ArrayList<Integer> Countryisocode;
	/**
	 * Country code reported by the SIM, or the default locale's country when the SIM gives none;
	 * used to preselect the spinner.
	 */
	private String countryCode;
	/**
	 * One-based position of the preselected country in isoCountryList, or -1 when no key matches.
	 */
	private int prefferdcountry;
	
	/**
	 * Each form field has three views: a placeholder shown while collapsed, a title shown while
	 * expanded, and the input itself. These selected* inputs hold the text that is validated and
	 * sent.
	 */
	private static EditText selectedfirstname;
	private static EditText selectedpassword;
	private static EditText selectedemailAddress;
    private static EditText selectedrepassword;
    Spinner selectedcountry;
    private static EditText selectedtelephone;
    private static EditText selectedlastname;
    
    /**
     * Placeholder views shown while a field is collapsed; their hint turns orange when that field
     * is missing on submit.
     */
    EditText firstname;
    private EditText lastname;
    EditText password;
    EditText emailAddress;
    EditText repassword;
    private EditText telephone;
    EditText country;
    
    
    
    /**
     * Title views shown above the input while a field is expanded.
     */
    EditText hintfirstname;
    private  EditText hintlastname;
    EditText hintpassword;
    EditText hintemailAddress;
    EditText hintrepassword;
    private EditText hinttelephone;
    EditText hintcountry;
    
    /**
     * One flag per field, true while that field is expanded; the check*field methods read and
     * clear them.
     */
    boolean selectcounty,selectfirstname,selectlastname,selectemail,selectpassword,selectrepassword;
	TextView txagreement ;
   
    /**
     * Read-only info view that shows the password rules; tapping it toggles its focus.
     */
    private EditInfo passwordinfo;
    /**
     * Error banners: 1 for missing values or an unticked agreement, 2 for an invalid email, 3 for
     * a broken password rule, 4 for a repeat that does not match.
     */
    private RelativeLayout fillerror,fillerror2,fillerror3,fillerror4;
    public ArrayList<String> ServertranscriptionList;
    
    /**
     * The first checkbox must be ticked before the form is sent; the second sets the "marketing"
     * value in the request.
     */
    private CheckBox agreement;
    private CheckBox agreement2;
    private RelativeLayout rl;
	private ScrollView sv ;
	/**
	 * Refers to the same activity as instance but is never cleared; close_trialActivity finishes
	 * it.
	 */
	public static Activity trial1;
	
	/**
	 * Set in onCreate only when analytics are enabled; sendInfoToGoogleAnalytic checks the same
	 * setting before sending through it.
	 */
	private Tracker t;
	/**
	 * Subscriptions returned by the broker in UserLoginTask; onPostExecute branches on its size,
	 * and onClick picks one entry by index.
	 */
	protected ArrayList<SDAccount> accounts;
	
	
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it, such as a browser.
	 */
	private void openURL(String url) {
		
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	/**
	 * Builds the agreement sentence from four string resources with three clickable link texts
	 * between them, then sets it on the given view. The upper-cased country is filled into each
	 * link's query so the opened page matches the region.
	 */
	private void customTextView(TextView view) {
		
		// The country comes from the view's resource configuration, not the SIM, so the links
		// follow the display locale.
		final String country_code=view.getResources().getConfiguration().locale.getCountry().toUpperCase();
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(getString(R.string.speechlive_trial_agree1));
       
        spanTxt.append(getString(R.string.speechlive_trial_agree_eula));
        // Each span covers only the text appended just before it: it starts at the current length
        // minus that text's length. For example, with a 20-character lead text and a 10-character
        // link text, the span covers positions 20 to 30.
        spanTxt.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				
				// Opens the EULA page with the locale country in the query.
				openURL(String.format("https://portal.example/us/eula?CC=%s",country_code));
			}
			
			
		}, spanTxt.length()-getString(R.string.speechlive_trial_agree_eula).length() ,spanTxt.length(), 0);
        spanTxt.append(getString(R.string.speechlive_trial_agree2));
        spanTxt.append(getString(R.string.speechlive_trial_agree_terms));
        spanTxt.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				// Opens the terms page in the same way.
				openURL(String.format("https://portal.example/us/terms-of-use?CC=%s",country_code));
				
			}
		}, spanTxt.length()-getString(R.string.speechlive_trial_agree_terms).length() ,spanTxt.length(), 0);
        
        spanTxt.append(getString(R.string.speechlive_trial_agree3));
        spanTxt.append(getString(R.string.speechlive_trial_agree_privacy));
        spanTxt.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				// Opens the privacy page in the same way.
				openURL(String.format("https://portal.example/us/privacy-policy?CC=%s",country_code));
				
			}
		}, spanTxt.length()-getString(R.string.speechlive_trial_agree_privacy).length() ,spanTxt.length(), 0);
        spanTxt.append(getString(R.string.speechlive_trial_agree4));

        // Applied after all parts are appended so the font covers the whole sentence; the size
        // span with factor 1.00 keeps the original size.
        spanTxt.setSpan(new TypefaceSpan(this, "CentraleSans-XBold.ttf"),0, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new RelativeSizeSpan(1.00f), 0, spanTxt.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the clickable spans would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);    
	}
	/**
	 * Collapses the country field back to its placeholder if it was expanded and the spinner has
	 * no items, then marks it collapsed either way. The other fields' handlers call this, so a
	 * field left open closes when the user moves on.
	 */
	void checkCountyfield()
	{
		if(selectcounty==true){
			if(selectedcountry.getCount()==0){
				// The same three visibility calls appear in every check*field method and the
				// submit handler: placeholder visible, title and input gone.
				country.setVisibility(View.VISIBLE);
			        hintcountry.setVisibility(View.GONE);
			        selectedcountry.setVisibility(View.GONE);
			}
			selectcounty=false;
		}
	}
	
	/**
	 * Same pattern for the first name: if the field is expanded and its input is empty, the
	 * placeholder returns; an input with text stays shown. matches("") is true only for empty
	 * text.
	 */
	void checkfirstnamefield()
	{
		if(selectfirstname==true){
			if(selectedfirstname.getText().toString().matches("")){
				firstname.setVisibility(View.VISIBLE);
			        hintfirstname.setVisibility(View.GONE);
			        selectedfirstname.setVisibility(View.GONE);
			}
			selectfirstname=false;
		}
	}
	
	/**
	 * Same collapse rule as checkfirstnamefield, for the last name.
	 */
	void checklastnamefield()
	{
		if(selectlastname==true){
			if(selectedlastname.getText().toString().matches("")){
				lastname.setVisibility(View.VISIBLE);
			        hintlastname.setVisibility(View.GONE);
			        selectedlastname.setVisibility(View.GONE);
			}
			selectlastname=false;
		}
	}
/**
 * Same collapse rule, for the email address.
 */
void checkemailfield()
	{
		if(selectemail==true){
			if(selectedemailAddress.getText().toString().matches("")){
				emailAddress.setVisibility(View.VISIBLE);
			        hintemailAddress.setVisibility(View.GONE);
			        selectedemailAddress.setVisibility(View.GONE);
			}
			selectemail=false;
		}
	}
	
/**
 * Same collapse rule, for the password; it also hides the strength label that expanding the field
 * showed.
 */
void checkpasswordfield()
{
	if(selectpassword==true){
		if(selectedpassword.getText().toString().matches("")){
			password.setVisibility(View.VISIBLE);
		        hintpassword.setVisibility(View.GONE);
		        selectedpassword.setVisibility(View.GONE);
		        passwordStrength.setVisibility(View.GONE);
		       
		}
		selectpassword=false;
	}
}
/**
 * Same collapse rule, for the repeated password.
 */
void checkrepasswordfield()
	{
	if(selectrepassword==true){
		if(selectedrepassword.getText().toString().matches("")){
			repassword.setVisibility(View.VISIBLE);
		        hintrepassword.setVisibility(View.GONE);
		        selectedrepassword.setVisibility(View.GONE);
		}
		selectrepassword=false;
	}
}
/**
 * Same collapse rule, for the telephone number.
 */
void checktelefonefield()
{
	if(selecttelephone==true){
		if(selectedtelephone.getText().toString().matches("")){
			telephone.setVisibility(View.VISIBLE);
		        hinttelephone.setVisibility(View.GONE);
		        selectedtelephone.setVisibility(View.GONE);
		}
		selecttelephone=false;
	}
}


		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.speechdrive_settings);
		setContentView(R.layout.speechlivetrial1);	
		// The progress overlay and form container are looked up here; the form fields themselves
		// are assigned further down in this method.
		busySignup = (View) findViewById(R.id.signup_connectionbusy);
		mLoginFormView = (View) findViewById(R.id.login_form);
		// trial1 and instance both refer to this activity; trial1 is the reference that
		// close_trialActivity finishes.
		trial1 = this;
		// Reset on each create because the field is static and would otherwise keep an earlier
		// screen's choice.
		selectedcountryIndex=-1;
		final Intent intent = getIntent();
		// The launching intent supplies "id", which later picks the analytics label.
		keyid = intent.getExtras().getInt("id");
		
		instance = this;
		this.prefferdcountry=-1;
		
			
		sv =(ScrollView)findViewById(R.id.scrl);
		 agreement = (CheckBox)findViewById(R.id.agreement);
		 agreement2=(CheckBox)findViewById(R.id.agreement2);
		 txagreement = (TextView)findViewById(R.id.agreementtext);
		 // The font is loaded from app assets and applied to the marketing checkbox and the info
		 // text.
		 final Typeface customFont = Typeface.createFromAsset(this.getAssets(),"fonts/CentraleSans-XBold.ttf");
		 agreement2.setTypeface(customFont);
		 txagreement.setTypeface(customFont);
		 txagreement.setText(R.string.speechlive_trial_info5);
		 // The link sentence is built on a throwaway TextView and its spanned text is copied to
		 // the checkbox. The checkbox needs its own LinkMovementMethod for the links to react, and
		 // the transparent highlight keeps a tapped link from being coloured.
		 TextView tv1 = new TextView(this);
		 customTextView(tv1);
		 agreement.setText(tv1.getText());
		 agreement.setMovementMethod(LinkMovementMethod.getInstance());
		 agreement.setHighlightColor(Color.TRANSPARENT);
		 
		 
		 agreement2.setText(R.string.trial_speechlive_Marketing);
		 agreement2.setMovementMethod(LinkMovementMethod.getInstance());
		 agreement2.setHighlightColor(Color.TRANSPARENT);
		 
		 ServertranscriptionList = new ArrayList<String>();
		// Text view inside error banner 3; the submit handler writes the failing password rule
		// into it.
		final TextView finalTx = (TextView)findViewById(R.id.errortext3);
		
		//=======================================USER information=====================================================
		String jArray = intent.getStringExtra("jArray");
					// Only the first element of the array is used; on a parse error the exception
					// is printed and jsonobjcountries stays unset.
					try {
						
								jsonobjcountries = new JSONArray(jArray).getJSONObject(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
													
								// Keys of the country object, each an ISO code; both passes below
								// walk them.
								JSONArray array = jsonobjcountries.names();
								 countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

								// Falls back to the default locale's country when the SIM reports
								// none.
								if(countryCode.isEmpty()){
								
								Locale l1 = Locale.getDefault();
						    	String Mycountry =  l1.getCountry().toString();
						    	countryCode=Mycountry;
								}
								// New lists on each create; because Countryisocode is static, this
								// also drops ids from an earlier screen.
								ServerCountryList = new ArrayList<String>();
								isoCountryList = new ArrayList<String>();
								Countryisocode= new ArrayList<Integer>();
								
							
								
//								=========================INFORMATION ON PASSWORD===================================================								
								passwordinfo = (EditInfo)findViewById(R.id.passwordinfo);	
								// setError carries the password rules text. A null key listener
								// stops the view from taking typed input, and each tap toggles its
								// focus.
								passwordinfo.setError(getString(R.string.speechlive_trial_info2));
								passwordinfo.setKeyListener(null);
								passwordinfo.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v) {
									  
										if(passwordinfo.isFocused())
											passwordinfo.clearFocus();
										else
											passwordinfo.requestFocus();
									  
									   
									}
								});
								fillerror = (RelativeLayout)findViewById(R.id.errorfield1);
								fillerror2 = (RelativeLayout)findViewById(R.id.errorfield2);
								fillerror3 = (RelativeLayout)findViewById(R.id.errorfield3);
								fillerror4 = (RelativeLayout)findViewById(R.id.errorfield4);
								passwordStrength = (TextView) findViewById(R.id.passwordStrength);
								submitbutton= (Button)findViewById(R.id.next);
								
								// Handles the next button. It resets error styling and expand
								// flags and hides the keyboard, then sends the request if every
								// check passes, or else marks each failing field. The views it
								// uses are assigned later in onCreate; this works because a click
								// cannot arrive before onCreate returns.
								submitbutton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										// Each submit starts with all banners hidden and all hints
										// grey, so only the current failures are marked.
										fillerror.setVisibility(View.GONE);	
									      fillerror2.setVisibility(View.GONE);	
									      fillerror3.setVisibility(View.GONE);	
									      fillerror4.setVisibility(View.GONE);	
											country.setHintTextColor(Color.GRAY);
											firstname.setHintTextColor(Color.GRAY);
											lastname.setHintTextColor(Color.GRAY);
											emailAddress.setHintTextColor(Color.GRAY);
											password.setHintTextColor(Color.GRAY);
											repassword.setHintTextColor(Color.GRAY);
											telephone.setHintTextColor(Color.GRAY);
											
											hintcountry.setHintTextColor(Color.GRAY);
											hintfirstname.setHintTextColor(Color.GRAY);
											hintlastname.setHintTextColor(Color.GRAY);
											hintemailAddress.setHintTextColor(Color.GRAY);
											hintpassword.setHintTextColor(Color.GRAY);
											hintrepassword.setHintTextColor(Color.GRAY);
											hinttelephone.setHintTextColor(Color.GRAY);
										// All expand flags are cleared so the next touch on any
										// field starts from a known state.
										selectcounty=false;
										selectfirstname=false;
								   
									     selectlastname=false;
									    selectemail=false;
									    selectpassword=false;
										selectrepassword=false;
										selecttelephone=false;
			         						fillerror.setVisibility(View.GONE);	
			         						agreement.setTextColor(Color.BLACK);
										// The keyboard is hidden from whichever view has focus;
										// with no focused view nothing is hidden.
										final InputMethodManager imm = (InputMethodManager)getSystemService(Context
												    		      .INPUT_METHOD_SERVICE); 
										View view = instance.getCurrentFocus();
												    		    if (view != null) { 
												    		        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
												    		    } 
				    		
											// Without a network only this alert appears and no
											// field is checked.
											if(!internet.haveNetworkConnection(Speechlivetrial1.this)){
												AlertDialog.Builder builder = new AlertDialog.Builder(
														Speechlivetrial1.this);
												builder.setTitle(R.string.warning_sendbusyTile);
												builder.setMessage(R.string.CheckInternet);
												builder.setPositiveButton(R.string.ok, null);
												builder.show();
											}else{
											
												// All conditions must hold: a selected country and
												// non-empty text fields. The email must be valid.
												// The password needs at least 8 characters and a
												// digit, and must change under both lower-casing and
												// upper-casing, so it holds both an upper-case and a
												// lower-case letter. It must also equal its repeat,
												// and the agreement must be ticked. For example
												// "abcdefg1" fails because it equals its lower-case
												// form, while "Abcdefg1" passes.
												if(selectedcountry!=null && selectedcountry.getSelectedItem()!=null && !selectedfirstname.getText().toString().matches("") && 
														!selectedlastname.getText().toString().matches("") && !selectedemailAddress.getText().toString().matches("") &&
														!selectedpassword.getText().toString().matches("") && !selectedrepassword.getText().toString().matches("") && 
														!selectedtelephone.getText().toString().matches("") && 
														isValidEmail(selectedemailAddress.getText().toString())  && selectedpassword.getText().toString().length()>=8 &&
														containsDigit(selectedpassword.getText().toString()) && 
														!(selectedpassword.getText().toString()).equals(selectedpassword.getText().toString().toLowerCase())
														&& !(selectedpassword.getText().toString()).equals(selectedpassword.getText().toString().toUpperCase()) && 
														(selectedpassword.getText().toString()).equals(selectedrepassword.getText().toString()) && agreement.isChecked()){
													
													
													try {
														
														// Any exception raised while setting up the request
														// hides the progress view and shows the generic
														// sign-up error.
														httpRequestCreateAccount();
														
													} catch (Exception e1) {
														
														// This covers failures before the worker thread
														// starts, such as an invalid URL or a failed
														// connection setup.
														busySignup.setVisibility(View.GONE);
														connectionproblemwithError(getString(R.string.speechlive_trial_signuperror1));
														e1.printStackTrace();
													}
													
													
												}
												
												
												else{
													
													
													// Each missing value collapses its field, turns the
													// placeholder hint orange and shows banner 1. The
													// checks are independent, so every missing field is
													// marked in one pass.
													if(selectedcountryIndex==-1){
														country.setVisibility(View.VISIBLE);
														country.clearFocus();
												        hintcountry.setVisibility(View.GONE);
												        selectedcountry.setVisibility(View.GONE);
												        country.setHintTextColor(Color.parseColor("#E98300"));
														fillerror.setVisibility(View.VISIBLE); 
													}
													
													if(selectedfirstname.getText().toString().length()==0)
									    				 {
													        firstname.setVisibility(View.VISIBLE);
													        firstname.clearFocus();
													        hintfirstname.setVisibility(View.GONE);
													        selectedfirstname.setVisibility(View.GONE);
					         								firstname.setHintTextColor(Color.parseColor("#E98300"));	         								
													            fillerror.setVisibility(View.VISIBLE);     
													    	}
													if(selectedlastname.getText().toString().length()==0)
									    				 {
													        lastname.setVisibility(View.VISIBLE);
													        lastname.clearFocus();
													        hintlastname.setVisibility(View.GONE);
													        selectedlastname.setVisibility(View.GONE);
					         								lastname.setHintTextColor(Color.parseColor("#E98300"));	       								
													           	fillerror.setVisibility(View.VISIBLE);   
													    	}
													  if(selectedemailAddress.getText().toString().matches("")){
									    					 emailAddress.setVisibility(View.VISIBLE);
									    					 selectedemailAddress.setVisibility(View.GONE);
													        hintemailAddress.setVisibility(View.GONE);
													        emailAddress.clearFocus();
					         								emailAddress.setHintTextColor(Color.parseColor("#E98300"));	  	fillerror.setVisibility(View.VISIBLE);     
									    			 }
													  if(selectedpassword.getText().toString().matches("")){
									    					 password.setVisibility(View.VISIBLE);
									    					 selectedpassword.setVisibility(View.GONE);
													        hintpassword.setVisibility(View.GONE);
													        password.clearFocus();
					         								password.setHintTextColor(Color.parseColor("#E98300"));	     fillerror.setVisibility(View.VISIBLE);      
									    			 }
													  if(selectedrepassword.getText().toString().matches("")){
									    					 repassword.setVisibility(View.VISIBLE);
									    					 selectedrepassword.setVisibility(View.GONE);
													        hintrepassword.setVisibility(View.GONE);
													        repassword.clearFocus();
					         								repassword.setHintTextColor(Color.parseColor("#E98300"));fillerror.setVisibility(View.VISIBLE);        
									    			 }
													  if(selectedtelephone.getText().toString().matches("")){
									    					 telephone.setVisibility(View.VISIBLE);
									    					 telephone.clearFocus();
									    					 hinttelephone.setVisibility(View.GONE);
									    					 selectedtelephone.setVisibility(View.GONE);
					         								telephone.setHintTextColor(Color.parseColor("#E98300"));fillerror.setVisibility(View.VISIBLE);      
									    			 }
													  // An unticked agreement turns its text orange.
													  if(!agreement.isChecked()){
														 
															agreement.setTextColor(Color.parseColor("#E98300"));
															fillerror.setVisibility(View.VISIBLE);    
														}
													  
													 // Empty text also fails this pattern check, so an
													 // empty email raises both banner 1 and banner 2.
													 if(!isValidEmail(selectedemailAddress.getText().toString())){
         								
           								selectedemailAddress.setTextColor(Color.parseColor("#E98300"));
           								selectedemailAddress.clearFocus();
           								fillerror2.setVisibility(View.VISIBLE);
   								
   								}
										
									
										
								// Only the first failing password rule is reported, in this order:
								// length, digit, upper-case letter, lower-case letter. An empty
								// password gets the length message here as well as banner 1.
								if(selectedpassword.getText().toString().length()<8){
               						
               						finalTx.setText(R.string.kerror_invalid_password);
               						fillerror3.setVisibility(View.VISIBLE);
               							
               					}
               					
               					else if(!containsDigit(selectedpassword.getText().toString())){
               						
               						finalTx.setText(R.string.kerror_invalid_password2);
               						fillerror3.setVisibility(View.VISIBLE);
               					}
       
               					else if((selectedpassword.getText().toString()).equals(selectedpassword.getText().toString().toLowerCase())){
               						
               						finalTx.setText(R.string.kerror_invalid_password3);
               						fillerror3.setVisibility(View.VISIBLE);
               					}
               					        
               					else if((selectedpassword.getText().toString()).equals(selectedpassword.getText().toString().toUpperCase())){
               						
               						finalTx.setText(R.string.kerror_invalid_password4);
               						fillerror3.setVisibility(View.VISIBLE);
               					}
             
               					
               					// A repeat that does not match keeps the repeat input visible with
               					// an orange hint and shows banner 4.
               					if(!(selectedpassword.getText().toString()).equals(selectedrepassword.getText().toString()))
               					{
               						repassword.setVisibility(View.GONE);
               					        selectedrepassword.setVisibility(View.VISIBLE);
               					        hintrepassword.setVisibility(View.VISIBLE);
               					        selectedrepassword.clearFocus();
               						        selectedrepassword.setHintTextColor(Color.parseColor("#E98300"));
               						        fillerror4.setVisibility(View.VISIBLE);     
               						
               					}
													        
													        // The scroll waits half a second so the banners just
													        // made visible are laid out before the view scrolls
													        // to the bottom.
													        Handler handler = new Handler(); 
												             handler.postDelayed(new Runnable() { 
												                  public void run() { 
												                    	
												                	  sv.scrollTo(0, sv.getBottom());
												                  } 
												             }, 500); 
													    	}}}
									
								}); 
											               
/////////////////////////////////////////////
							
								fillerror = (RelativeLayout)findViewById(R.id.errorfield1);
								rl = (RelativeLayout)findViewById(R.id.firstnameview);
								/*****************  Google Analytics data ****************************** */
								
								if(Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled()==true){
									
								// A screen view is sent now, and the same tracker is kept in the
								// field t for the sign-up event.
								Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(
										googleAnalyticsAPI.TrackerName.APP_TRACKER); 
								t.setScreenName("speechlive signup");
					      	    t.send(new HitBuilders.AppViewBuilder().build());
					      	    
					      	    this.t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
								}
					      	 /********************************************************************** */
								
								for(int i=0;i<array.length();i++)
								{
									// First pass: collect every countryName under every ISO key. A
									// JSONException skips the rest of that key after printing the
									// error.
									try {
										
										JSONArray jsonarray = jsonobjcountries.getJSONArray(array.get(i).toString());
												
										
									for(int j=0;j<jsonarray.length();j++){
										
										JSONObject objFields = jsonarray.getJSONObject(j);	
										ServerCountryList.add(objFields.getString("countryName"));
										}
										
									} catch (JSONException e1) {
										e1.printStackTrace();
										}
								}						
								
								// Plain String.compareTo ordering, so the sort is case-sensitive
								// and ignores locale collation.
								Collections.sort(ServerCountryList, new Comparator<String>(){
									    @Override
									    public int compare(final String str1, final String str2) {
									        return str1.compareTo(str2);
									    }
									}
									);	
								
								//==========================================================================================  					
		    					for(int i=0;i<ServerCountryList.size();i++){
		    							
		    							// Second pass: for each sorted name, search all keys for
		    							// the object with that name and append its key and
		    							// countryId. This makes isoCountryList and Countryisocode
		    							// follow the sorted order. The work grows with the square
		    							// of the number of countries.
		    							try {
		    								for(int j=0;j<array.length();j++){
		    									
		    									JSONArray jsonarray = jsonobjcountries.getJSONArray(array.get(j).toString());		    							
		    									
		    												for(int k=0;k<jsonarray.length();k++){		    								
		    													JSONObject objFields = jsonarray.getJSONObject(k);
		    												
		    													if(ServerCountryList.get(i).equals(objFields.getString("countryName"))){
		    														isoCountryList.add(array.get(j).toString());
		    													Countryisocode.add(Integer.valueOf(objFields.getInt("countryId")));
		    												}
		    											}
		    								}
		    							} catch (JSONException e) 
		    									{e.printStackTrace();
		    							}	
		    							
		    					}
		    					
		    					
		    					// The first key equal to countryCode, ignoring case, gives a
		    					// one-based position. For example, with sorted names A, B, C and
		    					// the SIM code matching B's key, prefferdcountry becomes 2 and the
		    					// spinner is later set to position 1.
		    					for(int i=0;i<isoCountryList.size();i++){
		    						
		    						if(countryCode.equalsIgnoreCase(isoCountryList.get(i).toString())){
		    							
		    							prefferdcountry=i+1;
		    							break;
		    						}
		    					}
								
								// With no key listener the country placeholder takes no typed
								// input; touching it opens the spinner instead.
								country=(EditText)findViewById(R.id.Country);	
								country.setKeyListener(null);
								hintcountry=(EditText)findViewById(R.id.CountryTitle);
						
								firstname=(EditText)findViewById(R.id.firstname);
								hintfirstname=(EditText)findViewById(R.id.firstnameTitle);		
								selectedfirstname=(EditText)findViewById(R.id.firstnametext);
								
								lastname=(EditText)findViewById(R.id.lastname);
								hintlastname=(EditText)findViewById(R.id.lastnameTitle);
								selectedlastname=(EditText)findViewById(R.id.lastnametext);
								
								emailAddress=(EditText)findViewById(R.id.email);
								hintemailAddress=(EditText)findViewById(R.id.emailTitle);		
								selectedemailAddress=(EditText)findViewById(R.id.emailText);
								
								password=(EditText)findViewById(R.id.password);
								hintpassword=(EditText)findViewById(R.id.passwordTitle);
								selectedpassword=(EditText)findViewById(R.id.passwordText);
								
								repassword=(EditText)findViewById(R.id.repassword);
								hintrepassword=(EditText)findViewById(R.id.repasswordTitle);	
								selectedrepassword=(EditText)findViewById(R.id.repasswordText);	
								
								telephone=(EditText)findViewById(R.id.telephone);
								hinttelephone=(EditText)findViewById(R.id.telephoneTitle);	
								selectedtelephone=(EditText)findViewById(R.id.telephoneText);	
								
								
								selectedcountry=(Spinner)findViewById(R.id.Countrytext);	
								
								// Adapter over ServerCountryList that sets the custom font on the
								// closed view and on each dropdown row, and gives dropdown rows a
								// white background. The font is loaded from assets on each call.
								countryAdapter = new ArrayAdapter<String>(
					    	 		   			this,android.R.layout.simple_spinner_dropdown_item, ServerCountryList)
					    	 		   {
					    	 		       public View getView(int position, View convertView, ViewGroup parent) {
					    	 		    	  
					    	 		    	  View v = super.getView(position, convertView, parent);
					    	 		    	  
					    	 		    	  
					    	 		    	final Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");

					    	 		    	((TextView) v).setTypeface(customFont);
					    	 		    	  
					    	 		         return v;
					    	 		       }

					    	 		       public View getDropDownView(int position, View convertView, ViewGroup parent) {
					    	 		    	  View v = super.getDropDownView(position, convertView, parent);
					    	 		    	final Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
					    	 		    	((TextView) v).setTypeface(customFont);
					    	 		    	v.setBackgroundColor(Color.WHITE);
					    	 		         return v; 
					    	 		       }
					    	 		   };
					    	   
								selectedcountry.setAdapter(countryAdapter);
								
								// onItemSelected keeps selectedcountryIndex in step with the
								// spinner.
								selectedcountry.setOnItemSelectedListener(this);
								
								// Converts the one-based prefferdcountry back to a zero-based
								// spinner position.
								selectedcountry.setSelection(prefferdcountry-1);
								
								// If the spinner has a selected item the field opens expanded;
								// otherwise its placeholder shows.
								if(selectedcountry != null && selectedcountry.getSelectedItem() != null){
									
									country.setVisibility(View.GONE);
									hintcountry.setVisibility(View.VISIBLE);
									selectedcountry.setVisibility(View.VISIBLE);
									
								}
								else{
									
									country.setVisibility(View.VISIBLE);
									hintcountry.setVisibility(View.GONE);
									selectedcountry.setVisibility(View.GONE);
								}
								
								
								// The click and touch handlers both expand the country field, and
								// the flag turns the second of them into a no-op. The touch
								// handler returns false so the event still reaches click handling.
								country.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(!selectcounty){
									
									
									country.setVisibility(View.GONE);
									hintcountry.setVisibility(View.VISIBLE);
									selectedcountry.setVisibility(View.VISIBLE);
									selectedcountry.requestFocus();
									selectcounty=true;
									}
									
								}
								});
								
								country.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										
										
										
										if(!selectcounty){
											
											
											country.setVisibility(View.GONE);
											hintcountry.setVisibility(View.VISIBLE);
											selectedcountry.setVisibility(View.VISIBLE);
											selectedcountry.requestFocus();
											selectcounty=true;
											
											}
										
										return false;
									}
								});
								
								
								
								
									// Collapses every other empty field, then expands this one,
									// focuses its input and asks for the soft keyboard. The touch
									// handler below repeats this, and selectfirstname keeps the
									// work from running twice for one tap.
									firstname.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										checkCountyfield();
										checklastnamefield();
										checkemailfield();
										checkpasswordfield();
										checkrepasswordfield();
										checktelefonefield();
										if(!selectfirstname){
										
										firstname.setVisibility(View.GONE);
										hintfirstname.setVisibility(View.VISIBLE);
										selectedfirstname.setVisibility(View.VISIBLE);
										selectedfirstname.requestFocus();
										final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
										lInputMethodManager.showSoftInput(selectedfirstname, 1);
										selectfirstname=true;
										}
										
									}
								});
								
								// Tapping the input itself marks this field expanded and collapses
								// any other field that is open and empty.
								selectedfirstname.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectfirstname=true;
										checkCountyfield();
										checklastnamefield();
										checkemailfield();
										checkpasswordfield();
										checkrepasswordfield();
										checktelefonefield();
										
									}
								});
								
								
								firstname.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										
										
										checkCountyfield();
										checklastnamefield();
										checkemailfield();
										checkpasswordfield();
										checkrepasswordfield();
										checktelefonefield();
										
										
										if(!selectfirstname){
											
											firstname.setVisibility(View.GONE);
											hintfirstname.setVisibility(View.VISIBLE);
											selectedfirstname.setVisibility(View.VISIBLE);
											selectedfirstname.requestFocus();
											final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
											lInputMethodManager.showSoftInput(selectedfirstname, 1);
											selectfirstname=true;
											}
										
										return false;
								
									}
									});		
												
												
								// Same expand pattern as the first name field, for the last name.
								lastname.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										checkCountyfield();
										checkfirstnamefield();
										checkemailfield();
										checkpasswordfield();
										checkrepasswordfield();
										checktelefonefield();
										if(!selectlastname){
										
										lastname.setVisibility(View.GONE);
										hintlastname.setVisibility(View.VISIBLE);
										selectedlastname.setVisibility(View.VISIBLE);
										selectedlastname.requestFocus();
										selectlastname=true;
										
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(selectedlastname, 1);
										}
										
									}
								});
								
								selectedlastname.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectlastname=true;
										checkCountyfield();
										checkfirstnamefield();
										checkemailfield();
										checkpasswordfield();
										checkrepasswordfield();
										checktelefonefield();
										}
									
									
								});
											
								lastname.setOnTouchListener(new View.OnTouchListener() {
											
								@Override
								public boolean onTouch(View v, MotionEvent event) {
												
												
								             checkCountyfield();
								             checkfirstnamefield();
								             checkemailfield();
								             checkpasswordfield();
								             checkrepasswordfield();
								             checktelefonefield();
								             if(!selectlastname){
								            	 
								            	 lastname.setVisibility(View.GONE);
													hintlastname.setVisibility(View.VISIBLE);
													selectedlastname.setVisibility(View.VISIBLE);
													selectedlastname.requestFocus();
													selectlastname=true;
													
													InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.showSoftInput(selectedlastname, 1);
													
													
								             }
											
								     return false;
									}
								});
											
											
								    	  // Same expand pattern, for the email field.
								    	  emailAddress.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												checkCountyfield();
												checkfirstnamefield();
												checklastnamefield();
												checkpasswordfield();
												checkrepasswordfield();
												checktelefonefield();
												if(!selectemail){
												
												emailAddress.setVisibility(View.GONE);
												hintemailAddress.setVisibility(View.VISIBLE);
												selectedemailAddress.setVisibility(View.VISIBLE);
												selectedemailAddress.requestFocus();
												final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
												lInputMethodManager.showSoftInput(selectedemailAddress, 1);
												selectemail=true;
												}
												
											}
										});
										
								        selectedemailAddress.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												selectemail=true;
												checkCountyfield();
												checkfirstnamefield();
												checklastnamefield();
												checkpasswordfield();
												checkrepasswordfield();
												checktelefonefield();
												
											}
										});
								        
							     emailAddress.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											checkCountyfield();
											checkfirstnamefield();
											checklastnamefield();
											checkpasswordfield();
											checkrepasswordfield();
											checktelefonefield();
											if(!selectemail){
											
											emailAddress.setVisibility(View.GONE);
											hintemailAddress.setVisibility(View.VISIBLE);
											selectedemailAddress.setVisibility(View.VISIBLE);
											selectedemailAddress.requestFocus();
											final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
											lInputMethodManager.showSoftInput(selectedemailAddress, 1);
											selectemail=true;
											
											}
											return false;
									}
								});
											  
								  // Same expand pattern, for the password field; it also shows the
								  // strength label.
								  password.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										checkCountyfield();
										checkfirstnamefield();
										checklastnamefield();
										checkemailfield();
										checkrepasswordfield();
										checktelefonefield();
										if(!selectpassword){
										
										password.setVisibility(View.GONE);
										hintpassword.setVisibility(View.VISIBLE);
										selectedpassword.setVisibility(View.VISIBLE);
										selectedpassword.requestFocus();
										selectpassword=true;
										final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
										lInputMethodManager.showSoftInput(selectedpassword, 1);
										passwordStrength.setVisibility(View.VISIBLE);
										}
										
									}
								});
								  selectedpassword.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectpassword=true;
										checkCountyfield();
										checkfirstnamefield();
										checklastnamefield();
										checkemailfield();
										checkrepasswordfield();
										checktelefonefield();
										
									}
								});
								  								  
							  password.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											checkCountyfield();
											checkfirstnamefield();
											checklastnamefield();
											checkemailfield();
											checkrepasswordfield();
											checktelefonefield();
											if(!selectpassword){
											
											password.setVisibility(View.GONE);
											hintpassword.setVisibility(View.VISIBLE);
											selectedpassword.setVisibility(View.VISIBLE);
											selectedpassword.requestFocus();
											final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
											lInputMethodManager.showSoftInput(selectedpassword, 1);
											selectpassword=true;
											passwordStrength.setVisibility(View.VISIBLE);
											}
											
											return false;
									}
								});
											 
								  // Same expand pattern, for the repeat field. A View holds one
								  // click listener and one touch listener, so the repassword
								  // listeners registered later in this method replace these.
								  repassword.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										checkCountyfield();
										checkfirstnamefield();
										checklastnamefield();
										checkemailfield();
										checkpasswordfield();
										checktelefonefield();
										if(!selectrepassword){
										
										repassword.setVisibility(View.GONE);
										hintrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.requestFocus();
										final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
										lInputMethodManager.showSoftInput(selectedrepassword, 1);
										selectrepassword=true;
										}
									}
								});
								  selectedrepassword.setOnClickListener(new View.OnClickListener() {
									  @Override
										public void onClick(View v) {
										  selectrepassword=true;
										  checkCountyfield();
											checkfirstnamefield();
											checklastnamefield();
											checkemailfield();
											checkpasswordfield();
											checktelefonefield();
									}
										
									});
								  
								  repassword.setOnTouchListener(new View.OnTouchListener() {
									  @Override
										public boolean onTouch(View v, MotionEvent event) {
										  checkCountyfield();
											checkfirstnamefield();
											checklastnamefield();
											checkemailfield();
											checkpasswordfield();
											checktelefonefield();
											if(!selectrepassword){
										
										repassword.setVisibility(View.GONE);
										hintrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.requestFocus();
										final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
										lInputMethodManager.showSoftInput(selectedrepassword, 1);
										selectrepassword=true;
										}
										
										return false;
								}
							});
								  
								 // Same expand pattern, for the telephone field.
								 telephone.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										checkCountyfield();
										checkfirstnamefield();
										checklastnamefield();
										checkemailfield();
										checkpasswordfield();
										checkrepasswordfield();
										
										if(!selecttelephone){
										
										telephone.setVisibility(View.GONE);
										hinttelephone.setVisibility(View.VISIBLE);
										selectedtelephone.setVisibility(View.VISIBLE);
										selectedtelephone.requestFocus();
										final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
										lInputMethodManager.showSoftInput(selectedtelephone, 1);
										selecttelephone=true;
										}
										
									}
								});
							
								 
								 selectedtelephone.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selecttelephone=true;
										checkCountyfield();
										checkfirstnamefield();
										checklastnamefield();
										checkemailfield();
										checkpasswordfield();
										checkrepasswordfield();
									}
								});							 
								
								 telephone.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v, MotionEvent event) {
											checkCountyfield();
											checkfirstnamefield();
											checklastnamefield();
											checkemailfield();
											checkpasswordfield();
											checkrepasswordfield();
											if(!selecttelephone){
										
											
											telephone.setVisibility(View.GONE);
											hinttelephone.setVisibility(View.VISIBLE);
											selectedtelephone.setVisibility(View.VISIBLE);
											selectedtelephone.requestFocus();
											final InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
											lInputMethodManager.showSoftInput(selectedtelephone, 1);
											selecttelephone=true;
											
											}
											return false;
									}
								});
								 
								

									// After each edit, updates the strength label and the colour
									// of the password title and input. Strength 0 or 1 shows very
									// weak, 2 weak, 3 medium, 4 strong and 5 very strong.
									selectedpassword.addTextChangedListener(new TextWatcher() {
										  
										  @Override
										  public void onTextChanged(CharSequence s, int start, int before, int count) {
										  }
										  
										  @Override
										  public void beforeTextChanged(CharSequence s, int start, 
										            int count, int after) {
										  }
										  
										  @Override
										  public void afterTextChanged(Editable s) {
											  
											// The strength is recomputed in each branch; it is
											// always between 0 and 5, so one branch always
											// matches.
											if(getPasswordStrength(s.toString())<2)
											  {
												passwordStrength.setText(R.string.speechlive_trial_password_veryweak);
												hintpassword.setBackgroundColor(Color.parseColor("#FF8C00"));
												selectedpassword.setBackgroundColor(Color.parseColor("#FF8C00"));
											  } 
										  
											else if(getPasswordStrength(s.toString())<3)
											  {
											  	passwordStrength.setText(R.string.speechlive_trial_password_weak);
											  	hintpassword.setBackgroundColor(Color.parseColor("#FFA500"));
											  	selectedpassword.setBackgroundColor(Color.parseColor("#FFA500"));
											  } 
											else if(getPasswordStrength(s.toString())<4)
											  {
											  	passwordStrength.setText(R.string.speechlive_trial_password_medium);
											  	hintpassword.setBackgroundColor(Color.parseColor("#FFC900"));
											  	selectedpassword.setBackgroundColor(Color.parseColor("#FFC900"));
											  } 
											  else if(getPasswordStrength(s.toString())<5)
											  {
											  	passwordStrength.setText(R.string.speechlive_trial_password_strong);
											  	hintpassword.setBackgroundColor(Color.parseColor("#83CE00"));
											  	selectedpassword.setBackgroundColor(Color.parseColor("#83CE00"));
											  } 
											  
											  else  if(getPasswordStrength(s.toString())<6)
											  {
											  	passwordStrength.setText(R.string.speechlive_trial_password_verystrong);
											  	hintpassword.setBackgroundColor(Color.parseColor("#33CC00"));
											  	selectedpassword.setBackgroundColor(Color.parseColor("#33CC00"));
											  } 
									}});
									
				
					// Replaces the repeat-field click listener set earlier. This one collapses
					// only the email and password fields before expanding the repeat input.
					repassword.setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
					// If the email field is open and empty it collapses; either way its flag is
					// cleared.
					if(selectemail){
						    if(selectedemailAddress.getText().toString().matches("")){
	    					 emailAddress.setVisibility(View.VISIBLE);
	    					 hintemailAddress.setVisibility(View.GONE);
					        selectedemailAddress.setVisibility(View.GONE);
					     					 
	    					
	    			 }
					selectemail=false;
					}
					
					if(selectpassword){
						
						if(selectedpassword.getText().toString().matches("")){
		    					 password.setVisibility(View.VISIBLE);
		    					 hintpassword.setVisibility(View.GONE);
						        selectedpassword.setVisibility(View.GONE);
						        passwordStrength.setVisibility(View.GONE);
						     					 
		    					
		    			 }
						selectpassword=false;
						}	
					
					// Expands the repeat input only when it is not already open.
					if(!selectrepassword){
						
										repassword.setVisibility(View.GONE);
										hintrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.requestFocus();
										selectrepassword=true;
										
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(selectedrepassword, 1);
										}
					
					
					
					
					
					}
									});
					

		
					
					// Touch counterpart of the click listener above; returning false lets the
					// click still be delivered.
					repassword.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							if(selectemail){
						    if(selectedemailAddress.getText().toString().matches("")){
		    					 emailAddress.setVisibility(View.VISIBLE);
		    					 hintemailAddress.setVisibility(View.GONE);
						        selectedemailAddress.setVisibility(View.GONE);
						        
		    			 }
						selectemail=false;
						}
						if(selectpassword){
							if(selectedpassword.getText().toString().matches("")){
		    					 password.setVisibility(View.VISIBLE);
		    					 hintpassword.setVisibility(View.GONE);
						        selectedpassword.setVisibility(View.GONE);
						        passwordStrength.setVisibility(View.GONE);
						     					 
		    					
		    			 }
							selectpassword=false;
						}					
							
						if(!selectrepassword){
										
										repassword.setVisibility(View.GONE);
										hintrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.setVisibility(View.VISIBLE);
										selectedrepassword.requestFocus();
										selectrepassword=true;
										
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(selectedrepassword, 1);
										}
						
				
						return false;
				}
			});
							 
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
	
		 // The id check limits this handler to the country spinner; the keyboard is hidden once a
		 // country is picked.
		 if(((Spinner)parent).getId() == R.id.Countrytext){
			 
			 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				View view1 = instance.getCurrentFocus();
				    		    if (view1 != null) { 
				    		        imm.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				    		    } 
			 	// The position indexes ServerCountryList and therefore also Countryisocode.
			 	selectedcountryIndex=pos;
			 }  
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}  

	/**
	 * Null gives false; otherwise the whole text must match the platform's email address pattern,
	 * so an empty string also gives false.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) 
	        return false;
	     else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}

	
	/**
	 * Scores a password from 0 to 5 as its length plus up to two bonus points, then maps the total
	 * to a level. For example "Abcdefgh12" has length 10 and earns both bonuses, giving 12 and
	 * level 2; a 16-character mixed-case password gives 18 and level 5. A null password throws
	 * IllegalArgumentException.
	 */
	private int getPasswordStrength(String password) throws IllegalArgumentException
	{
		
		if (password == null)
			throw new IllegalArgumentException();
		
		int totalScore = 0;
		int bonus = 0;
		
		// Counted once and reused by the mixed-digits test below.
		int digitsCount = getNumberDigits(password);
		
		// one point when lower-casing changes the password (compared by reference)
		if (password.toLowerCase() != password)
		    bonus++;
		// one point for lower case letters, special characters or digits mixed with other characters
		if (password.toUpperCase() != password || getSpicialchar(password)
				|| (digitsCount > 0 && digitsCount != password.length()))
		    bonus++;
		
		int length = password.length();
		totalScore = length + bonus;
		
		// Totals of 9 to 10 give 1, 12 to 13 give 2, 15 gives 3, 17 gives 4 and 18 or more give 5;
		// every other total gives 0.
		if (totalScore < 8)
			return 0;
		else if (totalScore > 8 && totalScore <= 10)
			return 1;
		else if (totalScore > 11 && totalScore <= 13)
			return 2;
		else if (totalScore > 14 && totalScore <= 15)
			return 3;
		else if (totalScore > 16 && totalScore <= 17)
			return 4;
		else if (totalScore >= 18)
			return 5;
		
		return 0;
	}
    
 
   /**
    * Counts the characters for which Character.isDigit is true, including digits from non-Latin
    * scripts; null or empty text gives 0.
    */
   public static int getNumberDigits(String password)
	{
		if (TextUtils.isEmpty(password))
			return 0;
		int length = password.length();
		int numberCounter = 0;
		for (int i = 0; i < length; i++)
			if (Character.isDigit(password.charAt(i)))
				numberCounter++;
		
		return numberCounter;
	}

/**
 * True when the password holds any character other than an ASCII letter, a digit, a dot, a
 * question mark or a space. The pattern ends in *, so an empty string matches it and gives false.
 */
public static  boolean getSpicialchar(String password) {
    String pattern = "[a-zA-Z0-9.? ]*";

	if (password.matches(pattern))
		return false;
	else return true;
}

/**
 * Reports each stop to Google Analytics, whatever the analytics setting.
 */
@Override
protected void onStop() {
	super.onStop();
	GoogleAnalytics.getInstance(this).reportActivityStop(this);
}

/**
 * instance is cleared before the default back handling runs.
 */
@Override
public void onBackPressed() {
	finish();
	instance = null;
	super.onBackPressed();
}


/*==========================================ACCOUNT CREATION FUNCTION====================================*/
void httpRequestCreateAccount() throws Exception{
	
	
	//REST service
		speechdrive = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();
		// Loads the stored SpeechDrive settings, creating and saving an empty object the first
		// time so later steps always have one.
		if(speechdrive==null)
		{
			speechdrive = new SpeechDrive();
			Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
		}

	// A trial broker URL stored in the settings is used when present, otherwise a fixed service
	// URL; the Authorization value follows the same choice.
	String urlToPost="";
	if(speechdrive.getBrokertrailSpeechlive()!=null)
		urlToPost =	speechdrive.getBrokertrailSpeechlive();
else
	urlToPost =	"https://portal.example/appservice/";
			
			
			
			// Only the connection object is made here. Nothing is sent until the worker thread
			// writes the body, so this method returns at once on the main thread.
			HttpURLConnection  con =(HttpURLConnection) new URL(
		 			urlToPost).openConnection();
			 
	         con.setDoInput(true);
	         con.setDoOutput(true);
	         con.setUseCaches(false);
	         con.setRequestMethod("POST");
	         con.setConnectTimeout(60000);
	         con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	         if(speechdrive.getBrokertrailSpeechlive()!=null)
	        	 con.setRequestProperty("Authorization", "YOUR_TRIAL_BROKER_AUTH_KEY");
	         else
	        	 con.setRequestProperty("Authorization", "YOUR_APPSERVICE_AUTH_KEY");
	         
	         mIsAuthTaskRunning = true;
	         JSONObject obj=new JSONObject();
	         
	         // The progress view shows while the request runs; each failure path hides it again.
	         busySignup.setVisibility(View.VISIBLE);
	         
	         //Generating the hashed password
				new passwordhash(selectedpassword.getText().toString(), false);
				// The JSON carries the value returned by passwordhash.hash() in place of the typed
				// password.
				final String Hashedstring = passwordhash.hash();
				
				
				// The body holds the email as username, the hashed password, the telephone, the
				// country id, both names, an os marker and the marketing flag.
				try {
					obj.put("username", selectedemailAddress.getText().toString());
					obj.put("password",Hashedstring);
					obj.put("telephone", selectedtelephone.getText().toString());
					// The country id is looked up at the spinner position; submit only reaches
					// this point when the spinner has a selected item.
					obj.put("countryId", Countryisocode.get(selectedcountryIndex));
					obj.put("firstname", selectedfirstname.getText().toString());
					obj.put("lastname", selectedlastname.getText().toString());
					obj.put("os", "-Android");
						
					// The second checkbox decides whether "marketing" is "1" or "0".
					if(agreement2.isChecked())
					obj.put("marketing", "1");
				else 
					obj.put("marketing", "0");
				}  catch (JSONException e) {
							e.printStackTrace();
						}  
				
				 // Final copies so the anonymous Runnable can capture them.
				 final HttpURLConnection connection = con;
				 final JSONObject obj1=obj;
				 
				 
				
				 (new Thread(new Runnable() {
					
					// Stays -1 if the request fails before a response code is read.
					int statusCode=-1; 
					
				  @Override
				            public void run() 
				           {					  
				            	 try 
					              {
					            		// Writing the body and then asking for the response code
					            		// is what sends the request, and both happen on this
					            		// worker thread, away from the main thread.
					            		OutputStreamWriter writer=new OutputStreamWriter(connection.getOutputStream());
					            		writer.write(obj1.toString());
					            		writer.flush();
					            		writer.close();
					            		 
					            		
					            		statusCode=connection.getResponseCode();
												
												StringBuilder sb = new StringBuilder();
													// Only 200 counts as success. The body is read to
													// the end, then the login is started on the UI
													// thread because it reads form views and starts an
													// AsyncTask.
													if(statusCode==200)
												    {
														
														InputStreamReader isr = new InputStreamReader(connection.getInputStream());
														BufferedReader reader = new BufferedReader(isr);
														
														 String line="";
															while ((line = reader.readLine()) != null) {
																sb.append(line + "\n");
															}
															reader.close();
														
														runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																
																attemptLogin();
																
															}
														});
													
												    }
													else{
														// On any other code the progress view is hidden on
														// the UI thread and an error dialog follows, with a
														// distinct message for 300 and the generic one
														// otherwise.
														mIsAuthTaskRunning = false;
														String err = "";
														
														try{

															runOnUiThread(new Runnable() {
																
																@Override
																public void run() {
																	
																	busySignup.setVisibility(View.GONE);
																	
																}
															});


															err += statusCode;
															if(statusCode==300)
																connectionproblemwithError(getString(R.string.speechlive_trial_signuperror2));	
															else
																	connectionproblemwithError(getString(R.string.speechlive_trial_signuperror1));
														}catch(Exception ecx){
															connectionproblemwithError(getString(R.string.speechlive_trial_signuperror1));
														}
														
														// The exception thrown here is caught by the catch
														// (Exception) below in this same run method, which
														// only prints it, so the dialog above is what the
														// user sees.
														throw new Exception("Server Responded with Error :"+err);
													}
					               
												
												}catch(ClientProtocolException protoex){
												protoex.printStackTrace();
												
												// Protocol and IO failures, such as a failed
												// connect, show the check-internet dialog;
												// connectionproblem posts it to the UI thread
												// itself.
												connectionproblem();
												return;
												
											}catch (IOException e) {
												e.printStackTrace();
												
												connectionproblem();
												return;
											}
											catch (Exception e) {
												e.printStackTrace();
												
												return;
											}
											finally{
												// The connection is released on every path through
												// the thread.
												if(connection!=null)
												    connection.disconnect();	
												
											}
						            }}
				            ))
				                         .start();
}

/**
 * Can be called from any thread because the dialog is built inside runOnUiThread; it also clears
 * mIsAuthTaskRunning.
 */
void connectionproblem(){
	mIsAuthTaskRunning = false;
	runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Speechlivetrial1.this);
				builder.setTitle(R.string.speechlive_trial_signuperrortitle);
				builder.setMessage(R.string.CheckInternet);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		});
	}

/**
 * Posts a dialog the same way as connectionproblem, but with a caller-supplied message and without
 * touching the running flag.
 */
void connectionproblemwithError(final String err){
	
	runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Speechlivetrial1.this);
				builder.setTitle(R.string.warning_sendbusyTile);
				builder.setMessage(err);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			
		
		}
	});
	
}	

/**
 * Runs on the UI thread after a 200 reply. The guard stops a second login while one is pending.
 */
public void attemptLogin() {
    if (mAuthTask != null) {
        return;
    }
 
	// The typed email and password are stored and saved before the task starts, because
	// UserLoginTask reads them back through speechdrive's getters.
	speechdrive.setUsername(selectedemailAddress.getText().toString());	
	speechdrive.setPassword(selectedpassword.getText().toString());
	
	saveSpeechDriveSettings();
	
   
    // perform the user login attempt.
    mAuthTask = new UserLoginTask();
    mAuthTask.execute((Void) null);
}

/**
 * Persists the current speechdrive through the settings DAO; called after each change to it.
 */
protected void saveSpeechDriveSettings() {
	Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);	
}



/*
 * Function called by the UserLoginTask
 * 
 * This method stores the settings of the selected account (region, subscription id, session info) in the SpeechDrive object
 */
public void storeAccountAndFinishActivity(SDAccount account){
	
	// Copies the region URL, subscription name and id, and session info from the chosen
	// subscription, then marks the settings active.
	speechdrive.setUrl(account.RegionalServiceBaseUrl);
	speechdrive.setAccount(account.SubscriptionName);
	speechdrive.setAccountid(account.SubscriptionId);
	speechdrive.SessionInfo = account.SessionInfo;
	speechdrive.setActive(true);

	// resetting all flags
	speechdrive.setTranscriptionServiceEnabledOnAccount(false);
	speechdrive.setTranscriptionServiceEnabledByUser(false);
				speechdrive.setTranscriptionMultiSpeaker(false);
	speechdrive.setNdevEnabledOnAccount(false);
	speechdrive.setNdevServiceEnabledByUser(false);
				
	saveSpeechDriveSettings();
	// Turns email sending off for the new account.
	EmailSendCheck.setEmailSendingEnabled(this, false);

	// check whether the transcription feature is enabled for this account
	ReginalServiceCaller.BeginCheckAndSetTranscriptionServiceEnabled(this, false, new com.lansalix.communication.AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {

			// The Ndev check starts only when the transcription check completes, so the two run
			// one after the other.
			@Override
			public void onTaskComplete(Boolean result) {
				// now check the status of the Ndev service
				ReginalServiceCaller.BeginCheckAndSetNdevServiceEnabled(Speechlivetrial1.this, false, new com.lansalix.communication.AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {

					@Override
					public void onTaskComplete(Boolean result) {
						// The result is set on the current object, which is then replaced by the
						// stored copy and saved again.
						speechdrive.setNdevEnabledOnAccount(result);

						// Reloading the SpeechDrive object from the settings
						speechdrive = Settings.getSettings(Speechlivetrial1.this).getSpeechDriveDAO().getSpeechDrive();

						saveSpeechDriveSettings();
						busySignup.setVisibility(View.GONE);
						
						// Finishes the sign-up screens, sends the analytics event and opens the
						// success pop-up, in that order.
						close_trialActivity();
						sendInfoToGoogleAnalytic();
						accountCreatesuccess();
					}

					@Override
					public void onException(DisplayableException exception) {
						// A failed Ndev check still ends in the success pop-up, but without the
						// analytics event.
						busySignup.setVisibility(View.GONE);
						close_trialActivity();
						//Pop up Welcome speechlive popup
						accountCreatesuccess();

					}

					@Override
					public void onTaskPreExecute(Boolean param) {}

					@Override
					public void onTaskUpdate(Dictation result) {}
					
					@Override
					public void onSpeechliveAlert(Dictation dictation, int speechliveServiceStatus) {}
					
				});

			}

			@Override
			public void onTaskPreExecute(Boolean param) {}

			@Override
			public void onTaskUpdate(Dictation result) {}

			@Override
			public void onException(DisplayableException exception) {}
				
				@Override
				public void onSpeechliveAlert(Dictation dictation, int speechliveServiceStatus) {}
		});
}
	
	/**
	 * Opens the success pop-up from the application context and finishes this activity.
	 */
	private void accountCreatesuccess(){
		
		Intent i = new Intent(getApplication(), signup_popup.class);
		startActivity(i);
		finish();	
		instance = null;
		
	}

private void sendInfoToGoogleAnalytic(){
	
	// Does nothing when analytics are disabled, which also keeps the tracker field from being used
	// when onCreate never set it.
	if(Settings.getSettings(Speechlivetrial1.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled()==false){
		return;
	}
	
	// The category depends on a device check and the device model; the label depends on keyid. For
	// example keyid 2 gives "Pop-up", and 3 gives "Banner".
	String category = "PDR Android";
			if(PhilipsTabHost.JWD_Device()){
			if(Build.MODEL.equals("PSP2100"))
				category ="PDR SpeechAir2";
			else
				category ="PDR SpeechAir";
			}
	String action = "SL sign-up";
	String label = "";
	if(keyid==1)
		label = "Setting";
	else if(keyid==2)
		label = "Pop-up";
	else
		label = "Banner";
			
	// Sends one event with value 0 through the tracker saved in onCreate.
	t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(0).build());
}
/*
 * Function called by the UserLoginTask
 * 
 * This method closes the signup page in Speechlive trial
 */
private void close_trialActivity(){
	// Finishes this sign-up activity and, if one is open, the SpeechliveActivity held in that
	// class's static field.
	trial1.finish();
	if(SpeechliveActivity.instance!=null)
		SpeechliveActivity.instance.finish();
	
}

/**
 * Used when no subscription could be stored: it opens SpeechliveActivity again and finishes this
 * activity.
 */
private void returntoSpeechliveActivity(){
	
	Intent i = new Intent(getApplication(), SpeechliveActivity.class);
	startActivity(i);
	finish();	
	instance = null;
}

@Override
protected void onDestroy() {
	// Clears the static reference so the destroyed activity can no longer be reached through it.
	instance=null;
	super.onDestroy();
}

/**
 * Fetches the user's subscriptions in the background after sign-up. As an inner class it reads and
 * writes the activity's speechdrive, accounts and mAuthTask directly. It also acts as a dialog
 * click listener that stores the subscription at the tapped index.
 */
public class UserLoginTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnClickListener {

	/**
	 * Holds the exception from a failed fetch; doInBackground sets it before returning false.
	 */
	Exception getSubscirptionsException;
    
	@Override
	protected Boolean doInBackground(Void... params) {
		
		// accounts is reset before the call, so a failed fetch leaves an empty list, not an old
		// one.
		accounts=  new ArrayList<SDAccount>();
		try {
			BrokerCaller bc = new BrokerCaller(Speechlivetrial1.this);
			// Network call on the background thread, using the credentials that attemptLogin
			// saved.
			accounts = bc.getSubscriptions(speechdrive.getUsername(), speechdrive.getPwd());			
		} catch (ClientProtocolException protoex) {
			getSubscirptionsException = protoex;
			return false;
		} catch (IOException e) {
			getSubscirptionsException = e;
			return false;
		} catch (Exception e) {
			getSubscirptionsException = e;
			return false;
		}
		
		

		return true;
	
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		  // Both markers are cleared first, so a new attempt can run whatever the result.
		  mAuthTask = null;
		  mIsAuthTaskRunning = false;
		  // Cleared on every completion, success or not.
		  SpeechDriveActivity.speechlife_enabled = false;
         
         if (success) {
        	 
        	 // With no subscription, the sign-up screens close and SpeechliveActivity opens again.
        	 if (accounts.size() == 0){ //REST:getSubscriptions returned nothing. No active accounts in the system
        		 busySignup.setVisibility(View.GONE);
        		 close_trialActivity();
        		 returntoSpeechliveActivity();
        		 
        		 return;
        	 }
        	 // With exactly one, that subscription is stored and the service checks follow.
        	 if (accounts.size() == 1) //Only one active account | subscription in the system. Store the SpeechDrive settings in this account
        	 {
         			storeAccountAndFinishActivity(accounts.get(0));
         			
        	 }
        	 // With more than one, only the progress view is hidden here.
        	 if(accounts.size() > 1){ 
        		// Multiple active accounts | subscriptions
        		 busySignup.setVisibility(View.GONE);
        		 
        	 } 
        	 
         } else {
        	 
        	// A failed fetch returns to SpeechliveActivity the same way as an empty result.
        	busySignup.setVisibility(View.GONE);
        	close_trialActivity();
        	returntoSpeechliveActivity();	 
         }
		
         
         
    }

	@Override
	protected void onCancelled() {
		
		// Clears the markers so attemptLogin can start again after a cancel.
		mIsAuthTaskRunning = false;
		mAuthTask = null;
    
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the index of the tapped item and is used directly as an index into accounts.
		storeAccountAndFinishActivity(accounts.get(which));
		
	}
}

/**
 * Login form container looked up in onCreate.
 */
public View mLoginFormView;


public static final int Oesterreich = 15;
public static final int Danmark = 19;
public static final int Suomi = 20;
public static final int Australia = 1;
public static final int Sverige = 32;
public static final int South_Africa = 31;
public static final int Canada_English = 37;
public static final int United_Kingdom = 39;
public static final int Ireland = 40;
public static final int United_States = 38;
public static final int Deutschland = 35;
public static final int Canada_French = 36;
public static final int Belgium_Nederlands = 43;
public static final int Belgium_French = 42;
public static final int Luxemburg_Deutsch = 57;
public static final int Luxembourg_French = 58;
public static final int France = 48;
public static final int Italia = 50;
public static final int Nederland = 52;
public static final int Espana = 55;
	
/**
 * Returns the server country id of the current selection; while selectedcountryIndex is still -1,
 * ArrayList.get throws IndexOutOfBoundsException.
 */
public static int countryId(){
	
	return Countryisocode.get(selectedcountryIndex);
}
/**
 * Stops at the first digit found; null or empty text gives false.
 */
public final boolean containsDigit(String s){
	boolean containsDigit = false; 

	if(s==null || s.isEmpty()){
		
		return false;
	}
    for (char c : s.toCharArray()) {
			
    	// Each character overwrites the flag, so the break right after a true value is what keeps
    	// it true.
    	containsDigit=Character.isDigit(c);
    	
    	
   		if (containsDigit) {
            break;
        }
    }
	
    return containsDigit;
}

}
