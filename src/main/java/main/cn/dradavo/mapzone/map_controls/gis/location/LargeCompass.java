/*
 * Draws a dial-style compass ring onto a map canvas and computes needle endpoints for a heading.
 * drawLargeCompass paints 60 tick marks by drawing one tick at the top and rotating the canvas
 * about its center, then adds a center dot and a yellow border ring. calculatePoint returns the
 * tail and head offsets of a needle from the center.
 */
package main.cn.dradavo.mapzone.map_controls.gis.location;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class LargeCompass {
	
	/**
	 * Tick lengths in pixels, drawn inward from the dial's outer edge.
	 */
	private static final float	DEFAULT_SHORT_DEGREE_LENGTH	= 30f;

	private static final float	DEFAULT_LONG_DEGREE_LENGTH		= 60f;

	private static final float	DEFAULT_BORDER_WIDTH				= 10f;

	/**
	 * Length in pixels of the needle tail behind the center.
	 */
	private static final float	DEFAULT_POINT_BACK_LENGTH		= 20f;
	
	//大的指北针。
	public static void drawLargeCompass(int mWidth, int mHeight, Canvas mCanvas, MapViewTransform mapViewTransform) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// 60 ticks of 6 degrees each; every fifth one (i = 0, 5, ..., 55) is long and thick,
		// giving 12 major ticks 30 degrees apart.
		int angle = 60;
		for (int i = 0; i < angle; i++) {
			float mLength;
			if (i%5==0){
				paint.setStrokeWidth(6);
				mLength=DEFAULT_LONG_DEGREE_LENGTH;
			}else{
				paint.setStrokeWidth(3);
				mLength=DEFAULT_SHORT_DEGREE_LENGTH;
			}
			// Each tick starts at the top of the circle of radius min(width, height)/2 and runs
			// inward by mLength; integer division rounds odd sizes down.
			mCanvas.drawLine(mWidth / 2, mHeight / 2 - Math.min(mWidth / 2, mHeight / 2),
					mWidth / 2, mHeight / 2 - Math.min(mWidth / 2, mHeight / 2) + mLength,
					paint);

			// Sixty 6-degree turns add up to 360, so the canvas ends at its starting orientation.
			mCanvas.rotate(360f / angle, mWidth / 2, mHeight / 2);
		}
		mCanvas.rotate(0);

		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);

		mCanvas.drawCircle(mWidth / 2, mHeight / 2, 2, textPaint);


		Paint borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.rgb(0xfc, 0xf5, 0x4c));
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);
		// The radius shrinks by half the stroke width so that the 10 px ring lies fully inside the
		// dial.
		mCanvas.drawCircle(mWidth / 2, mHeight / 2,
				Math.min(mHeight / 2, mWidth / 2) - DEFAULT_BORDER_WIDTH / 2,
				borderPaint);
	}
	
	/**
	 * 平面指北针
	 * **/
	static float[] calculatePoint(float degree, float length) {
		// Returns {tailX, tailY, headX, headY} relative to the center, with degrees clockwise from
		// north and screen y pointing down. Each quadrant branch works out to head = (sin·length,
		// -cos·length) with the tail 20 px opposite; for example, 90 gives head (length, 0) and
		// tail (-20, 0). Degrees above 360 leave all four values at 0.
		float[] points = new float[4];
		if (degree <= 90) {
			double radian = degree * Math.PI / 180;
			points[0] = -(float) Math.sin(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[1] = (float) Math.cos(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[2] = (float) Math.sin(radian) * length;
			points[3] = -(float) Math.cos(radian) * length;
		} else if (degree <= 180) {
			double radian = (degree-90) * Math.PI / 180;
			points[0] = -(float) Math.cos(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[1] = -(float) Math.sin(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[2] = (float) Math.cos(radian) * length;
			points[3] = (float) Math.sin(radian) * length;
		} else if (degree <= 270) {
			double radian = (degree-180) * Math.PI / 180;
			points[0] = (float) Math.sin(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[1] = -(float) Math.cos(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[2] = -(float) Math.sin(radian) * length;
			points[3] = (float) Math.cos(radian) * length;
		} else if (degree <= 360) {
			double radian = (degree - 270) * Math.PI / 180;
			points[0] = (float) Math.cos(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[1] = (float) Math.sin(radian) * DEFAULT_POINT_BACK_LENGTH;
			points[2] = -(float) Math.cos(radian) * length;
			points[3] = -(float) Math.sin(radian) * length;
		}
		return points;
	}



}
