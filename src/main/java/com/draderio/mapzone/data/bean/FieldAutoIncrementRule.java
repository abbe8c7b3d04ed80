/*
 * Holds the settings for one auto-numbered coding field: the field it applies to, the increment
 * step, the code length, the allowed values, the zero-fill rule and the fill character. The
 * allowed values are kept as a list, but setCodingRange accepts them as one comma-separated
 * string, split by splitCodingRangeByComma. getCodingRangeByCommaStr joins the list back the same
 * way, so values that contain no commas survive the round trip. A rule with no field name counts
 * as empty, whatever its other settings.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字段编码规则
 */
public class FieldAutoIncrementRule {

    private String fieldNamle;
    /**
     * The no-argument constructor keeps a step of 1; the full constructor overwrites it with
     * whatever it is given, including 0 or a negative value.
     */
    private int codingAutoIncreaseStep = 1; ///编码自增步长，默认为1

    private int codingLength;

    private List<String> codingRange; ///编码取值范围，多个属性枚举值逗号分割

    /**
     * The no-argument constructor leaves this at 0.
     */
    private int fieldFillZeroRule = 0; ///填充补0规则

    private String fillchar; ////字段填充字符

    public FieldAutoIncrementRule() { }

    public FieldAutoIncrementRule(String fieldName,
                                  int codingAutoIncreaseStep ,
                                  int codingLength  ,
                                  List<String> codingRange ,
                                  int fieldFillZeroRule,
                                  String fillchar) {
        this.fieldNamle = fieldName;
        this.codingAutoIncreaseStep = codingAutoIncreaseStep ;
        this.codingLength = codingLength ;
        // This stores the given list reference as it is, unlike setCodingRange, which builds a new
        // list from a string.
        this.codingRange = codingRange ;
        this.fieldFillZeroRule = fieldFillZeroRule ;
        this.fillchar = fillchar ;
    }

    /**
     * 获取字段名称
     * @return /
     */
    public String getFieldNamle() {
        return fieldNamle;
    }

    /**
     * 设置字段名称
     * @param fieldNamle /
     */
    public void setFieldNamle(String fieldNamle) {
        this.fieldNamle = fieldNamle;
    }

    /**
     * 获取编码自增步长
     * @return /
     */
    public int getCodingAutoIncreaseStep() {
        return codingAutoIncreaseStep;
    }

    /**
     * 设置编码自增步长
     * @param codingAutoIncreaseStep /
     */
    public void setCodingAutoIncreaseStep(int codingAutoIncreaseStep) {
        this.codingAutoIncreaseStep = codingAutoIncreaseStep;
    }

    /**
     * 获取编码长度
     * @return /
     */
    public int getCodingLength() {
        return codingLength;
    }

    /**
     * 设置编码长度
     * @param codingLength /
     */
    public void setCodingLength(int codingLength) {
        this.codingLength = codingLength;
    }

    /**
     * 获取编码范围
     * @return /
     */
    public List<String> getCodingRange() {
        return codingRange;
    }

    /**
     * 设置编码范围
     * @param codingRanges 以逗号分割的编码范围
     */
    public void setCodingRange(String codingRanges) {
        // This always replaces the list with a new one, so a null or empty string leaves an empty
        // list rather than null.
        this.codingRange = splitCodingRangeByComma(codingRanges);
    }

    /**
     * 获取填充0规则
     * @return /
     */
    public int getFieldFillZeroRule() {
        return fieldFillZeroRule;
    }

    /**
     * 设置填充0规则
     * @param fieldFillZeroRule /
     */
    public void setFieldFillZeroRule(int fieldFillZeroRule) {
        this.fieldFillZeroRule = fieldFillZeroRule;
    }

    /**
     * 判断规则对象是否为空
     * @return /
     */
    public boolean isEmpty(){
        // Only the field name decides emptiness; a rule with a step, length and range but no name
        // still reports empty.
        if(TextUtils.isEmpty(this.fieldNamle)){
            return true;
        }
        return false;
    }

    public String getFillchar() {
        return fillchar;
    }

    public void setFillchar(String fillchar) {
        this.fillchar = fillchar;
    }

    /**
     * 切割编码字符以逗号分割的字符串
     * @param codingRanges 编码范围
     * @return /
     */
    public List<String> splitCodingRangeByComma(String codingRanges){
        List<String> codingRangersList = new ArrayList<>() ;
        // TextUtils.isEmpty is true for both null and "", so both give an empty list.
        if(TextUtils.isEmpty(codingRanges)){
            return codingRangersList;
        }
        // String.split keeps leading empty items but drops trailing ones: "01,02,03" gives three
        // items, ",01" gives ["", "01"], and "01,02," gives ["01", "02"].
        String[] rangeArray = codingRanges.split(",");
        for(String codingRanger : rangeArray){
            codingRangersList.add(codingRanger) ;
        }
        return codingRangersList ;
    }

    /**
     * 获取以逗号连接的编码范围字符串
     */
    public String getCodingRangeByCommaStr(){
        StringBuffer sb = new StringBuffer() ;
        // A null or empty list gives "", so that empty value and a null range look the same to
        // callers.
        if(codingRange == null || codingRange.isEmpty()){
            return sb.toString();
        }

        for(int i = 0; i < codingRange.size(); i++){
            String rangeItem = codingRange.get(i) ;
            // The last item is appended without a comma, so ["A", "B"] becomes "A,B" with no
            // trailing separator.
            if(i == codingRange.size() - 1){
                sb.append(rangeItem);
                continue;
            }
            sb.append(rangeItem + ",");
        }
        return sb.toString();
    }
}
