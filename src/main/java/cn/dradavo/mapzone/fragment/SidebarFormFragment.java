/*
 * Shows one table row as an editable form in one of three side columns of the main activity, with
 * a toolbar of record tools and a button that opens related child tables. A factory method first
 * sets the table, key field, key value and target column; onCreateView_try then builds the form,
 * loads the row through a key filter, and lays out the tools and the child-table button. Opening a
 * child table or going back edits the activity's shared list of ParentTableBean entries and swaps
 * fragments among the three columns. When a per-table ISideFormListen or a ChildTableListen is
 * registered, it gets the first chance to handle clicks, tools and closing.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.adapter.PropertyChildAdapter;
import cn.dradavo.mapzone.adapter.PropertyToolAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.bussiness.UIManager;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.form.IFormCellValueChangeListen;
import cn.dradavo.mapzone.form.IFormViewRefresh;
import cn.dradavo.mapzone.fragment.biz.BusinessManager;
import cn.dradavo.mapzone.fragment.biz.ISideFormListen;
import cn.dradavo.mapzone.listen.ChildTableListen;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.util.Utils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Subclasses can change the layout, the source and registered name of the form, and their reaction
 * to cell edits through the protected hooks. All other behaviour stays in this class.
 */
public class SidebarFormFragment extends MzTryFragment {
    protected String title;
    protected String tableName;
    /**
     * A comma-separated list for a composite key. setTableName overwrites it with the table's
     * auto-increment field whenever DataManager knows the table. The four-argument factory
     * therefore sets it after the table name, so the caller's value is kept.
     */
    protected String primaryKeyFieldName = "PK_UID";
    /**
     * Comma-separated values in the same order as primaryKeyFieldName. getQueryFilter pairs the
     * two lists by index, so both must split into the same number of parts.
     */
    protected String primaryKeyValue;
    /**
     * One of the three side-column container ids. It picks the keyboard layout dimension and the
     * panel parent. It also decides which sibling columns are cleared on back or child open, and
     * where a child form or list is placed.
     */
    protected int formViewId;
    private View parentView;
    /**
     * One row per toolbar slot, three slots in all. Column 0 is the clickable container, column 1
     * its ImageView and column 2 its TextView label, as initToolView casts them.
     */
    private View[][] toolsView = new View[3][3];
    protected TextView tvTitle;
    private BaseMainActivity activity;
    protected TextView childNameView;
    protected View childTableView;
    protected UniForm form;
    /**
     * Read from the loaded row's mzguid column. getAdjunctMzguid falls back to primaryKeyValue
     * when this is empty, so photos still get an id.
     */
    protected String mzguid;
    protected DataRow dataRow;
    protected UniFormView formView;
    /**
     * Child tables related to this table, filled on every load. A size of one makes the child
     * button open that table directly, and a larger size opens a picker instead.
     */
    protected ArrayList<Table> relationTables;
    /**
     * Kept so that a second tap while the picker is showing is ignored, and so that openChildTable
     * can dismiss the picker before it changes fragments.
     */
    private PopupWindow childPopupWindow;
    /**
     * Replaced on each openTools call. The grid's item click dismisses whichever menu is stored
     * here at that moment.
     */
    private PopupWindow popupWindow;
    /**
     * Both helpers are created with type 0 in onCreateView_try. They are used only when
     * openChildTable inserts a missing one-to-one child row.
     */
    private AutoFillAttributeBiz autoFillAttributeBiz;
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;

    /**
     * A registered ChildTableListen may take over opening child tables. The built-in choice runs
     * only when the listener is absent or returns false.
     */
    public void clickChildListTable(View view) {
        ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
        if (childTableListen != null) {
            // The listener receives the table's sub-relations straight from DataManager, not the
            // relationTables list held here, together with the form's current row.
            boolean ishandled = childTableListen.openChildTable(activity, tableName, getDataRow(), DataManager.getInstance().getSubRelations(tableName));
            if (ishandled) {
                return;
            }
        }
        // 1、默认只有一个子表则点击直接显示关联子表信息，若多于一个子表则显示子表数组框供操作
        if (relationTables.size() == 1) {
            openChildTable(relationTables.get(0));
        } else {
            openChildTableListView(view);
        }
    }

    /**
     * Asks the view's form for row 0 of this table at call time, instead of using the dataRow
     * field that was saved at load.
     */
    private DataRow getDataRow() {
        return formView.getForm().getDataRow(tableName, 0);
    }

    /**
     * Shared handler for the header buttons and the more button. The table's ISideFormListen sees
     * every click first, and a true return stops the default action for that button.
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            ISideFormListen sideFormListen = BusinessManager.getInstance().getSideFormListen(tableName);
            if (sideFormListen != null) {
                boolean ishandled = sideFormListen.onClickListen(tableName, v);
                if (ishandled) {
                    return;
                }
            }
            if (id == R.id.fl_button_full_screen_sidebar_form) {
                this.setActionInfo("全屏显示");
                fullScreen();

            } else if (id == R.id.fl_button_back_sidebar_form) {
                this.setActionInfo("返回");
                // Closes any open input panel before back() runs. backEvent then closes the last
                // panel again after it has updated the fragments.
                InputTemplate.closePanel();
                back();

            } else if (id == R.id.fl_button_child_table_sidebar_form) {
                clickChildListTable(v);

            } else if (id == R.id.fl_button_tools_sidebar_form_more) {
                // As with the child button, a registered ChildTableListen may supply its own tools
                // menu, keyed by this row's mzguid. Otherwise the built-in popup lists the tools
                // beyond the first three.
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                if (childTableListen != null) {
                    boolean ishandled = childTableListen.openTableTools(activity, tableName, mzguid);
                    if (ishandled) {
                        return;
                    }
                }
                openTools(v);

            }
        }
    };

    public String getTableName() {
        return tableName;
    }

    private IFormCellValueChangeListen formCellValueChangeListen;

    public SidebarFormFragment() {
        super();
    }

    /**
     * The key field comes from setTableName. It is the table's auto-increment field when the table
     * is registered, and otherwise stays the default PK_UID.
     */
    public static SidebarFormFragment createInstance(String tableName, String primaryKeyValue, int formViewId) {
        SidebarFormFragment sidebarFragment = new SidebarFormFragment();
        sidebarFragment.setTableName(tableName);
        sidebarFragment.setPrimaryKeyValue(primaryKeyValue);
        sidebarFragment.setFormViewId(formViewId);
        return sidebarFragment;
    }

    /**
     * Sets the key field last, because setTableName would otherwise replace it with the table's
     * auto-increment field.
     */
    public static SidebarFormFragment createInstance(String tableName, String primaryKeyValue, String primaryKeyFieldName, int formViewId) {
        SidebarFormFragment sidebarFragment = new SidebarFormFragment();
        sidebarFragment.setTableName(tableName);
        sidebarFragment.setPrimaryKeyValue(primaryKeyValue);
        sidebarFragment.setFormViewId(formViewId);
        sidebarFragment.setPrimaryKeyFieldName(primaryKeyFieldName);

        return sidebarFragment;
    }

    public void setFormViewId(int formViewId) {
        this.formViewId = formViewId;
    }

    /**
     * The title falls back to the raw table name when DataManager does not know the table.
     * Otherwise both the title and the key field are taken from the table, so call this before
     * setPrimaryKeyFieldName.
     */
    public void setTableName(String tableName) {
        MZLog.MZStabilityLog("");
        this.tableName = tableName;
        this.title = tableName;
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            primaryKeyFieldName = table.getAutoIncrementField();
            title = table.toString();
        }
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
        this.primaryKeyFieldName = primaryKeyFieldName;
    }

    /**
     * Inflates the layout and keeps the activity cast for later fragment and stack work. It then
     * builds title, form and tools, registers this fragment in the application stack, and creates
     * the autofill helpers. showType is set to 2 while a side form exists and reset to 1 in
     * onDestroy_try.
     */
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        parentView = inflater.inflate(getContentLayoutId(), container, false);
        activity = (BaseMainActivity) getActivity();

        this.setActionInfo("侧栏界面初始化");
        initView(parentView);

        MainActivity.showType = "2";
        MapzoneApplication.getInstance().addStack(this);

        autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(0);
        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(0);

        MZLog.MZStabilityLog("SidebarFormFragment，执行侧栏表单");
        return parentView;
    }

    /**
     * A subclass may return another layout, but it must still contain every view id that initView,
     * initFormView, initToolView and initChildView look up.
     */
    protected int getContentLayoutId() {
        return R.layout.fragment_sidebar_form_layout;
    }

    /**
     * The title text is set before initFormView. The tool bar is built last, and it relies on
     * parentView already being assigned, because initChildView looks its buttons up there.
     */
    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title_sidebar_form);
        View btnFullScreen = view.findViewById(R.id.fl_button_full_screen_sidebar_form);
        View button = view.findViewById(R.id.fl_button_back_sidebar_form);
        button.setOnClickListener(viewListen);
        childTableView = view.findViewById(R.id.fl_button_child_table_sidebar_form);
        childTableView.setOnClickListener(viewListen);
        childNameView = (TextView) view.findViewById(R.id.fl_button_child_table_name);

        tvTitle.setText(title);
        initFormView(view);
        initFullScreenBtn(btnFullScreen);
        initToolView(view);
    }

    /**
     * The button is hidden only when a registered listener says so. Its click listener is attached
     * in every case.
     */
    protected void initFullScreenBtn(View btnFullScreen) {
        ISideFormListen sideFormListen = BusinessManager.getInstance().getSideFormListen(tableName);
        if (sideFormListen != null) {
            if (!sideFormListen.isShowFullScreenBtn(tableName)) {
                btnFullScreen.setVisibility(View.GONE);
            }
        }
        btnFullScreen.setOnClickListener(viewListen);
    }

    /**
     * Each column id maps to its own keyboard layout dimension. The panel parent is looked up in
     * the activity, not in this fragment's layout. An unknown formViewId leaves the layout null,
     * sets no keyboard id, and passes null as the panel parent.
     */
    protected void initFormView(View view) {
        ScrollFormView autoformview = (ScrollFormView) view.findViewById(R.id.auto_from_view);
        formView = autoformview.getFormView();
        FrameLayout layout = null;
        if (formViewId == R.id.fl_layout_sidebar_form_child) {
            layout = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form_child);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_middle_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form) {
            layout = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_lef_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
            layout = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form_third);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_right_fragmet);
        }
        formView.setPanelParentView(layout);
        loadViewAndData(formView);
        formView.setFormViewListener(formViewListener);
    }

    /**
     * The form is built and prepared only when form is null, so refreshData reuses it, while
     * refresh clears it on a table change to force a rebuild. If no form can be built, the method
     * returns before loading, and dataRow, mzguid and relationTables keep their earlier values.
     */
    protected void loadViewAndData(UniFormView autoformview) {
        MZLog.MZStabilityLog("");
        autoformview.setContentFitToView(true);

        if (form == null) {
            form = getUniForm(autoformview.getWidth());
            if (form == null) {
                return;
            }
            autoformview.prepareView(form);
        }
        // Loading runs on every call even when the form is reused. A primaryKeyValue that refresh
        // has just set takes effect here.
        String filter = getQueryFilter();
        autoformview.loadData(tableName, filter);

        // Row 0 of the loaded result. openChildTable later reads relation values from it, and
        // takePhoto passes it along.
        dataRow = form.getDataRow(tableName, 0);
        mzguid = dataRow.getValue("mzguid");

        //判断是否显示子列表
        Table table = DataManager.getInstance().getTable(tableName);
        relationTables = new ArrayList<Table>();
        String tableId = table.getTableId();
        relationTables = DataManager.getInstance().getSubRelationTables(tableId);
        //是否显示子列表的标志
        String isShow = table.getStructInfo().getShowChildTable();
        // 配置文件控制子表按钮是否显示
        if (TextUtils.isEmpty(isShow) || isShow.equals("0")) {
            // An empty or "0" flag hides the child button whatever relations exist.
            childTableView.setVisibility(View.GONE);
        } else {
            // With the flag on, the button shows only when at least one related table exists, and
            // a single relation's display name is written on it. Example: flag "1" with two
            // related tables shows the button and leaves its label unchanged.
            if (relationTables.size() > 0) {
                childTableView.setVisibility(View.VISIBLE);
            } else {
                childTableView.setVisibility(View.GONE);
            }
            if (relationTables.size() == 1) {
                childNameView.setText(Utils.getTableShowName(relationTables.get(0)));
            }
        }


        // Looked up by table id on every load. A refresh to another table therefore picks up that
        // table's change listener, or null.
        formCellValueChangeListen = MapzoneApplication.getInstance().getFormCellValueChangeListen(tableId);
    }

    /**
     * Builds field='value' pairs joined by " and ", pairing names and values by index and doubling
     * any single quote. Example: fields "A,B" and values "7,O'K" give A='7' and B='O''K'. The
     * one-element array lets the anonymous run_try body write a result that this method then
     * returns.
     */
    public String getQueryFilter() {
        final String[] filtertemp = {""};
        new TryRunMethod(getContext()) {
            @Override
            public void run_try(Context context) throws Exception {
                MZLog.MZStabilityLog("");
                //联合主键查询
                String[] arrFieldName = SidebarFormFragment.this.primaryKeyFieldName.split(",");
                String[] arrValue = SidebarFormFragment.this.primaryKeyValue.split(",");
                for (int i = 0; i < arrFieldName.length; i++) {
                    // Only the last pair is written without a trailing " and ".
                    if (i == arrFieldName.length - 1) {
                        filtertemp[0] += arrFieldName[i] + "=" + "'" + arrValue[i].replace("'", "''") + "'";
                    } else {
                        filtertemp[0] += arrFieldName[i] + "=" + "'" + arrValue[i].replace("'", "''") + "'" + " " + "and" + " ";
                    }
                }
            }
        };

        String filter = filtertemp[0];

        return filter;
    }

    /**
     * 获取生成的UniForm,子类进行扩展
     *
     * @param rowWidth 表单视图宽度
     * @return
     */
    protected UniForm getUniForm(int rowWidth) {
        MZLog.MZStabilityLog("");
        // 统一信息录入界面
        UniForm form = null;
        // A form registered under the side name is used first. Only if none exists is a form
        // parsed from the table itself, with a column count fitted to the view width.
        String formTableName = getFormTableName();
        form = DataManager.getInstance().getForm(formTableName);
        if (form == null) {
            TableFormParser builder = new TableFormParser();
            builder.setFieldCountInPerRow(getRowWidth(rowWidth));
            form = builder.ParserFrom(tableName);
        }
        return form;
    }

    /**
     * The id under which photos are attached: mzguid when the row has one, otherwise the primary
     * key value.
     */
    private String getAdjunctMzguid() {
        return TextUtils.isEmpty(mzguid) ? primaryKeyValue : mzguid;
    }

    protected String getFormTableName() {
        // 添加side，区分普通弹出框的表单
        String formTableName = tableName + "-side";
        return formTableName;
    }

    /**
     * Columns are the view width divided by 300 dp converted to pixels, with at least one.
     * Example: a view 1800 px wide at density 2 gives 1800 / 600 = 3 columns. A width of 0, as
     * before layout, gives 0, which is raised to 1.
     */
    private int getRowWidth(int viewwidth) {
        // 自适应行列显示
        final float WIDTH_DP_PER_COL = 300;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int val = viewwidth / (int) (dm.density * WIDTH_DP_PER_COL);
        return Math.max(1, val);
    }

    /**
     * The detail activity class is looked up per table. Table name, key value and key field are
     * passed under tableName, PRIMARY_KEY and PRIMARY_NAME.
     */
    private void fullScreen() {
        Class<?> clss = APPConfiguration.DetailSettings.getActivityClass(tableName);
        Intent intent = new Intent(getActivity(), clss);

        Bundle bundle = new Bundle();
        bundle.putString("tableName", tableName);
        bundle.putString("PRIMARY_KEY", primaryKeyValue);
        bundle.putString("PRIMARY_NAME", primaryKeyFieldName);
        intent.putExtras(bundle);
        startActivityForResult(intent, 117);
    }

    /**
     * A registered listener whose beforeClose returns true cancels the close entirely, and nothing
     * is removed.
     */
    private void back() {
        ISideFormListen sideFormListen = BusinessManager.getInstance().getSideFormListen(tableName);
        if (sideFormListen != null) {
            boolean ishandled = sideFormListen.beforeClose(getActivity(), tableName);
            if (ishandled) {
                return;
            }
        }
        backEvent();
    }


    /**
     * Closing a main-column form also clears the child and third columns. Closing a child-column
     * form clears only the third column, and a third-column form clears no other column.
     */
    public void backEvent() {

        MZLog.MZStabilityLog("");
        List<ParentTableBean> temp = new ArrayList<ParentTableBean>();
        //移除子表的详细信息界面
        Fragment sidechildFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment sidethirdFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);

        if (formViewId == R.id.fl_layout_sidebar_form) {
            if (sidechildFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(sidechildFragment).commitAllowingStateLoss();
            }
            if (sidethirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(sidethirdFragment).commitAllowingStateLoss();
            }
        } else if (formViewId == R.id.fl_layout_sidebar_form_child) {

            if (sidethirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(sidethirdFragment).commitAllowingStateLoss();
            }
        }
        /**
         * 1、循环遍历表名集合找到当前表的名字，如果表名不一致则则记录到新的子表内表名集合中，
         * 2、当找到表名一致的，则返回，
         * 3、然后清空表名缓存，
         * 4、再将子表内表名缓存添加进表名缓存。
         */
        for (ParentTableBean bean : activity.getParentTableBeans()) {
            // Keeps the entries that lie above this table in the stack. Example: with [A, B, C],
            // closing B keeps [A]. If the table is not in the stack, every entry is kept.
            if (bean.getParentTableName().equals(tableName)) {
                break;
            }
            temp.add(bean);
        }
        // getParentTableBeans hands back the activity's list, so the list is edited in place
        // instead of being replaced.
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(temp);

        //关闭输入模板界面
        InputTemplate.closeLastPanel();
        //详细列表信息
        if (formViewId == R.id.fl_layout_sidebar_form) {
            // From the main column, a remaining stack entry means a parent record exists, so the
            // first entry's record is reopened in the main column. Otherwise the main column is
            // just cleared. Forms in the child or third column are always removed.
            if (activity.getParentTableBeans().size() > 0) {
                ParentTableBean parentTableBean = activity.getParentTableBeans().get(0);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_layout_sidebar_form, createSidebarFormFragment(parentTableBean.getParentTableName(), parentTableBean.getParentPrimaryKeyValue(),
                                parentTableBean.getParentPrimaryKeyFieldName(), R.id.fl_layout_sidebar_form)).commit();
            } else {
                //移除当前的Fragment
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Delegates creation to UIManager, passing the same four values that createInstance takes.
     */
    private Fragment createSidebarFormFragment(String tableName, String primaryKeyValue, String primaryKeyFieldName, int id) {
        return UIManager.getInstance().createSidebarFormFragment(tableName, primaryKeyValue, primaryKeyFieldName, id);
    }


    /**
     * A second tap while the picker is showing does nothing. The popup is 240 dp square and is
     * centred under the button by a negative x offset. Example: at density 2 it is 480 px wide,
     * and an 80 px button gives an offset of -(480 - 80) / 2 = -200.
     */
    private void openChildTableListView(View view) {
        MZLog.MZStabilityLog("");
        if (childPopupWindow != null && childPopupWindow.isShowing()) {
            return;
        }
        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        View menuView = createChildWindowView(context);

        int px = (int) (240 * density);
        int offset = -((px - view.getWidth()) / 2);
        childPopupWindow = new PopupWindow(menuView, px, px, true);
        // A transparent background together with an outside-touchable, focusable window lets a tap
        // outside the popup dismiss it.
        childPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        childPopupWindow.setOutsideTouchable(true);//外部响应
        childPopupWindow.setTouchable(true);
        childPopupWindow.showAsDropDown(view, offset, 0);
    }

    /**
     * Uses the same centring as the child picker, with a size of 240 by 160 dp. Each call builds a
     * fresh menu from the current tool list and stores it in popupWindow.
     */
    private void openTools(View v) {
        MZLog.MZStabilityLog("");
        Context context = v.getContext();
        // 密度
        float density = context.getResources().getDisplayMetrics().density;

        View menuView = createPopupWindowView(context);

        int px = (int) (240 * density);
        int offset = -((px - v.getWidth()) / 2);
        popupWindow = new PopupWindow(menuView, px, (int) (160 * density), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);//外部响应
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(v, offset, 0);
    }

    /**
     * Looks up the relation named parentTableId-childTableId and reads the link value from
     * dataRow. It then clears deeper columns, trims the parent stack to the entries above this
     * table, and pushes this record. Relation type "0" shows one child record as a form, and type
     * "1" shows a list of child rows.
     */
    public void openChildTable(Table relTable) {
        MZLog.MZStabilityLog("");
        Table table = DataManager.getInstance().getTableByName(tableName);
        TableRelation tableRelation = DataManager.getInstance().getRelationByRelationName(table.getTableId() + "-" + relTable.getTableId());
        //关闭子表选择框
        if (childPopupWindow != null && childPopupWindow.isShowing()) {
            childPopupWindow.dismiss();
        }

        //目前仅支持0：一对一（唯一）、1：一对多两种制空方式。暂未增加多对多方式
        String relationParameterValue = tableRelation.getRelationParameterValue(dataRow);
        // An empty link value stops here with an alert naming the relation's A field, before any
        // fragment or stack change is made.
        if (TextUtils.isEmpty(relationParameterValue)) {
            AlertDialogs.getInstance();
            AlertDialogs.showAlertDialog(getContext(), getResources().getString(R.string.app_name),
                    "主子表关联字段[" + tableRelation.getRelationParameterA() + "]的值为空,无法打开子表");
            return;
        }

        List<ParentTableBean> temp = new ArrayList<ParentTableBean>();
        //找到子表详细信息界面
        Fragment sidechildFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment sidethirdFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);

        // Same clearing rule as backEvent: from the main column the child and third columns are
        // emptied, and from the child column only the third.
        if (formViewId == R.id.fl_layout_sidebar_form) {
            if (sidechildFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(sidechildFragment).commitAllowingStateLoss();
            }
            if (sidethirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(sidethirdFragment).commitAllowingStateLoss();
            }
        } else if (formViewId == R.id.fl_layout_sidebar_form_child) {

            if (sidethirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(sidethirdFragment).commitAllowingStateLoss();
            }
        }
        /**
         * 1、循环遍历表名集合找到当前表的名字，如果表名不一致则则记录到新的子表内表名集合中，
         * 2、当找到表名一致的，则返回，
         * 3、然后清空表名缓存，
         * 4、再将子表内表名缓存添加进表名缓存。
         */
        for (ParentTableBean bean : activity.getParentTableBeans()) {
            // Same trim as in backEvent. Example: with [A, B] and this table B, the stack becomes
            // [A] before this record is pushed.
            if (bean.getParentTableName().equals(tableName)) {
                break;
            }
            temp.add(bean);
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(temp);

        //关闭输入模板界面
        InputTemplate.closeLastPanel();
        //目前仅支持0：一对一（唯一）、1：一对多两种制空方式。暂未增加多对多方式
        if (tableRelation.getRelationType().equals("0")) {
            //添加父表的属性值
            activity.getParentTableBeans().add(new ParentTableBean(primaryKeyFieldName, primaryKeyValue, tableName, 0));
            // 如果relationTable表中没有数据，默认添加一条记录。
            String tempString = tableRelation.getRelationParameterB();
            // Field B holds the child's key fields and the link value holds their values,
            // comma-separated in the same order. The where clause is built the way getQueryFilter
            // builds it. Example: B "P1,P2" with value "x,y" gives P1='x' and P2='y'.
            String[] fieldName = tempString.split(",");
            String[] fieldValue = relationParameterValue.split(",");
            String where = "";
            for (int i = 0; i < fieldName.length; i++) {
                if (i == fieldName.length - 1) {
                    where += fieldName[i] + "=" + "'" + fieldValue[i].replace("'", "''") + "'";
                } else {
                    where += fieldName[i] + "=" + "'" + fieldValue[i].replace("'", "''") + "'" + " " + "and" + " ";
                }
            }
            RecordSet recordSet = relTable.Query("*", where);
            // When no child row matches, a new one is made so that the one-to-one form has a
            // record to show. It gets a random UUID only if the table has an mzguid column, and it
            // gets the link values in its key fields. Attribute fill runs before calculated fill.
            if (recordSet == null || recordSet.size() == 0) {
                // 自动添加一条数据
                DataRow newDataRow = new DataRow(relTable.getTableName());
                StructField sf = relTable.getStructField("mzguid");
                if (sf != null) {
                    newDataRow.setValue("mzguid", UUID.randomUUID().toString());
                }

                for (int i = 0; i < fieldName.length; i++) {
                    newDataRow.setValue(fieldName[i], fieldValue[i]);
                }
                List<DataRow> list = new ArrayList<>();
                list.add(newDataRow);
                MapControl mapView = MapzoneApplication.getInstance().getMainMapControl();
                autoFillAttributeBiz.autoFill(mapView, relTable, list);
                autoFillAttributeCalcBiz.autoFillCal(mapView, relTable, list);

                // list.get(0) is newDataRow. It is saved only after both autofill passes, so their
                // values are stored with it.
                list.get(0).save();
            }

            // Placement for type "0": from the main column with exactly two stack entries after
            // the push, the child opens in the child column. From the main column otherwise, this
            // form is removed and the child takes the main column. From the child or third column
            // it opens in the third column. The child's key field is relation field B and its key
            // value is the link value.
            if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 2) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_layout_sidebar_form_child,
                                createSidebarFormFragment(relTable.getTableName(), relationParameterValue, tableRelation.getRelationParameterB(), R.id.fl_layout_sidebar_form_child)).commit();

            } else if (formViewId == R.id.fl_layout_sidebar_form) {
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_layout_sidebar_form,
                                createSidebarFormFragment(relTable.getTableName(), relationParameterValue,
                                        tableRelation.getRelationParameterB(), R.id.fl_layout_sidebar_form)).commit();
            } else {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_layout_sidebar_form_third, createSidebarFormFragment(relTable.getTableName(), relationParameterValue, tableRelation.getRelationParameterB(),
                                R.id.fl_layout_sidebar_form_third)).commit();
            }
        } else if (tableRelation.getRelationType().equals("1")) {
            //添加父表的属性值
            activity.getParentTableBeans().add(new ParentTableBean(primaryKeyFieldName, primaryKeyValue, tableName, 1));
            //打开分页列表显示信息
            InputTemplate.closeLastPanel();
            // Placement for type "1": from the main column with only this record on the stack, the
            // list replaces this form in the main column. From the main column otherwise, it opens
            // in the child column. From any other column, this form is removed and the list takes
            // the child column.
            if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 1) {
                SidebarChildListFragment childListFragment = SidebarChildListFragment.createInstance(relTable.getTableName(),
                        tableRelation.getRelationParameterB(), relationParameterValue, R.id.fl_layout_sidebar_form);
                //移除已显示的当前fragment信息
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, childListFragment).commit();
            } else if (formViewId == R.id.fl_layout_sidebar_form) {
                SidebarChildListFragment childListFragment = SidebarChildListFragment.createInstance(relTable.getTableName(),
                        tableRelation.getRelationParameterB(), relationParameterValue, R.id.fl_layout_sidebar_form_child);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, childListFragment).commit();
            } else {
                SidebarChildListFragment childListFragment = SidebarChildListFragment.createInstance(relTable.getTableName(),
                        tableRelation.getRelationParameterB(), relationParameterValue, R.id.fl_layout_sidebar_form_child);
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, childListFragment).commit();
            }
        }
    }

    /**
     * Lists relationTables. Picking an entry calls openChildTable with that Table, which also
     * dismisses this picker.
     */
    private View createChildWindowView(Context context) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.popup_tool_layout_sidebar_child, null, false);
        final ListView recyclerView = (ListView) view.findViewById(R.id.gl_tool_sidebar_listview);
        PropertyChildAdapter adapter = new PropertyChildAdapter(context, relationTables);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter1 = parent.getAdapter();
                Table item = (Table) adapter1.getItem(position);
                openChildTable(item);
            }
        });
        return view;
    }

    /**
     * Only tools from index 3 onward are listed, because initToolView shows the first three as
     * buttons. The fallback list is built in the same order here so that the indexes line up.
     * Example: with five tools, the fourth and fifth appear in this grid.
     */
    private View createPopupWindowView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_tool_layout_sidebar_form, null, false);
        final GridView gridView = (GridView) view.findViewById(R.id.gl_tool_sidebar_form);
        Table table = DataManager.getInstance().getTable(tableName);
        // Tools configured on the table take priority. The DetailSettings flags below apply only
        // when none are configured.
        List<String> tableTools = table.getStructInfo().getTableTools();
        if (tableTools == null || tableTools.size() == 0) {
            tableTools = new ArrayList<>();
            if (APPConfiguration.DetailSettings.isShowCamera) {
                tableTools.add("拍照");
            }

            if (APPConfiguration.DetailSettings.isShowPhotos) {
                tableTools.add("浏览照片");
            }
            if (APPConfiguration.DetailSettings.isShowDataCheck) {
                tableTools.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
                tableTools.add("获取面积");
            }
            if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
                tableTools.add("获取坐标");
            }
            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
                tableTools.add("自动填写");
            }
        }
        final List<DetailsMenusBean> menus = new ArrayList<>();

        // 前三个工具已显示在工具栏上
        for (int i = 3; i < tableTools.size(); i++) {
            menus.add(new DetailsMenusBean(1, tableTools.get(i),
                    initDetailsImg(tableTools.get(i))));
        }
        PropertyToolAdapter adapter = new PropertyToolAdapter(context, menus);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter1 = parent.getAdapter();
                DetailsMenusBean item = (DetailsMenusBean) adapter1.getItem(position);
                // Entries that report isEmpty are ignored, and the menu stays open.
                if (item.isEmpty()) {
                    return;
                }
                toolListener(item.getMenuName());// 工具名称
                popupWindow.dismiss();
            }
        });

        return view;

    }

    /**
     * When the table has no registered fields, an alert is shown and no tool button is set up.
     * Tools come from the table's configuration, or else from the enabled DetailSettings flags in
     * a fixed order.
     */
    protected void initToolView(View view) {
        Table table = DataManager.getInstance().getTable(tableName);
        ArrayList<StructField> fields = table.getStructFields();
        if (fields == null || fields.isEmpty()) {
            AlertDialogs.showAlertDialog(getActivity(), "加载表单失败，" + table.toString() + " 没有注册字段");
            return;
        }
        List<String> tableTools = table.getStructInfo().getTableTools();
        if (tableTools == null || tableTools.size() == 0) {
            tableTools = new ArrayList<>();
            if (APPConfiguration.DetailSettings.isShowCamera) {
                tableTools.add("拍照");
            }

            if (APPConfiguration.DetailSettings.isShowPhotos) {
                tableTools.add("浏览照片");
            }
            if (APPConfiguration.DetailSettings.isShowDataCheck) {
                tableTools.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
                tableTools.add("获取面积");
            }
            if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
                tableTools.add("获取坐标");
            }
            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
                tableTools.add("自动填写");
            }
        }
        toolsView[0][0] = view.findViewById(R.id.fl_button_tools_sidebar_form_one);
        toolsView[0][1] = view.findViewById(R.id.fl_button_tools_sidebar_form_one_img);
        toolsView[0][2] = view.findViewById(R.id.fl_button_tools_sidebar_form_one_text);

        toolsView[1][0] = view.findViewById(R.id.fl_button_tools_sidebar_form_two);
        toolsView[1][1] = view.findViewById(R.id.fl_button_tools_sidebar_form_two_img);
        toolsView[1][2] = view.findViewById(R.id.fl_button_tools_sidebar_form_two_text);


        toolsView[2][0] = view.findViewById(R.id.fl_button_tools_sidebar_form_three);
        toolsView[2][1] = view.findViewById(R.id.fl_button_tools_sidebar_form_three_img);
        toolsView[2][2] = view.findViewById(R.id.fl_button_tools_sidebar_form_three_text);

        // The listener receives the tool list and the slot views before they are filled.
        // initChildView runs after this hook and hides the three slot containers and the more
        // button again, then the loop shows the first count slots.
        ISideFormListen sideFormListen = BusinessManager.getInstance().getSideFormListen(tableName);
        if (sideFormListen != null) {
            sideFormListen.beforeInitMenu(tableName, tableTools, toolsView);
        }

        // count is the smaller of 3 and the number of tools. Example: two tools fill slots 0 and 1
        // and leave the third slot hidden.
        int count = 3;
        if (tableTools.size() < 3) {
            count = tableTools.size();
        }

        initChildView(tableTools);

        for (int i = 0; i < count; i++) {
            String toolsName = tableTools.get(i);
            toolsView[i][0].setVisibility(View.VISIBLE);
            // The tool name is stored as the tag so that toolViewListener can route the click by
            // name.
            toolsView[i][0].setTag(toolsName);
            toolsView[i][0].setOnClickListener(toolViewListener);
            toolsView[i][1].setVisibility(View.VISIBLE);
            toolsView[i][2].setVisibility(View.VISIBLE);

            // These casts need slot column 2 to be a TextView and column 1 to be an ImageView in
            // the layout.
            TextView childView = (TextView) toolsView[i][2];
            childView.setText(toolsName);
            initToolImg((ImageView) toolsView[i][1], toolsName);
        }

        // The more button appears only when there are more than three tools. It opens the popup
        // built from index 3 onward.
        if (tableTools.size() > count) {
            View moreView = view.findViewById(R.id.fl_button_tools_sidebar_form_more);
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(viewListen);
        }
    }

    /**
     * Hides every tool slot and the more button, so a later refresh with fewer tools leaves none
     * of the earlier buttons visible.
     */
    private void initChildView(List<String> tableTools) {
        parentView.findViewById(R.id.fl_button_tools_sidebar_form_one).setVisibility(View.GONE);
        parentView.findViewById(R.id.fl_button_tools_sidebar_form_two).setVisibility(View.GONE);
        parentView.findViewById(R.id.fl_button_tools_sidebar_form_three).setVisibility(View.GONE);
        parentView.findViewById(R.id.fl_button_tools_sidebar_form_more).setVisibility(View.GONE);
    }

    /**
     * A tool name outside the six known ones keeps whatever image the layout gave the view.
     */
    private void initToolImg(ImageView toolsView, String toolsName) {
        switch (toolsName) {
            case "拍照":
                toolsView.setImageResource(R.drawable.ic_picture_pressed_a);
                break;
            case "浏览照片":
                toolsView.setImageResource(R.drawable.ic_showphoto_pressed);
                break;
            case "数据检查":
                toolsView.setImageResource(R.drawable.ic_data_check_normal);
                break;
            case "获取面积":
                toolsView.setImageResource(R.drawable.ic_gain_arealength_normal);
                break;
            case "获取坐标":
                toolsView.setImageResource(R.drawable.ic_get_coordinate_normal);
                break;
            case "自动填写":
                toolsView.setImageResource(R.drawable.ic_field_pressed);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the tool name from the tag that initToolView set and routes it through the same path
     * as the popup menu.
     */
    private MzOnClickListener toolViewListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            String toolName = (String) v.getTag();
            toolListener(toolName);
        }
    };

    /**
     * A listener returning true from onMenuListen handles the tool itself. Otherwise the name is
     * matched against the six built-in tools, and any other name does nothing.
     */
    private void toolListener(String toolsName) {
        ISideFormListen sideFormListen = BusinessManager.getInstance().getSideFormListen(tableName);
        if (sideFormListen != null) {
            boolean ishandled = sideFormListen.onMenuListen(getActivity(), tableName, toolsName);
            if (ishandled) {
                return;
            }
        }
        switch (toolsName) {
            case "拍照":
                takePhoto();
                break;
            case "浏览照片":
                // With the new photo wall off, an already open wall (PHOTOWALLISOPEN set) only
                // gets a message, and otherwise this record's pictures are browsed. With it on,
                // the record id and table are written to MapzoneConfig under the photo wall keys
                // with type ONLY before the wall starts.
                if (!MapzoneApplication.getInstance().getIsOpenNewPhotoW()) {
                    if (MapzoneConfig.getInstance().getBoolean("PHOTOWALLISOPEN", false)) {
                        AlertDialogs.showCustomViewDialog(getActivity(), "照片墙已经打开。");
                    } else {
                        new TryRunMethod(getActivity()) {
                            @Override
                            public void run_try(Context context) throws Exception {
                                this.setActionInfo("浏览照片");
                                ToolBoxHelper.browsePictures(getActivity(), tableName, getAdjunctMzguid());
                            }
                        };
                    }

                } else {
                    MapzoneConfig.getInstance().putString("mzguid_by_show_photowall", getAdjunctMzguid());
                    MapzoneConfig.getInstance().putString("tablename_by_show_photowall", tableName);
                    MapzoneConfig.getInstance().putString("PHOTOWALLTYPE", "ONLY");
                    ToolBoxHelper.startShowPhotoWall(activity);
                }

                break;
            case "数据检查":
                new TryRunMethod(getActivity()) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        this.setActionInfo("数据检查");
                        // The check runs against this record only, using the same key filter as
                        // the form load.
                        String filter = getQueryFilter();
                        DetailsActivity.doDataCheck(getActivity(), tableName, filter);
                    }

                };

                break;
            case "获取面积":
                new TryRunMethod(getActivity()) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        this.setActionInfo("获取面积");
                        DetailsActivity.getAreaAndLength(formView, tableName);
                    }
                };

                break;
            case "获取坐标":
                new TryRunMethod(getActivity()) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        this.setActionInfo("获取坐标");
                        DetailsActivity.showCoordinateInfo(formView, tableName, getQueryFilter());
                    }
                };

                break;
            case "自动填写":
                new TryRunMethod(getActivity()) {
                    @Override
                    public void run_try(Context context) throws Exception {
                        this.setActionInfo("自动填写");
                        DetailsActivity.updateAutoFillFieldsInfo(formView, tableName);
                    }
                };

                break;
        }
    }

    /**
     * Attaches the picture to the id from getAdjunctMzguid, which is mzguid or the key value, and
     * passes the loaded dataRow.
     */
    public void takePhoto() {
        new TryRunMethod(getActivity()) {
            @Override
            public void run_try(Context context) throws Exception {
                this.setActionInfo("拍照");
                ToolBoxHelper.takePicture(getActivity(), getAdjunctMzguid(), tableName, dataRow);
            }
        };
    }

    /**
     * Maps names the same way as initToolImg but returns the drawable id. Unknown names get a
     * generic tool icon.
     */
    private int initDetailsImg(String itemStr) {
        switch (itemStr) {
            case "拍照":
                return R.drawable.ic_picture_pressed_a;
            case "浏览照片":
                return R.drawable.ic_showphoto_pressed;
            case "数据检查":
                return R.drawable.ic_data_check_normal;
            case "获取面积":
                return R.drawable.ic_gain_arealength_normal;
            case "获取坐标":
                return R.drawable.ic_get_coordinate_normal;
            case "自动填写":
                return R.drawable.ic_field_pressed;
        }
        return R.drawable.ic_property_tool_button_pressed;
    }

    /**
     * Reuses the existing form, since form is not cleared, reloads the same record, then redraws
     * the cell values and states.
     */
    public void refreshData() {
        loadViewAndData(formView);
        formView.refreshValueCellStateAndValue();
    }

    /**
     * 刷新数据和显示，表名变化时重新创建表单控件
     *
     * @param tableName
     * @param primaryKeyValue
     */
    public void refresh(String tableName, String primaryKeyValue) {
        // A different table name clears form, so loadViewAndData builds a new one and all widgets
        // are recreated; the same table only redraws values. A null key keeps the old key and the
        // old title text. The tool bar is rebuilt in both cases.
        boolean bNewTable = false;
        if (!tableName.equals(this.tableName)) {
            bNewTable = true;
            form = null;
        }
        setTableName(tableName);
        if (primaryKeyValue != null) {
            tvTitle.setText(title);
            setPrimaryKeyValue(primaryKeyValue);
        }

        loadViewAndData(formView);
        if (bNewTable == true) {
            formView.createAllWidgets();
        } else {
            formView.refreshValueCellStateAndValue();
        }
        if (parentView != null) {
            initToolView(parentView);
        }
    }

    /**
     * Handed to the cell-change listener so it can ask the view to redraw all cells, or, when
     * given a name, to call refreshValueCell with this table and that name.
     */
    private IFormViewRefresh formViewRefresh = new IFormViewRefresh() {

        @Override
        public void refresh() {
            // 刷新视图
            formView.refreshValueCellStateAndValue();
        }

        @Override
        public void refresh(String tbname) {
            formView.refreshValueCell(tableName, tbname);
        }
    };

    /**
     * Only the two change callbacks do any work. The others are empty, and beforeCellChanged and
     * onClickShowDialogToNC return false.
     */
    private IUniFormViewListener formViewListener = new IUniFormViewListener() {

        // Runs the subclass hook first. When this form has a parent on the stack, it then passes
        // the field and value to refreshFormList, and after that it tells the table's change
        // listener. A true return makes the view re-apply cell values. The cell is cast to
        // UniValueCell.
        @Override
        public void afterCellChanged(final UniCell cell, String newvalue) {
            new TryRunMethod(getContext()) {
                @Override
                public void run_try(Context context) throws Exception {
                    onAfterChanged(cell, newvalue);
                    UniValueCell valueCell = (UniValueCell) cell;
                    String tbName = valueCell.getField();
                    if (activity.getParentTableBeans().size() > 0) {
                        refreshFormList(valueCell.getField(), newvalue);
                    }

                    if (formCellValueChangeListen != null) {
                        DataRow datarow = getDataRow();
                        if (formCellValueChangeListen.afterCellChanged(getActivity(), tbName, newvalue, datarow, formViewRefresh)) {
                            // 通过视图重新刷新，使能控制起作用
                            formView.invalidateCellValues();
                        }
                    }
                }
            };
        }


        @Override
        public void openFragment(Uni_BaseFragment fragment) {

        }

        @Override
        public void openPanel(Uni_BasePanel panel) {

        }

        @Override
        public void onClickUnEditableCell(UniValueCell cell) {
        }

        @Override
        public boolean beforeCellChanged(UniValueCell cell) {
            return false;
        }

        // Returns the listener's beforeCellChanged answer, or false when no change listener is
        // registered for this table. The array carries the answer out of run_try.
        @Override
        public boolean onCellChanging(final UniValueCell cell, String newvalue) {
            final boolean[] bret = {false};
            new TryRunMethod(getContext()) {
                @Override
                public void run_try(Context context) throws Exception {
                    this.setActionInfo("");
                    if (formCellValueChangeListen != null) {
                        DataRow datarow = getDataRow();
                        String tbName = cell.getField();
                        bret[0] = formCellValueChangeListen.beforeCellChanged(getActivity(), tbName, newvalue, datarow, formViewRefresh);
                    }
                }
            };

            return bret[0];
        }

        @Override
        public void onPreDrawCell(UniCell cell, View view) {
        }

        @Override
        public void onclickLabelCell(UniLabelCell cell, View view) {
        }

        @Override
        public boolean onClickShowDialogToNC(UniValueCell cell) {
            return false;
        }
    };

    /**
     * 是在其他表修改值，需要更新当前表时使用的接口
     */

    protected void refreshFormList(String fieldKey, String value) {
        // A child-column form updates the main column, and a third-column form updates the child
        // column, only when that fragment is a SidebarChildListFragment. A main-column form
        // updates nothing.
        Fragment fragment = null;

        if (formViewId == R.id.fl_layout_sidebar_form_child) {
            fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
        } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
            fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        }

        if (fragment != null) {
            if (fragment instanceof SidebarChildListFragment) {
                SidebarChildListFragment fragment1 = (SidebarChildListFragment) fragment;
                fragment1.refreshListByfield(fieldKey, value);
            }
        }
    }

    /**
     * Empty hook for subclasses, called first on every cell change before any listener.
     */
    protected void onAfterChanged(UniCell cell, String newvalue) {
    }

    /**
     * Undoes onCreateView_try: it resets showType to 1, closes the last input panel and leaves the
     * application stack. It then notifies the table's listener through afterClose, and the base
     * class runs last.
     */
    @Override
    public void onDestroy_try() throws Exception {
        MainActivity.showType = "1";
        InputTemplate.closeLastPanel();
        MapzoneApplication.getInstance().removeStack(this);
        ISideFormListen sideFormListen = BusinessManager.getInstance().getSideFormListen(tableName);
        if (sideFormListen != null) {
            sideFormListen.afterClose(getActivity(), tableName);
        }
        super.onDestroy_try();
    }
}
