package com.seldevik.app.fragment;

import com.seldevik.app.R;

/**
 * Fragment that only inflates layout_consult_reply_1; it loads no data and its view setup does
 * nothing.
 */
public class Fragment_Consult_Reply_1 extends BaseFragment {


    @Override
    public int getLayoutId() {
        return R.layout.layout_consult_reply_1;
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    protected void initView() {

    }
}
