/*
 * Holds the feature layer it is built with; nothing here reads it back.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class MapRequestData {

	private FeatureLayer featureLayer;

	public MapRequestData(FeatureLayer featureLayer) {
		this.featureLayer = featureLayer;
	}
}
