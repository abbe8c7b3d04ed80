/*
 * A composite undoable operation built from child operations added in sequence. An empty group
 * does nothing for do, undo or redo.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation;

import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组操作，作为一步撤销/重做：执行与重做按加入顺序，撤销按相反顺序
 */
public class OperationGroup implements IOperation {
    private final List<IOperation> operations = new ArrayList<IOperation>();

    public void addOperation(IOperation operation) {
        operations.add(operation);
    }

    @Override
    public void doOperation() {
        for (IOperation operation : operations) {
            operation.doOperation();
        }
    }

    @Override
    public void undo() {
        // Undo runs from the last child to the first. With A added before B, B.undo runs before
        // A.undo, so later steps that depend on earlier ones are reverted first.
        for (int i = operations.size() - 1; i >= 0; i--) {
            operations.get(i).undo();
        }
    }

    @Override
    public void redo() {
        for (IOperation operation : operations) {
            operation.redo();
        }
    }
}
