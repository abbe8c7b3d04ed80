/*
 * Runs a tree-by-tree diameter tally screen that hosts one JianChiFragment, with the subclass
 * supplying the JCConfig and the key under which settings are stored. onCreate first copies table,
 * field and foreign key values out of the config, then builds the settings by merging locally
 * saved ones with what the table already holds for the current record. After that it sets the
 * title, adds four menu buttons, selects the add state and attaches the fragment. Menu taps switch
 * the fragment between add, subtract and input states or open the settings dialog. The dialog
 * either saves new settings and pushes them into the fragment, or deletes the current record's
 * rows for chosen species codes.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.draderio.mapzone.mzlistview_new.jianchi.setting.JCSettingDialog;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 简易单株检尺
 */
public abstract class BaseJianChiActivity extends MzTitleBarActivity {


    /**
     * Stays null when createFragments finds no config, so every use checks for null.
     */
    private JianChiFragment currentFragment;
    private JCConfig jcConfig;
    private String jcTableName;
    private String foreignKeyField;
    private String foreignKeyValue;
    private String szFieldName;
    private String typeFieldName;
    private Vibrator vibrator;
    private IJCListen jcListen;
    /**
     * One listener serves all four menu buttons; it assumes each is a TextView and only prints any
     * exception, so a failed tap does nothing visible.
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            try {
                TextView tv = (TextView) view;
                onMenuClick(tv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private JCSettings jcSettings;

    /**
     * Dispatches on the button's label text, so these strings must match the labels in addMenu;
     * any other label only vibrates.
     */
    protected void onMenuClick(TextView view) {

        // The vibrator is assigned in initView, so this relies on onCreate having finished.
        vibrator.vibrate(40);

        String text = view.getText().toString();

        // 状态：STATE_ADD_ONE 加株，STATE_SUB_ONE 减株，STATE_INPUT 输入
        switch (text) {
            case "减株":
                setState(JianChiFragment.STATE_SUB_ONE);
                break;
            case "加株":
                setState(JianChiFragment.STATE_ADD_ONE);
                break;
            case "输入":
                setState(JianChiFragment.STATE_INPUT);
                break;
            case "检尺设置":
                showSettingDialog();
                break;
        }
    }


    /**
     * The species dictionary comes from the tally table and is null when that table isn't
     * registered.
     */
    public void showSettingDialog() {

        Dictionary dictionary = getDictionary(jcTableName, szFieldName);
        JCSettingDialog dialog = new JCSettingDialog(this, dictionary, jcSettings);

        dialog.setSelectListen(new JCSettingDialog.onSetListen() {
            @Override
            public void onConfigChange(JCSettings jcSettings) {

                // Saves under the subclass key before replacing the field, so getJcSettings finds
                // these values the next time the screen opens.
                jcSettings.save(getSettingKey());
                BaseJianChiActivity.this.jcSettings = jcSettings;

                if (currentFragment != null) {

                    // Stores the settings in the fragment's arguments as well as in its state, so
                    // a fragment recreated from its arguments keeps them.
                    currentFragment.getArguments().putSerializable("jcSettings", jcSettings);
                    currentFragment.setJCSettings(jcSettings);
                    currentFragment.refresh();
                }
            }

            @Override
            public void clearData(List<String> codes) {

                // A null or empty list deletes nothing.
                if (codes != null && codes.size() > 0) {

                    // Each code gets a leading comma, and the first one is stripped below. Codes
                    // ["01","02"] give "'01','02'". The size check above keeps substring(1) in range.
                    StringBuilder strCodes = new StringBuilder();

                    for (String cod : codes) {

                        strCodes.append(",'");
                        // Doubles any single quote so a code can't end the SQL string literal
                        // early.
                        strCodes.append(cod.replace("'", "''"));
                        strCodes.append("'");
                    }
                    String strCodess = strCodes.toString();
                    strCodess = strCodess.substring(1);


                    // Deletes only rows of the current record (foreign key value) whose species
                    // code is in the list. Codes go into IN (...) as quoted SQL string
                    // literals.
                    String sql = "DELETE FROM " + jcTableName + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "' AND " + szFieldName + " in (" + strCodess + ")";
                    Table tableByName = DataManager.getInstance().getTable(jcTableName);

                    // Falls back to the metadata provider when the tally table isn't registered in
                    // DataManager.
                    IDataProvider dataProvider=tableByName!=null?tableByName.getDataProvider():
                            DataManager.getInstance().getMetaDataProvider();
                    dataProvider.execSql(sql);

                }


            }


        });


        dialog.show();

    }


    /**
     * Key used both to load local settings in getJcSettings and to save them from the dialog.
     */
    protected abstract String getSettingKey();


    /**
     * Returns null when the table isn't found.
     */
    protected Dictionary getDictionary(String tableName, String filedName) {

        Table table = DataManager.getInstance().getTable(tableName);

        if (table != null) {

            StructField szField = table.getStructField(filedName);
            Dictionary szDict = DataManager.getInstance().getDictionary(szField, "");

            return szDict;

        }


        return null;

    }


    /**
     * Unselected look is white at size 14; a missing menu view is ignored.
     */
    private void clearSelectMenu(String menuName) {

        TextView ctvw = (TextView) getMenuView(menuName);

        if (ctvw != null) {
            ctvw.setTextColor(Color.WHITE);
            ctvw.setTextSize(14);
        }
    }


    /**
     * Selected look is green at size 16.
     */
    private void seleteMenu(String menuName) {

        TextView ctvw = (TextView) getMenuView(menuName);

        if (ctvw != null) {
            ctvw.setTextColor(Color.GREEN);
            ctvw.setTextSize(16);
        }
    }


    /**
     * Resets all three state buttons, then highlights the one that matches; an unknown state
     * leaves none highlighted.
     */
    protected void setState(int state) {

        // During initView this runs before the fragment exists, so there only the menu changes.
        if (currentFragment != null) {
            currentFragment.setState(state);
        }

        clearSelectMenu("输入");
        clearSelectMenu("加株");
        clearSelectMenu("减株");

        switch (state) {
            case JianChiFragment.STATE_ADD_ONE:
                seleteMenu("加株");
                break;

            case JianChiFragment.STATE_INPUT:
                seleteMenu("输入");
                break;
            case JianChiFragment.STATE_SUB_ONE:
                seleteMenu("减株");
                break;
        }
    }


    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_bzdjian_chi_single_tab);

        // initData must run first, because initView reads jcTableName, jcConfig and jcSettings.
        initData();
        initView();
    }

    @Override
    protected void onResume_try() {
        // Opens the settings dialog on every resume until settings exist and are not empty.
        if (jcSettings == null || jcSettings.isEmpty()) {
            showSettingDialog();
        }


    }

    /**
     * Kept so createFragments can hand it over; an existing fragment gets it at once.
     */
    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        if (currentFragment != null)
            currentFragment.setJcListen(jcListen);

    }


    private void initData() {
        // The config is read once here; createFragments later replaces this field with a clone.
        this.jcConfig = getJcConfig();
        this.jcTableName = (jcConfig.getTableName());
        this.szFieldName = jcConfig.getTreeSpeciesField();
        this.typeFieldName = jcConfig.getTypeField();
        this.foreignKeyField = (jcConfig.getForeignKeyField());
        this.foreignKeyValue = (jcConfig.getForeignKeyValue());
        this.jcSettings = getJcSettings();
    }

    private JCSettings getJcSettings() {
        JCSettings settingByLocal = JCSettings.getJCSettings(getSettingKey());
        // The local settings supply the diameter bounds and offset; the database result wins
        // unless it comes back empty.
        JCSettings jcSettingByDB = getJCSettingByDB(settingByLocal.getMinJJ(), settingByLocal.getMaxJJ(), settingByLocal.getOffset());
        return jcSettingByDB.isEmpty() ? settingByLocal : jcSettingByDB;
    }

    /**
     * Collects the distinct species codes recorded for this record, then widens the local diameter
     * range to cover the stored values. If no non-blank code exists, it returns a new JCSettings
     * with nothing set.
     */
    private JCSettings getJCSettingByDB
            (int minJJ, int maxJJ, int offset) {
        String tableName = this.jcTableName;
        String szfield = this.szFieldName;
        String jjfield = jcConfig.getDiameterClassField();
        JCSettings JCSettings = new JCSettings();
        final Table table = DataManager.getInstance().getTableByName(tableName);

        final ArrayList<String> uqs = table.queryUniqueValues(szfield, foreignKeyField + "='" + foreignKeyValue + "'");

        // Stays true until the first code is appended, so commas fall only between codes:
        // ["A","","B"] gives "A,B".
        boolean any = true;

        StringBuilder szuqs = new StringBuilder();
        for (String uq : uqs) {

            if (uq.isEmpty())
                continue;

            if (!any) {
                szuqs.append(",");
            } else {
                any = false;
            }

            szuqs.append(uq);
        }

        String strszuqs = szuqs.toString();

        if (strszuqs.isEmpty())
            return JCSettings;


        JCSettings.setJCTreeCodes(strszuqs);

        IDataProvider dataProvider = table.getDataProvider();
        String sqlmax = "SELECT MAX(" + jjfield + ") AS MAX FROM " + tableName + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "'";
        String sqlmin = "SELECT MIN(" + jjfield + ") AS MIN FROM " + tableName + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "'";

        RecordSet rsmax = dataProvider.rawQuery(sqlmax);
        // No rows gives 0. The cast truncates, so 12.7 becomes 12.
        final int maxJj = rsmax != null && rsmax.size() > 0 ? (int) rsmax.get(0).getDoubleValue("MAX") : 0;

        RecordSet rsmin = dataProvider.rawQuery(sqlmin);
        final int minJj = rsmin != null && rsmin.size() > 0 ? (int) rsmin.get(0).getDoubleValue("MIN") : 0;


        int max = Math.max(maxJj, maxJJ);
        JCSettings.setMaxJJ(max);

        // A database minimum of 0 counts as no data and keeps the local minimum. Local min 8 with
        // database min 6 gives 6, and with database min 0 gives 8.
        int min = minJj > 0 ? Math.min(minJj, minJJ) : minJJ;
        JCSettings.setMinJJ(min);

        JCSettings.setOffset(offset);

        return JCSettings;
    }

    public abstract JCConfig getJcConfig();


    /**
     * Labels must match those in onMenuClick and setState; subclasses may override this to change
     * the menu.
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

        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        setState(JianChiFragment.STATE_ADD_ONE);

        // The fragment is attached with commitAllowingStateLoss, so the transaction doesn't throw
        // if state was already saved.
        currentFragment = createFragments();

        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_mei_mu_jian_chi_frame_layout, currentFragment).commitAllowingStateLoss();
        }
    }

    private void initTitle() {
        Table table = DataManager.getInstance().getTable(jcTableName);
        if (table != null) {
            setTitle(table.toString());
        }
    }

    private JianChiFragment createFragments() {
        if (this.jcConfig == null)
            return null;
        // Replaces the field with a copy, so the activity and the fragment hold separate config
        // objects.
        jcConfig = this.jcConfig.clone();
        final JianChiFragment draderioSingleJianChiFragment = JianChiFragment.newInstance(jcConfig, jcSettings);
        draderioSingleJianChiFragment.setJcListen(jcListen);
        return draderioSingleJianChiFragment;
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
