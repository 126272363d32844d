package com.seldevik.app.util;

import android.view.View;

/**
 * 在 View 中按 id 查找子 View，省去强制转换
 */
public class ViewFindUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, int id) {
		return (T) view.findViewById(id);
	}
}
