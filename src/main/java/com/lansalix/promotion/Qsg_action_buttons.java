/*
 * Promotional screen with four action buttons, each of which closes the screen and raises the
 * matching public static flag for other code to act on. This class only ever sets those flags to
 * true. On opening, it tells Qsg_change_name to close itself the next time that screen resumes. On
 * JWD_Device() devices it uses an alternate layout with the navigation bar hidden.
 */
package com.lansalix.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;

public class Qsg_action_buttons extends Activity {
	
	ImageButton new_file;
	ImageButton edit;
	ImageButton share;
	ImageButton barcode;
	ImageButton werbung_back;
	public static boolean action_new_file;
	public static boolean action_edit;
	public static boolean action_share;
	public static boolean action_barcode;
	ImageView werbetext;
	Animation animationfadein;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		if (PhilipsTabHost.JWD_Device()) {
				setContentView(R.layout.qsg_action_buttons_air);


		// Hide the navigation bar.
		View decorView = getWindow().getDecorView();
		// Sticky immersive mode hides the navigation bar and lets a swipe show it only briefly.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
		}else{
			setContentView(R.layout.qsg_action_buttons);

		}
		
		// Qsg_change_name checks this flag in onResume and goes back, so returning from here does
		// not land on the name screen.
		Qsg_change_name.on_back_pressed = true;
		
		werbetext = (ImageView) findViewById(R.id.werbe_image_text);
	   	animationfadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		werbetext.startAnimation(animationfadein);	     

		werbung_back = (ImageButton) findViewById(R.id.werbung_back);
		werbung_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				
				}
		});
		
		new_file = (ImageButton) findViewById(R.id.dictation_new_eol);
		new_file.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				// The flag is set after onBackPressed, but finishing the activity does not stop
				// this handler, so the flag is still raised. The other three buttons follow the
				// same order.
				action_new_file =true;
				}
		});
		
		edit = (ImageButton) findViewById(R.id.button_pos_1);
		edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				action_edit =true;
				}
		});
		
		share = (ImageButton) findViewById(R.id.button_pos_2);
		share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				action_share =true;
				}
		});
		
		barcode = (ImageButton) findViewById(R.id.button_pos_3);
		barcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				action_barcode =true;
				}
		});
	}
}
