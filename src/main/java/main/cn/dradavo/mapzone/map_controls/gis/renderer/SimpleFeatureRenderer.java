/*
 * Draws every feature with one symbol, held in a single FeatureRendererItem that has no
 * expression. The symbol getter and setter delegate to that item, and getAllValueTags returns null
 * because no attribute fields are read.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

/**
 * 简单地图要素渲染器
 */

public class SimpleFeatureRenderer extends FeatureRenderer {

    private FeatureRendererItem rendererItem;

    public SimpleFeatureRenderer(String labelName, ISymbol symbol) {
        rendererItem = new FeatureRendererItem(labelName, symbol);
    }

    /**
     * 设置符号
     *
     * @param symbol
     */
    public void setSymbol(ISymbol symbol) {
        rendererItem.setSymbol(symbol);
    }

    /**
     * 获取符号
     * @return symbol
     */
    public ISymbol getSymbol() {
        return rendererItem.getSymbol();
    }

    @Override
    public List<String> getAllValueTags() {
        //简单渲染不需要属性字段
        return null;
    }
}
