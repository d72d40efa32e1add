/*
 * Lets the user either set up a dictation hub connection through a step-by-step wizard or edit an
 * existing one. onCreate loads any saved DictationHub. If one exists, it shows the edit layout,
 * whose fields are enabled according to isActive(). Edits are checked and saved when Back is
 * pressed, and the options menu switches activation on or off. If none exists, a ViewFlipper
 * wizard walks through a description, an EU residency choice, agreement checkboxes, email and
 * abbreviation entry, audio format and language, filling a temporary hub. The last step sends a
 * bundled welcome recording through HTTPSender and saves that hub only when the send reports
 * completion.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lansalix.R;
import com.lansalix.activities.TypefaceSpan;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.HTTPSender;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.ResultWrapperCompleteListener;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.exceptions.StorageException;
import com.lansalix.media.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

public class DictationHubActivity extends Activity {
	/**
	 * Non-null only when onCreate found a saved hub, or after a wizard send completes. onKeyDown
	 * and onPrepareOptionsMenu treat non-null as meaning the edit layout is showing.
	 */
	public DictationHub hub = null;

	//for opening URL
	private void openURL( String url) {
		// Hands the URL to whichever installed activity handles ACTION_VIEW. startActivity throws
		// ActivityNotFoundException if no activity can.
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	// fill 1st text
	private void customTextView1(TextView view) {
		// Each link span starts at the builder length minus the text just appended, so it covers
		// exactly that text. For example, a 30-character intro followed by a 12-character link
		// gives a span from 30 to 42. Each setSpan must run straight after its append, before the
		// next append changes the length.
		SpannableStringBuilder spanTxt = new SpannableStringBuilder(
				getString(R.string.kHubnewEUArgeement));

		spanTxt.append(getString(R.string.kHubnewEU_End_user));
		spanTxt.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openURL("https://www.vendor.example/speechexec-dictation-hub-eula");
			}
		}, spanTxt.length() - getString(R.string.kHubnewEU_End_user).length(),
				spanTxt.length(), 0);

		// The privacy link is added only in this agreement variant, which is shown on the
		// EU-resident path.
		spanTxt.append(getString(R.string.kHubnewEU_Privacy));
		spanTxt.setSpan(
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						openURL("https://www.vendor.example/speechexec-dictation-hub-privacy-policy/");
					}
				}, spanTxt.length()
						- getString(R.string.kHubnewEU_Privacy).length(),
				spanTxt.length(), 0);

		// font options:
		spanTxt.setSpan(new TypefaceSpan(this, "CentraleSans-Book.ttf"), 0,
				spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// text size options:
		spanTxt.setSpan(new RelativeSizeSpan(0.85f), 0, spanTxt.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// Without LinkMovementMethod the ClickableSpans never receive taps, and the links stay
		// inert.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Same layout of text as customTextView1, but with only the agreement link and no privacy
	 * link. Used when the user answers No to EU residency.
	 */
	private void customTextView2(TextView view) {
		SpannableStringBuilder spanTxt = new SpannableStringBuilder(
				getString(R.string.kHubnewEUArgeement2));

		spanTxt.append(getString(R.string.kHubnewEU_End_user));
		spanTxt.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openURL("https://www.vendor.example/speechexec-dictation-hub-eula");
			}
		}, spanTxt.length() - getString(R.string.kHubnewEU_End_user).length(),
				spanTxt.length(), 0);

		// font options:
		spanTxt.setSpan(new TypefaceSpan(this, "CentraleSans-Book.ttf"), 0,
				spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// text size options:
		spanTxt.setSpan(new RelativeSizeSpan(0.85f), 0, spanTxt.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}

	/**
	 * No clickable spans are added here; the movement method is set anyway, so the text behaves
	 * like the other two views.
	 */
	private void customTextView3(TextView view) {
		SpannableStringBuilder spanTxt = new SpannableStringBuilder(
				getString(R.string.kHubnewEUResident));

		// font options:
		spanTxt.setSpan(new TypefaceSpan(this, "CentraleSans-Book.ttf"), 0,
				spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// text size options:
		spanTxt.setSpan(new RelativeSizeSpan(0.85f), 0, spanTxt.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.more_dictationhub);

		// These three TextViews are never attached to a layout. They only hold styled text that
		// the wizard later copies into real views with getText().
		final TextView eulaAgreeText = new TextView(this);
		customTextView1(eulaAgreeText);
		final TextView eulaDeclineText = new TextView(this);
		customTextView2(eulaDeclineText);
		final TextView residentText = new TextView(this);
		customTextView3(residentText);

		final Settings settings = Settings.getSettings(this);

		// A null result means no hub has been saved yet, and that selects the setup wizard instead
		// of the edit form.
		hub = settings.getDictationHubDAO().getDictationHub();
		if (hub != null) {
			setContentView(R.layout.dictation_hub_edit);

			TextView tv = (TextView) findViewById(R.id.dictationhub_status);

			// The status text is shown only while the hub is inactive, matching the disabled
			// fields.
			if (hub.isActive()) {
				activateFields(true);
				tv.setVisibility(View.GONE);
			} else {
				activateFields(false);
				tv.setVisibility(View.VISIBLE);
			}

			((EditText) findViewById(R.id.dictationhub_edit_recipient_email)).setText(hub.getRecipientmail());
			((EditText) findViewById(R.id.dictationhub_edit_author_email)).setText(hub.getAuthormail());
			((EditText) findViewById(R.id.dictationhub_edit_author_abbreviation)).setText(hub.getAuthorabbreviation());

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.dictation_hub_soundformat, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = (Spinner) findViewById(R.id.dictationhub_edit_audioformat);
			spinner.setAdapter(adapter);
			// The saved format is preselected by matching its toString() against the array
			// entries, so the resource strings must equal those values exactly.
			spinner.setSelection(adapter.getPosition(hub.getSoundformat().toString()));

			adapter = ArrayAdapter.createFromResource(this, R.array.dictation_hub_languages, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner = (Spinner) findViewById(R.id.dictationhub_edit_language);
			spinner.setAdapter(adapter);
			// The language is matched by its localized display string rather than by index.
			spinner.setSelection(adapter.getPosition(getString(hub.getLanguage().getDisplayStringId())));
		} else {
			// Collects every wizard choice. It is written to storage only in the send-completion
			// callback.
			final DictationHub tmphub = new DictationHub();

			setContentView(R.layout.dictation_hub);

			// Shared navigation listeners. Each wizard page is one child of the flipper, so page
			// order in the layout decides where next and previous lead.
			final OnClickListener nextView = new OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.dictation_hub_viewflipper);
					flipper.showNext();
				}
			};

			final OnClickListener previousView = new OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.dictation_hub_viewflipper);
					flipper.showPrevious();
				}
			};

			final OnClickListener finishActivity = new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};

			final Button b1 = (Button) findViewById(R.id.dictationhub_screen1_yes);
			final Button b2 = (Button) findViewById(R.id.dictationhub_screen1_no);
			final WebView wv1 = (WebView) findViewById(R.id.dictationhub_screen1_text);

			b1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.dictation_hub_viewflipper);
					flipper.showNext();
				}
			});

			b2.setOnClickListener(finishActivity);

			// Loads the description as HTML with no base URL. readFile returns an empty string on
			// a read error, which leaves the page blank.
			wv1.loadDataWithBaseURL(null, readFile(R.raw.hubdesc), "text/html", "utf-8", null);

			final Button bEU1 = (Button) findViewById(R.id.dictationhub_screenEUCitizen_yes);
			final Button bEU2 = (Button) findViewById(R.id.dictationhub_screenEUCitizen_no);
			final TextView textEU1 = (TextView) findViewById(R.id.EUResident_text);

			// The residency question reuses the styled text built by customTextView3.
			textEU1.setText(residentText.getText());
			textEU1.setMovementMethod(LinkMovementMethod.getInstance());
			textEU1.setHighlightColor(Color.TRANSPARENT);
			textEU1.setTextSize(16F);
			textEU1.setTextColor(getResources().getColor(R.color.black));

			// The same EULA view is looked up again as a CheckBox further down, so the layout
			// element must be a CheckBox for that cast to succeed.
			final TextView agreement = (TextView) findViewById(R.id.EULA);
			final TextView Marketing = (TextView) findViewById(R.id.Marketing);


			// Yes puts the agreement text with both links on the next page and records EU
			// residency as true.
			bEU1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					agreement.setText(eulaAgreeText.getText());
					agreement.setMovementMethod(LinkMovementMethod.getInstance());
					agreement.setHighlightColor(Color.TRANSPARENT);
					Marketing.setText(R.string.kHubnewEUMarkiting);
					tmphub.setEUresident(true);
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.dictation_hub_viewflipper);
					flipper.showNext();
				}
			});

			// No puts the agreement text with only the agreement link and records EU residency as
			// false.
			bEU2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					agreement.setText(eulaDeclineText.getText());
					agreement.setMovementMethod(LinkMovementMethod.getInstance());
					agreement.setHighlightColor(Color.TRANSPARENT);
					Marketing.setText(R.string.kHubnewEUMarkiting);
					tmphub.setEUresident(false);
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.dictation_hub_viewflipper);
					flipper.showNext();
				}
			});

			final Button b3 = (Button) findViewById(R.id.dictationhub_screen_Continue);
			final Button Cancel = (Button) findViewById(R.id.dictationhub_screen_Cancel);
			final CheckBox screen_Agreement = (CheckBox) findViewById(R.id.EULA);
			final CheckBox screen_marketing = (CheckBox) findViewById(R.id.Marketing);

			b3.setOnClickListener(nextView);
			Cancel.setOnClickListener(finishActivity);

			// Continue is enabled only while the agreement box is checked. Its starting enabled
			// state comes from the layout.
			screen_Agreement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tmphub.setDHgdpr(screen_Agreement.isChecked());
					b3.setEnabled(screen_Agreement.isChecked());
				}
			});

			// Marketing consent is optional and only recorded; it never gates navigation.
			screen_marketing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tmphub.setDHmarketing(screen_marketing.isChecked());
				}
			});
			final Button b4 = (Button) findViewById(R.id.dictationhub_screen3_next);

			b4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Only the abbreviation is trimmed. The email inputs are checked and stored
					// exactly as typed.
					String inpRecipient = ((EditText) findViewById(R.id.dictationhub_recipient_email)).getText().toString();
					String inpAuthor = ((EditText) findViewById(R.id.dictationhub_author_email)).getText().toString();
					String inpAbbrev = ((EditText) findViewById(R.id.dictationhub_author_abbreviation)).getText().toString().trim();

					TextView tvRecipient = (TextView) findViewById(R.id.dictationhub_recipient_email_error);
					TextView tvAuthor = (TextView) findViewById(R.id.dictationhub_author_email_error);
					TextView tvAbbrev = (TextView) findViewById(R.id.dictationhub_author_abbreviation_error);

					// Every error label is set separately, so all invalid fields are flagged at
					// once and the page does not advance.
					if (inpRecipient.equals("") || !isValidEmailAddress(inpRecipient) || inpAuthor.equals("") || !isValidEmailAddress(inpAuthor) || inpAbbrev.equals("")) {
						if (inpRecipient.equals("") || !isValidEmailAddress(inpRecipient)) {
							tvRecipient.setVisibility(View.VISIBLE);
						} else {
							tvRecipient.setVisibility(View.GONE);
						}

						if (inpAuthor.equals("") || !isValidEmailAddress(inpAuthor)) {
							tvAuthor.setVisibility(View.VISIBLE);
						} else {
							tvAuthor.setVisibility(View.GONE);
						}

						if (inpAbbrev.equals("")) {
							tvAbbrev.setVisibility(View.VISIBLE);
						} else {
							tvAbbrev.setVisibility(View.GONE);
						}
					} else {
						// The values are copied into the temporary hub only after all three checks
						// pass.
						tmphub.setRecipientmail(inpRecipient);
						tmphub.setAuthormail(inpAuthor);
						tmphub.setAuthorabbreviation(inpAbbrev);

						ViewFlipper flipper = (ViewFlipper) findViewById(R.id.dictation_hub_viewflipper);

						tvRecipient.setVisibility(View.GONE);
						tvAuthor.setVisibility(View.GONE);

						flipper.showNext();
					}

				}
			});

			// The position chosen in this spinner is later used as an index into
			// getSoundformats(). The array resource must therefore list formats in the same order.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.dictation_hub_soundformat, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner = (Spinner) findViewById(R.id.dictationhub_audioformat_spinner);
			spinner.setAdapter(adapter);

			final Button b5 = (Button) findViewById(R.id.dictationhub_screen4_next);
			final Button b6 = (Button) findViewById(R.id.dictationhub_screen4_back);

			b5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewFlipper flipper = (ViewFlipper) findViewById(R.id.dictation_hub_viewflipper);
					Spinner spinner = (Spinner) findViewById(R.id.dictationhub_audioformat_spinner);
					// The selected position indexes directly into getSoundformats(). For example,
					// position 1 picks the second format in that array.
					tmphub.setSoundformat(tmphub.getSoundformats()[spinner.getSelectedItemPosition()]);
					flipper.showNext();
				}
			});

			b6.setOnClickListener(previousView);

			adapter = ArrayAdapter.createFromResource(this, R.array.dictation_hub_languages, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner = (Spinner) findViewById(R.id.dictationhub_language_spinner);
			spinner.setAdapter(adapter);

			final Button b7 = (Button) findViewById(R.id.dictationhub_screen5_connect);
			final Button b8 = (Button) findViewById(R.id.dictationhub_screen5_back);

			// getDisplayLanguage returns the language name in the device's own locale, for example
			// "Deutsch" on a German device. The spinner is preselected only if the array contains
			// that exact string, because getPosition returns -1 otherwise.
			Locale defaultLocale = Locale.getDefault();
			String localeLanguage = defaultLocale.getDisplayLanguage();
			int localePosition = adapter.getPosition(localeLanguage);
			if (localePosition >= 0) {
				spinner.setSelection(localePosition);
			}

			b7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Spinner spinner = (Spinner) findViewById(R.id.dictationhub_language_spinner);
					// The language index maps to getLanguages() in the same order as the language
					// array resource.
					tmphub.setLanguage(tmphub.getLanguages()[spinner.getSelectedItemPosition()]);
					// The hub is marked active before the send, so the copy saved on completion is
					// already active.
					tmphub.setActive(true);

					try {
						Settings settings = Settings.getSettings(DictationHubActivity.this);

						// Builds a dictation from the default worktype, author, delivery and
						// category, with the AMRNB sample rate and the global audio format.
						Dictation fDictation = new Dictation(
								settings.getWorktypeDAO().getDefaultWorktype(),
								settings.getAutorDAO().getDefaultAutor(),
								GlobalSettings.Samplerate.AMRNB,
								FileHelper.getDictationDirectory(DictationHubActivity.this).getAbsolutePath(),
								"WelcomeToSpeechExec",
								settings.getDeliveryDAO().getDefaultDelivery(),
								settings.getGlobalSettingsDAO().getGlobalSettings().getAudioFormat(),
								settings.getCategoryDAO().getDefaultCategory());

						fDictation.setTimestamp(new Date().getTime());

						try {
							// Copies the bundled welcome audio into the app's files directory,
							// under a name that includes the device id. If copying throws
							// IOException, setFile is skipped and the dictation is sent without
							// that file.
							String fileName = getFilesDir().getAbsolutePath() + File.separator + "WelcomeToSpeechExec-" + Settings.getSettings(DictationHubActivity.this).DEVICEID + ".mp3";
							File f = new File(fileName);
							InputStream inputStream = getResources().openRawResource(R.raw.welcometospeechexec);
							OutputStream outputStream = new FileOutputStream(f);
							byte buffer[] = new byte[inputStream.available()];
							inputStream.read(buffer);
							outputStream.write(buffer);

							outputStream.flush();
							inputStream.close();
							outputStream.close();

							fDictation.setFile(f);
						} catch (IOException e) {
						}

						// HTTPSender receives the temporary hub, so the send uses the wizard's
						// values even though nothing has been saved yet.
						new HTTPSender(DictationHubActivity.this, tmphub, null, new AsyncCallbackTask.AsyncTaskCompleteListener<ResultWrapperCompleteListener>() {
							@Override
							public void onTaskPreExecute(Boolean isChecked) {
							}

							@Override
							public void onTaskComplete(ResultWrapperCompleteListener results) {
								// Callbacks are posted through runOnUiThread so the Toast and the
								// save run on the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Once the hub is connected, plain email sending is
										// switched off, and the hub is saved for the first time.
										EmailSendCheck.setEmailSendingEnabled(DictationHubActivity.this, false);
										hub = tmphub;
										Settings.getSettings(DictationHubActivity.this).getDictationHubDAO().saveDictationHub(tmphub);
										Toast.makeText(DictationHubActivity.this, R.string.dictationhub_success, Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onException(final DisplayableException e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(DictationHubActivity.this, e.getStringID(), Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onSpeechliveAlert(Dictation dictation, int code) {
							}

							@Override
							public void onTaskUpdate(Dictation dictation) {
							}
						}).send(fDictation);
					} catch (StorageException e) {
						// Reached when reading defaults from Settings or resolving the dictation
						// directory fails, in which case no send is started.
						Toast.makeText(DictationHubActivity.this, e.getStringID(), Toast.LENGTH_SHORT).show();
					}

					// finish() runs as soon as the send has been started, not when it completes.
					// Success or failure is therefore reported by a Toast after the screen has
					// closed.
					finish();
				}
			});

			b8.setOnClickListener(previousView);
		}

		// This runs for both layouts. If an HTTP transfer is already running, the non-cancelable
		// dialog forces a choice: the positive button, labelled no, closes the screen; the
		// negative button, labelled yes, stops the transfer and stays.
		if (NotifiedDictationSender.ifHTTPSendActive()){
			AlertDialog.Builder builder = new AlertDialog.Builder(DictationHubActivity.this);
			builder.setTitle(getResources().getString(R.string.warning_sendbusyTile))
			.setMessage(getResources().getString(R.string.warning_sendbusybody))
			.setPositiveButton(R.string.no, new DialogInterface.OnClickListener (){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DictationHubActivity.this.finish();
				}
			}).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NotifiedDictationSender.breakHTTPTransfer();
				}
			}).setCancelable(false).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first Back press, and only in edit mode, where hub is non-null.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && hub != null) {
			String inpRecipient = ((EditText) findViewById(R.id.dictationhub_edit_recipient_email)).getText().toString();
			String inpAuthor = ((EditText) findViewById(R.id.dictationhub_edit_author_email)).getText().toString();
			String inpAbbrev = ((EditText) findViewById(R.id.dictationhub_edit_author_abbreviation)).getText().toString().trim();

			Spinner spinner = (Spinner) findViewById(R.id.dictationhub_edit_audioformat);
			// The spinner choices are applied to the in-memory hub before validation. They reach
			// storage only if the fields below pass.
			hub.setSoundformat(hub.getSoundformats()[spinner.getSelectedItemPosition()]);
			spinner = (Spinner) findViewById(R.id.dictationhub_edit_language);
			hub.setLanguage(hub.getLanguages()[spinner.getSelectedItemPosition()]);

			TextView tvRecipient = (TextView) findViewById(R.id.dictationhub_edit_recipient_email_error);
			TextView tvAuthor = (TextView) findViewById(R.id.dictationhub_edit_author_email_error);
			TextView tvAbbrev = (TextView) findViewById(R.id.dictationhub_edit_author_abbreviation_error);

			if (inpRecipient.equals("") || !isValidEmailAddress(inpRecipient) || inpAuthor.equals("") || !isValidEmailAddress(inpAuthor) || inpAbbrev.equals("")) {
				if (inpRecipient.equals("") || !isValidEmailAddress(inpRecipient)) {
					tvRecipient.setVisibility(View.VISIBLE);
				} else {
					tvRecipient.setVisibility(View.GONE);
				}

				if (inpAuthor.equals("") || !isValidEmailAddress(inpAuthor)) {
					tvAuthor.setVisibility(View.VISIBLE);
				} else {
					tvAuthor.setVisibility(View.GONE);
				}

				if (inpAbbrev.equals("")) {
					tvAbbrev.setVisibility(View.VISIBLE);
				} else {
					tvAbbrev.setVisibility(View.GONE);
				}

				// Returning true consumes Back, so the screen stays open until the inputs are
				// fixed.
				return (true);
			} else {
				hub.setRecipientmail(inpRecipient);
				hub.setAuthormail(inpAuthor);
				hub.setAuthorabbreviation(inpAbbrev);

				// Saved before falling through to super.onKeyDown, which then handles Back
				// normally.
				Settings.getSettings(this).getDictationHubDAO().saveDictationHub(hub);

				tvRecipient.setVisibility(View.GONE);
				tvAuthor.setVisibility(View.GONE);
				tvAbbrev.setVisibility(View.GONE);
			}
		}

		return (super.onKeyDown(keyCode, event));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every preparation, so it always offers the opposite of the
		// current active state. The wizard gets no items.
		menu.clear();

		if (hub != null) {
			if (hub.isActive()) {
				menu.add(Menu.NONE, R.id.dictationhub_deactivate, Menu.FIRST, R.string.dictationhub_deactivate);
			} else {
				menu.add(Menu.NONE, R.id.dictationhub_activate, Menu.FIRST, R.string.dictationhub_activate);
			}
		}

		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dictationhub_activate:
			hub.setActive(true);
			activateFields(true);
			Settings.getSettings(this).getDictationHubDAO().saveDictationHub(hub);
			// Activating disables plain email sending, while deactivating asks EmailSendCheck to
			// recompute email settings. Both branches save the hub immediately.
			EmailSendCheck.setEmailSendingEnabled(this, false);
			break;
		case R.id.dictationhub_deactivate:
			hub.setActive(false);
			activateFields(false);
			Settings.getSettings(this).getDictationHubDAO().saveDictationHub(hub);
			EmailSendCheck.updateEmailSettings(this);
			break;
		}

		return (super.onOptionsItemSelected(item));
	}

	/**
	 * Looks up views from the edit layout only, so it must be called after dictation_hub_edit has
	 * been set as the content view.
	 */
	public void activateFields(boolean active) {
		EditText editRecipient = (EditText) findViewById(R.id.dictationhub_edit_recipient_email);
		EditText editAuthor = (EditText) findViewById(R.id.dictationhub_edit_author_email);
		EditText editAbbrev = (EditText) findViewById(R.id.dictationhub_edit_author_abbreviation);
		Spinner editSoundformat = (Spinner) findViewById(R.id.dictationhub_edit_audioformat);
		Spinner editLanguage = (Spinner) findViewById(R.id.dictationhub_edit_language);
		TextView tvDetails = (TextView) findViewById(R.id.dictationhub_status);

		editRecipient.setEnabled(active);
		editAuthor.setEnabled(active);
		editAbbrev.setEnabled(active);
		editSoundformat.setEnabled(active);
		editLanguage.setEnabled(active);

		if (active) {
			tvDetails.setVisibility(View.GONE);
		} else {
			tvDetails.setVisibility(View.VISIBLE);
		}
	}

	public boolean isValidEmailAddress(String string) {
		if (!string.contains("@") || string.length() <= 2 || string.indexOf("@") <= 0 || string.indexOf("@") >= (string.length() - 1)) {
			return (false);
		}

		return (true);
	}

	/**
	 * Reads the raw resource line by line with the platform default charset and ends every line
	 * with '\n'. Any IOException yields an empty string.
	 */
	private String readFile(int resourceID) {
		BufferedReader buffReader = null;

		try {
			buffReader = new BufferedReader(new InputStreamReader(getResources().openRawResource(resourceID)));
			StringBuilder builder = new StringBuilder();
			String line;

			while ((line = buffReader.readLine()) != null) {
				builder.append(line).append('\n');
			}

			return (builder.toString());
		} catch (IOException e) {
			return ("");
		} finally {
			// The reader is closed in every case; a failure while closing is ignored, so it cannot
			// replace the returned text.
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
