/*
 * Shows a multi-choice list built from the toString labels of the given variables, and reports the
 * checked labels to a listener after a second confirmation. Each check or uncheck is mirrored into
 * selects, so the listener gets label strings in the order they were checked, not list positions.
 * show() points the positive button at a confirmation prompt instead of letting it close the list.
 * Only that prompt's sure button runs onDelete, which calls the listener and dismisses.
 */
package cn.dradavo.mapzone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.bean.EnvironmentVariables;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除环境变量布局
 */
public class EnvironmentVariableDeleteDialog {

    private AlertDialog dialog;

    private String[] items;
    /**
     * The list is kept, but only its labels reach the dialog and the listener.
     */
    private List<EnvironmentVariables> data;
    /**
     * Holds labels in check order; List.remove(Object) drops the first equal label, so variables
     * sharing a label cannot be told apart here.
     */
    private List<String> selects = new ArrayList<>();

    private IDialogListen dialogListen;

    public EnvironmentVariableDeleteDialog(Activity mActivity, List<EnvironmentVariables> data) {
        this.data = data;

        // items must exist before the multi-choice callback runs, since the callback indexes it by
        // which.
        items = data2Items(data);

        // Every box starts unchecked, matching the empty selects list.
        boolean[] checkedItems = createCheckedItems(items.length);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("选择删除的字段")
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // For example, checking rows 2 then 0 gives selects = [items[2],
                            // items[0]].
                            selects.add(items[which]);
                        } else {
                            selects.remove(items[which]);
                        }
                    }
                });
        // The positive button gets a null listener and is rewired in show(), so the first tap
        // opens the confirmation instead of closing the dialog.
        dialog = builder.setPositiveButton("删除", null).setNegativeButton("取消", null).create();
    }

    private boolean[] createCheckedItems(int length) {
        boolean[] checkedItems = new boolean[length];
        for (int i = 0; i < length; i++) {
            checkedItems[i] = false;
        }
        return checkedItems;
    }

    private String[] data2Items(List<EnvironmentVariables> data) {
        int size = data.size();
        String[] items = new String[size];
        for (int i = 0; i < size; i++) {
            items[i] = data.get(i).toString();
        }
        return items;
    }

    /**
     * 确定
     */
    private void onDelete(Context context) {
        if (dialogListen != null) {
            // The live selects field is passed directly, so an empty selection reports an empty
            // list.
            dialogListen.onSelectItems(selects);
        }
        // Closing after the callback lets the listener act while the list is still on screen.
        dismiss();
    }

    /**
     * 显示dialog
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The button exists only after dialog.show(); setting its listener here overrides
            // AlertDialog's automatic dismiss.
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second confirmation dialog is opened through AlertDialogs; the list
                        // dialog stays open underneath.
                        AlertDialogs.showDialog(v.getContext(), "删除提示", "是否删除当前选择的字段？", new AlertDialogs.DialogOnClickListener() {
                            @Override
                            public void onClickListener_try(View view, Dialog dialog) throws Exception {

                                // Only the view with id dialog_sure triggers the delete; any other
                                // click just closes the prompt.
                                if (view.getId() == R.id.dialog_sure) {
                                    onDelete(v.getContext());
                                }
                                // This dialog parameter is the confirmation prompt, which shadows
                                // the field; the list dialog itself is closed by onDelete.
                                dialog.dismiss();
                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // After this, show() and dismiss() do nothing; a new instance is needed to ask again.
            dialog = null;
        }
    }

    public void setDialogListen(IDialogListen dialogListen) {
        this.dialogListen = dialogListen;
    }

    public interface IDialogListen {
        void onSelectItems(List<String> selectItems);
    }
}
