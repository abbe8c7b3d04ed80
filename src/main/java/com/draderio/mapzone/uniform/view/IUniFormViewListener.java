package com.draderio.mapzone.uniform.view;

/**
 * 表单视图中单元格编辑的事件监听（即 ICellEditListener）
 */
public interface IUniFormViewListener extends ICellEditListener {
}
