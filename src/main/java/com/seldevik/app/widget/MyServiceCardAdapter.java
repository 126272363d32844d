/*
 * Binds a list of maps to service card rows, reusing the item_my_lottery row layout. The "tishi"
 * value goes into the number field, "ticket" supplies the image, and both tip lines are hidden. A
 * row passed back as convertView is rebound in place.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

public class MyServiceCardAdapter extends BaseAdapter {
    private List<HashMap<String, Object>> list;
    /**
     * All instances share this field, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    public MyServiceCardAdapter(List<HashMap<String, Object>> data, Context c) {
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
            convertView = inflater.inflate(R.layout.item_my_lottery, null);
        }
        TextView tv_no = (TextView) convertView.findViewById(R.id.tv_no);
        TextView tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
        TextView tv_tip2 = (TextView) convertView.findViewById(R.id.tv_tip2);
        ImageView iv_ticket = (ImageView) convertView.findViewById(R.id.iv_ticket);

        HashMap<String, Object> map = list.get(position);
        String tishi = String.valueOf(map.get("tishi"));
        tv_no.setText(tishi);
        // The ticket value becomes a drawable id through its string form, e.g. Integer 2130837504
        // → "2130837504" → 2130837504. A missing key gives "null", and parseInt throws.
        int ticket_id = Integer.parseInt(String.valueOf(map.get("ticket")));
        iv_ticket.setImageResource(ticket_id);
        tv_tip.setVisibility(View.GONE);
        tv_tip2.setVisibility(View.GONE);
        return convertView;
    }
}
