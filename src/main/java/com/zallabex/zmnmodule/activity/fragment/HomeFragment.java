/*
 * Builds the home screen as a vertical list of business entries and sends each tap to a screen or
 * a message. Four built-in keys have their own handlers, and every other key opens an admin event
 * list or a content timeline. The track listener, the new-notice callback, onResume_try and
 * updateTrackInfo all redraw the list through the same adapter. A notice path sends a heartbeat
 * request, stores any returned messages as notices, and then opens the notice list or shows an
 * alert. Listener registration in onCreateView_try and the constructor is undone in onDestroy_try.
 */
package com.zallabex.zmnmodule.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.TrackListener;

import com.google.gson.Gson;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.NoticeListActivity;
import com.zallabex.zmnmodule.activity.PXZSActivity;
import com.zallabex.zmnmodule.activity.TimeLineActivity;
import com.zallabex.zmnmodule.activity.XHAdminEventListActivity;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.activity.XhListTrackActivity;
import com.zallabex.zmnmodule.activity.ZNRZActivity;
import com.zallabex.zmnmodule.adapter.HomePageListAdapter;
import com.zallabex.zmnmodule.adapter.OnRecyclerItemClicklistener;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.LoopEntity;
import com.zallabex.zmnmodule.bean.XhNotice;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.service.XhLoopMessage;
import com.zallabex.zmnmodule.utils.TongzhigonggaoUtils;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.CryptographyUtil;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackDataBase;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

public class HomeFragment extends MzTryFragment implements XhLoopMessage.NoticeInsertInterface {

    private RecyclerView recy_func_list;
    private HomePageListAdapter mAdapter;
    private CustomProgressDialog2 progressDialog2;


    /**
     * Redraws every row whenever the application reports a track status change; the location and
     * point arguments are ignored.
     */
    TrackListener trackListener = new TrackListener() {
        @Override
        public void onTrackStatusChanged(Location location, TrackPoint trackPoint) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Registers this instance as the single static notice callback, so a later HomeFragment
     * replaces an earlier one's registration.
     */
    public HomeFragment() {
        XhLoopMessage.setNoticeInsertInterface(this);
    }


    @Override
    public void onCreate_try(Bundle savedInstanceState) {

        // The host activity must be an XHMainActivity, otherwise this cast throws
        // ClassCastException; the activity keeps this fragment for later calls such as
        // updateTrackInfo.
        super.onCreate_try(savedInstanceState);
        ((XHMainActivity) getActivity()).setHomeFragment(this);

    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout root's own layout params from the XML are not
        // applied against a container.
        View view = inflater.inflate(R.layout.fragment_home, null);
        recy_func_list = view.findViewById(R.id.recy_func_list);
        // Registered here and removed in onDestroy_try; without the removal the application would
        // keep calling into a destroyed fragment.
        MapzoneApplication.getInstance().addTrackListeners(trackListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        // The rows come from BusinessManager's business map, so changes there show up only after
        // one of the notifyDataSetChanged calls.
        mAdapter = new HomePageListAdapter(getActivity(),
                BusinessManager.getInstance().getBusinessMap());
        recy_func_list.setLayoutManager(linearLayoutManager);
        recy_func_list.setAdapter(mAdapter);
        mAdapter.setItemClicklistener(new OnRecyclerItemClicklistener<BusinessStruct>() {
            @Override
            public void onItemClick(BusinessStruct mData, int position) {

                String key = mData.getKey();

                // Maps the tapped key to a handler code; any key not matching the four labels
                // keeps -1 and falls to the default branch.
                int type = -1;
                // Built-in entries get their own handling; all other keys are business items
                switch (key) {
                    case "通知公告":
                        type = 0;
                        break;
                    case "培训知识":
                        type = 1;
                        break;
                    case "智能日志":
                        type = 2;
                        break;
                    case "我的轨迹":
                        type = 3;
                        break;
                    default:
                        break;
                }

                switch (type) {
                    case 0:
                        TongzhigonggaoUtils.getInstance().executeTZGG();
                        break;
                    case 1:
                        getContext().startActivity(new Intent(getContext(), PXZSActivity.class));
                        break;
                    case 2:
                        getContext().startActivity(new Intent(getContext(), ZNRZActivity.class));
                        break;
                    case 3:
                        List<TrackBean> beans;
                        // Any exception while getting the track database or the user's phone
                        // number ends here with the same alert as an empty result.
                        try {
                            TrackDataBase trackDataBaseMain = TrackStatusManager.getInstance().getTrackDataBaseMain();
                            if (trackDataBaseMain == null) {
                                Log.e("onItemClick", "trackDataBaseMain == null: ");
                            }
                            Log.e("onItemClick", "user_phone_num: " + UserManager.getInstance().getXhUser()
                                    .getUser_phone_num());

                            // Query all tracks recorded for the current user's phone number
                            beans = trackDataBaseMain.queryTrack(UserManager.getInstance().getXhUser()
                                    .getUser_phone_num());

                        } catch (Exception e) {
                            AlertDialogs.showAlertDialog(getContext(), "未开启巡护，没有查询到轨迹记录！");
                            return;
                        }
                        // Opens the track list only when at least one track exists for this phone
                        // number; null and empty lists both show the alert.
                        if (beans == null || beans.size() == 0) {
                            AlertDialogs.showAlertDialog(getContext(), "未开启巡护，没有查询到轨迹记录！");
                        } else {
                            Intent intent = new Intent(getContext(), XhListTrackActivity.class);
                            // NEW_TASK is set so the launch also works if the context is not an
                            // activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Called before startActivity so the transition animation is applied
                            // to this launch.
                            AppConstant.openActivityAnimate(getContext());
                            startActivity(intent);
                        }
                        break;
                    default:
                        XhUser xhUser = UserManager.getInstance().getXhUser();
                        // A missing user gives an empty role, which skips the admin branch.
                        // Example: role "2" with key "ATTENDANCE" skips it too and goes on to the
                        // content lookup, while role "2" with any other key opens the admin list.
                        String roleId = xhUser == null ? "" : xhUser.getUser_role();
                        if (!TextUtils.isEmpty(roleId) && roleId.equalsIgnoreCase("2") && !"ATTENDANCE".equalsIgnoreCase(
                                key)) {
                            Intent intent = new Intent(getContext(), XHAdminEventListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("key", mData.getKey());
                            AppConstant.openActivityAnimate(getContext());
                            startActivity(intent);
                            return;
                        }

                        // Only checks whether collected content exists for this key; the rows
                        // themselves are not passed to the timeline, which gets just the key.
                        List<BusinessContentBean> beanList = DBManager.getInstance()
                                .getContentDatabaseOperations()
                                .selectContentByCondition("bnusinessKey=?", new String[]{key}, null, "10");
                        if (beanList == null || beanList.isEmpty()) {
                            AlertDialogs.showAlertDialog(getContext(), "未采集 " + mData.getName() + "!");
                        } else {
                            Intent intent = new Intent(getContext(), TimeLineActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("key", mData.getKey());
                            AppConstant.openActivityAnimate(getContext());
                            startActivity(intent);
                        }
                        break;
                }

            }
        });

        return view;
    }

    /**
     * Opens the notice list only if the local notification table has rows, so after a failed or
     * empty fetch the user sees the alert instead of an empty screen.
     */
    private void skipNotificationListActivity() {
        Intent intent = new Intent(getActivity(), NoticeListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<XhNotice> list = DBManager.getInstance().getNotificationDatabaseOperations().selectAllBy();
        if (list != null && !list.isEmpty()) {
            AppConstant.openActivityAnimate(getContext());
            startActivity(intent);
        } else {
            AlertDialogs.showAlertDialog(getContext(), "没有收到通知公告！");
        }
    }

    private void requestNotificationData() {

        // With no network the request is skipped and only locally stored notices are shown.
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO || !NetworkUtils.isConnected()) {
            skipNotificationListActivity();
            return;
        }

        // The fragment shows its own dialog here, which is why setShowProgressDialog(false) below
        // turns off the task's built-in one.
        showCustomProgressDialog();
        MzCommonTask task = new MzCommonTask(getActivity(), "数据请求中...", new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                // Runs on the task's background step; the heartbeat response carries the pending
                // messages.
                String result = NetManager.getInstance().getTrackForRequest().heartBeatExecute();
                MZLog.MZStabilityLog("HomeFragment requestNotificationData result->" + result);

                // An empty or "0" response returns false without touching the database;
                // resultOperate still runs and shows whatever is stored.
                if (TextUtils.isEmpty(result) || result.length() == 0 || result.equals("0")) {
                    return false;
                }

                // Responses not starting with "{" are treated as Base64 and decoded before JSON
                // parsing; a decoded value of "101" stops the step with false.
                if (!result.startsWith("{")) {
                    result = CryptographyUtil.convertBase64ToString(result);
                    if (result.equals("101")) {
                        MZLog.MZStabilityLog(
                                "HomeFragment requestNotificationData result.equals(XH_BASE64_PARSE_EXCEPTION)");
                        return false;
                    }
                }

                com.google.gson.Gson gson = new Gson();
                LoopEntity loopEntity = gson.fromJson(result, LoopEntity.class);

                if (loopEntity == null) {
                    MZLog.MZStabilityLog("HomeFragment requestNotificationData loopEntity == null");
                    return false;
                }

                MZLog.MZStabilityLog("HomeFragment requestNotificationData loopEntity.getStatus()->"
                        + loopEntity.getStatus());

                // Messages are stored only when status is exactly "0"; any other status still
                // returns true but inserts nothing.
                if (loopEntity.getStatus() != null && loopEntity.getStatus().equals("0")) {
                    LoopEntity.Data data = loopEntity.getData();
                    if (data != null) {
                        List<LoopEntity.Massage> massages = data.getMassage();
                        if (massages != null) {
                            for (LoopEntity.Massage massage : massages) {
                                // Each message has its own try, so one bad entry is logged and
                                // skipped while the rest are stored. Example: urgency "x" makes
                                // parseInt throw and only that notice is lost.
                                try {
                                    XhNotice xhNotice = new XhNotice();
                                    xhNotice.setMsg_content(massage.getContent());
                                    xhNotice.setMsg_time(massage.getTime());
                                    xhNotice.setSender(massage.getSender());
                                    xhNotice.setMsg_priority(Integer.parseInt(massage.getUrgency()));

                                    // Passes -1 as the uid to insertOrUpdateByUid for every
                                    // message.
                                    DBManager.getInstance()
                                            .getNotificationDatabaseOperations()
                                            .insertOrUpdateByUid(-1, xhNotice);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MZLog.MZStabilityLog("HomeFragment requestNotificationData   Exception->"
                                            + e.getMessage());
                                }

                            }
                        } else {
                            MZLog.MZStabilityLog("HomeFragment requestNotificationData  massages = null");
                        }
                    } else {
                        MZLog.MZStabilityLog("HomeFragment requestNotificationData  data = null");
                    }
                }
                return true;
            }

            @Override
            public boolean resultOperate(Context context, Object obj) throws Exception {

                // Ignores the background result; the stored notices alone decide between opening
                // the list and alerting, then the dialog is closed.
                skipNotificationListActivity();
                dimissCustomProgressDialog();
                return false;
            }

            @Override
            public void resultCancel(Context context) throws Exception {
            }
        });
        // execute starts doingOperate and later resultOperate with its result.
        task.setShowProgressDialog(false);
        task.execute();
    }

    /**
     * Only one dialog exists at a time; a second call while one is showing does nothing.
     */
    private void showCustomProgressDialog() {
        if (progressDialog2 == null) {
            progressDialog2 = new CustomProgressDialog2(getActivity(), "等待...", R.anim.frame);
            progressDialog2.show();
        }
    }

    /**
     * Setting the field to null lets showCustomProgressDialog create a fresh dialog next time.
     */
    private void dimissCustomProgressDialog() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
    }

    /**
     * Public hook for the host activity to redraw rows after track information changes.
     */
    public void updateTrackInfo() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Redraws on return to the screen so rows reflect state that changed while another screen
        // was open.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy_try() throws Exception {
        super.onDestroy_try();
        // mAdapter is non-null only if onCreateView_try ran, which is where the track listener was
        // registered.
        if (mAdapter != null) {
            MapzoneApplication.getInstance().removeTrackListener(trackListener);
        }
        // Clears the static callback only if it still points here, so a newer fragment's
        // registration is kept.
        if (XhLoopMessage.noticeInsertInterface == this) {
            XhLoopMessage.setNoticeInsertInterface(null);
        }
    }

    /**
     * Called through the notice interface when a new notice arrives; redraws rows so the list can
     * reflect it.
     */
    @Override
    public void hasNewVotice() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
