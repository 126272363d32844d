/*
 * Collects text, title, button label and icon through chained setters, and applies them in
 * onCreate when the dialog is first shown, so the setters take effect only if called before then.
 * Clicks and the back key reach OnCloseListener with a confirm flag.
 */
package com.seldevik.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.R;

/**
 * Message dialog with one button. OK reports confirm=true and leaves the dialog to the listener;
 * the close icon and back report false and dismiss it.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
	private OnCloseListener listener;
	private String content, title, positiveName;
	private int noticeIcon;

	public CommonDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId);
		this.content = content;
		this.listener = listener;
	}

	public CommonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CommonDialog setPositiveButton(String positiveName) {
		this.positiveName = positiveName;
		return this;
	}

	/**
	 * A value of 0 means no icon.
	 */
	public CommonDialog setNoticeIcon(int resId) {
		this.noticeIcon = resId;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		// Touches outside the dialog do not close it; only the buttons or back do.
		setCanceledOnTouchOutside(false);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		ImageView iv_notice = (ImageView) findViewById(R.id.iv_notice);
		ImageButton ib_close = (ImageButton) findViewById(R.id.ib_close);
		tv_content.setText(content);
		// The title is shown only when it is non-empty.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(positiveName)) {
			// Without a name, the button keeps the text from the layout.
			tv_ok.setText(positiveName);
		}
		if (noticeIcon != 0) {
			iv_notice.setImageResource(noticeIcon);
			iv_notice.setVisibility(View.VISIBLE);
		}
		tv_ok.setOnClickListener(this);
		ib_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The OK button does not dismiss, so the listener can validate and close the dialog
		// itself.
		if (v.getId() == R.id.tv_ok) {
			if (listener != null) {
				listener.onClick(this, true);
			}
		} else {
			if (listener != null) {
				listener.onClick(this, false);
			}
			dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The base Dialog closes the dialog before the listener hears confirm=false.
		super.onBackPressed();
		if (listener != null) {
			listener.onClick(this, false);
		}
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
