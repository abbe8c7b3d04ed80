/*
 * Evaluates a stored formula text with exp4j. It binds dbh, height and one variable per configured
 * parameter, looking the formula up by ID in a FormulaMatcher.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class DynamicClass {
	/**
	 * 动态查询
	 * 
	 * @Description: F_ID PARAMS=new Object[]{a,b,arrays}
	 * @throws Exception
	 */
	public static double GetResult(String F_ID, Object[] PARAMS, FormulaMatcher formulaMatcher) throws Exception {
		if (TextUtils.isEmpty(F_ID))
			return 0;
		if (PARAMS == null || PARAMS.length < 2)
			return 0;
		if (formulaMatcher == null)
			return 0;
		if (!formulaMatcher.formulas.containsKey(F_ID))
			throw new Exception("F_ID：" + F_ID + "的公式记录丢失！");
		String formula = formulaMatcher.formulas.get(F_ID);
		// PARAMS must be {Double, Double, double[]}; the casts throw ClassCastException for other
		// types.
		double a = (Double) PARAMS[0];
		double b = (Double) PARAMS[1];
		double[] arrays = (double[]) PARAMS[2];
		ExpressionBuilder expressionBuilder = new ExpressionBuilder(formula);
		// Parameters are exposed by array position as pers0, pers1 and so on, so a three-value
		// array gives pers0 to pers2. Every name must be declared on the builder before build();
		// the values are bound only afterwards.
		for (int i = 0; i < arrays.length; i++) {
			expressionBuilder = expressionBuilder.variable("pers" + i);
		}
		Expression expression = expressionBuilder.variable("dbh").variable("height").build();
		for (int i = 0; i < arrays.length; i++) {
			expression = expression.setVariable("pers" + i, arrays[i]);
		}
		expression = expression.setVariable("dbh", a).setVariable("height", b);
		double result = expression.evaluate();
		return result;
	}
}
