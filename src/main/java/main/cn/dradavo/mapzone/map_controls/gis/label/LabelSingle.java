/*
 * Leaf label that shows one expression using one text symbol. getExpressions registers the
 * expression in the shared PartsInLabel and keeps its position, and that index is then used to
 * read the leaf's value, natural text rectangle and layout box from the parallel lists of a
 * PartsDataInLabel. draw centres the text in its box as a white faux-bold outline under the
 * coloured text. getFields lists the bracketed field names in the expression.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 单个的标注单元.
 *
 */
public class LabelSingle extends ILabel {

	// 边框粗细，单位mm
	private float TEXT_STROKEBORDER_WIDTH_INMM = 0.1f;

	// 边框粗细，单位像素
	private float TEXT_STROKEBORDER_WIDTH_INPIXEL = 1.0f;

	/**
	 * Overwrites the 1-pixel default with 0.1 mm converted to pixels.
	 */
	public LabelSingle(SimpleTextSymbol textSymbol, String expression) {
		this.textSymbol = textSymbol;
		this.expression = expression;

		TEXT_STROKEBORDER_WIDTH_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM,
				TEXT_STROKEBORDER_WIDTH_INMM);
	}

	@Override
	public void getExpressions(PartsInLabel partsInLabel) {
		this.partsInLabel = partsInLabel;
		// The count before adding becomes this leaf's index, so the first leaf registered gets 0,
		// the next 1, and so on.
		expressionIndex = partsInLabel.getExpressionCount();
		partsInLabel.addExpression(expression, textSymbol);
	}

	/**
	 * Copies the measured text size into the layout box and returns the stored box object itself,
	 * not a copy, so a caller's later setBoxRECT changes what it holds.
	 */
	@Override
	public LabelRECT calcBoxRECT(PartsDataInLabel partsDataInLabel) {
		LabelRECT rect = partsDataInLabel.getExpressionRECTs().get(expressionIndex);
		setBoxRECT(partsDataInLabel, rect.x, rect.y, rect.w, rect.h);
		return partsDataInLabel.getExpressionRECTs().get(expressionIndex);
	}

	@Override
	public void setBoxRECT(PartsDataInLabel partsDataInLabel, float newX, float newY, float newW, float newH) {
		getBoxRECT(partsDataInLabel).setRect(newX, newY, newW, newH);
	}

	@Override
	public LabelRECT getBoxRECT(PartsDataInLabel partsDataInLabel) {
		try {
			return partsDataInLabel.getExpressionBoxRECTs().get(expressionIndex);
		} catch (Exception e) {
			// Failures, such as an index beyond a list that was not filled for this row, are
			// logged and turn into a null result, which callers dereference without checking.
			MapControl.saveError(e);
		}
		return null;
	}

	// 传回放在包络矩形框WBOXRECT内的文字的绘制位置
	private LabelRECT calcDrawTextPosition(PartsDataInLabel partsDataInLabel, PointF ptDrawPos) {
		// 自然尺寸，到初始状态时是以(0,0)为左上角的矩形框，后续传到label实际的绘制位置
		LabelRECT rectA = partsDataInLabel.getExpressionRECTs().get(expressionIndex);

		// label的包络矩形绘制时左上角的位置（相对成图标的位置）
		LabelRECT rectBox = getBoxRECT(partsDataInLabel);
		// Centres the text rectangle in the box and offsets by the draw origin. Example: box x =
		// 10 and w = 100, text w = 60 and ptDrawPos.x = 200 give x = 50 - 30 + 210 = 230.
		float x = rectBox.w / 2 - rectA.w / 2 + (rectBox.x + ptDrawPos.x);
		float y = rectBox.h / 2 - rectA.h / 2 + (rectBox.y + ptDrawPos.y);

		LabelRECT rectResult = new LabelRECT(x, y, rectA.w, rectA.h);
		return rectResult;
	}

	/**
	 * Both paints are static and shared by all leaves, so per-symbol settings are reapplied on
	 * every draw.
	 */
	private static TextPaint textPaint;

	private static TextPaint textPaintIn;

	/**
	 * 绘制注记.
	 *
	 */
	@Override
	public void draw(Canvas canvas, PointF ptDrawPos, PartsDataInLabel partsDataInLabel) {

		// The outline paint's colour, style and stroke width are fixed on first use, taking the
		// stroke width of whichever leaf draws first.
		if (textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			textPaint.setStrokeWidth(TEXT_STROKEBORDER_WIDTH_INPIXEL);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setFakeBoldText(true);
		}

		// Size, typeface and inner colour are set on each call because the shared paints may still
		// hold another leaf's symbol.
		textPaint.setTextSize(textSymbol.getTextSize());

		if (textPaintIn == null) {
			textPaintIn = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaintIn.setStrokeWidth(0.0f);
			textPaintIn.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaintIn.setFakeBoldText(false);
		}

		textPaint.setTypeface(textSymbol.getFont());
		textPaintIn.setTypeface(textSymbol.getFont());

		textPaintIn.setTextSize(textSymbol.getTextSize());
		textPaintIn.setColor(textSymbol.getColor());

		float detal = TEXT_STROKEBORDER_WIDTH_INPIXEL;
		LabelRECT rectDrawPos = calcDrawTextPosition(partsDataInLabel, ptDrawPos);

		float x = rectDrawPos.x;
		float y = rectDrawPos.y;

		String textValue = partsDataInLabel.getExpressionValues().get(expressionIndex).toString();
		// The white outline is shifted half a border width left and down, then the coloured text
		// is drawn at the exact position over it.
		canvas.drawText(textValue, x - detal / 2.0f, y + detal / 2.0f, textPaint);
		canvas.drawText(textValue, x, y, textPaintIn);
	}

	// 放置在PartsDataInLabel中的expressions数组中的下标
	private int expressionIndex;

	public SimpleTextSymbol getTextSymbol() {
		return textSymbol;
	}

	public void setTextSymbol(SimpleTextSymbol textSymbol) {
		this.textSymbol = textSymbol;
	}

	private SimpleTextSymbol textSymbol;

	private String expression;

	/**
	 * Example: "[CF]_[ZF]" gives "CF,ZF," when showSharpe is false and "[CF],[ZF]," when true;
	 * text outside brackets is dropped.
	 */
	@Override
	public String getFields(boolean showSharpe) {
		if (TextUtils.isEmpty(expression)) {
			return "";
		}

		StringBuilder sbFiled = new StringBuilder();
		String temp = "";

		// 当前是否处于属性字段的方括号内
		boolean isIncludeField = false;

		String leaf = "";
		int len = expression.length();
		int i = 0;
		while (i < len) {
			leaf = expression.substring(i, i + 1);
			if ("[".equals(leaf)) {
				if (showSharpe) {
					sbFiled.append(leaf);
				}
				isIncludeField = true;
			} else if ("]".equals(leaf)) {// 检查属性字段
				if (showSharpe) {
					sbFiled.append(leaf);
				}
				isIncludeField = false;
				// A field is emitted only when its closing bracket is met, so the characters after
				// an unclosed "[" are discarded.
				temp += "" + sbFiled + ",";
				sbFiled.delete(0, sbFiled.length());
			} else if (isIncludeField) {// 构造属性字段
				sbFiled.append(leaf);
			}
			i++;
		}
		return temp;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

}
