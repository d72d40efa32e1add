/*
 * Holds the app's configuration in memory, mostly as static fields, so every GlobalSettings
 * instance and every static caller reads and writes the same values. Only the sample rate, install
 * date, app count, first-start flag and analytics switch are stored per instance. Many numeric
 * setters accept only a fixed range and silently keep the old value when the input falls outside
 * it. Edit mode is tied to device detection: speechPadDevice combines touch emulation, speechpad
 * simulation and PhilipsTabHost.JWD_Device(), and both setEditMode and getEditMode consult it. The
 * bulk methods at the end set many options at once to defaults, to minimum or maximum values, or
 * to one of two presets, and they call the range-checked setters in an order that affects edit
 * mode.
 */
package com.lansalix.beans;

import android.media.AudioTrack;

import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;

import java.util.concurrent.TimeUnit;

public class GlobalSettings {
	
	private static String fileNameTimeZone;
	/**
	 * Static even though its accessors are instance methods, so a width set through one instance
	 * is seen by every other instance.
	 */
	private static int maxWaveformwidth;
	private static String encryption_key;
	private static int titleGeneratorCounter;
	
	/**
	 * Static like the other ad* values below, so setting the token through any instance replaces
	 * it for the whole process. No accessor here checks or clears it, and no bulk reset touches
	 * it.
	 */
	private static String adToken;
	private static String adAuthorityUrl; // TenantURL/Azure, like: login.microsoftonline.com/XXXXXXXXXXXXXXXXXX
	private static String adClientId; // Azure -> App registrations -> App -> Overview -> Application (client) ID
	private static String adResourceUrl; // Azure -> App registrations -> App -> Overview -> Managed application in local directory, or Azure -> Enterprise applications -> Properties -> APP ID URI
	private static String adUserId; // Email-Address of used AZURE User (user-ID) Will be displayed to the user!!!

    public String getAdToken() {
        return adToken;
    }

    public void setAdToken(String adToken) {
		GlobalSettings.adToken = adToken;
    }

    public String getFileNameTimeZone() {
		return fileNameTimeZone;
	}

	public void setFileNameTimeZone(String fileNameTimeZone) {
		GlobalSettings.fileNameTimeZone = fileNameTimeZone;
	}

    public String getAdAuthorityUrl() {
        return adAuthorityUrl;
    }

    public void setAdAuthorityUrl(String adAuthorityUrl) {
        GlobalSettings.adAuthorityUrl = adAuthorityUrl;
    }

    public String getAdClientId() {
        return adClientId;
    }

    public void setAdClientId(String adClientId) {
        GlobalSettings.adClientId = adClientId;
    }

    public String getAdResourceUrl() {
        return adResourceUrl;
    }

    public void setAdResourceUrl(String adResourceUrl) {
        GlobalSettings.adResourceUrl = adResourceUrl;
    }

    public String getAdUserId() {
        return adUserId;
    }

    public void setAdUserId(String adUserId) {
        GlobalSettings.adUserId = adUserId;
    }

    /**
     * Each constant gets its rate through the constructor, which overwrites the field's initial
     * value. getSamplerate maps a raw rate back to a constant.
     */
    public enum Samplerate {

		// AMRWB only supports 16 k-Samples
		AMRWB(16000),
		// AMRNB only supports 8 k-Samples.
		AMRNB(8000);
		
		private int samplerate = AudioTrack.getNativeOutputSampleRate(android.media.AudioManager.STREAM_SYSTEM);;

		private Samplerate(int samplerate) {
			this.samplerate = samplerate;
			
		}

		/**
		 * Only an exact 8000 maps to AMRNB. Every other value falls back to AMRWB, including 16000
		 * and also rates such as 44100 or 0.
		 */
		public static Samplerate getSamplerate(int samplerate) {
			if (samplerate==AMRNB.samplerate) return AMRNB;
			else return AMRWB;
		}

		public int getSampleRate() {
			return samplerate;
		}
	}
	
	
	/**
	 * Per instance, unlike most settings here, and null until setSamplerate is called.
	 */
	private Samplerate samplerate;
	/**
	 * Per instance. getTimeSinceInstallation subtracts it from a count of days since the epoch, so
	 * it gives a day difference only when it holds days as well.
	 */
	private long appInstallationDate;
	/**
	 * Starts at -1, which differs from any stored count of zero or more, until setAppCount
	 * replaces it.
	 */
	private int appcount = -1;
	private Boolean firststart_QSG = true;
	
	public Samplerate getSamplerate() {
		return samplerate;
	}

	public void setSamplerate(Samplerate samplerate) {
		this.samplerate = samplerate;
	}
	
	public void setMaxWaveformwidth(int width){
		maxWaveformwidth = width;
	}
	
	public int getMaxWaveformwidth(){
		return maxWaveformwidth;
	}

	public static void setEncryptionKey(String key){
		encryption_key = key;
	}

	public static String getEncryptionKey(){
		return encryption_key;
	}

	public int getAppCount() {
		return appcount;
	}

	public void setAppCount(int appcount) {
		this.appcount = appcount;
	}

	public Boolean getFirstStartQSG() {
		return firststart_QSG;
	}
	
	public void setFirstStartQSG(Boolean firststart_QSG) {
		this.firststart_QSG = firststart_QSG;
	}

	public static int getTitleGeneratorCounter() {
		return titleGeneratorCounter;
	}

	public static void setTitleGeneratorCounter(int titleGeneratorCounter) {
		GlobalSettings.titleGeneratorCounter = titleGeneratorCounter;
	}


    /**
     * Has no initial value. getGoogleAnalyticsEnabled unboxes it to boolean, so it throws
     * NullPointerException until setGoogleAnalyticsEnabled stores a non-null value. None of the
     * bulk methods here set it.
     */
    private Boolean googleAnalyticsSwitch;

	private static boolean purgeAutoSetToNever;
	private static int polling1interval;
	private static int polling2interval;
	private static int purgeDictInterval;
	private static int NrofsendFileToRate;
	private static int NrofsendFileToRateAdvertising;
	private static int NrAdvertisingindex;
	private static boolean AppisRated;
	private static String predefineEmail;
	private static String predefineSubject;
	private static String predefineBody;
	private static boolean qsg_part_1_private;
	private static boolean qsg_part_2_private;
	private static int qsg_part_3_private_5_files;
	
	private static boolean email_templatepurchase;
	private static boolean remove_adspurchase;

	
	public void setGoogleAnalyticsEnabled(Boolean googleanalytics_switch){		
		googleAnalyticsSwitch = googleanalytics_switch;
	}
	
	public boolean getGoogleAnalyticsEnabled(){				
		return googleAnalyticsSwitch;
	}

	/**
	 * Public and static, so other code can assign these directly and bypass the accessors. The
	 * default and minimum methods set both to true, and the maximum method sets both to false.
	 */
	public static Boolean dictationHubVisible;
	public static Boolean speechLiveVisible;

	public static void setDictationHubVisible(Boolean visible) {
        dictationHubVisible = visible;
    }

    public static Boolean getDictationHubVisible() {
        return dictationHubVisible;
    }

    public static void setSpeechLiveVisible(Boolean visible) {
        speechLiveVisible = visible;
    }

    public static Boolean getSpeechLiveVisible() {
        return speechLiveVisible;
    }




	
	/**
	 * A primitive that starts as false. Its setter takes a Boolean and unboxes it, so passing null
	 * throws NullPointerException.
	 */
	private static boolean SpeechRec_Alert;
	/**
	 * Written by a static setter but read through an instance getter; both reach this one static
	 * field. setAllSettingsToDefault leaves it alone, while the minimum, maximum and second preset
	 * methods all set it.
	 */
	public static Boolean emailSendingEnabled;

	public static void setEmailSendingEnabled(Boolean value) {
		emailSendingEnabled = value;
	}

	public Boolean getEmailSendingEnabled() {
		return emailSendingEnabled;
	}

	public void setSpeechRec_Alert(Boolean speechrec_alert){		
		SpeechRec_Alert = speechrec_alert;
	}
	
	public boolean getSpeechRec_Alert(){				
		return SpeechRec_Alert;
	}
	
	
	public void setAppInstallationDate(long installdate){		
		appInstallationDate = installdate;
	}
	
	public long getAppInstallationDate(){
		return appInstallationDate;
	}
	
	/**
	 * Converts the current epoch milliseconds to whole days and subtracts the stored install
	 * value. For example, at epoch day 20000 with a stored 19970, it returns 30.
	 */
	public long getTimeSinceInstallation(){
		return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())-appInstallationDate;
	}

	/**
	 * Boxed and initially null. getDisplayDimming unboxes it, so calling that getter before any
	 * setter or bulk reset throws NullPointerException. The same holds for every other
	 * Boolean-backed field below whose getter returns a primitive boolean.
	 */
	private static Boolean DisplayDimEnabled;

	public static void setDisplayDimming(boolean value) {
		DisplayDimEnabled = value;
	}

	public static boolean getDisplayDimming() {
		return DisplayDimEnabled;
	}

	/**
	 * Holds 0 to 3. Its default of 0 comes from the language until a setter or reset stores
	 * another value.
	 */
	private static int EditMode;

	/**
	 * Ignores values outside 0 to 3. It also refuses 3 while speechPadDevice() is true, and in
	 * both cases the previous mode stays. For example, with touch emulation off and simulation on,
	 * setEditMode(3) changes nothing, while setEditMode(2) stores 2.
	 */
	public static void setEditMode(int value) {
		if ((value < 0) || (value > 3))
			return;
		
		if (speechPadDevice() && (value == 3))
			return;	

		EditMode = value;
	}

	/**
	 * A stored 3 can remain from a time when no speechpad was detected. If simulation is switched
	 * on later, this getter reports 1 without changing the stored value, so switching simulation
	 * off again yields 3 once more.
	 */
	public static int getEditMode() {
		if (speechPadDevice()) {
			if (EditMode == 3)
				return 1;
		}
		return EditMode;
	}

	// auf true setzen, falls der Zeilenzähler bei Touch-Geräten eingeschaltet
	// werden soll
	private static Boolean TouchCounterline;

	public static void setTouchCounterline(boolean value) {
		TouchCounterline = value;
	}

	public static boolean getTouchCounterline() {
		return TouchCounterline;
	}

	private static Boolean CarMode;

	public static void setCarMode(boolean value) {
		CarMode = value;
	}

	public static boolean getCarMode() {
		return CarMode;
	}

	private static Boolean CarModeRestrictionsConfirmed;

	public static void setCarModeConfirmed(boolean value) {
		CarModeRestrictionsConfirmed = value;
	}

	public static boolean getCarModeConfirmed() {
		return CarModeRestrictionsConfirmed;
	}

	/**
	 * Accepts 0 to 4000. The default reset stores 2000, the middle of that range.
	 */
	private static int Windspeed;

	public static int getWindSpeed() {
		return Windspeed;
	}

	public static void setWindSpeed(int value) {
		if ((value < 0) || (value > 4000))
			return;

		Windspeed = value;
	}

	private static int sliderType;

	/**
	 * Accepts 0 to 6. Out-of-range calls leave the previous mode, which is 0 before any reset.
	 */
	public static void setSliderMode(int value) {
		if ((value < 0) || (value > 6))
			return;

		sliderType = value;
	}

	public static int getSliderMode() {
		return sliderType;
	}

	private static Boolean VaEnabled;

	public static void setVA(boolean value) {
		VaEnabled = value;
	}

	public static boolean getVA() {
		return VaEnabled;
	}

	private static int VaLevel;

	public static int getVA_Level() {
		return VaLevel;
	}
	
	// 0 ... 100
	public static void setVA_Level(int level) {
		// A rejected level raises no error and keeps the last valid one. The default reset uses
		// 50, and the first preset uses 25.
		if ((level < 0) || (level > 100))
			return;

		VaLevel = level;
	}

	private static int AbsTime;

	public static int getJumpTime() {
		return AbsTime;
	}

	// setzt die Sprungdistanz beim Spulen
	// 0:1s, 1:2s, 2:3s, 3:4s, 4:5s
	public static void setJumpTime(int value) {
		if ((value < 0) || (value > 4))
			return;

		AbsTime = value;
	}

	private static int MicSens;

	public static int getMicrophoneSensitivity() {
		return MicSens;
	}

	// setzt die Mikrophonempfindlichkeit
	// 0:gering, 1:normal, 2:hoch
	public static void setMicrophoneSensitivity(int value) {
		// Out-of-range values are dropped, so a caller cannot tell whether the change was applied
		// except by reading the getter back.
		if ((value < 0) || (value > 2))
			return;

		MicSens = value;
	}

	private static int MicDir1;

	public static int getMicrophoneDirectivityInHand() {
		return MicDir1;
	}

	// setzt Mikrophonempfindlichkeit für Handbetrieb
	// 0:omni, 1:richt
	public static void setMicrophoneDirectivityInHand(int value) {
		// The in-hand and on-desk directivity fields are independent, and each accepts only 0 or
		// 1.
		if ((value < 0) || (value > 1))
			return;

		MicDir1 = value;
	}

	private static int MicDir2;

	public static int getMicrophoneDirectivityOnDesk() {
		return MicDir2;
	}

	// setzt Mikrophonempfindlichkeit für Tischbetrieb
	// 0:omni, 1:richt
	public static void setMicrophoneDirectivityOnDesk(int value) {
		if ((value < 0) || (value > 1))
			return;

		MicDir2 = value;
	}

	/**
	 * The range starts at 1, not 0, so the minimum method stores 1 here. DataListAuthorColumn, by
	 * contrast, accepts 0.
	 */
	private static int PatColumn1;

	public static void setPatColumn1(int value) {
		if ((value < 1) || (value > 10))
			return;

		PatColumn1 = value;
	}

	public static int getPatColumn1() {
		return PatColumn1;
	}

	private static int PatColumn2;

	public static void setPatColumn2(int value) {
		if ((value < 1) || (value > 10))
			return;

		PatColumn2 = value;
	}

	public static int getPatColumn2() {
		return PatColumn2;
	}

	// index zum Feld Autor = prdmworktype (Patientenliste)
	private static int DataListAuthorColumn;

	/**
	 * Accepts 0 to 10, one more value at the low end than the patient column setters allow.
	 */
	public static void setDataListAuthorColumn(int authorcolumn) {
		if ((authorcolumn < 0) || (authorcolumn > 10))
			return;

		DataListAuthorColumn = authorcolumn;
	}

	public static int getDataListAuthorColumn() {
		return DataListAuthorColumn;
	}

	/**
	 * setAllSettingsToDefault picks 1 on speechpad hardware and 0 otherwise.
	 */
	private static int AudioFormat;

	public static int getAudioFormat() {
		return AudioFormat;
	}

	// setzt Aufnahmeformat
	// 0:AMR, 1:WAV
	public static void setAudioFormat(int format) {
		if ((format < 0) || (format > 1))
			return;
		else
			AudioFormat = format;
	}

	private static Boolean RecBeep;

	public static void setRecBeep(boolean value) {
		RecBeep = value;
	}

	public static boolean getRecBeep() {
		return RecBeep;
	}

	private static Boolean SendDictateAfterEOL;

	public static void setSendAfterEol(boolean value) {
		SendDictateAfterEOL = value;
	}

	public static boolean getSendAfterEol() {
		return SendDictateAfterEOL;
	}

	/**
	 * InfoLine1 to InfoLine4 are four independent slots that share the same 0 to 21 range. The
	 * default reset fills them with 0, 1, 2 and 8.
	 */
	private static int InfoLine1;

	public static void setInfoLine1(int value) {
		if ((value < 0) || (value > 21))
			return;

		InfoLine1 = value;
	}

	private static int InfoLine2;

	public static void setInfoLine2(int value) {
		if ((value < 0) || (value > 21))
			return;

		InfoLine2 = value;
	}

	private static int InfoLine3;

	public static void setInfoLine3(int value) {
		if ((value < 0) || (value > 21))
			return;

		InfoLine3 = value;
	}

	private static int InfoLine4;

	public static void setInfoLine4(int value) {
		if ((value < 0) || (value > 21))
			return;

		InfoLine4 = value;
	}

	public static int getInfoLine1() {
		return InfoLine1;
	}

	public static int getInfoLine2() {
		return InfoLine2;
	}

	public static int getInfoLine3() {
		return InfoLine3;
	}

	public static int getInfoLine4() {
		return InfoLine4;
	}

	/**
	 * The data-list interval is backed by polling1interval and the settings interval by
	 * polling2interval. Both accept 0 to 9 and default to 3 and 7.
	 */
	public static int getPollIntervalDatalist() {
		return polling1interval;
	}

	public static void setPollIntervalDatalist(int interval) {
		if ((interval < 0) || (interval > 9))
			return;

		polling1interval = interval;
	}

	public static int getPollIntervalSettings() {
		return polling2interval;
	}

	public static void setPollIntervalSettings(int interval) {
		if ((interval < 0) || (interval > 9))
			return;

		polling2interval = interval;
	}

	public static int getPurgeDictInterval() {
		return purgeDictInterval;
	}

	/**
	 * Accepts 0 to 6. The default is 4 on speechpad hardware and 5 otherwise.
	 */
	public static void setPurgeDictInterval(int interval) {
		if ((interval < 0) || (interval > 6))
			return;

		purgeDictInterval = interval;
	}
	

	/**
	 * An instance accessor over a static field, so all instances share it. None of the bulk
	 * methods reset it.
	 */
	public boolean isPurgeAutoSetToNever() {
		return purgeAutoSetToNever;
	}

	public void setPurgeAutoSetToNever(boolean value) {
		purgeAutoSetToNever = value;
	}

	/**
	 * The Mandatory* getters return Boolean rather than boolean, so before any setter they return
	 * null instead of throwing. A caller that unboxes the result still throws.
	 */
	private static Boolean MandatoryAuthor;

	public static Boolean getMandatoryAuthor() {
		return MandatoryAuthor;
	}

	public static void setMandatoryAuthor(Boolean value) {
		MandatoryAuthor = value;
	}

	private static Boolean MandatoryWorktype;

	public static Boolean getMandatoryWorktype() {
		return MandatoryWorktype;
	}

	public static void setMandatoryWorktype(Boolean value) {
		MandatoryWorktype = value;
	}

	private static Boolean MandatoryCategory;

	public static Boolean getMandatoryCategory() {
		return MandatoryCategory;
	}

	public static void setMandatoryCategory(Boolean value) {
		MandatoryCategory = value;
	}

	private static Boolean MandatoryBarcode;

	public static Boolean getMandatoryBarcode() {
		return MandatoryBarcode;
	}

	public static void setMandatoryBarcode(Boolean value) {
		MandatoryBarcode = value;
	}

	private static Boolean MandatoryDataList;

	public static Boolean getMandatoryDataList() {
		return MandatoryDataList;
	}

	public static void setMandatoryDataList(Boolean value) {
		MandatoryDataList = value;
	}

	private static Boolean MandatoryDelivery;

	public static Boolean getMandatoryDelivery() {
		return MandatoryDelivery;
	}

	public static void setMandatoryDelivery(Boolean value) {
		MandatoryDelivery = value;
	}
	
	
	/**
	 * Read through a primitive getter. The default and maximum methods set it to true, and the
	 * minimum method sets it to false.
	 */
	private static Boolean patlistswitch;

	public static boolean getPatlistSwitch() {
		return patlistswitch;
	}

	public static void setPatlistSwitch(boolean value) {
		patlistswitch = value;
	}
	
	// 0:nix, 1:zura, 2:diktat, 3Zeilenzähler
	private static int smartkey1;

	public static int getSmartKey1() {
		return smartkey1;
	}

	public static void setSmartKey1(int value) {
		if ((value < 0) || (value > 3))
			return;

		smartkey1 = value;
	}
	
		
	       
	/**
	 * Starts as false, unlike most Boolean fields here, so getSpeechpadSimulation and
	 * speechPadDevice can run before any reset without unboxing null.
	 */
	private static Boolean SPDeviceSimulation = false;

	public static void setSpeechpadSimulation(boolean value) {
		SPDeviceSimulation = value;
	}

	public static boolean getSpeechpadSimulation() {
		return SPDeviceSimulation;
	}

	/**
	 * Also starts as false. When true it overrides every other input to speechPadDevice().
	 */
	private static Boolean TouchmodeSimulation = false;

	public static void setTouchMode(boolean value) {
		TouchmodeSimulation = value;
	}

	public static boolean getTouchMode() {
		return TouchmodeSimulation;
	}
	
	/**
	 * Reset to false by the default and minimum methods and set to true by the maximum method. Its
	 * getter unboxes it, so it throws until one of them or the setter has run.
	 */
	private static Boolean newsettings;

	public static void setNewSettingsAvailableForDictAct(boolean value) {
		newsettings = value;
	}

	public static boolean getNewSettingsAvailableForDictAct() {
		return newsettings;
	}
	
	private static Boolean newdatalist;

	public static void setNewDatalistAvailable(boolean value) {
		newdatalist = value;
	}

	public static boolean getNewDatalistAvailable() {
		return newdatalist;
	}
	
	/**
	 * Turning this on does not by itself require a key. getEncryptionValidString checks the key
	 * separately.
	 */
	private static Boolean useEncryption;

	public static void setUseEncryption(boolean value) {
		useEncryption = value;
	}

	public static boolean getUseEncryption() {
		return useEncryption;
	}

	/**
	 * True only when a key is present and not empty. It ignores useEncryption, so callers that
	 * need both conditions must test each one.
	 */
	public static boolean getEncryptionValidString() {
		return (encryption_key!=null && !encryption_key.equals(""));
	}

	private static Boolean usenonspeechpadbuttons;

	public static void setUseNonSpadButtons(boolean value) {
		usenonspeechpadbuttons = value;
	}

	public static boolean getUseNonSpadButtons() {
		return usenonspeechpadbuttons;
	}

	
	
	private static Boolean testswitch;
	
	public static boolean getTestSwitch() {
		return testswitch;
	}

	public static void setTestSwitch(boolean value) {
		testswitch = value;
	}
	
	private static Boolean restore_checkmarks_from_oldlist;
	
	public static boolean getRestoreCheckmarks() {
		return restore_checkmarks_from_oldlist;
	}

	public static void setRestoreCheckmarks(boolean value) {
		restore_checkmarks_from_oldlist = value;
	}
	
	private static Boolean datalist_authorfilter;
	
	public static boolean getPatlistAuthorFilter() {
		return datalist_authorfilter;
	}
	
	public static void setPatlistAuthorFilter(boolean value) {
		datalist_authorfilter = value;
	}
	
	// 0=visible, 1=FINAL, 2=INPROGRESS
	private static int datalist_todofilter;
	
	/**
	 * Unlike most int settings here, its setter stores any value without a range check.
	 */
	public static int getDatlistToDoFilter() {
		return datalist_todofilter;
	}
	
	public static void setDatlistToDoFilter(int value) {
		
		datalist_todofilter = value;
	}

	// defaultwert 21 .. default-textsize
	private static int datalist_textsize;
	
	public static int getDatlistTextsize() {
		return datalist_textsize;
	}
	
	/**
	 * Stores any value without a check. The bulk methods use 21, 10 and 24 for default, minimum
	 * and maximum.
	 */
	public static void setDatlistTextsize(int value) {
		
		datalist_textsize = value;
	}

	
	/**
	 * Kept as a raw int mask with no validation. The maximum method sets 0x7fffffff, which is
	 * every bit except the sign bit.
	 */
	private static int lockedFlags1;
	public static int getLockedSettings() {
		return lockedFlags1;
	}
	public static void setLockedSettings(int _lockedFlags){
		lockedFlags1 = _lockedFlags;
	}
	
	private static int lockedFlags2;
	public static int getLockedSettings2() {
		return lockedFlags2;
	}
	public static void setLockedSettings2(int _lockedFlags){
		lockedFlags2 = _lockedFlags;
	}
	
	/**
	 * Null until set. The default and minimum methods store an empty string, so after a reset,
	 * callers see empty rather than null.
	 */
	private static String PRDMserveraddress;
	
	public static String getPRDMServerAddress() {
		return PRDMserveraddress;
	}
	
	public static void setPRDMServerAddress(String serveraddress) {
		
		PRDMserveraddress = serveraddress;
	}
	
	private static String datalistURL;
	
	public static String getDatalistURL() {
		return datalistURL;
	}
	
	public static void setDatalistURL(String url) {
		
		datalistURL = url;
	}
	
	
	/**
	 * Touch emulation takes priority: when getTouchMode() is true the result is false, even on
	 * speechpad hardware with simulation on. Otherwise the result is true if the hardware check or
	 * the simulation flag is true.
	 */
	public static boolean speechPadDevice() {

		// wenn die Touchemulation aktiv ist
		if (getTouchMode())
			return false;
		// HW-Speechpad oder Speechpadsimulation aktiv
		else
			return (PhilipsTabHost.JWD_Device() || getSpeechpadSimulation());

	}
	
	/**
	 * Reset to an empty string by the minimum method and the first preset, but not by
	 * setAllSettingsToDefault.
	 */
	private static String hashCSV;
	public static void setHashDataList(String hash){
		hashCSV = hash;
	}
	
	public static String getHashDataList(){
		return hashCSV;
	}
	
	/**
	 * Null until set. Of the bulk methods, only setMyPreferredSettings2 clears it.
	 */
	private static String checkmarkstring;
	public static void setDataListCheckMarks(String checkmarksStr){
		checkmarkstring = checkmarksStr;
	}
	public static String getDataListCheckMarks(){
		return checkmarkstring;
	}
	
	/**
	 * setAllSettingsToDefault turns authentication off and sets the domain, user and password
	 * below to empty strings.
	 */
	private static Boolean use_authentication;
	public static void setRemMgmtUseAuthentication(boolean switchValue){
		use_authentication = switchValue;
	}
	public static boolean getRemMgmtUseAuthentication(){
		return use_authentication;
	}
	
	private static String remmgmt_domain;
	public static String getRemMgmtDomain(){
		return remmgmt_domain;
	}
	public static void setRemMgmtDomain(String value){
		remmgmt_domain = value;
	}

	private static String remmgmt_user;
	public static String getRemMgmtUser(){
		return remmgmt_user;
	}
	public static void setRemMgmtUser(String value){
		remmgmt_user = value;
	}
	
	private static String remmgmt_password;
	public static String getRemMgmtPassword(){
		return remmgmt_password;
	}
	public static void setRemMgmtPassword(String value){
		remmgmt_password = value;
	}


	
	/**
	 * RateIndex is backed by NrofsendFileToRate, AdvertisingIndex by
	 * NrofsendFileToRateAdvertising, and NrAdvertisingindex is a third, separate counter. None of
	 * them is range-checked or touched by the bulk methods.
	 */
	public static void setRateIndex(int ratefilecount){
		NrofsendFileToRate = ratefilecount;
	}
	
	public static int getRateIndex(){
		return NrofsendFileToRate;
	}

	public static int getAdvertisingIndex(){
		return NrofsendFileToRateAdvertising;
	}
	
	public static int getNrAdvertisingindex(){
		return NrAdvertisingindex;
	}
	public static void setNrAdvertisingindex(int Nradvertsingcount){
		NrAdvertisingindex = Nradvertsingcount;
	}
	
	public static void setAdvertisingIndex(int adratefilecount){
		NrofsendFileToRateAdvertising = adratefilecount;
	}
	
	/**
	 * A primitive, so it reads false until set, and no reset method changes it.
	 */
	public static void setAppRateState(boolean rated) {
		AppisRated = rated;
	}
	
	public static boolean isAppRated() {
		return AppisRated;
	}
	
	public static void setRemove_adspurchase(boolean value) {
		remove_adspurchase = value;
	}
	
	public static boolean isRemove_adspurchase() {
		return remove_adspurchase;
	}
	
	public static void setEmail_templatepurchase(boolean value){
		email_templatepurchase = value;
	}
	
	public static boolean isEmail_templatepurchase(){
		return email_templatepurchase;
	}

    /**
     * The three predefine strings are null until set, and none of the bulk methods initialise
     * them.
     */
    public static String getpredefineEmail() {
    	return predefineEmail;
    }
    public static String getpredefineSubject() {
    	return predefineSubject;
    }
    public static String getpredefineBody() {
    	return predefineBody;
    }


    public static void setpredefineEmail(String _predefineEmail) {  
		predefineEmail = _predefineEmail;
	}	
    
    public static void setpredefineSubject(String _predefineSubject) {
    	predefineSubject = _predefineSubject;   
	}	
    
    public static void setpredefineBody(String _predefineBody) {
    	predefineBody = _predefineBody;	   
	} 

    /**
     * The qsg fields are primitives, so they read false or 0 before any setter. No reset method
     * changes them.
     */
    public static boolean get_qsg_part_1() {
    	return qsg_part_1_private;
	}
    public static void set_qsg_part_1(boolean _qsg_part_1){
    	qsg_part_1_private = _qsg_part_1;
    }
    
    public static boolean get_qsg_part_2() {
    	return qsg_part_2_private;
	}
    public static void set_qsg_part_2(boolean _qsg_part_2){
    	qsg_part_2_private = _qsg_part_2;
    }
    
    public static int get_qsg_part_3_5_files() {
    	return qsg_part_3_private_5_files;
	}
    public static void set_qsg_part_3_5_files(int _qsg_part_3){
    	qsg_part_3_private_5_files = _qsg_part_3;
    }
    
    /**
     * The three function positions take any int. setAllSettingsToDefault sets them to 1, 2 and 4
     * and copies them into DictationActivity.
     */
    private static int function_pos_1_private;
    public static int getFunction_pos_1() {
    	return function_pos_1_private;
	}
    public static void setFunction_pos_1(int _function_pos){
    	function_pos_1_private = _function_pos;
    }
    
    private static int function_pos_2_private;
    public static int getFunction_pos_2() {
    	return function_pos_2_private;
	}
    public static void setFunction_pos_2(int _function_pos){
    	function_pos_2_private = _function_pos;
    }
    
    private static int function_pos_3_private;
    public static int getFunction_pos_3() {
    	return function_pos_3_private;
	}
    public static void setFunction_pos_3(int _function_pos){
    	function_pos_3_private = _function_pos;
    }
   

    /**
     * A primitive that getmetadataStatus returns boxed as Boolean, so that getter never yields
     * null. setAllSettingsToDefault sets it to false.
     */
    private static boolean metadatadeactivated;
    
	public static Boolean getmetadataStatus(){
		return metadatadeactivated;
	}
	
	public static void setmetadataStatus(boolean _metadataStatus){
		metadatadeactivated = _metadataStatus;
	}


    /**
     * Restores the standard configuration. Device-dependent options take different values on
     * speechpad hardware, and the rest are the same everywhere.
     */
    public static void setAllSettingsToDefault() {
		// Clearing simulation and touch emulation first means the branch below, and
		// speechPadDevice() inside setEditMode, depend only on the hardware check.
		setSpeechpadSimulation(false);		
		setTouchMode(false);
		
		setUseNonSpadButtons(false);
		
		setTestSwitch(false);

                    // Simulation was just set to false, so only PhilipsTabHost.JWD_Device()
                    // decides here.
                    if (PhilipsTabHost.JWD_Device() || getSpeechpadSimulation()) {
                        setEditMode(1);
                        setPurgeDictInterval(4);
                        setAudioFormat(1);
                        setUseEncryption(false);
                    } else {
                        // Accepted because touch mode and simulation are off and the hardware
                        // check failed, which makes speechPadDevice() false. If this ran before
                        // the two flags were cleared, with simulation still on, the 3 would be
                        // refused and edit mode would keep its old value.
                        setEditMode(3);
                        setPurgeDictInterval(5);
                        setAudioFormat(0);
                        setUseEncryption(false);
                    }

        // From here on, the values do not depend on the device.
        setDisplayDimming(true);
        setSliderMode(1);
        setVA(false);
        setVA_Level(50);
        setJumpTime(0);
        setMicrophoneSensitivity(1);
        setMicrophoneDirectivityInHand(0);
        setMicrophoneDirectivityOnDesk(0);
        setPatColumn1(2);
        setPatColumn2(3);
        setRecBeep(false);
        setSendAfterEol(true);
        setInfoLine1(0);
        setInfoLine2(1);
        setInfoLine3(2);
        setInfoLine4(8);
        setPollIntervalDatalist(3);
        setPollIntervalSettings(7);        
        setMandatoryAuthor(false);  
        setMandatoryWorktype(false);
        setMandatoryCategory(false);
        setMandatoryBarcode(false);
        setMandatoryDataList(false);
        setMandatoryDelivery(false);
        setPatlistSwitch(true);
        setDataListAuthorColumn(1);
        setPatlistAuthorFilter(true);    
        setDatlistToDoFilter(2);          
        setSmartKey1(0);         
        setNewSettingsAvailableForDictAct(false);
		setNewDatalistAvailable(false);
		setPRDMServerAddress("");
		setDatalistURL("");
		setDictationHubVisible(true);
        setSpeechLiveVisible(true);
		setLockedSettings(0);
		setLockedSettings2(0);
		setDatlistToDoFilter(2);
		setDatlistTextsize(21);
		setRemMgmtUseAuthentication(false);
		setRemMgmtDomain("");
		setRemMgmtUser("");
		setRemMgmtPassword("");
		setTouchCounterline(true);
		setCarMode(false);
		setCarModeConfirmed(false);
		setWindSpeed(2000);
		setFunction_pos_1(1);
		setFunction_pos_2(2);
		setFunction_pos_3(4);
		
		// Copies the new positions into DictationActivity's static fields, so the activity's
		// copies match the reset values. The minimum and maximum methods neither set the positions
		// nor do this copy.
		DictationActivity.func_pos_1 = GlobalSettings.getFunction_pos_1();
		DictationActivity.func_pos_2 = GlobalSettings.getFunction_pos_2();
		DictationActivity.func_pos_3 = GlobalSettings.getFunction_pos_3();
		
		setmetadataStatus(false);
	}

	/**
	 * Sets range-checked options to their lowest accepted values, for example 1 for the patient
	 * columns whose range starts at 1, and 0 for the info lines, intervals and wind speed.
	 * Simulation, touch mode, the test switch and the function positions keep whatever values they
	 * already had.
	 */
	public static void setAllSettingsTo_MIN_VALUES() {
		setEmailSendingEnabled(false);
		setPurgeDictInterval(0);
		setEditMode(0);
		setDisplayDimming(false);
		setSliderMode(0);
		setVA(false);
		setVA_Level(0);
		setJumpTime(0);
		setMicrophoneSensitivity(0);
		setMicrophoneDirectivityInHand(0);
		setMicrophoneDirectivityOnDesk(0);
		setPatColumn1(1);
		setPatColumn2(1);
		setAudioFormat(0);
		setRecBeep(false);
		setSendAfterEol(false);
		setInfoLine1(0);
		setInfoLine2(0);
		setInfoLine3(0);
		setInfoLine4(0);
		setPollIntervalDatalist(0);
		setPollIntervalSettings(0);
		setMandatoryAuthor(false);
        setMandatoryWorktype(false);
        setMandatoryCategory(false);
        setMandatoryBarcode(false);
        setMandatoryDataList(false);
        setMandatoryDelivery(false);
		setPatlistSwitch(false);        
        setDataListAuthorColumn(0);
        setPatlistAuthorFilter(false);    
        setDatlistToDoFilter(1);          
        setSmartKey1(0);
        setNewSettingsAvailableForDictAct(false);
		setNewDatalistAvailable(false);
		setUseEncryption(false);
		setPRDMServerAddress("");
		setDatalistURL("");
		setDictationHubVisible(true);
        setSpeechLiveVisible(true);
		setHashDataList("");
		setLockedSettings(0);
		setLockedSettings2(0);
		setDatlistToDoFilter(1);
		setDatlistTextsize(10);
		setTouchCounterline(false);
		setCarMode(false);
		setCarModeConfirmed(false);
		setWindSpeed(0);
	}

	/**
	 * Sets most range-checked options near or at their upper limits. For example, every info line
	 * gets 21, both poll intervals 9, wind speed 4000 and both columns 10. Server address and list
	 * URL get non-empty strings.
	 */
	public static void setAllSettingsTo_MAX_VALUES() {
		setEmailSendingEnabled(true);
		setPurgeDictInterval(6);
		setEditMode(2);
		setDisplayDimming(true);
		setSliderMode(2);
		setVA(true);
		setVA_Level(100);
		setJumpTime(4);
		setMicrophoneSensitivity(2);
		setMicrophoneDirectivityInHand(1);
		setMicrophoneDirectivityOnDesk(1);
		setPatColumn1(10);
		setPatColumn2(10);
		setAudioFormat(1);
		setRecBeep(true);
		setSendAfterEol(true);
		setInfoLine1(21);
		setInfoLine2(21);
		setInfoLine3(21);
		setInfoLine4(21);
		setPollIntervalDatalist(9);
		setPollIntervalSettings(9);
		setMandatoryAuthor(true); 	
        setMandatoryWorktype(true);
        setMandatoryCategory(true);
        setMandatoryBarcode(true);
        setMandatoryDataList(true);
        setMandatoryDelivery(true);
		setPatlistSwitch(true);       
        setDataListAuthorColumn(10);
        setPatlistAuthorFilter(true);    
        setDatlistToDoFilter(0);          
        setSmartKey1(3);
        setNewSettingsAvailableForDictAct(true);
		setNewDatalistAvailable(true);
		setUseEncryption(true);
		setPRDMServerAddress("....");
		setDatalistURL("....");
		setDictationHubVisible(false);
        setSpeechLiveVisible(false);
		setLockedSettings(0x7fffffff);
		setLockedSettings2(0x7fffffff);
		setDatlistToDoFilter(0);
		setDatlistTextsize(24);
		setTouchCounterline(true);
		setCarMode(true);
		setCarModeConfirmed(true);
		setWindSpeed(4000);
	}

	/**
	 * Reads getSpeechpadSimulation() without changing it, so the non-speechpad button flag follows
	 * whatever simulation state is current. The test switch is also turned on.
	 */
	public static void setMyPreferredSettings1() {
        if (getSpeechpadSimulation())
            setUseNonSpadButtons(true);
        else 
        	setUseNonSpadButtons(false);
		setTestSwitch(true);
		setPurgeDictInterval(6);
		// 2 lies inside the accepted range and is not the value setEditMode refuses on speechpads,
		// so it takes effect on any device.
		setEditMode(2);
		setDisplayDimming(true);
		setSliderMode(1);
		setVA(false);
		setVA_Level(25);
		setJumpTime(4);
		setMicrophoneSensitivity(1);
		setMicrophoneDirectivityInHand(1);
		setMicrophoneDirectivityOnDesk(0);
		setPatColumn1(2);
		setPatColumn2(3);
		setAudioFormat(0);
		setRecBeep(false);
		setSendAfterEol(false);
		setInfoLine1(0);
		setInfoLine2(20);
		setInfoLine3(10);
		setInfoLine4(11);
		setPollIntervalDatalist(0);
		setPollIntervalSettings(0);
		setMandatoryAuthor(false); 		        
        setMandatoryWorktype(true);
        setMandatoryCategory(false);
        setMandatoryBarcode(false);
        setMandatoryDataList(true);
        setMandatoryDelivery(false);
        setDataListAuthorColumn(1);
        setPatlistAuthorFilter(false);    
        setDatlistToDoFilter(2);          
        setSmartKey1(2);
        setNewSettingsAvailableForDictAct(false);
		setNewDatalistAvailable(false);
		setUseEncryption(false);
		setPRDMServerAddress("http://192.168.1.15//prdmweb//api//PRDMConfiguration");
		setDatalistURL("http://lists.example/list/list.csv");
		setDictationHubVisible(false);
        setSpeechLiveVisible(false);
		setHashDataList("");
		setLockedSettings(0);
		setLockedSettings2(0);
		// Unlike the other bulk methods, this preset leaves the car mode, wind speed, remote
		// management and function position settings as they were.
		setDatlistTextsize(24);
	}

	/**
	 * Changes only a subset of options and leaves the rest as they were. Running another reset
	 * first gives the other Boolean-backed fields known values, since their getters throw until
	 * they have been set.
	 */
	public static void setMyPreferredSettings2(){
		setTestSwitch(true);
		setInfoLine1(0);
		setInfoLine2(10);
		setInfoLine3(11);
		setInfoLine4(12);
		setMandatoryAuthor(true);
		setMandatoryDataList(true);
		setVA(true);
		setRecBeep(true);
		setEmailSendingEnabled(true);
		setSendAfterEol(true);
		setUseEncryption(true);
		// Writes the lock masks directly instead of calling setLockedSettings. Those setters do no
		// checks, so the effect is the same.
		lockedFlags1 = 0x0010;
		lockedFlags2 = 0x0067;
		
		setDataListCheckMarks("");
		setDatlistTextsize(24);
	}
	
	
	
	
}
