package cn.dradavo.mapzone.listen;

/**
 * Told by the compass (CompassViewSmall) each time it takes a new reading.
 */
public interface MzSensorChangedListener {
    void onSensorChangedListener();
}
