/*
 * Provides a panel for entering a map coordinate in one of three forms: degrees-minutes-seconds,
 * decimal degrees, or planar X/Y. The tabs switch the visible input panel and its underline, and
 * set showType. getPointByShowType reads showType to parse the matching fields into a GeoPoint,
 * check its range and save the accepted text to MapzoneConfig, which initDate reads back into the
 * fields on the next creation. The locate button centres the map on the point and shows a marker
 * whose type a delayed handler message changes one second later. The add-point button passes the
 * point to the SketchTool given through setSketchTool. Closing by button or back key posts a
 * ToolCloseEvent, leaves the application stack, ends map editing and removes the fragment.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.event.ToolCloseEvent;
import cn.dradavo.mapzone.wiget.TextIconLinearlayout;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

/**
 * Lifecycle work is done in the _try overrides; onCreateView_try must complete before any click is
 * handled, because the handlers use fields it fills.
 */
public class CollectCoordinateFragment extends MzTryFragment {

	private Context context;
	private View parentView;
	private LinearLayout ll_coordinate_loacation_dfm;
	private TextView coordinate_location_dfm;
	private EditText et_coordinate_loacation_dfm_jd;
	private EditText et_coordinate_loacation_dfm_jf;
	private EditText et_coordinate_loacation_dfm_jm;
	private EditText et_coordinate_loacation_dfm_wd;
	private EditText et_coordinate_loacation_dfm_wf;
	private EditText et_coordinate_loacation_dfm_wm;
	private LinearLayout ll_coordinate_loacation_d;
	private TextView coordinate_location_d;
	private EditText et_coordinate_loacation_d_j;
	private EditText et_coordinate_loacation_d_w;
	private LinearLayout ll_coordinate_loacation_surface;
	private TextView coordinate_location_surface;
	private EditText et_coordinate_loacation_surface_x;
	private EditText et_coordinate_loacation_surface_y;
	/**
	 * Pixel height of the bar_line dimension, set in initDate; underlines are three times this
	 * tall, so it must be set before getSelectLine runs.
	 */
	private int lineSize;
	/**
	 * 1 = degrees-minutes-seconds, 2 = decimal degrees, 3 = planar X/Y; it starts at 1 to match
	 * the panel initDate underlines first.
	 */
	private int showType = 1;
	/**
	 * Fetched in initDate; coordinateLocation and the delayed handler both dereference it.
	 */
	private MapControl mainMapControl;
	/**
	 * May be null, in which case add-point still parses and saves the input but adds nothing.
	 */
	private SketchTool sketchTool;

	// 定位点击状态（0 或 1 交替）
	private int clickNUm;
	// 定位第一次点击时间
	private long firstTime;
	// 定位第二次点击时间
	private long secondTime;

	/**
	 * Every branch is a separate if on the clicked id, so one listener serves the tabs, the
	 * locate, add-point and close buttons.
	 */
	private MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View view) throws Exception {

			final int id = view.getId();

			// Each tab shows its own panel, moves the underline and records the mode the next
			// parse will use.
			if (id == R.id.coordinate_collect_dfm) {
				setInputViewVisible(ll_coordinate_loacation_dfm);
				setSelectLine(coordinate_location_dfm);
				showType = 1;
			}
			if (id == R.id.coordinate_collect_d) {
				setInputViewVisible(ll_coordinate_loacation_d);
				setSelectLine(coordinate_location_d);
				showType = 2;
			}
			if (id == R.id.coordinate_collect_surface) {
				setInputViewVisible(ll_coordinate_loacation_surface);
				setSelectLine(coordinate_location_surface);
				showType = 3;
			}
			// clickNUm alternates between 0 and 1, and each click stamps its own slot and compares
			// it with the other. Example: with secondTime 0, a click at t=10000 passes and sets
			// clickNUm=1; a click at 10800 sets secondTime=10800, the gap of 800 is under 1500, so
			// it returns; a click at 12000 passes with a gap of 2000 and sets clickNUm=0. A
			// rejected click still overwrites its timestamp.
			if (id == R.id.bt_location_collect_cll) {

				// 计算两次点击间隔时间，防止重复点击
				if (clickNUm == 0) {
					firstTime = System.currentTimeMillis();
					long diffTime = firstTime - secondTime;
					if (Math.abs(diffTime) < 1500) {
						return;
					}
					GeoPoint location = getPointByShowType(showType);
					// Null means the input was rejected and a toast may already be shown; clickNUm
					// is left unchanged, so the next click reuses the same slot.
					if (location == null) {
						return;
					}
					coordinateLocation(location);
					clickNUm = 1;

				} else if (clickNUm == 1) {
					secondTime = System.currentTimeMillis();
					long diffTime = secondTime - firstTime;
					if (Math.abs(diffTime) < 1500) {
						return;
					}
					GeoPoint location = getPointByShowType(showType);
					if (location == null) {
						return;
					}
					coordinateLocation(location);
					clickNUm = 0;
				}

			}
			if (id == R.id.bt_addpoint_collect_cll) {

				// A successful parse here also saves the field text to MapzoneConfig, the same as
				// the locate button.
				GeoPoint geoPoint = getPointByShowType(showType);
				if (geoPoint == null) {
					return;
				}
				if (sketchTool != null) {
					sketchTool.onXYPointInput(geoPoint);
				}
			}
			if (id == R.id.collect_coordinate_closepop) {

				closeCoordinateLocationToolFragment();
			}
		}
	};

	private int clickLocation = 1;

	@Override
	public void onCreate_try(Bundle savedInstanceState) {

		super.onCreate_try(savedInstanceState);

		// Cached for initDate and getVerticalLine.
		context = getContext();

		// Paired with removeStack in closeCoordinateLocationToolFragment.
		MapzoneApplication.getInstance().addStack(this);
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.collect_coordinate_layout, container, false);

		// initView fills the fields that initDate and registMainBottons dereference, so this order
		// must hold.
		initView(parentView);

		MZLog.MZStabilityLog("CollectCoordinateFragment，执行坐标录入经纬度");

		initDate();

		registMainBottons();

		return parentView;
	}

	/**
	 * Looks up every input view and routes all clickable views to onClickListener; it returns the
	 * same view it was given.
	 */
	private View initView(View view) {

		// 顶部切换方式
		coordinate_location_dfm = view.findViewById(R.id.coordinate_collect_dfm);
		coordinate_location_d = view.findViewById(R.id.coordinate_collect_d);
		coordinate_location_surface = view.findViewById(R.id.coordinate_collect_surface);
		coordinate_location_dfm.setOnClickListener(onClickListener);
		coordinate_location_d.setOnClickListener(onClickListener);
		coordinate_location_surface.setOnClickListener(onClickListener);

		// 各输入方式布局
		ll_coordinate_loacation_dfm = view.findViewById(R.id.ll_coordinate_collect_dfm);
		ll_coordinate_loacation_d = view.findViewById(R.id.ll_coordinate_collect_d);
		ll_coordinate_loacation_surface = view.findViewById(R.id.ll_coordinate_collect_surface);

		// 度分秒输入框
		et_coordinate_loacation_dfm_jd = view.findViewById(R.id.et_coordinate_collect_dfm_jd);
		et_coordinate_loacation_dfm_jf = view.findViewById(R.id.et_coordinate_collect_dfm_jf);
		et_coordinate_loacation_dfm_jm = view.findViewById(R.id.et_coordinate_collect_dfm_jm);

		et_coordinate_loacation_dfm_wd = view.findViewById(R.id.et_coordinate_collect_dfm_wd);
		et_coordinate_loacation_dfm_wf = view.findViewById(R.id.et_coordinate_collect_dfm_wf);
		et_coordinate_loacation_dfm_wm = view.findViewById(R.id.et_coordinate_collect_dfm_wm);

		// 度输入框
		et_coordinate_loacation_d_j = view.findViewById(R.id.et_coordinate_collect_d_j);
		et_coordinate_loacation_d_w = view.findViewById(R.id.et_coordinate_collect_d_w);

		// 平面坐标
		et_coordinate_loacation_surface_x = view.findViewById(R.id.et_coordinate_collect_surface_x);
		et_coordinate_loacation_surface_y = view.findViewById(R.id.et_coordinate_collect_surface_y);

		// 关闭按钮
		ImageButton bt_closeButton = view.findViewById(R.id.collect_coordinate_closepop);
		bt_closeButton.setOnClickListener(onClickListener);

		// 定位按钮
		TextIconLinearlayout location_button = view.findViewById(R.id.bt_location_collect_cll);

		// 添加点位按钮
		TextIconLinearlayout addpoint_button = view.findViewById(R.id.bt_addpoint_collect_cll);

		location_button.setOnClickListener(onClickListener);
		addpoint_button.setOnClickListener(onClickListener);

		return view;
	}

	private void initDate() {

		mainMapControl = MapzoneApplication.getInstance().getMainMapControl();

		// getDimension returns float pixels, which the cast truncates.
		lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);

		// A measure with spec 0 is unspecified, so the tab reports its natural width before
		// layout; getWidth would still be 0 here.
		coordinate_location_dfm.measure(0, 0);

		coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getMeasuredWidth()));

		// Restores the last accepted input. Each key holds comma-joined fields in the order
		// getPointByShowType writes them, and a value is applied only when the field count matches
		// exactly.
		String COORDINATELOCATIONDFM = MapzoneConfig.getInstance().getString("COORDINATELOCATIONDFM");

		String[] arrayDFM = COORDINATELOCATIONDFM.split(",");

		if (arrayDFM != null) {

			// The order jd, jf, jm, wd, wf, wm matches the string written when a
			// degrees-minutes-seconds point is accepted.
			if (arrayDFM.length == 6) {
				et_coordinate_loacation_dfm_jd.setText(arrayDFM[0]);
				et_coordinate_loacation_dfm_jf.setText(arrayDFM[1]);
				et_coordinate_loacation_dfm_jm.setText(arrayDFM[2]);
				et_coordinate_loacation_dfm_wd.setText(arrayDFM[3]);
				et_coordinate_loacation_dfm_wf.setText(arrayDFM[4]);
				et_coordinate_loacation_dfm_wm.setText(arrayDFM[5]);
			}
		}

		String COORDINATELOCATIOND = MapzoneConfig.getInstance().getString("COORDINATELOCATIOND");

		String[] arrayD = COORDINATELOCATIOND.split(",");

		if (arrayD != null) {

			if (arrayD.length == 2) {

				et_coordinate_loacation_d_j.setText(arrayD[0]);
				et_coordinate_loacation_d_w.setText(arrayD[1]);
			}
		}

		String COORDINATELOCATIONSURFACE = MapzoneConfig.getInstance().getString("COORDINATELOCATIONSURFACE");

		String[] arraySurface = COORDINATELOCATIONSURFACE.split(",");

		if (arraySurface != null) {

			if (arraySurface.length == 2) {

				et_coordinate_loacation_surface_x.setText(arraySurface[0]);
				et_coordinate_loacation_surface_y.setText(arraySurface[1]);
			}
		}

	}

	/**
	 * Called by the host before add-point is used; without it, add-point has no target.
	 */
	public void setSketchTool(SketchTool sketchTool) {

		this.sketchTool = sketchTool;
	}

	/**
	 * Posts the close event with code 8, leaves the application stack and ends map editing, then
	 * removes the fragment. commitAllowingStateLoss lets the removal go through even after the
	 * host state has been saved; the null check covers a detached fragment.
	 */
	private void closeCoordinateLocationToolFragment() {

		EventBus.getDefault().post(new ToolCloseEvent(8));

		MapzoneApplication.getInstance().removeStack(this);

		MapzoneApplication.getInstance().getMainMapControl().setInEditing(false);

		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(CollectCoordinateFragment.this).commitAllowingStateLoss();
		}
	}

	/**
	 * 设置可见的编辑布局
	 */
	private void setInputViewVisible(LinearLayout view) {

		// All three panels are hidden first, so exactly one ends up visible; any argument other
		// than the first two panels shows the planar panel.
		ll_coordinate_loacation_dfm.setVisibility(View.GONE);
		ll_coordinate_loacation_d.setVisibility(View.GONE);
		ll_coordinate_loacation_surface.setVisibility(View.GONE);

		if (view == ll_coordinate_loacation_dfm) {

			ll_coordinate_loacation_dfm.setVisibility(View.VISIBLE);

		} else if (view == ll_coordinate_loacation_d) {

			ll_coordinate_loacation_d.setVisibility(View.VISIBLE);

		} else {

			ll_coordinate_loacation_surface.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置底部选中线条
	 */
	private void setSelectLine(TextView clickView) {

		// Clears every underline before drawing one, so only the clicked tab keeps a bottom
		// drawable. All three underlines take the width of the degrees-minutes-seconds tab.
		coordinate_location_dfm.setCompoundDrawables(null, null, null, null);
		coordinate_location_d.setCompoundDrawables(null, null, null, null);
		coordinate_location_surface.setCompoundDrawables(null, null, null, null);

		if (clickView == coordinate_location_dfm) {

			coordinate_location_dfm.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));

		} else if (clickView == coordinate_location_d) {

			coordinate_location_d.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));

		} else {

			coordinate_location_surface.setCompoundDrawables(null, null, null, getSelectLine(coordinate_location_dfm.getWidth()));
		}
	}

	/**
	 * 获得蓝色线条
	 */
	private Drawable getSelectLine(int width) {
		// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
		// here. Example: lineSize 2 px gives a bar width px by 6 px.
		Drawable selectLine = new ColorDrawable(Color.parseColor("#0F88EB"));
		selectLine.setBounds(0, 0, width, lineSize * 3);
		return selectLine;
	}

	/**
	 * 获得分割线条
	 */
	private Drawable getVerticalLine() {
		// A vertical bar lineSize wide, spanning from 2×lineSize down to line_height_layer minus
		// 8×lineSize.
		Drawable selectLine = new ColorDrawable(Color.parseColor("#DDDDDD"));
		selectLine.setBounds(0, lineSize * 2, lineSize, (int) context.getResources().getDimension(R.dimen.line_height_layer) - lineSize * 8);
		return selectLine;
	}

	/**
	 * 坐标定位
	 */
	private void coordinateLocation(GeoPoint geoPoint) {

		// The steps run in this order: centre the map, add the overlay, set marker type 1, move
		// the marker to the point, then redraw once from cache.
		mainMapControl.getGeoMap().SetMapCenter(geoPoint);
		mainMapControl.getGeoMap().addCoordinateLocationOverlayer(mainMapControl);
		mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(1); // 定位图标
		mainMapControl.getGeoMap().updateCoordinateLocationPoint(geoPoint);
		mainMapControl.getGeoMap().reRedrawUseCache();

		// 1秒后，定位图标变为定位另外状态
		coordinateLocationhandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Every message, whatever its what value, sets marker type 2 and redraws; it relies on
	 * mainMapControl already being set.
	 */
	private MzHandler coordinateLocationhandler = new MzHandler(getActivity()) {
		@Override
		public void handleMessage_try(Message msg) throws Exception {

			// 定位图标
			mainMapControl.getGeoMap().setCoordinateLocationOverlayerType(2);
			mainMapControl.getGeoMap().reRedrawUseCache();
		}
	};

	/**
	 * 根据类型获取坐标点
	 */
	private GeoPoint getPointByShowType(final int showType) {
		// A one-element array carries the result out of the anonymous class, which can only
		// capture final locals. It stays null unless a branch assigns it, so null tells callers to
		// do nothing.
		final GeoPoint[] geoPoint = new GeoPoint[] { null };
		new TryRunMethod(getActivity()) {
			@Override
			public void run_try(Context context) throws Exception {
				setActionInfo("根据类型获取坐标");
				if (showType == 1) {

					String jd = et_coordinate_loacation_dfm_jd.getText().toString().trim();
					String jf = et_coordinate_loacation_dfm_jf.getText().toString().trim();
					String jm = et_coordinate_loacation_dfm_jm.getText().toString().trim();

					String wd = et_coordinate_loacation_dfm_wd.getText().toString().trim();
					String wf = et_coordinate_loacation_dfm_wf.getText().toString().trim();
					String wm = et_coordinate_loacation_dfm_wm.getText().toString().trim();

					// Empty fields and a lone "." are rejected here, before parseDouble sees them.
					if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(jf) || jf.equals(".") || TextUtils.isEmpty(jm) || jm.equals(".") || TextUtils.isEmpty(wd)
							|| wd.equals(".") || TextUtils.isEmpty(wf) || wf.equals(".") || TextUtils.isEmpty(wm) || wm.equals(".")) {

						Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();

						geoPoint[0] = null;

						return;
					}

					// Example: 116° 23' 30" gives 116 + 23/60 + 30/3600 = 116 + 0.383333 +
					// 0.008333 = 116.391667.
					Double jDouble = (Double.parseDouble(jd) + Double.parseDouble(jf) / 60 + Double.parseDouble(jm) / 3600);
					Double wDouble = (Double.parseDouble(wd) + Double.parseDouble(wf) / 60 + Double.parseDouble(wm) / 3600);

					// Only non-negative values are accepted: longitude 0–180 and latitude 0–90.
					// Input is saved only once it passes this check.
					if (jDouble < 0 || jDouble > 180 || wDouble < 0 || wDouble > 90) {

						Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();

						geoPoint[0] = null;

						return;

					} else {
						MapzoneConfig.getInstance().putString("COORDINATELOCATIONDFM", jd + "," + jf + "," + jm + "," + wd + "," + wf + "," + wm);
					}

					// For the local Beijing system, the point is built in a Beijing 1954
					// geographic system; otherwise it uses the geographic system under the map's
					// origin system. Longitude is passed first, latitude second.
					if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {

						CoordinateSystem wgs84Coord = CoordinateSystem.createBeijing1954();
						GeoPoint location = new GeoPoint(wgs84Coord, jDouble, wDouble);
						geoPoint[0] = location;

					} else {

						CoordinateSystem wgs84Coord = mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem();
						GeoPoint location = new GeoPoint(wgs84Coord, jDouble, wDouble);
						geoPoint[0] = location;
					}

				} else if (showType == 2) {

					String jd = et_coordinate_loacation_d_j.getText().toString().trim();
					String wd = et_coordinate_loacation_d_w.getText().toString().trim();

					if (TextUtils.isEmpty(jd) || jd.equals(".") || TextUtils.isEmpty(wd) || wd.equals(".")) {

						Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();

						geoPoint[0] = null;

						return;
					}

					// Decimal-degree mode applies the same emptiness, range and saving rules as
					// the degrees-minutes-seconds branch.
					Double jDouble1 = Double.parseDouble(jd);
					Double wDouble1 = Double.parseDouble(wd);

					if (jDouble1 < 0 || jDouble1 > 180 || wDouble1 < 0 || wDouble1 > 90) {

						Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();

						geoPoint[0] = null;

						return;

					} else {
						MapzoneConfig.getInstance().putString("COORDINATELOCATIOND", jd + "," + wd);
					}

					if (mainMapControl.getGeoMap().getOriginCoordinateSystem().getName().equals("北京地方坐标系")) {

						CoordinateSystem wgs84Coord = CoordinateSystem.createBeijing1954();
						GeoPoint location = new GeoPoint(wgs84Coord, Double.parseDouble(jd), Double.parseDouble(wd));
						geoPoint[0] = location;

					} else {

						CoordinateSystem wgs84Coord = mainMapControl.getGeoMap().getOriginCoordinateSystem().getGeographicCoordinateSystem();
						GeoPoint location = new GeoPoint(wgs84Coord, Double.parseDouble(jd), Double.parseDouble(wd));
						geoPoint[0] = location;
					}

				} else if (showType == 3) {

					// With no origin system, planar input returns null without a toast.
					CoordinateSystem coord = mainMapControl.getGeoMap().getOriginCoordinateSystem();
					if (coord == null) {
						geoPoint[0] = null;
						return;
					}

					String x = et_coordinate_loacation_surface_x.getText().toString().trim();
					String y = et_coordinate_loacation_surface_y.getText().toString().trim();

					// Appending ".0" to a value with no point makes every non-empty value contain
					// one, e.g. "38500000" becomes "38500000.0"; the digit counts below use the
					// text before the point.
					if (!TextUtils.isEmpty(x) && !x.contains(".")) {
						x = x + ".0";
					}
					if (!TextUtils.isEmpty(y) && !y.contains(".")) {
						y = y + ".0";
					}

					if (TextUtils.isEmpty(x) || x.equals(".") || TextUtils.isEmpty(y) || y.equals(".")) {

						Toast.makeText(context, "没有输入值或者输入格式正确", Toast.LENGTH_LONG).show();

						geoPoint[0] = null;

						return;
					}

					if (coord.getName().equals("北京地方坐标系")) {

						// For the local Beijing system, only the integer digits of X are checked
						// (6 or 8); Y is not length-checked.
						if (!(x.split("[.]")[0].length() == 8 || x.split("[.]")[0].length() == 6)) {

                            Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();

							geoPoint[0] = null;

							return;

						} else {

							MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
						}

						Double xDouble = Double.parseDouble(x);
						Double yDouble = Double.parseDouble(y);

						// The first two characters of X become the zone number: under 24 selects
						// ZoneType6, otherwise ZoneType3. Example: X 38500000.0 gives 38 and
						// ZoneType3; 20500000.0 gives 20 and ZoneType6. The 6-digit case computes
						// this too but does not use it.
						int number = Integer.parseInt(x.substring(0, 2));

						ZoneType type = ZoneType.ZoneType3;

						if (number < 24) {
							type = ZoneType.ZoneType6;
						}
						// A 6-digit X is taken as already in the map's current system. An 8-digit
						// X is read as Beijing 1954 projected in that zone and projected into the
						// origin system. Other lengths were rejected above.
						if (x.split("[.]")[0].length() == 6) {

							// 六位直接使用地图当前坐标系
							CoordinateSystem wgs84Coord = mainMapControl.getGeoMap().getCoordinateSystem();
							GeoPoint location = new GeoPoint(wgs84Coord, xDouble, yDouble);

							geoPoint[0] = location;

						} else if (x.split("[.]")[0].length() == 8) {

							// 八位，则做投影变换至设定的目标
							CoordinateSystem wgs84Coord = CoordinateSystem.createProjectBeijing1954(type, number, true);
							GeoPoint location = new GeoPoint(wgs84Coord, xDouble, yDouble);

							// The returned point is this origin-system point passed to
							// projectPoint, not the zone-system input point.
							GeoPoint geopoint = new GeoPoint(coord, 0, 0);
							CoordinateSystem.projectPoint(location, geopoint);

							geoPoint[0] = geopoint;
						}

					} else {

						// Other systems require exactly 8 integer digits in X and 6 or 7 in Y.
						// Example: X 38500000, Y 4400000 passes; X 500000 fails.
						if (!(x.split("[.]")[0].length() == 8 && (y.split("[.]")[0].length() == 6 || y.split("[.]")[0].length() == 7))) {

                            Toast.makeText(context, "输入值范围不正确", Toast.LENGTH_LONG).show();

							geoPoint[0] = null;

							return;

						} else {
							MapzoneConfig.getInstance().putString("COORDINATELOCATIONSURFACE", x + "," + y);
						}

						Double xDouble = Double.parseDouble(x);
						Double yDouble = Double.parseDouble(y);

						int number = Integer.parseInt(x.substring(0, 2));

						ZoneType type = ZoneType.ZoneType3;

						if (number < 24) {
							type = ZoneType.ZoneType6;
						}

						// 按原坐标系类型创建对应的投影坐标系
						CoordinateSystem wgs84Coord = getCoordinateSystem(coord, type, number);

						GeoPoint location = new GeoPoint(wgs84Coord, xDouble, yDouble);

						geoPoint[0] = location;
					}
				}
			}
		};
		return geoPoint[0];
	}

	/**
	 * 支持wgs84、北京54、西安80,国家2000下，度带和分带的切换
	 */
	private CoordinateSystem getCoordinateSystem(CoordinateSystem coord, ZoneType type, int number) {

		CoordinateSystem retCS = null;

		String name = coord.getName();

		if (name.contains("WGS84")) {

			retCS = CoordinateSystem.createProjectWGS84(type, number, true);

		} else if (name.contains("54")) {

			retCS = CoordinateSystem.createProjectBeijing1954(type, number, true);

		} else if (name.contains("西安")) {

			retCS = CoordinateSystem.createProjectXian1980(type, number, true);

		} else if (name.contains("国家2000")) {

			retCS = CoordinateSystem.createProjectCGCS2000(type, number, true);
		}

		return retCS;
	}

	private void registMainBottons() {

		// These three arrays are parallel and indexed by k, so they must keep the same length and
		// order.
		int[] m_Res_Location_IDs = { R.id.bt_location_collect_cll, R.id.bt_addpoint_collect_cll };

		int[] m_Res_Location_Icons = { R.drawable.ic_my_location_pressed, R.drawable.ic_my_addpoint_pressed };

		int[] m_Res_Location_Type = { 1, 1 };

		int m_Res_Normal_Color = getResources().getColor(R.color.text_normal);

		int k = 0; // 动态赋值计数

		for (int id : m_Res_Location_IDs) {
			// Looked up from parentView, so this must run after inflation in onCreateView_try.
			TextIconLinearlayout cll_Button = (TextIconLinearlayout) parentView.findViewById(id);

			cll_Button.init(m_Res_Location_Type[k], 1);
			cll_Button.setNormalID(m_Res_Location_Icons[k]);
			cll_Button.setNormalColor(m_Res_Normal_Color);

			cll_Button.setSelectState(false);

			k = k + 1;
		}
	}

	@Override
	public void onDestroy_try() throws Exception {

		super.onDestroy_try();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume_try() throws Exception {
		super.onResume_try();

		// Called on every resume, because the root view must hold focus again for its key listener
		// to receive the back key.
		getFocus();
	}

	private void getFocus() {

		// The root view is made focusable in touch mode so that requestFocus succeeds and key
		// events reach the listener set below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on key-up closes once per back press, since the down and up events
				// both arrive here.
				if (event.getAction() == KeyEvent.ACTION_UP) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						closeCoordinateLocationToolFragment();
					}
				}
				// Returning true consumes every key event that reaches the root view, including
				// the back key-down, so the host never handles it.
				return true;
			}
		});
	}
}
