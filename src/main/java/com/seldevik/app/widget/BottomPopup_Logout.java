/*
 * Shows a full-screen, focusable popup whose background is the given bitmap, and forwards taps on
 * its OK and cancel buttons to the listener.
 */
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
 * Full-screen logout confirmation over the blurred screen shot. Taps on OK or cancel go to
 * OnItemClickListener with the tapped view.
 */
public class BottomPopup_Logout extends PopupWindow implements View.OnClickListener {
	private OnItemClickListener mListener;

	public BottomPopup_Logout(Context context, Bitmap blurredBackground) {
		// The true argument makes the popup focusable, so it receives key events and touches
		// before the window beneath it.
		super(LayoutInflater.from(context).inflate(R.layout.popup_logout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The bitmap is stretched to fill the full-screen popup.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), blurredBackground));
		getContentView().findViewById(R.id.btn_ok).setOnClickListener(this);
		getContentView().findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Nothing is dismissed here. The listener tells the buttons apart by v.getId() and closes
		// the popup itself.
		if (mListener != null) {
			mListener.setOnItemClick(v);
		}
	}

	public interface OnItemClickListener {
		void setOnItemClick(View v);
	}
}
