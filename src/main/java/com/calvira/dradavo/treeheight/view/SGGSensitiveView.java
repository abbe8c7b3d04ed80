/*
 * A custom ImageView that draws an upright column of five angle labels centred on mAngle, then a
 * cross bitmap rotated about the view centre by rotation, with that rotation's rounded value drawn
 * beside it. Both values arrive only through setViewRotation, which triggers a redraw, and the
 * bitmap and paints are set up once at construction.
 */
package com.calvira.dradavo.treeheight.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvira.R;

public class SGGSensitiveView extends ImageView {

	/**
	 * Degrees passed to canvas.rotate; it is also shown rounded as a label.
	 */
	private double rotation;
	private Bitmap image;
	/**
	 * Blue, large, centred text, used for the highlighted angle; it is also passed to drawBitmap.
	 */
	private Paint paintSelect;
	private Paint paintNormal;

	private int mAngle = 0;

	public SGGSensitiveView(Context context) {
		super(context);

		Resources res = context.getResources();
		image = ((BitmapDrawable) res.getDrawable(R.drawable.sg_img_cross))
				.getBitmap();
		initPaint();
	}

	public SGGSensitiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		image = ((BitmapDrawable) res.getDrawable(R.drawable.sg_img_cross))
				.getBitmap();

		initPaint();
	}

	private void initPaint() {
		paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG
				| Paint.LINEAR_TEXT_FLAG);
		paintSelect.setStyle(Paint.Style.FILL);
		paintSelect.setTextAlign(Align.CENTER);
		paintSelect.setColor(0xFF3C9DFB);
		paintSelect.setTextSize(60);
		paintSelect.setStrokeWidth(10f);

		paintNormal = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG
				| Paint.LINEAR_TEXT_FLAG);
		paintNormal.setStyle(Paint.Style.FILL);
		paintNormal.setTextAlign(Align.LEFT);
		paintNormal.setColor(Color.WHITE);
		paintNormal.setTextSize(35);
		paintNormal.setStrokeWidth(10f);
	}

	/**
	 * super.onDraw is not called, so only what this method paints appears.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		double posX, posY;
		double w, h;
		w = image.getWidth(); // Get dimensions
		h = image.getHeight();

		Rect rect = new Rect();
		getDrawingRect(rect);
		// Drawn before the rotate so the scale stays upright; everything after it turns with the
		// canvas.
		drawText(canvas, rect);

		canvas.rotate((float) rotation, rect.width() / 2, rect.height() / 2); // Rotate
		// around
		// center
		posX = (((double) rect.width() - w) / (double) 2); // Center the image
		// in the view
		posY = (((double) rect.height() - h) / (double) 2);
		canvas.drawBitmap(image, (float) posX, (float) posY, paintSelect);

		// Drawn after the rotate, so the label turns with the cross, at x = image width + 80 and y
		// = half the image height.
		canvas.drawText(Math.round(rotation) + "\u00B0", (float) w + 80F,
				(float) h / 2, paintNormal);
	}

	private void drawText(Canvas canvas, Rect rect) {

		// For a view 600 high, tem is 100 and the labels sit at y 100, 200, 300, 400 and 500,
		// largest angle on top.
		int tem = rect.height() / 6;

		canvas.drawText(mAngle + 2 + "\u00B0", 25, rect.height() / 2 - tem * 2,
				paintNormal);
		canvas.drawText(mAngle + 1 + "\u00B0", 25, rect.height() / 2 - tem,
				paintNormal);
		// Drawn at x 55 because paintSelect centres text, while the others are left-aligned from x
		// 25.
		canvas.drawText(mAngle + "\u00B0", 55, rect.height() / 2, paintSelect);
		canvas.drawText(mAngle - 1 + "\u00B0", 25, rect.height() / 2 + tem,
				paintNormal);
		canvas.drawText(mAngle - 2 + "\u00B0", 25, rect.height() / 2 + tem * 2,
				paintNormal);
	}

	// This method is called to set the rotation property which will in turn
	// call onDraw() to redraw the canvas
	public void setViewRotation(double rotate, int mAngle) {
		rotation = rotate;
		this.mAngle = mAngle;
		invalidate();
	}

}
