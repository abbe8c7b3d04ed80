/*
 * Shows the current user's stored tracks in an expandable list, one group per calendar date taken
 * from each track's start time, with groups in the order their dates first appear in the query
 * result. initData fills dateList and map together, and every group and child getter reads them by
 * position, so the two must stay in step. Each child row is bound by ChildViewHolder, which shows
 * distance, duration, start and end, opens the map screen on tap, uploads the track with its
 * points, and can first pull the track's points from a Bluetooth patrol card and store them
 * locally. Track state lives in the TrackStatusManager, TrackManager and PatrolCardsModel
 * singletons, and the sync path casts context to XhListTrackActivity. ItemView lays out the same
 * four figures in code instead of from a layout.
 */
package com.zallabex.zmnmodule.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dradavo.mapzone.config.APPConfiguration;

import com.draderio.mapzone.widget.listview.DisplayUtil;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.ToastUtil;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.activity.XhListTrackActivity;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.patrolcards.BlueToothStateManage;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsModel;
import com.zallabex.zmnmodule.patrolcards.PatrolCardsSyncCallback;
import com.zallabex.zmnmodule.patrolcards.bean.LocationBean;
import com.zallabex.zmnmodule.utils.SmartLogUtil;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.net.TrackForRequest;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

/**
 * 轨迹历史适配器
 */
@SuppressLint("SimpleDateFormat")
public class XhTimeLineTrackAdapter extends BaseExpandableListAdapter {

    /**
     * Created in the constructor from the context's layout inflater service; used to inflate every
     * group and child row.
     */
    private LayoutInflater inflater = null;
    /**
     * Group keys, meaning the date part of each track's formatted start time. A key's index here
     * is the group position the list uses.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Maps each date key in dateList to its tracks, in query order. Every key in dateList has an
     * entry, because initData adds both in the same loop.
     */
    private LinkedHashMap<String, List<TrackBean>> map = new LinkedHashMap<>();
    /**
     * trackList holds the raw query result. df parses the compact yyyyMMddHHmmss timestamps when
     * card points are filtered during sync.
     */
    List<TrackBean> trackList = new ArrayList<>();    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Used to inflate rows, show dialogs and start activities. The sync path casts it to
     * XhListTrackActivity, so sync works only when the adapter lives in that activity.
     */
    Context context;
    /**
     * Handed to PatrolCardsModel.getAllLocationInfo on each sync request. The adapter never
     * changes it itself.
     */
    ProgressBar processBar;


    /**
     * Loads the data right away, so the group and child counts are valid before the adapter is
     * attached to a list.
     */
    public XhTimeLineTrackAdapter(Context context, ProgressBar processBar) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.processBar = processBar;
        initData();
    }

    /**
     * Rebuilds the date groups from the track database for the user's phone number. It does not
     * call notifyDataSetChanged, so a caller that reloads a live list must do that afterwards.
     */
    public void initData() {
        // Clearing first means a null query result leaves the list empty instead of showing stale
        // groups.
        map.clear();
        dateList.clear();
        // Uses the same database object that sync and upload later read and write.
        trackList = TrackStatusManager.getInstance().getTrackDataBaseMain().queryTrack(UserManager.getInstance().getXhUser().getUser_phone_num());
        if (trackList == null) {

            // Returning here leaves zero groups, so getGroupCount reports 0.
            return;
        }
        dateList.clear();
        map.clear();
        for (TrackBean track : trackList) {

            // Splits the display form of the start time on the first space. Element 0 is the date,
            // which becomes the group key, so every track from one day falls into a single group.
            String[] strArr = TrackForRequest.formatConvert(track.getStartTime())
                    .split(" ");
            String groupName = strArr[0];


            // The list's contains check costs time linear in the number of groups. It keeps each
            // date only once while preserving first-seen order.
            if (!dateList.contains(groupName)) {
                dateList.add(groupName);
            }
            // The first track of a new date creates that date's list. Later tracks on the same
            // date are appended to it.
            if (map.get(groupName) == null) {

                List<TrackBean> list = new ArrayList<TrackBean>();
                list.add(track);
                // Only the logging is null-guarded. The list itself still takes the track as it
                // is.
                if (track != null && track.getTrackName() != null && track.getTrackCreateTime() != null) {
                    MZLog.MZStabilityLog("轨迹历史详情：轨迹列表打印" + " name：" + track.getTrackName() + "," + "createTime:" + track.getTrackCreateTime());
                }
                map.put(groupName, list);
            } else {
                map.get(groupName).add(track);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return dateList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes groupPosition is a valid index into dateList. The matching map entry always
        // exists because initData fills both together.
        return map.get(dateList.get(groupPosition)).size();
    }

    @Override
    public List<TrackBean> getGroup(int groupPosition) {
        return map.get(dateList.get(groupPosition));
    }

    @Override
    public TrackBean getChild(int groupPosition, int childPosition) {
        return map.get(dateList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. hasStableIds returns false, so the list does not expect ids to
        // follow items across reloads.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is its index within its group, so children in different groups share ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A fresh holder is made on each call and never stored as a tag. The TextView is looked up
        // again for every bind, whether or not convertView is reused.
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from XML are not applied. The
            // group row only needs its text set.
            convertView = inflater.inflate(R.layout.a_time_line_group_status_item, null);

        }
        holder.groupName = (TextView) convertView.findViewById(R.id.one_status_name);
        holder.groupName.setText(dateList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // A recycled row carries its ChildViewHolder as a tag. init still re-finds every view and
        // rebinds the holder to the track at this position.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.a_timeline_child_status_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Because rows are inflated with a null root, the row gets full-width, wrap-content params
        // here on every bind.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.init(convertView, groupPosition, childPosition);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Child rows are not selectable through the list. Taps are handled by the listeners that
        // init puts on the row's own views.
        return false;
    }

    private class GroupViewHolder {
        TextView groupName;
    }

    /**
     * Returns true only for a non-empty string made entirely of ASCII digits. "123" gives true,
     * while "12a", "-1" and "" give false.
     */
    private boolean isNumber(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        String regex = "^\\d+$";
        if (s.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds one child row's views and its currently bound track. It also handles the upload and
     * sync icon clicks, and because a recycled row reuses the holder, its track field always
     * refers to the last track bound.
     */
    class ChildViewHolder implements View.OnClickListener {

        public ImageView time_line_item_more;
        public TextView time_line_item_time;
        public TextView time_line_child_status_item_tracking_tv;
        public ImageView time_line_item_upload;
        public ImageView time_line_item_sync;
        public LinearLayout time_line_list_item_business_layout;
        public TextView time_line_list_item_business_layout_content;
        public GridView time_line_item_pic_gridview;
        public LinearLayout layout_picture;
        /**
         * Set in init. Every click handler and the upload and sync methods read this field at the
         * time they run.
         */
        TrackBean track;

        private ChildViewHolder() {
        }

        public void init(View itemView, int groupPosition, int childPosition) {
            // Looks up the same track that getChild would return for this position.
            track = map.get(dateList.get(groupPosition)).get(childPosition);
            //时间线列表初始化，打印轨迹创建的时间、开始时间、结束时间参数
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "初始化列表 " + "StartTime：" + track.getStartTime()
                    + "   EndTime：" + track.getEndTime() + "    "  + "CreateTime:" + track.getTrackCreateTime());
            time_line_item_more = (ImageView) itemView.findViewById(R.id.time_line_item_more);
            time_line_item_time = (TextView) itemView.findViewById(R.id.time_line_item_time);
            time_line_list_item_business_layout = (LinearLayout) itemView.findViewById(R.id.time_line_list_item_business_layout);
            time_line_list_item_business_layout_content = (TextView) itemView.findViewById(R.id.time_line_list_item_business_layout_content);
            time_line_child_status_item_tracking_tv = (TextView) itemView.findViewById(R.id.time_line_child_status_item_tracking_tv);
            time_line_item_upload = (ImageView) itemView.findViewById(R.id.time_line_item_upload);
            time_line_item_sync = (ImageView) itemView.findViewById(R.id.time_line_item_sync);
            time_line_item_pic_gridview = (GridView) itemView.findViewById(R.id.time_line_item_pic_gridview);
            layout_picture = (LinearLayout) itemView.findViewById(R.id.layout_picture);

            // These views are hidden on every bind, so a recycled row never shows leftover content
            // in them.
            time_line_item_more.setVisibility(View.GONE);
            time_line_item_pic_gridview.setVisibility(View.GONE);
            layout_picture.setVisibility(View.GONE);
            time_line_item_time.setVisibility(View.GONE);
            // The holder itself is the listener, and onClick tells the two icons apart by view id.
            time_line_item_upload.setOnClickListener(this);
            time_line_item_sync.setOnClickListener(this);

            // Sets the status label and the icon states before the text is built.
            setIsUpload();
            // BigDecimal.longValue drops any fraction, so a stored distance of 1234.9 is formatted
            // as 1234.
            String distance = TrackForRequest.convertDistance(new BigDecimal(
                    track.getTrackDistance()).longValue());
            String time = TrackForRequest.convertTime(track.getTimeSum());

            // For the track being recorded right now, the stored totals are out of date. Elapsed
            // time is taken as now minus the start time, and distance comes from TrackManager's
            // live value.
            if (isTracking(track.getTrackName())) {
                long starTime = TrackForRequest.formatTimeStringToLong(track.getStartTime(),
                        "yyyyMMddHHmmss");
                long timeSum = System.currentTimeMillis() - starTime;

                // The difference is in milliseconds and convertTime receives seconds. For example,
                // 90,000 ms becomes 90.
                time = TrackForRequest.convertTime(timeSum / 1000);
                distance = TrackManager.getInstance().getTrackDistanceStr();
            }

            String trackDistance = "总里程:" + distance;
            String timeSum = "总时间:" + time;
            String start = "开始时间:" + TrackForRequest.formatConvert(track.getStartTime());
            String end = "结束时间:" + TrackForRequest.formatConvert(track.getEndTime());
            // Four labeled lines, each ending in a newline: distance, total time, start and end.
            time_line_list_item_business_layout_content.setText(trackDistance + "\n" + timeSum
                    + "\n" + start + "\n" + end + "\n");
            // The tag has the form "group_child", for example "2_0" for the first track of the
            // third date. It is sent to the map screen as EVENT_SELECT_POS.
            time_line_list_item_business_layout.setTag(groupPosition + "_" + childPosition);
            time_line_list_item_business_layout.setBackgroundResource(R.drawable.xh_item_layout_click);
            time_line_list_item_business_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guards run in order: a track still being recorded is refused first, then
                    // a track whose distance is exactly 0, because it has no points to show.
                    if (isTracking(track.getTrackName())) {
                        AlertDialogs.showAlertDialog(context, "您选择的轨迹正在巡护!");
                        return;
                    }
                    if (track.getTrackDistance() == 0) {
                        AlertDialogs.showAlertDialog(context, "当前轨迹没有轨迹点，无法显示!");
                        return;
                    }
                    String tag = (String) time_line_list_item_business_layout.getTag();
                    // Opens the app's configured main activity if one is set, and falls back to
                    // XHMainActivity otherwise.
                    Class<?> mainAcitivity = APPConfiguration.MainPager
                            .getMainActivity();

                    Intent intent;
                    if (mainAcitivity != null) {
                        intent = new Intent(context, mainAcitivity);
                    } else {
                        intent = new Intent(context, XHMainActivity.class);
                    }
                    // The action and the PAGE_FOR_MAP, TRACK_NAME and EVENT_SELECT_POS extras tell
                    // the map screen which track to show and which row was tapped.
                    intent.setAction("LOCATION_TRACK");
                    Bundle bundle = new Bundle();
                    bundle.putString("PAGE_FOR_MAP", "PAGE_FROM_TRACK");
                    bundle.putString("TRACK_NAME", track.getTrackName());
                    MZLog.MZStabilityLog("轨迹历史详情：点击显示的轨迹Name：" + track.getTrackName());
                    bundle.putString("EVENT_SELECT_POS", tag);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });
        }

        /**
         * Returns true only when the name is non-empty, equals the create time of the track
         * database TrackManager currently holds, and the track status is 1. An empty or null name
         * always gives false.
         */
        private boolean isTracking(String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return false;
            } else if (fileName.equals(TrackManager.getInstance().trackDataBase
                    .getTrackCreateTime())
                    && TrackStatusManager.getInstance().getCurrent_track_status() == 1) {
                return true;
            }

            return false;
        }

        /**
         * 设置是否上传
         */
        private void setIsUpload() {
            //设置是否是正在巡护
            if (isTracking(track.getTrackName())) {
                // Three cases follow. A track being recorded shows only the tracking label. An
                // offline track (type 1, sync state 0) shows the sync icon. Every other track
                // shows the upload icon.
                time_line_child_status_item_tracking_tv.setVisibility(View.VISIBLE);
                time_line_item_sync.setVisibility(View.GONE);
                time_line_item_upload.setVisibility(View.GONE);
            } else {
                time_line_child_status_item_tracking_tv.setVisibility(View.GONE);
                //设置是否是离线轨迹同步
                if (!isTracking(track.getTrackName()) && track.getTrackType() == 1 && track.getTrackSynchState() == 0) {
                    time_line_item_sync.setVisibility(View.VISIBLE);
                    time_line_item_upload.setVisibility(View.GONE);
                } else {
                    time_line_item_sync.setVisibility(View.GONE);
                    time_line_item_upload.setVisibility(View.VISIBLE);
                }
                //设置 是否上传
                if (track.getIsCommited() != 1 && track.getTrackSynchState() != 0) {
                    if (track.getIsCommited() == 0) {
                        time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploadeding);
                        time_line_item_upload.setEnabled(false);
                    } else if (track.getIsCommited() == -1) {
                        time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                        time_line_item_upload.setEnabled(true);
                    }
                } else {
                    time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploaded);
                    time_line_item_upload.setEnabled(false);
                }
            }
            // Runs on every call, both while getChildView binds a row and from the upload
            // callbacks, so the list redraws after a state change.
            notifyDataSetChanged();
        }


        @Override
        public void onClick(View v) {
            // A track already marked committed (isCommited 1) ignores taps on the upload icon.
            if (v.getId() == R.id.time_line_item_upload) {
                if (track.getIsCommited() != 1) {
                    SendWorkLog();
                }

            } else if (v.getId() == R.id.time_line_item_sync) {

                // The sync checks run in order, and each one stops on its own message. The setting
                // pattern must not be 0, no patrol may be running (pattern 1), Bluetooth must be
                // linked, and the connected card's MAC must equal the track's MAC.
                if (TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {
                    AlertDialogs.showCustomViewDialog(context, "请切换至巡护卡模式再进行同步!");
                    MZLog.MZStabilityLog("请切换至巡护卡模式再进行同步" + track.getTrackName());
                    return;
                }
                if (TrackStatusManager.getInstance().getTrackPattern() == 1) {
                    AlertDialogs.showCustomViewDialog(context, "正在巡护中，无法进行同步操作!");
                    MZLog.MZStabilityLog("正在巡护中，无法进行同步操作" + track.getTrackName());
                    return;
                }
                if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) { //true=连接，false=未连接
                    AlertDialogs.showCustomViewDialog(context, "同步失败，确认巡护卡是否连接，轨迹对应巡护卡条形码是：" + track.getMacAddress());
                    MZLog.MZStabilityLog("同步失败，确认巡护卡是否连接，轨迹对应巡护卡条形码是：" + track.getTrackName());
                    return;
                }
                String getDeviceMacAddress = BlueToothStateManage.getInstance().getBlueToothMac(context);
                // An exact string comparison. It assumes getBlueToothMac returns a non-null value
                // once the link check above has passed.
                if (!getDeviceMacAddress.equals(track.getMacAddress())) {
                    AlertDialogs.showCustomViewDialog(context, "不是记录该轨迹的巡护卡，轨迹对应巡护卡条形码是：" + track.getMacAddress());

                    MZLog.MZStabilityLog("不是记录该轨迹的巡护卡，轨迹对应巡护卡条形码是：" + track.getTrackName());
                    return;
                }
                // The track is captured here because the holder's track field may point at another
                // row by the time the card answers.
                final TrackBean syncTrack = track;
                // The callback is registered before the request below is sent, so the card's reply
                // reaches this handler.
                PatrolCardsModel.getInstance().setPatrolCardsSyncCallback(new PatrolCardsSyncCallback() {
                    @Override
                    public void syncAllLocationSucceed(List<LocationBean> locationBeans, boolean isSucceed) {
                        super.syncAllLocationSucceed(locationBeans, isSucceed);
                        // Failure path: the progress bar is closed on the UI thread and a retry
                        // dialog is offered. The retry checks Bluetooth again and re-sends the
                        // request for the same device track id.
                        if (!isSucceed) {
                            //同步出现异常
                            ((XhListTrackActivity) context).runOnUiThread(() -> {
                                ((XhListTrackActivity) context).dismissProcessBar();
                                AlertDialogs.showDialog(context, "提示", "轨迹同步出现异常，建议重新尝试"
                                        , "取消", "重新同步", new AlertDialogs.DialogOnClickListener() {
                                            @Override
                                            public void onClickListener_try(View v, Dialog dialog) throws Exception {
                                                if (v.getId() == R.id.dialog_sure) {
                                                    //判断蓝牙状态
                                                    if (!BlueToothStateManage.getInstance().isBlueToothLinkState()) {
                                                        ToastUtil.showToastTop(context,
                                                                "请检查巡护卡是否保持连接!");
                                                        MZLog.MZStabilityLog("请检查巡护卡是否保持连接!" + track.getTrackName());
                                                        return;
                                                    }

                                                    dialog.dismiss();
                                                    ((XhListTrackActivity) context).showProcessBar("正在同步轨迹，请不要关闭巡护卡");
                                                    // A false return means the request could not be
                                                    // started, so the progress bar is closed and an
                                                    // error is shown. A true return waits for the
                                                    // callback again.
                                                    if (!PatrolCardsModel.getInstance().getAllLocationInfo(syncTrack.getDeviceTrackId(), processBar)) {
                                                        ((XhListTrackActivity) context).dismissProcessBar();
                                                        AlertDialogs.showCustomViewDialog(context, "轨迹同步失败，请确认巡护卡连接状态!");
                                                        MZLog.MZStabilityLog("轨迹同步失败，请确认巡护卡连接状态!" + track.getTrackName());
                                                    } else {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }
                                        });

                            });

                        } else {
                            //同步轨迹点
                            TrackStatusManager.getInstance().getTrackDataBaseMain().deleteTrackPoint(syncTrack.getTrackCreateTime());
                            // Existing points for this track were deleted just above, so the
                            // card's points replace them rather than adding to them. Only points
                            // whose time falls between the track's create time and end time, both
                            // ends included, are kept.
                            for (LocationBean e : locationBeans) {
                                try {
                                    // Both bounds are parsed again for every point. A
                                    // ParseException skips only the current point, but since the
                                    // strings never change, a bad timestamp skips them all.
                                    Long createTime = df.parse(syncTrack.getTrackCreateTime()).getTime();
                                    Long endTime = df.parse(syncTrack.getEndTime()).getTime();
                                    if (e.getTime() >= createTime && e.getTime() <= endTime) { //本地巡护结束前的数据
                                        // Turns a card record into an android Location. Speed is
                                        // cast to int, which drops any fraction (3.7 becomes 3),
                                        // and accuracy is fixed at 100 metres.
                                        Location location = new Location("PatrolCards");
                                        location.setLatitude(e.getLat());
                                        location.setLongitude(e.getLon());
                                        location.setTime(e.getTime());
                                        location.setSpeed((int) e.getSpeed());
                                        location.setAltitude(e.getHeight());//海拔
                                        location.setBearing(e.getNavigation());//航向角
                                        location.setAccuracy(100f);
                                        trackLocationChanged(location, syncTrack);
                                    }

                                } catch (ParseException parseException) {
                                    parseException.printStackTrace();
                                }
                            }
                            // Clears TrackManager's current track once all points have gone
                            // through addPoint, before the sync state is written.
                            TrackManager.getInstance().track = null;
                            // The sync state is updated in the database and on the in-memory bean.
                            // With state 1, setIsUpload shows the upload icon for this row.
                            TrackStatusManager.getInstance().getTrackDataBaseMain().updateTrackSyncStatus(syncTrack.getTrackCreateTime()); //更新轨迹离线同步状态
                            syncTrack.setTrackSynchState(1);
                            ((XhListTrackActivity) context).runOnUiThread(() -> {
                                ((XhListTrackActivity) context).dismissProcessBar();
                                notifyDataSetChanged();
                                SendWorkLog();
                            });
                        }
                    }
                });

                ((XhListTrackActivity) context).showProcessBar("正在同步轨迹，请不要关闭巡护卡");

                // The first request for this track's device id. It is handled the same way as the
                // retry inside the failure dialog.
                if (!PatrolCardsModel.getInstance().getAllLocationInfo(track.getDeviceTrackId(), processBar)) {

                    ((XhListTrackActivity) context).dismissProcessBar();

                    AlertDialogs.showCustomViewDialog(context, "同步失败，确认巡护卡是否连接，轨迹对应巡护卡条形码是：" + track.getMacAddress());
                    MZLog.MZStabilityLog("同步失败，确认巡护卡是否连接!" + track.getTrackName());
                }
            }
        }

        /**
         * Adds the location through TrackManager. When addPoint returns a point, the target
         * track's distance is set to that point's distance and the point is saved under the
         * target's create time. A null result skips both steps.
         */
        private void trackLocationChanged(Location loc, TrackBean target) {
            TrackPoint trackPoint = TrackManager.getInstance().addPoint(loc);
            if (trackPoint != null) {
                target.setTrackDistance(trackPoint.getPointDistance());
                MZLog.MZStabilityLog("同步" + target.getTrackCreateTime() + "轨迹点" + trackPoint.getTrackCreateTime());
                TrackManager.getInstance().saveTrackPoint(trackPoint, target.getTrackCreateTime());
            }
        }

        /**
         * If the network check shows its dialog, nothing changes. Otherwise the icon switches to
         * "uploading" and is disabled before the request starts, which blocks a second tap.
         */
        final void SendWorkLog() {
            if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(context)) {
                return;
            }
            time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploadeding);
            time_line_item_upload.setEnabled(false);
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "点击上传轨迹 SendWorkLog");
            sendXhTrack();
        }

        /**
         * 上传轨迹数据
         */
        public void sendXhTrack() {
            // With no database the method returns, and the icon stays as SendWorkLog left it.
            TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance()
                    .getTrackDataBaseMain();
            if (trackDataBaseMain == null) {
                return;
            }

            // Points are looked up by the track's create time, the same key that sync uses when it
            // deletes and saves points.
            List<TrackPoint> listPoints = trackDataBaseMain.queryTrackPointsByCreateTime(track.getTrackCreateTime());

            // 时间线上传轨迹，打印创建的时间、开始时间、结束时间参数
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "点击上传轨迹 " + "StartTime：" + track.getStartTime() + "   EndTime：" + track.getEndTime() + "    " + "CreateTime:" + track.getTrackCreateTime());
            // The track is captured so the response handler marks and stores the track that was
            // actually uploaded.
            final TrackBean uploadTrack = track;
            int result = NetManager.getInstance().getTrackForRequest()
                    .uploadTrack(uploadTrack, listPoints, new ZenveTroExpandListener() {

                        @Override
                        public void onActionResponse(String result) throws IOException {
                        }

                        @Override
                        public void onActionResponse(String result, String msg) {
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "轨迹上传完成，状态" + result);
                            // Only the result "0" counts as success. The track is then marked
                            // committed in memory and in the database, and events are collected
                            // for it. For any other result, setIsUpload puts the icon back to its
                            // earlier state.
                            switch (result) {
                                case "0":
                                    uploadTrack.setIsCommited(1);
                                    trackDataBaseMain.updateTrackStatus(uploadTrack.getTrackCreateTime(), uploadTrack.getIsCommited());
                                    SmartLogUtil smartLogUtil = new SmartLogUtil();
                                    smartLogUtil.collectEventByCurrentTrack(uploadTrack.getTrackCreateTime());
                                    break;
                                default:
                                    break;
                            }
                            setIsUpload();
                        }

                        @Override
                        public void onFailure(String error) {
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "sendXhTrack 轨迹上传失败，服务器返回：" + error);
                            setIsUpload();
                        }
                    });
            // A negative return means the request was not sent, so the icon state is rebuilt at
            // once instead of waiting for a callback.
            if (result < 0) {
                setIsUpload();
                return;
            }
        }
    }

  /**
   * Builds a vertical panel for one track in code, with four text lines on an aliceblue
   * background. Start and end times are shown as stored, not converted by formatConvert.
   */
  class ItemView extends LinearLayout {
        Context context;

        TrackBean track;

        LayoutParams params;

        public ItemView(Context context, TrackBean track) {
            super(context);
            this.context = context;
            this.track = track;
            // Full-width, wrap-content params, applied so the panel fills its parent horizontally.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(params);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setBackgroundColor(context.getResources().getColor(
                    R.color.aliceblue));
            creat();

        }

        private void creat() {

            // One params object is shared by all four TextViews, so each gets the same 5-pixel top
            // margin.
            LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = 5;
            // The distance is truncated to a whole number by longValue, then formatted by
            // get2dotDouble. Time is formatted by convertTimeByHour.
            String distance = TrackForRequest.convertDistanceHasNoDiscripte(new BigDecimal(
                    track.getTrackDistance()).longValue());
            distance = TrackForRequest.get2dotDouble(distance);
            String time = TrackForRequest.convertTimeByHour(track.getTimeSum());

            TextView tv = new TextView(context);
            tv.setLayoutParams(params);
            tv.setText("总里程:" + distance);
            tv.setTextSize(DisplayUtil.px2sp(context, R.dimen.y14));
            addView(tv);
            tv = new TextView(context);
            tv.setLayoutParams(params);
            tv.setText("总时间:" + time);
            tv.setTextSize(DisplayUtil.px2sp(context, R.dimen.y14));
            addView(tv);
            tv = new TextView(context);
            tv.setLayoutParams(params);
            tv.setText("开始时间:" + track.getStartTime());
            tv.setTextSize(DisplayUtil.px2sp(context, R.dimen.y14));
            addView(tv);
            tv = new TextView(context);
            tv.setLayoutParams(params);
            tv.setText("结束时间:" + track.getEndTime());
            tv.setTextSize(DisplayUtil.px2sp(context, R.dimen.y14));
            addView(tv);
            setBackgroundResource(R.drawable.xh_item_layout_click);
            // Setting even an empty listener makes the panel clickable, so it receives touch
            // events.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

    }

}
