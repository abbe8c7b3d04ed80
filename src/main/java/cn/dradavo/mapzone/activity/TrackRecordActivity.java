/*
 * Android screen that starts and stops GPS track recording and manages previously recorded tracks.
 * Checking the box starts TrackService, marks the shared main map control as recording, sets the
 * "TRACKISOPEN" flag in MapzoneConfig and starts a one-second Timer whose ticks reach mHandler to
 * refresh the status text. Unchecking it stops the timer, discards a track with fewer than three
 * points, stops the service through StopServiceAsyncTask and, one second later through
 * saveHandler, copies the finished track into the FS_TRACK_PL table. The history list comes from
 * TrackManager.queryTrack and is shown through HistoryTrackAdapter; a menu puts the adapter into
 * export (state 2) or delete (state 1) mode and shows a ButtonBar. TrackRecordEvent messages
 * received over EventBus either draw one track on the map (code 1) or export the selected tracks
 * to .tra and .gpx files (code 0).
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.HistoryTrackAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.listen.OnNavigationStatusListener;
import cn.dradavo.mapzone.listen.event.TrackRecordEvent;
import cn.dradavo.mapzone.service.TrackService;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.ButtonBar;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.api.geometry.mzPath;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzCOnCheckedChangeListener;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.alternativevision.gpx.GPXParser;
import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the same MapControl that MapzoneApplication holds for the main map, so track status and
 * history overlays changed here also appear there.
 */
public class TrackRecordActivity extends MzTitleBarActivity {

	/**
	 * Its checked state mirrors whether recording is active. initView and onResume_try restore it
	 * from mapControl, and any setChecked call made after the listener is attached fires
	 * checkedListener.
	 */
	private CheckBox gps_start_track;
	/**
	 * 历史轨迹
	 */
	private TextView history_track_rl;
	
	/**
	 * 记录轨迹播放
	 */
	private TextView trackrecord_main_tv;
	
	/**
	 * Read only for the configured history track line width.
	 */
	private MapzoneConfig mzConfig;
	
	/**
	 * Points at this activity; used for the GPS check and the GPS dialog.
	 */
	private Context context = this;
	
	private ListView history_track_listView;
	
	/**
	 * Replaced as a whole by each queryTrack result; getCount treats null as zero tracks.
	 */
	private List<TrackBean> trackList;
	private HistoryTrackAdapter trackAdapter;
	
	/**
	 * Fetched again in onResume_try so the latest main map control is used.
	 */
	private MapControl mapControl;
	/**
	 * A new instance is made for each confirmed batch delete.
	 */
	private MAsyncTask mAsyncTask;
	/**
	 * Stays null until showDeleteOrSelect first runs, which is why keycodeBack checks it.
	 */
	private ButtonBar buttonBar;
	/**
	 * 记录起始时间
	 */
	private long startTime;
	private final String TAG = TrackRecordActivity.class.getSimpleName();
	
	/**
	 * 定时器
	 */
	private Timer timer;
	/**
	 * Flat coordinate array holding getX at even indexes and getY at odd ones; rebuilt on each
	 * saveTrackLine call.
	 */
	private double [] copyGeoPoints;
	/**
	 * Output pattern for times in .tra lines and in the FILE field text.
	 */
	public String DATE_TO_STRING_DETAIAL_PATTERN = "yyyy-MM-dd_HH-mm-ss";
	/**
	 * Pattern used to parse the 14-digit point_gpstime values stored in trackPoint.
	 */
	public String DATE_TO_STRING_DETAIAL_PATTERN2 = "yyyyMMddHHmmss";
	/**
	 * Filled from the adapter's selection just before export() reads it.
	 */
	private ArrayList<TrackBean> exporttrack;
	private static final String PROJECTNAME = "Mapzone";
	private static final String LINE = "/";
	private static final String TRACKNAME = "trackFile";
	/**
	 * Track name captured when recording stops; saveTrackLine uses it as the track_create_time key
	 * for both the trackPoint and track queries.
	 */
	private String startTimeOnClose;
	
	/**
	 * 监听导航事件，此处是记录轨迹
	 */
	MzCOnCheckedChangeListener checkedListener = new MzCOnCheckedChangeListener(){
		@Override
	    public void onCheckedChanged_try(CompoundButton buttonView, boolean isChecked) {
	    	// Only the recording checkbox is handled here, but the listener loop at the end runs
	    	// for any button that reaches this method.
	    	if (buttonView.getId() == R.id.gps_start_track) {
	    		if(isChecked){
	    			// Recording needs GPS on; if it is off, the box is unchecked again and the GPS
	    			// settings dialog is offered.
	    			boolean open = gpsIsOpen(context);
	    			if (open) {
	    				// Without background location access the recording is refused and all
	    				// stored recording flags are cleared.
	    				if(Utils.isBackgroundLocation(TrackRecordActivity.this)) {
							// The service is started only once; if it is already running, only the
							// timer and the flags are restored.
							if (!Utils.isServiceRunning(TrackRecordActivity.this, TrackService.class.getName())) {
								Intent trackService = new Intent(TrackRecordActivity.this,TrackService.class);
								// From Android 8 (API 26) a service started while the app may go
								// to the background has to be started with startForegroundService.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									startForegroundService(trackService);
								} else {
									startService(trackService);
								}
								
								// Marks the map as recording and redraws it from its cache so the
								// live track shows.
								mapControl.setTrackStatus(isChecked);
								mapControl.refreshByCache();
								
								startGpsRecord();
								MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
								
							} else {
								startGpsRecord();
								mapControl.setTrackStatus(isChecked);
	    						MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
							}
						}else{
							// Unchecking here fires this listener again with isChecked false, so
							// the stop branch below runs as well before the following lines
							// continue.
							gps_start_track.setChecked(false);
							MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
							MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
							stopGpsRecord();
						}
					}else{
	    				gps_start_track.setChecked(false);
	    				showGPSDialog();
	    				stopGpsRecord();//这里需要保证开始导航未点击，关闭导航也无操作
	    				MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
	    				MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
	    				// Reloads the history list, because the nested stop branch may have
	    				// deleted a short track.
	    				executeMAsyncTask();
	    			}
	    			
	    		}else{
	    			MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", false);
	    			MapzoneConfig.getInstance().putString("TRACKCREATETIME", "");
	    			/** 点击停止后存入文件里面*/
	    			int trackpointscount = TrackManager.getInstance().getTrackPointsCount();
	    			stopGpsRecord();

	    			// Captured before the service is stopped so the delayed saveTrackLine still
	    			// knows which track to copy.
	    			startTimeOnClose = TrackManager.getInstance().getCurrentTrackName();
					mapControl.setTrackStatus(false);
					mapControl.refreshByCache();
	    			// Reloads the list and stops TrackService once the query result arrives.
	    			new StopServiceAsyncTask(TrackRecordActivity.this, "").execute();
	    			// A track is copied to FS_TRACK_PL only when it has a name, at least three
	    			// points and the track button setting is on; message 1 arrives after 1000 ms
	    			// and triggers saveTrackLine.
	    			if (!TextUtils.isEmpty(startTimeOnClose) && trackpointscount>=3){
	    				if (APPConfiguration.MainPager.isShowTrackButton) {
	    					saveHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}
	    		}
	    	}
	    	// Every registered navigation status listener gets the box's final checked state after
	    	// each change.
	    	for (OnNavigationStatusListener mOnNaviagtionStatusListener : MainPageStateBiz
					.getInstance().getOnNavigationStatusListenersList()) {
				mOnNaviagtionStatusListener.onStatus(gps_start_track.isChecked());
			}
    	}
	}; 
	/**
	 * Ignores the message contents; every message it handles runs saveTrackLine.
	 */
	private MzHandler saveHandler = new MzHandler(this) {

		@Override
		public void handleMessage_try(Message _msg) throws Exception {
			saveTrackLine();
		}
	};

	/**
	 * initView runs before executeMAsyncTask because updateHistoryTrack writes into the views it
	 * looks up; the EventBus registration is undone in onDestroy_try.
	 */
	@Override
	protected void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		setContentView(R.layout.activity_trackrecord);
		setTitle("轨迹");
		initView();
		addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener(){
			@Override
			public void onClick_try(View v) throws Exception {
				showMorePop(v);
			} 
		});
		executeMAsyncTask();
		EventBus.getDefault().register(this);//注册eventbus事件
		
		MZLog.MZStabilityLog("TrackRecordActivity，轨迹记录");
		setActionInfo("轨迹记录界面初始化");
	}

	/**
	 * The checkbox is checked from mapControl before the listener is attached, so restoring the
	 * state does not start a second recording.
	 */
	private void initView() {
		mzConfig = MapzoneConfig.getInstance();
		gps_start_track = (CheckBox) findViewById(R.id.gps_start_track);
		history_track_rl = (TextView) findViewById(R.id.history_track_tv);
		trackrecord_main_tv = (TextView) findViewById(R.id.trackrecord_main_tv);
		history_track_listView = (ListView) findViewById(R.id.history_track_listview);

		mapControl = MapzoneApplication.getInstance().getMainMapControl();
		//正在记录轨迹时勾选开关
		if(mapControl.getTrackStatus()) {
			gps_start_track.setChecked(true);
		}
		gps_start_track.setOnCheckedChangeListener(checkedListener);
	}
	/**
	 * Returns true to consume Back while the batch ButtonBar is visible, putting the adapter back
	 * into normal state 0; otherwise the default Back handling runs.
	 */
	@Override
	 protected boolean keycodeBack() {
		if(buttonBar != null && buttonBar.isShown()) {
			trackAdapter.setState(0);
			buttonBar.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	/**
	 * Brings the checkbox back in line with the map's recording state. Because the listener is
	 * attached by now, a change made here runs its start or stop branch, and exceptions thrown in
	 * this block are ignored.
	 */
	@Override
	protected void onResume_try() throws Exception {
		super.onResume_try();
		try {
			mapControl = MapzoneApplication.getInstance().getMainMapControl();
			boolean open = gpsIsOpen(context);
			if (open) {
				if (mapControl.getTrackStatus()) {
					
					startGpsRecord();
					gps_start_track.setChecked(true);
					
				} else {
					gps_start_track.setChecked(false);
				}
			} else {
				// With GPS off the map is marked as not recording, whatever it held before.
				mapControl.setTrackStatus(false);
				gps_start_track.setChecked(false);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onRestart_try() throws Exception {
		super.onRestart_try();
	}

	/**
	 * For each selected track, reads its trackPoint rows by track_create_time and writes one
	 * "lon,lat,time" line per point to <create time>.tra, converting times from yyyyMMddHHmmss to
	 * yyyy-MM-dd_HH-mm-ss. It then writes the collected waypoints as one GPX track to <create
	 * time>.gpx, all under <external storage>/<app name>/GPX/.
	 */
	private void export(){
		// An empty selection writes nothing and shows no toast.
		if (exporttrack.size()>0){
			File gpxFile;
			File traFile;
			String diskPath = Environment.getExternalStorageDirectory()+ LINE + Constances.app_name + "/GPX/";
			File fileDir = new File(diskPath);
			if (!fileDir.exists()){
				fileDir.mkdirs();
			}
			SystemDBHelper maindbHelper = MapzoneConfig.getInstance()
					.getSystemDBHelper();
			ExternalDBHelper dbHelper = maindbHelper.getDb();

			/**tra文件的输出流*/
			FileOutputStream filetra;
			/**gpx文件的输出流*/
			FileOutputStream filegpx;

			ArrayList<Waypoint> points;
			for (int i=0;i<exporttrack.size();i++){
				TrackBean trackBean = exporttrack.get(i);
				String starttrackid = trackBean.getTrackCreateTime();
				points = new ArrayList<Waypoint>();

				Cursor cursor = dbHelper.query("trackPoint", new String[] { "point_id",
						"point_lon", "point_lat","point_gpstime" }, "track_create_time=?", new String[]{starttrackid});
				// A track whose query returns no cursor is skipped without creating files.
				if( cursor !=null){
					traFile = new File(diskPath,starttrackid+".tra");
					filetra = null;
					try {
						filetra = new FileOutputStream(traFile);
						while (cursor.moveToNext())
						{
							double lon = cursor.getDouble(cursor.getColumnIndex("point_lon"));
							double lat = cursor.getDouble(cursor.getColumnIndex("point_lat"));
							String gpstime = cursor.getString(cursor.getColumnIndex("point_gpstime"));
							Waypoint wp = new Waypoint();
							wp.setLatitude(lat);
							wp.setLongitude(lon);
							final SimpleDateFormat DATE_TIME_FORMATTER2 = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN2);
							// point_gpstime is parsed as 14 digits (yyyyMMddHHmmss). A parse
							// failure jumps to the catch, which removes this track's .tra file
							// and skips its .gpx.
							long ltemp = DATE_TIME_FORMATTER2.parse(gpstime).getTime();
							final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
							wp.setTime(new Date(ltemp));
							points.add(wp);
							String timeStr = DATE_TIME_FORMATTER.format(ltemp);
							String temp = lon + "," + lat + "," + timeStr + "\r\n";
							byte[] bytes = temp.getBytes();
							filetra.write(bytes,0,bytes.length);

						}
						filetra.close();
					} catch (Exception e) {
						e.printStackTrace();
						traFile.delete();
						// Skips the .gpx step for this track; the finally block below still closes
						// the cursor and the stream first.
						continue;
					} finally {
						cursor.close();
						if (filetra != null) {
							try {
								filetra.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// The GPX file holds the same points as the .tra file, as one track with no
					// name.
					Track track = new Track();
					track.setTrackPoints(points);
					GPX gpx = new GPX();
					gpx.addTrack(track);
					GPXParser parser = new GPXParser();
					gpxFile = new File(diskPath,starttrackid+".gpx");
					filegpx = null;

					try {
						filegpx = new FileOutputStream(gpxFile);
						parser.writeGPX(gpx, filegpx);
						filegpx.close();
						// One toast is shown for each .gpx file written, so exporting several
						// tracks shows several toasts.
						Toast.makeText(getApplicationContext(),"导出至:"+diskPath,Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (filegpx != null) {
							try {
								filegpx.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 将14位时间或yyyy-MM-dd_HH-mm-ss格式的时间转为yyyy年MM月dd日HH:mm:ss
	 * @param date
	 * @return
	 */
	public static String tranDateFormat(String date) {
		if (TextUtils.isEmpty(date)) {
			return new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(new Date());
		}
		long ltemp = 0;
		SimpleDateFormat DATE_TIME_FORMATTER1 = new SimpleDateFormat("yyyyMMddHHmmss");
		if (date.contains("-")) {
			 DATE_TIME_FORMATTER1 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		}
		try {
			ltemp = DATE_TIME_FORMATTER1.parse(date).getTime();
		} catch (ParseException e) {
			Log.e("TrackRecordActivity", "ParseException:"+e.getMessage());
		}
		
		// The same formatter object is switched to the output pattern after parsing.
		DATE_TIME_FORMATTER1.applyPattern("yyyy年MM月dd日HH:mm:ss");
		return DATE_TIME_FORMATTER1.format(ltemp);

	}

	/**
	 * 保存轨迹线*/
	private void saveTrackLine(){
		List<GeoPoint> pointsLineList = new ArrayList<GeoPoint>();
		//从数据库中查询,把要保存的轨迹转为line
		SystemDBHelper maindbHelper = MapzoneConfig.getInstance()
				.getSystemDBHelper();
		ExternalDBHelper dbHelper = maindbHelper.getDb();
		if (dbHelper == null || !dbHelper.isOpen()) {
			File dbFile = new File(MapzoneConfig.getInstance().getMZRootPath()
					+ "/system.db");
			dbHelper.openExternalDB(dbFile);
		}

		// With no captured track name there is nothing to look up, so it returns.
		if (TextUtils.isEmpty(startTimeOnClose)) {
			return;
		}
		String starttrackid = startTimeOnClose;
		Cursor cursor = dbHelper.query("trackPoint", new String[] { "point_id",
				"point_lon", "point_lat","point_gpstime" }, "track_create_time=?", new String[]{""+starttrackid});

		final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
		if (cursor!=null) {
			String timeStr = "";
			try{
			while (cursor.moveToNext())
			{
				double lon = cursor.getDouble(cursor.getColumnIndex("point_lon"));
				double lat = cursor.getDouble(cursor.getColumnIndex("point_lat"));
				String gpstime = cursor.getString(cursor.getColumnIndex("point_gpstime"));
				// An empty or "0" gpstime becomes the current time here.
				long longs = transStringtoLong(gpstime);
				String addstr = lon + "," + lat + "," + DATE_TIME_FORMATTER.format(longs)+ "\r\n";
				// Each new line is appended after the lines already collected, so FILE lists the
				// points in cursor order.
				if (!TextUtils.isEmpty(timeStr)) {
					addstr = timeStr + addstr;
				}
				timeStr = addstr;
				//保存线至轨迹记录之中
				pointsLineList.add(new GeoPoint(CoordinateSystem.createWGS84(),lon, lat));
			}

			cursor.close();

			// Both arrays hold x at index 2i and y at 2i+1; the path below is built from
			// copyGeoPoints.
			double[] points = new double[2 * pointsLineList.size()];
			copyGeoPoints = new double[2 * pointsLineList.size()];
			for (int i = 0; i < pointsLineList.size(); i++) {
				points[2 * i] = pointsLineList.get(i).getX();
				points[2 * i + 1] = pointsLineList.get(i).getY();
				copyGeoPoints[2 * i] = points[2 * i];
				copyGeoPoints[2 * i + 1] = points[2 * i + 1];
			}
			// 存线至fs_track_pl要素类中
			mzPath path = new mzPath();
			// With no points, no row is saved, but the database is still closed below.
			if (copyGeoPoints.length > 0) {
				for (int i = 0; i < copyGeoPoints.length / 2; i++) {
					path.AddPoint(copyGeoPoints[i * 2],
							copyGeoPoints[i * 2 + 1]);
				}
				path.setSrid(CoordinateSystem.createWGS84().getSrid());
				GeoLine geoLine = new GeoLine(CoordinateSystem.createWGS84(), path);
				// The row is written only when DataManager has an FS_TRACK_PL table.
				if (DataManager.getInstance().getTable("FS_TRACK_PL") != null) {

					String starttrackid1 = startTimeOnClose;
					String[] trackTableColumns = new String[] {"track_create_time","trackName","startTime","endTime","distance"};
					if (dbHelper == null || !dbHelper.isOpen()) {
						File dbFile = new File(MapzoneConfig.getInstance().getMZRootPath()
								+ "/system.db");
						dbHelper.openExternalDB(dbFile);
					}
					Cursor trackcursor = dbHelper.query("track", trackTableColumns, "track_create_time=?", new String[]{""+starttrackid1});
					String starttime = "";
					String endtime = "";
					String distance = "";

					DataRow dataRow = new DataRow("FS_TRACK_PL");
					dataRow.setGeometry(geoLine);
						if (LoginSet.userLogin!=null && LoginSet.userLogin.getLoginInfo() != null) {
							dataRow.setValue("dcyid",LoginSet.userLogin.getLoginInfo().getUserID());
							dataRow.setValue("dcy",LoginSet.userLogin.getLoginInfo().getUserName());
						}else {
							dataRow.setValue("dcyid","");
							dataRow.setValue("dcy","");
						}

					// If several track rows match, the last one's values are used. With no match
					// the strings stay empty: both times then become the current time, and parsing
					// the empty distance throws, so the catch below runs and no row is saved.
					while (trackcursor.moveToNext()){
						starttime = trackcursor.getString(trackcursor.getColumnIndex("startTime"));
						endtime = trackcursor.getString(trackcursor.getColumnIndex("endTime"));
						distance = trackcursor.getString(trackcursor.getColumnIndex("distance"));

					}
					trackcursor.close();
					final SimpleDateFormat DATE_TIME_FORMATTER1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String sTime =  DATE_TIME_FORMATTER1.format(transStringtoLong(starttime));
					String Etime =  DATE_TIME_FORMATTER1.format(transStringtoLong(endtime));

						dataRow.setValue("STARTTIME", ""+sTime);
						dataRow.setValue("ENDTIME", ""+Etime);
						// Example: start and end 5,400,000 ms apart give 5400 seconds and 1.5
						// hours, stored as "1.5"; a distance of "2345.6" is stored as "2.346".
						double timeCont = transStringtoLong(endtime)-transStringtoLong(starttime);
						// The cast applies to timeCont before the division, so this is integer
						// division and fractions of a second are dropped.
						long seconds = (long) timeCont/1000;
						double hours = seconds / 3600.0;

						DecimalFormat df = new DecimalFormat("##.###");
						dataRow.setValue("TIME", "" + df.format(hours));
						dataRow.setValue("DISTANCE", ""+df.format(Double.parseDouble(distance)/1000));
						//FILE字段保存详细的坐标段
						dataRow.setValue("FILE",timeStr);
						dataRow.save();

				}
			}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Runs after the try/catch, so the database is closed whether or not saving succeeded.
			dbHelper.closeDb();
		}



	}
	/**
	 * gps开启弹框
	 */
	private void showGPSDialog() {
		// The cancel button only closes the dialog; any other button also opens the location
		// settings.
		AlertDialogs.getInstance();
		AlertDialogs.showCustomViewDialog(context, Constances.app_name, "当前功能需要使用手机GNSS,是否打开手机GNSS", false,
				new AlertDialogs.DialogOnClickListener() {

					@Override
					public void onClickListener_try(View v, Dialog dialog) {
						// 取消
						dialog.dismiss();
						if (v.getId() == R.id.dialog_cancel) {

							return;
						} else {
							openGPS(TrackRecordActivity.this);
						}

					}
				});
	
	}
	
	
	/**
	 * Delegates to the shared utility check for whether GPS is enabled.
	 */
	public boolean gpsIsOpen(Context context) {
	    return com.draderio.mapzone.utils.Utils.gpsIsOpen(context);
	}
	/** 
	 * 跳转GPS设置 
	 */  
	public void openGPS(Activity activity){ 
		Intent GPSIntent = new Intent();  
		GPSIntent .setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(GPSIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace(); 
			GPSIntent.setAction(Settings.ACTION_SETTINGS);  
			try {  
				activity.startActivity(GPSIntent);  
			} catch (Exception e1) {  
				e1.printStackTrace();  
			} 
		}
		
	}
	
	/**
	 * Item 0 enters export mode only when the list has tracks. Item 1 enters delete mode even when
	 * the list is empty.
	 */
	private void showMorePop(View view) {
		ArrayList<Integer> itemIds = new ArrayList<Integer>();
		itemIds.add(R.drawable.ic_batch_export);
		itemIds.add(R.drawable.ic_batch_delete);
		ArrayList<String> itemText = new ArrayList<String>();
		itemText.add("批 量 导 出");
		itemText.add("批 量 删 除");
		MListPopupWindow listPopupWindow = new MListPopupWindow(
				TrackRecordActivity.this, view, itemIds, itemText, false,
				new MzOnItemClickListener(){
					@Override
					public void onItemClick_try(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0:
							/* 通过进入选择状态，导出 只能导出选中的state*/
							if (trackList.size()==0) {
								Toast.makeText(getApplicationContext(),"没有轨迹记录",Toast.LENGTH_SHORT).show();
							}else if (trackList.size() > 0) {
								// 2：导出状态
								trackAdapter.setState(2);
								showDeleteOrSelect(2);
							}
							break;
						case 1:
							// 1：删除状态
							trackAdapter.setState(1);
							showDeleteOrSelect(1);
							break;
						default:
							break;
						}	
					}
		});
		
	} 
	
	/**
	 * Runs on the main thread. Code 1 refreshes the list rows and then shows or hides one track on
	 * the map; code 0 exports the adapter's current selection.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN) 
    public void onEventMainThread(final TrackRecordEvent event) {
		switch(event.eventCode) {
		case 1:
			//只绘制地图，不对列表刷新
			new TryRunMethod(this){
				@Override
				public void run_try(Context context) throws Exception {
					setActionInfo("绘制轨迹到地图上显示");
					trackAdapter.notifyDataSetChanged();
					drawHistoryTrack(event.isShow, event.checkedPosition);
				}
			};
		
			break;
		case 0:
			new TryRunMethod(this){
				@Override
				public void run_try(Context context) throws Exception {
					setActionInfo("导出轨迹逻辑");
					exporttrack = trackAdapter.getSelect();
					export();
				}
			};
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps a list position to its track; if the adapter returns null for that position, nothing is
	 * drawn.
	 */
	protected void drawHistoryTrack(boolean bl,int position) {
		TrackBean bean=trackAdapter.getItem(position);
		if (bean != null) {
			refreshHistoryTrack(bl, bean.getTrackCreateTime());
		}
	}
	
	/**
	 * Passes the flag and the track's create time to the map control, then reapplies the
	 * configured line width and the yellow colour before redrawing from cache.
	 */
	private void refreshHistoryTrack(boolean b,String time) {
		mapControl.addorRemoveHistoryTrack(b,time);
		mapControl.getGeoMap().setHistoryTrackLineWidth(FileUtils.convertStringToFloat(mzConfig.getTrackLineWidth()));
		mapControl.getGeoMap().setHistoryTrackLineColor(Color.YELLOW);
		mapControl.refreshByCache();
	}
	
	private int getCount()
	{
		if (trackList != null) {
			return trackList.size();
		}
		return 0;
	}
	/**
	 * Collects the names of plain files directly inside the directory; subdirectories are skipped
	 * and a missing directory gives an empty list.
	 */
	private List<String> getAllHistoryTrackList(String fileDirPath) {
		List<String> listPath = new ArrayList<String>();

        File file = new File(fileDirPath);
        if (file.exists()) {
            File[] files = file.listFiles();// 获取目录下的所有文件或文件夹
            if (files.length == 0) {
                return listPath;
            }
            for (File f : files) {
                if (f.isFile()) {
                	listPath.add(f.getName());// 记录文件名
                }
            }
        }

        return listPath;
	}
	/**
	 * Returns the map's history overlay map keyed by track, or null when the application has no
	 * GeoMap.
	 */
	public static HashMap<String, HistoryTrackOverlayLayer> getShowHistoryTrackList() {
		MapzoneApplication mApplication = MapzoneApplication.getInstance();
		GeoMap geoMap = mApplication.getGeoMap();
		
		HashMap<String, HistoryTrackOverlayLayer> showHistoryTrackList = null;
		if (geoMap != null) {
			showHistoryTrackList = geoMap.getHisTrackOverlayerMap();
		}
		return showHistoryTrackList;
	}

	/**
	 * Hides the normal history view and shows the batch panel with four buttons; only the third
	 * depends on the state, labelled delete for state 1 and export otherwise. Cancel reverses the
	 * visibility changes and puts the adapter back into state 0.
	 */
	private void showDeleteOrSelect(final int state) {
		View history_track_view = findViewById(R.id.history_track_view);
		history_track_view.setVisibility(View.GONE);
		final RelativeLayout piliang_rl = (RelativeLayout) findViewById(R.id.piliang_rl);
		piliang_rl.setVisibility(View.VISIBLE);
		buttonBar = (ButtonBar)findViewById(R.id.list_history_bar);
		ArrayList<ButtonBar.ButtonContent> buttonContentList = new ArrayList<ButtonBar.ButtonContent>();
		final ButtonBar.ButtonContent t1 = new ButtonBar.ButtonContent(1, "全选",R.drawable.ic_all_select_pressed +"");
		final ButtonBar.ButtonContent t2 = new ButtonBar.ButtonContent(1, "反选",R.drawable.ic_inverse_pressed + "");
		ButtonBar.ButtonContent t3;
		if(state == 1) {
			t3 = new ButtonBar.ButtonContent(1, "删除",R.drawable.ic_sketch_delete_pressed + "");
		}else {
			t3 = new ButtonBar.ButtonContent(1, "导出",R.drawable.ic_export_shape_normal + "");
		}
		final ButtonBar.ButtonContent t4 = new ButtonBar.ButtonContent(1, "取消",R.drawable.ic_sketch_giveup + "");
		buttonContentList.add(t1);
		buttonContentList.add(t2);
		buttonContentList.add(t3);
		buttonContentList.add(t4);
		buttonBar.setContent(buttonContentList);
		buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener(){

			@Override
			public void onBarClick(final View view, final int location) {
				new TryRunMethod(TrackRecordActivity.this){
					@Override
					public void run_try(Context context) throws Exception {
						/**
						 * 0：全选,1：反选,2：删除,3：取消;4:导出
						 */
						int temp = -1;
						// Buttons are told apart by their label text, so these case strings must
						// match the labels given to the ButtonContent objects above exactly.
						switch(((ButtonBar.ButtonContent)view.getTag()).text) {
							case "全选" :
								temp = 0;
								break;
							case "反选" :
								temp = 1;
								break;
							case "删除" :
								temp = 2;
								break;
							case "取消" :
								temp = 3;	
								break;
							case "导出" :
								temp = 4;
								break;
							default:
								break;
						}
						switch (temp) {
						case 0:
							setActionInfo("轨迹全选");
							trackAdapter.selectAll();
							break;
						case 1:
							setActionInfo("反选");
							trackAdapter.reverseSelect();
							break;
						case 2:
							/** 编辑模式下，先判断，是否有选中要删除的项*/
							setActionInfo("删除");
							// Deletion runs only after the user confirms, and only when at least
							// one track is selected.
							if (trackAdapter.hasSelecte()) {
								AlertDialogs.getInstance();
								AlertDialogs.showCustomViewDialog(TrackRecordActivity.this, Constances.app_name, "是否删除？", false,
										new AlertDialogs.DialogOnClickListener() {

											@Override
											public void onClickListener_try(View v, Dialog dialog) {
												dialog.dismiss();
												if (v.getId() == R.id.dialog_cancel) {
													return;
												}
												// A fresh task per confirmation; the selected tracks
												// are handed over before execute.
												mAsyncTask = new MAsyncTask(TrackRecordActivity.this, "");
												if(trackAdapter != null) {
													List<TrackBean> list = trackAdapter.getSelect();
													mAsyncTask.setParams(list);
												}
												mAsyncTask.execute();
											}
								});
							}else {
								AlertDialogs.getInstance();
								AlertDialogs.showCustomViewDialog(TrackRecordActivity.this, "请先选择要删除的文件。");
							}
							break;
						case 3:
							setActionInfo("取消");
							trackAdapter.setState(0);
							buttonBar.setVisibility(View.GONE);
							piliang_rl.setVisibility(View.GONE);
							history_track_view.setVisibility(View.VISIBLE);
							break;
						case 4:
							setActionInfo("导出轨迹");
							// The export itself happens in the code 0 branch of onEventMainThread,
							// which reads the adapter's selection.
							trackAdapter.exportSelect();
							break;
						default:
							break;				
						}
					}
					
				};
					
			}
				
		@Override
		public void onBarClosed() {
				
			}
		});
		buttonBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removes each given track from the map and from TrackManager, then returns a new track query
	 * whose result replaces trackList and refreshes the list. With no params it only reloads the
	 * list.
	 */
	private class MAsyncTask extends MzCommonTask {
		private List<TrackBean> params = new ArrayList<TrackBean>();

		public MAsyncTask(Context context, String showMessage) {
			super(context, showMessage);
		}

		public void setParams(List<TrackBean> params) {
			this.params = params;
		}

		@Override
		protected void onPreExecute_try() throws Exception {
			super.onPreExecute_try();
		}

		@Override
		protected Object doingOperate() throws Exception {
			if (params != null && params.size() > 0) {
				for (TrackBean bean : params) {
					
					String time = bean.getTrackCreateTime();
							
					// The overlay is removed before the track data is deleted.
					refreshHistoryTrack(false, time);
					TrackManager.getInstance().deleteTrack(bean.getTrackCreateTime());
				}
			}
			return TrackManager.getInstance().queryTrack();
			
		}

		@Override
		protected boolean resultOperate(Context context, Object objResult)
				throws Exception {
			List<TrackBean> list = (List<TrackBean>) objResult;
			trackList = list;
			
			updateHistoryTrack();
			return false;
		}
	}
	
	/**
	 * Queries the tracks directly on the calling thread, without going through MAsyncTask.
	 */
	private void executeMAsyncTask() {
		trackList = TrackManager.getInstance().queryTrack();
		updateHistoryTrack();
	}
	
	/**
	 * Hides the map overlay of every track currently selected in the adapter.
	 */
	private void refreshMapcontrol() {
		List<TrackBean> list = trackAdapter.getSelect();
		for (TrackBean bean : list) {
			refreshHistoryTrack(false, bean.getTrackCreateTime());
		}
	}
	
	
	@Override
	protected void onDestroy_try() throws Exception {
		EventBus.getDefault().unregister(this);//注销eventbus事件
		super.onDestroy_try();
	}
	
	/**
	 * Cancelling here stops the ticks while the screen is hidden; the next startGpsRecord cancels
	 * the old timer again and replaces it.
	 */
	@Override
	protected void onStop_try() throws Exception {
		if (timer != null) {
			timer.cancel();
		}
		super.onStop_try();
	}
	
	/**
	 * Resets the status label. If TrackManager has no current track it stops there; otherwise a
	 * track with fewer than three points is deleted and the user is told it was not saved.
	 */
	private void stopGpsRecord() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		trackrecord_main_tv.setText("记录轨迹");
		if (TextUtils.isEmpty(TrackManager.getInstance().getCurrentTrackName())) {
			return;
		}
		if (TrackManager.getInstance().getTrackPointsCount()<3) {
			TrackManager.getInstance().deleteTrack();
			AlertDialogs.getInstance();
			AlertDialogs.showCustomViewDialog(TrackRecordActivity.this, "本次轨迹记录点过少，不做保存");
		}
	}
	
	/**
	 * Replaces any running timer. The base time is the track's start time, or now when that is
	 * empty, so the shown duration then starts at zero. Ticks arrive every 1000 ms after a 1000 ms
	 * delay on the timer's own thread, so they post to mHandler instead of touching views.
	 */
	private void startGpsRecord() {
		if (timer != null) {
			timer.cancel();
			timer =null;
		}
		startTime = transStringtoLong(TrackManager.getInstance().getStartTime());
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				mHandler.sendEmptyMessage(1);

			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}
	
	/**
	 * 将时间字符串转换为毫秒值，为空或为"0"时返回当前时间
	 * 
	 * @param datastring
	 * @return
	 */
	public static long transStringtoLong(String datastring){
		if(TextUtils.isEmpty(datastring)||datastring.equals("0")){
			return System.currentTimeMillis();
		}
		long beginTimeL = 0;
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		if (datastring.contains("-")) {
			df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		}
		try {
			beginTimeL = df.parse(datastring).getTime();
		} catch (ParseException e) {
			Log.e("TrackRecordActivity", "ParseException:"+e.getMessage());
		}
		return beginTimeL;
	}
	/**
	 * 定时刷新记录信息
	 */
	private MzHandler mHandler = new MzHandler(this) {
		@Override
		public void handleMessage_try(Message msg) throws Exception {
			long elapsedtime = System.currentTimeMillis()-startTime;
			trackrecord_main_tv.setText("开始时间："+ tranDateFormat(TrackManager.getInstance().getStartTime())+"\n"+"长度："+TrackManager.getInstance().getTrackDistanceStr()+"  "+"时长："+formatDuring(elapsedtime));
		}

	};
	
	/**
     * 时间转换，将毫秒时间转换成时，分，秒
     * 
     * @param mss
     *            毫秒时间值
     * @return string 时间字符串
     */
    public static String formatDuring(long mss) {
    	StringBuffer buffer = new StringBuffer();
        long hours = (long) (Math.floor(mss / (1000 * 60 * 60)));
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        if (hours<10) {
        	buffer.append("0");
		}
        buffer.append(hours).append(":");
        if (minutes<10) {
        	buffer.append("0");
		}
        buffer.append(minutes).append(":");
        if (seconds<10) {
        	buffer.append("0");
		}
        buffer.append(seconds);
    	return buffer.toString();
    }
	
	/**
	 * Builds the adapter on the first call and afterwards hands the new list to the existing
	 * adapter; the header count comes from getCount.
	 */
	private void updateHistoryTrack() {
		String num = "历史轨迹 ("+ getCount()+") 条";
		history_track_rl.setText(num);
		if (trackAdapter == null) {
			trackAdapter = new HistoryTrackAdapter(this, trackList);
			history_track_listView.setAdapter(trackAdapter);
		} else {
			trackAdapter.appendData(trackList, true);
		}

	}
	/**
	 * 异步停止线程操作，保证在销毁service之前，相关的服务已经停止
	 * 
	 *
	 */
	private class StopServiceAsyncTask extends MzCommonTask {
		public StopServiceAsyncTask(Context context, String showMessage) {
			super(context, showMessage);
		}

		@Override
		protected Object doingOperate() throws Exception {
			return TrackManager.getInstance().queryTrack();
		}

		@Override
		protected boolean resultOperate(Context context, Object objResult) throws Exception {
			List<TrackBean> list = (List<TrackBean>) objResult;
			trackList = list;
			updateHistoryTrack();
			stopTrackService();
			return false;
		}
	}
	/**
	 * 停止轨迹服务
	 */
	private void stopTrackService(){
		Intent intent = new Intent(getApplicationContext(), TrackService.class);
		stopService(intent);
	}
}
