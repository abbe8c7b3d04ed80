/*
 * Holds one map layer's settings from an XML map document: data source, label style, a default
 * style plus per-value styles, scale range, visibility, edit and select flags, alpha and geometry
 * type. Builder.build(Element) parses an element into a layer, and returns null with an
 * ErrorMessage when the srid, DataSource or table check fails. The static
 * Builder.build(FeatureLayer, XmlLayer) copies the same settings from a live feature layer, and
 * Translator writes a layer back out as element attributes and children. getRenderer turns the
 * stored styles into a unique-value renderer. Filter strings of the form "([field]='value')" are
 * written from renderer items and read back into values.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelLayout;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelMultiple;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.ErrorMessage;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlLayer implements Cloneable{

    private XmlLayerDataSource dataSource;
    private XmlLayerLabelStyle lableStyle;
    private XmlLayerStyle defaultStyle;
    /**
     * Styles keyed by a filter value; when parsed, a style with no filter goes to defaultStyle
     * instead of this list.
     */
    private List<XmlLayerStyle> styles = new ArrayList<XmlLayerStyle>();

    private String name;
    private String tableName;
    private int srid;
    private boolean visible;
    /**
     * With minScale, -1 in both marks the edit scale when copied from a feature layer; parsing
     * defaults both to 0.
     */
    private int maxScale;
    private int minScale;
    /**
     * Starts as "", so filter strings and the written attribute hold no "null" unless a caller
     * sets null.
     */
    private String uniqueValueField = "";
    private boolean editable;
    private boolean selectable;
    /**
     * Opacity written as the "alpha" attribute; parsing and createDefaultXmlLayer both default it
     * to 255.
     */
    public int alpha = 255;
    private GeometryType geometryType;

    /**
     * Builds a new renderer on each call, keyed by uniqueValueField. defaultStyle is set as the
     * default item first. Each listed style is then taken in order: one with a null filter is also
     * set as default, and any other adds an item whose value getValueFromFilter pulls from its
     * filter. Every symbol comes from the style's getSymbol with the given context.
     */
    public FeatureRenderer getRenderer(Context context){
        UniqueValueFeatureRender uniqueValueFeatureRender = new UniqueValueFeatureRender(uniqueValueField,geometryType);
        if (defaultStyle!=null){
            uniqueValueFeatureRender.setDefaultRendererItem(defaultStyle.getStyleName(), defaultStyle.getSymbol(context));
        }
        for (XmlLayerStyle style : styles) {
            if(style.getFilterValue() ==  null){
                uniqueValueFeatureRender.setDefaultRendererItem(style.getStyleName(), style.getSymbol(context));
            }else{
                uniqueValueFeatureRender.addRendererItem(style.getStyleName(),getValueFromFilter(style.getFilterValue()),style.getSymbol(context));
            }
        }
        return uniqueValueFeatureRender;
    }

    public List<XmlLayerStyle> getStyles() {
        return styles;
    }


    /**
     * Reverses getFilterValueFromValue. "([F]='abc')" splits at the first "=" into "([F]" and
     * "'abc')"; cutting one character from the front and two from the back of the right side
     * leaves abc.
     */
    private String getValueFromFilter(String filterValue){
        //([电源]='市 超高压    ')
        if (filterValue.equals("")){
            return "";
        }
        String[] filterVals = filterValue.split("=", 2);
        String val = "";
        //' 市 超高压    '
        if (!filterVals[1].equals("") && filterVals[1].length()>2){
            val = filterVals[1].substring(1,filterVals[1].length() - 2);
        }
        return val;
    }

    public XmlLayerStyle getDefaultStyle() {
        return defaultStyle;
    }

    public void setDefaultStyle(XmlLayerStyle defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    /**
     * Each style's own type picks the symbol class in setXmlLayerStyle, so the type is copied into
     * the default and every listed style present now; styles added later are not updated.
     */
    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
        if (defaultStyle != null){
            defaultStyle.setGeometryType(geometryType);
        }

        for (XmlLayerStyle itemStyle : styles) {
            itemStyle.setGeometryType(geometryType);
        }
    }

    public void setLableStyle(XmlLayerLabelStyle lableStyle) {
        this.lableStyle = lableStyle;
    }

    public void setDataSource(XmlLayerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getUniqueValueField() {
        return uniqueValueField;
    }

    public void setUniqueValueField(String uniqueValueField) {
        this.uniqueValueField = uniqueValueField;
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getSrid() {
        return srid;
    }

    public boolean isVisible() {
        return visible;
    }

    //最小比例尺为-1表示编辑比例尺
    public boolean isEditVisible() {
        return minScale == -1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMinScale(int minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getAlpha() {
        return  alpha;
    }
    public void setAlpha(int alpha) {
        this. alpha = alpha;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getMaxScale() {
        return maxScale;
    }

    public int getMinScale() {
        return minScale;
    }

    public XmlLayerLabelStyle getLableStyle() {
        return lableStyle;
    }

    public XmlLayerDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Each build(Element) call overwrites e and workspace. errorMessage starts as EMPTY and keeps
     * the last failure, since a successful build does not reset it.
     */
    public static class Builder {
        private Element e;
        private ErrorMessage errorMessage = ErrorMessage.EMPTY;
        private IFeatureWorkspace workspace;

        /**
         * @param featureLayer   要素图层
         * @param xmlLayer  xml图层
         * 从图层中获取配置信息
         */
        public static void build(FeatureLayer featureLayer,XmlLayer xmlLayer){
            // Copies settings from a live layer into an existing XmlLayer, overwriting name,
            // table, srid, scales and flags, then replaces all styles from the layer's renderer.
            // Scales are cast to int, so fractional values truncate, e.g. 2500.9 becomes 2500.
            xmlLayer.setName(featureLayer.getName());
            xmlLayer.setTableName(featureLayer.getFeatureClass().getName());
            xmlLayer.setSrid(featureLayer.getCoordinateSystem().getSrid());
            xmlLayer.setVisible(featureLayer.getLayerVisible());
            // An edit-visible layer stores -1 in both scales, which isEditVisible later recognizes
            // from minScale.
            if(featureLayer.isEditVisible()){
                xmlLayer.setMinScale(-1);
                xmlLayer.setMaxScale(-1);
            }else{
                xmlLayer.setMinScale((int)featureLayer.getMinVisibleScale());
                xmlLayer.setMaxScale((int)featureLayer.getMaxVisibleScale());
            }
            xmlLayer.setUniqueValueField(featureLayer.getUniqueValueField());
            xmlLayer.setEditable(featureLayer.isEditable());
            xmlLayer.setSelectable(featureLayer.isSelectable());
            xmlLayer.setAlpha(featureLayer.getFeatureAlpha());
            ILabel iLabel = featureLayer.getiLabel();
            if(iLabel != null){  //设置标注信息
                XmlLayerLabelStyle xmlLayerLabelStyle = xmlLayer.getLableStyle();
                // Reusing the existing label style keeps any fields that are not overwritten
                // below.
                if(xmlLayerLabelStyle == null) {
                    xmlLayerLabelStyle = new XmlLayerLabelStyle();
                }
                xmlLayerLabelStyle.label = buildXmlLabel(iLabel);
                xmlLayerLabelStyle.CommonInfo_isShow = featureLayer.getLabelVisible();
                double minLabVis = featureLayer.getMinLabelVisibleScale();
                double maxLabVis = featureLayer.getMaxLabelVisibleScale();
                if(minLabVis == 0 && maxLabVis == 0){ /// 地图把比例尺0专门设置为编辑比例尺
                    xmlLayerLabelStyle.CommonInfo_minScale = -1;
                    xmlLayerLabelStyle.CommonInfo_maxScale = -1;
                }else{
                    xmlLayerLabelStyle.CommonInfo_minScale = (int)minLabVis;
                    xmlLayerLabelStyle.CommonInfo_maxScale = (int)maxLabVis;
                }
                // Font size and color come from the first leaf reached by following label A
                // downward; for a composite, label B's text symbol is not read.
                LabelSingle labelSinge = (LabelSingle) getLabelSingle(iLabel);
                SimpleTextSymbol textSymbol = labelSinge.getTextSymbol();
                // The millimetre size truncates to int, e.g. 3.7 becomes 3.
                xmlLayerLabelStyle.TextSymbolizer_fontSize = (int)textSymbol.getTextSizeToMM();
                int textColor = textSymbol.getColor();
                // The alpha byte is masked off before shifting, so the sign does not matter.
                // 0xFF3366CC gives "(51,102,204)", without the "rgb" prefix that intColor2String
                // adds.
                int red = (textColor & 0x00FF0000) >> 16;
                int green = (textColor & 0x0000FF00) >> 8;
                int blue = textColor & 0x000000FF;
                String color = "(" + red +"," + green + "," + blue + ")";
                xmlLayerLabelStyle.setTextSymbolizer_color(color);
                xmlLayer.setLableStyle(xmlLayerLabelStyle);
             }
            // The geometry type must be set before buildXmlLayerStyle, which reads it from the
            // layer to choose how to cast each symbol.
            xmlLayer.setGeometryType(featureLayer.getGeometryType());
            buildXmlLayerStyle(featureLayer.getFeatureRenderer(),xmlLayer);
        }

        /**
         * Descends through label A of each LabelMultiple until it reaches a LabelSingle; a node of
         * any other type fails the cast.
         */
        private static  ILabel getLabelSingle(ILabel iLabel){
            if(iLabel instanceof  LabelSingle){
                return iLabel;
            }
            LabelMultiple labMul = (LabelMultiple)iLabel;
            return getLabelSingle(labMul.getLabA());
        }

        /**
         * @param iLabel 标注信息
         */
        private static XmlLabel buildXmlLabel(ILabel iLabel) {
            // Mirrors the label tree recursively. A single label keeps its expression. A multiple
            // label gets "DivideLabel" for a vertical layout, "UnionLabel" for any other, plus its
            // converted children. A label of neither kind yields an empty XmlLabel with no
            // children, which isSingleLabel reports as single.
            XmlLabel xmlLabel = new XmlLabel();
            if (iLabel instanceof LabelSingle) {
                LabelSingle labSingle = (LabelSingle) (iLabel);
                String expn = labSingle.getExpression();
                xmlLabel.setExpression(expn);

            } else if (iLabel instanceof LabelMultiple) {
                LabelMultiple labMul = (LabelMultiple) (iLabel);
                LabelLayout labFont = labMul.getLabelLayout();
                String strLayFont = "UnionLabel";
                if (labFont == LabelLayout.LabelLayoutVertical) {
                    strLayFont = "DivideLabel";
                }
                xmlLabel.setLabelLayout(strLayFont);
                ILabel labA = labMul.getLabA();
                ILabel labB = labMul.getLabB();
                xmlLabel.setLabelA(buildXmlLabel(labA));
                xmlLabel.setLabelB(buildXmlLabel(labB));

            }
            return xmlLabel;
        }

        //只支持点、线、面类型
        public static void buildXmlLayerStyle(FeatureRenderer featureRenderer,XmlLayer xmlLayer){
            // Other renderer types leave the layer's styles and default untouched. The default
            // item also gets a filter built from its expression, so the written default style
            // carries a filter, not null.
            if(featureRenderer instanceof  UniqueValueFeatureRender){  //只支持唯一值类型
                UniqueValueFeatureRender uniVal = (UniqueValueFeatureRender)(featureRenderer);
                XmlLayerStyle xmlLayerDefaulstyle = new XmlLayerStyle();
                GeometryType gt = xmlLayer.getGeometryType();
                xmlLayerDefaulstyle.setStyleName(uniVal.getDefaultRendererItem().getLabelName());
                xmlLayerDefaulstyle.setFilterValue(getFilterValueFromValue(xmlLayer.uniqueValueField,uniVal.getDefaultRendererItem().getExpression()));
                xmlLayerDefaulstyle.setGeometryType(gt);
                setXmlLayerStyle(xmlLayerDefaulstyle,uniVal.getDefaultRendererItem().getSymbol());
                xmlLayer.setDefaultStyle(xmlLayerDefaulstyle);
                List<XmlLayerStyle> xmlLayerStyles = xmlLayer.getStyles();
                // Clearing first makes repeated calls replace the styles instead of appending
                // duplicates; a simple renderer ends with only the default style.
                xmlLayerStyles.clear();
                if(!uniVal.isSimpleRenderer()){
                    List<FeatureRendererItem> itemList = uniVal.getFeatureRendererItems();
                    for (int i = 0; i < itemList.size(); i++) {
                        FeatureRendererItem item = itemList.get(i);
                        XmlLayerStyle xmlLayerStyle = new XmlLayerStyle();
                        xmlLayerStyle.setStyleName(item.getLabelName());
                        xmlLayerStyle.setFilterValue(getFilterValueFromValue(xmlLayer.uniqueValueField, item.getExpression()));
                        xmlLayerStyle.setGeometryType(gt);
                        setXmlLayerStyle(xmlLayerStyle, item.getSymbol());
                        xmlLayerStyles.add(xmlLayerStyle);
                    }

                }
            }

        }

        /**
         * E.g. field TYPE and value A give "([TYPE]='A')", which getValueFromFilter turns back
         * into A.
         */
        private static String getFilterValueFromValue(String valueField,String value){
            String filterValue ="";
            filterValue += "(";
            filterValue += "[";
            filterValue += valueField;
            filterValue += "]='";
            filterValue += value;
            filterValue += "')";
            return filterValue;
        }
        /**
         * The style's geometry type decides the cast, so the symbol must be the matching simple
         * symbol class, and other types leave the style unchanged. Angle and offsets are written
         * as 0, and cap, join and line style as fixed strings, whatever the symbol holds. Polygons
         * put their border into the line symbolizer fields.
         */
        private static void setXmlLayerStyle(XmlLayerStyle xmlLayerStyle,ISymbol symbol){
            GeometryType gt =  xmlLayerStyle.getGeometryType();
            switch (gt){
                case GeometryTypePoint:
                case GeometryTypeMultiPoint:
                {
                    SimplePointSymbol simpleSymbol = (SimplePointSymbol)(symbol);
                    xmlLayerStyle.setsPointSymbolizerStyle(simpleSymbol.getPointSymbolShapeType());
                    xmlLayerStyle.SimplePointSymbolizerFillColor = intColor2String(simpleSymbol.getFillColor());
                    xmlLayerStyle.SimplePointSymbolizer_size = simpleSymbol.getSizeInMM();
                    xmlLayerStyle.SimplePointSymbolizer_angle = 0.0;
                    xmlLayerStyle.SimplePointSymbolizer_xOffset = 0.0;
                    xmlLayerStyle.SimplePointSymbolizer_yOffset = 0.0;
                    xmlLayerStyle.SimplePointSymbolizer_borderWidth = simpleSymbol.getBorderWidthInMM();
                    xmlLayerStyle.SimplePointSymbolizer_borderColor = intColor2String(simpleSymbol.getBorderColor());
                    xmlLayerStyle.SimplePointSymbolizerSvgFileName = simpleSymbol.getSvgFileName();
                }
                    break;
                case GeometryTypePolyline:
                case GeometryTypeMultiPolyline:
                {
                    SimplePolylineSymbol simpleSymbol = (SimplePolylineSymbol)(symbol);
                    xmlLayerStyle.SimpleLineSymbolizer_color = intColor2String(simpleSymbol.getLineColor());
                    xmlLayerStyle.SimpleLineSymbolizer_lineCap = "linecapflat";
                    xmlLayerStyle.SimpleLineSymbolizer_lineJoin = "linejoinmiter";
                    xmlLayerStyle.SimpleLineSymbolizer_lineStyle = "linestyle_solid";
                    xmlLayerStyle.SimpleLineSymbolizer_width = simpleSymbol.getBorderWidth();
                    xmlLayerStyle.SimpleLineSymbolizer_xOffset = 0.0;
                    xmlLayerStyle.SimpleLineSymbolizer_yOffset = 0.0;
                }

                    break;
                case GeometryTypePolygon:
                case GeometryTypeMultiPolygon:
                {
                    SimplePolygonSymbol simpleSymbol = (SimplePolygonSymbol)(symbol);
                    xmlLayerStyle.SimpleFillSymbolizer_color = intColor2String(simpleSymbol.getFillColor());
                    xmlLayerStyle.SimpleFillSymbolizer_simpleFilltype = "simplefilltypesoild";
                    xmlLayerStyle.SimpleFillSymbolizer_isFill = String.valueOf(simpleSymbol.isFill());
                    xmlLayerStyle.SimpleLineSymbolizer_color= intColor2String(simpleSymbol.getBorderColor());
                    xmlLayerStyle.SimpleLineSymbolizer_lineCap = "linecapflat";
                    xmlLayerStyle.SimpleLineSymbolizer_lineJoin = "linejoinmiter";
                    xmlLayerStyle.SimpleLineSymbolizer_lineStyle = "linestyle_solid";
                    xmlLayerStyle.SimpleLineSymbolizer_width = simpleSymbol.getBorderWidth();
                    xmlLayerStyle.SimpleLineSymbolizer_xOffset = 0.0;
                    xmlLayerStyle.SimpleLineSymbolizer_yOffset = 0.0;
                }

                    break;
            }
        }
        /**
         * Drops alpha and writes decimal channels, e.g. 0xFF3366CC gives "rgb(51,102,204)".
         */
        public static String intColor2String(int color){
            int red = (color & 0x00FF0000) >> 16;
            int green = (color & 0x0000FF00) >> 8;
            int blue = color & 0x000000FF;
            String strColor = "rgb(" + red +"," + green + "," + blue + ")";
            return strColor;
        }
        /**
         * 创建一个默认的配置图图层
         *
         * @param featureLayer
         * @param SRID
         * @param mapFullPath
         * @return
         */
        public static XmlLayer createDefaultXmlLayer(FeatureLayer featureLayer, int SRID,
                                                     String mapFullPath) {
            // Scales stay 0, and no style or label style is set. The feature class name serves as
            // the table name, and the given SRID is used in place of the layer's own. The data
            // source gets only the map file's name without its folder, "zdb" and that table name.
            XmlLayer xmlLayer = new XmlLayer();

            String layerName = featureLayer.getFeatureClass().getName();
            xmlLayer.setTableName(layerName);
            xmlLayer.setName(featureLayer.getName());
            xmlLayer.setSrid(SRID);
            xmlLayer.setVisible(true);
            xmlLayer.setUniqueValueField("");
            xmlLayer.setEditable(true);
            xmlLayer.setSelectable(true);
            xmlLayer.setAlpha(255);
            xmlLayer.setGeometryType(featureLayer.getGeometryType());
            XmlLayerDataSource dataSource = new XmlLayerDataSource(new File(mapFullPath).getName(),
                    "zdb", layerName);
            xmlLayer.setDataSource(dataSource);

            return xmlLayer;
        }

        public XmlLayer build(Element e) {
            // Without a workspace the table is not checked, and the geometry type stays null when
            // styles are built.
            return build(e, null);
        }

        /**
         * Returns null on the first failed step; the reason is then read from getErrorMessage.
         * Attributes go first because setFeatureRender's messages quote the parsed name.
         */
        public XmlLayer build(Element e, IFeatureWorkspace workspace) {
            this.e = e;
            this.workspace = workspace;
            XmlLayer xmlLayer = new XmlLayer();

            if (!setAttributes(xmlLayer)) {
                return null;
            }
            if (!setFeatureRender(xmlLayer)) {
                return null;
            }
            return xmlLayer;
        }

        private boolean setAttributes(XmlLayer xmlLayer) {
            // Missing attributes take the defaults given here, e.g. srid 0, visible true, alpha
            // 255. The srid is then checked by XmlUtils.verifySrid, and a failure records code
            // -22.
            xmlLayer.uniqueValueField = getAttribute("uniquevalue-field");
            xmlLayer.name = getAttribute("name");
            xmlLayer.srid = getIntAtt("srid", 0);
            xmlLayer.visible = getBooleanAtt("visible", true);
            xmlLayer.maxScale = getIntAtt("max-scale", 0);
            xmlLayer.minScale = getIntAtt("min-scale", 0);
            xmlLayer.selectable = getBooleanAtt("selectable", true);
            xmlLayer.editable = getBooleanAtt("editable", true);
            xmlLayer.alpha = getIntAtt("alpha", 255);
            if (!XmlUtils.verifySrid(xmlLayer.srid)) {
                String message = "地图文档配置错误：Layer = \"" + xmlLayer.name + "\"" + "  标签中 srid 配置的不正确";
                errorMessage = new ErrorMessage(-22, message);
                return false;
            }
            return true;
        }

        private String getAttribute(String attName) {
            return getAttribute(attName, "");
        }

        private String getAttribute(String attName, String defaultValue) {
            // hasAttribute separates a missing attribute, which gets the default, from a present
            // empty one, which returns "".
            return e.hasAttribute(attName) ? e.getAttribute(attName) : defaultValue;
        }

        /**
         * Missing or empty text keeps the default. Text such as "12a" throws inside parseInt, is
         * logged via MapControl.saveError, and the default is returned.
         */
        private int getIntAtt(String attName, int defaultValue) {
            int res = defaultValue;
            String str = getAttribute(attName);
            if (!TextUtils.isEmpty(str)) {
                try {
                    res = Integer.parseInt(str, 10);
                } catch (Exception exception) {
                    MapControl.saveError(exception);
                }
            }
            return res;
        }

        /**
         * Boolean.parseBoolean gives true only for "true" in any letter case, so other non-empty
         * text such as "yes" yields false, not the default.
         */
        private boolean getBooleanAtt(String atName, boolean defaultValue) {
            boolean res = defaultValue;
            String str = getAttribute(atName);
            if (!TextUtils.isEmpty(str)) {
                try {
                    res = Boolean.parseBoolean(str);
                } catch (Exception exception) {
                    MapControl.saveError(exception);
                }
            }
            return res;
        }

        /**
         * 配置图要素渲染器
         */
        private boolean setFeatureRender(XmlLayer xmlLayer) {
            // Order matters: the DataSource gives the table, the workspace lookup gives the
            // geometry type, and only then are styles built with that type.
            Element dEle = XmlUtils.getChildElement(e, "DataSource");
            // A missing DataSource child records code -22, while an unknown table below records
            // -21.
            if (dEle == null) {
                String message = "地图文档配置错误：Layer = \"" + xmlLayer.name + "\"" + "  没有配置 DataSource ";
                errorMessage = new ErrorMessage(-22, message);
                return false;
            }
            //取数据源
            xmlLayer.dataSource = new XmlLayerDataSource.Builder(dEle).builde();
            xmlLayer.tableName = xmlLayer.dataSource.getTable();
            //验证表名
            if (workspace != null) {
                String layerName = xmlLayer.getTableName();
                IFeatureClass featureClass = workspace.getFeatureClass(layerName);
                if (featureClass == null) {
                    String msg = "地图文档配置错误：" + "Layer name=\"" + xmlLayer.getName() + "\" -> DataSource 标签中 table 配置的table" + "与数据库中的tableId 不一致";
                    errorMessage = new ErrorMessage(-21, msg);
                    return false;
                }
                xmlLayer.geometryType = featureClass.getGeometryType();
            }
            // The tag is spelled "LableStyle", and the lookup matches only that exact spelling.
            Element leEle = XmlUtils.getChildElement(e, "LableStyle");
            if (leEle != null) {
                XmlLayerLabelStyle.Builder labelStyleBuilder = new XmlLayerLabelStyle.Builder(leEle);
                xmlLayer.lableStyle = labelStyleBuilder.build();
            }
            List<Element> list = XmlUtils.getChildElements(e, "Style");

            // Each style without a filter becomes the default, so when there are several the last
            // one wins.
            for (Element ele : list) {
                XmlLayerStyle xmlLayerStyle = new XmlLayerStyle.Builder(ele, xmlLayer.geometryType).builde();
                if (xmlLayerStyle.getFilterValue() == null) {
                    xmlLayer.defaultStyle = xmlLayerStyle;
                    continue;
                }
                xmlLayer.styles.add(xmlLayerStyle);
            }
            if (list.size() == 1) { // 只有一个图元的，算作默认图元
                // The lone style is built again as a separate object, so a filtered one ends up
                // both in styles and as defaultStyle.
                xmlLayer.defaultStyle = new XmlLayerStyle.Builder(list.get(0), xmlLayer.geometryType).builde();
            }
            return true;
        }

        public ErrorMessage getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * 生成xml Element
     */
    public static class Translator {
        /**
         * Holds the layer to write; translate fills an element the caller has already created.
         */
        private XmlLayer xmlLayer;

        public Translator(XmlLayer xmlLayer) {
            this.xmlLayer = xmlLayer;
        }

        /**
         * Writes the attributes first, then passes e to the style and label-style translators, and
         * appends the DataSource element after those calls.
         */
        public Element translate(Element e) {
            setAttributes(e);
            new XmlLayerStyle.Translator().translate(e, xmlLayer);
            new XmlLayerLabelStyle.Translator(xmlLayer.lableStyle).translate(e);
            Element dElement = creatElement(e, "DataSource");
            e.appendChild(new XmlLayerDataSource.Translator(xmlLayer.dataSource).translate(dElement));
            return e;
        }

        private void setAttributes(Element e) {
            // A null name or field becomes "", so these attributes never read "null". Numbers and
            // booleans are written by string concatenation, e.g. "255" and "true".
            XmlUtils.setAttribute(e, "name", xmlLayer.name == null ? "" : xmlLayer.name);
            XmlUtils.setAttribute(e, "srid", xmlLayer.getSrid() + "");
            XmlUtils.setAttribute(e, "visible", xmlLayer.isVisible() + "");
            XmlUtils.setAttribute(e, "min-scale", xmlLayer.getMinScale() + "");
            XmlUtils.setAttribute(e, "max-scale", xmlLayer.getMaxScale() + "");
            XmlUtils.setAttribute(e, "uniquevalue-field", xmlLayer.uniqueValueField == null ? "" : xmlLayer.uniqueValueField);
            XmlUtils.setAttribute(e, "editable", xmlLayer.isEditable() + "");
            XmlUtils.setAttribute(e, "selectable", xmlLayer.isSelectable() + "");
            XmlUtils.setAttribute(e, "alpha", xmlLayer.getAlpha() + "");
        }

        private Element creatElement(Element e, String elTagName) {
            // The new element must come from e's own document, since DOM rejects appending a node
            // created by another document.
            Document document = e.getOwnerDocument();
            return document.createElement(elTagName);
        }
    }

    /**
     * Object.clone copies the primitive and string fields. Styles, label style and data source are
     * replaced with clones, so edits to the copy's styles do not reach the original list.
     */
    @Override
    public XmlLayer clone() throws CloneNotSupportedException {
        XmlLayer newXmlLayer = (XmlLayer) super.clone();
        newXmlLayer.defaultStyle = (this.defaultStyle == null) ? null : this.defaultStyle.clone();
        if (styles != null) {
            newXmlLayer.styles = new ArrayList<XmlLayerStyle>();
            for (int i = 0; i < styles.size(); i++) {
                XmlLayerStyle xmlLayerStyle = styles.get(i);
                newXmlLayer.styles.add(xmlLayerStyle.clone());
            }
        }
        newXmlLayer.lableStyle = (this.lableStyle == null) ? null : this.lableStyle.clone();
        newXmlLayer.dataSource = (this.dataSource != null) ? this.dataSource.clone() : null;
        return newXmlLayer;
    }
}
