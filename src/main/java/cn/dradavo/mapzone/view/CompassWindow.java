/*
 * Shows a full-screen popup with the heading in large digits and the tilt and roll labels, fed by
 * CompassViewSmall on each sensor update. Each constructed instance replaces the static one
 * returned by getInstance. setContext must be given an Activity before show. show inflates the
 * layout, displays it over the activity's decor view and keeps the popup on the application's
 * stack until it is dismissed. updateDirection writes only while the popup is showing.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

public class CompassWindow extends LinearLayout {

	public CompassWindow(Context context) {
		super(context);
		 compassWindow=this;
	}
	
	public CompassWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		 compassWindow=this;
	}
	
	public CompassWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		 compassWindow=this;
	}
	
	private Context context;
	private LinearLayout parentview;
	
	private TextView tv_fangweijiao;
	private TextView tv_compassparam;

	/**
	 * Last instance constructed; null until one is.
	 */
	private static CompassWindow compassWindow;
	public static CompassWindow getInstance() {
		return compassWindow;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Inflates a fresh layout on every show, replacing the earlier text views; the exit text
	 * dismisses the current popup.
	 */
	private void initView() {
		parentview = (LinearLayout) inflate(context, R.layout.compasswindow, null);
		tv_fangweijiao = parentview.findViewById(R.id.tv_fangweijiao);
		tv_compassparam = parentview.findViewById(R.id.tv_compassparam);
		TextView tuichu = parentview.findViewById(R.id.compasswindow_tuichu);
		tuichu.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Set once the heading text has been sized; show does not reset it.
	 */
	private boolean hasSetTvSize;

	public void updateDirection(int targetDirection, String fangweijiao, String shuipingjiao, String fuyangjiao,
			String henggunjiao) {
		if (popupWindow != null && popupWindow.isShowing()) {

			// Height is 0 until the view is laid out, so sizing is retried on each update until it
			// is known; e.g. a 50 px view gets 40 px text.
			if (!hasSetTvSize) {
				int height = tv_fangweijiao.getHeight();
				if (height != 0) {
					tv_fangweijiao.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.8f);
					hasSetTvSize = true;
				}
			}

			tv_fangweijiao.setText(targetDirection + "°");
			tv_compassparam.setText(fangweijiao + "; " + shuipingjiao + ";  \n" + fuyangjiao + "; " + henggunjiao);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// GONE and VISIBLE keep the application stack and the saved visibility flag in step; other
		// values change neither. Adding is skipped when a CompassWindow already sits at index 0.
		if (visibility == View.GONE) {
			MapzoneApplication.getInstance().removeStack(this);
			MapzoneConfig.getInstance().setCompassVisbility(false);
		} else if (visibility == View.VISIBLE) {
			if (!(MapzoneApplication.getInstance().getStack(0) instanceof CompassWindow)) {
				MapzoneApplication.getInstance().addStack(this);
				MapzoneConfig.getInstance().setCompassVisbility(true);
			}

		}
	}

	private PopupWindow popupWindow;

	public void show() {
		initView();
		popupWindow = new PopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(parentview);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// context is cast to Activity here, so setContext must have been given one.
		View viewRoot = ((Activity) context).getWindow().getDecorView();
		popupWindow.showAtLocation(viewRoot, Gravity.CENTER, 0, 0);
		MapzoneApplication.getInstance().addStack(popupWindow);
		// Removes the popup from the stack however it is closed, whether by the exit text or
		// otherwise.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MapzoneApplication.getInstance().removeStack(popupWindow);
			}
		});
	}

	/**
	 * Null before the first show; afterwards the latest popup, shown or not.
	 */
	public PopupWindow getPopupWindow() {
		if (popupWindow != null) {
			return popupWindow;
		}
		return null;
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

}
