package com.seldevik.app.fragment;

/**
 * Fragment whose data and view hooks are empty and whose layout id is 0.
 */
public class Fragment_Search_Share extends BaseFragment {



    @Override
    protected void getDataFromServer() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }
}
