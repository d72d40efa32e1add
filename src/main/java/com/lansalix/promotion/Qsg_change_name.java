/*
 * Promotional screen that shows the current file name from DictationActivity.show_left_text and
 * fades in a text image. On devices where JWD_Device() is false, it also embeds a visualizer view
 * and sizes the title bar. Its next button goes back, opens Qsg_action_buttons and finishes
 * itself. The static on_back_pressed flag links the two screens: Qsg_action_buttons sets it, and
 * onResume here consumes it by going back and then clearing it.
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
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.SimpleVisualizerView;

public class Qsg_change_name extends Activity {
	
	private VisualizerView visualizerview;

	ImageButton qsg_next;
	ImageButton werbung_back;
	TextView filename_anzeige;
	/**
	 * Set by Qsg_action_buttons. While it is true, the next onResume closes this screen and clears
	 * it. A new screen starts with it cleared.
	 */
	public static boolean on_back_pressed;
	ImageView werbetext;
	Animation animationfadein;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		// a flag left by an earlier, already closed instance does not close this one
		on_back_pressed = false;
		DictationActivity.fromTabHost = true;
		if (PhilipsTabHost.JWD_Device()) {
				setContentView(R.layout.qsg_change_name_air);


		// Hide the navigation bar.
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
		}else{
			setContentView(R.layout.qsg_change_name);
					    
			   // The visualizer is built in code and added to the placeholder layout. It gets a
			   // copy of the placeholder's layout params, so it follows the same size rules.
			   RelativeLayout layout = (RelativeLayout) findViewById(R.id.visualizerview);
			    visualizerview = new SimpleVisualizerView(this);
			    visualizerview.getView().setLayoutParams(new RelativeLayout.LayoutParams(layout.getLayoutParams()));
			    layout.addView(visualizerview.getView());
			    
			    RelativeLayout.LayoutParams action_bar_height = (RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.titlebar)).getLayoutParams();
			    // The title bar's params are changed in place during onCreate, before the first
			    // layout pass, so its height matches actionBarHeight().
			    action_bar_height.height = PhilipsTabHost.actionBarHeight();
		}
		
		filename_anzeige = (TextView) findViewById(R.id.lefttext);
		filename_anzeige.setText(DictationActivity.show_left_text);
		
		werbetext = (ImageView) findViewById(R.id.werbe_image_text);
	   	animationfadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		werbetext.startAnimation(animationfadein);	     

		werbung_back = (ImageButton) findViewById(R.id.werbung_back);
		werbung_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				
				}
		});
		
		qsg_next = (ImageButton) findViewById(R.id.qsg_2_goback);
		qsg_next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				Intent intent = new Intent().setClass(Qsg_change_name.this, Qsg_action_buttons.class);
				startActivity(intent);
				finish();
				}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after going back, so each time it is set it causes exactly one back
		// navigation.
		if (on_back_pressed) {
			onBackPressed();
			on_back_pressed = false;
		}

	}
}
