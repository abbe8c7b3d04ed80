/*
 * Creates the views used for empty, label and value grid cells. Label cells become single-line
 * text views with ellipsis and the cell's background colour. Value cells become non-editable
 * CellEditText widgets that forward taps to a click listener and show a history icon when
 * HistoryCheckUtils allows it for the cell's table and field.
 */
package com.draderio.mapzone.mzform.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;

import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.calvira.dradavo.listen.MzOnClickListener;

public class CellViewBuild {

    public TextView createNullCellView(Context context) {
		return new TextView(context);
	}

	/**
	 * 创建标签栅格文本框控件
	 * @param context 上下文
	 * @param cell 栅格数据对象
	 * @return 栅格数据对应的控件
	 */
	public TextView createLabelCellView(Context context, final UniLabelCell cell, MzOnClickListener listener) {
		
		// Long label text is shown on one line and cut with an ellipsis at the end.
		TextView label = new TextView(context);
		label.setSingleLine();
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setText(cell.getContent());
		label.setBackgroundColor(cell.cellFormat.getBkColor());
		label.setOnClickListener(listener);
		return label;
	}

	/**
	 * 创建栅格数据库字段值部分控件
	 * @param context  上下文
	 * @param cell 栅格数据对象
	 * @return 栅格数据对应的控件
	 */
	public TextView createValueCellView(Context context,
                                        final UniValueCell cell,
                                        MzOnClickListener onClickListener,
                                        MzOnClickListener historyClickListener) {
		CellEditText widget = new CellEditText(context);
		widget.clearFocus();
		// Input type TYPE_NULL and no focus mean no keyboard opens, so a tap reaches the click
		// listener instead of starting text editing.
		widget.setInputType(InputType.TYPE_NULL);
		widget.setFocusable(false);
		widget.setFocusableInTouchMode(false);
		widget.setOnClickListener(onClickListener);
        // setShowHistory must come before initHistory, because initHistory returns early while
        // history display is off.
        widget.setShowHistory(HistoryCheckUtils.isShowHistory(cell.getTable(), cell.getField()));
        widget.initHistory(getHistoryName(cell), historyClickListener);
		return widget;
	}

    private String getHistoryName(UniValueCell cell) {
        String name = cell.getName();
        // Drops the first character and everything from the last dash onward, so "aB-C-2" becomes
        // "B-C"; a name with no dash makes substring throw.
        return name.substring(1, name.lastIndexOf('-'));
    }
}
