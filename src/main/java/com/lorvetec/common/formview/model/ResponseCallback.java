package com.lorvetec.common.formview.model;

/**
 * 响应结果回调接口
 *
 * @param <T> 响应结果实体对象
 */
public interface ResponseCallback<T> {

  /**
   * 响应成功
   */
  void success(T data);

  /**
   * 响应失败
   */
  void fail(String info);

}
