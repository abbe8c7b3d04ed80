package com.lorvetec.common.formview.model;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.source.IDictionarySource;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;

/**
 * 字典接口
 */
public interface IDictionaryModel {

  /**
   * 当前模板使用的字典
   * @param curCell 渲染的Cell
   * @param callback 回调
   * @return 表单字典
   */
  boolean getDictionary(MzCell curCell, IDataBean dataBean, ResponseCallback<Dictionary> callback);

  /**
   * 当前模板使用的字典，使用采用dataKey和字典原始keyCode同步调用的方式
   * @param cellDataKey cell的dataKey
   * @param dictionaryKey 字典key
   * @return 表单字典
   */
  default Dictionary getDictionary(String cellDataKey, String dictionaryKey) {return null;}

  /**
   * 字典支持多数据源
   * @param dictionarySource  字典数据源
   */
  boolean addDictionarySource(IDictionarySource dictionarySource);

  /**
   * 获取字典
   * @param sourceKey 数据源key
   * @return 字典数据源
   */
  IDictionarySource getDictionarySource(String sourceKey);

  /**
   * 移除数据源
   * @param sourceKey 数据源key
   */
  IDictionarySource removeDictionarySource(String sourceKey);

  /**
   * 字典支持自定义
   * @param customSource the customSource to set
   */
  void setCustomSource(IDictionarySource customSource);

  /**
   * 设置默认的字典来源
   * @param defaultSourceId 默认字典来源
   */
  void setDefaultSourceId(String defaultSourceId);
}
