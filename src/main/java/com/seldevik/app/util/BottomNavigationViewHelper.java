/*
 * Sets a BottomNavigationView to always show item labels and to keep items fixed in place.
 */
package com.seldevik.app.util;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * 底部菜单超过 3 项时关闭位移动画，始终显示文字
 */
public class BottomNavigationViewHelper {

	public static void disableShiftMode(BottomNavigationView view) {
		view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		// Stops items from sliding sideways when one is selected.
		view.setItemHorizontalTranslationEnabled(false);
	}
}
