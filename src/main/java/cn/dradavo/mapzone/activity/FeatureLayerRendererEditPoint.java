/*
 * Lets the user edit the point symbol of one renderer item of a feature layer: its shape, border
 * width, size, border colour and fill colour, plus an SVG icon when SymbolUtils.svgFileName lists
 * any files. onCreate_try finds the views and loads the data, and the spinner and click listeners
 * are attached in onStart_try, once the spinners already hold their lists and starting selections.
 * point is the symbol being edited. lineSymbol is a separate line symbol, kept in step with
 * point's border width and colour, that lets the border swatch preview them. While the SVG shape
 * is selected, the colour, width and size handlers rebuild the bitmap through
 * getBitmapFromVectorDrawable before the previews are invalidated.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PointStyleAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.view.ColorPickerDialog;
import cn.dradavo.mapzone.view.RenderTestView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.listen.MzOnItemSelectedListener;
import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;

public class FeatureLayerRendererEditPoint extends MzTitleBarActivity {

    /**
     * Symbol returned by the renderer item's getSymbol; the handlers change it in place, and
     * pointRender draws it.
     */
    private SimplePointSymbol point;
    /**
     * Preview-only line symbol drawn by lineColorLayout; it is built in initData, and the code
     * here never passes it to the renderer item.
     */
    private SimplePolylineSymbol lineSymbol;

    private Spinner pointStyle;
    private RenderTestView pointRender;
    private RenderTestView lineColorLayout;
    private FrameLayout fillColorLayout;
    private Spinner pointSize;
    private Spinner pointInnerRing;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> sizeAdapter;

    /**
     * Style labels in spinner order: positions 0 to 2 map to circle, square and triangle, and
     * position 3, present only when SVG files exist, maps to SVG.
     */
    private List<String> pointStyles = new ArrayList<String>();
    /**
     * One label list serves both the border-width and size spinners through the shared
     * sizeAdapter, so a given position means the same value in either spinner.
     */
    private List<String> pointSizes = new ArrayList<String>();

    private UniqueValueFeatureRender renderer;
    private FeatureLayer featureLayer;
    private FeatureRendererItem renderItem;
    private View point_size_layout;
    private View point_fill_color_layout;
    private View point_edit_style_layout;
    /**
     * Grid of SVG file choices, filled only when SymbolUtils.svgFileName is non-empty.
     */
    private GridView select_point_style_gridview;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.featurelayer_renderer_point);
        setTitle("点符号");

        setActionInfo("点符号");

        initView();
        initData();

    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }


    @Override
    protected void onStart_try() throws Exception {
        super.onStart_try();

        // Listeners are attached here, after initData has set the adapters and selections, and are
        // set again on each onStart.
        initListener();
    }

    private void initListener() {
        pointStyle.setOnItemSelectedListener(styleListener);
        pointSize.setOnItemSelectedListener(sizeListener);
        lineColorLayout.setOnClickListener(lineColorListener);
        fillColorLayout.setOnClickListener(fillColorListener);
        pointInnerRing.setOnItemSelectedListener(ringListener);
    }


    private void initData() {
        MZLog.MZStabilityLog("");
        String featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        boolean isDef = getIntent().getBooleanExtra("ISDEF", false);
        // Assumes the layer uses unique-value rendering; any other renderer type makes this cast
        // throw ClassCastException.
        renderer = ((UniqueValueFeatureRender) featureLayer.getFeatureRenderer());
        String selectField = "";
        // The default item needs no key; otherwise the item is looked up by the RENDERERITEMNAME
        // value and the header shows "layer-field", e.g. "wells-TYPE".
        if (isDef) {
            renderItem = renderer.getDefaultRendererItem();
        } else {
            String rendername = getIntent().getStringExtra("RENDERERITEMNAME");
            renderItem = renderer.getRendererItemToValue(rendername);
            selectField = "-" + getIntent().getStringExtra("SELECTFIELD");
        }
        ((TextView) findViewById(R.id.renderer_message)).setText(featureLayerName + selectField);
        MZLog.MZStabilityLog("执行renderItem.getSymbol()");
        // Cast assumes the item holds a point symbol.
        this.point = (SimplePointSymbol) renderItem.getSymbol();
        // shapeType must be non-null, since equals is called on it below to choose the starting
        // style.
        String shapeType = point.getPointSymbolShapeType();
        /**
         * 渲染测试
         */
        pointRender.setiSymbol(point);

        pointStyles.add("圆形");
        pointStyles.add("方形");
        pointStyles.add("三角形");
        // The SVG entry is added only when SVG files were found, so position 3 exists only in that
        // case.
        if (SymbolUtils.svgFileName.size() > 0) {
            pointStyles.add("SVG");
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pointStyles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 图形样式绑定
        pointStyle.setAdapter(adapter);

        // 图形样式
        if (shapeType.equals("circle")) {
            // Maps the stored shape string to a spinner position; an unrecognised string leaves
            // the spinner on its default position 0.
            pointStyle.setSelection(0);
        } else if (shapeType.equals("square")) {
            pointStyle.setSelection(1);
        } else if (shapeType.equals("triangle")) {
            pointStyle.setSelection(2);
        } else if (shapeType.equals("SVG")) {
            // Without SVG files there is no position 3, so an SVG symbol leaves the spinner on
            // position 0.
            if (SymbolUtils.svgFileName.size() > 0) {
                pointStyle.setSelection(3);
            }
        }

        // 边界颜色选中
        lineSymbol = new SimplePolylineSymbol(point.getBorderWidthInMM(),
                point.getBorderColor(), false, 0, point.getBorderColor());

        // lineSymbol copies the point's border width in mm and uses its border colour as both line
        // and border colour, so the swatch draws the border as a line sample.
        lineColorLayout.setiSymbol(lineSymbol);

        // 填充颜色选中
        fillColorLayout.setBackgroundColor(point.getFillColor());

        int nSelectSizeIndex = 0;
        int nSelectRingIndex = 0;
        int index = 0;
        // 循环加入size
        for (float i = 0.1f; i <= 3.0f; i += 0.1f) {
            // Labels run from "0.1" upward in 0.1 steps while the float sum i stays at or below
            // 3.0f; one-decimal Locale.US formatting keeps each label readable by
            // Float.parseFloat.
            DecimalFormat fnum = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String str = fnum.format(i);
            String currentItem = fnum.format(point.getBorderWidthInMM());
            String ringItem = fnum.format(point.getSizeInMM());
            if (str.equals(currentItem)) {
                nSelectSizeIndex = index;
            }
            if (str.equals(ringItem)) {
                nSelectRingIndex = index;
            }
            pointSizes.add(str);
            // index advances until both matches are found. For example, a border of 0.3 and a size
            // of 1.0 give nSelectSizeIndex 2 and nSelectRingIndex 9, after which index stops. A
            // value that matches "0.1" or no label leaves its index at 0.
            if (nSelectSizeIndex == 0 || nSelectRingIndex == 0) {
                index++;
            }

        }
        MZLog.MZStabilityLog("执行sizeAdapter = new ArrayAdapter");
        sizeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, pointSizes);
        sizeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 点大小
        pointSize.setAdapter(sizeAdapter);
        // The pointSize spinner shows and sets the border width (getBorderWidthInMM,
        // setBorderWidthToMM), not the point size.
        pointSize.setSelection(nSelectSizeIndex);

        // 内部圆大小
        pointInnerRing.setAdapter(sizeAdapter);
        // The inner-ring spinner shows and sets the point's size through getSizeInMM and
        // setSizeInMM, using the same labels.
        pointInnerRing.setSelection(nSelectRingIndex);

        /**
         * 样式扫描
         */
        if (SymbolUtils.svgFileName.size() > 0) {
            PointStyleAdapter pointStyleadapter = new PointStyleAdapter(this, SymbolUtils.svgFileName);
            select_point_style_gridview.setAdapter(pointStyleadapter);
            select_point_style_gridview.setOnItemClickListener(new MzOnItemClickListener() {
                @Override
                public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                    point.setPointSymbolShapeType("SVG");
                    // Switches point to SVG with the tapped file and redraws both previews;
                    // setSelection(3) then keeps the style spinner in step with that shape.
                    point.getBitmapFromVectorDrawable(MapzoneApplication.getInstance(), (String) pointStyleadapter.getItem(position));
                    pointRender.invalidate();
                    lineColorLayout.invalidate();
                    pointStyle.setSelection(3);
                }
            });
        } else {
            // With no SVG files, the icon picker section is hidden.
            point_edit_style_layout.setVisibility(View.GONE);
        }

    }

    private void initView() {
        pointStyle = (Spinner) findViewById(R.id.point_style);
        pointRender = (RenderTestView) findViewById(R.id.point_render);
        lineColorLayout = (RenderTestView) findViewById(R.id.point_line_color);
        fillColorLayout = (FrameLayout) findViewById(R.id.point_fill_color);
        pointSize = (Spinner) findViewById(R.id.point_size);
        pointInnerRing = (Spinner) findViewById(R.id.point_inner_ring);
        point_size_layout = findViewById(R.id.point_size_layout);
        point_fill_color_layout = findViewById(R.id.point_fill_color_layout);
        point_edit_style_layout = findViewById(R.id.point_edit_style_layout);
        select_point_style_gridview = (GridView) findViewById(R.id.select_point_style_gridview);
    }

    private MzOnItemSelectedListener styleListener = new MzOnItemSelectedListener() {

        @Override
        public void onNothingSelected_try(AdapterView<?> parent) {

        }

        @Override
        public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
            point_size_layout.setVisibility(View.VISIBLE);
            point_fill_color_layout.setVisibility(View.VISIBLE);

            TextView renderer_point_bjys = (TextView) findViewById(R.id.renderer_point_bjys);
            TextView point_fill_color_text = (TextView) findViewById(R.id.point_fill_color_text);
            // Positions follow the order of pointStyles; each case stores the matching shape
            // string that initData reads back.
            switch (position) {
                case 0:
                    point.setShapeType("circle");
                    renderer_point_bjys.setText("边界颜色");
                    point_fill_color_text.setText("填充颜色");
                    break;
                case 1:
                    point.setShapeType("square");
                    renderer_point_bjys.setText("边界颜色");
                    point_fill_color_text.setText("填充颜色");
                    break;
                case 2:
                    point.setShapeType("triangle");
                    renderer_point_bjys.setText("边界颜色");
                    point_fill_color_text.setText("填充颜色");
                    break;
                case 3:
                    //SVG
                    if (TextUtils.isEmpty(point.getSvgFileName())) {
                        // Position 3 exists only when svgFileName is non-empty, so get(0) is
                        // reachable; a symbol with no SVG file yet gets the first listed file.
                        point.getBitmapFromVectorDrawable(MapzoneApplication.getInstance(), SymbolUtils.svgFileName.get(0));
                    }
                    point.setShapeType("SVG");
                    // For SVG, the border colour serves as the point colour and the fill as the
                    // background, so the labels change; the other shapes restore the border and
                    // fill labels.
                    renderer_point_bjys.setText("点颜色");
                    point_fill_color_text.setText("背景颜色");
                    break;
                default:
                    break;
            }
            pointRender.invalidate();
            lineColorLayout.invalidate();

        }
    };

    private MzOnClickListener lineColorListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // The picker opens on point's border colour; cancelling leaves the symbol and swatches
            // unchanged.
            new ColorPickerDialog(FeatureLayerRendererEditPoint.this, point.getBorderColor(), null,
                    getString(R.string.confirm), getString(R.string.btn_cancel),
                    new ColorPickerDialog.OnColorPickerListener() {

                        @Override
                        public void onOk(ColorPickerDialog dialog, int color) {
                            // The pick goes to both the preview line symbol and point, so the
                            // swatch and the symbol keep the same border colour.
                            lineSymbol.setBorderColor(color);
                            lineSymbol.setLineColor(color);
                            point.setBorderColor(color);
                            // SVG样式需重新生成位图
                            if (pointStyle.getSelectedItemPosition() == 3) {
                                point.getBitmapFromVectorDrawable(FeatureLayerRendererEditPoint.this, point.getSvgFileName());
                            }
                            pointRender.invalidate();
                            lineColorLayout.invalidate();

                        }

                        @Override
                        public void onCancel(ColorPickerDialog dialog) {

                        }
                    }).show();
        }
    };

    private MzOnClickListener fillColorListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            new ColorPickerDialog(FeatureLayerRendererEditPoint.this, point.getFillColor(), null,
                    getString(R.string.confirm), getString(R.string.btn_cancel),
                    new ColorPickerDialog.OnColorPickerListener() {

                        @Override
                        public void onOk(ColorPickerDialog dialog, int color) {
                            // Fill affects only point, so lineColorLayout, which draws the border
                            // line, is not redrawn.
                            fillColorLayout.setBackgroundColor(color);
                            point.setFillColor(color);
                            //重置背景颜色
                            if (pointStyle.getSelectedItemPosition() == 3) {
                                point.getBitmapFromVectorDrawable(FeatureLayerRendererEditPoint.this, point.getSvgFileName());
                            }

                            pointRender.invalidate();
                        }

                        @Override
                        public void onCancel(ColorPickerDialog dialog) {

                        }
                    }).show();
        }
    };

    private MzOnItemSelectedListener sizeListener = new MzOnItemSelectedListener() {

        @Override
        public void onNothingSelected_try(AdapterView<?> parent) {

        }

        @Override
        public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
            setActionInfo("设置点符号大小");
            // Parses the shared label (e.g. "1.2" to 1.2f) and applies it as the border width to
            // both point and lineSymbol, so the swatch shows the same thickness.
            point.setBorderWidthToMM(Float.parseFloat(pointSizes.get(position)));
            lineSymbol.setBorderWidthToMM(Float.parseFloat(pointSizes.get(position)));
            if (pointStyle.getSelectedItemPosition() == 3) {
                // An SVG point rebuilds its bitmap here so the new border width appears in the
                // icon.
                point.getBitmapFromVectorDrawable(FeatureLayerRendererEditPoint.this, point.getSvgFileName());
            }
            pointRender.invalidate();
            lineColorLayout.invalidate();
        }
    };

    private MzOnItemSelectedListener ringListener = new MzOnItemSelectedListener() {

        @Override
        public void onNothingSelected_try(AdapterView<?> parent) {

        }

        @Override
        public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
            // The size changes only point, so lineColorLayout, which shows the border line, is not
            // invalidated.
            point.setSizeInMM(Float.parseFloat(pointSizes.get(position)));
            // SVG样式需重新生成位图
            if (pointStyle.getSelectedItemPosition() == 3) {
                point.getBitmapFromVectorDrawable(FeatureLayerRendererEditPoint.this, point.getSvgFileName());
            }
            pointRender.invalidate();
        }
    };


}
