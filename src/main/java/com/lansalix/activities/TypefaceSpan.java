package com.lansalix.activities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * Span that sets text in a font from the app's assets/fonts folder, given by file name. Loaded
 * typefaces are kept, so each font file is read once.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

	private Typeface mTypeface;

	public TypefaceSpan(Context context, String typefaceName) {
		mTypeface = sTypefaceCache.get(typefaceName);
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
					"fonts/" + typefaceName);
			sTypefaceCache.put(typefaceName, mTypeface);
		}
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
		// keeps the font's own look when it has no real bold or italic face
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
