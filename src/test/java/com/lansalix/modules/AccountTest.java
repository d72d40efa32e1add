/*
 * Logs into the course app before each test and then changes account data through its screens. The
 * backend rule serves the user, and the set-up goes from the main screen's "me" tab to the login
 * screen. It waits until the login screen finishes. Each test then edits the nickname or the
 * password and checks that the change reached the server, and for the nickname also the screens.
 */
package com.lansalix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalix.AppTestRunner;
import com.lansalix.R;
import com.lansalix.modules.account.activities.LoginActivity;
import com.lansalix.modules.account.activities.ModifyPwdActivity;
import com.lansalix.modules.account.activities.NickNameActivity;
import com.lansalix.modules.account.activities.SettingActivity;
import com.lansalix.modules.account.activities.UserInfoActivity;
import com.lansalix.modules.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class AccountTest {
	/**
	 * Started before each test and stopped after it; the tests read the user it holds to check
	 * what the app sent.
	 */
	@Rule
	public final CourseHost.Backend backend = new CourseHost.Backend();
	/**
	 * Kept from the set-up, so the tests can reach the logged-in "me" page.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = CourseHost.openMain();
		// The "me" tab shows the view tagged "user"; before login, tapping it starts the login
		// screen.
		main.findViewById(R.id.btn_me).performClick();
		CourseHost.find(main, "user").performClick();
		final LoginActivity login = CourseHost.next(main, LoginActivity.class);
		((EditText) CourseHost.find(login, "account")).setText(CourseHost.PHONE);
		((EditText) CourseHost.find(login, "password")).setText(CourseHost.PWD);
		CourseHost.find(login, "login").performClick();
		// The login request runs asynchronously, so the set-up waits until the login screen closes
		// itself.
		CourseHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	@Test
	public void profileChangesTheNicknameOnTheServerAndTheMePage() throws Exception {
		CourseHost.find(main, "profile").performClick();
		UserInfoActivity info = CourseHost.next(main, UserInfoActivity.class);
		// The phone number is shown with its middle four digits masked.
		assertEquals("138****1234", ((TextView) info.findViewById(R.id.tv_phone_num)).getText().toString());
		info.findViewById(R.id.tv_nick_name).performClick();
		final NickNameActivity nick = CourseHost.next(info, NickNameActivity.class);
		((EditText) nick.findViewById(R.id.et_name)).setText("小林");
		nick.findViewById(R.id.tv_right).performClick();
		// The nickname is sent to the server before the edit screen closes; waiting for it to
		// finish ensures the request completed.
		CourseHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return nick.isFinishing();
			}
		});

		assertEquals("小林", backend.server.getUser(CourseHost.PHONE).get("nickname"));
		assertEquals("小林", ((TextView) info.findViewById(R.id.tv_nick_name)).getText().toString());
		// The "me" page's user view shows the nickname, a line break and the phone number.
		assertEquals("小林\n" + CourseHost.PHONE, ((TextView) CourseHost.find(main, "user")).getText().toString());
	}

	@Test
	public void settingsChangeThePasswordOnTheServer() throws Exception {
		CourseHost.find(main, "settings").performClick();
		SettingActivity settings = CourseHost.next(main, SettingActivity.class);
		settings.findViewById(R.id.tv_change_pwd).performClick();
		// The change-password tap opens a dialog asking for the old password, which may appear
		// after the main loop runs.
		CourseHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) check.getWindow().getDecorView().findViewWithTag("old_password")).setText(CourseHost.PWD);
		// A confirmed old password leads to the new-password screen.
		check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ModifyPwdActivity modify = CourseHost.next(settings, ModifyPwdActivity.class);
		((EditText) modify.findViewById(R.id.et_new_pw)).setText("newpass2");
		((EditText) modify.findViewById(R.id.et_confirm_pw)).setText("newpass2");
		modify.findViewById(R.id.btn_ok).performClick();
		CourseHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return modify.isFinishing();
			}
		});

		assertEquals("newpass2", backend.server.getUser(CourseHost.PHONE).get("pwd"));
	}
}
