/*
 * Collects e-mail and password, asks the broker in the background for the user's subscriptions,
 * and stores the chosen subscription as the active enterprise service. attemptLogin clears the
 * service's account state, checks the fields, saves the credentials and starts UserLoginTask.
 * onPostExecute then shows an error, takes a single subscription directly, or lets the user pick
 * one in a dialog. storeAccountAndFinishActivity saves that account and runs two service checks
 * one after the other, closing with RESULT_OK after the second. When the activity is started for
 * the app proxy, an Active Directory sign-in runs first and its token and user are kept in
 * GlobalSettings.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.activities.ActiveDirectorySsoActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.SDAccount;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.speechdrive.BrokerCaller;
import com.lansalix.communication.speechdrive.ReginalServiceCaller;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;

import java.util.ArrayList;

/**
 * Login to the enterprise mobile service: the user's credentials are checked by the enterprise
 * broker (the broker address stored with the service), the subscription is chosen, and the
 * service is stored active with it. Behind an Azure app proxy the user first signs in to Active
 * Directory; the token then goes with every request. Returns RESULT_OK once stored.
 */
public class EnterpriseLoginActivity extends Activity {

	/**
	 * Boolean extra set by newIntent; when true, the Active Directory sign-in starts on first
	 * creation.
	 */
	private static final String EXTRA_APP_PROXY = "EXTRA_APP_PROXY";
	private static final int REQUEST_AD_SSO = 1;

	/**
	 * The service being edited: it is loaded from the DAO or newly made, changed in place and
	 * written back by saveEnterpriseMobileService.
	 */
	private SpeechDrive enterprisemobileservice;
	/**
	 * Filled by the background task and read on the UI thread by onPostExecute and by the dialog's
	 * onClick, whose index maps to this list.
	 */
	private ArrayList<SDAccount> accounts;
	/**
	 * Non-null while a login runs; attemptLogin returns early then, so repeated taps start no
	 * second request.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * Blocks the back key during a request; it is cleared together with mAuthTask on completion or
	 * cancel.
	 */
	private boolean mIsAuthTaskRunning = false;

	private EditText mEmailView;
	private EditText mPasswordView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	public static Intent newIntent(boolean useAppProxy, Context context) {
		Intent intent = new Intent(context, EnterpriseLoginActivity.class);
		intent.putExtra(EXTRA_APP_PROXY, useAppProxy);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech_drive_login);

		enterprisemobileservice = Settings.getSettings(this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
		// Without a stored service a new one is used, and the fields start from its values.
		if (enterprisemobileservice == null)
			enterprisemobileservice = new SpeechDrive();

		mEmailView = (EditText) findViewById(R.id.email);
		// The stored credentials are prefilled, so a new login attempt needs no retyping.
		mEmailView.setText(enterprisemobileservice.getUsername());
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setText(enterprisemobileservice.getPwd());
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Both the IME action with the login id and a plain Enter (IME_NULL) start the
				// login; any other action is left to the default handling by returning false.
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
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				attemptLogin();
			}
		});

		// Runs only on first creation, so a recreated activity does not start the sign-in again;
		// it is also skipped unless the authority URL, the resource URL and the client id are all
		// filled in.
		if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_APP_PROXY, false)) {
			GlobalSettings gs = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
			if (!TextUtils.isEmpty(gs.getAdAuthorityUrl()) && !TextUtils.isEmpty(gs.getAdResourceUrl())
					&& !TextUtils.isEmpty(gs.getAdClientId())) {
				ActiveDirectorySsoActivity.startForResult(gs.getAdAuthorityUrl(), gs.getAdResourceUrl(),
						gs.getAdClientId(), this, REQUEST_AD_SSO);
			}
		}
	}

	/**
	 * Result of the Active Directory sign-in: the token and user are stored; without them the
	 * proxy cannot be passed, so the login ends.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_AD_SSO)
			return;
		// Both the success code and the result data are needed to read the token and the user id.
		if (resultCode == ActiveDirectorySsoActivity.RESULT_SUCCESS && data != null) {
			GlobalSettingsDAO dao = Settings.getSettings(this).getGlobalSettingsDAO();
			GlobalSettings gs = dao.getGlobalSettings();
			gs.setAdToken(ActiveDirectorySsoActivity.getTokenFromResult(data));
			gs.setAdUserId(ActiveDirectorySsoActivity.getUserIdFromResult(data));
			dao.saveGlobalSettings(gs);
		} else {
			// Any other outcome, including the user backing out of the sign-in, closes this screen
			// as cancelled.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void attemptLogin() {
		// A request is already running; its result will decide the outcome.
		if (mAuthTask != null)
			return;

		// the service stays inactive until a subscription is stored
		enterprisemobileservice.setUrl(null);
		enterprisemobileservice.setAccount(null);
		enterprisemobileservice.setAccountid(null);
		enterprisemobileservice.SessionInfo = null;
		enterprisemobileservice.setActive(false);
		enterprisemobileservice.setEnterpriseMobileService(true);
		// The service flags are cleared so that none from a previous account carries over to the
		// new login.
		enterprisemobileservice.setTranscriptionServiceEnabledOnAccount(false);
		enterprisemobileservice.setTranscriptionServiceEnabledByUser(false);
		enterprisemobileservice.setTranscriptionMultiSpeaker(false);
		enterprisemobileservice.setNdevEnabledOnAccount(false);
		enterprisemobileservice.setNdevServiceEnabledByUser(false);

		// Errors from the last attempt are removed before the fields are checked again.
		mEmailView.setError(null);
		mPasswordView.setError(null);
		enterprisemobileservice.setUsername(mEmailView.getText().toString());
		enterprisemobileservice.setPassword(mPasswordView.getText().toString());

		View focusView = null;
		// The password is checked first and the user name second, so when both are empty both
		// fields show the error and focus lands on the e-mail field.
		if (TextUtils.isEmpty(enterprisemobileservice.getPwd())) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
		}
		if (TextUtils.isEmpty(enterprisemobileservice.getUsername())) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}

		// Saved before the request, so the entered credentials and the inactive state are stored
		// even if the login then fails.
		saveEnterpriseMobileService();
		mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
		showProgress(true);
		// Set before execute so that the back key is already blocked when the task starts.
		mIsAuthTaskRunning = true;
		mAuthTask = new UserLoginTask();
		mAuthTask.execute((Void) null);
	}

	private void saveEnterpriseMobileService() {
		Settings.getSettings(this).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(enterprisemobileservice);
	}

	private void showProgress(boolean show) {
		// The form and the progress view are swapped, so only one of them is visible at a time.
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Asks the enterprise broker for the subscriptions of the entered credentials; a failure keeps
	 * its exception for the message.
	 */
	private class UserLoginTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnClickListener {
		/**
		 * Set only where doInBackground returns false, and read in onPostExecute for the error
		 * text.
		 */
		private Exception failure;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reset first, so a failed call leaves an empty list rather than the list of an
			// earlier attempt.
			accounts = new ArrayList<SDAccount>();
			try {
				// The broker address comes from the stored service, not from the form.
				BrokerCaller caller = new BrokerCaller(EnterpriseLoginActivity.this,
						enterprisemobileservice.getEnterpriseBrokerAddress());
				accounts = caller.getSubscriptions(enterprisemobileservice.getUsername(),
						enterprisemobileservice.getPwd());
			} catch (Exception e) {
				// Any exception, whether from the network or from the broker, fails the attempt.
				failure = e;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Cleared first, so every branch below leaves the user able to try again.
			mAuthTask = null;
			mIsAuthTaskRunning = false;
			if (!success) {
				showProgress(false);
				mPasswordView.setError(failure.getMessage());
				mPasswordView.requestFocus();
			} else if (accounts.size() == 0) {
				showProgress(false);
				mPasswordView.setError(getString(R.string.error_no_account_found));
				mEmailView.requestFocus();
			} else if (accounts.size() == 1) {
				// A single subscription is taken without asking.
				storeAccountAndFinishActivity(accounts.get(0));
			} else {
				// With two or more subscriptions, the dialog lists SubscriptionName in list order,
				// so the clicked index "which" selects the same element in onClick.
				CharSequence[] items = new CharSequence[accounts.size()];
				for (int i = 0; i < accounts.size(); i++)
					items[i] = accounts.get(i).SubscriptionName;
				AlertDialog alert = new AlertDialog.Builder(EnterpriseLoginActivity.this)
						.setTitle(getString(R.string.title_pick_account)).setItems(items, this).create();
				// Cancelling the choice closes the screen without setting a result, which the
				// caller receives as RESULT_CANCELED; the service stays saved as inactive.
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
			// Undoes what attemptLogin set up, so the form returns and a new attempt is possible.
			mIsAuthTaskRunning = false;
			mAuthTask = null;
			showProgress(false);
		}

		public void onClick(DialogInterface dialog, int which) {
			// "which" is the position in items, which was built from accounts in the same order.
			storeAccountAndFinishActivity(accounts.get(which));
		}
	}

	/**
	 * Stores the chosen subscription as the active enterprise service, then asks which services
	 * (transcription, speech recognition) the account has, and closes with RESULT_OK.
	 */
	private void storeAccountAndFinishActivity(SDAccount chosenaccount) {
		// The regional service URL, the subscription name, the id and the session info of the
		// chosen subscription become the service's own.
		enterprisemobileservice.setUrl(chosenaccount.RegionalServiceBaseUrl);
		enterprisemobileservice.setAccount(chosenaccount.SubscriptionName);
		enterprisemobileservice.setAccountid(chosenaccount.SubscriptionId);
		enterprisemobileservice.SessionInfo = chosenaccount.SessionInfo;
		enterprisemobileservice.setActive(true);
		enterprisemobileservice.setEnterpriseMobileService(true);
		// Saved before the checks start, so the active account stays stored even if the checks
		// never complete.
		saveEnterpriseMobileService();

		// Storing an enterprise account switches sending by e-mail off.
		EmailSendCheck.setEmailSendingEnabled(this, false);

		// The second check starts only from the first one's onTaskComplete, so the two checks run
		// strictly one after the other; the other callbacks do nothing.
		ReginalServiceCaller.BeginCheckAndSetTranscriptionServiceEnabled(this, true,
				new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {
					public void onTaskPreExecute(Boolean taskid) {
					}

					public void onTaskUpdate(Dictation dictation) {
					}

					public void onSpeechliveAlert(Dictation dictation, int reason) {
					}

					public void onException(DisplayableException e) {
					}

					public void onTaskComplete(Boolean result) {
						ReginalServiceCaller.BeginCheckAndSetNdevServiceEnabled(EnterpriseLoginActivity.this, true,
								new AsyncCallbackTask.AsyncTaskCompleteListener<Boolean>() {
									public void onTaskPreExecute(Boolean taskid) {
									}

									public void onTaskUpdate(Dictation dictation) {
									}

									public void onSpeechliveAlert(Dictation dictation, int reason) {
									}

									public void onException(DisplayableException e) {
									}

									public void onTaskComplete(Boolean result) {
										// RESULT_OK is set only once the second check has
										// completed.
										setResult(RESULT_OK);
										finish();
									}
								});
					}
				});
	}

	@Override
	public void onBackPressed() {
		// While a request runs, the back key does nothing, so the screen cannot close with the
		// task still pending.
		if (!mIsAuthTaskRunning)
			super.onBackPressed();
	}
}
