package com.lansalix.media.audio.simple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lansalix.R;

/**
 * Level bar shown instead of the waveform while recording: it fills in proportion to the
 * recording level (0 to 100) that the recorder reports. Mode 1 (insert) draws in red, every other
 * mode in the waveform colour.
 */
public class customizeProgressbar extends View {

	private final Paint paint = new Paint();
	private int level = 0;
	private int mode = 0;

	public customizeProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts the bar where the waveform starts: startposition is the waveform's left offset in
	 * pixels.
	 */
	public void prepareLayout(int startposition) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).leftMargin = startposition;
			setLayoutParams(lp);
		}
	}

	public View getView() {
		return this;
	}

	/**
	 * May be called from any thread.
	 */
	public void updateView(int level) {
		this.level = Math.max(0, Math.min(100, level));
		postInvalidate();
	}

	public void setVisibility(boolean visible, int mode) {
		this.mode = mode;
		level = 0;
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(getResources().getColor(mode == 1 ? R.color.red : R.color.waveform_selected));
		canvas.drawRect(0, 0, getWidth() * level / 100f, getHeight(), paint);
	}
}
