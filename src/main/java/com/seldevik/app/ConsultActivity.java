/*
 * Builds a two-tab page: a ViewPager of two fragments and a CommonTabLayout whose taps switch the
 * pager page. mTitles feeds both the tab entities and the pager adapter. Index i in mTitles,
 * mTabEntities and the fragment list must therefore refer to the same page.
 */
package com.seldevik.app;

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
import com.seldevik.app.fragment.Fragment_Consult_1;
import com.seldevik.app.fragment.Fragment_Consult_2;
import com.seldevik.app.util.ViewFindUtils;
import com.seldevik.app.widget.TabFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询页面: tabs "my questions" (Fragment_Consult_1) and "replies to me" (Fragment_Consult_2).
 */
public class ConsultActivity extends BaseActivity {
	private List<String> mTitles = new ArrayList<>();
	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_consult);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			// The empty action-bar title leaves the toolbar's own TextView as the only visible
			// title.
			ab.setTitle("");
		}
		((TextView) mToolbar.findViewById(R.id.tv_toolbar_title)).setText("咨询");
		mTitles.add("我的咨询");
		mTitles.add("回复我的");
		View mDecorView = getWindow().getDecorView();
		mViewPager = ViewFindUtils.find(mDecorView, R.id.pager);
		CommonTabLayout mTablayout = ViewFindUtils.find(mDecorView, R.id.tablayout);
		for (int i = 0; i < mTitles.size(); i++) {
			// Selected and unselected icons are the same drawable, so a tab's icon does not change
			// on selection.
			mTabEntities.add(new TabEntity(mTitles.get(i), R.drawable.icon_home_0, R.drawable.icon_home_0));
		}
		List<Fragment> tabFragments = new ArrayList<>();
		tabFragments.add(new Fragment_Consult_1());
		tabFragments.add(new Fragment_Consult_2());
		// Fragment order here must match the order of the titles added above.
		mViewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), tabFragments, mTitles));
		mTablayout.setTabData(mTabEntities);
		mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				mViewPager.setCurrentItem(position);
			}

			// Reselecting the current tab does nothing.
			@Override
			public void onTabReselect(int position) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu item reaches the default handling.
		return true;
	}
}
