/*
 * Runs a capture-then-upload flow. onCreate launches the camera at once, and onActivityResult
 * keeps the photo in bitmap and shows it. The upload button writes the photo to a cache JPEG and
 * sends it with the outline points from cropTongueView. OnRunFinish then starts the second request
 * with the analyseId from the first reply. The screen finishes with both replies, or with the text
 * of the first failure.
 */
package com.quavinix.sdk.wmwtongue.yanzi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.quavinix.sdk.common.JsonUtil;
import com.quavinix.sdk.common.TongueRequests;
import com.quavinix.sdk.common.UpdatingPopup;
import com.quavinix.sdk.wmwtongue.OnRunFinishListener;
import com.quavinix.sdk.wmwtongue.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 舌象拍照：拍照后在CropTongueView上调整舌形轮廓，上传舌象（uploadSkinPic）并取问题列表（questionList）。
 * 成功时以非0结果码返回 uploadPicRetJson 与 questionListRetJson；失败时结果码0，附 ret。
 */
public class tongueCameraActivity extends Activity implements OnRunFinishListener {
    /**
     * Request codes tag the callbacks: REQUEST_CAMERA is matched in onActivityResult, and in
     * OnRunFinish REQUEST_UPLOAD versus any other code decides whether to start the question
     * request or to finish.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_UPLOAD = 2, REQUEST_QUESTION = 3;

    /**
     * uploadPicRetJson holds the upload reply between the two network callbacks, because the final
     * result needs both replies together.
     */
    private String appId, appSecret, uploadPicRetJson;
    private CropTongueView cropTongueView;
    private ImageView img_tongue;
    private Bitmap bitmap;
    private UpdatingPopup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongue_camera);
        appId = getIntent().getStringExtra("appId");
        appSecret = getIntent().getStringExtra("appSecret");
        cropTongueView = (CropTongueView) findViewById(R.id.crop_tongue_view);
        img_tongue = (ImageView) findViewById(R.id.img_tongue);
        popup = new UpdatingPopup(this);
        popup.setMessage("舌象上传中…");
        findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        // The camera opens straight from onCreate with no button, so cancelling it ends the screen
        // through the null-bitmap branch in onActivityResult.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        try {
            // A full-size image comes back as a content Uri; without one, the small thumbnail in
            // the "data" extra is used.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                bitmap = uri != null ? MediaStore.Images.Media.getBitmap(getContentResolver(), uri)
                        : (Bitmap) data.getParcelableExtra("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bitmap stays null on cancel, on missing data and when decoding threw, and each of these
        // ends the screen with result code 0 and a message under "ret".
        if (bitmap == null) {
            finishWith(0, "ret", "未拍摄舌象照片");
            return;
        }
        img_tongue.setImageBitmap(bitmap);
    }

    private void upload() {
        // Taps before a photo exists are ignored.
        if (bitmap == null) {
            return;
        }
        try {
            File file = new File(getCacheDir(), "tongue.jpg");
            FileOutputStream out = new FileOutputStream(file);
            // The cache file always has the same name, so each upload overwrites the previous
            // JPEG, written at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // 图片以fitCenter显示在child 0中，tagHeight为图片上方的空白高度
            int shown = img_tongue.getWidth() * bitmap.getHeight() / bitmap.getWidth();
            // Example: a view 1080 wide and 1600 high with a 3000x4000 photo gives shown =
            // 1080*4000/3000 = 1440, so the offset passed is (1600-1440)/2 = 80 pixels.
            String points = cropTongueView.getPointJson(bitmap.getWidth(), (img_tongue.getHeight() - shown) / 2);
            popup.toggle(cropTongueView);
            TongueRequests.uploadSkinPic(REQUEST_UPLOAD, appId, appSecret, "1", file.getPath(), "", points, this);
        } catch (Exception e) {
            finishWith(0, "ret", e.toString());
        }
    }

    @Override
    public void OnRunFinish(final int requestCode, final String strRet) {
        // The reply may arrive off the main thread, so all UI work and finish calls are moved onto
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed reply from either request stops the chain at once.
                if (!JsonUtil.isSuccess(strRet)) {
                    popup.forceDismiss();
                    finishWith(0, "ret", strRet);
                } else if (requestCode == REQUEST_UPLOAD) {
                    uploadPicRetJson = strRet;
                    String analyseId = JsonUtil.getJsonString(JsonUtil.getResult(strRet), "analyseId");
                    // Starts the second request; its reply comes back here with REQUEST_QUESTION
                    // and takes the final branch.
                    TongueRequests.questionList(REQUEST_QUESTION, appId, appSecret, analyseId, tongueCameraActivity.this);
                } else {
                    popup.forceDismiss();
                    Intent data = new Intent();
                    data.putExtra("uploadPicRetJson", uploadPicRetJson);
                    data.putExtra("questionListRetJson", strRet);
                    // RESULT_OK is -1, which keeps success apart from the 0 that finishWith sets.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     * Every failure path ends here with a one-entry Intent; the result is set before finish() so
     * the caller receives it.
     */
    private void finishWith(int resultCode, String key, String value) {
        setResult(resultCode, new Intent().putExtra(key, value));
        finish();
    }
}
