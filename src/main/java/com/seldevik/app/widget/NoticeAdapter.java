/*
 * Lists notices with username, content, action and time fields from item_notice, and turns a tap
 * on the content text into a share search. getView binds the four strings and attaches one shared
 * listener. The listener derives a keyword from the tapped text and starts SearchShareActivity
 * with it.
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
import com.seldevik.app.SearchShareActivity;

import java.util.HashMap;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private List<HashMap<String, Object>> list;
    private static LayoutInflater inflater = null;
    private Context context;

    public NoticeAdapter(List<HashMap<String, Object>> data, Context c) {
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
            convertView = inflater.inflate(R.layout.item_notice, null);
        }
        TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        TextView tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
        TextView tv_action = (TextView) convertView.findViewById(R.id.tv_action);

        HashMap<String, Object> map = list.get(position);
        // String.valueOf shows a missing key as the text "null".
        tv_username.setText(String.valueOf(map.get("username")));
        tv_content.setText(String.valueOf(map.get("content")));
        tv_action.setText(String.valueOf(map.get("action")));
        tv_datetime.setText(String.valueOf(map.get("datetime")));

        tv_content.setOnClickListener(tv_listener);
        return convertView;
    }

    private View.OnClickListener tv_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            switch (tv.getId()) {
                case R.id.tv_content:
                    // The keyword is the shown text with every occurrence of the str_separator
                    // resource removed and the ends trimmed. For example, if the separator were
                    // "#", then "#travel# " would become "travel".
                    String keyword = String.valueOf(tv.getText()).replace(context.getResources().getString(R.string.str_separator), "").trim();

                    Intent intent = new Intent(context, SearchShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("item", context.getResources().getString(R.string.title_share));
                    bundle.putString("keyword", keyword);
                    // putExtras copies item and keyword as top-level extras, unlike the nested
                    // "bundle" extra that MyShareAdapter uses for share details.
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    break;
            }
        }
    };

}
