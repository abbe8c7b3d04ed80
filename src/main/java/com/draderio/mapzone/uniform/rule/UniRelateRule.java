/*
 * Ties one condition to one related action. Apply checks the condition against the form and, only
 * when it matches, runs the related object, which changes and saves the form. isEffect looks only
 * at the condition tags, not the result tags.
 */
package com.draderio.mapzone.uniform.rule;

import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniValueCell;

import java.util.ArrayList;

public class UniRelateRule {

	private UniConditionObject conditionObject = null;
	private UniRelatedObject relatedObject = null;
	public UniRelateType relateType;
	private String tagsInCondition; 
	private String tagsInRelateResult; 

	public UniRelateRule(UniRelateType relateType, String condition,
			String tagsInCondition, String relateResult, String tagsInRelateResult) {
		this.relateType = relateType;
		this.conditionObject = new UniConditionObject(condition, tagsInCondition);
		this.relatedObject = new UniRelatedObject(relateType, relateResult, tagsInRelateResult);
		this.tagsInCondition = tagsInCondition;
		this.tagsInRelateResult = tagsInRelateResult;
	}

	/**
	 * A cell outside the condition tags never triggers this rule, even if it is a result target.
	 */
	public boolean isEffect(UniValueCell valueCell) {
		return conditionObject.isTagIn("#" + valueCell.getTable() + "-"
				+ valueCell.getField() + "-"
				+ valueCell.getRowIndex());
	}

	/**
	 * Returns false and leaves the form untouched when the condition does not match.
	 */
	public boolean Apply(UniForm form) {
		if (!conditionMatched(form))
			return false;
		this.relatedObject.apply(form);
		return true;
	}

	private boolean conditionMatched(UniForm form) {	
		return conditionObject.match(form);
	}

	/**
	 * Condition tags come first, then result tags; entries are untrimmed and may repeat.
	 */
	public ArrayList<String> getAffectFields() {
		ArrayList<String> fields = new ArrayList<String>();
		String[] tagsArray = tagsInCondition.split(",");
		for (int i = 0; i < tagsArray.length; i++) {
			fields.add(tagsArray[i]);
		}
		tagsArray = tagsInRelateResult.split(",");
		for (int i = 0; i < tagsArray.length; i++) {
			fields.add(tagsArray[i]);
		}
		
		// Only the YN type also adds bare field names, one per comma-separated entry of the relate
		// result.
		if (relateType == UniRelateType.UniRelateInputYN) {
			 //同时加入被影响的字段，比如AZDM-AZDM-0则加入AZDM。
			 String[] fields_in_result = this.relatedObject.relateResult.split(",");
			 for(int i = 0; i < fields_in_result.length; i++)
				 fields.add(fields_in_result[i].split("-")[1]);
		}
				
		return fields;
	}

}
