/*
 * Lets the user pick a new profile picture from the camera or the gallery, crop it to a square,
 * upload it and show it. Each choice starts another activity for a result, and onActivityResult
 * sends camera and gallery results into startPhotoZoom. That method launches a crop activity that
 * writes to cropTempUri, and the crop result is decoded and passed to uploadPic. uploadPic uploads
 * on a background thread, stores the returned path in the local database and reports the outcome
 * to handler as message 1 or -1, which handles it on the main thread. The fields upLoadFile and
 * header_url are written by the upload thread and later read by the handler.
 */
package com.seldevik.app;

import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.GetPathFromUri4kitkat;
import com.seldevik.app.util.UploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetHeaderPicActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the camera, gallery and crop results apart.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CUT = 3;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private Bitmap bitmap_touxiang = null;// 全局图片bitmap

    private Button btn1, btn2;
    private SimpleDraweeView img_header;
    /**
     * Directory from Constant.getDir_Path, created on demand before a camera photo is written into
     * it.
     */
    private File filePath = null;
    /**
     * Side in pixels of the square crop, sent as both outputX and outputY.
     */
    private int cropSize = 200;
    private ProgressDialog progressDialog;
    private File upLoadFile;
    private String uploadUrl = Constant.getSdkUrl() + "/upfile_tx.asp";// 上传地址
    Context context;

    /**
     * Prefix of the local upload file name, which becomes "tx_" + uid + ".png"; for uid "42" the
     * file is tx_42.png.
     */
    private String fix_tx = "tx_";
    /**
     * Server-relative path of the uploaded picture, set by the upload thread from the reply and
     * empty until then; the database and the handler both prepend Constant.getRootUrl() to it.
     */
    private String header_url = "";
    Toolbar mToolbar;
    TextView tv_toobar_title;

    private GenericDraweeHierarchy hierarchy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_set_header_pic);
        context = this;
        filePath = new File(Constant.getDir_Path(context));

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        tv_toobar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(getResources().getString(R.string.title_set_header_pic));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.getResources())
                .setRoundingParams(RoundingParams.asCircle())
                .build();

        btn1 = (Button) findViewById(R.id.btn_set_header_pic1);
        btn2 = (Button) findViewById(R.id.btn_set_header_pic2);
        img_header = (SimpleDraweeView) findViewById(R.id.iv_header);

        // Looks up the current user's row by the stored "uid" so its touxiang URL can be shown.
        DatabaseHelper db = new DatabaseHelper(context);
        User user = db.findByUnid(Constant.readData(context, "uid"));

        // The locally saved header photo is shown first; when the network is available it is
        // replaced by the remote touxiang URL, so without a network the last local copy stays
        // visible.
        String headerPhotoFileName = Constant.getHeaderPhotoFileName(context);
        File f = new File(headerPhotoFileName);
        img_header.setImageURI(Uri.fromFile(f));

        if (Common.isNetworkAvaliable(context)) {
            img_header.setImageURI(Uri.parse(user.getTouxiang()));
        }


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeaderFromCamera();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeaderFromGallery();
            }
        });

    }

    /**
     * Shows a progress dialog before each upload; the handler dismisses it on success, failure and
     * any other message. A touch outside cancels it, and the key listener returns false, so key
     * events such as back keep their default handling.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(context, null, "正在上传，请稍后...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return false;
            }
        });

    }

    private void showToast(String val) {
        Toast.makeText(context, val, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for openable content of any image type; the pick comes back under REQUEST_GALLERY.
     * Exceptions, such as no app being able to handle the intent, are printed and ignored.
     */
    private void setHeaderFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(IMAGE_UNSPECIFIED);
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No output extra is given, so the camera result arrives either as a content URI or as a
     * bitmap in the "data" extra; onActivityResult handles both.
     */
    private void setHeaderFromCamera() {
        try {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(imageCaptureIntent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results return here without calling super.
        if (resultCode != RESULT_OK)
            return;

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case REQUEST_CAMERA: {// 拍照

                    if (data != null) {
                        // Camera results are dropped silently unless external storage is mounted.
                        String state = Environment.getExternalStorageState();
                        if (!state.equals(Environment.MEDIA_MOUNTED))
                            return;

                        Uri uri = data.getData();
                        Bitmap bitmap = null;
                        if (uri != null) {
                            try {
                                //根据返回的data拿到bitmap
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                //这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
                                bitmap = extras.getParcelable("data");
                            }
                        }
                        // Saves the bitmap as a PNG at quality 100 to the header photo file,
                        // replacing any earlier copy, then crops from that file. The stream is
                        // flushed and closed in finally; a write error is only printed, and the
                        // crop still starts on whatever file is at that path.
                        if (bitmap != null) {
                            if (!filePath.exists()) {//判断文件夹是否存在
                                filePath.mkdir();
                            }
                            String headerPhotoFileName = Constant.getHeaderPhotoFileName(context);
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(headerPhotoFileName);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.flush();
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            startPhotoZoom(Uri.fromFile(new File(headerPhotoFileName)), cropSize);
                        }
                    }

                    break;
                }

                case REQUEST_GALLERY: {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The gallery URI is turned into a filesystem path because the crop intent
                        // here is given a file URI.
                        String path = GetPathFromUri4kitkat.getPath(this, uri);
                        startPhotoZoom(Uri.fromFile(new File(path)), cropSize);
                    }

                    break;
                }

                case REQUEST_CUT: {
                    try {
                        // The crop activity writes its output to cropTempUri instead of returning
                        // it in the intent, so the image is read back from that file; an exception
                        // while opening or decoding is printed and skips the upload.
                        Bitmap croppedBitmap = BitmapFactory.decodeStream(getContentResolver()
                                .openInputStream(cropTempUri));
                        Log.i("SetHeader", croppedBitmap + "=============");
                        uploadPic(croppedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            // Reached only for RESULT_OK, after the request code has been handled.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Uri cropTempUri;// 裁剪之后文件的Uri

    /**
     * 剪切图片
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Null URIs are ignored. Otherwise the system crop activity runs with a 1:1 aspect and
        // size by size output; with cropSize 200 it writes a 200 by 200 JPEG to small.jpg at the
        // external storage root, and each crop replaces that same file.
        if (uri == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            // Must be set before the crop starts, since the REQUEST_CUT branch reads this field to
            // find the result.
            cropTempUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
            intent.putExtra("output", cropTempUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, REQUEST_CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传裁剪之后的图片数据
     */
    private void setPhotoToView(Intent picdata) {
        picdata.getData();
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                uploadPic(photo);
            }

        }
    }

    private void uploadPic(final Bitmap photoBitmap) {
        // The dialog is shown on the calling thread, and the disk and network work runs on a new
        // thread; results return only through handler messages, because views may be touched only
        // on the main thread.
        showProgressDialog();
        new Thread() {
            public void run() {
                // Writes the bitmap to a local PNG; this file is both what gets uploaded and what
                // the handler shows on success.
                upLoadFile = Constant.saveBitmapToLocal(context, photoBitmap,
                        fix_tx + Constant.readData(context, "uid") + ".png");
                UploadFile uf = new UploadFile(uploadUrl);
                String result = "";
                try {
                    result = uf.uploadMethod(upLoadFile);// 上传到web服务器
                } catch (Exception e) {
                    handler.obtainMessage(-1).sendToTarget();
                }
                // An empty result counts as failure. "true" counts as success with no new path.
                // Anything else is parsed as a JSON array whose first object carries "filepath", a
                // path relative to the root URL; any other reply counts as failure.
                if (!"".equals(result) && !"true".equals(result)) {
                    try {
                        JSONArray array = new JSONArray(result);
                        JSONObject obj = (JSONObject) array.opt(0);
                        if (obj != null) {
                            // For a reply such as [{"filepath":"/up/tx_42.png"}], header_url
                            // becomes "/up/tx_42.png"; an object without filepath sets it to "".
                            header_url = obj.has("filepath") ? obj.getString("filepath") : "";
                            if (!"".equals(header_url)) {
                                // 上传成功后保存到本地数据库
                                DatabaseHelper db = new DatabaseHelper(context);
                                // Updates the touxiang column of the row keyed by unid, so
                                // onCreate shows the new URL on the next visit.
                                ContentValues values = new ContentValues();
                                values.put("unid", Constant.readData(context, "uid"));
                                values.put("touxiang", Constant.getRootUrl() + header_url);
                                db.update(values);
                                db.close();

                                handler.obtainMessage(1).sendToTarget();

                                if (upLoadFile.exists() && upLoadFile.isFile()) {
                                }
                            }
                        }
                        // A reply whose first element is not an object, or whose filepath is
                        // empty, is reported as failure.
                        if (obj == null || "".equals(header_url)) {
                            handler.obtainMessage(-1).sendToTarget();
                        }
                    } catch (Exception e) {
                        // A reply that is not a JSON array also ends here as failure.
                        e.printStackTrace();
                        handler.obtainMessage(-1).sendToTarget();
                    }
                } else {
                    // A plain "true" reply counts as success without changing header_url, so the
                    // handler shows the local file and any URL set before.
                    if ("true".equals(result)) {
                        handler.obtainMessage(1).sendToTarget();
                    } else {
                        handler.obtainMessage(-1).sendToTarget();
                    }
                }
            }
        }.start();
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage runs there. Message 1 means success and -1 failure; any other code only
     * dismisses the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // Shows the local PNG first, then switches to the remote URL when a path was
                    // returned, so the view changes even for a "true" reply.
                    SystemClock.sleep(200);
                    img_header.setImageURI(Uri.fromFile(upLoadFile));
                    if (!"".equals(header_url)) {
                        img_header.setImageURI(Uri.parse(Constant.getRootUrl() + header_url));
                    }

                    break;
                case -1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Failure gives only this toast; the picture shown and the database row stay
                    // as they were.
                    showToast("头像设置失败，请稍后再试！");
                    break;
                default:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the activity; true is returned for every item, so all
        // selections count as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }
}
