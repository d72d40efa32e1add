/*
 * Edits the predefined email address, subject and body. onCreate fills three text fields from
 * static GlobalSettings getters and fetches a GlobalSettings object through the DAO. Save writes
 * the field texts back through the static setters, passes that fetched object to
 * saveGlobalSettings and closes the screen.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

public class Emailtemplate  extends Activity {

	public EditText predefineEmail;
	public EditText predefineSubject;
	public EditText predefineBody;
	public Button save;
	/**
	 * Fetched once in onCreate and passed unchanged to saveGlobalSettings when Save is pressed.
	 */
	GlobalSettings globalstting;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.emailtemplate2);
		setContentView(R.layout.predefineemailtemplate);

		/* Get the Button reference */
		save = (Button) findViewById(R.id.btn_save);
		predefineEmail = (EditText) findViewById(R.id.predefineEmail);
		predefineSubject =(EditText) findViewById(R.id.predefineSubject);
		predefineBody =(EditText) findViewById(R.id.predefineBody);
		
		// The initial texts come from static GlobalSettings getters, not from the globalstting
		// instance.
		predefineEmail.setText(GlobalSettings.getpredefineEmail());
		predefineSubject.setText(GlobalSettings.getpredefineSubject());
		predefineBody.setText(GlobalSettings.getpredefineBody());
		/* Get the GlobalSetting object */
		globalstting = Settings.getSettings(Emailtemplate.this).getGlobalSettingsDAO().getGlobalSettings();

		/* Register the onClick listener */
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/* set the email */
				GlobalSettings.setpredefineEmail(predefineEmail.getText().toString());

				/* Set the predefine Subject */
				GlobalSettings.setpredefineSubject(predefineSubject.getText().toString());
				/* Set the predefine Body */
				GlobalSettings.setpredefineBody(predefineBody.getText().toString());

				/* Save it to database */
				Settings.getSettings(Emailtemplate.this).getGlobalSettingsDAO().saveGlobalSettings(globalstting);

				// Finishing after the save returns the user to the previous screen.
				Emailtemplate.this.finish();
			}
		});
	}

}
