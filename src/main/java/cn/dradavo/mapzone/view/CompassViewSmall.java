/*
 * Shows a small compass image that turns with the device heading, and turns raw orientation-sensor
 * readings into heading, tilt and roll text. The orientation listener is registered at
 * construction and again on attach, and does its display work at most once every 50 ms. That work
 * rotates the drawable through updateDirection and onDraw, and fills the label fields in
 * initDirection. It also stores those fields in MapzoneConfig and Constances, then pushes them to
 * the bound CompassWindow and to each listener in the static list. Separately, a raw heading
 * change of at least 1 degree, checked every 200 ms, makes the main map refresh from cache.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.MzSensorChangedListener;

import com.calvira.dradavo.Interface.MzLocationCallBack;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.location.Compass;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.sensor.DSensorEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CompassViewSmall extends ImageView implements Compass.CompassListener {
	public Location mzNewlocation;
	Compass COMPASS;
	/**
	 * Shared by all instances; each listener is told after every throttled sensor update, and add
	 * skips a listener already in the list.
	 */
	public static ArrayList<MzSensorChangedListener> arrayList = new ArrayList<MzSensorChangedListener>();
	public static void addMzSensorChangedListener(MzSensorChangedListener mzSensorChangedListener) {
		if (!arrayList.contains(mzSensorChangedListener)) {
			arrayList.add(mzSensorChangedListener);
		}
	}

	/**
	 * Heading in whole degrees after the screen-rotation correction, as shown in the labels and
	 * the detail window.
	 */
	private int targetDirection;
	/**
	 * Raw azimuth at the last map refresh, the baseline for the 1 degree change test.
	 */
	private int startTargetDirection = 0;

	private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
		/**
		 * 上次刷新的时间，用于限制刷新间隔。
		 */
		long lastRefresh = 0;

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				long lastNewRefresh = System.currentTimeMillis();
				// Events arrive at game rate; those within 50 ms of the last handled one skip the
				// display work, but the map check below still runs, using the last stored azimuth.
				if (lastNewRefresh - lastRefresh > 50) {
					lastRefresh = lastNewRefresh;

					// Display rotation in quarter turns (0 to 3), cached for up to 3 s by
					// getRotation; it offsets the needle, e.g. azimuth 30 with rotation 1 gives
					// (-30 + 270) % 360 = 240 degrees of canvas rotation.
					float desRoation = getRotation();
					// 获取到指向正北的角度
					mTargetDirection = event.values[0];
					// 根据当前横竖屏状态来动态调节目标方位（正北方向）的角度
					mDirection = (-mTargetDirection + (360 - (90 * desRoation))) % 360;
					// 同步更新界面
					CompassViewSmall.this.updateDirection(mDirection);

					// Must run before the detail update so targetDirection and the label fields
					// hold this event's values.
					initDirection(event, desRoation);

					if (detailView != null) {
						detailView.updateDirection(targetDirection, fangweijiao, shuipingjiao, fuyangjiao,
								henggunjiao);
					}						
					// Listeners run after MapzoneConfig and Constances already hold this event's
					// values, so they can read them.
					for (MzSensorChangedListener listener : arrayList) {
						listener.onSensorChangedListener();
					}
				}

				// 每200毫秒检查一次，角度变化达到1度时刷新地图
				if (lastNewRefresh - startTimeMillis > 200) {
					startTimeMillis = lastNewRefresh;
					// Compares the raw azimuth with the int baseline, e.g. baseline 10 and azimuth
					// 10.8 does not refresh, while 11.2 refreshes and stores 11 as the new
					// baseline.
					if (Math.abs(mTargetDirection - startTargetDirection) >= 1) {
						startTargetDirection = (int) mTargetDirection;
						MapzoneApplication.getInstance().getMainMapControl().refreshByCache();
					}
				}
			} catch (Exception e) {
				// A failure in one event is printed and dropped; the next event is handled
				// normally.
				e.printStackTrace();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	private String fuyangjiao;
	private String shuipingjiao;
	private String fangweijiao = "";
	private String henggunjiao;

	/**
	 * Each constructor hooks the compass and the sensor at once, before the view is attached.
	 */
	public CompassViewSmall(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_XY);
		initService();
		startTimeMillis = System.currentTimeMillis();
	}

	public CompassViewSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_XY);
		initService();
		startTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Unlike the other two constructors, this one leaves startTimeMillis at 0, so the first sensor
	 * event passes the 200 ms check at once.
	 */
	public CompassViewSmall(Context context, AttributeSet attrs, int defStyl) {
		super(context, attrs, defStyl);
		setScaleType(ImageView.ScaleType.FIT_XY);
		initService();
	}

	/**
	 * Keeps a private copy of each reported fix in mzNewlocation; the other callbacks ignore their
	 * events.
	 */
	MzLocationCallBack locationListen = new MzLocationCallBack() {

		@Override
		public void locationChanged(Location location) {
			mzNewlocation = new Location(location);

		}

		@Override
		public void gpsStatusChanged(int event, int hasEphemeris) {
		}

		@Override
		public void gpsStatusNmeaChanged(long timestamp, String nmea) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private CompassWindow detailView;
	
	private long startTimeMillis;
	
	/**
	 * Fixes reach mzNewlocation only after this registers the callback with the given provider.
	 */
	public void setmMyLocationProvider(GpsLocationProvider location) {

		location.registerCallBack(locationListen);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers with the shared compass again, undoing the unregister done on detach.
		COMPASS.registerCompassListen(this);
		SensorManager mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientationSensor != null) {
			// Removing the listener first keeps the constructor's registration and this one from
			// being stacked.
			mSensorManager.unregisterListener(mOrientationSensorEventListener);
			mSensorManager.registerListener(mOrientationSensorEventListener, orientationSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		SensorManager mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		// Stops orientation updates while off screen; onAttachedToWindow turns them back on.
		mSensorManager.unregisterListener(mOrientationSensorEventListener);
		// The compass is shared and outlives the screen, so a detached view is no longer told.
		COMPASS.unRegisterCompassListen(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The drawable and its bounds are taken once, on the first draw, so they match the view
		// size at that moment; a later resize does not update them. An image must already be set.
		if (compass == null) {
			compass = getDrawable();
			compass.setBounds(0, 0, getWidth(), getHeight());
		}
		canvas.save();
		// Turns the image about the view centre by mDirection; save and restore keep the rotation
		// to this draw.
		canvas.rotate(mDirection, getWidth() / 2, getHeight() / 2);
		compass.draw(canvas);
		canvas.restore();
	}

	public void bindDetailView(final CompassWindow detailView) {

		this.detailView = detailView;
		this.setOnClickListener(new MzOnClickListener() {
			@Override
			public void onClick_try(View v) throws Exception {
				if (CompassViewSmall.this.detailView == null) {
					return;
				}
				// Checks the window last constructed (CompassWindow.getInstance()), so a tap while
				// its popup is up does nothing instead of building a second popup.
				if (CompassWindow.getInstance().getPopupWindow() != null && CompassWindow.getInstance().getPopupWindow().isShowing())
				{
					return;
				}
				CompassViewSmall.this.detailView.show();
			}
		});
	}

	/**
	 * invalidate makes onDraw repaint with the new angle.
	 */
	public void updateDirection(float direction) {
		this.mDirection = direction;
		invalidate();
	}

	/**
	 * Overrides View.getRotation to report the display rotation instead of the view's own;
	 * WindowManager is queried at most once every 3 s, so a turn of the device can take up to 3 s
	 * to be applied.
	 */
	@Override
	public float getRotation() {
		long lastNewRefresh = System.currentTimeMillis();
		if (lastNewRefresh - lastGetTime > 3000) {
			lastGetTime = lastNewRefresh;
			// 动态检测角度的改变
			WindowManager mWindowManager = null;
			mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			int rotation = mWindowManager.getDefaultDisplay().getRotation();
			lastRotation = rotation;
		}
		// 两次检测之间沿用上次得到的屏幕方向
		return lastRotation;
	}

	private long lastGetTime = 0;
	private float lastRotation = 0;

	/**
	 * Joins the shared Compass and, when the device has an orientation sensor, starts its events
	 * at game rate; without one the image never turns.
	 */
	public void initService() {
		WindowManager mWindowManager = null;
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		COMPASS = Compass.getInstance(getContext());
		COMPASS.registerCompassListen(this);

		SensorManager mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (orientationSensor != null) {
			mSensorManager.registerListener(mOrientationSensorEventListener, orientationSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Adds the screen rotation to the azimuth, e.g. azimuth 300 with rotation 3 gives 570, folded
	 * to 210 and labelled 西南; one subtraction is enough because the sum stays below 720.
	 */
	private void initDirection(SensorEvent event, float desRoation) {
		double directionindex = (double) event.values[0];
		// 横竖屏的状态。
		// 横屏时，注意 横屏变竖 和 竖屏变横
		if (desRoation == 0) {
			// 竖屏
		} else if (desRoation == 1) {
			// 横屏status 1
			directionindex = directionindex + 90;
		} else if (desRoation == 2) {
			directionindex = directionindex + 180;
		} else if (desRoation == 3) {
			// 横屏status 3
			directionindex = directionindex + 270;
		}

		// Only values above 360 are folded; exactly 360 is kept and labelled 北 by the >= 340 test.
		if (directionindex > 360) {
			directionindex = directionindex - 360;
		}

		// Writes the saved heading only when it differs from the stored value, avoiding a config
		// write on every event.
		float orientation = MapzoneConfig.getInstance().getFloatValue("mTargetDirection", 0);

		if (orientation != (float) directionindex) {
			MapzoneConfig.getInstance().putFloat("mTargetDirection", (float) directionindex);
		}

		Constances.deviceOrientation = directionindex;
		targetDirection = (int) directionindex;
		// The eight sectors together cover every whole degree from 0 to 360: north is 0 to 20 and
		// 340 up, east 70 to 110, south 160 to 200, west 250 to 290, diagonals between; e.g. 45
		// gives 东北45°.
		if (20 < targetDirection && targetDirection < 70) {
			fangweijiao = "方位角:  东北" + targetDirection + "°";
		}
		if (targetDirection <= 20 || targetDirection >= 340) {
			fangweijiao = "方位角:  北" + targetDirection + "°";
		}
		if (70 <= targetDirection && targetDirection <= 110) {
			fangweijiao = "方位角:  东" + targetDirection + "°";
		}
		if (110 < targetDirection && targetDirection < 160) {
			fangweijiao = "方位角:  东南" + targetDirection + "°";
		}
		if (160 <= targetDirection && targetDirection <= 200) {
			fangweijiao = "方位角:  南" + targetDirection + "°";
		}
		if (200 < targetDirection && targetDirection < 250) {
			fangweijiao = "方位角:  西南" + targetDirection + "°";
		}
		if (250 <= targetDirection && targetDirection <= 290) {
			fangweijiao = "方位角:  西" + targetDirection + "°";
		}
		if (290 < targetDirection && targetDirection < 340) {
			fangweijiao = "方位角:  西北" + targetDirection + "°";
		}

		String nStrHeng;
		// Portrait and upside-down portrait read tilt from values[1] and roll from values[2];
		// landscape swaps the two. Pitch adds 90, so a reading of -90 shows 0°.
		if (desRoation == 0 || desRoation == 2) {
			// 竖屏
			// 水平角
			shuipingjiao = "水平角:  " + Math.abs((int) event.values[1]) + "°";
			// 俯仰角
			fuyangjiao = "俯仰角:  " + ((int) event.values[1] + 90) + "°";
			// 记录俯仰角
			Constances.pitchAngle = (int) event.values[1] + 90;
			// 横滚角
			nStrHeng = "";
			// Folds roll into -90 to 90, e.g. 120 becomes -60 and -150 becomes 30.
			float z = event.values[2];
			if (z > 90) {
				z = z - 180;
			} else if (z < -90) {
				z = z + 180;
			}
			if (z > 0) {
				nStrHeng = "" + (int) z;
			} else if (z < 0) {
				nStrHeng = "" + (int) z;
			} else if (z == 0) {
				nStrHeng = "0";
			}
			henggunjiao = "横滚角:  " + nStrHeng + "°";
		} else if (desRoation == 1 || desRoation == 3) {
			// 横屏
			// 水平角
			shuipingjiao = "水平角:  " + Math.abs((int) event.values[2]) + "°";
			// 俯仰角
			fuyangjiao = "俯仰角:  " + ((int) event.values[2] + 90) + "°";
			// 记录俯仰角
			Constances.pitchAngle = (int) event.values[2] + 90;
			// 横滚角
			nStrHeng = "";
			float z = event.values[1];
			if (z > 90) {
				z = z - 180;
			} else if (z < -90) {
				z = z + 180;
			}
			if (z > 0) {
				nStrHeng = "" + (int) z;
			} else if (z < 0) {
				nStrHeng = "" + (int) z;
			} else if (z == 0) {
				nStrHeng = "0";
			}
			henggunjiao = "横滚角:  " + nStrHeng + "°";
		}

		// Saves the text after the first colon of each label, e.g. "  北10°" from "方位角:  北10°", as
		// JSON under SensorDirection.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("方位角", fangweijiao.split(":")[1]);
			jsonObject.put("水平角", shuipingjiao.split(":")[1]);
			jsonObject.put("俯仰角", fuyangjiao.split(":")[1]);
			jsonObject.put("横滚角", henggunjiao.split(":")[1]);
			MapzoneConfig.getInstance().putString("SensorDirection", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private float mTargetDirection; // 目标方向
	/**
	 * Canvas rotation in degrees used by onDraw; it can be negative because % keeps the sign, e.g.
	 * azimuth 300 with rotation 1 gives -30.
	 */
	private float mDirection = 0;
	private Drawable compass = null;

	/**
	 * The shared-compass callbacks are received but do nothing here; the image and labels are
	 * driven by the orientation sensor listener.
	 */
	@Override
	public void onCompassStart() {

	}

	@Override
	public void onCompassChanged(float lastDirection, DSensorEvent sensorEvent) {
	}

	@Override
	public void onCompassClose() {

	}

}
