/*
 * Promotional screen with a back button. On JWD_Device() devices it only loads its layout. On
 * other devices it also scales its picture to the screen width before showing it.
 */
package com.lansalix.promotion;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.media.audio.VisualizerView;

public class Qsg_first_recordings_list extends Activity {
	
	private ImageButton popup_back;
	private VisualizerView visualizerview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		
		if (PhilipsTabHost.JWD_Device()) {
			setContentView(R.layout.qsg_first_recordings_list_air);
			
			popup_back = (ImageButton) findViewById(R.id.werbung_back);
			popup_back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onBackPressed();
				}
			});
		}else{
			setContentView(R.layout.qsg_first_recordings_list);
			
			ImageView selectbild = (ImageView) findViewById(R.id.bild_popup_neu);
				    
			// Scale the image to the screen width
			Matrix matrix = selectbild.getImageMatrix();
			float imageWidth = selectbild.getDrawable().getIntrinsicWidth();
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// Uniform scale from the picture's intrinsic width to the screen width, computed in
			// float because imageWidth is a float. For example, a 540 px wide drawable on a 1080
			// px screen gives 2.0 for both axes, so the height grows by the same factor.
			float scaleRatio = screenWidth / imageWidth;
			matrix.postScale(scaleRatio, scaleRatio);
			selectbild.setImageMatrix(matrix);
			
			popup_back = (ImageButton) findViewById(R.id.werbung_back);
			popup_back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		
	}

}
