package com.lorvetec.common.formview.business;

import android.app.Activity;

import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.bean.MzMenu;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.view.MzFormView;

import java.util.List;

/**
 * 通用表单的业务数据输入、输出接口.
 */
public interface IFormBusiness extends MzFormView.IFormListen {

    /**
     * 获取表单文件id
     */
    String getFormId(String structId);

    /**
     * 根据属性表结构id和表单id获取对应的表单数据bean
     *
     * @param structId
     *         属性表结构id
     * @param formId
     *         表单id
     */
    IDataBean getDataBean(String structId, String formId);

    /**
     * 保存指定表单数据
     *
     * @param dataBean
     *         表单数据对象
     *
     * @return 保存结果（true表示保存成功，false表示失败）
     */
    boolean saveData(IDataBean dataBean);

    /**
     * Unlike saveData(IDataBean), this overload also receives the Activity and the form view. When
     * an implementation is wrapped by CompaFormBusiness, this overload and initDictionaryModel are
     * not forwarded, and the wrapper's saveData returns false.
     */
    boolean saveData(Activity activity, IDataBean dataBean, MzFormView formView);

    /**
     * 获取相应菜单列表
     *
     * @param structId
     *         属性表结构id
     */
    List<MzMenu> getMenus(String structId);

    /**
     * 菜单点击回调
     *
     * @param formView
     *         菜单点击来自的表单View
     * @param menu
     *         菜单对象
     *
     * @return true - 业务类内已处理，不再需要外部调用菜单对象进行处理；
     * false - 菜单未处理，由外部代码对menu.getCmd()对应功能进行处理。
     */
    boolean onMenuClick(MzFormView formView, MzMenu menu);

    /**
     * 获取字典提供器
     *
     * @param structId
     *         属性表结构id
     */
    IDictionaryProvider getDictionaryProvider(String structId);

    /**
     * 获取GPS数据提供器
     */
    IGPSProvider getGpsProvider();

    /**
     * 获取属性表数据模型
     *
     * @param structId
     *         属性表结构id
     * @param formId
     *         表单id
     */
    FormContract.Model getDataModel(String structId, String formId);

    /**
     * 注册字典更新时的处理.
     *
     * @param formId
     *         属性表结构id
     * @param mDictionaryModel
     */
    default void initDictionaryModel(String formId, IDictionaryModel mDictionaryModel) {

    }

}
