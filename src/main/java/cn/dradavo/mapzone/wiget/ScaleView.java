/*
 * Draws a map scale bar: a line whose length on screen matches a round ground distance, a distance
 * label above it and a "1:N" ratio label below, plus a popup menu that changes the scale of the
 * app's main map. changeScale or changeScaleWithMultiple stores the map scale and calls
 * showScaleView. That method lets getProperScale pick a round length and set both labels, converts
 * the length to pixels in linewidth and invalidates, so onDraw paints from these shared fields.
 * Menu actions act on the main MapControl and then call changeScale so the bar follows the map.
 */
package cn.dradavo.mapzone.wiget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.DownwardPopupWindow;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.view.ShowLayersPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ScaleView extends View {
    private Paint textPaint;
    /**
     * White fill-and-stroke paint drawn under each black text and line, giving a halo of
     * storkeWidth around it.
     */
    private Paint paintOut;
    private Paint linePaint;
    // 行高
    private float rowheightPX;
    // 行距
    private float rowspacingPX;
    // 屏幕密度
    private float density;

    //刻度线宽度为1.5DP
    private float lineBorder;
    /**
     * Built fresh by showPop and set back to null after an item is chosen.
     */
    private MListPopupWindow popupWindow;

    /**
     * These labels show until the first scale change; getProperScale replaces both through
     * setText.
     */
    private String scaleShow = "50米";
    private String scaleStr = "1:1000";

    // 描边的宽度
    private float storkeWidth = 3f;

    // 刻度的长度，以像素为单位，这里会随着scale和level的变化而变化
    private int linewidth;
    // 右边距
    public float rightPadding = 6;
    // 地图当前级别
    private float scaleLevel;

    // 最佳比例尺
    private long properScale;

    // 缓存当前地图比例尺比例尺，避免大地图视图变化频繁更新比例尺控件
    private double scale, lastScale;

    // 候选的最佳比例尺长度，单位为厘米
    private long[] scales = new long[]{50, 100, 500, 1000, 2500, 5000, 10000, 20000, 50000, 100000, 200000, 500000,
            1000000, 2000000, 3000000, 5000000, 10000000, 20000000, 50000000, 100000000, 200000000, 400000000};

    /**
     * 控件长度所对地图长度的厘米数
     */
    private int scaleViewMaxLengthUintWithCM = 2;

    /**
     * Kept as a field so its item listener can read the chosen layer name through getSelectName.
     */
    private ShowLayersPopupWindow layersPop;


    /**
     * Converts the fixed dp sizes to pixels once: at density 2, lineBorder is 3 px, rightPadding
     * 12 px and the halo stroke 4.5 px. The text size comes from a dimension resource and also
     * serves as the row height in onDraw.
     */
    public ScaleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        density = context.getResources().getDisplayMetrics().density;
        lineBorder = 1.5f * density;
        rightPadding = 6f * density;
        storkeWidth = lineBorder * 3 / 2;

        rowheightPX = context.getResources().getDimension(R.dimen.scaleview_textsize);
        rowspacingPX = 3 * density;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(rowheightPX);

        paintOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOut.setColor(Color.WHITE);
        paintOut.setStyle(Paint.Style.FILL_AND_STROKE);
        paintOut.setStrokeWidth(storkeWidth); // 描边宽度
        paintOut.setTextSize(rowheightPX);


        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineBorder);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each element is drawn twice at the same coordinates, first with paintOut and then with
        // the black paint; the black pass must come second to land on top of the wider white one.
        // The lower text baseline sits one row plus rowspacingPX below the upper one.
        super.onDraw(canvas);

        // 画下面字符
        canvas.drawText(scaleStr, 2 * lineBorder, rowheightPX * 2 + rowspacingPX + 4 * lineBorder, paintOut);
        canvas.drawText(scaleStr, 2 * lineBorder, rowheightPX * 2 + rowspacingPX + 4 * lineBorder, textPaint);

        // 画上面字符
        canvas.drawText(scaleShow, 2 * lineBorder, rowheightPX + 2 * lineBorder, paintOut);
        canvas.drawText(scaleShow, 2 * lineBorder, rowheightPX + 2 * lineBorder, textPaint);


        // 画刻度线描边
        canvas.drawLine(1 * lineBorder, rowheightPX + 6 * lineBorder, linewidth - rightPadding - lineBorder, rowheightPX + 6 * lineBorder,
                paintOut);
        // End ticks run from 4 to 7 lineBorder below the first row and cross the bar at 6; the
        // right end is linewidth minus rightPadding minus lineBorder.
        canvas.drawLine(1 * lineBorder, rowheightPX + 4 * lineBorder, 1 * lineBorder, rowheightPX + 7 * lineBorder, paintOut);
        canvas.drawLine(linewidth - rightPadding - lineBorder, rowheightPX + 4 * lineBorder, linewidth - rightPadding - lineBorder,
                rowheightPX + 7 * lineBorder, paintOut);

        // 画横线
        canvas.drawLine(1 * lineBorder, rowheightPX + 6 * lineBorder, linewidth - rightPadding - lineBorder, rowheightPX + 6 * lineBorder,
                linePaint);
        // 画左边竖线
        canvas.drawLine(1 * lineBorder, rowheightPX + 4 * lineBorder, 1 * lineBorder, rowheightPX + 7 * lineBorder, linePaint);
        // 画右边竖线
        canvas.drawLine(linewidth - rightPadding - lineBorder, rowheightPX + 4 * lineBorder, linewidth - rightPadding - lineBorder, rowheightPX + 7 * lineBorder,
                linePaint);

    }

    private void setText(String scaleShow, String scaleStr) {
        this.scaleShow = scaleShow;
        this.scaleStr = scaleStr;
    }

    /**
     * 根据比例尺和地图等级改变比例尺控件的显示.
     *
     * @param scale
     * @param level
     */
    public void changeScale(double scale, float level) {
        // scale is the N of the ratio 1:N, as getScaleString prints it.
        this.scale = scale;
        // Truncates rather than rounds to one decimal: 12.37 becomes 123.7, then 123, then 12.3.
        this.scaleLevel = (int) (level * 10) / 10f;
        showScaleView();

    }

    /**
     * Multiplies the cached scale, e.g. 1000 with multiple 2 gives 2000; before any changeScale
     * the cached scale is 0 and stays 0.
     */
    public void changeScaleWithMultiple(float multiple) {
        this.scale = scale * multiple;
        showScaleView();

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Writes into the given params object and adds rightPadding on every call, so reusing the
        // same object for two calls adds the padding twice.
        params.width = (int) (params.width + rightPadding);
        super.setLayoutParams(params);
    }


    /**
     * 根据最佳比例尺重新计算刻度线长度并重绘
     */
    private void showScaleView() {
        // properScale is ground centimetres, so properScale/scale is centimetres on screen and
        // times 10 gives millimetres, which applyDimension turns into pixels. Example: scale 1000
        // gives properScale 1000, so 1000/1000*10 = 10 mm. Nothing is redrawn when getProperScale
        // returns false.
        if (getProperScale()) {// 比例尺有变化且在范围内时重绘
            linewidth = Double.valueOf(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, (float) ((properScale / scale) * 10),
                            this.getResources().getDisplayMetrics())).intValue();
            invalidate();
        }

    }

    /*
     * 获取最佳比例尺，Scale表示地图比例尺
     */
    private boolean getProperScale() {
        // Returns false only when the scale equals the last one handled; otherwise it sets
        // properScale and both labels, records lastScale and returns true.
        double scale = this.scale;
        // Ground length in centimetres covered by 2 cm of screen: at scale 1000 that is 2000 cm.
        double lengthScalewithCM = this.scaleViewMaxLengthUintWithCM * scale;

        // 避免频繁修改比例尺控件上显示的比例尺
        if (scale == lastScale)
            return false;

        int p;
        // Takes the largest candidate not above that length, so the bar is at most 2 cm long. For
        // 2000 cm the first larger entry is 2500, so properScale is 1000 (10 m). Below 50 cm
        // (scale under 25) the first entry, 50, is used, and the bar is longer than 2 cm.
        for (p = 0; p < scales.length; p++) {
            if (lengthScalewithCM < scales[p]) {
                properScale = p != 0 ? scales[p - 1] : scales[p];
                setText(getScaleShowWithUint(), getScaleString(scale));
                break;
            }
        }

        // Beyond every candidate, the text still shows the last entry and lastScale is recorded.
        // True is returned, so linewidth is recomputed for the last entry and the view redraws.
        if (p == scales.length) {
            properScale = scales[scales.length - 1];
            setText(getScaleShowWithUint(), getScaleString(scale));
            lastScale = scale;
            return true;
        }
        // Reached after a break from the loop.
        lastScale = scale;
        return true;
    }

    /**
     * Keeps one decimal by cutting the decimal string, not by rounding. Under 10000 the integer
     * part is used: 1234.9 gives 1:1234. From 10000: 12345 becomes 1.2345, is cut to 1.2 and gives
     * 1:1.2万. From 100000000 the value in units of 1e8 is cut, parsed back and multiplied by
     * 10000, so 250000000 prints as 1:25000.0万 because a double is concatenated.
     */
    private String getScaleString(double temp) {
        String scaleText = "";

        //大于1亿
        if (temp / 100000000 >= 1.0) {
            temp = temp / 100000000;
            scaleText = String.valueOf(temp);
            scaleText = "1:" + Double.valueOf(scaleText.substring(0, scaleText.indexOf(".") + 2)) * 10000 + "万";
        } else {
            //大于1W
            if (temp / 10000 >= 1.0) {
                temp = temp / 10000;
                scaleText = String.valueOf(temp);
                scaleText = "1:" + scaleText.substring(0, scaleText.indexOf(".") + 2) + "万";
            } else {
                scaleText = "1:" + new Double(temp).intValue();
            }
        }
        return scaleText;
    }

    /**
     * Converts properScale from centimetres to metres. 50 cm gives 0.5, the only fractional value
     * printed; up to 500 m whole metres are shown; above that properScale/100000 gives kilometres,
     * so 200000 cm becomes 2公里.
     */
    private String getScaleShowWithUint() {
        float lengthScale = this.properScale / 100f;
        if (lengthScale == 0.5) {
            return lengthScale + "米";
        } else if (lengthScale <= 500) {
            return (int) lengthScale + "米";
        } else {
            return (int) this.properScale / 100000 + "公里";
        }

    }




    /**
     * Exposed through getOnClickListener for the host to attach to a view; the clicked view
     * becomes the anchor of the menu.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View view) throws Exception {

            showPop(view);

        }
    };

    public MzOnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Labels and icons go into parallel lists, and each label's position is the case number
     * handled in the item listener below. Adding or reordering a label means changing the switch
     * to match.
     */
    private void showPop(final View view) {
        ArrayList<String> stringList = new ArrayList<>();
        ArrayList<Integer> idList = new ArrayList<>();

        //全图
        stringList.add("全图");
        idList.add(R.drawable.ic_layer_property_pressed);


        stringList.add("显示图层");
        idList.add(R.drawable.ic_layer_property_pressed);
        //显示5000比例尺
        stringList.add("1:5000");
        idList.add(R.drawable.ic_layer_property_pressed);
        //显示10000比例尺
        stringList.add("1:1万");
        idList.add(R.drawable.ic_layer_property_pressed);
        //显示25000比例尺
        stringList.add("1:2.5万");
        idList.add(R.drawable.ic_layer_property_pressed);
        //显示50000比例尺
        stringList.add("1:5万");
        idList.add(R.drawable.ic_layer_property_pressed);
        //指定比例尺
        stringList.add("指定比例尺");
        idList.add(R.drawable.ic_layer_property_pressed);
        idList.add(R.drawable.ic_layer_property_pressed);

        // show is overridden to do nothing, so the window appears only through the showAsDropDown
        // call at the end of this method.
        popupWindow = new DownwardPopupWindow(
                getContext(), 3f, 10, view, stringList,
                idList, new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View itemView, int position, long id) {
                switch (position) {
                    case 0:
                        // Goes to the full extent, then syncs the bar from the map's resulting
                        // scale and level.
                        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                        mapControl.FullExtent();
                        changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
                        break;
                    case 1:
                        showSelectableLayerPop(view);
                        break;
                    case 2:
                        setMapScale(5000);
                        break;
                    case 3:
                        setMapScale(10000);
                        break;
                    case 4:
                        setMapScale(25000);
                        break;
                    case 5:
                        setMapScale(50000);
                        break;
                    case 6:
                        showScaleEdit();
                        break;

                }
                // The window is dismissed and dropped after every choice, including the ones that
                // open another dialog or popup.
                popupWindow.dismiss();
                popupWindow = null;
            }
        }) {
            @Override
            public void show() {
                // 由showAsDropDown负责显示
            }
        };

        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // A negative y offset of 48 dp plus the menu's max height shifts the drop-down upward from
        // its default place below the anchor.
        int y = (int) (density * 48);
        popupWindow.showAsDropDown(view, 0, -(y + popupWindow.getMaxheight()));
    }

    /**
     * Passes the requested value to changeScale instead of reading the scale back from mapControl;
     * only the level is read from the map.
     */
    private void setMapScale(double scale) {
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        mapControl.setMapScale(scale);
        mapControl.getGeoMap().refreshAsync();
        changeScale(scale, mapControl.getGeoMap().getMapLevel());

    }

    private void showSelectableLayerPop(View view) {
        List<FeatureLayer> layers = MapzoneApplication.getInstance().getGeoMap().getFeatureLayers();
        // The open-a-project hint appears only when there are no feature layers and DataManager
        // reports no loaded data. With data loaded but no layers, the visible-layer check below
        // shows its own message.
        if (layers.size() == 0 && !DataManager.getInstance().isLoadData()) {
            AlertDialogs.getInstance().showCustomViewDialog(getContext(), "请先打开一份工程。");
            return;
        }

        ArrayList<FeatureLayer> visibleLayers = getVisibleLayerCount(layers);
        if (visibleLayers.size() == 0) {
            AlertDialogs.getInstance().showCustomViewDialog(getContext(), "没有可显示的图层，请检查图层设置。");
            return;
        }
        layersPop = new ShowLayersPopupWindow(getContext(), view, visibleLayers, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Looks the layer up in the map by the name the popup reports for the clicked row.
                ILayer layer = MapzoneApplication.getInstance().getGeoMap().getLayer(layersPop.getSelectName(position));
                showSelectLayer(layer);

            }
        });
        layersPop.show();
    }

    /**
     * Returns the visible layers themselves, not a count; null or empty input gives an empty list.
     */
    private ArrayList<FeatureLayer> getVisibleLayerCount(List<FeatureLayer> layerList) {
        ArrayList<FeatureLayer> visibleLayerList = new ArrayList<>();
        if (layerList == null || layerList.size() == 0) {
            return visibleLayerList;
        }

        for (int i = 0; i < layerList.size(); i++) {
            FeatureLayer layer = layerList.get(i);
            if (layer.getLayerVisible()) {
                visibleLayerList.add(layer);
            }
        }

        return visibleLayerList;
    }


    /**
     * Chooses how to show the layer from two facts: whether its envelope is all zeros, and the
     * mean of its max and min visible scales, where 0 means neither is set. An all-zero envelope
     * with a mean of 0 leads to no action.
     */
    public void showSelectLayer(ILayer layer) {

        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();

        Envelope envelope = null;
        Envelope layerMaxEnvelope = layer.getEnvelope();


        //TODO 判断矢量图层是否存在不可显示的对象来确认是否是空范围
        boolean isEmptyEnvelope = false;
        if (layerMaxEnvelope.getXMax() == 0 && layerMaxEnvelope.getXMin() == 0 && layerMaxEnvelope.getYMax() == 0 && layerMaxEnvelope.getYMin() == 0) {
            isEmptyEnvelope = true;
        }

        double scale = (layer.getMaxVisibleScale() + layer.getMinVisibleScale()) / 2;
        if (!isEmptyEnvelope && scale == 0) {
            // 未设置可视比例尺，缩放到第一个对象的范围
            FeatureLayer featureLayer = (FeatureLayer) layer;
            // Fetches the first record whose geometry field is not 0. A point only moves the map
            // and leaves envelope null, so no zoom and no bar update follow. Any other geometry
            // zooms to its envelope, and an empty result zooms to the full extent.
            RecordSet recordSet = featureLayer.getTable().Query("*",
                    ((ZDBFeatureClass) featureLayer.getFeatureClass()).getGeometryField() + '!' + '=' + '0', "", "1");
            if (recordSet.getDataRows().size() > 0) {
                IGeometry geometry = (IGeometry) recordSet.get(0).getGeometry();
                if (geometry instanceof GeoPoint) {
                    mapControl.MoveTo(geometry);//点数据暂时无比例尺的概念，移动屏幕到检测到的点
                } else {
                    envelope = geometry.getEnvelope();
                }
            } else {
                envelope = mapControl.getGeoMap().getFullExtent(true);
            }
            if (envelope != null) {
                mapControl.zoomToEnvelope(envelope, 3);
                changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
            }
        } else {
            if (scale != 0) {
                // The scale is set first; the steps below only move the centre, so the layer's
                // mean visible scale is kept.
                mapControl.setMapScale(scale);
                if (isEmptyEnvelope) {
                    envelope = mapControl.getGeoMap().getFullExtent();
                } else {
                    FeatureLayer featureLayer = (FeatureLayer) layer;
                    RecordSet recordSet = featureLayer.getTable().Query("*",
                            ((ZDBFeatureClass) featureLayer.getFeatureClass()).getGeometryField() + '!' + '=' + '0', "", "1");
                    if (recordSet.getDataRows().size() > 0) {
                        IGeometry geometry = (IGeometry) recordSet.get(0).getGeometry();
                        if (geometry instanceof GeoPoint) {
                            mapControl.MoveTo(geometry);//点数据暂时无比例尺的概念，移动屏幕到检测到的点
                            mapControl.getGeoMap().refreshAsync();
                            changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
                        } else {
                            envelope = geometry.getEnvelope();
                        }
                    } else {
                        envelope = mapControl.getGeoMap().getFullExtent(true);
                    }
                }
                if (envelope != null) {
                    GeoPoint geoPoint = envelope.getCentrePoint();
                    mapControl.getGeoMap().SetMapCenter(geoPoint);
                    mapControl.getGeoMap().refreshAsync();

                    changeScale(mapControl.getMapScale(), mapControl.getGeoMap().getMapLevel());
                }

            }
        }
    }

    /**
     * Empty or non-digit input shows a toast and returns before dismiss, so the dialog stays open
     * for another try. Out-of-range values get a toast, but the dialog still closes.
     */
    public void showScaleEdit() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View rootView = mInflater.inflate(R.layout.singleline_edittext_layout, null);
        final EditText etScaleValue = rootView.findViewById(R.id.singleline_edittext_et);
        etScaleValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etScaleValue.setHint("请输入比例");
        etScaleValue.setSelection(etScaleValue.getText().length());

        TextView lableName = rootView.findViewById(R.id.tv_name_lable);
        lableName.setText("指定比例:");

        AlertDialogs.getInstance().showCustomViewDialog(getContext(), rootView, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View v, Dialog dialog) {
                String scaleStr = etScaleValue.getText().toString();
                if (TextUtils.isEmpty(scaleStr)) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "填写比例不可以为空");
                    return;
                }
                if (!TextUtils.isDigitsOnly(scaleStr)) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "比例只能为数字");
                    return;
                }
                double scale = Double.valueOf(scaleStr);
                // The accepted range is 25 to 200000000. At 25, 2 cm of screen covers 50 cm, the
                // smallest entry in scales.
                if (scale > 200000000) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "比例过大");
                } else if (scale < 25) {
                    AlertDialogs.getInstance().showShortToast(getContext(), "比例过小");
                } else {
                    setMapScale(scale);
                }
                dialog.dismiss();
            }
        });

    }

}
