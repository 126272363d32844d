/*
 * Robolectric tests that drive the profile tab of MainActivity and the screens it leads to by
 * clicking views, then check texts, toasts, database rows and what the server returns through
 * fetch. The helpers inherited from AppHost (main, login, start, next, follow, waitUntil, fetch,
 * server) start screens, hand over started intents and wait for background work. Where a screen
 * must refresh after a child screen closes, the test keeps the intent it started, starts the child
 * with it, and feeds the child's result code back with receiveResult. Several tests call login()
 * again after saving and reopen the screen to check the values are kept. The private helpers at
 * the end read text, read the request a SimpleDraweeView was given, and write small PNG files
 * where camera or crop output is expected.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.fragment.FiveFragment;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.util.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The "my" tab: profile, avatar, addresses, franchise store, feedback and the WebView pages. */
public class ProfileTest extends AppHost {
	/**
	 * Base URL that avatar URIs and uploaded picture URLs are compared against; shown() strings
	 * carry it after "uri=".
	 */
	private static final String HOST = "http://app.seldevik.example";

	@Test
	public void theMyTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		MainActivity main = main();
		View five = myTab(main);
		assertEquals("张三", text(five, R.id.tv_username));
		assertEquals("200", text(five, R.id.tv_num_diamond));
		assertEquals("0", text(five, R.id.tv_num_crystal));
		assertTrue(shown(five.findViewById(R.id.iv_header)).contains("uri=" + HOST + "/img/tx/1.png"));
		assertEquals(View.GONE, five.findViewById(R.id.ll_login).getVisibility());
		// rows and screens are parallel arrays of 14 entries: the view at rows[i] must open
		// screens[i], so ll_btn_11 and ll_btn_13 both map to WebViewActivity at indexes 11 and 13.
		int[] rows = {R.id.iv_setting, R.id.ll_btn_1, R.id.ll_btn_2, R.id.ll_btn_3, R.id.ll_btn_4, R.id.ll_btn_5, R.id.ll_btn_6,
				R.id.ll_btn_7, R.id.ll_btn_8, R.id.ll_btn_9, R.id.ll_btn_10, R.id.ll_btn_11, R.id.ll_btn_12, R.id.ll_btn_13};
		Class<?>[] screens = {SettingActivity2.class, ScoreRecordActivity.class, CrystalActivity.class, MyLotteryActivity.class,
				MyShareActivity.class, HealthFileActivity.class, CashCouponActivity.class, MyServiceCardActivity.class, MyQRCodeActivity.class,
				FranchiserActivity.class, SetAddressActivity.class, WebViewActivity.class, SuggestionActivity.class, WebViewActivity.class};
		for (int i = 0; i < rows.length; i++) {
			five.findViewById(rows[i]).performClick();
			// Each click's intent is checked before the next click, so every row is matched to its
			// own screen.
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void loggedOutTheMyTabShowsTheLoginRowAndSendsTheAccountRowsToLogin() throws Exception {
		// Started without main(), so no user is signed in and the tab shows its logged-out state.
		MainActivity main = start(MainActivity.class);
		next(main); // the login screen MainActivity opens itself
		View five = myTab(main);
		assertEquals(View.VISIBLE, five.findViewById(R.id.ll_login).getVisibility());
		assertEquals(View.GONE, five.findViewById(R.id.ll_jifen).getVisibility());
		// ll_btn_11 and ll_btn_13 are not in this list, so those rows are not required to lead to
		// the login screen when logged out.
		int[] rows = {R.id.ll_login, R.id.tv_username, R.id.iv_setting, R.id.ll_btn_1, R.id.ll_btn_2, R.id.ll_btn_3, R.id.ll_btn_4, R.id.ll_btn_5,
				R.id.ll_btn_6, R.id.ll_btn_7, R.id.ll_btn_8, R.id.ll_btn_9, R.id.ll_btn_10, R.id.ll_btn_12};
		for (int row : rows) {
			five.findViewById(row).performClick();
			assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void personalInfoIsSavedShownAndKeptForTheNextLogin() throws Exception {
		MainActivity main = main();
		myTab(main).findViewById(R.id.iv_setting).performClick();
		Activity settings = follow(main);
		settings.findViewById(R.id.ll_btn_1).performClick();
		Activity info = follow(settings);
		info.findViewById(R.id.ll_btn_2).performClick();
		// The intent is kept because it is needed again to pass the edit screen's result back to
		// the info screen.
		Intent editIntent = next(info);
		Activity edit = start(SetUserInfoActivity.class, editIntent);
		assertEquals("张三", text(edit, R.id.et_name));
		type(edit, R.id.et_name, "张三丰");
		type(edit, R.id.et_nickname, "三丰");
		edit.findViewById(R.id.rb_female).performClick();
		type(edit, R.id.et_profession, "医生");
		edit.findViewById(R.id.et_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's max date is no later than now, so a future birthday cannot be chosen.
		assertTrue(date.getDatePicker().getMaxDate() <= System.currentTimeMillis());
		// DatePicker months count from zero: month 4 is May, which the field shows as "1990-5-20"
		// without zero padding.
		date.updateDate(1990, 4, 20);
		confirm(date);
		assertEquals("1990-5-20", text(edit, R.id.et_birthday));
		edit.findViewById(R.id.et_city).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog()); // 江苏省 南京市 鼓楼区
		assertEquals("南京市", text(edit, R.id.et_city));
		edit.findViewById(R.id.tv_toolbar_btn).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		// Passing the result back lets the info screen reload; without it the tv_ fields would
		// still show the old values.
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		// shownValues and ids are parallel; picking rb_female shows as "女" in tv_sex.
		String[] shownValues = {"张三丰", "三丰", "女", "1990-5-20", "南京市", "医生"};
		int[] ids = {R.id.tv_name, R.id.tv_nickname, R.id.tv_sex, R.id.tv_birthday, R.id.tv_city, R.id.tv_profession};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shownValues[i], text(info, ids[i]));
		}

		Activity second = start(SetUserInfoActivity.class); // saved again without picking the city
		second.findViewById(R.id.tv_toolbar_btn).performClick();
		waitUntil(second::isFinishing);
		login(); // the next login writes the user's row again from the stand-in
		Activity again = start(SettintActivity.class);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shownValues[i], text(again, ids[i]));
		}
		// Province and district are not on screen, so they are checked in the stored row for unid
		// "1".
		User user = new DatabaseHelper(again).findByUnid("1");
		assertEquals("江苏省", user.getSheng());
		assertEquals("鼓楼区", user.getQuxian());
	}

	@Test
	public void personalInfoNeedsANameABirthdayAndACity() throws Exception {
		login();
		Activity edit = start(SetUserInfoActivity.class);
		int[] fields = {R.id.et_name, R.id.et_birthday, R.id.et_city};
		String[] toasts = {"请输入您的姓名", "请选择出生日期", "请选择所在城市"};
		// Each pass blanks one required field, expects its toast, then restores the old text so
		// that field is valid when the next one is blanked.
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) edit.findViewById(fields[i]);
			String old = field.getText().toString();
			field.setText("");
			edit.findViewById(R.id.tv_toolbar_btn).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			field.setText(old);
		}
		// None of the three attempts closed the screen, so no save went through.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void personalInfoTheServerCannotTakeShowsAnError() throws Exception {
		login();
		Activity edit = start(SetUserInfoActivity.class);
		// The server is stopped before the click so the save request fails.
		server.stop();
		edit.findViewById(R.id.tv_toolbar_btn).performClick();
		// The error toast comes after the request fails, so the test polls for it.
		waitUntil(() -> "服务器错误，请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void anAvatarFromTheCameraIsCroppedUploadedAndShownEverywhere() throws Exception {
		// External storage is reported as mounted before the avatar screens start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = main();
		myTab(main).findViewById(R.id.iv_setting).performClick();
		// Each intent on the way down is kept, so results can be passed back up the same chain
		// later.
		Intent settingsIntent = next(main);
		Activity settings = start(SettingActivity2.class, settingsIntent);
		settings.findViewById(R.id.ll_btn_1).performClick();
		Intent infoIntent = next(settings);
		Activity info = start(SettintActivity.class, infoIntent);
		info.findViewById(R.id.ll_btn_1).performClick();
		Intent headerIntent = next(info);
		Activity header = start(SetHeaderPicActivity.class, headerIntent);

		header.findViewById(R.id.btn_set_header_pic2).performClick(); // the album: a picked file goes to the crop
		Intent album = shadowOf(header).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picked = picture(new File(header.getCacheDir(), "picked.png"));
		shadowOf(header).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The picked file's URI becomes the data of the crop intent the album result starts.
		assertEquals(Uri.fromFile(picked), shadowOf(header).getNextStartedActivity().getData());

		header.findViewById(R.id.btn_set_header_pic1).performClick(); // the camera
		Intent camera = shadowOf(header).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries a 400x300 bitmap under the "data" extra.
		shadowOf(header).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		Intent crop = cropOf(header);
		// This screen asks the crop for 200 px wide output, the old profile screen for 150.
		assertEquals(200, crop.getIntExtra("outputX", 0));
		// A real picture is written where the crop was told to write, so the upload has a file to
		// read.
		picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(header).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload runs in the background; the header shows an /upload/ URL once it has
		// finished.
		waitUntil(() -> shown(header.findViewById(R.id.iv_header)).contains("uri=" + HOST + "/upload/"));
		String url = touxiang(header);
		assertTrue(url.startsWith(HOST + "/upload/"));
		assertTrue(shown(header.findViewById(R.id.iv_header)).contains("uri=" + url));
		// The login response now returns the same URL, so the new avatar is stored by the server
		// and not only on the device.
		assertEquals(url, new JSONObject(fetch("/json_login.asp?u=13800000001&p=123456")).getString("touxiang"));

		header.finish(); // back to the settings, then to the my tab
		// The result goes back up each level, info then the main screen, and each caller must show
		// the new avatar.
		shadowOf(info).receiveResult(headerIntent, shadowOf(header).getResultCode(), null);
		assertTrue(shown(info.findViewById(R.id.iv_header)).contains(url));
		settings.finish();
		shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		assertTrue(shown(myTab(main).findViewById(R.id.iv_header)).contains(url));

		login();
		// A new login and a new MainActivity still show the uploaded avatar.
		assertTrue(shown(myTab(start(MainActivity.class)).findViewById(R.id.iv_header)).contains(url));
	}

	@Test
	public void theStreetAddressIsSavedAndKept() throws Exception {
		MainActivity main = main();
		myTab(main).findViewById(R.id.ll_btn_10).performClick();
		Activity address = follow(main);
		EditText street = (EditText) address.findViewById(R.id.et_addr);
		assertEquals("杭州市西湖区文三路1号", street.getText().toString());
		// A blank street is rejected with a toast before any save request.
		street.setText("");
		address.findViewById(R.id.tv_toolbar_btn).performClick();
		assertEquals("请填写详细的住址", ShadowToast.getTextOfLatestToast());
		street.setText("南京市鼓楼区中山路8号 3单元");
		address.findViewById(R.id.tv_toolbar_btn).performClick();
		waitUntil(address::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		login();
		assertEquals("南京市鼓楼区中山路8号 3单元", text(start(SetAddressActivity.class), R.id.et_addr));
	}

	@Test
	public void theDeliveryAddressIsSent() throws Exception {
		login();
		Activity addr = start(SetAddrActivity.class);
		assertEquals("张三", text(addr, R.id.et_name));
		// The area field joins province, city and district with single spaces.
		assertEquals("浙江省 杭州市 西湖区", text(addr, R.id.et_area));
		type(addr, R.id.et_name, "李四");
		type(addr, R.id.et_phone, "13900000002");
		addr.findViewById(R.id.et_area).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog()); // 江苏省 南京市 鼓楼区
		// Right after picking, the area text ends with a space after the district.
		assertEquals("江苏省 南京市 鼓楼区 ", text(addr, R.id.et_area));
		type(addr, R.id.et_concrete_addr, "中山路8号");
		type(addr, R.id.et_postcode, "210000");
		addr.findViewById(R.id.tv_toolbar_btn).performClick();
		waitUntil(addr::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		login(); // the next login writes the user's row again from the stand-in
		Activity again = start(SetAddrActivity.class);
		// The four fields are joined with single spaces; "鼓楼区 中山路8号" shows the reloaded area no
		// longer ends with a space.
		assertEquals("李四 13900000002 江苏省 南京市 鼓楼区 中山路8号", text(again, R.id.et_name) + " " + text(again, R.id.et_phone) + " "
				+ text(again, R.id.et_area) + " " + text(again, R.id.et_concrete_addr));
	}

	@Test
	public void theOldProfileScreenShowsTheUserAndUploadsANewAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		start(MainActivity.class); // the app as started: Fresco is set up
		Activity my = start(MyInfoActivity.class);
		assertEquals("1985-6-1", text(my, R.id.tv_birthday));
		assertEquals("小张", text(my, R.id.tv_name));
		assertTrue(shown(my.findViewById(R.id.iv_header)).contains("uri=" + HOST + "/img/tx/1.png"));
		my.findViewById(R.id.ll_btn_1).performClick();
		// The click opens a list dialog where item 1 is the camera.
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		choose.getListView().performItemClick(null, 1, 1); // the camera
		Intent camera = shadowOf(my).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		Intent crop = cropOf(my);
		// The old screen asks for 150 px wide output and names its output file under
		// MediaStore.EXTRA_OUTPUT.
		assertEquals(150, crop.getIntExtra("outputX", 0));
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload ends with a toast, so the test waits for that text.
		waitUntil(() -> "设置头像成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new JSONObject(fetch("/json_login.asp?u=13800000001&p=123456")).getString("touxiang").startsWith(HOST + "/upload/"));
	}

	@Test
	public void myFranchiseStoreIsShown() throws Exception {
		MainActivity main = main();
		myTab(main).findViewById(R.id.ll_btn_9).performClick();
		Activity store = follow(main);
		// The store loads in the background; an empty name means it has not arrived yet.
		waitUntil(() -> !"".equals(text(store.findViewById(R.id.tv_dian_name))));
		int[] ids = {R.id.tv_dian_name, R.id.tv_dian_contacter, R.id.tv_dian_phone, R.id.tv_dian_city, R.id.tv_dian_addr};
		String[] values = {"康源旗舰店", "李店长", "13800000009", "杭州", "杭州市西湖区文三路88号"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], text(store, ids[i]));
		}
		// With the server stopped, a newly started store screen must report the network error.
		server.stop();
		start(FranchiserActivity.class);
		waitUntil(() -> "网络或服务器出错！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		MainActivity main = main();
		myTab(main).findViewById(R.id.ll_btn_12).performClick();
		Activity feedback = follow(main);
		// The content holds "&" and non-ASCII text, and the stored entry must match it unchanged.
		type(feedback, R.id.et_content, "希望增加夜间模式 & 字体放大");
		type(feedback, R.id.et_contact, "user@example.com");
		feedback.findViewById(R.id.btn_ok).performClick();
		waitUntil(feedback::isFinishing);
		assertEquals("意见反馈成功！", ShadowToast.getTextOfLatestToast());
		// The newest feedback for unid 1 is expected first in the list.
		JSONObject kept = new JSONArray(fetch("/json_user_yijian_list.asp?unid=1")).getJSONObject(0);
		assertEquals("希望增加夜间模式 & 字体放大", kept.getString("yijian"));
		assertEquals("user@example.com", kept.getString("lianxi"));
	}

	@Test
	public void feedbackNeedsContentAndAPhoneOrEmailContact() throws Exception {
		login();
		Activity feedback = start(SuggestionActivity.class);
		// Each row is content, contact and the expected toast; "12345" is neither a phone number
		// nor an email address.
		String[][] cases = {{"", "13800000001", "请输入建议内容！"}, {"好用", "", "请输入您的联系方式！"}, {"好用", "12345", "联系方式必须是正确的手机号或邮箱！"}};
		for (String[] c : cases) {
			type(feedback, R.id.et_content, c[0]);
			type(feedback, R.id.et_contact, c[1]);
			feedback.findViewById(R.id.btn_ok).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The last case left the content as "好用", so only the contact needs a valid value.
		type(feedback, R.id.et_contact, "13800000001");
		feedback.findViewById(R.id.btn_ok).performClick();
		waitUntil(feedback::isFinishing);
	}

	@Test
	public void thePagesOpenWithTheCallersTitleAndTheStandInServesEach() throws Exception {
		MainActivity main = main();
		myTab(main).findViewById(R.id.ll_btn_13).performClick();
		Activity about = follow(main);
		assertEquals("关于我们", text(about, R.id.tv_toolbar_title));
		// The about screen loads the info URL with unid 1 and the privacy screen the same URL with
		// unid 2.
		assertEquals(Constant.getInfoUrl() + "?unid=1", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		Activity privacy = start(PrivacyPolicyActivity.class);
		assertEquals("隐私政策", text(privacy, R.id.tv_toolbar_title));
		assertEquals(Constant.getInfoUrl() + "?unid=2", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
		// Every listed unid must be served as a page with a non-empty title and without "未找到".
		for (String unid : "1 2 51 52 53 54 55 62 63 64 65 66 67 68 69".split(" ")) {
			String page = fetch("/web_news_info.asp?unid=" + unid);
			assertTrue(unid, page.matches("(?s).*<title>[^<]+</title>.*") && !page.contains("未找到"));
		}
		assertTrue(fetch("/cj/").contains("<title>开奖结果</title>"));
	}

	/** Logs in and waits until the login screen has closed the screens open before it. */

	/** The my tab, as the bottom menu opens it. */
	private static View myTab(MainActivity main) {
		// The click makes the menu show the tab; its fragment is then found among those the
		// activity holds.
		main.findViewById(R.id.navigation_my).performClick();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FiveFragment) {
				return f.getView();
			}
		}
		// Fails the test when the click did not add the fragment.
		throw new AssertionError("no FiveFragment");
	}

	/** Types into a field as a user does: a tap focuses it (Robolectric's activity keeps its own focus). */
	private static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/**
	 * Taps the dialog's positive button, then runs what is queued on the main looper so the
	 * screen's fields are updated before the test reads them.
	 */
	private static void confirm(android.app.AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The crop the screen started (after the camera). */
	private static Intent cropOf(Activity a) {
		Intent crop = shadowOf(a).getNextStartedActivity();
		// Both avatar screens ask for a square crop, 1 to 1.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		return crop;
	}

	/** A small picture written where a camera or crop app would write it. */
	private static File picture(File f) throws Exception {
		// Parent folders are made first, as a crop output path may point into a folder that does
		// not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// A 200x200 bitmap is written as PNG; PNG is lossless, so the quality of 100 does not
		// change the output.
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static String touxiang(Activity a) {
		// Reads the avatar URL from the device's stored row for unid "1".
		return new DatabaseHelper(a).findByUnid("1").getTouxiang();
	}

	/** What a SimpleDraweeView was last asked to show (its controller names the request). */
	private static String shown(View v) {
		// String.valueOf turns a null controller into "null", so a contains check on it fails
		// rather than throwing.
		return String.valueOf(((SimpleDraweeView) v).getController());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}
}
