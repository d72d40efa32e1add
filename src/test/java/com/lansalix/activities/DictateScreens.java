package com.lansalix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SystemServiceRegistry;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Environment;
import android.widget.ListView;

import com.bramero.ISaUmsManager;
import com.bramero.SaUmsManager;
import com.bramero.slidekey.SlideKey;
import com.lansalix.AppProcess;
import com.lansalix.Host;
import com.lansalix.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part around the Dictate tab: Android starts the screen that a screen asked for, pauses the
 * tab screen before (and stops it when the new screen covers it), hands the finished screen's result to
 * the screen that asked, and restarts (if stopped) and resumes the tab screen.
 */
final class DictateScreens {
	private static final int[] BUTTONS = {R.id.button_pos_1, R.id.button_pos_2, R.id.button_pos_3};
	private static final int[] ICONS = {R.id.rel_pos_1, R.id.rel_pos_2, R.id.rel_pos_3, R.id.rel_pos_4,
			R.id.rel_pos_5, R.id.rel_pos_6, R.id.rel_pos_7, R.id.rel_pos_8};

	private DictateScreens() {
	}

	/**
	 * The Dictate tab's screen once its dictation is shown; the quick-start screens that the start put
	 * over the tabs are closed, as the user closes them.
	 */
	static DictationActivity dictate(PhilipsTabHost tabs) throws Exception {
		final DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dictate.dictation != null && DictationActivity.mediaservice != null;
			}
		});
		while (shadowOf(dictate).getNextStartedActivity() != null) {
			shadowOf(dictate).getNextStartedActivityForResult();
		}
		return dictate;
	}

	/**
	 * A new app process: the host's part (Host.install), the process-wide objects begin empty
	 * (AppProcess.fresh), and the threads an earlier run's Dictate screen left polling are gone.
	 */
	static void freshProcess() {
		Host.install();
		AppProcess.fresh();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(DictationActivity.class.getName() + "$")) {
					thread.getKey().interrupt();
					break;
				}
			}
		}
	}

	/**
	 * The recorder hardware as the host: Android reports the device's maker and model, the storage is
	 * mounted, the slider stands at stop, and the firmware's "saumsservice" answers the mass-storage
	 * (MSC) prohibit / allow calls.
	 */
	static void device() {
		ShadowBuild.setBrand("Philips");
		ShadowBuild.setManufacturer("Philips");
		ShadowBuild.setModel("PSP2100");
		SlideKey.setSliderState(133); // the slider stands at stop
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final SaUmsManager manager = new SaUmsManager(new ISaUmsManager() {
			private final Map<Long, String> prohibits = new ConcurrentHashMap<Long, String>();

			public long SpeechAir_prohibitMSC(long id, String pkg) {
				prohibits.put(id, pkg);
				return id;
			}

			public void SpeechAir_allowMSC(long id) {
				prohibits.remove(id);
			}

			public int getProhibitCount() {
				return prohibits.size();
			}

			public boolean isProhibit() {
				return !prohibits.isEmpty();
			}

			public String[] getProhibitPackages() {
				return prohibits.values().toArray(new String[0]);
			}

			public long[] getProhibitIds(String pkg) {
				long[] ids = new long[0];
				for (Map.Entry<Long, String> e : prohibits.entrySet()) {
					if (e.getValue().equals(pkg)) {
						ids = Arrays.copyOf(ids, ids.length + 1);
						ids[ids.length - 1] = e.getKey();
					}
				}
				return ids;
			}
		});
		ReflectionHelpers.setStaticField(SystemServiceRegistry.class, "sInitializing", true);
		try {
			SystemServiceRegistry.registerStaticService("saumsservice", SaUmsManager.class,
					new SystemServiceRegistry.StaticServiceProducerWithoutBinder<SaUmsManager>() {
						public SaUmsManager createService() {
							return manager;
						}
					});
		} finally {
			ReflectionHelpers.setStaticField(SystemServiceRegistry.class, "sInitializing", false);
		}
	}

	/** The user long-presses action button pos (1..3) and picks function (1..8) on the icon screen. */
	static void assign(DictationActivity dictate, int pos, int function) throws Exception {
		dictate.findViewById(BUTTONS[pos - 1]).performLongClick();
		Screen<Activity> icons = open(dictate, Activity.class);
		icons.get().findViewById(ICONS[function - 1]).performClick();
		icons.back();
	}

	/** The user taps action button pos (1..3). */
	static void tap(DictationActivity dictate, int pos) {
		dictate.findViewById(BUTTONS[pos - 1]).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Android starts the screen of this app that caller asked for last. */
	static <T extends Activity> Screen<T> open(Activity caller, Class<T> type) {
		Started started = new Started(caller);
		try {
			return new Screen<T>(started, Class.forName(started.intent.getComponent().getClassName()).asSubclass(type));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Another app's screen (camera, gallery) that caller asked for: it covers the caller; the test plays it. */
	static Started other(Activity caller) {
		Started started = new Started(caller);
		started.covered();
		return started;
	}

	/** The user picks a row of the dialog shown last (e.g. PictureOptionDialog: 0 camera, 1 gallery). */
	static void pick(int row) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.senddialog_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowLooper.idleMainLooper();
	}

	/** What caller asked Android to start last; the tab screen is paused (and stopped, if covers). */
	static class Started {
		final Activity caller;
		final Intent intent;
		final int requestCode;
		private final Activity top;

		Started(final Activity caller) {
			this.caller = caller;
			try {
				Host.runUntil(new Callable<Boolean>() {
					public Boolean call() {
						return shadowOf(caller).peekNextStartedActivity() != null;
					}
				});
			} catch (Exception e) {
				throw new AssertionError("no screen was started", e);
			}
			intent = shadowOf(caller).getNextStartedActivity();
			ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
			requestCode = forResult == null ? -1 : forResult.requestCode;
			top = caller.getParent() != null ? caller.getParent() : caller;
			ReflectionHelpers.callInstanceMethod(Activity.class, top, "performPause");
		}

		void covered() {
			ReflectionHelpers.callInstanceMethod(Activity.class, top, "performStop",
					ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "covered"));
		}

		/** The started screen is done: its result goes to caller and the tab screen restarts (if stopped) and resumes. */
		void answer(int resultCode, Intent data) {
			if (requestCode >= 0) {
				ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
						ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
						ClassParameter.from(Intent.class, data));
			}
			ReflectionHelpers.callInstanceMethod(Activity.class, top, "performRestart", ClassParameter.from(boolean.class, true));
			ReflectionHelpers.callInstanceMethod(Activity.class, top, "performResume",
					ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
			ShadowLooper.idleMainLooper();
		}
	}

	/** A started screen of this app, with its way back. */
	static final class Screen<T extends Activity> {
		final Started started;
		final ActivityController<? extends T> controller;

		Screen(Started started, Class<? extends T> cls) {
			this.started = started;
			controller = Robolectric.buildActivity(cls, started.intent).setup();
			TypedArray a = controller.get().obtainStyledAttributes(
					new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
			if (!a.getBoolean(0, false) && !a.getBoolean(1, false)) {
				started.covered();
			}
			a.recycle();
		}

		T get() {
			return controller.get();
		}

		/** Once the screen finishes: its result goes to the caller, the caller's screen comes back. */
		void back() throws Exception {
			final Activity screen = controller.get();
			Host.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return screen.isFinishing();
				}
			});
			controller.pause();
			started.answer(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			controller.stop().destroy();
		}
	}
}
