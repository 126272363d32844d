/*
 * Shows the dialog_updating layout as a centered, focusable popup with a settable message. Plain
 * dismiss() calls, including ones the window makes itself, are ignored until forceDismiss() opens
 * the gate for one, so the popup stays up until code closes it.
 */
package com.quavinix.sdk.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavinix.sdk.wmwtongue.R;

public class UpdatingPopup extends PopupWindow {
    private String message = "正在发布";
    /**
     * Gate read by dismiss(); only forceDismiss() sets it, and each real dismissal clears it
     * again.
     */
    private boolean dismissAllowed = false;

	private View contentView;
	private int verticalSpace = 300;
	private int horizontalOffset = 120;

	public UpdatingPopup(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_updating, null);

		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
	}

	public void forceDismiss() {
		dismissAllowed = true;
		dismiss();
	}

	public void toggle(View anchor) {
		if (contentView == null) {
			return;
		}
		// The message is written just before each show, so setMessage takes effect at the next
		// showing toggle; the hiding branch calls dismiss(), which does nothing unless
		// forceDismiss opened the gate.
		if (!isShowing()) {
            TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
            tv_content.setText(message);
			showAtLocation(anchor, Gravity.CENTER, 0, 0);
		} else {
			dismiss();
		}
	}

    public void setMessage(String s) {
        // Null or empty text is ignored, keeping the previous message.
        if (s == null || s.equals("")) {
            return;
        }
        message = s;
    }

    @Override
    public void dismiss() {
        if (dismissAllowed) {
            super.dismiss();
            dismissAllowed = false;
        }
    }
}
