/*
 * An AppCompatEditText subclass with only the XML inflation constructor.
 */
package com.seldevik.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 标题栏中的搜索输入框
 */
public class MySearchView extends AppCompatEditText {

	public MySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
