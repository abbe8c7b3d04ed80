/*
 * Runs one edit as a command: a start method picks the IEditHandler for merge, delete or copy-to,
 * and a later doSubCommand with CommandFinish or CommandCancel drives that handler. On finish, the
 * handler's result goes onto the default EventBus inside an EditEvent so listeners learn the
 * outcome.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.EditEvent;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.ICommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.SubCommand;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class EditCommand implements ICommand {
    public static final String CommandCancel = "CommandCancel";
    public static final String CommandFinish = "CommandFinish";
    public MapControl mapControl;
    /**
     * Each start call replaces this; it stays null until one runs, so finish or cancel needs a
     * start call first.
     */
    private IEditHandler editHandler;


    public EditCommand(MapControl mapcontrol) {
        this.mapControl = mapcontrol;
    }

    public boolean startMergeFeatureEdit(String mergeid) {
        editHandler = new EditMergeFeatureHandler(mapControl, mergeid);
        return true;
    }

    public boolean startDeleteFeatureEdit(List<DataRow> unselectRows) {
        editHandler = new EditDeleteFeatureHandler(mapControl, unselectRows);
        return true;
    }

    public boolean startCopyToFeatureEdit(String toLayerName) {
        EditCopyFeatureHandler copyHandler = new EditCopyFeatureHandler(mapControl);
        copyHandler.setToLayerName(toLayerName);
        editHandler = copyHandler;
        return true;
    }

    @Override
    public boolean doSubCommand(String subCommand) {
        // Every path returns false, whatever the handler reports.
        switch (subCommand) {
            case CommandFinish:
                EventBus.getDefault().post(new EditEvent(3).setSketchResultType(editHandler.afterEditFinished()));
                return false;

            case CommandCancel:
                // There is no return after the cancel hook, so control falls into default, breaks,
                // and reaches the shared return false.
                editHandler.afterEditCanceled();

            default:
                break;
        }
        return false;
    }

    @Override
    public SubCommand getSubCommand(String subCommandName) {
        return null;
    }
}
