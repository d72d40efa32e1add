/*
 * Shows the details of one dictation passed in the launching intent and lets the user play it,
 * open its photos, download its attachment, edit it or send it. onCreate reads the workflow names,
 * wires the views and listeners, binds to the playback service and fills the data-list rows.
 * validateDisplay refreshes every field and enables the play controls only when
 * canAccessMediaService allows; it runs once the service connects and again on each resume. The
 * listeners call the bound service field, which is null until the connection arrives and is
 * cleared on disconnect. onPause stops playback and detaches the dictation from the service, and
 * onDestroy unbinds.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.beans.CustomAttribute;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.Workflow;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Dictations;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.exceptions.PlayerException;
import com.lansalix.googleAnalyticsAPI;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.simple.SimpleMediaService;
import com.bramero.SaUmsManager;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DictationDetailActivity extends Activity {

    TextView title;
    TextView detailtime;
    TextView timestamp;
    TextView rectype;
    TextView recmethod_headline;
    TextView category_title;
    TextView worktype_title;
    TextView author_title;
    TextView barcode_title;
    TextView comment_title;
    TextView recmethod;
    TextView SpeechDriveSender;
    TextView category;
    TextView worktype;
    TextView author;
    TextView barcode;
    TextView comment;
    TextView playertime;
    TextView txDelivery;
    TextView txDelivery_title;

    Button downloadAttachment;
    /**
     * Workflow definitions loaded in onCreate; entries 0, 1 and 2 supply the author, worktype and
     * category titles, so the list must hold at least three.
     */
    private List<Workflow> workflowlist;

    ToggleButton playbutton;
    ImageView picture;

    // customattribute <TableRow>
    TableRow custattrow1;
    TableRow custattrow2;
    TableRow custattrow3;
    TableRow custattrow4;
    TableRow custattrow5;

    // customattribute titles
    TextView custtitle1;
    TextView custtitle2;
    TextView custtitle3;
    TextView custtitle4;
    TextView custtitle5;

    // customattribute values
    TextView custtext1;
    TextView custtext2;
    TextView custtext3;
    TextView custtext4;
    TextView custtext5;

    Dictation dictation;

    TextView delivery;
    /**
     * Generated id of the delivery value view, used to find that view again after its row has been
     * inserted into the table.
     */
    int id1;

    SeekBar seekbar;
    /**
     * Bound playback service; null until onServiceConnected runs and again after a disconnect.
     */
    MediaService mediaservice;
    /**
     * Kept so onDestroy can unbind; it is set to null afterwards so unbinding happens only once.
     */
    private ServiceConnection mediaConnection;

    /**
     * Handle returned by the prohibit call in onStart and passed back to the allow call in onStop;
     * being static, it is shared by every instance of this activity.
     */
    private static long prohibitID;
    private static final String SA_UMS_SERVICE_DES = "saumsservice";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictation_detail);
        
        
        // If the workflows cannot be read, the activity closes before any view is wired, and the
        // return keeps the rest of onCreate from running.
        try {
            workflowlist=(List<Workflow>) Settings.getSettings(this).getWorkflowDAO().getWorkflow();
        } catch (DataBaseException e3){
            finish();
            return;
        }   
        // Only where JWD_Device is true is a delivery row built in code, so delivery stays null
        // elsewhere and validateDisplay checks the same condition before writing it.
        if(PhilipsTabHost.JWD_Device()) {

            // Density turns the dp-style sizes below into pixels: at density 2.0 the top padding
            // of 2 becomes 4 px and the right margin of 5 becomes 10 px.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            // locate table to add dynamically added row
            TableLayout table  = (TableLayout)findViewById(R.id.tableView);
            TableRow trDelivery = new TableRow(table.getContext());
            // set style for added row
            TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            trDelivery.setLayoutParams(trParams);
            trDelivery.setPadding(0, (int) (2 * metrics.density), 0, 0);
            
            // create row title textview
            txDelivery_title = new TextView(this);
            txDelivery_title.setId(View.generateViewId());
            txDelivery_title.setText(R.string.delivery_settings2);

            txDelivery_title.setGravity(Gravity.RIGHT);
            txDelivery_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // add CentraleSans-XBold.ttf to the title
            Typeface TF= Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-XBold.ttf");
            txDelivery_title.setTypeface(TF);
            // add color of font to #767676
            int color = Color.parseColor("#767676");
            txDelivery_title.setTextColor(color);
            TableRow.LayoutParams trTitleParams = new TableRow.LayoutParams();
            trTitleParams.setMargins(0,0,(int) (5 * metrics.density),0);   // distance to next item on right side
            
            // create row Detail Recording textview
            txDelivery = new TextView(this);
            txDelivery.setId(View.generateViewId());
            // The generated id is saved so the value view can be found through findViewById once
            // the row is attached.
            id1=txDelivery.getId();
            
            txDelivery.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // add CentraleSans-Book.ttf to the content
            TF= Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book.ttf");
            txDelivery.setTypeface(TF);
            // add color of font to #323232
            color = Color.parseColor("#323232");
            txDelivery.setTextColor(color);
            TableRow.LayoutParams trTextParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            txDelivery.setLayoutParams(trTextParams);
            // add textviews to row
            trDelivery.addView(txDelivery_title, trTitleParams);
            trDelivery.addView(txDelivery);
            // add row to index 3 in layout
            table.addView(trDelivery, 3);

            // get the delivery value view by its generated id
            delivery = (TextView)findViewById(id1);          
        } // end of adding new WorkflowType "Delivery" to Detail body for JWD devices only.
        
        
	    // The screen hit is sent only when the global setting enables analytics; the application
	    // object must be a googleAnalyticsAPI for the cast to succeed.
	    boolean ga_enabled = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled();
		if (ga_enabled) {
	        googleAnalyticsAPI analytics = (googleAnalyticsAPI) getApplication();
	        Tracker tracker = analytics.getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
	        tracker.setScreenName("Recording Details View");
	        tracker.send(new HitBuilders.AppViewBuilder().build());
		}

		// The dictation is read from the intent extra keyed by the class's canonical name, the
		// same key this activity uses when it starts the gallery and edit screens.
		dictation = (Dictation)this.getIntent().getExtras().get(Dictation.class.getCanonicalName());
		
		// locate the UI elements
		picture = (ImageView)findViewById(R.id.detail_foto);
		// Custom Attributes
		custattrow1 = (TableRow)findViewById(R.id.tableRow_customattribute_1);
		custattrow2 = (TableRow)findViewById(R.id.tableRow_customattribute_2);
		custattrow3 = (TableRow)findViewById(R.id.tableRow_customattribute_3);
		custattrow4 = (TableRow)findViewById(R.id.tableRow_customattribute_4);
		custattrow5 = (TableRow)findViewById(R.id.tableRow_customattribute_5);
	
		custtitle1 = (TextView)findViewById(R.id.detail_recording_customattribute_1_title);
	    custtitle2 = (TextView)findViewById(R.id.detail_recording_customattribute_2_title);
	    custtitle3 = (TextView)findViewById(R.id.detail_recording_customattribute_3_title);
	    custtitle4 = (TextView)findViewById(R.id.detail_recording_customattribute_4_title);
	    custtitle5 = (TextView)findViewById(R.id.detail_recording_customattribute_5_title);
	    custtext1  = (TextView)findViewById(R.id.detail_recording_customattribute_1);
	    custtext2 = (TextView)findViewById(R.id.detail_recording_customattribute_2);
	    custtext3 = (TextView)findViewById(R.id.detail_recording_customattribute_3);
	    custtext4 = (TextView)findViewById(R.id.detail_recording_customattribute_4);
	    custtext5 = (TextView)findViewById(R.id.detail_recording_customattribute_5);
	    

        title = (TextView)findViewById(R.id.detail_recording_title);		
		detailtime = (TextView)findViewById(R.id.detail_recording_time);
		timestamp = (TextView)findViewById(R.id.detail_recording_datetime);
		rectype = (TextView)findViewById(R.id.detail_recording_type);
		recmethod_headline = (TextView)findViewById(R.id.detail_recording_method_headline);
		category_title = (TextView)findViewById(R.id.detail_recording_category_title);
		// Row titles come from the workflow names plus a colon: entry 2 for category, 1 for
		// worktype and 0 for author.
		category_title.setText(workflowlist.get(2).getName() + ":");
		worktype_title = (TextView)findViewById(R.id.detail_recording_worktype_title);
		worktype_title.setText(workflowlist.get(1).getName() + ":");
		author_title = (TextView)findViewById(R.id.detail_recording_author_title);
		author_title.setText(workflowlist.get(0).getName() + ":");
		barcode_title = (TextView)findViewById(R.id.detail_recording_barcode_title);
		comment_title = (TextView)findViewById(R.id.detail_recording_comment_title);
		
		recmethod = (TextView)findViewById(R.id.detail_recording_method);
		SpeechDriveSender = (TextView)findViewById(R.id.detail_SpeechDrive_sender);
		category = (TextView)findViewById(R.id.detail_recording_category);
		worktype = (TextView)findViewById(R.id.detail_recording_worktype);
		author = (TextView)findViewById(R.id.detail_recording_author);
		barcode = (TextView)findViewById(R.id.detail_recording_barcode);
		comment = (TextView)findViewById(R.id.detail_recording_comment);
		playertime = (TextView)findViewById(R.id.total_time);						
		seekbar = (SeekBar)findViewById(R.id.player_bar);							
		playbutton = (ToggleButton)findViewById(R.id.playButton);		
		
		downloadAttachment = (Button)findViewById(R.id.detail_SpeechDrive_downloadAttachment);
		// INVISIBLE hides the button but keeps its space in the layout when the dictation has no
		// attachment.
		if (!dictation.hasAttachment())
		downloadAttachment.setVisibility(View.INVISIBLE);
		
		downloadAttachment.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// The dictation field is read at click time, so a dictation reloaded in
				// onActivityResult is the one downloaded.
				new DownloadAttachmentFile(DictationDetailActivity.this, DictationDetailActivity.this).execute(dictation);
			}	
		});
		picture.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				// The gallery opens only if at least one photo file exists on disk; otherwise the
				// tap does nothing.
				File[] fotofiles = dictation.getFotofiles();
				boolean hasImaged = false;
				for (File file:fotofiles){
					if (file.exists()){
						hasImaged = true;
						break;
					}
				}
				if (hasImaged){
					Intent i = new Intent(DictationDetailActivity.this, PhotoGalleryActivity.class);
					i.putExtra(Dictation.class.getCanonicalName(), dictation);
					startActivity(i);
				}
			}
		});
		playbutton.setOnClickListener(new ToggleButton.OnClickListener(){
			
			public void onClick(View v) {
				
				// Calls the service directly; validateDisplay enables this button only while
				// canAccessMediaService finds a bound service.
				if (mediaservice.getPlayer().isPlaying()){
					mediaservice.getPlayer().pausePlayback();
				} else {
					// The dictation is set again before each start because onPause clears it from
					// the service.
					mediaservice.setDictation(dictation);
					try {
						mediaservice.getPlayer().startPlayback();
					} catch (PlayerException e) {
						Toast.makeText(DictationDetailActivity.this, getText(e.getStringID()), Toast.LENGTH_SHORT).show();
						// After a failed start the toggle is flipped back, so its state again
						// shows a stopped player.
						playbutton.toggle();
					}
				}
				
			}
			
		});
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
	        	// Only user drags seek; progress set by the update callback arrives with fromUser
	        	// false and so does not feed back into the player.
	        	if (fromUser){
	        		mediaservice.getPlayer().seekTo(progress);
	        		mediaservice.getPlayer().getPosMSec();
	            }
	        }

	        public void onStartTrackingTouch(SeekBar seek) {            
	        }

	        public void onStopTrackingTouch(SeekBar seek) {
	            // On release the player seeks once more to the thumb's final position.
	            mediaservice.getPlayer().seekTo(seekbar.getProgress());
	            mediaservice.getPlayer().getPosMSec();
	        }
	    });

		ServiceConnection conn = new ServiceConnection() {
			
			public void onServiceDisconnected(ComponentName name) {
				mediaservice = null;
			}
			
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The binder is cast to the service's local binder, so the service must run in
				// this process.
				mediaservice =  ((MediaService.LocalBinder)binder).getService();
				mediaservice.setDictation(dictation);
				mediaservice.reset();
				// Player callbacks may arrive off the UI thread, so each one that touches views
				// posts its work through runOnUiThread.
				mediaservice.getPlayer().onUpdateCallbackListener(new UpdateListener(){

					public void started() {
						
					}

					public void update(final long msec, final long totaltime, int writtenBytes) {
						
						runOnUiThread(new Runnable(){
							public void run() {
								
								playertime.setText(Helper.getRecordingTime(msec));
								
								// Progress uses the same time unit as the seekbar maximum, which
								// validateDisplay sets from the dictation length.
								int seek_value = Math.min((int) msec, Integer.MAX_VALUE);
								seekbar.setProgress(seek_value);
							}
						});
						
						
					}
					
					public void stopped(long msec, long total) {
						runOnUiThread(new Runnable(){

							public void run() {
								// Flips the play toggle when the player reports that it stopped.
								playbutton.toggle();
							}
							
						});
					}

					public void showMessage(final int resID, final String ... values) {
						runOnUiThread(new Runnable(){
							public void run() {
								// The message is the resource text followed by each value and a
								// space: text "Error " with values "a" and "b" gives "Error a b ".
								String message = getText(resID).toString();
								for (String value:values){
									message = message + value + " ";
								}
								Toast.makeText(DictationDetailActivity.this, message , Toast.LENGTH_SHORT).show();
								
							}
						});
					}

					public void saveFileInfo(long totalTime) {
					}
					
				});
				
				// Refreshes now that the service is available, so the play controls can be
				// enabled.
				validateDisplay();
			}
		};
		
		Intent i = new Intent(this, SimpleMediaService.class);
		mediaConnection = conn;
		// startService runs only if binding succeeded; a started service keeps running apart from
		// this binding until it is stopped.
		if (getApplicationContext().bindService(i, conn, Context.BIND_AUTO_CREATE))
			startService(i);     
		
		populateDataListProperties(this, this.dictation);
				
	}

	/**
	 * Fills up to nine data-list rows whose ids are looked up by name, detail_datalist_N and
	 * detail_datalist_N_title for N from 1 to 9; it is static so any activity whose layout has
	 * those ids can call it.
	 */
	public static void populateDataListProperties(Activity activity, Dictation dictation) {

    	List<View> valueArray = new ArrayList<View>();
    	List<View> titleArray = new ArrayList<View>();


    	for (int i=0;i<9;i++){
    		// Ids are resolved by name at run time, so the layout must define all nine value and
    		// title pairs.
    		valueArray.add(activity.findViewById(activity.getResources().getIdentifier("detail_datalist_" + (i+1), "id", activity.getPackageName())));
    		titleArray.add(activity.findViewById(activity.getResources().getIdentifier("detail_datalist_" + (i+1)  + "_title", "id", activity.getPackageName())));
    	}


    	String[] usageValues = dictation.getlistcolumnUsagevals();
    	String[] contentValues = dictation.getlistcolumnContentvals();
    	int contentValuesCount = contentValues.length;
    	// The loop stops one short of the content length: with 10 content values, indexes 0 to 8
    	// fill the nine rows; usageValues needs an entry at every index shown.
    	for (int i=0;i<contentValuesCount-1;i++) {
    		
    		TextView child_title   = (TextView)titleArray.get(i);
    		TextView child_content = (TextView)valueArray.get(i);
    		String contentValue = contentValues[i];
    		// A null or empty value hides both title and value, so only filled columns appear.
    		if (contentValue == null || contentValue.isEmpty()){
    			child_title.setVisibility(View.GONE);
    			child_content.setVisibility(View.GONE);
    		}
    		else{
    			child_title.setVisibility(View.VISIBLE);
    			child_content.setVisibility(View.VISIBLE);

    			child_title.setText(usageValues[i]);
    			child_content.setText(contentValue);
    		}
    	}
	}

    @Override
    protected void onStart() {
    	super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        if (PhilipsTabHost.JWD_Device()) {
           // On those devices the manager's prohibit method is called with this package name while
           // the activity is visible; the returned id lifts it again in onStop.
           prohibitID = ((SaUmsManager)getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_prohibitMSC(this.getPackageName());
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (PhilipsTabHost.JWD_Device()) {        	
            ((SaUmsManager)getSystemService(SA_UMS_SERVICE_DES)).SpeechAir_allowMSC(prohibitID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaConnection != null) {
            getApplicationContext().unbindService(mediaConnection);
            mediaConnection = null;
        }
    }
    
	private boolean canAccessMediaService() {
		
		// True only when a service is bound, it is not recording, and either nothing is playing or
		// the playing dictation is this one; if another recording is playing, the controls are
		// disabled.
		if (mediaservice != null && !mediaservice.getRecorder().isRecording() && 
			(mediaservice != null && (!mediaservice.getPlayer().isPlaying() || mediaservice.getDictation().equals(dictation)))){
				return true;
			}
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.recordings_details_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Edit runs for a result with request code 0, and onActivityResult reloads the dictation
		// when it succeeds.
		case R.id.dictation_details_edit:

		    Intent i = new Intent(this, DictationDetailEditActivity.class);
		    i.putExtra(Dictation.class.getCanonicalName(), dictation);
		    startActivityForResult(i, 0);
		    
	        break;
			
		case R.id.dictation_send:
			
			// Sending goes through RecordingsActivity's static instance, which must be set, with a
			// listener whose callbacks all do nothing; this screen then closes without waiting for
			// the send.
			RecordingsActivity.instance.recordingsDictationSend(new AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>() {
				@Override
				public void onTaskComplete(List<Dictation> data) {

				}

				@Override
				public void onSpeechliveAlert(Dictation dictationWarn, int type) {

				}

				@Override
				public void onException(DisplayableException exception) {

				}
				
				@Override
				public void onTaskUpdate(Dictation dictationSent) {
					
				}
				
				@Override
				public void onTaskPreExecute(Boolean isUpload) {
					
				}

				
			}, dictation);
			
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			// Only a successful edit reloads the dictation by id; onResume runs after this
			// callback and redraws the fields from the reloaded object.
			dictation = Dictations.getInstance(this).getDictation(dictation.getId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		validateDisplay();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Leaving the screen stops any playback, so audio never continues after the activity is
		// hidden.
		if (mediaservice != null) {
			if (mediaservice.getPlayer().isPlaying()) {
				mediaservice.getPlayer().stopPlayback();
			}
			// The dictation is cleared from the service; the play handler sets it again before the
			// next start.
			mediaservice.setDictation(null);
		}
	}

    
	/**
	 * Writes every dictation field into the views and sets the play controls' enabled state; it
	 * needs the views wired in onCreate.
	 */
	private void validateDisplay() {
		title.setText(dictation.getTitle());
		// The seek range equals the dictation length, and the thumb returns to the start on each
		// refresh.
		seekbar.setMax(dictation.getDictTime());
		seekbar.setProgress(0);
		
		boolean value = canAccessMediaService();
		playbutton.setEnabled(value);
		seekbar.setEnabled(value);
		
		// A timestamp of zero means none is set, and the field keeps its previous text; otherwise
		// it shows day.month.year and 24-hour hour:minute.
		if (dictation.getTimestamp() != 0L){
			Format df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			timestamp.setText(df.format(dictation.getTimestamp()));
		}
		
		// 0 = WAV, 1 = DSS
		if (dictation.getDictationAudioFormat() == 0) {
		    rectype.setText("WAV");
		} else if (dictation.getDictationAudioFormat() == 1) {		    
		    // The label for format 1 depends on whether encryption is used; any other format
		    // leaves the text unchanged.
		    if (dictation.getUseEncryption()) {		        
		        rectype.setText(R.string.recording_type_enc);
		    } else {	    
				rectype.setText("DSS Pro");
		    }
		}
		
	
		// A length of zero leaves both time labels as they were.
		if (dictation.getDictTime() != 0) {
			detailtime.setText(Helper.getRecordingTime(dictation.getDictTime()));
			playertime.setText(Helper.getRecordingTime(dictation.getDictTime()));
		}
        recmethod.setText(dictation.getStatus().name());
        category.setText(dictation.getCategory().getName());
        worktype.setText(dictation.getWorktype().getName());
        // Delivery is written only on devices where its row was created in onCreate, since the
        // field is null elsewhere.
        if (PhilipsTabHost.JWD_Device()) {
          delivery.setText(dictation.getDelivery().getName());
        }        
        author.setText(dictation.getAutor().getName());
        barcode.setText(dictation.bcString);
        comment.setText(dictation.getComment());
	    // The sender row is shown only when a last account is stored and is removed from the
	    // layout otherwise.
	    if (dictation.speechDriveLastAccount != null) {
		    SpeechDriveSender.setText(dictation.speechDriveLastAccount);
	    	SpeechDriveSender.setVisibility(View.VISIBLE);
	    }
	    else
	    	SpeechDriveSender.setVisibility(View.GONE);

		// use the last non-empty photo file
		File fototouse = null;
		File[] fotofiles = dictation.getFotofiles();
		for (File file:fotofiles){
			// Unlike the tap handler, existence alone is not enough here: the file's size and
			// modification time must both be positive.
			if (file.exists() && file.length() > 0 && file.lastModified() > 0) {
				fototouse = file;
			}
		}
		if (fototouse != null){
			// The bitmap is loaded within 200 by 200 bounds; if no file qualifies, the image keeps
			// whatever it showed before.
			picture.setImageBitmap(FileHelper.getBitmap(fototouse, 200, 200));		
		}
		
		// custom attributes
		try {
				// Five custom attributes are expected; each title comes from the definition at a
				// given position and its value from the dictation at the same index, filled from 4
				// down to 0.
				List<CustomAttribute> attrlist = (List<CustomAttribute>)Settings.getSettings(this).getCustomAttributesDAO().getCustomAttributes();
				custtitle5.setText((CharSequence) (attrlist.get(4).getName()+":"));
				custtext5.setText(dictation.getAttribute(4));
		
				custtitle4.setText((CharSequence) (attrlist.get(3).getName()+":"));
				custtext4.setText(dictation.getAttribute(3));
				
				custtitle3.setText((CharSequence) (attrlist.get(2).getName()+":"));
				custtext3.setText(dictation.getAttribute(2));
				
				custtitle2.setText((CharSequence) (attrlist.get(1).getName()+":"));
				custtext2.setText(dictation.getAttribute(1));
				
				
				custtitle1.setText((CharSequence) (attrlist.get(0).getName()+":"));
				custtext1.setText(dictation.getAttribute(0));
				
			} catch (DataBaseException e) {
				// A read failure leaves every custom attribute row untouched and shows the error
				// text by its resource id.
				Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			}
		}
		
}
