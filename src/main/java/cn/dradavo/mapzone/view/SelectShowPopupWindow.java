/*
 * A bottom-right PopupWindow that lists the features currently selected on the map. Tapping a row
 * highlights that feature on its FeatureLayer. The map then either moves to the feature's geometry
 * or redraws from cache. A row's button closes the window and passes the object to the registered
 * IOpenDetailedListen. show() registers the window as a selection-change listener and pushes it
 * onto the application stack. onDismiss reverses both steps and clears the highlight.
 * onSelectionChanged swaps in the map's current selection and refreshes the list.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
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

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * listViews 显示选择要素的属性
 */
public class SelectShowPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, IGeoMapListener {

	private ListView listView;
	private View parent;
	private Context context;
	private int parentHeight;
	private float density;
	private int position;
	private int selectPosition = -1;
	private int height;

	private List<MapSelectedObject> data;
	private SelectListAdapter adapter;
	private int width;
	private int maxheight;
	private int itemHeight;
	private int windowSpace = 2;

	public void setOpenDetaileListen(IOpenDetailedListen openDetaileListen) {
		this.openDetaileListen = openDetaileListen;
	}

	private IOpenDetailedListen openDetaileListen;

	public SelectShowPopupWindow(Context context, View parent, ArrayList<MapSelectedObject> mapSelectedObjects) {
		this.context = context;
		this.parent = parent;
		this.parentHeight = parent.getHeight();
		Activity activity = (Activity) context;
		// Height of one list row in pixels; it drives both the window height and each row's layout
		// height.
		itemHeight = Constance.getItemHeight(activity);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		data = mapSelectedObjects;

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point point = new Point();

		display.getSize(point);
		// The window is as wide as the default display in pixels.
		this.width = point.x;
		maxheight = itemHeight * 5;

		// The height allows one row per object plus 1.5 extra rows, capped at five rows. With
		// itemHeight 100, two objects give 350 px, while four objects give 550 px, capped to 500.
		height = Math.min((int) ((mapSelectedObjects.size() + 1.5) * itemHeight), maxheight);

		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());
		// Replaces the BitmapDrawable set on the line above, so the ColorDrawable is the
		// background in effect.
		setBackgroundDrawable(new ColorDrawable());
		setContentView(createContentView());

		// The window is its own dismiss listener, so the cleanup in onDismiss runs however it is
		// closed.
		setOnDismissListener(this);

	}

	private View createContentView() {

		View contentView = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
		// 新建弹窗上的标头，然后绑定关闭事件
		TextView tvTitle = (TextView) contentView.findViewById(R.id.editpop_layout_title);
		tvTitle.setText("属  性");
		ImageButton close = (ImageButton) contentView.findViewById(R.id.editpop_close);

		close.setOnClickListener(closePopListner);

		listView = (ListView) contentView.findViewById(R.id.lv_custom_popup_merge);
		adapter = new SelectListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new MzOnItemClickListener() {

			@Override
			public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the current data list, which onSelectionChanged may have replaced
				// since the window opened.
				selectedObject = data.get(position);
				selectionId = selectedObject.getId();
				// The previous object's layer is cleared first, so a highlight left on a different
				// layer does not persist.
				if (selectedLastObject != null) {
					FeatureLayer fea = (FeatureLayer) selectedLastObject.getContainer();
					fea.clearHighlights();
				}
				// selectPosition is only ever -1 in this class, so every tap reaches this branch.
				if (selectPosition != position) {
					FeatureLayer layer = (FeatureLayer) selectedObject.getContainer();
					layer.clearHighlights();
					layer.setHighLight(selectionId);
					// A feature with no cached drawable is brought into view by moving the map to
					// its geometry; a cached one needs only a redraw from cache to show the new
					// highlight.
					if (layer.getGeometryDrawablesCache().get(selectionId) == null) {
						IGeometry geometry = (IGeometry) selectedObject.getDataRow().getGeometry();
						MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
						mapControl.getGeoMap().moveTo(geometry);
					} else {
						MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
					}

					selectedLastObject = selectedObject;
					// The refresh re-runs getView, which checks the matching row and restores its
					// highlight.
					adapter.notifyDataSetChanged();
				}
			}
		});

		return contentView;
	}

	MzOnClickListener closePopListner = new MzOnClickListener() {

		@Override
		public void onClick_try(View v) throws Exception {
			closePopWindow();
		}
	};

	private void closePopWindow() {
		// dismiss() then triggers onDismiss, which removes the window from the stack again and
		// also unregisters the selection listener.
		MapzoneApplication.getInstance().removeStack(this);
		dismiss();
	}

	public void setSelectPosition(String selectionId) {
		// Stores the id only; the checked row and the highlight still follow selectedObject.
		this.selectionId = selectionId;
	}

	/**
	 * 显示popupWindow
	 */
	public void show() {
		// Pairs with the removal in onDismiss, so the window listens for selection changes only
		// while it is shown.
		MapzoneApplication.getInstance().getGeoMap().addSelectionChangedListener(this);
		MapzoneApplication.getInstance().addStack(this);
		selectEventCode = -1;
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	/**
	 * popupWindow消失时，回调函数
	 */
	@Override
	public void onDismiss() {
		// Runs on any dismissal: it stops listening, leaves the application stack and clears the
		// selected object's highlight.
		MapzoneApplication.getInstance().getGeoMap().removeSelectionChangedListener(this);
		MapzoneApplication.getInstance().removeStack(this);
		closePop();
	}

	private void closePop() {
		// Nothing to clear if no row was ever tapped.
		if (selectedObject != null) {
			FeatureLayer layer = (FeatureLayer) selectedObject.getContainer();
			layer.clearHighlights();
			MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
		}
	}

	private String selectionId;
	private MapSelectedObject selectedObject;
	private MapSelectedObject selectedLastObject;
	/**
	 * 选中事件标记
	 */
	private int selectEventCode = -1;

	@Override
	public void onSelectionChanged() {
		List<MapSelectedObject> data = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects();
		// The local variable shadows the field; the assignment makes the adapter read the map's
		// current selection.
		this.data = data;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTransformChanged() {

	}

	@Override
	public void onTransformFinish() {

	}

	/**
	 * ListView 适配器
	 */
	class SelectListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SelectListAdapter() {
			inflater = LayoutInflater.from(context);
		}

		private class ViewHolder {
			private CheckBox ivArrow;
			private Button btnSelect;
		}

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public MapSelectedObject getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
				// new出ViewHolder对象，然后给对象的属性赋值
				holder = new ViewHolder();
				holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
				holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
				// A focusable button inside a row would take item clicks away from the ListView,
				// so row taps would no longer reach the item listener.
				holder.btnSelect.setFocusable(false);
				holder.btnSelect.setOnClickListener(new MzOnClickListener() {

					@Override
					public void onClick_try(View v) throws Exception {
						closePopWindow();
						// The tag is rewritten on every bind, so a recycled row reports the
						// position it currently shows.
						int position = (int) v.getTag();
						MapSelectedObject obj = getItem(position);
						if (openDetaileListen != null) {
							openDetaileListen.openDetailed(obj);
						}
					}
				});
				// 将ViewHolder对象标记到convertView
				convertView.setTag(holder);
				// 设置LayoutParams
				AbsListView.LayoutParams listParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
				listParams.height = itemHeight;
				convertView.setLayoutParams(listParams);

			} else {
				// 已经生成了convertView，直接从中获得ViewHolder对象来使用
				holder = (ViewHolder) convertView.getTag();
			}

			holder.btnSelect.setTag(position);

			MapSelectedObject obj = getItem(position);
			holder.ivArrow.setText(obj.toString());

			if (selectedObject != null) {
				if (obj != null) {
					// Rows are matched by item name rather than by object identity, so the check
					// survives onSelectionChanged replacing the list with new objects, and every
					// row sharing that name is checked.
					if (obj.getItemName().equals(selectedObject.getItemName())) {
						FeatureLayer layer = (FeatureLayer) obj.getContainer();
						layer.setHighLight(obj.getId());// 因为上面高亮被清空了这里再重新设置回来
						holder.ivArrow.setChecked(true);
					} else {
						holder.ivArrow.setChecked(false);
					}
				} else {
					holder.ivArrow.setChecked(false);
				}
			} else {
				holder.ivArrow.setChecked(false);
			}

			return convertView;
		}

	}

	// 打开要素详情的回调接口

	public interface IOpenDetailedListen {

		/**
		 * 点击查看详情时回调，传回对应的选中对象
		 */
		public void openDetailed(MapSelectedObject obj);
	}

}
