package com.seldevik.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevik.app.R;
import com.seldevik.app.data.Constant;

/**
 * Today's health items (Constant.Healths) as check boxes. An item is ticked when its stored date
 * (key uid-item) is today. OK reports confirm=true; getHealthRecord() then gives the ticks.
 */
public class HealthRecordDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private OnCloseListener listener;
	private String content, title, positiveName;
	private CheckBox[] boxes;

	public HealthRecordDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId);
		this.context = context;
		this.content = content;
		this.listener = listener;
	}

	public HealthRecordDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public HealthRecordDialog setPositiveButton(String positiveName) {
		this.positiveName = positiveName;
		return this;
	}

	public boolean[] getHealthRecord() {
		boolean[] record = new boolean[boxes.length];
		for (int i = 0; i < boxes.length; i++) {
			record[i] = boxes[i].isChecked();
		}
		return record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_health_record);
		setCanceledOnTouchOutside(false);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		ImageButton ib_close = (ImageButton) findViewById(R.id.ib_close);
		LinearLayout ll_container = (LinearLayout) findViewById(R.id.ll_container);
		tv_content.setText(content);
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(positiveName)) {
			tv_ok.setText(positiveName);
		}
		String uid = Constant.readData(context, "uid");
		String today = Constant.getDateString();
		boxes = new CheckBox[Constant.Healths.length];
		for (int i = 0; i < boxes.length; i++) {
			boxes[i] = new CheckBox(context);
			boxes[i].setText(Constant.Healths[i]);
			boxes[i].setChecked(today.equals(Constant.readData(context, uid + "-" + Constant.Healths[i])));
			ll_container.addView(boxes[i]);
		}
		tv_ok.setOnClickListener(this);
		ib_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
		super.onBackPressed();
		if (listener != null) {
			listener.onClick(this, false);
		}
	}

	public interface OnCloseListener {
		void onClick(Dialog dialog, boolean confirm);
	}
}
