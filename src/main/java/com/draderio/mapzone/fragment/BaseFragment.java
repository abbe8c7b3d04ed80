package com.draderio.mapzone.fragment;

import com.calvira.dradavo.base.MzTryFragment;

/**
 * <h4>简述</h4>
 * <li>业务窗口基类
 *
 * <h4>详细描述</h4>
 * <li>封装业务窗口调用过程
 *
 * <h4>核心技术</h4>
 * <li>Fragment
 *
 */
public abstract class BaseFragment<E> extends MzTryFragment implements IFragment<E> {
    /**
     * <h4>简述</h4>
     * <li> 获得Fragment标题
     */
    public abstract String getTitle();
}
