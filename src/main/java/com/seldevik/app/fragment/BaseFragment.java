/*
 * Template for fragments: onCreateView inflates the subclass layout, stores the hosting activity
 * in myContext, then calls initView and getDataFromServer in that order.
 */
package com.seldevik.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：加载 getLayoutId() 的布局，然后依次调用 initView() 和 getDataFromServer()
 */
public abstract class BaseFragment extends Fragment {
	protected Context myContext;
	protected View myView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 布局 id 为 0 时没有界面（Fragment_Search_Share）
		myView = getLayoutId() == 0 ? null : inflater.inflate(getLayoutId(), container, false);
		myContext = getActivity();
		// myContext is set first so initView can use it, and views exist before getDataFromServer
		// runs. With layout id 0, myView is null, so initView must not use it.
		initView();
		getDataFromServer();
		return myView;
	}

	public abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void getDataFromServer();
}
