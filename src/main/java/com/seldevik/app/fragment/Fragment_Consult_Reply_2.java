package com.seldevik.app.fragment;

import com.seldevik.app.R;

/**
 * Fragment that only inflates layout_consult_reply_2; it loads no data and its view setup does
 * nothing.
 */
public class Fragment_Consult_Reply_2 extends BaseFragment {


    @Override
    public int getLayoutId() {
        return R.layout.layout_consult_reply_2;
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    protected void initView() {

    }
}
