/*
 * Implements the operation interface with doOperation, undo and redo all empty, so running,
 * undoing or redoing it changes nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.transaction.IOperation;

public class UpdateDataRowOperation implements IOperation {

    @Override
    public void undo() {

    }

    @Override
    public void redo() {

    }

    @Override
    public void doOperation() {

    }
}
