/*
 * Checks that photos from the camera and from the device gallery are stored as files beside the
 * dictation's audio. A camera activity is registered for ACTION_IMAGE_CAPTURE, so the app finds
 * one to start. The test plays that camera by writing a small JPEG to the URI the app passed, then
 * answers RESULT_OK through DictateScreens. For the gallery path it opens PhotoGalleryActivity and
 * plays the device picker with a registered content URI. It then waits until the grid shows both
 * photos and opens the second one full size.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class DictatePhotoTest {
	@Test
	public void photosFromCameraAndGalleryAreStoredBesideTheAudio() throws Exception {
		DictateScreens.freshProcess();
		ComponentName cameraApp = new ComponentName("host.camera", "host.camera.Capture");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(cameraApp);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
		DictationActivity dictate = DictateScreens.dictate(Host.start());
		// The array is taken before any photo exists; the files at index 0 and 1 are checked later
		// as they appear.
		File[] fotos = dictate.dictation.getFotofiles();

		DictateScreens.tap(dictate, 3); // third action button: photo (the default)
		DictateScreens.pick(0); // take a picture: the camera app writes to the file it is given
		DictateScreens.Started camera = DictateScreens.other(dictate);
		OutputStream out = Host.app().getContentResolver().openOutputStream(
				(Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(jpeg());
		out.close();
		camera.answer(Activity.RESULT_OK, null);
		assertTrue(fotos[0].exists());
		// The photo is named after the audio file's full name plus -0.jpeg, so a file x.wav gives
		// x.wav-0.jpeg.
		assertTrue(fotos[0].getName().equals(dictate.dictation.getFile().getName() + "-0.jpeg"));

		DictateScreens.tap(dictate, 3);
		DictateScreens.pick(1); // the dictation's gallery, and a photo from the device's gallery
		final DictateScreens.Screen<PhotoGalleryActivity> gallery = DictateScreens.open(dictate, PhotoGalleryActivity.class);
		shadowOf(gallery.get()).clickMenuItem(R.id.gallery_devicegallery);
		DictateScreens.Started picker = DictateScreens.other(gallery.get());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picker's answer carries only this URI, so the bytes the app reads from it must be
		// registered on the content resolver first.
		shadowOf(Host.app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
		picker.answer(Activity.RESULT_OK, new Intent().setData(picked));
		final GridView grid = (GridView) gallery.get().findViewById(R.id.gridview);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		});
		assertTrue(fotos[1].exists());

		// Position 1 is the second photo, the one from the gallery; the long press opens a dialog
		// whose view-picture entry starts the full-size screen.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1); // view the second photo full size
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery_view_picture).performClick();
		DictateScreens.Screen<GalleryFullImageActivity> full = DictateScreens.open(gallery.get(), GalleryFullImageActivity.class);
		assertNotNull(((ImageView) full.get().findViewById(R.id.gallery_photo_fullsize)).getDrawable());
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpeg", out);
		return out.toByteArray();
	}
}
