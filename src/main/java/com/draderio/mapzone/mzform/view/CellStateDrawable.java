/*
 * Draws a rounded or square cell background with an optional fill and an optional outline, inset
 * from its bounds by padding. updateSate sets the colours, stroke width and corner radius, and
 * makes the padding equal to the stroke width. setBounds then computes the drawing rectangle,
 * which draw fills and strokes; a colour of 0 means that layer is not drawn.
 */
package com.draderio.mapzone.mzform.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CellStateDrawable extends Drawable {

	private Paint paintFill;
	private Paint paintBound;
	private int colorFill;
	private int colorBound;
	private RectF rectF;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;

	/**
	 * Corner radius in pixels; 0 switches draw to plain rectangles.
	 */
	private float corners = 10;

	/**
	 * 构造函数， 像素并不能自动试配
	 * 
	 * @param colorBound 描边颜色
	 * @param colorFill 填充颜色
	 * @param pxStroke stroke线宽
	 * @param pxRect 绘制圆角
	 */
	public CellStateDrawable(int colorBound, int colorFill, float pxStroke,
			float pxRect) {
		updateSate(colorBound, colorFill, pxStroke, pxRect);
	}

	/**
	 * This constructor leaves rectF and both paints unset, so updateSate or setColorFill must be
	 * called before setBounds or draw.
	 */
	public CellStateDrawable() {
	}

	/**
	 * 更新单元格状态，像素并不能自动试配
	 * 
	 * @param colorBound 描边颜色
	 * @param colorFill 填充颜色
	 * @param pxStroke stroke线宽
	 * @param pxRect 绘制圆角
	 */
	public void updateSate(int colorBound, int colorFill, float pxStroke,
			float pxRect) {
		// (-1, -1, -1, -1) marks the rectangle as never laid out, so the next setBounds takes the
		// new inset rectangle as it is.
		this.rectF = new RectF(-1, -1, -1, -1);

		this.colorBound = colorBound;
		this.colorFill = colorFill;

		// A paint is created only for a non-zero colour, and draw checks the same colour, so a
		// missing paint is never used.
		if (colorBound != 0) {
			paintBound = new Paint();
			paintBound.setColor(colorBound);
			paintBound.setStyle(Paint.Style.STROKE);
			paintBound.setStrokeWidth(pxStroke);
			paintBound.setAntiAlias(true);
		}

		if (colorFill != 0) {
			paintFill = new Paint();
			paintFill.setColor(colorFill);
			paintFill.setStyle(Paint.Style.FILL);
			paintFill.setStrokeWidth(pxStroke);
			paintFill.setAntiAlias(true);
		}

		// Insetting by the full stroke width keeps a stroke drawn centred on the rectangle edge
		// inside the bounds.
		this.setPadding((int) pxStroke);
		this.corners = pxRect;
	}
	
	/**
	 * 设置填充颜色
	 * @param colorFill
	 */
	public void setColorFill(int colorFill){
		this.colorFill = colorFill;
		// Creates the fill paint lazily when the drawable was built without a fill colour.
		if (this.paintFill == null) {
			this.paintFill = new Paint();
			this.paintFill.setStyle(Paint.Style.FILL);
			this.paintFill.setAntiAlias(true);
		}
		this.paintFill.setColor(colorFill);
	}

	/**
	 * 设置padding
	 * 
	 * @param paddingLeft
	 * @param paddingTop
	 * @param paddingRight
	 * @param paddingBottom
	 */
	public void setPadding(int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom) {
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
	}

	public void setPadding(int padding) {
		this.paddingLeft = padding;
		this.paddingTop = padding;
		this.paddingRight = padding;
		this.paddingBottom = padding;
	}

	public void setCorners(float corners) {
		this.corners = corners;
	}

	@Override
	public void draw(Canvas canvas) {
		if (colorFill != 0) {
			if (corners == 0) {
				canvas.drawRect(this.rectF, paintFill);
			} else {
				canvas.drawRoundRect(this.rectF, corners, corners, paintFill);
			}
		}

		if (colorBound != 0) {
			if (corners == 0) {
				canvas.drawRect(this.rectF, paintBound);
			} else {
				canvas.drawRoundRect(this.rectF, corners, corners, paintBound);
			}
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// After the first layout, each new inset rectangle is intersected with the previous one.
		// With padding 2, bounds (0,0,100,40) give (2,2,98,38); later bounds (0,0,200,40) give
		// (2,2,198,38), which the intersection keeps at (2,2,98,38).
		RectF tempRect = new RectF(this.rectF);
		this.rectF = new RectF(left + paddingLeft, top + paddingTop, right
				- paddingRight, bottom - paddingBottom);

		if (-1 != tempRect.left) {
			// 交集处
			this.rectF.set(Math.max(this.rectF.left, tempRect.left),
					Math.max(this.rectF.top, tempRect.top),
					Math.min(this.rectF.right, tempRect.right),
					Math.min(this.rectF.bottom, tempRect.bottom));
		}
	}

	@Override
	public void setAlpha(int alpha) {
		if (paintFill != null) {
			paintFill.setAlpha(alpha);
		}
		if (paintBound != null) {
			paintBound.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (paintFill != null) {
			paintFill.setColorFilter(cf);
		}
		if (paintBound != null) {
			paintBound.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		// Always reports translucent, because fills can have alpha and rounded corners leave
		// pixels uncovered.
		return PixelFormat.TRANSLUCENT;
	}

}
