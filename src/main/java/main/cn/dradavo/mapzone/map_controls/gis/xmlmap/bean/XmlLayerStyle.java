/*
 * Holds one layer style read from an XML Style element, turns it into a drawable symbol, and
 * writes layer styles back to XML. Builder reads the children of the Style's Rule element into the
 * package-visible symbolizer fields. getSymbol then picks among those fields by geometryType, so
 * the geometry type must be set first, as builde does. Translator goes the other way: it writes
 * each named style of an XmlLayer, then its default style, as Style/Rule elements under a parent
 * element. Only the point, line and fill fields feed getSymbol and Translator; the Carto line
 * fields and patterns are kept with their getters.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Element;

public class XmlLayerStyle implements Cloneable{
    private String styleName;

    //SimplePointSymbolizer
    private String sPointSymbolizerStyle;
    /**
     * Package-visible fields are written directly by Builder and read directly by Translator.
     * Colour strings are expected in the "rgb(r,g,b)" form that convertColor parses.
     */
    String SimplePointSymbolizerFillColor;
    String SimplePointSymbolizerSvgFileName;
    double SimplePointSymbolizer_size;
    double SimplePointSymbolizer_angle;
    double SimplePointSymbolizer_xOffset;
    double SimplePointSymbolizer_yOffset;
    double SimplePointSymbolizer_borderWidth;
    String SimplePointSymbolizer_borderColor;

    //SimpleFillSymbolizer
    String SimpleFillSymbolizer_color;
    String SimpleFillSymbolizer_simpleFilltype;
    /**
     * Kept as a string. Null means no SimpleFillSymbolizer was parsed, and both getSymbol and the
     * fill translator treat null as filled.
     */
    String SimpleFillSymbolizer_isFill;

    //SimpleLineSymbolizer
    String SimpleLineSymbolizer_color;
    String SimpleLineSymbolizer_lineCap;
    String SimpleLineSymbolizer_lineJoin;
    String SimpleLineSymbolizer_lineStyle;
    double SimpleLineSymbolizer_width;
    double SimpleLineSymbolizer_xOffset;
    double SimpleLineSymbolizer_yOffset;

    //CartoLineSymbolizer
    String CartoLineSymbolizer_lineCap;
    String CartoLineSymbolizer_lineJoint;
    double CartoLineSymbolizer_width;
    double CartoLineSymbolizer_xOffset;
    double CartoLineSymbolizer_yOffset;
    /**
     * Read from pattern-count as given. The length of the patterns list follows the number of
     * child elements instead, so the two can differ.
     */
    int CartoLineSymbolizer_patternCount;//样式值
    /**
     * Appended to by parseCartoLineSymbolizer, so a Rule with two CartoLineSymbolizer elements
     * collects both sets. A clone shares this same list object with its original.
     */
    List<PatternC> patterns = new ArrayList<>();

    private GeometryType geometryType;

    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * 获取style对应几何类型的标示
     */
    public ISymbol getSymbol(Context context){
        // Builds the symbol for the current geometryType. A null geometryType makes the switch
        // throw NullPointerException, and any geometry type outside the three handled families
        // returns null.
        ISymbol symbol = null;
        switch (geometryType){
            case GeometryTypeMultiPoint:
            case GeometryTypePoint:
                // For points the border colour is passed first and the fill colour second. An
                // empty colour string yields a random colour from convertColor, so an unstyled
                // point gets a new colour on every call.
                int designor = convertColor(SimplePointSymbolizerFillColor);
                int backGround = convertColor(SimplePointSymbolizer_borderColor);
                symbol = SymbolUtils.createSymbol(geometryType, backGround, designor,
                        true, (float) SimplePointSymbolizer_borderWidth,
                        (float) SimplePointSymbolizer_size);
                // The casts rely on SymbolUtils returning a SimplePointSymbol for point types.
                // Switching on a null style throws; builde never leaves it null, but
                // setsPointSymbolizerStyle(null) can. An unknown or empty value falls to circle.
                switch (sPointSymbolizerStyle){
                    case "square":
                        ((SimplePointSymbol) symbol).setShapeType("square");
                        break;
                    case "circle":
                        ((SimplePointSymbol) symbol).setShapeType("circle");
                        break;
                    case "SVG":
                        ((SimplePointSymbol) symbol).setShapeType("SVG");
                        ((SimplePointSymbol) symbol).getBitmapFromVectorDrawable(context, SimplePointSymbolizerSvgFileName);
                        break;
                    case "triangle":
                        ((SimplePointSymbol) symbol).setShapeType("triangle");
                        break;
                    default:
                        ((SimplePointSymbol) symbol).setShapeType("circle");
                        break;
                }
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                // Lines pass the line colour as both colour arguments and the line width as the
                // first size, so only the line symbolizer matters for them.
                designor = convertColor(SimpleLineSymbolizer_color);
                symbol = SymbolUtils.createSymbol(geometryType, designor, designor,
                        true, (float) SimpleLineSymbolizer_width, 0.01f);
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                // Polygons take their outline colour and width from the line symbolizer and their
                // interior colour from the fill symbolizer, so a polygon style needs both elements
                // to get stable colours.
                designor = convertColor(SimpleLineSymbolizer_color);
                backGround = convertColor(SimpleFillSymbolizer_color);
                // A missing value counts as filled. Otherwise only a case-insensitive "true"
                // fills, so "false", "yes" or "" all mean not filled.
                boolean isFill = SimpleFillSymbolizer_isFill == null || Boolean.parseBoolean(SimpleFillSymbolizer_isFill);
                symbol = SymbolUtils.createSymbol(geometryType, designor, backGround,
                        isFill, (float)SimpleLineSymbolizer_width, 0.01f);
                break;
        }
        return symbol;
    }

    /**
     * Text of the Rule's Filter element. Translator writes it back as a Filter text node for each
     * named style.
     */
    private String filterValue;

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public String getFilterValue() {
        return filterValue;
    }

    // 解析 "rgb(r,g,b)" 形式的颜色，为空时返回随机颜色
    private int convertColor(String color){
        if(TextUtils.isEmpty(color)){
            // Math.random()*255 truncates to 0..254, so a random channel never reaches 255.
            int r = (int)(Math.random()*255);
            int g = (int)(Math.random()*255);
            int b = (int)(Math.random()*255);
            return Color.rgb(r,g,b);
        }
        String rgbTemp = color.substring(color.indexOf("(")+1,color.indexOf(")"));
        String[] rgbTemps = rgbTemp.split(",");
        int[] rgb = new int[rgbTemps.length];
        for (int i = 0;i<rgbTemps.length;i++){
            rgb[i] = Integer.parseInt(rgbTemps[i]);
        }
       return Color.rgb(rgb[0],rgb[1],rgb[2]);
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getsPointSymbolizerStyle() {
        return sPointSymbolizerStyle;
    }

    public String getSimplePointSymbolizerFillColor() {
        return SimplePointSymbolizerFillColor;
    }

    public double getSimplePointSymbolizer_size() {
        return SimplePointSymbolizer_size;
    }

    public double getSimplePointSymbolizer_angle() {
        return SimplePointSymbolizer_angle;
    }

    public double getSimplePointSymbolizer_xOffset() {
        return SimplePointSymbolizer_xOffset;
    }

    public double getSimplePointSymbolizer_yOffset() {
        return SimplePointSymbolizer_yOffset;
    }

    public double getSimplePointSymbolizer_borderWidth() {
        return SimplePointSymbolizer_borderWidth;
    }

    public String getSimplePointSymbolizer_borderColor() {
        return SimplePointSymbolizer_borderColor;
    }

    public String getSimpleFillSymbolizer_color() {
        return SimpleFillSymbolizer_color;
    }

    public String getSimpleFillSymbolizer_simpleFilltype() {
        return SimpleFillSymbolizer_simpleFilltype;
    }

    public String getSimpleLineSymbolizer_color() {
        return SimpleLineSymbolizer_color;
    }

    public String getSimpleLineSymbolizer_lineCap() {
        return SimpleLineSymbolizer_lineCap;
    }

    public String getSimpleLineSymbolizer_lineJoin() {
        return SimpleLineSymbolizer_lineJoin;
    }

    public String getSimpleLineSymbolizer_lineStyle() {
        return SimpleLineSymbolizer_lineStyle;
    }

    public double getSimpleLineSymbolizer_width() {
        return SimpleLineSymbolizer_width;
    }

    public double getSimpleLineSymbolizer_xOffset() {
        return SimpleLineSymbolizer_xOffset;
    }

    public double getSimpleLineSymbolizer_yOffset() {
        return SimpleLineSymbolizer_yOffset;
    }

    public String getCartoLineSymbolizer_lineCap() {
        return CartoLineSymbolizer_lineCap;
    }

    public String getCartoLineSymbolizer_lineJoint() {
        return CartoLineSymbolizer_lineJoint;
    }

    public double getCartoLineSymbolizer_width() {
        return CartoLineSymbolizer_width;
    }

    public double getCartoLineSymbolizer_xOffset() {
        return CartoLineSymbolizer_xOffset;
    }

    public double getCartoLineSymbolizer_yOffset() {
        return CartoLineSymbolizer_yOffset;
    }

    public int getCartoLineSymbolizer_patternCount() {
        return CartoLineSymbolizer_patternCount;
    }

    public void setsPointSymbolizerStyle(String sPointSymbolizerStyle) {
        this.sPointSymbolizerStyle = sPointSymbolizerStyle;
    }

    public List<PatternC> getPatterns() {
        return patterns;
    }

    @Override
    public XmlLayerStyle clone() throws CloneNotSupportedException {
        XmlLayerStyle xmlLayerStyle = (XmlLayerStyle) super.clone();
        return xmlLayerStyle;
    }

    /**
     * Reads one Style element for a fixed geometry type. The element must have a Rule child that
     * holds the symbolizers and the filter.
     */
    public static class Builder{
        private Element e;
        private GeometryType geometryType;

        public Builder(Element element,GeometryType geometryType){
            e = element;
            this.geometryType = geometryType;
        }

        /**
         * Walks the Rule's children in document order and skips unknown element names. A repeated
         * symbolizer overwrites the earlier one's fields, except Carto patterns, which accumulate.
         */
        public XmlLayerStyle builde(){
            XmlLayerStyle xmlLayerStyle = new XmlLayerStyle();
            xmlLayerStyle.setGeometryType(geometryType);
            xmlLayerStyle.setStyleName(e.getAttribute("name"));
            // Only the children of Rule are read; of the Style element itself, only its name
            // attribute is used.
            List<Element> children = XmlUtils.getChildElements(XmlUtils.getChildElement(e,"Rule"));
            // Preset so that a style without a SimplePointSymbolizer still switches to a known
            // shape in getSymbol.
            xmlLayerStyle.sPointSymbolizerStyle = "circle";
            for (Element child:children){
                String nodeName = child.getNodeName();
                switch (nodeName){
                    case "SimplePointSymbolizer":
                        parseSimplePointSymbolizer(child,xmlLayerStyle);
                        // Set after parsing. DOM getAttribute returns an empty string when style
                        // is absent, and getSymbol treats that as circle.
                        xmlLayerStyle.sPointSymbolizerStyle = child.getAttribute("style");
                        break;
                    case "Filter":
                        // Filter must contain text, because its first child node supplies the
                        // value and an empty element has no first child.
                        xmlLayerStyle.setFilterValue(child.getFirstChild().getNodeValue());
                        break;
                    case "SimpleFillSymbolizer":
                        parseSimpleFillSymbolizer(child,xmlLayerStyle);
                        break;
                    case "SimpleLineSymbolizer":
                        parseSimpleLineSymbolizer(child,xmlLayerStyle);
                        break;
                    case "CartoLineSymbolizer":
                        parseCartoLineSymbolizer(child,xmlLayerStyle);
                        break;
                }
            }
            return xmlLayerStyle;
        }

        /**
         * Every numeric attribute must be present and numeric. A missing one reads as an empty
         * string, Double.parseDouble throws NumberFormatException, and builde is aborted. Colour
         * and file name attributes may be absent and then read as empty strings.
         */
        private void parseSimplePointSymbolizer(Element child, XmlLayerStyle xmlLayerStyle) {
            xmlLayerStyle.SimplePointSymbolizerFillColor = child.getAttribute("fill-color");
            xmlLayerStyle.SimplePointSymbolizerSvgFileName = child.getAttribute("svgFileName");
            xmlLayerStyle.SimplePointSymbolizer_size = Double.parseDouble(child.getAttribute("size"));
            xmlLayerStyle.SimplePointSymbolizer_angle = Double.parseDouble(child.getAttribute("angle"));
            xmlLayerStyle.SimplePointSymbolizer_xOffset = Double.parseDouble(child.getAttribute("x-offset"));
            xmlLayerStyle.SimplePointSymbolizer_yOffset = Double.parseDouble(child.getAttribute("y-offset"));
            xmlLayerStyle.SimplePointSymbolizer_borderWidth = Double.parseDouble(child.getAttribute("border-width"));
            xmlLayerStyle.SimplePointSymbolizer_borderColor = child.getAttribute("border-color");
        }

        private void parseSimpleFillSymbolizer(Element child, XmlLayerStyle xmlLayerStyle) {
            xmlLayerStyle.SimpleFillSymbolizer_color = child.getAttribute("color");
            xmlLayerStyle.SimpleFillSymbolizer_simpleFilltype = child.getAttribute("simple-filltype");
            // Separates absent from empty. A missing isFill becomes "true", while isFill="" stays
            // empty and later parses as not filled.
            if(child.hasAttribute("isFill")){
                xmlLayerStyle.SimpleFillSymbolizer_isFill = child.getAttribute("isFill");
            }else{
                xmlLayerStyle.SimpleFillSymbolizer_isFill = "true";
            }

        }

        private void parseSimpleLineSymbolizer(Element child, XmlLayerStyle xmlLayerStyle) {
            xmlLayerStyle.SimpleLineSymbolizer_color = child.getAttribute("color");
            xmlLayerStyle.SimpleLineSymbolizer_lineCap = child.getAttribute("line-cap");
            xmlLayerStyle.SimpleLineSymbolizer_lineJoin = child.getAttribute("line-join");
            xmlLayerStyle.SimpleLineSymbolizer_lineStyle = child.getAttribute("line-style");
            // Width and both offsets are required here, just as in the point parser.
            xmlLayerStyle.SimpleLineSymbolizer_width = Double.parseDouble(child.getAttribute("width"));
            xmlLayerStyle.SimpleLineSymbolizer_xOffset = Double.parseDouble(child.getAttribute("x-offset"));
            xmlLayerStyle.SimpleLineSymbolizer_yOffset = Double.parseDouble(child.getAttribute("y-offset"));
        }

        private void parseCartoLineSymbolizer(Element child, XmlLayerStyle xmlLayerStyle) {
            xmlLayerStyle.CartoLineSymbolizer_lineCap = child.getAttribute("line-cap");
            xmlLayerStyle.CartoLineSymbolizer_lineJoint = child.getAttribute("line-join");
            xmlLayerStyle.CartoLineSymbolizer_width = Double.parseDouble(child.getAttribute("width"));
            xmlLayerStyle.CartoLineSymbolizer_xOffset = Double.parseDouble(child.getAttribute("x-offset"));
            xmlLayerStyle.CartoLineSymbolizer_yOffset = Double.parseDouble(child.getAttribute("y-offset"));
            // pattern-count fills only its own field and does not limit how many pattern children
            // are read.
            xmlLayerStyle.CartoLineSymbolizer_patternCount = Integer.parseInt(child.getAttribute("pattern-count"));
            List<Element> eles = XmlUtils.getChildElements(child);
            // Each child element becomes one PatternC whatever its name, indexed by position; for
            // example, two children get indexes 0 and 1. is-solidline is true only for "true",
            // ignoring case.
            for (int i = 0;i<eles.size();i++){
                Element e = eles.get(i);
                PatternC patternC = new PatternC();
                patternC.setIndex(i);
                patternC.setInterval(Double.parseDouble(e.getAttribute("interval")));
                patternC.setSolidline(Boolean.parseBoolean(e.getAttribute("is-solidline")));
                xmlLayerStyle.patterns.add(patternC);
            }
        }
    }

    /**
     * Writes an XmlLayer's styles as Style elements under a parent. Only translate sets
     * geometryType, so calling saveRender on a fresh Translator throws at the switch, and
     * otherwise it uses the type left by the last translate.
     */
    public static class Translator{
        private GeometryType geometryType;
        public void translate(Element parent,XmlLayer parameter){
            geometryType = parameter.getGeometryType();
            saveRender(parent,parameter);
        }

        public void saveRender(Element parent, XmlLayer layer) {
            saveUniqueValueFeatureRenderer(parent,layer);
        }

        /**
         * Named styles come first, each as Style(name) > Rule > Filter plus symbolizers. The
         * default style follows as an unnamed Style whose Rule has no Filter. Polygons get fill
         * and line symbolizers, lines only line, points only point; other types write nothing.
         */
        private void saveUniqueValueFeatureRenderer(Element parent, XmlLayer layer) {
            List<XmlLayerStyle> styles = layer.getStyles();
            switch (geometryType){
                case GeometryTypeMultiPolygon:
                case GeometryTypePolygon:
                    if(!styles.isEmpty()){
                        int count = styles.size();
                        for(int i = 0;i<count;i++){
                            XmlLayerStyle style = styles.get(i);
                            Element styleElement = creatElement(parent,"Style");
                            // Each element is attached right after it is created, so the output
                            // order follows the order of getStyles.
                            parent.appendChild(styleElement);
                            XmlUtils.setAttribute(styleElement,"name",style.getStyleName());
                            Element ruleElement = creatElement(parent,"Rule");
                            styleElement.appendChild(ruleElement);
                            ruleElement.appendChild(createFilterElement(parent,style.getFilterValue()));
                            ruleElement.appendChild(creatSimpleFillSymbolizerElement(parent,style));
                            ruleElement.appendChild(createSimpleLineSymbolizerElement(parent,style));
                        }
                    }
                    // The default style is optional; when present it goes after every named style
                    // of the layer.
                    XmlLayerStyle defautltStyle = layer.getDefaultStyle();
                    if( defautltStyle!= null){
                        Element styleElement = creatElement(parent,"Style");
                        parent.appendChild(styleElement);
                        Element ruleElement = creatElement(parent,"Rule");
                        styleElement.appendChild(ruleElement);
                        ruleElement.appendChild(creatSimpleFillSymbolizerElement(parent,defautltStyle));
                        ruleElement.appendChild(createSimpleLineSymbolizerElement(parent,defautltStyle));
                    }
                    break;
                case GeometryTypeMultiPolyline:
                case GeometryTypePolyline:
                    if(!styles.isEmpty()){
                        int count = styles.size();
                        for(int i = 0;i<count;i++){
                            XmlLayerStyle style = styles.get(i);
                            Element styleElement = creatElement(parent,"Style");
                            parent.appendChild(styleElement);
                            XmlUtils.setAttribute(styleElement,"name",style.getStyleName());
                            Element ruleElement = creatElement(parent,"Rule");
                            styleElement.appendChild(ruleElement);
                            ruleElement.appendChild(createFilterElement(parent,style.getFilterValue()));
                            ruleElement.appendChild(createSimpleLineSymbolizerElement(parent,style));
                        }
                    }
                    defautltStyle = layer.getDefaultStyle();
                    if( defautltStyle!= null){
                        Element styleElement = creatElement(parent,"Style");
                        parent.appendChild(styleElement);
                        Element ruleElement = creatElement(parent,"Rule");
                        styleElement.appendChild(ruleElement);
                        ruleElement.appendChild(createSimpleLineSymbolizerElement(parent,defautltStyle));
                    }
                    break;
                case GeometryTypeMultiPoint:
                case GeometryTypePoint:
                    if(!styles.isEmpty()){
                        int count = styles.size();
                        for(int i = 0;i<count;i++){
                            XmlLayerStyle style = styles.get(i);
                            Element styleElement = creatElement(parent,"Style");
                            parent.appendChild(styleElement);
                            XmlUtils.setAttribute(styleElement,"name",style.getStyleName());
                            Element ruleElement = creatElement(parent,"Rule");
                            styleElement.appendChild(ruleElement);
                            ruleElement.appendChild(createFilterElement(parent,style.getFilterValue()));
                            ruleElement.appendChild(createSimplePointSymbolizerElement(parent,style));
                        }
                    }
                    defautltStyle = layer.getDefaultStyle();
                    if( defautltStyle!= null){
                        Element styleElement = creatElement(parent,"Style");
                        parent.appendChild(styleElement);
                        Element ruleElement = creatElement(parent,"Rule");
                        styleElement.appendChild(ruleElement);
                        ruleElement.appendChild(createSimplePointSymbolizerElement(parent,defautltStyle));
                    }
                    break;
            }

        }

        /**
         * Only colour and isFill come from the style, while simple-filltype is written as a fixed
         * value whatever was parsed. A null isFill is written as "true", matching how getSymbol
         * reads it.
         */
        private Element creatSimpleFillSymbolizerElement(Element parent, XmlLayerStyle xmlLayerStyle) {
            Element e =creatElement(parent,"SimpleFillSymbolizer");
            XmlUtils.setAttribute(e,"color",xmlLayerStyle.getSimpleFillSymbolizer_color());
            XmlUtils.setAttribute(e,"simple-filltype","simplefilltypesoild");
            XmlUtils.setAttribute(e,"isFill",xmlLayerStyle.SimpleFillSymbolizer_isFill == null ? "true" : xmlLayerStyle.SimpleFillSymbolizer_isFill);
            return e;
        }

        /**
         * 创建线图层的simpleLineSymbolizer样式节点
         * @param parent 属于
         * @param xmlLayerStyle 绘制节点所需的样式值
         */
        private Element createSimpleLineSymbolizerElement(Element parent,XmlLayerStyle xmlLayerStyle) {
            // Width and colour come from the style, while offsets, cap, join and line style are
            // fixed values, so parsed ones are not kept. Width is written by double-to-string
            // concatenation, so 2 becomes "2.0".
            Element e =creatElement(parent,"SimpleLineSymbolizer");
            XmlUtils.setAttribute(e,"width",xmlLayerStyle.SimpleLineSymbolizer_width+"");
            XmlUtils.setAttribute(e,"color",xmlLayerStyle.getSimpleLineSymbolizer_color());
            XmlUtils.setAttribute(e,"x-offset","0");
            XmlUtils.setAttribute(e,"y-offset","0");
            XmlUtils.setAttribute(e,"line-cap","linecapflat");
            XmlUtils.setAttribute(e,"line-join","linejoinmiter");
            XmlUtils.setAttribute(e,"line-style","linestyle_solid");
            return e;
        }

        /**
         * 创建点图层的simplePointSymbolizer样式节点
         * @param parent 属于
         * @param xmlLayerStyle 绘制节点所需的样式值
         */
        private Element createSimplePointSymbolizerElement(Element parent,XmlLayerStyle xmlLayerStyle){
            // Style, colours, file name, size and border width are carried over from the style;
            // angle and both offsets are always written as 0.
            Element e = creatElement(parent,"SimplePointSymbolizer");
            XmlUtils.setAttribute(e,"style",xmlLayerStyle.getsPointSymbolizerStyle());
            XmlUtils.setAttribute(e,"fill-color",xmlLayerStyle.getSimplePointSymbolizerFillColor());
            XmlUtils.setAttribute(e,"svgFileName",xmlLayerStyle.SimplePointSymbolizerSvgFileName);
            XmlUtils.setAttribute(e,"size",xmlLayerStyle.getSimplePointSymbolizer_size()+"");
            XmlUtils.setAttribute(e,"angle","0");
            XmlUtils.setAttribute(e,"x-offset","0");
            XmlUtils.setAttribute(e,"y-offset","0");
            XmlUtils.setAttribute(e,"border-width",""+xmlLayerStyle.getSimplePointSymbolizer_borderWidth());
            XmlUtils.setAttribute(e,"border-color",xmlLayerStyle.getSimplePointSymbolizer_borderColor());
            return e;
        }


        /**
         * Returns the item's symbol when it is a SimplePointSymbol, and otherwise a default point
         * symbol from SymbolUtils.
         */
        private SimplePointSymbol getSimplePointSymbol(FeatureRendererItem featureRendererItem) {
            ISymbol iSymbol = featureRendererItem.getSymbol();
            if (iSymbol instanceof SimplePointSymbol) {
                return (SimplePointSymbol) iSymbol;
            } else {
                return (SimplePointSymbol)SymbolUtils.createDefaultPointSymbol();
            }
        }

        /**
         * 过滤条件节点
         */
        private Element createFilterElement(Element parent, String filterValue) {
            // The text node is created in parent's document so that it can be appended to an
            // element of that document.
            Element ele = creatElement(parent,"Filter");
            ele.appendChild(ele.getOwnerDocument().createTextNode(filterValue));
            return ele;
        }

        /**
         * Creates the element in the same document as e without attaching it; each caller appends
         * it where it belongs.
         */
        private Element creatElement(Element e,String elementName){
            return e.getOwnerDocument().createElement(elementName);
        }
    }
}
