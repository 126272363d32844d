/*
 * Builds a title bar from the custom_titlebar layout, with a left button, a right button and a
 * title, styled from XML attributes of the CustomTitleBar styleable. The only constructor takes an
 * AttributeSet, so the bar is meant to be inflated from a layout. It reads every attribute once
 * and then recycles the TypedArray. Afterwards the setters change the title text and a shared
 * click listener, and the getters hand out the inner views for further changes.
 */
package com.seldevik.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevik.app.R;

public class CustomTitleBar extends RelativeLayout {

    private Button btn_left;    // 左侧的按键
    private Button btn_right;   // 右侧的按键
    private TextView tv_titlebar;  // 标题栏的文字

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaching the layout to this view is what lets the findViewById calls below find the
        // inner widgets.
        LayoutInflater.from(context).inflate(R.layout.custom_titlebar, this, true);

        btn_left = (Button) findViewById(R.id.btn_titlebar_left);
        btn_right = (Button) findViewById(R.id.btn_titlebar_right);
        tv_titlebar = (TextView) findViewById(R.id.tv_titlebar);

        // 属性按 R.styleable.CustomTitleBar 中的下标读取
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        if (attr != null) {
            setBackgroundColor(attr.getColor(R.styleable.CustomTitleBar_title_background,
                    getResources().getColor(R.color.colorPrimary)));

            boolean b_isvisiable_left = attr.getBoolean(R.styleable.CustomTitleBar_left_button_visible,
                    true);
            // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
            if (b_isvisiable_left) {
                btn_left.setVisibility(View.VISIBLE);
            } else {
                btn_left.setVisibility(View.INVISIBLE);
            }

            String str_left_text = attr.getString(R.styleable.CustomTitleBar_left_button_text);// 左侧显示的文字
            // Text wins over the drawable: when left_button_text is set the drawable attribute is
            // ignored, and without it the background falls back to icon_back.
            if (!TextUtils.isEmpty(str_left_text)) {
                btn_left.setText(str_left_text);
                btn_left.setTextColor(attr.getColor(R.styleable.CustomTitleBar_left_button_text_color,
                        Color.DKGRAY));
            } else {
                int leftId = attr.getResourceId(R.styleable.CustomTitleBar_left_button_drawable, R.drawable.icon_back);
                if (leftId != -1) {
                    btn_left.setBackgroundResource(leftId);
                }
            }


            boolean b_isvisiable_right = attr.getBoolean(R.styleable.CustomTitleBar_right_button_visible,
                    true);
            if (b_isvisiable_right) {
                btn_right.setVisibility(View.VISIBLE);
            } else {
                btn_right.setVisibility(View.INVISIBLE);
            }

            String str_right_text = attr.getString(R.styleable.CustomTitleBar_right_button_text);
            if (!TextUtils.isEmpty(str_right_text)) {
                btn_right.setText(str_right_text);
                btn_right.setTextColor(attr.getColor(R.styleable.CustomTitleBar_right_button_text_color,
                        Color.DKGRAY));
                // Right text size and title size both read title_text_size, with defaults of 13 and 16.
                btn_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimension(R.styleable.CustomTitleBar_title_text_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0f, getResources().getDisplayMetrics())));
            } else {
                // The right button gets a background only when right_button_drawable is given; -1
                // marks that attribute as absent.
                int rightId = attr.getResourceId(R.styleable.CustomTitleBar_right_button_drawable, -1);
                if (rightId != -1) {
                    btn_right.setBackgroundResource(rightId);
                }
            }

            // A title drawable replaces the text settings entirely, so the title text, colour and
            // size are then not applied.
            int titleId = attr.getResourceId(R.styleable.CustomTitleBar_title_text_drawable, -1);
            if (titleId != -1) {
                tv_titlebar.setBackgroundResource(titleId);
            } else {
                String str_titlebar_text = attr.getString(R.styleable.CustomTitleBar_title_text);
                if (!TextUtils.isEmpty(str_titlebar_text)) {
                    tv_titlebar.setText(str_titlebar_text);
                }
                tv_titlebar.setTextColor(attr.getColor(R.styleable.CustomTitleBar_title_text_color, Color.DKGRAY));
                // getDimension yields pixels, hence COMPLEX_UNIT_PX. The default converts 16sp, so
                // with a scaled density of 2.0 it becomes 32px.
                tv_titlebar.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimension(R.styleable.CustomTitleBar_title_text_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics())));
            }

            // Recycling must stay after the last attribute read.
            attr.recycle();
        }
    }

    /**
     * 设置标题内容
     *
     * @param str_title
     */
    public void setTitleText(String str_title) {
        if (tv_titlebar != null) {
            tv_titlebar.setText(str_title);
        }
    }

    /**
     * 设置标题栏的点击事件
     *
     * @param listener
     */
    public void setTitleClickListener(OnClickListener listener) {
        // One listener serves both buttons, so it must tell them apart by view id. A null listener
        // leaves any earlier listener in place.
        if (listener != null) {
            btn_left.setOnClickListener(listener);
            btn_right.setOnClickListener(listener);
        }
    }

    /**
     * The returned views are the live widgets, so changes made on them show directly in the bar.
     */
    public Button getTitleBarLeftButton() {
        return btn_left;
    }

    public Button getTitleBarRightButton() {
        return btn_right;
    }

    public TextView getTitleBarTitle() {
        return tv_titlebar;
    }
}
