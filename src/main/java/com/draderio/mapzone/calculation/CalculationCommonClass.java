/*
 * Computes one value for a row by chaining four matchers, each built from the same configuration
 * folder. The order type gives SG_ID. The row's fields together with SG_ID pick G_ID. The pair
 * G_ID and SG_ID picks a formula ID and a parameter array. The formula is then evaluated with the
 * diameter, the height and those parameters. The matchers stay in static fields until
 * cleanCalculation sets them back to null.
 */
package com.draderio.mapzone.calculation;

import android.content.Context;

import com.draderio.mapzone.calculation.matcher.TSGMatcher;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.util.Map;

public class CalculationCommonClass {
	// 树种组匹配
	private static TSGMatcher tsGroupMatcher;
	// 分组匹配
	private static GroupMatcher groupMatcher;
	// 参数与公式配置匹配
	private static ParameterMatcher parameterMatcher;
	// 公式匹配
	private static FormulaMatcher formulaMatcher;
	
	/**
	 * 获取测树因子
	 */
	public static double CalculationIndividualVolume(String tsgroupPath, Map<String, Object> rowBase, String orderType, double Dbh, double Hegiht, Context context) {
		try {
			File file = new File(tsgroupPath);
			if (!file.exists()) {
				AlertDialogs.showAlertDialog(context, MapzoneConfig.getInstance().getAppName(), "无法找到计算配置库文件夹【" + tsgroupPath + "】！");
			}
			// Each call builds every matcher again, so the CSV files in the folder are read on
			// every calculation.
			tsGroupMatcher = new TSGMatcher(file);
			String SG_ID = tsGroupMatcher.GetTSGroupID(orderType);
			groupMatcher = new GroupMatcher(file);
			String G_ID = groupMatcher.GetGroupID(rowBase, SG_ID);
			parameterMatcher = new ParameterMatcher(file);
			String F_ID = parameterMatcher.GetFormulaID(G_ID, SG_ID);
			double[] pars = parameterMatcher.GetPars(G_ID, SG_ID);
			// The order inside the array matters: DynamicClass reads element 0 as dbh, element 1
			// as height and element 2 as the parameter array.
			Object[] objParams = { Dbh, Hegiht, pars };
			formulaMatcher = new FormulaMatcher(file);
			double varColumn = DynamicClass.GetResult(F_ID, objParams, formulaMatcher);
			return varColumn;
		} catch (Exception e) {
			// Any exception, such as a missing CSV, a missing parameter row or a bad group rule,
			// is shown in a dialog and the method falls through to return 0.
			AlertDialogs.showAlertDialog(context, MapzoneConfig.getInstance().getAppName(), e.toString());
		}
		return 0;
	}

	/**
	 * 清理计算实例
	 */
	public static void cleanCalculation() {
		tsGroupMatcher = null;
		groupMatcher = null;
		parameterMatcher = null;
		formulaMatcher = null;
	}

}
