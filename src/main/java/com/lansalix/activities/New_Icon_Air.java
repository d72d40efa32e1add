/*
 * Shows a chooser that zooms out from one of three function slots, lets the user assign one of six
 * functions to that slot, stores the result and shrinks back before closing. The slot being edited
 * comes from DictationActivity.selected_pos, and the three slot assignments live in
 * DictationActivity's static func_pos_1..func_pos_3, so this activity and DictationActivity share
 * them directly. Each of the six row listeners swaps the chosen function into the selected slot,
 * persists all three slots through save_function_values and starts the closing shrink. The back
 * key takes a two-pass path through onBackPressed so the shrink plays before the activity really
 * leaves.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

public class New_Icon_Air extends Activity{

	/**
	 * zoomAnimation is picked in onCreate and shrinkAnimation in onBackPressed or
	 * animation_shrink, each by the value of selected_pos; only values 1 to 3 load an animation.
	 */
	Animation zoomAnimation, shrinkAnimation;
	/**
	 * Set only when the back-key shrink has ended, so the next onBackPressed call goes straight to
	 * the default back handling instead of animating again.
	 */
	boolean second_backpressed;
	/**
	 * One row per selectable function; row N assigns function number N to the selected slot.
	 */
	RelativeLayout rel_pos_1, rel_pos_2, rel_pos_3, rel_pos_4, rel_pos_5, rel_pos_6;
	/**
	 * The single view that every zoom and shrink runs on, whichever row was tapped.
	 */
	View animationView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on each creation so the first back press always plays the shrink.
		second_backpressed = false;
		
		setContentView(R.layout.new_icon_air);
		// Sets a static flag on DictationActivity, the screen whose slot state this activity
		// edits.
		DictationActivity.fromTabHost = true;
		
		if (DictationActivity.selected_pos == 1)
			zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_air_pos_1);
		if (DictationActivity.selected_pos == 2)
			zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_air_pos_2);
		if (DictationActivity.selected_pos == 3)
			zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_air_pos_3);
		
		// Kept in a field because onBackPressed and animation_shrink later start the shrink on
		// this same view.
		animationView = findViewById(R.id.choose_animation);
		animationView.startAnimation(zoomAnimation);
		
		rel_pos_1 = (RelativeLayout) findViewById(R.id.rel_pos_1);
		rel_pos_2 = (RelativeLayout) findViewById(R.id.rel_pos_2);
		rel_pos_3 = (RelativeLayout) findViewById(R.id.rel_pos_3);
		rel_pos_4 = (RelativeLayout) findViewById(R.id.rel_pos_4);
		rel_pos_5 = (RelativeLayout) findViewById(R.id.rel_pos_5);
		rel_pos_6 = (RelativeLayout) findViewById(R.id.rel_pos_6);
		
		
		// Tapping the animated view itself closes the chooser without changing or saving any slot.
		findViewById(R.id.choose_animation).setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				animation_shrink(v);
			}
		});
		
		rel_pos_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The three values are captured before any write, because the switch overwrites
				// the selected slot first and the old value is still needed for the swap.
				int temp_func_pos_1 = DictationActivity.func_pos_1;
				int temp_func_pos_2 = DictationActivity.func_pos_2;
				int temp_func_pos_3 = DictationActivity.func_pos_3;
				// The shrink finishes the activity only from its end callback, so the slot update
				// and save below still run in this call.
				animation_shrink(v);
				
				// Swap rule: the selected slot takes the new function, and any other slot that
				// already held it takes the selected slot's old value. Example with slots 2, 4, 6,
				// selected_pos 1 and row 4 tapped: slot 1 becomes 4, slot 2 held 4 so it becomes
				// 2, giving 4, 2, 6. Distinct slots stay distinct, and picking the function a slot
				// already holds leaves every slot as it was.
				switch (DictationActivity.selected_pos) {
					case 1 : DictationActivity.func_pos_1 = 1; 
								if (DictationActivity.func_pos_2 == 1) DictationActivity.func_pos_2 = temp_func_pos_1;
								if (DictationActivity.func_pos_3 == 1) DictationActivity.func_pos_3 = temp_func_pos_1;
								break;
					case 2 : DictationActivity.func_pos_2 = 1;
								if (DictationActivity.func_pos_1 == 1) DictationActivity.func_pos_1 = temp_func_pos_2;
								if (DictationActivity.func_pos_3 == 1) DictationActivity.func_pos_3 = temp_func_pos_2;
								break;
					case 3 : DictationActivity.func_pos_3 = 1;
								if (DictationActivity.func_pos_1 == 1) DictationActivity.func_pos_1 = temp_func_pos_3;
								if (DictationActivity.func_pos_2 == 1) DictationActivity.func_pos_2 = temp_func_pos_3;	
								break;
				}
				// Persists every slot, not just the one edited, so a swapped slot is stored too.
				save_function_values();
			}
		});
		
		rel_pos_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int temp_func_pos_1 = DictationActivity.func_pos_1;
				int temp_func_pos_2 = DictationActivity.func_pos_2;
				int temp_func_pos_3 = DictationActivity.func_pos_3;
				animation_shrink(v);
				
				switch (DictationActivity.selected_pos) {
					// Same swap as row 1, with function number 2.
					case 1 : DictationActivity.func_pos_1 = 2; 
								if (DictationActivity.func_pos_2 == 2) DictationActivity.func_pos_2 = temp_func_pos_1;
								if (DictationActivity.func_pos_3 == 2) DictationActivity.func_pos_3 = temp_func_pos_1;
								break;
					case 2 : DictationActivity.func_pos_2 = 2;
								if (DictationActivity.func_pos_1 == 2) DictationActivity.func_pos_1 = temp_func_pos_2;
								if (DictationActivity.func_pos_3 == 2) DictationActivity.func_pos_3 = temp_func_pos_2;
								break;
					case 3 : DictationActivity.func_pos_3 = 2;
								if (DictationActivity.func_pos_1 == 2) DictationActivity.func_pos_1 = temp_func_pos_3;
								if (DictationActivity.func_pos_2 == 2) DictationActivity.func_pos_2 = temp_func_pos_3;	
								break;
				}
				save_function_values();
			}	
		});
		
		rel_pos_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int temp_func_pos_1 = DictationActivity.func_pos_1;
				int temp_func_pos_2 = DictationActivity.func_pos_2;
				int temp_func_pos_3 = DictationActivity.func_pos_3;
				animation_shrink(v);
				
				switch (DictationActivity.selected_pos) {
					// Same swap as row 1, with function number 3.
					case 1 : DictationActivity.func_pos_1 = 3; 
								if (DictationActivity.func_pos_2 == 3) DictationActivity.func_pos_2 = temp_func_pos_1;
								if (DictationActivity.func_pos_3 == 3) DictationActivity.func_pos_3 = temp_func_pos_1;
								break;
					case 2 : DictationActivity.func_pos_2 = 3;
								if (DictationActivity.func_pos_1 == 3) DictationActivity.func_pos_1 = temp_func_pos_2;
								if (DictationActivity.func_pos_3 == 3) DictationActivity.func_pos_3 = temp_func_pos_2;
								break;
					case 3 : DictationActivity.func_pos_3 = 3;
								if (DictationActivity.func_pos_1 == 3) DictationActivity.func_pos_1 = temp_func_pos_3;
								if (DictationActivity.func_pos_2 == 3) DictationActivity.func_pos_2 = temp_func_pos_3;	
								break;
				}
				save_function_values();
			}
		});
		
		rel_pos_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int temp_func_pos_1 = DictationActivity.func_pos_1;
				int temp_func_pos_2 = DictationActivity.func_pos_2;
				int temp_func_pos_3 = DictationActivity.func_pos_3;
				animation_shrink(v);
				
				switch (DictationActivity.selected_pos) {
					// Same swap as row 1, with function number 4.
					case 1 : DictationActivity.func_pos_1 = 4; 
								if (DictationActivity.func_pos_2 == 4) DictationActivity.func_pos_2 = temp_func_pos_1;
								if (DictationActivity.func_pos_3 == 4) DictationActivity.func_pos_3 = temp_func_pos_1;
								break;
					case 2 : DictationActivity.func_pos_2 = 4;
								if (DictationActivity.func_pos_1 == 4) DictationActivity.func_pos_1 = temp_func_pos_2;
								if (DictationActivity.func_pos_3 == 4) DictationActivity.func_pos_3 = temp_func_pos_2;
								break;
					case 3 : DictationActivity.func_pos_3 = 4;
								if (DictationActivity.func_pos_1 == 4) DictationActivity.func_pos_1 = temp_func_pos_3;
								if (DictationActivity.func_pos_2 == 4) DictationActivity.func_pos_2 = temp_func_pos_3;	
								break;
				}
				save_function_values();
			}
		});
		
		rel_pos_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int temp_func_pos_1 = DictationActivity.func_pos_1;
				int temp_func_pos_2 = DictationActivity.func_pos_2;
				int temp_func_pos_3 = DictationActivity.func_pos_3;
				animation_shrink(v);
				
				switch (DictationActivity.selected_pos) {
					// Same swap as row 1, with function number 5.
					case 1 : DictationActivity.func_pos_1 = 5; 
								if (DictationActivity.func_pos_2 == 5) DictationActivity.func_pos_2 = temp_func_pos_1;
								if (DictationActivity.func_pos_3 == 5) DictationActivity.func_pos_3 = temp_func_pos_1;
								break;
					case 2 : DictationActivity.func_pos_2 = 5;
								if (DictationActivity.func_pos_1 == 5) DictationActivity.func_pos_1 = temp_func_pos_2;
								if (DictationActivity.func_pos_3 == 5) DictationActivity.func_pos_3 = temp_func_pos_2;
								break;
					case 3 : DictationActivity.func_pos_3 = 5;
								if (DictationActivity.func_pos_1 == 5) DictationActivity.func_pos_1 = temp_func_pos_3;
								if (DictationActivity.func_pos_2 == 5) DictationActivity.func_pos_2 = temp_func_pos_3;	
								break;
				}
				save_function_values();
			}
		});
		
		rel_pos_6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int temp_func_pos_1 = DictationActivity.func_pos_1;
				int temp_func_pos_2 = DictationActivity.func_pos_2;
				int temp_func_pos_3 = DictationActivity.func_pos_3;
				animation_shrink(v);
				
				switch (DictationActivity.selected_pos) {
					// Same swap as row 1, with function number 6.
					case 1 : DictationActivity.func_pos_1 = 6; 
								if (DictationActivity.func_pos_2 == 6) DictationActivity.func_pos_2 = temp_func_pos_1;
								if (DictationActivity.func_pos_3 == 6) DictationActivity.func_pos_3 = temp_func_pos_1;
								break;
					case 2 : DictationActivity.func_pos_2 = 6;
								if (DictationActivity.func_pos_1 == 6) DictationActivity.func_pos_1 = temp_func_pos_2;
								if (DictationActivity.func_pos_3 == 6) DictationActivity.func_pos_3 = temp_func_pos_2;
								break;
					case 3 : DictationActivity.func_pos_3 = 6;
								if (DictationActivity.func_pos_1 == 6) DictationActivity.func_pos_1 = temp_func_pos_3;
								if (DictationActivity.func_pos_2 == 6) DictationActivity.func_pos_2 = temp_func_pos_3;	
								break;
				}
				save_function_values();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Second pass, reached from the shrink's end callback: hand off to the default back
		// behaviour, which closes the activity.
		if (second_backpressed) {
			super.onBackPressed();
			return;
		}
			
		// Stores the current slots before leaving, so leaving by back keeps the same values as
		// leaving through a row.
		save_function_values();
		
		if (DictationActivity.selected_pos == 1)
			shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_air_pos_1);
		if (DictationActivity.selected_pos == 2)
			shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_air_pos_2);
		if (DictationActivity.selected_pos == 3)
			shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_air_pos_3);
		
		// A fresh animation and listener are built on each first-pass press, so another back press
		// during the shrink restarts it on the same view.
		shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationStart(Animation arg0) {	}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {	}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The flag must be set before the call, or onBackPressed would take the first pass
				// again and animate without end.
				second_backpressed = true;
				onBackPressed();
			}
		});
		animationView.startAnimation(shrinkAnimation);
	}
	
	/**
	 * Closing path for taps: plays the shrink that matches selected_pos on animationView, whatever
	 * view was passed in, and finishes when it ends; vw only supplies the Context for loading.
	 */
	void animation_shrink(View vw) {
		if (DictationActivity.selected_pos == 1)
			shrinkAnimation = AnimationUtils.loadAnimation(vw.getContext(), R.anim.shrink_air_pos_1);
		if (DictationActivity.selected_pos == 2)
			shrinkAnimation = AnimationUtils.loadAnimation(vw.getContext(), R.anim.shrink_air_pos_2);
		if (DictationActivity.selected_pos == 3)
			shrinkAnimation = AnimationUtils.loadAnimation(vw.getContext(), R.anim.shrink_air_pos_3);
		
		shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {		
		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation arg0) {
			finish();
			// Zero resource ids turn off the window's own closing transition, so the shrink is the
			// only visible exit.
			overridePendingTransition(0, 0);
			}
		});
		animationView.startAnimation(shrinkAnimation);
	}
	
	/**
	 * Writes the three static slot values through GlobalSettings' static setters, then hands the
	 * object loaded from the settings DAO back to saveGlobalSettings.
	 */
	void save_function_values() {
		GlobalSettings globalSettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		GlobalSettings.setFunction_pos_1(DictationActivity.func_pos_1);
		GlobalSettings.setFunction_pos_2(DictationActivity.func_pos_2);
		GlobalSettings.setFunction_pos_3(DictationActivity.func_pos_3);
		Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
	}
}
