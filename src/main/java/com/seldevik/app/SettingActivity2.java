/*
 * Settings menu with three rows: the profile screen, password reset and logout. The logout popup
 * is built once in onCreate over a bitmap taken from this activity, and its buttons report back
 * through mItemClickListener. Confirming logout deletes the local user record for the stored uid,
 * blanks the stored pwd, uid and username, and opens the login screen.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.FastBlurUtility;
import com.seldevik.app.widget.BottomPopup_Logout;

/**
 * 设置页面
 * */
public class SettingActivity2 extends BaseActivity implements View.OnClickListener{

    Toolbar mToolbar;
    TextView tv_toobar_title;
    Context context;

    RelativeLayout rl_btn_1,rl_btn_2,rl_btn_3;

    BottomPopup_Logout mPop;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting2);

        context = this;

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");                //去掉原有 toolbar 标题
        }
        tv_toobar_title = (TextView)mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toobar_title.setText(getResources().getString(R.string.title_setting));

        // The array starts out holding the still-null fields, and each slot is then replaced by
        // the view that was found. The rl_btn fields themselves remain null.
        RelativeLayout[] rlArray = new RelativeLayout[3];
        rlArray[0] = rl_btn_1;
        rlArray[1] = rl_btn_2;
        rlArray[2] = rl_btn_3;

        // Ids are paired with the array slots by index, so both must keep the same length and
        // order.
        int[] keys = new int[]{R.id.ll_btn_1,R.id.ll_btn_2,R.id.ll_btn_3};

        for(int i=0; i<rlArray.length;i++){
            rlArray[i] = (RelativeLayout)findViewById(keys[i]);
            rlArray[i].setOnClickListener(this);
        }

        // The bitmap is taken once here and reused each time the popup is shown.
        Bitmap mBitmap = FastBlurUtility.getBlurBackgroundDrawer(this);
        mPop = new BottomPopup_Logout(this, mBitmap);
        mPop.setOnItemClickListener(mItemClickListener);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //个人信息
            case R.id.ll_btn_1 :
                Intent mIntent = new Intent(SettingActivity2.this,SettintActivity.class);
                // Request code 111 gets no handling here, because onActivityResult only calls
                // super.
                startActivityForResult(mIntent,111);
                break;
            //修改密码
            case R.id.ll_btn_2:
                nextActivity(ResetPwd0Activity.class);
                break;
            //退出登录
            case R.id.ll_btn_3:
                // The popup is anchored to the root view id_main and appears at the bottom,
                // centred horizontally.
                mPop.showAtLocation((View) findViewById(R.id.id_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }
    private void nextActivity(Class<?> cls) {
        Intent intent = new Intent(SettingActivity2.this,cls);
        startActivity(intent);

    }
    /**
     * 退出登录弹出框按钮事件
     */
    private BottomPopup_Logout.OnItemClickListener mItemClickListener = new BottomPopup_Logout.OnItemClickListener() {
        @Override
        public void setOnItemClick(View view) {
            switch (view.getId())
            {
                case R.id.btn_cancel:
                    mPop.dismiss();
                    break;
                case R.id.btn_ok:
                    //删除本地数据库中的用户记录
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    // The uid must be read before it is blanked below, or the delete would not
                    // target the logged-in user's record.
                    uid = Constant.readData(context,"uid");
                    dbHelper.delete(uid);

                    Constant.writeData(context,"pwd","");
                    Constant.writeData(context,"uid","");
                    Constant.writeData(context,"username","");
                    mPop.dismiss();
                    // This screen is finished first, and the login screen is started in the same
                    // callback.
                    finish();
                    //退出登录，跳转到登录页面

                    Intent loginIntent = new Intent(SettingActivity2.this, LoginActivity.class);
                    startActivity(loginIntent);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }
}
