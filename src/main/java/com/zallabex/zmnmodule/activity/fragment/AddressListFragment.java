/*
 * Shows a paged, pull-to-refresh contact list for one organisation unit and lets the user switch
 * units from a multi-level popup. The selected unit is kept in MapzoneConfig under
 * "address_org_list_select_item" as "bh_name". getOrgInfo reads that entry and falls back to the
 * current user's unit, while updateData writes it. requestData shares pagenum with the refresh and
 * load-more callbacks: refresh sets it to 1, load-more increments it, and a failed attempt rolls
 * it back. onResume runs initData, which fetches page 1 only when the adapter has no rows, so
 * returning to the screen keeps the pages already loaded.
 */
package com.zallabex.zmnmodule.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.adapter.AddressListAdapter;
import com.zallabex.zmnmodule.bean.AddressBean;
import com.zallabex.zmnmodule.bean.ItemBean;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.listener.MzInterfaces;
import com.zallabex.zmnmodule.refresh.SKRPullRefresh;
import com.zallabex.zmnmodule.refresh.SKRPullRefreshLayout;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;
import com.zallabex.zmnmodule.utils.weight.MultiLevelPopuWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以显示 address 表的 fragment 布局
 */
public class AddressListFragment extends Fragment implements SKRPullRefresh.OnStartListener {

    /**
     * Created once in initData and kept across resumes so loaded rows survive; its item count
     * decides between the empty layout and the list everywhere below.
     */
    private AddressListAdapter addressListAdapter;

    /**
     * Created lazily by showLoadingDialog and reused for every request.
     */
    private CustomProgressDialog2 dialog;

    private TextView tv_org_list_selector;
    private SKRPullRefreshLayout refreshLayout;

    /**
     * 分页请求参数：
     * + pagenum 页码
     * + rownum 行数
     */
    private int pagenum = 1;
    /**
     * Page size sent with each request as a string; it is never changed, so every page asks for 12
     * rows.
     */
    private int rownum = 12;

    private RecyclerView recyclerView;
    private View parentView;
    //空布局
    private View emptyLayoutView;

    /**
     * Takes no arguments; the unit and token are read from MapzoneConfig and UserManager when data
     * is requested.
     */
    public static AddressListFragment newInstance() {
        AddressListFragment fragment = new AddressListFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        parentView = inflater.inflate(R.layout.fragment_address_list, container, false);
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拦截点击，不向下层传递
            }
        });
        // Must run after parentView is assigned, since initView looks up every child view through
        // it.
        initView();
        return parentView;
    }

    private void initView() {

        tv_org_list_selector = parentView.findViewById(R.id.tv_org_list_selector);
        refreshLayout = parentView.findViewById(R.id.fg_refresh_Layout);
        // This fragment receives both pull-to-refresh and load-more callbacks.
        refreshLayout.setOnStartListener(this);
        recyclerView = parentView.findViewById(R.id.recycler_view_address);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        tv_org_list_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查网络
                if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(getActivity())) {
                    return;
                }
                // v is the selector TextView, used as the popup's anchor.
                showOrgPopupWindow(v);
            }
        });

        //空布局
        emptyLayoutView = parentView.findViewById(R.id.view_empty_list_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the selector label is re-read from config each time while the
        // list is only fetched again when it is empty.
        initData();
    }

    private void initData() {
        // getOrgInfo(1) also seeds the config entry from the current user when nothing valid is
        // stored yet.
        tv_org_list_selector.setText(getOrgInfo(1));
        if (null == addressListAdapter) {
            addressListAdapter = new AddressListAdapter(getActivity());
        }
        // The adapter may outlive a recreated view, so it is attached to the current RecyclerView
        // every time.
        recyclerView.setAdapter(addressListAdapter);
        if (addressListAdapter.getItemCount() == 0) {
            // Resets any page number left over from earlier load-more calls before the first page
            // is fetched.
            pagenum = 1;
            requestData();
        }
    }

    /*弹出单位选择窗口*/
    private void showOrgPopupWindow(View anchor) {
        MultiLevelPopuWindow multiLevelPopuWindow = new MultiLevelPopuWindow(getActivity());
        multiLevelPopuWindow.setItemClickListener(new MzInterfaces.MzListItemOnClickListener() {
            @Override
            public void itemClick(int position, ItemBean item) {
                // The popup closes on any click; a null item leaves the current selection and list
                // unchanged.
                multiLevelPopuWindow.dismiss();
                if (null != item) {
                    updateData(item);
                }
            }
        });

        // Drop-down is shown with this horizontal offset and no vertical offset.
        int offX = getOffX(anchor);
        multiLevelPopuWindow.popShowAsDropDown(anchor, offX, 0);
    }

    /**
     * 计算PopupWindow 的 偏移量
     *
     * @param anchor
     * @return
     */
    private int getOffX(View anchor) {
        // 获取屏幕宽度
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int ww = outMetrics.widthPixels;
        // Example: screen width 1080 px, density 3 and anchor width 300 px give 15 + 300 - 1080 =
        // -765, shifting the popup left of the anchor's left edge; the anchor was just clicked, so
        // it has been measured.
        return dip2px(5) + anchor.getMeasuredWidth() - ww;
    }

    /**
     * dp 转换为 px
     *
     * @param dpValue
     * @return
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 5 dp at density 2.75 gives
        // 13.75 + 0.5 = 14.25, which becomes 14.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 保存选中的单位并重新请求数据
     *
     * @param item
     */
    private void updateData(ItemBean item) {
        String org_bh = item.getDepartment_bh();
        String org_name = item.getDepartment_name();
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        // Stored as "bh_name". getOrgInfo splits at the first "_", so an underscore inside the bh
        // part breaks the round trip.
        mapzoneConfig.putString("address_org_list_select_item", org_bh + "_" + org_name);
        // The label changes at once, before the new unit's data arrives.
        tv_org_list_selector.setText(org_name);
        // Clearing first keeps rows of the old unit from mixing with the new one, and lets a
        // failed request show the empty layout.
        addressListAdapter.clearData();
        pagenum = 1;
        requestData();
    }


    @Override
    public void onStartRefresh(SKRPullRefresh refer) {
        pagenum = 1;
        requestData();
    }

    @Override
    public void onStartLoadmore(SKRPullRefresh refer) {
        // Rolled back by requestData if this page cannot be fetched.
        pagenum++;
        requestData();
    }

    /**
     * 请求通讯录数据
     */
    public void requestData() {
        /**
         * + 首次请求，如果失败则显示 emptyLayoutView
         */
        // 检查网络
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(getActivity())) {
            // Stops whichever animation is running so the pull gesture does not spin forever.
            stopRefreshOrLoadMore();
            // Undoes the load-more increment so the next pull asks for the same page again;
            // pagenum never drops below 1.
            if (pagenum > 1) {
                pagenum--;
            }
            //---首次请求时，显示 emptyLayoutView
            if (addressListAdapter.getItemCount() == 0) {
                addErrorLayout();//用来显示空List的 view 的
            }
            return;
        }
        // Shown only after the network check, so the branch above has no dialog to dismiss.
        showLoadingDialog("数据请求中...");
        // <editor-fold desc="获取 UserToken；">
        final String user_token = UserManager.getInstance().getUserToken();
        // No request is sent without a token; the dialog already shown is closed before the alert.
        if (TextUtils.isEmpty(user_token)) {
            dismissLoadingDialog();
            stopRefreshOrLoadMore();
            AlertDialogs.showAlertDialog(getActivity(), "用户token为空，无法请求通讯录。");
            return;
        }
        // </editor-fold>

        // 参数：token、单位编码、页码、行数
        String org = getOrgInfo(2);
        // The callbacks read the pagenum field when they run, not the value that was sent.
        NetManager.getInstance().getUserForRequest().queryAddressList(user_token, org, String.valueOf(pagenum), String.valueOf(rownum), new ZenveTroExpandListener() {
            @Override
            public void onFailure(String e) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "通讯录请求失败，服务器返回错误：" + e);
                //请求失败，关闭刷新动画
                dismissLoadingDialog();
                stopRefreshOrLoadMore();
                if (pagenum > 1) {
                    pagenum--;
                }
                // getActivity() returns null once the fragment is detached, and a response can
                // arrive after that.
                Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    AlertDialogs.showAlertDialog(activity, "通讯录请求失败，服务器返回错误：" + e);
                }
                if (addressListAdapter.getItemCount() == 0) {
                    addErrorLayout();
                }
            }

            @Override
            public void onActionResponse(String json) throws IOException {

            }

            @Override
            public void onActionResponse(String action, String resultCode) {
                //请求成功
                Log.i(StringUtils.TAG, "result: " + resultCode);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "通讯录请求成功,结果：" + resultCode);
                dismissLoadingDialog();
                stopRefreshOrLoadMore();
                // An empty body shows the empty layout only when no rows are listed yet.
                if (TextUtils.isEmpty(resultCode)) {
                    if (addressListAdapter.getItemCount() == 0) {
                        addErrorLayout();
                    }
                    return;
                }
                // <editor-fold desc="数据解析">
                JSONObject jsonObject = JSONObject.parseObject(resultCode);
                // With no data key only an alert is shown; neither the empty layout nor the list
                // is toggled.
                if (!jsonObject.containsKey("data")) {
                    AlertDialogs.showAlertDialog(getActivity(), "通讯录请求成功，但是服务器返回数据错误（data没有数据）。");
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty array on the first load shows the empty layout; with rows already
                // listed it means there are no more pages.
                if (null == jsonArray || jsonArray.size() == 0) {
                    if (addressListAdapter.getItemCount() == 0) {
                        addErrorLayout();
                    } else {
                        AlertDialogs.showShortToast(getActivity(), "数据已全部加载完！");
                    }
                    return;
                }
                // Each element is mapped onto AddressBean by fastjson, matching JSON keys to bean
                // properties.
                List<AddressBean> addressBeans = new ArrayList<>();
                AddressBean addressBean;
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    addressBean = JSONObject.toJavaObject(object, AddressBean.class);
                    addressBeans.add(addressBean);
                }
                // </editor-fold>
                showListView();
                // On page 1 (refresh, first load or unit change) the old rows are dropped first;
                // later pages are added without clearing.
                if (pagenum == 1) {
                    addressListAdapter.clearData();
                }
                addressListAdapter.setData(addressBeans);
            }
        });
    }

    /**
     * 获取选中的单位信息
     * <p>
     * type 1，org_name，type 2，org_bh
     *
     * @param type
     * @return
     */
    private String getOrgInfo(int type) {
        MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
        String org_info_bh = "";
        String org_info_name = "";
        String org_info = mapzoneConfig.getString("address_org_list_select_item");
        // Entries without an underscore are ignored; limit 2 keeps underscores in the name, so
        // "A01_Forest_Bureau" gives bh "A01" and name "Forest_Bureau".
        if (!TextUtils.isEmpty(org_info) && org_info.contains("_")) {
            String[] split = org_info.split("_", 2);
            //避免数组出现越界异常
            if (split.length >= 1) {
                org_info_bh = split[0];
                if (split.length > 1) {
                    org_info_name = split[1];
                }
            }
        }
        // 未选择时使用当前用户的单位
        if (TextUtils.isEmpty(org_info_bh)) {
            // The fallback is written back so later calls read it; with no user the stored value
            // is "_", which splits to an empty bh, so this fallback runs again on every call.
            XhUser xhUser = UserManager.getInstance().getXhUser();
            org_info_bh = (null == xhUser) ? "" : xhUser.getOrg_bh();
            org_info_name = (null == xhUser) ? "" : xhUser.getOrg_name();
            mapzoneConfig.putString("address_org_list_select_item", org_info_bh + "_" + org_info_name);
        }
        // 1 returns the name; any other value returns the bh code.
        if (type == 1) {
            return org_info_name;
        }
        return org_info_bh;
    }

    /*显示正在等待对话框  Loading*/
    public void showLoadingDialog(String s) {
        if (null == dialog) {
            dialog = new CustomProgressDialog2(getActivity(), "等待...", R.anim.frame);
        }
        dialog.setContent(s);
        dialog.show();
    }

    /*关闭正在等待对话框*/
    public void dismissLoadingDialog() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Both are stopped because the caller does not track which gesture started the request.
     */
    private void stopRefreshOrLoadMore() {
        refreshLayout.stopRefresh();
        refreshLayout.stopLoadmore();
    }


    /*显示没有内容的view*/
    public void addErrorLayout() {
        // Hiding the refresh layout also removes the pull gestures until showListView runs after a
        // non-empty page.
        emptyLayoutView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    /*显示recycleView*/
    public void showListView() {
        emptyLayoutView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }
}
