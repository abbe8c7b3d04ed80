/*
 * Grid view that measures itself with an effectively unbounded height limit, so it reports the
 * full height of all its rows instead of a scrollable window.
 */
package com.draderio.mapzone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewDictionary extends GridView {

	public GridViewDictionary(Context context) {
		this(context, null);
	}
	
	public GridViewDictionary(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GridViewDictionary(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//AT_MOST
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Android packs the measure mode into the top two bits, so the size is shifted right by
		// two to stay in range; AT_MOST lets the grid size itself to its content.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	
}
