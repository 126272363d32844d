/*
 * Lists ten generated notices in a ListView through NoticeAdapter, under a toolbar whose title is
 * a custom TextView rather than the action bar title. onCreate fills listData with one HashMap per
 * row and then calls updateListView, which binds a fresh adapter. The toolbar's up button is
 * handled in onOptionsItemSelected.
 */
package com.seldevik.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevik.app.widget.NoticeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeActivity extends BaseActivity{
    private List<HashMap<String, Object>> listData;
    /**
     * Holds the activity itself from construction and is handed to NoticeAdapter.
     */
    private Context mContext = this;
    private ListView listView = null;
    private Toolbar mToolbar;
    private TextView tv_toolbar_title;
    private String notice_title = "收到赞";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notice);

        mToolbar = findViewById(R.id.toolbar);
        // Clears any logo from the toolbar.
        mToolbar.setLogo(null);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回按钮
            actionBar.setTitle("");//去掉原来的标题栏，用自定义Toolbar的标题栏取而代之
        }

        tv_toolbar_title = mToolbar.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(notice_title);
        listView = findViewById(R.id.list_view);
        listData = new ArrayList<>();
        // Each row carries the keys unid, username, datetime, content and action. unid runs from
        // "unid0" to "unid9", while datetime, content and action are the same in every row.
        for (int i = 0; i < 10 ; i++){
            HashMap listItem = new HashMap();
            listItem.put("unid","unid"+i);
            listItem.put("username","姓名 "+i);
            listItem.put("datetime","2017-10-20 14:57");
            listItem.put("content","# 暖暖茶 #");
            listItem.put("action", "点赞");
            listData.add(listItem);
        }
        updateListView();
    }

    /**
     * Builds a new adapter over the current listData on each call, so it must run after the list
     * is filled.
     */
    private void updateListView() {
        NoticeAdapter adapter = new NoticeAdapter(listData,mContext);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: { //返回按钮
                finish();
                break;
            }
        }
        // Returns true for every item, marking each selection as handled.
        return true;
    }
}
