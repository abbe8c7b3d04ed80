/*
 * Shows an administrative-district tree in a dialog, expands it by asking the server for each
 * clicked node's children, and passes the subclass-built download requests for the chosen district
 * to UploadAndDown. Uploads go to UploadAndDown as well, with or without an attachment bean.
 * downloadData creates the progress dialog, the root bean, the adapter and the alert dialog that
 * the click listener and the network callbacks then share. onActionResponse appends children to
 * mDatas and posts to the Handler, which rebuilds or toggles the tree by comparing oldCount with
 * newCount. Queries go through the project and login services given to the constructor, using the
 * token from the Login singleton.
 */
package com.tornelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzoneloginmodule.Login;

import com.draderio.mapzone.utils.treeadapter.Node;
import com.draderio.mapzone.utils.treeadapter.SimpleTreeAdapter;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.draderio.mapzone.utils.treeadapter.TreeListViewAdapter;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zenvetro.ZenveTro;
import zenvetro.ZenveTroListener;
import zenvetro.MzRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class DataTransmissionToDistrict implements ZenveTroListener {

    private Context context;
    private UploadAndDown uploadAndDown;
    private String projectid;
    private String dataURL;
    private String loginURL;
    /**
     * Project service that each district query is sent with, together with loginService and
     * service_app.
     */
    private String projcetService;
    private String service_app;
    private String loginService;
    private AlertDialog alertDialog;
    private ListView treeListview;
    private SimpleTreeAdapter<TreeAdapterBean> mAdapter;
    private List<TreeAdapterBean> mDatas;
    /**
     * Size of mDatas when a node was clicked; refreshDistrict compares it with newCount.
     */
    private int oldCount;
    /**
     * Set in onActionResponse: equal to oldCount for an empty reply, otherwise the new list size.
     */
    private int newCount;
    private int appType = 0;
    private ZenveTro net = new ZenveTro();
    private CustomProgressDialog dialog = null;


    private MapzoneConfig mzConfig = MapzoneConfig.getInstance();

    public DataTransmissionToDistrict(UploadAndDownMessage process, Context context, String projectid,
                                      String dataURL, String loginURL, String loginService, String projcetService,
                                      String service_app) {
        this.uploadAndDown = new UploadAndDown(process, MapzoneConfig.getInstance().getMZRootPath());
        this.context = context;
        this.projectid = projectid;
        this.projcetService = projcetService;
        this.dataURL = dataURL;
        this.loginURL = loginURL;
        this.loginService = loginService;
        this.service_app = service_app;
    }

    /**
     * 下载指定政区编码的数据
     *
     * @param delOldZDB 是否删除旧的zdb文件
     * @param dmzzbm    政区编码
     * @param dmzbzdw   用于获取zdb路径的政区描述
     */
    public void downloadDataToCode(boolean delOldZDB, String dmzzbm, String dmzbzdw) {
        String initMapPath = getZdbPath(dmzbzdw);
        // Swaps the ToXml.mzmap suffix of the last map path for .zdb, e.g. aToXml.mzmap becomes
        // a.zdb. This path is passed only when delOldZDB is true; otherwise an empty string is
        // passed.
        String toOpenMapFile = mzConfig.getLastMzmapPath().replace("ToXml.mzmap", ".zdb");
        List<ExTableRequest> downloadTasks = BuildHNGYLRequest(dmzzbm, initMapPath);
        // Returning null from BuildHNGYLRequest cancels the download without a message.
        if (downloadTasks == null) {
            return;
        }
        if (delOldZDB) {
            uploadAndDown.RequestBlockActivity(downloadTasks, toOpenMapFile, true, dataURL, context);
        } else {
            uploadAndDown.RequestBlockActivity(downloadTasks, "", true, dataURL, context);
        }
    }

    /**
     * 弹出政区选择框，选择政区后下载数据
     * @param delOldZDB   是否删除zdb
     */
    public void downloadData(boolean delOldZDB) {

        // The click listener and handler show and close this dialog, so downloadData has to run
        // before any node click.
        dialog = new CustomProgressDialog(context);

        mDatas = new ArrayList<>();
        // Starts the tree with one root bean holding the logged-in user's district code and
        // description.
        mDatas = initDistrictDatas(mDatas);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tree_list, null);
        treeListview = (ListView) view.findViewById(R.id.tree_listview);

        try {
            // Default expand level 0 shows only the root row.
            mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeListview,
                    context, mDatas, 0);
            treeListview.setAdapter(mAdapter);
            mAdapter.setOnTreeNodeClickListener(itemListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The positive button's real listener is attached after show(), because getButton returns
        // the button only once the dialog is shown. With this setup, a click with no selection
        // leaves the dialog open.
        alertDialog = new AlertDialog.Builder(context).setView(view).setTitle("政区选择").setPositiveButton("开始下载", null).create();
        alertDialog.show();
        Button mOkButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getSelectBean() == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setCancelable(true)
                            .setMessage("请先选择政区再进行下载")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();

                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    return;
                }

                // The bean's name is the district code passed to BuildHNGYLRequest; its desc goes
                // to getZdbPath.
                String dmzzbm = mAdapter.getSelectBean().getName();
                String initMapPath = getZdbPath(mAdapter.getSelectBean().getDesc());
                String toOpenMapFile = mzConfig.getLastMzmapPath().replace("ToXml.mzmap", ".zdb");
                List<ExTableRequest> downloadTasks = BuildHNGYLRequest(dmzzbm, initMapPath);
                if (downloadTasks == null) {
                    alertDialog.dismiss();
                    return;
                }
                alertDialog.dismiss();
                if (delOldZDB) {
                    uploadAndDown.RequestBlockActivity(downloadTasks, toOpenMapFile, true, dataURL, context);
                } else {
                    uploadAndDown.RequestBlockActivity(downloadTasks, "", true, dataURL, context);
                }
            }
        });
        // The button stays disabled until a click selects an allowed district.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * 判断政区是否允许下载
     *
     * @param dmzzbm 政区编码
     * @return 是否允许下载
     */
    public abstract boolean isAllowDown(String dmzzbm);

    /**
     * 构造下载请求
     *
     * @param dmzzbm   政区编码
     * @param zdbPath zdb初始文件
     * @return 下载请求列表
     */
    public abstract List<ExTableRequest> BuildHNGYLRequest(String dmzzbm, String zdbPath);

    /**
     * 得到初始文件路径
     *
     * @param dmzbzdw 政区描述
     * @return zdb文件路径
     */
    public abstract String getZdbPath(String dmzbzdw);

    /**
     * 上传数据
     *
     * @param serverPath 数据远程地址
     * @param filePath   文件本地路径
     */
    public void uploadData(String serverPath, String filePath) {
        // Unlike the other overload, this reads the user and token from the Login singleton with
        // no login check, and it uses loginURL unchanged as the attachment address.
        AttachmentBean attBean = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(),
                this.loginURL, projectid, Login.getInstance().getLoginInfo().getUser(), Login.getInstance()
                .getLoginInfo().getToken());
        uploadAndDown.UploadBlockActivity(filePath, serverPath, this.dataURL, attBean,
                context);
    }

    /**
     * 上传数据
     *
     * @param serverPath 数据远程地址
     * @param filePath   文件本地路径
     * @param isCAS      是否同时上传附件
     */
    public void uploadData(String serverPath, String filePath, boolean isCAS) {
        // True sends the attachment bean built above; false uploads with a null attachment bean.
        if (isCAS) {
            uploadData(serverPath, filePath);
        } else {
            uploadAndDown.UploadBlockActivity(filePath, serverPath, this.dataURL, null,
                    context);
        }
    }


    /**
     * 从网络加载行政区数据
     *
     * @param parentID 父级政区编码，不足6位时末尾补0
     */
    private void loadDistrict(String parentID) {
        while (parentID.length() < 6) parentID += "0";
        // Before this point parentID is padded on the right with zeros to six characters, e.g.
        // 4101 becomes 410100; codes of six or more characters are unchanged. The query sends the
        // getZQ action, version 1, with the login token.
        MzRequest.Builder areaBuilder = new MzRequest.Builder();
        areaBuilder.service(loginService).projectService(projcetService).service_app(service_app)
                .token(Login.getInstance().getLoginInfo().getToken())
                .action("getZQ").actionVersion(1)
                .projectId(projectid)
                .addActionData("zqCode", parentID).listener(this);
        MzRequest mr = areaBuilder.build();
        net.call(mr);
    }


    /**
     * 初始化行政区列表
     *
     * @param tpList 行政区数据列表
     * @return 行政区列表
     */
    private List<TreeAdapterBean> initDistrictDatas(List<TreeAdapterBean> tpList) {

        // The root gets id 0, parent id 0 and level 0; onActionResponse numbers children from the
        // list size plus one.
        tpList.add(new TreeAdapterBean(0L, 0L, Login.getInstance().getLoginInfo()
                .getZqcode(), Login.getInstance().getLoginInfo().getZqInfo(), 0));
        return tpList;
    }


    /**
     * 刷新行政区列表
     */
    private void refreshDistrict() {
        // Runs from the handler after a reply, or directly from a click on a node that was already
        // loaded.
        int treeindex = mAdapter.getSelectPosition();
        TreeAdapterBean selectbean = mAdapter.getSelectBean();
        // New beans need a new adapter built over mDatas, opened one level below the selection and
        // scrolled back to the clicked row. With no new beans, the current adapter only expands or
        // collapses that row.
        if (oldCount != newCount) {
            try {
                mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeListview,
                        context, mDatas, selectbean.getLevel() + 1);
                // A new adapter has no selection, so it is restored before the listener is
                // attached again.
                mAdapter.setSelectBean(selectbean);
                treeListview.setAdapter(mAdapter);
                treeListview.setSelection(treeindex);
                mAdapter.setOnTreeNodeClickListener(itemListener);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            mAdapter.setSelectBean(selectbean);
            mAdapter.expandOrCollapse(mAdapter.getSelectPosition());
            mAdapter.notifyDataSetChanged();
        }
        // Closes the progress dialog that the click opened, whichever branch ran.
        dialog.dismiss();
    }

    /**
     * 定义行政区列表  点击事件回调接口
     */
    private TreeListViewAdapter.OnTreeNodeClickListener itemListener = new TreeListViewAdapter.OnTreeNodeClickListener() {
        @Override
        public void onClick(Node node, int position) {
            // Opens the progress dialog for either path: a network query or an immediate refresh.
            dialog.show();
            oldCount = mDatas.size();
            mAdapter.setSelectPosition(position);
            for (TreeAdapterBean item : mDatas) {
                // Matches on the bean's _id, the same value onActionResponse uses as the parent id
                // of new children.
                if (node.getId() == item.get_id()) {
                    // Records the state the click should produce, which is the opposite of the
                    // node's current expansion.
                    item.setExpandTree(!node.isExpand());
                    // Each node is queried at most once, because onActionResponse marks it as
                    // loaded even when it has no children.
                    if (!item.isGetChild()) {
                        mAdapter.setSelectBean(item);
                        loadDistrict(node.getName());
                    } else {
                        mAdapter.setSelectBean(item);
                        refreshDistrict();
                    }
                    break;
                }
            }
            // The subclass decides whether the selected code may be downloaded; the six listed
            // codes keep the button disabled even when allowed.
            if (isAllowDown(mAdapter.getSelectBean().getName())) {
                String tZqcode = mAdapter.getSelectBean().getName();
                if (tZqcode.equals("200000") || tZqcode.equals("200001")
                        || tZqcode.equals("200002") || tZqcode.equals("200003")
                        || tZqcode.equals("200004") || tZqcode.equals("200005")) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            } else {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    };

    /**
     * Bound to the thread that created this object. What 1 shows a generic failure toast and
     * closes the progress dialog; what 2 redraws the tree.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "获取政区失败", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    break;
                case 2:
                    refreshDistrict();
                    break;
            }
        }
    };

    @Override
    public void onFailure(String msg) {
        // Only the message code is posted; the failure text is not shown to the user.
        Message m = new Message();
        m.what = 1;
        handler.sendMessage(m);
    }


    @Override
    public void onActionResponse(String data) throws IOException {
        try {
            JSONObject areaJson_data = new JSONObject(data);
            // The whole reply is parsed as JSON, and children come from its sun array. A reply
            // without that array throws JSONException and ends in the failure toast.
            JSONArray areaJson_datas = areaJson_data.getJSONArray("sun");
            for (int j = 0; j < areaJson_datas.length(); j++) {
                JSONObject tempData = areaJson_datas.getJSONObject(j);
                // Each child gets the list size plus one as its id, e.g. 3 existing beans give 4,
                // then 5. Its parent id is the selected bean's _id, and its level is one deeper.
                TreeAdapterBean areaNode = new TreeAdapterBean((mDatas.size() + 1),mAdapter.getSelectBean().get_id(),
                        tempData.getString("code"), tempData.getString("name"),
                        mAdapter.getSelectBean().getLevel() + 1);
                mDatas.add(areaNode);
            }
            // With no children, newCount stays equal to oldCount, so refreshDistrict toggles the
            // row instead of rebuilding the adapter.
            if (areaJson_datas.length() == 0) {
                newCount = oldCount;
            } else {
                newCount = mDatas.size();
            }
            // Marked as loaded even for an empty array, so later clicks on this node refresh
            // without a query.
            mAdapter.getSelectBean().setGetChild(true);
            Message m = new Message();
            m.what = 2;
            handler.sendMessage(m);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error is posted the same way as onFailure, as message code 1.
            Message m = new Message();
            m.what = 1;
            handler.sendMessage(m);
        }

    }

    /**
     * 获取UploadAndDown对象
     *
     * @return 获取UploadAndDown对象
     */
    public UploadAndDown getUploadAndDown() {
        return uploadAndDown;
    }

}
