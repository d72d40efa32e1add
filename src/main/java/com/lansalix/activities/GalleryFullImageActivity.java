/*
 * Shows a dictation's photos full screen one at a time, advancing to the next on each tap.
 * onCreate copies the existing photo files from the Dictation extra into images and converts the
 * requested index into an index within that list, then draw_image loads and shows the current
 * bitmap.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.media.FileHelper;

import java.io.File;
import java.util.Arrays;

public class GalleryFullImageActivity extends Activity {
	
	private File images [] = {};
	
	private int pos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_fullsize);
		
		// Without a Dictation extra the layout stays empty.
		if (!getIntent().hasExtra( Dictation.class.getCanonicalName() ))
			return;
		
		Dictation d = (Dictation)getIntent().getExtras().get( Dictation.class.getCanonicalName() );
		
		int inif = 0;
		
		if( getIntent().hasExtra("position") )
			inif = (Integer)getIntent().getExtras().get( "position" );
		
		// keep only existing photos and map the requested position onto them
		for (int i = 0; i<d.getFotofiles().length; i++) {
			if( d.getFotofiles()[i].exists() )
			{
				this.images = Arrays.copyOf(this.images, this.images.length + 1);
				this.images[this.images.length - 1] = d.getFotofiles()[i];
				// Example: files [missing, b, c] with position 2 give images [b, c] and pos 1; if
				// the requested photo is missing, pos stays 0.
				if( inif == i )
					pos = this.images.length - 1;
			}
		}
		
		draw_image();
	}
	private void draw_image() {
		// Nothing is drawn when no photo exists or the current one was removed after loading.
		if( images.length == 0 || !images[ pos ].exists() )
			return;
		
		Bitmap bm = FileHelper.getBitmap( images[ pos ] );
		
		ImageView iw = (ImageView)  findViewById(R.id.gallery_photo_fullsize);
		iw.setBackgroundColor(Color.BLACK);
		iw.setImageBitmap(bm);
		iw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps to the first image after the last, e.g. with 2 images pos 1 becomes 0.
				pos = (pos+1)%images.length;
				draw_image();
			}
		});
	}
}
