/*
 * Reacts to the results a patrol card sends back over Bluetooth and applies them to the main
 * activity, the track state and the track database. Each callback reads shared singletons
 * (BlueToothStateManage, TrackStatusManager, TrackManager, PatrolCardsModel) and the activity's
 * isContinue flag, then chooses a branch by the current track status (1 or 2) and the track
 * pattern. The card track id is stored with setTrackId when the card confirms a start. Later
 * callbacks compare the id the card reports against it before they pull or sync the card's points.
 * Work that touches views or dialogs is mostly posted with runOnUiThread.
 */
package com.zallabex.zmnmodule.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.service.TrackService;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.ToastUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.patrolcards.BlueToothStateManage;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsCallback;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;
import com.zallabex.zmnmodule.patrolcards.bean.LogBean;
import com.zallabex.zmnmodule.patrolcards.bean.PatrolCardsBean;
import com.zallabex.zmnmodule.utils.more.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

/**
 * Package-private adapter for PatrolCardsCallback; it holds no state of its own and forwards every
 * card event to the activity passed in.
 */
class XHMainActivityPatrolCallback extends PatrolCardsCallback {
    /**
     * Every callback reaches the activity's views, helpers and the isContinue flag through this
     * reference, so the activity must outlive the card session that fires these callbacks.
     */
    final XHMainActivity mainActivity;

    XHMainActivityPatrolCallback(XHMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void blueToothLinkResult(boolean success) {
        // The whole body is skipped while BlueToothStateManage reports isCodeConnectionAwait, so
        // no status text, toast or dialog change happens during that wait.
        mainActivity.runOnUiThread(() -> {
            if (!BlueToothStateManage.getInstance().isCodeConnectionAwait()) {
                if (success) {
                    // A success report counts as connected only when the link state also agrees;
                    // otherwise it takes the same path as a failure and shows the reconnecting
                    // text with the card's MAC info.
                    if (BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                        mainActivity.mainBluetoothStatusHelper.updateBluConnectState(1, "蓝牙连接成功");
                        mainActivity.mainBluetoothStatusHelper.updateSignalState(0, 0, false);
                        // After a confirmed connection the firmware query runs first, and its
                        // answer arrives in gainFirmwareVersion, which fills in the storage and
                        // battery display.
                        PatrolCardsModel.getInstance().getFirmwareVersion();
                        // The state is re-queried only if a card patrol was already running, so
                        // its answer in gainPatrolState can resume or sync that patrol.
                        if (TrackStatusManager.getInstance().isCardsPatroling()) {
                            PatrolCardsModel.getInstance().getQueryState(false);
                        }
                    } else {
                        mainActivity.dismissLoadingDialog();
                        // Code 2 goes with the reconnecting text and code 1 with the connected
                        // text, as used for updateBluConnectState in this method.
                        mainActivity.mainBluetoothStatusHelper.updateBluConnectState(2, "正在连接 " + BlueToothStateManage.getInstance().getBlueToothMacInfo(mainActivity.context));
                        // 正在结束巡护流程，如果蓝牙丢失 给予提示
                        if (mainActivity.processLayout.isShown()) {
                            // If the process bar is showing when the link drops, the pending
                            // end-of-patrol step is abandoned with a toast and the bar is closed.
                            ToastUtil.showToastTop(mainActivity.context, "结束巡护流程错误，蓝牙异常断开");
                            mainActivity.dismissProcessBar();
                        }
                    }
                } else {
                    mainActivity.dismissLoadingDialog();
                    mainActivity.mainBluetoothStatusHelper.updateBluConnectState(2, "正在连接 " + BlueToothStateManage.getInstance().getBlueToothMacInfo(mainActivity.context));
                    // 正在结束巡护流程，如果蓝牙丢失 给予提示
                    if (mainActivity.processLayout.isShown()) {
                        ToastUtil.showToastTop(mainActivity.context, "结束巡护流程错误，蓝牙异常断开");
                        mainActivity.dismissProcessBar();
                    }
                }
            }
        });
    }

    @Override
    public void patrolStateSetResult(int orderResult, String uuIdTrack) {
        Log.i("gainPatrolState", "patrolStateSetResult: ");
        // Result 1 means the card accepted the start: the card's track id is saved first, then the
        // track service and the card's location stream are started, and later id checks in
        // gainPatrolState and the sync retry read this id back.
        if (orderResult == 1) {
            //开始，巡护卡已经启动
            mainActivity.runOnUiThread(() -> {
                // 结束巡护，关闭轨迹的时候需要对录制的轨迹id进行校验
                BlueToothStateManage.getInstance().setTrackId(mainActivity.context, uuIdTrack);
                mainActivity.startTrackCardsService();
                PatrolCardsModel.getInstance().openLocationListener();
            });
        } else if (orderResult == 0) {
            // For result 0 only status 1 opens the local track; the status 2 branch is empty, so
            // nothing happens there.
            if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                mainActivity.openTrack();
            } else if (TrackStatusManager.getInstance().getCurrent_track_status() == 2) {
            }
        } else {
            // Any result other than 0 or 1 is a failure: status 1 shows a start-failed toast and
            // status 2 closes the track service.
            mainActivity.dismissLoadingDialog();
            if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                mainActivity.runOnUiThread(() -> ToastUtil.showToastTop(mainActivity.context, "开启巡护卡巡护流程失败"));
            } else if (TrackStatusManager.getInstance().getCurrent_track_status() == 2) {
                mainActivity.runOnUiThread(() -> mainActivity.closeTrackService());
            }
        }
    }

    @Override
    public void gainPatrolState(boolean atPresent, String uuIdTrack) {
        // atPresent true means the card reports a running patrol with uuIdTrack; false means it
        // reports none.
        if (atPresent) {
            //开始，巡护卡已经启动
            if (TrackStatusManager.getInstance().isCardsPatroling()) {
                // When a card patrol is already active here, the stream is reopened only if the
                // stored id equals the card's id; a mismatch only shows a toast.
                if (BlueToothStateManage.getInstance().getTrackId(mainActivity.context).equals(uuIdTrack)) {
                    PatrolCardsModel.getInstance().openLocationListener();
                } else {
                    ToastUtil.showToastTop(mainActivity.context, "巡护状态恢复异常，巡护卡巡护id与手机巡护id不一致");
                }
            } else {
                mainActivity.runOnUiThread(() -> {
                    // With status 2, a stored id that differs from the card's closes the local
                    // track, clears TrackManager.track, sets pattern 3 and returns without
                    // syncing; equal ids pull all of the card's points.
                    if (TrackStatusManager.getInstance().getCurrent_track_status() == 2) {
                        // 轨迹id不一致时结束本地轨迹，一致时同步巡护卡上的轨迹
                        String tackId = BlueToothStateManage.getInstance().getTrackId(mainActivity.context);
                        if (!tackId.equals(uuIdTrack)) {
                            mainActivity.isContinue = false;
                            ToastUtil.showToastTop(mainActivity.context, "轨迹匹配失败，未能进行同步!");
                            mainActivity.afterTrackClose(); //关闭轨迹
                            // Clearing the in-memory track after afterTrackClose keeps later
                            // callbacks from treating it as still open.
                            TrackManager.getInstance().track = null;
                            TrackStatusManager.getInstance().setTrackPattern(3, mainActivity.homeFragment);
                            MZLog.MZStabilityLog("未能同步的轨迹id:" + tackId + "当前巡护卡轨迹id:" + uuIdTrack);
                            mainActivity.dialogInterface.dismiss();
                            return;
                        }
                        mainActivity.dialogInterface.dismiss();
                        mainActivity.showProcessBar("正在同步轨迹，请不要关闭巡护卡");
                        // getAllLocationInfo returning false means the pull could not start, so
                        // the bar is dismissed at once; a pull that starts reports back through
                        // syncAllLocationSucceed.
                        if (!PatrolCardsModel.getInstance().getAllLocationInfo(tackId, mainActivity.processBar)) {
                            mainActivity.dismissProcessBar();
                            AlertDialogs.showCustomViewDialog(mainActivity, "轨迹同步失败，请确认巡护卡连接状态");
                        }
                    } else if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                        // Status 1 syncs only when isContinue is set and the pattern is 1;
                        // patterns 2 and 3, or isContinue false, just clear the query state.
                        if (mainActivity.isContinue) {
                            switch (TrackStatusManager.getInstance().getTrackPattern()) {
                                case 1: {
                                    String tackId = BlueToothStateManage.getInstance().getTrackId(mainActivity.context);
                                    // In pattern 1 a mismatched id stops here with a toast and
                                    // leaves the dialog open, unlike the status 2 mismatch, which
                                    // tears the track down.
                                    if (!tackId.equals(uuIdTrack)) {
                                        mainActivity.runOnUiThread(() -> ToastUtil.showToastTop(mainActivity.context, "轨迹匹配失败，无法继续巡护!"));
                                        return;
                                    }
                                    mainActivity.dialogInterface.dismiss();
                                    mainActivity.showProcessBar("正在同步轨迹，请不要关闭巡护卡");
                                    if (!PatrolCardsModel.getInstance().getAllLocationInfo(tackId, mainActivity.processBar)) {
                                        mainActivity.dismissProcessBar();
                                        AlertDialogs.showCustomViewDialog(mainActivity, "轨迹同步失败，请确认巡护卡连接状态");
                                    }
                                }
                                break;
                                // Patterns 2 and 3 share this branch; any other pattern value
                                // matches no case and does nothing.
                                case 2:
                                case 3:
                                    PatrolCardsModel.getInstance().setQueryState(false);
                                    break;
                            }
                        } else {
                            PatrolCardsModel.getInstance().setQueryState(false);
                        }
                    }
                });
            }
        } else {
            // With no patrol on the card: status 1 with isContinue shows a mismatch toast; status
            // 2 with isContinue runs the same teardown as an id mismatch; any other case opens a
            // new local track.
            if (mainActivity.isContinue && TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                mainActivity.runOnUiThread(() -> ToastUtil.showToastTop(mainActivity.context, "轨迹匹配失败，无法继续巡护!"));
            } else if (mainActivity.isContinue && TrackStatusManager.getInstance().getCurrent_track_status() == 2) {
                mainActivity.runOnUiThread(() -> {
                    mainActivity.isContinue = false;
                    ToastUtil.showToastTop(mainActivity.context, "轨迹匹配失败，未能进行同步!");
                    mainActivity.afterTrackClose(); //关闭轨迹
                    TrackManager.getInstance().track = null;
                    TrackStatusManager.getInstance().setTrackPattern(3, mainActivity.homeFragment);
                    // Only the stored id is logged here, because the card reported no id to
                    // compare against.
                    MZLog.MZStabilityLog("未能同步的轨迹id:" + BlueToothStateManage.getInstance().getTrackId(mainActivity.context));
                    mainActivity.dialogInterface.dismiss();
                });
            } else {
                mainActivity.openTrack();
            }
        }
    }

    /**
     * Intentionally empty: this event is accepted but changes nothing.
     */
    @Override
    public void gainPatrolStateShow(boolean show, String uuIdTrack) {

    }

    @Override
    public void gainElectricQuantity(int electricity) {
        // The toast is posted to the UI thread, but the battery helper is called directly on the
        // calling thread.
        mainActivity.runOnUiThread(() -> ToastUtil.showToastTop(mainActivity.context, "获取电量" + electricity));
        mainActivity.mainBluetoothStatusHelper.updateElectricQuantity(electricity);
    }

    @Override
    public void syncAllLocationSucceed(List<LocationBean> locationBeans, boolean isSucceed) {
        // isSucceed is false when the sync failed. "重新同步" retries with the stored track id, and "强制结束"
        // only clears isContinue.
        if (!isSucceed) {
            // 轨迹同步出现异常
            mainActivity.runOnUiThread(() -> {
                mainActivity.dismissProcessBar();
                // Per AlertDialogs.AlertInterface, sure runs for the retry button and cancel for
                // the force-end button; the dialog closes in both.
                AlertDialogs.showDialog(mainActivity.context, "提示", "轨迹同步出现异常，建议重新尝试", "强制结束", "重新同步", new AlertDialogs.AlertInterface() {
                    @Override
                    public void sure(AlertDialog dialog) {
                        // 用户点击重新尝试
                        mainActivity.showProcessBar("正在同步轨迹，请不要关闭巡护卡");
                        // The retry reads the stored card track id again and starts a new pull,
                        // whose result comes back into this same method.
                        PatrolCardsModel.getInstance().getAllLocationInfo(BlueToothStateManage.getInstance().getTrackId(mainActivity.context), mainActivity.processBar);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(AlertDialog dialog) {
                        mainActivity.isContinue = false;
                        dialog.dismiss();
                    }
                });
            });
            // Returns so that no database or map state is touched after a failed sync.
            return;
        } else {
            // Status 1 reopens the last saved track, restarts card tracking and rebuilds its
            // points from the card; status 2 rebuilds them and then finishes the track.
            if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                // The create time of the last track becomes the key for the config flags,
                // TrackManager's database and the start time; with no last track these stay as
                // they were.
                TrackBean lastTrack = TrackStatusManager.getInstance().getLastTrackBean();
                if (null != lastTrack) {
                    String trackCreateTime = lastTrack.getTrackCreateTime();
                    MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
                    MapzoneConfig.getInstance().putString("TRACKCREATETIME", trackCreateTime);
                    TrackManager.getInstance().initTrackDataBase(trackCreateTime);
                    TrackStatusManager.getInstance().setTrackCreateTime(trackCreateTime);
                    // Create times use yyyyMMddHHmmss, so "20240101083000" parses to that date and
                    // time and setStartTimeLong gets its epoch milliseconds; a parse error is only
                    // logged.
                    SimpleDateFormat formater2 = new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        Date d2 = formater2.parse(TrackManager.getInstance().trackDataBase.getTrackCreateTime());
                        TrackManager.getInstance().setStartTimeLong(d2.getTime());
                    } catch (ParseException e) {
                        MZLog.MZStabilityLog("结束并同步巡护时，startTimeLong赋值解析错误");
                        e.printStackTrace();
                    }
                }
                // Status is set to 1 again before the UI block so that code reading it sees the
                // continuing state.
                TrackStatusManager.getInstance().setCurrent_track_status(1);
                mainActivity.runOnUiThread(() -> {
                    mainActivity.startTrackCardsService2();
                    // Phone GPS callbacks are unregistered so that only card points reach the
                    // track overlay from now on.
                    mainActivity.gpsLocation.unRegisterCallBackLocation();
                    mainActivity.mapControl.getGeoMap().getGpsLocationProvider().unRegisterCallBack(mainActivity.getMapControl().getGeoMap().getGpsTrackOverlayLayer());
                    mainActivity.mapControl.setTrackStatus(true);
                    mainActivity.mapControl.refreshByCache();
                    mainActivity.mainTrackHelper.startGpsRecord();
                    mainActivity.setShowGPSTrackingLine();
                });
                // Blocks the calling thread for one second after queuing the UI work; an interrupt
                // is only printed and the method carries on.
                try {
                    //刷新后休眠1秒进行刷新
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
                int i = trackDataBaseMain.getTrackPointsCount();
                MZLog.MZStabilityLog("删除点的轨迹id是:" + TrackManager.getInstance().trackDataBase.getTrackCreateTime() + "剩余数量" + i);
                // Points stored under the current create time are deleted before the loop below
                // feeds the card's full point list back in, so the track is rebuilt from the
                // card's list.
                trackDataBaseMain.deleteTrackPoint(TrackManager.getInstance().trackDataBase.getTrackCreateTime());
                String trackCreateTime2 = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
                // updateData is called with a fresh timestamp and zeros, and only whether it
                // returned more than zero is logged.
                boolean initSuccess = trackDataBaseMain.updateData(trackCreateTime2, 0, 0) > 0;
                MZLog.MZStabilityLog("初始化轨迹:" + initSuccess);
                // Resets TrackManager's last-GPS time and its state before replay, so the replayed
                // points are taken as a fresh sequence.
                TrackManager.getInstance().initLastGpsTime();
                TrackManager.getInstance().onReset();
            } else {
                // Here the last track is reopened only for a continued patrol; otherwise the
                // current trackDataBase stays in use for the delete and replay below.
                if (mainActivity.isContinue) {
                    TrackBean lastTrack = TrackStatusManager.getInstance().getLastTrackBean();
                    if (null != lastTrack) {
                        String trackCreateTime = lastTrack.getTrackCreateTime();
                        MapzoneConfig.getInstance().putBoolean("TRACKISOPEN", true);
                        MapzoneConfig.getInstance().putString("TRACKCREATETIME", trackCreateTime);
                        TrackManager.getInstance().initTrackDataBase(trackCreateTime);
                        TrackStatusManager.getInstance().setTrackCreateTime(trackCreateTime);
                        SimpleDateFormat formater2 = new SimpleDateFormat("yyyyMMddHHmmss");
                        try {
                            Date d2 = formater2.parse(TrackManager.getInstance().trackDataBase.getTrackCreateTime());
                            TrackManager.getInstance().setStartTimeLong(d2.getTime());
                        } catch (ParseException e) {
                            MZLog.MZStabilityLog("结束并同步巡护时，startTimeLong赋值解析错误");
                            e.printStackTrace();
                        }
                    }
                }
                TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
                int i = trackDataBaseMain.getTrackPointsCount();
                MZLog.MZStabilityLog("删除点的轨迹id是:" + TrackManager.getInstance().trackDataBase.getTrackCreateTime() + "剩余数量" + i);
                trackDataBaseMain.deleteTrackPoint(TrackManager.getInstance().trackDataBase.getTrackCreateTime());
                String trackCreateTime2 = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
                boolean initSuccess = trackDataBaseMain.updateData(trackCreateTime2, 0, 0) > 0;
                MZLog.MZStabilityLog("初始化轨迹:" + initSuccess);
                TrackManager.getInstance().initLastGpsTime();
                TrackManager.getInstance().onReset();
            }
            // 只处理与当前轨迹同一天的点
            for (LocationBean locationBean : locationBeans) {
                // Every card point becomes an Android Location tagged "PatrolCards", built the
                // same way as in gainLocation.
                Location location = new Location("PatrolCards");
                location.setLatitude(locationBean.getLat());
                location.setLongitude(locationBean.getLon());
                location.setTime(locationBean.getTime());
                // The cast drops the fraction, so a speed of 3.7 is stored as 3.0.
                location.setSpeed((int) locationBean.getSpeed());
                location.setAltitude(locationBean.getHeight());
                location.setBearing(locationBean.getNavigation());
                // Every card point gets the same fixed accuracy of 100.
                location.setAccuracy(100);
                // Points from a day other than the track's creation day are skipped: with create
                // time "20240101083000" a point dated 20240102 fails the compare on "20240101".
                // With no database or create time, every point is kept.
                if (TrackManager.getInstance().trackDataBase != null && TrackManager.getInstance().trackDataBase.getTrackCreateTime() != null
                        && !TrackManager.getInstance().trackDataBase.getTrackCreateTime().substring(0, 8).equals(new SimpleDateFormat("yyyyMMdd").format(locationBean.getTime()))) {
                    continue;
                }
                // Status 1 replays through TrackService's continue path; otherwise points go
                // through the activity's own track handler with false.
                if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                    // 继续巡护的时候方法处理
                    TrackService.getInstanse().continueLocationChanged(location);
                } else {
                    mainActivity.trackLocationChanged(location, false);
                }
            }
            // The replay loop above runs on the calling thread; only this final UI step is posted.
            mainActivity.runOnUiThread(() -> {
                mainActivity.dismissProcessBar();
                // Status 1 redraws the overlay and reopens the card stream one second later on a
                // Handler; any other status finishes the patrol.
                if (TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                    mainActivity.getMapControl().getGeoMap().getGpsTrackOverlayLayer().refreshLayer();
                    new Handler().postDelayed(() -> {
                        //原先轨迹同步完成后，开启巡护的状态，继续巡护当前轨迹
                        PatrolCardsModel.getInstance().openLocationListener();
                    }, 1000);
                } else {
                    // Pulling the card log here leads to syncAllLog, which dismisses the loading
                    // dialog.
                    PatrolCardsModel.getInstance().getAllLog();
                    if (mainActivity.isContinue) {
                        mainActivity.isContinue = false;
                        TrackManager.getInstance().track = null;
                    }
                    mainActivity.mainBluetoothStatusHelper.updatePatrolState(false);
                    // Card patrol mode is turned off and phone location restarted before the track
                    // record is finished.
                    TrackStatusManager.getInstance().setCardsPatroling(false, mainActivity.homeFragment);
                    mainActivity.gpsLocation.startLocation();
                    String trackCreateTime = TrackStatusManager.getInstance().getTrackCreateTime();
                    TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
                    //更新endTime
                    if (null != trackDataBaseMain) {
                        ContentValues cv = new ContentValues();
                        // When isOverdueEndIng is set, the end time is capped at 23:59:59 of the
                        // creation day instead of now.
                        if (TrackManager.getInstance().isOverdueEndIng) {
                            SimpleDateFormat formater2 = new SimpleDateFormat("yyyyMMddHHmmss");
                            Date startDate = null;
                            Date endDate = null;
                            try {
                                // The end time is the creation day plus "235959", so
                                // "20240101083000" ends at "20240101235959".
                                endDate = formater2.parse(trackCreateTime.substring(0, 8) + "235959");
                                startDate = formater2.parse(trackCreateTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Duration is in seconds: 08:30:00 to 23:59:59 gives 55799.
                            long XHTimeSum = (endDate.getTime() - startDate.getTime()) / 1000;
                            cv.put("xh_time_sum", XHTimeSum);
                            cv.put("endTime", trackCreateTime.substring(0, 8) + "235959");
                        } else {
                            // An ordinary end stamps the current time in the same yyyyMMddHHmmss
                            // format.
                            cv.put("endTime", DateUtils.longTimeFormatString(System.currentTimeMillis(), "yyyyMMddHHmmss"));
                        }
                        // Only the track row whose track_create_time equals the current create
                        // time is updated.
                        trackDataBaseMain.update("track", cv, " track_create_time = ?", new String[]{trackCreateTime});
                    }
                    // The service is closed and the pattern set to 3 only after the end time is
                    // written.
                    mainActivity.closeTrackService();
                    TrackStatusManager.getInstance().setTrackPattern(3, mainActivity.homeFragment);
                    // The sync status is marked through TrackManager's database when it has a
                    // create time, else through the main database for the last track, if there is
                    // one.
                    if (!TextUtils.isEmpty(TrackManager.getInstance().trackDataBase.getTrackCreateTime())) {
                        TrackManager.getInstance().trackDataBase.updateTrackSyncStatus();
                    } else {
                        TrackBean lastTrack = TrackStatusManager.getInstance().getLastTrackBean();
                        if (null != lastTrack) {
                            TrackStatusManager.getInstance().getTrackDataBaseMain().updateTrackSyncStatus(lastTrack.getTrackCreateTime());
                        }
                    }
                    // Clearing the query state is the last step of a finished sync.
                    PatrolCardsModel.getInstance().setQueryState(false);
                }
            });
        }
    }

    @Override
    public void syncAllLog(List<LogBean> logBeanList) {
        // A null list returns early, leaving any loading dialog open; an empty list only dismisses
        // it.
        if (logBeanList == null) {
            return;
        }
        for (LogBean logBean : logBeanList) {
            MZLog.MZStabilityLog("巡护卡日志：" + logBean.getLogContentString());
        }
        // The dialog is dismissed on the UI thread only after every log line has been written.
        mainActivity.runOnUiThread(() -> {
            mainActivity.dismissLoadingDialog();
        });
    }

    @Override
    public void deleteRecordResult(boolean deleteResult) {
        // The text is set directly, without runOnUiThread.
        if (deleteResult) {
            mainActivity.patrol_cards_info.setText("删除所有巡护记录成功");
        } else {
            mainActivity.patrol_cards_info.setText("删除所有巡护记录失败");
        }
    }

    @Override
    public void gainLocationFrequency(int time) {
        // The interval is shown in seconds, as the text reads.
        mainActivity.getLocationFrequency.setText("巡护频率:" + time + "秒");
    }

    @Override
    public void gainResidualSpace(int zeroSpace, int allSpace) {
        // The float cast keeps the fraction: 1536 gives 1536/3072*100 = 50, whereas integer
        // division would give 0 for any value below 3072.
        int zeroSpaceNew = (int) ((float) zeroSpace / 3072 * 100);
        mainActivity.mainBluetoothStatusHelper.updateResidualSpace(zeroSpaceNew);
    }

    @Override
    public void gainLocation(LocationBean locationBean) {
        // Battery, signal counts and the location display update for every point, before any
        // status or date check.
        mainActivity.runOnUiThread(() -> {
            mainActivity.mainBluetoothStatusHelper.updateElectricQuantity(locationBean.getDumpEnergy());
            mainActivity.mainBluetoothStatusHelper.updateSignalState(locationBean.getGeoNumber(), locationBean.getGeoAllNumber(), true);
            //更新定位
            mainActivity.mainBluetoothStatusHelper.updateLocation(locationBean);
            // With status 2 the point only updates the status display; no track line is drawn.
            if (TrackStatusManager.getInstance().getCurrent_track_status() == 2) {
                //如果当前的是关区状态，不在对轨迹线进行绘制
                return;
            }
            // The Location is created before the date check, so it exists even on the early return
            // below.
            Location location = new Location("PatrolCards");
            // 定位点不是轨迹创建当天时，提示结束过期轨迹
            if (TrackManager.getInstance().trackDataBase != null && TrackManager.getInstance().trackDataBase.getTrackCreateTime() != null
                    && !TrackManager.getInstance().trackDataBase.getTrackCreateTime().substring(0, 8).equals(new SimpleDateFormat("yyyyMMdd").format(locationBean.getTime()))) {
                // A point dated after the track's creation day opens the overdue-track prompt, and
                // the point is neither drawn nor recorded.
                mainActivity.showOverdueTrackCloseWindows(false);
                return;
            } else {
                // Unlike the replay in syncAllLocationSucceed, speed is passed here without an int
                // cast.
                location.setLatitude(locationBean.getLat());
                location.setLongitude(locationBean.getLon());
                location.setTime(locationBean.getTime());
                location.setSpeed(locationBean.getSpeed());
                location.setAltitude(locationBean.getHeight());
                location.setBearing(locationBean.getNavigation());
                location.setAccuracy(100);
                // Points with longitude 0 are not drawn, and overlay errors are only logged.
                if (location.getLongitude() != 0) {
                    try {
                        mainActivity.getMapControl().getGeoMap().getGpsTrackOverlayLayer().locationChanged(location);
                    } catch (Exception e) {
                        MZLog.MZStabilityLog("绘制轨迹失败");
                    }
                }
                // TrackService gets every point that passed the date check, even those with
                // longitude 0.
                TrackService.getInstanse().locationChanged(location);
            }
            // Phone location is updated only with points that have a non-zero longitude.
            if (location.getLongitude() != 0) {
                mainActivity.gpsLocation.updateLocation(location);
            }
        });
    }

    @Override
    public void gainFirmwareVersion(PatrolCardsBean patrolCardsBean) {
        mainActivity.runOnUiThread(() -> {
            // DATA_FLASH uses the same scale as gainResidualSpace; a non-numeric string makes
            // Integer.valueOf throw NumberFormatException.
            int zeroSpace = (int) (((float) Integer.valueOf(patrolCardsBean.getDATA_FLASH()) / 3072) * 100);
            mainActivity.mainBluetoothStatusHelper.updateResidualSpace(zeroSpace);
            mainActivity.mainBluetoothStatusHelper.updateElectricQuantity(Integer.valueOf(patrolCardsBean.getVBAT()));
        });
    }

    @Override
    public void fotaProgress(String msg) {
        // FOTA progress text replaces the connect button's label.
        mainActivity.runOnUiThread(() -> mainActivity.bt_blueth_connect.setText(msg));
    }

    @Override
    public void gainLocationState(int locationState) {
        mainActivity.runOnUiThread(() -> {
            // Only the lowest bit matters: 5 gives "101" and proceeds at once, while 4 gives "100"
            // and shows the prompt.
            String s = Integer.toBinaryString(locationState);
            String substring = s.substring(s.length() - 1);
            if (substring.equals("1")) {
                mainActivity.getQueryState();
            } else {
                // In this dialog, sure proceeds to query the state and cancel only closes it.
                AlertDialogs.showDialog(mainActivity.context, "提示", "正在搜索卫星信号，开启巡护会持续进行搜索，搜索成功后开始记录轨迹!", "稍后开启", "开启巡护", new AlertDialogs.AlertInterface() {
                    @Override
                    public void sure(AlertDialog dialog) {
                        dialog.dismiss();
                        mainActivity.getQueryState();
                    }

                    @Override
                    public void cancel(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
