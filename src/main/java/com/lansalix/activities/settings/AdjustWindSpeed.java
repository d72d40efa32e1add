/*
 * Offers a wind-speed preference whose dialog holds a seek bar from 0 to 4000, with min and max
 * labels above it and a spare text view below it. Each value, whether stored or dragged to, is
 * snapped to one of five fixed steps in WindSpeed. The stock OK handling is replaced after the
 * dialog is shown, so OK saves WindSpeed into the global settings (if the preference persists) and
 * dismisses the dialog itself. Reads and writes go through the settings DAO, and a save happens
 * only when the value differs from the stored one.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

public class AdjustWindSpeed extends ListPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener  {

    /**
     * Namespace used to look up the standard android:dialogMessage attribute on the preference
     * XML.
     */
    private static final String androidns="http://schemas.android.com/apk/res/android";
    private SeekBar mSeekBar;
    private TextView mValueText, mValueText2, tv3;
    private Context mContext;

    private String mDialogMessage;
    /**
     * Last snapped value; the seek-bar listener sets it and onClick saves it.
     */
    private int WindSpeed;

    /**
     * Upper bounds are inclusive: 500 gives 12 and 501 gives 1003; for example 1800 falls in
     * (1500, 2500] and becomes 2000, and 3600 becomes 3988.
     */
    private void correctWindspeed()
    {
		//Wind Speed changes to nearest EncNoise
    	if(WindSpeed <= 500)
    		WindSpeed = 12;
    	else if((WindSpeed > 500) && (WindSpeed <= 1500))
    		WindSpeed = 1003;
    	else if((WindSpeed > 1500) && (WindSpeed <= 2500))
    		WindSpeed = 2000;
    	else if((WindSpeed > 2500) &&(WindSpeed <= 3500))
    		WindSpeed = 2996;
    	else if(WindSpeed > 3500)
    		WindSpeed = 3988;
    }

	public AdjustWindSpeed(Context context, AttributeSet attrs)
	{
        super(context,attrs);
        mContext = context;

        // A resource reference is resolved through the context; otherwise the attribute's literal
        // text is used, which may be null if it is absent.
        int dialogMesgId = attrs.getAttributeResourceValue(androidns,"dialogMessage",0);
        if (dialogMesgId==0)
        	mDialogMessage = attrs.getAttributeValue(androidns,"dialogMessage");
        else
        	mDialogMessage = mContext.getString(dialogMesgId);
    }

	@Override
	protected View onCreateDialogView()
	{
		RelativeLayout.LayoutParams params;
		int Minleft = 60;
		int left = 0;
		// The seek bar's top margin, 75 or 150 px, depends on JWD_Device() and leaves room for the
		// labels above it.
		if(PhilipsTabHost.JWD_Device())
			left = 75;
		else
			left = 150;
		int Maxright = 60;
        tv3 = new TextView(mContext);
        RelativeLayout relayout = new RelativeLayout(mContext);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        // Both labels share these params, so they cover the same row; the second one is
        // right-aligned to put MAX opposite MIN.
        params.setMargins(Minleft, 20, Maxright, 0);

        mValueText = new TextView(mContext);
        mValueText.setTextSize(17);
        relayout.addView(mValueText, params);
        mValueText2 = new TextView(mContext);
        mValueText2.setGravity(Gravity.RIGHT);
        mValueText2.setTextSize(17);
        relayout.addView(mValueText2, params);

        // min, max labels
	    mValueText.setText(R.string.const_windspeed_MIN);
        mValueText2.setText(R.string.const_windspeed_MAX);
        
        mSeekBar = new SeekBar(mContext);
        mSeekBar.setOnSeekBarChangeListener(this);
        Drawable pbDrawable = mContext.getResources().getDrawable(R.drawable.tick_marks);
        mSeekBar.setProgressDrawable(pbDrawable);
        params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, left, 0, 0);
        relayout.addView(mSeekBar, params);

        WindSpeed = getWindSpeed(mContext);
        correctWindspeed();
        setProgressBarValue();
        
        // The seek bar needs an id so that tv3 can be placed BELOW it.
        int id = SeekBar.generateViewId();
        mSeekBar.setId(id);
        params = new RelativeLayout.LayoutParams(
        				RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.BELOW, id);
        params.setMargins(0, 10, 0, 0);
        relayout.addView(tv3, params);
        return relayout;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
        builder.setNegativeButton(R.string.cancel, null);
        // A null listener here is replaced in showDialog, where the real OK handler is attached.
        builder.setPositiveButton(R.string.ok, null);
	}

    private void setProgressBarValue()
    {
        // The max is raised before setProgress, because a SeekBar clamps progress to its max,
        // which is 100 by default.
        mSeekBar.setMax(4000);
        // Read the stored Wind Speed and snap it for the seek bar
        WindSpeed = getWindSpeed(mContext);
        correctWindspeed();
        mSeekBar.setProgress(WindSpeed);
    }

	@Override
	protected void onBindDialogView(View view)
	{
        super.onBindDialogView(view);
        // Reloads the stored value each time the dialog view is bound, so an earlier unsaved drag
        // is not shown.
        setProgressBarValue();
    }

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		//Wind Speed changes to nearest EncNoise
		WindSpeed = progress;
		// Setting the snapped progress calls this method again, but each step value snaps to
		// itself, so the second call changes nothing and the recursion stops.
		correctWindspeed();
		//Wind Speed changes to nearest EncNoise end
        mSeekBar.setProgress(WindSpeed);
    }

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {}

	@Override
	public void showDialog(Bundle state)
	{
		super.showDialog(state);
        AlertDialog d = (AlertDialog) getDialog();
        Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the button only after the dialog is shown; a listener set on the
        // button also stops the dialog from closing on its own, which is why onClick dismisses it.
        positive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// When the preference does not persist, OK only closes the dialog and nothing is saved.
		if (shouldPersist())
       		setWindSpeed(mContext, WindSpeed);

		getDialog().dismiss();
	}

    private int getWindSpeed(Context con)
    {
    	GlobalSettings sharedpro = Settings.getSettings(con).getGlobalSettingsDAO().getGlobalSettings();
    	
    	// Wind speed
    	return sharedpro.getWindSpeed();
    }

    private void setWindSpeed(Context con, int windspeed)
    {
    	// The stored value is read again here, so a save happens only for a real change.
    	GlobalSettings sharedpro = Settings.getSettings(con).getGlobalSettingsDAO().getGlobalSettings();
    	
    	// If the wind speed has not changed, we do nothing
		if (windspeed == sharedpro.getWindSpeed())
			return;

    	// Save sharedpro
    	sharedpro.setWindSpeed(windspeed);
    	Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(sharedpro);
    }
}
