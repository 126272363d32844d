/*
 * Shows the "replies to me" list from five fixed entries built in initView, with no server
 * request. Each entry has unid "unid0" to "unid4", the same content text and num "18". The adapter
 * is set at once. Tapping any row opens NoticeActivity without passing row data.
 */
package com.seldevik.app.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seldevik.app.NoticeActivity;
import com.seldevik.app.R;
import com.seldevik.app.widget.Consult_2_LVAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 这个是 咨询-回复我的--列表页
 */
public class Fragment_Consult_2 extends BaseFragment {

    ListView listView;
    List<HashMap<String,Object>> listData;

    @Override
    public int getLayoutId() {
        return R.layout.layout_normal_listview;
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    protected void initView() {
        listData = new ArrayList<>();
        listView = (ListView) myView.findViewById(R.id.list_view);
        HashMap hashMap;

        // Builds exactly five rows; the i suffix keeps their unid values distinct.
        for (int i =0;i<5;i++)
        {
            hashMap = new HashMap<>();
            hashMap.put("unid","unid"+i);
            hashMap.put("content","用户明明等人给你点赞了");
            hashMap.put("num","18");
            listData.add(hashMap);
        }


        //添加Item至ListView中
        updateListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's unid is only logged; the intent below carries no extras.
                Log.i("Fragment_Consult_1","=========" + view + "====="+position+"============"+listData.get(position).get("unid"));

                Intent intent = new Intent(myContext, NoticeActivity.class);
                startActivity(intent);
            }
        });
        
    }

    /**
     * Unlike the consultation list, this runs synchronously inside initView, so rows show on first
     * display.
     */
    private void updateListView() {
        //添加Item至ListView中
        Consult_2_LVAdapter adapter = new Consult_2_LVAdapter(listData,myContext);
        listView.setAdapter(adapter);
    }
}
