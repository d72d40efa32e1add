/*
 * Handles photo and dictation files: it copies a stream to a file, decodes and rotates photos,
 * writes smaller JPEG copies and locates dictation folders. getScaledFotos calls getBitmap, which
 * calls getBitmapFromFile to decode at reduced resolution and rotate before shrinking further.
 */
package com.lansalix.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.lansalix.support.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileHelper {
	
	
	private static final int scaledfotowidth = 1024;
	private static final int scaledfotoheigth = 768;
	
	/**
	 * Copies in 8 KB chunks and closes both streams, including the caller's input. An IOException
	 * is swallowed and can leave a partly written file.
	 */
	public static void copyFoto(InputStream in,File to){
		OutputStream out = null;
		try{
			out = new FileOutputStream(to);
			byte[] data = new byte[8192];
			int count;
			while((count = in.read(data)) != -1){
				out.write(data, 0, count);
			}
			in.close();
			out.close();
		}
		
		catch(IOException ex){
			
		}
		finally{
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}
	}

	public static Bitmap getBitmap(File foto, int width, int height){
		Bitmap bitmap = getBitmapFromFile(foto);
		if(bitmap == null){
			return null;
		}
		return bitmap;
	}
	
	public static Bitmap getBitmap(File foto){

		Bitmap bitmap = getBitmapFromFile(foto);
		if(bitmap == null){
			return null;
		}
		// The divisor is the pixel count over 1024×768, applied to each side. A decoded 2048×1536
		// bitmap gives 4 and becomes 512×384; anything below 786432 pixels gives 0, which is
		// clamped to 1 so the size stays.
		int sizescaling = bitmap.getWidth() * bitmap.getHeight() / (scaledfotowidth * scaledfotoheigth);
		if(sizescaling <= 0){
			sizescaling = 1;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sizescaling, bitmap.getHeight() / sizescaling, false);
	}
	
	public static File[] getScaledFotos(File[] originals){
		File[] scaledfotos = new File[0];
		for(File foto : originals){
			if(foto.exists()){
				try{
					// The array grows before the work, so a failure on an existing file leaves a
					// null entry at that position. Missing files are skipped.
					scaledfotos = Arrays.copyOf(scaledfotos, scaledfotos.length + 1);
					// The copy is written beside the original with ".jpeg" replaced, so "a.jpeg"
					// becomes "a-small.jpeg", at JPEG quality 75.
					File scaledfoto = new File(foto.getAbsoluteFile().getParent(), foto.getName().replace(".jpeg","-small.jpeg"));
					FileOutputStream scaledout = new FileOutputStream(scaledfoto);
					try{
						getBitmap(foto).compress(Bitmap.CompressFormat.JPEG, 75, scaledout);
					}finally{
						scaledout.close();
					}
					scaledfotos[scaledfotos.length - 1] = scaledfoto;
				}catch(Exception ex){
				}
			}
		}
		return scaledfotos;
	}
	
	private static Bitmap getBitmapFromFile(File foto){
		
		if(!foto.exists()){
			return null;
		}

		Bitmap bitmap;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height; for example, 4000×3000 comes out as
		// 1000×750.
		options.inSampleSize = 4;
		bitmap = BitmapFactory.decodeFile(foto.getAbsolutePath(), options);
		
		if(bitmap == null){
			return null;
		}
		
		Matrix mat = new Matrix();
		try {
			ExifInterface exif = new ExifInterface(foto.getAbsolutePath());
		    String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		    // Rotation is taken from the EXIF orientation string, and 90 more is added at the end.
		    // "6" gives 90 in total, "3" gives 180, "8" gives 270, any other or missing value
		    // gives 360, and unreadable EXIF gives 90.
		    if ("3".equals(orientation))
		        mat.postRotate(90);
		    else if ("8".equals(orientation))
		        mat.postRotate(180);
		    else if ("6".equals(orientation))
		        mat.postRotate(0);
		    else
		        mat.postRotate(270);
		} catch (IOException e) {
		}
		mat.postRotate(90);
		
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false);
	}
	
	public static File getDictationDirectory(Context appcontext){
		// getExternalFilesDir returns null when shared storage is unavailable, so the data
		// directory is used instead.
		File dictationdir = appcontext.getApplicationContext().getExternalFilesDir("dictations");
		if(dictationdir != null){
			return dictationdir;
		}
		else {
			return Environment.getDataDirectory();
		}
	}
	
	public static File getTemporaryCompressedDictationDirectory(Context appcontext){
		File tempdir = new File(FileHelper.getDictationDirectory(appcontext),"temp-compressed");
		// The result of mkdirs is not checked; the path is returned either way.
		tempdir.mkdirs();
		return tempdir;		
	}
}
