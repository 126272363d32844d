/*
 * Drives one capture-and-upload step. The start button opens the camera, and onActivityResult
 * crops the returned photo to a centred square scaled to cropSize. uploadPic then saves and posts
 * the image on a worker thread. The worker reports 1 or -1 through handler, which on success shows
 * the saved file and enables btn_next. btn_next gets its click listener only at that point.
 * Closing or pressing back opens a blurred exit prompt, and its result is handled in
 * onActivityResult.
 */
package com.seldevik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.UploadFile;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tongue-photo step of the detection flow, after AIFaceActivity. The photo is cropped to a
 * square, saved as tongue_<uid>.png and uploaded; after an accepted upload the next button opens
 * AIDiagnoseNeedActivity with the same recordid.
 */
public class AITongueActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Side length in pixels of the uploaded square; every photo ends up 200x200.
	 */
	private int cropSize = 200;
	private String uploadUrl = Constant.getSdkUrl() + "/upfile_face.asp";
	private String fix_pic = "tongue_";
	Context context;
	Button btn_close, btn_start, btn_next;
	ImageView iv_scan_face;
	SimpleDraweeView img_face;
	ProgressDialog progressDialog;
	private String recordid = "";
	/**
	 * Written by the upload thread and read by handler; the message is sent after the write, so
	 * the handler sees the saved file.
	 */
	private File upLoadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the face-step layout, so the view ids carry face names.
		setContentView(R.layout.activity_aiface);
		context = this;
		recordid = getIntent().getStringExtra("recordid");
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_start = (Button) findViewById(R.id.btn_test_start);
		btn_next = (Button) findViewById(R.id.btn_test_next);
		iv_scan_face = (ImageView) findViewById(R.id.iv_scan_face);
		img_face = (SimpleDraweeView) findViewById(R.id.img_face);
		btn_close.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		// Next stays disabled, with no listener, until an upload succeeds.
		btn_next.setEnabled(false);
		btn_next.setBackgroundResource(R.drawable.bg_btn_round_disable);
		iv_scan_face.setImageResource(R.drawable.animation_scan_face);
		((AnimationDrawable) iv_scan_face.getDrawable()).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				showExitDialog();
				break;
			case R.id.btn_test_start:
				try {
					// Any exception here, such as having no camera app, is only printed.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_test_next:
				Intent intent = new Intent(context, AIDiagnoseNeedActivity.class);
				intent.putExtra("recordid", recordid);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Same exit question as the face step: BlurredActivity key 3, request 111.
	 */
	private void showExitDialog() {
		BlurBehind.getInstance().execute(AITongueActivity.this, new OnBlurCompleteListener() {
			@Override
			public void onBlurComplete() {
				Intent i = new Intent(AITongueActivity.this, BlurredActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("key", 3);
				i.putExtra("content", "");
				startActivityForResult(i, 111);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 退出测试: anything but "continue" (1) ends the flow and goes home.
		if (requestCode == 111 && resultCode != 1) {
			// Closes the whole flow through removeALLActivity before opening MainActivity.
			removeALLActivity();
			startActivity(new Intent(this, MainActivity.class));
		}
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
			Bitmap bitmap = null;
			try {
				// Prefers the full-size image at the Uri; otherwise takes the thumbnail in the
				// "data" extra.
				if (data.getData() != null) {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				} else if (data.getExtras() != null) {
					bitmap = (Bitmap) data.getExtras().getParcelable("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				// 居中裁成正方形
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// Example: a 3000x4000 photo gives size 3000 and offsets (0, 500), keeping the
				// middle 3000x3000, which the next line scales to 200x200.
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
				uploadPic(Bitmap.createScaledBitmap(square, cropSize, cropSize, true));
			}
		}
	}

	private void uploadPic(final Bitmap photoBitmap) {
		progressDialog = ProgressDialog.show(context, null, "正在上传，请稍后...");
		new Thread() {
			@Override
			public void run() {
				// -1 is the failure default; any exception or rejected reply leaves it in place.
				int what = -1;
				try {
					upLoadFile = Constant.saveBitmapToLocal(context, photoBitmap, fix_pic + Constant.readData(context, "uid") + ".png");
					String result = new UploadFile(uploadUrl).uploadMethod(upLoadFile);
					// A reply is accepted as the literal "true" or as a JSON array whose first
					// object has a non-empty filepath. For example, [{"filepath":"a.png"}] gives
					// 1, while "[]" or text that is not an array gives -1.
					if ("true".equals(result)) {
						what = 1;
					} else if (!"".equals(result)) {
						JSONObject jsonObject = (JSONObject) new JSONArray(result).opt(0);
						if (jsonObject != null && !"".equals(jsonObject.optString("filepath"))) {
							what = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent in every case, so the progress dialog is always dismissed.
				handler.obtainMessage(what).sendToTarget();
			}
		}.start();
	}

	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg.what == 1) {
				iv_scan_face.setVisibility(View.GONE);
				img_face.setVisibility(View.VISIBLE);
				img_face.setImageURI(Uri.fromFile(upLoadFile));
				btn_next.setBackgroundResource(R.drawable.bg_btn_round);
				btn_next.setEnabled(true);
				// Next gets its click listener only here, after a successful upload.
				btn_next.setOnClickListener(AITongueActivity.this);
			} else {
				Constant.showToast(context, "上传失败，请稍后再试！");
			}
		}
	};
}
