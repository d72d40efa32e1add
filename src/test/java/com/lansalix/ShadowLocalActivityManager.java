package com.lansalix;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of a TabActivity's tabs: Android starts each tab's activity as a child of the tab screen
 * inside TabHost.addTab / setCurrentTab; Robolectric's own TabHost, TabActivity and ActivityGroup shadows
 * keep only the tab specs. The nested shadows below let Android's own TabHost, TabActivity and ActivityGroup
 * code run, and this one starts the tabs' activities with Robolectric's activity controller.
 * Single mode, as TabActivity uses it: showing one tab pauses the one shown before.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@RealObject
	private LocalActivityManager real;
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private final Set<String> resumed = new HashSet<String>();
	private final Set<String> stopped = new HashSet<String>();
	private String current;
	private boolean parentResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		if (current != null && !current.equals(id)) {
			pause(current);
		}
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, intent);
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			// embedded, as Activity.attach makes a child's window: no title, no action bar of its own
			controller.get().getWindow().setContainer(parent.getWindow());
			started.put(id, controller);
			controller.create().start().postCreate(null);
		}
		current = id;
		// as on a device, a tab's activity is resumed only while the tab screen itself is resumed
		if (parentResumed) {
			resume(id);
		}
		return controller.get().getWindow();
	}

	private void resume(String id) {
		// as LocalActivityManager.moveToState: a stopped child is restarted (onRestart, onStart) before it resumes
		if (stopped.remove(id)) {
			started.get(id).restart();
		}
		if (resumed.add(id)) {
			started.get(id).resume();
		}
	}

	private void pause(String id) {
		if (resumed.remove(id)) {
			started.get(id).pause();
		}
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : started.get(current).get();
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected void dispatchResume() {
		parentResumed = true;
		if (current != null) {
			resume(current);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		parentResumed = false;
		if (current != null) {
			pause(current);
		}
	}

	@Implementation
	protected void dispatchStop() {
		if (current != null && stopped.add(current)) {
			started.get(current).stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (String id : started.keySet()) {
			pause(id);
			started.get(id).destroy();
		}
		started.clear();
		current = null;
	}
}
