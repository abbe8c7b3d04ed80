/*
 * Shows a popup with the latest position fix and satellite count, and hands a GPSStatistics object
 * to a listener when the user finishes. The constructor inflates the popup and binds its views in
 * init. It then registers a location listener (2000 ms, 0 m) and a GPS status listener on the
 * first enabled provider, GPS before network. Each fix goes through showLocation, which converts
 * it with DataManager's pixel point listener and writes both the screen texts and the statistic
 * fields; each status event refreshes the satellite count. dissmissPanel unregisters both
 * listeners, and only the constructor registers them.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.calvira.dradavo.utils.GPSDateCorrect;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Uni_GPSPanel extends Uni_BasePanel implements View.OnClickListener {
	
	private Context mContext;
	private Uni_PopupWindows gpsPanel;
	private TextView editText; // 传入的输入框
	private GPSPanelListener panelListener;
	private Button btn_back;
	private Button btn_finish ;
	private TextView lonText;
	private TextView latText;
	private TextView gpsTimeText;
	private TextView altiText;
	private TextView avgLonText;
	private TextView avgLatText;
	private TextView avgAltText;
	private TextView accuracyText;
	private TextView satelliteCountText;
	
	private GPSStatistics statistic = null;
	private LocationManager locationManager;
	private String locationProvider;
	
	private int panel = 0;

	public int getPanel() {
		return panel;
	}
	public void setPanel(int panel) {
		this.panel = panel;
	}
	//存放卫星列表
	private  List<GpsSatellite> numSateList = new ArrayList<GpsSatellite>();
		
	public Uni_GPSPanel(Context mContext, TextView editText) {
		this.mContext = mContext;
		this.editText = editText;
		gpsPanel = new Uni_PopupWindows(mContext, false);
		gpsPanel.setContentView(R.layout.uni_gps_statistic_panel);
		init();
		
		statistic = GPSStatistics.getInstance();
		locationManager =(LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
		
		//在可用的位置提供器中优先选择gps,其次network,都不可用则不监听位置
		List<String> providers = locationManager.getProviders(true);
		if(providers.contains(LocationManager.GPS_PROVIDER))
		{
			//如果是GPS
			locationProvider = LocationManager.GPS_PROVIDER;
		}else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
			//如果是NETWORK
			locationProvider = LocationManager.NETWORK_PROVIDER;
		}else
		{
			// With neither GPS nor network enabled the constructor stops here: locationProvider
			// stays null and no fix or satellite count ever reaches the panel.
			return;
		}
		
		//最小更新时间2000毫秒，最小更新距离0米，后面是监听事件
		locationManager.requestLocationUpdates(locationProvider, 2000, 0, listener);
		locationManager.addGpsStatusListener(statusListener);	
	}
	
	/**
	 * Returns at once when GPS is already on; otherwise it shows a toast and opens the security
	 * settings screen through mContext.
	 */
	private void openGPSSettings() {
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return;
        }
        Toast.makeText(mContext, "请开启gps", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        mContext.startActivity(intent);
	}
	
	LocationListener listener = new LocationListener() { 
		@Override
		public void onLocationChanged(Location location) {
			// Exceptions from the conversion or the view updates are printed here instead of
			// leaving the callback.
			try {
				//显示定位信息
				showLocation(location);
				
				Log.i("123", "进入了");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		public void onProviderDisabled(String provider) {
			
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
			
		}
	};
	DecimalFormat df=new DecimalFormat("#.######");
	private void showLocation(Location location) {
		// A null fix, or a null result from the pixel point conversion, leaves the previous values
		// on screen and in statistic unchanged.
		if(location==null)
			return;
		float[] pixelPoint = DataManager.getInstance().getPixelPointListener().getPixelPoint(location);
		if(pixelPoint==null)
			return;
		// The current fields show the converted pixel point. The avg fields further down show the
		// raw longitude, latitude and altitude of the same fix; no averaging is done here.
		lonText.setText(df.format(pixelPoint[0]));
		latText.setText(df.format(pixelPoint[1]));
		altiText.setText(df.format(location.getAltitude()));
		accuracyText.setText(location.getAccuracy()+"");
		
		statistic.setLongitude(pixelPoint[0]);
		statistic.setLatitude(pixelPoint[1]);
		statistic.setAccuracy(location.getAccuracy());
		statistic.setAltitude(location.getAltitude());
		
		// The fix time goes through GPSDateCorrect.correctGpsTime and is formatted as a date only,
		// so the time of day is dropped from both the text and statistic.
		String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));
		gpsTimeText.setText(time+"");
		statistic.setGpsTime(time);
		
		avgLonText.setText(df.format(location.getLongitude()));
		avgLatText.setText(df.format(location.getLatitude()));
		avgAltText.setText(df.format(location.getAltitude()));
	}
	
	/**
	 * Every lookup goes through the popup's content view, so setContentView must run before init,
	 * as the constructor does.
	 */
	private void init() {
		lonText = (TextView)gpsPanel.getContentView().findViewById(R.id.long_curr);
		latText = (TextView)gpsPanel.getContentView().findViewById(R.id.lati_curr);
		gpsTimeText = (TextView)gpsPanel.getContentView().findViewById(R.id.gps_get_time);
		altiText = (TextView)gpsPanel.getContentView().findViewById(R.id.alti_curr);
		accuracyText = (TextView)gpsPanel.getContentView().findViewById(R.id.gps_accuracy);
		satelliteCountText = (TextView)gpsPanel.getContentView().findViewById(R.id.satellite_count);
		
		avgLonText = (TextView)gpsPanel.getContentView().findViewById(R.id.avg_lon_txt);
		avgLatText = (TextView)gpsPanel.getContentView().findViewById(R.id.avg_lat_txt);
		avgAltText = (TextView)gpsPanel.getContentView().findViewById(R.id.avg_alt_txt);
		
		TextView tv = (TextView)gpsPanel.getContentView().findViewById(R.id.panel_common_title_name);
		tv.setText("GPS均值");
		
		btn_back = (Button) gpsPanel.getContentView().findViewById(R.id.panel_common_title_back);
		btn_back.setOnClickListener(this);
		btn_finish = (Button) gpsPanel.getContentView().findViewById(R.id.finish_edit);
		btn_finish.setOnClickListener(this);
	}

	@Override
	public void showPanel() {
		// 居中显示
		Uni_ComponentUtil.showMenuInCenterWindow(gpsPanel, 0, 0);
	}

	@Override
	public void dissmissPanel() {
		// The location and status listeners are removed only when a manager exists, then the popup closes.
		if(locationManager != null){
			locationManager.removeUpdates(listener);
			locationManager.removeGpsStatusListener(statusListener);
		}
		gpsPanel.dismiss();
	}

	@Override
	public boolean isShowPanel() {
		return gpsPanel.isShowing();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.panel_common_title_back){
			dissmissPanel();
		}else if(id == R.id.finish_edit){
			//调用接口函数回传gps均值
			getPanelListener().closePanelListener(this,true,statistic);
			// The listener is called without a null check, so setPanelListener must run before
			// finish is tapped. Closing afterwards also unregisters the location and status
			// listeners.
			dissmissPanel();
		}
	}
	
	/**
	 * 定位状态变化监听
	 */
	private final GpsStatus.Listener statusListener=new GpsStatus.Listener(){
		@Override
		public void onGpsStatusChanged(int event) {
			try{
				// A fresh GpsStatus is read on each event and counted; the count is stored in
				// statistic and shown as text.
				LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
						GpsStatus status = locationManager.getGpsStatus(null);
					String count = updateNumStatus(event, status);
					if("".equals(count)) count = "0";
					statistic.setGpsCount(Integer.parseInt(count));
					satelliteCountText.setText(count);
			}catch (Exception e) {
				e.printStackTrace();
			}
		};
		
	};
	
	/* 接口定义 */
	public interface GPSPanelListener {
		void closePanelListener(Uni_GPSPanel panel, boolean isInput, GPSStatistics statistic);
	}
	/**
	 * Clears the shared numSateList and refills it from the status, stopping once count passes
	 * maxSatellites. It returns the list size as text; for example, 9 listed satellites with a max
	 * of 255 return "9".
	 */
	public String updateNumStatus(int event,GpsStatus status){
		int maxSatellites = status.getMaxSatellites();
		Iterator<GpsSatellite> it = status.getSatellites().iterator();
		numSateList.clear();
		int count = 0;
		while (it.hasNext() && count <= maxSatellites) {
			GpsSatellite s = it.next();
			numSateList.add(s);
			count++;
		}
		return (numSateList.size()+"");
	}
	
	private GPSPanelListener getPanelListener() {
		return panelListener;
	}
	public void setPanelListener(GPSPanelListener panelListener) {
		this.panelListener = panelListener;
	}
	
	
}
