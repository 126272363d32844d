/*
 * Shows a confirm dialog whose message can be split over two text lines, with an optional title
 * and button labels, and reports the user's choice through OnCloseListener. Callers set values
 * through a constructor and the chainable setters, then show the dialog. onCreate inflates
 * dialog_with_color_layout, and initView copies the stored strings into the views once. The
 * confirm button reports true and leaves the dialog open. Cancel, the close icon and the back key
 * report false and then dismiss it.
 */
package com.seldevik.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevik.app.R;
import com.seldevik.app.util.Common;

public class CommonDialogWithColor extends Dialog implements View.OnClickListener {

    private String content;
    private String title, positiveName, negativeName;
    private Context context;
    /**
     * Optional; every callback checks it for null, so without it cancel and close only dismiss and
     * confirm does nothing.
     */
    private OnCloseListener listener;

    public CommonDialogWithColor(Context context) {
        super(context);
        this.context = context;
    }

    public CommonDialogWithColor(Context context, int themeResId, String content) {
        super(context, themeResId);// 主题样式
        this.context = context;
        this.content = content;
    }

    public CommonDialogWithColor(Context context, int themeResId, String content,
                                 OnCloseListener listener) {
        super(context, themeResId);// 主题样式
        this.context = context;
        this.content = content;
        this.listener = listener;

    }

    protected CommonDialogWithColor(Context context, boolean cancelable,
                                    DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Takes a String, so a String argument selects this overload rather than
     * Dialog.setTitle(CharSequence). The value is read only in initView, so this and the button
     * setters must run before the dialog is first shown.
     */
    public CommonDialogWithColor setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogWithColor setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    public CommonDialogWithColor setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_with_color_layout);// 加载对话框布局
        setCanceledOnTouchOutside(false);// 触摸消失设为否
        initView();
    }

    private void initView() {
        tv_content1 = (TextView) this.findViewById(R.id.tv_content_1);
        tv_content2 = (TextView) this.findViewById(R.id.tv_content_2);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_btn_ok = (TextView) this.findViewById(R.id.tv_ok);
        tv_btn_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        iv_close = (ImageView) this.findViewById(R.id.ib_close);

        // 内容以 "#" 分为两段
        String[] str = Common.String2Array(content, "#");
        // With two or more pieces, the first two fill the two lines and any later pieces are not
        // shown. With fewer, the whole unsplit content goes to the second line and the first line
        // keeps its layout text.
        if (str.length >= 2) {
            tv_content1.setText(str[0]);
            tv_content2.setText(str[1]);
        } else {
            tv_content2.setText(content);
        }


        tv_btn_ok.setOnClickListener(this);
        tv_btn_cancel.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        // Null or empty labels keep the texts defined in the layout.
        if (!TextUtils.isEmpty(positiveName)) {
            tv_btn_ok.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            tv_btn_cancel.setText(negativeName);
        }


        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
    }

    private TextView tv_title, tv_content1, tv_content2, tv_btn_ok, tv_btn_cancel;
    private ImageView iv_tip, iv_close;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm does not dismiss; the listener must close the dialog itself if it should go
            // away.
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
            case R.id.tv_cancel:
            case R.id.ib_close:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onClick(this, false);
        }
        this.dismiss();
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
