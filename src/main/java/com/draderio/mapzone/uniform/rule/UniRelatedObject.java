package com.draderio.mapzone.uniform.rule;

import android.text.TextUtils;

import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniValueCell;

/**
 * Carries out a relate rule's action on a form, chosen by type: setting Y/N states on cells,
 * limiting a cell's dictionary input to a subset, or computing a value from an expression and
 * storing it. apply dispatches on the type and then saves the form, even when the type has no
 * action.
 */
public class UniRelatedObject {
	/**
	 * Public because UniRelateRule.getAffectFields reads it.
	 */
	public String relateResult;
	private String tagsInRelateResult = null;
	private UniRelateType relateType;

	/**
	 * 
	 * @param relateType 关联类型
	 * @param relateResult 关联内容（值、字典类别等）
	 * @param tagsInRelateResult 关联内容的引用标记
	 */
	public UniRelatedObject(UniRelateType relateType, String relateResult, String tagsInRelateResult){
		this.relateType = relateType;
		this.relateResult = relateResult;
		this.tagsInRelateResult = tagsInRelateResult;
	}
	
	public void apply(UniForm form){
		switch (relateType){
		case UniRelateInputYN:
			this.applyYN(form);
			break;
		case UniRelateDictioarySubset:
			this.applyDictionarySubset(form);
			break;
		case UniRelateCalcValue:
			this.applyCalcValue(form);
			break;
		default:
			break;
		}
		form.save();
	}
	
	public void applyYN(UniForm form){
		// Each entry names a cell and a state. "#T-F-2-Y" sets row 2 to Y; "#T-F-Y" sets row 0 to
		// Y. "#T-F-2" and "#T-F" keep "nochange", so nothing is set.
		String[] yn_array = relateResult.split(",");	
		for (int i = 0; i < yn_array.length; i++) {
			// #table-field-index-ynState
			String[] parts = yn_array[i].split("-");	
			int index = parts.length <= 2 || !TextUtils.isDigitsOnly(parts[2]) ? 0 : Integer.parseInt(parts[2]);	
			UniValueCell valueCell = form.getUniValueCell(parts[0] + "-" +parts[1], index);
			// Entries naming no cell in the form are skipped.
			if (valueCell == null) 
				continue;
			
			String ynStateStr = "nochange";
			if (parts.length > 3)
				ynStateStr = parts[3];
			else if (parts.length == 3 && !TextUtils.isDigitsOnly(parts[2])) {
				ynStateStr = parts[2];  //Apply时，可将#table-field支持到#table-field-ynState
			}
			// Codes other than the eight listed, including "nochange", leave the cell as it is.
			switch (ynStateStr) {
				case "A": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateA); break;
				case "Y": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateY); break;
				case "N": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateN); break;
				case "R": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateR); break;
				case "AC": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateAC); break;
				case "YC": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateYC); break;
				case "NC": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateNC); break;
				case "RC": form.setYNState(valueCell, UniCell.UniCellYNState.CellYNStateRC); break;
				default: break;
			}
		}
							
	}
	
	public void applyDictionarySubset(UniForm form){
		// The whole tag string is used as one tag at row 0, and relateResult becomes its
		// dictionary filter.
		UniValueCell valueCell = form.getUniValueCell(tagsInRelateResult, 0);
		if (valueCell != null)
			valueCell.setInputDictionaryFilter(relateResult);
	}
	
	public void applyCalcValue(UniForm form){
		// Each tag's text in the expression is replaced by that tag's value. For example, with A=2
		// and B=3, "#T-A+#T-B" becomes "2+3". The form computes the result, and it is saved into
		// the first tag's cell at row 0.
		String[] tagsArray = tagsInRelateResult.split(",");
		String expression = relateResult;
		
		for(int i = 0; i < tagsArray.length; i++){
			String tag = tagsArray[i];
			final String value = form.getValueWithCommas(tag);
			expression = expression.replace(tag, value);
		}
		
		String value = form.calcExpressionValue(expression);
		UniValueCell valueCell = form.getUniValueCell(tagsArray[0], 0);
		form.saveValue(valueCell, value);
	}
	
	
}
