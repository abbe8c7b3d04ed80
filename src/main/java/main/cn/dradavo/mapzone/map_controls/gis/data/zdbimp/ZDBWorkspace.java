/*
 * Wraps a SQLite-backed mzDataSource as a feature workspace and caches its datasets as feature
 * classes. open builds a new data source, walks its datasets, and stores each named one as a
 * ZDBFeatureClass in a list and in two maps keyed by name and by alias name; all lookups read only
 * these caches. createFeatureClass and registFeatureClass add to the same caches, and
 * createFeatureClass needs dataSource set by open or create first. initPool fills the shared
 * BaseObjectPool with separately opened workspaces for one path, and close disposes this data
 * source and clears that pool.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import android.text.TextUtils;

import com.lorvetec.api.spatialdatabase.mzDataSource;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzProviderManager;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDB;
import com.calvira.dradavo.utils.MZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;

public class ZDBWorkspace implements IFeatureWorkspace {

	private mzDataSource dataSource;
	private String sourcePath;
	/**
	 * The list keeps datasets in enumeration order, while the maps keep only the last class put
	 * for a name or alias, so duplicate names stay countable by index but resolve to the later
	 * one.
	 */
	private ArrayList<IFeatureClass> featureClasses = new ArrayList<IFeatureClass>();
	private HashMap<String, IFeatureClass> featureClassesMap = new HashMap<String, IFeatureClass>();
	private HashMap<String, IFeatureClass> featureClassesAliasNameMap = new HashMap<String, IFeatureClass>();

	@Override
	public boolean create(String source) {
		// Any previous data source is disposed before the field is replaced, so repeated create
		// calls do not keep the old handle.
		if (dataSource != null) {
			dataSource.dispose();
		}
		dataSource = mzProviderManager.CreateMZDataSourceBySqlLite(12, source);
		if (dataSource == null) {
			MZLog.MZStabilityLog("ZDBWorkspace create dataSource == null");
			return false;
		}

		// If the file is missing the new data source is disposed and false is returned;
		// sourcePath is set only after the check passes.
		File file = new File(source);
		if (!file.exists()) {
			dataSource.dispose();
			dataSource = null;
			return false;
		}

		sourcePath = source;
		// The result of Create is returned as is; create fills none of the caches, so lookups stay
		// empty until open or createFeatureClass adds classes.
		boolean bCreate = dataSource.Create();
		return bCreate;
	}

	@Override
	public boolean open(String source) {
		MZLog.MZStabilityLog("source = " + source);
		// sourcePath is set before the open attempt, so it holds the requested path even when open
		// returns false.
		sourcePath = source;

		// The caches are emptied before reading so that reopening does not mix feature classes
		// from an earlier source with the new ones.
		featureClasses.clear();
		featureClassesMap.clear();
		featureClassesAliasNameMap.clear();
		dataSource = openDataSource(source);

		return dataSource != null;
	}

	private mzDataSource openDataSource(String source) {
		mzDataSource dataSource = mzProviderManager.CreateMZDataSourceBySqlLite(12, source);
		if (dataSource == null) {
			return dataSource;
		}

		int dataSourceCount = dataSource.GetDatasetCount();
		for (int index = 0; index < dataSourceCount; index++) {
			mzDatasetVector dataSetVector = dataSource.GetDatasetByIndex(index);
			// TextUtils.isEmpty is true for both null and "", so unnamed datasets appear in
			// neither the list nor the maps.
			if (TextUtils.isEmpty(dataSetVector.GetName())) {
				continue;
			}
			IFeatureClass zdbfc = new ZDBFeatureClass(this, dataSetVector);
			featureClasses.add(zdbfc);
			featureClassesMap.put(zdbfc.getName(), zdbfc);
			featureClassesAliasNameMap.put(zdbfc.getAliasName(), zdbfc);
		}


		// The busy timeout goes onto the native SQLite handle, so a locked database makes calls
		// wait up to DataManager.DB_BUSY_TIMEOUT instead of failing at once.
		long innerPtr = dataSource.GetDataSourceInnerPtr();
		UniNativeDB m_native = new UniNativeDB(innerPtr);
		m_native.setsetBusyTimeout(DataManager.DB_BUSY_TIMEOUT);

		return dataSource;
	}

	@Override
	public void initPool(String source) {
		// Each pooled workspace opens its own data source on the same path and is stored under
		// that path as key; the result of open is not checked before putObject.
		int defaultQueueSize = BaseObjectPool.getDefaultQueueSize();
		for (int index = 0; index < defaultQueueSize; index++) {
			ZDBWorkspace iObject = new ZDBWorkspace();
			iObject.open(source);
			BaseObjectPool.getDefault().putObject(source, iObject);
		}
	}

	@Override
	public String getSourcePath() {
		return sourcePath;
	}

	@Override
	public boolean close() {
		// dataSource must be non-null here, since dispose is called on it directly.
		dataSource.dispose();
		BaseObjectPool.getDefault().clear();
		return false;
	}

	@Override
	public int getFeatureClassCount() {
		return featureClasses.size();
	}

	@Override
	public IFeatureClass getFeatureClass(int index) {
		// An index outside 0 to count-1 throws IndexOutOfBoundsException from ArrayList.get.
		return featureClasses.get(index);
	}

	@Override
	public IFeatureClass getFeatureClass(String name) {
		// Returns null when no cached class has this name.
		return featureClassesMap.get(name);
	}

	@Override
	public IFeatureClass getFeatureClassByAliasName(String aliasName) {
		return featureClassesAliasNameMap.get(aliasName);
	}

	@Override
	public IFeatureClass createFeatureClass(IFieldInfos fieldInfos, String name, String aliasName, int geometryType,
			int midSrs, int zSrs, int srid) {
		// fieldInfos must be a ZDBFieldInfos; any other implementation throws ClassCastException
		// here.
		ZDBFieldInfos zdbFieldInfos = (ZDBFieldInfos) fieldInfos;
		mzDatasetVector pVector = dataSource.CreateDatasetVector(zdbFieldInfos.getInnerFieldInfos(), name, aliasName,
				geometryType, midSrs, zSrs, srid);
		if (pVector == null) {
			return null;
		}

		// The new dataset is opened if needed before it is wrapped, so the returned feature class
		// gets an open dataset.
		if (!pVector.IsOpen()) {
			pVector.Open();
		}

		ZDBFeatureClass zdbfc = new ZDBFeatureClass(this, pVector);
		registFeatureClass(zdbfc);
		return zdbfc;
	}

	@Override
	public long getDBHandle() {
		return dataSource.GetDataSourceInnerPtr();
	}

	@Override
	public IDataProvider getDataProvider() {
		// A new provider is built on each call, and every one shares the same native handle as
		// this workspace.
		return new SQLiteDataProvider(getDBHandle(), sourcePath, false);
	}

	/**
	 * Adds to the list and both maps the same way openDataSource does, so getFeatureClass by
	 * index, name and alias all see the new class.
	 */
	public void registFeatureClass(ZDBFeatureClass zdbfc) {
		featureClasses.add(zdbfc);
		featureClassesMap.put(zdbfc.getName(), zdbfc);
		featureClassesAliasNameMap.put(zdbfc.getAliasName(), zdbfc);
	}

}
