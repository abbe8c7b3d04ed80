/*
 * Manages named three-value shift entries (dx, dy, dz) for five fixed source/target coordinate
 * pairs: the user adds, edits or deletes them, they are stored in MapzoneConfig, and they are
 * registered with CoordinateSystem. Entry keys are read as source到target,name and are listed in a
 * colon-joined index under GPSCANSHUSETTINGNAME. getGPSParamLists sorts the stored entries into
 * five lists, each shown by its own adapter. The dialog rebinds the shared input fields and its
 * spinner listener sets the pair state. saveCoordinateData validates through checkData, writes,
 * registers, then reloads the lists and views. Each pair constant, used as a config key, names
 * that pair's default entry.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.CoordinateParamBaLingLiangQianMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamBaLingMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamWuSiBaLingMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamWuSiLiangQianMzListAdapter;
import cn.dradavo.mapzone.adapter.CoordinateParamWuSiMzListAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;

/**
 * 坐标参数界面
 */
public class CoordinateParameterActivity extends MzTitleBarActivity {

    /**
     * Each section pairs a LinearLayout container, made visible only while its list is non-empty,
     * with the ListView inside it; the five sections match the five entry lists below.
     */
    private LinearLayout wusisettingll;
    private ListView lv_coordinate_transformation;
    private LinearLayout balingsettingll;
    private ListView lv_balingcd_transformation;
    private LinearLayout wusibalingsettingll;
    private ListView lv_wusibalingcd_transformation;
    private LinearLayout wusiliangqiansettingll;
    private ListView lv_wusiliangqiancd_transformation;
    private LinearLayout balingliangqiansettingll;
    private ListView lv_balingliangqiancd_transformation;
    /**
     * initDialogView rebinds these dialog widgets every time a dialog opens, so they always refer
     * to the most recently inflated dialog; checkData and saveCoordinateData read them and must
     * only run after that binding.
     */
    private Spinner sp_source_coordinate;
    private EditText et_name_coordinate;
    private Spinner sp_conversion_parameter;
    private EditText et_dx;
    private EditText et_dy;
    private EditText et_dz;
    /**
     * et_da and et_df only receive hints from setDaDfData; nothing in this class reads their text.
     */
    private EditText et_da;
    private EditText et_df;

    /**
     * Spinner labels: index 0 is the placeholder, and indexes 1 to 5 match the positions handled
     * by the source spinner listener and by getCoordinateSridByName.
     */
    private ArrayList<String> sourceSpinnerData;
    private ArrayList<String> conversionParameterData;

    /**
     * Created once in initView, even for empty lists, so that refreshView can later hand them the
     * freshly built lists.
     */
    private CoordinateParamWuSiMzListAdapter coordinateParamWuSiMzListAdapter;
    private CoordinateParamBaLingMzListAdapter coordinateParamBaLingMzListAdapter;
    private CoordinateParamWuSiBaLingMzListAdapter coordinateParamWuSiBaLingMzListAdapter;
    private CoordinateParamWuSiLiangQianMzListAdapter coordinateParamWuSiLiangQianMzListAdapter;
    private CoordinateParamBaLingLiangQianMzListAdapter coordinateParamBaLingLiangQianMzListAdapter;

    /**
     * getGPSParamLists rebuilds these as new list objects on every call; an entry lands in one
     * list according to its source/target pair.
     */
    private ArrayList<GPSCoordinateParameterBean> wusiList;// 54参数的集合
    private ArrayList<GPSCoordinateParameterBean> balingList;// 80参数的集合
    private ArrayList<GPSCoordinateParameterBean> wusibalingList;// 54-80参数的集合
    private ArrayList<GPSCoordinateParameterBean> wusiliangqianList;// 54-2000参数的集合
    private ArrayList<GPSCoordinateParameterBean> balingliangqianList;// 80-2000参数的集合

    /**
     * Config key whose value is the colon-separated index of saved entry keys; deleting an entry
     * blanks its value but leaves its key in this index.
     */
    private static final String GPSCANSHUSETTINGNAME = "GPSCANSHUSETTINGNAME";
    /**
     * Last index read by getGPSParamLists; null when nothing is stored.
     */
    private String[] gpsSettingKetList;// 本地存储参数key的集合

    /**
     * Separator between keys in the index string stored under GPSCANSHUSETTINGNAME.
     */
    private static String splitSt = ":";

    public MapzoneConfig config;
    /**
     * Most of these labels serve several roles: spinner entries, coordinate names inside entry
     * keys, and config keys whose value is the field name of the entry recorded as that pair's
     * default. CGCS2000 and WGS84 are only used as target names.
     */
    private final String BEIJING54XIAN80 = "54-80" + '参' + "数";
    private final String BEIJING54CGCS2000 = "54-2000" + '参' + "数";
    private final String XIAN80CGCS2000 = "80-2000" + '参' + "数";
    private final String CGCS2000 = "2000" + '参' + "数";
    private final String WGS84 = "WGS84";
    private final String XIAN80 = "80" + '参' + "数";
    private final String BEIJING54 = "54" + '参' + "数";

    private String gpsSettingName;

    /**
     * Only saveCoordinateData touches this list, appending each newly created bean; the displayed
     * lists come from config instead.
     */
    private ArrayList<GPSCoordinateParameterBean> gpsCoordinateParameterList = new ArrayList<>();// 保存的坐标系参数的集合
    /**
     * Set from outside through setCurrentIsSelected; when true, the next successful save registers
     * the entry's shift at once and then clears both flags.
     */
    private boolean currentIsSelected = false;// 保存当前是否选中状态
    /**
     * When true, checkData skips its duplicate-key test, so an edited entry can be saved over its
     * own key.
     */
    private boolean currentisModification = false;// 保存是否是修改状态

    /**
     * Filled by the source spinner listener or, when editing, from the bean; while either still
     * holds the placeholder, checkData rejects the save.
     */
    private String source_coordinate = "请选择";
    private String target_coordinate = "请选择";
    /**
     * Set by getCoordinateSridByName just before the bean is filled; if selectID is 0 they keep
     * their previous contents.
     */
    private String sourceSRID = "";
    private String targetSRID = "";
    /**
     * Spinner position of the chosen pair, 1 to 5, or 0 for none; getCoordinateSridByName uses it
     * to pick the SRIDs.
     */
    private int selectID = 0;// 默认没有选中

    /**
     * initData must run before initView, because initView hands the lists built by
     * getGPSParamLists to the adapters.
     */
    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_coordinate_parameter);
        setActionInfo("GNSS参数设置界面初始化");// 行为日志埋点
        setTitle("GNSS参数设置");// 坐标参数设置
        config = MapzoneConfig.getInstance();
        initData();
        initView();
    }

    private void initData() {
        // The order here fixes the spinner positions: 0 placeholder, 1 BEIJING54XIAN80, 2
        // BEIJING54, 3 XIAN80, 4 BEIJING54CGCS2000, 5 XIAN80CGCS2000. The listener in
        // initDialogView and getCoordinateSridByName both rely on this order.
        sourceSpinnerData = new ArrayList<>();
        sourceSpinnerData.add("请选择");
        sourceSpinnerData.add(BEIJING54XIAN80);
        sourceSpinnerData.add(BEIJING54);
        sourceSpinnerData.add(XIAN80);
        sourceSpinnerData.add(BEIJING54CGCS2000);
        sourceSpinnerData.add(XIAN80CGCS2000);
        getGPSParamLists();
    }

    /**
     * Splits the index string into entry keys and returns null rather than an empty array when
     * nothing is found, so callers must check for null. Example: "a:b" gives {"a", "b"}, while ":"
     * splits into zero parts and so yields null.
     */
    public static String[] getGpsSettingKeyList() {
        MZLog.MZStabilityLog("");
        String names = MapzoneConfig.getInstance().getString(GPSCANSHUSETTINGNAME, "");
        if (!TextUtils.isEmpty(names)) {
            String[] mNames = names.split(splitSt);
            if (mNames.length > 0) {
                return mNames;
            }
        }
        return null;
    }

    // 获取list集合
    public void getGPSParamLists() {
        // Fresh list objects are created on each call; the adapters keep the old ones until
        // refreshView passes these in.
        wusiList = new ArrayList<>();
        balingList = new ArrayList<>();
        wusibalingList = new ArrayList<>();
        wusiliangqianList = new ArrayList<>();
        balingliangqianList = new ArrayList<>();
        gpsSettingKetList = getGpsSettingKeyList();
        if (gpsSettingKetList != null && gpsSettingKetList.length > 0) {
            for (int i = 0; i < gpsSettingKetList.length; i++) {
                String key = gpsSettingKetList[i];
                // 取到每一项的值
                String itemValue = MapzoneConfig.getInstance().getString(key, "");
                // Keys whose value is empty, as deleteCoordinateData leaves them, are skipped, so
                // deleted entries vanish from every list.
                if (!TextUtils.isEmpty(itemValue)) {
                    // 用 ， 分割
                    String SplitSetting = key.split(",")[0];
                    String tempString = "到";
                    String[] names = SplitSetting.split(tempString);
                    String xSplit = names[0];
                    String ySplit = names[1];
                    // Only the five pairs offered by the spinner are matched; a key with any other
                    // pair is read but placed in no list.
                    if ((xSplit.equals(XIAN80)) && ySplit.equals(WGS84)) {
                        GPSCoordinateParameterBean coordinateParameterBean = new GPSCoordinateParameterBean(itemValue);
                        // contains relies on the bean's equals, so a bean equal to one already
                        // collected is added only once.
                        if (!balingList.contains(coordinateParameterBean)) {
                            balingList.add(coordinateParameterBean);
                        }
                    } else if ((xSplit.equals(BEIJING54)) && ySplit.equals(XIAN80)) {
                        GPSCoordinateParameterBean coordinateParameterBean = new GPSCoordinateParameterBean(itemValue);
                        if (!wusibalingList.contains(coordinateParameterBean)) {
                            wusibalingList.add(coordinateParameterBean);
                        }
                    } else if ((xSplit.equals(BEIJING54)) && ySplit.equals(CGCS2000)) {
                        GPSCoordinateParameterBean coordinateParameterBean = new GPSCoordinateParameterBean(itemValue);
                        if (!wusiliangqianList.contains(coordinateParameterBean)) {
                            wusiliangqianList.add(coordinateParameterBean);
                        }
                    } else if ((xSplit.equals(XIAN80)) && ySplit.equals(CGCS2000)) {
                        GPSCoordinateParameterBean coordinateParameterBean = new GPSCoordinateParameterBean(itemValue);
                        if (!balingliangqianList.contains(coordinateParameterBean)) {
                            balingliangqianList.add(coordinateParameterBean);
                        }
                    } else if ((xSplit.equals(BEIJING54)) && ySplit.equals(WGS84)) {
                        GPSCoordinateParameterBean coordinateParameterBean = new GPSCoordinateParameterBean(itemValue);
                        if (!wusiList.contains(coordinateParameterBean)) {
                            wusiList.add(coordinateParameterBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves each pair's default in two steps: the pair label's config value is a field name,
     * and that field name's value is the serialized entry. The result holds at most five beans, in
     * the order 54, 80, 54-80, 54-2000, 80-2000, and skips pairs with no default or with an entry
     * blanked by a delete. The literals equal the instance constants, which are not static and so
     * cannot be used here.
     */
    public static ArrayList<GPSCoordinateParameterBean> getSettingGPSCoordinateParameterList() {
        MZLog.MZStabilityLog("");
        ArrayList<GPSCoordinateParameterBean> list = new ArrayList<>();
        MapzoneConfig config = MapzoneConfig.getInstance();
        String setting54 = config.getString(config.getString("54" + '参' + "数"), "");
        if (!TextUtils.isEmpty(setting54)) {
            list.add(new GPSCoordinateParameterBean(setting54));
        }
        String setting80 = config.getString(config.getString("80" + '参' + "数"), "");
        if (!TextUtils.isEmpty(setting80)) {
            list.add(new GPSCoordinateParameterBean(setting80));
        }
        String setting5480 = config.getString(config.getString("54-80" + '参' + "数"), "");
        if (!TextUtils.isEmpty(setting5480)) {
            list.add(new GPSCoordinateParameterBean(setting5480));
        }
        String setting542000 = config.getString(config.getString("54-2000" + '参' + "数"), "");
        if (!TextUtils.isEmpty(setting542000)) {
            list.add(new GPSCoordinateParameterBean(setting542000));
        }
        String setting802000 = config.getString(config.getString("80-2000" + '参' + "数"), "");
        if (!TextUtils.isEmpty(setting802000)) {
            list.add(new GPSCoordinateParameterBean(setting802000));
        }
        return list;
    }

    private void initView() {
        MZLog.MZStabilityLog("");
        // The title bar menu button opens a popup whose only item starts the add dialog.
        addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                showPopMenu(view);
            }
        });
        // 五参数 54
        wusisettingll = (LinearLayout) findViewById(R.id.wusisettingll);
        lv_coordinate_transformation = (ListView) findViewById(R.id.lv_coordinate_transformation);
        // 八零参数 80
        balingsettingll = (LinearLayout) findViewById(R.id.balingsettingll);
        lv_balingcd_transformation = (ListView) findViewById(R.id.lv_balingcd_transformation);
        // 五八参数 54-80
        wusibalingsettingll = (LinearLayout) findViewById(R.id.wusibalingsettingll);
        lv_wusibalingcd_transformation = (ListView) findViewById(R.id.lv_wusibalingcd_transformation);
        // 五2000参数 54-2000
        wusiliangqiansettingll = (LinearLayout) findViewById(R.id.wusiliangqiansettingll);
        lv_wusiliangqiancd_transformation = (ListView) findViewById(R.id.lv_wusiliangqiancd_transformation);
        // 八2000参数 80-2000
        balingliangqiansettingll = (LinearLayout) findViewById(R.id.balingliangqiansettingll);
        lv_balingliangqiancd_transformation = (ListView) findViewById(R.id.lv_balingliangqiancd_transformation);
        // 真实数据填充显示-----------------------

        // 54
        coordinateParamWuSiMzListAdapter = new CoordinateParamWuSiMzListAdapter(this, wusiList);
        coordinateParamWuSiMzListAdapter.setState(0);
        if (wusiList.size() > 0) {
            wusisettingll.setVisibility(View.VISIBLE);
            lv_coordinate_transformation.setAdapter(coordinateParamWuSiMzListAdapter);
        }
        // 80
        coordinateParamBaLingMzListAdapter = new CoordinateParamBaLingMzListAdapter(this, balingList);
        coordinateParamBaLingMzListAdapter.setState(0);
        if (balingList.size() > 0) {
            balingsettingll.setVisibility(View.VISIBLE);
            lv_balingcd_transformation.setAdapter(coordinateParamBaLingMzListAdapter);
        }
        // 54-80
        coordinateParamWuSiBaLingMzListAdapter = new CoordinateParamWuSiBaLingMzListAdapter(this, wusibalingList);
        coordinateParamWuSiBaLingMzListAdapter.setState(0);
        if (wusibalingList.size() > 0) {
            wusibalingsettingll.setVisibility(View.VISIBLE);
            lv_wusibalingcd_transformation.setAdapter(coordinateParamWuSiBaLingMzListAdapter);
        }

        // 54-2000
        coordinateParamWuSiLiangQianMzListAdapter = new CoordinateParamWuSiLiangQianMzListAdapter(this, wusiliangqianList);
        coordinateParamWuSiLiangQianMzListAdapter.setState(0);
        if (wusiliangqianList.size() > 0) {
            wusiliangqiansettingll.setVisibility(View.VISIBLE);
            lv_wusiliangqiancd_transformation.setAdapter(coordinateParamWuSiLiangQianMzListAdapter);
        }

        // 80-2000
        coordinateParamBaLingLiangQianMzListAdapter = new CoordinateParamBaLingLiangQianMzListAdapter(this, balingliangqianList);
        coordinateParamBaLingLiangQianMzListAdapter.setState(0);
        if (balingliangqianList.size() > 0) {
            balingliangqiansettingll.setVisibility(View.VISIBLE);
            lv_balingliangqiancd_transformation.setAdapter(coordinateParamBaLingLiangQianMzListAdapter);
        }
    }

    /**
     * Runs after getGPSParamLists has replaced every list object. Each non-empty list is handed to
     * its adapter and the adapter is set again. Sections whose list is now empty, for instance
     * after the last delete, are hidden.
     */
    private void refreshView() {
        // 五参数 54
        if (wusiList.size() > 0) {
            wusisettingll.setVisibility(View.VISIBLE);
            coordinateParamWuSiMzListAdapter.setData(wusiList);
            lv_coordinate_transformation.setAdapter(coordinateParamWuSiMzListAdapter);
        } else {
            wusisettingll.setVisibility(View.GONE);
        }
        // 80
        if (balingList.size() > 0) {
            balingsettingll.setVisibility(View.VISIBLE);
            coordinateParamBaLingMzListAdapter.setData(balingList);
            lv_balingcd_transformation.setAdapter(coordinateParamBaLingMzListAdapter);
        } else {
            balingsettingll.setVisibility(View.GONE);
        }
        // 54-80
        if (wusibalingList.size() > 0) {
            wusibalingsettingll.setVisibility(View.VISIBLE);
            coordinateParamWuSiBaLingMzListAdapter.setData(wusibalingList);
            lv_wusibalingcd_transformation.setAdapter(coordinateParamWuSiBaLingMzListAdapter);
        } else {
            wusibalingsettingll.setVisibility(View.GONE);
        }
        // 54-2000
        if (wusiliangqianList.size() > 0) {
            wusiliangqiansettingll.setVisibility(View.VISIBLE);
            coordinateParamWuSiLiangQianMzListAdapter.setData(wusiliangqianList);
            lv_wusiliangqiancd_transformation.setAdapter(coordinateParamWuSiLiangQianMzListAdapter);
        } else {
            wusiliangqiansettingll.setVisibility(View.GONE);
        }
        // 80-2000
        if (balingliangqianList.size() > 0) {
            balingliangqiansettingll.setVisibility(View.VISIBLE);
            coordinateParamBaLingLiangQianMzListAdapter.setData(balingliangqianList);
            lv_balingliangqiancd_transformation.setAdapter(coordinateParamBaLingLiangQianMzListAdapter);
        } else {
            balingliangqiansettingll.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a one-item popup menu; position 0 is the add item and opens showAddDialog with null,
     * which means a new entry.
     */
    private void showPopMenu(View view) {
        // 图标
        ArrayList<Integer> icons = new ArrayList<Integer>(); // 图标
        icons.add(R.drawable.ic_add_menu);

        ArrayList<String> names = new ArrayList<String>(); // 名称
        names.add("添加");

        new MListPopupWindow(this, view, icons, names, false, new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View itemView, int position, long id) {
                if (position == 0) {
                    setActionInfo("GNSS参数设置添加GNSS界面");// 行为日志埋点
                    showAddDialog(null);
                }
            }
        });
    }

    @Override
    protected void onDestroy_try() throws Exception {
        super.onDestroy_try();
        MapzoneApplication.getInstance().getGeoMap().refreshAsync();
    }

    /**
     * A null bean opens the dialog for a new entry, and a non-null bean opens it for editing that
     * bean, which saveCoordinateData then updates in place. The confirm handler dismisses the
     * dialog only when the save succeeds, so after a validation toast the dialog stays open for
     * correction.
     */
    public void showAddDialog(final GPSCoordinateParameterBean gpsCoordinateParameterBean) {
        View view = LayoutInflater.from(this).inflate(R.layout.gps_parameters_input, null);
        initDialogView(view, gpsCoordinateParameterBean);
        AlertDialog dialog = AlertDialogs.getInstance().createDialog(this, view, Constances.app_name, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener_try(View v, Dialog dialog) {

                if (saveCoordinateData(gpsCoordinateParameterBean)) {
                    dialog.dismiss();
                }
            }
        });
        ViewUtils.adaptiveAialogHeight(dialog, 480);
        dialog.show();
    }

    /**
     * Rejects, in this order: a placeholder source or target, an empty name, then all three shifts
     * being zero. Blank fields count as 0.0, so at least one value must be non-zero; for example
     * dx 0, dy blank and dz 12.5 passes. Outside modification mode it also rejects the entry when
     * a value already exists under source到target,name.
     */
    private boolean checkData(String source, String target, String name) {
        MZLog.MZStabilityLog("");
        if (source.equals("请选择") || target.equals("请选择")) {
            Toast.makeText(this, "请选择坐标系！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            String dxTemp = et_dx.getText().toString();
            String dyTemp = et_dy.getText().toString();
            String dzTemp = et_dz.getText().toString();
            dxTemp = TextUtils.isEmpty(dxTemp) ? "0.0" : dxTemp;
            dyTemp = TextUtils.isEmpty(dyTemp) ? "0.0" : dyTemp;
            dzTemp = TextUtils.isEmpty(dzTemp) ? "0.0" : dzTemp;
            double dx = Double.parseDouble(dxTemp);
            double dy = Double.parseDouble(dyTemp);
            double dz = Double.parseDouble(dzTemp);
            if (dx == 0.0 && dy == 0.0 && dz == 0.0) {
                Toast.makeText(this, "请输入转换所需的值", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Edits skip this test because the edited entry's own key already has a value.
            if (!currentisModification) {// 不是修改参数
                // 不为空，再比较之前的转换参数是否存在
                String keyName = source + "到" + target + "," + name;
                String value = config.getString(keyName, "");
                if (!TextUtils.isEmpty(value)) {
                    Toast.makeText(this, "使用此源坐标系与目标坐标系的该名称的转换已存在！", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns false without writing anything when checkData fails. On success it fills the bean,
     * adds its key to the index, and stores its serialized text under that key. It may register
     * the entry right away and records it as the pair default when none is in effect. Finally it
     * reloads the lists and the view.
     */
    private boolean saveCoordinateData(GPSCoordinateParameterBean gpsCoordinateParameterBean) {
        setActionInfo("GNSS参数设置保存");// 行为日志埋点
        MZLog.MZStabilityLog("");
        // In edit mode the name field is not focusable, so the name read here, and with it the
        // entry key, stays the same.
        gpsSettingName = et_name_coordinate.getText().toString();
        if (checkData(source_coordinate, target_coordinate, gpsSettingName)) {
            String conversion_parameter = sp_conversion_parameter.getSelectedItem().toString();
            String dxTemp = et_dx.getText().toString();
            String dyTemp = et_dy.getText().toString();
            String dzTemp = et_dz.getText().toString();

            // Blank shift fields stay 0.0, matching the way checkData treats blanks.
            double dx = 0.0;
            double dy = 0.0;
            double dz = 0.0;
            if (!TextUtils.isEmpty(dxTemp)) {
                dx = Double.parseDouble(dxTemp);
            }

            if (!TextUtils.isEmpty(dyTemp)) {
                dy = Double.parseDouble(dyTemp);
            }

            if (!TextUtils.isEmpty(dzTemp)) {
                dz = Double.parseDouble(dzTemp);
            }

            GPSCoordinateParameterBean paramterBean;
            // A new bean is appended to gpsCoordinateParameterList; an edited bean is overwritten
            // in place by setData below.
            if (gpsCoordinateParameterBean == null) {
                paramterBean = new GPSCoordinateParameterBean();
                this.gpsCoordinateParameterList.add(paramterBean);
            } else {
                paramterBean = gpsCoordinateParameterBean;
            }
            // Must run before setData so the bean receives the SRIDs for the current selectID; for
            // selectID 0 the previous values remain.
            getCoordinateSridByName(selectID);
            paramterBean.setData(sourceSRID, targetSRID, source_coordinate, target_coordinate, conversion_parameter, new double[] {dx, dy, dz}, gpsSettingName);
            String names = config.getString(GPSCANSHUSETTINGNAME, "");
            // An empty index starts with this key alone. Otherwise the key is appended only when
            // its stored value is empty, as for a new entry or one blanked by delete, and it is
            // not already listed.
            if (TextUtils.isEmpty(names)) {// 保存key的字符串
                // 为空时 直接保存键
                config.putString(GPSCANSHUSETTINGNAME, paramterBean.getFieldName());
            } else {
                // 不为空
                // 判断是否为空-拿不到
                if (TextUtils.isEmpty(config.getString(paramterBean.getFieldName()))) {
                    // Example: with index a:b, a new key c makes it a:b:c, while re-saving the
                    // deleted key b finds it in the loop and leaves a:b unchanged.
                    String[] savedKeys = names.split(splitSt);
                    // -----------------重名判断--------------------------------
                    boolean isRepeat = false;// 假设不重名
                    for (int i = 0; i < savedKeys.length; i++) {
                        if (savedKeys[i].equals(paramterBean.getFieldName())) {
                            isRepeat = true;
                            break;
                        }
                    }
                    if (!isRepeat) { // 若不重名，直接保存包含
                        // 追加
                        names = names + splitSt + paramterBean.getFieldName();
                        config.putString(GPSCANSHUSETTINGNAME, names);
                    }
                }
            }
            // The value is written only after the index step, because that step tests whether this
            // key's value was empty.
            config.putString(paramterBean.getFieldName(), paramterBean.toString());

            // 保存成功之后 应用
            if (currentIsSelected) {
                // parseInt needs the bean's SRIDs to be numeric, which getCoordinateSridByName
                // supplies for selectID 1 to 5.
                int sourceSrid = Integer.parseInt(paramterBean.getSourceSrid());
                int targetSrid = Integer.parseInt(paramterBean.getTargetSrid());
                // 注册动态参数转换
                if ((sourceSrid == 4214 && targetSrid == 4610) || (sourceSrid == 4214 && targetSrid == 4490) || (sourceSrid == 4610 && targetSrid == 4490)) {
                    CoordinateSystem target = CoordinateSystem.create(sourceSrid);
                    CoordinateSystem source = CoordinateSystem.create(targetSrid);
                    EllipsoidTransParamType year = EllipsoidTransParamType.EllipsoidTrans3;
                    double[] doubles = new double[] {dx, dy, dz};
                    CoordinateSystem.registTransformer(target, source, year, doubles);
                } else {
                    CoordinateSystem temp = CoordinateSystem.create(targetSrid);
                    CoordinateSystem source = CoordinateSystem.create(sourceSrid);
                    EllipsoidTransParamType year = EllipsoidTransParamType.EllipsoidTrans3;
                    double[] doubles = new double[] {-dx, -dy, -dz};
                    CoordinateSystem.registTransformer(temp, source, year, doubles);
                }

                // Both flags are cleared only here, after a save made while currentIsSelected was
                // true.
                setCurrentIsSelected(false);
                setCurrentisModification(false);
            }

            // 存进去
            String keyValue = paramterBean.getFieldName();
            String[] keyList = keyValue.split(",");
            keyValue = keyList[0];
            // These hold the field names of the current defaults, not the entries themselves.
            String beijing54 = config.getString(BEIJING54);
            String xian80 = config.getString(XIAN80);
            String beijing54_xian80 = config.getString(BEIJING54XIAN80);
            String beijing54_cgcs2000 = config.getString(BEIJING54CGCS2000);
            String xian80_cgcs2000 = config.getString(XIAN80CGCS2000);
            String tempString = "到";

            String[] splitNames = keyValue.split(tempString);
            String xSplit = splitNames[0];
            String ySplit = splitNames[1];
            // The directions match the immediate registration above. Pairs with target WGS84
            // register from the target SRID to the source SRID with negated shifts; the others
            // register from source to target with positive shifts.
            if ((xSplit.equals(XIAN80)) && ySplit.equals(WGS84)) {
                if (TextUtils.isEmpty(config.getString(xian80))) {
                    CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(targetSRID)), CoordinateSystem.create(Integer.parseInt(sourceSRID)),
                            EllipsoidTransParamType.EllipsoidTrans3, new double[] {-dx, -dy, -dz});
                    config.putString(XIAN80, paramterBean.getFieldName());
                }
            } else if ((xSplit.equals(BEIJING54)) && ySplit.equals(XIAN80)) {
                if (TextUtils.isEmpty(config.getString(beijing54_xian80))) {
                    CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(sourceSRID)), CoordinateSystem.create(Integer.parseInt(targetSRID)),
                            EllipsoidTransParamType.EllipsoidTrans3, new double[] {dx, dy, dz});
                    config.putString(BEIJING54XIAN80, paramterBean.getFieldName());
                }
            } else if ((xSplit.equals(BEIJING54)) && ySplit.equals(CGCS2000)) {
                if (TextUtils.isEmpty(config.getString(beijing54_cgcs2000))) {
                    CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(sourceSRID)), CoordinateSystem.create(Integer.parseInt(targetSRID)),
                            EllipsoidTransParamType.EllipsoidTrans3, new double[] {dx, dy, dz});
                    config.putString(BEIJING54CGCS2000, paramterBean.getFieldName());
                }
            } else if ((xSplit.equals(XIAN80)) && ySplit.equals(CGCS2000)) {
                if (TextUtils.isEmpty(config.getString(xian80_cgcs2000))) {
                    CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(sourceSRID)), CoordinateSystem.create(Integer.parseInt(targetSRID)),
                            EllipsoidTransParamType.EllipsoidTrans3, new double[] {dx, dy, dz});
                    config.putString(XIAN80CGCS2000, paramterBean.getFieldName());
                }
            } else if ((xSplit.equals(BEIJING54)) && ySplit.equals(WGS84)) {
                if (TextUtils.isEmpty(config.getString(beijing54))) {
                    CoordinateSystem.registTransformer(CoordinateSystem.create(Integer.parseInt(targetSRID)), CoordinateSystem.create(Integer.parseInt(sourceSRID)),
                            EllipsoidTransParamType.EllipsoidTrans3, new double[] {-dx, -dy, -dz});
                    config.putString(BEIJING54, paramterBean.getFieldName());
                }
            }

            // Reloads from config so the lists reflect what was just written, then redraws the
            // sections.
            getGPSParamLists();
            refreshView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the spinner position to the SRID strings stored on the bean; positions 1 to 5 follow
     * the order of sourceSpinnerData, and any other value leaves sourceSRID and targetSRID
     * unchanged.
     */
    private void getCoordinateSridByName(int selectID) {
        switch (selectID) {
            case 1:
                sourceSRID = "4214";
                targetSRID = "4610";
                break;
            case 2:
                sourceSRID = "4214";
                targetSRID = "4326";
                break;
            case 3:
                sourceSRID = "4610";
                targetSRID = "4326";
                break;
            case 4:
                sourceSRID = "4214";
                targetSRID = "4490";
                break;
            case 5:
                sourceSRID = "4610";
                targetSRID = "4490";
                break;

        }
    }

    /**
     * Binds the dialog's widgets to the activity fields and fills both spinners. It then either
     * preloads an existing bean or resets the selection state for a new one. The source spinner
     * listener, attached last, is what sets source_coordinate, target_coordinate and selectID for
     * the later save.
     */
    private void initDialogView(View view, GPSCoordinateParameterBean gpsCoordinateParameterBean) {

        MZLog.MZStabilityLog("");
        sp_source_coordinate = (Spinner) view.findViewById(R.id.sp_source_coordinate);
        et_name_coordinate = (EditText) view.findViewById(R.id.et_name_coordinate);
        sp_conversion_parameter = (Spinner) view.findViewById(R.id.sp_conversion_parameter);
        et_dx = (EditText) view.findViewById(R.id.et_dx);
        et_dy = (EditText) view.findViewById(R.id.et_dy);
        et_dz = (EditText) view.findViewById(R.id.et_dz);
        et_da = (EditText) view.findViewById(R.id.et_da);
        et_df = (EditText) view.findViewById(R.id.et_df);

        // Attaching the watcher here gives each newly inflated dialog's shift fields the watcher.
        initEditListener();// 绑定事件

        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(context, R.layout.adapter_mytopactionbar_spinner, sourceSpinnerData);

        sourceAdapter.setDropDownViewResource(R.layout.adapter_mytopactionbar_spinner);
        sp_source_coordinate.setAdapter(sourceAdapter);

        conversionParameterData = new ArrayList<>();
        // There is a single choice, so sp_conversion_parameter always yields this label, which
        // saveCoordinateData stores on the bean.
        conversionParameterData.add("五参数");

        ArrayAdapter<String> conversionAdapter = new ArrayAdapter<>(context, R.layout.adapter_mytopactionbar_spinner, conversionParameterData);

        conversionAdapter.setDropDownViewResource(R.layout.adapter_mytopactionbar_spinner);
        sp_conversion_parameter.setAdapter(conversionAdapter);

        // Edit mode: the pair is shown by its position, but the spinner is disabled and the name
        // field is made unfocusable, so the entry's key cannot change and only the shift values
        // can be edited.
        if (gpsCoordinateParameterBean != null) {

            source_coordinate = gpsCoordinateParameterBean.getSourceCoordinateName();
            target_coordinate = gpsCoordinateParameterBean.getTargetCoordinateName();
            // These positions must mirror the listener below; for example, BEIJING54 to WGS84 is
            // position 2.
            if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(XIAN80)) {// 除改名称，sp不可以用，别的都未初始化

                sp_source_coordinate.setSelection(1);
            } else if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(WGS84)) {

                sp_source_coordinate.setSelection(2);
            } else if (source_coordinate.equals(XIAN80) && target_coordinate.equals(WGS84)) {

                sp_source_coordinate.setSelection(3);
            } else if (source_coordinate.equals(BEIJING54) && target_coordinate.equals(CGCS2000)) {

                sp_source_coordinate.setSelection(4);
            } else if (source_coordinate.equals(XIAN80) && target_coordinate.equals(CGCS2000)) {

                sp_source_coordinate.setSelection(5);
            }

            et_name_coordinate.setText(gpsCoordinateParameterBean.getGpsSettingName());
            sp_source_coordinate.setEnabled(false);
            et_name_coordinate.setFocusable(false);
            sp_conversion_parameter.setSelection(0);

            et_dx.setText("" + gpsCoordinateParameterBean.getDx());
            et_dy.setText("" + gpsCoordinateParameterBean.getDy());
            et_dz.setText("" + gpsCoordinateParameterBean.getDz());
        } else {
            // Add mode resets the shared selection state left from an earlier dialog, so an
            // untouched spinner fails checkData.
            source_coordinate = "请选择";
            target_coordinate = "请选择";
            selectID = 0;
            sp_source_coordinate.setEnabled(true);
        }

        sp_source_coordinate.setOnItemSelectedListener(new MzOnItemSelectedListener() {

            @Override
            public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
                setActionInfo("GNSS参数设置参数类型");// 行为日志埋点
                // Position 0, the placeholder, changes nothing. The pair names set here are the
                // same texts as the class constants, and setDaDfData then updates the da and df
                // hints for the chosen pair.
                if (position == 1) {
                    source_coordinate = "54" + '参' + "数";
                    target_coordinate = "80" + '参' + "数";
                    selectID = 1;
                } else if (position == 2) {
                    source_coordinate = "54" + '参' + "数";
                    target_coordinate = "WGS84";
                    selectID = 2;
                } else if (position == 3) {
                    source_coordinate = "80" + '参' + "数";
                    target_coordinate = "WGS84";
                    selectID = 3;
                } else if (position == 4) {
                    source_coordinate = "54" + '参' + "数";
                    target_coordinate = "2000" + '参' + "数";
                    selectID = 4;
                } else if (position == 5) {
                    source_coordinate = "80" + '参' + "数";
                    target_coordinate = "2000" + '参' + "数";
                    selectID = 5;
                }

                setDaDfData(source_coordinate, target_coordinate);
            }

            @Override
            public void onNothingSelected_try(AdapterView<?> parent) {
            }
        });
    }

    /**
     * One watcher instance is shared by the dx, dy and dz fields.
     */
    private void initEditListener() {
        et_dx.addTextChangedListener(watcher);
        et_dy.addTextChangedListener(watcher);
        et_dz.addTextChangedListener(watcher);
    }

    /**
     * Allows a minus sign only as the first character. A minus typed last is removed; otherwise
     * the last minus not at index 0 is cut out. Examples: 12- becomes 12, 1-2 becomes 12, while
     * -12 and a lone - stay. The replacement calls setText, which fires this watcher again, so
     * 1-2-3 becomes 1-23 and then 123. The cursor is moved to the end after each change.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The edit goes to whichever shift field has focus, falling back to et_dx, since the
            // callback does not say which field changed.
            EditText editText = getCurrentFcusedEditText();
            String content = s.toString();
            if (content.contains("-")) {
                if (content.length() > 1) {
                    setActionInfo("GNSS参数设置");// 行为日志埋点
                    int positionStr = content.lastIndexOf("-");
                    if (positionStr == (content.length() - 1)) {
                        editText.setText(content.substring(0, content.length() - 1));
                        editText.setSelection(editText.getText().toString().length());
                        Toast.makeText(context, "输入错误: 此位置不能输入 － 号", Toast.LENGTH_LONG).show();
                    } else if (positionStr != (content.length() - 1) && positionStr != 0) {
                        editText.setText(content.substring(0, positionStr).concat(content.substring(positionStr + 1, content.length())));
                        editText.setSelection(editText.getText().toString().length());
                        Toast.makeText(context, "输入错误: 此位置不能输入 － 号", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private EditText getCurrentFcusedEditText() {
        if (et_dx.isFocused()) {
            return et_dx;
        } else if (et_dy.isFocused()) {
            return et_dy;
        } else if (et_dz.isFocused()) {
            return et_dz;
        } else {
            return et_dx;
        }
    }

    /**
     * Computes the hints for the da and df fields from fixed two-value tables. The first value of
     * each pair feeds da and the second feeds df, and both are source minus target. A name that
     * matches no table, such as the placeholder, contributes 0.
     */
    private void setDaDfData(String source, String target) {
        double source_da = 0.0;
        double source_df = 0.0;
        double target_da = 0.0;
        double target_df = 0.0;

        double[] parameterWgs84 = new double[] {6378137, 0.0033528106643315515};
        double[] parameter54 = new double[] {6378245, 0.003352329869259135};
        double[] parameter80 = new double[] {6378140, 0.0033528131778969143};
        double[] parameter2000 = new double[] {6378137, 0.0033528106643315515};

        ArrayList<double[]> list = new ArrayList<>();
        list.add(parameterWgs84);
        list.add(parameter54);
        list.add(parameter80);
        list.add(parameter2000);

        // The name at index i here labels the table at index i of list.
        ArrayList<String> guaranteedList = new ArrayList<>();
        guaranteedList.add(WGS84);
        guaranteedList.add(BEIJING54);
        guaranteedList.add(XIAN80);
        guaranteedList.add(CGCS2000);

        for (int i = 0; i < list.size(); i++) {
            double[] doubles = list.get(i);
            String guaranteed = guaranteedList.get(i);

            if (guaranteed.equals(source)) {
                source_df = doubles[1];
                source_da = doubles[0];
            }

            if (guaranteed.equals(target)) {
                target_da = doubles[0];
                target_df = doubles[1];
            }
        }

        // Example for BEIJING54 to CGCS2000: da = 6378245 - 6378137 = 108; because the target is
        // CGCS2000, the hint shows da itself, 108, rather than -108.
        double da = source_da - target_da;
        double df = source_df - target_df;
        // The negated values are the default hints; the checks below overwrite them for particular
        // pairs, and later checks win.
        et_da.setHint(FileUtils.doubleToString(-da, 15, false));
        et_df.setHint(FileUtils.doubleToString(-df, 15, false));
        // For 2000 targets and for BEIJING54 to XIAN80, the difference is shown without negation;
        // for BEIJING54 to XIAN80, da is 6378245 - 6378140 = 105.
        if (target.equals(CGCS2000)) {
            // 除了54-80 都是固定参数
            et_da.setHint(FileUtils.doubleToString(da, 15, false));
            et_df.setHint(FileUtils.doubleToString(df, 15, false));
        }
        if (source.equals(BEIJING54) && target.equals(XIAN80)) {
            // 除了54-80 都是固定参数
            et_da.setHint(FileUtils.doubleToString(da, 15, false));
            et_df.setHint(FileUtils.doubleToString(df, 15, false));
        }
        // For pairs with target WGS84, da keeps its negated default (for example -108 for
        // BEIJING54) and only df is replaced by a fixed value.
        if (source.equals(BEIJING54) && target.equals(WGS84)) {
            // 除了54-80 都是固定参数
            et_df.setHint(FileUtils.doubleToString(0.0000005, 15, false));
        }
        if (source.equals(XIAN80) && target.equals(WGS84)) {
            // 除了54-80 都是固定参数
            et_df.setHint(FileUtils.doubleToString(0, 15, false));
        }
    }

    /**
     * Maps three of the pair labels to spinner positions 1 to 3 and anything else to 0.
     */
    private int getSource_coordinateIndex(String source_coordinate) {
        int local = 0;
        switch (source_coordinate) {
            case BEIJING54XIAN80:
                local = 1;
                break;
            case BEIJING54:
                local = 2;
                break;
            case XIAN80:
                local = 3;
                break;
        }
        return local;
    }

    /**
     * type selects the list, 1 to 5 in the order 54, 80, 54-80, 54-2000, 80-2000 used by initView,
     * and position indexes that list; type must be in that range because bean is dereferenced
     * afterwards. Deleting writes an empty value under the entry's key, so getGPSParamLists skips
     * it while the key stays in the index.
     */
    public void deleteCoordinateData(int type, int position) {
        MZLog.MZStabilityLog("");
        GPSCoordinateParameterBean bean = null;
        if (type == 1) {
            // 54
            bean = wusiList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (type == 2) {
            // 80
            bean = balingList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (type == 3) {
            // 54-80
            bean = wusibalingList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (type == 4) {// 五-2000
            bean = wusiliangqianList.get(position);
            config.putString(bean.getFieldName(), "");
        }
        if (type == 5) {// 八-2000
            bean = balingliangqianList.get(position);
            config.putString(bean.getFieldName(), "");
        }

        // When the deleted entry is the pair's default, clears the registration for this pair by
        // registering a zero shift from source SRID to target SRID, whatever direction it was
        // registered in.
        int sourceSrid = Integer.parseInt(bean.getSourceSrid());
        int targetSrid = Integer.parseInt(bean.getTargetSrid());

        if (!TextUtils.isEmpty("" + sourceSrid) && !TextUtils.isEmpty("" + targetSrid) && isPairDefault(bean.getFieldName())) {
            CoordinateSystem target = CoordinateSystem.create(sourceSrid);
            CoordinateSystem source = CoordinateSystem.create(targetSrid);

            CoordinateSystem.registTransformer(target, source, EllipsoidTransParamType.EllipsoidTrans3, new double[] {0, 0, 0});
        }
        // 需要刷新一遍数据
        getGPSParamLists();

        // Runs after the lists were rebuilt, so sections emptied by this delete are hidden.
        refreshView();
    }

    /**
     * True when fieldName equals the field name stored under any of the five pair-default keys.
     * Deleting does not clear that default key, so a later save for the same pair finds the
     * default's value empty and becomes the new default.
     */
    private boolean isPairDefault(String fieldName) {
        String[] pairKeys = new String[] {BEIJING54, XIAN80, BEIJING54XIAN80, BEIJING54CGCS2000, XIAN80CGCS2000};
        for (String pairKey : pairKeys) {
            if (fieldName.equals(config.getString(pairKey))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set this before a save to make that save register the entry immediately.
     */
    public void setCurrentIsSelected(boolean currentIsSelected) {
        this.currentIsSelected = currentIsSelected;
    }

    /**
     * Setting this true before opening an edit dialog makes checkData skip its duplicate test.
     */
    public void setCurrentisModification(boolean currentisModification) {
        this.currentisModification = currentisModification;
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
