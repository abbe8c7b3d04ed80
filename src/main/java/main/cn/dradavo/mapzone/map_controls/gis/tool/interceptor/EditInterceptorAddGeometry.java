/*
 * Registers an interceptor for add edits that fills in length and area values before a save. match
 * only accepts tables whose struct has a valid autofill area or length value, and it caches that
 * struct in a field. beforeSaveEditOption then runs each live row through
 * SketchPretreatment.modifyDataRowByStruct and appends every row to the target list. The remaining
 * hooks do nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;

public class EditInterceptorAddGeometry extends EditInterceptorBase {
    private Struct struct;

    /**
     * The new instance is dropped; the base constructor's registration with the manager is the
     * only lasting effect, and a second call is ignored because the name is already recorded.
     */
    public static void create() {
        new EditInterceptorAddGeometry();
    }

    protected EditInterceptorAddGeometry() {
        super(null, "长度面积回填创建", EditInterceptorType.InterceptorAdd);
    }

    protected EditInterceptorAddGeometry(String interceptorName, EditInterceptorType type) {
        super(null, interceptorName, type);
    }

    @Override
    public boolean match(Table table, List<DataRow> features, List<Object> params) {
        // The struct is overwritten on every match call, so it always reflects the last table
        // tested.
        struct = table.getStructInfo();
        return struct != null
                && (struct.getAutofillAreaValue().isValid() ||  struct.getAutofillLengthValue().isValid());

    }

    @Override
    public void beforeEditOperation(Table baseTable, List<DataRow> so, List<Object> of) {

    }

    @Override
    public boolean beforeEditOperation2(Table baseTable, List<DataRow> so,List<DataRow> td,List<Object> of) {

        // Returning false lets the manager carry on with the edit instead of aborting it.
        return false;
    }

    @Override
    public void afterEditOperation(Table baseTable, List<DataRow> td, List<Object> operate_code) {

    }

    @Override
    public void beforeSaveEditOption(Table table, List<DataRow> so, List<DataRow> td,
                                     OperationGroup operationGroup, List<Object> param) {
        if (td == null)
            td = new ArrayList<>();
        for (DataRow row : so)
        {
            // Null rows and rows marked deleted skip the pretreatment but are still appended to td
            // below, so td keeps the same rows in the same order as so.
            if (row !=null && row.getRowState() != DataTypes.DataRowState.DataRowDeleted){
                SketchPretreatment.modifyDataRowByStruct(table,row);
            }
            td.add(row);
        }
    }

    @Override
    public void afterSaveEditOption(Table baseTable, List<DataRow> source, List<DataRow> target, OperationGroup operationGroup, List<Object> param) {
    }

    @Override
    public void editOperationException(Table baseTable, RuntimeException ex) {
    }
}
