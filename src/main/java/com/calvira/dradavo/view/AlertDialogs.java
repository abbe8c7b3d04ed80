/*
 * Builds, shows and returns dialogs and toasts for a given Context, mostly through the library
 * AlertDialogBuild. Most dialog builders follow the same order: configure the builder, call
 * create(), and then register a DefaultDialogButtonListen with setButtonListen. That listener is
 * given the resulting AlertDialog so it can dismiss the dialog or hand it on. The dialog is then
 * shown. The third AlertDialogBuild argument is 1 where a single button is wanted (singleBtn ? 1 :
 * 0) and 0 otherwise, and default titles come from MapzoneConfig's app name. List and three-button
 * dialogs use the platform AlertDialog.Builder, and a few instance methods are reached through the
 * deprecated singleton.
 */
package com.calvira.dradavo.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.calvira.R;
import com.calvira.dradavo.error.ErrorHandle;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.lorvetec.common.util.AlertDialogBuild;

public class AlertDialogs {
	public static final int TOAST_TYPE_ERROR = 0xffff0000;
	public static final int TOAST_TYPE_INFO = 0xffffffff;
	public static final int TOAST_TYPE_WARN = 0xff0000ff;

	public static final int TOAST_TIME_SHORT = Toast.LENGTH_SHORT;
	public static final int TOAST_TIME_LONG = Toast.LENGTH_LONG;

	/**
	 * Eagerly created single instance; because the constructor is private, it is the only way to
	 * reach the non-static methods such as showBaseDialog, createDialog and the instance
	 * showDialog overloads.
	 */
	private static AlertDialogs instance = new AlertDialogs();

	private AlertDialogs() {
	}

	@Deprecated
	public static AlertDialogs getInstance() {
		return instance;
	}

	/**
	 * Listeners go straight to the builder's positive and negative buttons rather than through
	 * DefaultDialogButtonListen. The cancelable flag drives both the builder's setCancelable and
	 * setCanceledOnTouchOutside, so with false an outside tap does not close the dialog either.
	 */
	public void showBaseDialog(Context context, String title, String meg, String text_ok, MzDialogOnClickListener english,
			String text_cancel,MzDialogOnClickListener ecl_cancel, boolean cancelable) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 0);
		build.setMessage(meg).setPositiveButton(text_ok, english).setNegativeButton(text_cancel, ecl_cancel).setCancelable(cancelable);
		AlertDialog ad = build.create();
		ad.setCanceledOnTouchOutside(cancelable);
		ad.show();
	}

	/**
	 * Same as the titled overload below, with the app name from getDefaultTitleName as the title.
	 */
	public static void showViewDialog(Context context, View view, String text_ok, MzDialogOnClickListener ecl_ok,
			String text_cancel, MzDialogOnClickListener ecl_cancel ) {
		showViewDialog(context, view, getDefaultTitleName(), text_ok, ecl_ok, text_cancel, ecl_cancel);
	}

	public static void showViewDialog(Context context, View view, String title, String text_ok,
			MzDialogOnClickListener ecl_ok, String text_cancel, MzDialogOnClickListener ecl_cancel ) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 0);
		// Unlike showBaseDialog, the caller cannot choose cancelability here: false is always
		// passed to setCancelable.
		build.setView(view).setPositiveButton(text_ok, ecl_ok).setNegativeButton(text_cancel, ecl_cancel).setCancelable(false);
		AlertDialog ad = build.create();
		ad.show();
	}


	/**
	 * Single-listener form: both extra button texts are null and ecl receives the clicks.
	 */
	public static AlertDialog showCustomViewDialog(Context context, View view, String text_ok, DialogOnClickListener ecl_ok) {
		return showCustomViewDialog(context, view, text_ok, null, null, ecl_ok);
	}

	/**
	 * Two-button mode: text_cancel goes to setCancelText, text_cancel2 to setConfirmText, and
	 * text_ok is passed as the second AlertDialogBuild argument.
	 */
	public static AlertDialog showCustomViewDialog(Context context, View view, String text_ok, String text_cancel,
			String text_cancel2, DialogOnClickListener ecl) {
		AlertDialogBuild build = new AlertDialogBuild(context, text_ok, 0);
		build.setView(view).setCancelText(text_cancel).setConfirmText(text_cancel2).setCancelable(false);
		AlertDialog ad = build.create();
		// The two-argument DefaultDialogButtonListen leaves hasCancelEvent false. A click on the
		// dialog_cancel button therefore only dismisses the dialog, while any other button goes to
		// ecl, which must dismiss the dialog itself.
		build.setButtonListen(new DefaultDialogButtonListen(ecl, ad));
		// getWindow is read after create(), once the dialog has a window, and centering is applied
		// before show().
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.show();
		return ad;
	}

	public static AlertDialog showCustomViewDialog(Context context, View view) {
		return showCustomViewDialog(context, view, false);
	}

	/**
	 * Single-button mode with no listener, so DefaultDialogButtonListen dismisses on any button
	 * click; cancelable also governs touch-outside cancelling.
	 */
	public static AlertDialog showCustomViewDialog(Context context, View view, boolean cancelable) {
		AlertDialogBuild build = new AlertDialogBuild(context, getDefaultTitleName(), 1);
		build.setView(view).setCancelable( cancelable);
		AlertDialog ad = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(ad));
		ad.setCanceledOnTouchOutside(cancelable);
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.show();
		return ad;
	}

	/**
	 * 显示自定义的对话框
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            显示的主体信息
	 * @param title
	 *            对话框的标题
	 * @param singleBtn
	 *            是否是单按钮,当为true的时候,显示单中间按钮的对话框
	 * @param dialogOnClickListener
	 *            对话框按钮事件
	 * @return 返回对话框
	 */
	public static AlertDialog showCustomViewDialog(Context context, String title, String msg, boolean singleBtn,
			DialogOnClickListener dialogOnClickListener) {
		// No setCancelable call is made here, so whatever default AlertDialogBuild has applies.
		AlertDialogBuild build = new AlertDialogBuild(context, title, singleBtn ? 1 : 0);
		build.setMessage(msg);
		AlertDialog ad = build.create();
		ad.getWindow().setGravity(Gravity.CENTER);
		// hasCancelEvent is true: a cancel click first reaches dialogOnClickListener and then the
		// dialog is dismissed if still showing. Any other button goes only to the listener, which
		// must dismiss the dialog itself.
		build.setButtonListen(new DefaultDialogButtonListen( dialogOnClickListener, ad, true));
		ad.show();
		return ad;
	}
	/**
	 * 显示自定义的对话框
	 * @param context 上下文
	 * @param title 标题
	 * @param msg 消息
	 * @param dialogOnClickListener 对话框按钮事件
	 * @return 返回对话框
	 */
	public static AlertDialog showDialog(Context context, String title, String msg, DialogOnClickListener dialogOnClickListener) {
		// Delegates with empty strings for both the cancel and confirm texts.
		return showDialog(context, title, msg, "", "", dialogOnClickListener);
	}
	/**
	 * 显示自定义的对话框
	 * @param context 上下文
	 * @param msg 消息
	 * @param title 标题
	 * @param text_cancel "取消"按钮显示文字
	 * @param text_ok 确认按钮显示文字
	 * @param dialogOnClickListener 对话框按钮事件
	 * @return 返回对话框
	 */
	public static AlertDialog showDialog(Context context, String title, String msg, String text_cancel, String text_ok,
			DialogOnClickListener dialogOnClickListener) {
		AlertDialogBuild build = new AlertDialogBuild(context, title,  0);
		build.setMessage(msg).setCancelText(text_cancel).setConfirmText(text_ok).setCancelable(false);
		AlertDialog ad = build.create();
		// Cancel clicks reach the listener too, because hasCancelEvent is true.
		build.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, ad, true));
		ad.show();
		return ad;
	}

	/**
	 * 显示两个按钮的对话框，按钮事件交给 alertInterface，由其关闭对话框
	 * @param text_cancel "取消"按钮显示文字
	 * @param text_ok 确认按钮显示文字
	 */
	public static AlertDialog showDialog(Context context, String title, String msg, String text_cancel, String text_ok,
			final AlertInterface alertInterface) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 0);
		build.setMessage(msg).setCancelText(text_cancel).setConfirmText(text_ok).setCancelable(false);
		final AlertDialog ad = build.create();
		// A plain MzOnClickListener is used instead of DefaultDialogButtonListen, so nothing here
		// dismisses the dialog; alertInterface receives the dialog and must close it in sure or
		// cancel.
		build.setButtonListen(new MzOnClickListener() {
			@Override
			public void onClick_try(View btn) throws Exception {
				// Only the dialog_cancel id maps to cancel; every other clicked view, including
				// the confirm button, maps to sure.
				if (btn.getId() == R.id.dialog_cancel) {
					alertInterface.cancel(ad);
				} else {
					alertInterface.sure(ad);
				}
			}
		});
		ad.show();
		return ad;
	}

	/**
	 * 显示自定义的对话框
	 * @param context 上下文
	 * @param msg 消息
	 *
	 * @return 返回对话框
	 */
	public static AlertDialog showCustomViewDialog(Context context, String msg) {
		// The title defaults to the app name; the three-argument form then passes a null listener.
		return showCustomViewDialog(context, getDefaultTitleName(), msg);
	}
	/**
	 * 显示自定义的对话框
	 * @param context 上下文
	 * @param msg 消息
	 * @param title 标题
	 * @return 返回对话框
	 */
	public static AlertDialog showCustomViewDialog(Context context, String title, String msg) {
		return showCustomViewDialog(context, title, msg, null);
	}
	/**
	 * 显示自定义的对话框
	 * @param context 上下文
	 * @param msg 消息
	 * @param title 标题
	 * @param cl 按钮事件
	 * @return 返回对话框
	 */
	public static AlertDialog showCustomViewDialog(Context context, String title, String msg, MzDialogOnClickListener cl) {
		// Single-button mode, not cancelable. With cl null, DefaultDialogButtonListen has no
		// listener and dismisses on any click. With cl set, cl is called as a
		// DialogInterface.OnClickListener with the clicked view's id as which, and it must dismiss
		// the dialog itself.
		AlertDialogBuild build = new AlertDialogBuild(context, title,  1);
		build.setMessage(msg).setCancelable( false);
		AlertDialog ad = build.create();
		ad.getWindow().setGravity(Gravity.CENTER);
		build.setButtonListen(new DefaultDialogButtonListen( cl, ad));
		ad.show();
		return ad;
	}

	/**
	 * 显示自定义的提示对话框
	 * @param context 上下文
	 * @param title 标题
	 * @param customView 显示的view
	 * @return 返回对话框
	 */
	public static AlertDialog showCustomViewDialog(Context context, String title, View customView) {
		// Delegates with singleBtn true and no listener, so any button click dismisses; the
		// five-argument target never calls setCancelable.
		return showCustomViewDialog(context, title, true, null, customView);
	}

	public static AlertDialog showCustomViewDialog(Context context, String title, View customView, boolean cancelable) {
		// Same as above, but through the overload that passes cancelable to the builder.
		return showCustomViewDialog(context, title, true, null, customView, cancelable);
	}
	/**
	 * 显示自定义的提示对话框
	 * @param context 上下文
	 * @param title 标题
	 * @param singleBtn 是否是单按钮
	 * @param dialogOnClickListener 对话框按钮事件
	 * @param customView 显示的view
	 * @return 返回对话框
	 */
	public static AlertDialog showCustomViewDialog(Context context, String title, boolean singleBtn,
			DialogOnClickListener dialogOnClickListener, View customView, boolean cancelable) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, singleBtn ? 1 : 0);
		build.setView(customView).setCancelable(cancelable);
		AlertDialog ad = build.create();
		build.setButtonListen(new DefaultDialogButtonListen( dialogOnClickListener, ad, true));
		ad.show();
		return ad;
	}

	/**
	 * Matches the overload above except that setCancelable is never called.
	 */
	public static AlertDialog showCustomViewDialog(Context context, String title, boolean singleBtn,
			DialogOnClickListener dialogOnClickListener, View customView) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, singleBtn ? 1 : 0);
		build.setView(customView);
		AlertDialog ad = build.create();
		build.setButtonListen(new DefaultDialogButtonListen( dialogOnClickListener, ad, true));
		ad.show();
		return ad;
	}

	public AlertDialog createDialog(Context context, View customView, String title,
			DialogOnClickListener dialogOnClickListener) {
		// Unlike the other createDialog, this one ends up shown, because the target overload calls
		// show(); title is passed in that overload's text_ok position.
		return AlertDialogs.showCustomViewDialog(context, customView, title, null, null, dialogOnClickListener);
	}

	/**
	 * Builds but does not show the dialog; the caller must call show() on the result.
	 * hasCancelEvent is false, so a cancel click only dismisses.
	 */
	public AlertDialog createDialog(Context context, View customView, String title, String text_cancel, String text_ok,
			DialogOnClickListener dialogOnClickListener) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 0);
		build.setView(customView).setCancelText(text_cancel).setConfirmText(text_ok).setCancelable(false);
		AlertDialog dia = build.create();
		build.setButtonListen(new DefaultDialogButtonListen( dialogOnClickListener, dia));
		return dia;
	}

	public static AlertDialog showCustomViewDialog(Context context, String title,
			DialogOnClickListener dialogOnClickListener, View customView) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 1);		
		// The single button gets a fixed label and a null builder listener; its clicks are handled
		// by the DefaultDialogButtonListen registered after create().
		build.setSingleButtonText("\u53d6\u6d88", null).setView(customView);
		AlertDialog dia = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, dia, true));
		dia.show();
		return dia;
	}

	/**
	 * Instance method reached through getInstance: one confirm button labelled tag_ok, with
	 * cancelable passed to the builder.
	 */
	public AlertDialog showDialog(Context context, String title, String msg, String tag_ok, boolean cancelable,
			DialogOnClickListener dialogOnClickListener) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 1);
		build.setMessage(msg).setConfirmText(tag_ok).setCancelable( cancelable);
		AlertDialog dia = build.create();
		build.setButtonListen(new DefaultDialogButtonListen( dialogOnClickListener, dia, true));
		dia.show();
		return dia;
	}

	/**
	 * 显示单一按钮的通知对话框
	 * 
	 * @param context
	 *            上下文
	 * @param strResId
	 *            提示消息的ID
	 */
	public static void showAlertDialog(Context context, int strResId) {
		// getString throws Resources.NotFoundException for an id that does not exist; the same
		// holds for every resource-id overload below.
		String msg = context.getResources().getString(strResId);
		showAlertDialog(context, getDefaultTitleName(), msg);
	}

	/**
	 * 显示单一按钮的通知对话框
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            提示消息
	 */
	public static void showAlertDialog(Context context, String msg) {
		showAlertDialog(context, getDefaultTitleName(), msg);
	}

	/**
	 * 显示单一按钮的通知对话框
	 * 
	 * @param context
	 *            上下文
	 * @param titleResId
	 *            对话框的标题ID
	 * @param msgResId
	 *            提示消息的ID
	 */
	public static void showAlertDialog(Context context, int titleResId, int msgResId) {
		String title = context.getResources().getString(titleResId);
		String msg = context.getResources().getString(msgResId);
		showAlertDialog(context, title, msg);
	}

	/**
	 * 显示单一按钮的通知对话框
	 * 
	 * @param context
	 *            上下文
	 * 
	 * @param msg
	 *            提示消息
	 */
	public static AlertDialog showAlertDialog(Context context, String title, String msg) {
		// No listener is given, so DefaultDialogButtonListen dismisses the dialog on any button
		// click.
		AlertDialogBuild build = new AlertDialogBuild(context, title,  1);
		build.setMessage(msg).setCancelable(false);
		AlertDialog alertDialog = build.create();
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		build.setButtonListen(new DefaultDialogButtonListen(alertDialog));
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Single button with the app-name title. A cancel-id click only dismisses the dialog, while
	 * other clicks go to listener, which must dismiss it itself.
	 */
	public static AlertDialog showAlertDialog(Context context, String msg, DialogOnClickListener listener) {
		AlertDialogBuild build = new AlertDialogBuild(context, getDefaultTitleName(), 1);
		build.setMessage(msg).setCancelable( false);
		AlertDialog alertDialog = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(listener, alertDialog));
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Two-button variant: hasCancelEvent is true, so listener also sees cancel clicks before the
	 * dialog is dismissed.
	 */
	public static AlertDialog showAlertDialog2Btn(Context context, String msg, DialogOnClickListener listener) {
		AlertDialogBuild build = new AlertDialogBuild(context, getDefaultTitleName(), 0);
		build.setMessage(msg).setCancelable(false);
		AlertDialog alertDialog = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(listener, alertDialog, true));
		alertDialog.show();
		return alertDialog;
	}

	public static AlertDialog showAlertDialog(Context context, String title, String msg, DialogOnClickListener listener) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 1);
		build.setMessage(msg).setCancelable(false);
		AlertDialog alertDialog = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(listener, alertDialog));
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Shows msg and customView together; the view is set on the built AlertDialog after create()
	 * rather than on the builder, but before show().
	 */
	public AlertDialog showDialog(Context context, String title, String msg, View customView, String tag_ok,
			String text_cancel, DialogOnClickListener dialogOnClickListener) {
		AlertDialogBuild build = new AlertDialogBuild(context, title, 0);
		build.setMessage(msg).setCancelText(text_cancel).setConfirmText(tag_ok).setCancelable(false);
		AlertDialog alertDialog = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, alertDialog, true));
		alertDialog.setView(customView);
		build.setButtonListen(new DefaultDialogButtonListen(dialogOnClickListener, alertDialog, true));
		alertDialog.show();
		return alertDialog;
	}

	public static void showNoCancelDialog(Context context, int msgResId, int buttonResId,
			MzDialogOnClickListener onClickListener) {
		String msg = context.getResources().getString(msgResId);
		String buttonText = context.getResources().getString(buttonResId);
		showNoCancelDialog(context, msg, buttonText, onClickListener);
	}

	/**
	 * Not cancelable. onClickListener is a DialogInterface.OnClickListener, so
	 * DefaultDialogButtonListen calls it with the dialog and the clicked view's id as which.
	 */
	public static void showNoCancelDialog(Context context, String msg, String buttonText,
			MzDialogOnClickListener onClickListener) {
		AlertDialogBuild build = new AlertDialogBuild(context, getDefaultTitleName(), 1);
		build.setMessage(msg).setSingleButtonText(buttonText, null).setCancelable(false);
		AlertDialog alert = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(onClickListener, alert));
		alert.show();
	}

	/**
	 * Every default title comes from here, so all of them follow the app name held by
	 * MapzoneConfig.
	 */
	private static String getDefaultTitleName() {
		return MapzoneConfig.getInstance().getAppName();
	}

	/**
	 * 显示默认的对话框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            对话框的标题
	 * @param msg
	 *            显示的主体信息
	 * @param onClickListener
	 *            对话框按钮事件
	 */
	public static void showDefaultDialog(Context context, String title, String msg, MzDialogOnClickListener onClickListener) {
		// Two-button mode with no setCancelable call; onClickListener receives only the non-cancel
		// clicks.
		AlertDialogBuild build = new AlertDialogBuild(context, title,  0);
		build.setMessage(msg);
		AlertDialog alert = build.create();
		build.setButtonListen(new DefaultDialogButtonListen(onClickListener, alert));
		alert.show();
	}

	/**
	 * 显示自定义列表的对话框
	 * 
	 * @param context
	 * @param title
	 * @param items
	 *            显示的内容
	 * @param onClickListener
	 *            选择某个item的时候的事件处理
	 */
	public static void showListDialog(Context context, String title, CharSequence[] items,
			MzDialogOnClickListener onClickListener) {
		// Uses the platform builder: tapping an item dismisses the list and calls onClickListener
		// with the item's index as which. The back key or an outside tap also closes it.
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title).setCancelable(true).setItems(items, onClickListener);
		AlertDialog alert = b.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * 显示自定义列表的对话框
	 * 
	 * @param context
	 * @param title
	 * @param adapter
	 *            显示的内容适配器
	 * @param onClickListener
	 *            选择某个item的时候的事件处理
	 */
	public static AlertDialog showListDialog(Context context, String title, BaseAdapter adapter,
			MzDialogOnClickListener onClickListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title).setCancelable(true).setAdapter(adapter, onClickListener);
		AlertDialog alert = b.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		return alert;
	}

	/**
	 * Each button is added only when its label is non-empty, so a null or empty label drops that
	 * button. Right maps to positive, middle to neutral and left to negative; a null contentView
	 * leaves only the buttons.
	 */
	public static void showTreeBtnDialog(Context context, View contentView, String bt_right, MzDialogOnClickListener ecl_ok,
			String bt_middle, MzDialogOnClickListener ecl_cancel, String bt_left, MzDialogOnClickListener btn_left) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setCancelable(true);
		if (contentView != null)
			b.setView(contentView);
		if (!TextUtils.isEmpty(bt_right))
			b.setPositiveButton(bt_right, ecl_ok);
		if (!TextUtils.isEmpty(bt_middle))
			b.setNeutralButton(bt_middle, ecl_cancel);
		if (!TextUtils.isEmpty(bt_left))
			b.setNegativeButton(bt_left, btn_left);
		AlertDialog alert = b.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * 显示短的Toast消息
	 *
	 * @param msg 消息
	 */
	public static void showShortToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 显示短的Toast消息
	 *
	 * @param resID 消息的资源文件ID
	 */
	public static void showShortToast(Context context, int resID) {
		String msg = context.getResources().getString(resID);
		showShortToast(context, msg);
	}

	/**
	 * 显示长的Toast消息
	 *
	 * @param msg 消息
	 */
	public static void showLongToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 显示长的Toast消息
	 *
	 * @param resID 消息的资源文件ID
	 */
	public static void showLongToast(Context context, int resID) {
		String msg = context.getResources().getString(resID);
		showLongToast(context, msg);
	}

	/**
	 * With NO_GRAVITY, setGravity is skipped and the toast keeps its default position; view
	 * becomes the whole toast content.
	 */
	private static Toast createCustomToast(Context context, View view, int duration, int gravity, int xOffset,
			int yOffset) {
		Toast toast = new Toast(context);
		if (gravity != Gravity.NO_GRAVITY)
			toast.setGravity(gravity, xOffset, yOffset);
		toast.setDuration(duration);
		toast.setView(view);
		return toast;
	}

	public static void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int month,
			int day) {
		// month follows DatePickerDialog and counts January as 0; the subclass's empty onStop
		// replaces the platform one.
		new MyDatePickerDialog(context, callBack, year, month, day).show();

	}


	static class MyDatePickerDialog extends DatePickerDialog{


		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);

		}


		/**
		 * Empty override that does not call super.onStop(), so DatePickerDialog's own onStop steps
		 * do not run when the dialog stops.
		 */
		@Override
		protected void onStop() {

		}
	}

	/**
	 * 对话框确认、取消按钮的回调
	 */
	public interface AlertInterface {
		void sure(AlertDialog dialog);

		void cancel(AlertDialog dialog);
	}

	/**
	 * 带错误处理的onClickListener，业务内部执行异常时先交给onError处理，未处理时使用默认的错误处理
	 */
	public abstract static class DialogOnClickListener extends ErrorHandle {
		/**
		 * Compared with btn.getId() inside onClickListener_try to tell the confirm click from the
		 * cancel click; DefaultDialogButtonListen tests the same cancel id.
		 */
		public static int BUTTON_POSITIVE = R.id.dialog_sure;
		public static int BUTTON_NEGATIVE = R.id.dialog_cancel;

		/**
		 * 不要重写{@link #onClickListener(View, Dialog)}
		 *
		 * @param btn 点击的按钮的视图
		 * @param dialog 对话框
		 */
		public abstract void onClickListener_try(View btn, Dialog dialog) throws Exception;

		/**
		 * 外部自己调用的是错误的方式，应该用 {@link #onClickListener_try(View, Dialog)}
		 *
		 * @param btn 点击的按钮的视图，不能为空
		 * @param dialog 对话框
		 */
		@Deprecated
		final public void onClickListener(View btn, Dialog dialog) throws Exception {
			// btn must be non-null, because its context is handed to the error handlers. The
			// exception is printed and offered to onError, and defErrorHandle runs only when
			// onError returns false; nothing is rethrown to the caller.
			try {
				onClickListener_try(btn, dialog);
			} catch (Exception e) {
				e.printStackTrace();
				if (!onError(e, btn.getContext(), btn)) {
					defErrorHandle(e, btn.getContext(), btn);
				}
			}

		}
	}
}
