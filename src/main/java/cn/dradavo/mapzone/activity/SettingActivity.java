/*
 * Shows a SettingFragmentPortrait in the setting_fragment_portrait container under the settings
 * title, using the platform fragment manager rather than the support one; keycodeBack returns
 * false for the back key.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.SettingFragmentPortrait;

import com.calvira.dradavo.base.MzTitleBarActivity;

public class SettingActivity extends MzTitleBarActivity {
    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate_try(Bundle bundle) {
        super.onCreate_try(bundle);
        setContentView(R.layout.setting_activity_view);
        getFragmentManager().beginTransaction().replace(R.id.setting_fragment_portrait, new SettingFragmentPortrait()).commit();
        setTitle("设置");
        setActionInfo("设置界面初始化");
    }
}
