/*
 * Lottery tab. initView loads a cached map saved under "cost_score", and onClick passes its
 * "choujiangfen" value to LotteryDrawActivity. The title bar buttons open the query and rule pages
 * in WebViewActivity. The cache is read once per initView, so a later change to it is seen only
 * when the view is built again.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldevik.app.LotteryDrawActivity;
import com.seldevik.app.R;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.ObjectSave;
import com.seldevik.app.widget.CustomTitleBar;

import java.util.HashMap;

public class ThirdFragment extends BaseFragment implements View.OnClickListener {
    Button btn_lottery;
    CustomTitleBar titleBar;
    TextView tv_btn_query;
    TextView tv_btn_rule;
    /**
     * Stays null when nothing is cached or reading fails, and onClick checks for that.
     */
    HashMap hashMap = null;

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) myView.findViewById(R.id.titleBar);
        titleBar.setTitleClickListener(this);
        btn_lottery = (Button) myView.findViewById(R.id.btn_lottery);
        btn_lottery.setOnClickListener(this);
        // read is called twice, once to test and once to cast. A failed read or a non-HashMap
        // value lands in the catch and leaves hashMap null.
        try {
            String path = Constant.getDir_Path(myContext);
            hashMap =
                    ObjectSave.read(path, "cost_score") != null ? (HashMap) ObjectSave.read(path, "cost_score") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_third;
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public void onClick(View v) {
        // Shared by the two title bar branches. The lottery branch builds its own bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_lottery:
                Bundle lotteryBundle = new Bundle();
                // Falls back to "50" when there is no cached map or it lacks "choujiangfen".
                // Otherwise the value is converted with "" +, so an Integer 30 becomes "30".
                lotteryBundle.putString("cost_score", (hashMap != null && hashMap.containsKey("choujiangfen")) ? "" + hashMap.get(
                        "choujiangfen") : "50");
                Intent lotteryIntent = new Intent(getActivity(), LotteryDrawActivity.class);
                lotteryIntent.putExtra("bundle", lotteryBundle);
                startActivity(lotteryIntent);
                break;
            case R.id.btn_titlebar_left:
                Intent queryIntent = new Intent(getActivity(), WebViewActivity.class);
                bundle.putString("title", getResources().getString(R.string.title_lottery_draw_query));
                bundle.putString("url", Constant.getRootUrl() + "/cj/");
                queryIntent.putExtra("bundle", bundle);
                startActivity(queryIntent);
                break;
            case R.id.btn_titlebar_right:
                Intent ruleIntent = new Intent(getActivity(), WebViewActivity.class);
                bundle.putString("title", getResources().getString(R.string.title_lottery_draw_rule));
                // The rule page uses the fixed unid 53.
                bundle.putString("url", Constant.getInfoUrl() + "?unid=" + 53);
                ruleIntent.putExtra("bundle", bundle);
                startActivity(ruleIntent);
                break;
            default:
                break;
        }
    }
}
