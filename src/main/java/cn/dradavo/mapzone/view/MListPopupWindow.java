/*
 * Shows a focusable PopupWindow holding a ListView of PopAdapter rows built from a string list and
 * an image-id list, and passes row taps on to a caller listener after dismissing itself. The
 * isBottom constructor inflates its layout and displays it at once. In bottom mode it is a
 * full-screen dimmed sheet anchored to the bottom of the activity content view. Otherwise it is a
 * compact menu at the top right, placed through show(). The dp width/height constructor sizes the
 * window from row counts and waits for the caller to call show(); the three-argument constructor
 * sets no size or content. The context is cast to Activity wherever a window or decor is needed,
 * so it must be an Activity.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;
import cn.dradavo.mapzone.util.ViewUtils;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class MListPopupWindow extends PopupWindow {

	protected View parent;
	protected ListView lv_group;
	protected float density;
	protected int width;
	protected int height;
	protected Context context;
	protected ArrayList<String> data;
	protected ArrayList<Integer> imag;
	/**
	 * Height cap in pixels: four rows in the dp constructor, while the isBottom constructor stores
	 * WRAP_CONTENT here.
	 */
	protected int maxheight;
	/**
	 * Must be assigned before createPopContentView runs, since that method unboxes it to pick the
	 * layout.
	 */
	protected Boolean isBottom;
	protected TextView tvTitle;

	/**
	 * Root of the bottom layout, set only by the isBottom branch of createPopContentView, so
	 * setGravity depends on that branch having run.
	 */
	private RelativeLayout popContent;

	public MListPopupWindow(Context context, View parent, ArrayList<Integer> imag, ArrayList<String> data,
			AdapterView.OnItemClickListener itemListen) {

		this(context, parent, imag, data, false, itemListen);

	}

	public MListPopupWindow(Context context, View parent, ArrayList<Integer> imag, ArrayList<String> data,
			boolean isBottom, AdapterView.OnItemClickListener itemListen) {

		this.context = context;

		this.parent = parent;
		this.itemListen = itemListen;

		width = context.getResources().getDimensionPixelSize(R.dimen.pop_width);

		this.parentHeight = parent.getHeight();
		density = context.getResources().getDisplayMetrics().density;
		maxheight = LayoutParams.WRAP_CONTENT;
		// LayoutParams.WRAP_CONTENT is -2, so for any non-negative row total the min picks
		// WRAP_CONTENT; e.g. 5 rows of 96 px give min(480, -2) = -2 and the window wraps its list.
		height = Math.min(data.size() * Constance.getItemHeight((Activity) context), maxheight);
		setWidth(width);
		setHeight(height);
		// data, imag and isBottom must be stored before createPopContentView below, which reads
		// all three.
		this.data = data;
		this.imag = imag;
		this.isBottom = isBottom;
		setFocusable(true);
		setOutsideTouchable(false);
		// Content must exist before PopFromBottom, which animates lv_group and, in bottom mode,
		// sets gravity on popContent; the window is already showing when construction ends.
		setContentView(createPopContentView());
		PopFromBottom(isBottom);

	}

	// 是否从底部弹出
	private void PopFromBottom(boolean isBottom) {

		// 当Pop的键盘弹出时，Pop的布局能改变大小来容纳键盘
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (isBottom) {

			// Bottom mode covers the whole window; 0x66000000 is black at alpha 0x66 (about 40%),
			// dimming the activity behind the sheet.
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new ColorDrawable(0x66000000));
			lv_group.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in));
			setGravity(Gravity.BOTTOM);
			// The list slides in with pop_menu_land_in and sits at the bottom of popContent; a tap
			// on popContent outside the rows dismisses through its click listener.
			showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
		} else {

			// Compact mode keeps the pop_width width and WRAP_CONTENT height and uses a blank
			// ColorDrawable before positioning through show().
			setBackgroundDrawable(new ColorDrawable());
			show();

		}

	}

	private View getParentRootView() {

		Activity activity = (Activity) context;

		// The activity's content frame serves as the anchor for showAtLocation; a non-Activity
		// context fails at the cast.
		return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);

	}

	/**
	 * Only usable in bottom mode, because popContent is null otherwise.
	 */
	private void setGravity(int center_horizontal) {
		this.popContent.setGravity(center_horizontal);

	}

	public int getMaxheight() {

		// Ignores the maxheight field and uses 50 dp per row, e.g. 4 rows at density 2.0 give 400
		// px.
		int maxheight = (int) (data.size() * 50 * density);
		return maxheight;

	}

	private int parentHeight;

	/**
	 * width and height are dp values: width becomes width*density px, the cap is four rows, and
	 * the height is rows*height*density up to that cap; for height 40 at density 2.0, 3 rows give
	 * 240 px and 6 rows give min(480, 320) = 320 px. imag is not set here, and the caller must
	 * call show().
	 */
	public MListPopupWindow(Context context, int width, int height, View parent, ArrayList<String> data,
			AdapterView.OnItemClickListener itemListen) {
		this.context = context;
		this.parent = parent;
		this.itemListen = itemListen;
		this.parentHeight = parent.getHeight();
		density = context.getResources().getDisplayMetrics().density;
		this.width = (int) (width * density);
		this.maxheight = (int) (height * 4 * density);
		this.height = (int) Math.min(data.size() * height * density, this.maxheight);
		setWidth(this.width);
		setHeight(this.height);
		this.data = data;
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());

		setContentView(createContentView());
	}

	/**
	 * Sets only focus, touch and background; no size, data or content view is set, so the caller
	 * supplies them before showing.
	 */
	public MListPopupWindow(Context context, View parent, AdapterView.OnItemClickListener itemListen) {
		this.context = context;
		this.parent = parent;
		this.itemListen = itemListen;
		this.parentHeight = parent.getHeight();
		density = context.getResources().getDisplayMetrics().density;
		setFocusable(true);
		setOutsideTouchable(false);

		setBackgroundDrawable(new ColorDrawable());

	}

	/**
	 * Assigned by every constructor; the wrapper below reads it at click time, after construction
	 * has set it.
	 */
	private final AdapterView.OnItemClickListener itemListen;
	MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {
		@Override
		public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
			// Dismissal comes first, so the caller's handler runs with the popup already closed.
			dismiss();
			itemListen.onItemClick(parent, view, position, id);

		}
	};

	protected View createContentView() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_lvadapter_layout, null);
		lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);

		PopAdapter adapter = new PopAdapter(context, imag, data);

		lv_group.setAdapter(adapter);
		lv_group.setOnItemClickListener(onItemClickListener);

		// Only this content path restores the activity window alpha to 1.0 on dismissal.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Activity activity = (Activity) context;
				ViewUtils.setWindowAlpha(1.0f, activity);
			}
		});

		return view;
	}

	protected View createPopContentView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view;

		if (isBottom) {

			view = inflater.inflate(R.layout.popup_list_adapter_layout, null);

			popContent = (RelativeLayout) view.findViewById(R.id.ll_pop_content);

			lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);

			PopAdapter adapter = new PopAdapter(context, imag, data);
			// Tells the adapter it serves the bottom layout.
			adapter.setBottom(true);

			lv_group.setAdapter(adapter);
			lv_group.setOnItemClickListener(onItemClickListener);

			popContent.setOnClickListener(new MzOnClickListener() {

				@Override
				public void onClick_try(View view) throws Exception {

					dismiss();

				}
			});

		} else {

			view = inflater.inflate(R.layout.popup_lvadapter_layout, null);
			lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);

			PopAdapter adapter = new PopAdapter(context, imag, data);

			lv_group.setAdapter(adapter);
			lv_group.setOnItemClickListener(onItemClickListener);

		}

		return view;

	}

	public void show() {
		float density = context.getResources().getDisplayMetrics().density;
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view = getParentRootView();
		// x is an 8 dp inset from the content view's right edge; y is status bar plus title_height
		// minus 8 dp, e.g. at density 2.0 with a 48 px status bar and 96 px title, y = 48 + 96 -
		// 16 = 128.
		showAtLocation(view, Gravity.TOP | Gravity.RIGHT, (int) (8 * density),
				(int) (getStatusTitle() + context.getResources().getDimensionPixelSize(R.dimen.title_height) - 8 * density));
	}

	public int getStatusTitle() {
		// Stays -1 when the system exposes no status_bar_height dimen, which lowers show()'s y by
		// one pixel rather than failing.
		int count = -1;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			count = context.getResources().getDimensionPixelSize(resourceId);
		}
		return count;
	}

	/**
	 * Callers get the wrapper that dismisses before forwarding, not the raw itemListen.
	 */
	public MzOnItemClickListener getOnItemClickListener() {

		return onItemClickListener;

	}

}
