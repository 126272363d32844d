/*
 * Shows a four-column grid of 100 numbered items and opens a detail screen for whichever item is
 * tapped or long-pressed. onCreate builds the list, registers this activity as the adapter's item
 * listener and installs the toolbar as the action bar. Both click callbacks go through
 * toggleSelection, which notifies the adapter and then starts NewsDisplayActivity with the
 * position packed into a nested bundle. The toolbar title is applied in onPostCreate, after
 * onCreate has finished.
 */
package com.seldevik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.seldevik.app.widget.DividerGridItemDecoration;
import com.seldevik.app.widget.MyAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements MyAdapter.onItemListener{

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private List<String> mDatas;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news);

        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);

        // With four columns, the 100 items fill 25 rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mDatas = new ArrayList<>();
        // The inclusive bound of 99 gives the 100 labels "0" through "99", so each label equals
        // its position.
        for(int i=0; i<=99; i++){
            mDatas.add(String.valueOf(i));
        }
        mAdapter = new MyAdapter(mDatas);
        // Registering this activity is what routes taps to onClick and long presses to onLongClick
        // below.
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));

        setSupportActionBar(mToolbar);

//返回按钮点击触发事件
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mToolbar.setTitle("News Display");
        mToolbar.setTitleMarginStart(-20);
    }

    private void doSearchForQuery(String query) {
        Log.i("NewsDisplay", "搜索----"+query);

    }

    @Override
    public void onClick(int postion) {
        toggleSelection(postion);
    }

    /**
     * The position is sent as a string under "unid", inside a bundle stored as "myBundle".
     * NewsDisplayActivity reads exactly these two keys, so renaming either one breaks the
     * hand-off. For example, position 7 becomes "7" and the next screen shows "unid：7".
     */
    private void toggleSelection(int postion) {
        mAdapter.toggleSelection(postion);
        Intent intent = new Intent(NewsActivity.this, NewsDisplayActivity.class);
        Bundle myBundle = new Bundle();
        myBundle.putString("unid", "" + postion);
        intent.putExtra("myBundle",myBundle);
        startActivity(intent);
    }

    @Override
    public boolean onLongClick(int postion) {
        // Returning true consumes the long press, so it opens the detail screen just as a tap
        // does.
        toggleSelection(postion);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, though nothing is added to it.
        return true;
    }

    public class MyLinearLayoutManager extends LinearLayoutManager {

        public MyLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * Sizes the list to its first item. When children are attached, it measures the item at
         * position 0 and keeps the full width from widthSpec with that item's measured height.
         * With no children attached, it falls back to the default measurement.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
// 从recycler中取第一个view来测量
            int count = getChildCount();
            if (count > 0) {
                View childView = recycler.getViewForPosition(0);
                if (childView != null) {
                    measureChild(childView, widthSpec, heightSpec);
                    int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                    int measuredHeight = childView.getMeasuredHeight();
// 记得保存
                    setMeasuredDimension(measuredWidth, measuredHeight);
                }
            } else {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        }
    }
}
