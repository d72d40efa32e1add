/*
 * Signs a user in to a SpeechDrive account and stores the chosen subscription. onCreate fills the
 * email and password fields from the stored SpeechDrive bean. attemptLogin resets the bean's
 * account state, validates the input, saves the bean and starts UserLoginTask, which fetches the
 * user's subscriptions through BrokerCaller off the UI thread. When the task returns, zero
 * subscriptions show an error, one is stored directly and several open a picker;
 * storeAccountAndFinishActivity then saves the account and chains two regional service checks
 * before finishing with RESULT_OK. The mAuthTask reference keeps a second login from starting
 * while one runs, and mIsAuthTaskRunning blocks the Back key for the same span.
 */
package com.lansalix.activities.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.SDAccount;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.speechdrive.BrokerCaller;
import com.lansalix.communication.speechdrive.ReginalServiceCaller;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SpeechDriveLoginActivity extends Activity {
	private static final String[] DUMMY_CREDENTIALS = new String[] { "foo@example.com:hello", "bar@example.com:world" };

	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

	/**
	 * Non-null exactly while a login task is pending; attemptLogin returns early while it is set,
	 * and onPostExecute and onCancelled clear it.
	 */
	private UserLoginTask mAuthTask = null;
	private boolean mIsAuthTaskRunning = false;

	/**
	 * Filled by UserLoginTask.doInBackground and read on the UI thread in onPostExecute,
	 * chooseAccount and the picker's click handler.
	 */
	protected ArrayList<SDAccount> accounts;

	/**
	 * Loaded in onCreate and changed in place by attemptLogin and storeAccountAndFinishActivity;
	 * every save goes through saveSpeechDriveSettings.
	 */
	public SpeechDrive speechdrive = null;

	private EditText mEmailView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		// Stays -1 when the intent has no extras; a value of 1 makes the email field read-only, so
		// only the password can be changed.
		int key = -1;

		Typeface normal = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf");

		setContentView(R.layout.speech_drive_login);

		if (b != null)
			key = b.getInt("key");

		speechdrive = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();

		mEmailView = (EditText) findViewById(R.id.email);
		mEmailView.setTypeface(normal);
		mEmailView.setText(speechdrive.getUsername());

		if (key == 1) {
			mEmailView.setFocusable(false);
			mEmailView.setEnabled(false);
		}
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setText(speechdrive.getPwd());
		mEmailView.setTypeface(normal);
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Starts a login both for the keyboard's login action and for IME_NULL, which is
				// what a hardware Enter key reports.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		mLoginStatusMessageView.setTypeface(normal);
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				attemptLogin();
			}
		});

		mLoginFormView.setOnTouchListener(new View.OnTouchListener() {

			// Any touch on the form clears both field errors; returning false lets the touch
			// continue to the touched view.
			public boolean onTouch(View v, MotionEvent event) {
				mEmailView.setError(null);
				mPasswordView.setError(null);

				return false;
			}
		});

	}

	public void attemptLogin() {
		// A set task means a login is in flight, so a second tap or Enter press is ignored rather
		// than starting a parallel request.
		if (mAuthTask != null) {
			return;
		}

		// Every account-related field is cleared before validation, so a login that fails or finds
		// no subscription leaves no stale URL, account or session behind once the bean is saved.
		speechdrive.setUrl(null);
		speechdrive.setAccount(null);
		speechdrive.setAccountid(null);
		speechdrive.SessionInfo = null;
		speechdrive.setActive(false);
		speechdrive.setEnterpriseMobileService(false);
		speechdrive.setEnterpriseBrokerAddress(null);
		speechdrive.setTranscriptionServiceEnabledOnAccount(false);
		speechdrive.setTranscriptionServiceEnabledByUser(false);
		speechdrive.setTranscriptionMultiSpeaker(false);
		speechdrive.setNdevEnabledOnAccount(false);
		speechdrive.setNdevServiceEnabledByUser(false);

		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Username and password are taken exactly as typed, without trimming.
		speechdrive.setUsername(mEmailView.getText().toString());
		speechdrive.setPassword(mPasswordView.getText().toString());

		boolean cancel = false;
		View focusView = null;

		// The password is checked before the username so that, when both are invalid, focusView
		// ends on the email field; for example, an empty email with a three-character password
		// sets both errors and focuses the email.
		if (TextUtils.isEmpty(speechdrive.getPwd())) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (speechdrive.getPwd().length() < 5) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		if (TextUtils.isEmpty(speechdrive.getUsername())) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!speechdrive.getUsername().contains("@")) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			// The bean is saved before the request, so the entered credentials persist even if the
			// request fails; the progress view replaces the form before the task starts.
			saveSpeechDriveSettings();
			mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
			mIsAuthTaskRunning = true;
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}
	}

	protected void saveSpeechDriveSettings() {
		Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// Shows either the progress status or the form, never both at once.
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnClickListener {
		/**
		 * Holds the failure from getSubscriptions; onPostExecute shows its message on the password
		 * field when doInBackground returned false.
		 */
		Exception getSubscirptionsException;

		@Override
		protected Boolean doInBackground(Void... params) {

			// Reset to an empty list before the call, so a failed request never leaves
			// subscriptions from an earlier attempt.
			accounts = new ArrayList<SDAccount>();

			try {
				BrokerCaller caller = new BrokerCaller(SpeechDriveLoginActivity.this);
				accounts = caller.getSubscriptions(speechdrive.getUsername(), speechdrive.getPwd());
			} catch (ClientProtocolException e) {
				getSubscirptionsException = e;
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
			// Cleared first, so a retry is possible from any of the branches below.
			mAuthTask = null;
			mIsAuthTaskRunning = false;
			SpeechDriveActivity.speechlife_enabled = false;
			if (success) {
				// Exactly one of the three size branches applies; only the empty case restores the
				// form, because the other two lead to finishing the activity or to the picker
				// dialog.
				if (accounts.size() == 0) {
					showProgress(false);
					mPasswordView.setError(getString(R.string.error_no_account_found));
					mEmailView.requestFocus();
					return;
				}

				if (accounts.size() == 1) {
					storeAccountAndFinishActivity(accounts.get(0));
				}

				if (accounts.size() > 1) {
					chooseAccount();
				}

			} else {
				showProgress(false);
				mPasswordView.setError(getSubscirptionsException.getMessage());
				mPasswordView.requestFocus();
			}
		}

		protected void chooseAccount() {
			if (accounts.size() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SpeechDriveLoginActivity.this);
				// Dialog item positions match list indices, so onClick can look up
				// accounts.get(which) directly.
				CharSequence[] items = new CharSequence[accounts.size()];

				for (int i = 0; i < accounts.size(); i++) {
					items[i] = accounts.get(i).SubscriptionName;
				}

				builder.setTitle(getString(R.string.title_pick_account)).setItems(items, this);

				AlertDialog alert = builder.create();

				// Cancelling the picker closes the activity without setting a result; the bean
				// saved in attemptLogin then holds cleared account fields and active set to false.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});

				alert.show();
			}
		}

		@Override
		protected void onCancelled() {
			// Resets the same state as onPostExecute and brings the form back so the user can try
			// again.
			mIsAuthTaskRunning = false;
			mAuthTask = null;
			showProgress(false);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			storeAccountAndFinishActivity(accounts.get(which));
		}
	}

	/**
	 * Copies the chosen subscription's URL, name, id and session into the bean, marks it active
	 * and resets the service flags to false before saving.
	 */
	public void storeAccountAndFinishActivity(SDAccount chosenaccount) {
		speechdrive.setUrl(chosenaccount.RegionalServiceBaseUrl);
		speechdrive.setAccount(chosenaccount.SubscriptionName);
		speechdrive.setAccountid(chosenaccount.SubscriptionId);
		speechdrive.SessionInfo = chosenaccount.SessionInfo;
		speechdrive.setActive(true);
		speechdrive.setTranscriptionServiceEnabledOnAccount(false);
		speechdrive.setTranscriptionServiceEnabledByUser(false);
		speechdrive.setTranscriptionMultiSpeaker(false);
		speechdrive.setNdevEnabledOnAccount(false);
		speechdrive.setNdevServiceEnabledByUser(false);

		saveSpeechDriveSettings();

		// Set send mail checkbox to false
		EmailSendCheck.setEmailSendingEnabled(SpeechDriveLoginActivity.this, false);

		// Check if transcription service is enabled on the account
		ReginalServiceCaller.BeginCheckAndSetTranscriptionServiceEnabled(
				SpeechDriveLoginActivity.this, false,  new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {
					@Override
					public void onTaskPreExecute(Boolean taskid) {
					}

					@Override
					public void onTaskUpdate(Dictation dictation) {
					}

					@Override
					public void onSpeechliveAlert(Dictation dictation, int reason) {

					}

					@Override
					public void onTaskComplete(Boolean result) {
						// The NDEV check starts only after the transcription check completes, so
						// the two requests run one after the other; the transcription check's own
						// result is not read here.
						ReginalServiceCaller.BeginCheckAndSetNdevServiceEnabled(
								SpeechDriveLoginActivity.this, false, new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {
									@Override
									public void onTaskPreExecute(Boolean taskid) {
									}

									@Override
									public void onTaskUpdate(Dictation dictation) {
									}

									@Override
									public void onSpeechliveAlert(Dictation dictation, int reason) {

									}

									@Override
									public void onTaskComplete(Boolean result) {

										// The NDEV result is set on the in-memory bean after the
										// save above; the activity then returns RESULT_OK with a
										// "keyName" extra of "OK" to its caller.
										speechdrive.setNdevEnabledOnAccount(result);
										Intent intent = new Intent();
										intent.putExtra("keyName", "OK");
										setResult(RESULT_OK, intent);
										finish();
									}

									@Override
									public void onException(DisplayableException e) {
									}
								});
					}

					@Override
					public void onException(DisplayableException e) {
					}
				});
	}

	/**
	 * Returns false for null; otherwise the whole sequence must match Android's EMAIL_ADDRESS
	 * pattern, since matches() tests the full input.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {

			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}

	}

	@Override
	public void onBackPressed() {
		// While a login request runs, Back is swallowed so the activity is not left mid-request;
		// onPostExecute and onCancelled clear the flag.
		if (!mIsAuthTaskRunning) {
			super.onBackPressed();
		}
	}
}
