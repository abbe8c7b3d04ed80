/*
 * Lists download schemes in a one-column RecyclerView. When one is tapped, it fetches that
 * scheme's scope tree on a background task, builds a DownLoadRangeFragment from it and swaps it
 * into the host DownLoadDataActivity. doingOperate returns null on success or an error string, and
 * resultOperate either shows that string in a dialog or commits the fragment replacement. A server
 * code of "106" triggers a re-login through loginResultListener followed by one retry.
 * loginErrorState is written by the background work and the listener, then read by the dialog
 * callback to decide whether to close the activity.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DownLoadDataActivity;
import cn.dradavo.mapzone.adapter.SchemeAdapter;
import cn.dradavo.mapzone.bussiness.AutoLoginBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginResultListener;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tordedor.bean.DownLoadMissionsBean;
import com.tordedor.bean.DownLoadSchemeBean;
import com.tordedor.bean.DownLoadScopeBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadSchemeFragment extends MzTryFragment {
    private RecyclerView schemeRecyclerView;
    private OkHttpClient okHttpClient;
    private List<DownLoadSchemeBean> beans;
    /**
     * Error text handed back to the dialog when re-login fails; only loginResultListener writes
     * it.
     */
    private String loginErrorLog = "";
    /**
     * Last login result code; getSchemeInfo resets it to 1 before each fetch, and only the value
     * -1 makes the error dialog trigger auto-login and finish the activity.
     */
    private int loginErrorState = 1;
    /**
     * Records the login result code for resultOperate. LOGIN_ERROR or LOGIN_ERROR_USER_PASSWORD
     * sets the error text. Only the latter also wipes the stored encrypted login JSON and the
     * in-memory login info.
     */
    private LoginResultListener loginResultListener = new LoginResultListener() {
        @Override
        public void onLoginResult(int resultCode, String url) {
            loginErrorState = resultCode;
            if (resultCode == LoginCAS.LOGIN_ERROR) {
                loginErrorLog = "token失效，自动登录失败：" + url;
            }
            if (resultCode == LoginCAS.LOGIN_ERROR_USER_PASSWORD) {
                MapzoneConfig.getInstance().putString(LoginSet.userLogin.LOGININFO_ENCRYPT_JSON, "");
                LoginSet.userLogin.setLoginInfo(null);
                loginErrorLog = "token失效，自动登录失败：" + url;
            }
        }
    };

    @Override
    public View onCreateView_try(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater
                .inflate(R.layout.download_data_scheme_fragment, container, false);
        schemeRecyclerView = (RecyclerView) contentView
                .findViewById(R.id.scheme_recyclerview);
        // A grid with span count 1 lays items out as a plain vertical list.
        schemeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The adapter receives whatever list beans holds at this moment, so setBeans must run
        // before the view is created for clicks and rows to agree.
        final SchemeAdapter adapter = new SchemeAdapter(getActivity(), beans);
        schemeRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SchemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes the beans field directly, which assumes it is the
                // same list the adapter shows.
                final DownLoadSchemeBean schemebean = beans.get(position);
                final DownLoadDataActivity activity = (DownLoadDataActivity) getActivity();
                getSchemeInfo(schemebean, activity);
            }
        });
        return contentView;
    }

    /**
     * Fetches and parses the scope tree of one scheme off the UI thread. It passes the built
     * fragment to the UI step through activity.setRangeFragment, which resultOperate later reads
     * back with getRangeFragment.
     */
    private void getSchemeInfo(final DownLoadSchemeBean schemebean, final DownLoadDataActivity activity) {
        new MzCommonTask(getActivity(), "请稍等", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                try {
                    // Reset so a -1 left from an earlier failed login does not make this run's
                    // error dialog close the activity.
                    loginErrorState = 1;
                    // Two views of the same scope beans per label: an ordered list, and a map from
                    // scopeID to bean that shares the same bean objects.
                    Map<String, List<DownLoadScopeBean>> topScopeBeans = new HashMap<String, List<DownLoadScopeBean>>();
                    Map<String, Map<String, DownLoadScopeBean>> topScopeBeanMap = new HashMap<String, Map<String, DownLoadScopeBean>>();
                    //获取方案范围
                    Response response = activity.getSchemeInfo(schemebean.getSchemeID());
                    String schemeInfo = response.body().string();
                    JSONObject jsonObject = new JSONObject(schemeInfo);
                    String code = jsonObject.getString("code");
                    // "100" parses at once and "106" re-logs in and retries first; any other code
                    // returns the raw response JSON as the message shown to the user.
                    if (code.equals("100") || code.equals("106")) {
                        if (code.equals("106")) {
                            LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
                            // Runs the login on the current background thread; on failure the text
                            // the listener stored is returned as the error.
                            if (!LoginSet.userLogin.getPublicKeyNotOpenThread(loginInfo.getUser(), loginInfo.getPwd(), loginResultListener)) {
                                return loginErrorLog;
                            }
                            //获取方案范围
                            response = activity.getSchemeInfo(schemebean.getSchemeID());
                            if (response.code() != 200) {
                                response.close();
                                return "获取方案详情失败 code=" + response.code();
                            }
                            schemeInfo = response.body().string();
                            jsonObject = new JSONObject(schemeInfo);
                            code = jsonObject.getString("code");
                            if (!code.equals("100")) {
                                return schemeInfo;
                            }
                        }
                        // Expected shape: data.schemeName plus data.topScopeCodes, an array of
                        // {lableName, subScopes:[{scopeCode, scopeID, scopeName}]}; any missing
                        // key throws JSONException.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String schemeName = data.getString("schemeName");
                        JSONArray topScopeCodes = data.getJSONArray("topScopeCodes");
                        for (int i = 0; i < topScopeCodes.length(); i++) {
                            List<DownLoadScopeBean> downLoadScopeBeans = new ArrayList<DownLoadScopeBean>();
                            Map<String, DownLoadScopeBean> downLoadScopeBeanMap = new HashMap<String, DownLoadScopeBean>();
                            JSONObject topObject = topScopeCodes.getJSONObject(i);
                            String lableName = topObject.getString("lableName");
                            JSONArray subScopes = topObject.getJSONArray("subScopes");
                            for (int j = 0; j < subScopes.length(); j++) {
                                DownLoadScopeBean downLoadScopeBean;
                                JSONObject folderObject = subScopes.getJSONObject(j);
                                // The whole sub-scope JSON object is kept on the bean alongside
                                // the three extracted fields.
                                downLoadScopeBean = new DownLoadScopeBean(0, folderObject.getString("scopeCode"), folderObject.getString("scopeID"), folderObject.getString("scopeName"), folderObject);
                                downLoadScopeBeans.add(downLoadScopeBean);
                                // With duplicate scopeIDs under one label, the list keeps both
                                // beans while the map keeps the later one; a repeated lableName
                                // replaces the earlier group in both maps.
                                downLoadScopeBeanMap.put(downLoadScopeBean.getScopeID(), downLoadScopeBean);
                            }
                            // For example, [{lableName:"A", subScopes:[s1,s2]}] yields
                            // topScopeBeans {"A":[s1,s2]} and topScopeBeanMap {"A":{s1.scopeID:s1,
                            // s2.scopeID:s2}}.
                            topScopeBeans.put(lableName, downLoadScopeBeans);
                            topScopeBeanMap.put(lableName, downLoadScopeBeanMap);
                        }
                        DownLoadRangeFragment fragment = new DownLoadRangeFragment();
                        fragment.setSchemeID(schemebean.getSchemeID());
                        fragment.setSchemeName(schemeName);
                        fragment.setTopscopeBeans(topScopeBeans);
                        fragment.setTopscopeBeanMap(topScopeBeanMap);
                        // Parked on the activity because this code runs off the UI thread; the
                        // fragment transaction is committed in resultOperate.
                        activity.setRangeFragment(fragment);
                        return null;
                    } else
                        return schemeInfo;
                } catch (IOException e) {
                    // Network failures report the scheme_info.do URL, rebuilt from the configured
                    // service address and project path.
                    return "获取方案详情失败" + e.toString() + " 地址：http://" + Constances.getSERVICE_IP() + "/" + Constances.downloadDataSchemeProject + "/v1/scheme_info.do";
                } catch (JSONException e) {
                    return "解析方案详情json失败：" + e.toString();
                }
            }

            @Override
            public boolean resultOperate(Context context, Object result) {
                if (result != null) {
                    // doingOperate returns only null or a String, so this cast holds.
                    String msg = (String) result;
                    AlertDialogs.getInstance().showCustomViewDialog(getActivity(), cn.dradavo.mapzone.constances.Constances.app_name,
                            msg, true, new AlertDialogs.DialogOnClickListener() {
                                @Override
                                public void onClickListener_try(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    // Any other state just closes the dialog and leaves the user
                                    // on the scheme list.
                                    if (loginErrorState == -1) {
                                        if (APPConfiguration.MainPager.isLoginVerification) {
                                            AutoLoginBiz.getInstance().login(getActivity(), false);
                                        }
                                        getActivity().finish();
                                    }
                                }
                            });
                } else {
                    DownLoadDataActivity activity = (DownLoadDataActivity) getActivity();
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.download_data_framelayout, activity.getRangeFragment())
                            .commit();
                    activity.setTitle("数据下载（选择范围）");
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        }).execute();
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }


    public void setBeans(List<DownLoadSchemeBean> beans) {
        this.beans = beans;
    }

    /**
     * Orders DownLoadMissionsBean objects by isEnableDownload, descending: with values 1 and 0,
     * the 1 sorts first, and equal values compare as 0. Any other element type throws
     * ClassCastException.
     */
    class SortByEnable implements Comparator {
        public int compare(Object o1, Object o2) {
            DownLoadMissionsBean e1 = (DownLoadMissionsBean) o1;
            DownLoadMissionsBean e2 = (DownLoadMissionsBean) o2;
            if (e1.isEnableDownload() > e2.isEnableDownload()) {
                return -1;
            }
            if (e1.isEnableDownload() == e2.isEnableDownload()) {
                return 0;
            }
            return 1;
        }
    }
}
