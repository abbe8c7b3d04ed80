/*
 * Lets the user pick one download scope from a tree that loads its levels on demand, then hands
 * the chosen scope chain to the hosting DownLoadDataActivity. Before the view is created, the host
 * must supply the top-level scope lists and maps, plus the scheme ID and name, through the
 * setters; onCreateView then builds root nodes from the first label's list. Clicking a node either
 * fetches its children through the activity (loadDistrict, then analysisDistrict) or just toggles
 * it, and refreshDistrict redraws the tree. The start-download menu button exists only between
 * onStart and onStop. It checks the server and local projects for an existing download of the
 * scope before asking the user to confirm.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DownLoadDataActivity;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.bean.ProgrammeFileBean;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.draderio.mapzone.utils.treeadapter.Node;
import com.draderio.mapzone.utils.treeadapter.SimpleTreeAdapter;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.draderio.mapzone.utils.treeadapter.TreeListViewAdapter;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tordedor.bean.DownLoadScopeBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadRangeFragment extends MzTryFragment {

    /**
     * Top-level scopes per label. These lists are the same objects later held in showScopeBeans,
     * so fetched children are appended into them.
     */
    private Map<String, List<DownLoadScopeBean>> topscopeBeans = new HashMap<>();
    /**
     * Per label, every known scope keyed by its scopeID string. Node IDs are turned back into keys
     * with "" + id, so scope IDs must be plain decimal strings that Long.parseLong round-trips
     * (for example "42", not "042").
     */
    private Map<String, Map<String, DownLoadScopeBean>> topscopeBeanMap = new HashMap<>();
    /**
     * Labels copied from topscopeBeans' key set; only index 0 is ever displayed or used in names.
     */
    private List<String> lableNameList = new ArrayList<>();

    private DownLoadDataActivity activity;

    private String schemeID;
    private String schemeName;

    /**
     * Text set by loginResultListener when silent re-login fails; a task returns it as its error
     * message.
     */
    private String loginErrorLog = "";
    /**
     * Reset to 1 before each request and overwritten by the login listener; -1 makes the error
     * dialog's dismiss handler close the activity.
     */
    private int loginErrorState = 1;
    /**
     * The list and map of the label currently shown. analysisDistrict adds children to both, so
     * later clicks and createScopeJson can resolve them.
     */
    private List<DownLoadScopeBean> showScopeBeans;
    private Map<String, DownLoadScopeBean> showScopeBeanMap;

    private ListView treeview;

    private SimpleTreeAdapter<TreeAdapterBean> mAdapter;
    private List<TreeAdapterBean> mDatas;

    /**
     * oldCount is taken at each click and newCount after each successful child load;
     * refreshDistrict rebuilds the adapter only when they differ.
     */
    private int oldCount, newCount;


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.download_data_range_fragment, container, false);

        activity = (DownLoadDataActivity) getActivity();
        activity.setTitle("数据下载（选择范围）");

        treeview = (ListView) contentView.findViewById(R.id.treeview);

        // With several labels, which one comes first follows HashMap iteration order. An empty map
        // makes get(0) below throw.
        for (String key : topscopeBeans.keySet()) {
            lableNameList.add(key);
        }


        mDatas = initDistrictDatas(lableNameList.get(0));
        try {
            // Starts with expand level 0.
            mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeview, getActivity(), mDatas, 0);
            treeview.setAdapter(mAdapter);
            mAdapter.setOnTreeNodeClickListener(itemListener);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        return contentView;
    }

    /**
     * Replaces mDatas with root nodes (parent ID 0) built from the label's list, and points
     * showScopeBeans and showScopeBeanMap at that label's live collections.
     */
    public List<TreeAdapterBean> initDistrictDatas(String key) {
        mDatas = new ArrayList<TreeAdapterBean>();


        showScopeBeans = topscopeBeans.get(key);
        showScopeBeanMap = topscopeBeanMap.get(key);


        for (DownLoadScopeBean bean : showScopeBeans) {
            mDatas.add(new TreeAdapterBean(Long.parseLong(bean.getScopeID()), 0, bean.getScopeCode(), bean.getScopeName(), bean.getScopelevel()));
        }

        return mDatas;
    }

    /**
     * Fetches the children of node through the activity inside an MzCommonTask and appends them to
     * the tree data. Afterwards it shows any error text in a dialog and always refreshes the tree.
     */
    public void loadDistrict(final TreeAdapterBean node) {
        MzCommonTask task = new MzCommonTask(getActivity(), "请稍等", new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                // Keeps a -1 left from an earlier failed login from closing the activity on an
                // unrelated error.
                loginErrorState = 1;
                String resultStr;
                try {
                    // The request uses the stored scope bean for this node, looked up by its ID as
                    // a string.
                    Response response = activity.getScope(showScopeBeanMap.get("" + node.getId()), schemeID);

                    // A non-200 body is closed unread so okhttp can release the connection.
                    if (response.code() != 200) {
                        response.body().close();
                        return "获取范围失败" + " code=" + response.code();
                    }

                    resultStr = response.body().string();

                    JSONObject resultJson = new JSONObject(resultStr);

                    String code = resultJson.getString("code");
                    if (!code.equals("100")) {
                        // Code 106 triggers one silent re-login with the saved user and password,
                        // then a single retry; as a side effect the listener fills loginErrorLog
                        // and loginErrorState. Any other non-100 code returns the raw response
                        // text as the error.
                        if (code.equals("106")) {
                            LoginInfo infoBean = LoginSet.userLogin.getLoginInfo();
                            // 自动登录
                            boolean ifCanOpen = LoginSet.userLogin.getPublicKeyNotOpenThread(infoBean.getUser(), infoBean.getPwd(), loginResultListener);
                            if (!ifCanOpen) {
                                return loginErrorLog;
                            }
                            response = activity.getScope(showScopeBeanMap.get("" + node.getId()), schemeID);
                            if (response.code() != 200) {
                                response.body().close();
                                return "获取范围失败" + " code=" + response.code();
                            }

                            resultStr = response.body().string();
                            resultJson = new JSONObject(resultStr);
                            if (!resultJson.getString("code").equals("100")) {
                                return resultStr;
                            }
                        } else {
                            return resultStr;
                        }
                    }
                    // Reached only with code 100. A null result means children were added and no
                    // dialog is shown.
                    resultStr = analysisDistrict(resultStr, node);

                    if (!TextUtils.isEmpty(resultStr)) {
                        return resultStr;
                    }
                } catch (IOException e) {
                    return "获取范围失败" + e.toString() + " 地址：http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/" + cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject + "/v1/scope.do";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "读取下一级范围json失败 " + e.toString() + " 地址：http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/" + cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject + "/v1/scope.do";
                }
                return null;
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                // A non-null result is an error text; null means success.
                if (result != null) {
                    String resultStr = (String) result;

                    AlertDialogs.getInstance();
                    AlertDialogs.showCustomViewDialog(getActivity(), Constances.app_name, resultStr, true,
                            new AlertDialogs.DialogOnClickListener() {

                                @Override
                                public void onClickListener_try(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    // -1 means the listener cleared the saved credentials, so the
                                    // user is sent to login when verification is on, and this
                                    // activity is closed.
                                    if (loginErrorState == -1) {
                                        if (APPConfiguration.MainPager.isLoginVerification) {
                                            AutoLoginBiz.getInstance();
                                            AutoLoginBiz.login(getActivity(), false);
                                        }

                                        getActivity().finish();
                                    }
                                }
                            });
                }

                // Runs on both success and failure, so a failed click still redraws or toggles the
                // node.
                refreshDistrict();
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        task.execute();
    }

    /**
     * Parses a scope response and adds each entry of data.subScopes as a child into
     * showScopeBeans, showScopeBeanMap and mDatas, with node's ID as the parent ID and node's
     * level plus one. Example: node level 1 with ID 3, receiving scope 12, gives a bean of level 2
     * and a tree entry with ID 12 and parent 3. Returns null on success, otherwise an error text.
     */
    private String analysisDistrict(String districts, TreeAdapterBean node) {
        String errorStr = null;
        try {
            JSONObject districtsObj = new JSONObject(districts);
            String code = districtsObj.getString("code");
            if ("100".equals(code)) {
                JSONObject data = districtsObj.getJSONObject("data");
                JSONArray districtArray = data.getJSONArray("subScopes");
                for (int k = 0; k < districtArray.length(); k++) {
                    JSONObject district = districtArray.getJSONObject(k);


                    // Each child's raw JSON object is kept in its bean so createScopeJson can send
                    // it back later.
                    DownLoadScopeBean bean = new DownLoadScopeBean(node.getLevel() + 1, district.getString("scopeCode"), district.getString("scopeID"), district.getString("scopeName"), district);
                    showScopeBeans.add(bean);
                    showScopeBeanMap.put(bean.getScopeID(), bean);

                    mDatas.add(new TreeAdapterBean(Long.parseLong(bean.getScopeID()), node.getId(), bean.getScopeCode(), bean.getScopeName(), bean.getScopelevel()));
                }
            } else {
                errorStr = "读取下一级范围失败 服务器返回code：" + districtsObj.get("code") + " 地址：http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/"
                        + cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject + "/v1/scope.do";
            }

            // Recording the size after appending lets refreshDistrict see whether any child
            // arrived; with zero children newCount equals oldCount and the node is only toggled.
            newCount = mDatas.size();
            // Marks the selected node as loaded, so later clicks only toggle it. This relies on
            // onClick having made that node the adapter's selection before calling loadDistrict.
            getSelectBean().setGetChild(true);

        } catch (JSONException e) {
            e.printStackTrace();
            errorStr = "读取下一级范围json失败 " + e.toString() + " 地址：http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/"
                    + cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject + "/v1/scope.do";
        }

        return errorStr;
    }


    /**
     * Handles tree clicks: selects the row, sets the matching data entry's expand flag opposite to
     * the node's, and either loads children once or just redraws.
     */
    private TreeListViewAdapter.OnTreeNodeClickListener itemListener = new TreeListViewAdapter.OnTreeNodeClickListener() {


        @Override
        public void onClick(Node node, int position) {
            // Baseline for refreshDistrict's change check.
            oldCount = mDatas.size();

            mAdapter.setSelectPosition(position);

            for (TreeAdapterBean bean : mDatas) {
                // Entries are matched by both ID and description; the break below means only the
                // first match is handled.
                if (node.getId() == bean.get_id() && node.getDesc().equals(bean.getDesc())) {
                    bean.setExpandTree(!node.isExpand());
                } else {
                    continue;
                }

                // Children are fetched only the first time; analysisDistrict sets isGetChild.
                if (!bean.isGetChild()) {
                    mAdapter.setSelectBean(bean);
                    loadDistrict(bean);
                } else {
                    mAdapter.setSelectBean(bean);
                    refreshDistrict();

                }
                break;
            }


        }
    };


    /**
     * Handler of the start-download menu button.
     */
    private MzOnClickListener selectFinish = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // The selection comes from the current adapter, which refreshDistrict may have
            // replaced.
            final TreeAdapterBean selectBean = getSelectBean();

            if (selectBean == null) {
                AlertDialogs.getInstance();
                AlertDialogs.showCustomViewDialog(getActivity(), Constances.app_name, "请先选择范围");

                return;
            }


            DownLoadScopeBean downLoadScopeBean = showScopeBeanMap.get("" + selectBean.getId());


            final String stringscopes, scopeName, missionName;

            // The first label names the scope level. Example: label "L" and scope "S" give
            // scopeName "L(S)", and scheme "P" gives missionName "P-S".
            String levelName = lableNameList.get(0);


            scopeName = levelName + "(" + downLoadScopeBean.getScopeName() + ")";
            missionName = schemeName + "-" + downLoadScopeBean.getScopeName();


            // The scope JSON is wrapped with its ancestors and sent as a one-element JSON array.
            JSONObject scopeJson = downLoadScopeBean.getScopeJson();
            JSONObject finalJson = createScopeJson(selectBean, scopeJson);

            JSONArray stringscopesJsonArray = new JSONArray();
            stringscopesJsonArray.put(finalJson);
            stringscopes = stringscopesJsonArray.toString();

            // Asks the server for a mission ID for this scheme and scope set, then checks local
            // projects. A null result means the download may proceed.
            MzCommonTask task = new MzCommonTask(getActivity(), "请稍等", new CommonTaskListener() {

                @Override
                public Object doingOperate() {
                    loginErrorState = 1;
                    String resultStr = "";
                    try {
                        okhttp3.Response response = activity.getMissionExist(stringscopes, schemeID);
                        resultStr = response.body().string();
                        JSONObject resultJson = new JSONObject(resultStr);

                        String code = resultJson.getString("code");
                        if ( !"100".equals(code)) {
                            // Same silent re-login and single retry as in loadDistrict.
                            if (code.equals("106")) {
                                LoginInfo infoBean = LoginSet.userLogin.getLoginInfo();
                                // 自动登录
                                boolean ifCanOpen = LoginSet.userLogin.getPublicKeyNotOpenThread(infoBean.getUser(), infoBean.getPwd(), loginResultListener);
                                if (!ifCanOpen) {
                                    return loginErrorLog;
                                }
                                response = activity.getMissionExist(stringscopes, schemeID);
                                if (response.code() != 200) {
                                    response.body().close();
                                    return "判断任务是否存在失败" + " code=" + response.code();
                                }

                                resultStr = response.body().string();
                                resultJson = new JSONObject(resultStr);
                                if (!"100".equals(resultJson.getString("code"))) {
                                    return resultStr;
                                }
                            } else {
                                return resultStr;
                            }
                        }

                        // A missing data or missionID raises JSONException, which is reported
                        // below together with the raw response.
                        String missionID = resultJson.getJSONObject("data").getString("missionID");

                        // An empty missionID means the server knows no mission, so the local check
                        // is skipped.
                        if (!TextUtils.isEmpty(missionID)) {
                            List<String> paths = new ArrayList<>();

                            paths.add(MapzoneConfig.getInstance().getMZDataPath());

                            // Scans the projects under the configured data path. A project whose
                            // programme file carries the same mission ID blocks a second download.
                            List<MapProjectBean> mapProjectBeans = FileUtils.getMapProjectBeans(paths);
                            for (MapProjectBean bean : mapProjectBeans) {
                                ProgrammeFileBean programmeFileBean = bean.getProgrammeFileBean();
                                if (programmeFileBean != null) {
                                    String missionID_local = programmeFileBean.getMissionID();
                                    if (missionID.equals(missionID_local)) {
                                        return "这个范围的数据已经在本地存在\n工程名：" + bean.getProjectName() + " \n如果需要更新请使用工程属性中的数据更新功能";
                                    }
                                }
                            }
                        }

                    } catch (IOException e) {
                        return "判断任务是否存在失败" + e.toString() + " 地址：http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/" + cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject + "/v1/getMissionIdBySchemeAndScopes.do";
                    } catch (JSONException e) {
                        return "解析getMissionIdBySchemeAndScopes接口返回参数失败：" + e.toString() + "  返回值" + resultStr;
                    }


                    return null;
                }

                @Override
                public boolean resultOperate(Context context, Object result) {
                    String str = null;
                    if (result != null) {
                        str = (String) result;

                        AlertDialogs.getInstance();
                        AlertDialogs.showCustomViewDialog(getActivity(), Constances.app_name, str, true,
                                new AlertDialogs.DialogOnClickListener() {

                                    @Override
                                    public void onClickListener_try(View v, Dialog dialog) {
                                        dialog.dismiss();
                                        if (loginErrorState == -1) {
                                            if (APPConfiguration.MainPager.isLoginVerification) {
                                                AutoLoginBiz.getInstance();
                                                AutoLoginBiz.login(getActivity(), false);
                                            }

                                            getActivity().finish();
                                        }
                                    }
                                });
                    } else {
                        // Success path: asks the user to confirm the scheme and scope before
                        // starting.
                        DownLoadScopeBean scopeBean = showScopeBeanMap.get("" + selectBean.getId());
                        String levelName = lableNameList.get(0);

                        str =
                                        "选择的方案是：" + schemeName + "\n选择的范围是: " + levelName + "(" + scopeBean.getScopeName() + ")" + "\n是否开始下载?";

                        AlertDialogs.getInstance();
                        AlertDialogs.showCustomViewDialog(getActivity(), Constances.app_name, str, false,
                                new AlertDialogs.DialogOnClickListener() {

                                    @Override
                                    public void onClickListener_try(View v, Dialog dialog) {
                                        dialog.dismiss();
                                        // Cancel only closes the dialog; any other button rebuilds
                                        // the scope JSON and hands it over.
                                        if (v.getId() == R.id.dialog_cancel) {
                                        } else {
                                            DownLoadScopeBean downLoadScopeBean = showScopeBeanMap.get(selectBean.getId() + "");

                                            final String stringscopes, scopeName, missionName;

                                            String levelName = lableNameList.get(0);


                                            scopeName = levelName + "(" + downLoadScopeBean.getScopeName() + ")";
                                            missionName = schemeName + "-" + downLoadScopeBean.getScopeName();


                                            JSONObject scopeJson = downLoadScopeBean.getScopeJson();
                                            JSONObject finalJson = createScopeJson(selectBean, scopeJson);

                                            JSONArray stringscopesJsonArray = new JSONArray();
                                            stringscopesJsonArray.put(finalJson);
                                            stringscopes = stringscopesJsonArray.toString();

                                            // Hands the finished selection to the activity.
                                            activity.finishByScope(scopeName, stringscopes, schemeID, schemeName, missionName);
                                        }
                                    }
                                });

                    }
                    return false;
                }

                @Override
                public void resultCancel(Context context) {

                }
            });
            task.execute();


        }
    };


    /**
     * Builds the chain of scope JSON objects from selectBean up to the root by putting each
     * parent's JSON under "parentScope" of its child. Example: city 12 has parent 3, and province
     * 3 has parent 0; the city JSON gets parentScope set to the province JSON, while the province
     * JSON is returned unchanged. The stored bean JSON objects are modified in place, so repeated
     * calls overwrite the same key.
     */
    private JSONObject createScopeJson(Node selectBean, JSONObject sonBean) {
        if (selectBean == null) {
            return sonBean;
        }

        String parentID = "" + selectBean.getpId();

        // Parent ID 0 marks a root node and ends the recursion.
        if ("0".equals(parentID)) {
            return sonBean;
        }

        DownLoadScopeBean parentBean = showScopeBeanMap.get(parentID);

        Node parents = null;
        // Finds the parent's tree entry to continue the recursion; with no break, the last match
        // wins.
        for (Node node : mDatas) {
            if (node.getId() == selectBean.getpId()) {
                parents = node;
            }
        }

        try {
            sonBean.put("parentScope", createScopeJson(parents, parentBean.getScopeJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sonBean;
    }

    /**
     * Redraws the tree after a click or a load.
     */
    private void refreshDistrict() {
        new TryRunMethod(activity) {

            @Override
            public void run_try(Context context) throws Exception {
                // 刷新
                setActionInfo("刷新政区");
                int selectPosition = mAdapter.getSelectPosition();
                TreeAdapterBean selectBean = getSelectBean();


                // When nodes were added, a new adapter is built over mDatas with the selected
                // node's level plus one as its expand level. The selection, scroll position and
                // click listener are then restored on it.
                if (oldCount != newCount) {
                    try {
                        mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeview, activity, mDatas, selectBean.getLevel() + 1);
                        mAdapter.setSelectBean(selectBean);
                        treeview.setAdapter(mAdapter);

                        treeview.setSelection(selectPosition);
                        mAdapter.setOnTreeNodeClickListener(itemListener);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No new nodes, so the selected row is only toggled.
                    mAdapter.setSelectBean(selectBean);
                    mAdapter.expandOrCollapse(mAdapter.getSelectPosition());
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Receives the result of the silent re-login. States 0 and -1 store an error text; -1 also
     * wipes the saved encrypted login info and the in-memory login info.
     */
    private LoginResultListener loginResultListener = new LoginResultListener() {

        @Override
        public void onLoginResult(int state, String msg) {
            loginErrorState = state;

            if (state == 0) {
                loginErrorLog = "token失效，自动登录失败：" + msg;
            }

            if (state == -1) {
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
                LoginSet.userLogin.setLoginInfo(null);
                loginErrorLog = "token失效，自动登录失败：" + msg;
            }
        }
    };

    @Override
    public void onStart_try() throws Exception {
        // The button is identified by its label; onStop removes it by the same text, so both
        // strings must match.
        activity.addMenuButton("开始下载", selectFinish);

        super.onStart_try();
    }

    @Override
    public void onStop_try() throws Exception {
        ((DownLoadDataActivity) getActivity()).removeMenuButton("开始下载");

        super.onStop_try();
    }


    /**
     * Delegates to the current adapter, so it is valid only after onCreateView has created one.
     */
    public TreeAdapterBean getSelectBean() {
        return mAdapter.getSelectBean();
    }

    public Map<String, List<DownLoadScopeBean>> getTopscopeBeans() {
        return topscopeBeans;
    }

    public void setTopscopeBeans(Map<String, List<DownLoadScopeBean>> topscopeBeans) {
        this.topscopeBeans = topscopeBeans;
    }

    public Map<String, Map<String, DownLoadScopeBean>> getTopscopeBeanMap() {
        return topscopeBeanMap;
    }

    public void setTopscopeBeanMap(Map<String, Map<String, DownLoadScopeBean>> topscopeBeanMap) {
        this.topscopeBeanMap = topscopeBeanMap;
    }


    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getSchemeID() {
        return schemeID;
    }

    public void setSchemeID(String schemeID) {
        this.schemeID = schemeID;
    }

}
