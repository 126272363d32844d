/*
 * Fills rows of item_consult_1 from maps in the inherited list, looking up the views again on
 * every call because no view holder is kept.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter that shows each consult entry's title, intime and content.
 */
public class Consult_1_LVAdapter extends MyBaseAdapter {

    public Consult_1_LVAdapter(List<HashMap<String, Object>> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and each shown field is overwritten below, so no old
        // text survives.
        View view = convertView;
        if (null == view) {
            view = inflater.inflate(R.layout.item_consult_1, null);
        }

        ImageView iv_header = (ImageView) view.findViewById(R.id.iv_header);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

        HashMap<String, Object> map = list.get(position);

        // String.valueOf turns a missing key into the text "null" instead of throwing.
        tv_name.setText(String.valueOf(map.get("title")));
        tv_time.setText(String.valueOf(map.get("intime")));
        tv_content.setText(String.valueOf(map.get("content")));

        return view;
    }
}
