package com.lorvetec.common.formview.contract;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.model.ResponseCallback;

import java.util.List;

/**
 * Groups the contracts of the form screen. The View renders and reports errors, the Presenter
 * drives loading, state changes and saving, and the Model supplies the data bean.
 */
public class FormContract {

  /**
   * 属性表主界面
   */
  public interface View {

    /**
     * 刷新属性表
     */
    void refresh();

    /**
     * 刷新属性表
     *
     * @param dataKey 指定刷新的data的key
     */
    void refresh(String dataKey);

    /**
     * 保存表单数据
     */
    boolean saveData();

    /**
     * 设置模板数据
     *
     * @param form 模板
     */
    void setForm(MzForm form);

    /**
     * 获取模板数据
     *
     * @return 模板
     */
    MzForm getForm();

    /**
     * 获取表单渲染数据对象
     */
    IDataBean getDataBean();

    /**
     * 设置表单字段的状态
     *
     * @param dataKey 字段唯一标识
     * @param state 字段状态
     */
    void setState(String dataKey, int state);

    /**
     * 获取字典
     */
    Dictionary getDictionary(MzCell curCell, List<String> dicKeys);

    /**
     * 重新渲染表单（包含版面及数据）
     */
    void refreshForm();

    /**
     * 重新渲染表单（只有数据刷新）
     */
    void refreshData();

    /**
     * 加载数据并渲染
     *
     * @param dataBean 渲染数据
     */
    void loadData(IDataBean dataBean);

    /**
     * 弹出错误信息
     */
    void showError(String errorInfo);
  }

  public interface Presenter {

    /**
     * 初始化界面数据
     */
    void loadData();

    /**
     * 设置字段状态
     */
    void setState(String dataKey, int state);

    /**
     * 计算并设置表单字段值
     */
    void setValue(String variable, String expression);

    /**
     * 重新请求数据 并刷新界面
     */
    void refresh();

    /**
     * 保存数据
     */
    boolean saveData();
  }

  /**
   * The data bean is handed over through the callback rather than returned, so callers must not
   * assume it is ready when getData returns.
   */
  public interface Model {

    /**
     * 获取表单对应的数据字典(键值对)
     *
     * @param callback 响应结果回调接口
     */
    void getData(ResponseCallback<IDataBean> callback);
  }

}
