/*
 * Robolectric tests of the main screen, each run under a Backend rule. One walks the three pager
 * pages by tapping buttons and checks the rows and text each page shows. The other takes
 * MainActivity through its whole lifecycle and checks that its AccountEvent subscription on the
 * default EventBus is gone once it is destroyed.
 */
package com.lansalix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lansalix.AppTestRunner;
import com.lansalix.R;
import com.lansalix.SpeechApp;
import com.lansalix.events.account.AccountEvent;
import com.lansalix.modules.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class CourseMainTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own Backend
	 * rule.
	 */
	@Rule
	public final CourseHost.Backend backend = new CourseHost.Backend();

	@Before
	public void setUp() {
		// the program's Application is the course part's SpeechApp, and its start-up has run
		assertSame(RuntimeEnvironment.getApplication(), SpeechApp.getInstance());
	}

	@Test
	public void splashLeadsToMainScreenWhoseThreePagesShowTheServersData() throws Exception {
		MainActivity main = CourseHost.openMain();

		ListAdapter courses = CourseHost.rows(main, "course_list", 1).getAdapter();
		// Each course row is a single string: the title and the lesson count joined by a newline.
		assertEquals("普通话入门\n十节课", courses.getItem(0));

		main.findViewById(R.id.btn_level).performClick();
		ListAdapter levels = CourseHost.rows(main, "level_list", 3).getAdapter();
		// Each level row is indented four spaces more than the one before it, so joining the first
		// three with "|" checks both their order and their indent.
		assertEquals("声母|    双唇音|        b", levels.getItem(0) + "|" + levels.getItem(1) + "|" + levels.getItem(2));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

		main.findViewById(R.id.btn_me).performClick();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals("登录 / 注册", ((TextView) CourseHost.find(main, "user")).getText().toString());
	}

	@Test
	public void closedMainScreenNoLongerTakesAccountEvents() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Any subscriber counts here, so the assertFalse after destroy passes only if no other
		// AccountEvent subscriber is left in the test process.
		assertTrue(EventBus.getDefault().hasSubscriberForEvent(AccountEvent.class));
		main.pause().stop().destroy();
		assertFalse(EventBus.getDefault().hasSubscriberForEvent(AccountEvent.class));
	}
}
