/*
 * Keeps two LIFO stacks of IOperation. doOperation runs an operation and records it; undo and redo
 * call the matching method on the latest entry and move it to the other stack. Example: after
 * doing A and B, undo moves B to the redo stack, and doing C then drops B for good.
 */
package com.draderio.mapzone.transaction;

import java.util.LinkedList;

/**
 * 撤销/重做管理：执行的操作进入撤销栈，撤销的操作进入重做栈，新的操作清空重做栈。
 */
public class UndoRedoManager {
    /**
     * push and pop both work at the head of the LinkedList, so the first element is the most
     * recent operation.
     */
    private final LinkedList<IOperation> undoStack = new LinkedList<>();
    private final LinkedList<IOperation> redoStack = new LinkedList<>();

    /**
     * 执行操作并记录，以便撤销
     */
    public void doOperation(IOperation operation) {
        if (operation == null) {
            return;
        }
        // The operation runs before it is recorded, so one that throws is neither pushed nor
        // clears the redo stack.
        operation.doOperation();
        undoStack.push(operation);
        redoStack.clear();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * 撤销最近一次操作
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        IOperation operation = undoStack.pop();
        operation.undo();
        // A later redo calls redo(), not doOperation(), on this same object.
        redoStack.push(operation);
    }

    /**
     * 重做最近一次撤销的操作
     */
    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        IOperation operation = redoStack.pop();
        operation.redo();
        undoStack.push(operation);
    }

    /**
     * 清空撤销与重做记录
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }
}
