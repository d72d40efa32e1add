/*
 * Asks the user to accept the dictation hub agreement before dictations are sent. It reads the
 * dictations from the launching intent and the hub settings from the settings DAO, builds styled
 * text with clickable links on throw-away TextViews, and copies that text into the layout. A view
 * flipper moves from the residency question to the agreement page, whose text depends on the
 * answer. Leaving through Continue or Cancel saves the hub and, if consent is set, passes the
 * dictations to RecordingsActivity for sending.
 */
package com.lansalix.communication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lansalix.R;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.TypefaceSpan;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.communication.AsyncCallbackTask.AsyncTaskCompleteListener;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DisplayableException;

import java.util.List;

public class DictationHubEULA extends Activity {
	public DictationHub hub = null;
	private Dictation[] tosend;
	
	/**
	 * Opens the address in whatever app handles a view intent for it.
	 */
	private void openURL(String url)
    {
		  Uri uri = Uri.parse(url);
          Intent adIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
          startActivity(adIntent); 
    }
	/**
	 * Builds the agreement text with two clickable segments, end-user terms and privacy notice.
	 * Each span covers only the segment just appended: it starts at the new length minus the
	 * segment length, so with a 40-character lead and a 12-character segment the span covers 40 to
	 * 52. The font and size spans come last so that they cover both links.
	 */
	private void customTextView1(final TextView view) {
		  SpannableStringBuilder spanTxt = new
		  SpannableStringBuilder(getString(R.string.kHubnewEUArgeement));
		  
		  spanTxt.append(getString(R.string.kHubnewEU_End_user));
		  spanTxt.setSpan(new ClickableSpan() {
		  public void onClick(View view) 
		  {
			  openURL("https://vendor.example/license");
  		  }
		  },
		  spanTxt.length() -
		  getString(R.string.kHubnewEU_End_user).length(),
		  spanTxt.length(),
		  0);
		  
		  spanTxt.append(getString(R.string.kHubnewEU_Privacy));
		  spanTxt.setSpan(new ClickableSpan() {
		  public void onClick(View view) 
		  {
			  openURL("https://vendor.example/data-notice/");
		  }
		  },spanTxt.length() -
		  getString(R.string.kHubnewEU_Privacy).length(),
		  spanTxt.length(), 0);
		  
		  spanTxt.setSpan(
				  new TypefaceSpan(this, "CentraleSans-Book.ttf"),
				     0,
				     spanTxt.length(),
				     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		 spanTxt.setSpan(
		 new RelativeSizeSpan(1f),
				  0,
				  spanTxt.length(),
				  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 // Without LinkMovementMethod the ClickableSpans would not receive taps.
		 view.setMovementMethod(LinkMovementMethod.getInstance());
		  view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}
	/**
	 * Same as customTextView1 but with only the end-user link; used after the user answers no to
	 * the residency question.
	 */
	private void customTextView2(final TextView view) {
		  SpannableStringBuilder spanTxt = new
		  SpannableStringBuilder(getString(R.string.kHubnewEUArgeement));
		  
		  spanTxt.append(getString(R.string.kHubnewEU_End_user));
		  spanTxt.setSpan(new ClickableSpan() {
		  public void onClick(View view) 
		  {
			  openURL("https://vendor.example/license");
  		  }
		  },
		  spanTxt.length() -
		  getString(R.string.kHubnewEU_End_user).length(),
		  spanTxt.length(),
		  0);
		  
		  spanTxt.setSpan(
				  new TypefaceSpan(this, "CentraleSans-Book.ttf"),
				     0,
				     spanTxt.length(),
				     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		 spanTxt.setSpan(
		 new RelativeSizeSpan(1f),
				  0,
				  spanTxt.length(),
				  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 view.setMovementMethod(LinkMovementMethod.getInstance());
		  view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}
	/**
	 * Residency question text, with the same font and size but no links.
	 */
	private void customTextView3(final TextView view) {
		  SpannableStringBuilder spanTxt = new
		  SpannableStringBuilder(getString(R.string.kHubnewEUResident));
		    
		  spanTxt.setSpan(
				  new TypefaceSpan(this, "CentraleSans-Book.ttf"),
				     0,
				     spanTxt.length(),
				     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		 spanTxt.setSpan(
		 new RelativeSizeSpan(1f),
				  0,
				  spanTxt.length(),
				  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 view.setMovementMethod(LinkMovementMethod.getInstance());
		  view.setText(spanTxt, TextView.BufferType.SPANNABLE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry the dictation array under "EULAAgreement"; it is held
		// unchanged until the end listener hands it on.
		tosend = ((Dictation[]) getIntent().getExtras().get("EULAAgreement"));
        setTitle(R.string.more_dictationhub);
        // These three TextViews never enter the layout; they only hold styled text, so they can be
        // built before setContentView.
        final TextView view1 = new TextView(this);
        customTextView1(view1);
        final TextView view2 = new TextView(this);
        customTextView2(view2);
        // hub is loaded once and changed in place by the checkbox listeners; it is saved only when
        // the user leaves through Continue or Cancel.
        hub = Settings.getSettings(this).getDictationHubDAO().getDictationHub();
        final TextView view3 = new TextView(this);
        customTextView3(view3);
		setContentView(R.layout.dictation_hubeula);
		OnClickListener startListener =
        
        new OnClickListener() {
        
      	public void onClick(View v) {
        	ViewFlipper functionnalityFlipper = (ViewFlipper)findViewById(R.id.dictation_hub_viewflipper);
        	functionnalityFlipper.showNext();
        }
	};
	OnClickListener backListener =
  
  new OnClickListener() {
  
	public void onClick(View v) {
  	ViewFlipper functionnalityFlipper = (ViewFlipper)findViewById(R.id.dictation_hub_viewflipper);
  	functionnalityFlipper.showPrevious();
  }
  };
  
  final Button goButton = (Button) findViewById(R.id.dictationhub_screenEUCitizen_yes);
  final Button cancelButton = (Button) findViewById(R.id.dictationhub_screenEUCitizen_no);
  
  final TextView EUResident = (TextView) findViewById(R.id.EUResident_text);
  EUResident.setText(view3.getText());
  EUResident.setMovementMethod(LinkMovementMethod.getInstance());
  // A transparent highlight stops a colored box from flashing over a link when it is tapped.
  EUResident.setHighlightColor(Color.TRANSPARENT);
  EUResident.setTextSize(16);
  final TextView agreement = (TextView) findViewById(R.id.EULA);
  final TextView Marketing = (TextView) findViewById(R.id.Marketing);
  EUResident.setTextColor(getResources().getColor(R.color.black));
  // Yes shows the agreement with both links, and no (cancelButton) shows it without the privacy
  // link; both then move the flipper to the next page.
  goButton.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		  agreement.setText(view1.getText());
		  agreement.setMovementMethod(LinkMovementMethod.getInstance());
		  agreement.setHighlightColor(Color.TRANSPARENT);
		  Marketing.setText(R.string.kHubnewEUMarkiting);
		  ViewFlipper functionnalityFlipper = (ViewFlipper)findViewById(R.id.dictation_hub_viewflipper);
 	        	functionnalityFlipper.showNext();

	  }
	  });
  
  cancelButton.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		  agreement.setText(view2.getText());
		  agreement.setMovementMethod(LinkMovementMethod.getInstance());
		  agreement.setHighlightColor(Color.TRANSPARENT);
		  Marketing.setText(R.string.kHubnewEUMarkiting);
		  ViewFlipper functionnalityFlipper = (ViewFlipper)findViewById(R.id.dictation_hub_viewflipper);
	        	functionnalityFlipper.showNext();
	  }
	  });

  
  
	OnClickListener endListener =
  
  new OnClickListener() {
	  public void onClick(View v) {
		  // Continue and Cancel share this listener, so both save the hub with the current
		  // checkbox states. Dictations are sent only when the consent flag is true, and the empty
		  // listener means the outcome or error of that send is ignored here.
		  Settings.getSettings(DictationHubEULA.this).getDictationHubDAO().saveDictationHub(hub);
		  if (hub.getDHgdpr()){
			  RecordingsActivity.instance.recordingSendAfterEULAAgrrement(new AsyncTaskCompleteListener<List<Dictation>>() {
					
					@Override
					public void onTaskUpdate(Dictation result) {}
					
					@Override
					public void onTaskPreExecute(Boolean result) {}
					
					@Override
					public void onTaskComplete(List<Dictation> result) {}
					
					@Override
					public void onSpeechliveAlert(Dictation dic, int reason) {}
					
					@Override
					public void onException(DisplayableException re) {}
				},tosend);
		  }
		  finish();
	  }
  };

  final Button screen_Continue = (Button) findViewById(R.id.dictationhub_screen_Continue);
  Button cancel_Continue = (Button) findViewById(R.id.dictationhub_screen_Cancel);
  // The ids looked up as TextViews above are used as CheckBoxes here, so the agreement and
  // marketing texts set earlier become the checkbox labels.
  final CheckBox screen_Agreement = (CheckBox) findViewById(R.id.EULA);
  final CheckBox screen_marketing = (CheckBox) findViewById(R.id.Marketing);
  
  screen_Continue.setOnClickListener(endListener);
  cancel_Continue.setOnClickListener(endListener);
  screen_Agreement.setOnClickListener(new OnClickListener() {
	  
	  	public void onClick(View v) {
			hub.setDHgdpr(screen_Agreement.isChecked());
			// After each tap, Continue's enabled state matches the agreement box.
			screen_Continue.setEnabled( screen_Agreement.isChecked());
	  	}
  });
  screen_marketing.setOnClickListener(new OnClickListener() {
	  	public void onClick(View v) {
		  	hub.setDHmarketing(screen_marketing.isChecked());
	  	}
});
	
	}
	
	 public boolean onKeyDown(int keycode, KeyEvent event) {
         return super.onKeyDown(keycode, event);
 }
 /**
  * called before the menu is shown
  */
 @Override
 public boolean onPrepareOptionsMenu(Menu menu) {
         // Clearing the menu before each display leaves the activity with no option items.
         menu.clear();
         return super.onPrepareOptionsMenu(menu);
 }
	 
	  public boolean onOptionsItemSelected(MenuItem item) {
          return super.onOptionsItemSelected(item);
  }


}
