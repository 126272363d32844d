package com.seldevik.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.seldevik.app.R;

/**
 * Full-screen share sheet over the blurred screen shot. Every tap on a target (WeChat, timeline,
 * copy link) or on cancel goes to OnItemClickListener with the tapped view.
 */
public class BottomPopup_Share extends PopupWindow implements View.OnClickListener {
	private OnItemClickListener mListener;

	public BottomPopup_Share(Context context, Bitmap blurredBackground) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_share, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurredBackground));
		View v = getContentView();
		v.findViewById(R.id.ll_btn_wechat).setOnClickListener(this);
		v.findViewById(R.id.ll_btn_friend).setOnClickListener(this);
		v.findViewById(R.id.ll_btn_copy).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.setOnItemClick(v);
		}
	}

	public interface OnItemClickListener {
		void setOnItemClick(View v);
	}
}
