package com.lansalix.activities.settings;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Read-only information field of the sign-up forms: its text is shown with setError as a popup,
 * which appears while the field has focus, so a tap toggles it.
 */
public class EditInfo extends AppCompatEditText {

	public EditInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
