/*
 * Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout, not served by any registry):
 * a row of equal-width tab TextViews (title, icon above it), the selected one in the select colour
 * with an indicator line under it. A tap selects the tab and tells the OnTabSelectListener.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ArrayList<CustomTabEntity> tabData = new ArrayList<CustomTabEntity>();
    private int currentTab;
    private int textSelectColor = 0xff333333;
    private int textUnselectColor = 0xff999999;
    private int indicatorColor = 0xff333333;
    private OnTabSelectListener listener;

    /**
     * The attrs reach only FrameLayout here, so tab colours, indicator and icon settings given as
     * layout attributes are not read, unlike the library, which styles the tabs from them.
     */
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * An empty list just leaves the layout with no tabs in this stub, whereas the library throws
     * IllegalStateException when the tab data is null or empty.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabData) {
        this.tabData = tabData;
        tabs.removeAllViews();
        for (int i = 0; i < tabData.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabData.get(i).getTabTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) listener.onTabReselect(position);
                    } else {
                        setCurrentTab(position);
                        if (listener != null) listener.onTabSelect(position);
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        update();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        update();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        update();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        update();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        update();
    }

    private void update() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean selected = i == currentTab;
            tab.setTextColor(selected ? textSelectColor : textUnselectColor);
            CustomTabEntity entity = tabData.get(i);
            tab.setCompoundDrawablesWithIntrinsicBounds(0,
                    selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon(), 0, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentTab < tabs.getChildCount()) {
            View tab = tabs.getChildAt(currentTab);
            int lineHeight = (int) (2 * getResources().getDisplayMetrics().density);
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), paint);
        }
    }
}
