/*
 * Map layer that shows a local tile set. The constructor passes the parameter's name and data path
 * to constructTileLayer. That method gets the cached or newly parsed LocalTileSchema for the path
 * and wraps it in a tile source and a tile provider. The layer cannot be selected or projected.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzLocalTileSource;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileProvider;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class MzLocalTileLayer extends MzTileLayer {
	private static final String TAG = "MzLocalTileLayer";
	
	public MzLocalTileLayer(TileLayerParameter tileLayerParameter, MapControl mapControl) {
		constructTileLayer(tileLayerParameter.getName(),
				tileLayerParameter.getDataPath(), mapControl);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean getProjectable() {
		return false;
	}

	/**
	 * The value is ignored, so isSelectable keeps returning false.
	 */
	@Override
	public void setIsSelectable(boolean value) {

	}

	public void constructTileLayer(String layerName, String sourceKey, MapControl mapControl) {
		this.setName(layerName);
		this.mapControl = mapControl;
		this.sourceKey = sourceKey;
		
		// The schema is null when the path is empty, missing, or of an unhandled type, and it is
		// still passed to the source.
		LocalTileSchema localTileSchema = LocalTileSchema.createLocalTileSchema(sourceKey, mapControl);
		tileSchema = localTileSchema;
		MzLocalTileSource source = new MzLocalTileSource(localTileSchema, sourceKey, sourceKey);

		notificationHandler = new MzTileNotificationHandler(mapControl);
		tileProvider = new MzTileProvider(source, notificationHandler,mapControl);
		// Called last, after tileSchema and tileProvider have both been assigned.
		initData();
	}
	
	@Override
	public Envelope getEnvelope() {
		// A layer whose path produced no schema reports no envelope.
		if (tileSchema == null)
			return null;
		return new Envelope(tileSchema.getCoordinateSystem(), tileSchema.getxMin(),
				tileSchema.getxMax(), tileSchema.getyMin(),
				tileSchema.getyMax());
	}

	@Override
	public void draw(Canvas canvas, MapViewTransform mapViewTransform,
			ICancel cancel) {
	}

}
