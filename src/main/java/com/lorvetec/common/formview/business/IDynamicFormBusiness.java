package com.lorvetec.common.formview.business;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.bean.Template;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.view.MzFormView;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.List;

/**
 * 动态表单业务类接口
 */
public abstract class IDynamicFormBusiness implements MzFormView.IFormListen {
    /**
     * Abstract class, not an interface. Subclasses must implement every abstract method.
     * onLoadForm is the only hook with an empty default. Data-returning methods hand their results
     * to a ResponseCallback instead of returning them, and the demo subclass calls back before
     * returning. FormBusinessManager finds instances by formId, ignoring case, and otherwise falls
     * back to its default.
     */
    public IDynamicFormBusiness() {
    }

    /**
     * 根据数据结构ID和模板ID获取表单数据对象实例
     *
     * @param dataClassesId
     *         数据结构ID
     * @param templateId
     *         模板ID
     */
    public abstract void getDataBean(String dataClassesId, String templateId, ResponseCallback<IDataBean> back);

    /**
     * 获取样式字段布局
     *
     * @param formId
     *         表框架Id
     */
    public abstract String getFormId(String formId);

    /**
     * 获取字典提供器
     *
     * @param formId
     *         表框架Id
     */
    public abstract IDictionaryProvider getDictionaryProvider(String formId);

    /**
     * @return 是否刷新
     */
    public abstract boolean refresh();


    /**
     * 注册字典更新时的处理.
     *
     * @param context
     * @param dataBean
     * @param dictionaryModel
     */
    public abstract void onLoadDictionaryModel(FragmentActivity context, String dataKey, IDataBean dataBean, IDictionaryModel dictionaryModel);

    /**
     * 返回数据结构集合.
     *
     * @param formId
     *         表框架Id
     * @param callback
     */
    public abstract void getDataClasses(String structId, String formId, ResponseCallback<List<DataClasses>> callback);

    /**
     * @param structId
     *         表框架Id
     * @param dataClassId
     *         数据结构ID
     * @param callback
     *         回调
     */
    public abstract void getTemplates(String structId, String dataClassId, ResponseCallback<List<Template>> callback);

    /**
     * 新建数据结构
     *
     * @param context
     *         上下文
     * @param name
     *         数据结构名字
     * @param back
     *         控制是否关闭界面
     * @return true 表示使用自定义的新建界面，自定义界面需要回调back; false 表示使用系统默认的新建数据结构界面，该界面由系统控制回调
     */
    public abstract boolean createDataClasses(Context context, String structId, String name, String relation, UniCallBack<Boolean> back);

    /**
     * @return 是否涉及创建数据结构名称输入框，true为允许输入，false为不允许输入，使用系统默认的名称
     */

    public abstract boolean isCreateDataClasses();

    /**
     * @return 是否涉及编辑数据结构名称，true为允许编辑，false为不允许编辑，使用系统默认的名称
     */

    public abstract boolean isEditDataClasses();

    /**
     * @return 是否显示导入模板入口
     */

    public abstract boolean isShowImportTemplate();

    /**
     * 修改数据结构
     *
     * @return true 表示使用自定义的界面，false 表示使用系统默认的编辑界面
     */
    public abstract boolean updateTemplate(DataClasses dataClasses);

    /**
     * 编辑模板字段界面，根据模板添加字段
     *
     * @param structId
     *         表框架ID
     * @param name
     *         模板名
     * @param fieldCfgList
     *         模板字段集合
     */
    public abstract void createTemplate(String structId, String name, List<MzCell> fieldCfgList, UniCallBack<String> back);

    /**
     * 编辑模板字段界面，创建模板字段
     *
     * @param context
     * @param dataClasses
     * @return true 表示使用自定义字段
     */
    public abstract boolean onDataClassesCreateField(Context context, DataClasses dataClasses, MzCell mzCell);

    /**
     * 获取自定义配置
     */
    public void onLoadForm(DetailsForm detailsForm, IDataBean dataBean, IDictionaryModel dictionaryModel) {

    }
}
