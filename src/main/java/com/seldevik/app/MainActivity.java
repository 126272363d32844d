/*
 * Hosts the five-tab main screen, where a bottom navigation bar and a non-swiping view pager are
 * kept in step and each menu item selects one page by index. On creation it opens the login screen
 * when no login is recorded. Otherwise it logs in again on a worker thread with the stored
 * username and password. The worker parses the JSON reply, stores the user, settings and score
 * values, then posts 1 or -1 to the handler. On 1 the handler checks the maintenance and version
 * flags; on -1 it clears the credentials and reopens login, with request codes 0, 1 and 2 routing
 * each launched screen back to onActivityResult.
 */
package com.seldevik.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.fragment.FirstFragment;
import com.seldevik.app.fragment.FiveFragment;
import com.seldevik.app.fragment.FourthFragment;
import com.seldevik.app.fragment.SecondFragment;
import com.seldevik.app.fragment.ThirdFragment;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.util.BottomNavigationViewHelper;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.DatabaseHelper;
import com.seldevik.app.util.HttpRequestUtil;
import com.seldevik.app.util.ObjectSave;
import com.seldevik.app.util.RuntimePermissionManager;
import com.seldevik.app.widget.NoSlidingViewPager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private NoSlidingViewPager myViewPager;
    ArrayList<Fragment> fgLists;
    Context context;
    BottomNavigationView navigation;
    Toolbar mToolBar;
    /**
     * Set to true in onActivityResult when the login opened with request code 2 returns result 1;
     * onCreate skips the background login when it is true.
     */
    boolean flag_login_now = false;// 是否为登录之后跳转进来的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // With no recorded login, LoginActivity opens with request code 0, and onActivityResult
        // finishes this activity whenever request 0 returns, whatever its result; setup below
        // still runs meanwhile.
        if (!Constant.checkLoginStatus(context)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 0);
        }
        // Runtime permissions exist only from API 23 (M), so the manager is constructed only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new RuntimePermissionManager(this);
        }
        // The API handle is kept in the static Constant.WX_API, so it outlives this method.
        regToWeiXin();
        Fresco.initialize(context);
        Common.initImageLoader(getApplicationContext());

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // 解决底部菜单超过3个出现默认效果问题
        BottomNavigationViewHelper.disableShiftMode(navigation);

        // 动态修改菜单字体和图标颜色
        int[][] state = new int[][]{new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}};
        // Colours pair by index with the state sets above: ColorStateList uses the first set that
        // matches, so unchecked items get color_bottom_menu and checked items get
        // color_bottom_menu_select.
        int[] color = new int[]{getResources().getColor(R.color.color_bottom_menu),
                getResources().getColor(R.color.color_bottom_menu_select)};
        ColorStateList stateList = new ColorStateList(state, color);
        navigation.setItemTextColor(stateList);
        // The same list tints both labels and icons, so the two always change together.
        navigation.setItemIconTintList(stateList);

        myViewPager = (NoSlidingViewPager) findViewById(R.id.vp_main_container);
        // Page order here must match the indexes 0 to 4 used by the navigation listener and by
        // switchFragment.
        fgLists = new ArrayList<>();
        fgLists.add(new FirstFragment());
        fgLists.add(new SecondFragment());
        fgLists.add(new ThirdFragment());
        fgLists.add(new FourthFragment());
        fgLists.add(new FiveFragment());
        // getItem hands back the prebuilt instances from fgLists; FragmentPagerAdapter only asks
        // for a page when the fragment manager holds none for that position.
        FragmentPagerAdapter myAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fgLists.get(position);
            }

            @Override
            public int getCount() {
                return fgLists.size();
            }
        };
        myViewPager.setAdapter(myAdapter);

        // The optional int extra "position" picks the starting tab and defaults to 0; it must lie
        // in 0 to 4, because switchFragment indexes both the menu and the pager with it.
        if (getIntent() != null) {
            int position = 0;
            if (getIntent().hasExtra("position")) {
                position = getIntent().getIntExtra("position", 0);
            }
            switchFragment(position);
        }

        if(!flag_login_now){
            String username = Constant.readData(MainActivity.this,"username");
            String pwd = Constant.readData(MainActivity.this,"pwd");
            String loginUrl = Constant.getSdkUrl() + "/json_login.asp?u="+Uri.encode(username)+"&p="+Uri.encode(pwd);
            // Both stored values must be non-null and non-empty; otherwise no request is sent and
            // the screen stays as it is.
            if (!"".equals(username) && username != null && !"".equals(pwd) && pwd != null) {
                //需要子线程来连接服务器
                new Thread(new URLThread(this,loginUrl)).start();
            }
        }
    }

    private void regToWeiXin() {
        // The handle is stored before registerApp is called, so registration and any later use go
        // through the same instance.
        Constant.WX_API = WXAPIFactory.createWXAPI(this, null, true);
        Constant.WX_API.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Checks the menu item and moves the pager together, because moving the pager alone would
     * leave the bottom bar highlighting the old tab.
     */
    public void switchFragment(int position) {
        navigation.getMenu().getItem(position).setChecked(true);
        myViewPager.setCurrentItem(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reacts only to request code 222, and only when the result array is empty or its first
        // entry was not granted.
        if (requestCode == 222 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * 底部菜单点击事件
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each menu id maps to a fixed page index matching the order of fgLists. Returning
            // true lets the item show as selected, while an unknown id returns false and leaves
            // the selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    myViewPager.setCurrentItem(0);
                    return true;
                case R.id.navigation_share:
                    myViewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_smart:
                    myViewPager.setCurrentItem(2);
                    return true;
                case R.id.navigation_change:
                    myViewPager.setCurrentItem(3);
                    return true;
                case R.id.navigation_my:
                    myViewPager.setCurrentItem(4);
                    return true;
            }
            return false;
        }
    };

    /**
     * Runs on a worker thread: it sends the GET, parses the JSON reply and reports back only
     * through handler, so all UI work stays on the main thread.
     */
    private class URLThread implements Runnable {
        private Context context;
        private String url;

        public URLThread(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void run() {
            // Every field defaults to an empty string except vip, which defaults to "0", so keys
            // missing from the reply reach User as those defaults.
            String result = "";
            String LoginStatus = "";
            String unid = "";
            String xingming = "";
            String username = "";
            String xingbie = "";
            String nicheng = "";
            String jifen = "";
            String shouji = "";
            String dizhi = "";
            String dianfen = "";
            String shengri = "";
            String touxiang = "";
            String erweima = "";// 二维码地址
            String zhiye = "";// 职业
            String sheng = "";
            String shi = "";
            String quxian = "";
            String adminid = "";
            String tuijianren = "";
            String vip = "0";
            String jiamengdian = "";// 加盟店

            // The message is sent only from the ok and not-ok branches, so on any exception the
            // handler receives nothing.
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            DatabaseHelper db = new DatabaseHelper(context);
            try {
                HttpURLConnection connection = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, null, null);
                // Asking for the response code makes the request go out before the body stream is
                // read.
                connection.getResponseCode();
                InputStream in = connection.getInputStream();
                result = HttpRequestUtil.read2String(in);
                in.close();
                connection.disconnect();
                Log.i(getClass().getName(), "======" + result);
                // A body that is not a JSON object throws JSONException, which ends in the catch
                // below.
                JSONObject j = new JSONObject(result);
                // Each optional key is read only when present; otherwise its default from above is
                // kept.
                if (j.has("LoginStatus")) {
                    LoginStatus = j.getString("LoginStatus");
                }
                if (j.has("unid")) {
                    unid = j.getString("unid");
                }
                if (j.has("xingming")) {
                    xingming = j.getString("xingming");
                }
                if (j.has("username")) {
                    username = j.getString("username");
                }
                if (j.has("xingbie")) {
                    xingbie = j.getString("xingbie");
                }
                if (j.has("nicheng")) {
                    nicheng = j.getString("nicheng");
                }
                if (j.has("jifen")) {
                    jifen = j.getString("jifen");
                }
                if (j.has("shouji")) {
                    shouji = j.getString("shouji");
                }
                if (j.has("dizhi")) {
                    dizhi = j.getString("dizhi");
                }
                if (j.has("dianfen")) {
                    dianfen = j.getString("dianfen");
                }
                if (j.has("shengri")) {
                    shengri = j.getString("shengri");
                }
                if (j.has("touxiang")) {
                    touxiang = j.getString("touxiang");
                }
                if (j.has("erweima")) {
                    erweima = j.getString("erweima");
                }
                if (j.has("zhiye")) {
                    zhiye = j.getString("zhiye");
                }
                if (j.has("sheng")) {
                    sheng = j.getString("sheng");
                }
                if (j.has("shi")) {
                    shi = j.getString("shi");
                }
                if (j.has("quxian")) {
                    quxian = j.getString("quxian");
                }
                if (j.has("jiamengdian")) {
                    jiamengdian = j.getString("jiamengdian");
                }
                if (j.has("adminid")) {
                    adminid = j.getString("adminid");
                }
                if (j.has("tuijianren")) {
                    tuijianren = j.getString("tuijianren");
                }
                if (j.has("vip")) {
                    vip = j.getString("vip");
                }

                // Only the exact string "ok" counts as success; any other or missing LoginStatus
                // takes the -1 path.
                if (LoginStatus.equals("ok")) {
                    User user = new User(unid, username, xingming, xingbie, dianfen, nicheng, touxiang, jifen, shouji, dizhi, shengri, erweima, zhiye, sheng, shi, quxian, jiamengdian, adminid, tuijianren, vip);
                    // Insert or update is keyed by unid: a null cursor or zero rows means the user
                    // is not stored yet.
                    Cursor c = db.query(unid);//数据库用户信息
                    if (c == null || c.getCount() == 0) {//进行数据库条目添加
                        db.add(user);
                    } else {
                        db.update(user);
                    }
                    db.close();
                    // Unlike the fields above, banben, updateurl, guanbi and the score keys are
                    // read with getString directly. If any of them is missing, an exception is
                    // thrown after the user row is already saved, and no message is sent.
                    Constant.writeData(context, "version", j.getString("banben"));//写入sp中
                    Constant.writeData(context, "update_url", j.getString("updateurl"));
                    Constant.writeData(context, "close", j.getString("guanbi"));

                    // The seven score values are gathered into one map and written with ObjectSave
                    // under the name cost_score in the app directory.
                    HashMap<String, String> score = new HashMap<String, String>();
                    score.put("zhucefen", j.getString("zhucefen"));
                    score.put("qiandaofen", j.getString("qiandaofen"));
                    score.put("tuijianfen", j.getString("tuijianfen"));
                    score.put("zhuanfafen", j.getString("zhuanfafen"));
                    score.put("choujiangfen", j.getString("choujiangfen"));
                    score.put("jiancefen", j.getString("jiancefen"));
                    score.put("huizhenfen", j.getString("huizhenfen"));

                    // 将积分数据保存到本地（cost_score）
                    File dirs = new File(Constant.getDir_Path(context));
                    // mkdir creates only the last path level, so the parent directories must
                    // already exist.
                    if (!dirs.exists()) {
                        dirs.mkdir();
                    }
                    ObjectSave.write(Constant.getDir_Path(context), score, "cost_score");

                    // A what of 1 signals success; -1 signals that the server rejected the stored
                    // login.
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    message.what = -1;
                    handler.sendMessage(message);
                }

            } catch (Exception e) {
                bundle.putString("msg", "网络连接错误！");
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler is built on the main thread when the activity is constructed, so handleMessage
     * runs on the UI thread and can start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    checkVersionInfo();
                    break;
                case -1:
                    // Deletes the saved user row found by the stored uid, blanks pwd, uid and
                    // username, then reopens login with request code 2. When that login returns
                    // result 1, onActivityResult goes on to checkVersionInfo.
                    DatabaseHelper db = new DatabaseHelper(MainActivity.this.context);
                    db.delete(Constant.readData(MainActivity.this.context, "uid"));// 根据id在数据库删除用户信息
                    Constant.writeData(MainActivity.this.context, "pwd", "");
                    Constant.writeData(MainActivity.this.context, "uid", "");
                    Constant.writeData(MainActivity.this.context, "username", "");
                    Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                    startActivityForResult(intent, 2);
                default:
                    break;
            }
        }
    };

    private void checkVersionInfo() {
        // The two checks are independent, so both screens may open. A close value of "1" shows the
        // maintenance screen under request 0, which finishes this activity on return. Any version
        // other than "1" shows the update prompt under request 1.
        if ("1".equals(Constant.readData(context, "close"))) {
            // BlurBehind captures this screen first, and the blurred activity is started only from
            // its completion callback.
            BlurBehind.getInstance().execute(MainActivity.this,new OnBlurCompleteListener(){

                @Override
                public void onBlurComplete() {
                    Intent intent = new Intent(context, BlurredActivity.class);
                    intent .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent .putExtra("key", 0);
                    intent .putExtra("content","系统维护中, 稍后开放");
                    startActivityForResult(intent,0);
                }
            });
        }
        if (!"1".equals(Constant.readData(context, "version"))) {
            BlurBehind.getInstance().execute(MainActivity.this,new OnBlurCompleteListener(){

                @Override
                public void onBlurComplete() {
                    Intent intent = new Intent(context, BlurredActivity.class);
                    intent .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent .putExtra("key", 0);
                    intent .putExtra("content","发现最新版本，请下载最新版本使用！");
                    // 进行页面跳转
                    startActivityForResult(intent,1);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 covers both the first login screen and the maintenance screen; either one
        // returning closes this activity.
        if (requestCode == 0) {
            finish();
        }
        if (requestCode == 1) {
            // Result 1 from the update prompt opens WebViewActivity on the stored update_url,
            // passed inside a "bundle" extra; any other result just closes.
            if (resultCode == 1) {
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "下载最新版本");
                bundle.putString("url", Constant.readData(context, "update_url"));
                intent.putExtra("bundle", bundle);
                // finish only marks this activity to close, so the startActivity below still runs
                // from it.
                finish();
                startActivity(intent);
            } else {
                finish();
            }
        }
        // Result 1 from the login reopened by the handler marks the login as fresh and reruns the
        // maintenance and version checks.
        if (requestCode == 2 && resultCode == 1) {
            flag_login_now = true;
            checkVersionInfo();
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    private long time = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Two presses within 2000 ms exit. A first press at t=10000 stores 10000 and shows the
        // hint. A press at 11500 gives 1500, not over 2000, so removeALLActivity runs; a press at
        // 12500 would only reset the timer.
        if (System.currentTimeMillis() - time > 2000) {
            time = System.currentTimeMillis();
            Constant.showToast(this, "再按一次退出应用程序");
        } else {
            removeALLActivity();
        }
    }

}
