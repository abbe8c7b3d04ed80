/*
 * Process-wide registry that maps a data source name to a list of shared objects and also keeps a
 * list of feature workspaces. getDefault creates the single instance on first use. The name map is
 * static, so every caller sees the same entries. Callers register objects with putObject and fetch
 * them with lockObject, which returns the first object without removing it. clear empties both
 * collections.
 */
package main.cn.dradavo.mapzone.map_controls.assist.pool;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;

public class BaseObjectPool {
	private static BaseObjectPool defaultBaseConntionPool;
	private static final int DEFAULT_QUEUE_SIZE = 1;

	private static Map<String, List<Object>> baseObjectPoolMap = new HashMap<String, List<Object>>();
	private List<IFeatureWorkspace> workspacesList = new ArrayList<>();

	private BaseObjectPool() {
	}

	public synchronized static BaseObjectPool getDefault() {
		if (defaultBaseConntionPool == null) {
			defaultBaseConntionPool = new BaseObjectPool();
		}
		return defaultBaseConntionPool;
	}

    public synchronized void addWorkspaces(IFeatureWorkspace workspaces){
        workspacesList.add(workspaces);
    }

    /**
     * Returns the live list rather than a copy, and reads it without taking the lock.
     */
    public List<IFeatureWorkspace> getWorkspacesList() {
        return workspacesList;
    }

    /**
     * The first put for a name creates its list, and later puts append without checking for
     * duplicates.
     */
    public synchronized void putObject(String dataSourceName, Object object) {
		if (!baseObjectPoolMap.containsKey(dataSourceName)) {
			baseObjectPoolMap.put(dataSourceName, new ArrayList<Object>());
		}
		try {
			baseObjectPoolMap.get(dataSourceName).add(object);
		} catch (Exception e) {
			throw new RuntimeException(getClass().getSimpleName()
					+ ":putObject()," + e.getMessage());
		}
	}

	/**
	 * Returns element 0 and leaves it in the list, so repeated calls with one name yield the same
	 * object. An unknown name or an empty list makes the lookup fail, and that failure is rethrown
	 * as a RuntimeException.
	 */
	public synchronized Object lockObject(String dataSourceName) {
		List<Object> objectList = baseObjectPoolMap.get(dataSourceName);
		try {
			return objectList.get(0);
		} catch (Exception e) {
			throw new RuntimeException(getClass().getSimpleName()
					+ ":lockObject()," + e.getMessage());
		}
	}

	public synchronized void unlockObject(String dataSourceName,
			Object objectName) {
		List<Object> objectList = baseObjectPoolMap.get(dataSourceName);
	}

	public synchronized void clear() {
	    MZLog.MZStabilityLog("");
		baseObjectPoolMap.clear();
		workspacesList.clear();
	}

	public static int getDefaultQueueSize() {
		return DEFAULT_QUEUE_SIZE;
	}
}
