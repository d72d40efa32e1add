/*
 * Persists the app's settings to the default SharedPreferences of an Android Context and loads
 * them back. saveGlobalSettings copies each setting under a fixed string key and commits once;
 * getGlobalSettings reads each key with a default for when it is absent. Most settings live in
 * static state of GlobalSettings, read with static getters and restored with static setters, while
 * a few live on the GlobalSettings instance passed in or returned. A key renamed on only one side
 * makes load silently fall back to that key's default.
 */
package com.lansalix.daos.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lansalix.beans.GlobalSettings;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.data.EmailSendCheck;

import java.util.concurrent.TimeUnit;

public class PreferenceSettingsDAO implements GlobalSettingsDAO {

	/**
	 * Context given to the constructor; used for the preference store, for the window service that
	 * gives the screen width, and for the e-mail forwarding check on load.
	 */
	private Context _Context;
	/**
	 * Default shared preferences of that context; save and load both use this one store, so values
	 * saved here are the ones read back.
	 */
	private SharedPreferences sp;

	/**
	 * The preference store is fetched once here, so each later save or load works on the same
	 * SharedPreferences instance.
	 */
	public PreferenceSettingsDAO(Context ctx) {
		_Context = ctx;
		sp = PreferenceManager.getDefaultSharedPreferences(_Context);
	}

	/**
	 * Saves all project-wide settings to SharedPreferences.
	 */
	@Override
	public void saveGlobalSettings(GlobalSettings globalSettings) {
		// The puts below only stage changes in this editor; none reaches the store until the
		// commit at the end of the method.
		SharedPreferences.Editor editor = sp.edit();

		// Always written as the AMR-WB rate, not as a value taken from the argument.
		editor.putInt("audioquality_values",
				GlobalSettings.Samplerate.AMRWB.getSampleRate());
		// Static getters like this one read GlobalSettings class state, so these values come from
		// whatever was last set statically, not from the globalSettings argument.
		editor.putString("encryptionkey", GlobalSettings.getEncryptionKey());
		// Only values read through globalSettings, such as this count, the first-start flag, the
		// installation date and the ad_ and time-zone entries, come from the passed object.
		editor.putInt("appcount", globalSettings.getAppCount());
		editor.putBoolean("firstStartQSG", globalSettings.getFirstStartQSG());
		editor.putInt("TitleGeneratorCounter",
				GlobalSettings.getTitleGeneratorCounter());
		editor.putBoolean("EmailSendingEnabled",
				globalSettings.getEmailSendingEnabled());
		// Stored as a long; load fills in a whole-day count since the epoch when this key is
		// absent or zero.
		editor.putLong("AppInstallationDate",
				globalSettings.getAppInstallationDate());
		editor.putBoolean("dimdisplay", GlobalSettings.getDisplayDimming());
		editor.putInt("editmode", GlobalSettings.getEditMode());
		editor.putBoolean("googleAnalyticsSwitch",
				globalSettings.getGoogleAnalyticsEnabled());
		editor.putBoolean("SpeechRec_Alert",
				globalSettings.getSpeechRec_Alert());
		editor.putInt("slidermode", GlobalSettings.getSliderMode());
		editor.putBoolean("voiceactivated", GlobalSettings.getVA());
		editor.putInt("valevel", GlobalSettings.getVA_Level());
		// Key abstime holds the jump time.
		editor.putInt("abstime", GlobalSettings.getJumpTime());
		editor.putInt("micsens", GlobalSettings.getMicrophoneSensitivity());
		// micdir1 holds the in-hand directivity and micdir2 the on-desk one; load reads them back
		// into the same pair.
		editor.putInt("micdir1",
				GlobalSettings.getMicrophoneDirectivityInHand());
		editor.putInt("micdir2",
				GlobalSettings.getMicrophoneDirectivityOnDesk());
		editor.putInt("audioformat", GlobalSettings.getAudioFormat());
		editor.putBoolean("recbeep", GlobalSettings.getRecBeep());
		editor.putBoolean("simulatespeechpad",
				GlobalSettings.getSpeechpadSimulation());
		editor.putBoolean("touchmode", GlobalSettings.getTouchMode());
		editor.putInt("patcolumn1", GlobalSettings.getPatColumn1());
		editor.putInt("patcolumn2", GlobalSettings.getPatColumn2());
		editor.putInt("datalistauthorcolumn",
				GlobalSettings.getDataListAuthorColumn());
		editor.putInt("infoline1", GlobalSettings.getInfoLine1());
		editor.putInt("infoline2", GlobalSettings.getInfoLine2());
		editor.putInt("infoline3", GlobalSettings.getInfoLine3());
		editor.putInt("infoline4", GlobalSettings.getInfoLine4());
		editor.putInt("pollinterval1", GlobalSettings.getPollIntervalDatalist());
		editor.putInt("pollinterval2", GlobalSettings.getPollIntervalSettings());
		editor.putBoolean("mandatory01", GlobalSettings.getMandatoryAuthor());
		editor.putBoolean("mandatory02", GlobalSettings.getMandatoryWorktype());
		editor.putBoolean("mandatory03", GlobalSettings.getMandatoryCategory());
		editor.putBoolean("mandatory04", GlobalSettings.getMandatoryBarcode());
		editor.putBoolean("mandatory05", GlobalSettings.getMandatoryDataList());
		editor.putBoolean("mandatory06", GlobalSettings.getMandatoryDelivery());
		editor.putInt("purgedictinterval",
				GlobalSettings.getPurgeDictInterval());
		editor.putInt("smartkey1", GlobalSettings.getSmartKey1());
		editor.putBoolean("patlistonoff", GlobalSettings.getPatlistSwitch());
		editor.putBoolean("sendaftereol", GlobalSettings.getSendAfterEol());
		editor.putInt("lockedsettings", GlobalSettings.getLockedSettings());
		editor.putInt("lockedsettings2", GlobalSettings.getLockedSettings2());
		editor.putBoolean("newsettingsavailableD",
				GlobalSettings.getNewSettingsAvailableForDictAct());
		editor.putBoolean("newdatalistavailable",
				GlobalSettings.getNewDatalistAvailable());
		editor.putBoolean("useencryption", GlobalSettings.getUseEncryption());
		editor.putBoolean("usenonspadbutts",
				GlobalSettings.getUseNonSpadButtons());
		editor.putBoolean("testswitch", GlobalSettings.getTestSwitch());
		editor.putBoolean("patlistauthorfilter",
				GlobalSettings.getPatlistAuthorFilter());
		editor.putInt("datalisttodofilter",
				GlobalSettings.getDatlistToDoFilter());
		editor.putInt("datalisttextsize", GlobalSettings.getDatlistTextsize());
		editor.putString("prdmserveraddress",
				GlobalSettings.getPRDMServerAddress());
		editor.putString("datalisturl", GlobalSettings.getDatalistURL());
		editor.putBoolean("dictationhubvisible",
				GlobalSettings.getDictationHubVisible());
		editor.putBoolean("speechlivevisible",
				GlobalSettings.getSpeechLiveVisible());
		editor.putString("hashDataList", GlobalSettings.getHashDataList());
		editor.putString("checkmarks", GlobalSettings.getDataListCheckMarks());
		editor.putBoolean("remotemgmt_useauthentication",
				GlobalSettings.getRemMgmtUseAuthentication());
		editor.putString("remotemgmt_domain", GlobalSettings.getRemMgmtDomain());
		editor.putString("remotemgmt_user", GlobalSettings.getRemMgmtUser());
		editor.putString("remotemgmt_password",
				GlobalSettings.getRemMgmtPassword());
		// Key allowtouch holds the touch-counterline flag.
		editor.putBoolean("allowtouch", GlobalSettings.getTouchCounterline());
		editor.putBoolean("carmode", GlobalSettings.getCarMode());
		editor.putBoolean("carmodeconfirmed",
				GlobalSettings.getCarModeConfirmed());
		editor.putInt("windspeed", GlobalSettings.getWindSpeed());
		editor.putInt("function_pos_1", GlobalSettings.getFunction_pos_1());
		editor.putInt("function_pos_2", GlobalSettings.getFunction_pos_2());
		editor.putInt("function_pos_3", GlobalSettings.getFunction_pos_3());
		editor.putInt("RateIndex", GlobalSettings.getRateIndex());
		// Key NdevAdvertisingIndex holds the value read with getNrAdvertisingindex and restored
		// with setNrAdvertisingindex.
		editor.putInt("NdevAdvertisingIndex",
				GlobalSettings.getNrAdvertisingindex());
		// RatingStatus holds isAppRated; load restores it through setAppRateState.
		editor.putBoolean("RatingStatus", GlobalSettings.isAppRated());
		editor.putInt("AdvertisingIndex",
				GlobalSettings.getAdvertisingIndex());
		editor.putBoolean("Email_templatepurchase",
				GlobalSettings.isEmail_templatepurchase());
		editor.putBoolean("Remove_adspurchase",
				GlobalSettings.isRemove_adspurchase());
		editor.putString("predefineEmail", GlobalSettings.getpredefineEmail());
		editor.putString("predefineBody", GlobalSettings.getpredefineBody());
		editor.putString("predefineSubject",
				GlobalSettings.getpredefineSubject());
		editor.putBoolean("restore_checkmarks",
				GlobalSettings.getRestoreCheckmarks());
		editor.putBoolean("qsg_part_1", GlobalSettings.get_qsg_part_1());
		editor.putBoolean("qsg_part_2", GlobalSettings.get_qsg_part_2());
		editor.putInt("qsg_part_3_5_files",
				GlobalSettings.get_qsg_part_3_5_files());
		editor.putBoolean("metadatadeactive",
				GlobalSettings.getmetadataStatus());
		// The ad_ strings, file_name_timezone and purgeAutoSetToNever are read from the passed
		// object, and load puts them back on the returned object rather than into static state.
		editor.putString("ad_token", globalSettings.getAdToken());
		editor.putString("ad_authority_url",
				globalSettings.getAdAuthorityUrl());
		editor.putString("ad_client_id", globalSettings.getAdClientId());
		editor.putString("ad_resource_url",
				globalSettings.getAdResourceUrl());
		editor.putString("ad_user_id", globalSettings.getAdUserId());
		editor.putString("file_name_timezone", globalSettings.getFileNameTimeZone());
		editor.putBoolean("purgeAutoSetToNever", globalSettings.isPurgeAutoSetToNever());
		
		// commit writes the whole batch synchronously in one step; without it none of the puts
		// above would be stored.
		editor.commit();
	}

	/**
	 * Fetches project-wide settings from SharedPreferences, sets them as
	 * global variables and returns a GlobalSettings object.
	 */
	@Override
	public GlobalSettings getGlobalSettings() {
		// The returned object carries only instance-level values; each static setter below also
		// replaces GlobalSettings class state, so calling this method reloads global settings as a
		// side effect.
		GlobalSettings globalSettings = new GlobalSettings();
				
		// Screen metrics come from the window service of the context, so the context must be able
		// to supply it.
		DisplayMetrics metrics2 = new DisplayMetrics();
		WindowManager wm = (WindowManager) _Context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics2);		
		// The maximum waveform width is the screen width in pixels, for example 1080 on a
		// 1080-pixel-wide display; it is measured on each load, not stored.
		globalSettings.setMaxWaveformwidth(metrics2.widthPixels);
		
		// The sample rate is always AMR-WB, regardless of the stored value
		globalSettings.setSamplerate(GlobalSettings.Samplerate
				.getSamplerate(GlobalSettings.Samplerate.AMRWB.getSampleRate()));
		
		// Each read passes a default used when the key is missing; for strings such as the
		// encryption key the default is an empty string.
		GlobalSettings.setEncryptionKey(sp.getString("encryptionkey", ""));
		// A count of -1 is returned when no app count was ever stored.
		globalSettings.setAppCount(sp.getInt("appcount", -1));
		globalSettings.setFirstStartQSG(sp.getBoolean("firstStartQSG", true));
		GlobalSettings.setTitleGeneratorCounter(sp.getInt("TitleGeneratorCounter", 0));
		globalSettings.setAppInstallationDate(sp.getLong("AppInstallationDate", 0));
		// Zero means no date was stored, so the current day count since the epoch is used instead:
		// 1,700,000,000,000 ms divided by 86,400,000 and truncated gives day 19675. This value
		// reaches the store only once saveGlobalSettings runs.
		if(globalSettings.getAppInstallationDate() == 0) globalSettings.setAppInstallationDate(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()));
		globalSettings.setGoogleAnalyticsEnabled(sp.getBoolean("googleAnalyticsSwitch", true));
		globalSettings.setSpeechRec_Alert(sp.getBoolean("SpeechRec_Alert", true));
		GlobalSettings.setDisplayDimming(sp.getBoolean("dimdisplay", true));
		// Without a stored value, e-mail sending is enabled only if no other forwarding option is enabled
		if(sp.contains("EmailSendingEnabled")) {
			GlobalSettings.setEmailSendingEnabled(sp.getBoolean("EmailSendingEnabled", true));
		} else {
			GlobalSettings.setEmailSendingEnabled(!EmailSendCheck.isOtherForwardingOptionEnabled(_Context));
		}
		// Defaults differ by device kind when the keys are absent: a speechPadDevice gets edit
		// mode 1, purge interval 4 and audio format 1, any other device edit mode 3, purge
		// interval 5 and audio format 0; encryption defaults to off on both. Stored values win in
		// either branch.
		if (GlobalSettings.speechPadDevice()) {
			GlobalSettings.setEditMode(sp.getInt("editmode", 1));
			GlobalSettings.setPurgeDictInterval(sp.getInt("purgedictinterval", 4));
			GlobalSettings.setAudioFormat(sp.getInt("audioformat", 1));
			GlobalSettings.setUseEncryption(sp.getBoolean("useencryption", false));
		}
		else {
			GlobalSettings.setEditMode(sp.getInt("editmode", 3));
			GlobalSettings.setPurgeDictInterval(sp.getInt("purgedictinterval", 5));
			GlobalSettings.setAudioFormat(sp.getInt("audioformat", 0));
			GlobalSettings.setUseEncryption(sp.getBoolean("useencryption", false));
		}
		
		// From here on the defaults are the same for every device.
		GlobalSettings.setSliderMode(sp.getInt("slidermode", 1));
		GlobalSettings.setVA(sp.getBoolean("voiceactivated", false));
		GlobalSettings.setVA_Level(sp.getInt("valevel", 50));
		GlobalSettings.setJumpTime(sp.getInt("abstime", 0));
		GlobalSettings.setMicrophoneSensitivity(sp.getInt("micsens", 1));
		GlobalSettings.setMicrophoneDirectivityInHand(sp.getInt("micdir1", 0));
		GlobalSettings.setMicrophoneDirectivityOnDesk(sp.getInt("micdir2", 0));			
		GlobalSettings.setRecBeep(sp.getBoolean("recbeep", false));
		GlobalSettings.setSpeechpadSimulation(sp.getBoolean("simulatespeechpad", false));
		GlobalSettings.setTouchMode(sp.getBoolean("touchmode", false));
		GlobalSettings.setPatColumn1(sp.getInt("patcolumn1", 2));
		GlobalSettings.setPatColumn2(sp.getInt("patcolumn2", 3));
		GlobalSettings.setDataListAuthorColumn(sp.getInt("datalistauthorcolumn", 1));
		GlobalSettings.setInfoLine1(sp.getInt("infoline1", 0));
		GlobalSettings.setInfoLine2(sp.getInt("infoline2", 1));
		GlobalSettings.setInfoLine3(sp.getInt("infoline3", 2));
		GlobalSettings.setInfoLine4(sp.getInt("infoline4", 8));
		GlobalSettings.setPollIntervalDatalist(sp.getInt("pollinterval1", 3));
		GlobalSettings.setPollIntervalSettings(sp.getInt("pollinterval2", 7));
		GlobalSettings.setMandatoryAuthor(sp.getBoolean("mandatory01", false));
		GlobalSettings.setMandatoryWorktype(sp.getBoolean("mandatory02", false));		
		GlobalSettings.setMandatoryCategory(sp.getBoolean("mandatory03", false));
		GlobalSettings.setMandatoryBarcode(sp.getBoolean("mandatory04", false));
		GlobalSettings.setMandatoryDataList(sp.getBoolean("mandatory05", false));
		GlobalSettings.setMandatoryDelivery(sp.getBoolean("mandatory06", false));
		GlobalSettings.setSmartKey1(sp.getInt("smartkey1", 0));
		GlobalSettings.setPatlistSwitch(sp.getBoolean("patlistonoff", true));
		GlobalSettings.setSendAfterEol(sp.getBoolean("sendaftereol", true));
		GlobalSettings.setLockedSettings(sp.getInt("lockedsettings", 0));
		GlobalSettings.setLockedSettings2(sp.getInt("lockedsettings2", 0));
		GlobalSettings.setNewSettingsAvailableForDictAct(sp.getBoolean("newsettingsavailableD", false));
		GlobalSettings.setNewDatalistAvailable(sp.getBoolean("newdatalistavailable", false));
		GlobalSettings.setUseNonSpadButtons(sp.getBoolean("usenonspadbutts", false));
		GlobalSettings.setTestSwitch(sp.getBoolean("testswitch", false));
		GlobalSettings.setPatlistAuthorFilter(sp.getBoolean("patlistauthorfilter", true));
		GlobalSettings.setDatlistToDoFilter(sp.getInt("datalisttodofilter", 2));
		// Text size falls back to 21 and the to-do filter to 2 when unset.
		GlobalSettings.setDatlistTextsize(sp.getInt("datalisttextsize", 21));
		// String settings such as the server address, URLs and remote management credentials fall
		// back to an empty string, so callers see an empty string when nothing was saved.
		GlobalSettings.setPRDMServerAddress(sp.getString("prdmserveraddress", ""));
		GlobalSettings.setDatalistURL(sp.getString("datalisturl", ""));
		GlobalSettings.setDictationHubVisible(sp.getBoolean("dictationhubvisible", true));
		GlobalSettings.setSpeechLiveVisible(sp.getBoolean("speechlivevisible", true));
		GlobalSettings.setHashDataList(sp.getString("hashDataList", ""));
		GlobalSettings.setDataListCheckMarks(sp.getString("checkmarks", ""));
		GlobalSettings.setRemMgmtUseAuthentication(sp.getBoolean("remotemgmt_useauthentication", false));
		GlobalSettings.setRemMgmtDomain(sp.getString("remotemgmt_domain", ""));
		GlobalSettings.setRemMgmtUser(sp.getString("remotemgmt_user", ""));
		GlobalSettings.setRemMgmtPassword(sp.getString("remotemgmt_password", ""));
		GlobalSettings.setTouchCounterline(sp.getBoolean("allowtouch", true));
		GlobalSettings.setCarMode(sp.getBoolean("carmode", false));
		GlobalSettings.setCarModeConfirmed(sp.getBoolean("carmodeconfirmed", false));
		// Wind speed defaults to 2000 and the three function positions to 1, 2 and 4.
		GlobalSettings.setWindSpeed(sp.getInt("windspeed", 2000));
		GlobalSettings.setFunction_pos_1(sp.getInt("function_pos_1", 1));
		GlobalSettings.setFunction_pos_2(sp.getInt("function_pos_2", 2));
		GlobalSettings.setFunction_pos_3(sp.getInt("function_pos_3", 4));
		// Rate index starts at 10 when unset, the advertising indexes at 0.
		GlobalSettings.setRateIndex(sp.getInt("RateIndex", 10));
		GlobalSettings.setNrAdvertisingindex(sp.getInt("NdevAdvertisingIndex", 0));
		GlobalSettings.setAppRateState(sp.getBoolean("RatingStatus", false));
		GlobalSettings.setAdvertisingIndex(sp.getInt("AdvertisingIndex", 0));
		GlobalSettings.setEmail_templatepurchase(sp.getBoolean("Email_templatepurchase", false));
		GlobalSettings.setRemove_adspurchase(sp.getBoolean("Remove_adspurchase", false));
		GlobalSettings.setpredefineEmail(sp.getString("predefineEmail", ""));
		GlobalSettings.setpredefineBody(sp.getString("predefineBody", ""));
		GlobalSettings.setpredefineSubject(sp.getString("predefineSubject", ""));
		GlobalSettings.setRestoreCheckmarks(sp.getBoolean("restore_checkmarks", true));
		GlobalSettings.set_qsg_part_1(sp.getBoolean("qsg_part_1", true));
		GlobalSettings.set_qsg_part_2(sp.getBoolean("qsg_part_2", true));
		GlobalSettings.set_qsg_part_3_5_files(sp.getInt("qsg_part_3_5_files", 0));
		GlobalSettings.setmetadataStatus(sp.getBoolean("metadatadeactive", true));	
		// These last values go onto the returned instance rather than static state, matching save,
		// which reads them from the passed object.
		globalSettings.setAdToken(sp.getString("ad_token",""));
		globalSettings.setAdAuthorityUrl(sp.getString("ad_authority_url",""));
		globalSettings.setAdClientId(sp.getString("ad_client_id",""));
		globalSettings.setAdResourceUrl(sp.getString("ad_resource_url",""));
		globalSettings.setAdUserId(sp.getString("ad_user_id",""));
		globalSettings.setFileNameTimeZone(sp.getString("file_name_timezone",""));
		globalSettings.setPurgeAutoSetToNever(sp.getBoolean("purgeAutoSetToNever", false));
		
		// Callers needing the static values read them from GlobalSettings directly; the returned
		// object holds the waveform width, sample rate, count, dates, flags and ad_ strings set on
		// it above.
		return globalSettings;
	}
}
