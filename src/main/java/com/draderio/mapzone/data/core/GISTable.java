/*
 * Table subclass built from a TableBean whose name, alias, coordinate system, envelope, geometry
 * type, new-row and renderer-query methods return fixed values: empty strings, -1 or null.
 */
package com.draderio.mapzone.data.core;

import com.draderio.mapzone.data.provider.TableBean;

public class GISTable extends Table {
	public GISTable(TableBean tableBean) {
		super(tableBean);
	}

	public String getName() {
		return "";
	}

	public String getAliasName() {
		return "";
	}

	public int getCoordinateSystem() {
		return -1;
	}

	public GISBox GetEnvelope() {
		return null;
	}

	public GeometryType getGeometryType() {
		return null;
	}

	public GISDataRow createDataRow() {
		return null;
	}

	RecordSet rendererQuery(QueryFilter queryFilter, ICancel cancelTracker) {
		return null;
	}

}
