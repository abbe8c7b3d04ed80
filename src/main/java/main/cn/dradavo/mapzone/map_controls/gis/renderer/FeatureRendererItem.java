/*
 * Holds one rendering rule: a label, a symbol, an enabled flag and, optionally, a condition
 * expression in which attribute fields are written in square brackets. The three-argument
 * constructor parses that expression once. It collects the bracketed field names in order and
 * records, for each comparison operator, whether the value after it is single-quoted.
 * calcExpression later uses both lists to replace each bracketed field with a row's value. The
 * resulting string is evaluated by the renderers, not here.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

/**
 * 要素渲染项
 */

public class FeatureRendererItem {

    /**
     * Defaults to true. UniqueValueFeatureRender skips an item whose flag is false and uses its
     * default symbol instead, while UniqueFeatureRenderer never reads this flag.
     */
    private boolean enabled = true;

    private String labelName;

    private ISymbol symbol;

    //c_dcdl_code=='丘陵'
    //c_dcdl_code=='丘陵' AND c_zblx=='自然地块'
    private String expression;

    //属性字段列表
    private List<String> valueTags;

    //值是否使用了''符号
    private List<Boolean> isValueUseQM;

    public FeatureRendererItem(String labelName, String expression, ISymbol symbol) {
        this.labelName = labelName;
        this.symbol = symbol;
        this.expression = expression;
        valueTags = new ArrayList<>();
        isValueUseQM = new ArrayList<>();
        // Must run after both lists are created, because parsing appends to them.
        analysisExpression();
    }

    /**
     * Leaves expression, valueTags and the quote flags null, so calcExpression, getFields and
     * getValueTags are meant only for items built with an expression.
     */
    public FeatureRendererItem(String labelName, ISymbol symbol) {
        this.labelName = labelName;
        this.symbol = symbol;
    }

    /**
     * 解析表达式
     */
    private void analysisExpression() {
        // Each operator ('=', '>', '<' or a two-character one such as '==' or '>=') adds one quote
        // flag, and calcExpression pairs flags with tags by index.
        StringBuilder sb = new StringBuilder();
        boolean isStart = false; // 是否开始标志
        // For "[a]=='x' AND [b]>3" this yields tags [a, b]. The first '=' is followed by '=' and
        // skipped. The second '=' is followed by a quote and adds true. The '>' is followed by '3'
        // and adds false, giving flags [true, false].
        for (int i = 0; i < expression.length(); i++) {
            String s = expression.substring(i, i + 1);
            if ("[".equals(s)) {
                isStart = true;
            } else if ("]".equals(s)) {
                isStart = false;
                // Tags are kept in order of appearance, duplicates included. The buffer is cleared
                // so the next bracket starts empty.
                valueTags.add(sb.toString());
                sb.delete(0, sb.length());
            } else {
                if (isStart) {
                    sb.append(s);
                }
                if ("=".equals(s) || ">".equals(s) || "<".equals(s)) {
                    String next = expression.substring(i + 1, i + 2);
                    if ("=".equals(next) || ">".equals(next) || "<".equals(next)) {
                        continue;
                    }
                    if ("'".equals(next)) {
                        isValueUseQM.add(true);
                    } else {
                        isValueUseQM.add(false);
                    }
                }
            }
        }
    }

    /**
     * 是否启用
     *
     * @return ture：启用  false：禁用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置是否启用
     *
     * @param enabled true：启用  false：禁用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置符号
     *
     * @param symbol
     */
    public void setSymbol(ISymbol symbol) {
        this.symbol = symbol;
    }

    /**
     * 获取符号
     *
     * @return symbol
     */
    public ISymbol getSymbol() {
        return symbol;
    }

    /**
     * 获取标签名
     *
     * @return labelName
     */
    public String getLabelName() {
        return labelName;
    }

    /**
     * 获取表达式,c_dcdl_code=='丘陵'
     *
     * @return expression
     */
    public String getExpression() {
        return expression;
    }

    /**
     * 获取表达式对应的字段
     *
     * @return 属性字段列表
     * list的格式为:[c_dcdl_code,c_zblx]
     */
    public List<String> getValueTags() {
        return valueTags;
    }

    /**
     * Walks the tags in parse order and replaces the first remaining "[tag]" with the row's value,
     * wrapped in quotes when the matching flag is set. For "[a]=='x'" and a row where a is y, the
     * result is "'y'=='x'". A repeated tag replaces successive occurrences.
     */
    public String calcExpression(DataRow dataRow) {
        String tempExpression = expression;
        for (int i = 0; i < valueTags.size(); i++) {
            String value = dataRow.getValue(valueTags.get(i));
            if (isValueUseQM.get(i)) {
                value = "'" + value + "'";
            }
            // quoteReplacement makes any '$' or '\' in the field value literal, so it is not read
            // as a group reference.
            tempExpression = tempExpression.replaceFirst("\\[" + valueTags.get(i) + "\\]", Matcher.quoteReplacement(value));
        }
        return tempExpression;
    }



    /**
     * 获取表达式对应的字段
     *
     * @return 属性字段以","分开 c_dcdl_code,c_zblx
     */
    public String getFields() {
        StringBuilder sb = new StringBuilder();
        boolean isStart = false; // 是否开始标志
        for (int i = 0; i < expression.length(); i++) {
            String s = expression.substring(i, i + 1);
            if ("[".equals(s)) {
                isStart = true;
            } else if ("]".equals(s)) {
                sb.append(",");
                isStart = false;
            } else {
                if (isStart) {
                    sb.append(s);
                }
            }
        }
        // Drops the trailing comma that each ']' appended, so "[a]>1 AND [b]=2" gives "a,b". At
        // least one bracketed field is required, because this always cuts exactly one character.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }
}
