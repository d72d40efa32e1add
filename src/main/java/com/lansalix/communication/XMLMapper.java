/*
 * Serializes one dictation's metadata, device settings and optional hub data into a UTF-8 XML
 * document written to the caller's stream. toXML emits a fixed sequence of child elements under a
 * single root, each written by writeTagWithText as a start tag, text and end tag.
 * getattachmentfilename rewrites the attachment name into ASCII, and convertBarcodeString turns
 * three characters into numeric references before the barcode is written. When no hub is passed,
 * the hub-only elements are left out, audioformat falls back to MP3 and the language element keeps
 * "en".
 */
package com.lansalix.communication;

import android.content.Context;
import android.util.Xml;

import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.data.Settings;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlSerializer;

public class XMLMapper {
	
	/**
	 * Preconditions: diktat and its category, worktype and author must be non-null because getName
	 * is called on each of them, and attachmentFileName and diktat.bcString must be non-null
	 * because they are converted with toCharArray and replace. The element order below is the
	 * order written to the stream. The stream is never closed here, so the caller keeps ownership
	 * of it.
	 */
	public static void toXML(Context context, Dictation diktat, DictationHub dictationhub, String attachmentFileName, OutputStream outstream, long txsPerDictation) throws IllegalArgumentException, IllegalStateException, IOException{
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(outstream, "UTF-8");
	    // The second argument writes standalone="yes" into the XML declaration.
	    serializer.startDocument("UTF-8", true);
	    
	    serializer.startTag("", "SpeechExecDictation");
	    	serializer.attribute("", "version", Settings.getSettings(context).VERSION);
	    	writeTagWithText(serializer, "format", "AMR");
			
			// Date and time are formatted separately and joined with a literal "T", giving the
			// form yyyy-MM-ddTHH:mm:ss. Both formatters use the device's default time zone, and no
			// zone offset is appended.
			SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm:ss");
			writeTagWithText(serializer, "creationdate", sdfdate.format(diktat.getTimestamp()) + "T" + sdftime.format(diktat.getTimestamp()) );
			
			writeTagWithText(serializer, "comment", diktat.getComment());
			writeTagWithText(serializer, "category", diktat.getCategory().getName());
	    	writeTagWithText(serializer, "worktype", diktat.getWorktype().getName());
	    	writeTagWithText(serializer, "author", diktat.getAutor().getName());
	    	// The custom elements are numbered from 1 while the dictation attributes are indexed
	    	// from 0, so custom1 reads index 0 and custom5 reads index 4.
	    	writeTagWithText(serializer, "custom1", diktat.getAttribute(0));
	    	writeTagWithText(serializer, "custom2", diktat.getAttribute(1));
	    	writeTagWithText(serializer, "custom3", diktat.getAttribute(2));
	    	writeTagWithText(serializer, "custom4", diktat.getAttribute(3));
	    	writeTagWithText(serializer, "custom5", diktat.getAttribute(4));
	    	writeTagWithText(serializer, "filenumber", diktat.getTitle());
	    	// Booleans are written as the literal lowercase strings "true" and "false", here and
	    	// in every later flag element.
	    	writeTagWithText(serializer, "priority", diktat.isPriority() ? "true" : "false");
	    	writeTagWithText(serializer, "deviceid", Settings.getSettings(context).DEVICEID);
	    	writeTagWithText(serializer, "encrypted", (Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings().getEncryptionValidString()) ? "true" : "false");
	    	writeTagWithText(serializer, "sha1Hash", diktat.getSha1Hash());
	    	// fileindex, uploadchunksize and uploadchunkssuccess are fixed values. Of the upload
	    	// elements, only uploadchunkcount comes from the caller, through txsPerDictation.
	    	writeTagWithText(serializer, "fileindex", "0");
	    	writeTagWithText(serializer, "uploadchunkcount", Long.toString(txsPerDictation));
	    	writeTagWithText(serializer, "uploadchunksize", "1048576");
	    	writeTagWithText(serializer, "uploadchunkssuccess", "0");
	    	
	    	// This stays "en" unless the hub branch below replaces it. The value is written later
	    	// as the language element.
	    	String language = "en";
	    	
	    	// The mail, audioformat and authorabbreviation elements are written only when a hub is
	    	// given.
	    	if (dictationhub != null) {
		    	//mailtypist
		    	writeTagWithText(serializer, "mailtypist", dictationhub.getRecipientmail());
		    	//mailauthor
		    	writeTagWithText(serializer, "mailauthor", dictationhub.getAuthormail());	    	
		    	//audioformat
		    	writeTagWithText(serializer, "audioformat", dictationhub.getSoundformat().toString());
		    	//authorabbreviation
		    	writeTagWithText(serializer, "authorabbreviation", dictationhub.getAuthorabbreviation());
		    	// Five hub languages map to two-letter codes. Any other value, including null,
		    	// produces an empty language element.
		    	DictationHub.Language languageObject = dictationhub.getLanguage();
		    	if (languageObject == DictationHub.Language.English) language = "en";
		    	else if (languageObject == DictationHub.Language.German) language = "de";
		    	else if (languageObject == DictationHub.Language.Dutch) language = "nl";
		    	else if (languageObject == DictationHub.Language.French) language = "fr";
		    	else if (languageObject == DictationHub.Language.Spanish) language = "es";
		    	else language = "";
		    	
	    	} else {
	    		// Without a hub, audioformat is the only element of this group that gets written,
	    		// always with MP3.
	    		writeTagWithText(serializer, "audioformat", "MP3");
	    	}
	    	
	    	// These elements, and apn, besmode and storagemode below, are always written empty, so
	    	// each one still appears in the document.
	    	writeTagWithText(serializer, "country", "");
	    	writeTagWithText(serializer, "companyname", "");
	    	writeTagWithText(serializer, "firstname", "");
	    	writeTagWithText(serializer, "surname", "");
	    	writeTagWithText(serializer, "providercountry", Settings.getSettings(context).CARRIERCOUNTRY);
	    	writeTagWithText(serializer, "providername", Settings.getSettings(context).CARRIERNAME);
	    	writeTagWithText(serializer, "devicename", Settings.getSettings(context).DEVICENAME);
	    	writeTagWithText(serializer, "blackberryosversion", Settings.getSettings(context).OSVERSION);
	    	writeTagWithText(serializer, "blackberrylanguage", language);
	    	writeTagWithText(serializer, "apn", "");
	    	writeTagWithText(serializer, "besmode", "");
	    	writeTagWithText(serializer, "storagemode", "");
	    	// The name is first passed through getattachmentfilename, so the element holds only
	    	// ASCII letters, digits, '-', '_' and '.'.
	    	writeTagWithText(serializer, "attachmentfilename", getattachmentfilename(attachmentFileName));
	    	writeTagWithText(serializer, "EOL", (diktat.getfileEOL()) ? "true" : "false");	
	    	
	    	// As with the custom elements, each column's element number is its index plus one, so
	    	// ListColumn10Content reads index 9. Usage follows the same scheme.
	    	writeTagWithText(serializer, "ListColumn1Content", diktat.getListColumnContent(0));
	    	writeTagWithText(serializer, "ListColumn2Content", diktat.getListColumnContent(1));
	    	writeTagWithText(serializer, "ListColumn3Content", diktat.getListColumnContent(2));
	    	writeTagWithText(serializer, "ListColumn4Content", diktat.getListColumnContent(3));
	    	writeTagWithText(serializer, "ListColumn5Content", diktat.getListColumnContent(4));
	    	writeTagWithText(serializer, "ListColumn6Content", diktat.getListColumnContent(5));
	    	writeTagWithText(serializer, "ListColumn7Content", diktat.getListColumnContent(6));
	    	writeTagWithText(serializer, "ListColumn8Content", diktat.getListColumnContent(7));
	    	writeTagWithText(serializer, "ListColumn9Content", diktat.getListColumnContent(8));
	    	writeTagWithText(serializer, "ListColumn10Content", diktat.getListColumnContent(9));
	    	
	    	writeTagWithText(serializer, "ListColumn1Usage", diktat.getListColumnUsage(0));
	    	writeTagWithText(serializer, "ListColumn2Usage", diktat.getListColumnUsage(1));
	    	writeTagWithText(serializer, "ListColumn3Usage", diktat.getListColumnUsage(2));
	    	writeTagWithText(serializer, "ListColumn4Usage", diktat.getListColumnUsage(3));
	    	writeTagWithText(serializer, "ListColumn5Usage", diktat.getListColumnUsage(4));
	    	writeTagWithText(serializer, "ListColumn6Usage", diktat.getListColumnUsage(5));
	    	writeTagWithText(serializer, "ListColumn7Usage", diktat.getListColumnUsage(6));
	    	writeTagWithText(serializer, "ListColumn8Usage", diktat.getListColumnUsage(7));
	    	writeTagWithText(serializer, "ListColumn9Usage", diktat.getListColumnUsage(8));
	    	writeTagWithText(serializer, "ListColumn10Usage", diktat.getListColumnUsage(9));
	    	
	    	// The barcode text is pre-converted by convertBarcodeString before the serializer
	    	// writes it.
	    	writeTagWithText(serializer, "barcode", convertBarcodeString(diktat.bcString));
	    	
	    	// gdpr and marketing appear only with a hub, and they come after the barcode element.
	    	if (dictationhub != null) {
	    		//gdpr
	    		if (!dictationhub.getEUresident()) {
	    			// no EU resident so "no value needed"
					writeTagWithText(serializer, "gdpr", "false");
	    		} else {
	    			// EU resident, so the stored choice is sent
	    			writeTagWithText(serializer, "gdpr", ((dictationhub.getDHgdpr()) ? "true" : "false"));
	    		}
	    		
	    		//marketing
	    		writeTagWithText(serializer, "marketing", ((dictationhub.getDHmarketing()) ? "true" : "false"));
	    	}
	    	
	    // endDocument closes any tags still open and flushes the output, so the caller's stream
	    // holds the complete document once toXML returns.
	    serializer.endTag("", "SpeechExecDictation");
	    serializer.endDocument();
	}
	
	/**
	 * Each character of the input either passes through or is replaced, so the result can be
	 * longer than the input. The initial StringBuilder capacity is only a sizing hint. For
	 * example, "Größe 1.amr" becomes "Groesse_1.amr": ö becomes "oe", ß becomes "ss" and the space
	 * becomes "_".
	 */
	private static String getattachmentfilename(String attachmentfileName) {
		char[] chars = attachmentfileName.toCharArray();
		
		StringBuilder fname = new StringBuilder(attachmentfileName.length());
		
		for (char c: chars) {
			// ASCII letters, digits and - _ . are kept as they are
			if ((c >= 97 && c <= 122) ||
				(c >= 65 && c <= 90) ||
				(c >= 48 && c <= 57) ||
				(c == '-') ||
				(c == '_') ||
				(c == '.')) fname.append(c);
			else {
				// Every other character defaults to "_". The seven checks below overwrite that
				// default only for the German umlauts and ß.
				String r = "_";
				if (c == 'Ä') r = "Ae";
				if (c == 'Ö') r = "Oe";
				if (c == 'Ü') r = "Ue";
				if (c == 'ä') r = "ae";
				if (c == 'ö') r = "oe";
				if (c == 'ü') r = "ue";
				if (c == 'ß') r = "ss";
				fname.append(r);
			}
		}
		
		return fname.toString();
	}
	
	/**
	 * Tags are written with an empty namespace. The text is passed to the serializer unchanged, so
	 * any escaping is left to the serializer.
	 */
	private static void writeTagWithText(XmlSerializer serializer, String tagname, String tagString) throws IllegalArgumentException, IllegalStateException, IOException{
	    serializer.startTag("", tagname);
    	serializer.text(tagString);
    	serializer.endTag("", tagname);
	}

	/**
	 * '&' is replaced first so that the '&' of the inserted references is not replaced again. For
	 * example "a|b<c" becomes "a&#124;b&#60;c".
	 */
	public static String convertBarcodeString(String bcString) {
		return bcString.replace("&", "&#38;").replace("<", "&#60;").replace("|", "&#124;");
	}
}
