/*
 * Lets the user pick a district from a lazily loaded tree inside a dialog, then builds a condition
 * map and hands the download to UploadAndDown; it also forwards uploads of data and attachments.
 * downloadData(boolean) seeds the tree with the logged-in user's district. Each node click either
 * requests that node's children through loadDistrict or just refreshes a branch that is already
 * loaded. Replies reach onActionResponse or onGetChildList, which append to mDatas in addItems and
 * post message 2 to the handler; onFailure posts message 1. mDatas, the adapter's selected bean
 * and oldCount/newCount are shared by click, reply and refresh, so the dialog must be open before
 * any tree callback runs. Subclasses supply the condition map, the file name and whether the
 * default download runs.
 */
package com.tordedor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.utils.treeadapter.Node;
import com.draderio.mapzone.utils.treeadapter.SimpleTreeAdapter;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.draderio.mapzone.utils.treeadapter.TreeListViewAdapter;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tornelor.R;
import com.tornelor.UploadAndDownMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zenvetro.MzCASRequest;
import zenvetro.ZenveTro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cas模式下回调封装类
 *
 */
public abstract class DataTransmissionCASToDistrict extends IGetChildListListen {

    /**
     * Progress dialog created in downloadData(boolean) but only shown on a node click;
     * refreshDistrict or the failure branch of the handler dismisses it.
     */
    private CustomProgressDialog dialog = null;
    private int appType = 0;
    private Context context;
    private AlertDialog alertDialog;
    private SimpleTreeAdapter<TreeAdapterBean> mAdapter;
    /**
     * Flat list of every loaded tree node; children are appended and get ids counted from the list
     * size.
     */
    private List<TreeAdapterBean> mDatas;
    /**
     * Sends the child-district requests with this object as listener.
     */
    private ZenveTro net = new ZenveTro();
    private MapzoneConfig mzConfig = MapzoneConfig.getInstance();
    private ListView treeListview;
    private String ip;
    /**
     * Base URL that "queryZqChildren.do" and "uploadAdjunct.do" are appended to directly, so it
     * must already end with its separator.
     */
    private String zqURL;

    public UploadAndDown getUploadAndDown() {
        return uploadAndDown;
    }

    public List<TreeAdapterBean> getmDatas() {
        return mDatas;
    }

    /**
     * Performs the actual transfers; built in the constructor from the message callback and the
     * root path of MapzoneConfig.
     */
    private UploadAndDown uploadAndDown;
    private String dataProject;
    private String projectid;


    /**
     * No UI is built here, so downloadData(boolean) must run before any method that reads mAdapter
     * or alertDialog.
     */
    public DataTransmissionCASToDistrict(UploadAndDownMessage message, Context context, String projectid, String zqURL, String ip, String dataProject) {
        uploadAndDown = new UploadAndDown(message, MapzoneConfig.getInstance().getMZRootPath());
        this.context = context;
        this.projectid = projectid;
        this.zqURL = zqURL;
        this.ip = ip;
        this.dataProject = dataProject;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDataProject() {
        return dataProject;
    }

    public void setDataProject(String dataProject) {
        this.dataProject = dataProject;
    }

    /**
     * Skips the tree. The results of getZdbName and getLastMzmapPath are discarded, so only their
     * side effects happen before filePath is sent unchanged.
     */
    public void downloadDataToCode(Map<String, Object> conditionMap, String filePath) {
        getZdbName(filePath);
        mzConfig.getLastMzmapPath();
        uploadAndDown.RequestBlockActivity(filePath, ip, dataProject, conditionMap, context);
    }

    /**
     * 默认树形下载数据,进入选择政区下载数据
     * 子类在getTablecondition方法根据数据构建对应的条件，
     * 在districtAfter方法中可自行执行下载
     */
    public void downloadData(boolean isFromCode) {
        // Created here, but first shown by the node click listener.
        dialog = new CustomProgressDialog(context);            //新建dialog
        // Replaced on every call, so reopening the dialog restarts the tree from the root node.
        mDatas = new ArrayList<>();
        //初始化mDatas(树形结构自动加载下级树形数据)
        mDatas = initDistrictDatas(mDatas);
        //布局文件设置自定义alertDialog中的显示layout控件
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tree_list, null);
        treeListview = view.findViewById(R.id.tree_listview);
        // If the adapter constructor throws IllegalAccessException, the trace is printed and the
        // dialog still opens without an adapter.
        try {
            //为树形结构设置适配器
            mAdapter = new SimpleTreeAdapter<>(treeListview, context, mDatas, 0);
            treeListview.setAdapter(mAdapter);
            //为每一项子项设置点击事件监听
            mAdapter.setOnTreeNodeClickListener(itemListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //创建一个对话框，并且设置点击事件
        alertDialog = new AlertDialog.Builder(context).setView(view).setTitle("\u653f\u533a\u9009\u62e9").setPositiveButton("\u5f00\u59cb\u4e0b\u8f7d", null).create();
        // show() must come before getButton, which has no button until the dialog is shown.
        // Setting the button's own listener below replaces the dialog's default click, so the
        // dialog stays open when validation fails.
        alertDialog.show();
        //设置点击事件
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证树形结构是否选择,否则警告
                if (getSelectBean() == null) {
                    // Nothing has been selected yet, so the user gets a warning and the district
                    // dialog stays open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true).setMessage("\u8bf7\u5148\u9009\u62e9\u653f\u533a\u518d\u8fdb\u884c\u4e0b\u8f7d").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // This local dialog hides the progress dialog field of the same name inside
                    // this block.
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }
                //获取最后一级选中的政区bean
                TreeAdapterBean b = getSelectBean();
                //如果选择的bean合法,继续执行(多预留了一项操作,即处理数据下载前事件)
                if (beforeDownload(v.getContext(), b)) {
                    //执行默认流程
                    downloadData(b);
                }
            }
        });
        // Stays disabled until a click selects a node that isAllowDownload accepts.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);//设置按钮不可以用
    }


    //获取最后一级选中的政区代码
    public TreeAdapterBean getSelectBean() {
        // Null until a node has been clicked; it needs downloadData(boolean) first, because
        // mAdapter is only assigned there.
        return mAdapter.getSelectBean();
    }

    /**
     * 执行下载流程通用方法
     *
     * @param b 最后一级选中的政区bean
     */
    public void downloadData(TreeAdapterBean b) {
        //1.准备参数
        Map<String, Object> map = initDownloadParam(b);
        //2.创建下载后基础字符串路径,暂未判断是否合法
        String filePath = getZdbName(b.getDesc());


        //3.选区结束事件执行(子类重写此方法)
        if (!districtAfter(alertDialog, this, map, filePath, context)) {
            //4.关窗口,执行通用下载
            alertDialog.dismiss();
            // Reached only when districtAfter returns false; when it returns true, the subclass
            // owns closing the dialog and starting any download.
            uploadAndDown.RequestBlockActivity(filePath, ip, dataProject, map, context);
        }

    }

    /**
     * 设置请求服务的参数
     *
     * @param b tree最后一级选中的项目
     * @return 返回的map不能为空
     */
    public Map<String, Object> initDownloadParam(TreeAdapterBean b) {
        // The bean's name holds the district code, as the root and child beans are built with the
        // code in that position.
        String zqCode = b.getName();
        //获取子类重写项目业务相关的参数(必要方法)
        Map<String, Object> conditionMap = getTablecondition(zqCode);
        //添加区划关键字
        conditionMap.put("code", zqCode);
        // put overwrites any "code" key from getTablecondition. For example, code "110000" always
        // ends up as code→110000. getTablecondition must return a non-null, mutable map.
        return conditionMap;
    }

    /**
     * 上传数据及附件
     */
    public void uploadData(String xxzzid, String attachmentPath) {
        // Empty strings are sent as user and token when nobody is logged in.
        String username = "";
        String token = "";
        if (LoginSet.userLogin.isLogin()) {
            username = LoginSet.userLogin.getLoginInfo().getUser();
            token = LoginSet.userLogin.getLoginInfo().getToken();
        }
        // The attachment URL is zqURL plus "uploadAdjunct.do", and setToCAS(1) marks the bean for
        // CAS mode.
        AttachmentBean attachmentBean = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(), zqURL + "uploadAdjunct.do", projectid, username, token);
        attachmentBean.setToCAS(1);
        uploadAndDown.upLoadBlockActivity(xxzzid, ip, dataProject, context, attachmentPath, attachmentBean);
    }

    /**
     * Same as the two-argument upload, except that a null URL falls back to the default attachment
     * URL and a non-empty missionId switches to the per-mission upload.
     */
    public void uploadData(String xxzzid, String attachmentPath, String missionId, String attachmentUploadUrl) {

        String username = "";
        String token = "";
        if (LoginSet.userLogin.isLogin()) {
            username = LoginSet.userLogin.getLoginInfo().getUser();
            token = LoginSet.userLogin.getLoginInfo().getToken();
        }
        if (attachmentUploadUrl == null) {
            attachmentUploadUrl = zqURL + "uploadAdjunct.do";
        }
        AttachmentBean attachmentBean = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(), attachmentUploadUrl, projectid, username, token);
        attachmentBean.setToCAS(1);
        // TextUtils.isEmpty treats both null and "" as no mission.
        if (TextUtils.isEmpty(missionId)) {
            uploadAndDown.upLoadBlockActivity(xxzzid, ip, dataProject, context, attachmentPath, attachmentBean);
        } else {
            uploadAndDown.upLoadByMissionBlockActivity(xxzzid, ip, dataProject, context, attachmentPath, attachmentBean, missionId);
        }
    }

    /**
     * 此方法判断树形结构中选中条目是否允许下载
     * 子类可重写此方法对选择政区的合法性进行判断
     *
     * @param bean 选中的政区bean
     */
    public boolean isAllowDownload(TreeAdapterBean bean) {
        // Compares the bean's code against six fixed codes from "200000" to "200005". For example,
        // "200003" gives false and "110000" gives true; a null name throws.
        String zqcode = bean.getName();
        return !zqcode.equals("200000") && !zqcode.equals("200001") && !zqcode.equals("200002") && !zqcode.equals("200003") && !zqcode.equals("200004") && !zqcode.equals("200005");
    }


    /**
     * 下载数据发送请求获取政区树形结构数据
     *
     * @param b tree树形节点
     */
    public void loadDistrict(TreeAdapterBean b) {
        // Asks for the children of b's code with the login token. listener(this) routes the reply
        // to onActionResponse or onFailure.
        MzCASRequest.Builder builder = new MzCASRequest.Builder();
        builder.service(zqURL + "queryZqChildren.do").actionVersion(1001).projectParamVersion(1001).projectId(projectid).addActionData("zqCode", b.getName()).addActionData("token", LoginSet.userLogin.getLoginInfo().getToken()).listener(this);
        MzCASRequest request = builder.build();
        request.setVersion("1001");
        net.call(request);
    }

    /**
     * 设置政区树形一级初始数据
     */
    public List<TreeAdapterBean> initDistrictDatas(List<TreeAdapterBean> mDatas) {
        //起始id标记为0，父id标记为0，zqcode,name
        TreeAdapterBean bean = new TreeAdapterBean(0L, 0L, LoginSet.userLogin.getLoginInfo().getZqcode(), LoginSet.userLogin.getLoginInfo().getZqInfo(), 0);
        // The root gets id 0, parent 0 and level 0, with the login district code as name and its
        // info as display text. Child ids start above the list size, so id 0 is never reused.
        mDatas.add(bean);
        return mDatas;
    }




    /**
     * @return 为true时不执行默认下载流程
     */
    public abstract boolean districtAfter(AlertDialog dialog, DataTransmissionCASToDistrict cast, Map<String, Object> conditionMap, String filePath, Context context);

    /**
     * 返回对应bean信息及下级须需要的参数
     */
    public abstract Map<String, Object> getTablecondition(String code);

    /**
     * 获取下载下来数据zdb名称
     */
    public abstract String getZdbName(String bean);

    /**
     * 数据下载前操作流程
     */

    public boolean beforeDownload(Context context, TreeAdapterBean bean) {
        return true;
    }

    /**
     * oldCount is taken on each click, and newCount after children are appended. Equal counts mean
     * nothing was added, so refreshDistrict toggles the branch instead of rebuilding.
     */
    private int oldCount, newCount;
    /**
     * 树形结构选中的item监听事件
     */
    private TreeListViewAdapter.OnTreeNodeClickListener itemListener = new TreeListViewAdapter.OnTreeNodeClickListener() {
        // Finds the bean matching the clicked node by id and desc, flips its expand flag and
        // selects it. An unloaded bean triggers a network request; a loaded one refreshes at once.
        // The download button state is then set from the new selection.
        @Override
        public void onClick(Node node, int position) {
            // Dismissed by refreshDistrict on success or by the handler's failure case.
            dialog.show();
            oldCount = mDatas.size();
            mAdapter.setSelectPosition(position);
            for (TreeAdapterBean tb : mDatas) {
                //如果id一样，判断node和bean的desc是否相同
                if (node.getId() == tb.get_id() && node.getDesc().equals(tb.getDesc())) {
                    // The flag is the opposite of the node's current state, so each click
                    // alternates open and closed.
                    tb.setExpandTree(!node.isExpand());
                    if (!tb.isGetChild()) { // tb.isGetChild()为false
                        mAdapter.setSelectBean(tb);
                        loadDistrict(tb);
                    } else {
                        mAdapter.setSelectBean(tb);
                        refreshDistrict();
                    }
                    break;
                }
            }
            //设置下载按钮是否可用
            if (isAllowDownload(getSelectBean())) {
                // Enabled as soon as the selection is allowed, even while its children are still
                // loading.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            } else {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    };
    /**
     * Built in the field initializer, so it runs on the looper of the thread that constructs this
     * object. Case 1 reports a failure and case 2 refreshes the tree.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    dialog.dismiss();
                    // The toast shows a fixed prefix followed by the message that onFailure put in
                    // the bundle.
                    Toast.makeText(context, "\u83b7\u53d6\u653f\u533a\u5931\u8d25 " + data.getString("EXCEPTION_MSG"), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    refreshDistrict();
                    break;
            }
        }
    };

    /**
     * When the node count changed, it builds a new adapter over the grown list with the selected
     * level plus one, restores the selection and scroll position, and reattaches itemListener,
     * because a new adapter has no listener. Otherwise it only expands or collapses the selected
     * row.
     */
    private void refreshDistrict() {
        int pos = mAdapter.getSelectPosition();
        TreeAdapterBean bean = getSelectBean();
        if (oldCount != newCount) {
            try {
                mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeListview, context, mDatas, bean.getLevel() + 1);
                mAdapter.setSelectBean(bean);
                treeListview.setAdapter(mAdapter);
                treeListview.setSelection(pos);
                mAdapter.setOnTreeNodeClickListener(itemListener);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        } else {
            mAdapter.setSelectBean(bean);
            mAdapter.expandOrCollapse(mAdapter.getSelectPosition());  //打开或闭合
            mAdapter.notifyDataSetChanged();
        }
        // Both branches end by closing the progress dialog shown on click.
        dialog.dismiss();
    }


    /**
     * Wraps the error text in a Bundle under "EXCEPTION_MSG" and posts what=1, so the toast is
     * shown from the handler.
     */
    @Override
    public void onFailure(String msg) {
        Bundle data = new Bundle();
        data.putString("EXCEPTION_MSG", msg);
        Message m = new Message();
        m.what = 1;
        m.setData(data);
        handler.sendMessage(m);
    }

    /**
     * Entry point for a list that has already been built; it follows the same append and refresh
     * path as a parsed reply.
     */
    @Override
    public void onGetChildList(List<TreeAdapterBean> childList) {
        addItems(childList);
    }

    /**
     * The reply must contain "~", with the JSON after the first one. For example, with 3 beans
     * loaded and 2 children returned, the new ids are 4 and 5, the parent is the selected bean's
     * id and the level is the selected level plus 1.
     */
    @Override
    public void onActionResponse(String response) throws IOException {
        List<TreeAdapterBean> childList = new ArrayList<>();
        try {
            JSONObject mainJson = new JSONObject(response.split("~")[1]);
            JSONArray children = mainJson.getJSONArray("children");
            int count = mDatas.size();
            TreeAdapterBean b = getSelectBean();
            long pid = b.get_id();
            int level = b.getLevel() + 1;
            for (int i = 0; i < children.length(); i++) {
                JSONObject js = children.getJSONObject(i);
                TreeAdapterBean db = new TreeAdapterBean(++count, pid, js.getString("code"), js.getString("name"), level);
                childList.add(db);
            }
        } catch (JSONException e) {
            // On a JSON error the trace is printed and the children parsed so far, possibly none,
            // are still added.
            e.printStackTrace();
        }

        addItems(childList);
    }

    /**
     * 数据请求成功返回刷新数据
     */
    private void addItems(List<TreeAdapterBean> childList) {
        // Marks the selected bean as loaded even for an empty list, so later clicks on it refresh
        // instead of requesting again. newCount is taken after the append, and what=2 triggers
        // refreshDistrict.
        mDatas.addAll(childList);
        newCount = mDatas.size();
        TreeAdapterBean b = getSelectBean();
        b.setGetChild(true);
        Message m = new Message();
        m.what = 2;
        handler.sendMessage(m);
    }

}
