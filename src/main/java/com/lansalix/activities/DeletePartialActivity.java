/*
 * Lets the user mark a start and an end position on a dictation's waveform and cut that span out
 * through the player of the shared media service. onCreate builds one of two layouts, chosen by
 * speechPadDevice. The first drives winding and playback from a background loop that polls slider
 * state every 50 ms and reads and writes static fields of DictationActivity. The second offers
 * on-screen play, wind and rewind buttons. Player callbacks then steer the screen: a start that is
 * not local playback hides the controls and runs the cut, and the matching stop restores them and
 * leaves with the edited dictation. The static flags startplaybackbusy and activityplayactive
 * coordinate the async tasks, the player callbacks and the slider loop, and DictationActivity's
 * mediaservice and visualizerview must be set before this activity is created.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.googleAnalyticsAPI;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Player;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.SimpleVisualizerView;

public class DeletePartialActivity extends Activity {

	private static EditText editText1;
	private static InputMethodManager imm1;
	private LinearLayout layout;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private RelativeLayout layout4;
	private RelativeLayout layout5;
	private VisualizerView deleteVz;
	/**
	 * The dictation being edited; after a cut finishes it is replaced by the media service's
	 * dictation, and it is always the extra returned as the activity result.
	 */
	private Dictation dictation;
	private Player player;
	private int dummylength;
	private VisualizerView.InputListener visualinputlistener;
	/**
	 * Set in onCreate and cleared in onBackPressed, onPause and onDestroy, so it is non-null only
	 * while this screen is live.
	 */
	public static DeletePartialActivity instance = null;
	/**
	 * True from startPlayback until a player update reports playing, or until a failed start,
	 * pause or preview stop clears it; while true, wind input is ignored and stateAllowed refuses
	 * every state.
	 */
	private static boolean startplaybackbusy;
	/**
	 * True while playback started from this screen is running; the player's started and stopped
	 * callbacks use it to tell such playback apart from a cut in progress.
	 */
	private static boolean activityplayactive;
	private boolean seekreached;
	private TextView tx;
	private ProgressBar pgr;
	private boolean finishused;
	/**
	 * False from the start of a cut until its stop callback, so back presses are ignored while the
	 * cut runs.
	 */
	private boolean BackPressedallowed;
	private Tracker t;
	GlobalSettings globsettings;
	private Thread sliderThread = null;
	/**
	 * Chooses which icon arrangement showSliderPosition uses; values 0, 1 and 2 are handled.
	 */
	public static int sliderType;
	/**
	 * Becomes 9 after performStop2 has asked for a pause, and later performStop2 calls return
	 * early until isStop resets it to 1.
	 */
	private int wantedState = 1;
	/**
	 * Extra milliseconds added to each 100 ms wind step; the slider winding and both Winder
	 * instances read and change this one field.
	 */
	private int accelValue;
	/**
	 * True while the wind speed ramps up; false makes incrementWindspeed halve the speed instead.
	 */
	private boolean accelDir;
	/**
	 * Counts slider ticks since winding began; incrementWindspeed uses it to pick the speed.
	 */
	private int time_after_windstart;

	public ImageButton rewindbutton;
	public ImageButton windbutton;
	public ToggleButton playbutton;
	public EditText lefttext;
	public TextView middletext;
	public TextView righttext;
	private ImageView sliderpos1;
	private ImageView sliderpos2;
	private ImageView sliderpos3;
	private ImageView sliderpos4;
	public static MediaService mediaservice;
	private UpdateListener playerlistener;
	public ImageButton deletePartialStart;
	public ImageButton deletePartialEnd;
	public ImageButton doDeletePartial;
	private Winder positivwinder, negativwinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so that onPause backs out of the activity unless onBackPressed has already done
		// so.
		finishused = false;
		setContentView(R.layout.delete_partial);
		this.globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		this.t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
		this.accelValue = 0;
		this.accelDir = true;
		this.time_after_windstart = 0;
		layout = (LinearLayout) findViewById(R.id.sliderview);
		layout1 = (RelativeLayout) findViewById(R.id.visualrecordtimeview);
		layout2 = (RelativeLayout) findViewById(R.id.titlebar);
		layout3 = (RelativeLayout) findViewById(R.id.deletevisualizerview);
		layout4 = (RelativeLayout) findViewById(R.id.rec_play_view);
		layout5 = (RelativeLayout) findViewById(R.id.visualrecordcontrolview);

		android.widget.RelativeLayout.LayoutParams deletewaveformlp = (android.widget.RelativeLayout.LayoutParams) layout3
				.getLayoutParams();
		android.widget.RelativeLayout.LayoutParams controllp = (android.widget.RelativeLayout.LayoutParams) layout5
				.getLayoutParams();

		if (GlobalSettings.speechPadDevice()) {
			if (sliderThread == null) {
				// Started only once per instance; the loop runs until one of the lifecycle methods
				// or the cut confirmation interrupts it.
				sliderthread();
			}

			// Copied from global settings into a static field.
			sliderType = getSliderMode(this);
			layout1.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.GONE);
			windbutton = (ImageButton) findViewById(R.id.windbutton);
			windbutton.setVisibility(View.GONE);
			rewindbutton = (ImageButton) findViewById(R.id.rewindbutton);
			rewindbutton.setVisibility(View.GONE);
			playbutton = (ToggleButton) findViewById(R.id.playButton);
			playbutton.setVisibility(View.GONE);

			// Offsets are scaled by the dictation screen's view density; at density 2.0 the
			// control row gets a 10 px top margin and the waveform a 240 px one.
			controllp.setMargins(0, (int) (5.0F * DictationActivity.visualizerview.viewdensity()), 0, 0);
			layout5.setLayoutParams(controllp);
			deletewaveformlp.setMargins(0, (int) (120.0F * DictationActivity.visualizerview.viewdensity()), 0, 0);
			layout3.setLayoutParams(deletewaveformlp);
			sliderPositionButton();
		} else {
			controllp.setMargins(0, (int) (15.0F * DictationActivity.visualizerview.viewdensity()), 0, 0);
			layout5.setLayoutParams(controllp);
			deletewaveformlp.setMargins(0, (int) (5.0F * DictationActivity.visualizerview.viewdensity()), 0, 0);
			layout3.setLayoutParams(deletewaveformlp);

			layout1.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			layout4.setVisibility(View.VISIBLE);
			windbutton = (ImageButton) findViewById(R.id.windbutton);
			// Only the sign of the amount is used by Winder, so 1000 winds forward and -1000 winds
			// back.
			this.positivwinder = new Winder(1000);
			windbutton.setOnTouchListener(this.positivwinder);
			windbutton.setVisibility(View.VISIBLE);
			rewindbutton = (ImageButton) findViewById(R.id.rewindbutton);
			this.negativwinder = new Winder(-1000);
			rewindbutton.setVisibility(View.VISIBLE);
			rewindbutton.setOnTouchListener(this.negativwinder);
			playbutton = (ToggleButton) findViewById(R.id.playButton);
			playbutton.setVisibility(View.VISIBLE);
			playbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Chooses pause or play from the player's real state, not from the toggle's
					// checked state.
					if (mediaservice.getPlayer().isPlaying())
						pause();
					else {
						activityplayactive = true;
						startPlayback();
					}
				}
			});
		}

		this.BackPressedallowed = true;
		instance = this;
		this.tx = ((TextView) findViewById(R.id.textView));
		this.pgr = ((ProgressBar) findViewById(R.id.progressBar));
		this.dictation = ((Dictation) getIntent().getExtras().get("com.lansalix.beans.Dictation"));

		// The waveform offsets are copied from the dictation screen's visualizer so that both
		// waveforms share the same edges.
		int startpos = DictationActivity.visualizerview.startviewposition();
		int endpos = DictationActivity.visualizerview.endviewposition();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.layout2.getLayoutParams();
		// The title bar height equals the action bar height, plus 69 px on slider devices.
		lp.height = PhilipsTabHost.actionBarHeight();

		if (GlobalSettings.speechPadDevice())
			lp.height += 69;
		layout2.setLayoutParams(lp);
		// Must run before any use of mediaservice below, since it is what assigns that field.
		bindSimpleMediaService();
		this.deleteVz = new SimpleVisualizerView(this);
		// Left and right padding equal the waveform offsets, and 66 px are kept free at the
		// bottom.
		deleteVz.setPadding(startpos, 0, endpos, 66);
		deleteVz.changeStartviewposition(startpos);
		deleteVz.changeEndviewposition(endpos);
		deleteVz.getView().setLayoutParams(
				new android.widget.RelativeLayout.LayoutParams(layout3.getLayoutParams()));
		layout3.addView(deleteVz.getView());

		// The empty loop that follows waits on the calling thread until soundFileLoaded returns
		// true; only then is the waveform made visible.
		deleteVz.initWaveformLoad(dictation);
		while (!deleteVz.soundFileLoaded()) {
		}
		deleteVz.setVisibility(true);

		this.deletePartialStart = ((ImageButton) findViewById(R.id.deletestart));
		// Toggles the start marker. If a start exists (any value of 0 or more), both markers are
		// cleared to -1, the cut button is hidden and both icons reset. Otherwise the start
		// becomes the player's current position, for example 12500 when playback stands at 12.5 s.
		this.deletePartialStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeletePartialActivity.this.deleteVz.getDeletePartialStart() >= 0) {
					DeletePartialActivity.this.deleteVz.setDeletePartialStart(-1);
					DeletePartialActivity.this.deleteVz.setDeletePartialEnd(-1);
					DeletePartialActivity.this.doDeletePartial.setVisibility(View.INVISIBLE);
					DeletePartialActivity.this.deletePartialStart.setImageResource(R.drawable.marker_begin);
					DeletePartialActivity.this.deletePartialEnd.setImageResource(R.drawable.marker_end);
				} else {
					DeletePartialActivity.this.deleteVz.setDeletePartialStart(DeletePartialActivity.mediaservice
							.getPlayer().getPosMSec());
					DeletePartialActivity.this.deletePartialStart.setImageResource(R.drawable.marker_begin_active);
				}
			}
		});
		this.deletePartialEnd = ((ImageButton) findViewById(R.id.deleteend));
		// Works only once a start marker exists. Each press sets the end to the current player
		// position, replacing any earlier end, and shows the cut button unless playback is
		// running; only the first press also enables it and swaps the icon.
		this.deletePartialEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeletePartialActivity.this.deleteVz.getDeletePartialStart() >= 0) {
					if (DeletePartialActivity.this.deleteVz.getDeletePartialEnd() >= 0) {
						DeletePartialActivity.this.deleteVz.setDeletePartialEnd(DeletePartialActivity.mediaservice
								.getPlayer().getPosMSec());
						if (!DeletePartialActivity.this.isPlay()) {
							DeletePartialActivity.this.doDeletePartial.setVisibility(View.VISIBLE);
						}
					} else {
						DeletePartialActivity.this.deleteVz.setDeletePartialEnd(DeletePartialActivity.mediaservice
								.getPlayer().getPosMSec());
						if (!DeletePartialActivity.this.isPlay()) {
							DeletePartialActivity.this.doDeletePartial.setVisibility(View.VISIBLE);
							DeletePartialActivity.this.doDeletePartial.setEnabled(true);
						}
						DeletePartialActivity.this.deletePartialEnd.setImageResource(R.drawable.marker_end_active);
					}
				}
			}
		});
		// Must run after deleteVz is created, because the non-slider layout reads its offsets, and
		// before the texts below are set, because it assigns lefttext, middletext and righttext.
		middleAndRightText();

		this.lefttext.setText(dictation.getTitle());
		this.righttext.setText(Helper.getRecordingTime(dictation.getDictTime()));
		this.middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
		this.lefttext.setEnabled(false);

		doDeletePartial = ((ImageButton) findViewById(R.id.doDeletpartial));
		doDeletePartial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A selection from 0 to at least the full length means the whole recording, so the
				// file is deleted through the dictation screen and this screen is left; any other
				// selection asks for confirmation first.
				if ((DeletePartialActivity.this.deleteVz.getDeletePartialStart() == 0)
						&& (DeletePartialActivity.this.deleteVz.getDeletePartialEnd() >= DeletePartialActivity.this.dictation
								.getDictTime())) {

					DictationActivity.instance.task_delete_file();

					// With finishused still false, onPause sets the result and backs out of the
					// activity.
					onPause();
				} else {

					final Dialog d = new Dialog(DeletePartialActivity.this);
					d.setTitle(R.string.warning_sendbusyTile);
					if (GlobalSettings.speechPadDevice())
						d.setContentView(R.layout.customdialogsa);
					else {
						d.setContentView(R.layout.customdialog);
					}

					// Restyles the dialog's title view with a white background, left alignment and
					// a blue text color.
					TextView title = (TextView) d.findViewById(android.R.id.title);
					title.setBackgroundColor(Color.WHITE);
					title.setGravity(Gravity.LEFT);
					title.setTextColor(Color.parseColor("#33B5E5"));

					TextView text = (TextView) d.findViewById(R.id.Message);
					Button b1 = (Button) d.findViewById(R.id.button1);
					b1.setText(R.string.yes);
					Button b2 = (Button) d.findViewById(R.id.button2);
					b2.setText(R.string.no);
					text.setText(R.string.cutdailogmassage);
					b1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String model;
							// Builds a model label from the device type and build model; it is
							// sent as the category of a cut event only when analytics is enabled
							// in the global settings.
							if (PhilipsTabHost.JWD_Device()) {
								if (Build.MODEL.equals("PSP2100"))
									model = "PDR SpeechAir2";
								else
									model = "PDR SpeechAir";
							} else
								model = "PDR Android";

							if (DeletePartialActivity.this.globsettings.getGoogleAnalyticsEnabled())
								DeletePartialActivity.this.t.send(new HitBuilders.EventBuilder().setCategory(model)
										.setAction("cut").setLabel(null).setValue(0).build());
							// The slider loop is stopped first, so that it no longer drives the
							// player while the cut runs.
							if (GlobalSettings.speechPadDevice()) {
								DeletePartialActivity.this.sliderThread.interrupt();
								DeletePartialActivity.this.sliderThread = null;
							}
							// Hands both markers to the player. From here the listener's started
							// and stopped callbacks take over, and they treat a callback as part
							// of the cut whenever activityplayactive is false.
							DeletePartialActivity.mediaservice.getPlayer().StartdeletePartial(
									DeletePartialActivity.this.deleteVz.getDeletePartialStart(),
									DeletePartialActivity.this.deleteVz.getDeletePartialEnd());
							d.dismiss();
						}
					});

					b2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							d.dismiss();
						}
					});
					d.setCanceledOnTouchOutside(false);
					d.show();
				}
			}
		});

		// The listener must exist before it is registered with the player. setMaxMSec and
		// updateView then size the waveform to the dictation length and place it at the current
		// position.
		playerListener();
		player = mediaservice.getPlayer();
		player.onUpdateCallbackListener(playerlistener);
		player.setVisualizerView(deleteVz, dictation);
		deleteVz.setMaxMSec(dictation.getDictTime());
		deleteVz.updateView(player.getPosMSec());
		this.dummylength = dictation.getDictTime();
		// Registered last, since the input listener calls into the player and the middle text.
		visualinputListener();
	}

	/**
	 * Returns the global slider mode; the context argument is not consulted.
	 */
	private int getSliderMode(Context c) {
		return GlobalSettings.getSliderMode();
	}

	/**
	 * Picks the position and length text views for the current device type. Slider devices hide
	 * the standard views, use the alternate ones and close the keyboard; other devices position
	 * the standard views next to the waveform.
	 */
	void middleAndRightText() {
		if (GlobalSettings.speechPadDevice()) {
			this.lefttext = ((EditText) findViewById(R.id.lefttext));
			TextView t1 = (TextView) findViewById(R.id.middletext);
			t1.setVisibility(View.INVISIBLE);
			TextView t2 = (TextView) findViewById(R.id.righttext);
			t1.setVisibility(View.INVISIBLE);
			t2.setVisibility(View.INVISIBLE);
			this.middletext = ((TextView) findViewById(R.id.middletext2));
			this.righttext = ((TextView) findViewById(R.id.righttext2));
			Typeface type = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
			this.righttext.setTypeface(type);
			closeKeyboard1();
		} else {
			this.lefttext = ((EditText) findViewById(R.id.lefttext));
			this.middletext = ((TextView) findViewById(R.id.middletext));
			this.righttext = ((TextView) findViewById(R.id.righttext));
			Typeface type = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book-Alt.ttf");
			this.middletext.setTypeface(type);
			this.righttext.setTypeface(type);
			RelativeLayout.LayoutParams editlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The right margin equals the waveform end offset, so the length lines up with the
			// waveform's right edge.
			editlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The top margin is 5 density units, for example 10 px at density 2.0.
			editlp.setMargins(0, (int) (5.0F * deleteVz.viewdensity()), deleteVz.endviewposition(), 0);
			this.righttext.setLayoutParams(editlp);
			RelativeLayout.LayoutParams editlp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Keeps the position text just left of the length.
			editlp3.addRule(RelativeLayout.LEFT_OF, R.id.righttext);
			editlp3.setMargins(0, (int) (5.0F * deleteVz.viewdensity()), (int) (15.0F * deleteVz.viewdensity()), 0);
			this.middletext.setLayoutParams(editlp3);
		}
	}

	/**
	 * Shares the dictation screen's service object rather than binding a new one.
	 */
	void bindSimpleMediaService() {
		mediaservice = DictationActivity.mediaservice;
	}

	/**
	 * Receives touch input from the waveform and forwards it to the player, refreshing the
	 * position text after each move.
	 */
	void visualinputListener() {

		visualinputlistener = new VisualizerView.InputListener() {
			public void wind(int msec) {
				// Winding is ignored while local playback is active in any dictation state other
				// than 2, and while a playback start is still pending.
				if ((DictationActivity.CurrentState != 2)
						&& activityplayactive)
					return;
				if (startplaybackbusy)
					return;
				DeletePartialActivity.mediaservice.getPlayer().wind(msec);
				middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
			}

			public void seekTo(int msec) {
				// Seeking has no guards and runs even during playback.
				mediaservice.getPlayer().seekTo(msec);
				middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
			}

			public void OnLongClickListener() {
			}
		};

		deleteVz.registerInputListener(visualinputlistener);
	}

	void playerListener() {

		playerlistener = new UpdateListener() {
			// Runs on the UI thread. The first update that finds the player playing ends the
			// pending start by clearing startplaybackbusy.
			public void update(final long posMSec, final long lenghtMSec, int Index) {
				runOnUiThread(new Runnable() {
					public void run() {
						middletext.setText(Helper.getRecordingTime(posMSec));
						righttext.setText(Helper.getRecordingTime(lenghtMSec));
						seekreached = true;

						if (mediaservice.getPlayer().isPlaying())
							startplaybackbusy = false;
					}
				});
			}

			public void stopped(final long position, final long lenght) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Stop after local playback: the controls are re-enabled, the dictation
						// state returns to 1, and the cut button reappears only if both markers
						// are set.
						if (activityplayactive) {
							playbutton.setChecked(false);
							middletext.setText(Helper.getRecordingTime(position));
							righttext.setText(Helper.getRecordingTime(lenght));
							playbutton.setEnabled(true);
							windbutton.setEnabled(true);
							rewindbutton.setEnabled(true);
							activityplayactive = false;
							startplaybackbusy = false;
							DictationActivity.CurrentState = 1;
							if ((deleteVz.getDeletePartialStart() >= 0) && (deleteVz.getDeletePartialEnd() >= 0))
								doDeletePartial.setVisibility(View.VISIBLE);
						} else {
							// Stop at the end of a cut: the markers are cleared, back is allowed
							// again, and the edited dictation is fetched from the service. The
							// player and recorder are resynchronized at the stop position and all
							// controls are restored; onPause then returns the new dictation as the
							// result and backs out.
							deleteVz.setDeletePartialStart(-1);
							deleteVz.setDeletePartialEnd(-1);
							BackPressedallowed = true;
							dictation = DeletePartialActivity.mediaservice.getDictation();
							mediaservice.getPlayer().synchronize_player_Record(dictation, (int) position);
							mediaservice.getRecorder().prepare(dictation);
							tx.setVisibility(View.INVISIBLE);
							pgr.setVisibility(View.INVISIBLE);
							doDeletePartial.setVisibility(View.VISIBLE);
							deletePartialEnd.setVisibility(View.VISIBLE);
							deletePartialStart.setVisibility(View.VISIBLE);
							playbutton.setVisibility(View.VISIBLE);
							rewindbutton.setVisibility(View.VISIBLE);
							windbutton.setVisibility(View.VISIBLE);
							deleteVz.setVisibility(true);
							middletext.setVisibility(View.VISIBLE);
							righttext.setVisibility(View.VISIBLE);
							lefttext.setVisibility(View.VISIBLE);

							playbutton.setChecked(false);
							middletext.setText(Helper.getRecordingTime(position));
							righttext.setText(Helper.getRecordingTime(lenght));
							onPause();
						}
					}
				});
			}

			public void started() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Start of local playback only re-enables the play button.
						if (activityplayactive) {
							playbutton.setEnabled(true);
						} else {
							// Start of a cut locks back and hides every control and the waveform.
							// One second later, DodeletePartial is called through a Handler
							// created on the UI thread, so it runs on the main looper.
							BackPressedallowed = false;
							tx.setVisibility(View.VISIBLE);
							pgr.setVisibility(View.VISIBLE);
							doDeletePartial.setVisibility(View.INVISIBLE);
							deletePartialEnd.setVisibility(View.INVISIBLE);
							deletePartialStart.setVisibility(View.INVISIBLE);
							playbutton.setVisibility(View.INVISIBLE);
							rewindbutton.setVisibility(View.INVISIBLE);
							windbutton.setVisibility(View.INVISIBLE);
							middletext.setVisibility(View.INVISIBLE);
							righttext.setVisibility(View.INVISIBLE);
							lefttext.setVisibility(View.INVISIBLE);
							deleteVz.setVisibility(false);
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									DeletePartialActivity.mediaservice.getPlayer().DodeletePartial();
								}
							}, 1000L);
						}
					}
				});
			}

			public void showMessage(final int messageID, final String... formats) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The message resource is looked up by id, and the format strings are
						// appended after it.
						String message = DeletePartialActivity.this.getText(messageID).toString();
						for (String format : formats) {
							message = message + format + " ";
						}
						// Each format is appended followed by a space, for example "Saved" with "a",
						// "b" gives "Saveda b ".
						Toast.makeText(DeletePartialActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}

	/**
	 * Back is ignored while a cut runs. Returns the current, possibly edited, dictation.
	 */
	public void onBackPressed() {
		if (!this.BackPressedallowed)
			return;
		// The slider loop must stop before leaving, or it keeps polling and posting to a finished
		// activity.
		if (this.sliderThread != null) {
			this.sliderThread.interrupt();
			this.sliderThread = null;
		}
		// The result extra is keyed by this class's canonical name, and it carries whatever
		// dictation the field holds at this moment.
		Intent result = new Intent().putExtra(DeletePartialActivity.class.getCanonicalName(), dictation);
		setResult(RESULT_OK, result);
		instance = null;
		super.onBackPressed();
		// Set only after super.onBackPressed. The lifecycle's onPause runs after this method
		// returns, so it sees true and does not back out a second time.
		this.finishused = true;
	}

	/**
	 * Any pause of this screen ends it: playback in state 2 is paused, the slider loop is stopped
	 * and the result is set. Unless back was already used, the activity then backs out.
	 */
	protected void onPause() {
		super.onPause();
		if (DictationActivity.CurrentState == 2) {
			pause();
		}
		if (this.sliderThread != null) {
			this.sliderThread.interrupt();
			this.sliderThread = null;
		}
		Intent result = new Intent().putExtra(DeletePartialActivity.class.getCanonicalName(), dictation);
		setResult(RESULT_OK, result);
		instance = null;
		if (!finishused)
			super.onBackPressed();
	}

	/**
	 * Stops the slider loop in case no earlier lifecycle step did.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (this.sliderThread != null) {
			this.sliderThread.interrupt();
			this.sliderThread = null;
		}
		instance = null;
	}

	/**
	 * Starts local playback from the waveform's current position. An encrypted dictation whose key
	 * differs from the global key shows an error and starts nothing.
	 */
	public void startPlayback() {
		if (this.dictation.getUseEncryption()) {
			String key = this.dictation.getEncryptionKey();

			if (!key.equals(GlobalSettings.getEncryptionKey())) {
				Toast.makeText(this, R.string.encryptionerror, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Play is disabled and both flags are raised before the background work starts, so winding
		// and state changes wait until the player reports playing or the start fails.
		this.playbutton.setEnabled(false);
		activityplayactive = true;
		startplaybackbusy = true;
		this.doDeletePartial.setVisibility(View.INVISIBLE);
		new AsyncTask<Void, Void, Void>() {
			DisplayableException e;

			protected Void doInBackground(Void[] params) {
				try {
					// Runs off the UI thread: the service takes this dictation, and the player
					// seeks to the waveform position before it starts.
					DeletePartialActivity.mediaservice.setDictation(DeletePartialActivity.this.dictation);
					DeletePartialActivity.mediaservice.getPlayer().seekTo(
							DeletePartialActivity.this.deleteVz.getPosMSec());
					if (DeletePartialActivity.mediaservice != null)
						DeletePartialActivity.mediaservice.getPlayer().startPlayback();
				} catch (DisplayableException e) {
					this.e = e;
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On failure the flags are cleared and toggle undoes the checked state that the
				// click set on the play button.
				if (this.e != null) {
					Toast.makeText(DeletePartialActivity.this, this.e.getStringID(), Toast.LENGTH_SHORT).show();
					DeletePartialActivity.startplaybackbusy = false;
					DeletePartialActivity.activityplayactive = false;
					DeletePartialActivity.this.playbutton.setEnabled(true);
					DeletePartialActivity.this.playbutton.toggle();
				} else {
					// Lets the volume keys adjust playback. pause() restores the default stream type.
					DeletePartialActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					DeletePartialActivity.this.playbutton.setEnabled(true);
					DeletePartialActivity.this.windbutton.setEnabled(true);
					DeletePartialActivity.this.rewindbutton.setEnabled(true);
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * Pauses on a background thread with all three buttons disabled meanwhile; pausePlayback is
	 * called only if the player is still playing.
	 */
	public void pause() {
		this.playbutton.setEnabled(false);
		this.windbutton.setEnabled(false);
		this.rewindbutton.setEnabled(false);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void[] params) {
				if ((DeletePartialActivity.mediaservice != null) && (DeletePartialActivity.mediaservice.getPlayer().isPlaying())) {
					DeletePartialActivity.mediaservice.getPlayer().pausePlayback();
				}
				return null;
			}

			protected void onPostExecute(Void result2) {
				super.onPostExecute(result2);
				// Whether or not anything was paused, the flags are cleared, the controls and
				// title field are re-enabled, and the cut button returns once both markers are
				// set.
				DeletePartialActivity.this.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
				DeletePartialActivity.this.playbutton.setEnabled(true);
				DeletePartialActivity.this.windbutton.setEnabled(true);
				DeletePartialActivity.this.rewindbutton.setEnabled(true);
				DeletePartialActivity.activityplayactive = false;
				DeletePartialActivity.startplaybackbusy = false;
				DeletePartialActivity.this.lefttext.setEnabled(true);
				if ((DeletePartialActivity.this.deleteVz.getDeletePartialStart() >= 0)
						&& (DeletePartialActivity.this.deleteVz.getDeletePartialEnd() >= 0)) {
					DeletePartialActivity.this.doDeletePartial.setVisibility(View.VISIBLE);
				}
			}
		}.execute(new Void[] { null, null, null });
	}

	/**
	 * Clears focus from the title field and places it at the waveform's start offset, at least 30
	 * density units wide and 8 ems, then hides the soft keyboard for its window.
	 */
	private void closeKeyboard1() {
		editText1 = (EditText) findViewById(R.id.lefttext);
		editText1.clearFocus();
		RelativeLayout.LayoutParams editlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		editlp1.setMargins(this.deleteVz.startviewposition(), 0, 0, 0);
		editText1.setLayoutParams(editlp1);
		editText1.setMinimumWidth((int) (30.0F * this.deleteVz.viewdensity()));
		editText1.setEms(8);

		imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm1.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
	}

	/**
	 * The argument is not used; this always redraws the icons for the current slider position
	 * stored by the dictation screen.
	 */
	void update_Indexbutton_Editbutton_Leds_Sliderpos(int sliderpos) {
		showSliderPosition(DictationActivity.tastenposition);
	}

	/**
	 * True only when the waveform position is exactly 0; false whenever the service or dictation
	 * is missing.
	 */
	boolean BeginOfDictationReached() {
		if ((mediaservice == null) || (this.dictation == null))
			return false;
		if (this.deleteVz.getPosMSec() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A missing dictation counts as empty, as does one with length 0.
	 */
	public boolean isDictateOfLengthNull() {
		if (this.dictation == null)
			return true;
		if (this.dictation.getDictTime() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * True once the waveform position is at or past the dictation length.
	 */
	boolean EndOfDictationReached() {
		if ((mediaservice == null) || (this.dictation == null))
			return false;
		if (this.deleteVz.getPosMSec() >= this.dictation.getDictTime()) {
			return true;
		}
		return false;
	}

	/**
	 * Counts a pending local start as playing, even before the player reports it.
	 */
	public boolean isPlay() {
		if (mediaservice == null)
			return false;
		return (activityplayactive) || (mediaservice.getPlayer().isPlaying());
	}

	/**
	 * Stopped means not recording, not playing, no local playback and no pending start. As a side
	 * effect, reaching this state resets wantedState to 1.
	 */
	public boolean isStop() {
		if (mediaservice == null)
			return true;
		if ((!mediaservice.getRecorder().isRecording()) && (!mediaservice.getPlayer().isPlaying())
				&& (!activityplayactive) && (!startplaybackbusy)) {
			this.wantedState = 1;
			return true;
		}
		return false;
	}

	/**
	 * States 2, 5 and 6 need no playback and no pending start; state 1 needs only no pending
	 * start; any other value and a missing service give false.
	 */
	boolean stateAllowed(int wantedstate) {
		if (mediaservice == null)
			return false;
		if ((wantedstate == 2)
				|| (wantedstate == 5)
				|| (wantedstate == 6)) {
			return (!isPlay()) && (!startplaybackbusy);
		}
		if (wantedstate == 1) {
			return !startplaybackbusy;
		}
		return false;
	}

	/**
	 * Computes the next slider wind speed. While ramping, each tick raises the counter: up to 100
	 * ticks give 100, above 100 give 1500, and above 160 give 5000 (about 5 s and 8 s at 50 ms per
	 * tick). While slowing, values above 100 halve each tick, for example 5000, 2500, 1250, 625,
	 * 312, 156, 78.
	 */
	void incrementWindspeed() {
		if (this.accelDir) {
			this.time_after_windstart++;
			if (this.time_after_windstart > 160)
				this.accelValue = 5000;
			else if (this.time_after_windstart > 100)
				this.accelValue = 1500;
			else
				this.accelValue = 100;
		} else {
			if (this.accelValue > 100)
				this.accelValue /= 2;
		}
		// Near an index marker the speed drops to 30 and the player is nudged 10 ms in the current
		// direction; ramping restarts from the counter.
		if (mediaservice.getPlayer().isNearIndex()) {
			this.accelValue = 30;
			if (DictationActivity.CurrentState == 5)
				mediaservice.getPlayer().wind(10);
			else if (DictationActivity.CurrentState == 6)
				mediaservice.getPlayer().wind(-10);
			this.accelDir = true;
		}
	}

	/**
	 * Performs one forward wind step per slider tick in state 5. The step is 100 plus the speed.
	 * If fewer than 2000 ms would remain, the speed is capped at 5000 and slowing begins: with
	 * length 60000, position 57000 and speed 1500, the new position 58600 leaves 1400 ms, so the
	 * speed starts to halve.
	 */
	void WindState() {
		if (!GlobalSettings.speechPadDevice())
			return;
		if (DictationActivity.CurrentState == 5) {
			incrementWindspeed();
			int newpos = mediaservice.getPlayer().getPosMSec()
					+ 100 + this.accelValue;
			if (this.dictation.getDictTime() - newpos < 2000) {
				if (this.accelValue > 5000)
					this.accelValue = 5000;
				this.accelDir = false;
			}

			// At the end the state becomes 9, which handlePrepareStates turns into a stop.
			if (EndOfDictationReached())
				DictationActivity.CurrentState = 9;
			else
				mediaservice.getPlayer().wind(this.accelValue + 100);
		}
	}

	/**
	 * Mirrors WindState backwards in state 6. Slowing begins when the target drops below 2000 ms:
	 * position 3000 with speed 1500 gives 3000 - 100 - 1500 = 1400.
	 */
	void ReWindState() {
		if (!GlobalSettings.speechPadDevice())
			return;
		if (DictationActivity.CurrentState == 6) {
			incrementWindspeed();
			this.dictation.getDictTime();
			int pos = mediaservice.getPlayer().getPosMSec() - 100;
			int newpos = pos - this.accelValue;
			if (newpos < 2000) {
				if (this.accelValue > 5000)
					this.accelValue = 5000;
				this.accelDir = false;
			}
			// At position 0 the state becomes 9 instead of winding further.
			if (BeginOfDictationReached())
				DictationActivity.CurrentState = 9;
			else
				mediaservice.getPlayer().wind(-100 - this.accelValue);
		}
	}

	/**
	 * Resets the wind ramp, then stops playback at most once per request. With no service or
	 * dictation it only redraws the slider icons; with a start pending it waits; when already idle
	 * it records state 1. If a pause was already asked for it returns; otherwise it pauses and
	 * records 9.
	 */
	void performStop2() {
		this.accelValue = 0;
		this.accelDir = true;
		this.time_after_windstart = 0;
		if ((mediaservice == null) || (this.dictation == null)) {
			update_Indexbutton_Editbutton_Leds_Sliderpos(2);
			return;
		}

		if (startplaybackbusy)
			return;
		if ((!mediaservice.getPlayer().isPlaying()) && (!activityplayactive)) {
			this.wantedState = 1;
			return;
		}

		if (this.wantedState == 9)
			return;
		if (isPlay()) {
			pause();
			this.wantedState = 9;
		}
	}

	/**
	 * Looks up the four slider icons and draws the current position.
	 */
	void sliderPositionButton() {
		this.sliderpos1 = ((ImageView) findViewById(R.id.sliderpos1));
		this.sliderpos2 = ((ImageView) findViewById(R.id.sliderpos2));
		this.sliderpos3 = ((ImageView) findViewById(R.id.sliderpos3));
		this.sliderpos4 = ((ImageView) findViewById(R.id.sliderpos4));
		showSliderPosition(DictationActivity.tastenposition);
	}

	/**
	 * Only positions 1 to 4 are drawn. For each sliderType the three unselected icons are reset to
	 * their idle images and the selected one is drawn active. In types 2 and 0, state 3 swaps in
	 * the record-pause and record images, and state 4 leaves the play icon inactive. Type 1 has no
	 * active image for position 1.
	 */
	void showSliderPosition(int pos) {
		if (!GlobalSettings.speechPadDevice())
			return;
		if ((pos >= 1) && (pos <= 4)) {
			switch (sliderType) {
			case 2:
				if (pos != 1)
					this.sliderpos1.setBackgroundResource(R.drawable.icn_wind);
				if (pos != 2)
					this.sliderpos2.setBackgroundResource(R.drawable.icn_stop);
				if (pos != 3)
					this.sliderpos3.setBackgroundResource(R.drawable.icn_play);
				if (pos != 4)
					this.sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
				switch (pos) {
				case 1:
					this.sliderpos1.setBackgroundResource(R.drawable.icn_wind_active);
					break;
				case 2:
					if (DictationActivity.CurrentState == 3) {
						this.sliderpos2.setBackgroundResource(R.drawable.icn_recordpause_active);
						this.sliderpos3.setBackgroundResource(R.drawable.icn_record);
					} else {
						this.sliderpos2.setBackgroundResource(R.drawable.icn_stop_active);
					}
					break;
				case 3:
					if (DictationActivity.CurrentState != 4)
						this.sliderpos3.setBackgroundResource(R.drawable.icn_play_active);
					break;
				case 4:
					this.sliderpos4.setBackgroundResource(R.drawable.icn_rewind_active);
				}
				break;
			case 1:
				if (pos != 1)
					this.sliderpos1.setBackgroundResource(R.drawable.icn_record);
				if (pos != 2)
					this.sliderpos2.setBackgroundResource(R.drawable.icn_stop);
				if (pos != 3)
					this.sliderpos3.setBackgroundResource(R.drawable.icn_play);
				if (pos != 4)
					this.sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
				switch (pos) {
				case 2:
					this.sliderpos2.setBackgroundResource(R.drawable.icn_stop_active);
					break;
				case 3:
					this.sliderpos3.setBackgroundResource(R.drawable.icn_play_active);
					break;
				case 4:
					this.sliderpos4.setBackgroundResource(R.drawable.icn_rewind_active);
				}
				break;
			case 0:
				if (pos != 1)
					this.sliderpos1.setBackgroundResource(R.drawable.icn_wind);
				if (pos != 2)
					this.sliderpos2.setBackgroundResource(R.drawable.icn_play);
				if (pos != 3)
					this.sliderpos3.setBackgroundResource(R.drawable.icn_stop);
				if (pos != 4)
					this.sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
				switch (pos) {
				case 1:
					this.sliderpos1.setBackgroundResource(R.drawable.icn_wind_active);
					break;
				case 2:
					if (DictationActivity.CurrentState != 4)
						this.sliderpos2.setBackgroundResource(R.drawable.icn_play_active);
					break;
				case 3:
					if (DictationActivity.CurrentState == 3) {
						this.sliderpos3.setBackgroundResource(R.drawable.icn_recordpause_active);
						this.sliderpos2.setBackgroundResource(R.drawable.icn_record);
					} else {
						this.sliderpos3.setBackgroundResource(R.drawable.icn_stop_active);
					}
					break;
				case 4:
					this.sliderpos4.setBackgroundResource(R.drawable.icn_rewind_active);
				}
				break;
			}
		}
	}

	/**
	 * Turns requested dictation states into actions on each slider tick. Because it runs every 50
	 * ms, a request that must first stop playback is simply retried until isStop holds. 9 and 1
	 * stop playback; 10 stops and then starts playback as state 2. 13 and 14 stop and then begin
	 * winding as state 5 or 6, with a 100 ms first step and speed 30.
	 */
	void handlePrepareStates() {
		if (!GlobalSettings.speechPadDevice())
			return;
		if (DictationActivity.CurrentState == 9) {
			if (isStop()) {
				DictationActivity.CurrentState = 1;
				update_Indexbutton_Editbutton_Leds_Sliderpos(5);
			} else if (stateAllowed(1)) {
				performStop2();
			}
		}
		if ((DictationActivity.CurrentState == 1) && (!isStop())
				&& (stateAllowed(1)))
			performStop2();
		if (DictationActivity.CurrentState == 10) {
			if (!isStop()) {
				performStop2();
			} else if (stateAllowed(2)) {
				DictationActivity.CurrentState = 2;
				update_Indexbutton_Editbutton_Leds_Sliderpos(8);
				if (!mediaservice.getPlayer().isPlaying())
					startPlayback();
			}
		}
		if (DictationActivity.CurrentState == 13) {
			if (!isStop())
				performStop2();
			// Winding starts only once nothing is playing; otherwise the request waits for a later
			// tick.
			if ((!stateAllowed(5)) || (!isStop()))
				return;
			DictationActivity.CurrentState = 5;
			update_Indexbutton_Editbutton_Leds_Sliderpos(9);
			this.deleteVz.setVisibility(true);
			this.accelValue = 30;
			closeKeyboard1();
			this.time_after_windstart = 0;
			this.accelDir = true;
			mediaservice.getPlayer().wind(100);
		}

		if (DictationActivity.CurrentState == 14) {
			if (!isStop())
				performStop2();
			else if (stateAllowed(6)) {
				DictationActivity.CurrentState = 6;
				update_Indexbutton_Editbutton_Leds_Sliderpos(10);
				this.deleteVz.setVisibility(true);
				this.accelValue = 30;
				closeKeyboard1();
				this.time_after_windstart = 0;
				this.accelDir = true;
				mediaservice.getPlayer().wind(-100);
			}
		}
	}

	/**
	 * Works only in state 1. It winds by the distance to the marker that the waveform returns:
	 * with the marker at 30000 and the position at 12000 it winds 18000. A result of 0 or less
	 * does nothing.
	 */
	void jumpToNextIndexMarker() {
		if ((mediaservice == null)
				|| (DictationActivity.CurrentState != 1)
				|| (this.dictation == null))
			return;

		int nextIndexMarker = this.deleteVz.jumpToNextIndexMarker();
		if (nextIndexMarker > 0) {
			this.seekreached = false;
			mediaservice.getPlayer().wind(nextIndexMarker - mediaservice.getPlayer().getPosMSec());
			this.middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
		}
	}

	/**
	 * Same as the forward jump, but uses the previous marker, so the wind distance is negative.
	 */
	void jumpToPreviousIndexMarker() {
		if ((mediaservice == null)
				|| (DictationActivity.CurrentState != 1)
				|| (this.dictation == null))
			return;

		int previousIndexMarker = this.deleteVz.jumpToPreviousIndexMarker();
		if (previousIndexMarker > 0) {
			this.seekreached = false;
			mediaservice.getPlayer().wind(previousIndexMarker - mediaservice.getPlayer().getPosMSec());
			this.middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
		}
	}

	/**
	 * Starts the slider polling thread. Every 50 ms it polls the key state, then on the UI thread
	 * publishes the empty, begin, end and availability flags to the dictation screen and redraws
	 * the icons when the slider moved. Wind steps run only for a dictation with an id, and
	 * handlePrepareStates runs on every tick. An interrupt during sleep ends the loop.
	 */
	public void sliderthread() {
		this.sliderThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(50L);
						Keys.sliderpositionStatically2();
						runOnUiThread(new Runnable() {
							public void run() {
								DictationActivity.isEmptyFile = isDictateOfLengthNull();
								DictationActivity.beginofdictation = BeginOfDictationReached();
								DictationActivity.endofdictation = EndOfDictationReached();
								DictationActivity.mediaAvailable = mediaservice != null;
								DictationActivity.dictationAvailable = dictation != null;
								if (DictationActivity.sliderPositionChanged) {
									DictationActivity.sliderPositionChanged = false;
									showSliderPosition(DictationActivity.tastenposition);
								}
								if ((dictation != null) && (mediaservice != null) && (dictation.getId() != null)) {
									WindState();
									ReWindState();
									Keys.PlayWindRewind_AfterTouch();
								}
								handlePrepareStates();
							}
						});
					}
				} catch (InterruptedException localInterruptedException) {
				}
			}
		}, "sliderActivity");
		this.sliderThread.start();
	}

	/**
	 * Press-and-hold winding for the on-screen wind and rewind buttons. ACTION_DOWN starts a
	 * background loop and ACTION_UP stops it. Only the sign of the constructor amount is used;
	 * the step size comes from accelValue, which this class shares with the slider logic.
	 */
	public class Winder implements View.OnTouchListener {
		/**
		 * Recreated on each press, since an AsyncTask instance can be executed only once.
		 */
		AsyncTask<Void, Void, Void> w;
		/**
		 * Written on the UI thread by touch events and read by the background loop, hence
		 * volatile.
		 */
		private volatile boolean wind1 = false;
		private int amountwind = 1000;

		public Winder(int amount) {
			this.amountwind = amount;
			createWinder();
		}

		private void createWinder() {
			this.w = new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void[] params) {
					// Each press starts from speed 0. Every 20 ms the loop winds by the speed plus
					// 100, negated for a non-positive amount. The speed grows by a step that
					// depends on the dictation length: under 10 s it adds 5 up to 50, under 50 s
					// it adds 25 up to 1000, and otherwise it adds 100 up to 99000. For a 30 s
					// dictation, about 40 iterations (0.8 s) reach 1000, a 1100 ms step.
					DeletePartialActivity.this.accelValue = 0;
					while (DeletePartialActivity.Winder.this.wind1) {
						int meg = DeletePartialActivity.this.accelValue + 100;
						if (DeletePartialActivity.Winder.this.amountwind <= 0)
							meg = -meg;
						DeletePartialActivity.mediaservice.getPlayer().wind(meg);
						if (DeletePartialActivity.this.dictation.getDictTime() < 10000) {
							if (DeletePartialActivity.this.accelValue < 50)
								DeletePartialActivity.this.accelValue += 5;
						} else if (DeletePartialActivity.this.dictation.getDictTime() < 50000) {
							if (DeletePartialActivity.this.accelValue < 1000)
								DeletePartialActivity.this.accelValue += 25;
						} else if (DeletePartialActivity.this.accelValue < 99000)
							DeletePartialActivity.this.accelValue += 100;
						try {
							Thread.sleep(20L);
						} catch (InterruptedException e) {
							System.out.println("---- EXCEPTION bei Stelle 4 ! ----");
						}
					}
					return null;
				}
			};
		}

		public boolean onTouch(View view, MotionEvent motionEvent) {
			// A press starts the loop only if none is running, and play stays disabled while
			// winding. Returning true consumes the press so that the matching release is delivered
			// here.
			if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) && (!this.wind1)) {
				this.wind1 = true;
				DeletePartialActivity.this.playbutton.setEnabled(false);
				createWinder();
				this.w.execute(new Void[0]);
				return true;
			}
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				// Clearing the flag ends the background loop after its current step.
				this.wind1 = false;
				DeletePartialActivity.this.playbutton.setEnabled(true);
				return true;
			}

			// Any other touch action is left to the view.
			return false;
		}
	}
}
