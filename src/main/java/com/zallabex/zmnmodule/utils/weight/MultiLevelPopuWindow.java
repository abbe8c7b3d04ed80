/*
 * Shows a drop-down organisation tree in a fixed-height popup, where expanding an item fetches its
 * child organisations from the server and inserts them directly below it. Each popShowAsDropDown
 * call seeds the list with the logged-in user's organisation if it is empty and then toggles that
 * root item through itemOrgClick. Clicking an item collapses it locally or starts requestData, and
 * the asynchronous response uses operateOrgBh and ITEM_OPERATE_POSITION, recorded at click time,
 * to place the children, collapse another expanded branch and scroll. Location clicks on a row are
 * forwarded to the listener set with setItemClickListener.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.adapter.TreeAdapter;
import com.zallabex.zmnmodule.bean.ItemBean;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.listener.MzInterfaces;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MultiLevelPopuWindow extends PopupWindow {

    private View mMenuView;
    private RecyclerView recyclerView;
    private TreeAdapter treeAdapter;
    /**
     * Department code of the item last clicked; read later by clearOtherExpendList and
     * srollToPostion.
     */
    private String operateOrgBh = "";
    /**
     * Index after which the children from the next server response are inserted, so it must still
     * point at the clicked item when that response arrives.
     */
    private int ITEM_OPERATE_POSITION = 0;
    /**
     * Passed to TreeAdapter at construction; each change below is followed by a notifyData or
     * notifyDataSetChanged call.
     */
    private ArrayList<ItemBean> mList = new ArrayList<>();
    private Context context;
    private CustomProgressDialog2 dialog;

    private MzInterfaces.MzListItemOnClickListener mListItemOnClickListener;

    public void setItemClickListener(MzInterfaces.MzListItemOnClickListener mListItemOnClickListener) {
        this.mListItemOnClickListener = mListItemOnClickListener;
    }

    public MultiLevelPopuWindow(Context context) {
        super(context);
        this.context = context;
        // initView must run first, because initPopu installs the inflated mMenuView as the content
        // view.
        initView();
        initPopu();
    }

    private void initView() {
        mMenuView = LayoutInflater.from(context).inflate(R.layout.view_main_multilevel_window, null);
        recyclerView = mMenuView.findViewById(R.id.item_mullti_leave_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (treeAdapter == null) {
            // sonItemClickListener is a field initializer, so it is already set when the
            // constructor body reaches this call.
            treeAdapter = new TreeAdapter(context, mList, sonItemClickListener);
        }
        recyclerView.setAdapter(treeAdapter);
    }

    private void initData() {
        operateOrgBh = "";
        ITEM_OPERATE_POSITION = 0;
        XhUser user = UserManager.getInstance().getXhUser();
        String org_bh = user == null ? "" : user.getOrg_bh();
        String org_name = user == null ? "" : user.getOrg_name();
        ItemBean item = new ItemBean("", "", org_bh, org_name);
        // The root is added only to an empty list, so later shows keep the tree built so far.
        if (mList.size() == 0) {
            mList.add(item);
            treeAdapter.notifyData();
        }
        // Toggles the root: on the first show it is collapsed and its children are requested; on a
        // later show, if it is still expanded, it collapses and its descendants are removed.
        itemOrgClick(0);
    }

    private void initPopu() {
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        final Resources mResources = context.getResources();
        final DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
        final float mDensity = mDisplayMetrics.density;

        // 300 dp converted to pixels; at density 2.0 this is 600 px.
        final int mMaxPopWindowHeight = (int) (300 * mDensity);
        // 设置弹出窗体的宽
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(mMaxPopWindowHeight);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setAnimationStyle(R.style.popwin_anim_style);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(false);
        this.setTouchable(true);
        this.setClippingEnabled(false);
        // Returning false leaves every touch to the popup's normal handling.
        this.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void popShowAsDropDown(View anchor, int xoff, int yoff) {
        // The operated-item state is reset and the root toggled before the popup appears.
        initData();
        showAsDropDown(anchor, xoff, yoff, Gravity.BOTTOM);
    }

    private void itemOrgClick(int position) {
        final ItemBean item = mList.get(position);
        operateOrgBh = item.getDepartment_bh();
        ITEM_OPERATE_POSITION = position;
        // Collapsing is done locally at once; expanding waits for the server, and the item is only
        // marked expanded when a non-empty list comes back.
        if (item.isExpand()) {
            //已经展开，collapse  收起
            mList.get(position).setExpand(false);
            clearExpendList(mList.get(position).getDepartment_bh());
            treeAdapter.notifyDataSetChanged();
        } else {
            //还没展开，expand 展开
            requestData(mList.get(position).getDepartment_bh());
        }
    }

    //当前列表 只有一个展开
    private void clearOtherExpendList() {
        // Collapses the first expanded item whose code is not contained in operateOrgBh and
        // removes its descendants; with operateOrgBh "0101", an expanded "01" stays open as an
        // ancestor while an expanded "02" is closed. The loop stops after one item.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isExpand() && !operateOrgBh.contains(mList.get(i).getDepartment_bh())) {
                mList.get(i).setExpand(false);
                mList.get(i).setChecked(false);
                clearExpendList(mList.get(i).getDepartment_bh());
                break;
            }
        }
        treeAdapter.notifyData();
    }

    private void clearExpendList(String department_bh) {
        for (Iterator<ItemBean> iterator = mList.iterator(); iterator.hasNext(); ) {
            ItemBean item = iterator.next();
            // Keeps the item itself and any item whose code does not start with the prefix; with
            // "01", the items "01" and "02" stay and "0102" is removed. The iterator's remove is
            // used so the list can shrink during the loop.
            if (department_bh.equals(item.getDepartment_bh()) || !item.getDepartment_bh().startsWith(department_bh)) {
                continue;
            } else {
                iterator.remove();
            }
        }
    }

    private void requestData(final String item_position) {
        // When the network check fails nothing is requested and no loading dialog is shown, so the
        // item stays collapsed.
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(context)) {
            return;
        }

        showLoadingDialog("数据请求中...");
        String token = UserManager.getInstance().getUserToken();
        NetManager.getInstance().getUserForRequest().getOrgLevelList(token, item_position, new ZenveTroExpandListener() {

            @Override
            public void onActionResponse(String response) throws IOException {

            }

            @Override
            public void onActionResponse(String statusCode, String text) {
                // Dismissed before any status check, so every reply, including non-zero codes,
                // closes the dialog.
                dismissLoadingDialog();
                Log.i(StringUtils.TAG, "result: " + text);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"请求组织机构级别返回结果:" + text);
                // Only status "0" carries JSON to parse; any other code ends here with no change
                // to the list.
                boolean isJsonData = "0".equalsIgnoreCase(statusCode);
                if (!isJsonData) {
                    return;
                }

                JSONObject jsonO1 = JSONObject.parseObject(text);
                JSONArray jsonArray = jsonO1.getJSONArray("data");
                // A missing or empty data array leaves the item unexpanded, so clicking it again
                // repeats the request.
                if (jsonArray == null || jsonArray.isEmpty()) return;
                ArrayList<ItemBean> items = new ArrayList<>();
                for (int j = 0; j < jsonArray.size(); j++) {
                    JSONObject jsonO = jsonArray.getJSONObject(j);
                    ItemBean bean = new ItemBean(jsonO);
                    items.add(bean);
                }
                //取出当前展开项的position，将返回的列表添加到下一个条目
                if (mList.size() == 0) {
                    mList.addAll(items);
                } else {
                    mList.get(ITEM_OPERATE_POSITION).setExpand(true);
                    // Children go right after the operated item; expanding position 2 with three
                    // children places them at 3, 4 and 5.
                    mList.addAll(ITEM_OPERATE_POSITION + 1, items);
                }
                // Collapsing another branch may remove rows above the new ones, so the scroll
                // afterwards looks the item up by value rather than using ITEM_OPERATE_POSITION.
                clearOtherExpendList();
                srollToPostion();
            }

            @Override
            public void onFailure(String error) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"请求组织机构级别请求失败:" + error);
                dismissLoadingDialog();
                // The loading dialog is closed first, then the failure text is shown in an alert.
                AlertDialogs.showCustomViewDialog(context, error);
            }
        });
    }

    private MzInterfaces.MzOnItemClickListener sonItemClickListener = new MzInterfaces.MzOnItemClickListener() {
        @Override
        public void itemClick(int position) {
            itemOrgClick(position);
        }

        @Override
        public void locationClick(int position) {
            // Location clicks are dropped when no listener has been set; otherwise the row's index
            // and item are passed on.
            if (mListItemOnClickListener != null) {
                ItemBean item = mList.get(position);
                mListItemOnClickListener.itemClick(position, item);
            }
        }
    };

    /**
     * One dialog is created and reused; each call shows its mess.
     */
    public void showLoadingDialog(String mess) {
        // The dialog's initial text is replaced by setContent on every call.
        if (dialog == null)
            dialog = new CustomProgressDialog2(context, "等待...", R.anim.frame);
        dialog.setContent(mess);
        dialog.show();
    }

    public void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void srollToPostion() {
        // Compares operateOrgBh with each item's getId and scrolls to the first match; with no
        // match the list does not move.
        for (int i = 0; i < mList.size(); i++) {
            if (operateOrgBh.equals(mList.get(i).getId())) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }
}
