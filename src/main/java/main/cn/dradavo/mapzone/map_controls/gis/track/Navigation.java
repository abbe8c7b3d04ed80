/*
 * Stores navigation points in the navigation table of the system database and reads them back. One
 * lazily created instance holds the database handle. saveNavigation writes the end point's
 * formatted coordinates together with the current time. queryNavitaion turns each row into a new
 * Navigation whose three fields carry that row's values; each of these objects runs the
 * constructor again.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

public class Navigation {
	//nav_lon nav_lat nav_time
	private static final String NAVIGATION_TABLE = "navigation";
	private static Navigation navigation;
	private double nav_lon;
	private double nav_lat;
	private String nav_time;
	private ExternalDBHelper db;

	private Navigation() {
		MapzoneConfig.getInstance().getSystemDBHelper();
		db = SystemDBHelper.getDb();
		SystemDBHelper.init();
	}

	/**
	 * The first call builds the instance and runs the database setup; later calls return the same
	 * object.
	 */
	public static Navigation getInstance() {
		if (navigation == null) {
			navigation = new Navigation();
		}
		return navigation;
	}

	public double getNav_lon() {
		return nav_lon;
	}

	public void setNav_lon(double nav_lon) {
		this.nav_lon = nav_lon;
	}

	public double getNav_lat() {
		return nav_lat;
	}

	public void setNav_lat(double nav_lat) {
		this.nav_lat = nav_lat;
	}

	public String getNav_time() {
		return nav_time;
	}

	public void setNav_time(String nav_time) {
		this.nav_time = nav_time;
	}

	/**
	 * Returns -1 without writing when either point is null, and otherwise returns whatever the
	 * insert returns. Only newPoint's coordinates are stored, although location must also be
	 * non-null.
	 */
	public long saveNavigation(GeoPoint location, GeoPoint newPoint) {
		long result = -1;
		if (location == null || newPoint == null) {
			return result;
		}
		ContentValues values = new ContentValues();
		values.put("nav_lon", Double.valueOf(DateUtils.getFormat(newPoint.getX())));
		values.put("nav_lat", Double.valueOf(DateUtils.getFormat(newPoint.getY())));
		values.put("nav_time", DateUtils.getDateTimeNow(6));
		// If the handle is still null, it is fetched again just before the insert.
		if (db != null) {
			result = db.insert(NAVIGATION_TABLE, values);
		} else {
			db = SystemDBHelper.getDb();
			result = db.insert(NAVIGATION_TABLE, values);
		}
		return result;
	}

	public List<Navigation> queryNavitaion() {
		List<Navigation> navList = new ArrayList<Navigation>();
		String sql = "select * from " + NAVIGATION_TABLE;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor == null) {
			return navList;
		}
		while (cursor.moveToNext()) {
			Navigation nav = new Navigation();
			nav.setNav_lon(cursor.getDouble(cursor.getColumnIndex("nav_lon")));
			nav.setNav_lat(cursor.getDouble(cursor.getColumnIndex("nav_lat")));
			nav.setNav_time(cursor.getString(cursor.getColumnIndex("nav_time")));
			navList.add(nav);
		}
		cursor.close();
		return navList;
	}


}
