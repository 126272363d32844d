/*
 * Shows the news item id handed over by NewsActivity, under a toolbar whose navigation button
 * closes the screen.
 */
package com.seldevik.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class NewsDisplayActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView textView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_news_display);
        mToolbar = findViewById(R.id.toolbar);
        textView = findViewById(R.id.news_display_tv);

        setSupportActionBar(mToolbar);

//返回按钮点击触发事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Expects the starting intent to carry a bundle under "myBundle" that holds a "unid"
        // string. NewsActivity's toggleSelection is what puts both there.
        Intent intent = getIntent();
        Bundle my_bundle = intent.getBundleExtra("myBundle");
        String unid =my_bundle.getString("unid");
        textView.setText("unid："+unid);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set after onCreate has installed the toolbar as the action bar. The negative start
        // margin pulls the title toward the start edge.
        mToolbar.setTitle("News Display");
        mToolbar.setTitleMarginStart(-20);
    }
}
