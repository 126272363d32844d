/*
 * Drives the app's account flows end to end under Robolectric: each test starts screens, types
 * into fields, presses buttons and follows the screens the app starts, while the app's network
 * calls reach the in-process server that AppHost sets up. The tests also call that server directly
 * through get, to change its configuration or a user's data between steps, as another device
 * would. Assertions read stored preferences, the saved user, toasts, dialogs and started intents.
 * Helpers at the end wrap repeated steps: waiting for a started screen, opening it, SMS codes,
 * password forms and tab lookups.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.LocalCloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.seldevik.app.data.Constant;
import com.seldevik.app.login.CreatAccoutActivity;
import com.seldevik.app.login.FindPwdActivity;
import com.seldevik.app.login.FindPwdActivity2;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.login.ScanToRegister;
import com.seldevik.app.login.VelidateAccountActivity;
import com.seldevik.app.util.ObjectSave;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;

/** Start, log in, stay logged in, log out, register, forgotten and changed password. */
public class AccountTest extends AppHost {
	/**
	 * Base of every relative path get requests; the app's own requests reach the same server
	 * through the proxy settings AppHost installs.
	 */
	private static final String HOST = "http://app.seldevik.example";

	@Test
	public void theApplicationRegistersPushAndBindsTheStoredUsersPhone() throws Exception {
		// Before any login the push service is registered with the application context and bound
		// to an empty account.
		assertSame(RuntimeEnvironment.getApplication(), LocalCloudPushService.getRegisteredContext());
		assertEquals("", LocalCloudPushService.getBoundAccount());
		login();
		// Clears the binding that login made, so the account seen after the restart can only come
		// from the stored user.
		PushServiceFactory.getCloudPushService().bindAccount("", new CommonCallback() {
			public void onSuccess(String s) {
			}

			public void onFailed(String s, String s1) {
			}
		});
		// Running onCreate again must rebind push to the phone of the user saved by the login.
		RuntimeEnvironment.getApplication().onCreate(); // the next start of the app
		assertEquals("13800000001", LocalCloudPushService.getBoundAccount());
	}

	@Test
	public void logInOpensTheMainScreenWithItsFiveTabsFilled() throws Exception {
		get("/admin_config.asp?choujiangfen=30");
		// The lottery cost was set in the server configuration first, so it can be traced into the
		// saved cost_score map and into the lottery screen's bundle.
		login();
		MainActivity main = opened(MainActivity.class);
		assertEquals("1", Constant.readData(app, "uid"));
		assertEquals("123456", Constant.readData(app, "pwd"));
		assertEquals("张三", Constant.getUserInfo(app, "1").getXingming());
		assertEquals("30", ((HashMap<?, ?>) ObjectSave.read(Constant.getDir_Path(app), "cost_score")).get("choujiangfen"));
		assertEquals("13800000001", LocalCloudPushService.getBoundAccount());
		// app is the login screen, which finishes once the user is stored.
		assertTrue(app.isFinishing());
		// The tabs fill asynchronously from the server, so each check waits on its view instead of
		// asserting at once.
		waitUntil(() -> ((ViewGroup) tab(main, 0).findViewById(R.id.tb_layout_pics)).getChildCount() > 0);
		assertEquals(View.VISIBLE, tab(main, 0).findViewById(R.id.vItem_2).getVisibility());
		// The banner's first child is its pager; the assertion expects three pages.
		assertEquals(3, ((ViewPager) ((ViewGroup) tab(main, 0).findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
		waitUntil(() -> "八段锦教学".equals(text(tab(main, 1), R.id.tv_title)));
		tab(main, 2).findViewById(R.id.btn_lottery).performClick();
		assertEquals("30", next(main).getBundleExtra("bundle").getString("cost_score"));
		waitUntil(() -> "红枣枸杞茶".equals(text(tab(main, 3), R.id.tv_goods_title)));
		assertEquals("张三", text(tab(main, 4), R.id.tv_username));
		assertEquals("200", text(tab(main, 4), R.id.tv_num_diamond));
		assertEquals("0", text(tab(main, 4), R.id.tv_num_crystal));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
		assertEquals("请输入用户名和密码", refusedLogin("13800000001", ""));
		assertEquals("用户名或者密码错误！", refusedLogin("13800000001", "654321"));
		assertEquals("", Constant.readData(RuntimeEnvironment.getApplication(), "uid"));
	}

	@Test
	public void eachStartLogsInAgainAndARefusedLoginSendsTheUserToLogin() throws Exception {
		login();
		// Takes the MainActivity request that login made, so later waits do not see it.
		started(MainActivity.class);
		get("/json_user_qiandao_add.asp?unid=1"); // the score changed on the server meanwhile
		start(MainActivity.class);
		// The repeated login on start runs on another thread; the wait lasts until the saved user
		// shows the score changed on the server.
		waitUntil(() -> "205".equals(Constant.getUserInfo(app, "1").getJifen()));
		get("/json_changepass.asp?s=13800000001&p=other123"); // the password changed elsewhere
		MainActivity main = start(MainActivity.class);
		// After the password changed on the server, the login on start fails: the app asks
		// LoginActivity for a result with request code 2 and clears uid, username, password and
		// the saved user.
		assertEquals(2, startedForResult(main, LoginActivity.class).requestCode);
		// Concatenating the three stored values checks that all are empty in one assertion.
		assertEquals("", Constant.readData(main, "uid") + Constant.readData(main, "username") + Constant.readData(main, "pwd"));
		assertNull(Constant.getUserInfo(main, "1"));
	}

	@Test
	public void aPasswordWithAnAmpersandAndAHashLogsInAndEachStartLogsInAgain() throws Exception {
		get("/json_changepass.asp?s=13800000001&p=" + URLEncoder.encode("ab&c#1234", "UTF-8")); // the password changed elsewhere
		// The password holds & and #, which end a value or the query of a URL when left unencoded;
		// the login and the repeated login on the next start must both succeed with it.
		login("13800000001", "ab&c#1234");
		started(MainActivity.class);
		get("/json_user_qiandao_add.asp?unid=1");
		start(MainActivity.class);
		waitUntil(() -> "205".equals(Constant.getUserInfo(app, "1").getJifen()));
	}

	@Test
	public void theMaintenanceAndNewVersionAnswersOpenTheirDialogs() throws Exception {
		get("/admin_config.asp?guanbi=1");
		login();
		MainActivity main = opened(MainActivity.class);
		// With maintenance switched on, the main screen shows the notice through BlurredActivity
		// with request code 0; closing it returns result 1 and the main screen finishes.
		assertEquals(1, closeBlurredDialog(main, 0, "系统维护中, 稍后开放"));
		assertTrue(main.isFinishing());

		get("/admin_config.asp?guanbi=0&banben=2");
		// With maintenance off and the banben setting changed, the next start shows the update
		// notice with request code 1, and its OK opens the update page in WebViewActivity.
		MainActivity main2 = start(MainActivity.class);
		assertEquals(1, closeBlurredDialog(main2, 1, "发现最新版本，请下载最新版本使用！"));
		Intent web = next(main2);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(HOST + "/update.html", web.getBundleExtra("bundle").getString("url"));
		assertTrue(main2.isFinishing());
	}

	@Test
	public void logOutClearsTheUserAndBackTwiceLeavesTheMainScreen() throws Exception {
		login();
		MainActivity main = opened(MainActivity.class);
		tab(main, 4).findViewById(R.id.iv_setting).performClick();
		Activity setting = follow(main);
		setting.findViewById(R.id.ll_btn_3).performClick();
		// The logout confirmation is a popup window, so its OK button is found through the
		// application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
		assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
		assertEquals("", Constant.readData(main, "uid") + Constant.readData(main, "username") + Constant.readData(main, "pwd"));
		assertNull(Constant.getUserInfo(main, "1"));

		MainActivity main2 = start(MainActivity.class);
		// A key other than back is not consumed.
		assertFalse(main2.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast and keeps the screen; a second press right after
		// it finishes the screen.
		main2.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main2.isFinishing());
		main2.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main2.isFinishing());
	}

	@Test
	public void registerWithAScannedReferralCodeThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.btn_create_account).performClick();
		Activity register = follow(login);
		// OK stays disabled until checkBox is ticked.
		assertFalse(register.findViewById(R.id.btn_ok).isEnabled());
		register.findViewById(R.id.checkBox).performClick();
		register.findViewById(R.id.btn_ok).performClick();
		ScanToRegister scan = (ScanToRegister) follow(register);
		scan.findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
		// the camera stand-in is shown the referrer's member code
		CaptureActivity capture = start(CaptureActivity.class, new Intent(camera.intent).setData(referrerQr()));
		// The capture screen's result code and intent are handed back to the scan screen as the
		// camera's answer, as the system would deliver them.
		shadowOf(scan).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// Decoding and the referrer lookup finish off the main thread; the next button appears
		// only after they succeed.
		waitUntil(() -> scan.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
		assertEquals("推荐人：张三", text(scan, R.id.tv_scan_result));
		scan.findViewById(R.id.btn_next).performClick();
		Activity account = follow(scan);
		// The code read from the QR picture travels to the account screen as the result extra.
		assertEquals("kangyuu1", account.getIntent().getStringExtra("result"));

		// A phone not yet registered on the server leads to VelidateAccountActivity for name and
		// password.
		Activity velidate = smsCode(account, "13900000002");
		assertTrue(velidate instanceof VelidateAccountActivity);
		nameAndPassword(velidate, "李四", "abc12345", "abc12345");
		// Registering ends by starting LoginActivity; the new account then logs in and its saved
		// user names the referrer.
		started(LoginActivity.class);
		assertEquals("注册成功，1秒后跳转到登陆界面", ShadowToast.getTextOfLatestToast());
		login("13900000002", "abc12345");
		started(MainActivity.class);
		assertEquals("13900000002", Constant.readData(app, "username"));
		assertEquals("张三", Constant.getUserInfo(app, Constant.readData(app, "uid")).getTuijianren());
	}

	@Test
	public void aPictureOfTheReferralCodeIsDecodedToo() throws Exception {
		ScanToRegister scan = start(ScanToRegister.class);
		// A banner picture from the server holds no QR code, so the screen only shows a toast; the
		// second pick, the referrer's code, succeeds and the screen stays open.
		pickPicture(scan, file(get("/img/banner/1.png")));
		waitUntil(() -> "图片没有二维码，请使用康源会员码或店铺码".equals(ShadowToast.getTextOfLatestToast()));
		pickPicture(scan, referrerQr());
		waitUntil(() -> scan.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
		assertEquals("推荐人：张三", text(scan, R.id.tv_scan_result));
		assertFalse(scan.isFinishing());
	}

	@Test
	public void theSmsCodeScreenChecksPhoneAndCode() throws Exception {
		CreatAccoutActivity account = start(CreatAccoutActivity.class);
		// Each check runs when OK is pressed: empty phone, no code requested yet, empty code, a
		// phone other than the one the code went to, and a wrong code.
		assertEquals("请输入手机号", toastAfterOk(account, "", ""));
		assertEquals("请先获取验证码", toastAfterOk(account, "13900000003", "123456"));
		type(account, R.id.et_phone, "13900000003");
		TextView getCode = (TextView) account.findViewById(R.id.tv_get_code);
		getCode.performClick();
		// Requesting a code disables the button and starts a countdown in its text.
		assertFalse(getCode.isEnabled());
		waitUntil(() -> code(account) != null && getCode.getText().toString().startsWith("重新发送("));
		assertEquals("请输入验证码", toastAfterOk(account, "13900000003", ""));
		assertEquals("请输入获取验证码的手机号", toastAfterOk(account, "13900000004", code(account)));
		// Picks a six-digit code that surely differs from the one received.
		assertEquals("验证码不正确", toastAfterOk(account, "13900000003", code(account).equals("000000") ? "111111" : "000000"));
		// No check passed, so no next screen was started.
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void theNameAndPasswordRulesAndAnAlreadyRegisteredPhone() throws Exception {
		// This phone is already registered, so the form checks below pass locally and the server
		// refuses the account afterwards.
		Activity velidate = smsCode(start(CreatAccoutActivity.class), "13800000001");
		assertEquals("请输入姓名！", nameAndPassword(velidate, "", "abc12345", "abc12345"));
		// Passwords need at least 8 characters, start with a letter and mix letters and digits;
		// each rule gives its own toast.
		assertEquals("密码不能少于8位！", nameAndPassword(velidate, "张三", "abc123", "abc123"));
		assertEquals("密码由字母开头，字母+数字组成！", nameAndPassword(velidate, "张三", "12345abc", "12345abc"));
		assertEquals("两次输入的密码不一致！", nameAndPassword(velidate, "张三", "abc12345", "abc12346"));
		nameAndPassword(velidate, "张三", "abc12345", "abc12345");
		// The server's refusal comes later on another thread, so it is waited for instead of read
		// from the return value.
		waitUntil(() -> "该手机号已经注册过！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(velidate).getNextStartedActivity());
	}

	@Test
	public void aForgottenPasswordIsReplacedBySms() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_btn_forget_pwd).performClick();
		// The forgot-password screen goes through the same SMS step and then to FindPwdActivity2,
		// which has no name field, so null skips it.
		Activity find2 = smsCode(follow(login), "13800000001");
		assertTrue(find2 instanceof FindPwdActivity2);
		nameAndPassword(find2, null, "newpass88", "newpass88");
		started(LoginActivity.class);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		login("13800000001", "newpass88");
		// The server must now refuse the old password.
		assertEquals("error", new JSONObject(new String(get("/json_login.asp?u=13800000001&p=123456"), "UTF-8")).getString("LoginStatus"));

		// A phone the server does not know is refused only at the password step.
		Activity unregistered = smsCode(start(FindPwdActivity.class), "13900000005");
		nameAndPassword(unregistered, null, "newpass88", "newpass88");
		waitUntil(() -> "您还没有注册，不能修改！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLoggedInUserChangesThePasswordFromTheSettings() throws Exception {
		login();
		MainActivity main = opened(MainActivity.class);
		tab(main, 4).findViewById(R.id.iv_setting).performClick();
		Activity setting = follow(main);
		// ll_btn_2 opens the password reset screen; after saving, the app returns to
		// SettingActivity2 and the server accepts the new password.
		setting.findViewById(R.id.ll_btn_2).performClick();
		Activity reset = smsCode(follow(setting), "13800000001");
		assertTrue(reset instanceof ResetPwdActivity);
		nameAndPassword(reset, null, "newpass88", "newpass88");
		started(SettingActivity2.class);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("ok", new JSONObject(new String(get("/json_login.asp?u=13800000001&p=newpass88"), "UTF-8")).getString("LoginStatus"));
	}

	// ---- helpers

	private static byte[] get(String path) throws Exception {
		// Absolute URLs, such as the QR image address from the login answer, are fetched as they
		// are; other paths go to HOST.
		try (InputStream in = new URL(path.startsWith("http") ? path : HOST + path).openConnection().getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static Uri file(byte[] data) throws Exception {
		// Written in the app's cache folder so the app can read it as a local file.
		File f = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		Files.write(f.toPath(), data);
		return Uri.fromFile(f);
	}

	/** The referrer's member QR code (his erweima), as a picture file. */
	private static Uri referrerQr() throws Exception {
		// Logs in directly on the server to get the referrer's record, then downloads the image
		// its erweima field points to.
		JSONObject user = new JSONObject(new String(get("/json_login.asp?u=13800000001&p=123456"), "UTF-8"));
		return file(get(user.getString("erweima")));
	}

	/** The album hands back the picture, then the crop screen writes it to the output the app asked for. */
	private static void pickPicture(ScanToRegister scan, Uri picture) throws Exception {
		scan.findViewById(R.id.btn_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(scan).getNextStartedActivityForResult();
		shadowOf(scan).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
		ShadowActivity.IntentForResult crop = shadowOf(scan).getNextStartedActivityForResult();
		// The crop intent's output extra names the file the app reads back, so its folders are
		// created and the picture copied there before success is reported.
		File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), Files.readAllBytes(new File(picture.getPath()).toPath()));
		shadowOf(scan).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	/** Waits until the app starts a screen of the class and takes that request. */
	private static Intent started(Class<?> cls) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Only the head of the queue is checked, so an earlier request without a component or for
		// another class makes this wait time out.
		waitUntil(() -> app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() != null
				&& cls.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
		return app.getNextStartedActivity();
	}

	private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> cls) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null
				&& shadowOf(from).peekNextStartedActivityForResult().intent.getComponent() != null
				&& cls.getName().equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Opens the screen of the class the app starts next, as the system would. */
	private static <T extends Activity> T opened(Class<T> cls) throws Exception {
		// Waits for the app to request the screen, then builds and starts it with that same
		// intent.
		return start(cls, started(cls));
	}

	private static View tab(MainActivity main, int i) {
		// Order of the bottom navigation items; index i selects a tab and the pager must follow to
		// the same index.
		int[] ids = {R.id.navigation_home, R.id.navigation_share, R.id.navigation_smart, R.id.navigation_change, R.id.navigation_my};
		((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(ids[i]);
		// Idling the main looper lets the selection listener move the pager before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_container);
		assertEquals(i, pager.getCurrentItem());
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** Opens the dialog screen the main screen started with the request code, presses its button, returns its result. */
	private static int closeBlurredDialog(MainActivity main, int requestCode, String content) throws Exception {
		// The dialog lives in BlurredActivity, started for a result; its result code is afterwards
		// fed back to the main screen as the system would.
		ShadowActivity.IntentForResult req = startedForResult(main, BlurredActivity.class);
		assertEquals(requestCode, req.requestCode);
		BlurredActivity blurred = start(BlurredActivity.class, req.intent);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(content, text(dialog.getWindow().getDecorView(), R.id.tv_content));
		dialog.findViewById(R.id.tv_ok).performClick();
		assertTrue(blurred.isFinishing());
		shadowOf(main).receiveResult(req.intent, shadowOf(blurred).getResultCode(), null);
		return shadowOf(blurred).getResultCode();
	}

	private static String refusedLogin(String user, String pwd) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username, user);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.btn_login_ok).performClick();
		// The login answer comes back on another thread, so the wait lasts until a dialog is
		// showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// The refusal is a standard alert dialog, so its text sits under android.R.id.message.
		String msg = text(d.getWindow().getDecorView(), android.R.id.message);
		// Dismissed so the next refusedLogin call does not find this dialog still showing.
		d.dismiss();
		return msg;
	}

	/** Asks the screen for an SMS code for the phone, types the code the phone got and goes on. */
	private static Activity smsCode(Activity a, String phone) throws Exception {
		type(a, R.id.et_phone, phone);
		a.findViewById(R.id.tv_get_code).performClick();
		// The code is read from the screen's field, since no phone receives the SMS.
		waitUntil(() -> code(a) != null);
		type(a, R.id.et_code, code(a));
		a.findViewById(R.id.btn_ok).performClick();
		return follow(a);
	}

	/** The code the screen got from json_sms_send.php (the app checks the typed code against it). */
	private static String code(Activity a) throws Exception {
		// getDeclaredField looks only at the activity's own class, so the field must be declared
		// there, not inherited.
		Field f = a.getClass().getDeclaredField("code");
		f.setAccessible(true);
		return (String) f.get(a);
	}

	private static String toastAfterOk(Activity a, String phone, String code) {
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_code, code);
		// Reset so an older toast is not mistaken for this press's; the result is null when no
		// toast appears.
		ShadowToast.reset();
		a.findViewById(R.id.btn_ok).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills name (when the screen has one) and password twice, presses OK, returns the toast shown at once. */
	private static String nameAndPassword(Activity a, String name, String pwd, String confirm) {
		// null skips the name on screens that have no et_name field.
		if (name != null) {
			type(a, R.id.et_name, name);
		}
		type(a, R.id.et_pwd, pwd);
		type(a, R.id.et_pwd_confirm, confirm);
		ShadowToast.reset();
		a.findViewById(R.id.btn_ok).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		// String.valueOf turns the CharSequence into a String.
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}
}
