package com.draderio.mapzone.mzform.panel;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * 面板接口<br>
 * 点击一个界面出现的面板，这些界面可以看成一个Context，这些Context一个相似之处在于，<br>
 * 都有一个接口，这个接口是处理Context的结果的接口，即PanelListen。<br>
 * 但是在输出的结果不同，有的需要输出的是一个历史记录，有的是输出列表。<br>
 */

public interface IBasePanel
{

  /**
   * <b>[必选]</b>设置传入的值<br>
   * 面板显示的时候的初始值<br>
   * @param value 初始值
   */
  void setInitValue(String value);

  /**
   * <b>[必选]</b>设置显示当前面板的父布局<br>
   * @param frameLayout 显示当前面板的布局
   */
  void setPanelParent(FrameLayout frameLayout);

  /**
   * <b>[必选]<b>设置对应的面板监听器
   * @param panelListen
   */
  void setPanelListen(IBasePanelListen panelListen);

  /**
   * <b>[必选]</b>设置错误提示<br>
   * 预留的接口，可以不用，但面板需要给予提示的时候也是使用这个接口设置<br>
   * @param errorInfo 提示错误的信息
   */
  void setErrorInfo(String errorInfo);

  /**
   * <b>[必选]</b>设置点击面板的时候依然显示根目录<br>
   * 目录类型：其他、编辑、历史、字典、配置
   * @param layoutId 布局Id
   */
  void setShowLaoutId(int layoutId);

  /**
   * 保存并关闭面板
   * @return 是否保存并关闭
   */
  boolean saveAndClose();

  /**
   * <font color="red">【不常用】</font>面板使用的时候的提示信息<br>
   * 目录类型：其他<br>
   * @param tile 提示信息
   */
  void setTile(String tile);

  /**
   * <font color="red">【不常用】</font>下一个界面
   */
  void next();

  /**
   * <font color="red">【不常用】</font> 展示键盘
   * @param activity 点击的界面
   */
  void show(FragmentActivity activity);

  /**
   * 关闭面板
   * @return true,关闭成功；false,关闭失败
   */
  boolean close();

}
