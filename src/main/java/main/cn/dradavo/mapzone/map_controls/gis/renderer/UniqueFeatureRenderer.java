/*
 * Picks a feature's symbol by testing conditional items in insertion order. Each item's expression
 * is filled with the row's values, then evaluated by the DataManager's temporary data provider,
 * and the first true result wins. If no item matches, the default item is used; it is created
 * lazily as a polygon symbol when none was set. Adding items also maintains a duplicate-free union
 * of their field tags, which getAllValueTags exposes.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import android.graphics.Color;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

/**
 * 类名称：UniqueFeatureRenderer <br>
 */

public class UniqueFeatureRenderer extends FeatureRenderer {

    //默认渲染项,其余情况的符号
    private FeatureRendererItem defaultRendererItem;

    //要素渲染项列表
    private List<FeatureRendererItem> featureRendererItems;
    //所有属性字段
    private List<String> allValueTags;

    public UniqueFeatureRenderer() {
        featureRendererItems = new ArrayList<>();
        allValueTags = new ArrayList<>();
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
        List<String> valueTags = rendererItem.getValueTags();

        // Keeps first-seen order without repeats. For example, items with tags [a, b] and then [b,
        // c] give [a, b, c].
        for (int i = 0; i < valueTags.size(); i++) {
            if (allValueTags.indexOf(valueTags.get(i)) == -1) {
                allValueTags.add(valueTags.get(i));
            }
        }

    }


    /**
     * Linear search that returns the first item with this label, or null if there is none.
     * labelName must not be null.
     */
    public FeatureRendererItem getRendererItemTolabelName(String labelName) {
        for (FeatureRendererItem rendererItem : featureRendererItems) {
            if (labelName.equals(rendererItem.getLabelName())) {
                return rendererItem;
            }
        }
        return null;
    }

    /**
     * 根据表达式获取要素渲染项
     *
     * @param expression 表达式
     * @return 要素渲染项
     */
    public FeatureRendererItem getRendererItemToExpression(String expression) {
        for (FeatureRendererItem rendererItem : featureRendererItems) {
            if (expression.equals(rendererItem.getExpression())) {
                return rendererItem;
            }
        }
        return null;
    }

    /**
     * 获取符号
     * 1. 计算所有渲染项的表达式结果值是否为真，如果为真返回渲染项的符号
     * 2. 如果所有渲染项均为假，如果默认渲染项不为空返回默认渲染项的符号，
     * 否则返回要素类型对应的默认渲染符号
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
        // Order matters: an earlier item wins whenever several expressions are true for the same
        // row.
        for (FeatureRendererItem rendererItem : featureRendererItems) {
            String expression = rendererItem.calcExpression(dataRow);
            // The string passed here is the expression after field substitution, for example
            // "'y'=='x'".
            boolean isTure = DataManager.getInstance().getTempDataProvider().isExpressionTrue(expression);
            if (isTure) {
                return rendererItem.getSymbol();
            }
        }
        // Reached when the list is empty or no expression is true.
        return getDefaultRendererItem().getSymbol();
    }

    public FeatureRendererItem getDefaultRendererItem() {
        //添加默认渲染项
        if (defaultRendererItem == null) {
            // The fallback is always a polygon symbol, built from blue and a pale green, whatever
            // the layer's geometry. It is cached after the first call.
            ISymbol symbol = SymbolUtils.createSymbol(GeometryType.GeometryTypePolygon, Color.rgb(0, 0, 255), Color.rgb(211, 249, 210), true, 0.5f, 5);
            defaultRendererItem = new FeatureRendererItem("", symbol);
        }
        return defaultRendererItem;
    }

    public List<FeatureRendererItem> getFeatureRendererItems() {
        return featureRendererItems;
    }

    /**
     * Concatenates every item's fields without removing duplicates, unlike allValueTags. For
     * example, "a" and "a,b" give "a,a,b". With no items the buffer is empty and an empty string
     * is returned.
     */
    public String getRendererFields() {
        StringBuffer buffer = new StringBuffer();
        for (FeatureRendererItem item : featureRendererItems) {
            String values = item.getFields();
            buffer.append(values);
            buffer.append(",");
        }
        String tem = buffer.toString();
        if (tem.length() == 0) {
            return tem;
        }
        return tem.toString().substring(0, tem.toString().length() - 1);
    }

    @Override
    public List<String> getAllValueTags() {
        return allValueTags;
    }
}
