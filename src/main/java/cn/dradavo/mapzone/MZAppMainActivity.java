/*
 * Extends the main activity only to load the browse form settings after the base setup; the
 * remaining overrides just call the superclass.
 */
package cn.dradavo.mapzone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.dradavo.mapzone.activity.MainActivity;

import com.lorvetec.common.formview.FormManager;

/**
 * 适配了浏览表单设置
 */
public class MZAppMainActivity extends MainActivity {

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // Runs after super.onCreate_try returns and hands this relative JSON path to the shared
        // FormManager instance.
        FormManager.getInstance().initFormSettings(this, "form/setting/browse_form_settings.json");
    }


    @Override
    protected void verifyAuthorization(Context context) {
        super.verifyAuthorization(context);
    }

    @Override
    public void initMessageDialog() {
        super.initMessageDialog();
    }

    public void doClick(View view) {
    }
}
