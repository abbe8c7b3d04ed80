/*
 * Fills in input limits that the form configuration leaves unset, using the field definitions of
 * the loaded data tables. Each table is matched to its details form by table name. Every cell of
 * every tab then takes its maximum length and decimal digits from the table field named by its
 * data key, wherever the configured value is zero or negative.
 */
package cn.dradavo.mapzone.bussiness;

import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationCompletion {

	// supplemental 补充的
	public static final void supplementalDatabaseConfiguration() {
		ArrayList<Table> tables = DataManager.getInstance().getTables();
		MZLog.MZStabilityLog("字段补全 表加载" + (tables == null ? "失败" : "成功"));
		// Nothing is completed when tables are unavailable; the log line above records which case
		// occurred.
		if (tables == null) {
			return;
		}
		for (Table table : tables) {
			if (table == null) {
				continue;
			}
			// Tables without a form of the same id are skipped.
			DetailsForm detailsForm = FormManager.getInstance().getFormById(table.getTableName());
			if (detailsForm == null) {
				continue;
			}
			List<MzForm> forms = detailsForm.getTabs();
			for (MzForm form : forms) {
				if (form == null) {
					continue;
				}
				List<MzCell> cells = form.getCells();
				if (cells == null) {
					continue;
				}
				for (MzCell cell : cells) {
					// 配置长度
					configurationLength(table, cell);
				}
			}
		}
	}

	/**
	 * Returns false only for a null cell or table; the caller ignores the result.
	 */
	private static final boolean configurationLength(Table table, MzCell cell) {
		if (cell == null) {
			return false;
		}
		if (table == null) {
			return false;
		}
		// 1 设置最大长度
		if (cell.getMaxLen() <= 0) {
			StructField structField = table.getStructField(cell.getDataKey());
			if (structField != null) {
				cell.setMaxLen(structField.iMaxLen);
			}
		}
		// 2、设置小数位数
		if (cell.getDecimalDigits() <= 0) {
			StructField structField = table.getStructField(cell.getDataKey());
			if (structField != null) {
				cell.setDecimalDigits(structField.iDecimalDigits);
			}
		}
		return true;
	}

}
