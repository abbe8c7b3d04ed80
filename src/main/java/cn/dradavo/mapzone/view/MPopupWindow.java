/*
 * Wraps a plain ArrayAdapter string list in a focusable PopupWindow, registering each show() with
 * the application's stack and removing it again in dismiss(). The two full-width constructors take
 * their height from the nva_main_height dimen, or wrap content for exactly three items, and show()
 * places them at the bottom of the activity's decor view. The sized constructor computes height
 * from a dp row height and anchors to parent instead. showUp places the window directly above
 * parent.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import java.util.ArrayList;

public class MPopupWindow extends PopupWindow {

	private View parent;
	private Context context;
	private ListView lv_group;
	private float density;
	private int height;
	private int maxheight;
	private ArrayList<String> data;
	private AdapterView.OnItemClickListener itemListen;

	public MPopupWindow(Context context, View parent, ArrayList<String> data, AdapterView.OnItemClickListener itemListen) {
		this.context = context;
		this.parent = parent;
		this.itemListen = itemListen;

		density = context.getResources().getDisplayMetrics().density;
		int height = (int) context.getResources().getDimension(R.dimen.nva_main_height);
		// Exactly three items switch to WRAP_CONTENT; any other count, zero included, uses the
		// fixed dimen height.
		this.height = data.size() == 3 ? LayoutParams.WRAP_CONTENT : height;

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(this.height);
		this.data = data;
		setFocusable(true);

		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		setContentView(createContentView());
		// show() anchors to this decor view; the width/height constructor anchors to parent instead.
		anchorView = ((Activity) context).getWindow().getDecorView();

	}

	/**
	 * No listener is set here, so row taps do nothing until setItemListen is called.
	 */
	public MPopupWindow(Context context, View parent, ArrayList<String> data) {
		this.context = context;
		this.parent = parent;

		density = context.getResources().getDisplayMetrics().density;
		int height = (int) context.getResources().getDimension(R.dimen.nva_main_height);
		this.height = data.size() == 3 ? LayoutParams.WRAP_CONTENT : height;

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(this.height);
		this.data = data;
		setFocusable(true);

		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		setContentView(createContentView());
		anchorView = ((Activity) context).getWindow().getDecorView();

	}

	/**
	 * width is used as pixels unchanged while height is a dp row height: the window gets one more
	 * row than the data, capped at five rows; for height 40 at density 2.0, 2 items give 3*80 =
	 * 240 px and 6 items give min(560, 400) = 400 px.
	 */
	public MPopupWindow(Context context, int width, int height, View parent, ArrayList<String> data, AdapterView.OnItemClickListener itemListen) {
		this.context = context;
		this.parent = parent;
		this.itemListen = itemListen;

		density = context.getResources().getDisplayMetrics().density;
		this.maxheight = (int) (height * 5 * density);
		this.height = (int) Math.min((data.size() + 1) * height * density, this.maxheight);
		setWidth(width);
		setHeight(this.height);
		this.data = data;
		setFocusable(true);

		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		setContentView(createContentView());
		anchorView = parent;
	}

	private View createContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_menu_custom_layout, null);
		lv_group = (ListView) view.findViewById(R.id.lv_custom_popup_menu);
		ArrayAdapter<String> adpter = new ArrayAdapter<String>(context, R.layout.array_adapter_item, data);
		lv_group.setAdapter(adpter);
		// itemListen is null when built by the two-argument-data constructor, leaving the list
		// without a tap handler.
		lv_group.setOnItemClickListener(itemListen);
		return view;
	}

	/**
	 * lv_group is set by every constructor, so this replaces the handler on the live list at any
	 * point after construction.
	 */
	public void setItemListen(AdapterView.OnItemClickListener itemListen) {
		this.itemListen = itemListen;
		lv_group.setOnItemClickListener(this.itemListen);
	}

	private View anchorView;

	public void show() {
		// Registered with the application stack before display; dismiss() removes it, while
		// showUp() does not register.
		MapzoneApplication.getInstance().addStack(this);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void dismiss() {
		MapzoneApplication.getInstance().removeStack(this);
		super.dismiss();
	}

	public void showUp() {

		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Subtracting the window height puts its bottom edge at parent's top: parent at y 1000
		// with height 400 starts the window at 600. With a WRAP_CONTENT height (-2) the
		// subtraction moves it 2 px down instead.
		showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - getHeight());

	}

	/**
	 * 28 dp on Lollipop and later, 4 dp before, converted to pixels with the stored density.
	 */
	private int getMarginTop() {
		int margin = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			margin = 28;
		} else {
			margin = 4;
		}

		return (int) (margin * density);

	}

}
