/*
 * Promotional screen using the layout for JWD_Device() devices; it fades in a text image and
 * offers two buttons that both go back. Qsg_after_5_files opens it on those devices.
 */
package com.lansalix.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansalix.R;
import com.lansalix.media.audio.VisualizerView;

public class Qsg_start_with_button_air extends Activity {
	
	ImageButton back_ok;
	ImageButton werbung_back;
	private VisualizerView visualizerview;
	private RelativeLayout werbung_layout;
	ImageView werbetext;
	Animation animationfadein;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		setContentView(R.layout.qsg_start_with_button_air);
		
		werbetext = (ImageView) findViewById(R.id.werbe_image_text);
	   	animationfadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		werbetext.startAnimation(animationfadein);
		
		werbung_back = (ImageButton) findViewById(R.id.werbung_back);
		werbung_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				
				}
		});
		
		back_ok = (ImageButton) findViewById(R.id.qsg_start_with_button);
		// Although this is the screen's main button, it behaves exactly like the back button: it
		// only calls onBackPressed.
		back_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();			
				}
		});

	}

}
