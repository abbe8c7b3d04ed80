/*
 * GridView that measures itself to the full height of all its rows rather than a limited,
 * scrolling height.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ToolsGridView extends GridView {
	public ToolsGridView(Context context) {
		super(context);
	}

	public ToolsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting keeps the size within a MeasureSpec's size bits; AT_MOST lets the grid report
		// its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
