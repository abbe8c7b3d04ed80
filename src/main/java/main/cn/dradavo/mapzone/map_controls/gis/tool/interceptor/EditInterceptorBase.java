/*
 * Abstract base that every edit interceptor extends. Its constructor records the name, type and
 * map control, then registers the object with the EditInterceptorManager singleton, so
 * constructing a subclass is enough to enlist it. For a given edit type, the manager calls match
 * first and calls a phase hook only when match returns true.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public abstract class EditInterceptorBase {
    private int index;
    private final String interceptorName;

    public String getInterceptorName() {
        return interceptorName;
    }
    private final EditInterceptorType editType;
    /**
     * The type decides which of the manager's lists the interceptor joins, and therefore which
     * edits it sees.
     */
    public enum EditInterceptorType {
        InterceptorAdd,
        InterceptorDelete,
        InterceptorModify,
        InterceptorMerge,
        InterceptorSplit,
        InterceptorOther
    }

    protected EditInterceptorBase(MapControl mapControl, String interceptorName, EditInterceptorType type) {
        this.interceptorName = interceptorName;
        this.editType = type;
        this.mapControl = mapControl;
        // This call must stay after the name and type assignments, since register reads both
        // through the getters; it runs before any subclass constructor body.
        EditInterceptorManager.getInstance().register(this);
    }
    /**
     * This may be null; the geometry interceptors pass null.
     */
    protected final MapControl mapControl;

    public EditInterceptorType getType() {
        return editType;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public int getIndex() { return this.index; }
    /**
     * 是否匹配
     *
     * @param baseTable :目标图层表结构
     * @param features  :要素
     * @param param     :扩展参数
     * @return 是否匹配
     */
    public abstract boolean match(Table baseTable, List<DataRow> features, List<Object> param);

    public abstract void beforeEditOperation(Table baseTable, List<DataRow> so, List<Object> of); // 保存前拦截，可以修改要素

    /**
     * The manager stops at the first matching interceptor that returns true and reports false to
     * its caller.
     */
    public abstract boolean beforeEditOperation2(Table baseTable, List<DataRow> so, List<DataRow> td, List<Object> of); // 保存前拦截，返回true时中止编辑

    public abstract void afterEditOperation(Table baseTable, List<DataRow> td, List<Object> operate_code); // 保存后拦截，要素已经保存了

    public abstract void beforeSaveEditOption(Table baseTable, List<DataRow> source,List<DataRow> target, OperationGroup operationGroup, List<Object> param); // 保存前拦截，可以保存临时数据

    public abstract void afterSaveEditOption(Table baseTable, List<DataRow> source,List<DataRow> target, OperationGroup operationGroup, List<Object> param); // 保存后拦截，可以保存临时数据

    public abstract void editOperationException(Table baseTable, RuntimeException ex); // 保存异常
}
