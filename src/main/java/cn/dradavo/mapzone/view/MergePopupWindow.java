/*
 * Shows a bottom popup listing the selected features from non-point feature layers, so the user
 * can pick one as the merge target, and reports the outcome when it closes. The constructor
 * filters the data, sizes the window and builds the list. Tapping a row highlights that feature
 * and moves or redraws the map, and the selected row's button runs the merge and dismisses.
 * onDismiss clears any highlight and posts an EditEvent with code 1 and the chosen index after a
 * merge, or code 2 otherwise. selectPosition, mapSelectedObject and mergeEventCode are shared by
 * the click handlers, the adapter and onDismiss.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.EditToolHelper;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.EditEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

import org.greenrobot.eventbus.EventBus;

public class MergePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private View parent;

	/**
	 * Index into data of the chosen merge target; -1 means nothing chosen yet, which the merge
	 * button checks before merging.
	 */
	private int selectPosition = -1;

	private int itemHeight;
	private int parentHeight;

	private MapSelectedObject mapSelectedObject;

	private ListView listView;

	private List<MapSelectedObject> data;

	/**
	 * Pixel gap on each side, so on a 1080-pixel-wide screen the popup is 1080 - 2 * 2 = 1076
	 * wide.
	 */
	private int windowSpace = 2;

	private MergeListAdapter adapter;

	private int width;
	private int height;

	private int maxheight;

	private float density;

	private Context context;
	private Activity activity;

	public MergePopupWindow(Context context, View parent, List<MapSelectedObject> data) {

		this.context = context;
		this.parent = parent;
		// The context must be an Activity, since the cast throws otherwise and the window manager
		// below comes from it.
		this.activity = (Activity) context;
		this.itemHeight = Constance.getItemHeight(activity);
		this.parentHeight = parent.getHeight();
		density = context.getResources().getDisplayMetrics().density;

		// 获取屏幕尺寸
		Point screenSize = new Point();
		WindowManager windowManager = activity
				.getWindowManager();
		windowManager.getDefaultDisplay().getSize(screenSize);

		// 设置宽、高
		width = screenSize.x - (windowSpace * 2);
		// Caps the popup at five rows, title included.
		maxheight = itemHeight * 5;
		this.initData(data);
		// Must run after initData because it counts the filtered list. For example, 3 items with
		// itemHeight 100 give min(400, 500) = 400, while 7 items give min(800, 500) = 500 and the
		// list scrolls.
		height = Math.min((this.data.size() + 1) * itemHeight, maxheight);// 加上title

		this.setWidth(width);
		this.setHeight(height);

		// 设置背景等
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable());

		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 创建内容视图
		this.setContentView(createContentView());

		// Every dismissal path, whether the close button, a merge or the back key, passes through
		// onDismiss.
		this.setOnDismissListener(this);
	}

	/**
	 * Keeps only objects held by a FeatureLayer whose geometry is not point or multipoint, so data
	 * can be shorter than the input or empty. Later code casts each container to FeatureLayer and
	 * relies on this filter.
	 */
	private void initData(List<MapSelectedObject> datas) {

		List<MapSelectedObject> selectDatas = new ArrayList<MapSelectedObject>();

		for (MapSelectedObject selectobj : datas) {

			if (selectobj.getContainer() instanceof FeatureLayer) {

				FeatureLayer featureLayer = (FeatureLayer) selectobj
						.getContainer();

				if (featureLayer.getGeometryType() == GeometryType.GeometryTypeMultiPoint
						|| featureLayer.getGeometryType() == GeometryType.GeometryTypePoint) {
					continue;
				}
				selectDatas.add(selectobj);
			}
		}

		this.data = selectDatas;
	}

	// 创建pop
	private View createContentView() {

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.editpop_layout, null);

		TextView title = (TextView) contentView
				.findViewById(R.id.editpop_layout_title);
		title.setText("合并");

		ImageButton button = (ImageButton) contentView
				.findViewById(R.id.editpop_close);
		button.setOnClickListener(closePopListner);

		this.listView = (ListView) contentView
				.findViewById(R.id.lv_custom_popup_merge);

		adapter = new MergeListAdapter(this.data);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view,
										int position, long id) {

				// Tapping the row that is already selected changes nothing.
				if (selectPosition != position) {

					selectPosition = position;
					mapSelectedObject = data.get(position);

					// 更新界面
					adapter.notifyDataSetChanged();

					// 设置要素高亮
					FeatureLayer featureLayer = (FeatureLayer) mapSelectedObject
							.getContainer();
					// Clears this layer's earlier highlight first, so only the new feature stays
					// highlighted in it.
					featureLayer.clearHighlights();
					featureLayer.setHighLight(mapSelectedObject.getId());

					// 定位到要素
					if (featureLayer.getGeometryDrawablesCache().get(
							mapSelectedObject.getId()) == null) {

						IGeometry geometry = (IGeometry) mapSelectedObject
								.getDataRow().getGeometry();
						MapzoneApplication.getInstance().getMainMapControl()
								.getGeoMap().moveTo(geometry);

					} else {

						// 重绘地图
						MapzoneApplication.getInstance().getMainMapControl()
								.getGeoMap().reRedrawUseCache();
					}
				}
			}
		});

		return contentView;
	}

	// 关闭弹出层事件
	MzOnClickListener closePopListner = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			closePopWindow();
		}
	};

	public void closePopWindow() {
		this.dismiss();
	}

	/**
	 * Stays 2 unless a merge runs; onDismiss sends whichever value it holds.
	 */
	private int mergeEventCode = 2;

	// 合并事件
	MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View view) throws Exception {

			// No row picked yet, so the user is prompted and the popup stays open.
			if (selectPosition == -1) {

				Toast.makeText(context, "请选择要合并到哪一项", Toast.LENGTH_SHORT)
						.show();

			} else {

				// Must be set before dismiss(), because dismiss() calls onDismiss, which reads
				// this code.
				mergeEventCode = 1;

				if (selectPosition >= 0) {

					MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);

					// The adapter's list is the same filtered data list, so selectPosition indexes
					// it directly.
					EditToolHelper.executeMerge(
							adapter.getItem(selectPosition),
							MapzoneApplication.getInstance()
									.getMainMapControl());

					// 关闭界面
					MergePopupWindow.this.dismiss();
				}
			}
		}
	};

	public void show() {
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Anchors the popup at the bottom of the window that contains parent.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onDismiss() {

		// 将高亮要素取消
		closePop();

		// 发送编辑事件
		EditEvent event = new EditEvent(mergeEventCode);
		// mergeTo is filled only after a merge; otherwise the event carries just code 2.
		if (mergeEventCode == 1) {
			event.mergeTo = selectPosition;
		}

		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);

		EventBus.getDefault().post(event);
	}

	/**
	 * Does nothing when no row was ever tapped, since nothing was highlighted.
	 */
	private void closePop() {

		if (mapSelectedObject != null) {

			// 将高亮要素清空
			FeatureLayer featureLayer = (FeatureLayer) this.mapSelectedObject
					.getContainer();
			featureLayer.clearHighlights();

			// 重绘地图
			MapzoneApplication.getInstance().getMainMapControl()
					.getGeoMap().reRedrawUseCache();
		}
	}

	/**
	 * 合并列表适配器
	 */
	private class MergeListAdapter extends BaseAdapter {

		private List<MapSelectedObject> selectedObjects;
		private LayoutInflater inflater;

		public MergeListAdapter(List<MapSelectedObject> selectedObjects) {

			this.selectedObjects = selectedObjects;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			if (this.selectedObjects == null) {
				return 0;
			}
			return this.selectedObjects.size();
		}

		@Override
		public MapSelectedObject getItem(int position) {

			// Throws for an index outside the list; callers pass only selectPosition or positions
			// from the ListView.
			return this.selectedObjects.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Reuses recycled rows through their ViewHolder tag, so each call must set every
		 * state-dependent view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 初始化convertView对象
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.editpop_item_layout,
						parent, false);

				// 使用listView，否则高度不对，导致在界面底部不能展示出所有的项
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				// Fixes each row at itemHeight so the rows match the window height computed from
				// itemHeight in the constructor.
				lp.height = itemHeight;
				convertView.setLayoutParams(lp);

				viewHolder = new ViewHolder();

				viewHolder.btnSelect = (Button) convertView
						.findViewById(R.id.editpop_item_select);
				viewHolder.ivArrow = (CheckBox) convertView
						.findViewById(R.id.editpop_item_arrow);

				convertView.setTag(viewHolder);
			} else {

				// 利用缓存
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 获取项
			MapSelectedObject selectedObject = this.selectedObjects
					.get(position);

			// 更新选中状态
			if (selectPosition == position) {
				viewHolder.ivArrow.setChecked(true);
				viewHolder.btnSelect.setVisibility(View.VISIBLE);
				// Only the selected row shows a merge button wired to the merge listener.
				viewHolder.btnSelect.setOnClickListener(onClickListener);
				viewHolder.btnSelect.setText("合并");
			} else {
				// A recycled row may have been the selected one, so its check mark and button are
				// reset.
				viewHolder.ivArrow.setChecked(false);
				viewHolder.btnSelect.setVisibility(View.INVISIBLE);
			}

			viewHolder.ivArrow.setText(selectedObject.toString());

			return convertView;
		}

		/**
		 * Scratch holder reused by each getView call, not state kept per row.
		 */
		ViewHolder viewHolder;

		class ViewHolder {

			private Button btnSelect;
			private CheckBox ivArrow;
		}
	}
}
