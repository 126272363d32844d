/*
 * Shows a modal confirm dialog from dialog_layout, with a content text, a close icon and left and
 * right buttons. The content and listener come from a constructor, and the button labels come from
 * the chained setters. Those setters must run before the first show(), because initView reads the
 * fields only in onCreate. onClick routes each click by view id to OnCloseListener, with a confirm
 * flag and a button code. Of the click handlers, only the close icon dismisses the dialog itself.
 */
package com.seldevik.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldevik.app.R;

public class MyDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private OnCloseListener listener;
	private ImageButton ib_close;
	private TextView tv_title, tv_content;
	private TextView tv_right_btn;
	private TextView tv_left_btn;
	private String content, title, leftName, rightName;
	/**
	 * These are the button codes passed as which. CloseBtn has no initializer, so it is 0, giving
	 * close=0, left=1 and right=2. They are public static and not final, so reassigning one
	 * changes the code for every dialog.
	 */
	public static int CloseBtn, LeftBtn = 1, RightBtn = 2;
	private int tip_resId;

	public MyDialog(Context context) {
		super(context);
		this.context = context;

	}

	public MyDialog(Context context, int theme, String content) {
		super(context, theme);
		this.context = context;
		this.content = content;
	}

	public MyDialog(Context context, int theme, String content, OnCloseListener listener) {
		super(context, theme);
		this.context = context;
		this.content = content;
		this.listener = listener;
	}

	protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public MyDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public MyDialog setTipImageView(int resId) {
		this.tip_resId = resId;
		return this;
	}

	public MyDialog setRightBtnName(String right) {
		this.rightName = right;
		return this;
	}

	public MyDialog setLeftBtnName(String left) {
		this.leftName = left;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		setCanceledOnTouchOutside(false);// 设置点击空白处是否关闭
		initView();
	}

	private void initView() {
		ib_close = (ImageButton) findViewById(R.id.ib_close);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
		tv_left_btn = (TextView) findViewById(R.id.tv_left_btn);
		tv_content.setText(content);
		tv_right_btn.setOnClickListener(this);
		tv_left_btn.setOnClickListener(this);
		ib_close.setOnClickListener(this);

		// A label is replaced only when it is non-empty, so a null or "" name keeps the layout's
		// default text.
		if (!TextUtils.isEmpty(rightName))
		{
			tv_right_btn.setText(rightName);
		}
		if (!TextUtils.isEmpty(leftName))
		{
			tv_left_btn.setText(leftName);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_close:
				if (listener != null) {
					// Close reports confirm=false and then dismisses. The left and right branches
					// report confirm=true and leave dismissing to the listener.
					listener.onClick(this, false, CloseBtn);
				}
				dismiss();
				break;
			case R.id.tv_right_btn:
				if (listener != null) {
					listener.onClick(this, true, RightBtn);
				}
				break;
			case R.id.tv_left_btn:
				if (listener != null) {
					listener.onClick(this, true, LeftBtn);
				}

				break;

			default:
				break;
		}
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm, int which);
	}
}
