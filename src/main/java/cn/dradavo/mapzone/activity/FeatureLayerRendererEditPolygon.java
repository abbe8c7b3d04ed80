/*
 * Edits the polygon symbol of one item in a feature layer's unique-value renderer. initData finds
 * the layer named in the intent and takes either the renderer's default item or the item for a
 * given value. It then casts that item's symbol to SimplePolygonSymbol and builds a separate
 * polyline symbol that copies the border width and color for the border preview. The listeners
 * write fill, border color, fill color and border width straight to the symbol returned by the
 * renderer item, then redraw the previews; there is no separate save step in this class.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.view.ColorPickerDialog;
import cn.dradavo.mapzone.view.RenderTestView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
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
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;

public class FeatureLayerRendererEditPolygon extends MzTitleBarActivity {
    private Spinner lineSize;
    private RenderTestView lineColorLayout;
    private FrameLayout fillColorLayout;
    private SimplePolygonSymbol polygon;
    private RenderTestView polygonRender;
    /**
     * Preview-only border symbol; the color and size listeners update it alongside the polygon so
     * the border swatch matches.
     */
    private SimplePolylineSymbol lineSymbol;
    private FeatureRendererItem renderItem;
    /**
     * Spinner entries "0.1" to "2.0"; sizeListener parses the selected entry back to a float, so
     * list positions and adapter positions must stay identical.
     */
    private List<String> lineSizes = new ArrayList();
    private ArrayAdapter<String> adapter;
    private FeatureLayer featureLayer;
    private UniqueValueFeatureRender renderer;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.featurelayer_renderer_polygon);
        setTitle("面符号");
        setActionInfo("面符号");
        // initView must run first, because initData writes to the views it looks up and the fill
        // row handler reads polygon, which only initData sets.
        initView();
        initData();
        initListener();
    }

    private LinearLayout isfill_ll;
    private CheckBox isfill_cb;

    private void initView() {
        lineSize = (Spinner) findViewById(R.id.polygon_line_size);
        lineColorLayout = (RenderTestView) findViewById(R.id.polygon_line_color);
        fillColorLayout = (FrameLayout) findViewById(R.id.polygon_fill_color);
        polygonRender = (RenderTestView) findViewById(R.id.polygon_render);
        isfill_ll = (LinearLayout) findViewById(R.id.isfill_ll);
        isfill_cb = (CheckBox) findViewById(R.id.isfill_cb);
        isfill_ll.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // The checkbox is set from the negated current state before the symbol flips, so
                // both end on the same value and each tap on the row toggles fill.
                isfill_cb.setChecked(!polygon.isFill());
                polygon.setFill(!polygon.isFill());
                polygonRender.setiSymbol(polygon);
                polygonRender.invalidate();
            }
        });
    }

    private void initData() {
        MZLog.MZStabilityLog("");
        Intent intent = getIntent();
        String name = intent.getStringExtra("FeatureLayerName");
        featureLayer = MapzoneApplication.getInstance().getGeoMap()
                .getFeatureLayer(name);
        // ISDEF picks the renderer's default item; otherwise the item is looked up by
        // RENDERERITEMNAME and the heading gets a "-" plus SELECTFIELD suffix.
        boolean isdef = getIntent().getBooleanExtra("ISDEF", false);
        // Assumes the layer's renderer is a unique-value renderer; any other renderer fails this
        // cast.
        renderer = (UniqueValueFeatureRender) featureLayer.getFeatureRenderer();
        String str = "";
        if (isdef) {
            renderItem = renderer.getDefaultRendererItem();
        } else {
            String value = getIntent().getStringExtra("RENDERERITEMNAME");
            renderItem = renderer.getRendererItemToValue(value);
            str = "-" + getIntent().getStringExtra("SELECTFIELD");
        }
        TextView title = (TextView) findViewById(R.id.renderer_message);
        title.setText(name + str);
        MZLog.MZStabilityLog("执行polygon = (SimplePolygonSymbol) renderItem.getSymbol()");
        // Assumes the item's symbol is a polygon symbol; a point or line symbol fails this cast.
        polygon = (SimplePolygonSymbol) renderItem.getSymbol();
        polygonRender.setiSymbol(polygon);
        // The border color is passed twice, and the width starts from getBorderWidth.
        lineSymbol = new SimplePolylineSymbol(polygon.getBorderWidth(),
                polygon.getBorderColor(), false, 0f, polygon.getBorderColor());
        lineColorLayout.setiSymbol(lineSymbol);
        fillColorLayout.setBackgroundColor(polygon.getFillColor());
        int index = 0;
        // Sizes run in 0.1 steps and are compared as one-decimal text. For example, a border width
        // of 0.96 formats to "1.0" and selects that entry. A width matching no entry leaves index 0,
        // "0.1".
        for (int step = 1; step <= 20; step++) {
            float i = step / 10f;
            // Locale.US fixes the decimal point, so Float.parseFloat in sizeListener can read the
            // entries; a comma locale would produce "1,0", which does not parse.
            DecimalFormat textFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String size = textFormat.format(i);
            String length = textFormat.format(polygon.getBorderWidth());
            if (size.equals(length)) {
                // The list size before add is the position this entry will take, e.g. the tenth
                // step "1.0" gets index 9.
                index = lineSizes.size();
            }
            lineSizes.add(size);
        }
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, lineSizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineSize.setAdapter(adapter);
        lineSize.setSelection(index);
        // Matches the checkbox to the symbol's current fill state.
        isfill_cb.setChecked(polygon.isFill());
    }

    private void initListener() {
        lineColorLayout.setOnClickListener(lineColorListener);
        fillColorLayout.setOnClickListener(fillColorListener);
        lineSize.setOnItemSelectedListener(sizeListener);
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    private MzOnClickListener lineColorListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                    FeatureLayerRendererEditPolygon.this, polygon.getBorderColor(), null, getString(R.string.confirm),
                    getString(R.string.btn_cancel), new ColorPickerDialog.OnColorPickerListener() {
                @Override
                public void onOk(ColorPickerDialog dialog, int color) {
                    // Only onOk changes anything; cancelling leaves the polygon and preview
                    // untouched.
                    lineSymbol.setLineColor(color);
                    polygon.setBorderColor(color);
                    polygonRender.invalidate();
                    lineColorLayout.invalidate();
                }

                @Override
                public void onCancel(
                        ColorPickerDialog dialog) {

                }
            });
            colorPickerDialog.show();
        }
    };
    private MzOnClickListener fillColorListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                    FeatureLayerRendererEditPolygon.this, polygon.getFillColor(), null, getString(R.string.confirm),
                    getString(R.string.btn_cancel), new ColorPickerDialog.OnColorPickerListener() {
                @Override
                public void onOk(ColorPickerDialog dialog, int color) {
                    // The fill preview is just the frame's background color, so it is repainted
                    // directly instead of through a symbol.
                    fillColorLayout.setBackgroundColor(color);
                    polygon.setFillColor(color);
                    polygonRender.invalidate();
                }

                @Override
                public void onCancel(
                        ColorPickerDialog dialog) {

                }
            });
            colorPickerDialog.show();
        }
    };

    private MzOnItemSelectedListener sizeListener = new MzOnItemSelectedListener() {
        @Override
        public void onItemSelected_try(AdapterView<?> parent, View view,
                                          int position, long id) {
            // position indexes lineSizes directly because the adapter was built from that list;
            // the same millimetre value goes to both the polygon and the preview line.
            polygon.setBorderMMWidth(Float.parseFloat(lineSizes.get(position)));
            lineSymbol
                    .setLineWidthToMM(Float.parseFloat(lineSizes.get(position)));
            polygonRender.invalidate();
            lineColorLayout.invalidate();
        }

        @Override
        public void onNothingSelected_try(AdapterView<?> parent) {

        }
    };

}
