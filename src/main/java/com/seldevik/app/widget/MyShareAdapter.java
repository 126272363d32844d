/*
 * Lists shared items as title and content rows from item_my_share, and opens a detail screen when
 * a row is tapped. getView stores the row position as the view tag and attaches one shared click
 * listener. The listener reads that tag back, looks up the map at that position, and starts either
 * the video activity or the share-detail activity with the item's fields in a nested Bundle. The
 * url, title, content, unid and type fields are scratch state, overwritten both by getView and by
 * each click.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevik.app.R;
import com.seldevik.app.ShareDetailActivity;
import com.seldevik.app.VideoPlayActivity;

import java.util.HashMap;
import java.util.List;

public class MyShareAdapter extends BaseAdapter {
    private List<HashMap<String, Object>> list;
    private static LayoutInflater inflater = null;
    private Context context;
    private String url = "", title = "", content = "", unid = "";
    private static String TYPE_NEWS = "news", TYPE_VIDEO = "shipin";
    private String type = TYPE_NEWS;

    public MyShareAdapter(List<HashMap<String, Object>> data, Context c) {
        context = c;
        list = data;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_share, null);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);

        HashMap<String, Object> map = list.get(position);
        title = String.valueOf(map.get("title"));
        content = String.valueOf(map.get("content"));
        tv_title.setText(title);
        tv_content.setText(content);
        // The tag is how the shared listener finds its row. Because reused views are rebound here,
        // the tag matches the position last bound.
        convertView.setTag(position);
        convertView.setOnClickListener(listener);
        return convertView;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // getTag() + "" turns the Integer tag into a string for parseInt, e.g. tag 3 → "3" →
            // 3.
            String str_position = view.getTag() + "";
            int position = Integer.parseInt(str_position);
            HashMap<String, Object> map = list.get(position);
            unid = String.valueOf(map.get("unid"));
            url = String.valueOf(map.get("url"));
            title = String.valueOf(map.get("title"));
            content = String.valueOf(map.get("content"));
            type = String.valueOf(map.get("type"));
            // 新闻 、视频
            Intent intent;
            // Only type "shipin" opens VideoPlayActivity. "news", any other value, or a missing
            // key (which String.valueOf makes "null") opens ShareDetailActivity.
            if (type.equals(TYPE_VIDEO))
                intent = new Intent(context, VideoPlayActivity.class);
            else
                intent = new Intent(context, ShareDetailActivity.class);
            Bundle bun = new Bundle();
            bun.putString("title", title);
            bun.putString("content", content);
            bun.putString("url", url);
            bun.putString("unid", unid);
            // The extras go under one "bundle" key, so the receiving activity has to read
            // getBundleExtra("bundle") rather than top-level extras.
            intent.putExtra("bundle", bun);
            context.startActivity(intent);
        }
    };
}
