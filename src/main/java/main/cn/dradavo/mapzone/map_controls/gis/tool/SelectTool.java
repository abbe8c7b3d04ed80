/*
 * Turns touch gestures into feature selection on the map. A confirmed single tap hit-tests labels,
 * geometry or both, as chosen by the hitTestMode bit mask, and clears the selection when nothing
 * is hit. When a long-press listener is set, press, drag and release become a rectangle selection.
 * onDown records the start and suspends map scrolling and scaling, and onMove records the latest
 * focus point. onMoveEnd converts both points to map coordinates, selects within that envelope and
 * resumes touch handling. A double tap zooms in at the tapped point.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.ICommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.SubCommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SelectTool extends ITool implements ICommand, IMapEventListener {

	/**
	 * Bit flags tested with & against hitTestMode, so they can be combined.
	 */
	public final int HIT_TEST_LABEL = 1, HIT_TEST_GEOMETRY = 2;
	private Context context;
	private MapControl mapControl;
	/**
	 * 3 is HIT_TEST_LABEL | HIT_TEST_GEOMETRY, so taps test labels and geometry by default.
	 */
	private int hitTestMode = 3;
	private SelectMode selectMode = SelectMode.SelectOne;
	private OnLongPressListener longPressListener;
	private PointF startPoint;
	private PointF lastPoint;
	private boolean selectByLabelOnly = false;

	public SelectTool(Context appContext) {
		this.context = appContext;
	}

	public SelectTool(Context appContext, MapControl mapControl) {
		this.mapControl = mapControl;
		this.context = appContext;

	}

	@Override
	public boolean doSubCommand(String subCommand) {
		return false;
	}

	@Override
	public SubCommand getSubCommand(String subCommand) {
		return null;
	}

	@Override
	public boolean onDown(MotionEvent event, MapControl mapControl) {
		// Only with a long-press listener does a press start a drag selection; scroll and scale
		// stay suspended until onMoveEnd re-enables them.
		if (this.longPressListener != null) {
			mapControl.suspendTouchScrollOrScale(true);
			this.longPressListener.onLongPressWindow(new PointF(event.getX(),
					event.getY()));
			startPoint = new PointF(event.getX(), event.getY());
		}
		return false;
	}

	private LinearLayout.LayoutParams getChooseLinearLayoutParams() {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 300);
		return param;
	}

	/**
	 * 是否只进行标签层碰撞
	 *
	 * @param selectByLabelOnly
	 */
	public void setSelectByLabelOnly(boolean selectByLabelOnly) {
		// The ternary yields HIT_TEST_LABEL (1) when true and otherwise 2 | 1 = 3, labels then
		// geometry; onMoveEnd also reads the flag to skip rectangle selection.
		this.selectByLabelOnly = selectByLabelOnly;
		hitTestMode = selectByLabelOnly ? HIT_TEST_LABEL : HIT_TEST_GEOMETRY
				| HIT_TEST_LABEL;
	}

	public void setHitTestMode(int mode) {
		this.hitTestMode = mode;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapControl mapControl) {
		PointF ptScr = new PointF(event.getX(), event.getY());
		GeoMap geoMap = mapControl.getGeoMap();
		MapSelectedObject result = null;

		if (selectMode == SelectMode.SelectOne) {
			// 先执行标签层碰撞，未命中时再执行图形碰撞
			if ((hitTestMode & HIT_TEST_LABEL) > 0) {
				result = geoMap.mapLabelSelectOne(ptScr, selectMode);
			}
			if (result == null && (hitTestMode & HIT_TEST_GEOMETRY) > 0) {
				result = geoMap.mapSelectOne(ptScr, selectMode);
			}
		} else {
			if ((hitTestMode & HIT_TEST_LABEL) > 0) {
				// 标签层碰撞只需要执行一次，就可确定选中的图层
				// first hit label layer，check map label
				result = geoMap.labelHitTest(ptScr);
				// labelHitTest only reports the hit, so selection is applied here: the container
				// name locates the layer, a vector layer selects the object's id, then listeners
				// are notified and the map is redrawn from cache.
				if (result != null) {
					if (result.getContainer() != null) {
						ILayer objLayer = geoMap.getLayer(result.getContainer().getName());
						if (objLayer instanceof VectorLayer) {
							((VectorLayer) objLayer).select(result.getId());
						}
					}
					geoMap.onSelectionChanged();
					geoMap.reRedrawUseCache();
				}
			}

			if (result == null && (hitTestMode & HIT_TEST_GEOMETRY) > 0) {
				result = geoMap.mapSelectOne(ptScr, selectMode);
			}
		}

		// When every enabled test missed, the selection is cleared, and listeners are told only if
		// clearSelections reports that something was cleared.
		if (result == null) {
			if (mapControl.clearSelections()) {
				geoMap.onSelectionChanged();
			}
		}
		return false;
	}

	/**
	 * Converts both screen corners through the map transform and extends an empty envelope by
	 * each, so the box is the same whichever way the user dragged; it reads the mapControl field
	 * set by the constructor or active.
	 */
	private Envelope getFrameEvelope(PointF startPoint, PointF endPoint) {
		PointF ptScr = startPoint;
		GeoPoint ptStart = mapControl.getGeoMap().getTransform()
				.screenPoint2MapPoint(ptScr);
		ptScr = endPoint;
		GeoPoint ptEnd = mapControl.getGeoMap().getTransform()
				.screenPoint2MapPoint(ptScr);

		Envelope e = new Envelope(mapControl.getGeoMap().getCoordinateSystem());
		e.extend(ptStart.getX(), ptStart.getY());
		e.extend(ptEnd.getX(), ptEnd.getY());

		return e;

	}

	@Override
	public boolean onDoubleTap(MotionEvent event, MapControl mapControl) {
		PointF ptScr = new PointF(event.getX(), event.getY());
		// Zooms through the field rather than the parameter, so the constructor or active must
		// have set it before a double tap.
		this.mapControl.ZoomInAt(ptScr);
		return true;
	}

	@Override
	public boolean onLongPress(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
						   float velocityX, float velocityY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector,
							   MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
		// Without a long-press listener a drag is ignored here. Except in SelectNew mode, the
		// current selection is cleared on every move step, and the current gesture focus becomes
		// the rectangle's far corner.
		if (longPressListener != null) {
			if (selectMode != SelectMode.SelectNew) {
				mapControl.getGeoMap().clearSelections();
			}
			lastPoint = new PointF(detector.getmCurrFocusInternal().x,
					detector.getmCurrFocusInternal().y);
			longPressListener
					.onMoveAfterLongPress(lastPoint);
		}
		return false;
	}

	@Override
	public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
		if (this.longPressListener != null) {
            // In label-only mode no rectangle selection runs. Otherwise both corners are reset
            // after selecting so the next gesture starts fresh; the envelope needs a start from
            // onDown and at least one onMove.
            if (!selectByLabelOnly) {
                if (startPoint != null && lastPoint != null) {
                    Envelope selectEnv = getFrameEvelope(startPoint, lastPoint);
                    mapControl.getGeoMap().mapSelect(selectEnv, selectMode);
                }
                startPoint = null;
                lastPoint = null;
            }
			this.longPressListener.onMoveEndAfterLongPress();
			// Re-enables the scroll and scale suspended in onDown, after the listener is told the
			// drag ended.
			mapControl.suspendTouchScrollOrScale(false);
		}
		return false;
	}

	@Override
	public boolean onShowPress(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean active(MapControl mapControl) {
		// Stores the control for getFrameEvelope and onDoubleTap and registers for map events. The
		// cast makes the context a selection-change listener, so the context given to the
		// constructor must implement IGeoMapListener or a ClassCastException is thrown.
		this.mapControl = mapControl;
		mapControl.addMapEventListener(this);
		mapControl.getGeoMap().addSelectionChangedListener(
				(IGeoMapListener) context);
		super.active(mapControl);
		return true;
	}

	@Override
	public boolean deActive() {
		mapControl.removeMapEventListener(this);
		return true;
	}

	public SelectMode getSelectMode() {
		return selectMode;
	}

	/**
	 * Read on every tap and drag: SelectOne takes the mapLabelSelectOne path, other modes use
	 * labelHitTest, and SelectNew keeps the existing selection while dragging.
	 */
	public void setSelectMode(SelectMode selectMode) {
		this.selectMode = selectMode;
	}

	public void setLongPressListener(OnLongPressListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	/**
	 * Callbacks for the press-drag-release rectangle gesture: the press point on down, each new
	 * focus point while moving, and the end of the drag.
	 */
	public interface OnLongPressListener {

		void onLongPressWindow(PointF point);

		void onMoveAfterLongPress(PointF point);

		void onMoveEndAfterLongPress();
	}
}
