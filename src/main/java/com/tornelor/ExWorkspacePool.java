/*
 * Keeps ExWorkspaceRestore objects keyed by code name, hands them out, runs spatial index and
 * increment mechanism creation over every entry, and closes all of them before emptying the map.
 */
package com.tornelor;

import java.util.HashMap;
import java.util.Map;

public class ExWorkspacePool {
	private Map<String, ExWorkspaceRestore> dictionary;

	public ExWorkspacePool() {
		dictionary = new HashMap<String, ExWorkspaceRestore>();
	}

	public boolean Contain(String codeName) {
		return dictionary.containsKey(codeName);
	}

	public ExWorkspaceRestore GetExWorkspace(String codeName) {
		ExWorkspaceRestore rtnValue = null;
		if (Contain(codeName))
			rtnValue = dictionary.get(codeName);

		return rtnValue;
	}

	/**
	 * The first workspace stored under a code name is kept; later puts for that name are ignored.
	 */
	public void Put(String codeName, ExWorkspaceRestore exWorkspace) {
		if (!Contain(codeName))
			dictionary.put(codeName, exWorkspace);
	}

	public void CreateSpaitalIndexAndIncrecementMechanism() {
		for (String key : dictionary.keySet()) {
			dictionary.get(key).CreateSpatialIndex();
			dictionary.get(key).CreateIncrecementMechanism();
		}
	}

	public void CloseAndClear() {
		for (String key : dictionary.keySet()) {
			dictionary.get(key).close();
		}

		dictionary.clear();
	}
}
