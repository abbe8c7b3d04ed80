/*
 * Describes one requested table transfer: which data to fetch, the database and table to write it
 * into, a query filter, a zone code and two flags. The target table starts equal to the data name
 * and sync creation starts off. The short constructor turns the increment mechanism on and leaves
 * the zone code empty, while the long one takes both from the caller. Setters allow any value to
 * be changed afterwards.
 */
package com.tornelor;

public class ExTableRequest {
	private String mDataName;
	private String mTargetDb;
	private String mTargetTable;
	private String mQueryFilter;
	private boolean bCreateSync;
	private boolean mbCreateIncrecementMechanism;
	private String mZoneCode;

	public ExTableRequest(String dataName, String targetDb, String queryFilter) {
		super();
		mDataName = dataName;
		mTargetDb = targetDb;
		// Defaults to the data name; call setmTargetTable to write into a differently named table.
		mTargetTable = dataName;
		mQueryFilter = queryFilter;
		bCreateSync = false;
		mbCreateIncrecementMechanism = true;

		mZoneCode = "";
	}

	public ExTableRequest(String dataName, String targetDb, String queryFilter, boolean preIncrecementMechanism,
			String zoneCode) {
		super();
		mDataName = dataName;
		mTargetDb = targetDb;
		mTargetTable = dataName;
		mQueryFilter = queryFilter;
		bCreateSync = false;
		mbCreateIncrecementMechanism = preIncrecementMechanism;

		mZoneCode = zoneCode;
	}

	public String getmDataName() {
		return mDataName;
	}

	public void setmDataName(String mDataName) {
		this.mDataName = mDataName;
	}

	public String getmTargetDb() {
		return mTargetDb;
	}

	public void setmTargetDb(String mTargetDb) {
		this.mTargetDb = mTargetDb;
	}

	public String getmTargetTable() {
		return mTargetTable;
	}

	public void setmTargetTable(String mTargetTable) {
		this.mTargetTable = mTargetTable;
	}

	public String getmQueryFilter() {
		return mQueryFilter;
	}

	public void setmQueryFilter(String mQueryFilter) {
		this.mQueryFilter = mQueryFilter;
	}

	public boolean isbCreateSync() {
		return bCreateSync;
	}

	public void setbCreateSync(boolean bCreateSync) {
		this.bCreateSync = bCreateSync;
	}

	public boolean isMbCreateIncrecementMechanism() {
		return mbCreateIncrecementMechanism;
	}

	public void setMbCreateIncrecementMechanism(boolean mbCreateIncrecementMechanism) {
		this.mbCreateIncrecementMechanism = mbCreateIncrecementMechanism;
	}

	public String getmZoneCode() {
		return mZoneCode;
	}

	public void setmZoneCode(String mZoneCode) {
		this.mZoneCode = mZoneCode;
	}
}
