/*
 * Shows a question's details as two tabs, question status and answer list, each backed by its own
 * fragment in a ViewPager. onCreate builds one tab entity per title from the icon arrays, hands
 * the fragments and titles to TabFragmentAdapter, and selecting a tab moves the pager to the same
 * position.
 */
package com.seldevik.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.seldevik.app.entity.TabEntity;
import com.seldevik.app.fragment.Fragment_Consult_Reply_1;
import com.seldevik.app.fragment.Fragment_Consult_Reply_2;
import com.seldevik.app.util.ViewFindUtils;
import com.seldevik.app.widget.TabFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConsultReplyActivity extends BaseActivity {
    private Context mContext = this;
    private List<String> mTitles = new ArrayList<>();
    private ViewPager mViewPager;
    private CommonTabLayout mTablayout;
    private Toolbar mToolbar;
    private TextView tv_toolbar_title;
    private View mDecorView;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Indexed by title position in onCreate, so both icon arrays need at least as many entries as
     * mTitles; both tabs use the same drawable in either state.
     */
    private int[] mIconUnselectIds = {R.drawable.icon_home_0, R.drawable.icon_home_0};
    private int[] mIconSelectIds = {R.drawable.icon_home_0, R.drawable.icon_home_0};
    private List<Fragment> tabFragments;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_consult_reply);
        //顶部栏
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
        tv_toolbar_title = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText("问题详情");
        //获得标题, 循环生成顶部标签栏
        mTitles.add("问题状态");
        mTitles.add("回答列表");
        mDecorView = getWindow().getDecorView();
        mViewPager = ViewFindUtils.find(mDecorView, R.id.pager);
        mTablayout = ViewFindUtils.find(mDecorView, R.id.tablayout);
        // Tab order follows mTitles, and tab i must match fragment i in tabFragments for
        // onTabSelect to show the right page.
        for (int i = 0; i < mTitles.size(); i++) {
            mTabEntities.add(new TabEntity(mTitles.get(i), mIconSelectIds[i], mIconUnselectIds[i]));
        }
        //动态添加Fragment
        tabFragments = new ArrayList<>();
        tabFragments.add(new Fragment_Consult_Reply_1());
        tabFragments.add(new Fragment_Consult_Reply_2());
        //viewPager加载Adapter
        mViewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), tabFragments, mTitles));
        mTablayout.setTabData(mTabEntities);
        mViewPager.setCurrentItem(0);
        mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; true is returned for every item.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }
}
