/*
 * Collects one barcode for the Dictation passed in the launching Intent. A scan can start from the
 * button while nothing has been scanned, from a touch on the layout (once per resume), or, where
 * PhilipsTabHost.JWD_Device() is true, from key code 135; each of these starts ActivityCapture for
 * a result. onActivityResult keeps the "barcode" extra, shows at most its first 50 characters,
 * switches the button to OK and plays a beep. Pressing OK with a result stores it in the
 * dictation's bcString, returns the dictation as RESULT_OK and sets
 * DictationActivity.forcedConfirmed.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.beans.Dictation;

public class MandatoryBarcodeActivity extends Activity {

	private Dictation dictate1;
	/**
	 * Empty means no barcode yet; the accept button uses its length to decide between scanning and
	 * confirming.
	 */
	private String resultString = "";
	private TextView scan_result;
	private Button accept_and_next;
	/**
	 * Lets a touch on the layout start only one scan; onResume allows it again after the capture
	 * screen returns.
	 */
	boolean allow_scan_with_touch_on_view = true;

	private MediaPlayer beepPlayer;

	private int maxVolume;
	private int originalVolume;
	private AudioManager mAudioManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forced_barcode);
		dictate1 = (Dictation) getIntent().getSerializableExtra("com.lansalix.beans.Dictation");

		scan_result = (TextView) findViewById(R.id.scan_result);
		scan_result.setTextColor(Color.BLACK);
		scan_result.setBackgroundColor(Color.WHITE);
		scan_result.setText("");

		// The audio manager and volumes are set only where JWD_Device() is true, and beep2 uses
		// mAudioManager only under the same check, so elsewhere it stays null.
		if (PhilipsTabHost.JWD_Device()) {
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
	
		
		accept_and_next = (Button) findViewById(R.id.accept_and_next);
		accept_and_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button has two roles: with a scanned value it confirms and closes,
				// otherwise it opens the capture screen.
				if (resultString.length() > 0) {
					if (dictate1 != null) {
						dictate1.bcString = resultString;
						setResult(RESULT_OK, new Intent().putExtra("com.lansalix.beans.Dictation", dictate1));
						DictationActivity.forcedConfirmed = true;
					}
					MandatoryBarcodeActivity.this.onBackPressed();
				} else {
					Intent scan = new Intent(MandatoryBarcodeActivity.this, ActivityCapture.class);
					startActivityForResult(scan, 0);
				}
			}
		});
		accept_and_next.setText(R.string.const_scanbarcode_long);
		accept_and_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stroke2));
		accept_and_next.setTextColor(Color.BLACK);
		
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.forcedView);

		ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (allow_scan_with_touch_on_view) {
					allow_scan_with_touch_on_view = false;
					Intent scan = new Intent(MandatoryBarcodeActivity.this, ActivityCapture.class);
					startActivityForResult(scan, 0);
				}
				// Returns true for every touch, so the touch is consumed even when no scan starts.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Needs a non-null Intent with a "barcode" extra and RESULT_OK; anything else leaves the
		// previous value and the button state unchanged.
		if (intent != null) {
			if (intent.hasExtra("barcode")) {
				if (resultCode == RESULT_OK) {
					String result = (String) intent.getExtras().get("barcode");
					// Only the display is cut to 50 characters; resultString keeps the full value,
					// so an 80-character code shows 50 characters but all 80 go into bcString.
					if (result.length() > 50)
						scan_result.setText(result.substring(0, 50));
					else
						scan_result.setText(result);
					scan_result.setVisibility(View.VISIBLE);
					resultString = result;
					// An empty barcode still updates the text view, but the button stays in scan
					// mode and no beep plays.
					if (resultString.length() > 0) {
						accept_and_next.setText(R.string.ok);
						accept_and_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stroke));
						accept_and_next.setTextColor(Color.BLACK);
						// A failure in the beep is caught and printed, so the stored result and
						// the button change remain.
						try {
							beep2();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On those devices key code 135 starts a capture directly and is consumed; every other key
		// goes to the default handling.
		if (PhilipsTabHost.JWD_Device() && keyCode == 135) {
			Intent scan = new Intent(MandatoryBarcodeActivity.this, ActivityCapture.class);
			startActivityForResult(scan, 0);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stops a beep that is still playing, creates a new player for the scan sound and plays it on
	 * a background task; on JWD devices the music volume is set to half its maximum for the beep
	 * and restored in onPostExecute.
	 */
	void beep2() {
		if (beepPlayer != null) {
			if (beepPlayer.isPlaying())
				beepPlayer.stop();
		}
		final MediaPlayer player = MediaPlayer.create(this, R.raw.scan_found);
		beepPlayer = player;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (PhilipsTabHost.JWD_Device()) {

					// Reads the current volume again just before changing it, so the restore
					// returns to the level in force at beep time, not the one read in onCreate.
					originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,0);
				}
				player.start();
				// wait until the beep has finished playing
				while (player.isPlaying()) {

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Runs on the UI thread once playback has ended; it releases the player and clears
				// beepPlayer only if no newer beep has replaced it.
				player.stop();
				player.release();
				if (beepPlayer == player)
					beepPlayer = null;
				if (PhilipsTabHost.JWD_Device()) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,0);
				}
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Allows touch-to-scan again each time the screen resumes, including after the capture
		// screen returns.
		allow_scan_with_touch_on_view = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the scanned value and returns the button to scan mode, so coming back to this
		// screen needs a new scan.
		scan_result.setText("");
		resultString = "";
		accept_and_next.setText(R.string.const_scanbarcode_long);
		accept_and_next.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stroke2));
	}

}
