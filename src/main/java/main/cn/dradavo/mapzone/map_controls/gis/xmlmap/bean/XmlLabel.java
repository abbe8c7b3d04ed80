/*
 * Builds a binary tree of labels: a leaf carries just an expression, and a composite carries a
 * layout name and two child labels, A and B. divide and union each put this label as A and the
 * argument as B in a new composite, so chained calls nest deeper trees.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

public class XmlLabel {
    private String expression; //对应SingLabel
    private String labelLayout;
    private XmlLabel labelA;
    private XmlLabel labelB;


    public XmlLabel() { /// 生成多重Label
    }

    public XmlLabel(String expression) { /// 生成单个Label
        this.expression = expression;
    }

    /**
     * A composite made by divide or union always has this as A, so it never reports single.
     */
    public boolean isSingleLabel() {
        return labelA == null && labelB == null;
    }

    public String getExpression() {
        return expression;
    }

    public String getLabelLayout() {
        return labelLayout;
    }

    public XmlLabel getLabelA() {
        return labelA;
    }

    public XmlLabel getLabelB() {
        return labelB;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setLabelA(XmlLabel labelA) {
        this.labelA = labelA;
    }

    public void setLabelB(XmlLabel labelB) {
        this.labelB = labelB;
    }

    public void setLabelLayout(String labelLayout) {
        this.labelLayout = labelLayout;
    }

    /**
     * "DivideLabel" is the name Builder.buildXmlLabel writes for a vertical layout; union differs
     * only in its name.
     */
    public XmlLabel divide(XmlLabel labelB) {
        XmlLabel labelDivide = new XmlLabel();
        labelDivide.labelLayout = "DivideLabel";
        labelDivide.setLabelA(this);
        labelDivide.setLabelB(labelB);
        return labelDivide;
    }

    public XmlLabel union(XmlLabel labelB) {
    	XmlLabel labelDivide = new XmlLabel();
    	labelDivide.labelLayout = "UnionLabel";
    	labelDivide.setLabelA(this);
    	labelDivide.setLabelB(labelB);
        return labelDivide;
    }
}
