/*
 * Lists events for the admin disposal screen, filtered by a disposal status and an event key, and
 * paged through pull-to-refresh. It must be hosted by XHAdminEventListActivity, which supplies the
 * unit code and the time range for each request. requestData first uses any JSON handed in through
 * setData instead of the network; otherwise it fetches the page and stores the raw response under
 * "searchhistory". pagenum is shared by the refresh and load-more callbacks and by update and
 * updateData, and every resume restarts from page 1.
 */
package com.zallabex.zmnmodule.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHAdminEventListActivity;
import com.zallabex.zmnmodule.adapter.AdminDisposalEventAdapter;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.refresh.SKRPullRefresh;
import com.zallabex.zmnmodule.refresh.SKRPullRefreshLayout;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理员处置事件页面
 */
public class AdminDisposalEventFragment extends MzTryFragment implements SKRPullRefresh.OnStartListener {
    /**
     * 所需参数
     */
    public static final String PARAM_INDEX = "param_Index";
    /**
     * Set by a cast in onCreate_try, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private XHAdminEventListActivity adminEventListActivity;

    private View parentView;
    private AdminDisposalEventAdapter adapter;
    private SKRPullRefreshLayout refreshLayout;
    private CustomProgressDialog2 dialog;

    /**
     * Key mapped to the server status code by getDisposalEventStatus.
     */
    private String disposalEventStatus = "admin_disposal_event_all";
    private int pagenum = 1;
    /**
     * Page size sent with each request; every page asks for 10 events.
     */
    private int rownum = 10;
    private RecyclerView recyclerView;
    /**
     * JSON from setData, used once by requestData and then cleared so the next call goes to the
     * network.
     */
    private String historyData;
    private String event_key;
    /*空布局*/
    private View emptyLayoutView;

    /**
     * Both values go into the arguments bundle and are read back in onCreate_try.
     */
    public static AdminDisposalEventFragment newInstance(String param, String event_key) {
        AdminDisposalEventFragment fragment = new AdminDisposalEventFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_INDEX, param);
        args.putString("event_key", event_key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Before the view and adapter exist only the fields change, and the first request picks them
     * up.
     */
    public void update(String disposalEventStatus, String event_key) {
        this.disposalEventStatus = disposalEventStatus;
        this.event_key = event_key;
        if (null != recyclerView && null != adapter) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
            pagenum = 1;
            requestData();
        }
    }

    @Override
    public void onCreate_try(@Nullable Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        // Cached here because requestData reads unit and time range from the host on each call.
        adminEventListActivity = (XHAdminEventListActivity) getActivity();

        if (getArguments() != null) {
            Bundle bd = getArguments();
            // A missing status argument falls back to the all-events key.
            disposalEventStatus = bd.getString(PARAM_INDEX, "admin_disposal_event_all");
            event_key = bd.getString("event_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView_try(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_admin_disposal_event, container, false);

        // initView must come first, since initData attaches the adapter to the RecyclerView it
        // finds.
        initView();
        initData();

        return parentView;
    }

    private void initView() {
        refreshLayout = parentView.findViewById(R.id.fg_refresh_Layout);
        refreshLayout.setOnStartListener(this);
        recyclerView = parentView.findViewById(R.id.recycler_view_admin_disposal_event);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        //空布局
        emptyLayoutView = parentView.findViewById(R.id.view_empty_list_layout);
    }

    /*更新状态*/
    public void updateData() {
        // Needs the adapter from initData, so it can only run once the view exists, as it does
        // from onResume_try.
        pagenum = 1;
        adapter.clearData();
        requestData();
    }

    private void initData() {
        adapter = new AdminDisposalEventAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        requestData();

    }

    @Override
    public void onStartRefresh(SKRPullRefresh refreshView) {
        pagenum = 1;
        requestData();
    }


    @Override
    public void onStartLoadmore(SKRPullRefresh refreshView) {
        pagenum++;
        requestData();
    }

    /**
     * 请求服务器
     */
    private void requestData() {
        // The check shows its own dialog; a load-more increment is undone so the same page is
        // retried next time.
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(getActivity())) {
            stopRefreshOrLoadMore();
            if (pagenum > 1) {
                pagenum--;
            }
            //---列表中没有数据时显示空布局
            if (adapter.getItemCount() == 0) {
                addErrorLayout();
            }
            return;
        }

        /**
         * 首先检查历史数据是否存在，存在则直接使用
         */
        if (!TextUtils.isEmpty(historyData)) {
            // Parsed the same way as a network response, whatever pagenum is, and without the
            // loading dialog.
            JSONObject objectdata = JSONObject.parseObject(historyData);
            JSONObject dataObj = (JSONObject) objectdata.get("data");
            JSONArray jsonArray = dataObj.getJSONArray("events");
            if (null == jsonArray || jsonArray.size() == 0) {
                if (adapter.getItemCount() == 0) {
                    addErrorLayout();
                } else {
                    AlertDialogs.showShortToast(getActivity(), "数据已全部加载完！");
                }
                return;
            }

            List<BusinessContentBean> searchList = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                BusinessContentBean businessContentBean = buildUserByJSONObject(object);
                searchList.add(businessContentBean);
            }
            showListView();
            if (pagenum == 1) {
                adapter.clearData();
            }
            adapter.setData(searchList);
            // Cleared so the next call goes to the network.
            historyData = "";
            return;
        }

        showLoadingDialog("数据请求中...");
        String token = UserManager.getInstance().getUserToken();
        String status = getDisposalEventStatus();
        Log.e("requestData", "requestData: " + adminEventListActivity.getOrgInfo(2));
        // Unit code, start and end time come from the host activity; page and size are sent as
        // strings, with the status code after them.
        NetManager.getInstance().getBusinessForRequest().getEventList2(token, adminEventListActivity.getOrgInfo(2), event_key, String.valueOf(pagenum), String.valueOf(rownum), status, adminEventListActivity.getStartTime(), adminEventListActivity.getEndTime(), new ZenveTroExpandListener() {
            @Override
            public void onFailure(String e) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "事件请求失败，服务器返回错误：" + e);
                //请求失败，关闭刷新动画
                dismissLoadingDialog();
                stopRefreshOrLoadMore();
                if (pagenum > 1) {
                    pagenum--;
                }
                // getActivity() returns null once the fragment is detached, and a response can
                // arrive after that.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    AlertDialogs.showAlertDialog(activity, "事件请求失败，服务器返回错误：" + e);
                }
                if (adapter.getItemCount() == 0) {
                    addErrorLayout();
                }
            }

            @Override
            public void onActionResponse(String json) throws IOException {

            }

            @Override
            public void onActionResponse(String action, String resultCode) {
                Log.i(StringUtils.TAG, resultCode);
                dismissLoadingDialog();
                stopRefreshOrLoadMore();
                if (TextUtils.isEmpty(resultCode)) {
                    if (adapter.getItemCount() == 0) {
                        addErrorLayout();
                    }
                    return;
                }
                // The raw body is saved before parsing, so it is stored even if its structure
                // later proves unusable.
                MapzoneConfig.getInstance().putString("searchhistory", resultCode);
                JSONObject objectdata = JSONObject.parseObject(resultCode);
                // Expects data to be an object holding an events array.
                JSONObject dataObj = (JSONObject) objectdata.get("data");
                JSONArray jsonArray = dataObj.getJSONArray("events");
                if (null == jsonArray || jsonArray.size() == 0) {
                    if (adapter.getItemCount() == 0) {
                        addErrorLayout();
                    } else {
                        AlertDialogs.showShortToast(getActivity(), "数据已全部加载完！");
                    }
                    return;
                }

                List<BusinessContentBean> searchList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    BusinessContentBean businessContentBean = buildUserByJSONObject(object);
                    searchList.add(businessContentBean);
                }
                showListView();
                if (pagenum == 1) {
                    adapter.clearData();
                }
                adapter.setData(searchList);
            }
        });
    }

    /*处置状态*/
    private String getDisposalEventStatus() {
        // Comparison ignores case; "all" and any unknown key map to "10", "not disposal" to "0"
        // and "disposal" to "2".
        if (disposalEventStatus.equalsIgnoreCase("admin_disposal_event_all")) {
            return "10";
        } else if (disposalEventStatus.equalsIgnoreCase("admin_disposal_event_not_disposal")) {
            return "0";
        } else if (disposalEventStatus.equalsIgnoreCase("admin_disposal_event_disposal")) {
            return "2";
        }
        return "10";
    }

    /*由事件 JSON 构建列表数据*/
    private BusinessContentBean buildUserByJSONObject(JSONObject object) {
        // The whole event JSON is kept in the bean along with the current event_key; lon becomes
        // GpsX, lat becomes GpsY, and the upload status starts empty.
        BusinessContentBean contentBean = new BusinessContentBean();
        contentBean.setId(object.getInteger("id"));
        contentBean.setBnusinessJson(object.toJSONString());
        contentBean.setBnusinessKey(event_key);
        contentBean.setBnusinessUid(object.getString("guid"));
        contentBean.setUploadLoadStatus("");
        contentBean.setGpsX(object.getDouble("lon"));
        contentBean.setGpsY(object.getDouble("lat"));
        contentBean.setUploadDate(object.getString("upload_date"));
        contentBean.setInsertDate(object.getString("collection_time"));
        return contentBean;
    }

    public void showLoadingDialog(String s) {
        // Created lazily and reused for every request.
        if (null == dialog) {
            dialog = new CustomProgressDialog2(getActivity(), "等待...", R.anim.frame);
        }
        dialog.setContent(s);
        dialog.show();
    }

    public void dismissLoadingDialog() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void stopRefreshOrLoadMore() {
        // Both are stopped because the caller does not track which gesture started the request.
        refreshLayout.stopRefresh();
        refreshLayout.stopLoadmore();
    }

    /**
     * 显示刷新数据失败的界面
     */
    public void addErrorLayout() {
        // Hiding the refresh layout also removes the pull gestures until showListView runs after a
        // non-empty page.
        emptyLayoutView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    public void showListView() {
        emptyLayoutView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only stored; it takes effect on the next requestData, such as the reload on resume.
     */
    public void setData(String data) {
        historyData = data;
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Each resume clears the list and reloads page 1, which consumes any JSON passed in
        // through setData.
        updateData();
    }
}
