/*
 * Reads GROUP.csv into rule sets keyed by SG_ID, then picks a group ID for a row by testing each
 * group's rules under its SG_ID. Within one SG_ID the groups keep file order because the inner
 * maps are LinkedHashMaps.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jxl.read.biff.BiffException;

public class GroupMatcher {
	/**
	 * The outer key is SG_ID from column 2. The inner map goes from G_ID in column 0 to its rule
	 * text in column 4.
	 */
	private Map<String, Map<String, String>> groupFilters;

	public GroupMatcher(File tsGroupFilePath) throws IOException, BiffException {
		groupFilters = new HashMap<String, Map<String, String>>();
		File GroupFile = new File(tsGroupFilePath.getAbsolutePath() + "/GROUP.csv");

		InputStreamReader fisreader = new InputStreamReader(new FileInputStream(GroupFile), "UTF-8");
		BufferedReader read = new BufferedReader(fisreader);
		int i = 0;
		String line = null;
		try {
		// The header line is skipped, and a row with fewer than five columns makes the constructor
		// throw. A repeated G_ID under the same SG_ID keeps its first position but takes the later
		// rule text.
		while ((line = read.readLine()) != null) {
			if (i != 0) {
				String[] splits = line.split("\\|");
				String SG_ID = splits[2];
				String G_ID = splits[0];
				String Rules = splits[4];
				if (groupFilters.containsKey(SG_ID)) {
					Map<String, String> gFilter = groupFilters.get(SG_ID);
					gFilter.put(G_ID, Rules);
					groupFilters.put(SG_ID, gFilter);
				} else {
					Map<String, String> gFilter = new LinkedHashMap<String, String>();
					gFilter.put(G_ID, Rules);
					groupFilters.put(SG_ID, gFilter);
				}
			}
			i++;
		}
		} finally {
			read.close();
			fisreader.close();
		}
	}

	/**
	 * 获取分组ID
	 * 
	 * @throws Exception
	 */
	public String GetGroupID(Map<String, Object> rowBase, String SG_ID) throws Exception {
		// An empty string comes back when there are no groups, the row is empty, SG_ID is unknown
		// or no group matches. ParameterMatcher then accepts only parameter rows whose G_ID is
		// also empty.
		String groupID = "";
		if (groupFilters.size() < 1)
			return groupID;
		if (rowBase == null || rowBase.size() < 1)
			return groupID;
		if (!groupFilters.containsKey(SG_ID))
			return groupID;
		Map<String, String> gFilter = groupFilters.get(SG_ID);
		// The first group whose rules pass is returned, in file order.
		for (String G_ID : gFilter.keySet()) {
			String Rules = gFilter.get(G_ID);
			if (RowBaseBeFilter(rowBase, Rules)) {
				groupID = G_ID;
				break;
			}
		}
		return groupID;
	}

	/**
	 * 判断当前行基础数据是否符合条件
	 * 
	 * @throws Exception
	 */
	private boolean RowBaseBeFilter(Map<String, Object> rowBase, String Rules) throws Exception {
		if (TextUtils.isEmpty(Rules))
			return true;
		// Conditions are '$'-separated and all must hold; empty rules match any row, and a
		// malformed condition, including one of an unrecognised type, throws.
		String[] subRules = Rules.split("\\$");
		// One Rule instance is reused, and Init overwrites its type, field and parameter before
		// each validate. For example, "A;等于;1$B;范围;[0,10)" needs field A to read "1" and field B
		// to lie in 0 ≤ B < 10.
		Rule rule = new Rule();
		for (String subRule : subRules) {
			if (rule.Init(subRule)) {
				if (!rule.validate(rowBase)) {
					return false;
				}
			} else {
				throw new Exception("分组条件格式错误");
			}
		}
		return true;
	}
}
