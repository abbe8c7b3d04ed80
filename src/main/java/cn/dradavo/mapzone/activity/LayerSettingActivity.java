/*
 * Shows the properties of one feature layer, found by the "FeatureLayerName" intent extra in the
 * application's map, and lets the user change its visible scale range and its transparency.
 * onCreate_try runs initData first, so the layer exists before initView and fillData copy its
 * values into the views, and then builds the optional overflow menu. Tool buttons and the menu
 * open other activities and pass the layer or table name as extras. Transparency is kept in three
 * linked places: the SeekBar progress (255 minus alpha), the raw alpha stored as the tag of
 * tvAlphyValue, and the percentage text shown in it. Nothing is written back until the back key
 * calls finishSave, which stores the scales and alpha on the layer, redraws the map and saves the
 * map XML.
 */
package cn.dradavo.mapzone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LayerToolBoxAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsActivity;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.LongClickButton;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LayerSettingActivity extends MzTitleBarActivity {

    /**
     * Resolved once in initData from the name passed in; every view fill, button target and the
     * final save work on this same instance.
     */
    private FeatureLayer featureLayer;
    private String layerName;
    private EditText etZoomOut;
    private EditText etZoomIn;
    private TextView tvLayerName;
    private TextView tvLayerTableName;

    private TextView tvLayerType;
    private TextView tvStorageLocation;
    private TextView tvCoordinateSystem;
    private TextView tvRecordSize;
    private TextView tvDataRange;
    /**
     * Its tag holds the raw layer alpha (0-255) that finishSave writes back, while its text holds
     * the transparency percentage; the two are always updated together.
     */
    private TextView tvAlphyValue;
    /**
     * Progress runs from 0 to 255 and equals 255 minus the alpha, so moving right makes the layer
     * more transparent.
     */
    private SeekBar seekBarAlphy;

    /**
     * Bound to the zoom button; opens the list of preset scale levels rather than a free input.
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            showDialog();
        }
    };
    //输入缩放比例尺
    private MzOnClickListener zoomScaleListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            setActionInfo("放大缩小比例尺");
            // The clicked view is cast to TextView and its id decides which label the dialog
            // shows, so this listener only fits the two scale fields.
            TextView tvShow = (TextView) view;
            showInputScaleDialog(tvShow, view.getId());//自定义的输入对话框
        }
    };

    //工具按钮点击，按按钮文字打开对应的设置界面
    private MzOnClickListener itemListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            // Dispatches on the button's visible text, so each case label must match exactly the
            // text given to ShortcutToolBoxBean in initGridView; text that matches no case does
            // nothing.
            String text = ((TextView) view).getText().toString();
            switch (text) {
                case "字段":
                    Intent fieldList = new Intent(context, LayerFieldActivity.class);
                    fieldList.putExtra("TableName", featureLayer.getFeatureClass().getName());
                    fieldList.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(fieldList);
                    break;
                case "标注":
                    Intent labelStock = new Intent(context, FeatureLayerLabelActivity.class);
                    labelStock.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(labelStock);
                    break;
                case "分类符号":
                    Intent feature = new Intent(context, FeatureLayerRendererActivity.class);
                    feature.putExtra("FeatureLayerName", featureLayer.getName());
                    startActivity(feature);
                    break;
                case "高级设置":
                    Intent advancedSetting = new Intent(context, FeatureLayerAdvancedSetting_new.class);
                    advancedSetting.putExtra("FeatureLayerName", featureLayer.getName());
                    // The table name is read back from the text that fillData put into
                    // tvLayerTableName, which is the feature class name.
                    advancedSetting.putExtra("TableName", tvLayerTableName.getText() + "");
                    startActivity(advancedSetting);
                    break;
            }
        }
    };

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_layer_setting);
        MZLog.MZStabilityLog("LayerSettingActivity，工程属性界面");
        setActionInfo("工程属性界面");
        // initData must run before initView, because initView calls fillData, which reads
        // featureLayer.
        initData();
        initView();
        initMenu();
    }

    /**
     * 初始化右上角的menu按钮
     */
    private void initMenu() {
        ArrayList<Integer> image = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        // Fills image and data in parallel, so an icon and its label share the same index.
        initDefaultMenus(image, data);//分组统计
        // With no menu entries, no overflow button is added at all.
        if (data.isEmpty()) {
            return;
        }
        addMenuButton(R.drawable.icon_more_bg, new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                showPopMenu(view, image, data);
            }
        });
    }

    /**
     * 初始化默认的菜单
     */
    private void initDefaultMenus(ArrayList<Integer> image, ArrayList<String> data) {
        if (APPConfiguration.LayerSettings.isShowMoreGroupStatisticsButton) {
            image.add(R.drawable.ic_add_menu);
            data.add("分组统计");
        }
    }

    private void showPopMenu(View view, ArrayList<Integer> image, ArrayList<String> data) {
        //弹出pop框
        new MListPopupWindow(this, view, image, data, false, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the only entry initDefaultMenus can add, grouping statistics, so
                // it is the only position handled.
                if (position == 0) {
                    //开始分组统计
                    Intent intent = new Intent(LayerSettingActivity.this, GroupingStatisticsActivity.class);
                    intent.putExtra("grouping_statistics_table_name", featureLayer.getFeatureClass().getName());
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // The layer name comes only from the launching intent; it is the key for the lookup below
        // and for the extras passed on to child activities.
        layerName = getIntent().getStringExtra("FeatureLayerName");
        setTitle("图层属性");
        featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(layerName);
    }

    private void initView() {
        initGridView();
        LinearLayout main = (LinearLayout) findViewById(R.id.main_content_layer_setting);
        tvLayerName = (TextView) main.findViewById(R.id.tv_layer_name_layer_activity);
        tvLayerTableName = (TextView) main.findViewById(R.id.tv_layer_property_table_name);//表名
        tvLayerType = (TextView) main.findViewById(R.id.tv_layer_type_layer_activity);
        tvStorageLocation = (TextView) main.findViewById(R.id.tv_storage_location_layer_activity);
        tvCoordinateSystem = (TextView) main.findViewById(R.id.tv_coordinate_system_layer_activity);
        tvRecordSize = (TextView) main.findViewById(R.id.tv_record_size_layer_activity);
        tvDataRange = (TextView) main.findViewById(R.id.tv_data_range_layer_activity);
        etZoomOut = (EditText) main.findViewById(R.id.et_zoom_out_layer_activity);
        etZoomIn = (EditText) main.findViewById(R.id.et_zoom_in_layer_activity);
        View btnZoom = main.findViewById(R.id.btn_setting_zoom_layer_activity);
        btnZoom.setOnClickListener(viewListen);
        LongClickButton btnJian = (LongClickButton) main.findViewById(R.id.btn_alphy_jian);
        LongClickButton btnJia = (LongClickButton) main.findViewById(R.id.btn_alphy_jia);

        tvAlphyValue = (TextView) main.findViewById(R.id.tv_alphy_value);
        seekBarAlphy = (SeekBar) main.findViewById(R.id.seekbar_alphy);
        // Matches the 0-255 alpha range, so each progress value maps to exactly one alpha.
        seekBarAlphy.setMax(255);
        //设置zoom按钮监听
        btnZoom.setOnClickListener(viewListen);
        // fillData runs before the change listener below is attached, so its setProgress call does
        // not reach setAlphaValueAndTag; that is why fillData sets the tag and the percentage text
        // itself.
        fillData();
        //设置SeekBar滚动监听
        seekBarAlphy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change goes through here, from the user or from setProgress in
                // the plus and minus handlers, which keeps the tag and the text in step with the
                // bar.
                setAlphaValueAndTag(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //设置按住加减按钮监听
        btnJian.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJian();
            }
        }, 30);
        btnJia.setLongClickRepeatListener(new LongClickButton.LongClickRepeatListener() {
            @Override
            public void repeatAction() {
                setAlphyJia();
            }
        }, 30);
        //设置点击加减按钮监听
        btnJian.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                setAlphyJian();
            }
        });
        btnJia.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                setAlphyJia();
            }
        });
    }

    private void showInputScaleDialog(TextView tv, final int id) {//以输入框的方式修改比例尺
        View dialogView = LayoutInflater.from(this).inflate(R.layout.singleline_edittext_layout, null);
        final EditText etValue = (EditText) dialogView.findViewById(R.id.singleline_edittext_et);
        TextView tvNameLabel = (TextView) dialogView.findViewById(R.id.tv_name_lable);
        // Accepts digits with a decimal point only.
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The label depends only on whether the id is that of the zoom-out field; any other id
        // gets the zoom-in label.
        tvNameLabel.setText(id == R.id.et_zoom_out_layer_activity ? "缩小小于1:" : "放大大于1:");
        String str = tv.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            etValue.setText("");
        } else {
            etValue.setText(str);
        }
        etValue.setSelection(etValue.length());//光标移到末尾

        AlertDialogs.getInstance().showCustomViewDialog(this, dialogView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                String valueText = etValue.getText().toString().trim();
                // An emptied input is stored as "0", which finishSave parses to 0, the value the
                // presets show as unlimited.
                if (TextUtils.isEmpty(valueText)) {
                    tv.setText("0");
                } else {
                    tv.setText(valueText);
                }
                dialog.dismiss();
                
            }
        });
    }

    private void fillData() {//读取图层的参数，看属性和设置
        tvLayerName.setText(featureLayer.getName());
        tvLayerTableName.setText(featureLayer.getFeatureClass().getName());
        tvLayerType.setText(getLayerType());
        tvStorageLocation.setText(getStroageLocation());
        tvCoordinateSystem.setText(featureLayer.getCoordinateSystem().getName());
        tvRecordSize.setText("" + getRecordSize());
        // Scales are cast to int, so any fractional part is dropped from the shown value;
        // etZoomOut shows the minimum visible scale and etZoomIn the maximum.
        etZoomOut.setText("" + (int) featureLayer.getMinVisibleScale());
        etZoomIn.setText("" + (int) featureLayer.getMaxVisibleScale());//获取最小，最大比例尺
        DecimalFormat df;
        // Geographic systems give coordinates in degrees, which need up to seven decimals to stay
        // distinct; projected coordinates get two, e.g. 500123.456 shows as 500123.46.
        if (featureLayer.getCoordinateSystem().isGeographicCoordinateSystem()) {
            df = new DecimalFormat("0.#######");
        } else {
            df = new DecimalFormat("0.##");
        }
        //设置数据范围
        Envelope envelope = featureLayer.getEnvelope();
        // An XMin of exactly 0 is taken to mean the extent has not been computed; the else branch
        // recalculates the bounds of the underlying dataset and then reads the envelope again.
        // That branch requires the feature class to be a ZDBFeatureClass.
        if (envelope.getXMin() != 0) {
            tvDataRange.setText("左:" + df.format(envelope.getXMin()) + "  右:" + df.format(envelope.getXMax()) +
                    "\n下:" + df.format(envelope.getYMin()) + "  上:" + df.format(envelope.getYMax()));
        } else {
            // 范围为0时重新计算数据集范围后再读取
            ((ZDBFeatureClass)featureLayer.getFeatureClass()).getDatasetVector().ReCalcBounds();
            Envelope recalculatedExtent = featureLayer.getEnvelope();
            tvDataRange.setText("左:" + df.format(recalculatedExtent.getXMin()) + "  右:" + df.format(recalculatedExtent.getXMax()) +
                    "\n下:" + df.format(recalculatedExtent.getYMin()) + "  上:" + df.format(recalculatedExtent.getYMax()));
        }
        // Example: alpha 51 gives progress 204 and a shown transparency of (255 - 51) / 255 * 100
        // = 80%.
        int alpha = featureLayer.getFeatureAlpha();//获取图层透明度
        int p = getAlphaValue(alpha);
        tvAlphyValue.setTag(alpha);
        tvAlphyValue.setText(getAlphaPer(p));
        seekBarAlphy.setProgress(255 - alpha);//设置进度

    }

    private int getRecordSize() {//获取该数据表的记录数
        // Counts pk_uid values in the layer's table; the table name is wrapped in brackets so it
        // is quoted as an identifier.
        String sql = "select count (pk_uid) from [" + featureLayer.getFeatureClass().getName() + "]";
        DataRow dataRow = featureLayer.getTable().getDataProvider().rawQuery(sql).get(0);
        // A null first row yields 0; otherwise the count text is parsed to an int by FileUtils.
        if (dataRow == null) {
            return 0;
        }
        String count = dataRow.getValue(0);
        return FileUtils.parseStringToInt(count);
    }

    private String getStroageLocation() {
        // Reports the app-wide data path from MapzoneConfig, not a path specific to this layer.
        return MapzoneConfig.getInstance().getMZDataPath();
    }

    private String getLayerType() {
        String type = "";
        // The single and multi variants of each geometry share one label: 点 for points, 线 for
        // lines and 面 for polygons; any other type is shown as unknown.
        switch (featureLayer.getGeometryType()) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                type = "点";
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                type = "线";
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                type = "面";
                break;
            default:
                type = "未知类型";
                break;
        }
        return type;
    }

    /**
     * 初始化GridView，进行图标按钮的显示和逻辑
     */
    private void initGridView() {
        GridView gvTool = (GridView) findViewById(R.id.gv_tool_layer_setting);
        ArrayList<ShortcutToolBoxBean> datas = new ArrayList<>();
        //根据配置显示字段、标注等按钮
        if (APPConfiguration.LayerSettings.isShowFieldSetting) {
            datas.add(new ShortcutToolBoxBean(R.drawable.ic_field_pressed, "字段", 1));
        }
        if (APPConfiguration.LayerSettings.isShowLabelSetting) {
            datas.add(new ShortcutToolBoxBean(R.drawable.ic_label_pressed, "标注", 0));
        }
        if (APPConfiguration.LayerSettings.isShowSymbolSetting) {
            datas.add(new ShortcutToolBoxBean(R.drawable.ic_class_symbol_pressed, "分类符号", 0));
        }
        if (APPConfiguration.LayerSettings.isShowAdvanceSetting) {
            datas.add(new ShortcutToolBoxBean(R.drawable.ic_advanced_setting_pressed, "高级设置", 0));
        }
        //如果datas集合为空，隐藏工具区的前4个子View
        if (datas.isEmpty()) {
            LinearLayout mainView = (LinearLayout) findViewById(R.id.main_content_layer_setting);
            for (int i = 0; i < 4; i++) {
                mainView.getChildAt(i).setVisibility(View.GONE);
            }
            return;
        }
        LayerToolBoxAdapter adapter = new LayerToolBoxAdapter(this, datas);
        gvTool.setAdapter(adapter);
        //设置监听
        adapter.setItemOnClickListener(itemListen);
    }

    private void showDialog() {
        //点击了zoom按钮，选择显示级别
        final ArrayList<ZoomBean> zoomList = getZoomList();
        //传递到字符串数组
        String[] array = zoomListToStringArray(zoomList);
        //加载一个对话框的布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_content_listview, null);
        ListView lvZoom = (ListView) view.findViewById(R.id.listview_dialog_content);
        //去掉分割线
        lvZoom.setDivider(null);
        // Padding is given in pixels.
        lvZoom.setPadding(64, 0, 64, 0);
        //设置适配器
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.dialog_tv_item, array);
        lvZoom.setAdapter(arrayAdapter);
        // The dialog is kept in a local so that the item click can dismiss it.
        AlertDialog dialog = AlertDialogs.getInstance().showCustomViewDialog(this, view, true);

        //设置点击事件
        lvZoom.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View view, int position, long l) {
                setActionInfo("点击政区级别");
                //1、通过position拿到对应位置的zoombean所对应的中缩级别值
                ZoomBean zoomBean = zoomList.get(position);
                //2、把这个值赋值给对应的两个输入框
                setZoomView(zoomBean);
                //3、让对话框消失掉
                dialog.dismiss();
            }
        });
    }

    /**
     * Only fills the two fields; the layer itself changes later in finishSave.
     */
    private void setZoomView(ZoomBean bean) {
        String zoomOut = String.valueOf(bean.zoomOut);//缩小比例尺
        String zoomIn = String.valueOf(bean.zoomIn);//放大比例尺
        etZoomOut.setText(zoomOut);
        etZoomIn.setText(zoomIn);
    }

    @Override
    protected boolean keycodeBack() {
        // Saving happens on the way back, so leaving by the back key is what commits the changes.
        finishSave();
        return false;
    }

    public void finishSave() {
        String zoomOut = etZoomOut.getText().toString();//缩小
        String zoomIn = etZoomIn.getText().toString();
        // Both inputs are parsed as doubles by FileUtils; an empty field takes whatever value that
        // parser returns for empty text.
        double minScale = FileUtils.parseStringToDouble(zoomOut);
        double maxScale = FileUtils.parseStringToDouble(zoomIn);
        //将放大和缩小的输入框内容保存到图层
        featureLayer.setMinVisibleScale(minScale);
        featureLayer.setMaxVisibleScale(maxScale);
        // Edit visibility is turned on only when neither limit is set; any nonzero minimum or
        // maximum turns it off.
        if (minScale == 0 && maxScale == 0) {
            //放大和缩小的输入框内容都是0（默认情况）
            featureLayer.setEditVisible(true);
        } else {
            featureLayer.setEditVisible(false);
        }
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        // Unboxes the raw alpha stored as the tag; fillData sets this tag before any user action,
        // so it is present here.
        int alpha = (int) tvAlphyValue.getTag();
        featureLayer.setFeatureAlpha(alpha);//设置图层透明度
        // The map is redrawn first and the map XML is then saved from the same MapControl, so the
        // saved state includes the new scales and alpha.
        mapControl.getGeoMap().refreshAsync();//重绘
        XmlMapManager.getInstance(this).saveXml(mapControl);
    }

    /**
     * Each preset is (name, zoomOut, zoomIn), the values written to the minimum and maximum scale
     * fields, with 0 meaning no limit; e.g. 村级 writes 250000 to the zoom-out field and 25000 to
     * the zoom-in field.
     */
    private ArrayList<ZoomBean> getZoomList() {
        ArrayList<ZoomBean> datas = new ArrayList<>();
        datas.add(new ZoomBean("保持显示", 0, 0));
        datas.add(new ZoomBean("地块", 50000, 0));
        datas.add(new ZoomBean("村级", 250000, 25000));
        datas.add(new ZoomBean("乡级", 500000, 100000));
        datas.add(new ZoomBean("县级", 1000000, 250000));
        datas.add(new ZoomBean("市级", 0, 500000));
        return datas;
    }

    private String[] zoomListToStringArray(ArrayList<ZoomBean> list) {
        int length = list.size();
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            ZoomBean zoomBean = list.get(i);
            strings[i] = zoomBean.toString();
        }
        return strings;
    }

    /**
     * Example: progress 204 stores alpha 51 in the tag and shows getAlphaValue(51) = 80, i.e.
     * "80%".
     */
    private void setAlphaValueAndTag(int progress) {
        tvAlphyValue.setTag(255 - progress);//设置透明
        int aplha = getAlphaValue(255 - progress);
        tvAlphyValue.setText(getAlphaPer(aplha));
    }

    private String getAlphaPer(int aplha) {
        return aplha + "%";
    }

    /**
     * 透明百分比增加5
     */
    private void setAlphyJia() {
        // At maximum progress (fully transparent) the bar is pinned at 255 and no step is taken.
        if (seekBarAlphy.getProgress() >= 255) {
            seekBarAlphy.setProgress(255);
            return;
        }
        // Works from the shown percentage: e.g. 80% plus 5 is 85%, which getNoAlphaValue turns
        // into progress (int)(0.85 * 255) = 216; setProgress then fires the seek bar listener,
        // which refreshes the tag and the text.
        int alphet = getNoAlphaValue((Integer.parseInt(tvAlphyValue.getText().toString().replace("%", "")) + 5));
        if (alphet > 255) {
            alphet = 255;
        }
        seekBarAlphy.setProgress(alphet);
    }

    private void setAlphyJian() {
        if (seekBarAlphy.getProgress() < 0) {
            seekBarAlphy.setProgress(0);
            return;
        }
        // E.g. 80% minus 5 is 75%, giving progress (int)(0.75 * 255) = 191; a result at or below
        // 0% maps to progress 0 in getNoAlphaValue.
        int alphet = getNoAlphaValue((Integer.parseInt(tvAlphyValue.getText().toString().replace("%", "")) - 5));
        if (alphet < 0) {
            alphet = 0;
        }
        seekBarAlphy.setProgress(alphet);
    }

    /**
     * 将透明度值(0-255)换算为透明百分比
     */
    private int getAlphaValue(int progress) {
        // Takes an alpha, not a progress value: alpha 0 is reported as 100% transparent and alpha
        // 255 as 0%. Values between are truncated, e.g. alpha 128 gives 127 / 255 * 100 = 49.8,
        // returned as 49.
        if (progress == 0) {
            return 100;
        }
        if (progress == 255) {
            return 0;
        }
        return (int) ((255 - progress) * 1.0F / 255 * 100);
    }

    /**
     * Converts the other way, from a percentage to a 0-255 progress value, clamped at both ends;
     * e.g. 50 gives (int)(0.5 * 255) = 127.
     */
    private int getNoAlphaValue(int alphaPer) {
        if (alphaPer <= 0) {
            return 0;
        }
        if (alphaPer >= 100) {
            return 255;
        }
        return (int) (alphaPer * 1.0F / 100 * 255);
    }

    /**
     * One preset scale range offered in the zoom dialog; toString is what the dialog list shows.
     */
    private class ZoomBean {
        public int zoomOut;
        public int zoomIn;
        public String name;

        public ZoomBean(String name, int zoomOut, int zoomIn) {
            this.zoomOut = zoomOut;
            this.zoomIn = zoomIn;
            this.name = name;
        }

        @Override
        public String toString() {
            // E.g. 县级 (1000000, 250000) prints "县级[1:25.0万-1:100.0万]", with the zoom-in value
            // first; a 0 on either side prints 不限.
            String outstring = zoomOut == 0 ? "不限" : "1:" + formatScale(zoomOut);
            String inString = zoomIn == 0 ? "不限" : "1:" + formatScale(zoomIn);
            return name + "[" + inString + "-" + outstring + "]";
        }

        public String formatScale(int zoom) {
            // Values under 10000 are printed as they are; larger ones are divided by 10000 and
            // printed with one decimal and the 万 suffix, e.g. 50000 becomes 5.0万.
            if (zoom < 10000) {
                return String.valueOf(zoom);
            }
            double zoomDouble = zoom / 10000d;

            return String.format("%.1f万", zoomDouble);
        }
    }
}
