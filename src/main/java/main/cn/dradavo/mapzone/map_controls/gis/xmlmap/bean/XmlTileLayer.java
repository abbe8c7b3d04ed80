/*
 * Holds one tile layer's type, name, key and datasource as strings and maps them to and from XML
 * attributes. Builder reads layers from an element, and Translator writes one layer's attributes
 * onto a given element. Missing attributes read as empty strings, and layers with an empty name
 * are dropped.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Element;

public class XmlTileLayer implements Cloneable{
    String type;
    String name;
    String key;
    String datasource;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    /**
     * A shallow copy is enough here, because every field is an immutable String.
     */
    @Override
    public XmlTileLayer clone() throws CloneNotSupportedException {
        XmlTileLayer xmlTileLayer = (XmlTileLayer) super.clone();
        return xmlTileLayer;
    }

    public static class Builder{
        private Element e;

        public Builder(Element element){
            this.e = element;
        }
        /**
         * An element with no child elements is read as a single layer itself; otherwise each child
         * element is read. For example, three children named a, "" and c yield two layers.
         */
        public List<XmlTileLayer> build(){
            List<XmlTileLayer> layers = new ArrayList<>();
            List<Element> eles = XmlUtils.getChildElements(e);
            if(eles.size() <= 0){
                XmlTileLayer xmlTileLayer = new XmlTileLayer();
                setAttributes(xmlTileLayer);
                if(!TextUtils.isEmpty(xmlTileLayer.name)){
                    layers.add(xmlTileLayer);
                }
            }else{
                for (Element l:eles){
                    // Reassigning e lets setAttributes read the current child, but e stays on the
                    // last child afterwards, so a second build call reads from there.
                    e = l;
                    XmlTileLayer xmlTileLayer = new XmlTileLayer();
                    setAttributes(xmlTileLayer);
                    if(!TextUtils.isEmpty(xmlTileLayer.name)){
                        layers.add(xmlTileLayer);
                    }
                }
            }
            return layers;
        }
        private void setAttributes(XmlTileLayer xmlTileLayer){
            xmlTileLayer.type = getAttribute("type");
            xmlTileLayer.name = getAttribute("name");
            xmlTileLayer.key = getAttribute("key");
            xmlTileLayer.datasource = getAttribute("datasource");
        }

        private String getAttribute(String key){
            // Missing attributes become empty strings, which is how an unnamed layer is recognised
            // and skipped.
            return e.hasAttribute(key)?e.getAttribute(key):"";
        }
    }

    public static class Translator{
        private XmlTileLayer tileLayer;

        public Translator(XmlTileLayer tileLayer){
            this.tileLayer = tileLayer;
        }

        /**
         * Writes onto the given element rather than creating a new one, and returns that same
         * element.
         */
        public Element translate(Element parent) {
            XmlUtils.setAttribute(parent,"type",tileLayer.type);
            XmlUtils.setAttribute(parent,"name",tileLayer.name);
            XmlUtils.setAttribute(parent,"key",tileLayer.key);
            XmlUtils.setAttribute(parent,"datasource",tileLayer.datasource);
            return parent;
        }
    }
}
