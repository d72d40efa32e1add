/*
 * Crops an image at a given path: start launches this screen for a result, and onCreate reads the
 * EXIF rotation, decodes the file at full size, turns it upright and hands it to ClipImageLayout.
 * On OK the clipped bitmap is written as PNG to the path from CameraUriProvider and returned in
 * the crop_image extra with RESULT_OK. Cancel, a failed save or an undecodable file closes the
 * screen without setting a result.
 */
package com.lansalix.support.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;

import com.lansalix.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipImageActivity extends Activity implements View.OnClickListener {

	/**
	 * 图片切边布局
	 */
	private ClipImageLayout clipLayout = null;
	
	/**
	 * The caller receives the cropped file path in onActivityResult under the given requestCode.
	 */
	public static void start(Activity activity, String imagePath,int requestCode){
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra("path", imagePath);
		activity.startActivityForResult(intent,requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);

		clipLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);

		String path = getIntent().getStringExtra("path");
		int degree = readRotation(path);
		Bitmap imageBitmap = decodeBitmap(path);
		// A file that cannot be read or decoded yields null, and the screen closes with no result.
		if (imageBitmap != null) {
			if (degree == 0) {
				clipLayout.setImageBitmap(imageBitmap);
			} else {
				Bitmap rotateBitmap = rotateBitmap(degree, imageBitmap);
				clipLayout.setImageBitmap(rotateBitmap);
			}
		} else {
			finish();
		}

		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancleBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okBtn) {
			 Bitmap bitmap = clipLayout.getClippedBitmap();
			 String outPutPath = CameraUriProvider.getOutputPath(this);
			 if (saveBitmap(bitmap, outPutPath)) {
				 Intent intent=new Intent();
				 intent.putExtra("crop_image", outPutPath);	
				 setResult(RESULT_OK, intent);
			 }
		}
		// Both buttons close the screen, but only OK with a saved image sets a result.
		finish();
	}

	/**
	 * Returns whether the whole image was written.
	 */
	private boolean saveBitmap(Bitmap bitmap, String url) {
		// Any existing file at the path is deleted and recreated before writing. PNG is lossless,
		// so the quality of 100 has no effect; saved becomes true only if compress reports success
		// and the stream then closes without error.
		File f = new File(url);
		boolean saved = false;
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			saved = compressed;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
		}
		return saved;
	}

	private Bitmap decodeBitmap(String path) {
		Bitmap bitmap = null;
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Sample size 1 decodes at full resolution with no downscaling, so the whole image is
			// held in memory.
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;// 同时设置才会有效
			options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			options.inDither = false;
			options.inPurgeable = true;
			FileInputStream is = null;
			try {
				is = new FileInputStream(path);
				FileDescriptor fd = is.getFD();
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return bitmap;
	}

	/**
	 * Only the three pure rotation orientations map to degrees; a missing tag defaults to normal,
	 * and flipped orientations or a read failure also give 0, so the image is shown as stored.
	 */
	private int readRotation(String path) {
		int degree = 0;
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * createBitmap with the rotation matrix produces a new rotated copy; for 90 or 270 degrees
	 * width and height swap, so a 4000 by 3000 photo becomes 3000 by 4000.
	 */
	private Bitmap rotateBitmap( int angle , Bitmap bitmap) {
		Matrix matrix = new Matrix();

		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);

		return resizedBitmap;
	}

}
