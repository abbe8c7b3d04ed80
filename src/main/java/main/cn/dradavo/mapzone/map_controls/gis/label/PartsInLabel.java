/*
 * Records, in collection order, each leaf label's expression and its text symbol in two parallel
 * lists whose positions serve as expression indices. LabelSingle assigns itself the current count
 * as its index, and PartsDataInLabel reads both lists by that index. reset empties them so the
 * next buildLabel collects again.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.ITextSymbol;

/**
 * 记录标注单元的基础参数：各子标注的表达式及其文字符号.
 *
 */
public class PartsInLabel {
	// 此标注单元的表达式，为能支持一次获取进行计算，将此标注单元对应的所有表达式按收集顺序累加
	private List<String> expressions = new ArrayList<String>();

	public List<String> getExpressions() {
		return expressions;
	}

	/**
	 * 此标注单元对应的表达式字段的文字符号.
	 * <p>
	 * 得到后可直接利用相应的Symbol进行draw绘制
	 */
	public List<ITextSymbol> getSymbols() {
		return symbols;
	}

	private List<ITextSymbol> symbols = new ArrayList<ITextSymbol>();

	public void reset() {
		expressions.clear();
		symbols.clear();
	}

	/**
	 * 标注单元中表达式的数目
	 *
	 */
	public int getExpressionCount() {
		// Zero means no expressions have been collected yet, which ILabel.buildLabel uses to
		// trigger collection.
		return expressions.size();
	}

	/**
	 * 保存表达式及其文字符号
	 *
	 */
	public void addExpression(String expression, ITextSymbol textSymbol) {
		// Adding to both lists together keeps their lengths and indices aligned.
		expressions.add(expression);
		symbols.add(textSymbol);
	}
}
