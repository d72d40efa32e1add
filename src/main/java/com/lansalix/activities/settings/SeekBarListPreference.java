/*
 * Builds the dialog content in code: a percent label above a seek bar from 0 to 100, both started
 * from the level stored in GlobalSettings. Dragging the bar updates level and the label, and OK
 * saves the level.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

/**
 * Seek bar dialog for the voice-activation level (0 to 100 %). OK stores the level in
 * GlobalSettings and shows it as the summary; Cancel keeps the stored level.
 */
public class SeekBarListPreference extends ListPreference implements SeekBar.OnSeekBarChangeListener {

	private final Context mContext;
	private SeekBar mSeekBar;
	private TextView mValueText;
	/**
	 * The working value of the dialog: it is loaded from the stored level each time the dialog
	 * opens and changed by every progress change.
	 */
	private int level;

	public SeekBarListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The padding is in pixels, not dp.
		layout.setPadding(60, 20, 60, 20);

		mValueText = new TextView(mContext);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueText.setTextSize(17);
		layout.addView(mValueText);

		mSeekBar = new SeekBar(mContext);
		// setMax(100) limits the range to 0 to 100, which the label shows as a percent.
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar);

		level = Settings.getSettings(mContext).getGlobalSettingsDAO().getGlobalSettings().getVA_Level();
		mSeekBar.setProgress(level);
		// The label is set directly as well, because setProgress calls the listener only when the
		// value changes; with a stored 0 and a new bar at 0, no call comes.
		mValueText.setText(level + " %");
		return layout;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Both buttons report to the preference, whose dialog handling turns the pressed button
		// into positiveResult for onDialogClosed.
		builder.setNegativeButton(R.string.cancel, this);
		builder.setPositiveButton(R.string.ok, this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancel, or a preference that does not persist, leaves the stored level as it is.
		if (positiveResult && shouldPersist()) {
			GlobalSettings globalSettings = Settings.getSettings(mContext).getGlobalSettingsDAO().getGlobalSettings();
			if (level != GlobalSettings.getVA_Level()) {
				GlobalSettings.setVA_Level(level);
				Settings.getSettings(mContext).getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
			}
			// The summary shows the bare number without the percent sign; for example, level 40
			// gives "40".
			setSummary("" + level);
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Called both for drags by the user and for the initial setProgress; the fromUser flag is
		// not checked.
		level = progress;
		mValueText.setText(level + " %");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}
}
