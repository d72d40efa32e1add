package com.lansalix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.media.audio.simple.SimpleMediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's part that Android plays on a device: the Play Store's billing service (the unpaid stand-in),
 * the user's permission answers, the device's id, the app's sounds, the microphone, the networks' names, the launcher tap, and running the
 * main loop while the app's timers run.
 */
public final class Host {
	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers the billing stand-in for the app's bind intent and the app's own media service for its binds,
	 * gives the device free storage, tells the media player the app's sounds, and grants the permissions the user is
	 * asked for.
	 */
	public static UnpaidBillingService install() {
		UnpaidBillingService billing = new UnpaidBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		Service media = Robolectric.buildService(SimpleMediaService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SimpleMediaService.class),
				media.onBind(new Intent(app(), SimpleMediaService.class)));
		ShadowStatFs.registerStats(app().getExternalFilesDir(null), 100000, 90000, 90000);
		rawSounds();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS);
		return billing;
	}

	/**
	 * The app's sounds (R.raw), which Android's MediaPlayer plays; Robolectric's knows no media it isn't told of. Its
	 * clock stands still unless a test moves it, so each is told as of no length: it ends at the main loop's next turn.
	 */
	private static void rawSounds() {
		for (int id : new int[] {R.raw.eol_warning, R.raw.low_batt_warning, R.raw.record_beep, R.raw.scan_found, R.raw.scan_not_found}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(0, 0));
		}
	}

	/**
	 * The device's id (ANDROID_ID), there before any app starts: AppTestRunner gives it before the Application is
	 * created, so no app's resolver yet (Robolectric keeps the secure settings in one table).
	 */
	static void deviceId() {
		android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
	}

	/**
	 * The device's microphone behind Robolectric's AudioRecord: a 440 Hz tone at the real pace of 16 kHz 16-bit mono,
	 * to byte and short reads alike.
	 */
	public static void microphone() {
		microphone(-1);
	}

	/**
	 * The microphone as microphone() for bytes < 0; else the given number of bytes of the tone at once and then
	 * nothing (each read waits 10 ms) until the recording stops.
	 */
	public static void microphone(long bytes) {
		final AtomicLong left = new AtomicLong(bytes);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int n;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				short[] samples = new short[size / 2];
				int read = readInShortArray(samples, 0, samples.length, blocking);
				for (int i = 0; i < read; i++) {
					data[offset + 2 * i] = (byte) samples[i];
					data[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
				}
				return 2 * read;
			}

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				boolean paced = left.get() < 0;
				if (!paced && left.addAndGet(-2L * size) < 0) {
					size = 0;
				}
				for (int i = offset; i < offset + size; i++) {
					data[i] = (short) (8000 * Math.sin(n++ * 2 * Math.PI * 440 / 16000));
				}
				if (paced || size == 0) {
					try {
						Thread.sleep(paced ? size / 16 : 10);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return size;
			}
		});
	}

	/** A device names its networks by type ("WIFI", "MOBILE", "ETHERNET"), which the app reads; Robolectric's have no names. */
	public static void nameNetworks() {
		ConnectivityManager networks = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : networks.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
	}

	/** Runs the main loop until the condition holds (the app's own timers run on other threads), at most 20 s. */
	public static void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the launcher entry and lets the start-up run until the tab screen is started; returns it, shown. */
	public static PhilipsTabHost start() throws Exception {
		final Activity launcher = Robolectric.buildActivity(PhilipsDictationRecorderActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(launcher).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (!PhilipsTabHost.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("the launcher started " + next.getComponent());
		}
		ActivityController<PhilipsTabHost> tabs = Robolectric.buildActivity(PhilipsTabHost.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.get();
	}

	/** The texts of the visible text views below a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
