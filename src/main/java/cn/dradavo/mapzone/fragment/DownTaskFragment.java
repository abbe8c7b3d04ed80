/*
 * Shows the missions of one scheme in a one-column list, and on tap asks the user to confirm
 * downloading the chosen mission. It refuses when a local project already carries the same mission
 * ID or the mission is not downloadable; otherwise it hands the mission to
 * DownLoadDataActivity.finishByMission. When the createNewMission flag is set, onStart adds a
 * "create new task" menu button and onStop removes it by the same label. That button fetches the
 * scope tree of schemeID on a background task, builds a DownLoadRangeFragment, parks it on the
 * activity and swaps it in on the UI thread. The host supplies schemeID and the mission list
 * through the setters.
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
import cn.dradavo.mapzone.adapter.MissionAdapter;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.bean.ProgrammeFileBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tordedor.bean.DownLoadMissionsBean;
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

public class DownTaskFragment extends MzTryFragment {
    private RecyclerView missionRecyclerView;
    private String schemeID;
    /**
     * Starts as an empty list so the adapter never receives null; a list set after the view is
     * created replaces this field but not the adapter's copy of the reference.
     */
    private List<DownLoadMissionsBean> downLoadMissionsBeans = new ArrayList<>();

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*获取任务列表*/
        View view = inflater.inflate(R.layout.download_data_mission_fragment, container, false);
        final MissionAdapter adapter = new MissionAdapter(getActivity(), downLoadMissionsBeans);
        missionRecyclerView = view.findViewById(R.id.mission_recyclerview);
        missionRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        missionRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MissionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes this fragment's list, which must be the one the adapter was
                // built over.
                final DownLoadMissionsBean bean = downLoadMissionsBeans.get(position);
                AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name,
                        "是否下载任务：" + bean.getMissionName()
                        , false, new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View v, Dialog dialog) {
                                dialog.dismiss();
                                // Only the cancel button stops here; any other view that closes
                                // the dialog goes on to the checks below.
                                if (v.getId() == R.id.dialog_cancel)
                                    return;

                                List<String> paths = new ArrayList<>();
                                // Local projects are discovered under the single configured data
                                // path only.
                                paths.add(MapzoneConfig.getInstance().getMZDataPath());
                                List<MapProjectBean> mapProjectBeans = FileUtils.getMapProjectBeans(paths);
                                for (MapProjectBean projectBean : mapProjectBeans) {
                                    ProgrammeFileBean fileBean = projectBean.getProgrammeFileBean();
                                    // Projects without a programme file carry no mission ID and
                                    // cannot match.
                                    if (fileBean == null)
                                        continue;
                                    // The first project whose missionID matches ends the flow with
                                    // a message pointing to the project's update feature, and
                                    // nothing is downloaded.
                                    if (bean.getMissionID().equals(fileBean.getMissionID())) {
                                        AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name,
                                                "这个任务生成的工程已经在本地存在，工程名：" + projectBean.getProjectName() +
                                                        " \n如果需要更新请使用工程属性中的数据更新功能");
                                        return;
                                    }

                                }
                                // An isEnableDownload of exactly 0 blocks the download; any other
                                // value is passed on.
                                if (bean.isEnableDownload() == 0) {
                                    AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name, "这个任务不允许当前用户下载");
                                } else {
                                    ((DownLoadDataActivity) getActivity()).finishByMission(bean);
                                }

                            }
                        });
            }
        });

        return view;
    }

    @Override
    public void onStart_try() throws Exception {
        // This flag comes from the util Constances class, not the constances one used for the app
        // name.
        if (cn.dradavo.mapzone.util.Constances.createNewMission) {
            DownLoadDataActivity activity = (DownLoadDataActivity) getActivity();
            // The label doubles as the key that onStop_try passes to removeMenuButton, so both
            // strings must stay identical.
            activity.addMenuButton("创建新任务", new MzOnClickListener() {
                @Override
                public void onClick_try(View v) throws Exception {
                    new MzCommonTask(getActivity(), "请稍等", new CommonTaskListener() {
                        @Override
                        public Object doingOperate() {
                            try {
                                Map<String, List<DownLoadScopeBean>> topScopeBeans = new HashMap<String, List<DownLoadScopeBean>>();
                                Map<String, Map<String, DownLoadScopeBean>> topScopeBeanMap = new HashMap<String, Map<String, DownLoadScopeBean>>();
                                //获取方案范围
                                Response response = activity.getSchemeInfo(schemeID);
                                String schemeInfo = response.body().string();
                                JSONObject jsonObject = new JSONObject(schemeInfo);
                                // optJSONObject yields null instead of throwing, so a reply
                                // without "data" is shown raw to the user rather than as a JSON
                                // error.
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data == null)
                                    return "获取方案范围失败：" + schemeInfo;
                                String schemeName = data.getString("schemeName");
                                // The parsing matches the scheme fragment's fetch: each label maps
                                // to an ordered bean list and to a scopeID-keyed map of the same
                                // beans, and a later duplicate key overwrites an earlier one.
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
                                        downLoadScopeBean = new DownLoadScopeBean(0, folderObject.getString("scopeCode"), folderObject.getString("scopeID"), folderObject.getString("scopeName"), folderObject);
                                        downLoadScopeBeans.add(downLoadScopeBean);
                                        downLoadScopeBeanMap.put(downLoadScopeBean.getScopeID(), downLoadScopeBean);
                                    }
                                    topScopeBeans.put(lableName, downLoadScopeBeans);
                                    topScopeBeanMap.put(lableName, downLoadScopeBeanMap);
                                }
                                DownLoadRangeFragment fragment = new DownLoadRangeFragment();
                                fragment.setSchemeID(schemeID);
                                fragment.setSchemeName(schemeName);
                                fragment.setTopscopeBeans(topScopeBeans);
                                fragment.setTopscopeBeanMap(topScopeBeanMap);
                                // Stored on the activity because this runs off the UI thread;
                                // resultOperate reads it back and commits the replacement.
                                activity.setRangeFragment(fragment);
                                return null;
                            } catch (IOException e) {
                                // Network failures report the scheme_info.do URL built from the
                                // configured service address and project path.
                                return "获取方案范围失败" + e.toString() + " 地址：http://" + cn.dradavo.mapzone.util.Constances.getSERVICE_IP() + "/" + cn.dradavo.mapzone.util.Constances.downloadDataSchemeProject + "/v1/scheme_info.do";
                            } catch (JSONException e) {
                                return "解析方案详情json失败：" + e.toString();
                            }
                        }

                        @Override
                        public boolean resultOperate(Context context, Object result) {
                            if (result != null) {
                                String msg = (String) result;
                                AlertDialogs.getInstance().showCustomViewDialog(getActivity(), Constances.app_name,
                                        msg, true, new AlertDialogs.DialogOnClickListener() {
                                            @Override
                                            public void onClickListener_try(View v, Dialog dialog) {
                                                // Errors only close the dialog; the mission list
                                                // stays on screen and the button can be tried again.
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                DownLoadDataActivity activity = (DownLoadDataActivity) getActivity();
                                activity.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.download_data_framelayout, activity.getRangeFragment())
                                        .commit();
                                // The title marks the switch to the range-selection step.
                                activity.setTitle("数据下载（选择范围）");
                            }
                            return false;
                        }

                        @Override
                        public void resultCancel(Context context) {

                        }
                    }).execute();
                }
            });
        }
        super.onStart_try();
    }

    @Override
    public void onStop_try() throws Exception {
        if (cn.dradavo.mapzone.util.Constances.createNewMission) {
            DownLoadDataActivity activity = (DownLoadDataActivity) getActivity();
            // Removing the button on each stop keeps repeated start/stop cycles from stacking
            // duplicate buttons.
            activity.removeMenuButton("创建新任务");
        }
        super.onStop_try();
    }

    public String getSchemeID() {
        return schemeID;
    }

    /**
     * Must be set before the create button is used; otherwise the fetch is made with a null scheme
     * ID.
     */
    public void setSchemeID(String schemeID) {
        this.schemeID = schemeID;
    }

    public List<DownLoadMissionsBean> getDownLoadMissionsBeans() {
        return downLoadMissionsBeans;
    }

    public void setDownLoadMissionsBeans(List<DownLoadMissionsBean> downLoadMissionsBeans) {
        this.downLoadMissionsBeans = downLoadMissionsBeans;
    }

}
