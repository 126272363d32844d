/*
 * Shows the logged-in user's stored profile and sends each row to an editor. updateUI loads the
 * User for the stored uid from the local database, parses user.toString() as JSON and fills the
 * text views and header image from its keys. Row 1 opens the header-photo screen with request 111,
 * and rows 2 to 7 all open SetUserInfoActivity with request 222. onActivityResult reloads the
 * whole view only when that editor returns result 1; for 111 it refreshes just the header image
 * from the database.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.util.DatabaseHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * 设置页面
 * */
public class SettintActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar mToolbar;
    TextView tv_toobar_title;
    Context context;

    TextView tv_name,tv_nickname,tv_sex,tv_birthday,tv_city,tv_profession;
    ImageView iv_header;

    RelativeLayout rl_btn_1,rl_btn_2,rl_btn_3,rl_btn_4,rl_btn_5,rl_btn_6,rl_btn_7;

    private String uid;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);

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

        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_nickname = (TextView)findViewById(R.id.tv_nickname);
        tv_sex = (TextView)findViewById(R.id.tv_sex);
        tv_birthday = (TextView)findViewById(R.id.tv_birthday);
        tv_city = (TextView)findViewById(R.id.tv_city);
        tv_profession = (TextView)findViewById(R.id.tv_profession);
        iv_header = (ImageView)findViewById(R.id.iv_header);

        // The slots are replaced by the found views, so the rl_btn fields are never assigned.
        RelativeLayout[] rlArray = new RelativeLayout[7];
        rlArray[0] = rl_btn_1;
        rlArray[1] = rl_btn_2;
        rlArray[2] = rl_btn_3;
        rlArray[3] = rl_btn_4;
        rlArray[4] = rl_btn_5;
        rlArray[5] = rl_btn_6;
        rlArray[6] = rl_btn_7;

        int[] keys = new int[]{
                R.id.ll_btn_1,R.id.ll_btn_2,R.id.ll_btn_3,
                R.id.ll_btn_4,R.id.ll_btn_5,R.id.ll_btn_6,R.id.ll_btn_7
        };

        for(int i=0; i<rlArray.length;i++){
            rlArray[i] = (RelativeLayout)findViewById(keys[i]);
            rlArray[i].setOnClickListener(this);
        }

        updateUI();
    }
    private void updateUI(){
        // The uid is read again on each call, so a refresh reflects whichever login is stored now.
        uid = Constant.readData(context,"uid");
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        User user =  dbHelper.findByUnid(uid);
        dbHelper.close();
        JSONObject j = null;
        try {
            if(user!=null){
                // If the parse fails, the catch prints the stack trace, and the views that were
                // not yet set keep their previous content.
                j = new JSONObject(user.toString());
            }
            if(j!=null){
                // Each key is optional; a missing key leaves that view's text as it was.
                if(j.has("xingming")){
                    tv_name.setText(j.getString("xingming"));
                }
                if(j.has("nicheng")){
                    tv_nickname.setText(j.getString("nicheng"));
                }
                if(j.has("xingbie")){
                    tv_sex.setText(Constant.getSex(j.getString("xingbie")));
                }
                if(j.has("shi")){
                    tv_city.setText(j.getString("shi"));
                }
                if(j.has("zhiye")){
                    tv_profession.setText(j.getString("zhiye"));
                }
                //为了刷新uri地址，重新new file
                File _file = new File(Constant.getHeaderPhotoFileName(context));
                // The local header file is shown first. When the user is logged in, it is replaced
                // right after by the stored touxiang URI.
                iv_header.setImageURI(Uri.fromFile(_file));
                //头像
                if(Constant.checkLoginStatus(context)){
                    String touxiang = "";
                    if(j.has("touxiang")){
                        touxiang = j.getString("touxiang");
                    }
                    iv_header.setImageURI(Uri.parse(touxiang));
                }

                String birthday = "";
                if(j.has("shengri")){
                    birthday = j.getString("shengri");
                }
                // An empty birthday is treated as an incomplete profile: the field shows a prompt
                // in a fixed highlight colour instead of the theme colour.
                if(!"".equals(birthday)){
                    tv_birthday.setText(birthday);
                    tv_birthday.setTextColor( getResources().getColor(R.color.colorPrimaryDark));
                }else{
                    tv_birthday.setText("完善信息");
                    tv_birthday.setTextColor(0xFFFD649A);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
            case R.id.ll_btn_1:
                Intent mIntent = new Intent(SettintActivity.this,SetHeaderPicActivity.class);
                startActivityForResult(mIntent,111);
                break;
            case R.id.ll_btn_2:
            case R.id.ll_btn_3:
            case R.id.ll_btn_4:
            case R.id.ll_btn_5:
            case R.id.ll_btn_6:
            // Rows 2 to 7 all open the same editor, because that screen edits every profile field
            // at once.
            case R.id.ll_btn_7:


                Intent intent = new Intent(SettintActivity.this,SetUserInfoActivity.class);
                startActivityForResult(intent,222);
                break;

        }
    }
    private void nextActivity(Class<?> cls) {
        Intent intent = new Intent(SettintActivity.this,cls);
        startActivity(intent);

    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 222:
                // SetUserInfoActivity sets 1 only after a successful save. Back or up returns
                // another code, so the view is not reloaded.
                if(resultCode==1){
                    updateUI();
                }else{
                    Log.i("SettingActivity","设置失败");
                }
                break;
            case 111:
                // Only the header image is refreshed here, and only when the stored touxiang is
                // non-empty; a missing record leaves the current image.
                DatabaseHelper dbHelper = new DatabaseHelper(context);
                uid = Constant.readData(context,"uid");
                User user = dbHelper.findByUnid(uid);

                if(user!=null && (!"".equals(user.getTouxiang()))){
                    iv_header.setImageURI(Uri.parse(user.getTouxiang()));
                }
                break;
            default:
                break;
        }
    }
}
