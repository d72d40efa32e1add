/*
 * Two-state preference whose layout holds a checkable view with id toggle. onBindView copies the
 * preference's state into that view, and for a ToggleButton the listener passes user changes back
 * through callChangeListener. A refused change is undone on the button.
 */
package com.lansalix.activities.settings;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lansalix.R;

public class CustomSwitchPreference extends TwoStatePreference {
    private final Listener mListener = new Listener();

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View checkableView = view.findViewById(R.id.toggle);
        if (checkableView != null && checkableView instanceof Checkable) {
        	boolean isToggleButton = checkableView instanceof ToggleButton;
        	// The listener is detached before setChecked so that showing the stored state does not
        	// fire onCheckedChanged and write it back. It is attached again afterwards.
        	if (isToggleButton) {
        		((ToggleButton) checkableView).setOnCheckedChangeListener(null);
        	}
        	((Checkable) checkableView).setChecked(isChecked());
        	if (isToggleButton) {
        		((ToggleButton) checkableView).setOnCheckedChangeListener(mListener);
        	}
        }
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When the change listener rejects the value, the button is flipped back and the
            // preference keeps its old state.
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                // CompoundButton will make sure we don't recurse.
                buttonView.setChecked(!isChecked);
                return;
            }

            CustomSwitchPreference.this.setChecked(isChecked);
        }
    }
}
