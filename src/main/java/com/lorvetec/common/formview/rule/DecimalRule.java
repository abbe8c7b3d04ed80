/*
 * Rejects numeric input with more digits after the decimal point than allowed, keeping the base
 * rule's default severity that blocks saving.
 */
package com.lorvetec.common.formview.rule;

import com.lorvetec.common.formview.bean.IDataBean;

public class DecimalRule extends Rule {
    private int decimalDigits;//小数保留字符串长度

    public DecimalRule(int digits) {
        this.decimalDigits = digits;
        setErrorMessages("小数位数超出最大长度（" + digits + "），不允许输入。");
    }

    public int getDecimalDigits() {
        return this.decimalDigits;
    }

    public void setDecimalDigits(int maxLen) {
        this.decimalDigits = maxLen;
    }

    @Override
    public boolean check(IDataBean used, String str) {
        boolean isOK = false;
        if (str.contains(".")) {//说明是小数
            // Counts characters after the first '.': for "3.145", 5 - (1 + 1) = 3, which fails a
            // limit of 2; a limit of 0 or less disables the check.
            int alreadyDecimalDigits = str.length() - (str.indexOf('.') + 1);
            if (alreadyDecimalDigits <= decimalDigits || decimalDigits <= 0) {
                isOK = true;
            }
        } else {
            isOK = true;//整数不作限制
        }
        return isOK;
    }

}
