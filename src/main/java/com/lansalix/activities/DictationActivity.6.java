package com.lansalix.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.customizeProgressbar;
import com.lansalix.promotion.Qsg_change_name;
import com.lansalix.promotion.Qsg_first_recording;
import com.bramero.SaUmsManager;
import com.bramero.switchled.SwitchLed;
import java.util.List;

public class DictationActivity extends AppCompatActivity implements
		AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>,
		OptionsMenuFunctionality {

	private static Boolean imm1created = false;

	private static boolean activityplayactive;
	public static boolean dictationActivity_active = false;

	int FlashLedNumber = 0;

	boolean beendeDauerlastMitStopstate = false;

	public Dictation dictation;

	/**
	 * Token from SpeechAir_prohibitMSC. It is static, so it outlives this instance until pause()
	 * releases it.
	 */
	private static long prohibitID_play;
	private static boolean startplaybackbusy;

	GlobalSettings globsettings;

	private EditText lefttext;
	private TextView middletext, righttext;
	private ToggleButton recordbutton;
	private ToggleButton playbutton;
	private ImageButton windbutton, rewindbutton;
	private ImageButton indexbutton;
	private ImageButton deletepartialbutton;
	private TextView infoline1, infoline2, infoline3, infoline4;

	private ImageButton car_send_button;
	private ImageButton car_next_button;

	private ImageButton recordbutton_car;
	public customizeProgressbar RecProgressBar;

	private boolean RecordPause;
	private boolean broadcasting;
	private boolean first_start_qsg_1_2;

	public static MediaService mediaservice;
	public static VisualizerView visualizerview;
	private static EditText editText1;
	private static InputMethodManager imm1;
	public static int tastenposition = 0;

	/**
	 * Selection indices for showInfoLine, one per line, each 0..21.
	 */
	private int[] fourInfoLines = new int[4]; // Welche 4 Infos sind gerade
												// ausgewählt?

	public static int CurrentState = 1;

	public int EditMode2;

	public void pause() {
		// Screen keep-on is dropped only with dimming enabled and outside car mode.
		if (getDisplayDimming(this) && getCarMode(this)==false) {
			set_keepscreen(false);
		}

		if (getCarMode(this)) {
			this.recordbutton_car.setEnabled(false);
			this.car_next_button.setEnabled(false);
			this.car_send_button.setEnabled(false);

			RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.dictationview);
			myLayout.setBackgroundResource(R.drawable.background);

			this.recordbutton_car.setVisibility(View.VISIBLE);
			recordbutton_car.setBackground(getResources().getDrawable(
					R.drawable.carmode_recordsymbol));
		}

		broadcasting = false;
		RecProgressBar.setVisibility(false, 0);

		if (getCarMode(this)==false) {
			recordbutton.setEnabled(false);
			playbutton.setEnabled(false);
			windbutton.setEnabled(false);
			rewindbutton.setEnabled(false);
		}

		sendWidgetMsg("StopState");

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				if (DictationActivity.mediaservice != null) {
					if (DictationActivity.mediaservice.getRecorder()
							.isRecording()) {
						DictationActivity.mediaservice.getRecorder()
								.pauseRecording();
						// RecordPause tells onPostExecute which medium was paused. True means
						// recording was paused, and the button, tab and mass-storage restore is
						// skipped. If neither was active, the value from the previous pause is
						// kept.
						RecordPause = true;
					}
					if (DictationActivity.mediaservice.getPlayer()
							.isPlaying()) {
						DictationActivity.mediaservice.getPlayer()
								.pausePlayback();
						RecordPause = false;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (speechPadDevice()) {
					if (Qsg_first_recording.start_record_air) {
						Qsg_first_recording.start_record_air = false;
						Intent intent = new Intent().setClass(
								DictationActivity.this,
								Qsg_change_name.class);
						startActivity(intent);
					}
				} else {
					if (first_start_qsg_1_2) {
						first_start_qsg_1_2 = false;
						Intent intent = new Intent().setClass(
								DictationActivity.this,
								Qsg_change_name.class);
						startActivity(intent);
					}
				}
				setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
				setTimeTextColor(null);
				// Only after playback, or when nothing was running. This releases the mass-storage
				// block taken in startPlayback() with the same prohibitID_play.
				if (!RecordPause) {
					setButtonafterPause();
					activityplayactive = false;
					startplaybackbusy = false;

					if (speechPadDevice()) {
						deletepartialbutton
								.setBackgroundResource(R.drawable.btn_cut_active_sa);
					} else {
						deletepartialbutton
								.setBackgroundResource(R.drawable.btn_cut_active);
					}

					if (PhilipsTabHost.JWD_Device()) {
						SaUmsManager um = (SaUmsManager) getSystemService("saumsservice");
						um.SpeechAir_allowMSC(prohibitID_play);
					}
				}
				lefttext.setEnabled(true);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] { null, null, null });
	}

	void setButtonafterPause() {
		// Play, wind and rewind are enabled only for a loaded dictation with recorded time.
		boolean dictvalid = dictation != null && dictation.getDictTime() > 0;
		playbutton.setEnabled(dictvalid);
		windbutton.setEnabled(dictvalid);
		rewindbutton.setEnabled(dictvalid);
		if (getCarMode(this)) {
			PlayWindRewind_ButtonVisible(false);
			recordbutton_car.setEnabled(true);
		} else {
			PhilipsTabHost.enable();
			recordbutton.setEnabled(true);
		}
		enableIcons(true);
		visualizerview.setVisibility(true);
	}

	public void startPlayback() {
		// Refuse before any state changes, so a dictation under a different key never disables the
		// buttons.
		if (dictation.getUseEncryption()
				&& !dictation.getEncryptionKey().equals(
						GlobalSettings.getEncryptionKey())) {
			Toast.makeText(this, R.string.encryptionerror, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		playbutton.setEnabled(false);
		PhilipsTabHost.disable();
		if (PhilipsTabHost.JWD_Device()) {
			SaUmsManager um = (SaUmsManager) getSystemService("saumsservice");
			// The returned ID must be kept until pause() passes it to SpeechAir_allowMSC. Another
			// startPlayback before that overwrites it.
			prohibitID_play = um.SpeechAir_prohibitMSC(getPackageName());
		}

		activityplayactive = true;
		startplaybackbusy = true;

		// Widget aktualisieren:
		DictationActivity.this.sendWidgetMsg("PlayState");

		if (speechPadDevice()) {
			deletepartialbutton
					.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
		} else {
			deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
		}

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			DisplayableException e;

			@Override
			protected Void doInBackground(final Void... params) {
				try {
					mediaservice.setDictation(dictation);
					mediaservice.getPlayer().seekTo(
							visualizerview.getPosMSec());
					if (mediaservice != null) {
						mediaservice.getPlayer().startPlayback();
					}
				} catch (DisplayableException e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (e != null) {
					Toast.makeText(DictationActivity.this, e.getStringID(),
							Toast.LENGTH_SHORT).show();
					startplaybackbusy = false;
					// Undo the toggle the user's tap made, so the button shows "not playing" again
					// after the failure.
					playbutton.toggle();
					if (!getCarMode(DictationActivity.this)) PhilipsTabHost.enable();
				} else {
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					playbutton.setEnabled(true);
					windbutton.setEnabled(true);
					rewindbutton.setEnabled(true);
					PhilipsTabHost.disable();
					recordbutton.setEnabled(false);
					enableIcons(false);
					if (getCarMode(DictationActivity.this)) 					
						PlayWindRewind_ButtonVisible(false);
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Farbe ändern, je nach Einfüge-Modus:
	private void setTimeTextColor(Recorder.RecordMode additionalMode) {
		int textcolor;
		// Every mode, including the null that pause() passes, yields white.
		if (additionalMode == Recorder.RecordMode.OVERRIDE)
			textcolor = getResources().getColor(R.color.white);
		else if (additionalMode == Recorder.RecordMode.INSERT)
			textcolor = getResources().getColor(R.color.white);
		else if (additionalMode == Recorder.RecordMode.APPEND)
			textcolor = getResources().getColor(R.color.white);
		else
			textcolor = getResources().getColor(R.color.white);

		lefttext.setTextColor(textcolor);
		middletext.setTextColor(textcolor);
		righttext.setTextColor(textcolor);
	}

	private boolean canChangeDictate() {
		return !isWorking() && dictation != null;
	}

	// Prüfung, ob das Diktat das aufgerufen wurde überhaupt Aufnahmezeit hat:
	public boolean isDictateOfLengthNull() {
		// A missing dictation counts as zero length.
		if (dictation == null)
			return true;
		if (dictation.getDictTime() == 0)
			return true;
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return createOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onOptionsMenuItemSelected(item);
	}

	// AsyncTask<Dictation...>:
	@Override
	public void onTaskComplete(List<Dictation> dictations) {
		// Each result is saved. dictation ends as the last one in the list, and an empty list
		// leaves it unchanged.
		for (Dictation updatedDictation : dictations) {
			Dictations dict = Dictations.getInstance(this);
			dict.saveDictation(updatedDictation);
			this.dictation = updatedDictation;
		} // for
	}

	// AsyncTask<Dictation...>:
	@Override
	public void onException(final DisplayableException e) {
		// The toast is posted to the UI thread whichever thread reports the exception.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DictationActivity.this, getText(e.getStringID()),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		SpannableString s = new SpannableString(getString(R.string.no_items));
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);

		// Only car mode has real items. Otherwise a grayed "no items" submenu stands in.
		if (this.getCarMode(this)) {
			final MenuInflater inflater = this.getMenuInflater();
			inflater.inflate(R.menu.items_actionbar_carmode, menu);
		} else {
			menu.addSubMenu(s);
		}
		return true;
	}

	@Override
	public boolean onOptionsMenuItemSelected(MenuItem item) {
		// Any item leaves car mode except on a speechpad device. The selection is always reported
		// as handled.
		if (speechPadDevice() == false)
			carModeOff();
		return true;
	}

	public Window getWindowFromOtherClass()

	{
		return PhilipsTabHost.getWindowfromPhilipsTabHost();

	}

	public float getBrightnessFromOtherClass()

	{
		return PhilipsTabHost.getSystemBrightness();

	}

	public static EditText getEditText() {
		return editText1;
	}

	public static InputMethodManager getInpMethodMgr() {
		return imm1;
	}

	public static Boolean getImmCreated() {
		return imm1created;
	}

	public void LedGreen(boolean vel_on) {
		if (!PhilipsTabHost.JWD_Device())
			return;

		if (getSpeechpadSimulation(DictationActivity.this))
			return;

		if (vel_on) {
			SwitchLed.turnOnGreenLED();
		} else {
			SwitchLed.turnOffGreenLED();
		}
	}

	public void LedRed(boolean vel_on) {
		if (!PhilipsTabHost.JWD_Device())
			return;

		if (getSpeechpadSimulation(DictationActivity.this))
			return;

		if (vel_on) {
			SwitchLed.turnOnRedLED();
		} else {
			SwitchLed.turnOffRedLED();
		}
	}

	public void LedRedOrGreen(boolean vel_on) {
		// EditMode2 0 uses green and any other value uses red. The other LED is switched off so
		// only one is lit.
		if (EditMode2 == 0) {
			LedGreen(vel_on);
			LedRed(false);
		} else {
			LedRed(vel_on);
			LedGreen(false);
		}
	}

	public void LedsOff()
	{
		LedGreen(false);
		LedRed(false);
		FlashLedNumber = 0;
	}

	void LedFlashRedOrGreen()
	{
		// FlashLedNumber 1 flashes green, 2 flashes red, and 0 (from LedsOff) flashes nothing.
		if (EditMode2 == 0)
			FlashLedNumber = 1;
		else
			FlashLedNumber = 2;
	}

	void update_Indexbutton_Editbutton_Leds_Sliderpos(int p) {
		if (Keys.DauerlastStarted) {
			Keys.setDauerlastStepStarttime();
			// End the Dauerlast run once, in stop state 1, when requested. The flag is cleared
			// before toggling so the next update does not toggle it back.
			if (isStop() && DictationActivity.CurrentState == 1
					&& beendeDauerlastMitStopstate) {
				beendeDauerlastMitStopstate = false;
				Keys.DauerlastOnOff();
			}
		}

		showIndexButton();
		showEditmodeSelectedState();
		if (DictationActivity.dictationActivity_active) {
			// State 4 keeps an LED steadily on, state 3 sets a flash, and every other state turns
			// both off. This happens only while the activity is active.
			if (DictationActivity.CurrentState == 4) {
				FlashLedNumber = 0;
				LedRedOrGreen(true);
			} else if (DictationActivity.CurrentState == 3) {
				LedFlashRedOrGreen();
			} else {
				LedsOff();
			}
		}

		showSliderPosition(tastenposition);
	}

	/**
	 * Return the first checked author's name, or null if none is checked.
	 */
	String getDefaultAuthorName(Context ctx) {
		// default is the Autor with the checkbox
		for (Autor a : Settings.getSettings(ctx).getAutorDAO().getAutors()) {
			if (a.getChecked()) {
				return a.getName();
			}
		}

		return null;
	}

	/**
	 * Return the author at zero-based position i, or null when i is negative or past the end.
	 */
	Autor getAuthor(Context ctx, int i) {
		int c = 0;

		// the Autor at position i in the list
		for (Autor a : Settings.getSettings(ctx).getAutorDAO().getAutors()) {
			if (c == i) {
				return a;
			}
			c++;
		}

		return null;
	}

	/**
	 * True only with the test switch on and an empty value, so the placeholder label is shown
	 * instead. s must not be null.
	 */
	boolean TestAnzeigen(String s) {
		if (getTestSwitch(this) && s.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * which must be 0..3 and auswahl 0..21. Auswahl 21 and any negative value match no case and
	 * give an empty line. A negative which sets no line at all.
	 */
	void showInfoLine(int which, int auswahl) {
		if (which >= 4)
			return;
		if (auswahl >= 22)
			return;

		// Views are not bound yet, so there is nothing to fill.
		if (infoline1 == null)
			return;

		if (dictation == null) {
			infoline1.setText("");
			infoline2.setText("");
			infoline3.setText("");
			infoline4.setText("");
			return;
		}

		String txt = "";
		String name = "";

		switch (auswahl) {
		case 0:
			txt = "[Author: ]";
			name = dictation.getAutor().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 1:
			txt = "[Worktype: ]";
			name = dictation.getWorktype().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 2:
			txt = "[Category: ]";
			name = dictation.getCategory().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 3:
			txt = "[CustAttr1: ]";
			name = dictation.getAttribute(0);
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 4:
			name = dictation.getAttribute(1);
			break;
		case 5:
			name = dictation.getAttribute(2);
			break;
		case 6:
			name = dictation.getAttribute(3);
			break;
		case 7:
			name = dictation.getAttribute(4);
			break;

		case 8:
			name = dictation.bcString;
			break;

		case 9:
			txt = "[Comment: ]";
			name = dictation.getComment();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 10:
			// Here the placeholder replaces the label, not the name. After trimming it becomes
			// "[DatalistCol1]: ".
			txt = dictation.getListColumnUsage(0);
			name = dictation.getListColumnContent(0);
			if (TestAnzeigen(name))
				txt = "[DatalistCol1]";
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;
		case 11:
			txt = dictation.getListColumnUsage(1);
			name = dictation.getListColumnContent(1);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;
		case 12:
			txt = dictation.getListColumnUsage(2);
			name = dictation.getListColumnContent(2);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 13:
			txt = dictation.getListColumnUsage(3);
			name = dictation.getListColumnContent(3);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 14:
			txt = dictation.getListColumnUsage(4);
			name = dictation.getListColumnContent(4);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 15:
			txt = dictation.getListColumnUsage(5);
			name = dictation.getListColumnContent(5);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 16:
			txt = dictation.getListColumnUsage(6);
			name = dictation.getListColumnContent(6);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 17:
			txt = dictation.getListColumnUsage(7);
			name = dictation.getListColumnContent(7);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 18:
			txt = dictation.getListColumnUsage(8);
			name = dictation.getListColumnContent(8);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 19:
			txt = dictation.getListColumnUsage(9);
			name = dictation.getListColumnContent(9);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 20:
			txt = "[Delivery: ]";
			name = dictation.getDelivery().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		}

		// name must not be null here. Every case leaves it non-null only if the getters do.
		if (name.length() == 0)
			name = "";
		// Labels are shown only with the test switch on. Otherwise only the value appears.
		if (!getTestSwitch(this))
			txt = "";
		if (which == 0)
			infoline1.setText(txt + name);
		else if (which == 1)
			infoline2.setText(txt + name);
		else if (which == 2)
			infoline3.setText(txt + name);
		else if (which == 3)
			infoline4.setText(txt + name);
	}

	void showFourInfoLines() {
		showInfoLine(0, fourInfoLines[0]);
		showInfoLine(1, fourInfoLines[1]);
		showInfoLine(2, fourInfoLines[2]);
		showInfoLine(3, fourInfoLines[3]);
	}

	void setMarker_IsAllowed() {
		indexbutton.setBackgroundResource(R.drawable.btn_flag);
		indexbutton.setEnabled(true);
	}

	void clearMarker_IsAllowed() {
		indexbutton.setBackgroundResource(R.drawable.btn_flag_erase);
		indexbutton.setEnabled(true);
	}

	void markerChange_IsForbidden() {
		indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
		indexbutton.setEnabled(false);
	}

	// Audioformat, oder Warnung, daß gar kein Diktat geladen ist
	// oder "gerade nichts geht":
	int AudioFormatOfDictation() {
		// Return -1 if no dictation is loaded, -2 if it has no ID yet, otherwise its audio format
		// (0 or more).
		if (dictation == null)
			return -1;
		if (dictation.getId() == null)
			return -2;

		return dictation.getDictationAudioFormat();
	}

	// EOL end of line Tag:
	public boolean getEol() {
		if (dictation == null)
			return false;

		if (dictation.getId() == null)
			return false;

		return dictation.getfileEOL();
	}

	/**
	 * dictation must not be null. It is dereferenced before any check.
	 */
	void toggleEol() {
		// Manipulationen am "nichtvorhandenen Dictate":
		if (dictation.getId() == null)
			return;

		dictation.setfileEOL(!dictation.getfileEOL());
		enableIcons(true);
		if (dictation.getId() != null) {
			Dictations dict = Dictations.getInstance(this);
			dict.saveDictation(dictation);
			// Format 1 also writes the EOL flag into the audio file, not just the stored record.
			if (dictation.getDictationAudioFormat() == 1) {
				dictation.saveds2EOL();
			}
		}
	}

	void showIndexButton() {


		if (indexbutton == null)
			return;

		// Marker handling applies only on speechPadDevice(). Otherwise the button is never
		// touched.
		if (speechPadDevice()) {
			if (mediaservice==null)
				return;
			if (dictation==null)
				return;
			// Format 0 never supports index markers.
			if (AudioFormatOfDictation() == 0)
			{
				indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
				indexbutton.setEnabled(false);
				return;
			}
			// States 5 and 6 never allow marker changes.
			if (CurrentState == 5
					|| CurrentState == 6)
			{
				indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
				indexbutton.setEnabled(false);
				return;
			}
			// A missing dictation or one without an ID leaves the button as it was.
			if (AudioFormatOfDictation() < 0)
				return;
			if (CurrentState == 2
					|| CurrentState == 4
					|| CurrentState == 3
					|| CurrentState == 1)
			{
				if (CurrentState == 2
						|| CurrentState == 4) {
					// At most 32 index markers. Recording or playing near an existing marker also
					// forbids a new one.
					if (visualizerview.getnumberOfIndexMarkers() >= 32) {
						markerChange_IsForbidden();
					} else {
						setMarker_IsAllowed();
					}
					if (CurrentState == 2
							&& mediaservice.getPlayer().isNearIndex()) {
						markerChange_IsForbidden();
					} else if (CurrentState == 4
							&& mediaservice.getRecorder().isNearIndex()) {
						markerChange_IsForbidden();
					}
				} else {
					// In states 1 and 3, a nearby marker can be removed instead of adding one.
					if (mediaservice.getPlayer().isNearIndex()) {
						clearMarker_IsAllowed();
					} else if (visualizerview.getnumberOfIndexMarkers() >= 32) {
						markerChange_IsForbidden();
					} else {
						setMarker_IsAllowed();
					}
				}
			}
			else if (CurrentState == 12
					|| CurrentState == 11
					|| CurrentState == 10
					|| CurrentState == 13
					|| CurrentState == 14) {
				// States 10 to 14 leave the button unchanged and skip the length and EOL checks.
				return;
			}

			// These checks run after the state-specific ones and override them. A dictation under
			// 300 (getDictTime units) or with EOL set gets no marker changes in any state that
			// reaches here.
			if (dictation.getDictTime() < 300) {
				markerChange_IsForbidden();
				return;
			}
			if (getEol()) {
				markerChange_IsForbidden();
				return;
			}
		}
	}

}
