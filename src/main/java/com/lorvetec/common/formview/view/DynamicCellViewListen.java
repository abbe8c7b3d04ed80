/*
 * Callbacks a host supplies so a form can be extended at runtime: adding and creating fields,
 * listing data classes, loading and importing templates, and flags deciding which of these
 * controls appear. DynamicSplitBar reads the two visibility flags in initData and calls
 * addEditFieldView or importTemplate when its buttons are tapped.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;

import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.bean.Template;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.List;

public interface DynamicCellViewListen {
    /**
     * 动态添加字段。
     */
    void addEditFieldView(Context context);

    /**
     * 获取创建数据类别
     */
    List<DataClasses> getDataClasses(Context context);

    /**
     * 导入模板
     */
    void importTemplate(Context context);

    /**
     * 创建自定义字段
     *
     * @param context  上下文
     * @param errorMsg 提示用户的错误信息
     */
    boolean onCreateField(Context context, String errorMsg, int widgetType, UniCallBack isSaveDataOut);

    /**
     * 选择模板之后回调
     */
    boolean onTemplateChange(Context context, String tempName);

    /**
     * 获取模板数据集合
     */
    void getTemplates(Context context, ResponseCallback<List<Template>> callback);

    /**
     * 是否显示导入模板
     */
    boolean isShowImportTemplate();

    /**
     * 是否显示添加按钮
     */
    boolean isShowAddButton();

    /**
     * 是否创建数据类型
     */
    boolean isCreateDataClasses();
}
