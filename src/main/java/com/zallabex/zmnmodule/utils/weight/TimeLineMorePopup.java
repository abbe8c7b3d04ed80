/*
 * Shows the a_timeline_function layout in a popup 190 dp wide, placed to the left of an anchor
 * view with its top aligned to the anchor's top. The layout is inflated once in the constructor.
 * getView hands it out so callers can reach its children, while show applies the size, focus,
 * outside-touch and animation settings each time before showing.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zallabex.zmnmodule.R;

public class TimeLineMorePopup extends PopupWindow {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private View CurrentView;

	LinearLayout contentView;

	/**
	 * The layout is inflated without a parent, and no window setting is applied until show runs.
	 */
	public TimeLineMorePopup(Context context, View currentView) {
		mContext = context;
		CurrentView = currentView;
		contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.a_timeline_function, null);
	}

	public View getView() {
		return contentView;
	}

	public void show() {

		setContentView(contentView);
		setWidth(dip2px(mContext, 190));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 允许点击外部消失
		setFocusable(true);
		// 设置允许在外点击消失
		setOutsideTouchable(true);
		// 为了点击外面，消失
		setBackgroundDrawable(new BitmapDrawable());
		// 获得位置
		int[] location = new int[2];
		CurrentView.getLocationOnScreen(location);

		setAnimationStyle(R.style.cricleBottomAnimation);

		// x is the anchor's left edge minus the popup width, so the popup's right edge touches the
		// anchor. For example, an anchor at x 800 on a density-2 screen gives a width of 380 and
		// an x of 420.
		showAtLocation(CurrentView, Gravity.NO_GRAVITY, location[0] - getWidth(), location[1]);
	}

	private int dip2px(Context context, float dpValue) {
		 float scale = context.getResources().getDisplayMetrics().density;
		 // Adding 0.5 before the int cast rounds to the nearest pixel; 190 dp at density 1.5 gives
		 // 285.5, which becomes 285.
		 return (int) (dpValue * scale + 0.5);
		}

	private void openMapSelectPanel(LinearLayout mapSelectPanel) {
		// Only the X axis scales, from 0 to 1, with the pivot at the view's right edge, so the
		// panel grows leftward over 300 ms.
		Animation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(300);
		mapSelectPanel.setAnimation(anim);
		mapSelectPanel.setVisibility(View.VISIBLE);
	}

	private void hideMapSelectPanel(LinearLayout mapSelectPanel) {
		// The reverse scale, from full width to zero toward the right edge, is set only when the
		// panel is currently visible.
		if (mapSelectPanel.getVisibility() == View.VISIBLE) {
			Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0f);
			anim.setDuration(300);
			mapSelectPanel.setAnimation(anim);
		}
	}
}
