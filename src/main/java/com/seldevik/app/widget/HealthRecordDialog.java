package com.seldevik.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.seldevik.app.R;
import com.seldevik.app.data.Constant;

/**
 * Today's health items (Constant.Healths) as check boxes. An item is ticked when its stored date
 * (key uid-item) is today. OK reports confirm=true; getHealthRecord() then gives the ticks.
 */
public class HealthRecordDialog extends CommonDialog {
	private Context context;
	private CheckBox[] boxes;

	public HealthRecordDialog(Context context, int themeResId, String content, OnCloseListener listener) {
		super(context, themeResId, content, listener);
		this.context = context;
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
		LinearLayout ll_container = (LinearLayout) findViewById(R.id.ll_container);
		String uid = Constant.readData(context, "uid");
		String today = Constant.getDateString();
		boxes = new CheckBox[Constant.Healths.length];
		for (int i = 0; i < boxes.length; i++) {
			boxes[i] = new CheckBox(context);
			boxes[i].setText(Constant.Healths[i]);
			boxes[i].setChecked(today.equals(Constant.readData(context, uid + "-" + Constant.Healths[i])));
			ll_container.addView(boxes[i]);
		}
	}
}
