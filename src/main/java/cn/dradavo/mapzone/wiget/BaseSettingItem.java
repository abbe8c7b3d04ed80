package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.view.View;

/**
 * An extra item that a program adds to the settings screen
 * (APPConfiguration.MoreSettings.extraPreferences): its title and its view.
 */
public abstract class BaseSettingItem {
    public String title;

    public abstract View getSettingItemView(Context context);
}
