/*
 * Shows one of seven promotional pictures in rotation and offers three exits: back, a video
 * matched to the picture, or the trial run screen. The rotation counter is static, so it carries
 * over between launches of this screen within the process. onCreate reads the counter and then
 * advances it. selected_picture keeps this instance's picture for the video button after the
 * shared counter has moved on.
 */
package com.lansalix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansalix.R;
import com.lansalix.activities.settings.SpeechliveActivity;

public class Popup extends Activity {
	
	private Button popup_back;
	private Button show_video;
	private Button test_trialrun;
	int selected_picture;
	private ImageView selectbild;
	// Picture shown next; cycles through 1..7 across popup launches
	private static int bild_auswahl = 1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		setContentView(R.layout.popup);
		
		selectbild = (ImageView) findViewById(R.id.bild_popup);
		
		// Read before the counter is advanced below, and the video handler uses this copy rather
		// than bild_auswahl.
		selected_picture = bild_auswahl;
		if(bild_auswahl ==1){
		selectbild.setBackgroundResource(R.drawable.popup_1);
		}
		if(bild_auswahl ==2){
			selectbild.setBackgroundResource(R.drawable.popup_2);
		}
		if(bild_auswahl ==3){
			selectbild.setBackgroundResource(R.drawable.popup_3);
		}
		if(bild_auswahl ==4){
			selectbild.setBackgroundResource(R.drawable.popup_4);
		}
		if(bild_auswahl ==5){
			selectbild.setBackgroundResource(R.drawable.popup_5);
		}
		if(bild_auswahl ==6){
			selectbild.setBackgroundResource(R.drawable.popup_6);
		}
		if(bild_auswahl ==7){
			selectbild.setBackgroundResource(R.drawable.popup_7);
		}
		
		// Wraps after 7: a counter of 7 becomes 8 and is reset to 1, so launches show pictures 1
		// through 7 and then start over.
		bild_auswahl++;
		
		if(bild_auswahl ==8){
		bild_auswahl = 1;
		}

		popup_back = (Button) findViewById(R.id.popup_goback);
		popup_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//show video
		show_video = (Button) findViewById(R.id.show_video);
		show_video.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent("android.intent.action.VIEW");
				  // Pictures 1 and 7 map to the first video, 2, 4 and 5 to the second, and 3 and 6
				  // to the third, so every value from 1 to 7 gets a link before the intent starts.
				  if(selected_picture ==1 || selected_picture ==7){
				  i.setData(Uri.parse(getString(R.string.qsg_action_video_1))); }
				  if(selected_picture ==2 || selected_picture ==4 || selected_picture ==5){
						  i.setData(Uri.parse(getString(R.string.qsg_action_video_2))); }
				  if(selected_picture ==3 || selected_picture ==6){
				  i.setData(Uri.parse(getString(R.string.qsg_action_video_3))); }
				    startActivity(i);    
				    // Finishing here means that returning from the video skips this popup.
				    finish();
				
			}
		});
		
		//test trialrun
		test_trialrun = (Button) findViewById(R.id.test_trialrun);
		test_trialrun.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				final Bundle bundle = new Bundle();
				bundle.putInt("id", 2);
				
				final Intent intent = new Intent(Popup.this.getApplication(), SpeechliveActivity.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				
			}
		});

	}

}
