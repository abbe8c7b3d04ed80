/*
 * Lists business entries from the given map in a swipe-menu list, leaving out those the current
 * user has hidden. Hidden state lives in the "EventState" SharedPreferences under the key phone
 * number + "_" + business key, with the value "0". The constructor filters once against these
 * keys, and swiping the single "卸载" item writes the key and removes the row. Tapping a row opens
 * TimeLineActivity. For a non-edit row this happens only after the database shows collected
 * content for that business key. The inner adapter draws each entry's icon, name and colour from
 * the same list.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.mapzone.widget.listview.DisplayUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.TimeLineActivity;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.BusinessStructEdit;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.more.BusinessDrawableUtils;
import com.zallabex.zmnmodule.utils.weight.swipemenulistview.SwipeMenu;
import com.zallabex.zmnmodule.utils.weight.swipemenulistview.SwipeMenuCreator;
import com.zallabex.zmnmodule.utils.weight.swipemenulistview.SwipeMenuItem;
import com.zallabex.zmnmodule.utils.weight.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 动态数据界面使用的ListView
 *
 */
public class TodayPageView extends SwipeMenuListView {
	/**
	 * These are the visible rows, in the key iteration order of structMap. The adapter and both
	 * listeners index this list by position, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	List<BusinessStruct> structs = new ArrayList<BusinessStruct>();
	private AppAdapter mAdapter;
	/**
	 * This is read while the view is being constructed, so UserManager must already hold a user;
	 * the result is dereferenced directly.
	 */
	private final String username = UserManager.getInstance().getXhUser().getUser_phone_num();
	private String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	Map<String, BusinessStruct> structMap;

	SharedPreferences mySharedPreferences;

	public TodayPageView(Context context, Map<String, BusinessStruct> structMap) {
		super(context);
		// Initializers, including creator and the listeners, run before this body. Those objects
		// read context only when they are called, so they see the value assigned here.
		this.context = context;
		this.structMap = structMap;

		this.mAdapter = new AppAdapter();
		this.setAdapter(mAdapter);
		this.setMenuCreator(creator);
		this.setOnMenuItemClickListener(listener);
		this.setOnItemClickListener(onItemClickListener);

		mySharedPreferences = context.getSharedPreferences("EventState", Context.MODE_PRIVATE);

		Map<String, ?> allState = mySharedPreferences.getAll();

		// An entry is skipped only when its preference exists and equals "0"; any other value, or
		// no value, keeps it. For example, user "u" with business key "k" is hidden while "u_k" is
		// "0".
		for (String key : structMap.keySet()) {
			//此item已被隐藏
			if (allState != null && allState.containsKey(username + "_" + structMap.get(key).getKey()) && allState.get(username + "_" + structMap.get(key).getKey()).equals("0")) {
			} else { // 未隐藏，显示
				structs.add(structMap.get(key));
			}
		}
	}

	/**
	 * 刷新数据
	 */
	public void refreshAdapter(){
		// This only redraws the existing rows; it reads neither the preferences nor structMap
		// again.
		if (mAdapter !=null ){
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击跳转
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent();
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (structs.get(position) instanceof BusinessStructEdit) {

			} else {
				String businessKey = structs.get(position).getKey();
				// This loads at most 10 content rows for the business key, only to see whether any
				// exist. An empty result shows a dialog and stops, and any other result shows a
				// toast and continues.
				List<BusinessContentBean> contents = DBManager.getInstance().getContentDatabaseOperations().selectContentByCondition("bnusinessKey=?", new String[]{businessKey}, null, "10");

				if (contents == null || contents.isEmpty()) {
					AlertDialogs.showAlertDialog(context, "未采集 " + structs.get(position).getName() + "!");
					return;
				}else{
					AlertDialogs.showLongToast(context, "进入 " + structs.get(position).getName() +" 列表页");
				}
			}

			i.setClass(context, TimeLineActivity.class);
			AppConstant.openActivityAnimate(context);
			context.startActivity(i);

		}
	};

	/**
	 * 隐藏
	 */
	private SwipeMenuListView.OnMenuItemClickListener listener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {

			// The hide marker is committed synchronously before the row is removed, so the next
			// construction of this view filters the entry out. With only one menu item, index is
			// not consulted.
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString(username + "_" + structs.get(position).getKey(), "0");
			editor.commit();

			structs.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	};

	private Context context;
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			createMenu(menu);
		}

		// This builds one red item, 90 dp wide, with white text sized from the y14 dimension.
		private void createMenu(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(context);
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			// set item width
			deleteItem.setWidth(DisplayUtil.dip2px(context, 90));
			// set item title
			deleteItem.setTitle("卸载");
			// set item title fontsize
			deleteItem.setTitleSize(DisplayUtil.px2sp(context, context.getResources().getDimensionPixelSize(R.dimen.y14)));
			// set item title font color
			deleteItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * 填充表格
	 *
	 */
	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return structs.size();
		}

		@Override
		public BusinessStruct getItem(int position) {
			return structs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types exist: position 1 gets type 0 and every other position gets type 1,
			// though both inflate the same layout. For example, positions 0, 2 and 3 return 1.
			return position == 1 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The ViewHolder constructor stores itself as the view's tag, so the following getTag
			// works for both new and recycled views.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.a_item_list_app, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.image_layout_start_track.setVisibility(GONE);

			BusinessStruct item = getItem(position);

			new BitmapFactory();
			// The icon path is the icon directory joined with the item's icon name. A missing or
			// undecodable file gives null and falls back to the test drawable.
			Bitmap bitmap = BitmapFactory.decodeFile(AppConstant.getIcoDir() + item.getIcon());

			if (bitmap != null) {
				// 计算缩放比例
				float scale = holder.iv_icon.getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight();
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// 得到新的图片
				Bitmap bitmaps = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				holder.iv_icon.setImageBitmap(bitmaps);
			} else {
				holder.iv_icon.setImageDrawable(getResources().getDrawable(R.drawable.test));
			}

			holder.tv_name.setText(item.getName());

			String color = structs.get(position).getColor();

			// Only a value containing a comma is used, and its first part sets the background.
			// "#FF0000,#00FF00" uses "#FF0000", while a single colour without a comma falls back
			// to "#2894FF".
			if (color != null && !color.equals("") && color.contains(",")) {
				String[] colors = color.split(",");
				holder.image_layout.setBackground(BusinessDrawableUtils.creatNormalDrawable(colors[0]));
			} else {
				holder.image_layout.setBackground(BusinessDrawableUtils.creatNormalDrawable("#2894FF"));
			}

			return convertView;
		}

		/**
		 * This splits on a literal "$" (escaped for regex) and returns null for null input.
		 */
		private String[] getFieldNames(String fieldNames) {
			if (fieldNames == null) {
				return null;
			}
			return fieldNames.split("\\$");
		}

		/**
		 * 秒数格式化为时分秒
		 */
		public String formatSecond(String second) {
			String result;
			if (second != null) {
				// The hour, minute and second fields come from the parsed total. For example,
				// "3725" gives 1 hour, minutes int(62.08 - 60) = 2 and seconds 3725 - 120 - 3600 =
				// 5, which prints "1时2分5秒". A non-numeric string throws NumberFormatException.
				Double s = Double.parseDouble(second);
				Integer hours = (int) (s / 3600);
				Integer minutes = (int) (s / 60 - hours.intValue() * 60);
				Integer seconds = (int) (s - minutes.intValue() * 60 - hours.intValue() * 60 * 60);
				Object[] array;
				String format;
				// Leading zero units are dropped: 125 gives "2分5秒" and 45 gives "45秒". The ","
				// flag groups thousands in large hour counts.
				if (hours.intValue() > 0) {
					array = new Object[]{hours, minutes, seconds};
					format = "%1$,d时%2$,d分%3$,d秒";
				} else if (minutes.intValue() > 0) {
					array = new Object[]{minutes, seconds};
					format = "%1$,d分%2$,d秒";
				} else {
					array = new Object[]{seconds};
					format = "%1$,d秒";
				}
				result = String.format(format, array);
			} else {
				result = "0秒";
			}
			return result;
		}

		class ViewHolder {

			LinearLayout image_layout;
			ImageView iv_icon;
			TextView tv_name;
			LinearLayout list_text_view;

			LinearLayout image_layout_start_track;
			TextView image_layout_start_track_text;

			public ViewHolder(View convert) {
				this.image_layout = (LinearLayout) convert.findViewById(R.id.image_layout);
				this.iv_icon = (ImageView) convert.findViewById(R.id.iv_icon);
				this.tv_name = (TextView) convert.findViewById(R.id.tv_name);
				this.list_text_view = (LinearLayout) convert.findViewById(R.id.list_text_view);

				this.image_layout_start_track = (LinearLayout) convert.findViewById(R.id.image_layout_start_track);
				this.image_layout_start_track_text = (TextView) convert.findViewById(R.id.image_layout_start_track_text);

				convert.setTag(this);
			}

			/**
			 * This empties the container, then adds num single-line grey TextViews and returns
			 * them in display order for the caller to fill; a num of 0 leaves the container empty.
			 */
			public List<TextView> getTextViews(int num) {
				this.list_text_view.removeAllViews();

				List<TextView> list = new ArrayList<TextView>();

				for (int i = 0; i < num; i++) {
					TextView tv = new TextView(context);
					tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					tv.setMaxEms(60);
					tv.setSingleLine(true);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setTextColor(context.getResources().getColor(R.color.gray));
					tv.setTextSize(DisplayUtil.px2sp(context, context.getResources().getDimensionPixelSize(R.dimen.y10)));
					list.add(tv);

					this.list_text_view.addView(tv);
				}

				return list;
			}
		}

	}

}
