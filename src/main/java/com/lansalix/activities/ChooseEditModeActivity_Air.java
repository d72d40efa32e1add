/*
 * Shows a panel of three edit-mode buttons that zooms in on start and shrinks away before the
 * activity closes. Each button's click loads a fresh shrink animation, and when it ends, writes
 * "chosenEditMode" as "App", "Ins" or "Owr" into the starting intent and returns it with
 * RESULT_OK. Tapping the background or pressing back plays the same shrink but sets no result. The
 * shrinkAnimation field is reassigned by every handler, while animationView is set once in
 * onCreate and reused by onBackPressed.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.lansalix.R;

public class ChooseEditModeActivity_Air extends Activity {
    
	View animationView;
	/**
	 * Stays false until the back-press shrink animation has ended; only then does onBackPressed
	 * take the normal back path.
	 */
	boolean second_backpressed;
    
    Animation zoomAnimation;
	Animation shrinkAnimation;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_editmode);
		second_backpressed = false;
		
		// A background tap dismisses the panel without setting a result, and finish waits for
		// onAnimationEnd so the shrink stays visible.
		final View bg = findViewById(R.id.choose_editmode_bg);
		bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shrinkAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_editmode_air);

				final View layout = findViewById(R.id.choose_editmode);
				shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation a) { }
		
					public void onAnimationRepeat(Animation a) { }
					
					public void onAnimationEnd(Animation a) {
						finish();
						// Called right after finish so the default window transition is skipped,
						// because the shrink animation already shows the exit.
						overridePendingTransition(0,0);
					}
				});
				layout.startAnimation(shrinkAnimation);
			}			
		});
		
		// The buttons are wired after setContentView because findViewById needs the inflated
		// layout.
		editmodeAppButton();
		editmodeInsButton();
		editmodeOwrButton();
		
		zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_editmode_air);
		// Kept in a field so onBackPressed can run its shrink animation on the same view that
		// zoomed in.
		animationView = findViewById(R.id.choose_editmode);
		animationView.startAnimation(zoomAnimation);
	}

	
	// Ins-Button und Kommandos. Gibt den gewählten Modus als Ergebnis zurück
	void editmodeInsButton() {
		final Button button = (Button) findViewById(R.id.choose_ins);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shrinkAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_editmode_air);

				final View layout = findViewById(R.id.choose_editmode);
				shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation a) { }
		
					public void onAnimationRepeat(Animation a) { }
					
					public void onAnimationEnd(Animation a) {
						// The intent that started this activity is reused as the result data, so
						// the caller gets its own extras back plus chosenEditMode.
						Intent i = getIntent();
						i.putExtra("chosenEditMode", "Ins");
						setResult( Activity.RESULT_OK, i);
						finish();
						overridePendingTransition(0,0);
					}
				});
				layout.startAnimation(shrinkAnimation);
			}
		});
	}
	
	
	// Owr-Button und Kommandos. Gibt den gewählten Modus als Ergebnis zurück
	void editmodeOwrButton() {
		final Button button = (Button) findViewById(R.id.choose_owr);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shrinkAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_editmode_air);

				final View layout = findViewById(R.id.choose_editmode);
				shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation a) { }
		
					public void onAnimationRepeat(Animation a) { }
					
					public void onAnimationEnd(Animation a) {
						Intent i = getIntent();
						i.putExtra("chosenEditMode", "Owr");
						setResult( Activity.RESULT_OK, i);
						finish();
						overridePendingTransition(0,0);
					}
				});
				layout.startAnimation(shrinkAnimation);
			}
		});
	}
	
	
	// App-Button und Kommandos. Gibt den gewählten Modus als Ergebnis zurück
	void editmodeAppButton() {
		final Button button = (Button) findViewById(R.id.choose_app);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shrinkAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.shrink_editmode_air);

				final View layout = findViewById(R.id.choose_editmode);
				shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation a) { }
		
					public void onAnimationRepeat(Animation a) { }
					
					public void onAnimationEnd(Animation a) {
						Intent i = getIntent();
						i.putExtra("chosenEditMode", "App");
						setResult( Activity.RESULT_OK, i);
						finish();
						overridePendingTransition(0,0);
					}
				});
				layout.startAnimation(shrinkAnimation);
			}
		});
	}
		
	
	// Back-Button: erst die Schrumpf-Animation abspielen, danach regulär zurück
    @Override
    public void onBackPressed() {
		
	    // Runs in two passes. On the first press the flag is false, so only the shrink starts.
	    // When it ends, the flag becomes true and this method is called again, which now reaches
	    // super.onBackPressed.
	    if( second_backpressed )
		  super.onBackPressed();
	    else
	    {
    		shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_editmode_air);
    		shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
    			public void onAnimationStart(Animation a) { }
    
    			@Override
    			public void onAnimationRepeat(Animation animation) { }

    			@Override
    			public void onAnimationEnd(Animation animation) { 
    				second_backpressed = true;
    				// This second call finds second_backpressed true and takes the normal back
    				// path, so the shrink does not start again.
    				onBackPressed();
    			}			
    		});
    		animationView.startAnimation(shrinkAnimation);
	    }
	}
}
