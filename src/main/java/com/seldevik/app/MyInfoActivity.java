/*
 * Shows the signed-in user's profile from the local database, keyed by the stored "uid", and lets
 * the user pick a birthday or replace the avatar. Changing the avatar is a chain of activity
 * results. A chooser dialog starts the gallery or the camera, and onActivityResult passes either
 * image to the system crop activity. The cropped image is then decoded, shown, saved to a local
 * file and uploaded on a background thread. That thread reports back through handler messages,
 * which dismiss the progress dialog. Picking a birthday only changes the shown text.
 */
package com.seldevik.app;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.UploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    Toolbar mToolbar;
    TextView tv_toobar_title;

    TextView tv_name, tv_sex, tv_birthday, tv_city, tv_profession;
    ImageView iv_header;
    RelativeLayout rl_btn_1, rl_btn_2, rl_btn_3, rl_btn_4, rl_btn_5, rl_btn_6;

    private int year, month, day;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;

    private Bitmap bitmap_touxiang = null;
    private Bitmap bitmap_header_new = null;
    /**
     * Later save paths join the external storage root with only getName() of this File, not the
     * full path built here.
     */
    private File filePath = new File(Environment.getExternalStorageDirectory() + "/" + Constant.getDir_Name() + "/");
    private String uid, username;
    private ProgressDialog progressDialog;
    /**
     * Passed to the cropper as both outputX and outputY, so the crop asks for a 150 by 150 image.
     */
    private int cropSize = 150;

    /**
     * Endpoint that UploadFile posts the saved avatar file to in setPhotoToView.
     */
    private String uploadUrl = Constant.getRootUrl() + "/upfile_tx.asp";
    /**
     * Avatar file names are this prefix plus uid plus ".png". For uid "42" that gives "tx_42.png".
     */
    private String fix_tx = "tx_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_info);

        context = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(getResources().getString(R.string.title_myinfo));

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        iv_header = (ImageView) findViewById(R.id.iv_header);

        // Each of the six layout rows gets this activity as its click listener, but onClick acts
        // only on rows 1 and 4.
        RelativeLayout[] btnArray = new RelativeLayout[]{rl_btn_1, rl_btn_2, rl_btn_3, rl_btn_4, rl_btn_5, rl_btn_6};
        int[] btnCaptionIdArray = new int[]{
                R.id.ll_btn_1,
                R.id.ll_btn_2,
                R.id.ll_btn_3,
                R.id.ll_btn_4,
                R.id.ll_btn_5,
                R.id.ll_btn_6};

        for (int i = 0; i < btnArray.length; i++) {
            btnArray[i] = (RelativeLayout) findViewById(btnCaptionIdArray[i]);
            btnArray[i].setOnClickListener(this);
        }
        // Runs after every view is bound, because updateUI writes straight into them.
        updateUI();
    }

    @Override
    public void onClick(View view) {
        // Clicks on the other rows match no case and do nothing.
        switch (view.getId()) {
            case R.id.ll_btn_1:
                setHeader();
                break;

            case R.id.ll_btn_4:
                resetBirthday();
                break;
        }
    }

    private void resetBirthday() {
        // Stops a second picker from opening while one is already showing.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            return;
        }

        // The picker opens on today's date, read fresh on each call.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);  //获取到的月份是从0开始计数
        day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateChangeListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                // pickedMonth is zero-based. Picking 5 March 2000 shows "2000-3-5", with no zero padding.
                tv_birthday.setText(pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay);
            }
        };

        // Theme id 0 leaves the dialog on the context's default theme.
        datePickerDialog = new DatePickerDialog(this,
                0, dateChangeListener,
                year, month, day);

        // Sets the process-wide default locale to the resources' locale before the picker is
        // shown, so its formatting follows the app's configuration.
        Locale.setDefault(getResources().getConfiguration().locale);
        //限制时间，设置时间不能超过当前时间
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        // Today's date was set as the maximum just above, so future dates can't be picked.
        datePickerDialog.show();
    }

    private void updateUI() {
        // uid is the key for the database lookup below and also for the avatar file names.
        uid = Constant.readData(context, "uid");
        username = Constant.readData(context, "username");

        //查数据库
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // findByUnid can give null for an unknown uid, and then no field is updated.
        User user = databaseHelper.findByUnid(uid);
        databaseHelper.close();

        JSONObject obj = null;
        try {
            if (user != null) {
                // The User's toString text is parsed as JSON. A missing key makes getString throw,
                // and the catch only logs it, so fields set before that key keep their new values.
                obj = new JSONObject(user.toString());
            }
            if (obj != null) {
                tv_name.setText(obj.getString("nicheng"));
                tv_sex.setText(obj.getString("xingbie"));
                tv_city.setText(obj.getString("dizhi"));
                // The profession field is always cleared, since no profession key is read.
                tv_profession.setText("");

                String str_touxiang = obj.getString("touxiang");

                // An empty avatar URL keeps the layout's image.
                if (!"".equals(str_touxiang)) {
                    iv_header.setImageURI(Uri.parse(str_touxiang));
                }

                String str_birthday = obj.getString("shengri");
                // An empty birthday shows a fixed placeholder text in a fixed ARGB colour; a
                // stored one is shown in colorPrimaryDark.
                if (!"".equals(str_birthday)) {
                    tv_birthday.setText(str_birthday);
                    tv_birthday.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    tv_birthday.setText("\u5b8c\u5584\u4fe1\u606f");
                    tv_birthday.setTextColor(0xfffd649a);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHeader() {
        // The item order fixes the mapping below: index 0 opens the gallery and index 1 opens the
        // camera.
        CharSequence[] items = {"\u4ece\u76f8\u518c\u4e2d\u9009\u62e9", "\u4f7f\u7528\u6444\u50cf\u5934"};
        new AlertDialog.Builder(context).setTitle("\u9009\u62e9\u7167\u7247")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                setHeaderFromGallery();
                                break;
                            case 1:
                                setHeaderFromCamera();
                                break;
                        }
                    }
                }).create().show();
    }

    private void setHeaderFromGallery() {
        try {
            // 使用ACTION_GET_CONTENT这个action启动图片浏览器
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which
            // getBitmap needs later.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(IMAGE_UNSPECIFIED);
            startActivityForResult(intent, REQUEST_GALLERY);  // 回调参数请求码
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 打开相机 */
    private void setHeaderFromCamera() {
        try {
            // No EXTRA_OUTPUT is given, so the camera app returns a Uri or a thumbnail in the
            // "data" extra, and onActivityResult handles both.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAMERA); // 回调参数请求码
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it is shared by every instance. startPhotoZoom sets it, and setPhotoToView reads
     * it when the crop result carries no Uri.
     */
    private static Uri imgUri;  // 裁剪结果的输出地址

    private static final int REQUEST_CAMERA = 0x01;     // 相机
    private static final int REQUEST_GALLERY = 0x02;    // 相册
    private static final int REQUEST_CUT = 0x03;        // 裁剪
    private static final String IMAGE_UNSPECIFIED = "image/*";  // 设置图片的选取格式, image/*表示所有图片

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(getClass().getName() + "onActivityResult", "requestCode: " + requestCode + ";  resultCode: " + resultCode + "; Intent: " + data);

        // Any cancelled or failed result stops here, so the switch below only sees RESULT_OK.
        if (resultCode != RESULT_OK) {   // 此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }
        if (resultCode == RESULT_OK) {
            Bitmap bm = null;
            switch (requestCode) {
                case REQUEST_GALLERY:   // 相册
                    if (data != null) {
                        // A gallery pick goes straight to the cropper, with no local copy made.
                        startPhotoZoom(data.getData(), cropSize);
                    }
                    break;

                case REQUEST_CAMERA:    // 拍摄
                    if (data == null) {
                        break;
                    }
                    // The camera image is written to external storage before cropping, so without
                    // mounted storage the result is dropped.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        return;
                    }

                    Uri uri_data = data.getData(); // 获取系统返回的照片的Uri
                    if (uri_data != null) {
                        try {
                            // If decoding fails, bm stays null and the block below is skipped, so
                            // no crop starts.
                            bm = MediaStore.Images.Media.getBitmap(MyInfoActivity.this.getContentResolver(), uri_data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {  // uri为null时从extras中取
                        Bundle bundle = data.getExtras(); // 从系统表盘返回的data中取出压缩后的照片
                        if (bundle != null) {
                            bm = bundle.getParcelable("data"); // 注意：此字段在此处默认为“data”
                        }
                    }
                    if (bm != null) {
                        // mkdir creates only the last directory level, so the storage root must
                        // already exist.
                        if (!filePath.exists()) {
                            filePath.mkdir();
                        }
                        // This gives the same name startPhotoZoom uses for its output, so the
                        // cropper reads and writes one file, for example tx_42.png.
                        String fileName = getHeaderFileName(fix_tx);
                        String savePath = Environment.getExternalStorageDirectory() + "/" + filePath.getName() + "/" + fileName;
                        // 将Bitmap保存到指定位置
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(savePath);
                            // PNG is lossless, so the quality value of 100 has no effect here.
                            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is flushed and closed before the crop starts, so the
                            // cropper reads a complete file.
                            try {
                                if (fos != null) {
                                    fos.flush();
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // 裁剪保存的图片文件
                        File picture = new File(savePath); // 原文件
                        startPhotoZoom(Uri.fromFile(picture), cropSize);
                    }
                    break;

                case REQUEST_CUT:  // 剪切
                    if (data != null) {
                        // The dialog stays up until a handler message dismisses it after the
                        // upload.
                        showProgressDialog();
                        setPhotoToView(data);
                    }
                    break;
            }
            // The superclass only sees results that came back OK.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 裁剪拍照的照片 */
    private void startPhotoZoom(Uri uri, int size) {
        // A pick that returned no Uri ends here, without a crop.
        if (uri == null) {
            return;
        }
        try {
            // 启动系统裁剪窗口
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");  // 设置输入Uri和文件格式
            intent.putExtra("crop", true);
            // 该参数提供是否可以缩放
            intent.putExtra("scale", true);
            // 设置输出文件路径
            String fileName = getHeaderFileName(fix_tx);
            String savePath = Environment.getExternalStorageDirectory() + "/" + filePath.getName() + "/" + fileName;
            // The cropper writes to this file, and setPhotoToView falls back to reading it.
            imgUri = Uri.fromFile(new File(savePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri); // 设置裁剪后图片文件的存放地址
            // 华为、荣耀机型使用特殊比例
            if (Build.MODEL.contains("HUAWEI") || Build.MODEL.contains("Honor")) {
                intent.putExtra("aspectX", 9999);
                intent.putExtra("aspectY", 9998);
            } else {
                intent.putExtra("aspectX", 1);  // 裁剪区域X方向宽高比例
                intent.putExtra("aspectY", 1);  // 裁剪区域Y方向宽高比例
            }
            // With cropSize 150 the cropper is asked for a 150 by 150 result.
            intent.putExtra("outputX", size);  // 剪裁的图片的长度
            intent.putExtra("outputY", size);
            startActivityForResult(intent, REQUEST_CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread with no explicit Looper, so handleMessage runs there and can
     * touch views. Within this class only what 1 is sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (bitmap_touxiang != null) {
                        iv_header.setImageBitmap(bitmap_touxiang);
                    }
                    break;
                case 1:  // 加载照片
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (msg.obj != null) {
                        // When both are present the field is preferred over msg.obj, though
                        // setPhotoToView sends that same bitmap.
                        if (bitmap_header_new != null) {
                            iv_header.setImageBitmap(bitmap_header_new);
                        } else {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            iv_header.setImageBitmap(bitmap);
                        }
                        showToast("\u8bbe\u7f6e\u5934\u50cf\u6210\u529f\uff01");
                    } else {
                        // On a failed upload, bitmap_touxiang is shown again if it is set.
                        if (bitmap_touxiang != null) {
                            iv_header.setImageBitmap(bitmap_touxiang);
                        }
                        showToast("\u8bbe\u7f6e\u5934\u50cf\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                    }
                    break;
                case 2:  // 显示消息
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Bundle bundle = msg.getData();
                    // Message 2 carries its toast text under the bundle key "msg".
                    String str_state = bundle.getString("msg");
                    showToast(str_state);
                    break;
                case 3:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** file 设置头像 */
    private void setPhotoToView(Intent data) {
        // A crop result with a data Uri is decoded from it; otherwise the output file at imgUri is
        // read.
        Uri uri_data = data.getData();
        if (uri_data != null) {
            try {
                bitmap_header_new = MediaStore.Images.Media.getBitmap(MyInfoActivity.this.getContentResolver(), uri_data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {// Uri为null时从裁剪输出文件读取
            try {
                bitmap_header_new = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imgUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (bitmap_header_new != null) {
            // The new avatar is shown at once, before the upload result is known.
            iv_header.setImageBitmap(bitmap_header_new);
            new Thread() {
                @Override
                public void run() {
                    // 将头像保存到本地文件后上传
                    File headerFile = Constant.saveBitmapToLocal(context, bitmap_header_new, fix_tx + Constant.readData(getApplicationContext(), "uid") + ".png");

                    String str_json = "";
                    UploadFile uf = new UploadFile(uploadUrl);
                    try {
                        // uploadMethod's response text decides the outcome below, and an empty
                        // string counts as failure.
                        str_json = uf.uploadMethod(headerFile);
                    } catch (Exception e) {
                        // 上传失败
                        handler.obtainMessage(1, null).sendToTarget();
                    }

                    // Any non-empty response counts as success, without its content being checked.
                    if (!"".equals(str_json)) { // 上传成功
                        handler.obtainMessage(1, bitmap_header_new).sendToTarget();
                        if (headerFile.exists()) {
                            headerFile.isFile();
                        }
                    } else {     // 上传失败处理
                        handler.obtainMessage(1, null).sendToTarget();
                    }
                }
            }.start();
        }
    }

    private String getHeaderFileName(String fixFile) {
        // For prefix "tx_" and stored uid "42" this returns "tx_42.png".
        return fixFile + Constant.readData(context, "uid") + ".png";
    }

    /**
     * 进度条显示
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(context, null, "\u6b63\u5728\u4e0a\u4f20\uff0c\u8bf7\u7a0d\u5019...");
        // A tap outside can dismiss the dialog before the handler does.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning false leaves every key, Back included, to default handling.
                return false;
            }
        });
    }

    private void showToast(String msg) {
        // Uses the activity context saved in onCreate, with a short duration.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
