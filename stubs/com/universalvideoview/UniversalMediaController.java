// Stand-in for com.universalvideoview.UniversalMediaController (a modified copy of the
// UniversalVideoView library, not served). A small working replacement: a bar with a back button
// over the video; b() hides the bar and a touch on the controller shows it again.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class UniversalMediaController extends FrameLayout {

    private final ImageView backButton;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    public void setOnBackButtonClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * hide
     */
    public void b() {
        backButton.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && backButton.getVisibility() != VISIBLE) {
            backButton.setVisibility(VISIBLE);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
