/*
 * Binds a list of string-keyed maps to lottery ticket rows inflated from item_my_lottery, reusing
 * any row passed in as convertView. getView picks the texts from the "dianji" flag, and the ticket
 * image and opacity from "zhuangtai". Each map must therefore carry the keys its branches read.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

public class MyLotteryAdapter extends BaseAdapter {
    private List<HashMap<String, Object>> list;
    /**
     * This is static, so all instances share it, and each constructor call replaces it with one
     * built from its own context.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private static String HuoJiang_No = "5";

    public MyLotteryAdapter(List<HashMap<String, Object>> data, Context c) {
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
        Log.i("MyLotteryAdapter", position + "=====dianji======" + map.get("dianji"));
        // dianji "0" shows the number and hint and hides the second line. "1" shows the redemption
        // window built from time_start and time_end, plus a fixed notice. Values are compared as
        // strings, so an Integer 0 matches neither branch, and the three texts then keep what the
        // reused row last held.
        if ("0".equals(map.get("dianji"))) {
            String no = String.valueOf(map.get("bianhao"));
            tv_no.setText(no);
            String tishi = String.valueOf(map.get("tishi"));
            tv_tip.setText(tishi);
            tv_tip2.setVisibility(View.GONE);
        } else if ("1".equals(map.get("dianji"))) {
            tv_no.setText("开奖啦，点击奖券兑奖");
            tv_tip.setText("兑奖时间：" + map.get("time_start") + "--" + map.get("time_end"));
            tv_tip2.setVisibility(View.VISIBLE);
            tv_tip2.setText("点击奖券，完成兑奖，过期作废。获奖者请联系总部客服。");
        }


        // zhuangtai "1" draws a fixed prize image at half opacity, choosing jiang5 when huojiang
        // equals HuoJiang_No. Any other state parses "ticket" as a drawable resource id. A missing
        // key becomes "null", and parseInt then throws NumberFormatException.
        if ("1".equals(map.get("zhuangtai"))) {
            if (HuoJiang_No.equals(map.get("huojiang")))
                iv_ticket.setImageResource(R.drawable.jiang5);
            else
                iv_ticket.setImageResource(R.drawable.jiang);
            iv_ticket.setAlpha(0.5f);
        } else {
            int ticket_id = Integer.parseInt(String.valueOf(map.get("ticket")));
            iv_ticket.setImageResource(ticket_id);
            iv_ticket.setAlpha(1f);
        }
        return convertView;
    }
}
