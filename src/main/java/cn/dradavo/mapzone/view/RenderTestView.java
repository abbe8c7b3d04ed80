/*
 * An ImageButton that paints the legend of an assigned map symbol onto its canvas before doing its
 * own ImageButton drawing.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

public class RenderTestView extends ImageButton {

	public RenderTestView(Context context) {
		super(context);
	}
	
	public RenderTestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RenderTestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 设置符号对象
	 */
	public void setiSymbol(ISymbol iSymbol) {
		// Does not call invalidate, so a new symbol appears only on the next redraw of the view.
		this.iSymbol = iSymbol;
	}

	private ISymbol iSymbol;

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.iSymbol != null) {
			// The legend is painted first, so the button's image and state drawing from
			// super.onDraw land on top of it.
			this.iSymbol.drawLegend(canvas);
		}
		
		super.onDraw(canvas);
	}
}
