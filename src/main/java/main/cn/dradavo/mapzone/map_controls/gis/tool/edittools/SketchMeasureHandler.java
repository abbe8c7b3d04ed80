/*
 * Backs a measuring sketch. It stores only a measure type and reports it through getMeasureType;
 * it creates no features and records no undo steps. Its geometry type, result info and target are
 * all null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;

/**
 * 测量
 */
public class SketchMeasureHandler implements ISketchHandler {
	
	private MeasureType measureType; //测量类型
	
	public SketchMeasureHandler(MeasureType measureType) {
		this.measureType = measureType;
	}

	@Override
	public SketchGeometryType getSketchGeometryType() {
		return null;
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
		// Answers false before finishing, unlike the two feature handlers, which answer true.
		return false;
	}

	@Override
	public int afterSketchFinished(List<GeoPoint> geoPointList) {
		// Reports success for any point list, including an empty one, because nothing is done when
		// the sketch finishes.
		return SketchResultType.SketchSuccessfull.getValue();
		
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
		for (int i = 1; i < geoPointList.size(); i++) {
		}
	}

	@Override
	public MeasureType getMeasureType() {
		// Returns the value passed to the constructor, unchanged; this is null if the handler was
		// built with null.
		return this.measureType;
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
