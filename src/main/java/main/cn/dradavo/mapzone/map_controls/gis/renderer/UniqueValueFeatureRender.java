/*
 * Picks a symbol by matching one attribute field's value exactly against the expression strings of
 * the items. Those strings act as map keys here; they are never evaluated. Each item is kept both
 * in a list, which preserves order and is used to infer the default symbol, and in a map used for
 * lookup. The add, clear and delete methods keep the two in step. The renderer's enabled flag and
 * the matched item's enabled flag must both be true; otherwise the lazily built default item
 * supplies the symbol.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import android.graphics.Color;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;

/**
 * 类名称：UniqueValueFeatureRender <br>
 */

public class UniqueValueFeatureRender extends FeatureRenderer {
    /**
     * Null after the one-argument constructor unless set later. It is read only when a default is
     * built while there are no items.
     */
    private GeometryType geometryType;

    //默认渲染项,其余情况的符号
    private FeatureRendererItem defaultRendererItem;

    //要素渲染项列表
    private List<FeatureRendererItem> featureRendererItems;
    //渲染值对应的要素渲染项
    private Map<String, FeatureRendererItem> featureRendererItemsMap;

    //取渲染字段的值进行匹配
    private final String field;
    //是否启用渲染,默认为true  true-启用  false-禁用
    private boolean enabled = true;

    public UniqueValueFeatureRender(String field) {
        featureRendererItems = new ArrayList<>();
        featureRendererItemsMap = new HashMap<>();
        this.field = field;
    }

    public UniqueValueFeatureRender(String field, GeometryType geometryType) {
        featureRendererItems = new ArrayList<>();
        featureRendererItemsMap = new HashMap<>();
        this.field = field;
        this.geometryType = geometryType;
    }

    /**
     * True when there are no items, so every feature falls back to the default symbol.
     */
    public boolean isSimpleRenderer() {
        return featureRendererItems.size() == 0;
    }

    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    public GeometryType getGeometryType() {
        return this.geometryType;
    }

    /**
     * 设置默认渲染项
     *
     * @param labelName 标注名称
     * @param symbol    符号
     */
    public void setDefaultRendererItem(String labelName, ISymbol symbol) {
        defaultRendererItem = new FeatureRendererItem(labelName, symbol);
    }

    /**
     * 添加一个渲染项
     *
     * @param labelName  标注名称
     * @param expression 条件表达式
     * @param symbol     符号
     */
    public void addRendererItem(String labelName, String expression, ISymbol symbol) {
        FeatureRendererItem rendererItem = new FeatureRendererItem(labelName, expression, symbol);
        featureRendererItems.add(rendererItem);
        // Adding a second item with the same expression replaces the map entry, so lookups return
        // the newer item while the list holds both.
        featureRendererItemsMap.put(expression, rendererItem);
    }

    public void clearRendererItems() {
        featureRendererItems.clear();
        featureRendererItemsMap.clear();
    }

    public void delRendererItem(List<FeatureRendererItem> itemList) {
        for (FeatureRendererItem rendererItem : itemList) {
            featureRendererItems.remove(rendererItem);
            featureRendererItemsMap.remove(rendererItem.getExpression());
        }
    }

    /**
     * 获取符号
     * 1. 取渲染字段的值匹配渲染项，渲染启用且匹配到的渲染项启用时返回该渲染项的符号
     * 2. 否则返回默认渲染项的符号
     *
     * @param dataRow 当前要素数据
     * @return symbol
     */
    public ISymbol getSymbol(DataRow dataRow) {
        return analysisRendererItem(dataRow);
    }

    /**
     * 解析渲染项
     *
     * @param dataRow 当前要素数据
     * @return symbol
     */
    private ISymbol analysisRendererItem(DataRow dataRow) {
        String value = dataRow.getValue(field);
        // For example, with an item added under expression "A", a row whose field value is "A"
        // gets that item's symbol, and a row with "B" gets the default.
        if (enabled && featureRendererItemsMap.containsKey(value)) {
            FeatureRendererItem rendererItem = featureRendererItemsMap.get(value);
            if (rendererItem.isEnabled()) {
                return rendererItem.getSymbol();
            }
        }
        FeatureRendererItem defaultItem = getDefaultRendererItem();
        // The default can be null when the first item's symbol is none of the three simple types,
        // because no branch then builds one.
        return defaultItem == null ? null : defaultItem.getSymbol();
    }

    /**
     * 设置是否启用渲染
     *
     * @param enabled 默认为true  true-启用  false-禁用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Once built, the default is cached and is not recomputed when items change later. Only
     * setDefaultRendererItem replaces it.
     */
    public FeatureRendererItem getDefaultRendererItem() {
        //添加默认渲染项
        if (defaultRendererItem == null) {
            if (featureRendererItems != null && featureRendererItems.size() > 0) {
                // The default's kind follows the class of the first item's symbol.
                if (featureRendererItems.get(0).getSymbol() instanceof SimplePolylineSymbol) {
                    defaultRendererItem = new FeatureRendererItem("", SymbolUtils.createDefaultLineSymbol());
                } else if (featureRendererItems.get(0).getSymbol() instanceof SimplePointSymbol) {
                    defaultRendererItem = new FeatureRendererItem("", SymbolUtils.createDefaultPointSymbol());
                } else if (featureRendererItems.get(0).getSymbol() instanceof SimplePolygonSymbol) {
                    // Polygon layers get a fixed yellow and red symbol built directly, not a
                    // SymbolUtils default.
                    defaultRendererItem = new FeatureRendererItem("", new SimplePolygonSymbol(0.3f, Color.YELLOW, true, Color.RED));
                }
            } else {
                // With no items, the default comes from geometryType.
                ISymbol symbol = SymbolUtils.createDefaultSymbolByGeometryType(geometryType);
                defaultRendererItem = new FeatureRendererItem("", symbol);
            }
        }
        return defaultRendererItem;
    }

    public List<FeatureRendererItem> getFeatureRendererItems() {
        return featureRendererItems;
    }

    public String getRendererFields() {
        return field;
    }

    @Override
    public List<String> getAllValueTags() {
        // Returns a new list on each call. It is empty when field is null or empty, otherwise it
        // contains just the field.
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(field)) {
            result.add(field);
        }
        return result;
    }

    /**
     * Looks up by the expression string the item was added with, returning null when none matches.
     */
    public FeatureRendererItem getRendererItemToValue(String value) {
        return featureRendererItemsMap.get(value);
    }
}
