/*
 * Draws the crop overlay above the image: four translucent black rectangles dim everything outside
 * a centered square, and a border stroke outlines that square. The square's side is the view width
 * minus the horizontal padding on both sides, which ClipImageLayout sets.
 */
package com.lansalix.support.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 为了展示剪切的边框
 *
 */
public class ClipImageBorderView extends View
{
	/**
	 * 边框颜色，默认为白色
	 */
	private int borderColor = Color.parseColor("#FFFFFF");
	/**
	 * 边框宽度 dp
	 */
	private int borderWidth = 1;
	/**
	 * 左右内边距
	 */
	private int horizontalPadding;
	private int verticalOffset;
	/**
	 * 剪切宽度
	 */
	private int clipWidth;
	private Paint paint;

	public ClipImageBorderView(Context context)
	{
		this(context, null);
	}
	
	public ClipImageBorderView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		// The 1dp default is converted to pixels once here, e.g. 3 px on a screen with density 3.
		borderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
						.getDisplayMetrics());

		paint = new Paint();
		paint.setAntiAlias(true);

	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Worked example: a 1080 by 1920 view with no padding gives clipWidth 1080 and
		// verticalOffset 420, so the top band covers 0 to 420, the bottom band 1500 to 1920, and
		// the side bands have zero width.
		clipWidth = getWidth() - horizontalPadding * 2;
		verticalOffset = (getHeight() - clipWidth) / 2;
		paint.setColor(Color.parseColor("#aa000000"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(),
				getHeight(), paint);
		canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding,verticalOffset
				, paint);
		canvas.drawRect(horizontalPadding, getHeight() - verticalOffset,
				getWidth() - horizontalPadding, getHeight(), paint);
		
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(horizontalPadding, verticalOffset, getWidth() 
				- horizontalPadding, getHeight() - verticalOffset, paint);
	}
	
	/**
	 * Takes pixels and does not trigger a redraw; the new value shows on the next onDraw.
	 */
	public void setHorizontalPadding(int horizontalPadding){
		this.horizontalPadding = horizontalPadding;
	}

}
