/*
 * Robolectric tests of the screens a launch passes through: StartActivity handing a logged-in user
 * on to MainActivity, MainActivity sending a logged-out user to LoginActivity, and StartActivity1
 * sizing its start image to the display.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.widget.StartActivity1;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StartTest extends AppHost {
	@Test
	public void launcherOpensTheMainScreenOfALoggedInUser() throws Exception {
		login();
		StartActivity start = start(StartActivity.class);
		// The next screen may be queued after start returns, so the test polls for a started
		// intent before following it.
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		Activity main = follow(start);
		assertTrue(main instanceof MainActivity);
		assertEquals(5, ((ViewPager) main.findViewById(R.id.vp_main_container)).getAdapter().getCount());
	}

	@Test
	public void aUserWhoIsNotLoggedInIsSentToLogin() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theGifStartScreenFillsTheScreen() throws Exception {
		StartActivity1 start = start(StartActivity1.class);
		DisplayMetrics dm = start.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = start.findViewById(R.id.img_start).getLayoutParams();
		// MATCH_PARENT is stored as -1, so only params set to the display's own pixel size pass
		// these checks.
		assertEquals(dm.widthPixels, params.width);
		assertEquals(dm.heightPixels, params.height);
	}
}
