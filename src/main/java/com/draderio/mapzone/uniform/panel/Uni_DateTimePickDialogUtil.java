/*
 * Builds an AlertDialog holding a DatePicker, a TimePicker or both, chosen by type and preset from
 * initDateTime. On the OK button it formats the picked values with the pattern for that type. The
 * text goes to the dtPanelListener if one is set, otherwise into the TextView passed to
 * dateTimePicKDialog. One pattern both parses the initial text and formats the result, so a value
 * produced here can be fed back in as the next initial value.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期/时间选择对话框。选定后以文本回调：
 * date 为 "yyyy年MM月dd日"，time 为 "HH:mm"，datetime 为 "yyyy年MM月dd日 HH:mm"。
 */
public class Uni_DateTimePickDialogUtil {
    public static final String TYPE_DATE = "date";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_DATETIME = "datetime";

    /**
     * 选定后的回调
     */
    public interface dtPanelListener {
        void closePanelListener(DialogInterface dialog, String text);
    }

    private final Context context;
    private final String initDateTime;
    private final String type;
    private dtPanelListener panelListener;
    /**
     * Created by dateTimePicKDialog; each stays null before that call, or when the type leaves
     * that part out, and getSelectedText skips a null picker.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog dialog;

    /**
     * @param initDateTime 初始值（格式同回调文本），为空时取当前时间
     * @param type         date、time 或 datetime
     */
    public Uni_DateTimePickDialogUtil(Context context, String initDateTime, String type, TextView view) {
        this.context = context;
        this.initDateTime = initDateTime;
        this.type = type;
    }

    public void setPanelListener(dtPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Any type other than time, including null or an unknown string, shows the date picker.
     */
    private boolean hasDate() {
        return !TYPE_TIME.equals(type);
    }

    /**
     * Only time and datetime show the time picker.
     */
    private boolean hasTime() {
        return TYPE_TIME.equals(type) || TYPE_DATETIME.equals(type);
    }

    /**
     * Null or unknown types fall back to the full date-and-time pattern.
     */
    private String getPattern() {
        if (TYPE_DATE.equals(type)) {
            return "yyyy年MM月dd日";
        } else if (TYPE_TIME.equals(type)) {
            return "HH:mm";
        }
        return "yyyy年MM月dd日 HH:mm";
    }

    private Calendar getInitCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Null or empty text keeps the current time.
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                // Parsing uses the type's own pattern. For time, text such as 08:05 parses to that
                // hour and minute on a default date, and only the hour and minute are read later.
                calendar.setTime(new SimpleDateFormat(getPattern(), Locale.CHINA).parse(initDateTime));
            } catch (Exception e) {
                // Any failure, including text in a different shape, resets silently to the current
                // time.
                calendar = Calendar.getInstance();
            }
        }
        return calendar;
    }

    /**
     * 选中的时间按 type 的格式写成文本
     */
    public String getSelectedText() {
        // Starts from the current time, so any field no picker supplies comes from now: seconds,
        // and also the date when only the time picker exists. The pattern hides the seconds.
        Calendar calendar = Calendar.getInstance();
        if (datePicker != null) {
            // Calendar months are zero-based like DatePicker's, so getMonth() passes through
            // without adjustment.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            // HOUR_OF_DAY takes 0–23, matching the 24-hour picker. Example: hour 8 and minute 5
            // format as 08:05 under HH:mm.
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
        }
        // Locale.CHINA is used for both parsing and formatting, which keeps the two in step.
        return new SimpleDateFormat(getPattern(), Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 弹出选择对话框
     */
    public AlertDialog dateTimePicKDialog(final TextView inputView) {
        // Each call builds new pickers and a new dialog and replaces the fields, so
        // getSelectedText reads the pickers of the latest dialog.
        Calendar calendar = getInitCalendar();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (hasDate()) {
            datePicker = new DatePicker(context);
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            layout.addView(datePicker);
        }
        if (hasTime()) {
            timePicker = new TimePicker(context);
            // 24-hour mode lets HOUR_OF_DAY map straight onto the picker without AM/PM.
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The listener takes precedence; the TextView is written only when no
                        // listener is set. The dialog closes itself after the button handler
                        // returns.
                        if (panelListener != null) {
                            panelListener.closePanelListener(dialogInterface, getSelectedText());
                        } else if (inputView != null) {
                            inputView.setText(getSelectedText());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Returned so the caller can dismiss it. Cancel has no handler and only closes the dialog.
        return dialog;
    }
}
