/*
 * Sets up the whole process when the app starts, before any activity runs. It loads form and table
 * configs from assets, so lookups such as BaseExcelActivity's ExcelConfigManager.getExcelById find
 * them. It also sets screen adaptation constants, registers the default dynamic form handler and
 * points the history manager at the external storage root.
 */
package com.lorvetec.common.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.lorvetec.common.excel.bean.ExcelConfigManager;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.business.DynamicFormBusinessDemo;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.panel.HistoryManager;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MapzoneConfig;

public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //加载表单配置
        FormManager.getInstance().loadAssetsForms(getBaseContext());
        //初始化配置
        MapzoneConfig.getInstance(this);
        //初始化表格配置
        ExcelConfigManager.getInstance().loadAssets(getBaseContext(),null);
        //屏幕适配
        LayoutAdaption.isDoAction = true;
        LayoutAdaption.SCREEN_SIZE = 4.5f;
        LayoutAdaption.HD_SCREEN_SIZE = 8.5f;
        //设置表单处理类
        FormBusinessManager.getInstance().setDefaultDynamicFormBusiness(new DynamicFormBusinessDemo());
        HistoryManager.getInstance().init(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
