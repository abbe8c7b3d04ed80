/*
 * Singleton that keeps one ordered list of interceptors per EditInterceptorType and dispatches
 * edit phases to them. register files each interceptor into its type's list, at most once per
 * name. Each dispatch method walks the list for the given type in registration order, asks match,
 * then calls the phase hook. The save hooks chain their outputs. beforeEditOperation reports false
 * when a hook changed the row count, and beforeEditOperation2 reports false when a hook asks to
 * abort.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;

public class EditInterceptorManager {
    private List<EditInterceptorBase> onAdd = new ArrayList<>();
    private List<EditInterceptorBase> onDelete = new ArrayList<>();
    private List<EditInterceptorBase> onModify = new ArrayList<>();
    private List<EditInterceptorBase> onMerge = new ArrayList<>();
    private List<EditInterceptorBase> onSplit = new ArrayList<>();

    private List<EditInterceptorBase> onOther = new ArrayList<>();

    /**
     * Being static synchronized, concurrent first calls still end up sharing one lazily created
     * instance.
     */
    public static synchronized EditInterceptorManager getInstance() {
        if (instance == null)
            instance = new EditInterceptorManager();
        return instance;
    }

    private EditInterceptorManager() {

    }
    private static EditInterceptorManager instance;


    /**
     * Keys run 0, 1, 2 in registration order and the values are interceptor names; the map exists
     * only to detect repeat registrations.
     */
    private SparseArray<String> editInterceptors = new SparseArray<>();

    public void register(EditInterceptorBase interceptor) {
        // SparseArray.indexOfValue compares with == rather than equals, so a repeat is caught when
        // the same String object is passed, as with the interned literals used by the create
        // methods.
        if (editInterceptors.indexOfValue(interceptor.getInterceptorName()) >= 0){
            return;                                   //已经注册，不再重复注册
        }
        switch (interceptor.getType()) {
            case InterceptorAdd:
                onAdd.add(interceptor);
                break;
            case InterceptorDelete:
                onDelete.add(interceptor);
                break;
            case InterceptorModify:
                onModify.add(interceptor);
                break;
            case InterceptorMerge:
                onMerge.add(interceptor);
                break;
            case InterceptorSplit:
                onSplit.add(interceptor);
                break;
            case InterceptorOther:
                onOther.add(interceptor);
                break;
        }
        // The key is the current size, so the first name gets 0 and the third gets 2.
        editInterceptors.put(editInterceptors.size(),interceptor.getInterceptorName());
    }

    private int getInsertIndex(List<EditInterceptorBase> interceptors) {
        // Returns the last position rather than the end, e.g. size 3 gives 2; an empty list gives
        // 0.
        return interceptors.size() == 0 ? 0 : interceptors.size() - 1;
    }

    private List<EditInterceptorBase> getInterceptors(EditInterceptorBase.EditInterceptorType type) {
        switch (type) {
            case InterceptorAdd:
                return onAdd;
            case InterceptorDelete:
                return onDelete;
            case InterceptorModify:
                return onModify;
            case InterceptorMerge:
                return onMerge;
            case InterceptorSplit:
                return onSplit;
            case InterceptorOther:
                return onOther;

        }
        // Fallback for a type with no case; a fresh empty list means nothing runs.
        return new ArrayList<>();
    }

    /**
     * Chains the matching interceptors: each reads the previous output and writes into a new list.
     * The caller's target receives the last match's output. If nothing matches, target is
     * left untouched.
     */
    public void beforeSaveEditOption(Table table, List<DataRow> source,List<DataRow> target, OperationGroup operationGroup, EditInterceptorBase.EditInterceptorType type, List<Object> param) {
        List<EditInterceptorBase> interceptors = getInstance().getInterceptors(type);
        List<DataRow> handleSource=source;
        List<DataRow> result = target;
        for (EditInterceptorBase controller : interceptors) {

            if (controller.match(table, handleSource,null)) {
                controller.beforeSaveEditOption(table, handleSource,target,operationGroup, param);
                handleSource=target;
                target = new ArrayList<>();              //上一个拦截器的结果作为下一个拦截器的输入，新结果写入新列表
            }
        }
        // Trace: with one match, the hook wrote into the caller's target and handleSource equals
        // result, so there is nothing to copy. With matches A then B, A filled the target T and B
        // filled a new list L1, so T is cleared and refilled from L1. With no match, handleSource
        // is still source and T stays as it was.
        if (handleSource != source && handleSource != result) {
            result.clear();
            result.addAll(handleSource);
        }
    }
    /**
     * This works like beforeSaveEditOption, but the hooks always receive null instead of a param
     * list.
     */
    public void afterSaveEditOption(Table table, List<DataRow> source,List<DataRow> target, OperationGroup operationGroup, EditInterceptorBase.EditInterceptorType type) {
        List<EditInterceptorBase> interceptors = getInstance().getInterceptors(type);
        List<DataRow> handleSource=source;
        List<DataRow> result = target;
        for (EditInterceptorBase controller : interceptors) {
            if (controller.match(table, handleSource,null)) {
                controller.afterSaveEditOption(table, handleSource,target, operationGroup, null);
                handleSource=target;
                target = new ArrayList<>();
            }
        }
        if (handleSource != source && handleSource != result) {
            result.clear();
            result.addAll(handleSource);
        }
    }

    public boolean beforeEditOperation(Table table, List<DataRow> so, EditInterceptorBase.EditInterceptorType type) {
        List<EditInterceptorBase> interceptors = getInstance().getInterceptors(type);
        for (EditInterceptorBase interceptor : interceptors) {
            if (interceptor.match(table, so, null)) {
                // The count is taken before the hook because the hook edits the caller's list in
                // place. Any growth or shrinkage returns false at once, and later interceptors are
                // skipped.
                int count = so.size();
                interceptor.beforeEditOperation(table, so, null);
                if (so.size() == count)
                    continue;
                else
                    return false;
            }
        }
        return true;
    }
    public boolean beforeEditOperation2(Table table, List<DataRow> so, List<DataRow>  td,EditInterceptorBase.EditInterceptorType type) {
        List<EditInterceptorBase> interceptors = getInstance().getInterceptors(type);
        for (EditInterceptorBase interceptor : interceptors) {
            if (interceptor.match(table, so,  null)) {
                // The first abort request wins. With no matching interceptors, the method returns
                // true.
                if (interceptor.beforeEditOperation2(table,so,td,null)) {
                    return false;
                }
            }
        }
        return true;
    }


}
