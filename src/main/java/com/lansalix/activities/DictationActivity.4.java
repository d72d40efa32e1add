package com.lansalix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.lansalix.CheckSettingService;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.xmltools.SettingsXMLFile;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Dictations;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.StorageException;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Player;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.customizeProgressbar;
import com.bramero.dictationmode.DictationMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality {

	
	private ToggleButton playbutton;
	private ToggleButton recordbutton;
	
	private EditText lefttext;
	private TextView middletext;
	private TextView righttext;
	private TextView infoline1;
	private TextView infoline2;
	private TextView infoline3;
	private TextView infoline4;

	public static VisualizerView visualizerview;
	public customizeProgressbar RecProgressBar;

	private ImageButton rewindbutton;
	private ImageButton windbutton;
	private ImageButton prioritybutton;
	public static MediaService mediaservice;
	public Dictation dictation;
	public int EditMode2;
	private boolean fromBack;

	private boolean editModeChosen = false;
	GlobalSettings globsettings;

	private ImageButton indexbutton;

	private ImageButton deletepartialbutton;
	private ImageButton eolbutton;

	private ImageButton insovwappbutton;

	private ImageView sliderpos1;
	private ImageView sliderpos2;
	private ImageView sliderpos3;
	private ImageView sliderpos4;

	private UpdateListener playerlistener;
	private UpdateListener recorderlistener;

	private boolean RecordthroughdictationActivity;
	private boolean dictation_pause;
	public static boolean onStop_before;
	private boolean from_Sleep_or_Home;
	public static boolean fromTabHost;

	private boolean barcodeTriggered;
	public static int numberOfEqualStrings = 0;
	public static boolean jumpToPatlist = false;

	private SettingsXMLFile settingsXMLFile;



	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	@Override
	protected void onStop() {
		super.onStop();

		Log.v("Info_Tag :  ", "Dictation_Activity on_Stop !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		onStop_before = true;
		from_Sleep_or_Home = true;
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}


	@Override
	public void onBackPressed() {

		Context context;
		context = this.getApplicationContext();


		boolean on_jwd_and_not_dictationmode;
		on_jwd_and_not_dictationmode = false;

		if (PhilipsTabHost.JWD_Device())
			on_jwd_and_not_dictationmode = !DictationMode.isDictationMode(context);
		else
			on_jwd_and_not_dictationmode = true;

		if (on_jwd_and_not_dictationmode) {

			if (!isWorking())
				super.onBackPressed();
		}

	}


	public void startTransperantView() {
		startActivity(new Intent().setClass(this, RecordBusyActivity.class));
	}


	public void EndTransperantView() {
		if (RecordBusyActivity.instance == null)
			return;

		Message message = Message.obtain();
		message.what = 999;
		RecordBusyActivity.instance._handler.sendMessage(message);
		// wait until the busy view has closed
		while (RecordBusyActivity.instance != null) {}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// dictation handed back by the called activity
		if (data != null && data.hasExtra(Dictation.class.getCanonicalName())) {
			dictation = (Dictation) data.getExtras().get(Dictation.class.getCanonicalName());

			int position = mediaservice.getPlayer().getPosMSec();
			mediaservice.setDictation(dictation);
			mediaservice.reset();

			mediaservice.getPlayer().wind(position);

			return;
		}

		// returning from DeletePartialActivity

		if (data != null && data.hasExtra(DeletePartialActivity.class.getCanonicalName())) {
			recordbutton.setVisibility(View.VISIBLE);
			playbutton.setVisibility(View.VISIBLE);
			visualizerview.setVisibility(true);
			prioritybutton.setVisibility(View.VISIBLE);

			righttext.setVisibility(View.VISIBLE);
			middletext.setVisibility(View.VISIBLE);
			lefttext.setVisibility(View.VISIBLE);


            if (speechPadDevice())
            {
                eolbutton.setVisibility(View.VISIBLE);
                indexbutton.setVisibility(View.VISIBLE);
                insovwappbutton.setVisibility(View.VISIBLE);

                infoline1.setVisibility(View.VISIBLE);
                infoline2.setVisibility(View.VISIBLE);
                infoline3.setVisibility(View.VISIBLE);
                infoline4.setVisibility(View.VISIBLE);

                sliderpos1.setVisibility(View.VISIBLE);
                sliderpos2.setVisibility(View.VISIBLE);
                sliderpos3.setVisibility(View.VISIBLE);
                sliderpos4.setVisibility(View.VISIBLE);

            }



			dictation = (Dictation) data.getExtras().get(DeletePartialActivity.class.getCanonicalName());

			mediaservice.setDictation(dictation);
			mediaservice.reset();

			visualizerview.setMaxMSec(dictation.getDictTime());
			visualizerview.initWaveformLoad(dictation);
			while (!visualizerview.soundFileLoaded()) {}
			mediaservice.getPlayer().seekTo(0);
			fromBack = true;
			return;
		}

		if ((dictation != null) && (dictation.bcString != null)) {


			if ((data != null) && data.hasExtra("barcode") && resultCode == Activity.RESULT_OK) {

				dictation.bcString = "";
				dictation.bcString = (String) data.getExtras().get("barcode");

				//Save S2barcode
				Dictations.getInstance(this).saveDictation(dictation);

				if (dictation.getDictationAudioFormat() == 1)
					dictation.saveds2Barcode();

				if ((dictation.bcString.length() > 0) && MandatoryDatalistActivity.PatlistAvailable()) {
					numberOfEqualStrings = MandatoryDatalistActivity.StringFoundInList(MandatoryDatalistActivity.calculateNumberOfDatalistItems(), dictation.bcString, MandatoryDatalistActivity.searchSequence, false);
					if (numberOfEqualStrings > 0) {

						beep1("found");
						jumpToPatlist = true;
						return;
					}
					else {
						beep1("notfound");
						return;
					}
				} else {
					try {
						beep1("found");

					}
					catch (Exception ex) {
						ex.printStackTrace();

					}
				}
			}

			if ((data != null) && data.hasExtra("chosenEditMode") && resultCode == Activity.RESULT_OK) {
				String chosenEditModeSTring = (String) data.getExtras().get("chosenEditMode");
				if (chosenEditModeSTring.equals("Ins"))
					EditMode2 = 0;
				if (chosenEditModeSTring.equals("Owr"))
					EditMode2 = 1;
				if (chosenEditModeSTring.equals("App"))
					EditMode2 = 2;

				setEditMode(this, EditMode2);
				settingsXMLFile = new SettingsXMLFile();
				try {
					settingsXMLFile.createSettingsXMLFile(this);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}

		}

	}



	
	
	
	
	String getDatalistFilename(){
		final String filename;
		String datalist_url_with_pathname = GlobalSettings.getDatalistURL();
		if(datalist_url_with_pathname.isEmpty())
		           return "";
		filename = URLUtil.guessFileName(datalist_url_with_pathname, null, null);
		return filename;
	}
	
	
	
	boolean feldwertzuweisungen_vom_cache() {
		File directory = this.getCacheDir();
		File file = new File(directory, getDatalistFilename());
	    if (file.exists()){
	    	MandatoryDatalistActivity.clearDatalist();
	    	try {
				new FileInputStream(file).read(MandatoryDatalistActivity.datalistArray);  //read Data from file as a sequence of bytes. 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
	    	catch (Exception e){
				e.printStackTrace();
				return false;
		}


	    	return true;
			}
	    else
	    	return false;
		
	}
	

	boolean feldwertzuweisungen_vom_file(String filename) {
		Context context = getApplicationContext();
		File directory = context.getExternalFilesDir("settings");  
		File file = new File(directory, filename);
	    if (file.exists()){
	    	MandatoryDatalistActivity.clearDatalist();
	    	try {
				new FileInputStream(file).read(MandatoryDatalistActivity.datalistArray);  //read Data from file as a sequence of bytes. 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
	    	catch (Exception e){
				e.printStackTrace();
				return false;
			}
	    	return true;
			}
	    else
	    	return false;
		
	}
	
	
	
	void feldwertzuweisungen_von_kurzenTestwerten() {

		MandatoryDatalistActivity.clearDatalist();
		MandatoryDatalistActivity.datalistArray[0] = 'A';                  // --> A,B<LF><CR>a,b<LF><CR>  --> A = first column,  B = second column
		MandatoryDatalistActivity.datalistArray[1] = ',';
		MandatoryDatalistActivity.datalistArray[2] = 'B';
		MandatoryDatalistActivity.datalistArray[3] = '\n';
		MandatoryDatalistActivity.datalistArray[4] = '\r';
		MandatoryDatalistActivity.datalistArray[5] = 'a';
		MandatoryDatalistActivity.datalistArray[6] = ',';
		MandatoryDatalistActivity.datalistArray[7] = 'b';
		MandatoryDatalistActivity.datalistArray[8] = '\n';
		MandatoryDatalistActivity.datalistArray[9] = '\r';

	}
	
	
	

	void loadDataList() {
		MandatoryDatalistActivity.clearDatalist();
		boolean opened_ok = feldwertzuweisungen_vom_cache();        // load the list from the cache dir, otherwise from the settings file

		if (opened_ok == false)
			opened_ok = feldwertzuweisungen_vom_file("datalist.csv");

		if ((opened_ok == false) && getTestSwitch(this)) {
    		feldwertzuweisungen_von_kurzenTestwerten();
    		opened_ok = true;
		}

		int number_of_entries=0;
		if (opened_ok) {
			number_of_entries = MandatoryDatalistActivity.expandListArray();
			if (number_of_entries > 1){
				MandatoryDatalistActivity.patlistExists = true;
				MandatoryDatalistActivity.new_numberOfItems = (number_of_entries -1);
			}
			else
				MandatoryDatalistActivity.patlistExists = false;
		}
		else
			MandatoryDatalistActivity.patlistExists = false;

		specialColumns();

	}

	void specialColumns() {
		int dataListAuthorColumn = getDataListAuthorColumn(this);
		int patColumn1 = getPatColumn1(this);
		int patColumn2 = getPatColumn2(this);
		int anz = MandatoryDatalistActivity.anzahlspalten;
		if (anz > 0) {
			if (dataListAuthorColumn > anz) dataListAuthorColumn = 1;
			if (patColumn1 > anz) if (anz > 1) patColumn1 = 2; else patColumn1 = 1;
			if (patColumn2 > anz) {
				if (anz > 2) patColumn2 = 3;
				else if (anz > 1) {
					if ((dataListAuthorColumn == 0) && (patColumn1 == 2)) patColumn1 = 1;
					patColumn2 = 2;
				} else patColumn2 = 1;
			}
		}
		MandatoryDatalistActivity.determineSearchSequence(anz, patColumn1, patColumn2, dataListAuthorColumn);
	}


	public void prepareFile(){

		Log.v("Info_Tag :  ", "prepare Anfang !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		Dictation dictation_from_tab_host = PhilipsTabHost.getWorkingDictation();
		RecordthroughdictationActivity = false;


		// the dictation held by the media service may no longer exist in the dictation list
		if (CheckSettingService.from_usb_for_newdic) {
			List<Dictation> dictations_list = Dictations.getInstance(this).getDictations();
			Dictation check_dictation = mediaservice.getDictation();

			boolean present = false;

			if (check_dictation != null)
			{
				for (int i = 0; i < dictations_list.size(); i++)
					if (dictations_list.get(i).getTitle().equals(check_dictation.getTitle()))
						present = true;
				if (!present) {
					mediaservice.setDictation(null);
					dictation_pause = true;
				}
			}
		}



		int new_dic_chosen;             // 1: hand this.dictation to the media service and reset it


		if (dictation_pause) {
			if (isWorking() || (mediaservice.wasInterrupted(false))) {
				this.dictation = mediaservice.getDictation();
				dictation_pause = false;
			}

			// reopen the dictation of the media service
			if ((((from_Sleep_or_Home) && (fromTabHost == false)) || ((fromBack == true) && (fromTabHost == false)) || (CheckSettingService.from_usb_for_newdic))
					&& (mediaservice.getDictation() != null)) {
				from_Sleep_or_Home = false;
				dictation_pause = false;
				fromBack = false;
				this.dictation = mediaservice.getDictation();
				new_dic_chosen = 0;
			}
			else if (dictation_pause) {
				dictation_pause = false;
				if (mediaservice.getDictation() != null){
					if (mediaservice.getDictation().getDictTime() == 0)
						mediaservice.setDictation(null);
				}


				if ((((fromTabHost) && (mediaservice.getDictation() != null)) || (dictation_from_tab_host != null))
						&& (this.dictation != null) && (this.dictation.getStatus() != Dictation.Status.SENT_QUEUE) && (this.dictation.getStatus() != Dictation.Status.SEND_isSENDING)) {
					if (dictation_from_tab_host != null) {
						mediaservice.setDictation(null);
						this.dictation = dictation_from_tab_host;
						new_dic_chosen = 1;
					}
					else {
						if (this.dictation == null)
							this.dictation = mediaservice.getDictation();
						new_dic_chosen = 0;
					}
				}
				else {
					this.dictation = null;
					mediaservice.setDictation(null);

					// get an empty Dictation if exists or create an empty dictation
					Dictation emptyDictation = Dictations.getInstance(this).getEmptyDictation();
					if (emptyDictation != null)
						this.dictation = Dictations.getInstance(this).getDictation(emptyDictation.getId());

					if (this.dictation == null) {
						try {
							Settings settings = Settings.getSettings(this);

							if (PhilipsDictationRecorderActivity.qsg_part_3_5_files == 4){
								PhilipsDictationRecorderActivity.qsg_part_3_5_files = 6;
	 							task_qsg_after_5_files();

							}
							GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);


							this.dictation = new Dictation(settings.getWorktypeDAO().getDefaultWorktype(),
									settings.getAutorDAO().getDefaultAutor(),
									GlobalSettings.Samplerate.AMRWB,
									FileHelper.getDictationDirectory(this).getAbsolutePath(),
									Dictation.createDefaultTitle(this),
									settings.getDeliveryDAO().getDefaultDelivery(),
									GlobalSettings.getAudioFormat(),
									settings.getCategoryDAO().getDefaultCategory());

						} catch (StorageException e) {
							Toast toast = Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT);
							toast.show();
						}

					}

					// no dictation available: stop here, before fromTabHost is reset
					if (this.dictation == null)
						return;

					new_dic_chosen = 1;
				}
			}
			else
				new_dic_chosen = 0;
		}
		else
			new_dic_chosen = 0;



		fromTabHost = false;
		CheckSettingService.from_usb_for_newdic = false;


		if (!isWorking() && (new_dic_chosen == 1)) {
			mediaservice.setDictation(this.dictation);
			mediaservice.reset();
		}

		barcodeTriggered = false;
		editModeChosen = false;
		mediaservice.stopForeground(true);
		Player player = mediaservice.getPlayer();
		Recorder recorder = mediaservice.getRecorder();
		player.onUpdateCallbackListener(playerlistener);
		recorder.onUpdateCallbackListener(recorderlistener);
		player.setVisualizerView(visualizerview, dictation);
		recorder.setVisualizerView(visualizerview);
		
		if (isWorking() || (player.getPosMSec() == 0)) {
			middletext.setText("");
		} else {
			visualizerview.setMaxMSec(dictation.getDictTime());
			visualizerview.updateView(player.getPosMSec());
			middletext.setText(Helper.getRecordingTime(player.getPosMSec()));
		}

        if (!isWorking())
			middletext.setText(Helper.getRecordingTime(player.getPosMSec()));
		
		if ((dictation.getDictTime() > 0) && (isWorking() == false)){
			RecProgressBar.setVisibility(false , 0);
			visualizerview.setVisibility(true);
		}
		else if (player.isPlaying()){
				RecProgressBar.setVisibility(false , 0);
				visualizerview.setVisibility(true);
		}
		else if (recorder.isRecording()){
				RecProgressBar.setVisibility(true , 0);
				visualizerview.setVisibility(false);
		}
		else {
				RecProgressBar.setVisibility(false , 0);
				visualizerview.setVisibility(false);
		}
	
		// GREYOUT BUTTONS
		if (isWorking())
			enableIcons(false);
		else
			enableIcons(true);


		lefttext.setText(dictation.getTitle());
		righttext.setText(Helper.getRecordingTime(this.dictation.getDictTime()));

		// Playbutton
		playbutton.setEnabled((dictation.getDictTime() > 0) && !recorder.isRecording());
		playbutton.setChecked(player.isPlaying());

		// Wind Rewind
		windbutton.setEnabled((dictation.getDictTime() > 0) && !recorder.isRecording());
		rewindbutton.setEnabled((dictation.getDictTime() > 0) && !recorder.isRecording());

		// Recordbutton
		recordbutton.setEnabled(!player.isPlaying());
		recordbutton.setChecked(recorder.isRecording());

		if (getCarMode(this))
		{
			PlayWindRewind_ButtonVisible(false);
		}
		//PhilipsTabhost unable to change page
		if (isWorking())
			PhilipsTabHost.disable();
		else
			if (!getCarMode(this))
  				PhilipsTabHost.enable();


		if (recorder.isRecording())
			setTimeTextColor(recorder.getRecordMode());
		else 
			setTimeTextColor(null);


		if (!(player.isPlaying() || recorder.isRecording())) {


			visualizerview.initWaveformLoad(dictation);
			while (!visualizerview.soundFileLoaded()) {
			}
		}
		else{

				PhilipsTabHost.disable();
		}



// speechPad_PlusButtons

		if (speechPadDevice())
		{
			if (AudioFormatOfDictation() == 1){
                indexbutton.setBackgroundResource(R.drawable.btn_flag);
				indexbutton.setEnabled(true);
			}
			else
            {
				indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
				indexbutton.setEnabled(false);
			}

			micIndicator();
		}


		showFourInfoLines();

		if (globsettings.getSpeechRec_Alert())
		{
			globsettings.setSpeechRec_Alert(false);
			Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}

		if (isDictateOfLengthNull())
		{
			if (speechPadDevice())
                   deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
			else
				 deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
		}

		else
		{
			if (speechPadDevice())
				 deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active_sa);
		    else
			     deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active);
		}

		Log.v("Info_Tag :  ", "prepare Ende !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");


	}
	

	public void createDictation() {

		// apply pending settings through the XML pull parser
		if (CheckSettingService.write_pullparser == true) {
			CheckSettingService.write_pullparser = false;
			Settings settings;
			GlobalSettings globalSettings;
			settings = Settings.getSettings(this);
			globalSettings = settings.getGlobalSettingsDAO().getGlobalSettings();

			XML_PullParser xml_pull_parser = new XML_PullParser();
			try {
				xml_pull_parser.parseXML(this, globalSettings);
			} catch (Exception e) {
				e.printStackTrace();
			}

			settings.getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
		}


		try {

			Dictation emptyDictation = Dictations.getInstance(this).getEmptyDictation();
			if (emptyDictation != null) {
				dictation = Dictations.getInstance(this).getDictation(emptyDictation.getId());
			} else {
				Settings settings = Settings.getSettings(this);

				if (PhilipsDictationRecorderActivity.qsg_part_3_5_files == 4) {
					PhilipsDictationRecorderActivity.qsg_part_3_5_files = 6;
					task_qsg_after_5_files();

				}
				GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);


				dictation = new Dictation(settings.getWorktypeDAO().getDefaultWorktype(),
						settings.getAutorDAO().getDefaultAutor(),
						GlobalSettings.Samplerate.AMRWB,
						FileHelper.getDictationDirectory(this).getAbsolutePath(),
						Dictation.createDefaultTitle(this),
						settings.getDeliveryDAO().getDefaultDelivery(),
						GlobalSettings.getAudioFormat(),
						settings.getCategoryDAO().getDefaultCategory());

			}

			if (mediaservice != null) {
				mediaservice.setDictation(dictation);
				mediaservice.reset();
				prepareFile();
			}
		} catch (StorageException e) {
			Toast toast = Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT);
			toast.show();
		}

	}

   }
