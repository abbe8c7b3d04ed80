/*
 * Provides a date or date-range picker panel that puts a CalendarList into the base panel's
 * content area and hides the title. In auto-commit mode, which is the default, each selection
 * reported by the calendar goes straight to the DateSelectListen. In the other mode the confirm
 * button reads the start and end dates from the calendar. In both paths, a false return from
 * onSelectedDate dismisses the panel.
 */
package com.lorvetec.common.panel;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.DateBean;
import com.lorvetec.common.view.CalendarList;

import java.util.Date;

public class DateSelectPanel extends BasePanel {

    /**
     * 是否自动提交日期面板, 默认 true
     * true: 只要选择了日期, 就回调 onSelectedDate
     * false: 选择了日期, 需要点击 "确定" 回调 onSelectedDate
     */
    private boolean isAutoCommitDatePanel;

    /**
     * This is held separately from the base class's panelListen, which this panel does not
     * consult.
     */
    private DateSelectListen listen;
    private final String field;
    private final CalendarList calendarList;

    public DateSelectPanel(Context context, String field) {
        // Passes type 0 to the calendar.
        this(context, field, 0);
    }

    public DateSelectPanel(Context context, final String field, int type) {
        super(context);
        this.isAutoCommitDatePanel = true;
        this.field = field;
        // This can run here because the base constructor has already found the content container.
        setContentView(R.layout.panel_date_select_panel_layout);
        setTitleVisibility(View.GONE);
        calendarList = findViewById(R.id.rv_calendar_list_date_select_panel);
        calendarList.setType(type);
        calendarList.setOnDateSelected(new CalendarList.OnDateSelected() {
            @Override
            public void selected(Date date, Date date1) {
                // With auto-commit off, selections are ignored until confirm is pressed. With no
                // listener set, the panel also stays open.
                if (!isAutoCommitDatePanel) return;
                if (listen != null) {
                    // A true result vetoes the selection: onSelectedDate is skipped and the panel
                    // stays open.
                    if (listen.beforeValueChange(field, date, date1)) {
                        return;
                    }
                    if (!listen.onSelectedDate(field, date, date1)) {
                        dismiss();
                    }
                }
            }
        });
    }


    /**
     * 是否自动提交日期面板, 默认 true
     * true: 只要选择了日期, 就回调 onSelectedDate
     * false: 选择了日期, 需要点击 "确定" 回调 onSelectedDate
     */
    public void setAutoCommitDatePanel(boolean autoCommitDatePanel) {
        isAutoCommitDatePanel = autoCommitDatePanel;
    }

    @Override
    public void onClickConfirmButton() {
        if (listen != null) {
            // The confirm path reads the calendar directly and does not call beforeValueChange.
            // Without a listener, confirm does nothing.
            DateBean b = calendarList.getStartDate(), b1 = calendarList.getEndDate();
            // A missing start date shows a toast and keeps the panel open.
            if (b == null) {
                Toast.makeText(getContext(), "请选择一个日期", Toast.LENGTH_SHORT).show();
                return;
            }
            // The end date stays null when only a start is chosen, so the listener receives a
            // single date.
            Date startDate = b.getDate(), endDate = null;
            if (b1 != null) {
                endDate = b1.getDate();
            }

            if (!listen.onSelectedDate(field, startDate, endDate)) {
                dismiss();
            }

        }
    }

    /**
     * This overloads rather than overrides the base setPanelListen, so the IPanelListen version
     * remains separate.
     */
    public void setPanelListen(DateSelectListen listen) {
        this.listen = listen;
    }

    public interface DateSelectListen {
        /**
         * @return 是否拦截
         */
        boolean beforeValueChange(String field, Date startDate, Date endDate);

        /**
         * @return 是否继续显示
         */
        boolean onSelectedDate(String field, Date startDate, Date endDate);
    }
}
