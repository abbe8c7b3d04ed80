/*
 * Composite label joining labA and labB either one above the other or side by side, nesting to
 * form a tree. calcBoxRECT lays the children out and writes their positions back through
 * setBoxRECT. setBoxRECT shares a given box between the children in proportion to their sizes.
 * draw paints labA, a divider line and then labB. The spacing constants are given in millimetres,
 * converted to pixels on first construction and shared statically, together with the divider
 * Paints, by every instance.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

/**
 * 多个标注单元的集合.
 *
 */
public class LabelMultiple extends ILabel {

	// 上下两个标注字段之间的间隔高度
	private static final float VER_DIV_MM = 1.5f;

	// 左右两个标注字段之间的间隔宽度
	private static final float HOR_DIV_MM = 2f;
	// 水平分割线两端的留白
	private static final float HOR_DIVIDER_DIV_MM = 1.5f;

	/**
	 * Pixel versions of the millimetre gaps; 0 means not yet converted, which the constructor
	 * checks before converting.
	 */
	private static float VER_DIV = 0;
	private static float HOR_DIV = 0;
	private static float HOR_DIVIDER_DIV = 0;

	private static Paint paintStroke;

	private static Paint paint;

	public LabelMultiple(LabelLayout labLayout) {
		labelLayout = labLayout;

		// Only VER_DIV is tested, so all three conversions run together on the first construction;
		// if the conversion gave 0 they would simply repeat on the next construction.
		if (VER_DIV == 0) {
			VER_DIV = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, VER_DIV_MM);
			HOR_DIV = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, HOR_DIV_MM);
			HOR_DIVIDER_DIV = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, HOR_DIVIDER_DIV_MM);
		}
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	/**
	 * Visits labA before labB, so leaf expression indices follow a depth-first, left-to-right (or
	 * top-to-bottom) order.
	 */
	@Override
	public void getExpressions(PartsInLabel partsInLabel) {
		this.partsInLabel = partsInLabel;
		labA.getExpressions(partsInLabel);
		labB.getExpressions(partsInLabel);
	}

	/**
	 * For a leaf child the returned rectangle is its stored box itself, so the setBoxRECT calls
	 * below change rectA and rectB in place. The later reads use only fields those calls leave
	 * untouched: y and h when vertical, x and w when horizontal.
	 */
	@Override
	public LabelRECT calcBoxRECT(PartsDataInLabel partsDataInLabel) {
		LabelRECT rectA = labA.calcBoxRECT(partsDataInLabel);
		LabelRECT rectB = labB.calcBoxRECT(partsDataInLabel);

		// Vertical: both children take the leftmost x and the wider width, so they share one
		// column.
		if (labelLayout == LabelLayout.LabelLayoutVertical) {
			float newX = Math.min(rectA.x, rectB.x);
			float newW = Math.max(rectA.w, rectB.w);
			labA.setBoxRECT(partsDataInLabel, newX, rectA.y, newW, rectA.h);
			labB.setBoxRECT(partsDataInLabel, newX, rectA.y + rectA.h + rectB.x + VER_DIV, newW, rectB.h);

			// Example: rectA.h = 20, rectB.h = 30 and VER_DIV = 9 give a composite height of 20 +
			// 9 + 30 = 59.
			return new LabelRECT(newX, rectA.y, newW, (rectA.h + VER_DIV + rectB.h));
		} else {
			// Horizontal: both children take the topmost y and the taller height, so they share
			// one row.
			float newY = Math.min(rectA.y, rectB.y);
			float newH = Math.max(rectA.h, rectB.h);
			labA.setBoxRECT(partsDataInLabel, rectA.x, newY, rectA.w, newH);
			labB.setBoxRECT(partsDataInLabel, rectA.x + rectA.w + rectB.x + HOR_DIV, newY, rectB.w, newH);

			return new LabelRECT(rectA.x, newY, (rectA.w + HOR_DIV + rectB.w), newH);
		}
	}

	/**
	 * Re-runs calcBoxRECT on both children to get their sizes, then shares the target extent minus
	 * the gap in proportion to them. Example: target h = 59, VER_DIV = 9, child heights 20 and 30
	 * give hDest = 50, hA = 20 and hB = 30. If both child sizes are 0, the float division gives
	 * NaN.
	 */
	@Override
	public void setBoxRECT(PartsDataInLabel partsDataInLabel, float newX, float newY, float newW, float newH) {
		LabelRECT rectA = labA.calcBoxRECT(partsDataInLabel);
		LabelRECT rectB = labB.calcBoxRECT(partsDataInLabel);
		LabelRECT rectNew = new LabelRECT(newX, newY, newW, newH);
		if (labelLayout == LabelLayout.LabelLayoutVertical) {
			float hDest = rectNew.h - VER_DIV;
			float hA = hDest * rectA.h * 1f / (rectA.h + rectB.h);
			float hB = hDest * rectB.h * 1f / (rectA.h + rectB.h);
			labA.setBoxRECT(partsDataInLabel, rectNew.x, rectNew.y, rectNew.w, hA);
			labB.setBoxRECT(partsDataInLabel, rectNew.x, rectNew.y + hA + VER_DIV, rectNew.w, hB);
		} else {
			float wDest = rectNew.w - HOR_DIV;
			float wA = wDest * rectA.w * 1f / (rectA.w + rectB.w);
			float wB = wDest * rectB.w * 1f / (rectA.w + rectB.w);
			labA.setBoxRECT(partsDataInLabel, rectNew.x, rectNew.y, wA, rectNew.h);
			labB.setBoxRECT(partsDataInLabel, rectNew.x + wA + HOR_DIV, rectNew.y, wB, rectNew.h);
		}
	}

	/**
	 * Reads the boxes already stored by layout without recomputing them; origin and cross-axis
	 * size come from labA, and the length adds the gap and labB's extent.
	 */
	@Override
	public LabelRECT getBoxRECT(PartsDataInLabel partsDataInLabel) {
		LabelRECT rectA = labA.getBoxRECT(partsDataInLabel);
		LabelRECT rectB = labB.getBoxRECT(partsDataInLabel);

		if (labelLayout == LabelLayout.LabelLayoutVertical) {
			return new LabelRECT(rectA.x, rectA.y, rectA.w, rectA.h + VER_DIV + rectB.h);
		} else {
			return new LabelRECT(rectA.x, rectA.y, rectA.w + HOR_DIV + rectB.w, rectA.h);
		}
	}

	/**
	 * Drawing order is labA, then the divider, then labB, so labB's text is painted over any
	 * divider that overlaps it.
	 */
	@Override
	public void draw(Canvas canvas, PointF ptDrawPos, PartsDataInLabel partsDataInLabel) {
		labA.draw(canvas, ptDrawPos, partsDataInLabel);

		LabelRECT boxRECT = getBoxRECT(partsDataInLabel);

		if (labelLayout == LabelLayout.LabelLayoutVertical) {
			LabelRECT rectA = labA.getBoxRECT(partsDataInLabel);
			float y = boxRECT.y + rectA.y + VER_DIV * 0.5f;

			// Paints are created lazily and are static, so the stroke widths read on the first
			// draw stay for all later draws and instances.
			if (paint == null) {
				paintStroke = new Paint();
				paintStroke.setStyle(Paint.Style.STROKE);
				paintStroke.setStrokeWidth(
						SymbolUtils.getLabelDivideWidth() + SymbolUtils.getStrokeBorderWidth());
				paintStroke.setColor(Color.WHITE);
				paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(SymbolUtils.getLabelDivideWidth());
				paint.setColor(Color.BLACK);
			}
			// The same line is stroked twice, first wide in white and then narrower in black on
			// top, giving a black divider with a white edge that stays visible over the map.
			canvas.drawLine(ptDrawPos.x + boxRECT.x, ptDrawPos.y + y, ptDrawPos.x + boxRECT.x + boxRECT.w,
					ptDrawPos.y + y, paintStroke);
			canvas.drawLine(ptDrawPos.x + boxRECT.x, ptDrawPos.y + y, ptDrawPos.x + boxRECT.x + boxRECT.w,
					ptDrawPos.y + y, paint);
		} else {
			LabelRECT rectA = labA.getBoxRECT(partsDataInLabel);
			LabelRECT rectB = labB.getBoxRECT(partsDataInLabel);
			// The side-by-side divider is skipped when either child has zero width, i.e. nothing
			// to separate.
			if (rectB.w != 0 && rectA.w != 0) {
				float y = -rectA.h + boxRECT.y + boxRECT.h / 2f;
				if (paint == null) {
					paintStroke = new Paint();
					paintStroke.setStyle(Paint.Style.STROKE);
					paintStroke.setStrokeWidth(
							SymbolUtils.getLabelDivideWidth() + SymbolUtils.getStrokeBorderWidth());
					paintStroke.setColor(Color.WHITE);
					paint = new Paint();
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(SymbolUtils.getLabelDivideWidth());
					paint.setColor(Color.BLACK);
				}
				// Spans the gap from labA's right edge to labB's left edge, inset by
				// HOR_DIVIDER_DIV at each end.
				canvas.drawLine(ptDrawPos.x + rectA.x + rectA.w + HOR_DIVIDER_DIV, ptDrawPos.y + y,
						ptDrawPos.x + rectB.x - HOR_DIVIDER_DIV, ptDrawPos.y + y, paintStroke);
				canvas.drawLine(ptDrawPos.x + rectA.x + rectA.w + HOR_DIVIDER_DIV, ptDrawPos.y + y,
						ptDrawPos.x + rectB.x - HOR_DIVIDER_DIV, ptDrawPos.y + y, paint);
			}
		}

		labB.draw(canvas, ptDrawPos, partsDataInLabel);
	}

	public ILabel getLabA() {
		return labA;
	}

	public void setLabA(ILabel labA) {
		this.labA = labA;
	}

	public ILabel getLabB() {
		return labB;
	}

	public void setLabB(ILabel labB) {
		this.labB = labB;
	}

	/**
	 * Replaced in the constructor, so this default applies to no constructed instance.
	 */
	private LabelLayout labelLayout = LabelLayout.LabelLayoutVertical;

	private ILabel labA;

	private ILabel labB;

	@Override
	public String getFields(boolean showSharpe) {
		// Each leaf ends its field list with a comma, so the joined result is a comma-separated
		// list with a trailing comma.
		return labA.getFields(showSharpe) + labB.getFields(showSharpe);
	}

}
