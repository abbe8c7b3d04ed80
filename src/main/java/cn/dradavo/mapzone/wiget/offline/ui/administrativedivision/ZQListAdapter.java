/*
 * Shows the division tree in a list and loads a node's children when the node is clicked. The
 * district-data version setting chooses both the levels set in the constructor and the loader.
 * Version 1 calls ZQHelper.getChildData inside a background MzCommonTask, while version 2 asks
 * ZQDataProvider through a callback. Both paths end in setChildren, which attaches the children,
 * expands the node, adjusts a root's level and refreshes the list; failures show a dialog.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradavo.mapzone.zq.ZQDataProvider;

import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tordedor.IGetChildListListen;

import java.util.ArrayList;
import java.util.List;

public class ZQListAdapter extends PoliticalDivisionAdapter {
    /**
     * Held for callers through the getter and setter; nothing in this class reads it.
     */
    private ADBean selectBean;

    public ZQListAdapter(Context context) {
        super(context);
        // Version 1 starts showing at level 2, where ZQHelper's fixed monitoring regions sit, and
        // allows download down to level 5. Other versions set neither level here.
        if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 1) {
            setStartShowLevel(2);
            setDownloadLevel(5);
        } else if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 2) {
            setStartShowLevel(ZQDataProvider.START_SHOW_LEVEL);
            setDownloadLevel(ZQDataProvider.ALLOWED_DOWNLOAD_LEVEL);
        }
        // Field initialisers run after super(context) and before this body, so treeListListen is
        // already set here.
        setTreeListListen(treeListListen);
    }

    private TreeListAdapter.ITreeListListen treeListListen = new TreeListAdapter.ITreeListListen() {
        @Override
        public boolean onItemClick(int position, Node node) {
            ADBean item = (ADBean) node;
            onClickItem(item);
            return false;
        }
    };

    /**
     * Nodes whose children are not loaded yet fetch them with the loader for the current version;
     * version values other than 1 and 2 load nothing. For a loaded leaf, a click only shows a
     * toast.
     */
    protected void onClickItem(ADBean item) {
        if (!item.isLoadChildren()) {
            if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 1) {
                loadData(item);
            } else if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 2) {
                loadData2(item);
            }
        } else {
            if (item.isLeaf()) {
                Toast.makeText(context, "当前项已是最小级别", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setSelectBean(ADBean selectBean) {
        this.selectBean = selectBean;
    }

    public ADBean getSelectBean() {
        return selectBean;
    }

    /** 加载子项 */
    private void loadData(ADBean item) {
        new MzCommonTask(context, "获取政区中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                Result<ArrayList<ADBean>> data = ZQHelper.getInstance().getChildData(item);
                return data;
            }

            @Override
            public boolean resultOperate(Context context, Object obj) {
                // The cast holds because doingOperate always returns this Result type.
                Result<ArrayList<ADBean>> result = (Result<ArrayList<ADBean>>) obj;
                if (result.getCode() == -1) {
                    String error = result.getErrorInfo();
                    if (TextUtils.isEmpty(error)) {
                        error = "获取政区失败";
                    }
                    showError(error);
                } else {
                    ArrayList<ADBean> beans = result.getResult();
                    // The beans are copied into a Node list because setChildren takes List<Node>.
                    ArrayList<Node> dataList = new ArrayList<>(beans.size());
                    dataList.addAll(beans);
                    setChildren(item, dataList);
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        }).execute();
    }

    private void loadData2(ADBean parent) {
        IGetChildListListen listen = new IGetChildListListen() {
            @Override
            public void onGetChildList(List<TreeAdapterBean> datas) {
                List<Node> data = new ArrayList<>();
                for (TreeAdapterBean adb : datas) {
                    // The TreeAdapterBean name fills the ADBean code slot, and its desc fills the
                    // name slot.
                    data.add(treeBeanToADBean(adb));
                }
                // An empty list still goes to setChildren after the toast, so the node ends up
                // with an empty child list.
                if (data.isEmpty()) {
                    Toast.makeText(context, "当前项没有子级政区", Toast.LENGTH_LONG).show();
                }
                setChildren(parent, data);
            }

            private ADBean treeBeanToADBean(TreeAdapterBean adb) {
                return new ADBean(adb.get_id(), adb.getpId(), adb.getName(), adb.getDesc(), adb.getLevel());
            }

            @Override
            public void onFailure(String msg) {
                showError(msg);
            }
        };
        // Keyed by the parent's code and name; the children or a failure message arrive through
        // listen.
        ZQDataProvider.getInstance().getNodeChildren(context, parent.getCode(), parent.getName(), listen);
    }

    /**
     * Only non-empty data expands the node. A root takes a level one less than its first child's,
     * so a root whose first child is level 3 becomes level 2. The list refreshes even when data is
     * empty.
     */
    private void setChildren(ADBean parent, List<Node> data) {
        parent.setChildren(data);
        if (data != null && data.size() > 0) {
            parent.setExpand(true);
            // 根节点的层级按其子级层级回推
            if (parent.isRoot()) {
                if (data != null && data.size() > 0) {
                    parent.setLevel(data.get(0).getLevel() - 1);
                }
            }
        }
        refreshNode();
    }

    /**
     * Errors are shown in a dialog rather than a toast.
     */
    private void showError(String msg) {
        AlertDialogs.getInstance().showCustomViewDialog(context, msg);
    }
}
