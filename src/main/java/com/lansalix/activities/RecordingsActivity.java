/*
 * Shows the locally stored dictations as a checkable, filterable list and lets the user edit,
 * send, recall, delete or attach photos to them. reload() reads the dictations on a background
 * thread, builds a fresh DictationAdapter, sorts it newest first and then starts
 * reloadSpeechDriveStatus(). That method asks the configured server for each synced dictation's
 * download state and writes the result back into the same Dictation objects, which the adapter
 * then redraws. Sending goes through NotifiedDictationSender, and its callbacks are forwarded to
 * the listener stored in connectedsendlistner. Static flags such as instance, instanceforderground
 * and RecordingsList_Active let other code and later callbacks know whether this screen exists and
 * is in front.
 */
package com.lansalix.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.CheckSettingService;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.activities.settings.EnterpriseMobileServiceActivity;
import com.lansalix.activities.settings.PermissionActivity;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.AsyncCallbackTask.AsyncTaskCompleteListener;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.speechdrive.ReginalServiceCaller;
import com.lansalix.communication.speechdrive.SDFaultException;
import com.lansalix.communication.speechdrive.SDFaultType;
import com.lansalix.data.Dictations;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.data.TitleFilter;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.exceptions.SendError;
import com.lansalix.googleAnalyticsAPI;
import com.lansalix.media.FileHelper;
import com.lansalix.support.util.FileUtils;
import com.lansalix.promotion.Qsg_first_recordings_list;
import com.bramero.SaUmsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * The list screen also implements the shared options-menu contract, so the framework menu
 * callbacks below simply delegate to createOptionsMenu, prepareOptionsMenu and
 * onOptionsMenuItemSelected.
 */
@SuppressWarnings("Duplicates")
public class RecordingsActivity extends ListActivity implements OptionsMenuFunctionality {

    /**
     * Set to the most recently created instance in onCreate and never cleared here, so other
     * classes can reach the list screen while it exists.
     */
    public static RecordingsActivity instance = null;
    /**
     * True between onCreate/onResume and onPause/onStop; onSpeechliveAlert uses it to decide
     * between showing the rename dialog now or saving it for onResume.
     */
    public static Boolean instanceforderground = false;
    GlobalSettings globsettings;
    /**
     * Index of the next banner image, cycling 1..7 in onResume; static, so the rotation continues
     * across new instances of this activity.
     */
    private static int bild_auswahl=1;
    ImageView mAdView1;
	/**
	 * viewselection holds the menu id of the checked local-status filter and
	 * SpeechDrive_ViewSelection the checked server-status filter; prepareOptionsMenu checks both
	 * items, and onResume resets both to their "all" entries.
	 */
	int viewselection,SpeechDrive_ViewSelection;
    TextView mSpeechDriveStatusText;
    ImageButton mSpeechDriveStatusIcon;
	/**
	 * Handles returned by SpeechAir_prohibitMSC; each must be passed back to SpeechAir_allowMSC to
	 * lift the block on USB mass-storage writing, prohibitID for list loading and
	 * prohibitID_delete for the delete dialog.
	 */
	private static long prohibitID,prohibitID_delete;
    /**
     * Send counters loaded from GlobalSettings in onCreate, incremented after sends and saved back
     * in onPause; the rating one is public static so it can be read or reset elsewhere.
     */
    public static int NrofSendingFileTonextRating;
    int NrofSendingFileTonextAdvertising;
	/**
	 * True only while the screen is resumed; a status sync that finishes after onPause does not
	 * overwrite the status line with success.
	 */
	private static boolean RecordingsList_Active;
	/**
	 * Name passed to getSystemService to obtain the SaUmsManager on JWD devices.
	 */
	private static final String SA_UMS_SERVICE_DES = "saumsservice";

	private DictationAdapter dictationAdapter;
    /**
     * Same list object the adapter was built from, so status updates written into its elements
     * show up after notifyDataSetChanged; null until the first reload() finishes.
     */
    private List<Dictation> dictationList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// JWD devices get their own layout, and the banner view has a different id in each layout,
		// so mAdView1 must be looked up per branch.
		if(PhilipsTabHost.JWD_Device()){
			setContentView(R.layout.recordings_pdr);
			mAdView1 = findViewById(R.id.recordings_pdr);
		}else{
			setContentView(R.layout.recordings);
			mAdView1 = findViewById(R.id.recordings_ad);
		}

        globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();

        // Sends one screen-view hit only when the user has analytics enabled.
        if(globsettings.getGoogleAnalyticsEnabled()) {
            Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
            t.setScreenName("File List View");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
        NrofSendingFileTonextRating = GlobalSettings.getRateIndex();
        NrofSendingFileTonextAdvertising=GlobalSettings.getAdvertisingIndex();
        instance=this;
        // Touching the banner opens the SpeechliveActivity with id 3 and consumes the press; move
        // and up events fall through and return false.
        mAdView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event1) {
                switch (event1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            Bundle extras = new Bundle();
                            extras.putInt("id", 3);
                            Intent nextActivity = new Intent(RecordingsActivity.this.getApplication(), SpeechliveActivity.class);
                            nextActivity.putExtras(extras);
                            startActivity(nextActivity);
                        } catch (Exception ex) {
                            /* ignored */
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
        // speechLiveconfig and mSpeechDriveStatusText point to the same view; touching it opens
        // the Enterprise Mobile Service settings when that service is active, otherwise the
        // SpeechliveActivity with id 3. Exceptions while starting the activity are swallowed.
        speechLiveconfig = findViewById(R.id.SpeechDriverStatusText);
        speechLiveconfig.setOnTouchListener(new View.OnTouchListener() {        	
    		@Override
    		public boolean onTouch(View v, MotionEvent event1) {
    		switch (event1.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			 try{
                     SpeechDrive enterprisemobileservice = Settings.getSettings(RecordingsActivity.this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                     
                     Intent nextActivity = null;
                     Bundle extras = new Bundle(); 
                     
                     if(enterprisemobileservice!=null && enterprisemobileservice.isActive())
                     nextActivity = new Intent(RecordingsActivity.this.getApplication(), EnterpriseMobileServiceActivity.class);   
                     
                     else
                     {
                     extras.putInt("id", 3);
                     nextActivity = new Intent(RecordingsActivity.this.getApplication(), SpeechliveActivity.class);
                     }
     		        nextActivity.putExtras(extras);
     		        startActivity(nextActivity);                   
    			}
    	        catch (Exception ex) {
    	        	/* ignored */
    				}         
    			            
    		    return true;
    		case MotionEvent.ACTION_MOVE:
    			break;
    		case MotionEvent.ACTION_UP:
    			break;
    			}
    			return false;
    			}
    		});
        // Tapping the status icon restarts the server status sync without reloading the list.
        mSpeechDriveStatusIcon = findViewById(R.id.SpeechDriveStatusIcon);
        mSpeechDriveStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadSpeechDriveStatus();
            }
        });
        mSpeechDriveStatusText = findViewById(R.id.SpeechDriverStatusText);

        // Widens the first grandchild of the scroll view to the visible width plus 40 dp and
        // scrolls by those 40 dp once laid out, so the row opens shifted; for example with
        // rc.right 1080 px and density 3 the child becomes 1200 px wide and is scrolled by 120 px.
        final HorizontalScrollView hView = findViewById(R.id.scrollView1);

        Rect rc=new Rect();
        hView.getWindowVisibleDisplayFrame(rc);
        int width=rc.right;

        ViewGroup child1 =(ViewGroup) hView.getChildAt(0);
        final View child=child1.getChildAt(0);
        ViewGroup.LayoutParams params=child.getLayoutParams();

        int offsetPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40, getResources().getDisplayMetrics());
        params.width=width+offsetPixels;
        child.setLayoutParams(params);

        // The scroll is posted because scrollBy has no effect before the new width has been laid
        // out.
        hView.post(new Runnable() {
            @Override
            public void run() {
                hView.scrollBy(offsetPixels, 0);
            }});
		// allItemsChecked starts false so the first Select All press checks rows rather than
		// clearing them.
		instanceforderground=true;
		allItemsChecked = false;
	}
    @Override
    protected void onStart() {
    super.onStart();
        // Analytics start/stop reporting is paired with the activity lifecycle.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    protected void onStop() {
    super.onStop();
    Log.v("Info_Tag :  ", "Recordings_Activity on_Stop !!!!!!!!!!!!!!!!!!!!!!!!!!");    
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
    // Clearing the foreground flag here as well as in onPause means later send alerts are stored
    // instead of shown.
    instanceforderground=false;
    }
		@Override
		public void onResume() {
		super.onResume();
        // Settings are read again because other screens may have changed them while this one was
        // paused.
        globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		// The second quick-start screen is shown once: the static flag and the persisted setting
		// are both cleared before anything else runs.
		if(PhilipsDictationRecorderActivity.qsg_part_2){
			Intent intent= new Intent().setClass(this,Qsg_first_recordings_list.class);
			startActivity(intent);
			PhilipsDictationRecorderActivity.qsg_part_2 = false;
			globsettings.set_qsg_part_2(false);
			Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
        // Picks the banner for the current bild_auswahl value and advances it, wrapping from 7
        // back to 1; for example a value of 7 shows banner_7 and becomes 1 for the next resume.
        if (bild_auswahl==1) {mAdView1.setImageResource(R.drawable.banner_1);}
        if (bild_auswahl==2) {mAdView1.setImageResource(R.drawable.banner_2);}
        if (bild_auswahl==3) {mAdView1.setImageResource(R.drawable.banner_3);}
        if (bild_auswahl==4) {mAdView1.setImageResource(R.drawable.banner_4);}
        if (bild_auswahl==5) {mAdView1.setImageResource(R.drawable.banner_5);}
        if (bild_auswahl==6) {mAdView1.setImageResource(R.drawable.banner_6);}
        if (bild_auswahl==7) {mAdView1.setImageResource(R.drawable.banner_7);}              
        bild_auswahl++;if(bild_auswahl==8){bild_auswahl=1;}
        
		RecordingsList_Active=true;
		// A purchased ad removal always hides the banner; otherwise showAds decides.
		if(GlobalSettings.isRemove_adspurchase()){mAdView1.setVisibility(View.GONE);}						
		else if (Settings.getSettings(this).showAds()) {		
		mAdView1.setVisibility(View.VISIBLE);		
	}else {		
		mAdView1.setVisibility(View.GONE);		
	}	
    // Both filter selections reset to "all" on each resume, matching the unfiltered adapter that
    // reload() builds below.
    viewselection =  R.id.view_menu_allstatus;
    SpeechDrive_ViewSelection = R.id.view_menu_allSpeechDrive;
    
	// When the list was opened after a USB event on a JWD device, USB mass-storage writing is
	// blocked while the list loads; reload()'s onPostExecute passes prohibitID back to allowMSC.
	if(CheckSettingService.from_usb_for_reclist&&PhilipsTabHost.JWD_Device()){   ///FROM USB
		SaUmsManager mService = (SaUmsManager) getSystemService(SA_UMS_SERVICE_DES);
        prohibitID = mService.SpeechAir_prohibitMSC(getPackageName());           
         }
	instanceforderground=true;
	// A rename request saved by Save_askForDictationRename while the screen was hidden is shown
	// now; askForDictationRenameAndContinueSending clears the saved fields so it appears once.
	if (SLAlert_originalDict!=null)
		askForDictationRenameAndContinueSending(SLAlert_originalDict, SLAlert_messageId);
    reload();
	}
	
	
	
               /**
                * Rebuilds the list from storage. Selection flags are cleared first because the new
                * adapter drops all checked positions.
                */
               private void reload() {
				allItemsChecked = false;
        	   	IsAnySelectBox = false;
				new AsyncTask<Void, Void, List<Dictation>>(){

					@Override
					@SuppressWarnings("unchecked")
					protected List<Dictation> doInBackground(Void... voids) {
						// Runs on the thread pool so the storage read does not block the UI
						// thread.
						return Dictations.getInstance(RecordingsActivity.this).getDictations(); 
					}

					@Override
					protected void onPostExecute(List<Dictation> dictations) {
						super.onPostExecute(dictations);
						// the UI thread loads the recordings into the @code dictationlist and the adapted and assigs it to the @code ListView
						RecordingsActivity.this.dictationList = dictations;
						RecordingsActivity.this.dictationAdapter = new DictationAdapter(RecordingsActivity.this, R.layout.recordings_row, dictations);
						setListAdapter(RecordingsActivity.this.dictationAdapter);
						// Orders rows by timestamp, newest first, before the status sync redraws
						// them.
						dictationAdapter.sort();

						// In background, starts loading and updating the SpeechDrive Download Status of the recordings 
						RecordingsActivity.this.reloadSpeechDriveStatus();
						// On JWD devices this re-allows USB writing using prohibitID, which
						// onResume set only for the USB case.
						if(PhilipsTabHost.JWD_Device()){
							SaUmsManager mService = (SaUmsManager) getSystemService(SA_UMS_SERVICE_DES);
							mService.SpeechAir_allowMSC(prohibitID);///FOR WRITING IN USB
						}
					}
					
					
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
			/**
			 * Shows "syncing", then asks the Enterprise Mobile Service if it is active and
			 * configured, otherwise SpeechDrive, for the state of every listed dictation, and
			 * stores the answer in each Dictation. Called after every reload, from the status icon
			 * and from the refresh menu item.
			 */
			@SuppressLint("StaticFieldLeak")
            private void reloadSpeechDriveStatus() {
			    // if displaying SD status fails, don't do anything else
			    if (!updateSpeechDriveStatusDisplay(SpeechDriveStatus.Syncing))
			        return;
                // The list is not loaded yet; reload() starts the sync once it has finished
				if (this.dictationList == null)
					return;
                // In case there are 0 recordings, skip and set status SyncingSuccessful
				if (this.dictationList.size() == 0)
				{
					updateSpeechDriveStatusDisplay(SpeechDriveStatus.SyncingSuccessful);
					return;
				}

                // If building the caller throws UnsupportedEncodingException, finalCaller is null
                // and the background task runs with a null caller.
                ReginalServiceCaller caller = null;
                try {
                    SpeechDrive enterprisemobileservice = Settings.getSettings(this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
                    SpeechDrive speechdrive = null;
                    if(enterprisemobileservice!=null && enterprisemobileservice.isActive() && SpeechDrive.isConfigured(enterprisemobileservice))
                        speechdrive = enterprisemobileservice;
                    else
                        speechdrive = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();
					caller = new ReginalServiceCaller(this, speechdrive);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final ReginalServiceCaller finalCaller = caller;

                // The result maps a SpeechDrive id to a pair of download-state code and attachment
                // flag; null signals a failure whose cause is kept in exception.
                AsyncTask<Dictation, Integer, Map<String, Map.Entry<Integer, Boolean>>> reloadspeechdrive_task = new AsyncTask<Dictation, Integer, Map<String, Map.Entry<Integer, Boolean>>>() {
                    // @code exception is set if the exception occurs during @function doInBackground and can be used in @function onPostExecute
                    protected Exception exception;

                    @Override
                    protected Map<String, Map.Entry<Integer, Boolean>> doInBackground(Dictation... params) {
						SpeechDrive enterprisemobileservice = Settings.getSettings(RecordingsActivity.this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
						SpeechDrive speechdrive = null;
						if(enterprisemobileservice!=null && enterprisemobileservice.isActive() && SpeechDrive.isConfigured(enterprisemobileservice))
							speechdrive = enterprisemobileservice;
						else
							speechdrive = Settings.getSettings(RecordingsActivity.this).getSpeechDriveDAO().getSpeechDrive();
						try {
                            // Only dictations that were uploaded have a speechDriveId; others are
                            // left out of the request, and an empty id list is still sent.
                            ArrayList<String> ids = new ArrayList<String>();
                            for (Dictation d : params)
                                if (d.speechDriveId != null)
                                    ids.add(d.speechDriveId);
                            // Any checked exception below is stored and null is returned, so all
                            // error handling happens on the UI thread in onPostExecute.
                            return finalCaller.getDictationList(ids);
                        } catch (DataBaseException e) {
                            this.exception = e;
                        } catch (UnsupportedEncodingException e) {
                            this.exception = e;
                        } catch (XPathExpressionException e) {
                            this.exception = e;
                        } catch (IOException e) {
                            this.exception = e;
                        } catch (SDFaultException e) {
                            this.exception = e;
                        } catch (ParserConfigurationException e) {
                            this.exception = e;
                        } catch (SAXException e) {
                            this.exception = e;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Map<String, Map.Entry<Integer, Boolean>> m) {
                        super.onPostExecute(m);
                        // get status for each dictation that is synced with SD
                        if (m == null) {

                            // fills downloaded status based on @code exception.
                            for (Dictation d : RecordingsActivity.this.dictationList) {
                                d.setSpeechDriveDownloadedStatus(finalCaller.getState_SD_DICTATION_NOTFOUND());
                                d.setAttachmentState(false);
                            }
                            // Authentication, corrupt-header and unknown-user-or-password faults
                            // are reported as invalid credentials; any other failure, including
                            // non-server exceptions, as cannot-connect.
                            if (exception instanceof SDFaultException) {
                                SDFaultException e = (SDFaultException) exception;
                                if (e.FaultType == SDFaultType.AuthenticationFault ||
                                        e.FaultType == SDFaultType.AuthenticationHeaderCorruptFault ||
                                        e.FaultType == SDFaultType.UserDoesNotExistOrPasswordIsInvalidFault) {
                                    updateSpeechDriveStatusDisplay(SpeechDriveStatus.InvalidCredentials);
                                    RecordingsActivity.this.dictationAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                            updateSpeechDriveStatusDisplay(SpeechDriveStatus.CannotConnectToServer);
                            RecordingsActivity.this.dictationAdapter.notifyDataSetChanged();
                            return;

                        } else {
                            // fills downloaded status based on returned result.
                            for (Dictation d : RecordingsActivity.this.dictationList) {
                                if (d.speechDriveId != null && m.get(d.speechDriveId) != null) {
                                    Map.Entry<Integer, Boolean> e = m.get(d.speechDriveId);
                                    d.setSpeechDriveDownloadedStatus(e.getKey());
                                    // The attachment value passes through String.valueOf and
                                    // parseBoolean, so a null value becomes false.
                                    d.setAttachmentState(Boolean.parseBoolean(String.valueOf(e.getValue())));
                                } else if (d.speechDriveId == null) {
                                    d.setSpeechDriveDownloadedStatus(null);
                                } else {
                                    d.setSpeechDriveDownloadedStatus(finalCaller.getState_SD_DICTATION_NOTFOUND());
                                    d.setAttachmentState(false);
                                }
                            }
                            RecordingsActivity.this.dictationAdapter.notifyDataSetChanged();
                            // The success status is only shown while the screen is resumed; the
                            // row updates above are applied either way.
                            if (RecordingsActivity.RecordingsList_Active)
                                updateSpeechDriveStatusDisplay(SpeechDriveStatus.SyncingSuccessful);
                        }
                    }
                };
                reloadspeechdrive_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictationList.toArray(new Dictation[dictationList.size()]));
            }

            /**
             * Updates the status line for the server currently in use and returns false when
             * neither the Enterprise Mobile Service nor SpeechDrive is configured, which makes
             * reloadSpeechDriveStatus skip the sync.
             */
            private boolean updateSpeechDriveStatusDisplay(SpeechDriveStatus status) {
                SpeechDrive speechdrive = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();
				SpeechDrive enterprisemobileservice = Settings.getSettings(this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
				DictationHub dictationhub = Settings.getSettings(this).getDictationHubDAO().getDictationHub();
				List<MobileServer> mobileservers = Settings.getSettings(this).getMobileServerDAO().getMobileServers();
				boolean networksharedfolder=new NetworkShareServer(this).networkSharedFolderConfigured();
				SpeechDrive selectedDictionationDevice = null;
				// The Enterprise Mobile Service wins only when active and configured; otherwise
				// the SpeechDrive settings decide, which may be null.
				if(enterprisemobileservice!=null && enterprisemobileservice.isActive() && SpeechDrive.isConfigured(enterprisemobileservice))
					selectedDictionationDevice = enterprisemobileservice;

				else
					selectedDictionationDevice = speechdrive;

                // if SD was not configured, show "not configured" or hide the status, and return
				if(selectedDictionationDevice == null || !SpeechDrive.isConfigured(selectedDictionationDevice))
				{
				    //This could contain dictation hub MobileSever or Network ShareServer or in future any other device which didn't have the concept to check dictation status at time of upload
				    if( (dictationhub==null || !dictationhub.isActive()) && (mobileservers.size()==0) && !networksharedfolder && !PhilipsTabHost.JWD_Device()){
						// "Not configured" text and icon appear only when no other upload target
						// exists and the device is not a JWD device; otherwise text and icon are
						// hidden.
						if(selectedDictionationDevice !=null && selectedDictionationDevice.isEnterpriseMobileService())
							mSpeechDriveStatusText.setText(R.string.kenterprisemobileservice_NotConfigured);
						else
							mSpeechDriveStatusText.setText(R.string.SpeechDriveStatus_NotConfigured);
						 mSpeechDriveStatusIcon.setImageResource(R.drawable.sd_not_configured);
						}
					else{
						mSpeechDriveStatusText.setVisibility(View.INVISIBLE);
						mSpeechDriveStatusIcon.setVisibility(View.INVISIBLE);
						}
					return false;
				}
				// display the status
				mSpeechDriveStatusText.setVisibility(View.VISIBLE);
				mSpeechDriveStatusIcon.setVisibility(View.VISIBLE);
				// Each state has a text for the Enterprise Mobile Service and one for SpeechDrive,
				// plus one icon shared by both.
				switch (status) {
				case Syncing:
					if(selectedDictionationDevice !=null && selectedDictionationDevice.isEnterpriseMobileService())
						mSpeechDriveStatusText.setText(R.string.kenterprisemobileservice_Syncing);
					else
						mSpeechDriveStatusText.setText(R.string.SpeechDriveStatus_Syncing);
					mSpeechDriveStatusIcon.setImageResource(R.drawable.sd_sync);
					break;
				case SyncingSuccessful:
					if(selectedDictionationDevice !=null && selectedDictionationDevice.isEnterpriseMobileService())
						mSpeechDriveStatusText.setText(R.string.kenterprisemobileservice_SyncingSuccesful);
					else
					mSpeechDriveStatusText.setText(R.string.SpeechDriveStatus_SyncingSuccesful);
					mSpeechDriveStatusIcon.setImageResource(R.drawable.sd_up_to_date);
					break;
				case CannotConnectToServer:
					if(selectedDictionationDevice !=null && selectedDictionationDevice.isEnterpriseMobileService())
					mSpeechDriveStatusText.setText(R.string.kenterprisemobileservice_CannotConnectToServer);
					else
					mSpeechDriveStatusText.setText(R.string.SpeechDriveStatus_CannotConnectToServer);
					mSpeechDriveStatusIcon.setImageResource(R.drawable.sd_cannot_conn);
					break;
				case InvalidCredentials:
					if(selectedDictionationDevice !=null && selectedDictionationDevice.isEnterpriseMobileService())
					mSpeechDriveStatusText.setText(R.string.kenterprisemobileservice_InvalidCredentials);
					else
					mSpeechDriveStatusText.setText(R.string.SpeechDriveStatus_InvalidCredentials);
					mSpeechDriveStatusIcon.setImageResource(R.drawable.sd_invalid_credential);
					break;
				}
				return true;
			}
			/**
			 * States of the server status line; each maps to a text and an icon in
			 * updateSpeechDriveStatusDisplay.
			 */
			private enum SpeechDriveStatus {

				/**
                State while the SpeechDrive status of the recordings is being loaded.
                */
                Syncing,
				/**
                State after the SpeechDrive status of the recordings was retrieved successfully.
                */
                SyncingSuccessful,
				/**
                State after the server could not be reached; recordings are marked as not found.
                */
                CannotConnectToServer,
				/**
                State after the regional service rejected the credentials; recordings are marked as not found.
                */
                InvalidCredentials
			}
			@Override		
				protected void onPause(){
				// Cleared before anything else so a sync finishing during pause does not report
				// success.
				RecordingsList_Active = false;
				super.onPause();
                // Persists both send counters so they survive until the next onCreate reads them.
                globsettings.setRateIndex(NrofSendingFileTonextRating);
                globsettings.setAdvertisingIndex(NrofSendingFileTonextAdvertising);
                Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
                Log.v("Info_Tag :  ","Recordings_Activity on_Pause !!!!!!!!!!!!!!!!!!!!!!!!!!");
                instanceforderground=false;
                // The banner is hidden on pause; onResume decides again whether to show it.
                mAdView1.setVisibility(View.GONE);
				}
	
			@Override		
			protected void onDestroy(){
			super.onDestroy();
			}
        /**
         * Points to the status text view; set in onCreate to attach the touch listener.
         */
        View speechLiveconfig;
		/**
		 * Last applied filter values, kept so a menu item can change one half of the filter while
		 * keeping the other.
		 */
		private String _lastStatusFilter = "ALL";
        private String _lastSpeechDriveStatusFilter = "ALL";

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			return createOptionsMenu(menu);
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			prepareOptionsMenu(menu);
			return super.onPrepareOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return onOptionsMenuItemSelected(item);
		}

		/**
		 * Builds the constraint "status|serverStatus" for the adapter's filter; a null argument
		 * keeps the last value. For example after DRAFT, filter(null, "PENDING") sends
		 * "DRAFT|PENDING".
		 */
		private void filter(final String statusFilter, String speechDriveStatusFilter) {
			String _Filter = "";
			_lastStatusFilter = statusFilter == null ? _lastStatusFilter : statusFilter;
			_Filter=_lastStatusFilter+"|";
			_lastSpeechDriveStatusFilter = speechDriveStatusFilter == null ? _lastSpeechDriveStatusFilter : speechDriveStatusFilter;
			_Filter=_Filter+_lastSpeechDriveStatusFilter;
            ((DictationAdapter)getListAdapter()).getFilter().filter(_Filter);
		}
	/**
	 * Tracks whether Select All last checked or cleared the rows; every filter change and reload
	 * resets it.
	 */
	private boolean allItemsChecked = false;
	/**
	 * Set by a row checkbox click and cleared again by the next getView; while true, send
	 * callbacks skip reload() so the click's selection is not wiped.
	 */
	private volatile boolean IsAnySelectBox;

	/**
	 * Collects the dictations at checked list positions. The SparseBooleanArray can also hold
	 * positions that were unchecked with a false value, so each entry's value is tested rather
	 * than only its key.
	 */
	private Dictation[] getSelectedDictations() {
		ArrayList<Dictation> selectedDictations = new ArrayList<Dictation>();
		SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			if (checkedItemPositions.get(checkedItemPositions.keyAt(i))) {
				selectedDictations.add((Dictation)getListView().getItemAtPosition(checkedItemPositions.keyAt(i)));
			}
		}
		return selectedDictations.toArray(new Dictation[selectedDictations.size()]);
	}
		@Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back without key repeat switches to the dictation tab instead of closing the
			// activity; other keys return false and are not handled here.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				PhilipsTabHost.switchToDictationTab(null);
			    return true;
			}
			return false;
		}
		/**
		 * Sending is allowed when e-mail sending or another forwarding option is on;
		 * DictationOptionsArrayAdapter uses this to enable the Send entry.
		 */
		private static boolean shouldAllowSending(Context context) {
			return EmailSendCheck.isOtherForwardingOptionEnabled(context) || EmailSendCheck.isEmailSendingEnabled(context);
		}
		public boolean createOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.recordings_menu, menu);
			return true;
		}

		/**
		 * Runs before each menu display. Edit appears only for exactly one checked dictation, Send
		 * and Delete for one or more. The Select All title flips with allItemsChecked.
		 */
		@Override
		public boolean prepareOptionsMenu(Menu menu) {
			if (getSelectedDictations().length > 0) {
                    if (getSelectedDictations().length == 1)
                        menu.findItem(R.id.edit_menu).setVisible(true);
                    else
                        menu.findItem(R.id.edit_menu).setVisible(false);
                    menu.findItem(R.id.send_menu).setVisible(true);
                    menu.findItem(R.id.delete_menu).setVisible(true);
                    if (!allItemsChecked)
                        menu.findItem(R.id.select_all_menu).setTitle(R.string.select_all_menu);
                    else
                        menu.findItem(R.id.select_all_menu).setTitle(R.string.unselect_all_menu);
			} else {
                    menu.findItem(R.id.edit_menu).setVisible(false);
                    menu.findItem(R.id.send_menu).setVisible(false);
                    menu.findItem(R.id.delete_menu).setVisible(false);
			}
			
			// Same server choice as elsewhere: an active and configured Enterprise Mobile Service,
			// otherwise SpeechDrive; refresh and the server-status filters are shown only if that
			// choice is configured.
			SpeechDrive enterprisemobileservice = Settings.getSettings(RecordingsActivity.this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
            SpeechDrive sd = null;
            if(enterprisemobileservice!=null && enterprisemobileservice.isActive() && SpeechDrive.isConfigured(enterprisemobileservice))
            	sd = enterprisemobileservice;
            else
            	sd = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();
			boolean is_sd_configured = SpeechDrive.isConfigured(sd);
			menu.findItem(R.id.refresh_menu).setVisible(is_sd_configured);
			menu.findItem(R.id.view_menu_allrecordings).setVisible(is_sd_configured);
			menu.findItem(R.id.view_menu_SpeechDriveStatusHeader).setVisible(is_sd_configured);
			menu.findItem(R.id.view_menu_allSpeechDrive).setVisible(is_sd_configured);
			menu.findItem(R.id.view_menu_pending).setVisible(is_sd_configured);
			menu.findItem(R.id.view_menu_finished).setVisible(is_sd_configured);
			menu.findItem(R.id.view_menu_inprogress).setVisible(is_sd_configured);
			//Transcription service
			menu.findItem(R.id.view_menu_TranscriptionServiceHeader).setCheckable(false);
			boolean is_transcriptionservice_configured = false;
			// Transcription filters need a configured server plus transcription enabled both on
			// the account and by the user.
			if(is_sd_configured && sd.getTranscriptionServiceEnabledOnAccount() && sd.getTranscriptionServiceEnabledByUser())
			is_transcriptionservice_configured = true;
			menu.findItem(R.id.view_menu_TranscriptionServiceHeader).setVisible(is_transcriptionservice_configured);
			menu.findItem(R.id.view_menu_TranscriptionServicePending).setVisible(is_transcriptionservice_configured);
			menu.findItem(R.id.view_menu_TranscriptionServiceInProgress).setVisible(is_transcriptionservice_configured);
			
			// Marks the current choice in each filter group as checked.
			menu.findItem(SpeechDrive_ViewSelection).setChecked(true);
			menu.findItem(viewselection).setChecked(true);
			return true;
		}

		@Override
		public boolean onOptionsMenuItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			switch (itemId) {
				case R.id.select_all_menu:
			// Toggles the mode, then applies it to every row except dictations queued or in
			// sending, which cannot be selected.
			if (!allItemsChecked) {
				allItemsChecked = true;
			}
			else allItemsChecked = false;
			for (int i = 0; i < getListView().getCount(); i++) {
				Dictation dict = (Dictation)getListView().getItemAtPosition(i);
				if (dict.getStatus().isSentqueue() || dict.getStatus().isInSending()) {
					continue;
				}
				getListView().setItemChecked(i, allItemsChecked);
			}
					return true;
				case R.id.send_menu:
			// Sends the checked dictations with an empty listener, so only the internal callbacks
			// in recordingsDictationSend act.
			recordingsDictationSend(new AsyncTaskCompleteListener<List<Dictation>>() {
							public void onTaskComplete(List<Dictation> result) {
							}

							@Override
							public void onTaskUpdate(Dictation dictation) {
							}

							@Override
							public void onException(DisplayableException exception) {
							}

							@Override
							public void onTaskPreExecute(Boolean canSend) {
							}

							@Override
							public void onSpeechliveAlert(Dictation original,
									int messageId) {
							}
						}, getSelectedDictations());
					return true;
				case R.id.delete_menu:
            // On JWD devices USB writing is blocked while the confirmation dialog is open; both
            // buttons release it with prohibitID_delete.
            if(PhilipsTabHost.JWD_Device()){
	        	SaUmsManager mService = (SaUmsManager) getSystemService(SA_UMS_SERVICE_DES);
	        	prohibitID_delete = mService.SpeechAir_prohibitMSC(getPackageName());
                }
			new AlertDialog.Builder(RecordingsActivity.this)
				.setTitle("")
				.setMessage(R.string.recordings_remove)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
												try {
													// After deleting, the media service's current
													// dictation is cleared when its title equals one of
													// the checked dictations' titles.
													Dictations.getInstance(RecordingsActivity.this).deleteDictations(getSelectedDictations());
							reload();
													Dictation[] selecteddictation = getSelectedDictations();
													for (int i = 0; i < selecteddictation.length; i++) {
														Dictation comparedelete = selecteddictation[i];
														if (DictationActivity.mediaservice.getDictation() == null) 
															break;
														else if (comparedelete.getTitle()
															.equals(DictationActivity.mediaservice.getDictation().getTitle())) {
															DictationActivity.mediaservice.setDictation(null);
															break;
												}
												}
												} catch (DataBaseException e) {
													Toast.makeText(RecordingsActivity.this, getText(e.getStringID()), Toast.LENGTH_SHORT).show();
												}
                            if(PhilipsTabHost.JWD_Device()){
	        				SaUmsManager mService = (SaUmsManager) getSystemService(SA_UMS_SERVICE_DES);
                            mService.SpeechAir_allowMSC(prohibitID_delete);///FOR WRITING IN USB
                            }
										}
									})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                            if(PhilipsTabHost.JWD_Device()){
                            SaUmsManager mService = (SaUmsManager) getSystemService(SA_UMS_SERVICE_DES);
                            mService.SpeechAir_allowMSC(prohibitID_delete);///FOR WRITING IN USB
                            }
											}
										})
				.show();
					return true;
				case R.id.edit_menu:
					Intent intent = new Intent(RecordingsActivity.this,
							DictationDetailEditActivity.class);
			// Only the first checked dictation is edited; the menu shows Edit only when exactly
			// one is checked.
			intent.putExtra(Dictation.class.getCanonicalName(), getSelectedDictations()[0]);
			startActivity(intent);
					return true;
				case R.id.refresh_menu:
                    reloadSpeechDriveStatus();
					return true;
				case R.id.view_menu_allrecordings:
					// Resets both filter halves to "all"; the other view items change one half and
					// pass null to keep the other.
					viewselection = R.id.view_menu_allstatus;
			viewselection = R.id.view_menu_allstatus;
			getListView().clearChoices();
			allItemsChecked = false;
			filter("ALL", "ALL");
					return true;
				case R.id.view_menu_allstatus:
					viewselection = R.id.view_menu_allstatus;
			getListView().clearChoices();
			allItemsChecked = false;
			filter("ALL", null);
					return true;
				case R.id.view_menu_draft:
					viewselection = R.id.view_menu_draft;
			getListView().clearChoices();
			allItemsChecked = false;
			filter("DRAFT", null);
					return true;
				case R.id.view_menu_sent:
					viewselection = R.id.view_menu_sent;
			getListView().clearChoices();
			allItemsChecked = false;
			filter("SENT", null);
					return true;
				case R.id.view_menu_allSpeechDrive:
					SpeechDrive_ViewSelection = R.id.view_menu_allSpeechDrive;
                    getListView().clearChoices();
		            allItemsChecked = false;
		            filter(null,"ALL");
		            return true;
			   case R.id.view_menu_pending:
					SpeechDrive_ViewSelection = R.id.view_menu_pending;
			       getListView().clearChoices();
		           allItemsChecked = false;
		           filter(null,"PENDING");
		           return true;
			   case R.id.view_menu_finished:
					SpeechDrive_ViewSelection = R.id.view_menu_finished;
			       getListView().clearChoices();
		           allItemsChecked = false;
		           filter(null,"FINISHED");
		           return true; 
			   case R.id.view_menu_inprogress:
				    SpeechDrive_ViewSelection = R.id.view_menu_inprogress;
			        getListView().clearChoices();
		            allItemsChecked = false;
		            filter(null,"INPROGRESS");
		            return true; 
			    case R.id.view_menu_TranscriptionServicePending:
				         SpeechDrive_ViewSelection = R.id.view_menu_TranscriptionServicePending;
				         getListView().clearChoices();
				         allItemsChecked = false;
				         filter(null,"TranscriptionServicePending");
				         return true;
				case R.id.view_menu_TranscriptionServiceInProgress:
					         SpeechDrive_ViewSelection = R.id.view_menu_TranscriptionServiceInProgress;
					         getListView().clearChoices();
					         allItemsChecked = false;
					         filter(null,"TranscriptionServiceInProgress");
					         return true;

			}
			return true;
		}
	/**
	 * Click handler that opens the options menu from a layout button.
	 */
	public void menucall(View v) {
        openOptionsMenu();
    }
    
    /**
     * Recall is allowed within 120000 ms (two minutes) after a positive timestamp; for example a
     * file sent at T can be recalled at T + 90000 but not at T + 130000, and a timestamp of 0
     * never allows it.
     */
    public boolean isRecalltimeAllowed(long timesamp){
        if(timesamp>0 && (System.currentTimeMillis()-timesamp)<120000){
        return true;
        }else return false;
        }
    
	/**
	 * Sends the given dictations through NotifiedDictationSender and reacts to its callbacks
	 * before forwarding them. The listener is kept in a field shared with the recall and EULA
	 * sends, so callbacks go to whichever listener was stored last.
	 */
	void recordingsDictationSend(final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> listener, final Dictation... dicts) {  
		// A one-element array so the anonymous callback can record that an e-mail sender handles
		// this send.
		final boolean[] isEmail = {false};
		this.connectedsendlistner=listener;
		NotifiedDictationSender.sendDictations(RecordingsActivity.this,new AsyncTaskCompleteListener<List<Dictation>>() {

			@Override
			public void onTaskComplete(List<Dictation> result) {
				// The list reloads only when nothing is checked and no checkbox click is pending,
				// so an ongoing selection survives background progress.
				if (getSelectedDictations().length == 0 && !IsAnySelectBox)
				reload();
				connectedsendlistner.onTaskComplete(result);
				SpeechDrive enterprisemobileservice = Settings.getSettings(RecordingsActivity.this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
				SpeechDrive speechdrive = null;
				if(enterprisemobileservice!=null && enterprisemobileservice.isActive() && SpeechDrive.isConfigured(enterprisemobileservice))
					speechdrive = enterprisemobileservice;
				else
					speechdrive = Settings.getSettings(RecordingsActivity.this).getSpeechDriveDAO().getSpeechDrive();
				DictationHub dictationhub = Settings.getSettings(RecordingsActivity.this).getDictationHubDAO().getDictationHub();
				List<MobileServer> mobileservers = Settings.getSettings(RecordingsActivity.this).getMobileServerDAO().getMobileServers();
				boolean networksharedfolder=new NetworkShareServer(RecordingsActivity.this).networkSharedFolderConfigured();
				// count sends for the rating prompt
                if (!GlobalSettings.isAppRated() && result.size() >= 1) {
                    NrofSendingFileTonextRating++;
                }
				// count sends for advertising only when no SpeechDrive, dictation hub, mobile server or network share is configured
                if (!SpeechDrive.isConfigured(speechdrive) && dictationhub==null && (mobileservers.size()==0) && !networksharedfolder && !PhilipsTabHost.JWD_Device())
                    NrofSendingFileTonextAdvertising++;
				// Purge interval 6 removes sent dictations right after sending: the media
				// service's current dictation is cleared if it is one of them, and they are
				// deleted unless an e-mail sender handled the send.
				if ( GlobalSettings.getPurgeDictInterval() == 6 ) {
					Dictation[] dictations = new Dictation[result.size()];	
			     	result.toArray(dictations);
			     	Dictation[] selecteddictation = dictations;
				    for (int i = 0; i < selecteddictation.length; i++) {
					Dictation d = selecteddictation[i];
					if(DictationActivity.mediaservice.getDictation() == null) break; 
					if (d.getTitle()
						.equals(DictationActivity.mediaservice.getDictation().getTitle())) {
						DictationActivity.mediaservice.setDictation(null);					
						break;
					}
				}
				    if (!isEmail[0]) {
			     	try {
			     		Dictations.getInstance(RecordingsActivity.this).deleteDictations(dictations);
					   } catch (DataBaseException e) {
						Toast.makeText(RecordingsActivity.this, getText(e.getStringID()), Toast.LENGTH_SHORT).show();
					}
				    }
			     	reload();
				}
                // At 12 or more counted sends, outside car mode and not on JWD devices, both
                // counters reset and the rating dialog appears; it cannot be dismissed by back or
                // an outside touch.
                if (!PhilipsTabHost.JWD_Device() && NrofSendingFileTonextRating >= 12 && !GlobalSettings.getCarMode()) {
                    NrofSendingFileTonextAdvertising=0;
                    NrofSendingFileTonextRating=0;
                    globsettings.setRateIndex(NrofSendingFileTonextRating);
                            Dialog dialog = new AlertDialog.Builder(RecordingsActivity.this).setTitle("").setMessage(R.string.rate_message)
                                    .setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
                                        // Opens the store page for this package; the app is marked
                                        // as rated even when no store app is found.
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                                            try {
                                                startActivity(rateAppIntent);
                                            } catch (final ActivityNotFoundException e) {
                                                Toast.makeText(RecordingsActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
                                             }
                                            globsettings.setAppRateState(true);
                                            Settings.getSettings(RecordingsActivity.this).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
                                            }
                                        }).setNeutralButton(R.string.rate_send_feedback, new DialogInterface.OnClickListener() {
                                         // Builds a support e-mail whose body includes the network
                                         // country and OS release plus a device identifier: the
                                         // telephony device id when phone-state permission is
                                         // granted, otherwise the build serial on JWD devices or
                                         // the Android id.
                                         public void onClick(DialogInterface dialog, int whichButton) {
                                               final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                               final String mailurl=String.format("mailto:helpdesk@company.example?subject=%s - %s",
                             				   getResources().getConfiguration().locale.getCountry(),
                             				   getResources().getString(R.string.SubmitIssueMailSubject));
                                               final Intent intent = new Intent(Intent.ACTION_SENDTO);
                                               intent.setData(Uri.parse(mailurl));
                           					   int hasReadPhoneStatePermission = ActivityCompat.checkSelfPermission(RecordingsActivity.this, android.Manifest.permission.READ_PHONE_STATE);
                           	           			String Device_Serial_Num = null;
                           	           			if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                           	           				Device_Serial_Num=tm.getDeviceId();
                           	           		     	}
                           	           			if (Device_Serial_Num == null) {
                           	           				if(PhilipsTabHost.JWD_Device())
                           	           					Device_Serial_Num = Build.SERIAL;
                           	           				else
                           	           					Device_Serial_Num = android.provider.Settings.Secure.getString(DictationActivity.instance.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
                           	           			}
                                               intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.TechnicalSupportBodyTitle)+"\n\n\nApp Version: v3.5.19\nCountry: "+tm.getNetworkCountryIso()+"\nAndroid Firmware Version: "+Build.VERSION.RELEASE+"\nPhone identifier: "+Device_Serial_Num);
                                               startActivity(Intent.createChooser(intent, getString(R.string.send_email_chooser)));
                                            }
                                    }).setNegativeButton(R.string.rate_close, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            
                                            }
                                     }).create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
						   dialog.show(); 
						   }
						   else if(NrofSendingFileTonextAdvertising>=2){
						      DictationActivity.werbung_start_no=false;
						      NrofSendingFileTonextAdvertising=0;
						     }
			}

			@Override
			public void onTaskUpdate(Dictation dictation) {
				if (getSelectedDictations().length == 0 && !IsAnySelectBox)
				reload();
				
			}

			@Override
			public void onException(DisplayableException exception) {
				connectedsendlistner.onException(exception);	
			}

			// For sends not handled by an e-mail sender, a toast reports background sending or no
			// internet. The plural text is used only when more than one dictation is checked and
			// the listener is one declared in this class.
			@Override
			public void onTaskPreExecute(Boolean canSend) {
				if (!NotifiedDictationSender.isEmailSender) {
				if (canSend) {
				// An anonymous listener declared in this class has a name such as
				// "com.lansalix.activities.RecordingsActivity$3", which contains this class's name.
				// The plural toast is used only when such a listener sends more than one checked
				// dictation.
				if(getSelectedDictations().length>1 && connectedsendlistner.getClass().getName().contains(RecordingsActivity.class.getName().toString()))
				Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastplural, Toast.LENGTH_SHORT).show();
				else Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastsingle, Toast.LENGTH_SHORT).show();					
				}
				else {
				if(getSelectedDictations().length>1 && connectedsendlistner.getClass().getName().contains(RecordingsActivity.class.getName().toString()))
				Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastNoInternetplural, Toast.LENGTH_SHORT).show();
				else Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastNoIntrnetsingle, Toast.LENGTH_SHORT).show();						
				}
							 } else {
				// Records that an e-mail sender handles this send, which stops the purge step in
				// onTaskComplete from deleting the dictations.
				isEmail[0] = true;
			}
				// The shared static e-mail flag is reset before every reload so it does not carry
				// over to the next send.
				NotifiedDictationSender.isEmailSender=false;
				reload(); 
				connectedsendlistner.onTaskPreExecute(canSend);
			}

			@Override
			public void onSpeechliveAlert(Dictation original, int messageId) {
				// Shows the rename dialog at once while in front; otherwise stores the request so
				// onResume shows it.
				if (RecordingsActivity.instanceforderground) 
				askForDictationRenameAndContinueSending(original, messageId);
				else
				Save_askForDictationRename(original, messageId);	
			}
		}, dicts);

	 }
	 /**
	  * Same flow as recordingsDictationSend but passes the recall flag to the sender, skips the
	  * counters, purge and e-mail handling, and ignores server alerts.
	  */
	 void recordingsrecallSend(final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> listener, boolean recall, final Dictation... dicts) {
			final boolean[] isEmail = {false};
			connectedsendlistner=listener;
			NotifiedDictationSender.sendDictations(recall,RecordingsActivity.this,new AsyncTaskCompleteListener<List<Dictation>>() {

				@Override
				public void onTaskComplete(List<Dictation> result) {
					if (getSelectedDictations().length == 0 && !IsAnySelectBox)
					reload();
					connectedsendlistner.onTaskComplete(result);
				}

				@Override
				public void onTaskUpdate(Dictation dictation) {
					if (getSelectedDictations().length == 0 && !IsAnySelectBox)
					reload();
					
				}

				@Override
				public void onException(DisplayableException exception) {
					connectedsendlistner.onException(exception);	
				}

				@Override
				public void onTaskPreExecute(Boolean canSend) {
							if (canSend) {
					if(getSelectedDictations().length>1 && connectedsendlistner.getClass().getName().contains(RecordingsActivity.class.getName().toString()))
					Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastplural, Toast.LENGTH_SHORT).show();
					else Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastsingle, Toast.LENGTH_SHORT).show();					
					}
					else {
					if(getSelectedDictations().length>1 && connectedsendlistner.getClass().getName().contains(RecordingsActivity.class.getName().toString()))
					Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastNoInternetplural, Toast.LENGTH_SHORT).show();
					else Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastNoIntrnetsingle, Toast.LENGTH_SHORT).show();						
					}

					NotifiedDictationSender.isEmailSender=false;
					reload(); 
					connectedsendlistner.onTaskPreExecute(canSend);
				}

				@Override
				public void onSpeechliveAlert(Dictation original, int messageId) {
				}
			}, dicts);

		 }
	 /**
	  * Resends dictations to the dictation hub after the EULA was accepted, with the same reload,
	  * toast and forwarding behaviour as the recall send.
	  */
	 public void recordingSendAfterEULAAgrrement(final AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>> listener, final Dictation... dicts) {  
			this.connectedsendlistner=listener;
			NotifiedDictationSender.resendEULADictationHub(RecordingsActivity.this,new AsyncTaskCompleteListener<List<Dictation>>() {

				@Override
				public void onTaskComplete(List<Dictation> result) {
					if (getSelectedDictations().length == 0 && !IsAnySelectBox)
					reload();
					connectedsendlistner.onTaskComplete(result);
				}

				@Override
				public void onTaskUpdate(Dictation dictation) {
					if (getSelectedDictations().length == 0 && !IsAnySelectBox)
					reload();
					
				}

				@Override
				public void onException(DisplayableException exception) {
					connectedsendlistner.onException(exception);	
				}

				@Override
				public void onTaskPreExecute(Boolean canSend) {
							if (canSend) {
					if(getSelectedDictations().length>1 && connectedsendlistner.getClass().getName().contains(RecordingsActivity.class.getName().toString()))
					Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastplural, Toast.LENGTH_SHORT).show();
					else Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastsingle, Toast.LENGTH_SHORT).show();					
					}
					else {
					if(getSelectedDictations().length>1 && connectedsendlistner.getClass().getName().contains(RecordingsActivity.class.getName().toString()))
					Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastNoInternetplural, Toast.LENGTH_SHORT).show();
					else Toast.makeText(RecordingsActivity.this,R.string.backgroundsendingtoastNoIntrnetsingle, Toast.LENGTH_SHORT).show();						
					}

					NotifiedDictationSender.isEmailSender=false;
					reload(); 
					connectedsendlistner.onTaskPreExecute(canSend);
				}

				@Override
				public void onSpeechliveAlert(Dictation original, int messageId) {
				}
			}, dicts);

		 }
	/**
	 * Listener of the most recent send call; every internal callback forwards to it, so it must be
	 * set before the sender starts.
	 */
	private AsyncTaskCompleteListener<List<Dictation>> connectedsendlistner; 

	/**
	 * Dialog item adapter that greys out and disables the send option when sending is not allowed
	 */
	static private class DictationOptionsArrayAdapter extends ArrayAdapter<String> {
		public DictationOptionsArrayAdapter(@NonNull Context context, int resource) {
			super(context, resource);
		}

		@Override
		@NonNull
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Disabled entries are drawn grey, enabled ones black.
			if (view instanceof TextView) {
				((TextView) view).setTextColor(isEnabled(position) ? Color.BLACK : Color.GRAY);
			}
			return view;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only position 1 can be disabled; every other entry stays enabled.
			return position != 1 || shouldAllowSending(getContext());
		}
	}

	/**
	 * Keeps the rename request for onResume while the screen is not in front.
	 */
	public void Save_askForDictationRename(final Dictation original,int messageId){		

	SLAlert_originalDict=original;
	SLAlert_messageId=messageId;

	 }

	public int SLAlert_messageId;
	public Dictation SLAlert_originalDict;

	 /**
	  * Asks the user to rename a dictation the server reported a problem with, then tells
	  * NotifiedDictationSender how to continue: with a renamed copy, with the original, or with
	  * null to stop.
	  */
	 public void askForDictationRenameAndContinueSending(final Dictation original, int messageId){
		  
		  AlertDialog.Builder alert = new AlertDialog.Builder(RecordingsActivity.this);
		  
          alert.setTitle(R.string.RenameDictation_Title);
         
          NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
          // The notification id equals the dictation id, so this removes the notification for this
          // dictation.
          nm.cancel(original.getId().intValue());
          
           String msg = getString(messageId, original.getTitle());
                  	
           
          alert.setMessage(msg);
          
          // Clearing the saved request stops onResume from showing the same dialog again.
          SLAlert_originalDict=null;
          SLAlert_messageId = 0;
          
     	 final EditText input = new EditText(RecordingsActivity.this);
     	 
     	 input.setSingleLine();
     	 
     	 // TitleFilter restricts the characters allowed in a title; the cursor is placed after the
     	 // current title.
     	 input.setFilters(TitleFilter.get(RecordingsActivity.this));
     	 
          input.setText(original.getTitle());
          
          input.setSelection(input.getText().length());
          
          alert.setView(input);
          
          alert.setPositiveButton(R.string.Send, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                  String title = input.getText().toString();
                  // A changed title creates a new dictation in the dictation directory, copies the
                  // metadata, status and category and gives it the current time as timestamp.
                  if (!original.getTitle().equals(title)){
                      Dictation newdictation = new Dictation(original.getWorktype(), original.getAutor(), original.getSamplerate(), FileHelper.getDictationDirectory(RecordingsActivity.this).getAbsolutePath(), title, original.getDelivery(), original.getDictationAudioFormat(),original.getCategory());
                      newdictation.setAttributevals(original.getAttributevals());
                      newdictation.setCategory(original.getCategory());
                      newdictation.setComment(original.getComment());
                      newdictation.setDictTime(original.getDictTime());
                      newdictation.setPriority(original.isPriority());
                      newdictation.setStatus(original.getStatus());
                      newdictation.setTimestamp(System.currentTimeMillis());
                      

                      FileInputStream in = null;
                      FileOutputStream out = null;
                      try {
                          in = new FileInputStream(original.getFile());
                          out = new FileOutputStream(newdictation.getFile());
                          // Copies the audio in 10000-byte chunks; the loop ends when read returns
                          // 0 or -1.
                          byte[] buffer = new byte[10000];
                          int read;
                          while ((read = in.read(buffer)) > 0) {
                              out.write(buffer, 0, read);
                          }
                          in.close();
                          out.close();
                          
                      } catch (Exception e) {                    
                          FileUtils.closeQuietly(in);
                          FileUtils.closeQuietly(out);
                          alertOnException(new SendError(R.string.UnexpectedFault, e));
                          return;
                      }
                      // The copy is saved before the sender continues with it in place of the
                      // original.
                      Dictations.getInstance(RecordingsActivity.this).saveDictation(newdictation);
                      NotifiedDictationSender.contineSendingDictations(original, newdictation);
                      
				  } else{
					  // An unchanged title continues the send with the original dictation.
					  NotifiedDictationSender.contineSendingDictations(original, original);
                  }
              }
          });
          alert.setNegativeButton(R.string.cancel,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          // Cancel passes null, which ends sending for this dictation.
                          NotifiedDictationSender.contineSendingDictations(original, null);            		    
                      }
                  });
          
          final AlertDialog dialog = alert.create();
          
          input.addTextChangedListener(new TextWatcher() {

			  @Override
			  public void onTextChanged(CharSequence s, int start, int before, int count) {
				  
	  		  }
			  
			  @Override
			  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	 
              }
			  
			  @Override
			  public void afterTextChanged(Editable s) {
				  // The Send button is disabled while the title is empty.
				  dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!s.toString().isEmpty()); 
	      	  }
          });
          
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(true);
		  // Cancelling the dialog also passes null, the same as the cancel button.
		  dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dlg) {					
				NotifiedDictationSender.contineSendingDictations(original, null);
                }
          });
          dialog.show();
	 }
	
	/**
	 * Shows the exception's own message only for UnexpectedFault with a non-null wrapped message;
	 * otherwise the string resource of the exception is shown.
	 */
	private void alertOnException(DisplayableException e) {
	    	
		  AlertDialog.Builder alert = new AlertDialog.Builder(RecordingsActivity.this);
	        alert.setTitle(R.string.UnexpectedFault);
	        alert.setNegativeButton(R.string.ok,null);
	        
	        if (e.getStringID() != R.string.UnexpectedFault  || e.original == null || e.original.getMessage() == null) {
	            alert.setMessage(e.getStringID());
	         } else {
	        	 	alert.setMessage(e.original.getMessage());
	         }
	       	alert.show();
	    }
	
	/**
	 * Adapter over the dictation list that draws each row, drives the row click and options menu,
	 * and provides the two-part status filter and newest-first sort.
	 */
	private class DictationAdapter extends ArrayAdapter<Dictation> {
		DateFormat sdf = DateFormat.getDateTimeInstance();
        /**
         * Scratch string rebuilt for each row in getView.
         */
        String subtext = new String();

		public DictationAdapter(Context context, int res, List<Dictation> dictations) {
			
			super(context, res, dictations);
		}
				
		/**
		 * Draws one row, reusing its ViewHolder when the view is recycled. Listeners are set again
		 * on every call because a recycled view may belong to a different position.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final Dictation dictate = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.recordings_row, null);
				holder = new ViewHolder();
                holder.selectbox = (CheckBox) convertView.findViewById(R.id.recordings_checkbox);
				holder.priorityImage = (ImageView) convertView.findViewById(R.id.recordings_priority);
				holder.eolImage = (ImageView) convertView.findViewById(R.id.recordings_eol);
				holder.toptext = (TextView) convertView.findViewById(R.id.recordings_toptext);
                // Both fonts are loaded from the app assets only when a new row view is inflated.
                Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                holder.toptext.setTypeface(typeface1);
				holder.subtext = (TextView) convertView.findViewById(R.id.recordings_subtext);
				holder.time = (TextView) convertView.findViewById(R.id.recordings_time);
                Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book-Alt.ttf");
                holder.time.setTypeface(typeface2);
				holder.text = (LinearLayout) convertView.findViewById(R.id.recordings_text);
				holder.editbox = (CheckBox) convertView.findViewById(R.id.recordings_nav_details);
                holder.statusImage = (ImageView) convertView.findViewById(R.id.recordings_speechdrive_status_icon);
                holder.photoImage = (ImageView) convertView.findViewById(R.id.recordings_photo);

                holder.opendocumentImage = (ImageView) convertView.findViewById(R.id.openDocument_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			 convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping a queued dictation asks whether to stop its transfer; the "yes" text
					// is on the negative button. After stopping it, the list reloads and the
					// dictation opens if it is no longer queued or sending.
					if (dictate.getStatus().isSentqueue()) {
						new AlertDialog.Builder(RecordingsActivity.this)
							.setTitle(getResources().getString(R.string.warning_sendbusyTile))
							.setMessage(getResources().getString(R.string.warning_sendbusybody))
							.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
							.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
								if (dictate.getStatus().isSentqueue()) {
									NotifiedDictationSender.breakDictationTransfer(dictate);
						reload();	
						if (!dictate.getStatus().isInSending() && !dictate.getStatus().isSentqueue()){
						PhilipsTabHost.switchToDictationTab(getItem(position));
						 }
							}
									}
								})
							.show();
					} else if (dictate.getStatus().isInSending()) {
						new AlertDialog.Builder(RecordingsActivity.this)
						.setTitle(getResources().getString(R.string.warning_sendbusyTile))
						.setMessage(getResources().getString(R.string.warning_sendbusybodytip))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
						}
					})
						.show();
					}
					else{
						PhilipsTabHost.switchToDictationTab(getItem(position));
					}
					}
				});
			 
			 holder.selectbox.setOnClickListener(new View.OnClickListener() {				  
		          public void onClick(View v) {
		        	  // The flag is set before toggling the check so a send callback arriving
		        	  // meanwhile does not reload the list; the next getView clears it again.
		        	  IsAnySelectBox = true;
		        	  getListView().setItemChecked(position, !getListView().isItemChecked(position));
		          }
		        });
			 
			 holder.selectbox.setChecked(getListView().isItemChecked(position));
			 IsAnySelectBox = false ;
			 holder.toptext.setText(dictate.getTitle());

				// AMR-NB dictations are drawn dimmed and cannot be checked.
				if(dictate.getSamplerate()==GlobalSettings.Samplerate.AMRNB){
					holder.toptext.setAlpha(0.5f);
					holder.selectbox.setEnabled(false);
				}else{
					holder.toptext.setAlpha(1.0f);
					holder.selectbox.setEnabled(true);
				}

                subtext = "";
			 // Only a positive timestamp is shown, formatted with the device's date-time style.
			 if (dictate.getTimestamp() > 0) {
                    subtext += sdf.format(dictate.getTimestamp()) + " ";
			 }

                 holder.subtext.setText(subtext);
                 
                 holder.time.setText(Helper.getRecordingTime(dictate.getDictTime()));
                 
				if (!dictate.hasFotos()) {				
					holder.photoImage.setVisibility(View.INVISIBLE);
				}else{
				holder.photoImage.setVisibility(View.VISIBLE);
				}
				if (!dictate.isPriority()) {				
					holder.priorityImage.setVisibility(View.INVISIBLE);
				}else{
				holder.priorityImage.setVisibility(View.VISIBLE);
				}
					
				if (!dictate.getfileEOL()) { 
					holder.eolImage.setVisibility(View.INVISIBLE);
					}else {
					holder.eolImage.setVisibility(View.VISIBLE);
					}

				if (dictate.hasAttachment()) {
					holder.opendocumentImage.setVisibility(View.VISIBLE);
				}else{
					holder.opendocumentImage.setVisibility(View.INVISIBLE);
				}
	
				// Rows with a known server state first repair a stale queued or in-sending status
				// when the dictation is not in the sender's active list.
				if (dictate.speechDriveId != null && dictate.getSpeechDriveDownloadedStatus() != null) {
                    if ((dictate.getStatus().isSentqueue() || dictate.getStatus().isInSending()) && !NotifiedDictationSender.ifDictatInSendList(dictate)) {
                        // A stale status with server state pending or queued for transcription is
                        // saved as SENT_SD.
                        if (dictate.getSpeechDriveDownloadedStatus().isPending() || dictate.getSpeechDriveDownloadedStatus().isQueuedForTranscriptionService()) {
                            dictate.setStatus(Dictation.Status.SENT_SD);
                            Dictations.getInstance(RecordingsActivity.this).saveDictation(dictate);
                        } else if (dictate.getSpeechDriveDownloadedStatus().isInProgress() || dictate.getSpeechDriveDownloadedStatus().isTranscriptionServiceInProgress())
                            holder.statusImage.setBackgroundResource(R.drawable.ic_recordings_speechdrive_status_inprogress);
                        else if (dictate.getSpeechDriveDownloadedStatus().isFinished())
                            holder.statusImage.setBackgroundResource(R.drawable.ic_recordings_speechdrive_status_finished);
                        // A stale row that is still not sent and whose server state is neither
                        // unknown nor in progress is saved back as DRAFT.
                        if (!dictate.getStatus().isSent() && dictate.getSpeechDriveDownloadedStatus() != Dictation.DownloadedStatus.UNKNOWN && dictate.getSpeechDriveDownloadedStatus() != Dictation.DownloadedStatus.DICTATION_INPROGRESS) {
                            dictate.setStatus(Dictation.Status.DRAFT);
                            Dictations.getInstance(RecordingsActivity.this).saveDictation(dictate);
                        }
                    }

                    // Idle rows get full opacity and an icon for the server state; a state with no
                    // specific icon falls back to pending for sent dictations and draft otherwise.
                    if (!dictate.getStatus().isSentqueue() && !dictate.getStatus().isInSending()) {
                        convertView.setAlpha(1.0f);
                        if (dictate.getSpeechDriveDownloadedStatus().isPending() || dictate.getSpeechDriveDownloadedStatus().isQueuedForTranscriptionService()) {
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_pending);
                        } else if (dictate.getSpeechDriveDownloadedStatus().isInProgress() || dictate.getSpeechDriveDownloadedStatus().isTranscriptionServiceInProgress())
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_inprogress);
                        else if (dictate.getSpeechDriveDownloadedStatus().isFinished())
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_finished);
                        else if (dictate.getSpeechDriveDownloadedStatus().isSpeechExecStateNotFound())
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_unknown);
                        else {
                            convertView.setAlpha(1.0f);
                            if (dictate.getStatus().isSent())
                                holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_pending);
                            else
                                holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_draft);
                        }
                    }else{
                        if (dictate.getStatus().isSentqueue()) {
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_draft_off);
                        }else {
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_pending_off);
                        }
                        convertView.setAlpha(0.5f);
                        holder.selectbox.setEnabled(false);
			     	   }
				} else {
					// Without server state, a stale queued or in-sending status becomes DRAFT and
					// is saved.
					if ((dictate.getStatus().isSentqueue() || dictate.getStatus().isInSending()) && !NotifiedDictationSender.ifDictatInSendList(dictate)) {
                        dictate.setStatus(Dictation.Status.DRAFT);
                        Dictations.getInstance(RecordingsActivity.this).saveDictation(dictate);
					}

					if (!dictate.getStatus().isSentqueue() && !dictate.getStatus().isInSending()) {
                        convertView.setAlpha(1.0f);
                        holder.selectbox.setEnabled(true);
                        if (dictate.getStatus().isSent())
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_pending);
                        else
                            holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_draft);
                        }
                      else{
                         if (dictate.getStatus().isSentqueue()) {
                         holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_draft_off);
                         }else {
                         holder.statusImage.setImageResource(R.drawable.ic_recordings_speechdrive_status_pending_off);
                          }
                          convertView.setAlpha(0.5f);
                          holder.selectbox.setEnabled(false);
                        }
                      }
             
			 // The details button opens the row menu for idle dictations; for queued or in-sending
			 // ones it asks whether to stop the transfer first.
			 OnClickListener editboxlistner = new OnClickListener() {
				
				public void onClick(View v) {
					if (!dictate.getStatus().isSentqueue() && !dictate.getStatus().isInSending()) {
						if (dictate.getStatus().isInSending()) {
						new AlertDialog.Builder(RecordingsActivity.this)
						.setTitle(getResources().getString(R.string.warning_sendbusyTile))
						.setMessage(getResources().getString(R.string.warning_sendbusybodytip))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
						.show();
						} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(RecordingsActivity.this);
						builder.setIcon(R.drawable.ic_launcher);
						// Menu entries in order: edit, send, properties, attach image, then open
						// document and recall only when they apply, then cancel; so positions 0 to
						// 3 are fixed and later entries are matched by their label.
						final ArrayAdapter<String> arrayAdapter = new DictationOptionsArrayAdapter(RecordingsActivity.this, android.R.layout.select_dialog_item);
                                    arrayAdapter.add(getResources().getString(R.string.keditdictation));
                                    arrayAdapter.add(getResources().getString(R.string.Send));
                                    arrayAdapter.add(getResources().getString(R.string.dictation_prop));
                                    arrayAdapter.add(getResources().getString(R.string.kattachimage));
                                    if (dictate.hasAttachment()) {
                                        arrayAdapter.add(getResources().getString(R.string.kopendocument));
                                    }
                                    if (isRecalltimeAllowed(dictate.getsendTranscribtiontimestamp())){
                                        arrayAdapter.add(getResources().getString(R.string.krecallfile));
                                    }
                                    arrayAdapter.add(getResources().getString(R.string.cancel));

						builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The fixed positions: 0 opens the dictation, 1 sends it alone, 2
								// opens properties with the dictation id as request code, 3
								// attaches a photo.
								if (which == 0) {
									PhilipsTabHost.switchToDictationTab(getItem(position));
								} else if (which == 1) {
									recordingsDictationSend(new AsyncTaskCompleteListener<List<Dictation>>() {	
													
										public void onTaskComplete(List<Dictation> result) {
										}

										@Override
										public void onTaskUpdate(Dictation dictation) {
										}

										@Override
										public void onException(DisplayableException exception) {
										}

										@Override
										public void onTaskPreExecute(Boolean canSend) {
										}

										@Override
										public void onSpeechliveAlert(Dictation original,
												int messageId) {
										}
									}, dictate);
					   		    } else if (which == 2) {
					   		    	Intent intent = new Intent(RecordingsActivity.this, DictationDetailActivity.class);
					   				intent.putExtra(Dictation.class.getCanonicalName(), dictate);
					   				startActivityForResult(intent, dictate.getId().intValue());
								} else if (which == 3) {
								// Without camera and storage permission this starts the permission
								// screen instead of showing the photo dialog.
								if (checkPhotoPermission()){
									final Dialog dialogfoto = new Dialog(RecordingsActivity.this);
									dialogfoto.setContentView(R.layout.recordings_picture_selection);
									dialogfoto.setTitle(R.string.dialog_options);
									Button take_picture = (Button)dialogfoto.findViewById(R.id.recording_take_picture);
									take_picture.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
											// Uses the first photo slot whose file does not exist
											// yet; when every slot has a file the maximum-photo
											// error is shown.
											File availableFotofile = null;
											for (File FotoFile  : dictate.getFotofiles()) {
											if (!FotoFile.exists()) {
												availableFotofile = FotoFile;
												break;
											}
											}
											if (availableFotofile == null) {
											Toast.makeText(RecordingsActivity.this, R.string.error_maximum_foto_file, Toast.LENGTH_SHORT).show();
											} else {
											Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											if (isIntentAvailable(RecordingsActivity.this, takePictureIntent)) {
											// The camera gets a content URI from the app's
											// ".provider" FileProvider authority to write into.
											Uri fileUri = FileProvider.getUriForFile(RecordingsActivity.this, getApplicationContext().getPackageName() + ".provider", availableFotofile);
											takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
											// On Android 5.0 and older the URI is also set as
											// ClipData with read and write grant flags so the
											// camera app receives the permission.
											if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
												takePictureIntent.setClipData(ClipData.newRawUri("", fileUri));
												takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						     								}
											startActivityForResult(takePictureIntent, 0);
											}
											}
											dialogfoto.dismiss();
											}
										});
										Button show_gallery = (Button)dialogfoto.findViewById(R.id.recording_show_gallery);
										show_gallery.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent dictationintent = new Intent(RecordingsActivity.this, PhotoGalleryActivity.class);
												dictationintent.putExtra(Dictation.class.getCanonicalName(),
														dictate);
												startActivity(dictationintent);
												dialogfoto.cancel();
											}
										});
									dialogfoto.show();
								    } 
								}
								// Runs for every choice; the open-document and recall entries are
								// found by label because their positions shift with the optional
								// items.
								String strName = arrayAdapter.getItem(which);
                                if (strName.equals(getResources().getString(R.string.kopendocument))){
									new DownloadAttachmentFile(RecordingsActivity.this,RecordingsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dictate);
								}
                                if (strName.equals(getResources().getString(R.string.krecallfile))){
                                    // The recall window is checked again because the menu may have
                                    // stayed open past the two minutes.
                                    if(isRecalltimeAllowed(dictate.getsendTranscribtiontimestamp())){
                                    recordingsrecallSend(new AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>() {
                                    public void onTaskComplete(List<Dictation> result) {
                                         }

                                    public void onTaskUpdate(Dictation dictation) {
                                         reload();
                                         }

                                    public void onException(DisplayableException exception) {
                                         }

                                    public void onTaskPreExecute(Boolean canSend) {
                                         }

                                    public void onSpeechliveAlert(Dictation original,int messageId) {
                                        }
                                    },true, dictate);
                                   }
                                }
							}
						});
						builder.show();
						}
			     } else {
				    	// For a queued or in-sending dictation, "no" only sets its status to
				    	// DRAFT, while "yes" (the negative button) stops the transfer, reloads and
				    	// shows the same menu if the dictation is now idle.
				    	new AlertDialog.Builder(RecordingsActivity.this)
						.setTitle(getResources().getString(R.string.warning_sendbusyTile))
						.setMessage(getResources().getString(R.string.warning_sendbusybody))
						.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dictate.setStatus(Dictation.Status.DRAFT);
                                    } catch (DataBaseException e) {
						}
					}
				})
						.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
								NotifiedDictationSender.breakDictationTransfer(dictate);
					reload();	
					if (!dictate.getStatus().isInSending() && !dictate.getStatus().isSentqueue()){
					AlertDialog.Builder builder = new AlertDialog.Builder(RecordingsActivity.this);
					builder.setIcon(R.drawable.ic_launcher);
                                    // This second copy of the menu uses a plain ArrayAdapter, so
                                    // its Send entry does not depend on shouldAllowSending.
                                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordingsActivity.this, android.R.layout.select_dialog_item);
                                    arrayAdapter.add(getResources().getString(R.string.keditdictation));
                                    arrayAdapter.add(getResources().getString(R.string.Send));
                                    arrayAdapter.add(getResources().getString(R.string.dictation_prop));
                                    arrayAdapter.add(getResources().getString(R.string.kattachimage));
                                    if (dictate.hasAttachment()) {
                                        arrayAdapter.add(getResources().getString(R.string.kopendocument));
                                    }
                                    if (isRecalltimeAllowed(dictate.getsendTranscribtiontimestamp())){
                                        arrayAdapter.add(getResources().getString(R.string.krecallfile));
                                    }
                                    arrayAdapter.add(getResources().getString(R.string.cancel));
                                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									PhilipsTabHost.switchToDictationTab(getItem(position));
		   		    } else if (which == 1) {
									recordingsDictationSend(new AsyncTaskCompleteListener<List<Dictation>>() {	
															
										public void onTaskComplete(List<Dictation> result) {
										}

										@Override
										public void onTaskUpdate(Dictation dictation) {
										}

										@Override
										public void onException(DisplayableException exception) {
										}

										@Override
										public void onTaskPreExecute(Boolean canSend) {
										}

										@Override
										public void onSpeechliveAlert(Dictation original,int messageId) {
										}
									}, dictate);
		   		    } else if (which == 2) {
		   		    	Intent intent = new Intent(RecordingsActivity.this, DictationDetailActivity.class);
		   				intent.putExtra(Dictation.class.getCanonicalName(), dictate);
		   				startActivityForResult(intent, dictate.getId().intValue());
							} else if (which == 3) {
							if (checkPhotoPermission()){
									final Dialog dialogfoto = new Dialog(RecordingsActivity.this);
									dialogfoto.setContentView(R.layout.recordings_picture_selection);
									dialogfoto.setTitle(R.string.dialog_options);
									Button take_picture = (Button)dialogfoto.findViewById(R.id.recording_take_picture);
									take_picture.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
									File availableFotofile = null;
									for (File FotoFile  : dictate.getFotofiles()) {
									if (!FotoFile.exists()) {
										availableFotofile = FotoFile;
										break;
									}
									}
									if (availableFotofile == null) {
									Toast.makeText(RecordingsActivity.this, R.string.error_maximum_foto_file, Toast.LENGTH_SHORT).show();
									} else {
									Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									if (isIntentAvailable(RecordingsActivity.this, takePictureIntent)) {
									Uri fileUri = FileProvider.getUriForFile(RecordingsActivity.this, getApplicationContext().getPackageName() + ".provider", availableFotofile);
									takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
									if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
										takePictureIntent.setClipData(ClipData.newRawUri("", fileUri));
										takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
									 }
									startActivityForResult(takePictureIntent, 0);
									}
									}
									dialogfoto.dismiss();
									}
									});
									Button show_gallery = (Button)dialogfoto.findViewById(R.id.recording_show_gallery);
									show_gallery.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent dictationintent = new Intent(RecordingsActivity.this, PhotoGalleryActivity.class);

										dictationintent.putExtra(Dictation.class.getCanonicalName(),
												dictate);
										startActivity(dictationintent);
										dialogfoto.cancel();
									}
								});
									dialogfoto.show();
							    } 
								}
								String strName = arrayAdapter.getItem(which);
                                if (strName.equals(getResources().getString(R.string.kopendocument))){
									new DownloadAttachmentFile(RecordingsActivity.this,RecordingsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dictate);
								}
                                if (strName.equals(getResources().getString(R.string.krecallfile))){
                                    if(isRecalltimeAllowed(dictate.getsendTranscribtiontimestamp())){
                                    recordingsrecallSend(new AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>() {
                                    public void onTaskComplete(List<Dictation> result) {
                                         }

                                    public void onTaskUpdate(Dictation dictation) {
                                         reload();
                                         }

                                    public void onException(DisplayableException exception) {
                                         }

                                    public void onTaskPreExecute(Boolean canSend) {
                                         }

                                    public void onSpeechliveAlert(Dictation original,int messageId) {
                                        }
                                    },true, dictate);
                                   }
                               		}
						}
					});
				        builder.show();
					}
				}
			   }).show();				
			       }
		        }
            };

			 holder.editbox.setOnClickListener(editboxlistner);

           return convertView;
        }
        /**
         * True when at least one activity can handle the intent, so starting it will not fail.
         */
        private boolean isIntentAvailable(Context context, Intent intent) {
			final PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}
				
		/**
		 * Row ids are the dictation ids, which with hasStableIds keeps checked positions tied to
		 * dictations.
		 */
		@Override
		public long getItemId(int position){
		final Dictation dictate=getItem(position);
		return dictate.getId();
			}
	    
		/**
		 * Returns a new filter each call; the constraint must have the "status|serverStatus" form
		 * built by filter().
		 */
		@Override
        public Filter getFilter() {
            return new Filter() {

				@Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
					// Each filter pass reads all dictations from storage again rather than
					// narrowing the adapter's current items.
					List<Dictation> alldictationList = Dictations.getInstance(RecordingsActivity.this).getDictations();
					results.values =alldictationList;
					String[] ConstrainArray = constraint.toString().split("\\|");
					String _StatusConstrain = ConstrainArray[0];
                    String _SpeechDriveConstrain = ConstrainArray[1];
                    // "ALL|ALL" returns the full stored list unchanged.
                    if (_StatusConstrain.equals("ALL") && _SpeechDriveConstrain.equals("ALL")) {
						return results;
					}
				    List<Dictation> filteredList = new ArrayList<Dictation>();
					results.values = filteredList;
                    // keep only dictations that match both the status and the SpeechDrive status filter
                    for (Dictation d : alldictationList) {
                        // A dictation is skipped when either half of the constraint names a state
                        // it does not have, and a null status never matches; for example
                        // "SENT|PENDING" keeps only sent dictations whose server state is pending.
                        if ((_StatusConstrain.equals("DRAFT") && (d.getStatus() == null || !d.getStatus().isDraft())) || (_StatusConstrain.equals("SENT") && (d.getStatus() == null || !d.getStatus().isSent())) || (_SpeechDriveConstrain.equals("PENDING") && (d.getSpeechDriveDownloadedStatus() == null || !d.getSpeechDriveDownloadedStatus().isPending()))
                                || (_SpeechDriveConstrain.equals("INPROGRESS") && (d.getSpeechDriveDownloadedStatus() == null || !d.getSpeechDriveDownloadedStatus().isInProgress())) || (_SpeechDriveConstrain.equals("FINISHED") && (d.getSpeechDriveDownloadedStatus() == null || !d.getSpeechDriveDownloadedStatus().isFinished()))
                                || (_SpeechDriveConstrain.equals("TranscriptionServicePending") && (d.getSpeechDriveDownloadedStatus() == null || !d.getSpeechDriveDownloadedStatus().isQueuedForTranscriptionService()))
                                || (_SpeechDriveConstrain.equals("TranscriptionServiceInProgress") && (d.getSpeechDriveDownloadedStatus() == null || !d.getSpeechDriveDownloadedStatus().isTranscriptionServiceInProgress()))) {
                            continue;
                        }
                        filteredList.add(d);
                    }
					return results;
                }

                @SuppressWarnings("unchecked")
				@Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the adapter contents with the filter result; these items are new
					// objects from storage, not the ones in dictationList.
					clear();
                    for (Object object : (ArrayList<Dictation>)results.values) {
						add((Dictation)object);
					}
                }
            };
        }
		/**
		 * Orders by timestamp, newest first; for example timestamps 100 and 200 sort as 200 then
		 * 100, and equal timestamps compare as 0.
		 */
		public void sort() {
			super.sort(new Comparator<Dictation>() {
						@Override
						public int compare(Dictation lhs, Dictation rhs) {
							if(lhs.getTimestamp() < rhs.getTimestamp()){
						        return 1;
						    }else if(lhs.getTimestamp() > rhs.getTimestamp()){
						        return -1;
						    }else{
				       		 	return 0;
							}
						 }
			});
		}
		
		/**
		 * Stable ids let the ListView keep checked items matched to dictation ids across data
		 * changes.
		 */
		@Override
		public boolean hasStableIds(){
				       		 	return true;
			
		}

	}
	/**
	 * Row view references cached in each row's tag so getView does not look them up again on
	 * reuse.
	 */
	static class ViewHolder{
		LinearLayout text;
		CheckBox editbox;
		TextView toptext;
		TextView subtext;
		TextView time;
		CheckBox selectbox;
		ImageView eolImage;
		ImageView priorityImage;
		ImageView statusImage;
		ImageView photoImage;
		ImageView opendocumentImage;
	}
	/**
	 * On Android 6.0 and newer, returns true only when both camera and external-storage read
	 * permission are granted; otherwise it starts PermissionActivity with request code 10 and
	 * returns false, so the user has to choose the photo option again afterwards. Older versions
	 * always return true.
	 */
	private boolean checkPhotoPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
            int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED) {
            	return true;
            } else {
            	Intent intent = new Intent(RecordingsActivity.this, PermissionActivity.class);
           	intent.putExtra("CameraPERMISSION", 0);
            startActivityForResult(intent,10);
            	return false;
            }
        }else{
        return true;
        }   
	}
}
