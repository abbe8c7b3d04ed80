/*
 * Shows one date, or a start and end range, in a cell and lets the user pick it from a
 * DateSelectPanel. Values come in as strings parsed with saveFormat or as Date objects, are kept
 * in startDate and endDate, and refresh renders them with showFormat. A pick in the panel first
 * asks cellViewListen whether to veto, then stores the dates, redraws, and reports each one as a
 * saveFormat string under the cell's data key and second data key. Disabled cells show the base
 * warning dialog, and confirming it opens the panel through continueEditing.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.panel.DateSelectPanel;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期选择控件
 */
public class MzDateView extends MzCellView {
    public static final String DEFAULT_SAVE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Value returned by getType; 11 switches the panel into range selection, and the default 8
     * keeps single-date selection.
     */
    private int date_type = 8;
    private Date startDate;
    private Date endDate;
    private SimpleDateFormat saveFormat;
    private SimpleDateFormat showFormat;
    private String startTime;

    public MzDateView(Context context, int style) {
        super(context, style);
        init();
    }

    /**
     * Assigned after the super constructor returns and before init registers it on the content
     * layout.
     */
    private MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            // A disabled cell asks for confirmation first; continueEditing opens the panel if the
            // user forces the edit.
            if (cell.isUnEnabled()) {
                showEditWarning(getContext());
                return;
            }

            showPanel(v.getContext());
        }
    };
    private String endTime;

    @Override
    protected void continueEditing() {
        showPanel(getContext());
    }

    private void showPanel(Context context) {
        if (cellViewListen != null) {
            // Returning true from beforeEditCellView cancels opening the panel.
            boolean intercept = cellViewListen.beforeEditCellView(this);
            if (intercept) {
                return;
            }
        }

        // 类型11为日期范围选择
        int rangeType = 0;
        // getType returns date_type, so setDateType(11) is what enables range mode, not the cell's
        // own type.
        if (getType() == 11) {
            rangeType = 1;
        }
        DateSelectPanel panel = new DateSelectPanel(context, getDataKey(), rangeType);
        panel.setPanelListen(new DateSelectPanel.DateSelectListen() {
            @Override
            public boolean onSelectedDate(String dataKey, Date start, Date end) {
                startDate = start;
                endDate = end;
                // Dates are stored and redrawn before listeners are told, so listeners see the new
                // text already shown.
                refresh();
                if (cellViewListen != null) {
                    String sV = "";
                    if (start != null) {
                        sV = saveFormat.format(start);
                    }
                    String eV = "";
                    if (end != null) {
                        eV = saveFormat.format(end);
                    }
                    cellViewListen.onValueChange(dataKey, sV);
                    // The end date is reported under getDataKey2 only when the panel returned one.
                    if (end != null) {
                        cellViewListen.onValueChange(cell.getDataKey2(), eV);
                    }
                }
                return false;
            }

            @Override
            public boolean beforeValueChange(String dataKey, Date start, Date end) {
                if (cellViewListen != null) {
                    String sV = "";
                    if (start != null) {
                        sV = saveFormat.format(start);
                    }
                    String eV = "";
                    if (end != null) {
                        eV = saveFormat.format(end);
                    }
                    // A veto on the start value returns at once; otherwise the end value, if any,
                    // gets its own veto check.
                    boolean intercept = cellViewListen.beforeValueChange(dataKey, sV);
                    if (intercept) {
                        return true;
                    }
                    if (end != null) {
                        intercept = cellViewListen.beforeValueChange(cell.getDataKey2(), eV);
                        return intercept;
                    }
                }
                return false;
            }
        });
        panel.show();

        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cellViewListen != null) {
                    // Clears the listener's focused view once the panel closes, however it was
                    // dismissed.
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });
    }

    public MzDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MzDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init() {
        setValueIcon(R.drawable.ic_calendar_blue);
        findViewById(R.id.ll_content_cell_view_layout).setOnClickListener(listen);
        // Truncating at the start keeps the end of long range text visible.
        tvValue.setEllipsize(TextUtils.TruncateAt.START);
        showFormat = new SimpleDateFormat("yyyy年M月d日");
        saveFormat = new SimpleDateFormat(DEFAULT_SAVE_DATE_FORMAT);

    }

    @Override
    public void setCell(MzCell cell) {
        // The cell's formats replace the current ones but nothing is redrawn here, so setCell
        // should come before setValue when the cell has its own save format.
        super.setCell(cell);

            /*
             设置日期展示格式， 如 yyyy年 M月 dd日
             */
        String showFormatStr = cell.getShowFormat();
        if (!TextUtils.isEmpty(showFormatStr)) {
            showFormat = new SimpleDateFormat(showFormatStr);
        } else {
            showFormat = new SimpleDateFormat("yyyy年M月d日");
        }

            /*
             设置日期保存格式， 如 yyyy-MM-dd HH:mm:ss
             */
        String saveFormatStr = cell.getSaveFormat();
        if (!TextUtils.isEmpty(saveFormatStr)) {
            saveFormat = new SimpleDateFormat(saveFormatStr);
        } else {
            // 日期格式化类
            saveFormat = new SimpleDateFormat(DEFAULT_SAVE_DATE_FORMAT);
        }
    }

    @Override
    public int getType() {
        return date_type;
    }

    /**
     * 设置cell展示的时间格式
     */
    public void setDateFormat(String format) {
        showFormat = new SimpleDateFormat(format);
        refresh();
    }

    @Override
    protected int getDefaultHint(MzCell cell) {
        return R.string.cell_hint_date;
    }


    private void refresh() {
        // A start date shows as its formatted text and a range as "start~end" in showFormat; with
        // no start date the raw startTime string is shown if present, otherwise "".
        if (startDate != null) {
            String text = showFormat.format(startDate);
            if (endDate != null) {
                text += "~" + showFormat.format(endDate);
            }
            setText(text);
        } else {
            if (!TextUtils.isEmpty(startTime)) {
                setText(startTime);
            } else {
                setText("");
            }
        }
    }


    /**
     * 根据字符串进行数据的填充
     */
    @Override
    public void setValue(String values) {
        setValue(values, null);
    }


    /**
     * 根据字符串进行数据的填充
     */
    public void setValue(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        Date startDate = null;
        Date endDate = null;
        // Parsing stops at the first failure: if startTime fails, endTime is never parsed and both
        // dates stay null, so refresh falls back to the raw startTime text.
        try {
            if (!TextUtils.isEmpty(startTime)) {
                startDate = saveFormat.parse(startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                endDate = saveFormat.parse(endTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setValue(startDate, endDate);
    }

    /**
     * 根据date进行数据的填充
     */
    public void setValue(Date date) {
        setValue(date, null);
    }

    /**
     * 根据date进行数据的填充
     */
    public void setValue(Date date1, Date date2) {
        // Passing null for date1 clears the Date values; refresh then shows the startTime string
        // from the last string setValue, or "".
        this.startDate = date1;
        this.endDate = date2;
        refresh();
    }

    public void setDateType(int date_type) {
        this.date_type = date_type;
    }

}
