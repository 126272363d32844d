/*
 * Shows each shared item as a grid of pictures, relying on MyBaseAdapter for the list, context and
 * inflater. getView clears the row's TableLayout and rebuilds it from the item's "pic_uris" list,
 * sized to the screen width. It then tags the layout with the item's map so the click listener can
 * read it back. The listener wraps that map in a SerializableMap inside a Bundle under the key
 * "data".
 */
package com.seldevik.app.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.seldevik.app.R;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;
import com.seldevik.app.util.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class My_Share_LVAdapter extends MyBaseAdapter {
    private String userId = "";
    List<TextView> link_btns;

    public My_Share_LVAdapter(List<HashMap<String, Object>> data, Context c) {
        super(data, c);
        // The uid is read once, at construction, so a value stored later is not seen by this
        // adapter.
        userId = Constant.readData(c, "uid");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share, null);
        }

        TableLayout tLayout_pics = (TableLayout) convertView.findViewById(R.id.tb_layout_pics);
        HashMap map = list.get(position);
        String unid = "";
        if (map.containsKey("unid"))
            unid = String.valueOf(map.get("unid"));
        // This cast requires the adapter's context to be an Activity; any other Context throws
        // ClassCastException on the first row.
        int screen_widthPixels = Common.getScreenWidthHeight((Activity) context)[0];

        // Clearing first keeps pictures from a reused row from piling up alongside the new ones.
        tLayout_pics.removeAllViews();
        // 添加图片
        ArrayList<String> pic_uris = (ArrayList<String>) map.get("pic_uris");
        Common.Create_TableLayout_Share(context, tLayout_pics, pic_uris, screen_widthPixels);
        tLayout_pics.setTag(map);
        tLayout_pics.setOnClickListener(listener);
        return convertView;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tb_layout_pics:
                case R.id.tv_content:
                    HashMap<String, Object> tag_map = (HashMap<String, Object>) v.getTag();
                    Bundle bundle = new Bundle();
                    SerializableMap myMap = new SerializableMap();
                    myMap.setMap(tag_map);
                    bundle.putSerializable("data", myMap);
                    break;
            }
        }
    };

}
