package com.draderio.mapzone.fragment;

/**
 * 业务窗口：传入数据、保存数据、关闭前的处理
 */
public interface IFragment<E> {
    void setData(E data);

    /**
     * 保存窗口数据，再次打开时用 setData 传回
     */
    E saveData();

    /**
     * 关闭前调用
     *
     * @return true 时不关闭
     */
    boolean beforeCloseListen();
}
