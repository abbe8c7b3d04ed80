/*
 * Flags input longer than maxLen as a warning that still lets the record save; a maxLen of 0 or
 * less turns the check off.
 */
package com.lorvetec.common.formview.rule;

import com.lorvetec.common.formview.bean.IDataBean;

public class LengthRule extends Rule{
	private int maxLen;
	
	public LengthRule(int maxLen) {
		super(Rule.RULE_TYPE_WARNING_SAVE);
		this.maxLen = maxLen;
		setErrorMessages("输入内容超出字段最大长度("+ maxLen +")，可能会导致入库失败。");
	}
	
	@Override
	public boolean check(IDataBean used, String str) {
		boolean isOK = false;
		if(maxLen <= 0 || str.length() <= maxLen){
			isOK = true;
		}
		return isOK;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}
}
