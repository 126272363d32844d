/*
 * Adapts a list of goods maps to rows of item_good that show a title, a price and a cover picture
 * loaded by a Fresco SimpleDraweeView. getView fills each row, sizes the cover to the screen width
 * of the given activity and stores the row position in the cover's tag. The adapter itself is the
 * cover's click listener. It forwards the tapped view and that position to the OnItemClickListener
 * registered through setOnItemClickListener.
 */
package com.seldevik.app.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.GoodsActivity;
import com.seldevik.app.R;
import com.seldevik.app.util.Common;

import java.util.HashMap;
import java.util.List;

public class GoodAdapter extends BaseAdapter implements View.OnClickListener {
    private List<HashMap<String, Object>> list;
    private Context context;
    private Activity activity;
    /**
     * Static, so every adapter shares it and each new adapter replaces it.
     */
    private static LayoutInflater inflater = null;

    public GoodAdapter(List<HashMap<String, Object>> list, Context context, GoodsActivity activity) {
        this.list = list;
        this.context = context;
        this.activity = activity;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            view = inflater.inflate(R.layout.item_good, null);
        }

        SimpleDraweeView iv_cover = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
        TextView tv_goods_title = (TextView) view.findViewById(R.id.tv_goods_title);
        TextView tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);

        HashMap<String, Object> map = list.get(position);

        tv_goods_title.setText(String.valueOf(map.get("goods_mingcheng")));
        tv_goods_price.setText(String.valueOf(map.get("goods_jiage")));

        // The position in the tag is what onClick reports, since recycled views are reused for
        // other rows.
        iv_cover.setTag(position);
        tv_goods_title.getPaint().setFakeBoldText(true);

        // set roundingParams
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(6f);
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                .newInstance(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_START)
                .setRoundingParams(roundingParams)
                .setFailureImage(context.getResources().getDrawable(R.drawable.icon_pic_failure))
                .build();

        String str_url = String.valueOf(map.get("goods_defaultpic"));
        Uri uri = null;
        // Only an empty string leaves the uri null; a missing key reaches this check as the text
        // "null" and is parsed.
        if (!"".equals(str_url)) {
            uri = Uri.parse(String.valueOf(map.get("goods_defaultpic")));
        }
        // An exception while setting the image or the hierarchy is printed, and the row is still
        // returned.
        try {
            iv_cover.setImageURI(uri);
            iv_cover.setHierarchy(hierarchy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int width = Common.getScreenWidthHeight(activity)[0];
        // Height is 0.65 of the width, truncated to int: a 1080px wide screen gives a 1080×702
        // cover.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(width, (int)(width * 0.65));
        iv_cover.setScaleType(ImageView.ScaleType.FIT_START);
        coverParams.setMargins(0, 0, 0, 0);// 上下左右边距
        iv_cover.setLayoutParams(coverParams);
        iv_cover.setOnClickListener(this);

        return view;
    }

    /**
     * 点击事件的回调接口定义
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    OnItemClickListener mOnItemClickListener;


    /**
     * 设置监听事件
     *
     * @param mOnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public void onClick(View v) {
        int position = 0;
        // A view without a tag reports position 0.
        if (v.getTag() != null) {
            position = (Integer) v.getTag();
        }

        // Without a registered listener the click is dropped.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, position);
        }
    }
}
