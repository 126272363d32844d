/*
 * Shows a modal share picker from dialog_share_to with two share targets and a cancel icon. Each
 * choice is reported to OnCloseListener as a confirm flag plus a code. Views and click handlers
 * are wired in onCreate through initView. The listener is set only by the three-argument
 * constructor.
 */
package com.seldevik.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldevik.app.R;

public class ShareToDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private LinearLayout ll_btn_share_to_wechat, ll_btn_share_to_friend;
	private OnCloseListener listener;
	private ImageView iv_btn_cancel;
	private String negativeName;

	public ShareToDialog(Context context) {
		super(context);
		this.context = context;

	}

	public ShareToDialog(Context context, int theme, OnCloseListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	protected ShareToDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_to);
		setCanceledOnTouchOutside(false);// 设置点击空白处是否关闭
		initView();
	}

	public ShareToDialog setNegativeButton(String negativeName) {
		this.negativeName = negativeName;
		return this;
	}

	private void initView() {
		iv_btn_cancel = (ImageView) findViewById(R.id.iv_btn_cancel);
		ll_btn_share_to_wechat = (LinearLayout) findViewById(R.id.ll_btn_wechat);
		ll_btn_share_to_friend = (LinearLayout) findViewById(R.id.ll_btn_friend);
		ll_btn_share_to_wechat.setOnClickListener(this);
		ll_btn_share_to_friend.setOnClickListener(this);
		iv_btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Codes: cancel → false, -1, and the dialog dismisses itself; ll_btn_wechat → true, 1;
		// ll_btn_friend → true, 2. The two share branches leave the dialog open for the listener
		// to close.
		switch (view.getId()) {
			case R.id.iv_btn_cancel:
				if (listener != null) {
					listener.onClick(this, false, -1);
				}
				dismiss();
				break;
			case R.id.ll_btn_wechat:
				if (listener != null) {
					listener.onClick(this, true, 1);
				}
				break;
			case R.id.ll_btn_friend:
				if (listener != null) {
					listener.onClick(this, true, 2);
				}
				break;

		}

	}

	@Override
	public void onBackPressed() {
		// The back key reports the same false, -1 as the cancel icon, then dismisses whether or
		// not the dialog is cancelable.
		super.onBackPressed();
		if (listener != null) {
			listener.onClick(this, false, -1);
		}
		dismiss();
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm, int flag);
	}
}
