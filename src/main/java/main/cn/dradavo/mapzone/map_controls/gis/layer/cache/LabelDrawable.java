/*
 * Holds one feature's label: its text parts, the data built for them from a row, the style that
 * measures and paints them, and the map point they are anchored to. Callers fill the data with
 * buildLabel, set the anchor with setLabelPoint, then call draw. draw also records the screen
 * position that hitTest measures touches against, so hitTest returns false until draw has run with
 * a style.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;

import com.lorvetec.api.geometry.mzGeometry;
import com.draderio.mapzone.data.core.DataRow;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelRECT;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsDataInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class LabelDrawable {
    
    private String objectId;
    
    private GeoPoint labelPoint;
    
    private PartsInLabel partsInLabel;
    
    private PartsDataInLabel partsDataInLabel;
    
    private ILabel labelStyle;
    
    private IGeometry geometry;

    /**
     * Top-left drawing position computed by the last draw. It is null before the first draw.
     */
    private PointF screenPoint;
    
    /**
     * Without a style the label does nothing: draw and buildLabel return at once, and hitTest
     * returns false.
     */
    public LabelDrawable(FeatureLayer layer, PartsInLabel partsInLabel, String objectId, IGeometry geometry, ILabel labelStyle) {
        this.objectId = objectId;
        this.geometry = geometry;
        this.partsInLabel = partsInLabel;
        this.partsDataInLabel = new PartsDataInLabel(partsInLabel);
        if (labelStyle != null) {
            this.labelStyle = labelStyle;
        }
    }
    
    public void draw(Canvas canvas, MapViewTransform viewTransform){
        // convert the label point to screen coordinates
        if (this.labelStyle != null) {
            // labelPoint must have been set through setLabelPoint before this runs.
            screenPoint = viewTransform.mapPoint2ScreenPoint(labelPoint);
            //get show rectangle
            LabelRECT drawRECT = this.labelStyle.getBoxRECT(partsDataInLabel);
            if (drawRECT == null) {
                return;
            }

            GeometryType type = geometry.getGeometryType();
            boolean isPoint = type == GeometryType.GeometryTypeMultiPoint || type == GeometryType.GeometryTypePoint;
            // For point features the label starts 5 screen units right of the anchor; for other
            // geometries it is centred horizontally. In both cases it is centred vertically.
            // Example: an anchor of (100,200) with a 40 by 20 box gives (80,190) for a polygon and
            // (105,190) for a point.
            if (isPoint) {
                screenPoint.x += 5;
            } else {
                screenPoint.x = screenPoint.x - drawRECT.w / 2.0f;
            }
            screenPoint.y = screenPoint.y - drawRECT.h / 2.0f;
            //draw label about the point[leftTop/topLeft]
            this.labelStyle.draw(canvas, screenPoint, this.partsDataInLabel);
        }
    }
    
    public String getId(){
        return objectId;
    }
    
    public void buildLabel(DataRow row) {
        if (this.labelStyle != null) {
            this.labelStyle.buildLabel(this.partsInLabel, this.partsDataInLabel, row);
        }
    }

    public GeoPoint getLabelPoint() {
        return labelPoint;
    }

    public boolean hitTest(PointF point) {
        if (this.labelStyle == null) {
            return false;
        }

        // The box is recomputed from the current data, so it matches the last drawn box only if
        // buildLabel has not run since that draw.
        LabelRECT labelRECT = this.labelStyle.getBoxRECT(this.partsDataInLabel);

        if (this.screenPoint == null || labelRECT == null) {
            return false;
        }

        // touch point relative to the label's screen position
        float x = point.x - screenPoint.x;
        float y = point.y - screenPoint.y;
        // Touch tolerance of 2 mm, converted to screen units by SymbolUtils.applyDimension.
        float hitRadius = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2f);

        PointF pointRECT = labelRECT.getCenter();

        float absX = Math.abs(pointRECT.x - x);
        float absY = Math.abs(pointRECT.y - y);

        // A hit requires the touch to lie strictly inside the box grown by hitRadius on each side.
        // With a 40 by 20 box centred at (20,10) and a tolerance of 12, a relative touch at
        // (55,10) fails because 35 is not below 32.
        if (absX < hitRadius + labelRECT.w / 2.0 && absY < hitRadius + labelRECT.h / 2.0)
        {
            return true;
        }

        return false;
    }

    public void setLabelPoint(GeoPoint labelPoint) {
        // The previous point's internal geometry is disposed before it is replaced, so that old
        // GeoPoint must not be used afterwards.
        if (this.labelPoint != null) {
            ((mzGeometry) this.labelPoint.getInternalObject()).dispose();
        }
        this.labelPoint = labelPoint;
    }

}
