/*
 * Runs the face-photo step of a detection flow: on start it plays an asset sound and a scanning
 * animation. The start button opens the camera, and the captured bitmap is saved as a PNG and
 * passed to the system crop activity for a square of cropSize pixels. The cropped image is then
 * saved again and uploaded on a worker thread. The worker reports back to the UI-thread handler
 * with 1 for success or -1 for failure; success sets flag_next, and updateUI swaps the animation
 * for the photo and enables the next button, which forwards recordid to AITongueActivity. Close
 * and back both open BlurredActivity with request 111, whose result decides whether to leave for
 * MainActivity.
 */
package com.seldevik.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.UploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIFaceActivity extends BaseActivity implements View.OnClickListener {
    MediaPlayer player = null;
    AssetManager assetManager;
    /**
     * Asset name opened with openFd and played once when the screen is created.
     */
    String mp3 = "5.mp3";
    ImageView iv_scan_face;
    Button btn_close,btn_next,btn_start;
    SimpleDraweeView img_face;
    AnimationDrawable anim;
    Context context;
    /**
     * Record id received from the previous screen and forwarded unchanged to AITongueActivity.
     */
    private String recordid="";
    private File filePath = null;
    /**
     * Set in startPhotoZoom and read in the REQUEST_CUT branch of onActivityResult, so it carries
     * the crop output location between the two steps.
     */
    private Uri cropTempUri;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;// 打开相册标识
    private static final int REQUEST_CUT = 3;// 小切标识
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Used for both outputX and outputY, with a 1:1 aspect, so the crop result is 200 by 200.
     */
    private int cropSize = 200;
    private String uploadUrl = Constant.getSdkUrl() +"/upfile_face.asp";
    ProgressDialog progressDialog;
    private String pic_prefix = "face_";
    /**
     * The worker thread in uploadPic replaces this with the saved upload copy, and updateUI loads
     * whatever it holds on every call.
     */
    private File upLoadFile=new File("");
    private String pic_url="";
    /**
     * Only becomes true through handler message 1, after a successful upload; it gates both the UI
     * switch in updateUI and the next button.
     */
    private boolean flag_next = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aiface);
        context = this;
        // getStringExtra gives null if the caller supplied no "recordid" extra, and that value is
        // what gets forwarded.
        recordid = getIntent().getStringExtra("recordid");
        filePath = new File(Constant.getDir_Path(context));
        player = new MediaPlayer();
        assetManager = getResources().getAssets();
        try {
            // openFd works only on assets stored uncompressed in the package; an IOException is
            // caught below and the screen continues without sound.
            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(mp3);
            player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        btn_close = (Button)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        btn_start =(Button) findViewById(R.id.btn_test_start);
        btn_next = (Button)findViewById(R.id.btn_test_next);

        btn_close.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        // The next button stays disabled, and has no click listener, until an upload succeeds and
        // updateUI enables it.
        btn_next.setEnabled(false);
        btn_next.setBackgroundResource(R.drawable.bg_btn_round_disable);

        iv_scan_face = (ImageView) findViewById(R.id.iv_scan_face);
        img_face =(SimpleDraweeView) findViewById(R.id.img_face);
        //设置加载动画
        iv_scan_face.setImageResource(R.drawable.animation_scan_face);
        //得到AnimationDrawable对象
        anim = (AnimationDrawable)iv_scan_face.getDrawable();
        //开始播放动画
        anim.start();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        // flag_next is still false here, so this call only sets the image URI and leaves the
        // animation running.
        updateUI();
    }

    private void updateUI() {
        // Pauses the calling thread, which is the UI thread both from onCreate and from the
        // handler, for 200 ms before loading the image.
        SystemClock.sleep(200);
        img_face.setImageURI(Uri.fromFile(upLoadFile));
        // Runs only after a successful upload: it stops and drops the animation, shows the photo
        // view and makes the next button usable.
        if(flag_next){
            if(anim!=null){
                anim.stop();
                anim=null;
            }
            iv_scan_face.setVisibility(View.GONE);
            img_face.setVisibility(View.VISIBLE);
            btn_next.setBackgroundResource(R.drawable.bg_btn_round);
            btn_next.setEnabled(true);
            btn_next.setOnClickListener(this);
        }
    }
    /**
     * 初始化等待对话框
     */
    private void showProgressDialog() {
        // The dialog is kept in a field so the handler can dismiss it when the worker thread
        // reports back.
        progressDialog = ProgressDialog.show(context, null, "正在上传，请稍后...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false consumes no key, so keys such as back get the dialog's default
                // handling.
                return false;
            }
        });
    }
    /**
     * 消息框
     *
     * @param str
     */
    private void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
    private void openCamera(){
        // No EXTRA_OUTPUT is supplied, so the camera returns its result in the data Intent, either
        // as a URI or as a "data" bitmap extra.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(i, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_close:
                // Blurs the current screen first and opens the overlay only when blurring
                // completes; request 111 is handled in onActivityResult.
                BlurBehind.getInstance().execute(AIFaceActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent i =new Intent(AIFaceActivity.this,BlurredActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("key",3);
                        i.putExtra("content","");
                        startActivityForResult(i, 111);
                    }
                });
                break;
            case R.id.btn_test_start:
                openCamera();
                break;
            case R.id.btn_test_next:
                // Even if clicked early, the button does nothing until a successful upload has set
                // flag_next.
                if(flag_next){
                    if(player!=null){
                        player.stop();
                        player.release();
                        player = null;
                    }
                    // Disabling the button and removing its listener stops a second tap from
                    // launching AITongueActivity twice; this activity is not finished and stays
                    // underneath.
                    btn_next.setEnabled(false);
                    btn_next.setOnClickListener(null);
                    btn_next.setBackgroundResource(R.drawable.bg_btn_round_disable);
                    Intent intent = new Intent(context, AITongueActivity.class);
                    intent.putExtra("recordid",recordid);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 111 is the close or back overlay. Any result other than 1, including
        // RESULT_CANCELED (0), releases the player and goes to MainActivity; only a result of 1
        // keeps the user on this screen.
        if (requestCode == 111) {
            if(resultCode!=1) {
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
                removeALLActivity();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
        // RESULT_OK is -1, so a 111 result of 1 falls out here as well, and only the camera and
        // crop requests go further.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    Bitmap bitmap = null;
                    if (data != null) {
                        // The captured photo is only processed when external storage is mounted,
                        // because both the saved PNG and the crop output live there.
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            return;
                        }

                        // Some camera apps return a content URI, while others return only a small
                        // bitmap in the "data" extra; both cases are handled.
                        Uri uri = data.getData();
                        if (uri != null) {
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(
                                        getContentResolver(), uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                bitmap = bundle.getParcelable("data");
                            }
                        }
                        if (bitmap != null) {
                            if (!filePath.exists()) {
                                filePath.mkdir();
                            }
                            // The photo is written as a full-quality PNG to this path, and the
                            // same path is handed to the crop activity as its input.
                            String fileName = Constant.getHeaderPhotoFileName(context);
                            FileOutputStream fOut=null;
                            try {
                                fOut = new FileOutputStream(fileName);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }finally {
                                if(fOut!=null)
                                    try {
                                        fOut.flush();
                                        fOut.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                            }

                            // Cropping only starts when a bitmap was obtained; if the save above
                            // failed, the crop activity is still given the same path.
                            startPhotoZoom(Uri.fromFile(new File(fileName)), cropSize);
                        }
                    }
                    break;
                case REQUEST_CUT:
                    try {
                        // The crop activity wrote its output to cropTempUri rather than returning
                        // it in data, so the image is read back from that file.
                        Bitmap croppedBitmap = BitmapFactory.decodeStream( getContentResolver().openInputStream(cropTempUri));
                        Log.i("AI",croppedBitmap+"=============");
                        uploadPic(croppedBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }



    }
    /**
     * //裁切照片
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri, int size) {
        // With a null URI nothing is started and the flow stays at the camera step.
        if (uri == null) {

            return;
        }
        try {
            // This action is handled only by apps that register it; if none does,
            // startActivityForResult throws, the catch swallows it and no upload follows.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);

            final String cropFileName = "small.jpg";

            // The crop output goes to a fixed small.jpg at the root of external storage, so each
            // crop overwrites the previous one.
            cropTempUri = Uri.parse("file:///"
                    + Environment.getExternalStorageDirectory().getPath() + "/"
                    + cropFileName);

            // Giving EXTRA_OUTPUT makes the crop app write the file instead of returning a bitmap
            // extra, which is why REQUEST_CUT reads from cropTempUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropTempUri);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, REQUEST_CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 上传照片
     *
     * @param photoBitmap
     */
    private void uploadPic(final  Bitmap photoBitmap) {
        //上传照片成功：刷新UI，显示最新照片
        showProgressDialog();
        // Saving and uploading run off the UI thread, and the only way back is messages to the
        // handler, which updates the views.
        new Thread() {
            @Override
            public void run() {
                // The local name is the prefix plus the stored uid plus .png; for example uid "42"
                // gives face_42.png.
                upLoadFile = Constant.saveBitmapToLocal(context, photoBitmap, pic_prefix+ Constant.readData(context,"uid")+".png");
                UploadFile uf = new UploadFile(uploadUrl);
                String uploadResult="";
                try {
                    uploadResult = uf.uploadMethod(upLoadFile);
                } catch (Exception e) {
                    handler.obtainMessage(-1).sendToTarget();
                }
                // An empty string counts as failure and "true" as success; anything else is parsed
                // as a JSON array. For example, [{"filepath":"a.png"}] sets pic_url to "a.png" and
                // sends 1, while a missing or empty filepath or a parse error ends with -1.
                if ("".equals(uploadResult)||"true".equals(uploadResult)) {

                    if(("true").equals(uploadResult))
                        handler.obtainMessage(1).sendToTarget();
                    else
                        handler.obtainMessage(-1).sendToTarget();
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(uploadResult);
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(0);
                        if (jsonObject != null) {
                            pic_url = jsonObject.has("filepath")?jsonObject.getString("filepath"):"";
                            if (!"".equals(pic_url)) {
                                handler.obtainMessage(1).sendToTarget();
                                if(upLoadFile.exists())
                                    upLoadFile.isFile();
                                return;
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    handler.obtainMessage(-1).sendToTarget();
                }
            }
        }.start();

    }
    /**
     * ui线程的handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created while the activity is constructed on the main thread, so
            // these cases run there and may touch views; 1 enables the next step and -1 shows a
            // failure toast.
            switch (msg.what) {

                case 1:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    flag_next = true;
                    updateUI();
                    break;
                case -1:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    showToast("上传失败，请稍后再试！");
                    break;
                default:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
            }

        }
    };

    /**
     * The empty switch handles no item, yet every selection returns true and is treated as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        }
        return true;
    }

    /**
     * Back does the same as the close button: it opens the blurred overlay under request 111
     * instead of leaving directly.
     */
    @Override
    public void onBackPressed() {

        BlurBehind.getInstance().execute(AIFaceActivity.this, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                Intent i =new Intent(AIFaceActivity.this,BlurredActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra("key",3);
                i.putExtra("content","");
                startActivityForResult(i, 111);
            }
        });
    }
}
