package com.lansalix.modules;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.modules.main.MainActivity;
import com.lansalix.modules.main.SplashActivity;
import com.lansalix.modules.pronounce.PracticeActivity;
import com.lansalix.modules.pronounce.PronounceDetailActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standins.course.CourseServer;

/**
 * The course part's surroundings in a test: its backend stand-in (holding one user, one course, one
 * chapter with one pronunciation point and its practice of two subsections) as the JVM's HTTP proxy,
 * the host's microphone (a steady tone), and the user's way from the splash to the screens.
 */
final class CourseHost {
	static final String PHONE = "13800001234";
	static final String PWD = "secret1";
	static final String PRACTICE = "{\"id\":7,\"prncPointId\":5,\"level\":0,\"name\":\"初级\",\"sort\":1,\"show\":1,"
			+ "\"videoUrl\":\"http://testapi.learnapp.example/video/p7.mp4\","
			+ "\"subsection\":\"[{\\\"index\\\":1,\\\"pause\\\":1.0,\\\"time\\\":1.0},{\\\"index\\\":2,\\\"pause\\\":2.0,\\\"time\\\":1.0}]\","
			+ "\"caption\":\"[{\\\"index\\\":1,\\\"start\\\":0,\\\"time\\\":1,\\\"text\\\":\\\"你好\\\",\\\"pinyin\\\":\\\"ni hao\\\"},"
			+ "{\\\"index\\\":2,\\\"start\\\":1,\\\"time\\\":1,\\\"text\\\":\\\"再见\\\",\\\"pinyin\\\":\\\"zai jian\\\"}]\"}";

	private CourseHost() {
	}

	/** The backend stand-in of a test: started, as the JVM's HTTP proxy, before the test and stopped after it. */
	static final class Backend extends ExternalResource {
		CourseServer server;

		@Override
		protected void before() throws Exception {
			File dir = Files.createTempDirectory("course").toFile();
			File video = new File(dir, "video/p7.mp4");
			video.getParentFile().mkdirs();
			Files.write(video.toPath(), new byte[2048]);
			server = new CourseServer(0, dir);
			server.addUser(PHONE, PWD, "Lin");
			server.addCourse("{\"id\":1,\"name\":\"普通话入门\",\"desc\":\"十节课\",\"detailUrl\":\"http://testapi.learnapp.example/c1.html\"}");
			server.setChapterList("[{\"id\":1,\"name\":\"声母\",\"sort\":1,\"subCatalog\":[{\"id\":11,\"type\":1,\"name\":\"双唇音\","
					+ "\"sort\":1,\"prncPointList\":[{\"id\":5,\"name\":\"b\",\"sort\":1,\"chapterSort\":1}]}]}]");
			server.addPointDetail("{\"prncPoint\":{\"id\":5,\"name\":\"b\",\"price\":0,\"learnCount\":3,"
					+ "\"videoUrl\":\"http://testapi.learnapp.example/video/p7.mp4\"},\"practiceList\":[" + PRACTICE + "]}");
			server.start();
			server.useAsHttpProxy();
		}

		@Override
		protected void after() {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/**
	 * Runs the main loop until the condition holds (at most 60 s); its clock follows the real one (the
	 * microphone records in real time), never ahead of it and at most 100 ms a step.
	 */
	static void runUntil(Callable<Boolean> condition) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + 60000;
		while (!condition.call()) {
			if (last > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - last, 100)));
			last = now;
		}
	}

	/** Waits until the activity starts another one, checks its type and shows it. */
	static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The splash, started by Intent, leads to the main screen. */
	static MainActivity openMain() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return next(Robolectric.buildActivity(SplashActivity.class, intent).setup().get(), MainActivity.class);
	}

	static View find(Activity activity, Object tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Waits until the list shows at least the given number of rows. */
	static ListView rows(final Activity activity, final String tag, final int count) throws Exception {
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) find(activity, tag);
				return list != null && list.getAdapter().getCount() >= count;
			}
		});
		return (ListView) find(activity, tag);
	}

	/**
	 * The host's microphone hears its tone; main screen → pronunciation page → point "b" → its practice level →
	 * the practice, its video kept.
	 */
	static PracticeActivity openPractice() throws Exception {
		Host.microphone();
		MainActivity main = openMain();
		main.findViewById(R.id.btn_level).performClick();
		ListView levels = rows(main, "level_list", 3);
		levels.performItemClick(null, 2, 2);
		final PronounceDetailActivity detail = next(main, PronounceDetailActivity.class);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.iv_rect) != null;
			}
		});
		detail.findViewById(R.id.iv_rect).performClick();
		final PracticeActivity practice = next(detail, PracticeActivity.class);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return practice.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
			}
		});
		return practice;
	}
}
