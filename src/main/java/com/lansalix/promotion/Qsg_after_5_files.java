/*
 * Promotional screen with a fading text image and two buttons, both of which leave it. The layout
 * depends on the JWD_Device() check. On those devices the main button first opens
 * Qsg_start_with_button_air and finishes this screen. On other devices it only goes back.
 */
package com.lansalix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.media.audio.VisualizerView;

public class Qsg_after_5_files extends Activity {
	
	ImageButton back_5_files;
	ImageButton werbung_back;
	private VisualizerView visualizerview;
	private RelativeLayout werbung_layout;
	ImageView werbetext;
	Animation animationfadein;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		if (PhilipsTabHost.JWD_Device()) {
				setContentView(R.layout.qsg_after_5_files_air);
		}else{
			setContentView(R.layout.qsg_after_5_files);
		}
		
		werbetext = (ImageView) findViewById(R.id.werbe_image_text);
	   	animationfadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		werbetext.startAnimation(animationfadein);
		
		werbung_back = (ImageButton) findViewById(R.id.werbung_back);
		werbung_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				
				}
		});
		
		back_5_files = (ImageButton) findViewById(R.id.qsg_5_files_goback);
		back_5_files.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (PhilipsTabHost.JWD_Device()) {
					// Opens the follow-up screen. The onBackPressed call that comes after still
					// runs, because neither startActivity nor finish returns early from this
					// handler.
					Intent intent = new Intent().setClass(Qsg_after_5_files.this, Qsg_start_with_button_air.class);
					startActivity(intent);
					finish();
					
				}
				
				onBackPressed();
				}
		});
		

	}

}
