/*
 * Shows an overlay where the user picks one of three edit modes, animating it in and out from one
 * of three screen positions. The position comes from the static DictationActivity.selected_pos (1,
 * 2 or 3), which picks matching zoom and shrink animation resources. onCreate plays the zoom on
 * the choose_editmode view and wires the background and three buttons. Every exit first plays a
 * shrink and only finishes in that animation's onAnimationEnd. The buttons return RESULT_OK with a
 * chosenEditMode extra of "App", "Ins" or "Owr", while the background tap and the back key finish
 * without setting a result.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.lansalix.R;

public class ChooseEditModeActivity extends Activity {

	/**
	 * Shared by every exit path and reloaded on each close request, so its listener is replaced
	 * each time rather than accumulating.
	 */
	Animation shrinkAnimation;

	Animation zoomAnimation;

	/**
	 * Set in onCreate and read by onBackPressed; the click handlers declare their own local of the
	 * same name and do not touch this field.
	 */
	View animationView;
	/**
	 * False until a back-press shrink finishes, then true so the repeated onBackPressed call
	 * reaches the platform behaviour instead of animating again.
	 */
	boolean second_backpressed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_editmode);
		second_backpressed = false;

		// Tapping outside the buttons closes with no choice; setResult is never called here, so
		// the caller receives the Activity default of RESULT_CANCELED.
		findViewById(R.id.choose_editmode_bg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Each position value picks the shrink that mirrors the entry zoom for
						// that position, so the overlay collapses back toward where it grew from.
						if (DictationActivity.selected_pos == 1)
							shrinkAnimation = AnimationUtils
									.loadAnimation(v.getContext(),
											R.anim.shrink_editmode_pos_1);
						if (DictationActivity.selected_pos == 2)
							shrinkAnimation = AnimationUtils
									.loadAnimation(v.getContext(),
											R.anim.shrink_editmode_pos_2);
						if (DictationActivity.selected_pos == 3)
							shrinkAnimation = AnimationUtils
									.loadAnimation(v.getContext(),
											R.anim.shrink_editmode_pos_3);

						final View animationView = findViewById(R.id.choose_editmode);

						shrinkAnimation
								.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animationitem) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animationitem) {

									}

									@Override
									public void onAnimationEnd(
											Animation animationitem) {
										// Finishing only after the shrink ends keeps the view on
										// screen for the whole animation.
										finish();
										// Passing zero for both animations turns off the window
										// transition, so the shrink is the only visible exit
										// effect.
										overridePendingTransition(0, 0);
									}
								});
						animationView.startAnimation(shrinkAnimation);

					}
				});
		// These lookups by id depend on setContentView having run first, or findViewById would
		// find no buttons.
		editmodeAppButton();
		editmodeInsButton();
		editmodeOwrButton();

		// The same 1/2/3 mapping as the shrink resources, so entry and exit animate from the same
		// spot.
		if (DictationActivity.selected_pos == 1)
			zoomAnimation = AnimationUtils.loadAnimation(this,
					R.anim.zoom_editmode_pos_1);
		if (DictationActivity.selected_pos == 2)
			zoomAnimation = AnimationUtils.loadAnimation(this,
					R.anim.zoom_editmode_pos_2);
		if (DictationActivity.selected_pos == 3)
			zoomAnimation = AnimationUtils.loadAnimation(this,
					R.anim.zoom_editmode_pos_3);

		animationView = findViewById(R.id.choose_editmode);
		// Started at the end of onCreate so the overlay grows in as the screen first appears.
		animationView.startAnimation(zoomAnimation);

	}

	void editmodeInsButton() {
		Button insButton = (Button) findViewById(R.id.choose_ins);
		insButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (DictationActivity.selected_pos == 1)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_1);
				if (DictationActivity.selected_pos == 2)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_2);
				if (DictationActivity.selected_pos == 3)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_3);

				final View animationView = findViewById(R.id.choose_editmode);

				shrinkAnimation
						.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animationitem) {

							}

							@Override
							public void onAnimationRepeat(Animation animationitem) {

							}

							@Override
							public void onAnimationEnd(Animation animationitem) {
								// The launching intent is reused as the result, so whatever extras
								// it already carries go back to the caller along with
								// chosenEditMode.
								Intent intent = getIntent();
								// The caller reads this key; the three buttons differ only in the
								// value they put here.
								intent.putExtra("chosenEditMode", "Ins");
								setResult(RESULT_OK, intent);
								finish();
								overridePendingTransition(0, 0);
							}
						});

				animationView.startAnimation(shrinkAnimation);
			}
		});
	}

	void editmodeOwrButton() {
		Button owrButton = (Button) findViewById(R.id.choose_owr);
		owrButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (DictationActivity.selected_pos == 1)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_1);
				if (DictationActivity.selected_pos == 2)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_2);
				if (DictationActivity.selected_pos == 3)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_3);

				final View animationView = findViewById(R.id.choose_editmode);

				shrinkAnimation
						.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animationitem) {

							}

							@Override
							public void onAnimationRepeat(Animation animationitem) {

							}

							@Override
							public void onAnimationEnd(Animation animationitem) {
								Intent intent = getIntent();
								// Same flow as the insert button, returning "Owr".
								intent.putExtra("chosenEditMode", "Owr");
								setResult(RESULT_OK, intent);
								finish();
								overridePendingTransition(0, 0);
							}
						});

				animationView.startAnimation(shrinkAnimation);
			}
		});
	}

	void editmodeAppButton() {
		Button appButton = (Button) findViewById(R.id.choose_app);
		appButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (DictationActivity.selected_pos == 1)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_1);
				if (DictationActivity.selected_pos == 2)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_2);
				if (DictationActivity.selected_pos == 3)
					shrinkAnimation = AnimationUtils
							.loadAnimation(v.getContext(),
									R.anim.shrink_editmode_pos_3);

				final View animationView = findViewById(R.id.choose_editmode);

				shrinkAnimation
						.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animationitem) {

							}

							@Override
							public void onAnimationRepeat(Animation animationitem) {

							}

							@Override
							public void onAnimationEnd(Animation animationitem) {
								Intent intent = getIntent();
								// Same flow as the insert button, returning "App".
								intent.putExtra("chosenEditMode", "App");
								setResult(RESULT_OK, intent);
								finish();
								overridePendingTransition(0, 0);
							}
						});

				animationView.startAnimation(shrinkAnimation);

			}
		});
	}
	@Override
	public void onBackPressed() {
		// First press plays the shrink animation, then goes back for real once it ends
		if(second_backpressed){
			super.onBackPressed();
		}else{
			// For example, with selected_pos 2 this loads shrink_editmode_pos_2, the reverse of
			// the zoom_editmode_pos_2 played on entry.
			if (DictationActivity.selected_pos == 1)
				shrinkAnimation = AnimationUtils
						.loadAnimation(this,
								R.anim.shrink_editmode_pos_1);
			if (DictationActivity.selected_pos == 2)
				shrinkAnimation = AnimationUtils
						.loadAnimation(this,
								R.anim.shrink_editmode_pos_2);
			if (DictationActivity.selected_pos == 3)
				shrinkAnimation = AnimationUtils
						.loadAnimation(this,
								R.anim.shrink_editmode_pos_3);
			shrinkAnimation
					.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animationitem) {

						}

						@Override
						public void onAnimationRepeat(Animation animationitem) {

						}

						@Override
						public void onAnimationEnd(Animation animationitem) {
							// Set before re-entering so the nested call takes the super branch
							// instead of starting another shrink.
							second_backpressed = true;
							// Re-invoked from the animation callback rather than calling finish,
							// so the platform back handling still applies.
							onBackPressed();
						}
					});

			// Uses the field stored in onCreate, since this method has no local view reference of
			// its own.
			animationView.startAnimation(shrinkAnimation);
		}
		
	}
}
