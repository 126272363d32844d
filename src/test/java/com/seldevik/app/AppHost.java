package com.seldevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.seldevik.app.data.Constant;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.util.HttpRequestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.StandInServer;

/**
 * The app's host for the tests: Robolectric runs the app, the back-end stand-in runs in-process
 * (one fresh server per test) and the JVM's proxy settings point the app's host names at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected StandInServer server;
	protected Activity app;

	@Before
	public void startHost() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.port());
		// Robolectric leaves nativeLibraryDir null, where Fresco's SoLoader expects a folder.
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
				RuntimeEnvironment.getApplication().getCacheDir().getPath();
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** Waits until the AsyncTasks started so far (a refresh's) have run. */
	protected static void afterTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("timed out");
		}
	}

	/** Idles the main looper until the condition holds, while the app's threads reach the stand-in. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next screen the activity started (system screens such as the permission request left aside). */
	protected static Intent next(Activity from) {
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null && next.getComponent() == null) {
		}
		if (next == null) {
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		}
		return next;
	}

	/** The next screen the activity started, opened as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = next(from);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(cls, next);
	}

	/** Taps the back arrow of the screen's toolbar. */
	protected static void back(Activity a) {
		Toolbar bar = (Toolbar) a.findViewById(R.id.toolbar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (bar.getNavigationIcon() != null && v instanceof ImageButton && ((ImageButton) v).getDrawable() == bar.getNavigationIcon()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no back arrow on " + a.getClass().getSimpleName());
	}

	/** Logs in through the login screen, as a user does. */
	protected void login(String user, String pwd) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login_ok).performClick();
		// the login screen closes every open screen once it has stored the user
		waitUntil(() -> !"".equals(Constant.readData(login, "uid")) && login.isFinishing());
		app = login;
	}

	protected void login() throws Exception {
		login("13800000001", "123456");
	}

	/** Logs in, then opens the main screen (which also starts Fresco). */
	protected MainActivity main() throws Exception {
		login();
		return start(MainActivity.class);
	}

	/** A GET to the stand-in, as the app's host names it. */
	protected static String fetch(String path) throws Exception {
		return HttpRequestUtil.read2String(new URL(Constant.getSdkUrl() + path).openStream());
	}
}
