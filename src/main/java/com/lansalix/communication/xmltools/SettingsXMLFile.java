/*
 * Builds the outgoing device configuration. It writes the current settings as Setting elements
 * under a Configuration root into a plain XML file, then reads that file back, deletes it,
 * encrypts the text and writes the result as PDRout.config in the same folder. Single values come
 * from GlobalSettings, the app Settings object and the Konstant text tables. Network share, mobile
 * server, author, worktype, category and delivery data are read from database tables by the
 * private load methods into instance fields just before their elements are written. Each Locked
 * attribute comes from a stored lock flag read through DBtoXML. Each load method waits on
 * db_freigabe() before opening the database and resets db_busy after closing it.
 */
package com.lansalix.communication.xmltools;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.util.Xml;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Konstant;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.exceptions.DataBaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlSerializer;

//_________________________PDROut_____________________________________________________________

public class SettingsXMLFile
{
	/**
	 * Set at the start of createSettingsXMLFile. The load methods pass it to init() and it is used
	 * for the settings lookups, so those methods rely on the assignment having happened first.
	 */
	private Context context;
	/**
	 * A new instance is created on each createSettingsXMLFile call. It supplies the lock flag for
	 * a given index and turns booleans into the text written to the XML.
	 */
	private DBtoXML dBtoXML;
	/**
	 * Holds the bytes returned by encryptWithHeader, which are written to PDRout.config. It is an
	 * instance field, so it keeps its value between calls on the same object.
	 */
	byte[] encryptFile;

	// Alle Namespace Konstanten
	private final String CONFIGUTATION = "Configuration";
	/**
	 * Element and attribute names used in the XML output. Changing one changes the file format
	 * that the receiving side reads.
	 */
	private final String FILEVERSION = "FileVersion";
	private final String VERSION = "Version";
	private final String ID = "ID";
	private final String DIRECTION = "Direction";
	private final String OUT = "out";
	private final String TYPE = "Type";
	private final String SETTING = "Setting";
	private final String VALUE = "Value";
	private final String LOCKED = "Locked";
	// NetworkShare
	private final String PATH = "Path";
	private final String USERNAME = "Username";
	private final String PASSWORD = "Password";
	private final String SUBFOLDERTYPE = "SubfolderType";
	// Mobile Server
	private final String URL = "URL";

	/**
	 * Table names handed directly to db.query by the load methods. NETWORKSHARE and MOBILESERVER
	 * hold connection data; AUTOR, WORKTYPE, CATEGORY and DELIVERY hold list entries with a
	 * "checked" column.
	 */
	private final String NETWORKSHARE = "NetworkShare";
	private final String MOBILESERVER = "MobileServers";
	private final String AUTOR = "Autor";
	private final String WORKTYPE = "Worktype";
	private final String CATEGORY = "Category";
	private final String DELIVERY = "Delivery";

	/**
	 * Filled from the last row of the network share table. The fields stay "" when the table is
	 * empty, except SubFolderType, which loadNetworkShare resets to "Author" before querying.
	 */
	private String NetworkShare_Path = "";
	private String NetworkShare_Username = "";
	private String NetworkShare_Password = "";
	private String NetworkShare_SubFolderType = "";
	/**
	 * Five fixed server slots, filled only for rows whose "name" column matches "MobileServer1" to
	 * "MobileServer5". A slot with no matching row stays "", or keeps what an earlier call on this
	 * object stored.
	 */
	private String MobileServer1_URL = "";
	private String MobileServer1_Username = "";
	private String MobileServer1_Password = "";
	private String MobileServer2_URL = "";
	private String MobileServer2_Username = "";
	private String MobileServer2_Password = "";
	private String MobileServer3_URL = "";
	private String MobileServer3_Username = "";
	private String MobileServer3_Password = "";
	private String MobileServer4_URL = "";
	private String MobileServer4_Username = "";
	private String MobileServer4_Password = "";
	private String MobileServer5_URL = "";
	private String MobileServer5_Username = "";
	private String MobileServer5_Password = "";

	/**
	 * Twenty slots, one for each Item1 to Item20 attribute. Slots past the number of table rows
	 * stay "". The array is not cleared before loading, so a repeated call on the same object
	 * keeps older entries beyond the new row count.
	 */
	private String[] Authors = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"" };
	/**
	 * One-based position of the row marked checked, as set by loadAuthors. For example, the third
	 * row checked gives 3, and 0 means no row was checked. The worktype, category and delivery
	 * defaults below follow the same rule.
	 */
	private int DefaultAuthor = 0;
	private String[] Worktypes = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"" };
	private int DefaultWorktype = 0;

	private String[] Categories = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"" };
	private int DefaultCatagory = 0;

	private String[] Delivery = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"" };

	private int DefaultDelivery = 0;

	/**
	 * Builds the plaintext XML, encrypts it and stores it as PDRout.config. Any exception during
	 * serialization deletes the partial XML and is rethrown to the caller. Problems in the later
	 * read, encrypt and write steps are only logged.
	 */
	public void createSettingsXMLFile(Context c) throws Exception {

		String DeviceModel;
		// Device type written into the root element. It is replaced by a different type string
		// only when the device check below is true.
		String DeviceType = "AndroidPDR";

		this.context = c;

		// On devices that pass JWD_Device() the ID is the hardware serial. Elsewhere it is the
		// secure Android ID converted to upper case, so the same device always reports the same ID
		// casing.
		if (PhilipsTabHost.JWD_Device()) {
			DeviceModel = Build.SERIAL;
			DeviceType = "SpeechAirPDR";
		} else {
			DeviceModel = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			DeviceModel = DeviceModel.toUpperCase();
		}
		// App-specific folder on external storage named "settings". The temporary XML and the
		// encrypted config both live here.
		File myDir = context.getApplicationContext().getExternalFilesDir("settings");
		File myFile = new File(myDir, "PDRout.xml");
		File configFile = new File(myDir, "PDRout.config");
		FileOutputStream fOut = null;

		// A failure to open the output file is only logged here, leaving fOut null for the
		// serializer step.
		try {
			fOut = new FileOutputStream(myFile);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Create new XMLSerializer
		dBtoXML = new DBtoXML();

		// Android's pull-parser serializer. The structure is written strictly in call order, so
		// every startTag below must be matched by its endTag before the next element starts.
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fOut, "utf-8");

			serializer.startDocument("utf-8", null);

			// Adds a line break after the XML declaration so the root element starts on its own
			// line.
			serializer.text("\n");
			serializer.startTag("", CONFIGUTATION);
			serializer.attribute("", TYPE, DeviceType);
			serializer.attribute("", DIRECTION, OUT);
			// The newline and indentation are part of the name string given to the serializer.
			// They lay out the root attributes one per indented line. The same trick is used for
			// the Setting attributes below.
			serializer.attribute("", "\n               " + ID, DeviceModel);
			// The app version comes from the settings object for this context, not from a constant
			// in this class.
			serializer.attribute("", "\n               " + VERSION, com.lansalix.data.Settings.getSettings(c).VERSION);
			// FileVersion is "3" only when Build.MODEL equals the given model string, and "2" on
			// every other model.
			if (Build.MODEL.equals("PSP2100")) {
				serializer.attribute("", "\n               " + FILEVERSION, "3");
			} else {
				serializer.attribute("", "\n               " + FILEVERSION, "2");
			}

			// An XML comment placed after the root's start tag documents the root attributes for
			// readers of the file. It has no effect on the values.
			serializer.text("\n               ");
			serializer.comment("Direction = \"in\" for PDRin.config and \"out\" for PDRout.config. ID = SpeechPad Serial Number if running on a SpeechPad or UUID otherwise. FileVersion = version of"
					+ "the xml configuration file in case the XML structure will change in future versions");

			// PRDM Server
			serializer.text("\n\n    ");
			// Every Setting block follows the same pattern: a blank-line text node, a start tag
			// with ID, Locked and a value, the end tag, then an indented XML comment describing
			// it.
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "PRDMServerAddress");
			// Lock flags are read by consecutive indices in output order, from 0 here to 48 for
			// EMSURL. A Setting inserted in the middle must therefore choose its index with care.
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(0)));
			// Written as stored, with no conversion. An empty server address gives an empty Value
			// attribute.
			serializer.attribute("", "\n             " + VALUE, GlobalSettings.getPRDMServerAddress());
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("If the \"locked\" value for a setting is set to "
							+ "\"True\" the setting cannot be changed by the user. On the server http://prdm.mycompany.com:8080/PRDMweb the PRDM web service is running, the port has to be added to the server address. Supports HTTP and HTTPS. PDR has to connect to this server on a regular basis (see setting \"poll interval\") to send the current settings (PDRout.config) and "
							+ "receive new settings (PDRin.config)");

			// PRDM Server Polling Interval
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "PRDMServerPollInterval");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(1)));
			// The stored poll interval is an index into the Konstant text table. For example, a
			// stored 2 writes the table's third text. An index outside the table throws and ends
			// in the catch block, which deletes the file.
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_POLLINTERVAL_MINUTES_TEXT[GlobalSettings.getPollIntervalSettings()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("Value in minutes. In this case the PDR will connect to the configured PRDMServerAddress once a day (1440 minutes = 24 hours)");

			// DataList URL
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DataListURL");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(2)));
			serializer.attribute("", "\n             " + VALUE, GlobalSettings.getDatalistURL());
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("PDR will download this file via http-get commands (according to the poll-interval PatientListRefreshInterval) and will use it as a new data-list");

			// PatientListRefreshInterval
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DataListRefreshInterval");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(3)));
			// Shares the same minutes text table as the settings poll interval, but it is indexed
			// by the data list interval setting.
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_POLLINTERVAL_MINUTES_TEXT[GlobalSettings.getPollIntervalDatalist()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("Value in minutes. In this case the PDR will connect to the configured PatientListURL once every hour (60 minutes = 1 hour)");

			// Data List Visible Column 1
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DataListVisibleColumn1");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(4)));
			// Column numbers are stored as ints and written as their decimal text.
			serializer.attribute("", "\n             " + VALUE, String.valueOf(GlobalSettings.getPatColumn1()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the column (1-10) which will be displayed in the data-list overview");

			// Data List Visible Column 2
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DataListVisibleColumn2");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(5)));
			serializer.attribute("", "\n             " + VALUE, String.valueOf(GlobalSettings.getPatColumn2()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the column (1-10) which will be displayed in the data-list overview");

			// Data List Author Column
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DataListAuthorColumn");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(6)));
			serializer.attribute("", "\n             " + VALUE, String.valueOf(GlobalSettings.getDataListAuthorColumn()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the column (1-10) which contains the Author");

			// Slider Configuration
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "SliderConfiguration");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(7)));
			// Slider mode, like the other enumerated settings, is written as the table text rather
			// than the stored number.
			serializer.attribute("", "\n             " + VALUE, Konstant.VALUE_SLIDER_TEXT[GlobalSettings.getSliderMode()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("configuration for the slide switch");

			// Smart Keys 1
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "SmartButton");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(8)));
			// Only the first smart key is exported, using the key-1 text table.
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_SMARTBUTTON1_TEXT[GlobalSettings.getSmartKey1()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("configuration for the smart button above the slide switch");

			// Record Screen Text 1
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "RecordScreenText1");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(9)));
			// The four record screen lines all use the same text table, each indexed by its own
			// info line setting.
			serializer.attribute("", "\n             " + VALUE, Konstant.VALUE_RECSCREEN_TEXT[GlobalSettings.getInfoLine1()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("this string is displayed on the 1st line of the configurable text-field on the GUI");

			// Record Screen Text 2
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "RecordScreenText2");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(10)));
			serializer.attribute("", "\n             " + VALUE, Konstant.VALUE_RECSCREEN_TEXT[GlobalSettings.getInfoLine2()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("this string is displayed on the 2nd line of the configurable text-field on the GUI");

			// Record Screen Text 3
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "RecordScreenText3");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(11)));
			serializer.attribute("", "\n             " + VALUE, Konstant.VALUE_RECSCREEN_TEXT[GlobalSettings.getInfoLine3()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("this string is displayed on the 3rd line of the configurable text-field on the GUI");

			// Record Screen Text 4
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "RecordScreenText4");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(12)));
			serializer.attribute("", "\n             " + VALUE, Konstant.VALUE_RECSCREEN_TEXT[GlobalSettings.getInfoLine4()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment(" this string is displayed on the 4th line of the configurable text-field on the GUI");

			// Purge Interval
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DeleteDictations");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(13)));
			// The purge setting is an index into the delete-dictations text table.
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_DELETE_DICTATIONS_TEXT[GlobalSettings.getPurgeDictInterval()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the purge interval, or delete after download");

			// Send After EOL
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "SendAfterEOL");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(14)));
			// Boolean settings pass through the same TrueFalseText conversion as the lock flags,
			// so both attributes use the same true/false wording.
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getSendAfterEol()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("if this is True, the PDR will send the file automatically after EOL has been pressed");

			// Voice Activation
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "VoiceActivation");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(15)));
			serializer.attribute("", "\n             " + VALUE, dBtoXML.TrueFalseText(GlobalSettings.getVA()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("activate/deactivate VoiceActivation");

			// Edit Mode
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "EditMode");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(16)));
			// The edit mode index selects one of the mode texts.
			serializer.attribute("", "\n             " + VALUE, Konstant.VALUE_EDITMODE_TEXT[GlobalSettings.getEditMode()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("Edit Mode INS/OVR/APP/ASK");

			// Mircophone Sensitivity
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MicrophoneSensitivity");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(17)));
			// Microphone sensitivity is written as text from its own table.
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_MICSENS_TEXT[GlobalSettings.getMicrophoneSensitivity()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("configures the microphone sensitivity for both microphones");

			// Microphone Directivity in Hand
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MicrophoneDirectivityInHand");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(18)));
			// Both microphone directivity settings, in hand and on desk, share the directivity
			// text table.
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_MICDIR_TEXT[GlobalSettings.getMicrophoneDirectivityInHand()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("defines which microphone will be used during recording if the device is held in hand");

			// Microphone Directivity on Desk
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MicrophoneDirectivityOnDesk");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(19)));
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_MICDIR_TEXT[GlobalSettings.getMicrophoneDirectivityOnDesk()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("defines which microphone will be used during recording if the device rests on the desk");

			// Record Notification Beep
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "RecordNotificationBeep");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(20)));
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getRecBeep()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer
					.comment("defines which microphone will be used during recording if the device rests on the desk");

			// Jump Back Time
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "JumpBackTime");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(21)));
			// Jump back time is written as a plain number.
			serializer.attribute("", "\n             " + VALUE, String.valueOf(GlobalSettings.getJumpTime()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the jump back time in seconds");

			// Audio Format
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "AudioFormat");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(22)));
			// The audio format index picks the format name from the Konstant table.
			serializer.attribute("", "\n             " + VALUE,
					Konstant.VALUE_AUDIOFORMAT_TEXT[GlobalSettings.getAudioFormat()]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("Recording Format WAV or DS2");

			// Network Share
			serializer.text("\n\n    ");
			// Netzwerkdaten auslesen
			loadNetworkShare();

			// loadNetworkShare has just refreshed the share fields from the database. This element
			// therefore carries Path, Username, Password and SubfolderType attributes instead of a
			// single Value.
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "NetworkShare");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(23)));
			serializer.attribute("", "\n             " + PATH, NetworkShare_Path);
			// The username written here already has every ';' turned into '\' by loadNetworkShare.
			serializer.attribute("", "\n             " + USERNAME, NetworkShare_Username);
			serializer.attribute("", "\n             " + PASSWORD, NetworkShare_Password);
			serializer.attribute("", "\n             " + SUBFOLDERTYPE, NetworkShare_SubFolderType);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("Network Share Path and credentials for storing files");

			// Mail Versand aktiviert
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "EmailSending");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(24)));
			// The e-mail flag is read through the settings DAO for this context rather than from
			// GlobalSettings.
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(com.lansalix.data.Settings.getSettings(this.context).getGlobalSettingsDAO()
					.getGlobalSettings().getEmailSendingEnabled()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("enable/disable e-mail sending feature");

			// Mobile Servers
			serializer.text("\n\n    ");
			// MobileServer Daten lesen
			loadMobileserverDaten();

			// MobileServer1
			serializer.startTag("", SETTING);
			// loadMobileserverDaten was called just before, so the five MobileServer elements use
			// the fields it filled. They use lock indices 25 to 29 in slot order.
			serializer.attribute("", ID, "MobileServer1");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(25)));
			// URL, Username and Password replace the Value attribute for server entries.
			serializer.attribute("", "\n             " + URL, MobileServer1_URL);
			serializer.attribute("", "\n             " + USERNAME, MobileServer1_Username);
			serializer.attribute("", "\n             " + PASSWORD, MobileServer1_Password);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("MobileServer1 configuration");

			// MobileServer2
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MobileServer2");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(26)));
			serializer.attribute("", "\n             " + URL, MobileServer2_URL);
			serializer.attribute("", "\n             " + USERNAME, MobileServer2_Username);
			serializer.attribute("", "\n             " + PASSWORD, MobileServer2_Password);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("MobileServer2 configuration");

			// MobileServer3
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MobileServer3");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(27)));
			serializer.attribute("", "\n             " + URL, MobileServer3_URL);
			serializer.attribute("", "\n             " + USERNAME, MobileServer3_Username);
			serializer.attribute("", "\n             " + PASSWORD, MobileServer3_Password);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("MobileServer3 configuration");

			// MobileServer4
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MobileServer4");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(28)));
			serializer.attribute("", "\n             " + URL, MobileServer4_URL);
			serializer.attribute("", "\n             " + USERNAME, MobileServer4_Username);
			serializer.attribute("", "\n             " + PASSWORD, MobileServer4_Password);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("MobileServer4 configuration");

			// MobileServer5
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MobileServer5");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(29)));
			serializer.attribute("", "\n             " + URL, MobileServer5_URL);
			serializer.attribute("", "\n             " + USERNAME, MobileServer5_Username);
			serializer.attribute("", "\n             " + PASSWORD, MobileServer5_Password);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("MobileServer5 configuration");

			// DictationHub visible
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DictationHub");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(30)));
			// Visibility flag for this feature, written through TrueFalseText.
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getDictationHubVisible()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("DictationHub configuration");

			// SpeechLive visible
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "SpeechLive");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(31)));
			// Visibility flag for this feature, written the same way.
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getSpeechLiveVisible()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("SpeechLive configuration");

			// Autor
			serializer.text("\n\n    ");
			// Autor auslesen
			loadAuthors();

			// loadAuthors has just filled the Authors array and DefaultAuthor.
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "Authors");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(32)));
			// ItemN carries Authors[N-1], so Item1 is array slot 0 and Item20 is slot 19. All
			// twenty attributes are written even when empty.
			serializer.attribute("", "\n             Item1", Authors[0]);
			serializer.attribute("", "\n             Item2", Authors[1]);
			serializer.attribute("", "\n             Item3", Authors[2]);
			serializer.attribute("", "\n             Item4", Authors[3]);
			serializer.attribute("", "\n             Item5", Authors[4]);
			serializer.attribute("", "\n             Item6", Authors[5]);
			serializer.attribute("", "\n             Item7", Authors[6]);
			serializer.attribute("", "\n             Item8", Authors[7]);
			serializer.attribute("", "\n             Item9", Authors[8]);
			serializer.attribute("", "\n             Item10", Authors[9]);
			serializer.attribute("", "\n             Item11", Authors[10]);
			serializer.attribute("", "\n             Item12", Authors[11]);
			serializer.attribute("", "\n             Item13", Authors[12]);
			serializer.attribute("", "\n             Item14", Authors[13]);
			serializer.attribute("", "\n             Item15", Authors[14]);
			serializer.attribute("", "\n             Item16", Authors[15]);
			serializer.attribute("", "\n             Item17", Authors[16]);
			serializer.attribute("", "\n             Item18", Authors[17]);
			serializer.attribute("", "\n             Item19", Authors[18]);
			serializer.attribute("", "\n             Item20", Authors[19]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("configures all Authors");

			// DefaultAuthor
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DefaultAuthor");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(33)));
			// Written as the one-based row position, or "0" when no author row was checked.
			serializer.attribute("", "\n             " + VALUE, String.valueOf(DefaultAuthor));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the default Author");

			// Worktypes
			serializer.text("\n\n    ");
			// Worktypes auslesen
			loadWorktypes();

			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "Worktypes");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(34)));
			// Same Item1 to Item20 layout as Authors, filled by loadWorktypes.
			serializer.attribute("", "\n             Item1", Worktypes[0]);
			serializer.attribute("", "\n             Item2", Worktypes[1]);
			serializer.attribute("", "\n             Item3", Worktypes[2]);
			serializer.attribute("", "\n             Item4", Worktypes[3]);
			serializer.attribute("", "\n             Item5", Worktypes[4]);
			serializer.attribute("", "\n             Item6", Worktypes[5]);
			serializer.attribute("", "\n             Item7", Worktypes[6]);
			serializer.attribute("", "\n             Item8", Worktypes[7]);
			serializer.attribute("", "\n             Item9", Worktypes[8]);
			serializer.attribute("", "\n             Item10", Worktypes[9]);
			serializer.attribute("", "\n             Item11", Worktypes[10]);
			serializer.attribute("", "\n             Item12", Worktypes[11]);
			serializer.attribute("", "\n             Item13", Worktypes[12]);
			serializer.attribute("", "\n             Item14", Worktypes[13]);
			serializer.attribute("", "\n             Item15", Worktypes[14]);
			serializer.attribute("", "\n             Item16", Worktypes[15]);
			serializer.attribute("", "\n             Item17", Worktypes[16]);
			serializer.attribute("", "\n             Item18", Worktypes[17]);
			serializer.attribute("", "\n             Item19", Worktypes[18]);
			serializer.attribute("", "\n             Item20", Worktypes[19]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("configures all Worktypes");

			// Default Worktype
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DefaultWorktype");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(35)));
			// One-based worktype position, or "0" when none is checked.
			serializer.attribute("", "\n             " + VALUE, String.valueOf(DefaultWorktype));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the default Worktype");

			// Categories
			serializer.text("\n\n    ");
			// Categories auslesen
			loadCategories();

			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "Categories");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(36)));
			// Category items come from loadCategories, twenty slots as for Authors.
			serializer.attribute("", "\n             Item1", Categories[0]);
			serializer.attribute("", "\n             Item2", Categories[1]);
			serializer.attribute("", "\n             Item3", Categories[2]);
			serializer.attribute("", "\n             Item4", Categories[3]);
			serializer.attribute("", "\n             Item5", Categories[4]);
			serializer.attribute("", "\n             Item6", Categories[5]);
			serializer.attribute("", "\n             Item7", Categories[6]);
			serializer.attribute("", "\n             Item8", Categories[7]);
			serializer.attribute("", "\n             Item9", Categories[8]);
			serializer.attribute("", "\n             Item10", Categories[9]);
			serializer.attribute("", "\n             Item11", Categories[10]);
			serializer.attribute("", "\n             Item12", Categories[11]);
			serializer.attribute("", "\n             Item13", Categories[12]);
			serializer.attribute("", "\n             Item14", Categories[13]);
			serializer.attribute("", "\n             Item15", Categories[14]);
			serializer.attribute("", "\n             Item16", Categories[15]);
			serializer.attribute("", "\n             Item17", Categories[16]);
			serializer.attribute("", "\n             Item18", Categories[17]);
			serializer.attribute("", "\n             Item19", Categories[18]);
			serializer.attribute("", "\n             Item20", Categories[19]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("configures all Categories");

			// Default Category
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DefaultCategory");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(37)));
			// The value comes from the DefaultCatagory field, one-based, or "0" when nothing is
			// checked.
			serializer.attribute("", "\n             " + VALUE, String.valueOf(DefaultCatagory));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the default Category");

			// Delivery
			serializer.text("\n\n    ");
			// Delivery auslesen
			loadDelivery();

			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "Delivery");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(38)));
			// Delivery items come from loadDelivery, again twenty slots.
			serializer.attribute("", "\n             Item1", Delivery[0]);
			serializer.attribute("", "\n             Item2", Delivery[1]);
			serializer.attribute("", "\n             Item3", Delivery[2]);
			serializer.attribute("", "\n             Item4", Delivery[3]);
			serializer.attribute("", "\n             Item5", Delivery[4]);
			serializer.attribute("", "\n             Item6", Delivery[5]);
			serializer.attribute("", "\n             Item7", Delivery[6]);
			serializer.attribute("", "\n             Item8", Delivery[7]);
			serializer.attribute("", "\n             Item9", Delivery[8]);
			serializer.attribute("", "\n             Item10", Delivery[9]);
			serializer.attribute("", "\n             Item11", Delivery[10]);
			serializer.attribute("", "\n             Item12", Delivery[11]);
			serializer.attribute("", "\n             Item13", Delivery[12]);
			serializer.attribute("", "\n             Item14", Delivery[13]);
			serializer.attribute("", "\n             Item15", Delivery[14]);
			serializer.attribute("", "\n             Item16", Delivery[15]);
			serializer.attribute("", "\n             Item17", Delivery[16]);
			serializer.attribute("", "\n             Item18", Delivery[17]);
			serializer.attribute("", "\n             Item19", Delivery[18]);
			serializer.attribute("", "\n             Item20", Delivery[19]);
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("configures the delivery types");

			// Default Delivery
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "DefaultDelivery");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(39)));
			// One-based default delivery position, or "0" when nothing is checked.
			serializer.attribute("", "\n             " + VALUE, String.valueOf(DefaultDelivery));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("defines the default delivery type");

			// Mandatory Author
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MandatoryAuthor");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(40)));
			// The mandatory input flags, indices 40 to 45, each pair a lock flag with a boolean
			// from GlobalSettings.
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getMandatoryAuthor()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("mandatory user input of Author");

			// Mandatory Worktype
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MandatoryWorktype");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(41)));
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getMandatoryWorktype()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("mandatory user input of Worktype");

			// Mandatory Category
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MandatoryCategory");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(42)));
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getMandatoryCategory()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("mandatory user input of Category");

			// Mandatory Barcode
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MandatoryBarcode");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(43)));
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getMandatoryBarcode()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("mandatory user input of Barcode");

			// Mandatory DataList
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MandatoryDataList");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(44)));
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getMandatoryDataList()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("mandatory user input of data list");

			// Mandatory Delivery
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "MandatoryDelivery");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(45)));
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getMandatoryDelivery()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("mandatory user input of delivery option");

			// Use Encryption
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "UseEncryption");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(46)));
			// Encryption on or off, as a true/false text.
			serializer.attribute("", "\n             " + VALUE,
					dBtoXML.TrueFalseText(GlobalSettings.getUseEncryption()));
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("enable/disable Encryption for MobileServer/DictationHub");

			// Encryption Key
			serializer.text("\n\n    ");
			serializer.startTag("", SETTING);
			serializer.attribute("", ID, "EncryptionKey");
			serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(47)));
			// The key text is written as GlobalSettings returns it.
			serializer.attribute("", "\n             " + VALUE, GlobalSettings.getEncryptionKey());
			serializer.endTag("", SETTING);
			serializer.text("\n             ");
			serializer.comment("Encryption Key for MobileServer/DictationHub");

			// Enterprise Mobile Service URL
			serializer.text("\n\n");
			// The enterprise mobile service entry comes from the settings DAO. It may be null,
			// which the condition below handles.
			SpeechDrive ems = com.lansalix.data.Settings.getSettings(this.context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
			// The first branch is taken only when an entry exists and its URL is non-null and
			// non-empty.
			if (ems != null && ems.getUrl() != null && !ems.getUrl().isEmpty()) {
				serializer.startTag("", SETTING);
				serializer.attribute("", ID, "EMSURL");
				// With a configured URL, Locked is always "true" and lock flag 48 is not read.
				serializer.attribute("", "\n             " + LOCKED, "true");
				serializer.attribute("", "\n             " + VALUE, ems.getUrl());
				serializer.endTag("", SETTING);
			} else {
				serializer.startTag("", SETTING);
				serializer.attribute("", ID, "EMSURL");
				// Without a URL, the element is still written with an empty Value, and the lock
				// comes from flag 48.
				serializer.attribute("", "\n             " + LOCKED, dBtoXML.TrueFalseText(dBtoXML.ReadLockFlag(48)));
				serializer.attribute("", "\n             " + VALUE, "");
				serializer.endTag("", SETTING);
			}
			serializer.text("\n             ");
			serializer.comment("Enterprise Mobile Service URL");
			serializer.text("\n\n");

			// Closing the root, ending the document and flushing push all buffered output to the
			// file before it is closed.
			serializer.endTag("", CONFIGUTATION);
			serializer.endDocument();
			serializer.flush();

			fOut.close();

		} catch (Exception e) {
			// Logs the failure, removes the partial XML so no half-written file stays in the
			// folder, and rethrows the same exception. The finally block still runs.
			e.printStackTrace();
			myFile.delete();
			throw e;
		} finally {
			// Runs on both paths. On success the stream was already closed above, so this is a
			// second close.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		// Verschlüsseln

		FileInputStream fin = null;
		try {
			// Reopens the XML just written so its full text can be encrypted.
			fin = new FileInputStream(myFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		StringBuffer content = new StringBuffer("");
		int bytesRead;
		// The buffer is sized to the whole file, so the loop normally finishes in one read
		// followed by the -1 end-of-stream result.
		byte[] inhalt = new byte[(int) myFile.length()];

		// read file
		try {
			while ((bytesRead = fin.read(inhalt)) != -1) {
				// Bytes are turned into text with the platform default charset. Multi-byte UTF-8
				// sequences split across reads would not decode correctly, but the single
				// full-size buffer keeps them together.
				content.append(new String(inhalt, 0, bytesRead));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fin.close();
			// The plaintext XML is removed once read, leaving only the encrypted PDRout.config in
			// the folder.
			myFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Encrypt
		try {
			// Encrypts the whole document text. Each checked exception below is only logged, so
			// the method goes on to the write step with whatever encryptFile holds.
			encryptFile = Cryptor.encryptWithHeader(content.toString());
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (IllegalBlockSizeException e1) {
			e1.printStackTrace();
		} catch (BadPaddingException e1) {
			e1.printStackTrace();
		} catch (InvalidAlgorithmParameterException e1) {
			e1.printStackTrace();
		}

		FileOutputStream outputStream = null;

		// write file
		try {
			// Creates or overwrites PDRout.config with the encrypted bytes. Errors are logged and
			// not rethrown.
			outputStream = new FileOutputStream(configFile);
			outputStream.write(encryptFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed only if it was opened.
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// replaces every ; by \ in the username
	String replace_semicolon_by_backslash(String username) {

		// Returns a copy of username with each ';' replaced by '\'. For example, "AB;cd" becomes
		// "AB\cd". A null username throws NullPointerException at the StringBuilder constructor.
		StringBuilder temp_StringBuilder = new StringBuilder(username);

		// Length stays the same because setCharAt swaps one character for one character, so
		// indexing by the original length is exact.
		for (int i = 0; i < username.length(); i++) {
			if (temp_StringBuilder.charAt(i) == ';') {
				temp_StringBuilder.setCharAt(i, '\\');
			}
		}

		return temp_StringBuilder.toString();
	}

	/**
	 * Reads the network share table into the NetworkShare fields. It waits for the database to be
	 * free first and releases it afterwards.
	 */
	private void loadNetworkShare() {
		// Spins until db_freigabe() reports true. The same wait opens every load method.
		while (!PhilipsDictationRecorderDB.db_freigabe())
			;

		// Initialises the database helper with this context before getInstance() is used.
		PhilipsDictationRecorderDB.init(context);
		SQLiteDatabase db = null;
		// default subfolder type
		NetworkShare_SubFolderType = "Author";

		// SubFolderType was just reset to "Author", so that value survives when the table has no
		// rows. The other share fields keep their current values in that case.
		Cursor cursor = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			// Reads all columns and rows. Columns are then looked up by name, so a renamed column
			// gives -1 from getColumnIndex.
			cursor = db.query(NETWORKSHARE, null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				// Every row overwrites the same fields, so with several rows the last row's values
				// win.
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						NetworkShare_Path = cursor.getString(cursor
								.getColumnIndex("path"));
						NetworkShare_Username = cursor.getString(cursor
								.getColumnIndex("username"));
						// Semicolons in the stored username become backslashes before export.
						NetworkShare_Username = replace_semicolon_by_backslash(NetworkShare_Username);
						NetworkShare_Password = cursor.getString(cursor
								.getColumnIndex("pwd"));
						NetworkShare_SubFolderType = cursor.getString(cursor
								.getColumnIndex("subfoldertype"));

					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			// Database errors are wrapped in DataBaseException with the load error message
			// resource.
			throw new DataBaseException(R.string.error_load, e);
		} finally {
			if (cursor != null)
				cursor.close();
			// db_busy is reset only when a database was actually obtained. If getReadableDatabase
			// threw, the flag is left as it was.
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

	/**
	 * Fills the five MobileServer slots by matching each row's "name" column. Rows with other
	 * names are ignored, and a repeated name lets its last row win.
	 */
	private void loadMobileserverDaten() {
		while (!PhilipsDictationRecorderDB.db_freigabe())
			;

		PhilipsDictationRecorderDB.init(context);
		SQLiteDatabase db = null;

		Cursor cursor = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			cursor = db.query(MOBILESERVER, null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						// The name decides the slot. The checks are independent ifs, but a row can
						// match at most one name.
						String server = cursor.getString(cursor.getColumnIndex("name"));
						if (server.equals("MobileServer1")) {

							MobileServer1_Username = cursor.getString(cursor
									.getColumnIndex("username"));
							MobileServer1_Password = cursor.getString(cursor
									.getColumnIndex("pwd"));
							MobileServer1_URL = cursor.getString(cursor
									.getColumnIndex("url"));

						}
						if (server.equals("MobileServer2")) {

							String name = cursor.getString(cursor.getColumnIndex("name"));
							MobileServer2_Username = cursor.getString(cursor
									.getColumnIndex("username"));
							MobileServer2_Password = cursor.getString(cursor
									.getColumnIndex("pwd"));
							MobileServer2_URL = cursor.getString(cursor
									.getColumnIndex("url"));

						}
						if (server.equals("MobileServer3")) {

							String name = cursor.getString(cursor.getColumnIndex("name"));
							MobileServer3_Username = cursor.getString(cursor
									.getColumnIndex("username"));
							MobileServer3_Password = cursor.getString(cursor
									.getColumnIndex("pwd"));
							MobileServer3_URL = cursor.getString(cursor
									.getColumnIndex("url"));

						}
						if (server.equals("MobileServer4")) {

							MobileServer4_Username = cursor.getString(cursor
									.getColumnIndex("username"));
							MobileServer4_Password = cursor.getString(cursor
									.getColumnIndex("pwd"));
							MobileServer4_URL = cursor.getString(cursor
									.getColumnIndex("url"));

						}
						if (server.equals("MobileServer5")) {

							MobileServer5_Username = cursor.getString(cursor
									.getColumnIndex("username"));
							MobileServer5_Password = cursor.getString(cursor
									.getColumnIndex("pwd"));
							MobileServer5_URL = cursor.getString(cursor
									.getColumnIndex("url"));

						}

					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			throw new DataBaseException(R.string.error_load, e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

	/**
	 * Copies up to twenty author names into Authors in table order and records the one-based
	 * position of the checked row in DefaultAuthor. It waits for and releases the database like
	 * the other load methods.
	 */
	private void loadAuthors() {

		while (!PhilipsDictationRecorderDB.db_freigabe())
			;

		PhilipsDictationRecorderDB.init(context);
		SQLiteDatabase db = null;

		Cursor cursor = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			cursor = db.query(AUTOR, null, null, null, null, null, null);

			// Cursor.getCount > 0 : Es sind Daten vorhanden
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int i = 0;
					do {
						// Rows past the twentieth are skipped, but the cursor still walks to the
						// end, and their "checked" value is not looked at.
						if (i < 20) {
							Authors[i] = cursor.getString(cursor.getColumnIndex("name"));

							// A stored 1 marks the default. When several rows are checked the last
							// one wins. For example, rows 2 and 5 checked give DefaultAuthor = 5.
							int isdefault = cursor.getInt(cursor.getColumnIndex("checked"));
							if (isdefault == 1)
								DefaultAuthor = i + 1;

							// i counts stored rows only, so it never passes 20 and the array index
							// stays in bounds.
							i++;
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			throw new DataBaseException(R.string.error_load, e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

	/**
	 * Same procedure as loadAuthors, reading the Worktype table into Worktypes and
	 * DefaultWorktype.
	 */
	private void loadWorktypes() {

		while (!PhilipsDictationRecorderDB.db_freigabe())
			;

		PhilipsDictationRecorderDB.init(context);
		SQLiteDatabase db = null;

		Cursor cursor = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			cursor = db.query(WORKTYPE, null, null, null, null, null, null);

			// Cursor.getCount > 0 : Es sind Daten vorhanden
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int i = 0;
					do {
						if (i < 20) {
							Worktypes[i] = cursor.getString(cursor.getColumnIndex("name"));

							int isdefault = cursor.getInt(cursor.getColumnIndex("checked"));
							if (isdefault == 1)
								DefaultWorktype = i + 1;

							i++;
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			throw new DataBaseException(R.string.error_load, e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

	/**
	 * Same procedure as loadAuthors, reading the Category table into Categories and
	 * DefaultCatagory.
	 */
	private void loadCategories() {

		while (!PhilipsDictationRecorderDB.db_freigabe())
			;

		PhilipsDictationRecorderDB.init(context);
		SQLiteDatabase db = null;

		Cursor cursor = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			cursor = db.query(CATEGORY, null, null, null, null, null, null);

			// Cursor.getCount > 0 : Es sind Daten vorhanden
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int i = 0;
					do {
						if (i < 20) {
							Categories[i] = cursor.getString(cursor.getColumnIndex("name"));

							int isdefault = cursor.getInt(cursor.getColumnIndex("checked"));
							if (isdefault == 1)
								DefaultCatagory = i + 1;

							i++;
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			throw new DataBaseException(R.string.error_load, e);
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

	/**
	 * Same procedure as loadAuthors, reading the Delivery table into the Delivery array and
	 * DefaultDelivery.
	 */
	private void loadDelivery() {

		while (!PhilipsDictationRecorderDB.db_freigabe())
			;

		PhilipsDictationRecorderDB.init(context);
		SQLiteDatabase db = null;

		Cursor cursor = null;
		try {
			db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
			cursor = db.query(DELIVERY, null, null, null, null, null, null);

			// Cursor.getCount > 0 : Es sind Daten vorhanden
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int i = 0;
					do {
						if (i < 20) {
							Delivery[i] = cursor.getString(cursor.getColumnIndex("name"));

							int isdefault = cursor.getInt(cursor.getColumnIndex("checked"));
							if (isdefault == 1)
								DefaultDelivery = i + 1;

							i++;
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLException e) {
			throw new DataBaseException(R.string.error_load, e);
		} finally {
			if (cursor != null)
				cursor.close();
			// As in the other loaders, closing the database and clearing db_busy lets the next
			// load method's wait loop continue.
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

}
