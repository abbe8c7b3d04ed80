/*
 * Pairs two conditions over a form and marks the cells named in the second condition's tags with
 * the check result. pass is true only when both conditions match the form. isEffect tells whether
 * a cell appears in either condition's tags. getAffectFields joins both raw tag lists.
 */
package com.draderio.mapzone.uniform.rule;

import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniValueCell;

import java.util.ArrayList;

public class UniCheckRule {
	
	private UniConditionObject conditionA = null;
	private UniConditionObject conditionB = null;
	private String tagsInConditionA;
	private String tagsInConditionB;
	
	public UniCheckRule(String conditionA, String tagsInConditionA, String conditionB, String tagsInConditionB){
		this.conditionA = new UniConditionObject(conditionA, tagsInConditionA);
		this.conditionB = new UniConditionObject(conditionB, tagsInConditionB);
		this.tagsInConditionA = tagsInConditionA;
		this.tagsInConditionB = tagsInConditionB;
	}
	
	public boolean pass(UniForm form){	
		return  conditionA.match(form) && conditionB.match(form);
	}

	public boolean isEffect(UniValueCell valueCell) {
		// The cell is written as "#table-field-row", e.g. "#T-F-2"; a stored tag without a row
		// part counts as row 0 when compared.
		String tag = "#" + valueCell.getTable() + "-" + valueCell.getField() + "-" + valueCell.getRowIndex();
		return this.conditionA.isTagIn(tag) || this.conditionB.isTagIn(tag);
	}
	
	public void apply(UniForm form, boolean passCheck) {
		// Tags are split on commas as given, without trimming, and each is looked up at row 0.
		String[] tagsArray = tagsInConditionB.split(",");
		for (int i = 0; i < tagsArray.length; i++) {
			UniValueCell valueCell = form.getUniValueCell(tagsArray[i], 0);
			form.setCheckErrorState(valueCell, passCheck);
		}
	}

	public ArrayList<String> getAffectFields() {
		ArrayList<String> fields = new ArrayList<String>();
		String[] tagsArray = tagsInConditionA.split(",");
		for (int i = 0; i < tagsArray.length; i++) {
			fields.add(tagsArray[i]);
		}
		tagsArray = tagsInConditionB.split(",");
		for (int i = 0; i < tagsArray.length; i++) {
			fields.add(tagsArray[i]);
		}
		return fields;
	}
}
