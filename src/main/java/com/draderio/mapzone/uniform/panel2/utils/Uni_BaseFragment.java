/*
 * Shows this fragment as a bottom panel laid over the host activity's window, not inside a layout
 * container. show() first hides the keyboard and drops any earlier panel container. It then builds
 * a FrameLayout with the widget_frame id, sized by initDefaultPanelLayout (full display width, 41%
 * of display height, bottom gravity), and adds it to the decor view. Last, it swaps this fragment
 * into that container. close() removes both the container and the fragment, and
 * onConfigurationChanged recomputes the defaults and applies them to the live container. The
 * window-related methods reach the window through the activity field, which only the Context
 * constructor sets.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.draderio.R;
import com.calvira.dradavo.base.MzTryFragment;

import java.lang.reflect.Method;

/**
 * Subclasses fill the panel by overriding the empty setContentView hook, and may change the panel
 * height by overriding getDefaultHeight.
 */
public class Uni_BaseFragment extends MzTryFragment {

	private static final String TAG = "Uni_BaseFragment";

	// 取系统的widget_frame的值作为frameLayout的id
	private static final int frameLayoutID = android.R.id.widget_frame;

	// 存储fragment的layout
	public FrameLayout frameLayout;

	/**
	 * Set in onCreateView_try and null before the view is created.
	 */
	protected View parentView;

	private Context context;
	/**
	 * Non-null only when the Context constructor received an Activity.
	 */
	private Activity activity;

	// panel的lParam信息
	private int panelWidth = 0;
	/**
	 * Zero means unset: getPanelAlign turns an align of 0 into Gravity.BOTTOM, and close() puts
	 * all three back to 0.
	 */
	private int panelHeight = 0;
	private int panelAlign = 0;

	/**
	 * Leaves context and activity null.
	 */
	public Uni_BaseFragment() {

	}

	/**
	 * 构造函数.
	 *
	 * @param context the context
	 */
	public Uni_BaseFragment(Context context) {
		this.context = context;
		if ((context != null) && (context instanceof Activity)) {
			activity = (Activity) context;
		}
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		parentView = inflater.inflate(R.layout.uni_base_fragment, container, false);

		// 输入框设为不可用
		((EditText)parentView.findViewById(R.id.new_word_value)).setEnabled(false);

		// Subclasses get the inflated view through this hook before it is returned, so they can
		// fill it before it is shown.
		setContentView(parentView);
		return parentView;
	}

	/**
	 * 功能 : 获取fragment布局的视图.
	 *
	 * @return parentView 布局视图
	 */
	public View getParentView() {
		return parentView;
	}

	// ************************************** fragment处理部分 *****************
	// ************************************************************************************************

	/**
	 * 显示fragment View.
	 */
	protected void show() {
		showFragment();

	}

	/**
	 * 功能 : 创建fragment的布局文件.
	 */
	private void createFrameLayout() {
		// 隐藏键盘
		hideInputWindow(activity);

		// Drops any container left by an earlier show() so that panels with the same id do not
		// stack up on the decor view.
		removeDecorFrameLayoutView();
		// 存储fragment视图
		FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
		frameLayout = new FrameLayout(context);
		frameLayout.setId(frameLayoutID);// 设置frameLayout的id

		// Overwrites width, height and align, so values passed to the setters before show() do not
		// last past this call.
		initDefaultPanelLayout(); // 设置默认布局参数
		// 创建布局参数对象
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getPanelWidth(), getPanelHeight());
		layoutParams.gravity = getPanelAlign();

		// 5.0以上留出底部虚拟按键栏的高度，不让虚拟按键遮挡输入框
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			// For example, a real height of 1920 and a usable height of 1794 give a bottom margin
			// of 126 px, which lifts the panel above the navigation bar.
			layoutParams.setMargins(0, 0, 0, getVirtualBarHeigh());
		}
		// The container must be in the window before showFragment's replace(), which looks the
		// container up by frameLayoutID.
		decorView.addView(frameLayout, layoutParams);// 加入分屏的frameLayout层

	}


	/**
	 * 功能 : 获取底部虚拟按键栏高度
	 */
	public int getVirtualBarHeigh(){
		// Reads getRealMetrics through reflection, and any exception leaves the result at 0.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    int vh = 0;

	    try {
	        @SuppressWarnings("rawtypes")
	        Class c = Class.forName("android.view.Display");
	        @SuppressWarnings("unchecked")
	        Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
	        method.invoke(display, outMetrics);
	        // Real full-screen height minus the height that getDefaultDisplay().getHeight()
	        // reports, which is the space taken by the bottom bar.
	        vh = outMetrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return vh;
	}

	/**
	 * 功能 : 设置布局参数.
	 *
	 * @param type    2: 设置高度 ，1:设置宽度 3:设置对齐方式
	 * @param setSize the set size
	 */
	protected void setFrameLayoutParams(int type, int setSize) {
		// Needs frameLayout to have been added with FrameLayout params, as in createFrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
		// A type other than 1, 2 or 3 changes nothing.
		if (type == 1) {
			layoutParams.width = setSize;
		} else if (type == 2) {
			layoutParams.height = setSize;
		} else if (type == 3) {
			layoutParams.gravity = setSize;
		}
	}

	/**
	 * 功能 : 显示fragment 到 frameLayout 中.
	 */
	private void showFragment() {

		// 创建 "存储fragment对话框的视图"
		createFrameLayout();
		// 加入到frameLayout视图中
		getFragmentManager().beginTransaction().replace(frameLayoutID, this).commitAllowingStateLoss();

	}

	/**
	 * 功能 : 关闭布局
	 *
	 * @return true, if successful
	 */
	public boolean close() {

		// Returns false when the panel was never shown or has already been closed.
		if ((frameLayout == null)) {
			return false;
		}

		if ((frameLayout != null)) {
			FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
			// 移去显示分屏的layout
			decorView.removeView(frameLayout);

			frameLayout = null;
			panelWidth = 0;
			panelHeight = 0;
			panelAlign = 0;
		}

		if (getFragmentManager() != null) {
			// 避免 Can't commit a transaction after activity onSaveInstanceState
			if (getActivity().isFinishing()) {
				// At this point the container has already been removed, so false here means the
				// view is gone but the fragment transaction was skipped.
				return false;
			}
			// commitAllowingStateLoss lets the removal go through even after the activity has
			// saved its state.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}

		return true;
	}

	/**
	 * 功能 : 移除DecorFrameLayoutView.
	 */
	private void removeDecorFrameLayoutView() {
		FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
		int viewSize = decorView.getChildCount();
		// Matches children by both type and the widget_frame id.
		for (int i = 0; i < viewSize; i++) {
			View currView = decorView.getChildAt(i);
			if ((currView instanceof FrameLayout)) {
				if ((currView.getId() == frameLayoutID)) {
					decorView.removeViewAt(i);
				}
			}

		}
	}

	/**
	 * 功能 : 获取对齐方式.
	 *
	 * @return align
	 */
	public int getPanelAlign() {
		// Because 0 counts as unset, an explicit align of 0 comes back as BOTTOM.
		if (panelAlign == 0) {
			panelAlign = Gravity.BOTTOM;// 底部
		}

		return panelAlign;
	}

	/**
	 * 功能 : 设置对齐方式.
	 *
	 * @param align the new panel align
	 */
	public void setPanelAlign(int align) {
		this.panelAlign = align;
	}

	/**
	 * 功能 : 获取高度.
	 *
	 * @return panelHeight
	 */
	public int getPanelHeight() {
		return panelHeight;
	}

	/**
	 * 功能 : 设置高度.
	 *
	 * @param height the new panel height
	 */
	public void setPanelHeight(int height) {
		this.panelHeight = height;
	}

	/**
	 * 功能 : 获取屏幕密度.
	 *
	 * @return screenDensity
	 */
	private float getScreenDensity() {
		if (activity == null) {
			// Without an activity it falls back to a neutral density of 1.0.
			return 1.0F;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * 功能 : 获取宽度.
	 *
	 * @return panelWidth
	 */
	public int getPanelWidth() {
		return panelWidth;
	}

	/**
	 * 功能 : 设置宽度.
	 *
	 * @param panelWidth the new panel width
	 */
	public void setPanelWidth(int panelWidth) {
		this.panelWidth = panelWidth;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "newConfig : " + newConfig.orientation);
		// The display size changes with orientation, so the panel size is computed again.
		resetPanelLayoutParams();
	}

	/**
	 * 功能 : 重设布局参数.
	 */
	protected void resetPanelLayoutParams() {
		// Does nothing while no panel is shown.
		if (frameLayout == null) {
			return;
		}
		initDefaultPanelLayout();
		setFrameLayoutParams(1, getPanelWidth());
		setFrameLayoutParams(2, getPanelHeight());
		setFrameLayoutParams(3, getPanelAlign());
	}

	/**
	 * 功能 : 更新窗口大小.
	 */
	private void updateSize() {
		FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
		// 创建布局参数对象
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getPanelWidth(), getPanelHeight());
		layoutParams.gravity = getPanelAlign();
		// Builds new params from the current width, height and align fields.
		decorView.addView(frameLayout, layoutParams);
	}

	/**
	 * 功能 : 初始化默认布局.
	 */
	protected void initDefaultPanelLayout() {
		// Raw display width in pixels, so the panel spans the full screen.
		int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();// 屏幕的宽度
		int defalutHeight = getDefaultHeight();// 默认的高度

		setPanelWidth(displayWidth);// 设置宽度为屏幕的宽度
		setPanelHeight(defalutHeight);// 设置高度为默认高度
		setPanelAlign(Gravity.BOTTOM);// 默认显示底部
	}

	/**
	 * 功能 : 获取默认高度.
	 *
	 * @return defaultHeight
	 */
	protected int getDefaultHeight() {
		int winHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a height of 1794 px gives (int) 735.54, which is 735 px.
		int defalutHeight = (int) (winHeight * 0.41);
		return defalutHeight;
	}

	/**
	 * 功能 : 判断屏幕是否为横屏.
	 *
	 * @return true, if is base screen landscape
	 */
	protected boolean isBaseScreenLandscape() {
		int orien = activity.getResources().getConfiguration().orientation;
		// Only LANDSCAPE returns true, and portrait or undefined orientations return false.
		return orien == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 功能 : 获取可见区域顶部的位置.
	 *
	 * @return frameTop
	 */
	protected int getFrameTop() {
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame, which lies below the status bar when that bar is shown.
		return frame.top;
	}

	/**
	 * 功能 : 设置内容View.
	 *
	 * @param parentView the new content view
	 */
	protected void setContentView(View parentView) {

	}

	/**
	 * 功能 : 隐藏软键盘
	 *
	 * @param activity the activity
	 */
	public void hideInputWindow(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getWindow().peekDecorView();
		// A null token means the window is not attached yet, so no keyboard can be open to hide.
		if ((view != null) && (view.getWindowToken() != null)) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
