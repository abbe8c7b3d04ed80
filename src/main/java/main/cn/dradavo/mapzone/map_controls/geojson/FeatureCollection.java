/*
 * Ordered, growable list of features. getFeatures returns the live list, so callers can add to it
 * or remove from it directly.
 */
package main.cn.dradavo.mapzone.map_controls.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * GeoJSON 要素集合
 */
public class FeatureCollection {
    private final List<Feature> features = new ArrayList<Feature>();

    public void addFeature(Feature feature) {
        features.add(feature);
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
