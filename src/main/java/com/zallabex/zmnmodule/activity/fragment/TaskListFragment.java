/*
 * Shows the current user's task list in a pull-to-refresh RecyclerView, with tasks kept in the
 * local TABLE_TASK_CONTENT database. On load it first posts any locally queued tasks (dataType
 * '3') and their attachments to the task service, one at a time on a serial executor. Next it asks
 * the server whether tasks changed since the stored TASKUPDATETIME. Depending on that answer it
 * either wipes and refills the table from the network, or pages through what is already stored.
 * Background threads report back through a main-thread Handler keyed by what codes 1, 2, 5 and 6.
 * Paging state lives in pagenum and rownum, which the refresh callbacks and the list slicing
 * share.
 */
package com.zallabex.zmnmodule.activity.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.TaskFormActivity;
import com.zallabex.zmnmodule.adapter.AddtaskListAdapter;
import com.zallabex.zmnmodule.bean.ItemBean;
import com.zallabex.zmnmodule.bean.TaskSimpleBean;
import com.zallabex.zmnmodule.helper.task.TaskHelper;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.refresh.SKRPullRefresh;
import com.zallabex.zmnmodule.refresh.SKRPullRefreshLayout;
import com.zallabex.zmnmodule.utils.ConcurrentDateUtil;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as its own item-click listener and as both refresh listeners of SKRPullRefreshLayout, so
 * one instance drives the network, database and view updates.
 */
public class TaskListFragment extends Fragment implements SKRPullRefresh.OnStartListener,
        AddtaskListAdapter.OnItemClickLitener, SKRPullRefresh.RefreshViewListener {


    /**
     * Takes no arguments; all state is built in onCreateView and the request cycle.
     */
    public static TaskListFragment newInstance() {
        return new TaskListFragment();
    }

    /**
     * The 1-based page index sent as pageIndex and used to slice the local list; load-more raises
     * it, and refresh or an empty server page lowers it.
     */
    private int pagenum = 1;
    /**
     * Page size, sent as pageSize and used as the slice width, so page 3 covers local rows 20 to
     * 29.
     */
    private int rownum = 10;
    /**
     * Swapped with refreshLayout by addErrorLayout and showListView so only one of them is
     * visible.
     */
    private View emptyLayoutView;

    private AddtaskListAdapter addtaskListAdapter;

    private RecyclerView recyclerView;
    private SKRPullRefreshLayout refreshLayout;
    private CustomProgressDialog2 dialog;

    private View parentView;

    /**
     * The rows found with dataType '3' when requestData runs; they are handed to the upload chain.
     */
    private List<TaskSimpleBean> uploadCancelTaskSimpleBeans;

    /**
     * 防快速点击
     */
    private long proClickTime = 0;


    /**
     * initView must run before initData, because initData hands the adapter to the RecyclerView
     * that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_task_list, container, false);
        initView();
        initData();

        return parentView;
    }


    /**
     * Only binds views and the refresh listener; the adapter is attached later in initData.
     */
    private void initView() {
        refreshLayout = parentView.findViewById(R.id.fg_refresh_Layout);
        refreshLayout.setOnStartListener(this);

        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_view_address);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        emptyLayoutView = parentView.findViewById(R.id.view_empty_list_layout);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Attaches the adapter and starts the first request cycle at page 1.
     */
    private void initData() {

        // An existing adapter is reused when the view is recreated, so its data survives until the
        // next reload replaces it.
        if (addtaskListAdapter == null) {
            addtaskListAdapter = new AddtaskListAdapter(getActivity());
        }


        addtaskListAdapter.setOnItemClickLitener(this);
        recyclerView.setAdapter(addtaskListAdapter);

        // Forces the first page so that the local slicing and any network request start from the
        // top.
        pagenum = 1;
        requestData();


    }


    /**
     * Opens TaskFormActivity for the tapped task with request code 1, which onActivityResult
     * matches to reload that row.
     */
    @Override
    public void onItemClick(View view, int position) {
        // Debounce: the first tap only stamps the time. A later tap under 1000 ms after the last
        // accepted one is dropped without moving the stamp. For example, taps at 5000, 5600 and
        // 6100 ms give 5000 accepted, 5600 ignored, and 6100 accepted because 6100 minus 5000 is
        // 1100.
        if (proClickTime == 0) {
            proClickTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - proClickTime < 1000) {
                return;
            } else {
                proClickTime = System.currentTimeMillis();
            }
        }
        if (addtaskListAdapter != null) {
            // Remembered so onActivityResult knows which adapter row to refresh after the form
            // closes.
            selectPosition = position;
            TaskSimpleBean selectBean = addtaskListAdapter.getData().get(position);

            Intent taskDetailIntent = new Intent(getActivity(), TaskFormActivity.class);
            taskDetailIntent.putExtra("bean", selectBean);
            // Request code 1 is the only code onActivityResult acts on.
            startActivityForResult(taskDetailIntent, 1);
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds instead of truncating; 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 保存选中的单位并重新加载第一页
     *
     * @param seletedItemBean
     */
    private void updateData(ItemBean seletedItemBean) {
        // The unit id and name are stored together as "id_name" under
        // address_org_list_select_item.
        String unitId = seletedItemBean.getDepartment_bh();
        String orgName = seletedItemBean.getDepartment_name();

        MapzoneConfig.getInstance().putString("address_org_list_select_item",
                unitId + "_" + orgName);

        // Clearing the adapter before the page-1 request keeps rows from the previous unit off the
        // list while the reload runs.
        addtaskListAdapter.clearData();
        pagenum = 1;
        requestData();

    }


    /**
     * Each pulling notification starts a full requestData cycle, including any queued upload.
     */
    @Override
    public void onPulling(View view, float pullDistance) {
        requestData();
    }

    @Override
    public void onRefresh(View view) {

    }

    @Override
    public void onReset(View view) {

    }

    @Override
    public void onSuccess(View view) {

    }

    @Override
    public void onFailed(View view) {

    }

    /**
     * Pull-down steps pagenum back by one page, never below 1, then reloads that page from the
     * network.
     */
    @Override
    public void onStartRefresh(SKRPullRefresh refresh) {
        if (pagenum > 1) {
            pagenum--;
        }
        // When the network check fails, the refresh spinner is stopped at once and nothing is
        // requested.
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(getActivity())) {
            stopRefreshOrLoadMore();
            return;
        }
        loadNetDatasOnRefresh();
    }

    @Override
    public void onStartLoadmore(SKRPullRefresh refresh) {
        // The page is advanced before the check so the request asks for the next page; the
        // decrement below undoes it when there is no network.
        pagenum++;
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(getActivity())) {
            pagenum--;
            stopRefreshOrLoadMore();
            return;
        }
        loadNetDatasOnRefresh();
    }

    /**
     * 先上传本地待提交任务，再请求任务列表
     */
    public void requestData() {
        // Without a network the list is paged from the database only. With one, queued dataType
        // '3' tasks are uploaded first, and the update check in analysisData runs only when none
        // are queued. After an upload, handler codes 5 and 6 decide whether the local or the
        // network list follows.
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(getActivity())) {
            // 网络没有连接
            loadLocalDatas();
        } else {
            // Read on the calling thread; the query result decides which branch of the request
            // cycle follows.
            uploadCancelTaskSimpleBeans = DBManager.getInstance().getBusinessTaskDatabaseOperations()
                    .selectBySql("SELECT * FROM  TABLE_TASK_CONTENT where dataType = '3'");
            // The dialog opened here is closed by uploadTaskText on each of its exit paths.
            if (uploadCancelTaskSimpleBeans.size() > 0) {
                showLoadingDialog("任务提交中....");
                uploadTaskBeas(uploadCancelTaskSimpleBeans);
            } else {
                analysisData();
            }
        }
    }

    /**
     * 描述：上传待作废任务
     */
    private void uploadTaskBeas(final List<TaskSimpleBean> taskSimpleBeans) {
        // SERIAL_EXECUTOR runs its tasks one after another across the process, so a second
        // requestData during an upload queues behind the first instead of posting the same rows in
        // parallel.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                uploadTaskText(taskSimpleBeans);
            }
        });
    }


    /**
     * 请求任务是否有更新
     */
    private void analysisData() {
        // 在主线程中
        showLoadingDialog("任务更新状态请求中...");

        // An empty id stops the cycle with an alert before any thread starts, so the list stays as
        // it was.
        final String userID = UserManager.getInstance().getXhUser().getUser_id();
        if (TextUtils.isEmpty(userID)) {
            dismissLoadingDialog();
            AlertDialogs.showAlertDialog(getActivity(), "用户userID为空，无法请求任务。");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh client with a 3-second connect timeout is built for every call; nothing
                // is shared between requests.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).build();
                String apiName = "hasUpdateRecord";
                String url = HttpConstatnt.ROOT_IP_PORT_ROOT + HttpConstatnt.ROOT_TASK_SERVICE + apiName;
                JSONObject params = new JSONObject();
                params.put("systemCode", getString(R.string.mapzone_id));
                params.put("userId", userID);

                // Defaults to "0" when no successful check has been stored yet, and is sent as
                // updateTime.
                String time = MapzoneConfig.getInstance().getString("TASKUPDATETIME", "0");
                // The timestamp is captured before the request is sent, so a task changed while
                // the request is in flight is still newer than the stored time on the next check.
                final String nowTime = ConcurrentDateUtil.format(new Date());
                params.put("updateTime", time);

                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求参数：" + params.toString() + "  " + url);

                // 创建请求体
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"),
                        params.toString());
                // 创建请求request
                Request request = new Request.Builder().url(url).post(requestBody).build();
                // 创建连接
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoadingDialog();

                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求更新状态： 失败   " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissLoadingDialog();
                        // response.message() is the HTTP reason phrase, not the body; the body is
                        // read separately below.
                        String result = response.message();
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求更新状态：" + result);
                        // Only HTTP 200 has its body parsed; other codes are logged and the
                        // response is closed.
                        int code = response.code();
                        if (code == 200) {

                            // body().string() reads the whole body and closes it, so the body can
                            // be read only once.
                            JSONObject jsonResult = JSONObject.parseObject(response.body().string());
                            if (jsonResult.containsKey("code")) {
                                // Service code "1000" means success; the cast assumes the code
                                // arrives as a JSON string.
                                if (((String) jsonResult.get("code")).equalsIgnoreCase("1000")) {
                                    // The new time is stored once the service reports success,
                                    // even if datas or status is missing below.
                                    MapzoneConfig.getInstance().putString("TASKUPDATETIME", nowTime);

                                    if (jsonResult.containsKey("datas")) {

                                        JSONObject jsonData = (JSONObject) jsonResult.get("datas");

                                        if (jsonData.containsKey("status")) {
                                            // Concatenating with "" turns a numeric or string
                                            // status into text; the handler compares it with "1"
                                            // and "0".
                                            String status = jsonData.get("status") + "";

                                            Message msg = Message.obtain();
                                            msg.what = 1;
                                            msg.obj = status;
                                            // The handler moves the reaction onto the main thread,
                                            // where the database reset and view updates run.
                                            handler.sendMessage(msg);

                                        }

                                    }

                                } else {
                                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求更新状态：" + result);
                                    // Shows the empty layout when the service answers with a
                                    // non-success code.
                                    addErrorLayout();
                                }
                            }

                        } else {
                            // Closing the non-200 response releases the connection because its
                            // body is never read.
                            response.close();
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求更新状态：" + result+"    "+code);
                        }
                    }
                });

            }
        }).start();

    }


    /**
     * 清空本地任务后从网络请求任务列表
     */
    private void loadNetDatas() {
        // Runs on the main thread through handler code 1 and wipes every stored task before the
        // download. After this point the list can only be refilled from the server's reply.
        DBManager.getInstance().getBusinessTaskDatabaseOperations().execSQL("delete  FROM  TABLE_TASK_CONTENT");
        showLoadingDialog("最新任务请求中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apiName = "getTaskListByUserId";
                String url = HttpConstatnt.ROOT_IP_PORT_ROOT + HttpConstatnt.ROOT_TASK_SERVICE + apiName;
                String userCode = UserManager.getInstance().getXhUser().getUser_id();

                // endTime is the current moment, and startTime below is a fixed early date, so the
                // window covers every task up to now.
                Date date = new Date();
                String endTime = ConcurrentDateUtil.format(date);

                // 第一步获取client
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).build();
                JSONObject params = new JSONObject();
                params.put("systemCode", getString(R.string.mapzone_id));
                params.put("userId", userCode);
                // pageSize and pageIndex follow the fragment's paging state at the moment the
                // thread runs.
                params.put("pageSize", rownum);
                params.put("pageIndex", pagenum);
                params.put("startTime", "1970-01-01 01:01:01");
                params.put("endTime", endTime);

                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求参数：" + params.toString() + "  " + url);

                // 创建请求体
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"),
                        params.toString());
                // 创建请求request
                Request request = new Request.Builder().url(url).post(requestBody).build();
                // 创建连接
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求失败，服务器返回错误：" + e.toString());
                        dismissLoadingDialog();
                        stopRefreshOrLoadMore();

                        final Activity requestActivity = getActivity();
                        if (requestActivity != null && !requestActivity.isFinishing()) {
                            final String alertMessage = "任务请求失败，服务器返回错误：" + e.toString();
                            requestActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogs.showAlertDialog(requestActivity, alertMessage);
                                }
                            });
                        }

                        // The empty layout replaces the list only when nothing at all is shown; an
                        // already populated list stays on screen after a failed request.
                        if (addtaskListAdapter.getItemCount() == 0) {
                            addErrorLayout();
                        }
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String result = response.message();
                            Log.i(StringUtils.TAG, "result: " + result);
                            dismissLoadingDialog();
                            stopRefreshOrLoadMore();

                            // A body that is not valid JSON throws, and the catch at the end only
                            // prints the trace, so the list is left as it was.
                            JSONObject jsonResult = JSONObject.parseObject(response.body().string());

                            // getJsonValue returns "" for a missing code, so equalsIgnoreCase
                            // never meets a null here.
                            String code = getJsonValue(jsonResult, "code");

                            // Any code other than "1000" ends the callback after logging; the
                            // table stays empty because it was cleared before the request.
                            if (!code.equalsIgnoreCase("1000")) {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求失败,结果： code " + getJsonValue(jsonResult, "code"));
                                return;
                            }

                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求成功,结果：" + result);

                            if (jsonResult.containsKey("datas")) {

                                String datas = jsonResult.getString("datas");

                                // getString("datas") turns an absent or null value into empty
                                // text, which stops processing before the JSONObject cast below.
                                if (TextUtils.isEmpty(datas)) {
                                    return;
                                }

                                // The cast requires datas to be a JSON object; a JSON array here
                                // throws and falls into the catch.
                                JSONObject data = (JSONObject) jsonResult.get("datas");

                                if (data.containsKey("tasks")) {
                                    JSONArray listArray = data.getJSONArray("tasks");

                                    // Each task object is written to the database through
                                    // TaskHelper; the list view is later rebuilt from the
                                    // database, not from this JSON.
                                    for (int i = 0; i < listArray.size(); i++) {
                                        JSONObject tasksJsonObj = listArray.getJSONObject(i);
                                        TaskHelper.getTaskHelper().insertByJson(tasksJsonObj);
                                    }

                                    // Code 2 tells the handler to re-read the table and slice out
                                    // the current page on the main thread.
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                final Activity requestActivity = getActivity();
                                requestActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialogs.showAlertDialog(requestActivity,
                                                "任务请求成功，但是服务器返回数据错误（data没有数据）。");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * 刷新或加载更多时从网络请求任务列表
     */
    private void loadNetDatasOnRefresh() {
        // Shared by pull-down, load-more and the post-upload path. Unlike loadNetDatas it keeps
        // the stored tasks and only inserts what the server returns.
        showLoadingDialog("最新任务请求中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apiName = "getTaskListByUserId";
                String url = HttpConstatnt.ROOT_IP_PORT_ROOT + HttpConstatnt.ROOT_TASK_SERVICE + apiName;

                String userCode = UserManager.getInstance().getXhUser().getUser_id();

                Date date = new Date();
                String endTime = ConcurrentDateUtil.format(date);

                // 第一步获取client
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).build();
                JSONObject params = new JSONObject();
                params.put("systemCode", getString(R.string.mapzone_id));
                params.put("userId", userCode);
                params.put("pageSize", rownum);
                params.put("pageIndex", pagenum);
                params.put("startTime", "1970-01-01 01:01:01");
                params.put("endTime", endTime);

                // 创建请求体
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"),
                        params.toString());
                // 创建请求request
                Request request = new Request.Builder().url(url).post(requestBody).build();
                // 创建连接
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求失败，服务器返回错误：" + e.toString());
                        dismissLoadingDialog();
                        stopRefreshOrLoadMore();

                        final Activity requestActivity = getActivity();
                        if (requestActivity != null && !requestActivity.isFinishing()) {
                            final String alertMessage = "任务请求失败，服务器返回错误：" + e.toString();
                            requestActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogs.showAlertDialog(requestActivity, alertMessage);
                                }
                            });
                        }

                        if (addtaskListAdapter.getItemCount() == 0) {
                            addErrorLayout();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String result = response.message();
                            Log.i(StringUtils.TAG, "result: " + result);
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求成功,结果：" + result);
                            dismissLoadingDialog();
                            stopRefreshOrLoadMore();

                            JSONObject jsonResult = JSONObject.parseObject(response.body().string());

                            String code = getJsonValue(jsonResult, "code");

                            if (!code.equalsIgnoreCase("1000")) {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务请求成功,结果： code " + getJsonValue(jsonResult, "code"));
                                return;
                            }

                            // The same datas, tasks and insert path as loadNetDatas, plus the page
                            // rollback below.
                            if (jsonResult.containsKey("datas")) {

                                String datas = jsonResult.getString("datas");

                                if (TextUtils.isEmpty(datas)) {
                                    return;
                                }

                                JSONObject data = (JSONObject) jsonResult.get("datas");

                                if (data.containsKey("tasks")) {
                                    JSONArray listArray = data.getJSONArray("tasks");

                                    // An empty page means the server has nothing past the current
                                    // one. Stepping pagenum back keeps the next load-more on the
                                    // same index: a load-more from 2 to 3 that returns 0 tasks
                                    // resets pagenum to 2, and the handler then shows page 2
                                    // again.
                                    if (listArray.size() == 0) {
                                        pagenum--;
                                    }
                                    for (int i = 0; i < listArray.size(); i++) {
                                        JSONObject tasksJsonObj = listArray.getJSONObject(i);
                                        TaskHelper.getTaskHelper().insertByJson(tasksJsonObj);
                                    }
                                    // Sent even for an empty page, so the handler re-slices the
                                    // database with the possibly rolled-back pagenum.
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                final Activity requestActivity = getActivity();
                                requestActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialogs.showAlertDialog(requestActivity,
                                                "任务请求成功，但是服务器返回数据错误（data没有数据）。");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }).start();


    }

    /**
     * 从本地读取任务列表
     */
    private void loadLocalDatas() {
        // Without a logged-in user nothing is read and a dialog explains why the list cannot load.
        if (UserManager.getInstance().getXhUser() != null) {

            List<TaskSimpleBean> localDatas = DBManager.getInstance().getBusinessTaskDatabaseOperations()
                    .selectAll();
            // An empty table leaves the adapter and the visible layout untouched.
            if (localDatas.size() > 0) {
                showListView();

                // Page 1 clears the adapter first; setData below then installs the slice.
                if (pagenum == 1) {
                    addtaskListAdapter.clearData();
                }

                List<TaskSimpleBean> mAddressList;
                // Page 1 takes at most rownum rows, so 7 stored rows give subList(0, 7) and 15
                // give subList(0, 10).
                if (pagenum == 1) {

                    if (localDatas.size() < rownum) {
                        mAddressList = localDatas.subList(0, localDatas.size());
                    } else {
                        mAddressList = localDatas.subList(0, rownum);
                    }
                } else {
                    // Later pages end at pagenum * rownum when the table is long enough.
                    int endPageIndexId = pagenum * rownum;

                    if (endPageIndexId < localDatas.size()) {
                        mAddressList = localDatas.subList((pagenum - 1) * rownum,
                                endPageIndexId);
                    } else {
                        // Otherwise the slice runs to the end of the table, and Math.min keeps the
                        // start within bounds. With 25 rows and pagenum 3, the end 30 is not below
                        // 25, so the slice is subList(20, 25), which is rows 20 to 24. With
                        // pagenum 4 it is subList(25, 25), which is empty.
                        mAddressList = localDatas.subList(Math.min((pagenum - 1) * rownum, localDatas.size()),
                                localDatas.size());
                    }
                }
                // subList is a view backed by localDatas, so the adapter gets a window onto that
                // freshly read list.
                addtaskListAdapter.setData(mAddressList);

                // indexOf relies on TaskSimpleBean's equals. The jump to the top happens only when
                // the slice does not reach the table's last row; a final partial page keeps its
                // scroll position.
                if (!mAddressList.isEmpty()
                        && localDatas.indexOf(mAddressList.get(mAddressList.size() - 1)) != localDatas.size() - 1) {
                    // 如果加载的不是最后一个item 那么recyclerview退回首项
                    recyclerView.scrollToPosition(0);
                }
            }
        } else {
            AlertDialogs.showCustomViewDialog(getActivity(),
                    "获取当前用户失败，无法加载任务列表。");

        }
    }


    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the fragment.
     * handleMessage touches views and dialogs, so that must be the main thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            // Status "1" means the server has updates, and the table is rebuilt from the network.
            // Status "0" means nothing changed, and the stored rows are shown. Any other status
            // does nothing.
            if (what == 1) {
                String updateTime = (String) msg.obj;
                if (updateTime.equalsIgnoreCase("1")) {
                    loadNetDatas();
                } else if (updateTime.equalsIgnoreCase("0")) {
                    loadLocalDatas();
                }
            } else if (what == 2) {

                // The fresh read picks up the rows that the network callback just inserted.
                List<TaskSimpleBean> localDatas = DBManager.getInstance().getBusinessTaskDatabaseOperations()
                        .selectAll();

                List<TaskSimpleBean> mAddressList;
                // The same page slicing as loadLocalDatas; see the worked numbers there.
                if (pagenum == 1) {

                    if (localDatas.size() < rownum) {
                        mAddressList = localDatas.subList(0, localDatas.size());
                    } else {
                        mAddressList = localDatas.subList(0, rownum);
                    }
                } else {
                    int endPageIndexId = pagenum * rownum;
                    if (endPageIndexId < localDatas.size()) {
                        mAddressList = localDatas.subList((pagenum - 1) * rownum,
                                endPageIndexId);
                    } else {
                        mAddressList = localDatas.subList(Math.min((pagenum - 1) * rownum, localDatas.size()),
                                localDatas.size());
                    }
                }
                addtaskListAdapter.setData(mAddressList);

                if (!mAddressList.isEmpty()
                        && localDatas.indexOf(mAddressList.get(mAddressList.size() - 1)) != localDatas.size() - 1) {
                    // 如果加载的不是最后一个item 那么recyclerview退回首项
                    recyclerView.scrollToPosition(0);
                }

            } else if (what == 5) {
                // Upload failure falls back to the stored rows; tasks that did not upload keep
                // dataType '3' and are retried by the next requestData.
                Toast.makeText(getActivity(), "上传本地任务失败", Toast.LENGTH_LONG).show();
                loadLocalDatas();
            } else if (what == 6) {
                // After a full upload the current page is reloaded from the network without
                // clearing the table.
                Toast.makeText(getActivity(), "上传本地任务成功", Toast.LENGTH_LONG).show();
                loadNetDatasOnRefresh();
            }
        }
    };

    /**
     * 描述：任务上传
     */
    private void uploadTaskText(List<TaskSimpleBean> uploadBeans) {
        // Runs on the serial executor with blocking calls. It stops at the first failed task and
        // reports code 5, and it reports code 6 only after the last task succeeds. Every exit path
        // closes the loading dialog.
        try {
            // Tasks are sent in list order, and each one must finish before the next starts.
            for (int i = 0; i < uploadBeans.size(); i++) {
                final TaskSimpleBean useTaskBean = uploadBeans.get(i);
                //获得上报的所有附件
                String taskGuid = useTaskBean.getTaskId();
                // Doubling single quotes keeps the id inside the SQL string literal; an id O'B
                // becomes 'O''B'. The query result only decides whether the attachment step runs.
                ArrayList<AdjunctBean> adjunctBeans = AdjunctManager.getInstance().queryAdjuncts(
                        "MAIN_BODY_GUID = '" + String.valueOf(taskGuid).replace("'", "''") + "'");

                String apiName = "uploadTask";
                String url = HttpConstatnt.ROOT_IP_PORT_ROOT + HttpConstatnt.ROOT_TASK_SERVICE + apiName;

                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS)
                        .build();

                JSONObject params = new JSONObject();
                params.put("systemCode", getString(R.string.mapzone_id));
                params.put("taskId", useTaskBean.getTaskId());
                params.put("allotedUserId", useTaskBean.getAllotedUserId());
                params.put("allotedUserName", useTaskBean.getAllotedUserName());
                params.put("allotedPosition", useTaskBean.getAllotedPosition());
                params.put("allotedDescribe", useTaskBean.getAllotedDescribe());
                params.put("allotedSystemCode", useTaskBean.getAllotedSystemCode());
                params.put("allotedSystemName", useTaskBean.getAllotedSystemName());
                params.put("doTaskTime", useTaskBean.getDoTaskTime());

                // 创建请求体
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json;charset=utf-8"),
                        params.toString());
                // 创建请求request
                Request request = new Request.Builder().url(url).post(requestBody).build();
                // 创建连接
                Response execute = client.newCall(request).execute();

                // Only HTTP 200 with service code "1000" counts as success; every other outcome
                // stops the loop with code 5.
                int code = execute.code();
                if (code == 200) {
                    JSONObject jsonResult = JSONObject.parseObject(execute.body().string());
                    if (jsonResult.containsKey("code")) {
                        if (((String) jsonResult.get("code")).equalsIgnoreCase("1000")) {

                            final String tasmName = useTaskBean.getBatchName();
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务提交文本成功 tasmName->" + tasmName);

                            // Tasks with attachments are marked done only after uploadTaskAdjunct
                            // returns true; a false result ends the whole loop.
                            if (adjunctBeans.size() > 0) {
                                if (uploadTaskAdjunct(useTaskBean)) {

                                    // The dataType change to "2" is posted to the main thread, so
                                    // the row leaves the '3' queue shortly after, not necessarily
                                    // before, the next task is sent.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            useTaskBean.setDataType("2");
                                            ContentValues contentValues = DBManager.getInstance().getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
                                            DBManager.getInstance().getBusinessTaskDatabaseOperations().updateBy(contentValues,
                                                    "taskId  = ?",
                                                    new String[]{useTaskBean.getTaskId()});
                                        }
                                    });
                                    // Success is reported only at the last index, so code 6 means
                                    // every queued task made it through.
                                    if (i == uploadBeans.size() - 1) {
                                        dismissLoadingDialog();
                                        handler.sendEmptyMessage(6);
                                    }
                                } else {
                                    // The dialog is closed before the message so the handler's
                                    // toast and reload are not hidden behind it.
                                    dismissLoadingDialog();
                                    handler.sendEmptyMessage(5);
                                    return;
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        useTaskBean.setDataType("2");
                                        ContentValues contentValues = DBManager.getInstance().getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
                                        DBManager.getInstance().getBusinessTaskDatabaseOperations().updateBy(contentValues,
                                                "taskId  = ?",
                                                new String[]{useTaskBean.getTaskId()});
                                    }
                                });
                                if (i == uploadBeans.size() - 1) {
                                    dismissLoadingDialog();
                                    handler.sendEmptyMessage(6);
                                }
                            }
                        } else {
                            dismissLoadingDialog();
                            handler.sendEmptyMessage(5);
                            return;
                        }

                    } else {
                        dismissLoadingDialog();
                        handler.sendEmptyMessage(5);
                        return;
                    }
                } else {
                    execute.close();
                    dismissLoadingDialog();
                    handler.sendEmptyMessage(5);
                    return;
                }


            }


        } catch (Exception e) {
            // Any exception, including a body that fails to parse, closes the dialog and reports
            // failure like the explicit error paths.
            e.printStackTrace();
            dismissLoadingDialog();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 描述：任务附件上传
     *
     * @param curTaskBean
     */
    private boolean uploadTaskAdjunct(final TaskSimpleBean curTaskBean) {

        // Looks up the task's attachments again by taskId and uploads each existing file with its
        // own multipart request.
        String mainBodyGuid = curTaskBean.getTaskId();
        ArrayList<AdjunctBean> adjuncts = AdjunctManager.getInstance().queryAdjuncts(
                "MAIN_BODY_GUID = '" + String.valueOf(mainBodyGuid).replace("'", "''") + "'");

        // One client is reused for every file of this task.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).build();

        for (int i = 0; i < adjuncts.size(); i++) {
            AdjunctBean bean = adjuncts.get(i);
            String apiName;
            // Attachment type 1 goes to the image upload endpoint, and every other type goes to
            // the general uploader.
            if (bean.getAdjunctType() == 1) {
                apiName = HttpConstatnt.ROOT_IP_PORT + "/fileserver/newImgfile/imgupload.do";
            } else {
                apiName = HttpConstatnt.ROOT_IP_PORT + "/fileserver/newUpload/uploader";
            }
            // The file is looked up under the task's photo folder by its stored name.
            String filePath = getMZPicturePath(bean) + File.separator + bean.getAdjunctName();
            File file = new File(filePath);

            // A file missing on disk is skipped without a request, and the loop continues with the
            // next attachment.
            if (file.exists()) {

                try {
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    // The whole file is the part body; the type multipart/form-data is set on the
                    // part itself.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    builder.addFormDataPart("file", file.getName(), requestBody);
                    // Links the file to the task through its allotedId, turned into text, together
                    // with a fixed result table name.
                    builder.addFormDataPart("mzguid", curTaskBean.getAllotedId() + "");
                    builder.addFormDataPart("tableName", "PT_ONETASK_TASKRESULTS");

                    Request request = new Request.Builder().url(apiName).post(builder.build()).build(); // 创建请求
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "服务附件上传参数   " + file.getName() + "  " + curTaskBean.getAllotedId());
                    Response execute = client.newCall(request).execute();

                    // A file counts as uploaded only with HTTP 200 and service code "1000"; any
                    // other answer or exception returns false at once.
                    if (execute.code() == 200) {
                        JSONObject jsonResult = JSONObject.parseObject(execute.body().string());
                        if (jsonResult.containsKey("code")) {
                            if (((String) jsonResult.get("code")).equalsIgnoreCase("1000")) {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "服务附件上传成功->" + file.getName());
                                // true is returned only from the last index. Earlier successes
                                // just continue the loop, so reaching that return means every
                                // attachment before it also succeeded.
                                if (i == adjuncts.size() - 1) {
                                    return true;
                                }
                            } else {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "服务附件上传失败：" + file.getName());
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        execute.close();
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "服务附件上传失败：" + file.getName());
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Reached when the loop ends without returning at the last index, including when there are
        // no attachments or when the last file is absent on disk.
        return false;
    }


    /**
     * 显示等待旋转的窗体
     */
    public void showLoadingDialog(String message) {
        // A dialog carrying the phase's message is created unless one is already showing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CustomProgressDialog2(getActivity(), message, R.anim.frame);
        }
        dialog.show();
    }

    /**
     * 隐藏等待窗体
     */
    public void dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden, so the several exit paths
        // can each call it without checking.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Stops both animations because callers do not know whether a refresh or a load-more started
     * the request; it returns quietly once the fragment is detached.
     */
    private void stopRefreshOrLoadMore() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Posted to the UI thread because the OkHttp callbacks call this from their own threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.stopRefresh();
                refreshLayout.stopLoadmore();
            }
        });
    }

    /**
     * Hides the list container and shows the empty view; it returns quietly once the fragment is
     * detached.
     */
    public void addErrorLayout() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyLayoutView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reverses addErrorLayout; loadLocalDatas calls it when the table has rows.
     */
    public void showListView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyLayoutView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * A missing key or a null value gives "", never null. A present value gives its toString(), so
     * a numeric code 1000 still compares equal to "1000".
     */
    public String getJsonValue(JSONObject jsonObject, String key) {
        String returnValue = "";
        if (jsonObject.containsKey(key) && jsonObject.get(key) != null) {
            returnValue = jsonObject.get(key).toString();
        }
        return returnValue;
    }

    /**
     * -1 until a row is tapped; onActivityResult does nothing while it stays -1.
     */
    private int selectPosition = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", resultCode + "    " + requestCode);

        // resultCode is not checked, so the row is refreshed however the form was closed.
        if (requestCode == 1 && selectPosition != -1) {
            // The row is reloaded by its mzguid, so edits saved by the form show up without
            // re-reading the whole list.
            String mzguid = addtaskListAdapter.getData().get(selectPosition).getMzguid();

            TaskSimpleBean bean = DBManager.getInstance().getBusinessTaskDatabaseOperations()
                    .selectByKey(mzguid);

            // Only the tapped position is replaced and redrawn; the rest of the page keeps its
            // objects.
            addtaskListAdapter.getData().set(selectPosition, bean);
            addtaskListAdapter.notifyItemChanged(selectPosition);
        }
    }

    /**
     * Builds the attachment folder path from the app root path and the attachment's main-body
     * GUID; uploadTaskAdjunct appends the file name to it.
     */
    public String getMZPicturePath(AdjunctBean adjunctBean) {

        String path = MapzoneConfig.getInstance().getMZRootPath() + File.separator + "附件" + File.separator +
                "TABLE_TASK_CONTENT" + File.separator + adjunctBean.getMainBodyGuid()
                + "/照片/";
        return path;
    }

}
