/*
 * Lets the user edit the line symbol of one renderer item of a feature layer: a width from a
 * spinner and a colour from a picker dialog, with a RenderTestView preview redrawn after each
 * change. onCreate_try runs initView, initData and initListener in that order. initData fills the
 * views that initView finds, and the listeners are attached only after the spinner holds its list
 * and starting selection. The intent names the layer, says whether the default item is edited, and
 * otherwise gives the item's value and field. initData resolves these to the symbol held in
 * polygon, which each handler then changes in place.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.view.ColorPickerDialog;
import cn.dradavo.mapzone.view.RenderTestView;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.TryRunMethod;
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

public class FeatureLayerRendererEditLine extends MzTitleBarActivity {
    private Spinner lineSize;

    private FrameLayout fillColorLayout;
    private RenderTestView lineRender;
    /**
     * Symbol returned by the renderer item's getSymbol; the width and colour handlers write to it,
     * and lineRender draws it.
     */
    private SimplePolylineSymbol polygon;
    private ArrayAdapter<String> adapter;
    /**
     * Width labels backing the spinner adapter; sizeListener parses the label at the selected
     * position back to a float, so list order must match spinner order.
     */
    private List<String> lineSizes = new ArrayList<String>();

    private UniqueValueFeatureRender renderer;
    private FeatureLayer featureLayer;
    private FeatureRendererItem renderItem;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.featurelayer_renderer_line);
        setTitle("线符号");
        setActionInfo("线符号");
        initView();
        initData();
        initListener();
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    private void initListener() {
        fillColorLayout.setOnClickListener(fillColorListener);
        lineSize.setOnItemSelectedListener(sizeListener);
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
        // value and the header gains a "-field" suffix, e.g. layer "roads" with field "TYPE" shows
        // "roads-TYPE".
        if (isDef) {
            renderItem = renderer.getDefaultRendererItem();
        } else {
            String rendername = getIntent().getStringExtra("RENDERERITEMNAME");
            renderItem = renderer.getRendererItemToValue(rendername);
            selectField = "-" + getIntent().getStringExtra("SELECTFIELD");
        }
        ((TextView) findViewById(R.id.renderer_message)).setText(featureLayerName + selectField);
        // Cast assumes the chosen item carries a line symbol.
        this.polygon = (SimplePolylineSymbol) renderItem.getSymbol();
        lineRender.setiSymbol(polygon);
        // The swatch starts from the line colour while the picker opens on the border colour; onOk
        // writes the same pick to both.
        fillColorLayout.setBackgroundColor(this.polygon.getLineColor());

        int nSelectSizeIndex = 0;
        int index = 0;
        // Builds the width choices "0.1" to "2.0", in mm. Values are compared only as
        // "0.0"-formatted strings; e.g. a width of 0.5 matches "0.5" at index 4.
        for (int n = 1; n <= 20; n++) {
            // Dividing the integer counter gives each value directly as n/10, instead of adding
            // 0.1f repeatedly, so exactly 20 labels are produced.
            float i = n / 10f;
            // Locale.US fixes '.' as the decimal separator, which Float.parseFloat in sizeListener
            // needs to read the labels back.
            DecimalFormat fnum = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String str = fnum.format(i);
            String currentItem = fnum.format(polygon.getBorderWidth());
            if (str.equals(currentItem)) {
                nSelectSizeIndex = index;
            }
            lineSizes.add(str);
            // Once a match sets nSelectSizeIndex, index stops advancing. A width matching no label
            // (e.g. 2.5) leaves the selection at 0, i.e. "0.1", and a width between steps is
            // rounded by the format before it is compared.
            if (nSelectSizeIndex == 0) {
                index++;
            }
        }

        // 选择大小绑定
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lineSizes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineSize.setAdapter(adapter);
        // Pre-selects the label for the current width, so an onItemSelected for this position
        // writes back that same width.
        lineSize.setSelection(nSelectSizeIndex);
    }

    private void initView() {
        lineSize = (Spinner) findViewById(R.id.line_size);
        fillColorLayout = (FrameLayout) findViewById(R.id.line_fill_color);
        lineRender = (RenderTestView) findViewById(R.id.line_render);
    }

    private MzOnItemSelectedListener sizeListener = new MzOnItemSelectedListener() {

        @Override
        public void onNothingSelected_try(AdapterView<?> parent) {

        }

        @Override
        public void onItemSelected_try(AdapterView<?> parent, View view, int position, long id) {
            // Parses the label, e.g. "0.5" to 0.5f, and stores it through setBorderWidthToMM;
            // invalidate makes the preview redraw with the new width.
            polygon.setBorderWidthToMM(Float.parseFloat(lineSizes.get(position)));
            lineRender.invalidate();
        }
    };

    private MzOnClickListener fillColorListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            new TryRunMethod(FeatureLayerRendererEditLine.this) {
                @Override
                public void run_try(Context context) throws Exception {
                    setActionInfo("");
                    // The picker opens on the current border colour; cancelling leaves the symbol
                    // and swatch unchanged.
                    new ColorPickerDialog(FeatureLayerRendererEditLine.this, polygon.getBorderColor(), null,
                            getString(R.string.confirm), getString(R.string.btn_cancel),
                            new ColorPickerDialog.OnColorPickerListener() {

                                @Override
                                public void onOk(ColorPickerDialog dialog, int color) {
                                    fillColorLayout.setBackgroundColor(color);
                                    // Border and line colour both take the pick so they stay
                                    // equal, and the swatch and preview are refreshed to match.
                                    polygon.setBorderColor(color);
                                    polygon.setLineColor(color);
                                    lineRender.invalidate();
                                }

                                @Override
                                public void onCancel(ColorPickerDialog dialog) {

                                }
                            }).show();
                }
            };
        }
    };

}
