/*
 * A list-style screen whose handlers, each taking a View, run settings actions and confirm them
 * with a toast. One writes the settings XML file, one parses XML into the global settings and
 * saves them, and one resets the settings to defaults and saves. The rest only show a toast or go
 * back.
 */
package com.lansalix.communication.xmltools;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

public class XMLTest extends ListActivity {
	private Dictation dicpat;
	
	private SettingsXMLFile settingsXMLFile;

	
	@Override
	protected void onCreate(Bundle icicle) {
		
		
        super.onCreate(icicle);
        
        setContentView(R.layout.xmltest);

		final Intent myIntent = getIntent();
		// getSerializableExtra returns null when the starting Intent has no "dictat" extra.
		dicpat = (Dictation)myIntent.getSerializableExtra("dictat");
		
	}
	
	
	public void writexmlfile(View arg0) {
		settingsXMLFile = new SettingsXMLFile();
		
		try {
			// Failures are only printed, so the toast below appears whether or not the file was
			// written.
			settingsXMLFile.createSettingsXMLFile(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Toast.makeText(this, "Write XML File",
				Toast.LENGTH_SHORT).show();
	}
	
	public void writedbfromxml(View arg0) {
		Toast.makeText(this, "Write DB from XML",
				Toast.LENGTH_SHORT).show();
		

		GlobalSettings gs = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		
		
		XML_PullParser  xmlp = new XML_PullParser();
		
		try {
			// A parse exception is only printed, and the save below still runs, storing whatever
			// the parser had already put into gs.
			xmlp.parseXML(this, gs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(gs);
		
	}
	
	public void writedefaultsettings(View arg0) {
		GlobalSettings gs = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		
		// The reset goes through the static GlobalSettings method; the instance fetched before it
		// is what gets saved afterwards.
		GlobalSettings.setAllSettingsToDefault();
		
		Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(gs);
		
		Toast.makeText(this, "Write Default Settings",
				Toast.LENGTH_SHORT).show();
	}
	
	public void loadcsvfile(View arg0) {
		
		Toast.makeText(this, "GBE Test entfernt",
				Toast.LENGTH_SHORT).show();

	}
	
	public void goback(View arg0) {
		onBackPressed();
	}
	
	public void pollingServer(View arg0) {
		
		Toast.makeText(this, "polling Server",
				Toast.LENGTH_SHORT).show();

	}
}
