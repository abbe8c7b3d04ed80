package com.draderio.mapzone.mzform.panel;

/**
 * 键盘限制监听器<br>
 * 点击一次面板对应一个listen，改面板可以重复使用<br>
 */

public interface IBasePanelListen
{

  /**
   * 面板关闭之前执行,改方法是为了实现编辑字段的最大长度写在，需要及时更新长度，<br>
   * 在编辑字段点到另一个字段时，需要重新设置新的最大长度<br>
   * @param panel 当前的面板
   * @param fieldValue 字段的值
   * @return 是否关闭
   */
  boolean beforePanelClose(IBasePanel panel, String fieldValue);

  /**
   * 拿到当前面板的字段长度信息
   * @return 返回具体的字段信息
   */
  int getFieldMaxLength();

  /**
   * 面板的输入操作，对不同的面板具有各自的判断值<br>
   * @param src 相应的面板源Panel
   * @param oldValue 上次的值
   * @param newValue 最新的值
   * @return 拦截输入，如果不想改变当前输入，可以设置为true<br>
   *         如果直接将用户的输入作为显示的输入，则设置成false<br>
   */
  boolean onPanelInput(IBasePanel src, String oldValue, String newValue);

  /**
   * 是否是最后一个字段<br>
   * @return 是否是最后一个输入字段
   */
  boolean isLastInput();

  /**
   * 切换到下一个字段
   */
  void next();

  /**
   * 文本变更。当前字典表无法输出键盘 todo 不能写的很死 <br>
   * @param fieldValue 字段值
   * @param remark 字典对应的值
   * @return 是否可以编辑
   */
  boolean onTextChange(String fieldValue, String remark);

  /**
   * Receives the panel's new width and height; the explicit public modifier changes nothing, since
   * interface methods are public anyway.
   */
  public void onPanelSizeChange(int width, int height);
}
