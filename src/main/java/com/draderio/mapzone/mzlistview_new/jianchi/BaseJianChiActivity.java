/*
 * Runs a tabbed tally screen. onCreate_try takes a JCConfig from the subclass and loads settings,
 * then builds one JianChiFragment per item of the type field's dictionary and shows them in a
 * ViewPager linked to a TabLayout. Menu buttons switch the current fragment between add-one,
 * subtract-one and input states and highlight the chosen label. The settings dialog saves new
 * JCSettings under getSettingKey(), pushes them into every fragment and refreshes the visible one;
 * it can also delete rows for chosen species codes. The subclass supplies getJcConfig() and
 * getSettingKey(), and both are called before any view is set up.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzlistview_new.jianchi.setting.JCSettingDialog;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnTabSelectedListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;
import com.draderio.mapzone.mzlistview_new.jianchi2.IJCListen;

public abstract class BaseJianChiActivity extends MzTitleBarActivity {

    /**
     * 监听
     */
    private IJCListen jcListen;
    /**
     * 检尺表名称
     */
    private String jcTableName;
    /**
     * 树种字段名称
     */
    private String szFieldName;
    /**
     * 类型字段
     */
    private String typeFieldName;
    /**
     * 外键字段
     */
    private String foreignKeyField;
    /**
     * 外键值
     */
    private String foreignKeyValue;
    /*********************
     * 震动类
     **********************/
    private Vibrator vibrator;
    /**
     * One fragment per JCType, in the same order as types, so a tab position indexes both lists.
     * It stays null if initView stops at the empty-types check.
     */
    private ArrayList<JianChiFragment> fragments;
    /**
     * Set only in setSelectFragment, so it is null until a tab selection reaches that method;
     * setState and the dialog callback check for that.
     */
    private JianChiFragment currentFragment;
    private List<JCType> types;
    /**
     * Loaded in initData and replaced each time the settings dialog reports a change.
     */
    private JCSettings jcSettings;
    /**
     * createFragments reassigns this field to a clone for each type, so afterwards it holds the
     * clone made for the last type.
     */
    private JCConfig jcConfig;
    /**
     * All four menu buttons share this listener; the clicked view is cast to TextView so that its
     * label selects the action.
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) {
            onMenuClick((TextView) v);
        }
    };

    /**
     * Dispatches on the button's visible text, so these labels must match the ones passed to
     * addMenuButton in addMenu; any other label is ignored. A 40 ms vibration gives feedback
     * first.
     */
    protected void onMenuClick(TextView v) {
        vibrator.vibrate(40l);
        switch (v.getText().toString()) {
            case "检尺设置":
                showSettingDialog();
                break;
            case "输入":
                setState(JianChiFragment.STATE_INPUT);
                break;
            case "减株":
                setState(JianChiFragment.STATE_SUB_ONE);
                break;
            case "加株":
                setState(JianChiFragment.STATE_ADD_ONE);
                break;
            default:
                break;
        }
    }

    public void showSettingDialog() {
        // The dictionary is null when DataManager does not know the table.
        Dictionary dictionary = getDictionary(jcTableName, szFieldName);
        JCSettingDialog dialog = new JCSettingDialog(this, dictionary,
                jcSettings);
        dialog.setSelectListen(new JCSettingDialog.onSetListen() {

            @Override
            public void onConfigChange(JCSettings jcSettings) {
                // The settings are persisted under the subclass key before this object adopts
                // them, so getJcSettings reads them back the next time the screen opens.
                jcSettings.save(getSettingKey());
                //保存最新的设置参数
                BaseJianChiActivity.this.jcSettings = jcSettings;
                // Before the first tab selection there is no current fragment, so only the saved
                // and held settings change.
                if (fragments == null || currentFragment == null) {
                    return;
                }
                //设置配置参数值
                for (JianChiFragment jianChiFragment : fragments) {
                    // Writing into each fragment's arguments as well as its field keeps the new
                    // settings in the Bundle that Android retains when it recreates a fragment.
                    jianChiFragment.getArguments().putSerializable("jcSettings", jcSettings);
                    // 设置参数值
                    jianChiFragment.setJCSettings(jcSettings);
                }
                // 刷新当前页
                currentFragment.setJCSettings(jcSettings);
                // Only the visible page is refreshed; other pages pick up the settings in
                // setSelectFragment when their tab is chosen.
                currentFragment.refresh();
            }

            @Override
            public void clearData(List<String> deleteItems) {
                // A null or empty selection runs no SQL.
                if (deleteItems != null && deleteItems.size() > 0) {
                    StringBuilder sb = new StringBuilder();

                    for (String code : deleteItems) {
                        sb.append(",");
                        // Single quotes inside a code are doubled so the quoted literal stays
                        // whole.
                        sb.append("'").append(code.replace("'", "''")).append("'");
                    }
                    // Every code is prefixed with a comma, and the first one is dropped here. For
                    // example, 01 and 02 give ",'01','02'" and then "'01','02'". The codes go into
                    // the IN list as quoted text.
                    String str = sb.toString().substring(1);
                    // Removes only this parent record's rows, matched on the foreign key, whose
                    // species code is among the chosen codes, for every type at once.
                    String sql = "DELETE FROM " + jcTableName + " WHERE "
                            + foreignKeyField + "='" + foreignKeyValue + "'" + " AND "
                            + szFieldName + " in (" + str + ")";

                    Table table = DataManager.getInstance().getTable(
                            jcTableName);
                    IDataProvider provider;
                    // Falls back to the metadata provider when the table is not registered with
                    // DataManager.
                    if (table != null) {
                        provider = table.getDataProvider();
                    } else {
                        provider = DataManager.getInstance().getMetaDataProvider();
                    }

                    provider.execSql(sql);
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns null for an unknown table; otherwise asks DataManager for the dictionary bound to
     * that field, passing an empty string as the second argument.
     */
    protected Dictionary getDictionary(String tableName, String fieldName) {
        Table table = DataManager.getInstance().getTable(tableName);
        Dictionary dictionary = null;
        if (table != null) {
            StructField field = table.getStructField(fieldName);
            dictionary = DataManager.getInstance().getDictionary(field, "");
        }
        return dictionary;
    }

    /**
     * Restores the unselected look (white, 14). Does nothing if the menu view is not found.
     */
    private void clearSelectMenu(String item) {
        TextView tView = (TextView) getMenuView(item);
        if (tView != null) {
            tView.setTextColor(Color.WHITE);
            tView.setTextSize(14);
        }
    }

    /**
     * Applies the selected look (green, 16) to the label looked up through getMenuView.
     */
    private void seleteMenu(String item) {
        TextView tView = (TextView) getMenuView(item);
        if (tView != null) {
            tView.setTextColor(Color.GREEN);
            tView.setTextSize(16);
        }
    }

    /**
     * 设置当前状态：0 加株，1 减株，2 输入
     *
     * @param state 状态值
     */
    protected void setState(int state) {
        // Before a tab is chosen, only the menu highlight changes.
        if (currentFragment != null) {
            currentFragment.setState(state);
        }
        // All three state labels are reset first so that at most one ends up highlighted; an
        // unrecognised state leaves none highlighted.
        clearSelectMenu("输入");
        clearSelectMenu("加株");
        clearSelectMenu("减株");
        switch (state) {
            case JianChiFragment.STATE_INPUT:
                seleteMenu("输入");
                break;
            case JianChiFragment.STATE_ADD_ONE:
                seleteMenu("加株");
                break;
            case JianChiFragment.STATE_SUB_ONE:
                seleteMenu("减株");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_bzdjian_chi);
        // initData must run before initView, because the view setup reads jcTableName,
        // typeFieldName and jcConfig, which initData fills.
        initData();
        initView();
    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // 如果没有设置
        if (jcSettings == null || jcSettings.isEmpty()) {
            showSettingDialog();
        }
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    /**
     * Stores the listener for fragments created later and hands it to any fragments that already
     * exist.
     */
    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        if (fragments != null) {
            for (JianChiFragment f : fragments) {
                f.setJcListen(jcListen);
            }
        }
    }

    /**
     * 获取配置信息
     */
    public abstract JCConfig getJcConfig();

    private void initData() {

        // The subclass config supplies every table and field name used below; jcSettings depends
        // on those names, so it is loaded last.
        jcConfig = getJcConfig();
        jcTableName = jcConfig.getTableName();
        szFieldName = jcConfig.getTreeSpeciesField();
        typeFieldName = jcConfig.getTypeField();
        foreignKeyField = jcConfig.getForeignKeyField();
        foreignKeyValue = jcConfig.getForeignKeyValue();
        jcSettings = getJcSettings();
    }

    /**
     * The stored settings supply the bounds. If the DB-derived settings are not empty they win,
     * widened to cover the stored range. For example, stored 6..30 and data 8..34 give min(8,6)=6
     * and max(34,30)=34.
     */
    private JCSettings getJcSettings() {
        JCSettings jcSettings = JCSettings.getJCSettings(getSettingKey());
        JCSettings jcSettings_db = getJCSettingByDB(jcSettings.getMinJJ(),
                jcSettings.getMaxJJ(), jcSettings.getOffset());
        if (jcSettings_db.isEmpty()) {
            return jcSettings;
        }
        return jcSettings_db;
    }

    /**
     * 获取configID
     */
    protected abstract String getSettingKey();

    /**
     * 从数据库中获取
     */
    private JCSettings getJCSettingByDB(int minJj, int maxJj, int offset) {
        String tableName = jcTableName;
        String szFieldName = this.szFieldName;
        String jjFieldName = jcConfig.getDiameterClassField();
        JCSettings jcSettings = new JCSettings();
        Table table = DataManager.getInstance().getTableByName(tableName);
        // 树种 值集合
        ArrayList<String> values = table.queryUniqueValues(
                szFieldName,  // 树种字段
                foreignKeyField + "='" + foreignKeyValue + "'");
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFrist = true;
        // Blank species values are skipped and the rest are joined with commas, so A, "", B gives
        // "A,B".
        for (String str : values) {
            if (str.isEmpty()) {
                continue;
            }
            if (isFrist) {
                isFrist = false;
            } else {
                stringBuilder.append(",");
            }
            stringBuilder.append(str);
        }
        String treeCodes = stringBuilder.toString();

        // If no species is recorded for this parent, a fresh JCSettings is returned with nothing
        // set.
        if (treeCodes.isEmpty()) {
            return jcSettings;
        }

        jcSettings.setJCTreeCodes(treeCodes);

        IDataProvider provider = table.getDataProvider();
        // Brackets quote the table name as an identifier; a name that already contains '[' is left
        // as is.
        if (tableName.indexOf('[') < 0) {
            tableName = "[" + tableName + "]";
        }
        String sql = "SELECT MAX(" + jjFieldName
                + ") AS MAX FROM " + tableName + " WHERE " + foreignKeyField
                + "='" + foreignKeyValue + "'";
        String sql2 = "SELECT MIN(" + jjFieldName + ") AS MIN" + " FROM "
                + tableName + " WHERE " + foreignKeyField + "='"
                + foreignKeyValue + "'";
        RecordSet rs = provider.rawQuery(sql);
        int maxJj_db = 0;
        int minJj_db = 0;
        // With no row the bound stays 0 and still takes part in the min/max below. For example, an
        // empty MIN result gives min(0, stored minimum), which is 0 for any positive stored
        // minimum.
        if (rs != null && rs.size() > 0) {
            maxJj_db = rs.get(0).getIntValue("MAX");
        }
        rs = provider.rawQuery(sql2);
        if (rs != null && rs.size() > 0) {
            minJj_db = rs.get(0).getIntValue("MIN");
        }

        // 最大  配置或者 数据库中 获取到的最大值
        jcSettings.setMaxJJ(Math.max(maxJj_db, maxJj));
        // 最小  配置或者 数据库中 获取到的最小值
        jcSettings.setMinJJ(Math.min(minJj_db, minJj));
        // The offset is carried over unchanged from the stored settings.
        jcSettings.setOffset(offset);
        return jcSettings;
    }

    /**
     * These labels are also the action keys in onMenuClick and the lookup keys used by the
     * highlight methods.
     */
    protected void addMenu() {
        addMenuButton("减株", viewListen);
        addMenuButton("加株", viewListen);
        addMenuButton("输入", viewListen);
        addMenuButton("检尺设置", viewListen);
    }

    private void initView() {

        initTitle();
        addMenu();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Starts in the add-one state; no fragment exists yet, so only the highlight is set.
        setState(JianChiFragment.STATE_ADD_ONE);
        TabLayout tabLayout = (TabLayout) this
                .findViewById(R.id.tl_content_bzdjc_activity);
        ViewPager viewPage = (ViewPager) findViewById(R.id.vp_content_bzdjc_activity);
        types = getJCType();
        // With no type dictionary items, no pages are built and fragments stays null.
        if (types.size() <= 0) {
            AlertDialogs.showAlertDialog(this,
                    MapzoneConfig.getInstance().getAppName(),
                    "调查类型 挂接的字典为空，无法进行检尺调查");
            return;
        }
        // The tab strip and divider are made visible only when there are two or more types; with
        // one type they keep the visibility set in the layout.
        if (types.size() > 1) {
            findViewById(R.id.tl_content_bzdjc_activity).setVisibility(
                    View.VISIBLE);
            findViewById(R.id.split_line_content_bzdjc_activity)
                    .setVisibility(View.VISIBLE);
        }
        fragments = createFragments(types);

        // Pages come straight from the prebuilt list, and tab titles come from JCType.toString(),
        // which is the dictionary item's name.
        viewPage.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return types.get(position).toString();
            }
        });
        tabLayout.addOnTabSelectedListener(new MzOnTabSelectedListener() {

            @Override
            public void onTabUnselected_try(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected_try(TabLayout.Tab tab) {
                // The tab position indexes fragments and types at the same index.
                setSelectFragment(tab.getPosition());
            }

            @Override
            public void onTabReselected_try(TabLayout.Tab tab) {

            }
        });
        tabLayout.setupWithViewPager(viewPage);
    }

    private void initTitle() {
        Table table = DataManager.getInstance().getTable(jcTableName);
        // The title is left unchanged when the table is unknown.
        if (table != null)
            setTitle(table.toString());
    }

    /**
     * Every tab switch resets to the add-one state. The previous fragment is kept only to
     * recognise the first selection: that page is not refreshed, while later ones receive the
     * current settings and refresh to pick up changes made while they were hidden.
     */
    private void setSelectFragment(int index) {
        JianChiFragment currentFragment_temp = currentFragment;
        currentFragment = fragments.get(index);
        setState(JianChiFragment.STATE_ADD_ONE);
        // 首次选中时不刷新
        if (currentFragment_temp != null) {
            currentFragment.setJCSettings(jcSettings);
            currentFragment.refresh();
        }
    }

    private ArrayList<JianChiFragment> createFragments(List<JCType> JCTypes) {
        ArrayList<JianChiFragment> fragments = new ArrayList<JianChiFragment>();
        // With no config, an empty list is returned.
        if (jcConfig == null) {
            return fragments;
        }
        // 按不同的类型 去生成 不同的fragment
        for (JCType jcType : JCTypes) {
            //克隆配置信息
            jcConfig = jcConfig.clone();

            jcConfig.setTypeValue(jcType.getType());
            // 创建fragment
            JianChiFragment fragment = JianChiFragment.newInstance(jcConfig, jcSettings);
            // jcListen may still be null here; a later setJcListen call passes it to these
            // fragments.
            fragment.setJcListen(jcListen);
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * 获取调查类型字典
     *
     * @return 返回调查类型字典
     */
    protected List<JCType> getJCType() {
        // Builds one JCType per dictionary item on the type field, with the code as type and the
        // display text as name. The list is empty when the table or dictionary is missing.
        Dictionary dictionary = getDictionary(jcTableName, typeFieldName);
        List<JCType> Types = new ArrayList<JCType>();
        if (dictionary != null) {
            for (DictionaryItem item : dictionary.getDictionaryItems()) {
                Types.add(new JCType(item.code, item.toString()));
            }
        }
        return Types;
    }

    /**
     * Pairs a type code, which becomes a fragment config's typeValue, with the display name shown
     * as its tab title.
     */
    public static class JCType {
        private String type;
        private String name;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public JCType(String type, String name) {
            super();
            this.type = type;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
