/*
 * Estimates the current heading from recent GPS fixes and returns it as an angle in radians. Each
 * call to calcOnwardDirection adds the fix to a static cache of at most 10 points. CalcLineKB fits
 * a least-squares line y = kx + b through the cached points. CalcDirection then picks a vector
 * along that line, with signs chosen from the displacement between the oldest and newest cached
 * points. The cache is static, so every caller shares one track history. A first fix, or a cache
 * whose x values are all equal, gives 0.
 */
package cn.dradavo.mapzone.util;

import android.graphics.PointF;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * @desc: gps行动方向计算类<br>
 *        保存最近的定位点到点队列，队列长10<br>
 *        使用函数calcOnwardDirection输入当前定位点坐标（坐标转换策略要和地图显示坐标转换策略一致）<br>
 *        返回行走方向角度，0<->1/2PI：(90->0度)，1/2PI<->PI：(0->90度)，-1/2PI<->-PI：（-90 -> -180度），0<->-1/2PI：（0->-90度）
 */

public class CalcGPSDirection {
	final static int CACHE_COORDINATE_COUNT = 10;
	/**
	 * Holds the most recent fixes, oldest at the head; capacity is CACHE_COORDINATE_COUNT.
	 */
	static Queue<PointF> pointCacheQueue = new ArrayBlockingQueue<PointF>(
			CACHE_COORDINATE_COUNT);
	/**
	 * Reused buffer that toArray fills oldest-first; only the first size() entries are read,
	 * because count is passed along with it.
	 */
	static PointF[] pointCache = new PointF[CACHE_COORDINATE_COUNT];

	public static float calcOnwardDirection(float x, float y) {
		float walkAngle;
		PointF pNew = new PointF(x, y);

		// The oldest fix is dropped before adding when the queue is full, since offer on a full
		// ArrayBlockingQueue returns false and would discard the new fix instead.
		if (CACHE_COORDINATE_COUNT == pointCacheQueue.size()) {
			pointCacheQueue.poll();
		}

		pointCacheQueue.offer(pNew);
		// A direction needs at least two points, so the first fix returns 0.
		if (pointCacheQueue.size() < 2)
			return 0;
		pointCacheQueue.toArray(pointCache);
		double[] xy = CalcDirection(pointCache, pointCacheQueue.size());

		if (xy != null) {
			// atan2(y, x) gives a value in (-PI, PI], measured from the positive x axis of the
			// coordinates passed in.
			walkAngle = (float) Math.atan2(xy[1], xy[0]);
			Log.v("GpsDriection", "xy = (" + xy[0] + "," + xy[1] + ")");
			Log.v("GpsDriection", "walkAngle = " + walkAngle);

			String msgShow = "(" + x + ", " + y + ")  >>>>>  xy = (" + xy[0]
					+ "," + xy[1] + ")  >>>>>  walkAngle = " + walkAngle + "\n";
		} else
			walkAngle = 0;

		return walkAngle;
	}

	/***
	 * 根据输入的点，计算方向
	 * 
	 * @param pArray
	 *            点集
	 * @param count
	 *            点数量
	 * @return xy
	 */
	static double[] CalcDirection(PointF[] pArray, int count) {

		// 计算直线KB
		double[] lineKB = CalcLineKB(pArray, count);

		// Null means the fit is undefined because all x values are equal; the caller then returns
		// 0.
		if (lineKB == null)
			return null;

		int flagXSymbol = 1, flagYSymbol = 1;

		// A positive slope means the heading vector is either (+,+) or (-,-); the oldest-to-newest
		// displacement decides which.
		if (lineKB[0] > 0) {
			double offsetXVal = pArray[count - 1].x - pArray[0].x;
			double offsetYVal = pArray[count - 1].y - pArray[0].y;

			if (offsetXVal >= 0 && offsetYVal >= 0) {
				flagXSymbol = flagYSymbol = 1;
			} else if (offsetXVal <= 0 && offsetYVal <= 0) {
				flagXSymbol = flagYSymbol = -1;
			} else {
				// When the displacement's components have mixed signs, the fitted slope is
				// compared with the negative reciprocal of the displacement slope to decide
				// whether to flip both signs.
				double xyVal = offsetYVal / offsetXVal;
				boolean reverse = offsetYVal < 0 ? lineKB[0] > (-1 / xyVal)
						: !(lineKB[0] > (-1 / xyVal));
				if (reverse) {
					flagXSymbol = flagYSymbol = -1;
				}
			}
		} else {
			double offsetXVal = pArray[count - 1].x - pArray[0].x;
			double offsetYVal = pArray[count - 1].y - pArray[0].y;

			if (offsetXVal <= 0 && offsetYVal >= 0) {
				flagXSymbol = -1;
				flagYSymbol = 1;
			} else if (offsetXVal >= 0 && offsetYVal <= 0) {
				flagXSymbol = 1;
				flagYSymbol = -1;
			} else {
				double xyVal = offsetYVal / offsetXVal;
				boolean reverse = offsetYVal > 0 ? !(lineKB[0] > (-1 / xyVal))
						: lineKB[0] > (-1 / xyVal);
				if (reverse) {
					flagXSymbol = -1;
					flagYSymbol = 1;
				} else {
					flagXSymbol = 1;
					flagYSymbol = -1;
				}
			}
		}

		double yVal;
		double xVal;

		// The larger component is fixed at 10000 and the other is scaled by the slope. For
		// example, k = 0.5 gives (10000, 5000) and k = 2 gives (5000, 10000), each before the sign
		// flags are applied.
		if (Math.abs(lineKB[0]) < 1) {
			xVal = 100 * 100 * flagXSymbol;
			yVal = Math.abs(lineKB[0] * xVal) * flagYSymbol;
		} else {
			yVal = 100 * 100 * flagYSymbol;
			xVal = Math.abs(yVal / lineKB[0]) * flagXSymbol;
		}

		double[] val = { xVal, yVal };
		return val;
	}

	/***
	 * 计算给定点的回归直线系数K、b，y=kx+b<br>
	 * 
	 * @param pArray
	 *            点集
	 * @param count
	 *            点数量
	 * @return k<br>
	 *         b
	 */
	static double[] CalcLineKB(PointF[] pArray, int count) {
		if (count < 2)
			return null;

		double xSum = 0;
		double xxSum = 0;
		double ySum = 0;
		double xySum = 0;
		double x, y;

		for (int i = 0; i < count; ++i) {
			x = pArray[i].x;
			y = pArray[i].y;

			xSum += x;
			ySum += y;

			xxSum += x * x;
			xySum += x * y;
		}

		// Both numerator and denominator are negated from the usual least-squares form, so K is
		// unchanged. For example, points (0,0) and (1,1) give -1 / -1 = 1 and B = (1 - 1) / 2 = 0.
		double yVal = ySum * xSum - xySum * count;
		double xVal = xSum * xSum - xxSum * count;

		// The denominator is zero when every cached x is the same, as in purely vertical movement.
		if (xVal == 0)
			return null;

		double K = yVal / xVal;
		double B = (ySum - xSum * K) / count;
		double kb[] = { K, B };

		return kb;
	}

}
