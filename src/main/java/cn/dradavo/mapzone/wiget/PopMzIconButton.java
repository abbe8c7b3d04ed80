/*
 * Shows or hides a drop-down popup under an image button. Each click toggles the popup that is
 * currently held. setPopupWindow dismisses any earlier popup, gives the new one an animation style
 * and shows it at once. hidePop only dismisses, so the next click reopens the same popup. closePop
 * also drops the reference, so clicks do nothing until a new popup is set.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * @description 下拉popuwindow 的显示按钮 
 */
public class PopMzIconButton extends ImageButton {

	private PopupWindow popupWindow;
	private int showPopOffset;
	private int[] location;

	
	private MzOnClickListener onClickListener = new MzOnClickListener() {
		
		@Override
		public void onClick_try(View v) throws Exception {
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					hidePop();
				} else {
					showPop();
				}
			}
		}
	};

	public PopMzIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(onClickListener);
		// Used for both the x and the y shift in showPop, as a whole number of pixels.
		showPopOffset = context.getResources().getDimensionPixelOffset(
				R.dimen.btn_size);
	}

	/**
	 * 设置弹窗：关闭原有弹窗，并立即显示新弹窗
	 */
	public void setPopupWindow(PopupWindow popupWindow) {
		// The old popup is dismissed first, so it is not left on screen once its reference is
		// replaced.
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		if (popupWindow != null) {
			this.popupWindow = popupWindow;
			this.popupWindow.setAnimationStyle(R.style.editlayerdetail_pop_show);
			location = new int[2];
			this.getLocationInWindow(location);
			showPop();
		}
	}
	
	//在按钮下方按偏移量显示弹窗
	public void showPop() {
		if (popupWindow != null) {
			// The popup goes right by the offset and up by the same amount. With a 48px offset it
			// sits 48px right of the button's left edge and 48px above its bottom edge.
			popupWindow.showAsDropDown(this, showPopOffset, -showPopOffset);
		}
	}
	
	public void hidePop(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}

	public void closePop() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Rotates 0 to 90 degrees about the centre in 300 ms, and fillAfter keeps the final angle.
	 * getEndAnimation runs the reverse.
	 */
	private Animation getStartAnimation() {
		RotateAnimation up_anim = new RotateAnimation(0, 90,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		up_anim.setDuration(300);
		up_anim.setFillAfter(true);
		return up_anim;
	}

	private Animation getEndAnimation() {
		RotateAnimation down_anim = new RotateAnimation(90, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		down_anim.setDuration(300);
		down_anim.setFillAfter(true);
		return down_anim;
	}

}
