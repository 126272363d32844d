/*
 * One test reads the app's manifest, starts each declared activity through Robolectric with the
 * extras its callers pass, and checks each reaches RESUMED. Failures are gathered rather than
 * thrown, so a single run lists every screen that breaks. extras() picks those extras by the
 * activity's simple class name.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreensTest extends AppHost {
	@Test
	public void everyScreenInTheManifestOpensWithTheExtrasItsCallersGive() throws Exception {
		login();
		start(MainActivity.class); // every screen is reached after the main screen (it starts Fresco)
		// Every media source is given a 1000 ms duration with no preparation delay, so screens
		// that play sounds can prepare them.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the sounds of the AI screens
		// The path is relative to the working directory, so the test expects to run from the
		// module root.
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// Only entries written exactly as `<activity android:name="` match; any other spacing or
		// attribute order is skipped.
		Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"").matcher(manifest);
		List<String> failed = new ArrayList<>();
		int n = 0;
		while (m.find()) {
			// Names starting with a dot are relative to the app package: ".MainActivity" becomes
			// "com.seldevik.app.MainActivity".
			String name = m.group(1).startsWith(".") ? "com.seldevik.app" + m.group(1) : m.group(1);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			try {
				// setup() takes the activity through create, start, resume and visible in one
				// call.
				ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, extras(cls)).setup();
				assertEquals(name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get()));
				c.pause().stop(); // left in the background: its later answers from the stand-in still find their views
			} catch (Throwable t) {
				t.printStackTrace();
				failed.add(name + ": " + t);
			}
			n++;
		}
		// Guards against the pattern matching too few entries and the test passing while checking
		// almost nothing.
		assertTrue(n > 60);
		// The joined list is empty when every screen opened; otherwise it becomes the failure
		// message naming each screen.
		assertEquals("", String.join("\n", failed));
	}

	/** The intent a screen's callers start it with. */
	private static Intent extras(Class<?> cls) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		Bundle b = new Bundle();
		// Classes with no case here get an intent with no extras; most cases put a Bundle under
		// "bundle", NewsDisplayActivity under "myBundle".
		switch (cls.getSimpleName()) {
		case "WebViewActivity":
		case "ShareDetailActivity":
		case "VideoPlayActivity":
			b.putString("title", "春季养肝茶");
			b.putString("url", "http://app.seldevik.example/web_news_info.asp?unid=106");
			b.putString("unid", "106");
			b.putString("content", "");
			b.putString("cover_url", "http://app.seldevik.example/img/share/106a.png");
			i.putExtra("bundle", b);
			break;
		case "LotteryDrawActivity":
		case "ServiceCardActivity":
			b.putString("cost_score", "50");
			i.putExtra("bundle", b);
			break;
		case "TongueQuestionActivity":
			// Both values are JSON text the screen reads from the bundle, with a single question
			// of two answers.
			b.putString("uploadPicRetJson", "{\"success\":true,\"result\":{\"analyseId\":1000}}");
			b.putString("questionListRetJson", "{\"success\":true,\"result\":{\"analyseId\":1000,\"questionList\":"
					+ "[{\"id\":1,\"question\":\"您容易疲乏、气短吗？\",\"answerList\":[{\"answer\":\"没有\",\"score\":1},{\"answer\":\"总是\",\"score\":5}]}]}}");
			i.putExtra("bundle", b);
			break;
		case "NewsDisplayActivity":
			b.putString("unid", "7");
			i.putExtra("myBundle", b);
			break;
		case "SearchShareActivity":
			i.putExtra("item", "分享");
			i.putExtra("keyword", "茶");
			break;
		case "TutorActivity":
			i.putExtra("id", "1");
			i.putExtra("header_url", "http://app.seldevik.example/img/tx/t1.png");
			break;
		case "TutorsActivity":
			i.putExtra("position", "1");
			break;
		case "BlurredActivity":
			i.putExtra("key", 0);
			i.putExtra("content", "系统维护中, 稍后开放");
			break;
		case "AIFaceActivity":
		case "AITongueActivity":
		case "AIDiagnoseNeedActivity":
		case "AIDiagnoseActivity":
			i.putExtra("recordid", "1");
			break;
		case "CreatAccoutActivity":
			i.putExtra("result", "kangyuu1");
			break;
		case "VelidateAccountActivity":
			i.putExtra("code", "1234");
			i.putExtra("scan_result", "kangyuu1"); // and phoneNumber, below
		// These cases only need the phone number, which VelidateAccountActivity also receives by
		// falling through.
		case "FindPwdActivity2":
		case "ResetPwdActivity":
			i.putExtra("phoneNumber", "13800000002");
			break;
		case "CaptureActivity":
			i.putExtra("scan_type", "scan_register");
			break;
		case "tongueCameraActivity":
			i.putExtra("appId", "YOUR_APP_ID");
			i.putExtra("appSecret", "YOUR_APP_SECRET");
			break;
		}
		return i;
	}
}
