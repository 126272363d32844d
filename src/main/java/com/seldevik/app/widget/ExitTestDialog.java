/*
 * Shows a two-button dialog with a close icon, an optional message and optional button labels, and
 * reports the user's answer through OnCloseListener. The constructors and chainable setters store
 * the values, and initView copies them into dialog_exit_test once when onCreate runs. They must
 * therefore be set before the dialog is first shown. Button taps only report to the listener,
 * while the back key reports false and dismisses.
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

public class ExitTestDialog extends Dialog implements View.OnClickListener {

    private String content;
    private String title, positiveName, negativeName;
    private Context context;
    /**
     * May be null; every callback checks it before calling.
     */
    private OnCloseListener listener;

    public ExitTestDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ExitTestDialog(Context context, int themeResId, String content) {
        super(context, themeResId);// 主题样式
        this.context = context;
        this.content = content;
    }

    public ExitTestDialog(Context context, int themeResId, String content,
                          OnCloseListener listener) {
        super(context, themeResId);// 主题样式
        this.context = context;
        this.content = content;
        this.listener = listener;

    }

    protected ExitTestDialog(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence); this overload only
     * stores the value in the field.
     */
    public ExitTestDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ExitTestDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    public ExitTestDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_exit_test);// 加载对话框布局
        setCanceledOnTouchOutside(false);// 触摸消失设为否
        initView();
    }

    private void initView() {
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        tv_ok = (TextView) this.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        ib_close = (ImageButton) this.findViewById(R.id.ib_close);

        // A null or empty message keeps the text from the layout.
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        }

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        ib_close.setOnClickListener(this);

        if (!TextUtils.isEmpty(positiveName)) {
            tv_ok.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            tv_cancel.setText(negativeName);
        }


        TextUtils.isEmpty(title);
    }

    private TextView tv_title, tv_content, tv_ok, tv_cancel;
    private ImageButton ib_close;

    @Override
    public void onClick(View v) {
        // Cancel reports false, while both the confirm button and the close icon report true. None
        // of them dismisses, so the listener has to close the dialog.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                break;
            case R.id.ib_close:
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base class handles the back press first; then the listener hears false and the
        // dialog is dismissed.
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
