/*
 * Lists the map projects found under the configured data path, newest first, above a grid of tool
 * actions (create, download, data receive and any configured extra options). onResume_try calls
 * initView every time, so the project list is rescanned from disk and both the grid and list
 * adapters are rebuilt whenever this screen resumes. The sort button opens a popup whose four rows
 * re-sort the shared mapProjectBeans list in place, by folder time or folder name, and push it
 * back into the adapter. showSortPop must assign the popup's checkbox fields before setCheckBox
 * runs, and it does, because only the popup rows lead to setCheckBox.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CreateMapActivity;
import cn.dradavo.mapzone.activity.ZipSelectActivity;
import cn.dradavo.mapzone.adapter.MapProgectsNewAdapter;
import cn.dradavo.mapzone.adapter.ToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.util.DataTransmission_new;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ProjectManagerFragment extends MzTryFragment {
    /**
     * Root layout inflated in onCreateView_try; every later findViewById goes through it, so
     * initView and refProjectList need onCreateView_try to have run first.
     */
    private LinearLayout contentView;
    private MapProgectsNewAdapter adpter;

    /**
     * Checkboxes of the most recently shown sort popup; showSortPop reassigns all four each time
     * it opens a new popup.
     */
    private CheckBox above_for_time_cb;
    private CheckBox behind_for_time_cb;
    private CheckBox above_for_name_cb;
    private CheckBox behind_for_name_cb;
    /**
     * Projects scanned from the data path; the sort handlers reorder this same list in place and
     * hand it to the adapter again.
     */
    private List<MapProjectBean> mapProjectBeans;
    private DataTransmission_new dataTransmission_new;
    /**
     * Shared by the sort button and the four popup rows; dispatches on the clicked view's id, and
     * each sort row first marks its own checkbox.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.project_manager_sort) {
                showSortPop();

            } else if (id == R.id.above_for_time) {
                setCheckBox(id);
                aboveForTime();

            } else if (id == R.id.behind_for_time) {
                setCheckBox(id);
                behindForTime();

            } else if (id == R.id.above_for_name) {
                setCheckBox(id);
                // Ascending by folder name: the name is the last path component of the project's
                // parent path, compared with a Chinese-locale Collator, so Chinese names follow
                // that collation rather than raw code points. Collections.sort is stable, so equal
                // names keep their previous relative order.
                Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
                    @Override
                    public int compare(MapProjectBean mapProjectBean1, MapProjectBean mapProjectBean2) {
                        Collator collator = Collator.getInstance(Locale.CHINA);
                        File file1 = new File(mapProjectBean1.getParentPath());
                        File file2 = new File(mapProjectBean2.getParentPath());
                        String name1 = file1.getName();
                        String name2 = file2.getName();
                        if (collator.compare(name1, name2) < 0) {
                            return -1;
                        } else if (collator.compare(name1, name2) > 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // The sort changed mapProjectBeans in place; setData plus notifyDataSetChanged
                // makes the list view redraw in the new order.
                adpter.setData(mapProjectBeans);
                adpter.notifyDataSetChanged();
            } else if (id == R.id.behind_for_name) {
                setCheckBox(id);
                // Same name comparison with the return signs swapped, giving descending order; for
                // folder names "a" and "b", "b" comes first.
                Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
                    @Override
                    public int compare(MapProjectBean mapProjectBean1, MapProjectBean mapProjectBean2) {
                        Collator collator = Collator.getInstance(Locale.CHINA);
                        File file1 = new File(mapProjectBean1.getParentPath());
                        File file2 = new File(mapProjectBean2.getParentPath());
                        String name1 = file1.getName();
                        String name2 = file2.getName();
                        if (collator.compare(name1, name2) < 0) {
                            return 1;
                        } else if (collator.compare(name1, name2) > 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                adpter.setData(mapProjectBeans);
                adpter.notifyDataSetChanged();
            }
        }
    };


    private void createProject() {
        startActivity(new Intent(getActivity(), CreateMapActivity.class));
    }

    public static ProjectManagerFragment createFragment() {
        return new ProjectManagerFragment();
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (LinearLayout) inflater.inflate(R.layout.fragment_project_manager, container, false);
        super.setActionInfo("工程列表");

        TextView list_name = contentView.findViewById(R.id.list_name);

        // The title from MapzoneConfig is applied first and APPConfiguration's listName second, so
        // when both are non-empty listName wins; when neither is set, the layout's own text stays.
        String str = MapzoneConfig.getInstance().getString("列表TITLE");
        if (!TextUtils.isEmpty(str)) {
            list_name.setText(str);
        }


        String listName = APPConfiguration.ProjectManagement.listName;
        if (!TextUtils.isEmpty(listName)) {
            list_name.setText(listName);
        }

        // Kept for the download action, where it is the second choice after the application's
        // getDataTransmission.
        dataTransmission_new = MapzoneApplication.getInstance().getDataTransmission_new();

        MZLog.MZStabilityLog("ProjectManagerFragment，工程列表");
        return contentView;
    }

    /**
     * Runs on every resume: rebuilds the toolbox grid, rescans projects and creates a fresh list
     * adapter, so any order chosen in the sort popup is replaced by newest-first.
     */
    private void initView() {
        initGridView();

        List<String> filePaths = new ArrayList<>();
        filePaths.add(MapzoneConfig.getInstance().getMZDataPath());
        mapProjectBeans = FileUtils.getMapProjectBeans(filePaths);

        ImageButton project_manager_sort = contentView.findViewById(R.id.project_manager_sort);
        project_manager_sort.setOnClickListener(onClickListener);

        ListView projectListView = contentView.findViewById(R.id.showlistd_main_lv);
        // sortDescendingTime sorts mapProjectBeans in place and returns that same list, so the
        // adapter is constructed with the list the sort handlers later reorder.
        adpter = new MapProgectsNewAdapter(getActivity(), sortDescendingTime(mapProjectBeans));
        projectListView.setAdapter(adpter);

        projectListView.setOnItemClickListener(new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                //当点击list的时候，调用此方法可以知晓点击了哪里，之后再进行你想要的操作
                super.setActionInfo("打开工程");
                // Opening a project is left to the adapter, which receives the clicked row view
                // and its position.
                adpter.onMContainerClick(view, position);
            }
        });
    }

    private void initGridView() {
        GridView g_project_maneger = contentView.findViewById(R.id.gv_tool_box_project_manager_fragment);
        ArrayList<ToolBoxBean> toolBoxBeans = getToolBoxList();

        ToolBoxAdapter toolBoxAdapter = new ToolBoxAdapter(getActivity(), toolBoxBeans);
        g_project_maneger.setAdapter(toolBoxAdapter);
        g_project_maneger.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                ToolBoxBean toolBoxBean = (ToolBoxBean) parent.getAdapter().getItem(position);
                String name = toolBoxBean.getName();

                // Dispatch is by display name, so these labels must match the ones built in
                // getToolBoxList; names supplied by the extra options fall to the default branch.
                switch (name) {
                    case "新建":
                        setActionInfo("新建");
                        createProject();
                        break;
                    case "下载":
                        setActionInfo("下载");
                        // Uses the first available transmission: the application's
                        // getDataTransmission, then the one captured in onCreateView_try, then
                        // getDataTransmissionNineteen.
                        if (MapzoneApplication.getInstance().getDataTransmission() != null) {
                            MapzoneApplication.getInstance().getDataTransmission().downloadData(getActivity());
                        } else {
                            if (dataTransmission_new != null) {
                                dataTransmission_new.downloadData(getActivity());
                            } else {
                                MapzoneApplication.getInstance().getDataTransmissionNineteen().downloadData(getActivity());
                            }
                        }
                        break;

                    case "数据接收":
                        setActionInfo("数据接收");
                        Intent intent = new Intent(getActivity(), ZipSelectActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    default:
                        // Extra entries are handed back to the configured ExtraOptions with their
                        // name and the clicked cell; when no ExtraOptions is configured, an
                        // unknown name does nothing.
                        ExtraOptions extraOption = APPConfiguration.ProjectManagement.toolBoxExtraOptions;
                        if (extraOption != null) {
                            setActionInfo("执行" + name + "操作");
                            extraOption.doOption(getActivity(), name, view);
                        }
                }
            }
        });
    }

    /**
     * Grid order is create, download, data receive, then the extra options in the order
     * getExtraOptions returns them; each built-in entry appears only when its APPConfiguration
     * flag is set.
     */
    private ArrayList<ToolBoxBean> getToolBoxList() {
        ArrayList<ToolBoxBean> toolBoxBeans = new ArrayList<>();

        if (APPConfiguration.ProjectManagement.isShowCreate) {
            ToolBoxBean toolBoxBean = new ToolBoxBean(R.drawable.ic_shortcut_createlayer_pressed, "新建");
            toolBoxBeans.add(toolBoxBean);
        }

        if (APPConfiguration.ProjectManagement.isShowDownload) {
            ToolBoxBean toolBoxBean = new ToolBoxBean(R.drawable.ic_download_normal, "下载");
            toolBoxBeans.add(toolBoxBean);
        }
        if (APPConfiguration.ProjectManagement.isAnalyData) {
            ToolBoxBean toolBoxBean = new ToolBoxBean(R.drawable.ic_analydata_normal, "数据接收");
            toolBoxBeans.add(toolBoxBean);
        }

        ExtraOptions extraOption = APPConfiguration.ProjectManagement.toolBoxExtraOptions;
        if (extraOption != null) {
            List<ToolBoxBean> extraToolBoxs = extraOption.getExtraOptions();
            for (ToolBoxBean extraToolBox : extraToolBoxs) {
                toolBoxBeans.add(extraToolBox);
            }
        }
        return toolBoxBeans;
    }

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // Rebuilding here rather than in onCreateView_try means projects added while another
        // activity was in front appear when this screen resumes.
        initView();
    }

    /**
     * Builds a new popup on every tap rather than reusing one, then points the four checkbox
     * fields and row listeners at the new popup's views.
     */
    private void showSortPop() {
        View popView = View.inflate(getActivity(), R.layout.project_manager_sort_pop, null);
        int pop_w = getActivity().getResources().getDimensionPixelSize(R.dimen.project_manager_sort_pop_w);
        // Width and height both use project_manager_sort_pop_w, so the popup is square; it is
        // shown centred over the activity's decor view.
        PopupWindow sort_popWindow = new PopupWindow(popView, pop_w, pop_w);
        sort_popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sort_popWindow.setFocusable(true);
        // Being focusable and outside-touchable with a background drawable set lets a touch
        // outside the popup dismiss it.
        sort_popWindow.setBackgroundDrawable(new BitmapDrawable());
        sort_popWindow.setOutsideTouchable(true);
        sort_popWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        LinearLayout above_for_time = popView.findViewById(R.id.above_for_time);
        above_for_time_cb = popView.findViewById(R.id.above_for_time_cb);
        above_for_time.setOnClickListener(onClickListener);

        LinearLayout behind_for_time = popView.findViewById(R.id.behind_for_time);
        behind_for_time_cb = popView.findViewById(R.id.behind_for_time_cb);
        behind_for_time.setOnClickListener(onClickListener);

        LinearLayout above_for_name = popView.findViewById(R.id.above_for_name);
        above_for_name_cb = popView.findViewById(R.id.above_for_name_cb);
        above_for_name.setOnClickListener(onClickListener);

        LinearLayout behind_for_name = popView.findViewById(R.id.behind_for_name);
        behind_for_name_cb = popView.findViewById(R.id.behind_for_name_cb);
        behind_for_name.setOnClickListener(onClickListener);
    }

    /**
     * Newest first by the last-modified time of each project's parent folder; for times 200 and
     * 100, the 200 entry comes first. A missing folder reports 0 from lastModified, so it sorts
     * last. Comparing with > and < rather than subtracting gives the right sign for any two long
     * values. Returns the list it was given, now reordered.
     */
    private List<MapProjectBean> sortDescendingTime(List<MapProjectBean> mapProjectBeans) {

        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean o1, MapProjectBean o2) {
                File file1 = new File(o1.getParentPath());
                File file2 = new File(o2.getParentPath());
                long time1 = file1.lastModified();
                long time2 = file2.lastModified();
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return mapProjectBeans;
    }

    /**
     * Descending by folder time, the same order as the initial sort, then redraws the list.
     */
    private void behindForTime() {
        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean mapProjectBean1, MapProjectBean mapProjectBean2) {
                File file1 = new File(mapProjectBean1.getParentPath());
                File file2 = new File(mapProjectBean2.getParentPath());
                long time1 = file1.lastModified();
                long time2 = file2.lastModified();
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                } else {     //相同时
                    return 0;
                }
            }
        });
        adpter.setData(mapProjectBeans);
        adpter.notifyDataSetChanged();
    }

    /**
     * Ascending by folder time, oldest first: times 100 and 200 put the 100 entry first. Then
     * redraws the list.
     */
    private void aboveForTime() {
        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean mapProjectBean1, MapProjectBean mapProjectBean2) {
                File file1 = new File(mapProjectBean1.getParentPath());
                File file2 = new File(mapProjectBean2.getParentPath());
                long time1 = file1.lastModified();
                long time2 = file2.lastModified();
                if (time1 > time2) {
                    return 1;
                } else if (time1 < time2) {
                    return -1;
                } else {     //相同时
                    return 0;
                }
            }
        });
        adpter.setData(mapProjectBeans);
        adpter.notifyDataSetChanged();
    }

    private void sortForTime(List<MapProjectBean> mapProjectBeans) {
        Collections.sort(mapProjectBeans, new Comparator<MapProjectBean>() {
            @Override
            public int compare(MapProjectBean mapProjectBean1, MapProjectBean mapProjectBean2) {
                File file1 = new File(mapProjectBean1.getParentPath());
                File file2 = new File(mapProjectBean2.getParentPath());
                long time1 = file1.lastModified();
                long time2 = file2.lastModified();
                if (time1 > time2) {
                    return 1;
                } else if (time1 < time2) {
                    return -1;
                } else {     //相同时
                    return 0;
                }
            }
        });
    }

    /**
     * Clears all four boxes before checking the one matching id, so at most one sort option shows
     * as chosen; an id matching none leaves all four unchecked.
     */
    private void setCheckBox(int id) {
        above_for_time_cb.setChecked(false);
        behind_for_time_cb.setChecked(false);
        above_for_name_cb.setChecked(false);
        behind_for_name_cb.setChecked(false);

        if (id == R.id.above_for_time) {
            above_for_time_cb.setChecked(true);
        }
        if (id == R.id.behind_for_time) {
            behind_for_time_cb.setChecked(true);
        }
        if (id == R.id.above_for_name) {
            above_for_name_cb.setChecked(true);
        }
        if (id == R.id.behind_for_name) {
            behind_for_name_cb.setChecked(true);
        }
    }

    /**
     * Public entry for rescanning projects without rebuilding the grid; like initView, it reverts
     * to newest-first order and replaces the adapter. It needs contentView, so it must be called
     * after onCreateView_try.
     */
    public void refProjectList() {
        List<String> filePaths = new ArrayList<>();
        filePaths.add(MapzoneConfig.getInstance().getMZDataPath());
        mapProjectBeans = FileUtils.getMapProjectBeans(filePaths);

        ListView projectListView = contentView.findViewById(R.id.showlistd_main_lv);
        adpter = new MapProgectsNewAdapter(getActivity(), sortDescendingTime(mapProjectBeans));
        projectListView.setAdapter(adpter);
    }
}
