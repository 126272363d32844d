/*
 * Reuses the ticket row binding of LotteryDrawAdapter with a coupon layout, then adds the date
 * text and fades the ticket image of used coupons.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * Coupon rows: the ticket rows with their date. A used coupon ("zhuangtai" "1") is drawn at half
 * opacity.
 */
public class MyCashCouponAdapter extends LotteryDrawAdapter {

	public MyCashCouponAdapter(List<HashMap<String, Object>> list, Context context) {
		super(list, context, R.layout.item_cash_coupon);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		HashMap<?, ?> map = (HashMap<?, ?>) getItem(position);
		// Alpha is set in both cases because a recycled row may still be faded from a used coupon
		// it showed before; only the exact string "1" counts as used.
		row.findViewById(R.id.iv_ticket).setAlpha("1".equals(map.get("zhuangtai")) ? 0.5f : 1f);
		((TextView) row.findViewById(R.id.tv_time)).setText(String.valueOf(map.get("intime")));
		return row;
	}
}
