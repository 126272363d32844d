/*
 * Serves a fixed list of fragments to a ViewPager by position, with page titles taken from a
 * parallel list.
 */
package com.seldevik.app.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fg_list;
	private List<String> title_list;

	public TabFragmentAdapter(FragmentManager fm, List<Fragment> fg_list,
			List<String> title_list) {
		super(fm);
		this.fg_list = fg_list;
		this.title_list = title_list;
	}

	@Override
	public Fragment getItem(int position) {
		return fg_list.get(position);
	}

	@Override
	public int getCount() {
		return fg_list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index below the fragment count: with 3 fragments, position 4 reads
		// title 1. title_list needs at least as many entries as fg_list.
		return title_list.get(position % getCount());
	}

}
