/*
 * Holds the file, type and table strings that say where a layer's data comes from, and converts
 * them to and from XML. Translator writes each field as a Parameter child with a name attribute,
 * and Builder reads such children back into a new instance, so the tag and name values in both
 * must stay in step. clone is the shallow Object copy, so the clone shares the String values.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlLayerDataSource implements Cloneable{

	String file;
	String type;
	String table;
	
	public XmlLayerDataSource(String file, String type, String table) {
		super();
		this.file = file;
		this.table = table;
		this.type = type;
	}

	public XmlLayerDataSource(){
		
	}
	public String getFile() {
		return file;
	}

	public String getType() {
		return type;
	}

	public String getTable() {
		return table;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	protected XmlLayerDataSource clone() throws CloneNotSupportedException {
		return (XmlLayerDataSource)super.clone();
	}
	
	
	public static class Translator{
		
		private XmlLayerDataSource dataSource;
		
		public Translator(XmlLayerDataSource dataSource) {
			this.dataSource = dataSource;
		}
		
		/**
		 * Appends three Parameter children in the order file, type, table and returns the same
		 * element. Existing children are left in place, so calling it twice duplicates the
		 * parameters.
		 */
		public Element translate(Element element) {
			Document document = element.getOwnerDocument();
			Element parameter = (Element)element.appendChild(document.createElement("Parameter"));
			parameter.setAttribute("name", "file");
			parameter.setTextContent(dataSource.file);
			parameter = (Element)element.appendChild(document.createElement("Parameter"));
			parameter.setAttribute("name", "type");
			parameter.setTextContent(dataSource.type);
			parameter = (Element)element.appendChild(document.createElement("Parameter"));
			parameter.setAttribute("name", "table");
			parameter.setTextContent(dataSource.table);
			return element;
		}
	}
	
	
	public static class Builder{
		
		private Element e;
		
		public Builder(Element e) {
			this.e = e;
		}
		
		/**
		 * Fills a new instance from the Parameter children of e. Children whose name attribute is
		 * not file, type or table are skipped, and when a name repeats, the later child's value
		 * wins. Fields with no matching child stay null.
		 */
		public XmlLayerDataSource builde() {
			XmlLayerDataSource dataSource = new XmlLayerDataSource();
			for (Element childNode: XmlUtils.getChildElements(e)) {
				// Only the first child's value is read; an empty Parameter gives null.
				Node valueNode = childNode.getFirstChild();
				String content = valueNode == null ? null : valueNode.getNodeValue();
				switch (childNode.getAttribute("name")) {
				case "file":
					dataSource.file = content;
					break;
				case "type":
					dataSource.type = content;
					break;
				case "table":
					dataSource.table = content;
					break;
				default:
					break;
				}
			}
			return dataSource;
		}
	}
}
