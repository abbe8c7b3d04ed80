/*
 * Hosts one configurable table screen. onCreate reads the table id and data parameters from the
 * launching Intent, looks up the table config and, for type 1 tables, loads the saved measuring
 * setting and adds four toolbar menus. On every resume the subclass's getExcelData runs on a
 * background thread, and its result is stored and passed to refresh. refresh builds a new adapter
 * chosen by config type and attaches it to the ExcelView. For type 1 tables the adapter's rows and
 * columns come from the measuring setting, which is kept as JSON in the "data" SharedPreferences,
 * or are derived from the loaded data. Confirming the setting dialog saves the setting and
 * rebuilds the adapter.
 */
package com.lorvetec.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec.common.R;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.excel.adapter.ExcelAdapter;
import com.lorvetec.common.excel.adapter.JCAdapter;
import com.lorvetec.common.excel.adapter.SGAdapter;
import com.lorvetec.common.excel.bean.ExcelConfig;
import com.lorvetec.common.excel.bean.ExcelConfigManager;
import com.lorvetec.common.excel.bean.JCExcelConfig;
import com.lorvetec.common.excel.bean.JCSetting;
import com.lorvetec.common.excel.bean.SGExcelConfig;
import com.lorvetec.common.excel.jcsetting.JCSettingDialog;
import com.lorvetec.common.excel.view.ExcelListen;
import com.lorvetec.common.excel.view.ExcelView;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.util.JsonHelper;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.bean.ToolBarMenu;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseExcelActivity extends MzTitleBarActivity implements IDictionaryProvider, ExcelListen {

    /**
     * Callers put the table id under this key as a String extra, because initData reads it with
     * getStringExtra.
     */
    public static final String INTENT_KEY_EXCEL_ID = "excel_id";//表格id在intent中的key
    public static final String INTENT_KEY_DATA_PARAMS = "dataParams";//数据参数在intent bundle中的key

    private String intentId;//intent传递的表格id
    private String dataParams;//数据参数

    private ExcelView excelView;//表格控件
    private ExcelAdapter adapter;//表格适配器

    private List<IDataBean> dataBeans;//表格属性数据
    private List<String> sgTrees;//全周期表格需要的树种列表
    /**
     * Read only when createSGAdapter builds a new adapter, so a change made through setSgRows
     * takes effect on the next refresh.
     */
    private int sgRows = 50;//全周期表格需要展示的行数
    //检尺设置
    private JCSetting jcSetting;
    /**
     * Becomes true once the setting dialog is confirmed in this activity. From then on
     * createJCAdapter takes rows and columns from jcSetting instead of deriving them from the
     * data, and no shown code sets it back to false.
     */
    private boolean isSetJC = false;

    /**
     * Null when the Intent carries no id or the manager has no table for it. initView then shows
     * an error, and onResume skips loading.
     */
    private ExcelConfig config;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        // initData must run first because initMenu reads config. initView has to follow
        // setContentView, since it looks up the ExcelView in that layout.
        initData();
        setContentView(R.layout.activity_excel);

        initMenu();
        initView();
    }

    protected void initMenu() {
        // Only type 1 tables get the menus. The ids 100000 to 100003 are the ones matched in
        // menuListen's switch.
        if (config != null && config.getType() == 1) {
            List<ToolBarMenu> toolBarMenus = new ArrayList<>();
            toolBarMenus.add(new ToolBarMenu(100000, "检尺设置", menuListen));
            toolBarMenus.add(new ToolBarMenu(100001, "加桩", menuListen));
            toolBarMenus.add(new ToolBarMenu(100002, "减桩", menuListen));
            toolBarMenus.add(new ToolBarMenu(100003, "输入", menuListen));
            addMenus(toolBarMenus);
        }
    }


    public void setSgTrees(List<String> sgTrees) {
        this.sgTrees = sgTrees;
    }

    public void setSgRows(int sgRows) {
        this.sgRows = sgRows;
    }

    private MzOnClickListener menuListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // The clicked item's ToolBarMenu is carried in the view tag. The view is disabled
            // while the click is handled, so repeated taps do nothing until it is re-enabled.
            ToolBarMenu menu = (ToolBarMenu) v.getTag();
            v.setEnabled(false);
            switch (menu.getViewId()) {
                case 100001://加桩
                    // Input modes 0, 1 and 2 stand for the add, subtract and input menus. They
                    // apply only when the current adapter is a JCAdapter, so before the first load
                    // these menus have no effect.
                    if (adapter instanceof JCAdapter)
                        ((JCAdapter) adapter).setInputType(0);
                    break;
                case 100002://减桩
                    if (adapter instanceof JCAdapter)
                        ((JCAdapter) adapter).setInputType(1);
                    break;
                case 100003://输入
                    if (adapter instanceof JCAdapter)
                        ((JCAdapter) adapter).setInputType(2);
                    break;
                case 100000://检尺设置
                    showJCSetting();
                    break;
                default:
                    break;
            }
            v.setEnabled(true);
        }
    };


    private void showJCSetting() {
        // The dialog is shown only for a JCExcelConfig. Its dictionary is fetched through
        // getDictionary with the dictionary id of the config's gethField() field, and it is seeded
        // with the current jcSetting.
        if (config instanceof JCExcelConfig) {
            Dictionary dictionary = getDictionary(((JCExcelConfig) config).gethField().getDictionaryId(), "");
            JCSettingDialog dialog = new JCSettingDialog(this, dictionary, jcSetting);
            dialog.setSetListen(jcSettingListen);
            dialog.show();
        }
    }

    private JCSettingDialog.onSetListen jcSettingListen = new JCSettingDialog.onSetListen() {

        @Override
        public void onDeleterCode(List<String> list) {
        }

        @Override
        public void onConfigChange(JCSetting setting) {
            // The setting is persisted first and then kept in memory. If no JCAdapter exists yet,
            // the next load picks the setting up because isSetJC is now true.
            saveConfig(setting);
            isSetJC = true;
            jcSetting = setting;
            if (adapter instanceof JCAdapter) {
                refresh();
            }
        }

        @Override
        public boolean beforeConfigChange(JCSetting setting) {
            return false;
        }
    };

    /**
     * 从Intent中获取传递过来的数据：表格id，数据参数
     */
    protected void initData() {
        Intent intent = getIntent();
        // Returning here leaves config null, which initView and onResume treat as a failed start.
        if (intent == null)
            return;

        intentId = intent.getStringExtra(INTENT_KEY_EXCEL_ID);
        dataParams = intent.getStringExtra(INTENT_KEY_DATA_PARAMS);
        config = ExcelConfigManager.getInstance().getExcelById(intentId);
        if (config == null) {
            // TODO: 诸多异常判断...
            return;
        }
        // Only type 1 tables load a saved setting, so jcSetting stays null for other types.
        if (config.getType() == 1) {
            jcSetting = getJCSetting();
        }
        setTitle(config.getExcelName());//设置标题为表格名称
    }

    /**
     * 1. 初始化视图
     */
    protected void initView() {
        if (config == null) {
            showErrorMessage("表格初始化失败：未获取到表格配置文件。");
            return;
        }
        excelView = (ExcelView) findViewById(R.id.excel_view);
    }

    private void showErrorMessage(String message) {
        AlertDialogs.showAlertDialog(this, message);
    }

    /**
     * 根据配置中的类型，创建对应的Adapter
     *
     * @param context
     * @return
     */
    public ExcelAdapter getAdapter(Context context) {
        ExcelAdapter adapter = null;
        // Type 1 builds a JCAdapter, and types 2 and 3 both build an SGAdapter. Any other type
        // returns null, which refresh reports as a configuration error. The casts assume that a
        // type 1 config is a JCExcelConfig and that types 2 and 3 are SGExcelConfig.
        switch (config.getType()) {
            case 1:
                adapter = createJCAdapter(context, (JCExcelConfig) config);
                break;
            case 2:
                adapter = createSGAdapter(context);
                break;
            case 3:
                adapter = createSGAdapter(context);
                break;
            default:
                break;
        }
        return adapter;
    }


    /**
     * 复写该方法，来自定义SGAdapter
     *
     * @return
     */
    protected ExcelAdapter createSGAdapter(Context context) {
        // Trees come through getSGTrees, so a subclass overriding that method changes the list
        // without overriding this one.
        List<String> trees = getSGTrees();
        return new SGAdapter(context, (SGExcelConfig) config, sgRows, trees);
    }

    /**
     * 复写该方法，来自定义JCAdapter
     *
     * @param context
     * @param config
     * @return
     */
    protected JCAdapter createJCAdapter(Context context, JCExcelConfig config) {
        JCAdapter adapter = new JCAdapter(context, config);
        // There are three cases. A setting confirmed in this session supplies rows and columns
        // directly. Otherwise, once data has loaded, columns come from getTreeList and rows from
        // getJJList. If no trees can be found, the dialog opens and the adapter is returned
        // without rows or columns. Before the data has loaded, the adapter is returned bare.
        if (isSetJC) {
            adapter.setRows(jcSetting.getJJList());
            adapter.setColumns(jcSetting.getTreeList());
        } else if (dataBeans != null) {
            List<String> trees = getTreeList(dataBeans, jcSetting);
            if (trees != null && !trees.isEmpty()) {
                List<String> jjList = getJJList(dataBeans);
                adapter.setRows(jjList);
                adapter.setColumns(trees);
            } else {
                showJCSetting();//直接弹出检尺设置框
            }
        }
        return adapter;
    }

    private List<String> getJJList(List<IDataBean> beans) {
        List<String> jjList = new ArrayList<>();
        // Rows span the smallest to the largest integer value of the config's getvField() data
        // key, in steps of 2. For values 8, 14 and 11, min 8 and max 14 give "8", "10", "12",
        // "14". For min 7 and max 12 they give 7, 9, 11. When there is no data, the saved
        // setting's list is used instead.
        if (beans != null && !beans.isEmpty() && config instanceof JCExcelConfig) {
            String jjField = ((JCExcelConfig) config).getvField().getDataKey();
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (IDataBean bean : beans) {
                // An empty or unparseable value counts as 0, so it can pull min down to 0.
                int jj = getIntValue(bean, jjField);
                if (jj < min) {
                    min = jj;
                }

                if (jj > max) {
                    max = jj;
                }
            }
            for (int i = min; i <= max; i += 2) {
                jjList.add(Integer.toString(i));
            }
        } else {
            jjList = jcSetting.getJJList();
        }
        return jjList;
    }

    private int getIntValue(IDataBean bean, String jjField) {
        int jj = 0;
        String val = bean.getValue(jjField);
        if (!TextUtils.isEmpty(val)) {
            try {
                // The cast truncates toward zero: "12.7" becomes 12, and "-3.9" becomes -3. Any
                // parse failure is logged and leaves 0.
                jj = (int) Double.parseDouble(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jj;

    }

    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // Data is reloaded on every resume, so returning from another screen shows fresh data, and
        // each load rebuilds the adapter.
        if (config != null) {
            loadData();

        }
    }

    /**
     * 2. 子线程加载数据
     */
    private void loadData() {
        new AsyncTask<Object, Object, List<IDataBean>>() {
            @Override
            protected List<IDataBean> doInBackground(Object... objects) {
                // Runs off the UI thread. onPostExecute then runs on the UI thread, where touching
                // views in refresh is allowed.
                return getExcelData(config, dataParams);
            }

            @Override
            protected void onPostExecute(List<IDataBean> dataBeans) {
                BaseExcelActivity.this.dataBeans = dataBeans;
                refresh();
            }
        }.execute();
    }


    /**
     * 3. 刷新控件
     */
    private void refresh() {
        // A new adapter is built on every call rather than updating the old one, so its rows and
        // columns always reflect the current dataBeans and jcSetting.
        adapter = getAdapter(this);
        if (adapter == null) {
            showErrorMessage("表格配置错误：请检查表格类型配置是否正确。");
            return;
        }
        // The activity itself supplies dictionaries and receives table events. setDatas is skipped
        // when the load returned null.
        adapter.setDictionaryProvider(this);
        adapter.setExcelListen(this);
        //设置数据到表格
        if (dataBeans != null) {
            adapter.setDatas(dataBeans);
        }
        excelView.setAdapter(adapter);
    }

    /**=================================检尺表格需要的特殊处理逻辑==================================*/

    /**
     * 检尺表格专用：根据【数据集合】填充【检尺面板】分区信息，即【检尺树种】
     *
     * @param dataBeans 数据源
     * @param setting   检尺配置
     */
    private List<String> getTreeList(List<IDataBean> dataBeans, JCSetting setting) {
        List<String> trees = new ArrayList<>();
        String treeField = null;
        // With no data, the trees fall back to the setting's list, or to null when the setting is
        // empty. A null result makes createJCAdapter open the setting dialog.
        if (dataBeans == null || dataBeans.isEmpty()) {
            if (setting.isEmpty()) {//数据无法提供分区信息，且检尺设置为空，需维护检尺设置
               return null;
            } else {
                trees = setting.getTreeList();
            }
        } else {
            if (config instanceof JCExcelConfig) {
                treeField = ((JCExcelConfig) config).gethField().getDataKey();
            }
            // Without a tree data key there is nothing to group by, so null is returned and the
            // dialog opens as well.
            if (TextUtils.isEmpty(treeField)) {
                return null;
            }
            // This collects the distinct tree values in first-seen order. Values A, B, A give [A,
            // B], and a missing value is added once as a null entry.
            for (IDataBean bean : dataBeans) {
                //获取树种分区
                String tree = bean.getValue(treeField);
                //添加到List中
                if (!trees.contains(tree)) {
                    trees.add(tree);
                }
            }
        }
        return trees;
    }

    /**
     * 读取保存的检尺设置
     *
     * @return
     */
    protected JCSetting getJCSetting() {
        JCSetting setting = new JCSetting();
        try {
            // Reads the JSON string under "jcSetting" in the private "data" preferences file.
            String sc = getSharedPreferences("data", 0).getString("jcSetting", "");
            if (!TextUtils.isEmpty(sc)) {
                JSONObject object = new JSONObject(sc);
                JsonHelper jsonHelper = new JsonHelper(object);
                int jj = jsonHelper.getInt("min_jj", 0);
                int maxJj = jsonHelper.getInt("max_jj", 0);
                int ji = jsonHelper.getInt("spacing", 0);
                String codeStr = jsonHelper.getString("codes", "");
                //读code
                if (maxJj > 0 && jj > 0 && ji > 0 && !TextUtils.isEmpty(codeStr)) {
                    ArrayList<String> codes = new ArrayList<>(Arrays.asList(codeStr.split(",")));
                    setting = new JCSetting(jj, maxJj, ji, codes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setting;
    }

    /**
     * 保存检尺设置
     *
     * @return
     */
    protected boolean saveConfig(JCSetting setting) {
        boolean result = false;
        JSONObject object = new JSONObject();
        try {
            // Writes the same four keys that getJCSetting reads back. The codes are stored as the
            // setting's code string, which is then split on commas when read.
            object.put("min_jj", setting.getMinJJ());
            object.put("max_jj", setting.getMaxJJ());
            object.put("spacing", setting.getSpacing());
            object.put("codes", setting.getCodeStr());
            String codeStr = object.toString();
            SharedPreferences.Editor editor = getSharedPreferences("data", 0).edit();
            editor.putString("jcSetting", codeStr);
            // commit writes synchronously on the calling thread. The method returns true only when
            // no exception was thrown.
            editor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**=================================检尺表格单独处理逻辑==================================*/

    //由业务模块实现，由Excel模块调用的方法

    /**
     * 业务模块需要实现：获取表格数据方法
     *
     * @param config
     * @param params
     * @return
     */
    protected abstract List<IDataBean> getExcelData(ExcelConfig config, String params);


    /**
     * 全周期表格需要的树种列表
     *
     * @return
     */
    public List<String> getSGTrees() {
        // Returns the list given to setSgTrees, or null if it was never set. Subclasses may
        // override this to supply the trees.
        return sgTrees;
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

}
