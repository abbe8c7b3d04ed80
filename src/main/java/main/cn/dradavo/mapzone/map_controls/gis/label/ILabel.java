/*
 * Base of a label tree in which leaves show one expression and composites join two child labels
 * vertically or horizontally. buildLabel first walks the tree once to register each leaf's
 * expression in a shared PartsInLabel. It then has a PartsDataInLabel compute the text values and
 * sizes for one data row, and lays the tree out through calcBoxRECT.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 文字标注基类.
 *
 */
public abstract class ILabel {
	// 图例绘制时使用的示例标注文字
	static String[] legendLabel = new String[] { "\u793a\u4f8b\u6587\u5b57", "\u793a\u4f8b\u6587\u5b57",
			"\u793a\u4f8b\u6587\u5b57" };

	protected PartsInLabel partsInLabel;

	/**
	 * Returns a new composite with this label as labA stacked above labB; neither label is copied,
	 * so both may end up referenced from several trees.
	 */
	public LabelMultiple divide(ILabel labB) {
		// 竖直排列文字
		LabelMultiple labelMultiple = new LabelMultiple(LabelLayout.LabelLayoutVertical);
		labelMultiple.setLabA(this);
		labelMultiple.setLabB(labB);
		return labelMultiple;
	}

	public LabelMultiple union(ILabel labB) {
		// 水平排列文字
		LabelMultiple labelMultiple = new LabelMultiple(LabelLayout.LabelLayoutHorizontal);
		labelMultiple.setLabA(this);
		labelMultiple.setLabB(labB);
		return labelMultiple;
	}

	// 第一次绘制此Label时收集表达式
	public void buildLabel(PartsInLabel partsInLabel, PartsDataInLabel partsDataInLabel, DataRow dataRow) {
		// Expressions are collected only while the shared PartsInLabel is empty, so later rows
		// reuse the same leaf indices; resetting it makes the next call collect again.
		if (partsInLabel.getExpressionCount() == 0) {
			getExpressions(partsInLabel);
		}
		// calcExpressions appends one value and two rectangles per expression, so leaf indices
		// match only when partsDataInLabel starts empty, either new or reset.
		partsDataInLabel.calcExpressions(dataRow);
		calcBoxRECT(partsDataInLabel);
	}

	/**
	 * 获取标注的包络矩形.
	 *
	 */
	public abstract LabelRECT calcBoxRECT(PartsDataInLabel partsDataInLabel);

	/**
	 * 绘制标注.
	 *
	 */
	public abstract void draw(Canvas canvas, PointF ptDrawPos, PartsDataInLabel partsDataInLabel);

	// 绘制图例
	public void drawLegend(Canvas mapCanvas, PointF ptDrawPos) {
	}

	/**
	 * 获取标注的包络矩形(无论是否显示).
	 *
	 */
	public abstract LabelRECT getBoxRECT(PartsDataInLabel partsDataInLabel);

	/**
	 * 从引用标注的栏得到由各子标注提供的表达式，以便ILabel.buildLabel重新整理表达式.
	 *
	 *
	 */
	protected abstract void getExpressions(PartsInLabel partsInLabel);

	protected abstract void setBoxRECT(PartsDataInLabel partsDataInLabel, float newX, float newY, float newW, float newH);

	public abstract String getFields(boolean showSharpe);
}
