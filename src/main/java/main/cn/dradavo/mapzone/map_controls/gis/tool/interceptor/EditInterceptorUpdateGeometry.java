/*
 * Extends the add-edit autofill to merge, split and modify edits. create registers three
 * instances, one per type, each under its own name, because the manager files interceptors by
 * type. match and beforeSaveEditOption defer to EditInterceptorAddGeometry, so matching rows get
 * the same struct-based update, while the other hooks stay empty.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;

public class EditInterceptorUpdateGeometry extends EditInterceptorAddGeometry {

    protected EditInterceptorUpdateGeometry(String interceptorName, EditInterceptorType type) {
        super(interceptorName,type);

    }
    /**
     * Repeated calls add nothing, because the manager rejects names it has already recorded.
     */
    public static void create() {
        new EditInterceptorUpdateGeometry("长度面积回填合并",EditInterceptorType.InterceptorMerge);
        new EditInterceptorUpdateGeometry("长度面积回填分割",EditInterceptorType.InterceptorSplit);
        new EditInterceptorUpdateGeometry("长度面积回填修边",EditInterceptorType.InterceptorModify);

    }
    @Override
    public boolean match(Table table, List<DataRow> features, List<Object> params) {
        return super.match(table, features, params);
    }

    @Override
    public void beforeSaveEditOption(Table baseTable, List<DataRow> so, List<DataRow> td, OperationGroup operationGroup, List<Object> param) {
        // Null and deleted rows are therefore handled exactly as for adds: copied to td without
        // pretreatment.
        super.beforeSaveEditOption(baseTable,so,td,operationGroup,param);
    }

    @Override
    public void afterEditOperation(Table baseTable, List<DataRow> td, List<Object> operate_code) {
    }

    @Override
    public void afterSaveEditOption(Table baseTable, List<DataRow> source, List<DataRow> target, OperationGroup operationGroup, List<Object> param) {
    }

    @Override
    public void beforeEditOperation(Table baseTable, List<DataRow> so, List<Object> of) {
    }

    @Override
    public void editOperationException(Table baseTable, RuntimeException ex) {
    }
}
