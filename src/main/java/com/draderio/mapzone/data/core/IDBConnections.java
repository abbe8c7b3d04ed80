/*
 * Resolves a database name to a long handle for that database.
 */
package com.draderio.mapzone.data.core;

public interface IDBConnections {
	long getDBHandle(String dbName);
}
