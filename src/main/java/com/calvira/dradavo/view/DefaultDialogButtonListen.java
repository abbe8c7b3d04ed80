/*
 * Routes the button clicks of a dialog to whichever listener it was built with: a
 * View.OnClickListener, a DialogInterface.OnClickListener or an
 * AlertDialogs.DialogOnClickListener. With none it just dismisses the dialog. A click on the
 * dialog_cancel id reaches the listener only when hasCancelEvent is true and then dismisses the
 * dialog if it is still showing. Any other button reaches the listener alone, which must dismiss
 * the dialog itself.
 */
package com.calvira.dradavo.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.calvira.R;
import com.calvira.dradavo.listen.MzOnClickListener;

public class DefaultDialogButtonListen extends MzOnClickListener {

	private View.OnClickListener buttonListen;
	private DialogInterface.OnClickListener dialogListen;
	private AlertDialogs.DialogOnClickListener customDialogListen;
	private AlertDialog dialog;
	/**
	 * Set only by the three-argument DialogOnClickListener constructor; every other constructor
	 * leaves it false.
	 */
	private boolean hasCancelEvent = false;
	/**
	 * 当进入onClick()，就会直接dialog.dismiss()关闭对话框
	 * 
	 * @param dialog
	 */
	public DefaultDialogButtonListen(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public DefaultDialogButtonListen(DialogInterface.OnClickListener buttonListen, AlertDialog dialog) {
		this.dialogListen = buttonListen;
		this.dialog = dialog;
	}

	public DefaultDialogButtonListen(View.OnClickListener buttonListen, AlertDialog dialog) {
		this.buttonListen = buttonListen;
		this.dialog = dialog;
	}

	public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener buttonListen, AlertDialog dialog,boolean hasCancelEvent) {
		this.customDialogListen = buttonListen;
		this.dialog = dialog;
		this.hasCancelEvent = hasCancelEvent;
	}

	public DefaultDialogButtonListen(AlertDialogs.DialogOnClickListener buttonListen, AlertDialog dialog) {
		this(buttonListen,dialog,false);
	}

	@Override
	public void onClick_try(View btn) throws Exception {
		if (buttonListen == null && customDialogListen == null && dialogListen == null) {
			dialog.dismiss();
		} else {
			if(btn.getId() == R.id.dialog_cancel){
				if (hasCancelEvent)
					onClickListen(btn);
				// The isShowing check covers a listener that has already dismissed the dialog.
				if (dialog.isShowing())
					dialog.dismiss();
			}else{
				onClickListen(btn);
			}
		}
	}

	/**
	 * Calls each non-null listener in turn, although each constructor sets just one. dialogListen
	 * receives the clicked view's id as its which argument.
	 */
	private void onClickListen(View btn) throws Exception {
		if (customDialogListen != null)
			customDialogListen.onClickListener(btn, dialog);
		if (buttonListen != null)
			buttonListen.onClick(btn);
		if (dialogListen != null) {
			dialogListen.onClick(dialog, btn.getId());
		}
	}


}
