/*
 * Draws list dividers for a RecyclerView using the theme's android:listDivider drawable. The
 * orientation is fixed at construction: vertical lists get a line below each child, and horizontal
 * lists get one to the right of it. getItemOffsets reserves exactly the drawable's intrinsic
 * height or width, which is the space onDraw paints into.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDivider extends RecyclerView.ItemDecoration {
	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;
	/**
	 * The single theme attribute is resolved once in the constructor, and the TypedArray is
	 * recycled right after the read.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
	private Drawable mDivider;
	private int mOrientation;

	public ItemDivider(Context context, int orientation) {
		TypedArray array = context.obtainStyledAttributes(ATTRS);
		mDivider = array.getDrawable(0);
		array.recycle();
		setOrientation(orientation);
	}

	private void setOrientation(int orientation) {
		// Any value other than the two constants throws, so onDraw only ever sees a valid
		// orientation.
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
			throw new IllegalArgumentException("invalid orientation");
		}
		mOrientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}

	}

	/**
	 * 在每个子项下方绘制分割线
	 */
	private void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		 final int childCount = parent.getChildCount();
		 for( int i = 0; i < childCount; i++){
		 final View child = parent.getChildAt(i);
		 final RecyclerView.LayoutParams params = (
		 RecyclerView.LayoutParams ) child. getLayoutParams();
		 // Each divider starts below the child's bottom margin. For example, a child ending at 100
		 // with margin 4 and a divider 2 high is painted from 104 to 106. It spans the parent's
		 // width minus its padding.
		 final int top = child.getBottom() + params.bottomMargin;
		 final int bottom = top + mDivider.getIntrinsicHeight();
		 mDivider.setBounds(left, top, right, bottom);
		 mDivider.draw(c);
		 }
	}

	/**
	 * 在每个子项右侧绘制分割线
	 */
	private void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// This mirrors the vertical case: the divider starts past the right margin, is as wide
			// as the drawable's intrinsic width, and spans the padded height.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + mDivider.getIntrinsicWidth();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == VERTICAL_LIST) {
			// The bottom or right inset matches the drawn size, so dividers fill the gap between
			// children instead of overlapping them.
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}
	}
}
