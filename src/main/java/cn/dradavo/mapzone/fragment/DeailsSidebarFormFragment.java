/*
 * Shows one record of a table as an editable side-panel form inside DetailsActivity, with a title,
 * a back button, an optional child-table button and a tool strip. Setup runs createInstance and
 * the setters, then onCreateView_try, initView and loadViewAndData, which fetch or build the form
 * layout, load the row matched by getQueryFilter and decide child-table visibility from the
 * table's sub-relations. Three frame containers (sidebar form, child, third) act as levels, and
 * formViewId records which one hosts this instance; it decides which sibling fragments are removed
 * and where a child table opens. The activity's ParentTableBeans list works as a stack of the
 * parent records above the open level and is cut back to this table on back and on opening a
 * child. Cell edits go through an optional per-table value-change listener, and tool clicks
 * through an optional per-table side-form listener, before any built-in handling.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DetailsActivity;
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
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class DeailsSidebarFormFragment extends MzTryFragment {

    /**
     * Default key field. setTableName replaces it with the table's auto-increment field when the
     * table is registered, and the four-argument createInstance then overrides that. It may hold a
     * comma-separated list of fields, which getQueryFilter pairs by position with primaryKeyValue.
     */
    private String primaryKeyFieldName = "PK_UID";
    protected String tableName;

    /**
     * 图形要素的主键值
     */
    private String primaryKeyValue;
    /**
     * Overflow tool popup created by openTools; its item listener dismisses it after running the
     * tool.
     */
    private TextView tvTitle;
    private PopupWindow popupWindow;
    /**
     * Child-table menu popup. openChildTableListView checks it so a second menu is not opened
     * while one is showing, and openChildTable dismisses it.
     */
    private PopupWindow childPopupWindow;

    /**
     * Form view taken from the layout's ScrollFormView; the first row of its form for tableName is
     * the row being edited.
     */
    protected UniFormView formView;
    private String title;
    /**
     * Sub-relation tables of this table, filled in loadViewAndData. When it holds one table,
     * clickChildListTable opens that table directly; otherwise it backs the popup list.
     */
    private ArrayList<Table> relationTables;
    protected TextView childNameView;
    protected View childTableView;
    protected UniForm form;
    /**
     * Cast from getActivity in onCreateView_try, so this fragment must be hosted by a
     * DetailsActivity.
     */
    private DetailsActivity activity;

    /**
     * First loaded row of tableName; openChildTable reads relation values from it, and takePhoto
     * passes it on.
     */
    private DataRow dataRow;
    private String mzguid;
    /**
     * Id of the container hosting this fragment: the sidebar form, child or third layout. It
     * selects keyboard layout, panel parent, which siblings are removed and where child tables
     * open.
     */
    private int formViewId;
    private AutoFillAttributeBiz autoFillAttributeBiz;
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;
    /**
     * Three tool-strip slots, each holding [clickable container, image, text] views, filled in
     * initToolView.
     */
    private View[][] toolsView = new View[3][3];
    /**
     * Per-table value-change listener looked up by table id in loadViewAndData; while it is null,
     * cell edits are neither vetoed nor post-processed.
     */
    private IFormCellValueChangeListen formCellValueChangeListen;
    private MzOnClickListener viewListen;


    public DeailsSidebarFormFragment() {
        // Shared click handler for the toolbar buttons, dispatched by view id.
        viewListen = new MzOnClickListener() {

            @Override
            public void onClick_try(View v) throws Exception {
                int id = v.getId();
                if (id == R.id.fl_button_full_screen_sidebar_form) {
                    fullScreen();
                } else if (id == R.id.fl_button_back_sidebar_form) {
                    back();
                } else if (id == R.id.fl_button_child_table_sidebar_form) {
                    clickChildListTable(v);
                } else if (id == R.id.fl_button_tools_sidebar_form_more) {
                    // An application-wide child-table listener gets the first chance at the "more"
                    // button; a true result consumes the click and the built-in popup is not
                    // shown.
                    ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                    if (childTableListen != null
                            && childTableListen.openTableTools(activity, tableName, mzguid)) return;
                    openTools(v);
                }

            }
        };
    }

    /**
     * Offers the click to the application-wide listener first, passing the currently edited row
     * and the table's sub-relations. If that listener is absent or declines, a single child table
     * opens directly and several show a popup list.
     */
    protected void clickChildListTable(View v) {
        ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
        if (childTableListen != null
                && childTableListen.openChildTable(activity, tableName, formView.getForm().getDataRow(tableName, 0), DataManager.getInstance().getSubRelations(tableName)))
            return;

        if (relationTables.size() == 1) {
            // 当前表只有一个子表,改为直接打开子表,而不是弹出菜单
            this.openChildTable(relationTables.get(0));
        } else {
            openChildTableListView(v);
        }
    }

    /**
     * 刷新单列表。
     *
     * @param fieldName
     * @param fieldValue
     */
    protected void refreshFormList(String fieldName, String fieldValue) {
        // Finds the list fragment one level to the left: a form in the child container updates the
        // list in the sidebar container, and a form in the third container updates the list in the
        // child container. A form in the sidebar container has no list to its left, and nothing
        // happens.
        Fragment listFragment = null;
        if (formViewId == R.id.fl_layout_sidebar_form_child) {
            listFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
        } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
            listFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        }
        // Only a DeailsSidebarChildListFragment is refreshed with the edited field and value; any
        // other fragment type in that container is left alone.
        if (listFragment != null && listFragment instanceof DeailsSidebarChildListFragment) {
            DeailsSidebarChildListFragment deailsSidebarChildListFragment = (DeailsSidebarChildListFragment) listFragment;
            deailsSidebarChildListFragment.refreshListByfield(fieldName, fieldValue);
        }

    }

    /**
     * 全屏按钮
     *
     */
    private void fullScreen() {
        // Reopens the same record in a new DetailsActivity, passing table name, key value and key
        // field name as extras.
        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tableName", tableName);
        bundle.putString("PRIMARY_KEY", primaryKeyValue);
        bundle.putString("PRIMARY_NAME", primaryKeyFieldName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 返回按钮
     */
    private void back() {

        // A registered side-form listener can veto closing by returning true from beforeClose.
        ISideFormListen baseFormListen = BusinessManager.getInstance().getSideFormListen(this.tableName);
        if (baseFormListen != null) {
            if (baseFormListen.beforeClose(this.getActivity(), this.tableName)) {
                return;
            }
        }
        backEvent();
    }

    /**
     * 返回事件
     */
    public void backEvent() {
        // Removes the containers to the right of this one, cuts the parent stack back to the
        // entries before this table, closes any open input panel, and finally removes this
        // fragment.
        List<ParentTableBean> list = new ArrayList<ParentTableBean>();
        Fragment childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thridFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (formViewId == R.id.fl_layout_sidebar_form) {
            // 侧边栏
            if (childFragment != null)
                activity.getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
            if (thridFragment != null)
                activity.getSupportFragmentManager().beginTransaction().remove(thridFragment).commitAllowingStateLoss();
        } else if (formViewId == R.id.fl_layout_sidebar_form_child) {
            if (thridFragment != null)
                activity.getSupportFragmentManager().beginTransaction().remove(thridFragment).commitAllowingStateLoss();
        }
        // Keeps the entries before the first one whose parent table is this table. Example: stack
        // [A, B, C] with this table B leaves [A]; if no entry matches, the whole stack is kept.
        for (ParentTableBean item : activity.getParentTableBeans()) {
            if (item.getParentTableName().equals(this.tableName)) {
                break;
            }
            list.add(item);
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(list);
        InputTemplate.closeLastPanel();

        // commitAllowingStateLoss lets the removal go through even if the activity state has
        // already been saved.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

    }

    /**
     * 点击打开子表工具按钮
     *
     */
    private void openChildTableListView(View v) {
        // Ignores the click while the child menu is already showing.
        if (childPopupWindow != null && childPopupWindow.isShowing()) {
            return;
        }
        Context context = v.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        View popView = createChildWindowView(context);
        // Popup is 240dp wide, and xOffset centres it under the anchor. Example: density 2 gives
        // 480px; with an 80px button the offset is -(480-80)/2 = -200.
        int width = (int) (density * 240);
        int xOffset = -((width - v.getWidth()) / 2);
        // Square popup (240dp each way) that takes focus. The transparent background drawable is
        // set so that touches outside can dismiss it.
        childPopupWindow = new PopupWindow(popView, width, width, true);
        childPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置点击其他地方自动消失
        childPopupWindow.setOutsideTouchable(true);
        childPopupWindow.setTouchable(true);
        childPopupWindow.showAsDropDown(v, xOffset, 0);
    }

    /**
     * 点击打开工具按钮
     *
     */
    private void openTools(View v) {
        Context context = v.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        View popView = createPopupWindowView(context);
        int width = (int) (density * 240);
        int xOffset = -((width - v.getWidth()) / 2);
        // Tool popup is 240dp wide and 160dp tall, centred under the anchor the same way as the
        // child menu.
        popupWindow = new PopupWindow(popView, width, (int) (density * 160), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置点击其他地方自动消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(v, xOffset, 0);
    }

    /**
     * Inflates the child menu and lists relationTables; tapping an entry opens that table through
     * openChildTable.
     */
    private View createChildWindowView(Context context) {
        View toolsView = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_child, null, false);
        ListView listView = (ListView) toolsView.findViewById(R.id.gl_tool_sidebar_listview);
        PropertyChildAdapter my = new PropertyChildAdapter(context, relationTables);
        listView.setAdapter(my);
        listView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                Table item = (Table) parent.getAdapter().getItem(position);
                openChildTable(item);
            }
        });
        return toolsView;
    }

    /**
     * 打开子表
     *
     * @param item
     */
    protected void openChildTable(Table item) {
        // Relations are looked up by the name "<mainTableId>-<childTableId>". Example: ids 12 and
        // 34 give "12-34".
        Table mainTable = DataManager.getInstance().getTableByName(tableName);
        TableRelation relation = DataManager.getInstance()
                .getRelationByRelationName(mainTable.getTableId() + "-" + item.getTableId());
        if (childPopupWindow != null && childPopupWindow.isShowing()) {
            childPopupWindow.dismiss();
        }

        // Relation parameter values read from the loaded row, possibly comma-separated. If they
        // are empty, an alert is shown and the method returns before any fragment or stack change.
        String relValue = relation.getRelationParameterValue(dataRow);
        if (TextUtils.isEmpty(relValue)) {
            AlertDialogs.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.app_name),
                    "主子表关联字段[" + relation.getRelationParameterA() + "]的值为空,无法打开子表");
            return;
        }

        // Same clean-up as backEvent: drop the containers to the right of this level and cut the
        // parent stack back to the entries above this table.
        List<ParentTableBean> list = new ArrayList<ParentTableBean>();
        Fragment childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thridFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (formViewId == R.id.fl_layout_sidebar_form) {
            if (childFragment != null)
                activity.getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
            if (thridFragment != null)
                activity.getSupportFragmentManager().beginTransaction().remove(thridFragment).commitAllowingStateLoss();
        } else if (formViewId == R.id.fl_layout_sidebar_form_child) {
            if (thridFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thridFragment).commitAllowingStateLoss();
            }
        }
        for (ParentTableBean bean : activity.getParentTableBeans()) {
            if (bean.getParentTableName().equals(this.tableName)) {
                break;
            }
            list.add(bean);
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(list);

        InputTemplate.closeLastPanel();

        // Relation type "0" opens a single child record as a form; type "1" opens a list of child
        // records.
        if (relation.getRelationType().equals("0")) {
            // Pushes this record onto the parent stack, marked with relation type 0.
            activity.getParentTableBeans()
                    .add(new ParentTableBean(this.primaryKeyFieldName, this.primaryKeyValue, this.tableName, 0));
            // Builds the child filter by pairing the child fields (parameter B) with the values by
            // position, doubling single quotes. Example: fields "F1,F2" and values "a,b'c" give
            // F1='a' and F2='b''c'.
            String[] fiedls = relation.getRelationParameterB().split(",");
            String[] values = relValue.split(",");
            String filter = "";
            for (int j = 0; j < fiedls.length; j++) {
                if (j == fiedls.length - 1) {
                    filter += fiedls[j] + "='" + values[j].replace("'", "''") + "'";
                } else {
                    filter += fiedls[j] + "='" + values[j].replace("'", "''") + "' and ";
                }
            }

            RecordSet recordSet = item.Query("*", filter);
            // When no child row matches, one is created with a random mzguid (if the table has
            // that field) and the relation fields, auto-filled, then saved. The form opened next
            // then has a row to load.
            if (recordSet == null || recordSet.size() == 0) {
                DataRow newRow = new DataRow(item.getTableName());
                if (item.getStructField("mzguid") != null)
                    newRow.setValue("mzguid", UUID.randomUUID().toString());
                for (int i = 0; i < fiedls.length; i++) {
                    newRow.setValue(fiedls[i], values[i]);
                }
                List<DataRow> newRowToList = new ArrayList<DataRow>();
                newRowToList.add(newRow);

                MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                // Plain auto-fill runs before calculated auto-fill on the new row; both helpers
                // are created in onCreateView_try with type 0.
                autoFillAttributeBiz.autoFill(mapControl, item, newRowToList);
                autoFillAttributeCalcBiz.autoFillCal(mapControl, item, newRowToList);

                newRowToList.get(0).save();
            }

            // The new form uses parameter B as its key field list and relValue as its key values,
            // so its getQueryFilter matches the same child row. In the sidebar with a stack of two
            // after the push, the form goes into the child container. In the sidebar with any
            // other stack size, it replaces this fragment. From the child or third container, it
            // goes into the third container.
            if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 2) {
                activity.getSupportFragmentManager()
                        .beginTransaction().replace(R.id.fl_layout_sidebar_form_child,
                                createDetailsSidebarFormFragment(item.getTableName(), relValue,
                                        relation.getRelationParameterB(), R.id.fl_layout_sidebar_form_child))
                        .commit();
            } else if (formViewId == R.id.fl_layout_sidebar_form) {
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_layout_sidebar_form,
                                createDetailsSidebarFormFragment(item.getTableName(), relValue,
                                        relation.getRelationParameterB(), R.id.fl_layout_sidebar_form))
                        .commit();
            } else {
                activity.getSupportFragmentManager()
                        .beginTransaction().replace(R.id.fl_layout_sidebar_form_third,
                                createDetailsSidebarFormFragment(item.getTableName(), relValue,
                                        relation.getRelationParameterB(), R.id.fl_layout_sidebar_form_third))
                        .commit();
            }

        } else if (relation.getRelationType().equals("1")) {
            // Pushes this record onto the parent stack, marked with relation type 1.
            activity.getParentTableBeans()
                    .add(new ParentTableBean(this.primaryKeyFieldName, this.primaryKeyValue, this.tableName, 1));

            InputTemplate.closeLastPanel();

            // In the sidebar with this record as the only parent, the list replaces this fragment
            // there. In the sidebar otherwise, the list goes into the child container and this
            // form stays. From the child or third container, this fragment is removed and the list
            // goes into the child container.
            if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 1) {

                DeailsSidebarChildListFragment deailsSidebarFormFragment = DeailsSidebarChildListFragment
                        .createInstance(item.getTableName(), relation.getRelationParameterB(), relValue,
                                R.id.fl_layout_sidebar_form);

                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

                activity.getSupportFragmentManager()
                        .beginTransaction().replace(R.id.fl_layout_sidebar_form, deailsSidebarFormFragment)
                        .commit();

            } else if (formViewId == R.id.fl_layout_sidebar_form) {
                DeailsSidebarChildListFragment deailsSidebarFormFragment = DeailsSidebarChildListFragment
                        .createInstance(item.getTableName(), relation.getRelationParameterB(), relValue,
                                R.id.fl_layout_sidebar_form_child);

                activity.getSupportFragmentManager()
                        .beginTransaction().replace(R.id.fl_layout_sidebar_form_child, deailsSidebarFormFragment)
                        .commit();

            } else {
                DeailsSidebarChildListFragment deailsSidebarFormFragment = DeailsSidebarChildListFragment
                        .createInstance(item.getTableName(), relation.getRelationParameterB(), relValue,
                                R.id.fl_layout_sidebar_form_child);

                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

                activity.getSupportFragmentManager()
                        .beginTransaction().replace(R.id.fl_layout_sidebar_form_child, deailsSidebarFormFragment)
                        .commit();
            }
        }
    }

    /**
     * Child form fragments are created through UIManager rather than through createInstance
     * directly.
     */
    private DeailsSidebarFormFragment createDetailsSidebarFormFragment(String tableName, String value,
                                                                       String filed, final int formViewId) {
        return UIManager.getInstance().createDetailsSidebarFormFragment(tableName, value, filed, formViewId);
    }

    /**
     * Builds the overflow grid. The tool names are the table's configured tools, or, when there
     * are none, the built-in names enabled in APPConfiguration.DetailSettings, the same rule
     * initToolView uses.
     */
    private View createPopupWindowView(Context context) {
        View toolsView = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_form, null, false);
        GridView gridView = (GridView) toolsView.findViewById(R.id.gl_tool_sidebar_form);
        List<String> toolsName = DataManager.getInstance().getTable(tableName).getStructInfo().getTableTools();
        if (toolsName == null || toolsName.size() == 0) {
            if (toolsName == null) {
                toolsName = new ArrayList<>();
            }

            if (APPConfiguration.DetailSettings.isShowCamera) {
                toolsName.add("拍照");
            }
            if (APPConfiguration.DetailSettings.isShowPhotos) {
                toolsName.add("浏览照片");
            }
            if (APPConfiguration.DetailSettings.isShowDataCheck) {
                toolsName.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
                toolsName.add("获取面积");
            }
            if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
                toolsName.add("获取坐标");
            }
            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
                toolsName.add("自动填写");
            }
        }

        List<DetailsMenusBean> tools = new ArrayList<>();
        // The first three names are already on the tool strip. Example: five names put indices 3
        // and 4 in the popup.
        for (int i = 3; i < toolsName.size(); i++) {// 前三个已加载到页面上，剩余的加到弹出框
            tools.add(new DetailsMenusBean(1, toolsName.get(i), initDetailsImg(toolsName.get(i))));
        }

        gridView.setAdapter(new PropertyToolAdapter(context, tools));
        gridView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                DetailsMenusBean item = (DetailsMenusBean) parent.getAdapter().getItem(position);
                // Items reporting isEmpty do nothing and leave the popup open.
                if (item.isEmpty()) {
                    return;
                }
                toolListener(item.getMenuName());
                popupWindow.dismiss();
            }
        });
        return toolsView;
    }

    /**
     * setTableName must run first because it resets primaryKeyFieldName. Here the key field stays
     * the table's auto-increment field, or "PK_UID" if the table is unknown.
     */
    public static DeailsSidebarFormFragment createInstance(final String tableName, final String value, final int formViewId) {
        DeailsSidebarFormFragment fragment = new DeailsSidebarFormFragment();
        fragment.setTableName(tableName);
        fragment.setPrimaryKeyValue(value);
        fragment.setFormViewId(formViewId);
        return fragment;
    }

    /**
     * setPrimaryKeyFieldName runs after setTableName, so the given field list (for example a
     * relation's child fields) overrides the auto-increment field.
     */
    public static DeailsSidebarFormFragment createInstance(final String tableName, final String value, final String filed, final int formViewId) {
        DeailsSidebarFormFragment fragment = new DeailsSidebarFormFragment();
        fragment.setTableName(tableName);
        fragment.setPrimaryKeyValue(value);
        fragment.setFormViewId(formViewId);
        fragment.setPrimaryKeyFieldName(filed);
        return fragment;
    }

    /**
     * Title falls back to the raw table name when DataManager has no such table; otherwise it uses
     * the table's toString and the key field becomes its auto-increment field.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
        title = tableName;
        Table table = DataManager.getInstance().getTableByName(this.tableName);
        if (table != null) {
            this.primaryKeyFieldName = table.getAutoIncrementField();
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
     * Registers this fragment on the application stack, which onDestroy_try undoes. The auto-fill
     * helpers are created here, before openChildTable can first run.
     */
    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_form_layout, container, false);
        activity = (DetailsActivity) getActivity();
        initView(view);

        MapzoneApplication.getInstance().addStack(this);

        autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(0);

        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(0);

        MZLog.MZStabilityLog("DeailsSidebarFormFragment，执行侧栏表单");
        return view;
    }

    /**
     * Binds the toolbar and hides the full-screen button. It chooses the panel parent and keyboard
     * layout id from formViewId, loads the form and data, attaches formViewListener, then builds
     * the tool strip.
     */
    private void initView(View toolBar) {
        tvTitle = (TextView) toolBar.findViewById(R.id.tv_title_sidebar_form);
        toolBar.findViewById(R.id.fl_button_full_screen_sidebar_form).setVisibility(View.GONE);
        toolBar.findViewById(R.id.fl_button_back_sidebar_form).setOnClickListener(viewListen);
        childTableView = toolBar.findViewById(R.id.fl_button_child_table_sidebar_form);
        childTableView.setOnClickListener(viewListen);
        childNameView = (TextView) toolBar.findViewById(R.id.fl_button_child_table_name);
        tvTitle.setText(title);

        formView = ((ScrollFormView) toolBar.findViewById(R.id.auto_from_view)).getFormView();


        FrameLayout panelLayout = null;
        // If formViewId matches none of the three containers, a null panel parent is passed and no
        // keyboard layout id is set.
        if (formViewId == R.id.fl_layout_sidebar_form_child) {
            panelLayout = getActivity().findViewById(R.id.fl_layout_sidebar_form_child);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_middle_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form) {
            panelLayout = getActivity().findViewById(R.id.fl_layout_sidebar_form);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_lef_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
            panelLayout = getActivity().findViewById(R.id.fl_layout_sidebar_form_third);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_right_fragmet);
        }
        formView.setPanelParentView(panelLayout);

        loadViewAndData(formView);

        formView.setFormViewListener(formViewListener);

        initToolView(toolBar);
    }

    /**
     * Creates or fetches the layout, loads the row for the key filter, caches the row and its
     * mzguid, and sets child-button visibility.
     */
    protected void loadViewAndData(final UniFormView formView) {

        formView.setContentFitToView(true);

        // Before layout the view width may be 0; getRowWidth then gives 0 fields, clamped to 1 per
        // row.
        form = getUniForm(formView.getWidth());
        // With no form, the method stops early and dataRow, mzguid and relationTables keep their
        // previous values.
        if (form == null) return;

        formView.prepareView(form);

        // 利用 tableName 已经 tableName 的主键，从DataManager中获取数据
        formView.loadData(tableName, getQueryFilter());
        dataRow = form.getDataRow(tableName, 0);
        mzguid = dataRow.getValue("mzguid");

        Table table = DataManager.getInstance().getTable(this.tableName);
        // 判断 子表属性 是否显示右键子表工具条
        relationTables = new ArrayList<Table>();
        String showChildTable = table.getStructInfo().getShowChildTable();
        String tableId = table.getTableId();
        relationTables = DataManager.getInstance().getSubRelationTables(tableId);
        // The child button shows only when the table's showChildTable flag is set to something
        // other than empty or "0" and at least one sub-relation table exists. With exactly one
        // table, the button also shows that table's name.
        if (TextUtils.isEmpty(showChildTable) || showChildTable.equals("0")) {
            childTableView.setVisibility(View.GONE);
        } else {
            if (relationTables.size() > 0) {
                childTableView.setVisibility(View.VISIBLE);
            } else {
                childTableView.setVisibility(View.GONE);
            }
            if (relationTables.size() == 1) {
                childNameView.setText(Utils.getTableShowName(relationTables.get(0)));
            }
        }

        formCellValueChangeListen = MapzoneApplication.getInstance().getFormCellValueChangeListen(tableId);
    }

    /**
     * Joins key fields and values by position with "and", doubling single quotes. Example:
     * "PK_UID" and "7" give PK_UID='7'; "A,B" and "x,o'k" give A='x' and B='o''k'.
     */
    public String getQueryFilter() {
        MZLog.MZStabilityLog("DeailsSidebarFormFragment，执行getQueryFilter primaryKeyFieldName ：" + this.primaryKeyFieldName + " primaryKeyValue: " + this.primaryKeyValue);
        String[] keys = this.primaryKeyFieldName.split(",");
        String[] values = this.primaryKeyValue.split(",");
        String filter = "";
        for (int j = 0; j < keys.length; j++) {
            if (j == keys.length - 1) {
                filter += keys[j] + "='" + values[j].replace("'", "''") + "'";
            } else {
                filter += keys[j] + "='" + values[j].replace("'", "''") + "' and ";
            }
        }
        return filter;
    }

    /**
     * Uses a stored form registered under getFormTableName if one exists. Otherwise it parses one
     * from the table structure, with the field count per row taken from the view width.
     */
    protected UniForm getUniForm(int formWidth) {
        String formTableName = getFormTableName();
        UniForm form = DataManager.getInstance().getForm(formTableName);
        if (form == null) {
            TableFormParser tableFormParser = new TableFormParser();
            tableFormParser.setFieldCountInPerRow(getRowWidth(formWidth));
            form = tableFormParser.ParserFrom(this.tableName);
        }

        return form;
    }

    /**
     * Only onCellChanging and afterCellChanged act; every other callback is a no-op or returns
     * false.
     */
    protected IUniFormViewListener formViewListener = new IUniFormViewListener() {

        @Override
        public void onclickLabelCell(UniLabelCell cell, View view) {
        }

        /**
         *
         * @param value ：在执行DeailsSidebarFormFragment.this.formCellValueChangeListen.beforeCellChanged(..)方法时，用于接收修改后的值
         */
        @Override
        public boolean onCellChanging(UniValueCell valueCell, String value) {

            // Passes the edited row and formViewRefresh so the listener can redraw cells. The
            // listener's return value is passed back unchanged, and the method returns false when
            // no listener is registered.
            if (DeailsSidebarFormFragment.this.formCellValueChangeListen != null) {

                DataRow editingDataRow = DeailsSidebarFormFragment.this.formView.getForm().getDataRow(tableName, 0);
                String fieldName = valueCell.getField();

                return DeailsSidebarFormFragment.this.formCellValueChangeListen.beforeCellChanged(DeailsSidebarFormFragment.this.getActivity(), fieldName, value, editingDataRow, formViewRefresh);
            }

            return false;
        }

        @Override
        public void afterCellChanged(UniCell cell, String value) {
            // Order: subclass hook, then the list to the left, then the per-table listener. The
            // cell is cast to UniValueCell to read its field name.
            DeailsSidebarFormFragment.this.onAfterChanged(cell, value);

            UniValueCell valueCell = (UniValueCell) cell;

            String fieldName = valueCell.getField();

            DeailsSidebarFormFragment.this.refreshFormList(fieldName, value);

            if (DeailsSidebarFormFragment.this.formCellValueChangeListen != null) {

                DataRow editingDataRow = DeailsSidebarFormFragment.this.formView.getForm().getDataRow(tableName, 0);

                boolean isUpdate = DeailsSidebarFormFragment.this.formCellValueChangeListen.afterCellChanged(DeailsSidebarFormFragment.this.getActivity(), fieldName, value, editingDataRow,formViewRefresh);
                // A true result means the listener changed row values, so every cell value is
                // redrawn.
                if (isUpdate) {
                    DeailsSidebarFormFragment.this.formView.invalidateCellValues();
                }
            }
        }

        @Override
        public void onPreDrawCell(UniCell cell, View cellView) {
        }

        @Override
        public void onClickUnEditableCell(UniValueCell cell) {
        }

        @Override
        public boolean beforeCellChanged(UniValueCell valueCell) {
            return false;
        }

        @Override
        public void openPanel(Uni_BasePanel panel) {
        }

        @Override
        public void openFragment(Uni_BaseFragment fragment) {
        }

        @Override
        public boolean onClickShowDialogToNC(UniValueCell valueCell) {
            return false;
        }
    };

    /**
     * Key used for photo attachments: the row's mzguid when non-empty, else the primary key value.
     */
    private String getAdjunctMzguid() {
        return TextUtils.isEmpty(mzguid) ? primaryKeyValue : mzguid;
    }

    protected String getFormTableName() {
        // Stored side forms are looked up under "<tableName>-side"; subclasses can override this
        // to use another form.
        return this.tableName + "-side";
    }

    /**
     * Fits one field per 300dp of form width, with at least one. Example: 1080px at density 3
     * gives 1080/900 = 1; 2000px at density 2 gives 2000/600 = 3.
     */
    private int getRowWidth(int viewWidth) {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int count = viewWidth / (int) (dm.density * 300);// 一个字段宽度 300dp

        return Math.max(1, count);

    }

    /**
     * 刷新单实体对应的表单界面
     *
     * @param primaryKeyValue
     */
    public void refresh(String tableName, String primaryKeyValue) {
        // Compared before setTableName overwrites the field. A new table needs all widgets
        // rebuilt, while the same table only needs cell states and values refreshed.
        boolean isChangedTable = !tableName.equals(this.tableName);

        this.setTableName(tableName);
        tvTitle.setText(title);

        this.setPrimaryKeyValue(primaryKeyValue);

        loadViewAndData(formView);//加载表单

        if (isChangedTable) {
            formView.createAllWidgets();//加载控件

        } else {
            formView.refreshValueCellStateAndValue();// 重新加载各自控件状态和值

        }

    }

    /**
     * Stops with an alert if the table has no registered fields. The tool names follow the same
     * configured-or-built-in rule as the popup.
     */
    private void initToolView(View view) {

        Table table = DataManager.getInstance().getTable(tableName);
        ArrayList<StructField> structFields = table.getStructFields();
        if (structFields == null || structFields.isEmpty()) {
            AlertDialogs.showAlertDialog(getActivity(), "加载表单失败，" + table.toString() + " 没有注册字段");
            return;
        }

        List<String> toolsName = table.getStructInfo().getTableTools();
        if (toolsName == null || toolsName.size() == 0) {
            if (toolsName == null) {
                toolsName = new ArrayList<>();
            }
            if (APPConfiguration.DetailSettings.isShowCamera) {
                toolsName.add("拍照");
            }
            if (APPConfiguration.DetailSettings.isShowPhotos) {
                toolsName.add("浏览照片");
            }
            if (APPConfiguration.DetailSettings.isShowDataCheck) {
                toolsName.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
                toolsName.add("获取面积");
            }
            if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
                toolsName.add("获取坐标");
            }
            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
                toolsName.add("自动填写");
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

        // The side-form listener may change the names and the slot views before they are shown.
        ISideFormListen baseFormListen = BusinessManager.getInstance().getSideFormListen(this.tableName);
        if (baseFormListen != null) {
            baseFormListen.beforeInitMenu(this.tableName, toolsName, toolsView);
        }

        // 加载侧边栏工具条按钮 3个 有几个按钮(个数\不是按钮)显示几个
        int end = 3;
        if (toolsName.size() < 3) {
            end = toolsName.size();
        }
        for (int i = 0; i < end; i++) {
            String name = toolsName.get(i);
            toolsView[i][0].setVisibility(View.VISIBLE);
            toolsView[i][0].setTag(name);
            // The tool name is stored as the view tag, which toolViewListener reads back.
            toolsView[i][0].setOnClickListener(toolViewListener);
            toolsView[i][1].setVisibility(View.VISIBLE);
            toolsView[i][2].setVisibility(View.VISIBLE);
            ((TextView) toolsView[i][2]).setText(name);
            initToolImg((ImageView) toolsView[i][1], name);
        }
        // 除开前3个，剩余按钮就是弹出框菜单
        if (toolsName.size() > end) {
            View viewMore = view.findViewById(R.id.fl_button_tools_sidebar_form_more);
            viewMore.setVisibility(View.VISIBLE);
            viewMore.setOnClickListener(viewListen);
        }
    }

    /**
     * Maps the six built-in tool names to icons by first mapping each name to an index; any other
     * name leaves the image as it is.
     */
    private void initToolImg(ImageView imageView, String name) {
        int type;
        type = -1;
        switch (name) {
            case "拍照":
                type = 0;
                break;
            case "浏览照片":
                type = 1;
                break;
            case "数据检查":
                type = 2;
                break;
            case "获取面积":
                type = 3;
                break;
            case "获取坐标":
                type = 4;
                break;
            case "自动填写":
                type = 5;
                break;
        }
        switch (type) {
            case 0:
                imageView.setImageResource(R.drawable.ic_picture_pressed_a);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_showphoto_pressed);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_data_check_normal);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_gain_arealength_normal);
                break;
            case 4:
                imageView.setImageResource(R.drawable.ic_get_coordinate_normal);
                break;
            case 5:
                imageView.setImageResource(R.drawable.ic_field_pressed);
                break;
        }

    }

    /**
     * 工具条监听实例
     */
    private MzOnClickListener toolViewListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // Reads the tool name that initToolView set as this view's tag.
            String menuName = (String) v.getTag();
            toolListener(menuName);
        }
    };

    /**
     * 工具点击事件
     */
    private void toolListener(String menuName) {

        // The side-form listener gets the first chance at every tool click, and a true result
        // consumes it. Unknown names with no listener do nothing.
        ISideFormListen baseFormListen = BusinessManager.getInstance().getSideFormListen(this.tableName);
        if (baseFormListen != null) {
            if (baseFormListen.onMenuListen(this.getActivity(), this.tableName, menuName)) {
                return;
            }
        }

        int type = -1;
        switch (menuName) {
            case "拍照":
                type = 0;
                break;
            case "浏览照片":
                type = 1;
                break;
            case "数据检查":
                type = 2;
                break;
            case "获取面积":
                type = 3;
                break;
            case "获取坐标":
                type = 4;
                break;
            case "自动填写":
                type = 5;
                break;
            default:
                break;
        }
        switch (type) {
            case 0:
                takePhoto();
                break;
            case 1:
                ToolBoxHelper.browsePictures(getActivity(), this.tableName, getAdjunctMzguid());
                break;
            case 2:
                // Data check and coordinate display are both given the same key filter used to
                // load the form, so they act on this record.
                String query = getQueryFilter();
                DetailsActivity.doDataCheck(getActivity(), this.tableName, query);
                break;
            case 3:
                DetailsActivity.getAreaAndLength(formView, tableName);
                break;
            case 4:
                DetailsActivity.showCoordinateInfo(formView, tableName, getQueryFilter());
                break;
            case 5:
                DetailsActivity.updateAutoFillFieldsInfo(formView, tableName);
                break;
        }

    }

    /**
     * Handed to the value-change listener so it can redraw either every cell or one field of this
     * table after changing row values.
     */
    protected IFormViewRefresh formViewRefresh = new IFormViewRefresh() {

        @Override
        public void refresh() {

            DeailsSidebarFormFragment.this.formView.refreshValueCellStateAndValue();
        }

        @Override
        public void refresh(String field) {

            DeailsSidebarFormFragment.this.formView.refreshValueCell(DeailsSidebarFormFragment.this.tableName, field);
        }

    };


    /**
     * Same name-to-index mapping as initToolImg, but returns the resource id and falls back to a
     * generic tool icon for unknown names, as popup grid items need an image.
     */
    private int initDetailsImg(String name) {
        int type;
        type = -1;
        switch (name) {
            case "拍照":
                type = 0;
                break;
            case "浏览照片":
                type = 1;
                break;
            case "数据检查":
                type = 2;
                break;
            case "获取面积":
                type = 3;
                break;
            case "获取坐标":
                type = 4;
                break;
            case "自动填写":
                type = 5;
                break;
        }
        switch (type) {
            case 0:
                return R.drawable.ic_picture_pressed_a;
            case 1:
                return R.drawable.ic_showphoto_pressed;
            case 2:
                return R.drawable.ic_data_check_normal;
            case 3:
                return R.drawable.ic_gain_arealength_normal;
            case 4:
                return R.drawable.ic_get_coordinate_normal;
            case 5:
                return R.drawable.ic_field_pressed;
            default:
                return R.drawable.ic_property_tool_button_pressed;
        }

    }


    /**
     * Empty hook for subclasses, called first in afterCellChanged.
     */
    protected void onAfterChanged(UniCell cell, String value) {
    }

    /**
     * Passes the attachment key, table name and loaded row to the picture helper; subclasses can
     * override this.
     */
    protected void takePhoto() {
        ToolBoxHelper.takePicture(getActivity(), getAdjunctMzguid(), this.tableName, dataRow);
    }

    @Override
    public void onDestroy_try() throws Exception {
        // Takes this fragment off the application stack that onCreateView_try pushed it onto.
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy_try();
    }

    /**
     * Set by createInstance before the view is created, because initView and the navigation
     * methods read it.
     */
    public void setFormViewId(int formViewId) {
        this.formViewId = formViewId;
    }
}
