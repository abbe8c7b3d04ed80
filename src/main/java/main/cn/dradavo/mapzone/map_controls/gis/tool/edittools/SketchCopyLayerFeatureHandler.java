/*
 * Copies an existing data row into a feature layer when a sketch finishes, and records the copy as
 * one undoable step. The constructor captures the map control, the target layer and the source
 * row. No method reads the collected sketch points. Every other hook returns a fixed answer, so
 * all the work happens in afterSketchFinished. It builds a fresh operation group on each finish
 * and passes it to the map's undo/redo manager only when the copy succeeds.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import com.draderio.mapzone.data.core.DataRow;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.CopyLayerOperation;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SketchCopyLayerFeatureHandler implements ISketchHandler {

	private OperationGroup operationGroup;

    /**
     * Public and not set by the constructor. Whatever a caller assigns here before the sketch
     * finishes is what getSketchGeometryType reports and what the copy operation receives; it
     * stays null if never assigned.
     */
    public SketchGeometryType sketchGeometryType;
    
    //地图引用 
    private MapControl mapControl;
    
    private FeatureLayer featureLayer;
    
    private IGeometry geometry;
    private DataRow row;
    
    public SketchCopyLayerFeatureHandler(MapControl mapControl, DataRow dataRow, FeatureLayer featureLayer) {
    	this.mapControl = mapControl;
    	this.featureLayer = featureLayer;
    	
    	// A null dataRow fails here before row is stored, and the cast throws ClassCastException
    	// when the row's geometry is not an IGeometry.
    	geometry = (IGeometry)dataRow.getGeometry();
    	this.row = dataRow;
	}
	
	
	@Override
	public SketchGeometryType getSketchGeometryType() {
		return this.sketchGeometryType;
	}

	@Override
	public boolean beforePointCollect(List<GeoPoint> geoPointList, GeoPoint geoPoint) {
		return false;
	}

	@Override
	public void afterPointCollected(List<GeoPoint> geoPointList, GeoPoint geoPoint) {

	}

	@Override
	public boolean beforeSketchUndo(List<GeoPoint> geoPointList) {
		return false;
	}

	@Override
	public boolean afterSketchUndo(List<GeoPoint> geoPointList) {
		return false;
	}

	@Override
	public boolean beforeSketchRedo(List<GeoPoint> geoPointList) {
		return false;
	}

	@Override
	public boolean afterSketchRedo(List<GeoPoint> geoPointList) {
		return false;
	}

	@Override
	public boolean beforeSketchFinish(List<GeoPoint> geoPointList) {
		// The only boolean hook in this class that answers true.
		return true;
	}

	@Override
	public int afterSketchFinished(List<GeoPoint> geoPointList) {
		// A new group on each finish makes each copy its own undo entry; the operation is built
		// with the same group it is added to below.
		this.operationGroup = new OperationGroup();
		
		CopyLayerOperation operation = new CopyLayerOperation(this.mapControl, row, this.featureLayer, this.sketchGeometryType, this.operationGroup);
		int draw_layer_result = operation.createDataRowLayer(); 
		// Only a success code reaches the undo/redo manager, and any other code is returned with
		// nothing recorded. There is no try/catch here, so exceptions from the operation reach the
		// caller.
		if (draw_layer_result == SketchResultType.SketchSuccessfull.getValue()) {
			operationGroup.addOperation(operation);
			this.mapControl.getGeoMap().getUndoRedoManager().doOperation(this.operationGroup);
		}
		return draw_layer_result;
	}

	@Override
	public boolean beforeSketchCancel(List<GeoPoint> geoPointList) {
		return false;
	}

	@Override
	public boolean afterSketchCanceled(List<GeoPoint> geoPointList) {
		return false;
	}

	@Override
	public void drawSketchDecorator(List<GeoPoint> geoPointList) {

	}

	@Override
	public MeasureType getMeasureType() {
		return null;
	}

	@Override
	public Object getSketchResultExtraInfo() {
		return null;
	}

	@Override
	public Object getSketchTarget() {
		return null;
	}


	@Override
	public boolean beforeSketchReverse(List<GeoPoint> geoPointList) {
		return false;
	}


	@Override
	public boolean afterSketchReverse(List<GeoPoint> geoPointList) {
		return false;
	}

}
