/*
 * Turns a TextView into a spinner-like control: tapping it toggles a PopupWindow holding a
 * ListView, placed so the list's bottom edge meets the view's top. The popup and list are created
 * in onFinishInflate, so the view must come from XML inflation before setAdapter,
 * setOnItemSelectListener or a tap can use them. The caller supplies the adapter and the row
 * listener. Nothing here dismisses on a row tap; dimissPop is public for callers.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.listen.MzOnClickListener;

public class MSpinnerView extends TextView {

	private PopupWindow mDropView;
	private LinearLayout container;
	private ArrayAdapter adapter;
	private ListView spinner_listview;
	private AdapterView.OnItemClickListener onItemClickListener;
	private Context context;


	public MSpinnerView(Context context) {
		this(context,null);
	}

	public MSpinnerView(Context context,  AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MSpinnerView(Context context,  AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.spinner_content,null);
		spinner_listview = (ListView) container.findViewById(R.id.spinner_listview);
		// The popup is 200 px wide regardless of density, with its height wrapping the list.
		mDropView = new PopupWindow(container, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDropView.setBackgroundDrawable(new BitmapDrawable());
		mDropView.setFocusable(true);
		mDropView.setOutsideTouchable(true);
		mDropView.setOutsideTouchable(true);
		mDropView.setTouchable(true);

		// Taps on the container that the list does not consume close the popup.
		container.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View view) throws Exception {
				dimissPop();
			}
		});

		// The text view toggles the popup: a tap while it shows closes it.
		setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View view) throws Exception {
				if(mDropView.isShowing()) {
					dimissPop();
				} else {
					showPop(view);
				}
			}
		});
	}

	/**
	 * Overload that writes the hint as the visible text, centered at 16 sp, instead of setting
	 * TextView's hint.
	 */
	public void setHint(String hint) {
		setText(hint);
		setGravity(Gravity.CENTER);
		setTextSize(16);
	}

	@Override
	public String getHint() {
		return getText().toString();
	}

	public void setAdapter(ArrayAdapter adapter){
		// A null adapter is ignored and any earlier adapter stays in place.
		if(adapter != null){
			this.adapter = adapter;
			spinner_listview.setAdapter(adapter);
		}
	}

	public void setOnItemSelectListener(AdapterView.OnItemClickListener listener){
		if(listener != null){
			this.onItemClickListener = listener;
			spinner_listview.setOnItemClickListener(onItemClickListener);
		}
	}

	private void showPop(View view) {
		int[] point = new int[2];
		view.getLocationOnScreen(point);

		int popheight = getPopuWindowHeigt();
		// y = view top minus popup height puts the popup directly above the view; a view top of
		// 900 and a 300 px list give y 600.
		mDropView.showAtLocation( view, Gravity.NO_GRAVITY, point[0], point[1] - popheight);
		mDropView.update();
	}

	private int getPopuWindowHeigt() {
		// Measured height is 0 until the list has been laid out, so the first show measures the
		// rows; later shows reuse the last measured height.
		int dropHeight = spinner_listview.getMeasuredHeight();
		if (dropHeight <= 0) {
			dropHeight = setListViewHeight(spinner_listview);
		}
		return dropHeight;
	}

	/**
	 * 计算并设置ListView的高度，返回该高度
	 */
	public int setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null) return 0;
		int totalHeight = 0;
		for (int i = 0,len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int dividerHeight = listView.getDividerHeight();
		// Dividers sit only between rows: 4 rows of 100 px with a 2 px divider give 400 + 2*3 =
		// 406; an empty adapter yields minus one divider height.
		params.height = totalHeight + dividerHeight * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		return params.height;
	}

	public void dimissPop(){
		if(mDropView.isShowing()){
			mDropView.dismiss();
		}
	}
}
