/*
 * Holds the PARAMETER.csv rows in file order and looks up, for a G_ID and SG_ID pair, the formula
 * ID and the numeric parameter list. Both lookups use the same match test and take the first
 * matching row, so they read the same row.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class ParameterMatcher {

	private List<ParBase> parBases;

	public ParameterMatcher(File tsGroupFilePath) throws IOException {
		parBases = new ArrayList<ParBase>();
		File PARAMETERFile = new File(tsGroupFilePath.getAbsolutePath() + "/PARAMETER.csv");
		// 读取
		InputStreamReader fisreader = new InputStreamReader(new FileInputStream(PARAMETERFile), "UTF-8");
		BufferedReader read = new BufferedReader(fisreader);
		try {
		int i = 0;
		String line = null;
		while ((line = read.readLine()) != null) {
			// The header line is skipped, and columns 2 to 5 give G_ID, SG_ID, F_ID and PARS.
			// Because split drops trailing empty fields, a row whose PARS column is empty and last
			// throws here, as does any row with fewer columns.
			if (i != 0) {
				String[] splits = line.split("\\|");
				ParBase parBase = new ParBase();
				parBase.G_ID = splits[2];
				parBase.SG_ID = splits[3];
				parBase.F_ID = splits[4];
				parBase.PARS = splits[5];
				parBases.add(parBase);
			}
			i++;
		}
		} finally {
		read.close();
		fisreader.close();
		}
	}

	/**
	 * 获取公式ID
	 * 
	 * @throws Exception
	 */
	public String GetFormulaID(String G_ID, String SG_ID) throws Exception {
		if (TextUtils.isEmpty(SG_ID))
			return null;
		// A row matches when its SG_ID is non-empty and equal to SG_ID, and its G_ID equals G_ID
		// or both are empty. An empty SG_ID returns null before the search, and no match throws.
		for (ParBase parBase : parBases) {
			if (!TextUtils.isEmpty(parBase.SG_ID) && (parBase.G_ID.equals(G_ID) || ((TextUtils.isEmpty(parBase.G_ID) && TextUtils.isEmpty(G_ID)))) && parBase.SG_ID.equals(SG_ID))
				return parBase.F_ID;
		}
		throw new Exception("G_ID：" + G_ID + "，SG_ID：" + SG_ID + "的参数记录丢失！");
	}

	/**
	 * 获取参数组
	 * 
	 * @throws Exception
	 */
	public double[] GetPars(String G_ID, String SG_ID) throws Exception {
		if (TextUtils.isEmpty(SG_ID))
			return null;
		for (ParBase parBase : parBases) {
			if (!TextUtils.isEmpty(parBase.SG_ID) && (parBase.G_ID.equals(G_ID) || ((TextUtils.isEmpty(parBase.G_ID) && TextUtils.isEmpty(G_ID)))) && parBase.SG_ID.equals(SG_ID)) {
				String strPers = parBase.PARS;
				if (TextUtils.isEmpty(strPers))
					throw new Exception("参数记录中没有设置参数信息！");
				// Entries that do not parse are dropped, so "1.2,x,3" yields {1.2, 3} and the 3
				// becomes pers1 in the formula rather than pers2.
				String[] splits = strPers.split(",");
				List<Double> paramss = new ArrayList<Double>();
				for (String value : splits) {
					try {
						double pers = Double.parseDouble(value);
						paramss.add(pers);
					} catch (Exception e) {
						continue;
					}
				}
				double[] params = new double[paramss.size()];
				for (int i = 0; i < paramss.size(); i++) {
					params[i] = paramss.get(i);
				}
				return params;
			}
		}
		throw new Exception("G_ID：" + G_ID + "，SG_ID：" + SG_ID + "的参数记录丢失！");
	}

	/**
	 * One parsed row of PARAMETER.csv, holding the raw column text.
	 */
	class ParBase {
		public String G_ID;
		public String SG_ID;
		public String F_ID;
		public String PARS;
	}
}
