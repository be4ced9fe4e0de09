package com.galdelin.apps.tapandsay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of books on the home screen.
 */
public class Shelf extends GridView {
	public Shelf(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
