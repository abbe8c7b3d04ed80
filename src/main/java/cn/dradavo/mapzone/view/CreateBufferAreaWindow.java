/*
 * Builds a buffer zone around the first selected map object, previews it on the map, and writes it
 * into an editable polygon layer the user picks. The constructor registers a preview overlay and
 * gathers candidate layers, keeping only editable polygon layers whose SRID matches the selected
 * geometry. It then sizes the window and builds the content. Typing in either input field or
 * switching buffer type or mode re-runs createTestBufferArea, which buffers the geometry in a
 * plane coordinate system and draws the result on the overlay. Picking a row reveals a create
 * button whose listener validates input and calls EditToolHelper.executeBufferArea. Dismissing
 * resets the map to select state and removes the overlay.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.EditToolHelper;

import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TestBufferAreaLayer;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateList;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;

// 创建缓冲区
public class CreateBufferAreaWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	/**
	 * Computed once in the constructor from the screen width and passed to setWidth.
	 */
	private int width;
	private int height;
	/**
	 * Pixel margin left on each side of the window on phone-sized screens.
	 */
	private int windowSpace = 2;

	private Activity activity;
	private Context context;
	private View parent;

	private View typeLayout;
	private View areaLayout;
	private View sizeLayout;
	private RadioButton roundTypeButton;
	private RadioButton squareTypeButton;
	private RadioButton bufferSizeButton;
	private RadioButton bufferAreaButton;
	private EditText bufferSizeEdit;
	private EditText bufferAreaEdit;
	private RadioGroup typeGroup;

	private int maxheight; // 弹出框中的最大高度
	/**
	 * Candidate target layers filled by the constructor; the adapter holds this same list, so row
	 * positions index into it.
	 */
	List<FeatureLayer> layers = new ArrayList<FeatureLayer>();

	private float density;
	private int parentHeight;

	private ListView listView;

	/**
	 * Index of the highlighted layer row, or -1 while no row has been tapped; the create listener
	 * refuses to run while it is -1.
	 */
	private int selectPosition = -1;

	private int itemHeight;

	/**
	 * Shared by both the distance and the area fields, so any edit in either one redraws the
	 * preview immediately.
	 */
	private TextWatcher sizeEditChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			createTestBufferArea();

		}
	};

	public CreateBufferAreaWindow(Context context, View parent) {
		// bufferAreaLayer is a field initializer, so it already exists here: field initializers
		// run before the constructor body.
		MapzoneApplication.getInstance().getMainMapControl()
				.addOverlayLayer(bufferAreaLayer);
		this.context = context;
		this.parent = parent;

		this.context = context;
		this.parent = parent;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		itemHeight = Constance.getItemHeight(activity);

		parentHeight = parent.getHeight();
		density = context.getResources().getDisplayMetrics().density;

		Point pt = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(pt);

		// Phone-sized screens use nearly the full width, e.g. 1080 px becomes 1080 - 2*2 = 1076;
		// larger screens use 60%, e.g. 1920 px becomes 1152.
		if (LayoutAdaption.getPhysicsScreenSize(activity) < LayoutAdaption.PHONE_MAX_SCREEN_SIZE) {
			width = pt.x - windowSpace * 2;
		} else {
			width = (int) (pt.x * 0.6);
		}

		maxheight = itemHeight * 3;

		List<FeatureLayer> layerList = MapzoneApplication.getInstance()
				.getGeoMap().getFeatureLayers();
		// Expects at least one selected object on the map; only the first one is used here and in
		// every later geometry lookup.
		IGeometry geo = (IGeometry) MapzoneApplication.getInstance().getGeoMap()
				.getMapSelectedObjects().get(0).getDataRow()
				.getGeometry();
		// A layer qualifies only if it holds polygons, shares the selected geometry's SRID and is
		// editable, so the created buffer needs no reprojection.
		for (FeatureLayer layer : layerList) {
			if (layer.getGeometryType()
					.equals(GeometryType.GeometryTypePolygon)
					&& layer.getCoordinateSystem().getSrid() == geo
							.getCoordinateSystem().getSrid()
					&& layer.isEditable()) {
				layers.add(layer);
			}
		}
		// 设置窗口高度
		height = Math.min((layers.size() + 1) * itemHeight, maxheight);
		this.setWidth(width);
		// Fixed extra pixels for the input area below the list, so 300 becomes 600.
		height += 300;
		this.setHeight(height);
		this.setFocusable(true);// 使窗口能够获取焦点
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable()); // 点击外部消失
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view = createContentView();

		this.setContentView(view);

		this.setOnDismissListener(this);
	}

	/**
	 * Inflates the layout and wires every control to either the selection state or the preview;
	 * each listener can call createTestBufferArea, so all fields must be assigned before the
	 * window is shown.
	 */
	private View createContentView() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.buffer_areapop_layout, null);
		((TextView) contentView.findViewById(R.id.editpop_layout_title))
				.setText("缓冲区设置");
		((ImageButton) contentView.findViewById(R.id.editpop_close))
				.setOnClickListener(closePopListner);
		listView = (ListView) contentView
				.findViewById(R.id.lv_custom_popup_merge);

		adapter = new SelectSplitListAdapter(layers);
		listView.setAdapter(adapter);
		// Redraws the list only when the selection actually changes, which moves the create button
		// to the tapped row.
		listView.setOnItemClickListener(new MzOnItemClickListener() {

			
			public void onItemClick_try(AdapterView<?> parent, View view,
					int position, long id) {
				if (selectPosition != position) {
					selectPosition = position;
					adapter.notifyDataSetChanged();
				}
			}
		});

		bufferSizeEdit = (EditText) contentView
				.findViewById(R.id.edit_buffer_size_edittext);
		// The phone input type brings up a numeric keypad but also allows characters such as '+'
		// or '#', so the parsing below must tolerate failure.
		bufferSizeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		bufferSizeEdit.addTextChangedListener(sizeEditChangeListener);
		bufferAreaEdit = (EditText) contentView
				.findViewById(R.id.edit_buffer_area_edittext);
		bufferAreaEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		bufferAreaEdit.addTextChangedListener(sizeEditChangeListener);
		typeLayout = contentView.findViewById(R.id.edit_buffer_type_layout);
		areaLayout = contentView.findViewById(R.id.edit_buffer_area_layout);
		sizeLayout = contentView.findViewById(R.id.edit_buffer_size_layout);
		squareTypeButton = (RadioButton) contentView
				.findViewById(R.id.buffer_type_square);
		roundTypeButton = (RadioButton) contentView
				.findViewById(R.id.buffer_type_round);
		bufferSizeButton = (RadioButton) contentView
				.findViewById(R.id.edit_buffer_size_button);
		// The distance and area buttons are kept mutually exclusive by these two listeners.
		// setChecked on the partner fires its listener only when the state changes, so the
		// ping-pong stops after one round, though the preview is rebuilt twice.
		bufferSizeButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							bufferAreaButton.setChecked(false);
						else
							bufferAreaButton.setChecked(true);
						createTestBufferArea();
					}
				});
		bufferAreaButton = (RadioButton) contentView
				.findViewById(R.id.edit_buffer_area_button);
		bufferAreaButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							bufferSizeButton.setChecked(false);
						else
							bufferSizeButton.setChecked(true);
						createTestBufferArea();
					}
				});
		typeGroup = (RadioGroup) contentView.findViewById(R.id.buffer_type_group);
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				createTestBufferArea();
			}
		});

		// Must run after all views above are looked up, since it checks and hides them.
		setViewVisibility();

		return contentView;
	}

	/**
	 * Only points and multipoints offer a buffer shape and the area mode; every other geometry
	 * type hides both and keeps whichever mode the layout starts with.
	 */
	private void setViewVisibility() {
		IGeometry geo = (IGeometry) MapzoneApplication.getInstance().getGeoMap()
				.getMapSelectedObjects().get(0).getDataRow()
				.getGeometry();
		if (!geo.getGeometryType().equals(GeometryType.GeometryTypePoint)
				&& !geo.getGeometryType()
						.equals(GeometryType.GeometryTypeMultiPoint)) {
			typeLayout.setVisibility(View.GONE);
			areaLayout.setVisibility(View.GONE);
		} else {
			typeLayout.setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
			// Configuration flags are applied in order, so later checks win: with both shapes
			// disabled, round ends checked and the shape row is hidden. With both area and
			// distance disabled, the area mode ends checked.
			if (!APPConfiguration.BufferArea.isBufferRound) {
				roundTypeButton.setVisibility(View.GONE);
				squareTypeButton.setChecked(true);
			}
			if(!APPConfiguration.BufferArea.isBufferSquare) {
				squareTypeButton.setVisibility(View.GONE);
				roundTypeButton.setChecked(true);
			}
			if(!APPConfiguration.BufferArea.isBufferRound && !APPConfiguration.BufferArea.isBufferSquare) {
				typeLayout.setVisibility(View.GONE);
				roundTypeButton.setChecked(true);
			}
			if(!APPConfiguration.BufferArea.isBufferArea) {
				areaLayout.setVisibility(View.GONE);
				bufferSizeButton.setChecked(true);
			}
			if(!APPConfiguration.BufferArea.isBufferSize) {
				sizeLayout.setVisibility(View.GONE);
				bufferAreaButton.setChecked(true);
			}
		}
	}

	/**
	 * 判断选中的图层是否被锁定
	 * 
	 * @return
	 */
	private boolean isLayerLocked(String tableName) {
		MZLog.MZStabilityLog("");
		Table table = DataManager.getInstance().getTable(tableName);
		Struct structinfo = table == null ? null
				: table.getStructInfo();
		// A layer counts as locked when its structure has a non-empty lock value other than "0"; a
		// missing table or structure counts as unlocked.
		if (structinfo != null
				&& !TextUtils.isEmpty(structinfo.getIsDataClockValue())
				&& !structinfo.getIsDataClockValue().equals("0")) {

			// Looks the layer's display name up again by table name so the warning dialog can show
			// it.
			String name = MapzoneApplication.getInstance().getGeoMap()
					.getFeatureLayerByTableName(tableName).getName();
			AlertDialogs.getInstance().showCustomViewDialog(activity,
					Constances.app_name, "“" + name + "”图层被锁定，无法编辑");
			return true;
		}
		return false;
	}

	
	/**
	 * Runs on every dismissal, whether from the close button or from elsewhere, so the preview
	 * overlay is always detached and the map redrawn without it.
	 */
	public void onDismiss() {
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
		MapzoneApplication.getInstance().getMainMapControl()
				.removeOverlayLayer(bufferAreaLayer);
		// 刷新地图
		MapzoneApplication.getInstance().getMainMapControl().refreshAll();

	}

	MzOnClickListener closePopListner = new MzOnClickListener() {
		
		public void onClick_try(View v) throws Exception {
			closePopWindow();
		}
	};

	/**
	 * 关闭PopWindow
	 */
	public void closePopWindow() {
		this.dismiss();
	}

	public void show() {
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Anchored to the bottom of the parent view, 10 px up from the edge.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 10);
	}

	//私有类
	private class SelectSplitListAdapter extends BaseAdapter {

		/**
		 * The same list object as the outer layers field, not a copy.
		 */
		private List<FeatureLayer> data;

		private LayoutInflater inflater;

		public SelectSplitListAdapter(List<FeatureLayer> data) {

			this.data = data;
			inflater = LayoutInflater.from(context);
		}

		
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		
		public FeatureLayer getItem(int position) {
			return data.get(position);
		}

		
		/**
		 * Every row reports id 0; rows are told apart only by position.
		 */
		public long getItemId(int position) {
			return 0;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Standard view-holder reuse: views are inflated and looked up once, then recycled
			// through the tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.editpop_item_layout,
						parent, false);
				holder = new ViewHolder();
				holder.btnSelect = (Button) convertView
						.findViewById(R.id.editpop_item_select);
				holder.ivArrow = (CheckBox) convertView
						.findViewById(R.id.editpop_item_arrow);
				convertView.setTag(holder);

				// 动态设置高度
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				// The row height is forced to itemHeight only when a row is first inflated;
				// recycled rows keep it, which keeps the window height estimate in the constructor
				// accurate.
				params.height = itemHeight;
				convertView.setLayoutParams(params);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FeatureLayer layer = data.get(position);

			// Both branches must set the button and checkbox state because views are recycled;
			// otherwise a reused row could keep the previous selection's visible button.
			if (selectPosition == position) {
				holder.ivArrow.setChecked(true);
				holder.btnSelect.setVisibility(View.VISIBLE);
				holder.btnSelect.setOnClickListener(onClickListener);
				holder.btnSelect.setText("创建");
			} else {
				holder.ivArrow.setChecked(false);
				holder.btnSelect.setVisibility(View.INVISIBLE);
			}
			holder.ivArrow.setText(layer.getName());

			return convertView;
		}

		class ViewHolder {
			private Button btnSelect;
			private CheckBox ivArrow;
		}
	}

	private SelectSplitListAdapter adapter;

	/**
	 * Validates the same inputs as the preview, but reports problems with a toast instead of
	 * ignoring them, then creates the buffer in the selected layer.
	 */
	MzOnClickListener onClickListener = new MzOnClickListener() {

		
		public void onClick_try(View v) throws Exception {
			double bufferSize = 0;// 缓冲距离
			if (bufferSizeButton.isChecked()) {
				String bufferSizeText = bufferSizeEdit.getText().toString();
				if (TextUtils.isEmpty(bufferSizeText)) {
					Toast.makeText(context, "请输入缓冲距离", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				try {
					bufferSize = Double.parseDouble(bufferSizeText);
				} catch (Exception e) {
					Toast.makeText(context, "缓冲距离输入错误", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} else {
				String bufferAreaText = bufferAreaEdit.getText().toString();
				if (TextUtils.isEmpty(bufferAreaText)) {
					Toast.makeText(context, "请输入缓冲面积", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				try {
					double area = Double.parseDouble(bufferAreaText);
					if (squareTypeButton.isChecked()) {
						// A square buffer's cap extends the distance on every side, so the
						// distance is half the side: area 400 gives side 20 and distance 10.
						bufferSize = Math.sqrt(area) / 2;
					} else {
						// A round buffer is a circle of radius r with area πr², so r = √(area/π):
						// area 314.16 gives about 10.
						bufferSize = Math.sqrt(area / Math.PI);
					}
				} catch (Exception e) {
					Toast.makeText(context, "缓冲距离输入错误", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			if (selectPosition == -1) {
				Toast.makeText(context, "请选择创建到哪一个图层", Toast.LENGTH_SHORT)
						.show();
			} else if (selectPosition >= 0) {
				// A locked layer shows its own dialog inside isLayerLocked, so this only needs to
				// stop.
				if (isLayerLocked(adapter.getItem(selectPosition)
						.getFeatureClass().getName())) {
					return;
				}
				// These match the JTS end cap codes (1 round, 3 square); the line override to flat
				// caps is applied only in the preview.
				int type = squareTypeButton.isChecked() ? 3 : 1;
				// The map is returned to select state before the edit helper runs, whatever the
				// result.
				MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
				boolean result = EditToolHelper.executeBufferArea(activity,
						adapter.getItem(selectPosition), MapzoneApplication.getInstance()
								.getMainMapControl(), bufferSize, type);
				String resultStr = result ? "创建成功!" : "创建失败!";
				// The window stays open after creation, so the user can create into another layer
				// or change the size.
				AlertDialogs.getInstance().showCustomViewDialog(context, resultStr);
			}

		}
	};
	
	/**
	 * Overlay that shows the preview polygon; added in the constructor and removed in onDismiss.
	 */
	private TestBufferAreaLayer bufferAreaLayer = new TestBufferAreaLayer(
			MapzoneApplication.getInstance().getMainMapControl());
	/**
	 * Rebuilds the preview from the first selected geometry. It uses only the first part of a
	 * multi-geometry and only the exterior ring of a polygon. For geographic data, it moves
	 * coordinates into a 3-degree plane zone chosen from the first point's x, buffers there in
	 * plane units, and moves the result back.
	 */
	public void createTestBufferArea() {
		IGeometry geo = (IGeometry) MapzoneApplication.getInstance().getGeoMap()
				.getMapSelectedObjects().get(0).getDataRow()
				.getGeometry();
		Geometry geometry = null;
		GeometryFactory gf = new GeometryFactory();
		GeoTransformer transformer = null;
		if (geo instanceof GeoMultiPolygon || geo instanceof GeoPolygon) {
			mzRing exteriorRing;
			if (geo instanceof GeoMultiPolygon) {
				GeoMultiPolygon multiPolygon = (GeoMultiPolygon) geo;
				exteriorRing = multiPolygon.getPolygon(0).GetExteriorRing();
			} else {
				GeoPolygon polygon = (GeoPolygon) geo;
				exteriorRing = polygon.GetExteriorRing();
			}
			// The plane system is chosen from the x of the ring's first point, so the whole ring
			// is projected into that single zone.
			CoordinateSystem planeCoordinaSystem = CoordinateSystem
					.getPlaneCoordinaSystem(geo.getCoordinateSystem(), exteriorRing.GetPoint(0)
							.getX(), ZoneType.ZoneType3, true);
			GeoTransformer geoTransformer = CoordinateSystem.getTransformer(
					geo.getCoordinateSystem(), planeCoordinaSystem);
			// The reverse transformer is kept outside the branch because the result rings are
			// converted back to the source system at the end.
			transformer = CoordinateSystem.getTransformer(planeCoordinaSystem,
					geo.getCoordinateSystem());
			Coordinate[] coordinates = new Coordinate[exteriorRing
					.getPointCount()];
			for (int i = 0; i < exteriorRing.getPointCount(); i++) {
				mzPoint point = exteriorRing.GetPoint(i);
				double[] xy = new double[] { point.getX(), point.getY() };
				// Projected systems are already planar and keep their coordinates as they are;
				// only geographic coordinates are transformed into the plane system.
				if (!geo.getCoordinateSystem().isProjectCoordinateSystem()) {
					geoTransformer.transform(xy);
				}
				coordinates[i] = new Coordinate(xy[0], xy[1]);
			}
			// the ring's points may leave its closing point implicit (as a drawn polygon's do)
			CoordinateList closed = new CoordinateList(coordinates);
			closed.closeRing();
			// JTS requires a polygon shell to be closed, which closeRing guarantees by appending
			// the first coordinate only when it differs from the last.
			geometry = gf.createPolygon(closed.toCoordinateArray());
		} else if (geo instanceof GeoLine || geo instanceof GeoMultiLine) {
			GeoLine geoLine;
			if (geo instanceof GeoMultiLine) {
				geoLine = ((GeoMultiLine) geo).getGeoLine(0);
			} else {
				geoLine = (GeoLine) geo;
			}
			CoordinateSystem planeCoordinaSystem = CoordinateSystem
					.getPlaneCoordinaSystem(geo.getCoordinateSystem(), geoLine
							.getPoint(0).getX(),
							ZoneType.ZoneType3, true);
			GeoTransformer geoTransformer = CoordinateSystem.getTransformer(
					geo.getCoordinateSystem(), planeCoordinaSystem);
			transformer = CoordinateSystem.getTransformer(planeCoordinaSystem,
					geo.getCoordinateSystem());
			Coordinate[] coordinates = new Coordinate[geoLine.getPointCount()];
			for (int i = 0; i < geoLine.getPointCount(); i++) {
				double[] xy = new double[] {
						geoLine.getPoint(i).getX(),
						geoLine.getPoint(i).getY() };
				if (!geo.getCoordinateSystem().isProjectCoordinateSystem()) {
					geoTransformer.transform(xy);
				}
				coordinates[i] = new Coordinate(xy[0], xy[1]);
			}
			// Only the first line of a multiline is buffered, so other parts get no preview.
			geometry = gf.createLineString(coordinates);
		} else if (geo instanceof GeoPoint || geo instanceof GeoMultiPoint) {
			GeoPoint point;
			if (geo instanceof GeoMultiPoint) {
				point = ((GeoMultiPoint) geo).getGeoPoint(0);
			} else {
				point = (GeoPoint) geo;
			}
			CoordinateSystem planeCoordinaSystem = CoordinateSystem
					.getPlaneCoordinaSystem(geo.getCoordinateSystem(), point.getX(),
							ZoneType.ZoneType3, true);
			GeoTransformer geoTransformer = CoordinateSystem.getTransformer(
					geo.getCoordinateSystem(), planeCoordinaSystem);
			transformer = CoordinateSystem.getTransformer(planeCoordinaSystem,
					geo.getCoordinateSystem());
			double[] xy = new double[] { point.getX(), point.getY() };
			if (!geo.getCoordinateSystem().isProjectCoordinateSystem()) {
				geoTransformer.transform(xy);
			}
			// Only the first point of a multipoint is buffered.
			geometry = gf.createPoint(new Coordinate(xy[0], xy[1]));
		}

		double bufferSize = 0;// 缓冲距离
		// Same input handling as the create listener, but any empty or unparsable input returns
		// silently, leaving the previously drawn preview on the overlay.
		if (bufferSizeButton.isChecked()) {
			String bufferSizeText = bufferSizeEdit.getText().toString();

			if (TextUtils.isEmpty(bufferSizeText)) {
				return;
			}
			try {
				bufferSize = Double.parseDouble(bufferSizeText);
			} catch (Exception e) {
				return;
			}
		} else {
			String bufferAreaText = bufferAreaEdit.getText().toString();
			if (TextUtils.isEmpty(bufferAreaText)) {
				return;
			}

			try {
				double area = Double.parseDouble(bufferAreaText);
				if (squareTypeButton.isChecked()) {
					bufferSize = Math.sqrt(area) / 2;
				} else {
					bufferSize = Math.sqrt(area / Math.PI);
				}
			} catch (Exception e) {
				return;
			}
		}

		// Non-point geometries hide the shape choice, so this reads whatever state the shape
		// buttons were given by the layout.
		int type = squareTypeButton.isChecked() ? 3 : 1;

		BufferParameters bufferParameters = new BufferParameters();
		if (geo instanceof GeoLine || geo instanceof GeoMultiLine) {
			// Join style 2 is the JTS mitre join, which keeps sharp corners where line segments
			// meet.
			bufferParameters.setJoinStyle(2);
			type = 2;// 线的缓冲区使用平头端点
		}
		bufferParameters.setEndCapStyle(type);// 1圆头 2平头 3方头
		// The distance is in plane-system units for geographic data and in the layer's own units
		// for projected data.
		geometry = new BufferOp(geometry, bufferParameters)
				.getResultGeometry(bufferSize);

		mzPolygon polygon = new mzPolygon();

		// Each ring of each polygon part of the result (exterior first, then its holes) becomes
		// its own ring.
		for (int n = 0; n < geometry.getNumGeometries(); n++) {
			// A JTS buffer result is a Polygon or a MultiPolygon, so each part can be cast to
			// Polygon.
			Polygon part = (Polygon) geometry.getGeometryN(n);
			for (int r = 0; r <= part.getNumInteriorRing(); r++) {
				Coordinate[] coordinates = (r == 0 ? part.getExteriorRing() : part.getInteriorRingN(r - 1))
						.getCoordinates();
				mzRing ring = new mzRing();
				for (int i = 0; i < coordinates.length; i++) {
					double[] xy = new double[] { coordinates[i].x, coordinates[i].y };
					if (!geo.getCoordinateSystem().isProjectCoordinateSystem()) {
						// Converts each result coordinate back from the plane zone, mirroring the
						// forward transform done above.
						transformer.transform(xy);
					}
					ring.AddPoint(xy[0], xy[1]);
				}
				ring.setSrid(geo.getCoordinateSystem().getSrid());
				polygon.AddRing(ring);
			}
		}
		polygon.setSrid(geo.getCoordinateSystem().getSrid());
		// The bounds are recomputed only after all rings are added, so they cover every part of
		// the buffer.
		polygon.ReCalBound();

		GeoPolygon geoPolygon = new GeoPolygon(geo.getCoordinateSystem(), polygon);
		// Replaces the overlay's geometry; refreshAll below is needed for the change to appear on
		// the map.
		bufferAreaLayer.setSelectGeometry(geoPolygon);

		MapzoneApplication.getInstance().getMainMapControl().refreshAll();
	}

}
