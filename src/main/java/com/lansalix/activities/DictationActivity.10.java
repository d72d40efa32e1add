package com.lansalix.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Recorder;
import com.lansalix.promotion.Popup;
import com.lansalix.promotion.Qsg_after_5_files;
import com.lansalix.promotion.Qsg_first_recording;
import com.bramero.SaUmsManager;

import java.io.File;
import java.util.List;

/**
 * Recording screen with three configurable icon buttons, press-and-hold winding and a
 * once-per-second background poll.
 */
public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>,
        OptionsMenuFunctionality
{
	public static DictationActivity instance = null;

	public static boolean werbung_start_no = false;


	public static String show_left_text;


	private class RecordingParams {

		private int position;
		private Recorder.RecordMode mode;

		public RecordingParams(int position, Recorder.RecordMode mode) {
			this.position = position;

			this.mode = mode;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * Returns the record mode despite the name, not a boolean.
		 */
		public Recorder.RecordMode isOverwrite() {
			return mode;
		}
	}

	private boolean editModeChosen=false;
	public Dictation dictation;

	static public MediaService mediaservice;
	private int edit_mode;					//     0: insert;    1: overwrite;   2: append
	private boolean barcodeTriggered;

	private int accelValue;

	GlobalSettings globsettings;

    ConnectivityManager connManager1;
    boolean connectedWithWiFiNetwork = false;
    boolean connectedWithEthernet = false;

    private boolean iconsEnabled = false;

	private ToggleButton recordbutton;

	private ToggleButton playbutton;
	
	private ImageButton image_btn_pos_1;
	private ImageButton image_btn_pos_2;
	private ImageButton image_btn_pos_3;

	public static int func_pos_1;			// 1...8 = edit, send, scan_barcode, foto, list, delete, insert/overwrite/append, car
	public static int func_pos_2;				
	public static int func_pos_3;				




	private AlertDialog deleteAlert;

	private static long prohibitID_delete;


	private Thread sliderThread = null;
	private Thread datalistThread = null;

	public void datalistthread() {
		datalistThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls once per second. The body is posted to the UI thread because it
					// changes views. An interrupt during the sleep ends the loop and the thread.
					while (true) {
						Thread.sleep(1000);

						DictationActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								newSettingsOrDatalist();

								// The network check runs only on speechPad devices and only once a
								// dictation exists.
								if (speechPadDevice() && dictation != null) {

                                    // Types 1 and 9 are ConnectivityManager.TYPE_WIFI and
                                    // TYPE_ETHERNET.
                                    if (connManager1.getNetworkInfo(1).isConnected()) {
                                        connectedWithWiFiNetwork = true;
                                    } else {
                                        connectedWithWiFiNetwork = false;
                                    }

                                    if (connManager1.getNetworkInfo(9).isConnected()) {
                                        connectedWithEthernet = true;
                                    } else {
                                        connectedWithEthernet = false;
                                    }

                                    // Icons are on only while WiFi or Ethernet is connected and
                                    // nothing is playing or recording. iconsEnabled holds the last
                                    // state, so enableIcons is called only on a change.
                                    if ((connectedWithWiFiNetwork || connectedWithEthernet) && isStop()) {

                                        if (!iconsEnabled) {
                                            enableIcons(true);
                                            iconsEnabled = true;
                                        }
                                    } else {

                                        if (iconsEnabled) {
                                            enableIcons(false);
                                            iconsEnabled = false;
                                        }
                                    }
								}


							}
						});
					}
				} catch (InterruptedException e) {

				}
			}
		});
		datalistThread.setName("datalistActivity");
		datalistThread.start();
	}


	public class Winder implements View.OnTouchListener {
		private boolean wind1 = false;
		private int amountwind = 1000;
		private int amountclick = 3000;
		
		AsyncTask<Void, Void, Void> worker;
		
		/**
		 * The sign of amountwind chooses the wind direction.
		 */
		public Winder(int amountwind, int amountclick) {
			this.amountwind = amountwind;
			this.amountclick = amountclick;
			createWinder();
		}
		
		private void createWinder() {
			worker = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Every press starts again from the base distance.
					accelValue = 0;
					// This runs until ACTION_UP clears wind1. With the 20 sleep below, that is at
					// most about 50 wind calls per second.
					while (wind1) {
						// The distance per cycle starts at 100 and grows with accelValue. A
						// non-positive amountwind negates it, so the same loop winds in both
						// directions.
						int toWind = accelValue + 100;
						if (amountwind <= 0)
							toWind = -toWind;
						mediaservice.getPlayer().wind(toWind);


                        int windSpeed = getWindSpeed(DictationActivity.this);
                        int increment = 0;
                        // Adding 50 before dividing by 1000 rounds up only from 950 upward. For
                        // example, a speed of 1960 becomes 2010, falls into bucket 2 and gives an
                        // increment of 10.
                        windSpeed += 50; // rounding before the integer division

                        // Buckets 0 to 4 pick the step added to accelValue each cycle. A rounded
                        // speed of 5000 or more matches no bucket, so increment stays 0 and the
                        // wind keeps its current speed.
                        if (windSpeed / 1000 == 0)
                            increment = 1;
                        else if (windSpeed / 1000 == 1)
                            increment = 8;
                        else if (windSpeed / 1000 == 2)
                            increment = 10;
                        else if (windSpeed / 1000 == 3)
                            increment = 50;
                        else if (windSpeed / 1000 == 4)
                            increment = 200;

                        // Shorter dictations get a lower cap and a smaller step: up to 10000 the
                        // value stops growing at 50, up to 60000 at 1000, and beyond that at
                        // 99000. Each cap is checked before adding, so the value can pass it by
                        // one step.
                        if (dictation.getDictTime() <= 10000) {

                            if (accelValue < 50)
                                accelValue += increment;
                        }

                        else if (dictation.getDictTime() <= 60000) {

                            if (accelValue < 1000)
                                accelValue += increment * 5;
                        }

                        else if (accelValue < 99000)
                            accelValue += increment * 20;

						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							System.out.println("---- EXCEPTION bei Stelle 4 ! ----");
						}
					}
					return null;
				}
			};
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A repeated ACTION_DOWN while winding is ignored, so only one worker runs at a time.
			if (event.getAction() == MotionEvent.ACTION_DOWN && wind1 == false) {
				wind1 = true;
				recordbutton.setEnabled(false);
				playbutton.setEnabled(false);
				enableIcons(false);

				// An AsyncTask can execute only once, so each press builds a fresh one. The thread
				// pool executor keeps it from queuing behind other AsyncTasks on the serial
				// executor.
				createWinder();
				worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Clearing the flag ends the worker loop after its current cycle.
				wind1 = false;

                // Record and the icons come back only when stopped, and record stays disabled in
                // car mode. Play is re-enabled in every state.
                if (isStop()) {

				    if (getCarMode(DictationActivity.this))
                        ;
                    else
					    recordbutton.setEnabled(true);

                    enableIcons(true);

                }

				playbutton.setEnabled(true);
				return true;
			}
			return false;
		}
	}

	void show_icons() {

		// A func_pos value outside 1 to 8 leaves the button background as it was.
		switch (func_pos_1) {
            case 1:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit);
                break;
            case 2:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send);
                break;
            case 3:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode);
                break;
            case 4:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto);
                break;
            case 5:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist);
                break;
            case 6:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove);
                break;
            case 7:
                // Edit mode 3 shows the insert icon, the same as 0.
                if (edit_mode == 0 || edit_mode == 3)
                    image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert);

                if (edit_mode == 1)
                    image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite);

                if (edit_mode == 2)
                    image_btn_pos_1.setBackgroundResource(R.drawable.btn_append);

                break;
            case 8:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car);
                break;
        }


        switch (func_pos_2) {

            case 1:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit);
                break;
            case 2:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send);
                break;
            case 3:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode);
                break;
            case 4:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto);
                break;
            case 5:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist);
                break;
            case 6:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove);
                break;
            case 7:
                if (edit_mode == 0 || edit_mode == 3)
                    image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert);

                if (edit_mode == 1)
                    image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite);

                if (edit_mode == 2)
                    image_btn_pos_2.setBackgroundResource(R.drawable.btn_append);
                break;
            case 8:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car);
                break;
        }

		switch (func_pos_3) {

            case 1:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit);
                break;
            case 2:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send);
                break;
            case 3:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode);
                break;
            case 4:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto);
                break;
            case 5:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist);
                break;
            case 6:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove);
                break;
            case 7:
                if (edit_mode == 0 || edit_mode == 3)
                    image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert);

                if (edit_mode == 1)
                    image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite);

                if (edit_mode == 2)
                    image_btn_pos_3.setBackgroundResource(R.drawable.btn_append);
                break;
            case 8:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car);
                break;
        }

	}

	void select_function_pos(int pos) {

		// pos is 1 to 3. Any other pos, or a func_pos value outside 1 to 8, does nothing.
		switch (pos) {
			
		case 1:		// Icon 1:
			switch (func_pos_1) {

				case 1:
					task_edit();
					break;
				case 2:
					task_send();
					break;
				case 3:
					task_scan_barcode();
					break;
				case 4:
					task_attach_image();
					break;
				case 5:
					task_data_list();
					break;
				case 6:
					task_delete_file();
					break;
				case 7:
					task_edit_mode();
					break;
				case 8:
					task_car_mode();
					break;

			}
			break;
			
		case 2:		// Icon 2:
			switch (func_pos_2) {

				case 1:
					task_edit();
					break;
				case 2:
					task_send();
					break;
				case 3:
					task_scan_barcode();
					break;
				case 4:
					task_attach_image();
					break;
				case 5:
					task_data_list();
					break;
				case 6:
					task_delete_file();
					break;
				case 7:
					task_edit_mode();
					break;
				case 8:
					task_car_mode();
					break;

			}
			break;
			
		case 3:		// Icon 3:
			switch (func_pos_3) {

				case 1:
					task_edit();
					break;
				case 2:
					task_send();
					break;
				case 3:
					task_scan_barcode();
					break;
				case 4:
					task_attach_image();
					break;
				case 5:
					task_data_list();
					break;
				case 6:
					task_delete_file();
					break;
				case 7:
					task_edit_mode();
					break;
				case 8:
					task_car_mode();
					break;

			}
			break;
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendWidgetMsg("DictationonDestroy");
        werbung_start_no=false;		// bei onDestroy auch wieder auf false
	}


    public void speech_air_allow(long allowID) {
        if (PhilipsTabHost.JWD_Device()) {
        	SaUmsManager sa = (SaUmsManager) getSystemService("saumsservice");
        	sa.SpeechAir_allowMSC(allowID);
        }
	}


    public void enable_rec_thread() {

        // Starts a thread only when none is running, so repeated calls never start a second one.
        if (PhilipsTabHost.JWD_Device()) {
            if (sliderThread == null)
                sliderthread();
        }
    }

    public void disable_rec_thread() {

        if (PhilipsTabHost.JWD_Device()) {
            if (sliderThread != null) {
                sliderThread.interrupt();
                sliderThread = null;
            }
        }
    }


	void task_edit() {

        if (canChangeDictate()) {
            Intent i = new Intent(this, DictationDetailEditActivity.class);
            i.putExtra(Dictation.class.getCanonicalName(), this.dictation);
            startActivityForResult(i, 0);
        }
        else {

            // The message distinguishes a dictation in use from an empty one.
            Toast.makeText(this, isWorking() ? R.string.dictation_edit_error_in_use : R.string.dictation_edit_error_empty, Toast.LENGTH_SHORT).show();

        }
	}

	void task_send() {

        if (canChangeDictate()) {

            // The slider thread stops before sending. onTaskPreExecute restarts it for the new
            // dictation.
            if (PhilipsTabHost.JWD_Device()) {
                if (sliderThread != null) {
                    sliderThread.interrupt();
                    sliderThread = null;
                }
            }

            RecordingsActivity.instance.recordingsDictationSend(new AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>() {

                @Override
                public void onTaskComplete(List<Dictation> result) {
                }


                @Override
                public void onTaskPreExecute(Boolean isRestore) {
                    createDictation();
                    enable_rec_thread();

                    if (speechPadDevice()) {

                        // Hides the navigation bar again; sticky immersive lets a swipe show it
                        // only briefly.
                        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }

                }


                public void onSpeechliveAlert(Dictation dictation, int callbackState) {

                }


                public void onException(
                        DisplayableException displayableException) {

                }


                @Override
                public void onTaskUpdate(Dictation result) {

                }
            }, this.dictation);
        }

        else {

            Toast.makeText(this, isWorking() ? R.string.dictation_sending_error_in_use : R.string.dictation_sending_error_empty, Toast.LENGTH_SHORT).show();

        }
	}

	
	void task_scan_barcode() {
		
		if (checkPhotoPermission() == true) {

            if (canChangeDictate()) {
                barcodeTriggered = true;
                startActivityForResult(new Intent(this, ActivityCapture.class), 0);
            } else {

                Toast.makeText(this, isWorking() ? R.string.dictation_edit_error_in_use : R.string.dictation_edit_error_empty, Toast.LENGTH_SHORT).show();

            }
        }
	}

	
	void task_attach_image() {
		
		if (checkPhotoPermission() == true) {

            PictureOptionDialog pictureOptionDialog = new PictureOptionDialog(
                    DictationActivity.this);

            pictureOptionDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {

                            int pos = PictureOptionDialog.getSelectedPosition();


                            // 0 chooses the camera, 1 the gallery, and -1 means the dialog closed
                            // without a choice.
                            if (pos == 0) {
                                // Saving first stores the dictation, with a timestamp, before a
                                // photo is attached to it.
                                DictationActivity.this.save_dictation();

                                File nextImageFile = null;
                                // The first photo file not yet on disk is the next free slot. If
                                // every one exists, the photo limit is reached.
                                for (File tmp : DictationActivity.this.dictation
                                        .getFotofiles()) {
                                    if (!tmp.exists()) {
                                        nextImageFile = tmp;
                                        break;
                                    }
                                }
                                if (nextImageFile == null) {
                                    Toast.makeText(DictationActivity.this,
                                            R.string.error_maximum_foto_file,
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    Intent it = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (isIntentAvailable(DictationActivity.this,
                                            it)) {

                                        // The authority must match a provider declared for
                                        // packageName + ".provider", or getUriForFile throws
                                        // IllegalArgumentException.
                                        final Uri fileUri = FileProvider.getUriForFile(DictationActivity.this,
                                                getApplicationContext().getPackageName() + ".provider", nextImageFile);

                                        it.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                                        // Up to Lollipop the grant flags are not applied to a URI
                                        // passed only in EXTRA_OUTPUT. Setting it as ClipData as
                                        // well lets the camera app write the file.
                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                            it.setClipData(ClipData.newRawUri("", fileUri));
                                            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        }

                                        startActivityForResult(it, 0);

                                    }
                                }
                            } else if (pos == 1) {
                                Intent i = new Intent(DictationActivity.this,
                                        PhotoGalleryActivity.class);
                                i.putExtra(Dictation.class.getCanonicalName(),
                                        DictationActivity.this.dictation);
                                startActivity(i);
                            }

                            // On M and above, closing the dialog without a choice runs onResume
                            // again.
                            if (pos == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                onResume();

                            }
                        }
                    });
            pictureOptionDialog.show();


        }
	}

	private void save_dictation() {
		// Only the first save sets the time; later saves keep it.
		if (dictation.getTimestamp() == 0)
			dictation.setTimestamp(System.currentTimeMillis());
		Dictations.getInstance(DictationActivity.this).saveDictation(
				dictation);
		Intent resultIntent = new Intent();
		resultIntent.putExtra(Dictation.class.getCanonicalName(),
				dictation);
		setResult(RESULT_OK, resultIntent);
	}

	private boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
				.size() > 0) {
			return true;
		}
		return false;
	}

	void task_car_mode() {
		
		// Car mode switches on only from the stopped state, only when not already on, and never on
		// speechPad devices.
		if (isStop() && !getCarMode(DictationActivity.this) && !speechPadDevice()) {

            DictationActivity.this.carModeOn();
            // Writes the same value of 6 that task_qsg_after_5_files stores.
            PhilipsDictationRecorderActivity.qsg_part_3_5_files = 6;
            GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);
        }

    }

	void task_edit_mode() {
		Intent i = new Intent(DictationActivity.this, ChooseEditModeActivity.class);
		editModeChosen=true;
		startActivityForResult(i, 0);
	}

	void task_data_list() {

        if (MandatoryDatalistActivity.PatlistAvailable()) {

            Intent i = new Intent(DictationActivity.this, MandatoryDatalistActivity.class);
            i.putExtra(Dictation.class.getCanonicalName(), dictation);
            startActivityForResult(i, 0);
        }
        else
            Toast.makeText(this, "No list available", Toast.LENGTH_SHORT).show();
    	
	}

	public void task_delete_file() {

        // Storage access is blocked while the dialog is open. The ID is kept in a static field so
        // either button can hand the same ID back.
        if (PhilipsTabHost.JWD_Device()) {
            SaUmsManager sa = (SaUmsManager)this.getSystemService("saumsservice");
            prohibitID_delete = sa.SpeechAir_prohibitMSC(this.getPackageName());
        }

			deleteAlert = new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage(R.string.recordings_remove)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							(Dictations.getInstance(DictationActivity.this))
									.deleteDictation(dictation);
							
							// A new empty dictation replaces the deleted one.
							createDictation();

                            if (PhilipsTabHost.JWD_Device()) {
                                SaUmsManager sa = (SaUmsManager) getSystemService("saumsservice");
                                sa.SpeechAir_allowMSC(prohibitID_delete);
                            }

							deleteAlert = null;
						}
					})
			.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

                            if (PhilipsTabHost.JWD_Device()) {
                                SaUmsManager sa = (SaUmsManager) getSystemService("saumsservice");
                                sa.SpeechAir_allowMSC(prohibitID_delete);
                            }


							deleteAlert = null;
						}
					})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					onResume();
				}
			}).show();
	}

	void task_werbung() {
		if (!PhilipsTabHost.JWD_Device())
			startActivity(new Intent().setClass(DictationActivity.this, Popup.class));
	}

	void task_qsg_after_5_files() {
		GlobalSettings.set_qsg_part_3_5_files(6);
		Settings settings = Settings.getSettings(this);
		settings.getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		
		startActivity(new Intent().setClass(DictationActivity.this, Qsg_after_5_files.class));
	}
	
	void task_first_start() {
		startActivity(new Intent().setClass(DictationActivity.this, Qsg_first_recording.class));
	}

	private boolean dimButNotDark() {
		return false;
	}
	
	@Override
	public boolean prepareOptionsMenu(Menu menu) {
		return true;
	}
	


	int tastenposUmrechnen (int pos) {
		
		// Positions 1 to 4 map in reverse order to 134 down to 131. Anything else gives -1.
		if (pos == 1)
			return 134;
		else if (pos == 2)
			return 133;
		else if (pos == 3)
			return 132;
		else if (pos == 4)
			return 131;
	
		return -1;
	} 
	


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(dictation != null){
			show_left_text = dictation.getTitle();	
			}
		
		// The flag is cleared and saved before the guide starts, so the guide opens only once.
		if (PhilipsDictationRecorderActivity.qsg_part_1 == true) {
			PhilipsDictationRecorderActivity.qsg_part_1 = false;
			GlobalSettings.set_qsg_part_1(false);
			Settings settings = Settings.getSettings(this);
			settings.getGlobalSettingsDAO().saveGlobalSettings(globsettings);
			
			task_first_start();
			
			 // Set after the first-start guide; onDestroy sets it back to false.
			 werbung_start_no=true;	
		}

	}

	@Override
	public void onSpeechliveAlert(Dictation dictation, int callbackState) {

	}

	@Override
	public void onTaskPreExecute(Boolean isRestore) {

	}

	@Override
	public void onTaskUpdate(Dictation dictation) {

	}
}
