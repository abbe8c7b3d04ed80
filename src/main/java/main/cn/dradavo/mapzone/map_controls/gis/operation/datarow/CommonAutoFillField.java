/*
 * Fills derived attributes on rows before they are saved. It runs attribute auto-fill,
 * auto-increase numbering, area or length filling and calculated fields in that fixed order,
 * passing each step the same type code.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CommonAutoFillField {

	public static void autoFillField(MapControl mapControl, Table table, List<DataRow> rows, int type) {

		AutoFillAttributeBiz autoFillRelationshipBiz = new AutoFillAttributeBiz();
		autoFillRelationshipBiz.setType(type);
		autoFillRelationshipBiz.autoFill(mapControl, table, rows);
		// Type 1 skips only the auto-increase step; every other step runs for any type.
		if (type != 1) {
			AutoIncreaseFieldBHBiz bhBiz = new AutoIncreaseFieldBHBiz();
			bhBiz.setType(type);
			bhBiz.autoIncreaseField(mapControl, table, rows);
		}

		AutoFillAreaOrLengthBiz autoFillAreaOrLength = new AutoFillAreaOrLengthBiz();
		autoFillAreaOrLength.setType(type);
		autoFillAreaOrLength.autoFillAreaOrLength(mapControl, table, rows);

		/**
		 * 自动填充计算字段
		 */
		AutoFillAttributeCalcBiz autoFill3 = new AutoFillAttributeCalcBiz();
		// The calculated-field step runs last, so it sees the rows as the earlier steps left them.
		autoFill3.setType(type);
		autoFill3.autoFillCal(mapControl, table, rows);

	}

}
