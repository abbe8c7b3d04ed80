/*
 * An auto-fill rule that also carries a source field name, returned unchanged by getSrcField.
 */
package com.lorvetec.common.formview.bean;

public class AutoRecodeFillRule extends FillRule {

    private String srcField;

    public AutoRecodeFillRule(String dataKey, String srcField) {
        super(dataKey, RULE_TYPE_AUTO_FILL);
        this.srcField = srcField;
    }

    public String getSrcField() {
        return srcField;
    }
}
