/*
 * Static holder for shared settings and helpers. The URL builders all derive from ROOT_URL, and
 * readData/writeData wrap one private SharedPreferences file. The rest are toast, dialog,
 * validation, date and file helpers. The saved "uid" key links some of them: checkLoginStatus
 * tests it and getHeaderPhotoFileName embeds it.
 */
package com.seldevik.app.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.seldevik.app.util.DatabaseHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局常量、配置文件读写和常用工具方法
 */
public class Constant {
	private static final String ROOT_URL = "http://app.seldevik.example";
	private static final String PREFS_NAME = "seldevik_config";

	/**
	 * These fields are public, static and mutable, so any class can replace them, and they last
	 * only as long as the process.
	 */
	public static IWXAPI WX_API;
	// 最近一次微信分享的内容 id、类型和场景
	public static String Share_id = "";
	public static String Share_type = "";
	public static String Share_scene = "";

	// 每日健康记录：Healths[i] 的记录 id 为 Health_Num[i]，两个数组长度必须相同
	public static String[] Healths = {"早睡早起", "按时吃饭", "适量运动", "多喝水"};
	public static int[] Health_Num = {1, 2, 3, 4};

	private static String userId = "";

	public static String getRootUrl() {
		return ROOT_URL;
	}

	/**
	 * Returns the same base as getRootUrl, so every page path below is built on ROOT_URL.
	 */
	public static String getSdkUrl() {
		return ROOT_URL;
	}

	public static String getInfoUrl() {
		return getSdkUrl() + "/web_news_info.asp";
	}

	public static String getVedioUrl() {
		return getSdkUrl() + "/web_shipin_info.asp";
	}

	public static String getGoodsUrl() {
		return getSdkUrl() + "/web_goods_info.asp";
	}

	/**
	 * 配置文件中的值，没有时返回 ""
	 */
	public static String readData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void writeData(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously and blocks until the preference file is saved.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 保存了 uid 即为已登录
	 */
	public static boolean checkLoginStatus(Context context) {
		return !"".equals(readData(context, "uid"));
	}

	public static void setUserId(String uid) {
		userId = uid;
	}

	public static User getUserInfo(Context context, String uid) {
		return new DatabaseHelper(context).findByUnid(uid);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static ProgressDialog showProgressDialog(Context context, String msg) {
		return ProgressDialog.show(context, null, msg);
	}

	public static void hideProgressDiaglog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static boolean isMobileNO(String mobile) {
		// matches() needs the whole string to be 11 digits, with a first digit of 1 and a second
		// of 3–9; "13812345678" passes and "12812345678" fails.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 重新获取验证码的倒计时（秒）
	 */
	public static int getCodeTime() {
		return 60;
	}

	/**
	 * 验证码有效时间（秒）
	 */
	public static int getCodeTime2() {
		return 300;
	}

	public static String getDateString() {
		// Uses the device's default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 性别代码转文字："1" 男，"2" 女
	 */
	public static String getSex(String code) {
		if ("1".equals(code)) {
			return "男";
		} else if ("2".equals(code)) {
			return "女";
		}
		// null and any other code give "".
		return "";
	}

	public static String getDir_Name() {
		return "seldevik";
	}

	/**
	 * 应用数据目录：外部存储下的 getDir_Name()
	 */
	public static String getDir_Path(Context context) {
		return Environment.getExternalStorageDirectory() + "/" + getDir_Name();
	}

	/**
	 * 本地头像照片的完整路径
	 */
	public static String getHeaderPhotoFileName(Context context) {
		// With no uid saved, readData returns "" and the name becomes header_.png.
		return getDir_Path(context) + "/header_" + readData(context, "uid") + ".png";
	}

	/**
	 * 把图片以 PNG 保存到数据目录，返回该文件
	 */
	public static File saveBitmapToLocal(Context context, Bitmap bitmap, String fileName) {
		File dir = new File(getDir_Path(context));
		if (!dir.exists()) {
			// The mkdirs result is not checked; a failed create shows up when the stream opens,
			// and that exception is caught below.
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The File is returned even when writing threw, so callers get the path either way.
		return file;
	}
}
