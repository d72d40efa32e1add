/*
 * Imports a configuration into the app's local data. An encrypted file in the app's external
 * "settings" folder is decrypted and written to a temporary XML file, then read event by event
 * with an XmlPullParser. parseXML drives the run: handleConfigTag sets the xml_in flag, and
 * handleSettingsTag either hands simple settings to a DBtoXML helper by slot number or buffers
 * list-style settings in instance fields. Once the document ends, write_DB_elements turns those
 * buffered fields into SQLite rows through the add, delete and get helpers. Each helper waits on
 * db_freigabe(), opens its own connection and closes it again, and instance fields carry state
 * from the parse step to the write step.
 */
package com.lansalix.communication.xmltools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Category;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.beans.Worktype;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance holds the buffered values of a parse run, so parseXML and its later
 * write_DB_elements step share state through the fields below, not through parameters.
 */
public class XML_PullParser{

    /**
     * Created fresh at the start of each parseXML call; every simple setting and every lock bit
     * goes through it with a slot number.
     */
    private DBtoXML dBtoXML;
    /**
     * Gates both the handling of Setting tags and the final database write, so a Setting seen
     * before any Configuration tag is skipped.
     */
    private boolean xml_in; //Richtungsattribut "in" -> Variable = true
    /**
     * Holds the whole decrypted document as one string between the decryption step and the write
     * to the temporary file.
     */
    private String filePDRinEncrypted = null;
    /**
     * Kept so handleSettingsTag can reach the Settings store for the EMSURL entry, which is saved
     * at once and not buffered.
     */
    private Context context;

    /**
     * Attributes of the last Configuration tag; they are public and filled by handleConfigTag, and
     * apart from the direction check they are not read in this class.
     */
    public String configuration_type, configuration_direction ,configuration_id,configuration_fileversion;
    /**
     * Element and attribute names matched case-sensitively against the XML; a differently cased
     * tag or attribute is not recognised and reads as null.
     */
    private final String CONFIGUTATION = "Configuration";
    private final String FILEVERSION = "FileVersion";
    private final String ID = "ID";
    private final String DIRECTION = "Direction";
    private final String TYPE = "Type";
    private final String SETTING = "Setting";
    private final String VALUE = "Value";
    private final String LOCKED = "Locked";

    /**
     * Attribute names for the twenty list entries of the Authors, Worktypes, Categories and
     * Delivery settings; Item1 maps to array index 0 and Item20 to index 19.
     */
    private final String ITEM1 = "Item1";
    private final String ITEM2 = "Item2";
    private final String ITEM3 = "Item3";
    private final String ITEM4 = "Item4";
    private final String ITEM5 = "Item5";
    private final String ITEM6 = "Item6";
    private final String ITEM7 = "Item7";
    private final String ITEM8 = "Item8";
    private final String ITEM9 = "Item9";
    private final String ITEM10 = "Item10";
    private final String ITEM11 = "Item11";
    private final String ITEM12 = "Item12";
    private final String ITEM13 = "Item13";
    private final String ITEM14 = "Item14";
    private final String ITEM15 = "Item15";
    private final String ITEM16 = "Item16";
    private final String ITEM17 = "Item17";
    private final String ITEM18 = "Item18";
    private final String ITEM19 = "Item19";
    private final String ITEM20 = "Item20";

    //NetworkShare Settings
    private String NetworkShare_Path = "";
    /**
     * The network share values come from one NetworkShare Setting tag and are written as a single
     * row by addNetworkShare, but only if NetworkShare_writeenable ends up true.
     */
    private String NetworkShare_Username = "";
    private String NetworkShare_Password = "";
    private String NetworkShare_SubFolderType = "";
    /**
     * True only if DBtoXML.storeLockbit returned true for slot 23 and both Path and Username were
     * present; otherwise the existing NetworkShare table is left untouched.
     */
    private boolean NetworkShare_writeenable; //wenn wahr, dann wird der Eintrag in der DB vorgenommen
    /**
     * Attribute names read from the NetworkShare and MobileServer Setting tags.
     */
    private final String PATH = "Path";
    private final String USERNAME = "Username";
    private final String PASSWORD = "Password";
    private final String SUBFOLDERTYPE = "SubfolderType";

    //MobileServer1 - 5 Settings
    private String MobileS1_URL = "";
    /**
     * Each of the five mobile server blocks follows the same pattern: URL, username and password
     * from the tag, a write-enable flag, and a _da flag for whether a matching row was already in
     * the table.
     */
    private String MobileS1_Username = "";
    private String MobileS1_Password = "";
    private boolean MobileS1_writeenable;
    /**
     * The _da flags are recomputed in write_DB_elements while matching existing rows, so their
     * value before that point has no effect.
     */
    private boolean MobileS1_da;
    private String MobileS2_URL = "";
    private String MobileS2_Username = "";
    private String MobileS2_Password = "";
    private boolean MobileS2_writeenable;
    private boolean MobileS2_da;
    private String MobileS3_URL = "";
    private String MobileS3_Username = "";
    private String MobileS3_Password = "";
    private boolean MobileS3_writeenable;
    private boolean MobileS3_da;
    private String MobileS4_URL = "";
    private String MobileS4_Username = "";
    private String MobileS4_Password = "";
    private boolean MobileS4_writeenable;
    private boolean MobileS4_da;
    private String MobileS5_URL = "";
    private String MobileS5_Username = "";
    private String MobileS5_Password = "";
    private boolean MobileS5_writeenable;
    private boolean MobileS5_da;
    /**
     * Attribute name for the mobile server address, stored in the url column of MobileServers.
     */
    private final String URL = "URL";

    //Autoren Settings
    private boolean Authors_writeenable = false;
    /**
     * Holds the return value of storeLockbitAndValue for slot 33 once a DefaultAuthor tag has been
     * seen; while it stays at its initial true, the branch that only moves the default author is
     * skipped.
     */
    private boolean Default_Author_Locked = true;
    /**
     * Twenty fixed slots filled from Item1..Item20 of the Authors tag; a missing attribute leaves
     * null, and null or empty entries are skipped when rows are written.
     */
    private String[] Authors = {null, null, null, null, null,
            null, null, null, null, null,
            null, null, null, null, null,
            null, null, null, null, null};
    /**
     * The default author as a 1-based position string, such as "3" for Item3; it must parse as an
     * int whenever it is used, or Integer.parseInt throws NumberFormatException.
     */
    private String Default_Author = null;

    //Worktypes Settings
    private boolean Worktypes_writeenable = false;
    /**
     * Same role as Default_Author_Locked, but for worktypes and slot 35.
     */
    private boolean Default_Worktypes_Locked = true;
    /**
     * Twenty worktype slots filled from Item1..Item20, handled like the author slots.
     */
    private String[] Worktypes = {null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null};
    private String Default_Worktype = null;

    //Kategorien Settings
    private boolean Catagories_writeenable = false;
    /**
     * Same role as Default_Author_Locked, but for categories and slot 37.
     */
    private boolean Default_Catagories_Locked = true;
    /**
     * Twenty category slots filled from Item1..Item20, handled like the author slots.
     */
    private String[] Categories = {null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null};
    private String Default_Catagory = null;

    //Lieferwege Settings
    private boolean Delivery_writeenable = false;
    /**
     * Same role as Default_Author_Locked, but for delivery entries and slot 39.
     */
    private boolean Default_Delivery_Locked = true;
    /**
     * Twenty delivery slots filled from Item1..Item20, handled like the author slots.
     */
    private String[] Delivery = {null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null};
    private String Default_Delivery = null;

    /**
     * Static markers that are set to true when a matching Setting ID is parsed; being static, they
     * outlive this instance and are never set back to false in this class.
     */
    public static Boolean new_author_xml= false;
    public static Boolean new_networkshare_xml= false;
    public static Boolean new_mobileserver_xml= false;
    public static Boolean new_worktype_xml= false;
    public static Boolean new_category_xml= false;
    public static Boolean new_delivery_xml= false;
    /**
     * Cleared on every end tag and not read anywhere in this class.
     */
    private String currentTag = null;

    /**
     * All state is set up by field initializers and by parseXML, so nothing needs to be passed in
     * here.
     */
    public XML_PullParser() { }

    /**
     * Returns true only when an encrypted PDRin.config existed, was decrypted, parsed with xml_in
     * still true, and its values were written through write_DB_elements. It returns false when no
     * encrypted file exists, when decryption throws, or when the parse cleared xml_in.
     * DataBaseException from the write step propagates to the caller.
     */
    public boolean parseXML(final Context context, GlobalSettings globalSettings) throws Exception {

	//Entschlüsselung der Konfigurationsdatei

	dBtoXML = new DBtoXML();
	File  mFileKeyInEncrypted = null;
	File mFileKeyInDecrypted = null;
	File mFileKeyInDecryptedTmp = null;

	FileOutputStream fOut = null;

	FileInputStream fIn = null;

	this.context = context;

	// All three files live in the app-specific external "settings" directory: the encrypted input,
	// a plain PDRin.xml, and the temporary _PDRin.xml used only during this call.
	File fXMLPDRINDir = context.getApplicationContext().getExternalFilesDir("settings");
	mFileKeyInEncrypted = new File(fXMLPDRINDir, "PDRin.config");
	mFileKeyInDecrypted = new File(fXMLPDRINDir, "PDRin.xml");
	mFileKeyInDecryptedTmp = new File(fXMLPDRINDir, "_PDRin.xml");

	// Only the encrypted file starts an import; a plain PDRin.xml alone leads to the final return
	// false.
	if (mFileKeyInEncrypted.exists()) {
	    //Prozess der Entschlüsselung
	    try {
		// Any exception from Cryptor ends the call with false before any file is written, so the
		// encrypted file stays in place for a later attempt.
		String result = Cryptor.decryptWithHeader(mFileKeyInEncrypted);
		filePDRinEncrypted = result;
	    } catch (Exception e) {
		e.printStackTrace();
		return false;
	    }

	    //Schreiben des Strings in ein File
	    try {
		// String.getBytes() encodes with the platform default charset, and setInput later gets a
		// null encoding, so the parser works out the encoding from the bytes and any XML
		// declaration.
		fOut = new FileOutputStream(mFileKeyInDecryptedTmp);
		fOut.write(filePDRinEncrypted.getBytes());
	    } catch (FileNotFoundException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    }finally {
		 try {
		     // The encrypted source is deleted only when the output stream was opened; if opening
		     // the temp file failed, fOut is null and PDRin.config is kept.
		     if (fOut != null) {
			 fOut.close();

			 //Löscht das verschlüsselte PDRIn.config File
			 mFileKeyInEncrypted.delete();
		     }
		 } catch (IOException e) {
		     e.printStackTrace();
		 }
	    }

	    //Auslesen des XML Files
	    try {

		//Auslesen des Files
		fIn = new FileInputStream(mFileKeyInDecryptedTmp);
		//XML Dokument einlesen und in der DB ablegen
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// Namespace awareness is on, and every attribute lookup below passes a null namespace,
		// which matches the plain unprefixed attribute names.
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(fIn, null);
		int eventType = parser.getEventType();

		// Single pass over the event stream: start tags are dispatched by element name and any
		// other event type is skipped, so text content between tags is ignored.
		while (eventType != XmlPullParser.END_DOCUMENT) {
		    if (eventType == XmlPullParser.START_TAG) {
			// A Setting tag is handled only once an earlier Configuration tag has set xml_in,
			// because document order decides whether the flag is already true.
			if (parser.getName().equals(CONFIGUTATION))
			    handleConfigTag(parser);
			else if (parser.getName().equals(SETTING)) if (xml_in){
			    handleSettingsTag(parser, globalSettings);
			}
		    } else if (eventType == XmlPullParser.END_TAG) {
			currentTag = null;
		    }
		    // parser.next() throws XmlPullParserException on malformed XML, which lands in the
		    // catch below and clears xml_in, so nothing is written to the tables. Settings already
		    // passed to DBtoXML before the error are not undone here.
		    eventType = parser.next();
		}

	    }catch (FileNotFoundException fe){
		fe.printStackTrace();
	    }catch (XmlPullParserException ex){
		ex.printStackTrace();
		// Clearing the flag here is what makes the method return false after a malformed document.
		xml_in = false;
	    } catch (Exception e) {
		e.printStackTrace();
		xml_in = false;
	    }finally {
		 try {
		     if (fIn != null) {
			 fIn.close();
		     }
		 } catch (IOException e) {
		     e.printStackTrace();
		 }
	    }

	    //Das temporäre XML File wird anschließend wieder gelöscht.
	    mFileKeyInDecryptedTmp.delete();

	    // xml_in is set by any Configuration tag and cleared by a parse error. True means the
	    // collected values were written to the database; false means nothing was written here.
	    if (xml_in) {
		write_DB_elements();
		return true;
	    }
	    // Reached after a parse error, or when no Configuration tag was found; the temp file has
	    // already been deleted and the encrypted file too, if its stream was opened.
	    return false;

	}
	else if (mFileKeyInDecrypted.exists())
	{
	    //Keine Entschlüsselung wichtig...
	}

	// Returned when there was no encrypted configuration to import.
	return false;
    }

    /**
     * Stores the four Configuration attributes and sets xml_in, which lets the following Setting
     * tags through; an attribute that is absent yields null.
     */
    private void handleConfigTag(XmlPullParser parser){

	// The flag is set for any Configuration tag, so the direction comparison below does not change
	// the outcome.
	xml_in = true;
	configuration_type = parser.getAttributeValue(null, TYPE);
	configuration_direction = parser.getAttributeValue(null,DIRECTION);
	configuration_id = parser.getAttributeValue(null,ID);
	configuration_fileversion = parser.getAttributeValue(null,FILEVERSION);

	if ("in".equals(configuration_direction)) xml_in = true;

    }

    String replace_backslash_by_semicolon(String s) {
	StringBuilder str = new StringBuilder(s);
	for (int i=0; i<s.length(); i++) {
	    if (str.charAt(i) == '\\') {
		str.setCharAt(i, ';');
	    }
	}
	return str.toString();
    }

    /**
     * Handles one Setting tag, chosen by its ID attribute. The if blocks are not chained with
     * else, but the IDs are distinct, so at most one block matches. Simple settings go straight to
     * DBtoXML; list-style settings are only buffered here and written later by write_DB_elements;
     * the EMSURL and Active Directory entries take effect at once.
     */
    private void handleSettingsTag(XmlPullParser parser, GlobalSettings globalSettings) {

	//PRDM Settings Start
	String item = parser.getAttributeValue(null, ID);
	// A Setting without an ID has nothing to match against and is dropped.
	if (item == null) return;
	if (item.equals("PRDMServerAddress")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    // The third argument is the slot number for this setting; each number from 0 to 47 is used
	    // exactly once in this method, and the raw Locked and Value strings are passed on even
	    // when null.
	    dBtoXML.storeLockbitAndValue(Locked,Value,0);
	}

	if (item.equals("PRDMServerPollInterval")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,1);
	}
	//PRDM Settings End

	//Datalist Settings Start
	if (item.equals("DataListURL")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,2);
	}

	if (item.equals("DataListRefreshInterval")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,3);
	}

	if (item.equals("DataListVisibleColumn1")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,4);
	}

	if (item.equals("DataListVisibleColumn2")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,5);
	}

	if (item.equals("DataListAuthorColumn")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,6);
	}
	//Datalist Settings Ende

	//Record Settings Start
	if (item.equals("SliderConfiguration")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,7);
	}

	if (item.equals("SmartButton")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,8);
	}

	if (item.equals("RecordScreenText1")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,9);
	}

	if (item.equals("RecordScreenText2")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,10);
	}

	if (item.equals("RecordScreenText3")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,11);
	}

	if (item.equals("RecordScreenText4")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,12);
	}

	if (item.equals("DeleteDictations")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,13);
	}

	if (item.equals("SendAfterEOL")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,14);
	}

	if (item.equals("VoiceActivation")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,15);
	}

	if (item.equals("EditMode")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,16);
	}

	if (item.equals("MicrophoneSensitivity")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,17);
	}

	if (item.equals("MicrophoneDirectivityInHand")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,18);
	}

	if (item.equals("MicrophoneDirectivityOnDesk")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,19);
	}

	if (item.equals("RecordNotificationBeep")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,20);
	}

	if (item.equals("JumpBackTime")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,21);
	}

	if (item.equals("AudioFormat")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,22);
	}
	//Record Settings Ende

	//NetworkShare Settings
	if (item.equals("NetworkShare")){
	    // The static flag is set as soon as the tag is seen, even if the values below turn out
	    // incomplete and NetworkShare_writeenable stays false.
	    new_networkshare_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    NetworkShare_Path = parser.getAttributeValue(null,PATH);
	    NetworkShare_Username = parser.getAttributeValue(null, USERNAME);
	    // Backslashes in the username are stored as semicolons, as replace_backslash_by_semicolon
	    // shows.
	    if (NetworkShare_Username != null) NetworkShare_Username = replace_backslash_by_semicolon(NetworkShare_Username);
	    NetworkShare_Password = parser.getAttributeValue(null, PASSWORD);
	    NetworkShare_SubFolderType = parser.getAttributeValue(null, SUBFOLDERTYPE);
	    // storeLockbit is called first, so slot 23's lock bit is passed on even when Path or
	    // Username is missing; only the write-enable result depends on them.
	    NetworkShare_writeenable = (dBtoXML.storeLockbit(Locked,23) && NetworkShare_Path != null && NetworkShare_Username != null);
	}
	//NetworkShare Settings Ende

	//EmailSending Settings Start
	if (item.equals("EmailSending")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,24);
	}
	//EmailSending Settings Ende

	//Mobileserver Settings Start
	if (item.equals("MobileServer1")){
	    new_mobileserver_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    MobileS1_URL = parser.getAttributeValue(null, URL);
	    MobileS1_Username = parser.getAttributeValue(null, USERNAME);
	    MobileS1_Password = parser.getAttributeValue(null,PASSWORD);
	    // A server entry counts as writable only with the lock-bit result true and both URL and
	    // Username present; a null password is still accepted.
	    MobileS1_writeenable = (dBtoXML.storeLockbit(Locked,25) && MobileS1_URL != null && MobileS1_Username != null);
	}

	if (item.equals("MobileServer2")){
	    new_mobileserver_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    MobileS2_URL = parser.getAttributeValue(null, URL);
	    MobileS2_Username = parser.getAttributeValue(null, USERNAME);
	    MobileS2_Password = parser.getAttributeValue(null,PASSWORD);
	    MobileS2_writeenable = (dBtoXML.storeLockbit(Locked,26) && MobileS2_URL != null && MobileS2_Username != null);
	}

	if (item.equals("MobileServer3")){
	    new_mobileserver_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    MobileS3_URL = parser.getAttributeValue(null, URL);
	    MobileS3_Username = parser.getAttributeValue(null, USERNAME);
	    MobileS3_Password = parser.getAttributeValue(null,PASSWORD);
	    MobileS3_writeenable = (dBtoXML.storeLockbit(Locked,27) && MobileS3_URL != null && MobileS3_Username != null);
	}

	if (item.equals("MobileServer4")){
	    new_mobileserver_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    MobileS4_URL = parser.getAttributeValue(null, URL);
	    MobileS4_Username = parser.getAttributeValue(null, USERNAME);
	    MobileS4_Password = parser.getAttributeValue(null,PASSWORD);
	    MobileS4_writeenable = (dBtoXML.storeLockbit(Locked,28) && MobileS4_URL != null && MobileS4_Username != null);
	}

	if (item.equals("MobileServer5")){
	    new_mobileserver_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    MobileS5_URL = parser.getAttributeValue(null, URL);
	    MobileS5_Username = parser.getAttributeValue(null, USERNAME);
	    MobileS5_Password = parser.getAttributeValue(null,PASSWORD);
	    MobileS5_writeenable = (dBtoXML.storeLockbit(Locked,29) && MobileS5_URL != null && MobileS5_Username != null);
	}
	//Mobileserver Settings Ende

	//DictationHub Settings Start
	if (item.equals("DictationHub")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,30);
	}
	//DictationHub Settings Ende

	//SpeechLive Settings Start
	if (item.equals("SpeechLive")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,31);
	}
	//SpeechLive Settings Ende

	//Autoren Settings Start
	if (item.equals("Authors")){
	    // The list tag overwrites all twenty slots, so a second Authors tag in the same file
	    // replaces the first one, and slots it omits become null.
	    new_author_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Authors[0] = parser.getAttributeValue(null, ITEM1);
	    Authors[1] = parser.getAttributeValue(null, ITEM2);
	    Authors[2] = parser.getAttributeValue(null, ITEM3);
	    Authors[3] = parser.getAttributeValue(null, ITEM4);
	    Authors[4] = parser.getAttributeValue(null, ITEM5);
	    Authors[5] = parser.getAttributeValue(null, ITEM6);
	    Authors[6] = parser.getAttributeValue(null, ITEM7);
	    Authors[7] = parser.getAttributeValue(null, ITEM8);
	    Authors[8] = parser.getAttributeValue(null, ITEM9);
	    Authors[9] = parser.getAttributeValue(null, ITEM10);
	    Authors[10] = parser.getAttributeValue(null, ITEM11);
	    Authors[11] = parser.getAttributeValue(null, ITEM12);
	    Authors[12] = parser.getAttributeValue(null, ITEM13);
	    Authors[13] = parser.getAttributeValue(null, ITEM14);
	    Authors[14] = parser.getAttributeValue(null, ITEM15);
	    Authors[15] = parser.getAttributeValue(null, ITEM16);
	    Authors[16] = parser.getAttributeValue(null, ITEM17);
	    Authors[17] = parser.getAttributeValue(null, ITEM18);
	    Authors[18] = parser.getAttributeValue(null, ITEM19);
	    Authors[19] = parser.getAttributeValue(null, ITEM20);
	    // Only the lock-bit result for slot 32 decides whether write_DB_elements rebuilds the
	    // Autor table from these slots.
	    Authors_writeenable = dBtoXML.storeLockbit(Locked,32);
	}

	if (item.equals("DefaultAuthor")){
	    new_author_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Default_Author = parser.getAttributeValue(null, VALUE);
	    // The return value for slot 33 is kept; write_DB_elements uses it, along with a non-null
	    // Default_Author, when no Authors list is writable.
	    Default_Author_Locked = dBtoXML.storeLockbitAndValue(Locked,Default_Author,33);
	}
	//Autoren Settings Ende

	//WorkTypes Settings Start
	if (item.equals("Worktypes")){
	    new_worktype_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Worktypes[0] = parser.getAttributeValue(null, ITEM1);
	    Worktypes[1] = parser.getAttributeValue(null, ITEM2);
	    Worktypes[2] = parser.getAttributeValue(null, ITEM3);
	    Worktypes[3] = parser.getAttributeValue(null, ITEM4);
	    Worktypes[4] = parser.getAttributeValue(null, ITEM5);
	    Worktypes[5] = parser.getAttributeValue(null, ITEM6);
	    Worktypes[6] = parser.getAttributeValue(null, ITEM7);
	    Worktypes[7] = parser.getAttributeValue(null, ITEM8);
	    Worktypes[8] = parser.getAttributeValue(null, ITEM9);
	    Worktypes[9] = parser.getAttributeValue(null, ITEM10);
	    Worktypes[10] = parser.getAttributeValue(null, ITEM11);
	    Worktypes[11] = parser.getAttributeValue(null, ITEM12);
	    Worktypes[12] = parser.getAttributeValue(null, ITEM13);
	    Worktypes[13] = parser.getAttributeValue(null, ITEM14);
	    Worktypes[14] = parser.getAttributeValue(null, ITEM15);
	    Worktypes[15] = parser.getAttributeValue(null, ITEM16);
	    Worktypes[16] = parser.getAttributeValue(null, ITEM17);
	    Worktypes[17] = parser.getAttributeValue(null, ITEM18);
	    Worktypes[18] = parser.getAttributeValue(null, ITEM19);
	    Worktypes[19] = parser.getAttributeValue(null, ITEM20);
	    Worktypes_writeenable = dBtoXML.storeLockbit(Locked,34);
	}

	if (item.equals("DefaultWorktype")){
	    new_worktype_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Default_Worktype = parser.getAttributeValue(null, VALUE);
	    // Same pattern as DefaultAuthor, with slot 35 and the worktype fields.
	    Default_Worktypes_Locked = dBtoXML.storeLockbitAndValue(Locked,Default_Worktype,35);
	}
	//WorkTypes Settings Ende

	//Kategorien Settings Start
	if (item.equals("Categories")){
	    new_category_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Categories[0] = parser.getAttributeValue(null, ITEM1);
	    Categories[1] = parser.getAttributeValue(null, ITEM2);
	    Categories[2] = parser.getAttributeValue(null, ITEM3);
	    Categories[3] = parser.getAttributeValue(null, ITEM4);
	    Categories[4] = parser.getAttributeValue(null, ITEM5);
	    Categories[5] = parser.getAttributeValue(null, ITEM6);
	    Categories[6] = parser.getAttributeValue(null, ITEM7);
	    Categories[7] = parser.getAttributeValue(null, ITEM8);
	    Categories[8] = parser.getAttributeValue(null, ITEM9);
	    Categories[9] = parser.getAttributeValue(null, ITEM10);
	    Categories[10] = parser.getAttributeValue(null, ITEM11);
	    Categories[11] = parser.getAttributeValue(null, ITEM12);
	    Categories[12] = parser.getAttributeValue(null, ITEM13);
	    Categories[13] = parser.getAttributeValue(null, ITEM14);
	    Categories[14] = parser.getAttributeValue(null, ITEM15);
	    Categories[15] = parser.getAttributeValue(null, ITEM16);
	    Categories[16] = parser.getAttributeValue(null, ITEM17);
	    Categories[17] = parser.getAttributeValue(null, ITEM18);
	    Categories[18] = parser.getAttributeValue(null, ITEM19);
	    Categories[19] = parser.getAttributeValue(null, ITEM20);
	    Catagories_writeenable = dBtoXML.storeLockbit(Locked,36);
	}

	if (item.equals("DefaultCategory")){
	    new_category_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Default_Catagory = parser.getAttributeValue(null, VALUE);
	    // Same pattern as DefaultAuthor, with slot 37 and the category fields.
	    Default_Catagories_Locked = dBtoXML.storeLockbitAndValue(Locked,Default_Catagory,37);
	}
	//Kategorien Settings Ende

	//Delivery Settings Start
	if (item.equals("Delivery")){
	    new_delivery_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Delivery[0] = parser.getAttributeValue(null, ITEM1);
	    Delivery[1] = parser.getAttributeValue(null, ITEM2);
	    Delivery[2] = parser.getAttributeValue(null, ITEM3);
	    Delivery[3] = parser.getAttributeValue(null, ITEM4);
	    Delivery[4] = parser.getAttributeValue(null, ITEM5);
	    Delivery[5] = parser.getAttributeValue(null, ITEM6);
	    Delivery[6] = parser.getAttributeValue(null, ITEM7);
	    Delivery[7] = parser.getAttributeValue(null, ITEM8);
	    Delivery[8] = parser.getAttributeValue(null, ITEM9);
	    Delivery[9] = parser.getAttributeValue(null, ITEM10);
	    Delivery[10] = parser.getAttributeValue(null, ITEM11);
	    Delivery[11] = parser.getAttributeValue(null, ITEM12);
	    Delivery[12] = parser.getAttributeValue(null, ITEM13);
	    Delivery[13] = parser.getAttributeValue(null, ITEM14);
	    Delivery[14] = parser.getAttributeValue(null, ITEM15);
	    Delivery[15] = parser.getAttributeValue(null, ITEM16);
	    Delivery[16] = parser.getAttributeValue(null, ITEM17);
	    Delivery[17] = parser.getAttributeValue(null, ITEM18);
	    Delivery[18] = parser.getAttributeValue(null, ITEM19);
	    Delivery[19] = parser.getAttributeValue(null, ITEM20);
	    Delivery_writeenable = dBtoXML.storeLockbit(Locked,38);
	}

	if (item.equals("DefaultDelivery")){
	    new_delivery_xml = true;
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    Default_Delivery = parser.getAttributeValue(null, VALUE);
	    // Same pattern as DefaultAuthor, with slot 39 and the delivery fields.
	    Default_Delivery_Locked = dBtoXML.storeLockbitAndValue(Locked,Default_Delivery,39);
	}
	//Delivery Settings Ende

	//MandatoryAuthors Settings Start
	if (item.equals("MandatoryAuthor")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,40);
	}
	//MandatoryAuthors Settings Ende

	//MandatoryWorktype Settings Start
	if (item.equals("MandatoryWorktype")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,41);
	}
	//MandatoryWorktype Settings Ende

	//MandatoryCategory Settings Start
	if (item.equals("MandatoryCategory")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,42);
	}
	//MandatoryCategory Settings Ende

	//MandatoryBarcode Settings Start
	if (item.equals("MandatoryBarcode")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,43);
	}
	//MandatoryBarcode Settings Ende

	//MandatoryDatalist Settings Start
	if (item.equals("MandatoryDataList")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,44);
	}
	//MandatoryDatalist Settings Ende

	//MandatoryDelivery Settings Start
	if (item.equals("MandatoryDelivery")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,45);
	}
	//MandatoryDelivery Settings Ende

	//Verschlüsselung Settings Start
	if (item.equals("UseEncryption")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,46);
	}

	if (item.equals("EncryptionKey")){
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    dBtoXML.storeLockbitAndValue(Locked,Value,47);
	}
	//Verschlüsselung Settings Ende

	// Enterprise Mobile Service URL
	if (item.equals("EMSURL")) {
	    String Locked = parser.getAttributeValue(null,LOCKED);
	    String Value = parser.getAttributeValue(null,VALUE);
	    // This entry is written to the Settings store right away: an existing service record is
	    // updated, or a new SpeechDrive bean is created when none is stored.
	    Settings settings = Settings.getSettings(context);
	    SpeechDrive enterpriseMobileService = settings.getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
	    // A null result from the DAO means no record exists yet, so a new bean is created to carry
	    // the URL.
	    if (enterpriseMobileService == null)
		enterpriseMobileService = new SpeechDrive();
	    enterpriseMobileService.setUrl(Value);
	    settings.getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(enterpriseMobileService);
	}

	// Authority-URL für Active Directory
	if (item.equals("ActiveDirectorySsoAuthorityUrl")) {
	    String Value = parser.getAttributeValue(null,VALUE);
	    // The Active Directory values go only into the passed GlobalSettings object; they take no
	    // Locked attribute and no slot number.
	    globalSettings.setAdAuthorityUrl(Value);
	}

	// Client ID für Active Directory
	if (item.equals("ActiveDirectorySsoClientId")) {
	    String Value = parser.getAttributeValue(null,VALUE);
	    globalSettings.setAdClientId(Value);
	}

	// URL des AD Services
	if (item.equals("ActiveDirectorySsoResource")) {
	    String Value = parser.getAttributeValue(null,VALUE);
	    globalSettings.setAdResourceUrl(Value);
	}
    }

    /**
     * Applies the buffered values after parsing ends, in a fixed order: network share, mobile
     * servers, then authors, worktypes, categories and deliveries. Each list table is rebuilt by
     * deleting all of its rows and inserting them again; no transaction wraps these steps, and
     * each helper opens and closes its own connection.
     */
    private void write_DB_elements(){

	// When not write-enabled, the NetworkShare table is not touched at all, so its current row
	// survives.
	if (NetworkShare_writeenable) {
	    delete_DB_Items("NetworkShare");
	    addNetworkShare();
	}

	//Mobilserver Tabelle beschreiben Start
	ArrayList<MobileServer> listMS;
	listMS = new ArrayList<MobileServer>();

	// Spins without sleeping until db_freigabe() returns true; every database helper below starts
	// the same way and sets db_busy to false in its finally block.
	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	Cursor c = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
	    // The existing rows have to be read before the table is cleared below, since rows that the
	    // XML does not mention are inserted again from this list.
	    c = db.query("MobileServers", null, null, null, null, null, "name");
	    if (c != null) {
		if (c.getCount() > 0) {
		    if (c.getCount() > 0 && c.moveToFirst()) {
			do {
			    MobileServer ms = new MobileServer();
			    ms.setName(c.getString(c.getColumnIndex("name")));
			    ms.setUsername(c.getString(c.getColumnIndex("username")));
			    ms.setPwd(c.getString(c.getColumnIndex("pwd")));
			    ms.setUrl(c.getString(c.getColumnIndex("url")));

			    listMS.add(ms);

			} while (c.moveToNext());
		    }
		}
	    }
	} catch (SQLException e) {
	    // A failed read stops the whole write step with DataBaseException before the MobileServers
	    // table is cleared.
	    throw new DataBaseException(R.string.error_load, e);
	} finally {
	    if (c != null) c.close();
	    if (db != null) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}

	// Every row is deleted here and the merged list is inserted again at the end, so the table
	// ends up with exactly the entries in listMS.
	delete_DB_Items("MobileServers");
	// The _da flags are reset before matching so they show only what the rows just read contain.
	MobileS5_da = false;
	MobileS4_da = false;
	MobileS3_da = false;
	MobileS2_da = false;
	MobileS1_da = false;
	// Matches existing rows by name, accepting both "MobileServer1" and "MobileServer 1". A
	// matched row is overwritten only when the XML entry is writable, and its name is normalised
	// to the form without a space. For example, an old row "MobileServer 2" plus a writable
	// MobileServer2 tag becomes "MobileServer2" with the new URL, username and password.
	for (int i = 0; i < listMS.size(); i++) {
	    MobileServer ms = listMS.get(i);
	    // Unmatched names fall through all five checks, so their rows are inserted again
	    // unchanged.
	    if (ms.getName().equals("MobileServer1") || ms.getName().equals("MobileServer 1")) {
		MobileS1_da = true;
		if (MobileS1_writeenable) {
		    ms.setName("MobileServer1");
		    ms.setUsername(MobileS1_Username);
		    ms.setPwd(MobileS1_Password);
		    ms.setUrl(MobileS1_URL);
		    listMS.set(i, ms);
		}
	    }
	    if (ms.getName().equals("MobileServer2") || ms.getName().equals("MobileServer 2")) {
		MobileS2_da = true;
		if (MobileS2_writeenable) {
		    ms.setName("MobileServer2");
		    ms.setUsername(MobileS2_Username);
		    ms.setPwd(MobileS2_Password);
		    ms.setUrl(MobileS2_URL);
		    listMS.set(i, ms);
		}
	    }
	    if (ms.getName().equals("MobileServer3") || ms.getName().equals("MobileServer 3")) {
		MobileS3_da = true;
		if (MobileS3_writeenable) {
		    ms.setName("MobileServer3");
		    ms.setUsername(MobileS3_Username);
		    ms.setPwd(MobileS3_Password);
		    ms.setUrl(MobileS3_URL);
		    listMS.set(i, ms);
		}
	    }
	    if (ms.getName().equals("MobileServer4") || ms.getName().equals("MobileServer 4")) {
		MobileS4_da = true;
		if (MobileS4_writeenable) {
		    ms.setName("MobileServer4");
		    ms.setUsername(MobileS4_Username);
		    ms.setPwd(MobileS4_Password);
		    ms.setUrl(MobileS4_URL);
		    listMS.set(i, ms);
		}
	    }
	    if (ms.getName().equals("MobileServer5") || ms.getName().equals("MobileServer 5")) {
		MobileS5_da = true;
		if (MobileS5_writeenable) {
		    ms.setName("MobileServer5");
		    ms.setUsername(MobileS5_Username);
		    ms.setPwd(MobileS5_Password);
		    ms.setUrl(MobileS5_URL);
		    listMS.set(i, ms);
		}
	    }
	}

	// A writable XML entry with no matching row is appended as a new row; an entry that is not
	// writable is never added.
	if (!MobileS1_da && MobileS1_writeenable) {
	    MobileServer ms = new MobileServer();
	    ms.setName("MobileServer1");
	    ms.setUsername(MobileS1_Username);
	    ms.setPwd(MobileS1_Password);
	    ms.setUrl(MobileS1_URL);
	    listMS.add(ms);
	}

	if (!MobileS2_da&& MobileS2_writeenable) {
	    MobileServer ms = new MobileServer();
	    ms.setName("MobileServer2");
	    ms.setUsername(MobileS2_Username);
	    ms.setPwd(MobileS2_Password);
	    ms.setUrl(MobileS2_URL);
	    listMS.add(ms);
	}

	if (!MobileS3_da && MobileS3_writeenable) {
	    MobileServer ms = new MobileServer();
	    ms.setName("MobileServer3");
	    ms.setUsername(MobileS3_Username);
	    ms.setPwd(MobileS3_Password);
	    ms.setUrl(MobileS3_URL);
	    listMS.add(ms);
	}

	if (!MobileS4_da && MobileS4_writeenable) {
	    MobileServer ms = new MobileServer();
	    ms.setName("MobileServer4");
	    ms.setUsername(MobileS4_Username);
	    ms.setPwd(MobileS4_Password);
	    ms.setUrl(MobileS4_URL);
	    listMS.add(ms);
	}

	if (!MobileS5_da && MobileS5_writeenable) {
	    MobileServer ms = new MobileServer();
	    ms.setName("MobileServer5");
	    ms.setUsername(MobileS5_Username);
	    ms.setPwd(MobileS5_Password);
	    ms.setUrl(MobileS5_URL);
	    listMS.add(ms);
	}

	// Each insert opens and closes the database on its own; a failure part way through leaves the
	// table with only the rows inserted so far.
	for (MobileServer current : listMS) addMobileServer(current);

	//Mobilserver Tabelle beschreiben Ende


	if (Authors_writeenable){

	    // Without a default in the XML, the position of the previously checked author is carried
	    // over onto the new list.
	    if (Default_Author == null){

		String Default_Autor_Alt = null; //Variable wird verwendet, um den alten Default Autor zu speichern
		// Reads the current rows before the table is cleared, so the old checked position can
		// still be found.
		ArrayList<Autor> listAutoren = getAutors();

		//Default Autor feststellen
		for (int i = 0 ; i<listAutoren.size() ; i++) {
		    // If several rows are checked, the last one wins. The result is a 0-based string, such
		    // as "1" when the second row was checked.
		    if (listAutoren.get(i).getChecked() == true) {
			Default_Autor_Alt = String.valueOf(i);
		    }
		}

		// After clearing, the twenty slots are inserted in order, skipping null or empty ones, and
		// the author at the old checked position is marked, if that slot is filled.
		delete_DB_Items("Autor");
		for (int i = 0; i<=19 ; i++){
		    boolean checked = false; //Setze den gefundenen Default Autor
		    if (String.valueOf(i).equals(Default_Autor_Alt)) checked = true;
		    if (Authors[i] != null && !Authors[i].equals("")) addAutor(Authors[i],checked);
		}

	    }else{
		//Lösche alle Einträge in der DB Tabelle und schreibe die aktualisierten Daten
		delete_DB_Items("Autor");
		// Positions run from 1 to 20 here so they compare directly with the 1-based
		// Default_Author. For example, "3" marks Authors[2] as checked.
		for (int i = 1; i<=20 ; i++){
		    boolean checked = false; //Gespeicherter Wert in Default_Author stimmt überein mit der aktuellen Position
		    // Integer.parseInt runs on every pass, so a non-numeric Default_Author throws
		    // NumberFormatException before any author row is inserted, with the table already
		    // emptied.
		    if (i == Integer.parseInt(Default_Author)) checked = true; //Setze den gefundenen Default Autor
		    if (Authors[i-1] != null && !Authors[i-1].equals("")) addAutor(Authors[i-1],checked);
		}
	    }
	}else if (Default_Author != null && Default_Author_Locked == false) { //Wenn Keine neuen Daten eingetragen sind, aber aber Default_Author nicht null.
	    // Beschreibung: Wenn in der DB ein Default Autor
	    //ausgewählt war oder sich der Default Autor geäusdert hat
	    ArrayList<Autor> listAutoren = getAutors();
	    // Only the checked mark moves: the existing names are inserted again in the order read,
	    // and the row at position Default_Author - 1 is checked; for example "2" checks the second
	    // row.
	    delete_DB_Items("Autor");
	    for (int i = 0; i < listAutoren.size(); i++) {
		Autor autor = listAutoren.get(i);
		boolean checked = false;
		// A Default_Author beyond the number of rows checks no row at all.
		if (i == Integer.parseInt(Default_Author)-1) checked = true; //Setze den gefundenen Default Autor
		addAutor(autor.getName(),checked);
	    }
	}

	// Worktypes follow the same three cases as authors: carry the old default over, apply the XML
	// default by 1-based position, or only move the default mark.
	if (Worktypes_writeenable){

	    if (Default_Worktype == null){

		String Default_Worktype_Alt = null; //Variable wird verwendet, um den alten Default Worktypes zu speichern
		ArrayList<Worktype> listWorktype = getWorktypes();

		//Default Worktype feststellen
		for (int i = 0 ; i<listWorktype.size() ; i++) {
		    if (listWorktype.get(i).getChecked() == true) {
			Default_Worktype_Alt = String.valueOf(i);
		    }
		}
		//Lösche alle Einträge in der DB Tabelle und schreibe die aktualisierten Daten
		delete_DB_Items("Worktype");
		for (int i = 0; i<=19 ; i++){
		    boolean checked = false; //Setze den gefundenen Default Worktype
		    if (String.valueOf(i).equals(Default_Worktype_Alt)) checked = true;
		    if (Worktypes[i] != null && !Worktypes[i].equals("")) addWorktype(Worktypes[i],checked);
		}

	    }else{
		//Lösche alle Einträge in der DB Tabelle und schreibe die aktualisierten Daten
		delete_DB_Items("Worktype");
		for (int i = 1; i<=20 ; i++){
		    boolean checked = false; //Gespeicherter Wert in Default_Worktypes stimmt überein mit der aktuellen Position
		    if (i == Integer.parseInt(Default_Worktype)) checked = true; //Setze den gefundenen Default Worktypes
		    if (Worktypes[i-1] != null && !Worktypes[i-1].equals("")) addWorktype(Worktypes[i-1],checked);
		}
	    }
	}else if (Default_Worktype != null && Default_Worktypes_Locked == false) { //Wenn Keine neuen Daten eingetragen sind, aber aber Default_Worktypes nicht null.
	    // Beschreibung: Wenn in der DB ein Default Worktypes
	    //ausgewählt war oder sich der Default Worktypes geäusdert hat
	    ArrayList<Worktype> listWorktype = getWorktypes();
	    delete_DB_Items("Worktype");
	    for (int i = 0; i < listWorktype.size(); i++) {
		Worktype Worktype = listWorktype.get(i);
		boolean checked = false;
		if (i == Integer.parseInt(Default_Worktype)-1) checked = true; //Setze den gefundenen Default Worktypes
		addWorktype(Worktype.getName(),checked);
	    }
	}

	// Categories follow the same three cases; here the loop runs from 0 and compares i + 1 with
	// the 1-based default.
	if (Catagories_writeenable){

	    if (Default_Catagory == null){

		String Default_Category_Alt = null; //Variable wird verwendet, um den alten Default Categories zu speichern
		ArrayList<Category> listCategory = getCategories();

		//Default Categories feststellen
		for (int i = 0 ; i < listCategory.size() ; i++) {
		    if (listCategory.get(i).getChecked() == true) {
			Default_Category_Alt = String.valueOf(i);
		    }
		}

		delete_DB_Items("Category");
		for (int i = 0; i<=19 ; i++){
		    boolean checked = false; //Setze den gefundenen Default Category
		    if (String.valueOf(i).equals(Default_Category_Alt)) checked = true;
		    if (Categories[i] != null && !Categories[i].equals("")) addCategory(Categories[i],checked);
		}

	    }else {
		delete_DB_Items("Category");
		// With Default_Catagory "4", the entry at index 3, that is Item4, is inserted as checked.
		for (int i = 0; i<20 ; i++){
		    boolean checked = false; //Setze den gefundenen Default Category
		    if ((i+1) == Integer.parseInt(Default_Catagory)) checked = true;
		    if (Categories[i] != null && !Categories[i].equals("")) addCategory(Categories[i],checked);
		}
	    }
	} else if (Default_Catagory != null && Default_Catagories_Locked == false) { //Wenn Keine neuen Daten eingetragen sind, aber aber Default_Category nicht null.
	    // Beschreibung: Wenn in der DB eine Default Category
	    //ausgewählt war oder sich die Default Category geäusdert hat
	    ArrayList<Category> listCategory = getCategories();
	    delete_DB_Items("Category");
	    for (int i = 0; i < listCategory.size(); i++) {
		Category Category = listCategory.get(i);
		boolean checked = false;
		if (i == Integer.parseInt(Default_Catagory)-1) checked = true; //Setze die gefundene Default Category
		addCategory(Category.getName(),checked);
	    }
	}

	// Delivery entries follow the same three cases as categories, with the same i + 1 comparison
	// in the explicit-default branch.
	if (Delivery_writeenable){

	    if (Default_Delivery == null){

		String Default_Delivery_Alt = null; //Variable wird verwendet, um die alte Default Delivery zu speichern
		ArrayList<Delivery> listDelivery = getDelivery();

		//Default Delivery feststellen
		for (int i = 0 ; i < listDelivery.size() ; i++) {
		    if (listDelivery.get(i).getChecked() == true) {
			Default_Delivery_Alt = String.valueOf(i);
		    }
		}

		delete_DB_Items("Delivery");
		for (int i = 0; i<=19 ; i++){
		    boolean checked = false; //Setze die gefundene Default Delivery
		    if (String.valueOf(i).equals(Default_Delivery_Alt)) checked = true;
		    if (Delivery[i] != null && !Delivery[i].equals("")) addDelivery(Delivery[i],checked);
		}

	    }else {
		delete_DB_Items("Delivery");
		for (int i = 0; i < 20; i++) {
		    boolean checked = false;
		    if ((i + 1) == Integer.parseInt(Default_Delivery)) checked = true;
		    if (Delivery[i] != null && !Delivery[i].equals("")) addDelivery(Delivery[i], checked);
		}
	    }

	} else if (Default_Delivery !=  null && Default_Delivery_Locked == false) { //Wenn Keine neuen Daten eingetragen sind, aber aber Default_Delivery nicht null.
	    // Beschreibung: Wenn in der DB eine Default Delivery
	    //ausgewählt war oder sich die Default Delivery geäusdert hat
	    ArrayList<Delivery> listDelivery = getDelivery();
	    delete_DB_Items("Delivery");
	    for (int i = 0; i < listDelivery.size(); i++) {
		Delivery Delivery1 = listDelivery.get(i);
		boolean checked = false;
		if (i == Integer.parseInt(Default_Delivery)-1) checked = true; //Setze die gefundene Default Delivery
		addDelivery(Delivery1.getName(),checked);
	    }
	}
    }

    /**
     * Inserts one NetworkShare row from the buffered fields; it is called only after the table has
     * been cleared, so the table ends up with this single row.
     */
    private void addNetworkShare(){

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
	    ContentValues values = new ContentValues();

	    // The name column is always the constant "NetworkShare"; null fields are put as SQL NULL
	    // by ContentValues.
	    values.put("name", "NetworkShare");
	    values.put("path", NetworkShare_Path);
	    values.put("username", NetworkShare_Username);
	    values.put("pwd", NetworkShare_Password);
	    values.put("subfoldertype", NetworkShare_SubFolderType);

	    // SQLiteDatabase.insert reports a failed insert by returning -1 rather than by throwing,
	    // and that return value is not checked here.
	    db.insert("NetworkShare", null, values);
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.error_save);
	}
	finally{
	    if (db != null) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}

    }

    //MobileServer Start
    private void addMobileServer(MobileServer muser) {

	// Inserts one MobileServers row from the bean's name, username, password and url;
	// write_DB_elements calls it once per merged entry.
	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("name", muser.getName());
	    values.put("username", muser.getUsername());
	    values.put("pwd", muser.getPwd());
	    values.put("url", muser.getUrl());
	    db.insert("MobileServers", null, values);
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.error_save);
	}finally {
	    if ( db != null ) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
    }

    /**
     * Inserts one Autor row with the checked column set to 1 or 0. The method is public, unlike
     * the other insert helpers, and it uses the same wait, open, close and db_busy release.
     */
    public void addAutor(String sAutor, boolean Default_value){

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("name", sAutor);
	    // Stored as 1 or 0, and the readers below take any non-zero value as true.
	    values.put("checked", Default_value ? 1 : 0);
	    db.insert("Autor", null, values);
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_create);
	}finally {
	    if ( db != null ) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
    }

    /**
     * Inserts one Worktype row with the checked column set to 1 or 0, following the same pattern
     * as addAutor.
     */
    private void addWorktype(String sWorktype, boolean Default_value){

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("name", sWorktype);
	    values.put("checked", Default_value ? 1 : 0);
	    db.insert("Worktype", null, values);
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_create);
	}finally {
	    if ( db != null ) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
    }

    /**
     * Inserts one Category row with the checked column set to 1 or 0, following the same pattern
     * as addAutor.
     */
    private void addCategory(String sCategory, boolean Default_value){

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("name", sCategory);
	    values.put("checked", Default_value ? 1 : 0);
	    db.insert("Category", null, values);
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_create);
	}finally {
	    if ( db != null ) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
    }

    /**
     * Inserts one Delivery row with the checked column set to 1 or 0, following the same pattern
     * as addAutor.
     */
    private void addDelivery(String sDelivery, boolean Default_value){

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("name", sDelivery);
	    values.put("checked", Default_value ? 1 : 0);
	    db.insert("Delivery", null, values);
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_create);
	}finally {
	    if ( db != null ) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
    }

    /**
     * Clears a whole table whose name is passed in; it is called only with the fixed table names
     * used in this class.
     */
    private void delete_DB_Items(String Name){

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getWritableDatabase();
	    // A null where clause deletes every row of the table.
	    db.delete(Name, null, null);
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_delete);
	}finally {
	    if ( db != null ) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
    }

    /**
     * Returns all Autor rows as beans in the order the query yields them, since no order is given;
     * an empty table gives an empty list, never null.
     */
    private ArrayList<Autor> getAutors() {

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	ArrayList<Autor> autoren = new ArrayList<Autor>();
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
	    // The rows' order is what the default-position logic in write_DB_elements counts against,
	    // so it relies on this unordered query.
	    Cursor c = db.query("Autor", null, null, null, null, null, null);
	    if (c != null) {
		if (c.getCount() > 0) {
		    if (c.moveToFirst()) {
			do{
			    Autor autor = new Autor();
			    autor.setName(c.getString(c.getColumnIndex("name")));
			    // Any non-zero value in checked counts as the default.
			    autor.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
			    autoren.add(autor);
			} while (c.moveToNext());
		    }
		}
		// The cursor is closed only when the query returned one; if reading a row throws, this
		// line is skipped and the finally block closes only the database.
		c.close();
	    }
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_read);
	} finally {
	    if (db != null) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
	return autoren;
    }

    /**
     * Returns all Worktype rows as beans with name and checked flag, in query order, following the
     * same pattern as getAutors.
     */
    private ArrayList<Worktype> getWorktypes() {

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	ArrayList<Worktype> worktypes = new ArrayList<Worktype>();
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
	    Cursor c = db.query("Worktype", null, null, null, null, null, null);
	    if (c != null) {
		if (c.getCount() > 0) {
		    if (c.moveToFirst()) {
			do{
			    Worktype worktype = new Worktype();
			    worktype.setName(c.getString(c.getColumnIndex("name")));
			    worktype.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
			    worktypes.add(worktype);
			} while (c.moveToNext());
		    }
		}
		c.close();
	    }
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_read);
	} finally {
	    if (db != null) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
	return worktypes;
    }

    /**
     * Returns all Category rows as beans with name and checked flag, in query order, following the
     * same pattern as getAutors.
     */
    private ArrayList<Category> getCategories() {

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	ArrayList<Category> categories = new ArrayList<Category>();
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
	    Cursor c = db.query("Category", null, null, null, null, null, null);
	    if (c != null) {
		if (c.getCount() > 0) {
		    if (c.moveToFirst()) {
			do{
			    Category category = new Category();
			    category.setName(c.getString(c.getColumnIndex("name")));
			    category.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
			    categories.add(category);
			} while (c.moveToNext());
		    }
		}
		c.close();
	    }
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_read);
	} finally {
	    if (db != null) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
	return categories;
    }

    /**
     * Returns all Delivery rows as beans with name and checked flag, in query order, following the
     * same pattern as getAutors.
     */
    private ArrayList<Delivery> getDelivery() {

	while (PhilipsDictationRecorderDB.db_freigabe() == false) {
	}
	SQLiteDatabase db = null;
	ArrayList<Delivery> delivery = new ArrayList<Delivery>();
	try {
	    db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
	    Cursor c = db.query("Delivery", null, null, null, null, null, null);
	    if (c != null) {
		if (c.getCount() > 0) {
		    if (c.moveToFirst()) {
			do{
			    Delivery delivery1 = new Delivery();
			    delivery1.setName(c.getString(c.getColumnIndex("name")));
			    delivery1.setChecked(c.getInt(c.getColumnIndex("checked")) != 0);
			    delivery.add(delivery1);
			} while (c.moveToNext());
		    }
		}
		c.close();
	    }
	} catch (SQLException e) {
	    throw new DataBaseException(R.string.database_beans_error_read);
	} finally {
	    if (db != null) {
		db.close();
		PhilipsDictationRecorderDB.db_busy = false;
	    }
	}
	return delivery;
    }

}
