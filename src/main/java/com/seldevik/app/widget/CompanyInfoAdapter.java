/*
 * Lists share entries as grids of pictures and opens a web page for an entry when its picture grid
 * is tapped. getView rebuilds each row's TableLayout from the row map's pic_uris list and tags the
 * table with that map. The shared click listener reads the map back and builds the page title and
 * URL for WebViewActivity.
 */
package com.seldevik.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.seldevik.app.R;
import com.seldevik.app.WebViewActivity;
import com.seldevik.app.data.Constant;
import com.seldevik.app.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyInfoAdapter extends MyBaseAdapter {

    public CompanyInfoAdapter(List<HashMap<String, Object>> list, Context context) {
        super(list, context);
    }
    List<TextView> link_btns;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = inflater.inflate(R.layout.item_share, null);
        }
        TableLayout tb_layout_pics = (TableLayout) view.findViewById(R.id.tb_layout_pics);

        HashMap map = list.get(position);

        // The context must be an Activity, otherwise this cast throws.
        int screenWidth = Common.getScreenWidthHeight((Activity) context)[0];

        // Clearing first stops the pictures of a recycled row from stacking up with the new ones.
        tb_layout_pics.removeAllViews();
        ArrayList pic_list = (ArrayList) map.get("pic_uris");
        Common.Create_TableLayout_Share(context, tb_layout_pics, pic_list, screenWidth);

        tb_layout_pics.setTag(map);
        tb_layout_pics.setOnClickListener(listener);

        return view;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tb_layout_pics:
                case R.id.tv_content:
                    HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
                    Intent intent = new Intent(context, WebViewActivity.class);
                    Bundle bundle = new Bundle();

                    // Missing keys leave empty strings. For example, fenxiang_unid 42 gives
                    // Constant.getInfoUrl() + "?unid=42".
                    String fenxiang_title = "";
                    if (map.containsKey("fenxiang_title")) {
                        fenxiang_title += map.get("fenxiang_title");
                    }
                    String unid = "";
                    if (map.containsKey("fenxiang_unid")) {
                        unid += map.get("fenxiang_unid");
                    }
                    String url = Constant.getInfoUrl() + "?unid=" + unid;


                    bundle.putString("title", fenxiang_title);
                    bundle.putString("url", url);
                    // Title and url travel inside a nested Bundle under the extra key "bundle",
                    // not as direct extras, so the receiver must read them from that bundle.
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                    break;
            }
        }
    };
}
