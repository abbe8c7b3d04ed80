/*
 * Writes a set of named field values onto one data row with undo support. doOperation records each
 * field's current value before writing the new one, undo writes the recorded values back, and redo
 * writes the new values again without recording anything.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.transaction.IOperation;

import java.util.HashMap;
import java.util.Map;

public class FieldValueEditOperation implements IOperation {

    private final DataRow dataRow;
    private final Map<String, String> newKeyValues;

    // even undo one times, however, it could be redo even more times
    private Map<String, String> oldKeyValues = new HashMap<>();

    public FieldValueEditOperation(DataRow dataRow, Map<String, String> newKeyValues) {
        this.dataRow = dataRow;
        this.newKeyValues = newKeyValues;
    }

    @Override
    public void undo() {
        for (Map.Entry<String, String> entry : oldKeyValues.entrySet()) {
            dataRow.setValue(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void redo() {
        for (Map.Entry<String, String> entry : newKeyValues.entrySet()) {
            dataRow.setValue(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void doOperation() {
        for (Map.Entry<String, String> entry : newKeyValues.entrySet()) {
            // Old values are captured only here, so undo restores nothing unless doOperation has
            // run.
            oldKeyValues.put(entry.getKey(), dataRow.getValue(entry.getKey()));
            dataRow.setValue(entry.getKey(), entry.getValue());
        }
    }
}
