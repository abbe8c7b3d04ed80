/*
 * Drives a bottom panel for editing one text value that mirrors into a caller-supplied TextView.
 * The constructor records that view's trimmed text as the old value; setContentView then inflates
 * the panel layout, wires the edit box, the clear and cancel buttons and, when a history name is
 * already set, a history list. Every keystroke is copied back into the shown TextView through
 * onTextChanged, and button presses all go through the shared onClickListener. When the fragment
 * is destroyed it decides whether the text changed, saves it to TextHistoryManager and reports it
 * to the TextPanelListener, so setHistoryName and setPanelListener must both be called before the
 * panel is shown.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.Uni_TextRecordAdapter;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.GPSDateCorrect;
import com.calvira.dradavo.view.AlertDialogs;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

//编辑通用文本面板
public  class Uni_TextFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel,TextWatcher {

    /**
     * Trimmed text of the shown view at construction; both the change checks and the initial
     * edit-box content are based on it.
     */
    private String oldValue;

    //标题标签名称
    private String titleValue;
    //待输入区域
    private EditText newView;

    private Context context;
    /**
     * Receives show and close callbacks; onResume_try and the confirm button call it without a
     * null check, so it must be set before the panel appears.
     */
    private TextPanelListener panelListener;
    //标题文本显示区域
    private TextView title_tv;
    private TextView tvShow;
    /**
     * Shared history store; its display and maximum record counts are raised by the constructor
     * and apply to every caller using the same instance.
     */
    private TextHistoryManager recordManger = TextHistoryManager
            .getInstance();
    /**
     * Key under which history records are read, saved and cleared; when empty, no history list
     * adapter is created.
     */
    private String historyName;
    private Uni_TextRecordAdapter adapter;
    /**
     * Set by the cancel button and passed as the last argument of the four-argument close callback
     * in onDestroy_try.
     */
    private boolean closeByButton;
    private ListView recList;

    public Uni_TextFragment() {

    }

    /**
     * Reads showView's text immediately, so showView must already hold the value to edit. The
     * record counts are only ever raised: a display count of 10 becomes 20, while a maximum of 40
     * stays 40.
     */
    public Uni_TextFragment(Context context, String titleValue, TextView showView) {
        super(context);
        this.context = context;
        this.titleValue = titleValue;
        this.oldValue = showView.getText().toString().trim();
        this.tvShow = showView;
        if (recordManger.getDisplayRecordCount() < 20) {

            recordManger.setDisplayRecordCount(20);
        }
        if (recordManger.getMaxRecordCount() < 30) {
            recordManger.setMaxRecordCount(30);
        }
    }

    //设置历史记录名称
    public void setHistoryName(String historyName) {

        this.historyName = historyName;
    }

    @Override
    public void setContentView(View contentView) {
        // A null view is rejected with an exception rather than leaving parentView unset, because
        // initView and every click handler dereference it.
        if (contentView != null) {

            parentView = contentView;
            initView();
        } else {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");

        }
    }

    private void initView() {
        // Inflates without attaching and then adds the result to the common content container, so
        // the panel body ends up inside that LinearLayout rather than directly under parentView.
        View fragment = LayoutInflater.from(context).inflate(R.layout.uni_panel_text_fragment,  (ViewGroup) parentView,false);
        LinearLayout parentLinearLayout = (LinearLayout) parentView.findViewById(R.id.uni_panel_common_content);
        parentLinearLayout.addView(fragment);
        // Runs after the layout is added, because both init methods look their views up through
        // parentView.
        initCommonView();
        //历史记录表
        initHistoryContent();
    }

    /**
     * 通用tab的item视图
     */
    private void initCommonView() {
        //标题标签文本显示区域
        title_tv = (TextView) parentView
                .findViewById(R.id.uni_common_title_tv);
        newView = (EditText) parentView
                .findViewById(R.id.new_word_value);
        newView.setEnabled(true);
        // The hint reads "enter text here".
        newView.setHint("此处输入文字");
        newView.setMaxLines(2);
        // Registered before the old value is put into the box, so that setText also runs
        // onTextChanged.
        newView.addTextChangedListener(this);


        //将标题标签文本显示至标题文本显示区域
        title_tv.setText(titleValue);
        // An empty old value leaves the box blank so the hint shows.
        if (!oldValue.isEmpty()) {
            newView.setText(oldValue);
        }
        //通用按钮：清除图标
        ImageView clear = (ImageView) parentView
                .findViewById(R.id.btn_common);
        clear.setImageResource(R.drawable.panelclear);
        clear.setVisibility(View.VISIBLE);
        // The first common button clears the text; the confirm button next to it is hidden.
        parentView.findViewById(R.id.ll_btn_common)
                .setOnClickListener(onClickListener);
        parentView.findViewById(R.id.ll_btn_common_sure)
                .setVisibility(View.GONE);
        //通用 按钮布局 内“取消图标”区域
        ImageView cancel = (ImageView) parentView
                .findViewById(R.id.btn_common_clear);
        cancel.setImageResource(R.drawable.panelcancel);
        // The second common button cancels: it closes the panel and hides the keyboard.
        parentView.findViewById(R.id.ll_btn_common_clear)
                .setOnClickListener(onClickListener);
    }

    /**
     * 历史纪录tab的item视图
     */
    private void initHistoryContent() {
        parentView.findViewById(R.id.rl_panel_clear_hist)
                .setOnClickListener(onClickListener);

        //显示历史记录列表区域
        recList = (ListView) parentView
                .findViewById(R.id.hist_rec_list);

        // The list comes from the history store for historyName, with today's date string inserted
        // at index 0 so it shows above the stored records; the adapter also gets the current time
        // string and uses timeListen for clicks on its text items.
        if (!TextUtils.isEmpty(historyName)) {
            List<String> listDatas = recordManger.getRecords(historyName);
            listDatas.add(0, getDateStr());
            adapter = new Uni_TextRecordAdapter(context, listDatas,
                    0, timeListen);
            adapter.setTimeStr(getTimeStr());
            recList.setAdapter(adapter);
        }
        recList.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view,
                                        int position, long id) {
                // Copies the tapped record into the edit box, which in turn updates the shown view
                // through onTextChanged.
                String newStr = adapter.getItem(position);
                newView.setText(newStr);//显示值至输入区域

            }
        });
    }

    private String getDateStr() {
        // Pattern yields year, month and day joined by the Chinese year, month and day characters,
        // padded to two-digit month and day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        java.util.Date curDate = new java.util.Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    private String getTimeStr() {
        // 24-hour clock with two-digit fields, for example "09:05:07".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        java.util.Date curDate = new java.util.Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);

    }

    private String currentDate;
    private String currentTime;
    /**
     * Date and time picked by the date and time pickers; the sure buttons of those pickers turn
     * them into text.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    /**
     * 常用日期tab的item视图
     */
    private void initDateContent() {
        Calendar calendar = Calendar.getInstance();

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.HOUR is the 12-hour field, so the starting hour is in the range 0 to 11.
        mHour = calendar.get(Calendar.HOUR);
        mMinute = calendar.get(Calendar.MINUTE);

        DatePicker datePicker = (DatePicker) parentView.findViewById(R.id.uni_panel_text_date_picker);

        // Starts the picker on today's date; each change overwrites the stored year, month and
        // day, with the month still counted from 0.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //保存选择时间的数据
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;

            }
        });
        Button todayBtn = (Button) parentView.findViewById(R.id.uni_panel_text_date_picker_sure_btn);
        todayBtn.setOnClickListener(onClickListener);
    }

    /**
     * 常用时间tab的item视图
     */
    private void initTimeContent() {

        TimePicker timePicker = (TimePicker) parentView.findViewById(R.id.uni_panel_text_time_picker);
        timePicker.setIs24HourView(true);
        // The listener stores the 24-hour hour and the minute; nothing is written to the edit box
        // until the time sure button is pressed.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });

        Button nowBtn = (Button) parentView.findViewById(R.id.uni_panel_text_time_picker_sure_btn);
        nowBtn.setOnClickListener(onClickListener);
    }

    /**
     * 点击的文本项显示至输入区域
     */
    private MzOnClickListener timeListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            // Only TextView items are handled; any other view clicked through this listener is
            // ignored.
            if (view instanceof TextView) {
                TextView itemText = (TextView) view;
                newView.setText(itemText.getText().toString());        //显示所点击的item
            }
        }
    };

    //定位信息
    private TextView longCurrTV;//经度
    private TextView latiCurrTV;//纬度
    private TextView altiCurrTV;//海拔

    private TextView avgLonTxt;//平均经度
    private TextView avgLatTxt;//平均纬度
    private TextView avgAltTxt;//平均高度
    private TextView satelliteCount;//卫星数量
    private TextView gpsAccuracy;//GPS精度
    private TextView gpsGetTime;//GPS获取时间


    /**
     * GPS信息视图
     */
    private void initGPSView() {
        //定位信息
        longCurrTV = (TextView) parentView.findViewById(R.id.long_curr);//经度
        // Each field is filled by showLocation; the GPS buttons read their text back from these
        // views.
        latiCurrTV = (TextView) parentView.findViewById(R.id.lati_curr);//纬度
        altiCurrTV = (TextView) parentView.findViewById(R.id.alti_curr);//海拔

        avgLonTxt = (TextView) parentView.findViewById(R.id.avg_lon_txt);//平均经度
        avgLatTxt = (TextView) parentView.findViewById(R.id.avg_lat_txt);//平均纬度
        avgAltTxt = (TextView) parentView.findViewById(R.id.avg_alt_txt);//平均高度
        satelliteCount = (TextView) parentView.findViewById(R.id.satellite_count);//卫星数量
        gpsAccuracy = (TextView) parentView.findViewById(R.id.gps_accuracy);//GPS精度
        gpsGetTime = (TextView) parentView.findViewById(R.id.gps_get_time);//GPS获取时间

        // The altitude, GPS time and location buttons copy the displayed values into the edit box.
        parentView.findViewById(R.id.gps_panel_btn_haiba).setOnClickListener(onClickListener);//海拔
        parentView.findViewById(R.id.gps_panel_btn_gps_time).setOnClickListener(onClickListener);//回显GPS获取时间

        parentView.findViewById(R.id.gps_panel_btn_location).setOnClickListener(onClickListener);//回显定位信息

    }

    /**
     * Only onLocationChanged does work; status and provider callbacks are left empty.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }
    };

    /**
     * Up to seven fractional digits with trailing zeros dropped and default half-even rounding, so
     * 1.123456789 shows as "1.1234568" and 116.4 stays "116.4".
     */
    DecimalFormat df = new DecimalFormat("#.#######");

    private void showLocation(Location location) {
        // A null fix leaves the previous values on screen.
        if (location == null) {
            return;
        }
        longCurrTV.setText(df.format(location.getLongitude()));//经度
        latiCurrTV.setText(df.format(location.getLatitude()));//纬度
        altiCurrTV.setText(df.format(location.getAltitude()));//海拔

        gpsAccuracy.setText(location.getAccuracy() + "");//精度

        // The average fields receive the same single-fix values as the current fields; no
        // averaging takes place here.
        avgLonTxt.setText(df.format(location.getLongitude()));
        avgLatTxt.setText(df.format(location.getLatitude()));
        avgAltTxt.setText(df.format(location.getAltitude()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The fix time passes through GPSDateCorrect.correctGpsTime before formatting; the format
        // uses the device default locale and time zone.
        String datetime = sdf.format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));
        gpsGetTime.setText(datetime + "");
    }

    // 面板按钮点击事件
    public MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.rl_panel_clear_hist) {
                // No adapter (empty history name) or an empty list only shows a "no history"
                // toast; otherwise a confirmation dialog guards the clear, since cleared records
                // cannot be recovered.
                if (adapter == null || adapter.getCount() <= 0) {
                    Toast.makeText(view.getContext(), "没有历史记录", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                AlertDialogs.showDialog(context, "清除历史记录", "历史记录清除后不可恢复，确认要清除历史记录吗？",
                        "取消", "确定", new AlertDialogs.DialogOnClickListener() {

                            @Override
                            public void onClickListener_try(View view,
                                                            Dialog dialog) throws Exception {
                                // Only the positive button clears; the store and the adapter are
                                // both cleared so the list matches the store.
                                if (view.getId() == BUTTON_POSITIVE) {
                                    if (!TextUtils.isEmpty(historyName)) {
                                        recordManger.clearHistory(historyName);
                                        adapter.clearItems();
                                    } else {
                                        Toast.makeText(getActivity()
                                                        .getBaseContext(), "清除历史失败",
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        });
            } else if (id == R.id.ll_btn_common) {
                // Already-empty text is left alone; otherwise both the edit box and the shown view
                // are emptied.
                if (newView.getText().toString().equals("")) {
                } else {
                    newView.setText("");
                    tvShow.setText("");
                }
            } else if (id == R.id.ll_btn_common_sure) {
                String newText = newView.getText().toString();
                // Compares the untrimmed text with the trimmed old value, so "abc " against "abc"
                // counts as changed here even though onDestroy_try would trim and treat it as
                // unchanged.
                if (!(oldValue.equals(newText))) {
                    //面板关闭事件回调，true：表示信息已修改
                    panelListener.closePanelListener(Uni_TextFragment.this, true,
                            newText);
                    // 保存信息至历史记录
                    recordManger.saveHistoryRecord(historyName,
                            newText);
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newView.getWindowToken(), 0);
                } else {
                    //面板关闭事件回调，false：表示信息没有改变
                    panelListener.closePanelListener(Uni_TextFragment.this, false, newText);
                }
            } else if (id == R.id.ll_btn_common_clear) {
                // Closes the panel before raising closeByButton; the flag is read later in
                // onDestroy_try.
                Uni_TextFragment.this.closePanel();
                closeByButton = true;
                //隐藏软键盘
                View decorView = ((Activity) context).getWindow().peekDecorView();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            } else if (id == R.id.gps_panel_btn_haiba) {//海拔
                String hb = altiCurrTV.getText().toString();
                // Altitude text containing the placeholder "获取中" is not copied.
                if (hb.contains("获取中")){
                    return;
                }
                if (!TextUtils.isEmpty(hb)) {
                    newView.setText(hb);
                }
            } else if (id == R.id.gps_panel_btn_gps_time) {//时间
                String gps_get_time =gpsGetTime.getText().toString();
                // A time whose text contains "1970" is not copied.
                if (gps_get_time.contains("1970")){
                    return;
                }
                if (!TextUtils.isEmpty(gps_get_time)) {
                    newView.setText(gps_get_time);
                }
            } else if (id == R.id.gps_panel_btn_location) {//位置
                String jd = longCurrTV.getText().toString();//经度
                String nd = latiCurrTV.getText().toString();//纬度
                // Both coordinates must be past the placeholder and non-empty; the result reads
                // like "long:116.4;lat:39.9".
                if (jd.contains("获取中") || nd.contains("获取中")){
                    return;
                }
                if (!TextUtils.isEmpty(jd) && !TextUtils.isEmpty(nd)) {
                    String location = "long:" + jd + ";lat:" + nd;
                    newView.setText(location);
                }
            } else if (id == R.id.uni_panel_text_date_picker_sure_btn) {

                // Month is zero-based in the picker, so a stored month of 0 prints as 1; fields
                // are not zero-padded, giving e.g. "-1-5" for month 0, day 5.
                currentDate = mYear + "-" + (mMonth + 1) + "-" + mDay; // 月计数基0，显示的月计数基1
                newView.setText(currentDate);
            } else if (id == R.id.uni_panel_text_time_picker_sure_btn) {

                String minutes;
                // Only the minute is zero-padded: hour 9 and minute 5 give "9 : 05".
                if (mMinute < 10) {
                    minutes = "0" + mMinute;
                } else {
                    minutes = "" + mMinute;
                }

                currentTime = mHour + " : " + minutes;

                newView.setText(currentTime);
            }
        }
    };

    @Override
    public void onResume_try() {
        // Fires each time the fragment resumes, not only on first show.
        panelListener.afterPanelShow(this);
    }

    /**
     * Counts satellites reported in the status, stopping once the count passes the maximum; a null
     * status yields 0. The svNumber argument is not read.
     */
    public int updateNumStatus(int svNumber, GpsStatus gpsStatus) {
        int count = 0;
        if (gpsStatus == null) {
            count = 0;
        } else {
            int maxSatellites = gpsStatus.getMaxSatellites();
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
            while (iterator.hasNext() && count <= maxSatellites) {
                GpsSatellite gpsSatellite = iterator.next();
                count++;
            }
        }
        return count;
    }

    /**
     * 面板初次打开显示
     */
    @Override
    public void showPanel() {
        show();
    }

    /**
     * 隐藏面板
     */
    @Override
    public void closePanel() {
        this.close();
    }

    @Override
    public void onDestroy_try() {
        if (panelListener != null) {
            //默认文本信息没有更改
            boolean isChanged = false;

            // Trimmed before comparing, so whitespace-only edits are treated as empty.
            String inputString = newView.getText().toString().trim();

            // Changed means non-empty and different from the old value ("abc" against "" is true)
            // or emptied when the old value had text ("" against "x" is true); equal text, or both
            // empty, is unchanged.
            if (!TextUtils.isEmpty(inputString) && !(inputString.equals(oldValue))) {
                isChanged = true;
            } else if (TextUtils.isEmpty(inputString) && !TextUtils.isEmpty(oldValue)) {
                isChanged = true;
            }
            if (isChanged) {
                // 保存信息至历史记录
                recordManger.saveHistoryRecord(historyName, inputString);
            }
            // 面板关闭事件回调，isChanged：表示文本信息是否修改
            panelListener.closePanelListener(Uni_TextFragment.this,
                    isChanged, inputString);
            // 面板关闭事件回调，isChanged：表示文本信息是否修改
            panelListener.closePanelListener(Uni_TextFragment.this,
                    isChanged, inputString, closeByButton);
        }
    }

    private void setButtonVisible(int id) {
        // Shows only the layout whose id matches and hides the other three; an id not in the array
        // hides all four.
        int[] btns = new int[]{
                R.id.history_tv_layout, R.id.data_tv_layout,
                R.id.time_tv_layout, R.id.star_tv_layout
        };
        for (int iBtn = 0; iBtn < btns.length; iBtn++) {
            if (id == btns[iBtn])
                parentView.findViewById(btns[iBtn]).setVisibility(View.VISIBLE);
            else
                parentView.findViewById(btns[iBtn]).setVisibility(View.GONE);
        }
    }

    /**
     * 编辑文本区域文字变化监听
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any other change is pushed into the shown TextView so it follows the edit box as the
        // user types.
        if (oldValue.equals(s)) {
            return;
        }
        //编辑文本区域文字变化触发更新属性区域文字显示
        tvShow.setText(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public TextPanelListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(TextPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * 解决软键盘挡住输入框问题
     *
     * @param root
     * @param scrollToView
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // The listener runs on every layout pass of root and is never removed.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        // 获取root在窗体的可视区域
                        root.getWindowVisibleDisplayFrame(rect);
                        // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                        int rootInvisibleHeight = root.getRootView()
                                .getHeight() - rect.bottom;
                        // 若不可视区域高度大于100，则键盘显示
                        if (rootInvisibleHeight > 100) {
                            int[] location = new int[2];
                            // 获取scrollToView在窗体的坐标
                            scrollToView.getLocationInWindow(location);
                            // 计算root滚动高度，使scrollToView在可见区域的底部
                            int srollHeight = (location[1] + scrollToView
                                    .getHeight()) - rect.bottom;
                            root.scrollTo(0, srollHeight);
                        } else {
                            // 键盘隐藏
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }

    /**
     * Only the three-argument close callback is abstract; the four-argument close and
     * afterPanelShow default to doing nothing, so callers override just what they need.
     */
    public abstract static class TextPanelListener {
        /**
         * 关闭面板事件，需要相关调用程序重写
         */
        public abstract void closePanelListener(Uni_TextFragment v,
                                                boolean isChanged, String content);

        public void closePanelListener(Uni_TextFragment v,
                                       boolean isChanged, String content, boolean closedByButton) {

        }

        /**
         * 面板初次显示事件，需要相关调用程序重写
         *
         * @param v
         */
        public void afterPanelShow(Uni_TextFragment v) {

        }
    }
}
