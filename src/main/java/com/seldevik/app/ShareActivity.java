/*
 * Lets a logged-in user compose a shared post with a title, content, tags and up to nine pictures,
 * and publish it to the server. Each picture comes from the gallery or the camera through
 * onActivityResult and is uploaded on a worker thread in setPhotoToView. Only after the server
 * returns the picture's path does the handler add a thumbnail cell through createImageView.
 * pic_urls and pic_num are shared by createImageView, the delete listener and the publish
 * listener: each cell's Integer tag is its index into pic_urls, and tags are renumbered after each
 * delete. Publishing sends a GET request on a worker thread, and an "ok" status makes the handler
 * close the activity with result 1.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;
import com.seldevik.app.data.Constant;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.util.GetPathFromUri4kitkat;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.UploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity {
	Context context;
	Toolbar mToolbar;
	TextView tv_toolbar_title;
	TextView tv_toolbar_btn;

	LinearLayout ll_parent;
	EditText et_title, et_content, et_tag;
	LinearLayout ll_row_1, ll_row_2, ll_row_3;
	FlexboxLayout flexlayout;
	ImageView iv_add_pic;

	/**
	 * Number of picture cells shown; its value before the increment becomes a new cell's tag, and
	 * it decides when the add button is hidden.
	 */
	int pic_num = 0;
	/**
	 * Server paths of uploaded pictures, kept in the same order as the cells, so a cell's tag
	 * indexes its path here.
	 */
	List<String> pic_urls;

	// 1.拍照requestCode
	private static final int REQUEST_CAMERA = 1;
	// 2.相册获取图片requestCode
	private static final int REQUEST_GALLERY = 2;
	// 3.截取照片后返回requestCode
	private static final int REQUEST_CUT = 3;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private String uploadUrl = Constant.getSdkUrl() + "/upfile_tx.asp";// 上传到服务器
	/**
	 * Directory from Constant.getDir_Path; it is created if absent before a camera picture is
	 * written.
	 */
	private File filePath = null;
	private int cropSize = 200; // 裁剪尺寸

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share);
		context = this;
		filePath = new File(Constant.getDir_Path(context));

		// Without a login, the activity finishes and opens LoginActivity; there is no return, so
		// the setup below still runs on this instance.
		if (!Constant.checkLoginStatus(context)) {
			finish();

			Intent intent = new Intent(ShareActivity.this, LoginActivity.class);
			startActivity(intent);
		}

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);// 设置导航按钮
			actionBar.setTitle("");
		}

		tv_toolbar_title = (TextView) mToolbar
				.findViewById(R.id.tv_toolbar_title);
		tv_toolbar_title.setText(getResources().getString(
				R.string.title_share_publish));

		tv_toolbar_btn = (TextView) findViewById(R.id.tv_toolbar_btn);
		tv_toolbar_btn.setText(getResources().getString(R.string.btn_publish));
		tv_toolbar_btn.setOnClickListener(publishListener);

		// The policy is built before detectFileUriExposure is called, so the installed VM policy
		// has no detections and replaces any VM policy set earlier.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.VmPolicy vmPolicy = builder.build();
		StrictMode.setVmPolicy(vmPolicy);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.detectFileUriExposure();
		}

		pic_urls = new ArrayList<String>();
		flexlayout = (FlexboxLayout) findViewById(R.id.flexlayout);
		iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
		iv_add_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("ShareActivity", "添加图片");

				CharSequence[] items = { "从相册中选择", "使用摄像头" };
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("选择照片")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: // 从相册中選擇
									addPicFromGallery();
									break;
								case 1: // 使用摄像头
									addPicFromCamera();
									break;
								}
							}
						});

				// 创建对话框
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	private void addPicFromGallery() { // 从相册中选择
		try {
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);// 话框的方式显示（可选择文件管理器、图库等方式）
			getImage.setType(IMAGE_UNSPECIFIED);// 图片格式
			startActivityForResult(getImage, REQUEST_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addPicFromCamera() { // 从摄像头获取
		try {
			// No output URI is set, so the camera app returns the picture in the result Intent,
			// which onActivityResult reads either as data or as the "data" extra bitmap.
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the main thread from the handler once an upload has succeeded; records the server
	 * path and adds a square cell of size pic_header_lg whose SimpleDraweeView loads that path.
	 */
	private void createImageView(String pic_url) {
		pic_urls.add(pic_url);

		RelativeLayout rl_cell = new RelativeLayout(this.context);
		int content_margin = (int) getResources().getDimension(
				R.dimen.block_margin_5);
		int pic_header_lg = (int)getResources().getDimension(R.dimen.pic_header_lg);
		
		FlexboxLayout.LayoutParams layparams = new FlexboxLayout.LayoutParams(pic_header_lg,pic_header_lg);
		layparams.setMargins(content_margin, content_margin, content_margin,
				content_margin);
		rl_cell.setLayoutParams(layparams);

		SimpleDraweeView iv_cell = new SimpleDraweeView(this.context);
		Uri uri = Uri.parse(pic_url);
		iv_cell.setImageURI(uri);
		iv_cell.setLayoutParams(new FlexboxLayout.LayoutParams(pic_header_lg,pic_header_lg));
		
		rl_cell.addView(iv_cell);
		// The tag is the cell's index into pic_urls, the position the path was just appended at.
		rl_cell.setTag(Integer.valueOf(pic_num));
		flexlayout.addView(rl_cell);
		// The post-increment compares the count before this cell: the first cell sees 0 and the
		// ninth sees 8, so the add button leaves the layout once nine pictures are shown.
		if (pic_num++ >= 8) {
			flexlayout.removeView(iv_add_pic);
		}
		
		// A long press adds a delete icon at the cell's top right; tapping it runs
		// deletePicListener.
		rl_cell.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ImageView iv_delete = new ImageView(context);
				int icon_xxsm = (int)getResources().getDimension(R.dimen.icon_xxsm);
				RelativeLayout.LayoutParams layparams = new RelativeLayout.LayoutParams(icon_xxsm,icon_xxsm);
				layparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iv_delete.setImageResource(R.drawable.delete);
				iv_delete.setLayoutParams(layparams);

				if (v instanceof RelativeLayout) {
					RelativeLayout rl_cell = (RelativeLayout) v;
					rl_cell.addView(iv_delete);
					
					// This copies the index at long-press time; the delete listener reads the cell's
					// own tag instead, which later deletes renumber.
					iv_delete.setTag((Integer) v.getTag());
					iv_delete.setOnClickListener(deletePicListener);
				}
				return true;
			}	
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,  Intent data) {
		Log.i(getClass().getName() + "onActivityResult","requestCode: " + requestCode + ";  resultCode: "
				+ resultCode + "; Intent: " + data);
		// Cancelled or failed picks end here, without calling the superclass method.
		if (resultCode != RESULT_OK)
			return;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA: // 当选择拍照时调用
				if (data == null)
					break;
				// 检查SD卡是否可用
				String status = Environment.getExternalStorageState();
				// When external storage is not mounted, the camera result is dropped.
				if (!status.equals(Environment.MEDIA_MOUNTED)) {
					return;
				}
				Uri uri;
				Bitmap bitmap = null;
				// Some camera apps return a content URI and others only a small bitmap in the
				// "data" extra; both cases are handled.
				if (data.getData() != null) { //当选择一张图片时调用
					// 得到图片的全路径
					uri = data.getData();
					try {
						bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle extra = data.getExtras();
					if (extra != null) {
						bitmap = (Bitmap) extra.getParcelable("data");
					}
				}
				if (bitmap != null) {
					if (!filePath.exists()) {
						filePath.mkdir();
					}
					// The bitmap is saved as a full-quality PNG at this path, and a file URI to it
					// is passed on, so both picture sources reach setPhotoToView with a file URI.
					String imagePath = Constant.getHeaderPhotoFileName(context);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imagePath);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					uri = Uri.fromFile(new File(imagePath));
					
					setPhotoToView(uri);
				}
				break;

			case REQUEST_GALLERY:// 从相册中选择获取的图片
				if (data != null) {
					uri = data.getData();
					// The picked content URI is resolved to a filesystem path and turned back into
					// a file URI for setPhotoToView.
					String imagePath = GetPathFromUri4kitkat.getPath(context, uri);

					uri = Uri.fromFile(new File(imagePath));
					setPhotoToView(uri);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Decodes the picture on the calling thread, then saves and uploads it on a new thread; a
	 * decode failure is only logged, and nothing is uploaded.
	 */
	private void setPhotoToView(Uri uri) {
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
			if (bitmap != null) {				
				// The upload runs off the main thread, and views are changed only in the handler.
				// Message 1 carries the server path. If the upload fails or the response is empty,
				// message -1 is sent and no picture is added.
				new Thread() {
					public void run() {
						// The local copy is named from the stored uid, so every upload reuses the
						// same file name; the copy is deleted only after a server path comes back.
						File file = Constant.saveBitmapToLocal(context, bitmap,"fx_"+Constant.readData(context, "uid")+".png");
						
						UploadFile uploadFile = new UploadFile(uploadUrl);
						String result = "";
						try {
							result = uploadFile.uploadMethod(file);
						} catch (Exception e) {
							handler.obtainMessage(-1).sendToTarget();
						}

						if (!"".equals(result)) {
							try {
								// The response is read as a JSON array whose first object holds
								// "filepath"; a missing key gives an empty path, and then no
								// message is sent.
								JSONArray jsonArr = new JSONArray(result);
								JSONObject jsonObj = (JSONObject) jsonArr.opt(0);
								if (jsonObj != null) {
									String serverPath = jsonObj
											.has("filepath") ? jsonObj
											.getString("filepath") : "";
									
									if (!"".equals(serverPath)) {
										handler.obtainMessage(1, serverPath)
												.sendToTarget();
										
										if (file.exists() && file.isFile()) {
											try {
												file.delete();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							handler.obtainMessage(-1)
							.sendToTarget();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when a delete icon is tapped; the parent cell's current tag, not the icon's tag, picks
	 * the entry removed from pic_urls.
	 */
	private android.view.View.OnClickListener deletePicListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			int ivCellTag = (Integer) ((View) v.getParent()).getTag();
			
			if (v.getParent() instanceof RelativeLayout) {
				RelativeLayout rl_cell = (RelativeLayout) v.getParent();
				// ivCellTag is an int, so this removes by index. For example, with cells tagged 0,
				// 1 and 2, deleting the middle one removes pic_urls entry 1.
				pic_urls.remove(ivCellTag);
				flexlayout.removeView(rl_cell);

				// Deleting below the limit brings the add button back, appended after the
				// remaining cells.
				if (flexlayout.findViewById(R.id.iv_add_pic) == null) {
					flexlayout.addView(iv_add_pic);
				}

				if (pic_num > 0) {
					pic_num--;
				}

				// Renumbers every Integer-tagged child in layout order so the tags again run 0, 1,
				// ... in step with pic_urls; in the example above, the old tag 2 becomes 1.
				int temp_tag = 0;
				for (int i = 0; i < flexlayout.getChildCount(); i++) {
					if (flexlayout.getChildAt(i).getTag() instanceof Integer ) {
						flexlayout.getChildAt(i).setTag(Integer.valueOf(temp_tag));
						temp_tag++;
					}
				}
			}
		}
	};
	
	private android.view.View.OnClickListener publishListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The three fields are read at click time; title and content must be non-empty, while
			// tag may be empty.
			et_title = (EditText) findViewById(R.id.et_title);
			et_content = (EditText) findViewById(R.id.et_content);
			et_tag = (EditText) findViewById(R.id.et_tag);

			String title = et_title.getText().toString();
			String content = et_content.getText().toString();
			String tag = et_tag.getText().toString();

			if ("".equals(title)) {
				Constant.showToast(context, "请输入标题");
				et_title.setFocusable(true);
				return;
			}
			if ("".equals(content)) {
				Constant.showToast(context, "请输入内容");
				et_content.setFocusable(true);
				return;
			}

			String pic = "";

			String url = Constant.getSdkUrl() + "/json_user_fenxiang_add.asp";
			String uid = Constant.readData(context, "uid");
			// Picture paths are joined with the URL-encoded "#", which is "%23", and every path,
			// including the last, is followed by one. For example, paths a and b give "a%23b%23".
			String splitStr = "#";
			try {
				splitStr = URLEncoder.encode(splitStr,"UTF-8");
			} catch (Exception e) {
			}
			for (int i = 0; i < pic_urls.size(); i++) {
				pic += pic_urls.get(i)+splitStr;
			}
			// Title, content and tag are URL-encoded as UTF-8 before going into the query; the
			// picture paths are added as they are.
			try {
				title = URLEncoder.encode(title, "UTF-8");
				content = URLEncoder.encode(content, "UTF-8");
				tag = URLEncoder.encode(tag, "UTF-8");
			} catch (Exception e) {
			}
			
			url = url + "?id=" + uid + "&title=" + title + "&content=" + content
					+ "&tag=" + tag.replace("#", splitStr) + "&pic=" + pic;
			// The request runs off the main thread; the activity stays open until the handler gets
			// message 0.
			new Thread(new PostThread(url, null)).start();
		}
	};

	/**
	 * Sends one GET request through HttpRequestUtil and posts message 0 to the handler when the
	 * JSON reply's "status" is "ok"; any other status or failure is only logged.
	 */
	private class PostThread implements Runnable {
		String url = "";
		Map<String, String> params = new HashMap<String, String>();

		public PostThread(String url, Map<String, String> params) {
			this.url = url;
			this.params = params;
		}

		@Override
		public void run() {

			Message msg = handler.obtainMessage();
			try {
				Log.i("ShareActivity", "==========================" + params);
				HttpURLConnection conn = (HttpURLConnection) HttpRequestUtil
						.sendGetRequest(url, params, null);

				int responseCode = conn.getResponseCode();

				InputStream inputStream = conn.getInputStream();
				String json = HttpRequestUtil.read2String(inputStream);
				inputStream.close();
				conn.disconnect();
				Log.i("TutorActivity", responseCode + "=========================="
						+ json);
				JSONObject jsonObj = new JSONObject(json);
				String status = jsonObj.has("status") ? jsonObj
						.getString("status") : "";
				if ("ok".equals(status)) {
					msg.what = 0;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so it is bound to that thread's looper and
	 * handleMessage may change views. Message what values other than 0 and 1, such as -1 from
	 * uploads, fall through the switch with no effect.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("ShareActivity", "============成功！=============");
				Constant.showToast(context, "发布成功！");
				// Result code 1 tells the caller that a post was published.
				setResult(1);
				finish();
				break;
			case 1:
				String pic_url = msg.obj != null ? msg.obj.toString() : ""; 
				Log.i("ShareActivity", "------pic_url------" + pic_url);
				
				// Blocks the main thread for 200 ms before the new cell is built.
				SystemClock.sleep(200);
				createImageView(pic_url);
				break;
			}
		}
	};

	/**
	 * The home arrow finishes the activity; every item, home or not, is reported as handled by
	 * returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home)// 点击标题栏返回箭头的操作
		{
			finish();
		}
		return true;
	}
}
