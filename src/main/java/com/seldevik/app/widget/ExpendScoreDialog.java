/*
 * Shows a two-button dialog with a close icon, displays the given content and reports the user's
 * choice through OnCloseListener. The constructors and chainable setters only store values.
 * onCreate inflates dialog_expend_score, and initView copies the values into the views once, so
 * labels must be set before the first show. Confirm reports true and leaves the dialog open, while
 * cancel, the close icon and the back key report false and dismiss it.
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

public class ExpendScoreDialog extends Dialog implements View.OnClickListener {

    private String content;
    private String title, positiveName, negativeName;
    private Context context;
    /**
     * Optional; each callback checks it for null.
     */
    private OnCloseListener listener;

    public ExpendScoreDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ExpendScoreDialog(Context context, int themeResId, String content) {
        super(context, themeResId);// 主题样式
        this.context = context;
        this.content = content;
    }

    public ExpendScoreDialog(Context context, int themeResId, String content,
                             OnCloseListener listener) {
        super(context, themeResId);// 主题样式
        this.context = context;
        this.content = content;
        this.listener = listener;

    }

    protected ExpendScoreDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public ExpendScoreDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ExpendScoreDialog setPositiveButton(String positiveName) {
        this.positiveName = positiveName;
        return this;
    }

    public ExpendScoreDialog setNegativeButton(String negativeName) {
        this.negativeName = negativeName;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_expend_score);// 加载对话框布局
        setCanceledOnTouchOutside(false);// 触摸消失设为否
        initView();
    }

    private void initView() {
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        tv_ok = (TextView) this.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        ib_close = (ImageButton) this.findViewById(R.id.ib_close);

        // Set without an emptiness check, unlike the labels below, so the layout's own message is
        // always replaced.
        tv_content.setText(content);

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        ib_close.setOnClickListener(this);

        // Null or empty labels keep the layout's button texts.
        if (!TextUtils.isEmpty(positiveName)) {
            tv_ok.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            tv_cancel.setText(negativeName);
        }


    }

    private TextView tv_title, tv_content, tv_ok, tv_cancel;
    private ImageButton ib_close;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and close share one path: the listener hears false before the dialog is
            // dismissed.
            case R.id.ib_close:
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                this.dismiss();
                break;
            // Confirm leaves the dialog showing; the listener must dismiss it if that is wanted.
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onClick(this, true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base class handles the back key first; the listener is then told false and the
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
