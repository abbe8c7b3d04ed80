/*
 * Listener whose one method receives an Android Location together with a TrackPoint from the map
 * track module.
 */
package cn.dradavo.mapzone.listen;

import android.location.Location;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

public interface TrackListener {

	/**
	 * 轨迹状态改变
	 */
	void onTrackStatusChanged(Location loc, TrackPoint trackPoint);
}
