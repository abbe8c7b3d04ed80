/*
 * Holds a map definition read from an XML map element: name, spatial reference id, version,
 * initial scale and centre, a transparency flag, a uid, vector layers and background tile layers.
 * Builder parses a node's attributes and its Layer and BackgroundLayers children into a new
 * XmlMap. Translator writes the same attributes and children back onto a document's root element.
 * clone returns copies whose two lists are new and filled with each layer's clone. initGemotryType
 * fills in each layer's geometry type from a feature workspace once the layers are loaded.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean.XmlTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.ErrorMessage;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * map(
 * name,//地图名(外部表使用)
 * version,//版本号
 * mapscale,//初始比例尺
 * centerx,//初始中心点X
 * centery,//初始中心点Y
 * layers[//图层列表
 * (Layer(
 * 遵守Layer定义
 * )
 * ,…
 */
public class XmlMap implements Cloneable {

    String name;
    int srid;
    /**
     * These defaults last only for maps made with new XmlMap and the setters. Builder overwrites
     * every one of these fields, using an empty string when the name, version or uid attribute is
     * missing.
     */
    String version = "1.0";
    double mapscale = 0;
    double centerx = 0;
    double centery = 0;
    boolean maptransparent = false;
    String uid = "";
    List<XmlLayer> layers = new ArrayList<XmlLayer>();
    List<XmlTileLayer> tileLayers = new ArrayList<XmlTileLayer>();


    public String getName() {
        return name;
    }

    public String getUid() {
        return this.uid;
    }

    public int getSrid() {
        return this.srid;
    }

    public String getVersion() {
        return this.version;
    }

    public double getMapscale() {
        return this.mapscale;
    }

    public double getCenterx() {
        return this.centerx;
    }

    public double getCentery() {
        return this.centery;
    }

    /**
     * Set only through the setters below; neither Builder nor Translator reads or writes these
     * paths.
     */
    private String xmlPath;
    private String zdbPath;

    public String getXmlPath() {
        return xmlPath;
    }

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    public String getZdbPath() {
        return zdbPath;
    }

    public void setZdbPath(String zdbPath) {
        this.zdbPath = zdbPath;
    }

    public List<XmlLayer> getLayers() {
        return layers;
    }

    public List<XmlTileLayer> getTileLayers() {
        return tileLayers;
    }

    /**
     * Only vector layers are removed; the tile layers stay.
     */
    public void clearDataLayer() {
        layers.clear();
    }

    /**
     * Returns the first vector layer whose name matches exactly, or null. getLayer below does the
     * same but ignores case.
     */
    public XmlLayer getXmlLayerByName(String layerName) {
        for (XmlLayer layer : layers) {
            if (layer.getName().equals(layerName)) {
                return layer;
            }
        }

        return null;
    }

    /**
     * Case-insensitive; the first match is returned, or null if there is none.
     */
    public XmlTileLayer getXmlTileLayerByName(String layerName) {
        for (XmlTileLayer layer : tileLayers) {
            if (layer.getName().equalsIgnoreCase(layerName)) {
                return layer;
            }
        }

        return null;
    }

    public XmlLayer getLayer(String layerName) {
        for (XmlLayer layer : layers) {
            if (layer.getName().equalsIgnoreCase(layerName)) {
                return layer;
            }
        }

        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMapscale(double mapscale) {
        this.mapscale = mapscale;
    }

    public void setCenterx(double centerx) {
        this.centerx = centerx;
    }

    public void setCentery(double centery) {
        this.centery = centery;
    }

    public void setMaptransparent(boolean maptransparent) {
        this.maptransparent = maptransparent;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public boolean getMapTransparent() {
        return this.maptransparent;
    }

    @Override
    public XmlMap clone() {
        // super.clone gives a shallow copy that shares this map's layer lists, and clone(XmlMap)
        // then gives it lists of its own. If the shallow copy fails, null is passed and the
        // overload tries again.
        XmlMap xmlMap = null;
        try {
            xmlMap = (XmlMap) super.clone();
        } catch (CloneNotSupportedException e) {
            MapControl.saveError(e);
        }

        return clone(xmlMap);
    }

    /**
     * Copies scale and centre into the target and replaces both of its lists with new lists of
     * cloned layers. Other fields such as name, srid and uid carry over only when the target is
     * this map's shallow copy, not when a different map is passed in. If a layer's clone throws,
     * the error is logged and the target is returned holding the layers copied so far.
     */
    public XmlMap clone(XmlMap xmlMap) {
        try {
            if (xmlMap == null) {
                xmlMap = (XmlMap) super.clone();
            }

            xmlMap.setMapscale(mapscale);
            xmlMap.setCenterx(centerx);
            xmlMap.setCentery(centery);

            if (layers != null) {
                xmlMap.layers = new ArrayList<XmlLayer>();
                for (XmlLayer layer : layers) {
                    xmlMap.layers.add(layer.clone());
                }
            }

            if (tileLayers != null) {
                xmlMap.tileLayers = new ArrayList<XmlTileLayer>();
                for (XmlTileLayer tileLayer : tileLayers) {
                    xmlMap.tileLayers.add(tileLayer.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            MapControl.saveError(e);
        }

        return xmlMap;
    }

    /**
     * Each layer's table name is looked up in the workspace; a layer with no matching feature
     * class keeps its current geometry type.
     */
    public void initGemotryType(IFeatureWorkspace workSpace) {

        MZLog.MZStabilityLog("");

        for (XmlLayer eachLayer : layers) {
            IFeatureClass featureClass = workSpace.getFeatureClass(eachLayer.getTableName());

            if (featureClass != null) {
                eachLayer.setGeometryType(featureClass.getGeometryType());// 获取到工作空间数据后，直接取图层的类型
            }
        }
    }

    private String getAttribute(Element element, String key, String defaultValue) {
        return element.hasAttribute(key) ? element.getAttribute(key) : defaultValue;
    }

    /**
     * Parses a single map node. If build returns null, getErrorMessage holds the failing layer's
     * message, but it stays EMPTY when the node was not an element.
     */
    public static class Builder {

        private Node node;
        private IFeatureWorkspace workSpace;

        private ErrorMessage errorMessage = ErrorMessage.EMPTY;

        public Builder(Node node) {
            this(node, null);
        }

        /**
         * workSpace may be null, as the one-argument constructor passes it; it is handed unchanged
         * to each layer's builder.
         */
        public Builder(Node node, IFeatureWorkspace workSpace) {
            this.node = node;
            this.workSpace = workSpace;
        }

        public ErrorMessage getErrorMessage() {
            return errorMessage;
        }

        public XmlMap build() {
            XmlMap xmlMap = new XmlMap();

            if (!setAttributes(xmlMap)) {
                return null;
            }

            if (!parseLayers(xmlMap, XmlUtils.getChildElements(node))) {
                return null;
            }

            return xmlMap;
        }

        private boolean setAttributes(XmlMap xmlMap) {
            if (!XmlUtils.isElementNode(node)) {
                return false;
            }

            Element elementNode = (Element) node;
            xmlMap.name = getAttribute(elementNode, "name");
            // A missing numeric attribute defaults to zero, but a present non-numeric value throws
            // NumberFormatException out of build. Any maptransparent value other than true, in any
            // letter case, reads as false.
            xmlMap.srid = Integer.parseInt(getAttribute(elementNode, "srid", "0"));
            xmlMap.version = getAttribute(elementNode, "version");
            xmlMap.mapscale = Double.parseDouble(getAttribute(elementNode, "mapscale", "0"));
            xmlMap.centerx = Double.parseDouble(getAttribute(elementNode, "centerx", "0"));
            xmlMap.centery = Double.parseDouble(getAttribute(elementNode, "centery", "0"));
            xmlMap.uid = getAttribute(elementNode, "uid");
            xmlMap.maptransparent = Boolean.parseBoolean(getAttribute(elementNode, "maptransparent", "false"));

            return true;
        }

        /**
         * A missing attribute reads as the empty string.
         */
        private String getAttribute(Element element, String key) {
            return element.hasAttribute(key) ? element.getAttribute(key) : "";
        }

        private String getAttribute(Element element, String key, String defaultValue) {
            return element.hasAttribute(key) ? element.getAttribute(key) : defaultValue;
        }

        /**
         * Children are read in document order. The first Layer that fails to build stops parsing
         * and makes build return null. One BackgroundLayers element may add several tile layers,
         * and other tags are ignored.
         */
        private boolean parseLayers(XmlMap xmlMap, List<Element> elements) {
            for (Element element : elements) {
                if (element.getTagName().equals("Layer")) {
                    XmlLayer.Builder builder = new XmlLayer.Builder();
                    XmlLayer xmlLayer = builder.build(element, workSpace);
                    if (xmlLayer == null) {
                        errorMessage = builder.getErrorMessage();
                        return false;
                    } else {
                        xmlMap.layers.add(xmlLayer);
                    }
                } else if (element.getTagName().equals("BackgroundLayers")) {
                    XmlTileLayer.Builder builder = new XmlTileLayer.Builder(element);
                    xmlMap.tileLayers.addAll(builder.build());
                }
            }

            return true;
        }

    }

    /**
     * Writes the map onto the root element of a given document: the attributes first, then one
     * Layer child per vector layer, then the tile layers. Children are appended, so translating
     * twice into one document repeats them.
     */
    public static class Translator {

        private XmlMap xmlMap;

        public Translator(XmlMap xmlMap) {
            this.xmlMap = xmlMap;
        }

        public void translate(Document document) {
            Element documentElement = document.getDocumentElement();
            setAttributes(documentElement);
            saveVecLayerToXml(documentElement);
            saveTileLayerToXml(documentElement);
        }

        private void saveVecLayerToXml(Element mapElement) {
            for (XmlLayer xmlLayer : xmlMap.layers) {
                Element layerElement = mapElement.getOwnerDocument().createElement("Layer");
                mapElement.appendChild(new XmlLayer.Translator(xmlLayer).translate(layerElement));
            }
        }

        private void saveTileLayerToXml(Element mapElement) {
            for (XmlTileLayer xmlTileLayer : xmlMap.tileLayers) {
                Element tileLayerElement = mapElement.getOwnerDocument().createElement("BackgroundLayers");
                // Each tile layer gets its own BackgroundLayers element, whereas Builder can read
                // several tile layers from a single one.
                mapElement.appendChild(new XmlTileLayer.Translator(xmlTileLayer).translate(tileLayerElement));
            }

        }

        private void setAttributes(Element element) {
            XmlUtils.setAttribute(element, "name", xmlMap.name);
            // Numbers are written with Java's string conversion: a scale of 25000 becomes
            // "25000.0" and 1e7 becomes "1.0E7", and Double.parseDouble in Builder reads both
            // back.
            XmlUtils.setAttribute(element, "srid", xmlMap.srid + "");
            XmlUtils.setAttribute(element, "version", xmlMap.version);
            XmlUtils.setAttribute(element, "mapscale", xmlMap.mapscale + "");
            XmlUtils.setAttribute(element, "centerx", xmlMap.centerx + "");
            XmlUtils.setAttribute(element, "centery", xmlMap.centery + "");
            XmlUtils.setAttribute(element, "uid", xmlMap.uid);
            XmlUtils.setAttribute(element, "maptransparent", xmlMap.maptransparent + "");

        }

    }
}
