/*
 * Holds a condition expression and the comma-separated tags it refers to. match reads each tag's
 * current value from the form, substitutes it into the condition text and lets the form judge the
 * result. isTagIn tells whether a "#table-field-index" tag is among the stored tags.
 */
package com.draderio.mapzone.uniform.rule;

import android.text.TextUtils;

import com.draderio.mapzone.uniform.core.UniForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UniConditionObject {
	private List<String> widgetTagsList = new ArrayList<String>();
	private String condition;

	public UniConditionObject(String condition, String tagString) {
		tagString = (tagString == null) ? tagString : tagString.trim();
		String[] tagArray = tagString.split(",");
		trimArray(tagArray);
		// The tag list is fixed-size and backed by the trimmed array; it replaces the list from
		// the field initializer.
		widgetTagsList = Arrays.asList(tagArray);
		this.condition = condition;
	}
	
	private void trimArray(String[] resultArray) {
		if(resultArray != null && resultArray.length > 0) { 
			for(int i = 0; i < resultArray.length; i++) {
				resultArray[i] = resultArray[i].trim();
			}
		}
	}

	public boolean isTagIn(String tag) {
		for (int i = 0; i < widgetTagsList.size(); i++) {
			String fullTag = widgetTagsList.get(i);
			// #table-field-index，如果不带index，默认为0。
			String[] parts = fullTag.split("-");
			// "#T-F" becomes "#T-F-0", so it equals the cell tag "#T-F-0"; the comparison ignores
			// case.
			String strIndex = parts.length < 3 ? fullTag + "-0" : fullTag;
				
			if (strIndex.equalsIgnoreCase(tag)) {
				return true;
			}
		}
		return false;
	}

	public boolean match(UniForm form) {
		List<String> ifValues = new ArrayList<String>();
		for (int i = 0; i < widgetTagsList.size(); i++) {
			String fullTag = widgetTagsList.get(i);
			String[] parts = fullTag.split("-");
			trimArray(parts);
			// The third part is the row index when it is all digits; otherwise row 0, e.g.
			// "#T-F-2" gives 2 and "#T-F" gives 0.
			int index = parts.length <= 2 || !TextUtils.isDigitsOnly(parts[2]) ? 0 : Integer.parseInt(parts[2]);
			String value = form.getValueWithCommas(parts[0] + "-"+parts[1], index);
			ifValues.add(value);
		}

		String replaced = "";
		for (int i = 0; i < widgetTagsList.size(); i++) {
			// The first pass starts from the condition text; each tag's occurrences are then
			// replaced by that tag's value, in list order.
			replaced = replaced.equals("") ? condition : replaced;
			replaced = replaced.replace(widgetTagsList.get(i), ifValues.get(i));
		}

		return form.isExpressionTrue(replaced);
	}
}
