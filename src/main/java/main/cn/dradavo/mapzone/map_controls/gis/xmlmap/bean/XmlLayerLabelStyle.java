/*
 * Describes how a layer's features are labelled: display settings, text settings and a tree of
 * XmlLabel expressions, read from and written to a LableStyle XML element. Builder walks the
 * CommonInfo, TextSymbolizer and LabelExpression children of the Rule element into the fields.
 * Translator writes the same attribute names back, with defaults for an empty color and a zero
 * font size. getLabel turns the stored XmlLabel tree into an ILabel whose leaves all share one
 * SimpleTextSymbol, so the label field must be set before it is called.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelSingle;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils.XmlUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlLayerLabelStyle implements Cloneable{
	
	/**
	 * Only font size and color are copied onto the symbol, and a new symbol is made on each call.
	 */
	public SimpleTextSymbol getSimpleTextSymbol() {
		SimpleTextSymbol simpleTextSymbol = new SimpleTextSymbol();
		simpleTextSymbol.setTextSize(getTextSymbolizer_fontSize());
		simpleTextSymbol.setColor(convertColor(getTextSymbolizer_color()));
		return simpleTextSymbol;
	}

	/**
	 * Reads an rgb triple from the text between the first '(' and the first ')', truncating each
	 * comma-separated number to an int: "(255,128.9,0)" gives Color.rgb(255,128,0). Null or empty
	 * text gives black. Otherwise the text needs both brackets and at least three numbers, and
	 * numbers after the third are ignored.
	 */
	private int convertColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return Color.BLACK;
		}
		String str = color.substring(color.indexOf("(") + 1, color.indexOf(")"));
		String[] cs = str.split(",");
		int[] cs_ = new int[cs.length];
		for (int i = 0; i < cs.length; i++) {
			cs_[i] = (int) Double.parseDouble(cs[i]);
		}
		return Color.rgb(cs_[0], cs_[1], cs_[2]);
	}

	String lableStyleName;	// 标注样式名称
	
	String  CommonInfo_name;//名称
	double  CommonInfo_offSet;//偏移量
	double  CommonInfo_minScale;//最小比例尺
	double  CommonInfo_maxScale;//最大比例尺
	double  CommonInfo_priority;//显示优先级
	boolean  CommonInfo_isShow;//是否显示标注
	boolean  CommonInfo_isAlongshape;//是否沿线显示
	
	String TextSymbolizer_fontName;//字体
	String TextSymbolizer_color;//颜色

	int TextSymbolizer_fontSize;//标注大小
	int TextSymbolizer_boldSize;//加粗幅度
	int TextSymbolizer_textItalicangle;//字体倾斜度
	
	boolean TextSymbolizer_isBold;//是否加粗标注
	boolean TextSymbolizer_isItalic;//是否倾斜标注
	boolean TextSymbolizer_hasUnderline;//是否有下划线
	boolean TextSymbolizer_hasMiddleline;//是否有中划线
		

	public String getLableStyleName() {
		return lableStyleName;
	}

	public String getCommonInfo_name() {
		return CommonInfo_name;
	}

	public double getCommonInfo_offSet() {
		return CommonInfo_offSet;
	}

	public double getCommonInfo_minScale() {
		return CommonInfo_minScale;
	}

	public double getCommonInfo_maxScale() {
		return CommonInfo_maxScale;
	}

	public double getCommonInfo_priority() {
		return CommonInfo_priority;
	}

	public boolean isCommonInfo_isShow() {
		return CommonInfo_isShow;
	}

	public boolean isCommonInfo_isAlongshape() {
		return CommonInfo_isAlongshape;
	}

	public String getTextSymbolizer_fontName() {
		return TextSymbolizer_fontName;
	}

	public String getTextSymbolizer_color() {
		return TextSymbolizer_color;
	}

	public void setTextSymbolizer_color(String textSymbolizer_color) {
		TextSymbolizer_color = textSymbolizer_color;
	}

	public int getTextSymbolizer_fontSize() {
		return TextSymbolizer_fontSize;
	}

	public int getTextSymbolizer_boldSize() {
		return TextSymbolizer_boldSize;
	}

	public int getTextSymbolizer_textItalicangle() {
		return TextSymbolizer_textItalicangle;
	}

	public boolean isTextSymbolizer_isBold() {
		return TextSymbolizer_isBold;
	}

	public boolean isTextSymbolizer_isItalic() {
		return TextSymbolizer_isItalic;
	}

	public boolean isTextSymbolizer_hasUnderline() {
		return TextSymbolizer_hasUnderline;
	}

	public boolean isTextSymbolizer_hasMiddleline() {
		return TextSymbolizer_hasMiddleline;
	}

	/**
	 * Root of the label expression tree. It stays null when no LabelExpression child element was
	 * read, and Translator then writes nothing for this style.
	 */
	XmlLabel label;
	
	public ILabel getLabel() {
		return parseLabel(label, getSimpleTextSymbol());
	}
	
	/**
	 * Recursively maps an XmlLabel tree onto ILabel. A single label becomes a LabelSingle, and a
	 * composite joins its two halves with divide or union by its layout name, keeping A on the
	 * left. A layout name other than DivideLabel or UnionLabel falls through every switch and
	 * gives null. Example: Union(a, Divide(b, c)) becomes
	 * LabelSingle(a).union(LabelSingle(b).divide(LabelSingle(c))).
	 */
	private ILabel parseLabel(XmlLabel label, SimpleTextSymbol simpleTextSymbol) {
		if (label.isSingleLabel()) {
			return new LabelSingle(simpleTextSymbol, label.getExpression());
		}else {
			XmlLabel labelA = label.getLabelA();
			XmlLabel labelB = label.getLabelB();
			if (labelA.isSingleLabel() && labelB.isSingleLabel()) {
				switch (label.getLabelLayout()) {
				case "DivideLabel":
					return new LabelSingle(simpleTextSymbol, labelA.getExpression())
							.divide(new LabelSingle(simpleTextSymbol, labelB.getExpression()));
				case "UnionLabel":
					return new LabelSingle(simpleTextSymbol, labelA.getExpression())
								.union(new LabelSingle(simpleTextSymbol, labelB.getExpression()));
				default:
					break;
				}
			}
			if (labelA.isSingleLabel()) {
				switch (label.getLabelLayout()) {
				case "DivideLabel":
					return new LabelSingle(simpleTextSymbol, labelA.getExpression()).
							divide(parseLabel(labelB, simpleTextSymbol));
				case "UnionLabel":
					return new LabelSingle(simpleTextSymbol, labelA.getExpression()).union(parseLabel(labelB, simpleTextSymbol));
				default:
					break;
				}
			}
			if (labelB.isSingleLabel()) {
				switch (label.getLabelLayout()) {
				case "DivideLabel":
					return parseLabel(labelA, simpleTextSymbol).divide(new LabelSingle(simpleTextSymbol, labelB.getExpression()));
				case "UnionLabel":
					return parseLabel(labelA, simpleTextSymbol).union(new LabelSingle(simpleTextSymbol, labelB.getExpression()));
				default:
					break;
				}
			}
			switch (label.getLabelLayout()) {
			case "DivideLabel":
				return parseLabel(labelA, simpleTextSymbol).
						divide(parseLabel(labelB, simpleTextSymbol));
			case "UnionLabel":
				return parseLabel(labelA, simpleTextSymbol).union(parseLabel(labelB, simpleTextSymbol));
			default:
				break;
			}
		}	
		return null;
	}

	@Override
	protected XmlLayerLabelStyle clone() throws CloneNotSupportedException {
		return (XmlLayerLabelStyle)super.clone();
	}
	
	public static class Translator{
		
		private XmlLayerLabelStyle lableStyle;
		
		public Translator(XmlLayerLabelStyle lableStyle) {
			this.lableStyle = lableStyle;
		}
		
		/**
		 * Does nothing when no style was given, and setLableStyle also returns early when the
		 * style has no label.
		 */
		public void translate(Element element) {
			if (lableStyle != null) {
				setLableStyle(element);
			}
		}

		private Element creatLabelElement(Element element, String expressionStr) {
			Element Label = creatElement(element, "Label");
			// A null expression is written as an empty expression attribute.
			XmlUtils.setAttribute(Label, "expression", expressionStr == null ? "":expressionStr);
			return Label;
		}
		
		/**
		 * Builds the whole LabelExpression subtree but leaves attaching it to the caller; the
		 * element passed in only supplies the owner document.
		 */
		public Element createLabelExpressionElement(Element lableStyleElement) {
			Element LabelExpression = creatElement(lableStyleElement, "LabelExpression");
			parseLabel(lableStyle.label, LabelExpression);
			return LabelExpression;
		}

		/**
		 * Only creates the element in the owner document of the given element; the caller must
		 * append it.
		 */
		private Element creatElement(Element element, String elementStr) {
			return element.getOwnerDocument().createElement(elementStr);
		}
		
	
		/**
		 * Writes label beneath element. A single label becomes a Label child with its expression.
		 * A composite first appends an element named after its layout, then writes A before B
		 * inside it, recursing for composite halves. Example: Divide(x, Union(y, z)) gives
		 * DivideLabel holding Label x, then UnionLabel holding Label y and Label z, which is the
		 * shape Builder.parseLabel reads back.
		 */
		private void parseLabel(XmlLabel label, Element element) {
			if (label.isSingleLabel()) {
				Element labelElement = creatLabelElement(element, label.getExpression());
				element.appendChild(labelElement);
			} else {	
				// element now points to the new layout element, so the halves are nested inside it
				// rather than placed beside it.
				element = (Element) element.appendChild(creatElement(element, label.getLabelLayout()));
				XmlLabel labelA = label.getLabelA();
				XmlLabel labelB = label.getLabelB();
				if (labelA.isSingleLabel() && labelB.isSingleLabel()) {
					if (labelA.isSingleLabel()) {
						Element labelElement = creatLabelElement(element, labelA.getExpression());
						element.appendChild(labelElement);
					}
					if (labelB.isSingleLabel()) {
						Element labelElement = creatLabelElement(element, labelB.getExpression());
						element.appendChild(labelElement);
					}
					if (!labelA.isSingleLabel()) {
						parseLabel(labelA, element);
					}
					if (!labelB.isSingleLabel()) {
						parseLabel(labelB, element);
					}
				}else {
					if (!labelA.isSingleLabel()) {
						parseLabel(labelA, element);
					}
					if (labelA.isSingleLabel()) {
						Element labelElement = creatLabelElement(element, labelA.getExpression());
						element.appendChild(labelElement);
					}
					if (!labelB.isSingleLabel()) {
						parseLabel(labelB, element);
					}
					if (labelB.isSingleLabel()) {
						Element labelElement = creatLabelElement(element, labelB.getExpression());
						element.appendChild(labelElement);
					}
				}
			}
		}
				
		/**
		 * Appends a LableStyle element with a fixed name attribute, holding one Rule whose
		 * children are CommonInfo, TextSymbolizer and LabelExpression in that order. Numbers use
		 * Java's default string form, so an offset of 0 is written as "0.0", which Builder reads
		 * back with Double.parseDouble.
		 */
		public void setLableStyle(Element element) {
			if (lableStyle.label == null) {
				return ;
			}
			Element LableStyle = creatElement(element, "LableStyle");
			element.appendChild(LableStyle);
			XmlUtils.setAttribute(LableStyle, "name", "标注");
			Element Rule = creatElement(LableStyle, "Rule");
			LableStyle.appendChild(Rule);
			
			Element CommonInfo = creatElement(LableStyle, "CommonInfo");
			Element TextSymbolizer = creatElement(LableStyle, "TextSymbolizer");
			Element LabelExpression = createLabelExpressionElement(LableStyle);
			
			XmlUtils.setAttribute(CommonInfo, "name", lableStyle.CommonInfo_name);
			XmlUtils.setAttribute(CommonInfo,"off-set", lableStyle.getCommonInfo_offSet()+"");
			XmlUtils.setAttribute(CommonInfo,"min-scale", lableStyle.getCommonInfo_minScale()+"");
			XmlUtils.setAttribute(CommonInfo,"max-scale", lableStyle.getCommonInfo_maxScale()+"");
			XmlUtils.setAttribute(CommonInfo,"priority", lableStyle.getCommonInfo_priority()+"");
			XmlUtils.setAttribute(CommonInfo,"is-show", lableStyle.isCommonInfo_isShow()+"");
			XmlUtils.setAttribute(CommonInfo,"is-alongshape", lableStyle.isCommonInfo_isAlongshape()+"");

			XmlUtils.setAttribute(TextSymbolizer, "font-name", lableStyle.getTextSymbolizer_fontName());
			
			// An empty color is written as "(0,0,0)", the form convertColor reads as black.
			XmlUtils.setAttribute(TextSymbolizer,"color", 
					(TextUtils.isEmpty(lableStyle.TextSymbolizer_color))?"(0,0,0)":lableStyle.TextSymbolizer_color);

			// A font size of 0 is written as 7, so an unset size comes back as 7 and not 0.
			XmlUtils.setAttribute(TextSymbolizer,"font-Size",
					lableStyle.TextSymbolizer_fontSize == 0 ? "7" : lableStyle.TextSymbolizer_fontSize + "");

			XmlUtils.setAttribute(TextSymbolizer,"is-bold", lableStyle.isTextSymbolizer_isBold()+"");
			XmlUtils.setAttribute(TextSymbolizer,"bold-size", lableStyle.getTextSymbolizer_boldSize()+"");
			XmlUtils.setAttribute(TextSymbolizer,"is-italic", lableStyle.isTextSymbolizer_isItalic()+"");
			XmlUtils.setAttribute(TextSymbolizer,"text-italicangle", lableStyle.getTextSymbolizer_textItalicangle()+"");
			XmlUtils.setAttribute(TextSymbolizer,"has-underline", lableStyle.isTextSymbolizer_hasUnderline()+"");
			XmlUtils.setAttribute(TextSymbolizer,"has-middleline", lableStyle.isTextSymbolizer_hasMiddleline()+"");
			
			Rule.appendChild(CommonInfo);
			Rule.appendChild(TextSymbolizer);
			Rule.appendChild(LabelExpression);
			XmlUtils.removeTextNode(Rule);
		}
		
	}
	
	public static class Builder{
		private Element e;
		
		public Builder(Element e) {
			this.e = e;
		}
		
		/**
		 * Reads the name attribute, then the children of the Rule child of e, dispatching on tag
		 * name. Unknown tags are skipped, and a missing section leaves its fields at Java defaults
		 * (null, 0, false).
		 */
		public XmlLayerLabelStyle build(){
			XmlLayerLabelStyle lableStyle = new XmlLayerLabelStyle();
			lableStyle.lableStyleName = e.getAttribute("name");
			for (Element element : XmlUtils.getChildElements(XmlUtils.getChildElement(e, "Rule"))) {
				switch (element.getNodeName()) {
				case "CommonInfo":
						parseCommonInfo(element, lableStyle);
					break;
				case "TextSymbolizer":
						parseTextSymbolizer(element, lableStyle);
					break;
				case "LabelExpression":
						parseLabelExpression(element, lableStyle);
					break;
				default:
					break;
				}
			}
			return lableStyle;
		}
		
		/**
		 * off-set and priority have no default. When either is missing, getAttribute gives an
		 * empty string and Double.parseDouble throws NumberFormatException. min-scale and
		 * max-scale fall back to "0", and missing booleans read as false.
		 */
		private void parseCommonInfo(Element element, XmlLayerLabelStyle lableStyle) {
			lableStyle.CommonInfo_name = element.getAttribute("name");
			lableStyle.CommonInfo_offSet = Double.parseDouble(element.getAttribute("off-set"));
			lableStyle.CommonInfo_minScale = Double.parseDouble(getAttribute(element, "min-scale", "0"));
			lableStyle.CommonInfo_maxScale = Double.parseDouble(getAttribute(element, "max-scale", "0"));
			lableStyle.CommonInfo_priority = Double.parseDouble(element.getAttribute("priority"));
			lableStyle.CommonInfo_isShow = Boolean.parseBoolean(element.getAttribute("is-show"));
			lableStyle.CommonInfo_isAlongshape = Boolean.parseBoolean(element.getAttribute("is-alongshape"));
		}
		private String getAttribute(Element e, String attrName, String defaultValue) {
			return e.hasAttribute(attrName) ? e.getAttribute(attrName) : defaultValue;
		}
		
		
		/**
		 * The three numeric attributes are parsed as doubles and truncated, so "10.6" gives 10,
		 * and a missing one makes parsing throw. A missing color reads as empty, which
		 * getSimpleTextSymbol turns into black.
		 */
		private void parseTextSymbolizer(Element element, XmlLayerLabelStyle lableStyle) {
			lableStyle.TextSymbolizer_fontName = element.getAttribute("font-name");
			lableStyle.TextSymbolizer_color = element.getAttribute("color");
			lableStyle.TextSymbolizer_fontSize = (int) Double.parseDouble(element.getAttribute("font-Size"));
			lableStyle.TextSymbolizer_boldSize = (int) Double.parseDouble(element.getAttribute("bold-size"));
			lableStyle.TextSymbolizer_textItalicangle = (int) Double.parseDouble( element.getAttribute("text-italicangle"));
			lableStyle.TextSymbolizer_isBold = Boolean.parseBoolean(element.getAttribute("is-bold"));
			lableStyle.TextSymbolizer_isItalic = Boolean.parseBoolean(element.getAttribute("is-italic"));
			lableStyle.TextSymbolizer_hasUnderline = Boolean.parseBoolean(element.getAttribute("has-underline"));
			lableStyle.TextSymbolizer_hasMiddleline = Boolean.parseBoolean(element.getAttribute("has-middleline"));
		}
		
		
		private void parseLabelExpression(Element element, XmlLayerLabelStyle lableStyle) {
			List<Element> labelList = XmlUtils.getChildElements(element);
			// 这里只解析第一级的label，其余子标注由该标注的属性解析出
			for (int i = 0; i < labelList.size(); i++) {
				// Each top-level child replaces the previous result, so only the last one is kept.
				lableStyle.label = parseLabel(labelList.get(i));
			}
		}
		
		/**
		 * Mirror of Translator.parseLabel. A node with no children, or with one child element, is
		 * read as a leaf from its own expression attribute. Otherwise the first two child elements
		 * become A and B, joined by divide or union according to this node's tag. Child elements
		 * after the second are ignored, and any other tag gives null. Example: UnionLabel holding
		 * Label a and a DivideLabel becomes XmlLabel(a).union(the parsed DivideLabel).
		 */
		private  XmlLabel parseLabel(Node node) {
			if (!node.hasChildNodes()) {
				return new XmlLabel(((Element) node).getAttribute("expression"));
			} else {
				List<Element> childNodes = XmlUtils.getChildElements(node);
				if (childNodes.size() == 1) {
					return new XmlLabel(((Element) node).getAttribute("expression"));
				}
				Element a = childNodes.get(0);
				Element b = childNodes.get(1);
				String aTag = a.getNodeName();
				String bTag = b.getNodeName();
				if (aTag.equals("Label") && bTag.equals("Label")) {
					switch (node.getNodeName()) {
					case "DivideLabel":
						return new XmlLabel(a.getAttribute("expression")).divide(new XmlLabel(b.getAttribute("expression")));
					case "UnionLabel":
						return new XmlLabel(a.getAttribute("expression")).union( new XmlLabel(b.getAttribute("expression")));
					default:
						break;
					}
				}
				// 当一个节点的class为label时，它不会有子节点label了
				if (aTag.equals("Label")) {
					switch (node.getNodeName()) {
					case "DivideLabel":
						return new XmlLabel(a.getAttribute("expression")).divide(parseLabel(b));
					case "UnionLabel":
						return new XmlLabel(a.getAttribute("expression")).union(parseLabel(b));
					default:
						break;
					}
				}
				if (bTag.equals("Label")) {
					switch (node.getNodeName()) {
					case "DivideLabel":
						return parseLabel(a).divide(new XmlLabel(b.getAttribute("expression")));
					case "UnionLabel":
						return parseLabel(a).union(new XmlLabel(b.getAttribute("expression")));
					default:
						break;
					}
				}
				// node也可能是叶子，所以下面也要判断一次，如果前面的节点有一个不是Label
				switch (node.getNodeName()) {
				case "DivideLabel":
					return parseLabel(a).divide(parseLabel(b));
				case "UnionLabel":
					return parseLabel(a).union(parseLabel(b));
				default:
					break;
				}
			}
			return null;
		}
	}
}
