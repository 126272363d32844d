/*
 * Robolectric tests that walk the AI health detection screen by screen: the points dialog, the
 * face and tongue photo steps, the needs form and the report web view, plus the health report
 * list, the tongue diagnosis reached through the legacy fragment, and touch handling in the tongue
 * outline view. Screens talk to each other through started intents, so the helpers play the other
 * side. answer opens the BlurredActivity a screen started and hands its result back, while camera
 * and crop answer the capture and crop requests with a generated bitmap. await polls until a
 * wanted screen has been started. In a photo step the camera must be answered before the crop,
 * because the crop intent only appears once the photo result has arrived.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavinix.sdk.wmwtongue.yanzi.activity.CropTongueView;
import com.quavinix.sdk.wmwtongue.yanzi.activity.tongueCameraActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.fragment.ThirdFragment_old;
import com.seldevik.app.util.ObjectSave;
import com.seldevik.app.view.FlowLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** AI health detection (face, tongue, needs, report), health reports and the SDK's tongue diagnosis. */
public class DetectionTest extends AppHost {

	@Before
	public void device() {
		// Storage is reported as mounted so that code which checks the external storage state
		// before writing photos or crops goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source is given a duration of 1000 ms and no preparation delay, so playing
		// any sound prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the screens' sounds
	}

	@Test
	public void aDetectionSpendsPointsAndEndsInItsReport() throws Exception {
		Activity main = aiMain();
		main.findViewById(R.id.btn_test).performClick();
		// The confirmation dialog shows the cost, "10". Tapping OK spends it: 200 seed points
		// minus 10 is the 190 checked below.
		assertEquals("10", answer(main, R.id.tv_ok));
		Activity face = await(main, AIFaceActivity.class);
		String rid = face.getIntent().getStringExtra("recordid");
		assertTrue(fetch("/json_user_lingjifen.asp?unid=1").contains("\"jifen\":\"190\""));

		// Only the face step goes through the cropper. The tongue step is enabled straight from
		// the camera photo.
		Activity tongue = takePhoto(face, true);
		assertEquals(AITongueActivity.class, tongue.getClass());
		Activity needs = takePhoto(tongue, false);
		assertEquals(rid, needs.getIntent().getStringExtra("recordid"));
		FlowLayout tags = (FlowLayout) needs.findViewById(R.id.flowLayout);
		// Two tags are picked. The report may join them in either order, so both orders are
		// accepted below.
		tags.getChildAt(1).performClick();
		tags.getChildAt(4).performClick();
		needs.findViewById(R.id.btn_test_next).performClick();
		Activity result = await(needs, AIDiagnoseActivity.class);
		String url = shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://app.seldevik.example/web_baogao.asp?unid=" + rid, url);
		String report = fetch("/web_baogao.asp?unid=" + rid);
		assertTrue(report.contains("face_1.png") && report.contains("tongue_1.png"));
		assertTrue(report.contains("失眠、美肤") || report.contains("美肤、失眠"));
		assertTrue(report.contains("年龄"));
	}

	@Test
	public void tooFewPointsOpenTheNotEnoughDialogAndGoHome() throws Exception {
		// Four cards at 50 points each use up all 200 points, so the detection cannot be paid for.
		for (int i = 0; i < 4; i++) {
			fetch("/json_user_huizhenka_add.asp?unid=1"); // 4 service cards of 50 points: nothing left
		}
		Activity main = aiMain();
		main.findViewById(R.id.btn_test).performClick();
		// The not-enough dialog is started with "key" 4. Its OK button sends the user to the main
		// screen instead of the face step.
		assertEquals(4, shadowOf(main).peekNextStartedActivity().getIntExtra("key", 0));
		assertEquals("积分不足", answer(main, R.id.tv_ok));
		assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());
		// An empty record list shows that no detection record was created when the user could not
		// pay.
		assertEquals("[]", fetch("/json_user_jiance_list.asp?unid=1"));
	}

	@Test
	public void theFaceStepNeedsAnAcceptedUploadAndBackOffersTheExit() throws Exception {
		home();
		Activity face = start(AIFaceActivity.class, new Intent().putExtra("recordid", record()));
		View nextButton = face.findViewById(R.id.btn_test_next);
		assertFalse(nextButton.isEnabled());
		// With the server stopped the upload fails. The next button must then stay disabled,
		// because it is only enabled by an accepted upload.
		server.stop();
		face.findViewById(R.id.btn_test_start).performClick();
		camera(face);
		crop(face);
		waitUntil(() -> "上传失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(nextButton.isEnabled());
		face.findViewById(R.id.btn_close).performClick();
		// tv_ok keeps the test running, so the activity must not be finishing.
		assertEquals("是否退出智能测试？", answer(face, R.id.tv_ok)); // 继续测试
		assertFalse(face.isFinishing());
		face.onBackPressed();
		// The back key shows the same dialog. Here tv_cancel is the exit that returns to the main
		// screen.
		answer(face, R.id.tv_cancel); // 退出测试
		assertEquals(MainActivity.class.getName(), next(face).getComponent().getClassName());
		assertTrue(face.isFinishing());
	}

	@Test
	public void theNeedsNeedABirthdayAndATag() throws Exception {
		// The stored birthday is cleared, so the form can only become complete through the date
		// picker.
		fetch("/json_user_shezhi.asp?unid=1&shengri=");
		home();
		Activity needs = start(AIDiagnoseNeedActivity.class, new Intent().putExtra("recordid", record()));
		View nextButton = needs.findViewById(R.id.btn_test_next);
		View tag = ((FlowLayout) needs.findViewById(R.id.flowLayout)).getChildAt(0);
		tag.performClick();
		// A tag alone is not enough while the birthday is empty.
		assertFalse(nextButton.isEnabled());
		needs.findViewById(R.id.et_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so month 2 is March. The field then shows "1990-3-5",
		// without zero padding.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date-set callback runs on the main looper, so it is drained before the field is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-3-5", ((TextView) needs.findViewById(R.id.et_birthday)).getText().toString());
		assertTrue(nextButton.isEnabled());
		// Tapping the only chosen tag again deselects it, and the button goes back to disabled:
		// both a birthday and at least one tag are needed.
		tag.performClick();
		assertFalse(nextButton.isEnabled());
	}

	@Test
	public void aFailedSubmitOfTheNeedsSaysSoAndEndsTheWait() throws Exception {
		home();
		Activity needs = start(AIDiagnoseNeedActivity.class, new Intent().putExtra("recordid", record()));
		((FlowLayout) needs.findViewById(R.id.flowLayout)).getChildAt(0).performClick(); // the stored birthday is filled in
		server.stop();
		needs.findViewById(R.id.btn_test_next).performClick();
		waitUntil(() -> "提交失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed submit the wait dialog must be dismissed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theHealthReportsListTheRecordsAndOpenTheirReports() throws Exception {
		home();
		// Two records are made. Row 0 must carry the second one's id, so the list puts the newest
		// record first.
		record();
		String rid = record();
		Activity file = start(HealthFileActivity.class);
		ListView list = (ListView) file.findViewById(R.id.list_view);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent report = next(file);
		assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("http://app.seldevik.example/web_baogao.asp?unid=" + rid, report.getBundleExtra("bundle").getString("url"));
	}

	@Test
	public void theTongueDiagnosisGoesThroughItsGatesToTheConstitutionPage() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ThirdFragment_old third = new ThirdFragment_old();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, third).commitNow();
		View camera = third.getView().findViewById(R.id.iv_btn_camera);
		camera.performClick();
		// With the agreement box unticked the camera button starts nothing.
		assertTrue(shadowOf(host).peekNextStartedActivity() == null); // agreement not ticked: no listener
		third.getView().findViewById(R.id.checkBox).performClick();
		// Ticking the box also opens the privacy policy screen.
		assertEquals(PrivacyPolicyActivity.class.getName(), next(host).getComponent().getClassName());
		camera.performClick();
		// Logged out, the camera button asks for a login through a key-4 dialog, and tv_cancel
		// dismisses it.
		assertEquals(4, shadowOf(host).peekNextStartedActivity().getIntExtra("key", 0));
		assertEquals("您还未登陆，请先登陆！", answer(host, R.id.tv_cancel));

		login();
		camera.performClick();
		// Once logged in, tv_ok confirms the diagnosis, and the tongue camera is started for a
		// result.
		answer(host, R.id.tv_ok);
		Intent camIntent = next(host);
		assertEquals(tongueCameraActivity.class.getName(), camIntent.getComponent().getClassName());
		tongueCameraActivity cam = (tongueCameraActivity) start(tongueCameraActivity.class, camIntent);
		Intent shot = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		shadowOf(cam).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		ViewGroup outline = (ViewGroup) cam.findViewById(R.id.crop_tongue_view);
		// Child 0 is skipped. Each remaining child is an outline point whose centre must fall
		// strictly inside the view's bounds.
		for (int i = 1; i < outline.getChildCount(); i++) { // the tongue's outline points lie on the screen
			View point = outline.getChildAt(i);
			float x = point.getX() + point.getWidth() / 2f, y = point.getY() + point.getHeight() / 2f;
			assertTrue(x + "," + y, x > 0 && x < outline.getWidth() && y > 0 && y < outline.getHeight());
		}
		cam.findViewById(R.id.btn_upload).performClick();
		waitUntil(cam::isFinishing);
		// The camera's result is handed back by hand, which leads the host on to the question
		// screen.
		shadowOf(host).receiveResult(camIntent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());

		Activity question = follow(host);
		View ok = question.findViewById(R.id.btn_ok);
		// Each question i has an answer view with id i*100, and question 2 uses id 204 instead. OK
		// stays disabled until all seven questions are answered.
		for (int i = 1; i <= 7; i++) {
			assertFalse(ok.isEnabled());
			((RadioButton) question.findViewById(i * 100 + (i == 2 ? 4 : 0))).performClick(); // 总是 for 怕冷, else 没有
		}
		assertTrue(ok.isEnabled());
		ok.performClick();
		Activity page = await(question, WebViewActivity.class);
		// These answers must lead to the constitution page for tzid 2.
		assertEquals("http://app.seldevik.example/web_tizhi_chuli.asp?tzid=2&id=1", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aFailedTongueAnalysisShowsNoConstitution() throws Exception {
		Bundle answers = new Bundle();
		// The bundle stands in for what the camera screen passes on: an upload result with an
		// analysis id and a one-question list.
		answers.putString("uploadPicRetJson", "{\"success\":true,\"result\":{\"analyseId\":1}}");
		answers.putString("questionListRetJson", "{\"success\":true,\"result\":{\"questionList\":"
				+ "[{\"id\":1,\"question\":\"您手脚发凉吗？\",\"answerList\":[{\"answer\":\"没有\",\"score\":1}]}]}}");
		Activity question = start(TongueQuestionActivity.class, new Intent().putExtra("bundle", answers));
		// Id 100 is the first answer of the only question, which enables OK.
		question.findViewById(100).performClick();
		server.stop();
		question.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> "舌诊分析失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// When the analysis fails the screen stays open and starts nothing.
		assertFalse(question.isFinishing());
		assertNull(shadowOf(question).getNextStartedActivity());
	}

	@Test
	public void aPanInOneTongueOutlineLeavesTheNextOutlinesPointsAlone() throws Exception {
		CropTongueView first = tongueOutline();
		// The outline's point data is taken before any gesture, so it can be compared with a fresh
		// outline at the end.
		String unpanned = first.getPointJson(320, 0);
		touch(first, MotionEvent.ACTION_DOWN, 5, 5);
		// The second finger goes down as pointer index 1, which the index shift encodes into the
		// action.
		touch(first, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 5, 45, 45);
		for (int i = 1; i <= 10; i++) { // spread the fingers: zoom in
			// The second finger moves from 45 in 25 px steps, reaching 45 + 25*10 = 295, which is
			// where it is lifted.
			touch(first, MotionEvent.ACTION_MOVE, 5, 5, 45 + 25 * i, 45 + 25 * i);
		}
		touch(first, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 5, 295, 295);
		touch(first, MotionEvent.ACTION_UP, 5, 5);
		// A one-finger drag of 40 px to the right after the zoom pans the first outline.
		touch(first, MotionEvent.ACTION_DOWN, 100, 5); // pan right
		touch(first, MotionEvent.ACTION_MOVE, 140, 5);
		touch(first, MotionEvent.ACTION_UP, 140, 5);
		assertNotEquals(0f, first.getChildAt(0).getTranslationX(), 0f);
		// A newly opened outline must give the same point data as the untouched first one, so the
		// pan state is not shared between outline views.
		assertEquals(unpanned, tongueOutline().getPointJson(320, 0));
	}

	/** The app started by a logged-in user: the main screen starts Fresco and, logging in again, saves the cost_score file. */
	private Activity home() throws Exception {
		login();
		Activity main = start(MainActivity.class);
		// The main screen is ready only once the cost_score file can be read from the app's data
		// directory.
		waitUntil(() -> ObjectSave.read(Constant.getDir_Path(main), "cost_score") != null);
		return main;
	}

	/** The home tab's AI detection icon. */
	private Activity aiMain() throws Exception {
		Activity main = home();
		main.findViewById(R.id.iv_btn_1).performClick();
		// follow opens the screen that the icon tap started, which is the AI detection main
		// screen.
		return follow(main);
	}

	/** Waits until the screen the app's threads start (newest first) is a cls, and opens it. */
	private static Activity await(Activity from, Class<? extends Activity> cls) throws Exception {
		// The app starts screens from background threads, so this polls until the newest started
		// intent names cls. Intents with no component are skipped.
		waitUntil(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
		});
		return follow(from);
	}

	/** Opens the BlurredActivity the screen started, taps a button of its dialog, hands the result back; gives the dialog's text. */
	private static String answer(Activity from, int button) {
		Intent request = next(from);
		// The dialog lives in the BlurredActivity, so its text and buttons are read from the
		// latest dialog after that activity starts.
		Activity blurred = start(BlurredActivity.class, request);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
		dialog.findViewById(button).performClick();
		// Handing the result back lets the calling screen react to the button, as it would on a
		// device.
		shadowOf(from).receiveResult(request, shadowOf(blurred).getResultCode(), shadowOf(blurred).getResultIntent());
		return text;
	}

	/** Face (with the host's crop) or tongue step: photo, upload, next; gives the next screen. */
	private Activity takePhoto(Activity step, boolean crop) throws Exception {
		View nextButton = step.findViewById(R.id.btn_test_next);
		assertFalse(nextButton.isEnabled());
		step.findViewById(R.id.btn_test_start).performClick();
		camera(step);
		if (crop) {
			crop(step);
		}
		// The next button turns on only after the upload is accepted, which happens
		// asynchronously.
		waitUntil(nextButton::isEnabled);
		nextButton.performClick();
		Activity next = follow(step);
		// Every step must pass the same recordid on to the next screen.
		assertEquals(step.getIntent().getStringExtra("recordid"), next.getIntent().getStringExtra("recordid"));
		return next;
	}

	/** A tongue photo taken with the SDK's camera screen; gives the outline view over it. */
	private static CropTongueView tongueOutline() {
		// The camera screen is opened with the app id and secret extras the SDK screen reads.
		tongueCameraActivity cam = start(tongueCameraActivity.class, new Intent().putExtra("appId", "app1").putExtra("appSecret", "secret"));
		Intent shot = shadowOf(cam).getNextStartedActivityForResult().intent;
		shadowOf(cam).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		// The photo result is processed through the main looper, which is drained before the
		// outline is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (CropTongueView) cam.findViewById(R.id.crop_tongue_view);
	}

	/** One touch event at the given finger positions (x, y pairs), as the screen dispatches it. */
	private static void touch(View v, int action, float... xy) {
		// One pointer per x, y pair. With an odd number of values the last one is ignored.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// The event has down and event time 0, no meta or button state, a precision of 1, and
		// device, edge, source and flags all set to 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The host's camera answers with a picture (extra "data"). */
	private static void camera(Activity step) throws Exception {
		Intent shot = shadowOf(step).getNextStartedActivityForResult().intent;
		// The step must ask for the image-capture action. The photo comes back as a bitmap in the
		// "data" extra.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		shadowOf(step).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
	}

	/** The host's cropper: the image it was given, cut to the asked size, written where the step reads it. */
	private static void crop(Activity step) throws Exception {
		Intent crop = shadowOf(step).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropper reads the image from the file named by the intent's data URI.
		Bitmap in = BitmapFactory.decodeFile(crop.getData().getPath());
		int side = Math.min(in.getWidth(), in.getHeight());
		// A centred square is cut out. For 320x240 the side is 240, starting at x 40, y 0.
		Bitmap square = Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side);
		// The square is scaled to the requested outputX by outputY. A missing extra gives 0, which
		// createScaledBitmap rejects.
		Bitmap out = Bitmap.createScaledBitmap(square, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		FileOutputStream file = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		// The result intent is empty, because the step reads the crop back from the EXTRA_OUTPUT
		// file written above.
		shadowOf(step).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static Bitmap picture() {
		// A blank 320x240 bitmap is enough for the camera and crop answers.
		return Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
	}

	/** A detection record made at the stand-in, as AIMainActivity has it made; gives its id. */
	private static String record() throws Exception {
		// The record id is the "recordid" of the first element of the returned array.
		return new JSONArray(fetch("/json_user_record_creat.asp?unid=1")).getJSONObject(0).getString("recordid");
	}
}
