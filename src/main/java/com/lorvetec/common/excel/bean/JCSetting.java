/*
 * Settings for the basic table: a list of codes plus a numeric range from minJJ to maxJJ in steps
 * of spacing. getJJList builds the range labels and getCodeStr joins the codes.
 */
package com.lorvetec.common.excel.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 说   明：基础表设置
 */
public class JCSetting {

    private List<String> dcTress;
    private int minJJ;
    private int maxJJ;
    private int spacing;

    public JCSetting() {
        // The defaults give 4 to 160 in steps of 2 with no codes, so getJJList stays empty until
        // codes are supplied.
        this(4, 160, 2, new ArrayList<String>());
    }

    public JCSetting(int minJJ, int maxJJ, int spacing, List<String> dcTress) {
        this.dcTress = dcTress;
        this.minJJ = minJJ;
        this.maxJJ = maxJJ;
        this.spacing = spacing;
    }

    /**
     * The list is empty when there are no codes or when minJJ exceeds maxJJ. Example: the range
     * 4..160 with step 2 yields "4", "6", ..., "160", 79 entries.
     */
    public List<String> getJJList() {
        List<String> res = new ArrayList<>();
        if (!isEmpty()) {
            for (int i = minJJ; i <= maxJJ; i += spacing) {
                res.add(Integer.toString(i));
            }
        }
        return res;
    }

    public boolean isEmpty() {
        return dcTress == null || dcTress.isEmpty();
    }

    public List<String> getTreeList() {
        return dcTress;
    }

    public int getMinJJ() {
        return minJJ;
    }

    public int getMaxJJ() {
        return maxJJ;
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * Example: ["a", "b"] becomes "a,b"; an empty or null list gives "".
     */
    public String getCodeStr() {
        StringBuilder sb = new StringBuilder();
        if (dcTress != null) {
            int index = 0;
            for (String code : dcTress) {
                if (index > 0) {
                    sb.append(",");
                }
                sb.append(code);
                index++;
            }
        }
        return sb.toString();
    }

}
