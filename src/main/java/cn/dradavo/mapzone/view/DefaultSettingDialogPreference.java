/*
 * Preference entry that, when clicked, asks for confirmation to restore default settings. On
 * confirm it stores DEFAULT = true in the app config and sends the app back to its home page;
 * cancel only closes the dialog. The preference registers itself as its own click listener during
 * construction.
 */
package cn.dradavo.mapzone.view;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

public class DefaultSettingDialogPreference extends Preference implements Preference.OnPreferenceClickListener {
    private Context context;
    public DefaultSettingDialogPreference(Context context) {
        this(context, null);
    }

    public DefaultSettingDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultSettingDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stores the context for the dialog and registers this object as the click listener.
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        showDialog();
        // Returning false reports the click as not handled, so the preference's own default click
        // handling still proceeds.
        return false;
    }

    private void showDialog() {
        // 提示选项,警告对话框 并带有取消按钮
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "确定恢复默认设置？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                // The dialog is closed for every button before checking which one was pressed.
                dialog.dismiss();
                // 取消
                if (view.getId() == R.id.dialog_cancel) {
                    return;
                }
                // Any button other than dialog_cancel counts as confirm: the DEFAULT flag is
                // written before returning to the home page.
                MapzoneConfig.getInstance().putBoolean("DEFAULT", true);
                MapzoneApplication.getInstance().returnHomePage();
            }
        });
    }
}
