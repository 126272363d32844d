/*
 * Shows a two-tab tutor list. onCreate reads the string extra "position", which TutorActivity
 * sends as "1". It builds one tab entry and one fragment per title, binds the fragments to a
 * ViewPager through TabFragmentAdapter and the entries to a CommonTabLayout, then selects the
 * requested page. Two listeners keep the tab bar and the pager in step in both directions.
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
import com.seldevik.app.fragment.Fragment_Tutors_1;
import com.seldevik.app.fragment.Fragment_Tutors_2;
import com.seldevik.app.util.ViewFindUtils;
import com.seldevik.app.widget.TabFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class TutorsActivity extends BaseActivity{

    private Context mContext = this;

    private Toolbar mToolbar;
    private TextView tv_toolbar_title;

    private View mDecorView;
    private ViewPager mViewPager;
    private CommonTabLayout mTablayout;

    private List<Fragment> tabFragments;

    private List<String> mTitles = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Both icon arrays are indexed together with mTitles, so each needs at least as many entries
     * as there are titles, or the loop below throws.
     */
    private int[] mIconUnselectIds = {
            R.drawable.icon_home_0, R.drawable.icon_home_0
    };
    private int[] mIconSelectIds = {
            R.drawable.icon_home_0, R.drawable.icon_home_0
    };

    private int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_tutors);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(null);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.title_tutors));

        if(getIntent().hasExtra("position")){
            // The extra must be a numeric string. A non-numeric value, or an int extra that makes
            // getStringExtra return null, makes parseInt throw NumberFormatException.
            position = Integer.parseInt(getIntent().getStringExtra("position"));
        }else{
            position = 0;
        }

        mTitles.add(getResources().getString(R.string.title_tutors_tab_left));
        mTitles.add(getResources().getString(R.string.title_tutors_tab_right));

        mDecorView = getWindow().getDecorView();
        mViewPager = ViewFindUtils.find(mDecorView, R.id.pager);
        mTablayout = ViewFindUtils.find(mDecorView, R.id.tablayout);

        for (int i = 0; i < mTitles.size(); i++) {
            mTabEntities.add(new TabEntity(mTitles.get(i), mIconSelectIds[i], mIconUnselectIds[i]));
        }

        tabFragments = new ArrayList<>();
        tabFragments.add(new Fragment_Tutors_1());
        tabFragments.add(new Fragment_Tutors_2());

        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabFragments, mTitles);
        mViewPager.setAdapter(tabFragmentAdapter);
        // Tab data is set before setCurrentPager, so setCurrentTab has tabs to select.
        mTablayout.setTabData(mTabEntities);
        mTablayout.setTextSelectColor(getResources().getColor(R.color.color_text_main));
        mTablayout.setTextUnselectColor(getResources().getColor(R.color.color_text_gray));
        mTablayout.setIndicatorColor(getResources().getColor(R.color.color_check));

        // This runs before the listeners are attached, so it moves the pager and the tab bar
        // directly rather than through them.
        setCurrentPager(position);
        // Tapping a tab moves the pager, and swiping the pager moves the tab bar.
        mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTablayout.setCurrentTab(position);
            }
        });
    }

    public void setCurrentPager(int position) {
        // With two fragments only 0 and 1 are applied; a larger position leaves the first page
        // shown.
        if (position < tabFragments.size()) {
            mViewPager.setCurrentItem(position);
            mTablayout.setCurrentTab(position);
        }
    }

    /**
     * 设置返回按钮事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; every other item is also reported as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return true;
    }
}
