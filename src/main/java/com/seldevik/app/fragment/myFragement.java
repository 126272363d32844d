/*
 * Fragment that does no view setup or data loading and only supplies R.layout.test as its layout.
 */
package com.seldevik.app.fragment;

import com.seldevik.app.R;

public class myFragement extends BaseFragment{
    @Override
    protected void initView() {
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.test;
    }
}
