/*
 * Full-screen chooser that puts one of eight functions, numbered 1 to 8, into the slot named by
 * DictationActivity.selected_pos, among the three slots held in DictationActivity.func_pos_1 to
 * func_pos_3. It plays a slot-specific zoom animation on open. Tapping a choice rewrites the slot
 * values, swapping with any slot that already held the chosen function, and stores them through
 * save_function_values, while animation_shrink plays the matching shrink animation and finishes
 * the activity when it ends. Tapping the animated view closes it without a change. A back press
 * saves, shrinks, and only then lets the default back handling run, with second_backpressed
 * telling the two passes apart.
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

public class New_Icon extends Activity {

	/**
	 * One tappable layout per function; the digit in each name is the function number its listener
	 * writes into the selected slot.
	 */
	RelativeLayout rel_pos_1, rel_pos_2, rel_pos_3, rel_pos_4, rel_pos_5, rel_pos_6, rel_pos_7, rel_pos_8;
	/**
	 * Both are chosen by selected slot; shrinkAnimation is reloaded by each closing path right
	 * before it starts.
	 */
	Animation zoomAnimation, shrinkAnimation;
	View animationView;
	/**
	 * False on the first back press, which runs the shrink animation; set true when that animation
	 * ends so the repeated onBackPressed reaches the default handling.
	 */
	boolean second_backpressed;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		second_backpressed = false;
		setContentView(R.layout.new_icon);
		DictationActivity.fromTabHost = true;

		/************** Animation setting *******************/
		if (DictationActivity.selected_pos == 1)
			zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_newicon_pos_1);
		if (DictationActivity.selected_pos == 2)
			zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_newicon_pos_2);
		if (DictationActivity.selected_pos == 3)
			zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_newicon_pos_3);
		// zoomAnimation is whichever of the three resources matched selected_pos; the values 1, 2
		// and 3 are the ones handled above.
		animationView = findViewById(R.id.choose_animation);
		animationView.startAnimation(zoomAnimation);

		rel_pos_1 = (RelativeLayout) findViewById(R.id.rel_pos_1);
		rel_pos_2 = (RelativeLayout) findViewById(R.id.rel_pos_2);
		rel_pos_3 = (RelativeLayout) findViewById(R.id.rel_pos_3);
		rel_pos_4 = (RelativeLayout) findViewById(R.id.rel_pos_4);
		rel_pos_5 = (RelativeLayout) findViewById(R.id.rel_pos_5);
		rel_pos_6 = (RelativeLayout) findViewById(R.id.rel_pos_6);
		rel_pos_7 = (RelativeLayout) findViewById(R.id.rel_pos_7);
		rel_pos_8 = (RelativeLayout) findViewById(R.id.rel_pos_8);

		// Tapping the animated view closes the screen with the shrink animation and leaves the
		// slots as they are.
		findViewById(R.id.choose_animation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animation_shrink(v);
			}
		});

		// Each choice puts its function into the selected slot; another slot that
		// already held that function takes over the slot's previous function.
		rel_pos_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked example: slots 1, 4, 7 with selected_pos 2; choosing function 1 sets
				// func_pos_2 to 1, then func_pos_1 held 1 so it takes temp_pos_2 = 4, giving 4, 1,
				// 7.
				int n_temp = 1;
				// The snapshots are taken before the switch because the selected slot is
				// overwritten first, and its old value is what the displaced slot must receive.
				int temp_pos_1 = DictationActivity.func_pos_1;
				int temp_pos_2 = DictationActivity.func_pos_2;
				int temp_pos_3 = DictationActivity.func_pos_3;

				// The shrink animation only starts here; the slot update and save below complete
				// within this same call, before finish() runs at the animation's end.
				animation_shrink(v);
				// A selected_pos outside 1 to 3 matches no case, so the slots keep their values,
				// though they are still saved below.
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					// When the chosen function is already in the selected slot, nothing else holds
					// it and these checks change nothing.
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				// Writes all three slots on every choice, whether or not any of them moved.
				save_function_values();
			}
		});

		// Function 2: the same snapshot, swap and save as for function 1.
		rel_pos_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n_temp = 2;
				final int temp_pos_1 = DictationActivity.func_pos_1;
				final int temp_pos_2 = DictationActivity.func_pos_2;
				final int temp_pos_3 = DictationActivity.func_pos_3;

				animation_shrink(v);
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				save_function_values();
			}
		});

		rel_pos_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n_temp = 3;
				final int temp_pos_1 = DictationActivity.func_pos_1;
				final int temp_pos_2 = DictationActivity.func_pos_2;
				final int temp_pos_3 = DictationActivity.func_pos_3;

				animation_shrink(v);
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				save_function_values();
			}
		});

		// Function 4: identical steps, only the number written differs.
		rel_pos_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n_temp = 4;
				final int temp_pos_1 = DictationActivity.func_pos_1;
				final int temp_pos_2 = DictationActivity.func_pos_2;
				final int temp_pos_3 = DictationActivity.func_pos_3;

				animation_shrink(v);
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				save_function_values();
			}
		});

		rel_pos_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n_temp = 5;
				final int temp_pos_1 = DictationActivity.func_pos_1;
				final int temp_pos_2 = DictationActivity.func_pos_2;
				final int temp_pos_3 = DictationActivity.func_pos_3;

				animation_shrink(v);
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				save_function_values();
			}
		});

		// Function 6: identical steps with its own number.
		rel_pos_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n_temp = 6;
				final int temp_pos_1 = DictationActivity.func_pos_1;
				final int temp_pos_2 = DictationActivity.func_pos_2;
				final int temp_pos_3 = DictationActivity.func_pos_3;

				animation_shrink(v);
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				save_function_values();
			}
		});

		rel_pos_7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n_temp = 7;
				final int temp_pos_1 = DictationActivity.func_pos_1;
				final int temp_pos_2 = DictationActivity.func_pos_2;
				final int temp_pos_3 = DictationActivity.func_pos_3;

				animation_shrink(v);
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				save_function_values();
			}
		});

		// Function 8, the last choice: identical steps with its own number.
		rel_pos_8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int n_temp = 8;
				final int temp_pos_1 = DictationActivity.func_pos_1;
				final int temp_pos_2 = DictationActivity.func_pos_2;
				final int temp_pos_3 = DictationActivity.func_pos_3;

				animation_shrink(v);
				switch (DictationActivity.selected_pos) {
				case 1:
					DictationActivity.func_pos_1 = n_temp;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_1;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_1;
					break;
				case 2:
					DictationActivity.func_pos_2 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_2;
					if (DictationActivity.func_pos_3 == n_temp)
						DictationActivity.func_pos_3 = temp_pos_2;
					break;
				case 3:
					DictationActivity.func_pos_3 = n_temp;
					if (DictationActivity.func_pos_1 == n_temp)
						DictationActivity.func_pos_1 = temp_pos_3;
					if (DictationActivity.func_pos_2 == n_temp)
						DictationActivity.func_pos_2 = temp_pos_3;
					break;
				}
				save_function_values();
			}
		});

	}

	/****************** BACK PRESS ON NEW ICON *************************************/

	@Override
	public void onBackPressed() {
		// Second pass, reached from the shrink animation's end callback: run the default back
		// handling.
		if (second_backpressed == true)
			super.onBackPressed();
		else {
			// The slots are stored right away, before the shrink animation begins.
			save_function_values();
			if (DictationActivity.selected_pos == 1)
				shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_newicon_pos_1);
			if (DictationActivity.selected_pos == 2)
				shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_newicon_pos_2);
			if (DictationActivity.selected_pos == 3)
				shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_newicon_pos_3);

			// When the shrink ends, the flag flips and onBackPressed runs again, this time taking
			// the default path.
			shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					second_backpressed = true;
					onBackPressed();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			// A back press during this animation takes this branch again, since the flag is still
			// false, and restarts the shrink.
			animationView.startAnimation(shrinkAnimation);
		}
	}

	/******************* ANIMATION FUNCTION *************************************/

	void animation_shrink(View v) {
		// Loads the shrink resource that mirrors the zoom played on open for the same slot.
		if (DictationActivity.selected_pos == 1)
			shrinkAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_newicon_pos_1);
		if (DictationActivity.selected_pos == 2)
			shrinkAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_newicon_pos_2);
		if (DictationActivity.selected_pos == 3)
			shrinkAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_newicon_pos_3);

		shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
			// Finishing only at the end lets the shrink play out fully;
			// overridePendingTransition(0, 0) turns off the window transition so the custom
			// animation is the only one seen.
			public void onAnimationEnd(Animation animation) {
				finish();
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		animationView.startAnimation(shrinkAnimation);
	}

	/********* Variable change save **************/

	void save_function_values() {
		// The three slot values go through GlobalSettings' static setters, and the settings object
		// fetched here is then passed to saveGlobalSettings.
		GlobalSettings settings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		GlobalSettings.setFunction_pos_1(DictationActivity.func_pos_1);
		GlobalSettings.setFunction_pos_2(DictationActivity.func_pos_2);
		GlobalSettings.setFunction_pos_3(DictationActivity.func_pos_3);
		Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(settings);
	}
}
