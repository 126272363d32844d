/*
 * Shows a modal prompt from dialog_score_no_enough with an optional title, a message, confirm and
 * cancel buttons, and a close icon. Constructors and chained setters fill fields that initView
 * copies into the views during onCreate, so they must be set before the first show(). Empty values
 * keep the layout's own text. Clicks and the back key are reported to OnCloseListener as a single
 * confirm flag.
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

public class ScoreNotEnoughDialog extends Dialog implements android.view.View.OnClickListener {
	private Context context;
	private OnCloseListener listener;
	private ImageButton ib_close;
	private TextView tv_title, tv_content;
	private TextView tv_ok;
	private TextView tv_cancel;
	private String content, title, positiveName, negativeName;

	public ScoreNotEnoughDialog(Context context) {
		super(context);
		this.context = context;

	}

	public ScoreNotEnoughDialog(Context context, int theme, String content) {
		super(context, theme);
		this.context = context;
		this.content = content;
	}

	public ScoreNotEnoughDialog(Context context, int theme, String content, OnCloseListener listener) {
		super(context, theme);
		this.context = context;
		this.content = content;
		this.listener = listener;
	}

	protected ScoreNotEnoughDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public ScoreNotEnoughDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public ScoreNotEnoughDialog setPositiveButton(String positiveName) {
		this.positiveName = positiveName;
		return this;
	}

	public ScoreNotEnoughDialog setNegativeButton(String negativeName) {
		this.negativeName = negativeName;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_score_no_enough);
		setCanceledOnTouchOutside(false);// 设置点击空白处是否关闭
		initView();
	}

	private void initView() {
		ib_close = (ImageButton) findViewById(R.id.ib_close);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		// The title view is made visible only when a title is set; otherwise its visibility stays
		// as the layout defines it.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(content)) {
			tv_content.setText(content);
		}
		if (!TextUtils.isEmpty(positiveName)) {
			tv_ok.setText(positiveName);
		}
		if (!TextUtils.isEmpty(negativeName)) {
			tv_cancel.setText(negativeName);
		}
		tv_ok.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ib_close.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The close icon falls through to the confirm case, so both report confirm=true. None
			// of the click branches dismiss the dialog; that is left to the listener.
			case R.id.ib_close:
			case R.id.tv_ok:
				if (listener != null) {
					listener.onClick(this, true);
				}
				break;
			case R.id.tv_cancel:
				if (listener != null) {
					listener.onClick(this, false);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed cancels the dialog when it is cancelable. The listener then receives
		// confirm=false, and the explicit dismiss closes the dialog even when it is not
		// cancelable.
		super.onBackPressed();
		if (listener != null) {
			listener.onClick(this, false);
		}
		dismiss();
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
