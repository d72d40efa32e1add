/*
 * Stacks a ClipZoomImageView and a ClipImageBorderView at full size, adding the border second so
 * it draws over the image, and keeps both on the same horizontal padding value. Setting the image
 * and getting the clipped bitmap are both forwarded to the zoom view.
 */
package com.lansalix.support.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
	private ClipZoomImageView zoomImageView;
	private ClipImageBorderView borderView;

	/**
	 * 左右内边距
	 */
	private int horizontalPadding = 0;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		zoomImageView = new ClipZoomImageView(context);
		borderView = new ClipImageBorderView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(zoomImageView, params);
		addView(borderView, params);

		// The default of 0 dp converts to 0 px; setHorizontalPadding, unlike this, passes its
		// value on as pixels without conversion.
		horizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
						.getDisplayMetrics());
		zoomImageView.setHorizontalPadding(horizontalPadding);
		borderView.setHorizontalPadding(horizontalPadding);
	}
	
	 public void setImageDrawable(Drawable drawable) {
		 zoomImageView.setImageDrawable(drawable);
	 }
	 
	 public void setImageBitmap(Bitmap bitmap){
		 zoomImageView.setImageBitmap(bitmap);
	 }
	 
	 public void setHorizontalPadding(int horizontalPadding){
		 this.horizontalPadding=horizontalPadding;
		 zoomImageView.setHorizontalPadding(horizontalPadding);
		 borderView.setHorizontalPadding(horizontalPadding);
	 }
	 
	 /**
	  * 获取裁剪后的图片
	  */
	 public Bitmap getClippedBitmap(){
		 return zoomImageView.getClippedBitmap();
	 }
}
