/*
 * Hooks around finishing, cancelling, undoing and redoing an edit; the after-finish hook returns
 * an EditResultType and all others return a boolean.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

/**
 * 编辑命令的处理：完成、取消、撤销、重做前后的回调
 */
public interface IEditHandler {
    boolean beforeEditFinish();

    EditResultType afterEditFinished();

    boolean beforeEditCancel();

    boolean afterEditCanceled();

    boolean beforeEditUndo();

    boolean afterEditUndo();

    boolean beforeEditRedo();

    boolean afterEditRedo();
}
