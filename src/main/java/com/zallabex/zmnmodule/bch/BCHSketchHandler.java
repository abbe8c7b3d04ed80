/*
 * Turns a finished map sketch into a point, line or polygon geometry and adds it to the given
 * BCHLayer. The sketch framework passes the collected vertices to beforeSketchFinish, and the
 * geometry type fixed at construction picks which private builder runs. A builder returns null
 * when there are too few vertices, and the method then returns false without adding anything.
 * afterSketchFinished refreshes the main map control, clears the edit listener, makes the select
 * tool current and notifies the main activity. The other callbacks do nothing and return false,
 * null or an empty body.
 */
package com.zallabex.zmnmodule.bch;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;

import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.listener.ZmmMapEditListen;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.ISketchHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;

public class BCHSketchHandler implements ISketchHandler {
    /**
     * Set once in the constructor and never changed; it alone decides which builder
     * beforeSketchFinish uses.
     */
    private SketchGeometryType sketchGeometryType;
    private XHMainActivity mainActivity;
    private BCHLayer bchLayer;
    private ZmmMapEditListen mapEditListen;

    public BCHSketchHandler(XHMainActivity mainActivity, BCHLayer bchLayer, SketchGeometryType sketchGeometryType, ZmmMapEditListen mapEditListen) {
        this.mainActivity = mainActivity;
        this.bchLayer = bchLayer;
        this.sketchGeometryType = sketchGeometryType;
        this.mapEditListen = mapEditListen;
    }

    @Override
    public SketchGeometryType getSketchGeometryType() {
        return sketchGeometryType;
    }

    @Override
    public Object getSketchTarget() {
        return null;
    }

    @Override
    public MeasureType getMeasureType() {
        return null;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> lstPoints, GeoPoint newPoint) {
    }

    @Override
    public boolean beforePointCollect(List<GeoPoint> lstPoints, GeoPoint newPoint) {
        return false;
    }

    @Override
    public boolean beforeSketchFinish(List<GeoPoint> lstPoints) {
        // A type other than the three simple ones matches no branch, so it returns true and adds
        // nothing to the layer.
        if (this.sketchGeometryType == SketchGeometryType.SketchSimplePoint) {
            GeoPoint geoPoint = createPointGeometry(lstPoints);
            if (geoPoint == null) {
                return false;
            }
            this.bchLayer.addiGeometrie(geoPoint);
        } else if (this.sketchGeometryType == SketchGeometryType.SketchSimplePolyline) {
            GeoLine geoLine = createLineGeometry(lstPoints);
            if (geoLine == null) {
                return false;
            }
            this.bchLayer.addiGeometrie(geoLine);
        } else if (this.sketchGeometryType == SketchGeometryType.SketchSimplePolygon) {
            GeoPolygon geoPolygon = createPolygonGeometry(lstPoints);
            if (geoPolygon == null) {
                return false;
            }
            this.bchLayer.addiGeometrie(geoPolygon);
        }
        return true;
    }

    @Override
    public boolean beforeSketchCancel(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public boolean beforeSketchUndo(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public boolean beforeSketchReverse(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public boolean beforeSketchRedo(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public int afterSketchFinished(List<GeoPoint> lstPoints) {
        // The whole map is refreshed after the layer gained its geometry, then the listener is
        // cleared and the select tool is made current before the activity is told. The return
        // value is always 0.
        MapzoneApplication.getInstance().getMainMapControl().refreshAll();
        this.mapEditListen.clear();
        MapzoneApplication.getInstance().getMainMapControl().setCurrentTool(MainPageStateBiz.getInstance().getSelectTool());

        this.mainActivity.execEventSketchFinished();
        return 0;
    }

    @Override
    public boolean afterSketchCanceled(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public boolean afterSketchUndo(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public boolean afterSketchReverse(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public Object getSketchResultExtraInfo() {
        return null;
    }

    @Override
    public boolean afterSketchRedo(List<GeoPoint> lstPoints) {
        return false;
    }

    @Override
    public void drawSketchDecorator(List<GeoPoint> lstPoints) {
    }

    /**
     * Needs at least two vertices and returns null for zero or one. Every vertex is copied in list
     * order into one path. The SRID and coordinate system come from the first point only, and the
     * other points' systems are never read.
     */
    private GeoLine createLineGeometry(List<GeoPoint> lstPoints) {
        mzPath path = new mzPath();
        if (lstPoints.size() <= 1) {
            return null;
        }
        for (int i = 0; i < lstPoints.size(); i++) {
            path.AddPoint(lstPoints.get(i).getX(), lstPoints.get(i).getY());
        }
        path.setSrid(lstPoints.get(0).getCoordinateSystem().getSrid());
        return new GeoLine(lstPoints.get(0).getCoordinateSystem(), path);
    }

    /**
     * Needs at least three vertices and returns null for two or fewer, so three points give a
     * one-ring triangle. The vertices go into the ring in list order, and this code adds no
     * closing point. ReCalBound runs after the ring is added, so the bounds include that ring.
     */
    private GeoPolygon createPolygonGeometry(List<GeoPoint> lstPoints) {
        mzRing ring = new mzRing();
        mzPolygon polygon = new mzPolygon();
        if (lstPoints.size() <= 2) {
            return null;
        }
        for (int i = 0; i < lstPoints.size(); i++) {
            ring.AddPoint(lstPoints.get(i).getX(), lstPoints.get(i).getY());
        }
        ring.setSrid(lstPoints.get(0).getCoordinateSystem().getSrid());
        polygon.setSrid(lstPoints.get(0).getCoordinateSystem().getSrid());
        polygon.AddRing(ring);
        polygon.ReCalBound();
        return new GeoPolygon(lstPoints.get(0).getCoordinateSystem(), polygon);
    }

    /**
     * Only the first vertex is used and any further vertices are ignored. An empty list returns
     * null.
     */
    private GeoPoint createPointGeometry(List<GeoPoint> lstPoints) {
        mzPoint point = new mzPoint();
        if (lstPoints.size() <= 0) {
            return null;
        }
        point.setX(lstPoints.get(0).getX());
        point.setY(lstPoints.get(0).getY());
        point.setSrid(lstPoints.get(0).getCoordinateSystem().getSrid());
        return new GeoPoint(lstPoints.get(0).getCoordinateSystem(), point);
    }
}
