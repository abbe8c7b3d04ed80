/*
 * A picker panel lets the user choose a time, a date, or both, using Android's DatePicker and
 * TimePicker, and keeps the choice in one Calendar that both pickers write into. Every picker
 * change copies its fields into that Calendar, and dataChange then formats the Calendar through
 * the static timeParse and stores the string with setValue. Because initView reads time_type and
 * the Calendar once, setTimeType, setStructField and then setInitValue must run before the view is
 * created. The parser is static, so a format refreshed for one field applies to every instance of
 * the panel.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draderio.R;
import com.draderio.mapzone.data.bean.TimeFieldBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期类型panel
 */
public class TimePanelFragment extends BasePanelFragment {

    /**
     * Mode codes passed to the parser; any other value falls back to the date-time format in
     * getDataFormat.
     */
    public static final int TYPE_TIME = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_DATETIME = 3;

    private int time_type = TYPE_DATE;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private View datePickerLayout;
    private View timePickerLayout;
    /**
     * Screen density, used to turn the dp sizes below into pixels when the pickers are shrunk.
     */
    private float density;

    /**
     * Replaces the parser for every instance, including any formats it holds from earlier
     * refreshFormat calls.
     */
    public static void setTimeParse(ITimeParse timeParse) {
        TimePanelFragment.timeParse = timeParse;
    }

    public static ITimeParse timeParse= new DefualtTimeParse();

    /**
     * 设置panel类型：1为时间类型，2为日期类型，3为日期时间类型
     *
     * @param time_type
     */
    public void setTimeType(int time_type) {
        // Read once by initView to choose which pickers show, and on every parse or format, so set
        // it before the view is created.
        this.time_type = time_type;
    }

    /**
     * 初始化需要展示的数据
     *
     * @param data
     */
    @Override
    public void setInitValue(String data) {
        // The base class still receives an empty string; the Calendar then keeps the current time
        // it was created with.
        super.setInitValue(data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The default parser returns the current moment when parsing fails, so unreadable input
        // shows as now; the null check covers other parsers.
        Date date = timeParse.stringToDate(data, time_type );
        if (date != null) {
            calendar.setTime(date);
        }
    }

    /**
     * 根据字段刷新时间格式
     *
     * @param field
     */
    public void setStructField(StructField field) {
        // Call before setInitValue, because parsing uses whatever formats this leaves in the
        // parser.
        timeParse.refreshFormat(field);
    }

    /**
     * 布局layout
     *
     * @param view
     */
    @Override
    void onCreateView(ViewGroup view) {
        setContentView(R.layout.panel_layout_time_fragment_layout);
        initView();
    }

    /**
     * 完成控件显示
     */
    private void initView() {
        density = getContext().getResources().getDisplayMetrics().density;
        initNext();
        setClearVisible(View.VISIBLE);

        datePicker = (DatePicker) findViewById(R.id.date_Picker_time_panel);
        timePicker = (TimePicker) findViewById(R.id.time_Picker_time_panel);
        datePickerLayout = findViewById(R.id.fl_date_Picker_time_panel);
        timePickerLayout = findViewById(R.id.fl_time_Picker_time_panel);
        // Stops the pickers' inner text fields from taking focus, so values change only through
        // scrolling.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // An unknown type matches no case, so both layouts keep their layout-file visibility; in
        // date mode the time picker is never given the Calendar's hour.
        switch (time_type) {
            case TYPE_DATE:
                datePickerLayout.setVisibility(View.VISIBLE);
                timePickerLayout.setVisibility(View.GONE);
                break;
            case TYPE_TIME:
                datePickerLayout.setVisibility(View.GONE);
                timePickerLayout.setVisibility(View.VISIBLE);
                initTime();
                break;
            case TYPE_DATETIME:
                datePickerLayout.setVisibility(View.VISIBLE);
                timePickerLayout.setVisibility(View.VISIBLE);
                initDataTime();
                break;
        }
        // The date picker is filled and given its listener in every mode, even when its layout is
        // hidden.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                dataListen);
        timePicker.setOnTimeChangedListener(timeListen);

        // With no cached input, the Calendar's current value is formatted and stored at once, so a
        // panel left untouched still yields a value.
        if (TextUtils.isEmpty(getInputCache())) {
            dataChange();
        }
    }

    private void initDataTime() {
        initTime();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point( );
        // 屏幕较窄时缩小选择器
        windowManager.getDefaultDisplay().getSize(outSize);
        // The width in pixels is compared with 420 dp: at density 2.0 the limit is 840 px, so a
        // 1080 px screen keeps the default sizes and a 720 px screen gets the smaller pickers.
        if(outSize.x> density*420){
            return;
        }
        // Date columns become 54 dp wide and time columns 48 dp, each with 3 dp on the left and
        // the right.
        resizePikcer(datePicker,54,3);
        resizePikcer(timePicker,48,3);
    }

    private void initTime() {
        // The default parser always answers true.
        boolean is24 = timeParse.is24Hour();
        timePicker.setIs24HourView(is24);
        // The picker takes hours 0 to 23 in either view mode, so HOUR_OF_DAY is always used.
        int hour = Calendar.HOUR_OF_DAY;
        timePicker.setCurrentHour(calendar.get(hour));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }
    private void resizePikcer(FrameLayout frameLayout,int width,int margin) {
        // Finds NumberPickers at any depth inside the picker, so every column is resized.
        List<NumberPicker> newPickers = findNumberPicker(frameLayout);
        for(NumberPicker picker: newPickers){
            resizeNumberPicker(picker, width, margin);
        }
    }

    private void resizeNumberPicker(NumberPicker np,int width, int margin) {
        // Pixel sizes are truncated: at density 2.75, 54 dp becomes 148 px and a 3 dp margin
        // becomes 8 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (margin * density), 0, (int) (margin * density), 0);

        // Padding is cleared so the narrower width is left for the numbers.
        np.setPadding(0, 0, 0, 0);
        np.setLayoutParams(params);
    }

    /**
     * 界面数据转换成需要保存的数据
     */
    private void dataChange() {
        // The Calendar always holds both date and time; the format for time_type decides which
        // part ends up in the string.
        Date date = calendar.getTime();
        String data =timeParse.timeToString(date,time_type );
        setValue(data);

    }

    private void setValue(String data) {
        // The input cache is set first, and the base setValue receives the same string as both
        // arguments.
        setInputCache(data);
        setValue(data,data);
    }

    /**
     * 日历对象
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * 时间的监听
     */
    private TimePicker.OnTimeChangedListener timeListen = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, final int hourOfDay, final int minute) {
            new TryRunMethod(getContext()) {
                @Override
                public void run_try(Context context) throws Exception {
                    // Only the hour and minute change, so a date picked earlier is kept.
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    dataChange();
                }
            };
        }
    };

    /**
     * 日期的监听
     */
    private DatePicker.OnDateChangedListener dataListen = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker datePicker, final int year, final int mouth, final int day) {
            new TryRunMethod(getContext()) {
                @Override
                public void run_try(Context context) throws Exception {
                    // DatePicker and Calendar both count months from 0, so the value is copied
                    // without adjustment.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, mouth);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    dataChange();
                }
            };
        }
    };

    /**
     * 寻找NumberPicker控件
     * @param group
     * @return
     */
    private List<NumberPicker> findNumberPicker(ViewGroup group) {
        // A null group gives an empty list; otherwise the search is depth-first, so pickers come
        // back in layout order.
        List<NumberPicker> npList = new ArrayList<>();
        if (null == group)
            return npList;
        for (int i = 0, j = group.getChildCount(); i < j; i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                npList.add((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                if (result.size() > 0) {
                    npList.addAll(result);
                }
            }
        }
        return npList;
    }

    /**
     * 设置底栏
     */
    private void initNext() {
        TextView next = (TextView) findViewById(R.id.btn_next_time_panel);
        // 是否最后一个UI控件，如果是最后一个控件显示 完成，确认点击用于关闭panel
        if (panelListen.isLastInput()) {
            next.setText("完成");
            next.setOnClickListener(new MzOnClickListener() {
                @Override
                public void onClick_try(View v) {

                    vibrate();
                    closePanel();
                }
            });
        } else {
            next.setOnClickListener(new MzOnClickListener() {
                @Override
                public void onClick_try(View v) {
                    vibrate();
                    next();
                }
            });
        }
    }

    /**
     * 清空数据
     */
    @Override
    protected void clear() {
        // Only the stored value is emptied; the Calendar and the pickers keep showing the previous
        // choice.
        setValue("");
    }
    public static class DefualtTimeParse implements ITimeParse{
        private String dateTimeFormat ="yyyy-MM-dd HH:mm";
        private String dateFormat="yyyy-MM-dd";
        private String timeFormat="HH:mm";
        private SimpleDateFormat format_datetime =  new SimpleDateFormat(dateTimeFormat);
        private SimpleDateFormat format_date =  new SimpleDateFormat(dateFormat);
        private SimpleDateFormat format_time =  new SimpleDateFormat(timeFormat);
        @Override
        public void refreshFormat(StructField structField) {
            // All formats go back to their defaults first, so a field with no configuration does
            // not inherit the formats of a field refreshed earlier.
            dateTimeFormat ="yyyy-MM-dd HH:mm";
            dateFormat="yyyy-MM-dd";
            timeFormat="HH:mm";
            format_datetime =  new SimpleDateFormat(dateTimeFormat);
            format_date =  new SimpleDateFormat(dateFormat);
            format_time =  new SimpleDateFormat(timeFormat);
            if(structField==null){
                return;
            }
            // Field names are compared without regard to case; types other than date, time or
            // datetime are ignored, and if several entries match, the last one of each type wins.
            for(TimeFieldBean timeFieldBean: DataManager.getInstance().getTable(structField.dbTableName).getStructInfo().getTimeFieldBean()){
                if(structField.sFieldName.toLowerCase().equals(timeFieldBean.getFieldName().toLowerCase())){
                    switch (timeFieldBean.getFieldType().toLowerCase()){
                        case "date":
                            dateFormat =timeFieldBean.getFieldFormat();
                            format_date = new SimpleDateFormat(dateFormat);
                            break;
                        case "time":
                            timeFormat =timeFieldBean.getFieldFormat();
                            format_time = new SimpleDateFormat(timeFormat);
                            break;
                        case "datetime":
                            dateTimeFormat =timeFieldBean.getFieldFormat();
                            format_datetime = new SimpleDateFormat(dateTimeFormat);
                            break;
                    }
                }
            }
        }
        @Override
        public String timeToString(Date date, int time_type) {
            SimpleDateFormat format =getDataFormat( time_type);
            return format.format(date);
        }
        @Override
        public Date stringToDate(String data, int time_type) {
            // If parsing throws ParseException, the current moment created here is returned
            // instead of null.
            Date date = new Date();
            try {
                SimpleDateFormat format =getDataFormat( time_type);
                date = format.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;
        }

        private SimpleDateFormat getDataFormat(  int time_type) {

            // Unknown mode values use the date-time format.
            switch (time_type){
                case TYPE_TIME:
                    return format_time;
                case TYPE_DATE:
                    return  format_date;
                case TYPE_DATETIME:
                default:
                    return format_datetime;
            }
        }
        @Override
        public boolean is24Hour() {
            return true;
        }
    }


    /**
     * 日期解析 接口
     */
    public interface ITimeParse{
        /**
         * A replacement parser must keep formatting and parsing consistent for each mode, because
         * values written by timeToString are read back by stringToDate.
         */
        void refreshFormat(StructField structField);
        String timeToString(Date date, int time_type);
        Date stringToDate(String data, int time_type);
        boolean is24Hour();
    }
}
