/*
 * Shows photo attachments as icons at their longitude and latitude on a map and lets the user pick
 * one by tap or by envelope. Attachment queries are built from the current view bounds
 * (reprojected to WGS84), the project data name and, in ONLY mode, the MZGUID of the first
 * selected map object; their results refill a static marker list. draw() turns that list into
 * icons and caches each marker's screen point, and the tap hit tests read those cached points, so
 * a marker can only be hit after it has been drawn. Gesture, transform, selection and attachment
 * change events start new queries or append markers. An optional callback can replace the icons,
 * the drawing or the data loading, and setMapControl must run before anything calls refresh.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.adobe.xmp.XMPException;
import com.mz_map_controlas.R;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tile.PhotoOverLayerCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.PhotoWallSelected;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;
import main.java.com.mz_map_adjunct.IAdjunctListen;
import main.java.com.mz_map_adjunct.util.XMPUtilt;
import main.java.com.mz_map_adjunct.utils.AdjunctUtil;
import main.java.com.mz_map_adjunct.utils.EncryptedMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vector layer that also listens to map gestures and map selection changes, so it can reload or
 * reselect markers itself.
 */
public class PhotoOverlayLayer extends VectorLayer implements IMapEventListener, IGeoMapListener {

	/**
	 * Set to false when a reload starts and to true on each touch-down; static, so all instances
	 * share one flag.
	 */
	private static volatile boolean searchCancel = false;
	/**
	 * Static, so every instance of this layer draws and hit-tests the same marker list;
	 * operateListener clears and refills it in place, and updateData replaces it.
	 */
	private static volatile ArrayList<Marker> mMarkers;
	/**
	 * Shared scratch point that Marker.getScreenPoint overwrites on each call before projecting it
	 * to the screen.
	 */
	private static GeoPoint reuse = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);;
	public Marker selectMarker;

	/**
	 * Markers hold WGS84 longitude and latitude, so query envelopes and selection envelopes are
	 * transformed into this system first.
	 */
	private CoordinateSystem coordinateSystem = CoordinateSystem.createWGS84();

	private MapControl mapControl;
	private Paint mPaint;
	private Paint mClickPaint;
	private float mRadius;
	private Context context;
	private double mClickRadius;// 是点击区域半径
	private int offset;
	private PhotoWallSelected photoWallSelected;// 选择监听
	private PhotoOverLayerCallBack photoOverLayerCallBack;
	private int clickmarkerIntType = 101;// 点击事件的类型，用于判断调用接口

	/**
	 * Type code passed to setSeleteWM when the list comes from a default view query, so the
	 * listener can tell it from a click (101) or from updateData (-2).
	 */
	private int queryAndShowMarkerType = -1;

	private int custonQueryAndShowMarkerType = -2;

	public PhotoOverlayLayer(Context context) {

		this.context = context;
		// Also stores defaultDisplay as a side effect.
		float kd = getDensity(context);// 屏幕的密度

		// Radius scales with screen density, for example density 2.0 gives a 28 px radius, a 56 px
		// click radius and 56 x 56 px default icons.
		mRadius = 14 * kd;
		mClickRadius = mRadius * 2;

		mPaint = new Paint();// 画笔
		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.FILL); // 绘制方式为填充
		mPaint.setAntiAlias(true);// 去锯齿


		mClickPaint = new Paint();// 画笔
		mClickPaint.setColor(Color.RED);
		mClickPaint.setStyle(Paint.Style.FILL); // 绘制方式为填充
		mClickPaint.setAntiAlias(true);// 去锯齿

		// 监听附件的变化
		AdjunctManager.getInstance().registerAdjunctChangeListen(adjunctListen);

		// Runs while the callback is still null, so the default icons and size are used until
		// setPhotoOverLayerCallBack builds them again.
		initBitmap();
	}

	/**
	 * Attachment additions are appended straight to the shared list without a new query; a
	 * deletion reloads the markers for the current view instead.
	 */
	private IAdjunctListen adjunctListen = new IAdjunctListen() {

		@Override
		public void onAddAdjunctListen(AdjunctBean bean) {
			if (mMarkers == null) {
				mMarkers = new ArrayList<Marker>();
			}
			mMarkers.add(new Marker(bean));
			refresh();
		}

		@Override
		public void onAddAdjunctsListen(ArrayList<AdjunctBean> beans) {
			if (mMarkers == null) {
				mMarkers = new ArrayList<Marker>();
			}
			for (AdjunctBean bean : beans) {
				mMarkers.add(new Marker(bean));
			}
			refresh();
		}

		@Override
		public void onDeleteAdjuncts() {
			asynGetMarkersInView(mapControl.getMapTransform());

		}

	};

	private Display defaultDisplay;
	private Bitmap mBitmap;
	private Bitmap mSelectedBitmap;
	private Bitmap mOrthophotoBitmap;

	/**
	 * Builds all three icon bitmaps at one size, either twice the radius or the size the callback
	 * supplies, and sets offset to half the width so icons are centred on their points.
	 */
	private void initBitmap() {
		int width = (int) (2 * mRadius);  //图标的宽
		int height = width;  //图标的高
		if (photoOverLayerCallBack != null) {
			Point iconSize = photoOverLayerCallBack.getIconSize();
			if (iconSize != null) {
				width = iconSize.x;
				height = iconSize.y;
			}
		}

		mBitmap = getBitmap(getNormalIcon(), width, height);

		mSelectedBitmap = getBitmap(getSelectIconId(), width, height);

		mOrthophotoBitmap = getBitmap(getOrthophotoIconId(), width, height);



		offset = width/2;
	}

	/**
	 * A callback id of 0 means "no custom icon" and falls back to the built-in drawable; the two
	 * methods below use the same rule.
	 */
	private int getOrthophotoIconId() {
		int iconid = R.drawable.ic_photo_wall_map_zhengshe;

		if (photoOverLayerCallBack != null) {
			iconid = photoOverLayerCallBack.getOrthophotoIconId();
			if (iconid == 0) {
				iconid = R.drawable.ic_photo_wall_map_zhengshe;
			}
		}
		return iconid;
	}

	private int getSelectIconId() {
		int iconid = R.drawable.ic_photo_wall_fxj;

		if (photoOverLayerCallBack != null) {
			iconid = photoOverLayerCallBack.getSelectIconId();
			if (iconid == 0) {
				iconid = R.drawable.ic_photo_wall_fxj;
			}
		}

		return iconid;
	}

	private int getNormalIcon() {
		int iconid = R.drawable.ic_photo_wall_map;

		if (photoOverLayerCallBack != null) {
			iconid = photoOverLayerCallBack.getNormalIconId();
			if (iconid == 0) {
				iconid = R.drawable.ic_photo_wall_map;
			}
		}
		return iconid;
	}

	/**
	 * 照片墙单击响应
	 *
	 * @param listener
	 */
	public void setPhotoWallSelected(PhotoWallSelected listener) {
		photoWallSelected = listener;
	}

	/**
	 * Rebuilds the bitmaps at once because the callback can change both the icon ids and the icon
	 * size.
	 */
	public void setPhotoOverLayerCallBack(PhotoOverLayerCallBack callBack) {
		this.photoOverLayerCallBack = callBack;
		initBitmap();
	}

	/**
	 * Decodes the drawable at its resource density and scales it with filtering to the exact pixel
	 * size.
	 */
	public Bitmap getBitmap(int id, int width, int height) {
		Resources res = context.getResources();
		Bitmap src = BitmapFactory.decodeResource(res, id, null);
		Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, true);
		// 尺寸相同时返回的是原图，不能回收
		if (src != bitmap && !src.isRecycled()) {
			src.recycle();
		}
		return bitmap;
	}

	private float getDensity(Context context) {
		float scale = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		defaultDisplay = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// On API 17 and later real metrics cover the whole display, including system bars; density
		// itself is the scale factor used for the radius.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			defaultDisplay.getRealMetrics(dm);
		} else {
			defaultDisplay.getMetrics(dm);
		}
		scale = dm.density;

		return scale;
	}

	@Override
	public void draw(Canvas canvas, MapViewTransform transform, ICancel cancel) {

		// Nothing is drawn, and no screen points are cached, while the list is empty.
		if (mMarkers == null || mMarkers.size() <= 0) {
			return;
		}

		if(photoOverLayerCallBack != null) {
			// A true return from the callback means it drew the markers itself, so the default
			// drawing is skipped.
			if(photoOverLayerCallBack.onDraw(canvas, transform, mMarkers, selectMarker)) {
				return;
			}
		}

		Marker zhengsheMarker = null;
		try {
			for (Marker mMarker : mMarkers) {
				// The selected marker is matched by MZGUID rather than by reference, so a marker
				// rebuilt by a later query still counts as selected; it is skipped in this pass
				// and drawn last so it sits on top.
				if (selectMarker != null) {

					if (!mMarker.bean.getMZGUID().equals(selectMarker.bean.getMZGUID())) {
						// getScreenPoint also stores the point on the marker, which the tap hit
						// tests in mapSelectOne and getClickMarker rely on.
						PointF screenPoint = mMarker.getScreenPoint(transform);
						canvas.drawBitmap(isZhengShe(mMarker) ? mOrthophotoBitmap : mBitmap, screenPoint.x-offset, screenPoint.y-offset, mPaint);
					} else {
						zhengsheMarker = mMarker;
					}
				} else {
					PointF screenPoint = mMarker.getScreenPoint(transform);
					canvas.drawBitmap(isZhengShe(mMarker) ? mOrthophotoBitmap : mBitmap, screenPoint.x-offset, screenPoint.y-offset, mPaint);
				}

			}

			if (zhengsheMarker != null) {
				PointF selectPoint = zhengsheMarker.getScreenPoint(transform);
				drawSelected(canvas, selectPoint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A marker counts as straight down when its pitch is below -80 degrees, for example -90 gives
	 * true and -45 gives false; a marker with no JSON info always gives false.
	 */
	private boolean isZhengShe(Marker marker) throws JSONException {
		boolean iszhengshe = false;
		String json = marker.bean.getAdjunctInfo();
		if (!TextUtils.isEmpty(json)) {
			JSONObject object = new JSONObject(json);
			if (object.has("PitchDegree")) {
				double pitchDegree = object.getDouble("PitchDegree");
				if (pitchDegree < -80) {
					return true;
				}
			} else {
				// Without PitchDegree in the JSON, the pitch is read from the image file's
				// metadata, and a read failure leaves the result false.
				String path = getMZPicturePath(marker.bean, context) + "/" + marker.bean.getAdjunctName();
				try {
					XMPUtilt.ImageInfo exif = XMPUtilt.getExif(path);
					double gimbalPitchPro = exif.getGimbalPitchPro();
					if (gimbalPitchPro < -80) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return iszhengshe;
	}

	public void setPhotoWallClickMarker(Marker marker) {
		setSelectMarker(marker);
	}


	/**
	 * Rotates the selected icon about its own centre by the marker's heading, then moves it by
	 * offset so that centre lands on the marker's screen point.
	 */
	private void drawSelected(Canvas canvas, PointF point) throws JSONException, IOException {

		try {
			if (selectMarker != null) {

				float degree = selectMarker.getDegree (context);
				Matrix matrix = new Matrix();
				matrix.postRotate(degree, mSelectedBitmap.getWidth()/2.f, mSelectedBitmap.getHeight()/2.f);
				matrix.postTranslate(point.x - offset, point.y - offset);

				canvas.drawBitmap(mSelectedBitmap, matrix, mPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Setting null clears the selection; each call redraws from the cache.
	 */
	public void setSelectMarker(Marker selectMarker) {
		this.selectMarker = selectMarker;
		refresh();
	}

	public void refreshOverLayer() {
		checkAsynGetMarkersInView();
		refresh();
	}

	private void refresh() {
		mapControl.refreshByCache();
	}

	public Marker getSelectMarker() {
		return selectMarker;
	}

	/**
	 * Replaces the shared list and selects index i when it is in range, otherwise clears the
	 * selection; for example i = -1 selects nothing. The listener gets the new list with type -2.
	 */
	public void updateData(ArrayList<Marker> remove, int i) {

		this.mMarkers = remove;
		if (mMarkers!= null && i >= 0 && i < mMarkers.size()) {
            this.selectMarker = mMarkers.get(i);
		} else {
			this.selectMarker = null;
		}
		photoWallSelected.setSeleteWM(remove, custonQueryAndShowMarkerType);
	}

	/**
	 * 获取视野内的数据
	 *
	 * @param transform
	 */
	private void asynGetMarkersInView(MapViewTransform transform) {

		// When the callback reports that it loads its own data, this layer issues no query and the
		// callback is expected to fill the markers.
		boolean isLoadCustomData = false;
		if (photoOverLayerCallBack != null) {
			isLoadCustomData = photoOverLayerCallBack.getIsLoadCustomData();
			;
		}

		if (isLoadCustomData) {
			// 使用自定义的方式加载数据
			return;
		}

		// 默认加载数据方式

		defaltShowMarker(transform);

	}

	/**
	 * Builds an attachment query limited to photos in the view rectangle and the current project,
	 * then hands results to operateListener; the log shows only the time spent building and
	 * issuing the query.
	 */
	private void defaltShowMarker(MapViewTransform transform) {
		long is = System.currentTimeMillis();
		Envelope viewBound = transform.getViewBound();

		String dataBasePath = MapzoneConfig.getInstance().getDataName();
		Condition.ConditionBuilder builder = new Condition.ConditionBuilder();
		// The query rectangle must be in the markers' WGS84 system, since attachment coordinates
		// are stored as longitude and latitude.
		viewBound = coordinateTransformation(viewBound);
		builder.setRectRange(viewBound.getXMin(), viewBound.getYMin(), viewBound.getXMax(), viewBound.getYMax());
		try {
			boolean isOnly = MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "")
					.equalsIgnoreCase("ONLY");
			if (isOnly) {
				List<MapSelectedObject> mapSelectedObjects = mapControl.getGeoMap().getMapSelectedObjects();
				// In ONLY mode with nothing selected, the listener gets an empty list and no query
				// is run.
				if (mapSelectedObjects.size() <= 0) {
					ArrayList<Marker> list = new ArrayList<PhotoOverlayLayer.Marker>();
					photoWallSelected.setSeleteWM(list, queryAndShowMarkerType);
					return;
				}
				String value = mapSelectedObjects.get(0).getDataRow().getValue("MZGUID");
				if (!TextUtils.isEmpty(value)) {
					StringBuilder like = builder.getCondition().getWhereCause();
					// Doubling single quotes keeps the value inside the SQL literal, for example
					// a'b becomes a''b; the like pattern matches any MAIN_BODY_GUID that contains
					// the value.
					like.append(" and " + "MAIN_BODY_GUID like " + " '%" + value.replace("'", "''") + "%'");
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		builder.setAdjunctType(AdjunctBean.AdjunctType.PHOTO);
		builder.setSqlCase("PROJECT_ID" + " = '" + String.valueOf(dataBasePath).replace("'", "''") + "'");
		Condition condition = builder.getCondition();

		AdjunctManager.getInstance().getAdjuncts(condition, operateListener, null);

		Log.e("querytime", "" + (System.currentTimeMillis() - is));
	}

	/**
	 * Compares the view centre and resolution with the values saved on the last call and saves the
	 * new ones; equality is exact, so any pan or zoom counts as a change. On the first call the
	 * saved values are all 0.
	 */
	private boolean isMarkersChange(MapViewTransform transform) {
		double mapCenterX = transform.getMapCenterX();
		double mapCenterY = transform.getMapCenterY();
		double resolutionInMapUnit = transform.getResolutionInMapUnit();

		if (this.lastMapCenterX == mapCenterX && this.lastMapCenterY == mapCenterY
				&& this.lastResolutionOnMapUnit == resolutionInMapUnit) {
			return false;
		}

		this.lastMapCenterX = mapCenterX;
		this.lastMapCenterY = mapCenterY;
		this.lastResolutionOnMapUnit = resolutionInMapUnit;
		return true;
	}

	private double lastMapCenterX;
	private double lastMapCenterY;
	private double lastResolutionOnMapUnit;

	/**
	 * Reprojects only the min and max corners and writes them back into the envelope passed in, so
	 * the caller's object is changed rather than copied; the same SRID returns it untouched.
	 */
	private Envelope coordinateTransformation(Envelope envelope) {
		CoordinateSystem coordinateSystem = envelope.getCoordinateSystem();
		CoordinateSystem ourSystem = this.coordinateSystem;
		if (coordinateSystem.getSrid() == ourSystem.getSrid()) {
			return envelope;
		}

		GeoTransformer transformer = CoordinateSystem.getTransformer(coordinateSystem, ourSystem);
		double[] point = new double[2];
		point[0] = envelope.getXMin();
		point[1] = envelope.getYMin();
		transformer.transform(point);
		envelope.setXMin(point[0]);
		envelope.setYMin(point[1]);
		point[0] = envelope.getXMax();
		point[1] = envelope.getYMax();
		transformer.transform(point);
		envelope.setXMax(point[0]);
		envelope.setYMax(point[1]);
		envelope.setCoordSystem(ourSystem);

		return envelope;
	}

	/**
	 * Refills the shared list in place with one marker per result, tells the selection listener,
	 * then redraws; a null result leaves the list empty.
	 */
	private AdjunctManager.AdjunctSearchListener operateListener = new AdjunctManager.AdjunctSearchListener() {
		@Override
		public void onSearchFinish(ArrayList<AdjunctBean> adjuncts, Object tag) {

			if (mMarkers == null) {
				mMarkers = new ArrayList<Marker>();
			} else {
				mMarkers.clear();
			}

			if (adjuncts != null) {
				for (AdjunctBean bean : adjuncts) {
					mMarkers.add(new Marker(bean));
				}
			}


			if(photoWallSelected!= null) {
				photoWallSelected.setSeleteWM(mMarkers, queryAndShowMarkerType);
			}

			refresh();

			if(searchCancel) {
				return;
			}
		}
	};

	/**
	 * ONLY mode reloads on every call because the selection filter can change while the view stays
	 * still; other modes reload only when isMarkersChange sees a new centre or resolution.
	 */
	public void checkAsynGetMarkersInView() {

		searchCancel = false;

		String stringps = MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "");
		MapViewTransform transform = this.mapControl.getMapTransform();

		if (stringps.equalsIgnoreCase("ONLY")) {
			asynGetMarkersInView(transform);
		} else {
			if (isMarkersChange(transform)) {
				asynGetMarkersInView(transform);
			}
		}
	}

	@Override
	public Envelope getEnvelope() {
		return null;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.coordinateSystem;
	}

	@Override
	public boolean getProjectable() {
		return true;
	}

	/**
	 * Must run before refresh or any query, since both dereference mapControl; it also subscribes
	 * this layer to selection and gesture events.
	 */
	public void setMapControl(MapControl mapControl) {
		this.mapControl = mapControl;
		mapControl.addSelectionChangedListener(this);
		mapControl.addMapEventListener(this);
	}

	@Override
	public boolean onDown(MotionEvent e, MapControl mapControl) {
		// Every touch-down sets the shared cancel flag; checkAsynGetMarkersInView clears it on the
		// next reload.
		searchCancel = true;
		return false;
	}

	@Override
	public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
		// The end of a drag is one of the points where the visible markers are reloaded.
		Log.e("PhotoOverlayLayer", "onMoveEnd: ");
		checkAsynGetMarkersInView();

		return false;
	}

	@Override
	public void onTransformChanged() {

	}

	@Override
	public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onShowPress(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
		return false;
	}

	public void onStart() {
		if (photoOverLayerCallBack != null) {
			photoOverLayerCallBack.onStart();
		}
	}

	/**
	 * Undoes the listener registration made in the constructor; without this call the attachment
	 * manager keeps the listener.
	 */
	public void onDestory() {
		AdjunctManager.getInstance().removeAdjunctChangeListen(adjunctListen);
		if (photoOverLayerCallBack != null) {
			photoOverLayerCallBack.onDestory();
		}
	}

	@Override
	public MapSelectedObject labelHitTest(PointF screenPoint) {
		return null;
	}

	@Override
	public void onSelectionChanged() {
		Log.e("PhotoOverlayLayer", "onSelectionChanged: ");
		// The default here is "ALL" and elsewhere it is an empty string; either one means markers
		// are not tied to the selection.
		String stringps = MapzoneConfig.getInstance().getString("PHOTOWALLTYPE", "ALL");
		if (stringps.equalsIgnoreCase("ONLY")) {
			MapViewTransform transform = this.mapControl.getMapTransform();
			asynGetMarkersInView(transform);
		}
		refresh();
	}

	@Override
	public void onTransformFinish() {
		Log.e("PhotoOverlayLayer", "onTransformFinish: ");
		// Reloading is skipped while the map has no data layers.
		if(mapControl.getGeoMap().getDataLayers().size() > 0) {
			checkAsynGetMarkersInView();
		}
	}

	/**
	 * Hit-tests a tap against the screen points cached by the last draw, using a square of side
	 * twice the click radius; for example a 56 px click radius around a tap at (100, 100) accepts
	 * points from 44 to 156 on both axes. Markers that have no cached point are skipped.
	 */
	public MapSelectedObject mapSelectOne(PointF point){

		if (mMarkers == null || mMarkers.size() <= 0) {
			return null;
		}

		double left = point.x - mClickRadius;
		double right = point.x + mClickRadius;
		double top = point.y - mClickRadius;
		double bottom = point.y + mClickRadius;

		int size = mMarkers.size();
        List<Marker> mInViewMarkers = new ArrayList<PhotoOverlayLayer.Marker>();
		for (int i = size - 1; i >= 0; i--) {
			PointF screenPoint = mMarkers.get(i).screenPoint;
			if (screenPoint == null) {
				continue;
			}
			double x = (double) screenPoint.x;
			double y = (double) screenPoint.y;
			if (x >= left && x <= right && y >= top && y <= bottom) {
				mInViewMarkers.add(mMarkers.get(i));// 将选中的点添加到数组中去，
			}
		}

		if (mInViewMarkers.size() == 0) {
			return null;
		} else if (mInViewMarkers.size() == 1) {
			setSelectMarker(mInViewMarkers.get(0));
			if (photoWallSelected != null) {
				photoWallSelected.setSeleteWM(mInViewMarkers, clickmarkerIntType);
			}
			// The empty shared object is a non-null result meaning this layer handled the tap; the
			// caller gets no data row from it.
			return EMPTY_SELECT_OBJECT;

		} else {
			// 找到距离 point 最小的点
			double minDis = Double.MAX_VALUE;
			Marker selected = null;
			for (Marker bean : mInViewMarkers) {
				PointF screenPoint = bean.screenPoint;
				float disX = Math.abs(screenPoint.x - point.x);
				float disY = Math.abs(screenPoint.y - point.y);

				double distanceSquare = Math.sqrt(disX * disX + disY * disY);
				if (distanceSquare < minDis) {
					minDis = distanceSquare;
					selected = bean;
				}
			}
			setSelectMarker(selected); // 选中距离最近的点
			if (photoWallSelected != null) {
				mInViewMarkers.clear();
				mInViewMarkers.add(selected);
				photoWallSelected.setSeleteWM(mInViewMarkers, clickmarkerIntType);
			}
		}
		return EMPTY_SELECT_OBJECT;
	
	}
	/**
	 * 选择功能
	 *
	 * @param envelope
	 * @return
	 */
	@Override
	public MapSelectedObject mapSelectOne(Envelope envelope) {

		if (mMarkers == null || mMarkers.size() <= 0) {
			return null;
		}

		// 把边界转换到图层的坐标系
		envelope = CoordinateSystem.transform(envelope.getCoordinateSystem(), getCoordinateSystem(), envelope);

		double left = envelope.getXMin();
		double right = envelope.getXMax();
		double top = envelope.getYMin();
		double bottom = envelope.getYMax();

		// Walking from the end makes the last marker in the list that lies inside the envelope
		// win; unlike the tap version, the listener gets the whole list, not just the chosen
		// marker.
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			double[] location = mMarkers.get(i).location;
			double x = location[0];
			double y = location[1];
			if (x >= left && x <= right && y >= top && y <= bottom) {
				Marker select = mMarkers.get(i);
				setSelectMarker(select);
				if (photoWallSelected != null) {
					photoWallSelected.setSeleteWM(mMarkers, clickmarkerIntType);
				}
				return EMPTY_SELECT_OBJECT;
			}
		}
		return null;
	}

	/**
	 * Only the first marker is checked for a cached screen point, as a sign that the list has been
	 * drawn; hits need to be strictly within the click radius on both axes.
	 */
	public Marker getClickMarker(float x, float y) {
		if (mMarkers == null || mMarkers.size() <= 0) {
			return null;
		}

		if (mMarkers.get(0).screenPoint == null) {
			return null;
		}

		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			PointF screenPoint = mMarkers.get(i).screenPoint;
			if (Math.abs(screenPoint.x - x) < mClickRadius && Math.abs(screenPoint.y - y) < mClickRadius) {
				Marker selectMarker = mMarkers.get(i);
				setSelectMarker(selectMarker);
				if (photoWallSelected != null) {
					photoWallSelected.setSeleteWM(mMarkers, clickmarkerIntType);
				}
				return selectMarker;
			}
		}

		return null;

	}

	@Override
	public List<MapSelectedObject> mapSelect(Envelope envelope, SelectMode selectMode) {
		return null;
	}

	@Override
	public MapSelectedObject mapLabelSelectOne(PointF screenPoint) {
		return null;
	}

	/**
	 * One shared object is returned for every successful selection by this layer.
	 */
	private static MapSelectedObject EMPTY_SELECT_OBJECT = new MapSelectedObject(null, "");

	/**
	 * One photo attachment on the map: location holds longitude then latitude parsed from the
	 * bean, and screenPoint holds the position from the most recent draw, or null if it has never
	 * been drawn.
	 */
	public static class Marker {

		public long id;
		private float degree = -1;
		public double[] location;
		public PointF screenPoint;
		public AdjunctBean bean;

		public Marker(AdjunctBean bean) {
			// A null bean gives a marker with id 1 at (0, 0) and no bean.
			if (bean == null) {
				id = 1;
				location = new double[] { 0, 0 };
				return;
			}

			id = bean.getPkUid();
			location = new double[] { getDouble(bean.getAdjunctLon()), getDouble(bean.getAdjunctLat()) };
			this.bean = bean;

		}

		public PointF getScreenPoint(MapViewTransform transform) {
			reuse.setXY(location[0], location[1]);

			PointF point = transform.mapPoint2ScreenPoint(reuse);
			screenPoint = point;

			return point;
		}

		/**
		 * Empty text gives 0; text that fails to parse also gives 0 after the error is saved
		 * through MapControl.
		 */
		public double getDouble(String value) {
			if (TextUtils.isEmpty(value)) {
				return 0;
			}

			double result = 0;
			try {
				result = Double.parseDouble(value);
			} catch (Exception e) {
				MapControl.saveError(e);
			}
			return result;
		}

		/**
		 * -1 marks "not yet computed". An angle of exactly -1 is simply computed again on the
		 * next call.
		 */
		public float getDegree(Context context) throws JSONException, IOException, XMPException {
			// findDegree returns an int, so the cached heading is always a whole number of
			// degrees.
			if (degree == -1) {
				degree = findDegree(context);
			}

			return degree;

		}

		/**
		 * Looks for the heading in order: the escaped key in the JSON info, then YawDegree, then
		 * the same two keys in the custom info stored in the file, then the gimbal yaw from the
		 * image metadata. It stops at the first non-empty value and returns 0 when none is found.
		 */
		private int findDegree(Context context) throws JSONException, IOException, XMPException {
			int degree = 0;
			String path = getMZPicturePath(bean, context) + "/" + bean.getAdjunctName();
			String degreeData = "";
			String json = bean.getAdjunctInfo();
			if (!TextUtils.isEmpty(json)) {
				JSONObject object = new JSONObject(json);
				if (object.has("\u65b9\u4f4d\u89d2")) {
					Object degreeValue = object.get("\u65b9\u4f4d\u89d2");
					degreeData = getNumber(degreeValue.toString());
				} else {
					if (object.has("YawDegree")) {
						Object degreeValue = object.get("YawDegree");
						degreeData = getNumber(degreeValue.toString());
					}
				}
			}

			if (TextUtils.isEmpty(degreeData) && !TextUtils.isEmpty(path)) {
				byte[] encryptedMessages = AdjunctUtil.getEncryptedMessages(path);
				// Custom info is only parsed when at least 54 bytes come back from the file.
				if (encryptedMessages != null && encryptedMessages.length >= 54) {
					String customInfo = EncryptedMessage.valueOf(encryptedMessages).getCustomInfo();
					HashMap<String, String> map = AdjunctUtil.parseCustomInfo(customInfo);
					for (String key : map.keySet()) {
						if (key.equals("\u65b9\u4f4d\u89d2")) {
							degreeData = map.get(key);
							break;
						} else if (key.equals("YawDegree")) {
							degreeData = map.get(key);
							break;
						}
					}
				}
			}

			if (TextUtils.isEmpty(degreeData)) {
				XMPUtilt.ImageInfo exif = XMPUtilt.getExif(path);
				if (exif != null) {
					degreeData = exif.getGimbalYaw() + "";
				}
			}

			if (!TextUtils.isEmpty(degreeData)) {
				// The first run of digits, with an optional minus sign, becomes the angle, so
				// "123.5" gives 123.
				Pattern pt = Pattern.compile("-?\\d+");
				Matcher mt = pt.matcher(degreeData);
				if (mt.find()) {
					degree = Integer.parseInt(mt.group());
				}
				return degree;
			}
			return degree;
		}

		/**
		 * Keeps only digits, minus signs and dots, for example "-12.5 deg" becomes "-12.5".
		 */
		private String getNumber(String string) {
			char[] charArray = string.toCharArray();
			String data = "";
			for (char c : charArray) {
				if ("-0123456789.".indexOf(c) != -1) {
					data += c;
				}
			}
			return data;
		}
	}

	/**
	 * Builds the folder that holds a photo: the custom photo folder under the data root when one
	 * is set, a fixed folder under the attachment path when no data name is set (the bean's own
	 * path is then not used), otherwise a fixed folder under the data root plus the bean's path.
	 * Callers append "/" and the file name.
	 */
	public static String getMZPicturePath(AdjunctBean bean, Context context) {
		MapzoneConfig config = MapzoneConfig.getInstance();
		String customTakePhotoPath = getCustomTakePhotoPath(context);

		if (!TextUtils.isEmpty(customTakePhotoPath)) {
			return config.getDataRootDir() + File.separator + customTakePhotoPath + File.separator + bean.getAdjunctPath();
		}

		if (TextUtils.isEmpty(config.getDataName())) {
			return config.getMZAttachmentPath() + "/\u7167\u7247/";
		}

		return config.getDataRootDir() + File.separator + "\u9644\u4ef6" + File.separator + bean.getAdjunctPath();
	}

	private static String getCustomTakePhotoPath(Context context) {
		// Mode 0 is a private preferences file; a missing key gives an empty string, which makes
		// getMZPicturePath use the other two cases.
		SharedPreferences pre = context.getSharedPreferences("MAPZONE_3_SETTING", 0);
		if (pre != null) {
			return pre.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
		} else {
			return "";
		}

	}

	private String getNumber(String string) {
		char[] charArray = string.toCharArray();
		String data = "";
		for (char c : charArray) {
			if ("0123456789.".indexOf(c) != -1) {
				data += c;
			}
		}
		return data;
	}

}
