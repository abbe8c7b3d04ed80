/*
 * Adds a "数据下载" entry to the extra options; choosing that value, compared ignoring case, starts a
 * data download with no confirmation dialog.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.content.Context;
import android.view.View;

import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.zallabex.zmnmodule.R;

public class ZmnExtraOptions extends ExtraOptions {
    @Override
    public void init() {
        addExtraOption(new ToolBoxBean(R.drawable.ic_download_data_pressed, "数据下载"));
    }

    @Override
    public void doOption(Context context, String value, View extraOptionsView) {
        String userSettingTypeChild = value;
        if ("数据下载".equalsIgnoreCase(userSettingTypeChild)) {//下载或更新数据
            UploadDataUtil.downloadData(context, false);
        }
    }


}
