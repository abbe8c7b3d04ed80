/*
 * Exposes an SQLite database as an IGISDataProvider and inherits all query, save and delete
 * behaviour from SQLiteDataProvider. Its own GIS methods return null, 0 or false and open or
 * create nothing.
 */
package com.draderio.mapzone.data.provider;

import android.content.Context;

import com.draderio.mapzone.data.core.GISTable;

public class SQLiteGISProvider extends SQLiteDataProvider implements IGISDataProvider{

	public SQLiteGISProvider(Context context, String connectionString) {
		super(context, connectionString);
	}

	@Override
	public GISTable createGISTable() {
		return null;
	}

	@Override
	public GISTable getGISTable(int index) {
		return null;
	}

	@Override
	public GISTable getGISTable(String path) {
		return null;
	}

	@Override
	public int getGISTableCount() {
		return 0;
	}

	@Override
	public boolean open(String path) {
		return false;
	}

	@Override
	public boolean create(String path) {
		return false;
	}

}
