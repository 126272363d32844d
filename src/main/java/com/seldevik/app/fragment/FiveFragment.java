/*
 * Builds the account page: a header that switches between a login prompt and the user's name and
 * counts, plus a grid of menu rows that open other screens. initView looks up the views, wires the
 * clicks and calls updateUI once. updateUI reads the stored uid, chooses which header block shows,
 * loads the matching User from DatabaseHelper and fills in the name, counts and avatar. It also
 * pushes the points text to any FourthFragment_old in the same FragmentManager. Login is opened
 * with request code 1 and settings with code 0, and onActivityResult calls updateUI again when
 * either returns.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.CashCouponActivity;
import com.seldevik.app.CrystalActivity;
import com.seldevik.app.FranchiserActivity;
import com.seldevik.app.HealthFileActivity;
import com.seldevik.app.MyLotteryActivity;
import com.seldevik.app.MyQRCodeActivity;
import com.seldevik.app.MyServiceCardActivity;
import com.seldevik.app.MyShareActivity;
import com.seldevik.app.R;
import com.seldevik.app.ScoreRecordActivity;
import com.seldevik.app.SetAddressActivity;
import com.seldevik.app.SettingActivity2;
import com.seldevik.app.SuggestionActivity;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.util.DatabaseHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class FiveFragment extends BaseFragment implements View.OnClickListener {
    TextView tv_username, tv_num_diamond, tv_num_crystal, tv_diamond, tv_crystal;
    RelativeLayout rl_btn_1, rl_btn_2, rl_btn_3, rl_btn_4, rl_btn_5, rl_btn_6, rl_btn_7, rl_btn_8, rl_btn_9, rl_btn_10, rl_btn_11, rl_btn_12, rl_btn_13;
    ImageView iv_setting;

    /**
     * uid is refreshed from Constant.readData on every updateUI and on every onActivityResult with
     * code 0, so it always holds the latest stored value rather than one cached at creation.
     */
    private String user_type, uid;

    SimpleDraweeView iv_header;
    LinearLayout ll_jifen;
    LinearLayout ll_login;

    @Override
    protected void initView() {
        ll_jifen = myView.findViewById(R.id.ll_jifen);
        ll_login = myView.findViewById(R.id.ll_login);

        tv_username = myView.findViewById(R.id.tv_username);
        tv_num_diamond = myView.findViewById(R.id.tv_num_diamond);
        tv_num_crystal = myView.findViewById(R.id.tv_num_crystal);
        tv_diamond = myView.findViewById(R.id.tv_diamond);
        tv_crystal = myView.findViewById(R.id.tv_crystal);

        iv_setting = myView.findViewById(R.id.iv_setting);
        iv_header = myView.findViewById(R.id.iv_header);

        // These are only starting states; updateUI, called a few lines below, sets both blocks
        // again from the stored uid.
        ll_login.setVisibility(View.VISIBLE);
        ll_jifen.setVisibility(View.GONE);

        ll_login.setOnClickListener(this);
        updateUI();

        iv_setting.setOnClickListener(this);

        // The two arrays pair by index, so the view at position i gets the id at position i; both
        // hold 13 entries and must stay the same length and order.
        RelativeLayout rl_btns[] = {rl_btn_1, rl_btn_2, rl_btn_3, rl_btn_4, rl_btn_5, rl_btn_6, rl_btn_7, rl_btn_8, rl_btn_9, rl_btn_10, rl_btn_11, rl_btn_12, rl_btn_13};
        int rl_ids[] = {R.id.ll_btn_1, R.id.ll_btn_2, R.id.ll_btn_3, R.id.ll_btn_4, R.id.ll_btn_5, R.id.ll_btn_6, R.id.ll_btn_7, R.id.ll_btn_8, R.id.ll_btn_9, R.id.ll_btn_10, R.id.ll_btn_11, R.id.ll_btn_12, R.id.ll_btn_13};

        for (int i = 0; i < rl_btns.length; i++) {
            // findViewById returns null for an id that is not in fragment_five, and the next line
            // would then throw, so every id listed here must exist in that layout.
            rl_btns[i] = myView.findViewById(rl_ids[i]);
            rl_btns[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two WebViewActivity branches fill this bundle; the other branches pass null to
        // nextActivity.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_login:
            // tv_username only has this listener while logged out, because updateUI attaches it
            // when uid is "" or "0" and removes it otherwise.
            case R.id.tv_username:
                // The helper uses request code 1, so a login screen that finishes with result code
                // 1 makes onActivityResult redraw the page.
                startActivityForResult(LoginActivity.class);

                break;
            //设置 && 编辑信息
            case R.id.iv_setting:
                if (Constant.checkLoginStatus(myContext)) {
                    // Request code 0 makes onActivityResult reload the avatar and call updateUI
                    // whatever the result code, since settings may change the name or photo.
                    startActivityForResult(new Intent(myContext, SettingActivity2.class), 0);
                } else {
                    startActivityForResult(LoginActivity.class);
                }

                break;
            //我的积分记录
            case R.id.ll_btn_1:
                // ll_btn_1 through ll_btn_10 all check login here and send a logged-out user to
                // login; nextActivity repeats the same check, so either way a logged-out user only
                // reaches LoginActivity.
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(ScoreRecordActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //我的店粉
            case R.id.ll_btn_2:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(CrystalActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //我的中奖查询
            case R.id.ll_btn_3:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(MyLotteryActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //我的分享
            case R.id.ll_btn_4:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(MyShareActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //健康档案
            case R.id.ll_btn_5:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(HealthFileActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //我的优惠券
            case R.id.ll_btn_6:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(CashCouponActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //我的服务卡
            case R.id.ll_btn_7:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(MyServiceCardActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //我的二维码
            case R.id.ll_btn_8:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(MyQRCodeActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //加盟商
            case R.id.ll_btn_9:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(FranchiserActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //地址管理
            case R.id.ll_btn_10:
                if (Constant.checkLoginStatus(myContext)) {
                    nextActivity(SetAddressActivity.class, null);
                } else {
                    startActivityForResult(LoginActivity.class);
                }
                break;
            //分享好礼
            case R.id.ll_btn_11:
                // Share gift opens without a login check; WebViewActivity gets its title and url
                // inside a Bundle stored under the extra key "bundle".
                Intent intentshare = new Intent(myContext, WebViewActivity.class);
                bundle.putString("title", getResources().getString(R.string.str_my_share_gift));
                bundle.putString("url", Constant.getInfoUrl() + "?unid=63");
                intentshare.putExtra("bundle", bundle);
                startActivity(intentshare);
                break;
            case R.id.ll_btn_12:
                // The suggestion screen has no check of its own here, but nextActivity still
                // redirects a logged-out user to login.
                nextActivity(SuggestionActivity.class, null);
                break;
            case R.id.ll_btn_13:
                // About us needs no login and reuses the same title/url bundle format as the share
                // gift entry.
                Intent intent = new Intent(myContext, WebViewActivity.class);
                bundle.putString("title", getResources().getString(R.string.title_aboutus));
                bundle.putString("url", Constant.getInfoUrl() + "?unid=1");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;


        }
    }


    /**
     * Opens the target only when logged in and attaches the bundle only when it is non-null;
     * otherwise it opens login with request code 1, so the page refreshes after a successful
     * login.
     */
    private void nextActivity(Class activity, Bundle bundle) {
        if (Constant.checkLoginStatus(myContext)) {
            Intent intent = new Intent(myContext, activity);
            if (bundle != null) {
                intent.putExtra("bundle", bundle);
            }
            startActivity(intent);
        } else {
            startActivityForResult(LoginActivity.class);
        }
    }

    /**
     * Fixed request code 1 ties every login launch to the refresh branch in onActivityResult.
     */
    private void startActivityForResult(Class activity) {
        startActivityForResult(new Intent(myContext, activity), 1);
    }

    private void updateUI() {
        uid = Constant.readData(myContext, "uid");

        // A stored uid of "" or "0" counts as logged out: the name becomes clickable and opens
        // login, and the points block is hidden.
        if ("".equals(uid) || "0".equals(uid)) {
            tv_username.setText(R.string.str_my_name);
            tv_username.setClickable(true);
            tv_username.setOnClickListener(this);
            ll_jifen.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
        } else {
            tv_username.setClickable(false);
            tv_username.setOnClickListener(null);
            ll_jifen.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
        }

        // The helper is opened and closed within each refresh, so no database handle stays open
        // between calls.
        DatabaseHelper dbHelper = new DatabaseHelper(myContext);
        User user = dbHelper.findByUnid(uid);
        dbHelper.close();

        try {
            JSONObject json_user = null;
            if (user != null) {
                // The User is read through its toString output parsed as JSON; each field below
                // falls back to "" or "0" when its key is absent.
                json_user = new JSONObject(user.toString());
            }
            if (json_user != null) {
                String xingming = "";
                if (json_user.has("xingming")) {
                    xingming = json_user.getString("xingming");
                }

                // A logged-in record with no "xingming" key shows an empty name rather than the
                // default text.
                tv_username.setText(xingming);

                String jifen = "0";
                if (json_user.has("jifen")) {
                    jifen = json_user.getString("jifen");
                }
                tv_diamond.setText(jifen);
                tv_num_diamond.setText(jifen);

                String dianfen = "0";
                if (json_user.has("dianfen")) {
                    dianfen = json_user.getString("dianfen");
                }
                tv_num_crystal.setText(dianfen);
                tv_crystal.setText(dianfen);

                // The local header photo file is shown first, and a logged-in user's "touxiang"
                // value then replaces it; a missing key parses to an empty Uri.
                File file = new File(Constant.getHeaderPhotoFileName(myContext));
                iv_header.setImageURI(Uri.fromFile(file));
                if (Constant.checkLoginStatus(myContext)) {
                    String touxiang = "";
                    if (json_user.has("touxiang")) {
                        touxiang = json_user.getString("touxiang");
                    }
                    iv_header.setImageURI(Uri.parse(touxiang));
                }

                // These reads repeat the ones above, so tv_diamond and tv_crystal end up with the
                // same jifen and dianfen values.
                String num_jifen = "0";
                if (json_user.has("jifen")) {
                    num_jifen = json_user.getString("jifen");
                }
                String num_dianfen = "0";
                if (json_user.has("dianfen")) {
                    num_dianfen = json_user.getString("dianfen");
                }

                tv_diamond.setText(num_jifen);

                tv_crystal.setText(num_dianfen);

                List<Fragment> fragments = getFragmentManager().getFragments();
                // The tab text is the fixed label plus the raw points string, e.g. jifen "120"
                // gives "我的积分120" on tab 0 of any FourthFragment_old found.
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof FourthFragment_old) {
                        ((FourthFragment_old) fragment).setTabText(0, "我的积分" + jifen);
                    }
                }
                tv_diamond.setTextColor(getResources().getColor(R.color.color_text_main));
            } else {
                // With no stored record the page is reset to the logged-out look, whatever the uid
                // branch above chose, and the tab shows zero points.
                iv_header.setImageURI(Uri.parse(""));
                tv_username.setText(getResources().getString(R.string.str_my_name));
                tv_diamond.setText("0");
                tv_crystal.setText("0");
                tv_num_diamond.setText("0");
                tv_num_crystal.setText("0");
                ll_jifen.setVisibility(View.GONE);
                ll_login.setVisibility(View.VISIBLE);


                List<Fragment> fragments = getFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof FourthFragment_old) {
                        ((FourthFragment_old) fragment).setTabText(0, "我的积分0");
                    }
                }

            }
        } catch (Exception ex) {
            // A JSON or lookup failure leaves each view as it was last set before the exception.
            ex.printStackTrace();
        }
    }

    /**
     * Updates only tv_diamond; the next updateUI overwrites it with the stored value.
     */
    public void setScore(String jifen) {
        tv_diamond.setText(jifen);
    }

    /**
     * Nothing is fetched here; all data on this page comes from local storage through updateUI.
     */
    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_five;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After settings, the avatar is taken straight from the User's touxiang, and updateUI
        // below runs again as well.
        if (requestCode == 0) {
            DatabaseHelper dbHelper = new DatabaseHelper(myContext);
            uid = Constant.readData(myContext, "uid");
            User user = dbHelper.findByUnid(uid);
            if (user != null) {
                String touxiang = user.getTouxiang();
                iv_header.setImageURI(Uri.parse(touxiang));
            }
        }
        // Login refreshes the page only when it reports result code 1; any other result from login
        // leaves the screen unchanged.
        if (requestCode == 1 && resultCode == 1) {
            updateUI();
        }
        if (requestCode == 0) {
            updateUI();
        }
    }

}
