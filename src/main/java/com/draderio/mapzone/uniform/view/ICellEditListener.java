package com.draderio.mapzone.uniform.view;

import android.view.View;

import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;

public interface ICellEditListener {

    /**
     * 8 在完成控件初始化后，初始化绘制之前调用
     *
     * @param obj
     * @param view
     */
    void onPreDrawCell(UniCell obj, View view);

    /**
     * 1
     * 监听某些单元格编辑后对其他单元格内容做出的影响引起的数据变化 如果返回true 则回接table 刷新数据 false
     * 不会刷新数据 由传入的单元格自己负责 //(先调方法1、后调方法2、之后进行单元格内容变化 ，并调方法3)
     *
     * @param obj
     * @param value
     * @return (true 表示，该单元格的编辑，影响其他单元格的内容) (bRefresh
     * 表示，该单元格的编辑，需要刷新，会影响其他单元格内容)
     */
    boolean onCellChanging(UniValueCell obj, String value);

    /**
     * 2
     * 对表内单元格引起的联动变化进行赋值(前调方法1、进行单元格内容变化之前调用)
     *
     * @param obj
     * @return 返回值 为false 则表示不进行编辑 用于 比例校正
     */
    boolean beforeCellChanged(UniValueCell obj);

    /**
     * 3
     * 对表内单元格引起的联动变化进行赋值(前调方法1、方法2、进行单元格内容变化之后调用)
     *
     * @param obj
     * @param value
     */
    void afterCellChanged(UniCell obj, String value);

    /**
     * 4
     * 在弹出小键盘后调用弹出的小键盘不是集成库中所提供的 例如在选择地址控件中弹出的是地图控件面板
     *
     * @param obj
     * @return false表示弹出集成所提供的小键盘 true表示不弹出
     */
    boolean onClickShowDialogToNC(UniValueCell obj);

    /**
     * 5 打开Panel窗体 可以是编辑页面 也可同时是Panel
     *
     * @param panel
     */
    void openPanel(Uni_BasePanel panel);

    /**
     * 6
     * 处理不可编辑单元格的点击事件(只是单元格的点击)(如果该单元格已经有处理函数，或者如果不想做出该处理，可不用实现)
     *
     * @param obj
     */
    void onClickUnEditableCell(UniValueCell obj);

    /**
     * 7 打开Fragment另一个窗体 只能是编辑页面
     *
     * @param baseFragment
     */
    void openFragment(Uni_BaseFragment baseFragment);

    /**
     * uniLabelCell 点击事件 自设置点击
     */
    void onclickLabelCell(final UniLabelCell uniLabelCell, View view);

}
