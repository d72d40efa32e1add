/*
 * Promotional screen that leads to the first recording, in two forms. On devices where
 * JWD_Device() is false, it shows a record toggle; pressing it goes back and sets the static
 * start_record flag. On JWD_Device() devices, a background thread polls a hardware slider every
 * 100 ms and mirrors its position in four icons. Once the slider has been at the stop position and
 * later reaches record, the screen goes back and sets start_record_air and
 * Keys.fromQuckstartguide. The thread starts in onResume and is interrupted in onStop, so it runs
 * only while the screen is visible.
 */
package com.lansalix.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.Keys;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.SimpleVisualizerView;
import com.bramero.slidekey.SlideKey;

public class Qsg_first_recording extends Activity {
	
	private VisualizerView visualizerview;

	private ToggleButton record;
	ImageButton werbung_back;
	private RelativeLayout werbung_layout;

	ImageView werbetext;
	Animation animationfadein;
	/**
	 * Slider position from the last recognised reading of the polling thread. All four flags are
	 * false before the first such reading, and exactly one is true after it. They are written on
	 * the polling thread and read in the UI runnables it posts.
	 */
	private boolean test_slider_F1;
	private boolean test_slider_F2;
	private boolean test_slider_F3;
	private boolean test_slider_F4;
	/**
	 * Set when the slider reaches the stop position and cleared only when the record position then
	 * triggers the start. Moving through other positions in between leaves it set.
	 */
	private boolean start_record_from_stop;
	/**
	 * Non-null while a polling thread is running. onResume starts a thread only when this is null,
	 * and onStop clears it. As a result, resuming after a stop starts a fresh thread, while
	 * repeated resumes without a stop do not start a second one.
	 */
	private Thread sliderThread = null;
	private ImageView sliderpos1, 
					  sliderpos2, 
					  sliderpos3,
					  sliderpos4;
	private LinearLayout sliderview;
    public static boolean start_record;
	public static boolean start_record_air;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		DictationActivity.fromTabHost = true;
		if (PhilipsTabHost.JWD_Device()) {
				start_record_from_stop = false;
				setContentView(R.layout.qsg_first_recording_air);
				sliderview = (LinearLayout) findViewById(R.id.sliderview);
				sliderpos1 = (ImageView) findViewById(R.id.sliderpos1);
		        sliderpos2 = (ImageView) findViewById(R.id.sliderpos2);
		        sliderpos3 = (ImageView) findViewById(R.id.sliderpos3);
		        sliderpos4 = (ImageView) findViewById(R.id.sliderpos4);
		        // Before the first reading, the stop icon is the one shown as active.
		        sliderpos2.setBackgroundResource(R.drawable.icn_stop_active);
		
		werbung_layout = (RelativeLayout) findViewById(R.id.werbetext);
		werbetext = (ImageView) findViewById(R.id.werbe_image_text);
	   	animationfadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		werbetext.startAnimation(animationfadein);	  
		sliderview.startAnimation(animationfadein);	
		werbung_back = (ImageButton) findViewById(R.id.werbung_back);
		werbung_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
				}
		});
		}else{
			setContentView(R.layout.qsg_first_recording);
			
			werbung_layout = (RelativeLayout) findViewById(R.id.werbetext);
			werbetext = (ImageView) findViewById(R.id.werbe_image_text);
		   	animationfadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			werbetext.startAnimation(animationfadein);	     

			werbung_back = (ImageButton) findViewById(R.id.werbung_back);
			werbung_back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onBackPressed();
					}
			});
			
		    record = (ToggleButton) findViewById(R.id.recordbutton);
		    record.startAnimation(animationfadein);
			record.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					 onBackPressed();
					 // The flag is set after onBackPressed, but finishing does not end this
					 // handler, so the flag is still raised for other code to read.
					 start_record=true;
					}
			});
			
			   RelativeLayout layout = (RelativeLayout) findViewById(R.id.visualizerview);
			    visualizerview = new SimpleVisualizerView(this);
			    visualizerview.getView().setLayoutParams(new RelativeLayout.LayoutParams(layout.getLayoutParams()));
			    layout.addView(visualizerview.getView());
			    
			    RelativeLayout.LayoutParams action_bar_height = (RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.titlebar)).getLayoutParams();
			    action_bar_height.height = PhilipsTabHost.actionBarHeight();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (PhilipsTabHost.JWD_Device()) {
			if (sliderThread == null) {
				sliderthread();
			}
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (PhilipsTabHost.JWD_Device()) {
			if (sliderThread != null){
				// The interrupt wakes the thread from its sleep with InterruptedException, which
				// ends its loop. Nulling the field lets the next onResume start a new thread.
				sliderThread.interrupt();
				sliderThread = null;
			}
		}
	}
	
	// Polls the hardware slider and mirrors its position in the slider icons
	public void sliderthread() {
		sliderThread = new Thread(new Runnable() {
			public void run(){
				try {
					while (true) {
						// Polls ten times a second. An interrupt sent between sleeps is still
						// caught here, because the next sleep call throws at once.
						Thread.sleep(100);
						switch (SlideKey.getSliderState()) {
						case 131:
							//F1					    						
							test_slider_F1 = true;
							test_slider_F2 = false;
							test_slider_F3 = false;
							test_slider_F4 = false;
							break;
						case 132:
							//F2						  
							test_slider_F2 = true;
						    test_slider_F1 = false;
						    test_slider_F3 = false;
						    test_slider_F4 = false;
							break;
						case 133:
							//F3						  
							test_slider_F3 = true;
							test_slider_F1 = false;
							test_slider_F2 = false;
							test_slider_F4 = false;
							
							start_record_from_stop=true;
							break;
						case 134:
							//F4
							test_slider_F4 = true;
							test_slider_F1 = false;
							test_slider_F2 = false;
							test_slider_F3 = false;
							break;
						// Any other reading leaves the previous flags unchanged, so the icons keep
						// showing the last recognised position.
						default:
							break;
						}
						// Icon changes must run on the UI thread. The runnable reads the flags
						// when it runs, which may be after the next poll has already changed them.
						runOnUiThread(new Runnable() {
							public void run() {
								
								if (test_slider_F1 == true) {
									sliderpos4.setBackgroundResource(R.drawable.icn_rewind_active);
									sliderpos2.setBackgroundResource(R.drawable.icn_stop);	
									sliderpos3.setBackgroundResource(R.drawable.icn_play);
									sliderpos1.setBackgroundResource(R.drawable.icn_record);
								}
								if (test_slider_F2) {
									sliderpos3.setBackgroundResource(R.drawable.icn_play_active);	
									sliderpos1.setBackgroundResource(R.drawable.icn_record);
									sliderpos2.setBackgroundResource(R.drawable.icn_stop);
									sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
								}
								if (test_slider_F3) {
									sliderpos2.setBackgroundResource(R.drawable.icn_stop_active);
									sliderpos1.setBackgroundResource(R.drawable.icn_record);
									sliderpos3.setBackgroundResource(R.drawable.icn_play);	
									sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
								}	
								if (test_slider_F4) {
									sliderpos1.setBackgroundResource(R.drawable.icn_record_active);				
									sliderpos2.setBackgroundResource(R.drawable.icn_stop);
									sliderpos3.setBackgroundResource(R.drawable.icn_play);	
									sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
									
									// Slider moved from stop to record: start recording
									if (start_record_from_stop  == true ) {
										onBackPressed();
										// Clearing the flag stops later polls that still report
										// the record position from triggering the start again.
										start_record_from_stop=false;
										Keys.fromQuckstartguide = true;
										start_record_air = true;
									}
								}
							}
						});
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "sliderActivity");

		sliderThread.start();
	}
}
