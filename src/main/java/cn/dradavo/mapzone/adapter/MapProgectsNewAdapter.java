/*
 * A plain BaseAdapter over MapProjectBean rows that marks the open project with a visible check
 * box, as decided by FileUtils.isOpenData. Callers invoke onMContainerClick for a row tap, and
 * openProject then chooses among four outcomes. A project whose zdb file name matches the path
 * stored under DELETE_PROJECT_PATH is refused. A project that is already open gets a notice. Any
 * other project opens directly, or after a switch confirmation. setData only replaces the list
 * reference, so the caller still has to call notifyDataSetChanged for the view to refresh.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tornelor.utils.ExDataServiceDefine;

import java.io.File;
import java.util.List;

public class MapProgectsNewAdapter extends BaseAdapter {

    private final String TAG = "MapProgectsAdapter";
    private List<MapProjectBean> data;
    private Context context;

    private int openItemIndex;

    public MapProgectsNewAdapter(Context context, List<MapProjectBean> data) {
        this.context = context;
        this.data = data;
    }


    public void setOpenItemIndex(int openItemIndex) {
        this.openItemIndex = openItemIndex;
    }

    public void setData(List<MapProjectBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag, so the view lookups happen only
        // when a row is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mlist_item_container_new, viewGroup, false);
            holder = new ViewHolder();
            holder.projectImg = (ImageView) view
                    .findViewById(R.id.project_img_n);
            holder.projectName = (TextView) view
                    .findViewById(R.id.project_name_n);

            holder.currentProject = view.findViewById(R.id.cb_is_current_project);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MapProjectBean item = data.get(i);
        holder.projectName.setText(item.getProjectName());

        // INVISIBLE, unlike GONE, keeps the marker's space, so rows keep the same layout whether
        // their project is open or not.
        if (FileUtils.isOpenData(item)) {
            holder.currentProject.setVisibility(View.VISIBLE);
        } else {
            holder.currentProject.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void onMContainerClick(View view, int position) {

        MZLog.MZStabilityLog("MapProgectsNewAdapter，执行切换工程");

        MapProjectBean mapProject = data.get(position);
        mapProject.getProgrammeFileBean();
        MZLog.MZStabilityLog("project = " + mapProject.getParentPath());

        openProject(mapProject);
    }

    private void openProject(final MapProjectBean mapProject) {

        // Only the final file name of each path is compared. For example, a stored path ending in
        // a/x.zdb and a project zdb path ending in b/x.zdb count as a match, and that project is
        // refused.
        String DeleteProjectPath = MapzoneConfig.getInstance().getString(
                ExDataServiceDefine.DELETE_PROJECT_PATH, "");
        String zdbName = new File(mapProject.getProjectZdbPath()).getName();
        String DeleteProjectName = new File(DeleteProjectPath).getName();
        String title = Constances.app_name;
        // 检测是否正在更新数据库
        if (DeleteProjectName.equals(zdbName)) {
            AlertDialogs.getInstance().showCustomViewDialog(context, title, "工程正在更新无法打开");
        } else if (mapProject.isOpen) {
            AlertDialogs.getInstance().showCustomViewDialog(context, title, "工程已经被打开");
        } else {
            // When no data name is set or DataManager reports no data loaded, the project opens
            // without a confirmation dialog.
            if (TextUtils.isEmpty(MapzoneConfig.getInstance().getDataName()) || !DataManager.getInstance().isLoadData()) {
                MZLog.MZStabilityLog("打开工程 ：project = " + mapProject.getParentPath());
                OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
            } else {
                String msg = "是否切换到工程: " + mapProject.getProjectName();
                AlertDialogs.getInstance().showCustomViewDialog(context, title, msg, false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View view, Dialog dialog) {
                        // Either button dismisses the dialog; only a button other than
                        // dialog_cancel goes on to the switch.
                        dialog.dismiss();
                        if (view.getId() == R.id.dialog_cancel) {

                            return;
                        }

                        MZLog.MZStabilityLog("切换工程 ：project = " + mapProject.getParentPath());
                        OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
                    }
                });
            }
        }
    }


    /**
     * Holds the row's child views between binds; currentProject is only shown or hidden, never
     * checked, by this adapter.
     */
    class ViewHolder {
        ImageView projectImg;
        TextView projectName;
        CheckBox currentProject;
    }
}
