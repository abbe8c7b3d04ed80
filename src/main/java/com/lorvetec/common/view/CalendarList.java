/*
 * A scrollable calendar built on a 7-column RecyclerView grid. days() builds one flat list of
 * DateBean items, from the month 12 months before the current one through the month 12 months
 * ahead. Each month gets a full-width header, followed by blank placeholders and day cells laid
 * out in Sunday-first weeks. A click on a day cell reaches onClick, which keeps either one start
 * date or a start/end range depending on type, sets the item states and reports to OnDateSelected;
 * the adapter then redraws every cell from those states. startDate and endDate are items inside
 * adapter.data, and setState/clearState find them again with indexOf.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.DateBean;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarList extends FrameLayout {

    /**
     * 按天选择
     */
    public static final int SELECT_TYPE_DATE = 0;

    /**
     * 按时间段选择
     */
    public static final int SELECT_TYPE_DATE_RANGE = 1;

    RecyclerView       recyclerView;
    CalendarAdapter    adapter;
    /**
     * Defaults to single-day selection. setType can change it at any time, and changing it leaves
     * the current selection marks as they are.
     */
    private int        type                 = SELECT_TYPE_DATE;
    private DateBean   startDate;
    private DateBean   endDate;
    /**
     * Holds the position just after the current month's header, so
     * scrollToPosition(middleMonthPosition - 1) opens the list on that header.
     */
    private int        middleMonthPosition  = 0;
    OnDateSelected     onDateSelected;

    public CalendarList(Context context) {
        this(context, null);
    }

    public CalendarList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getType() {
        return type;
    }

    private void init(Context context) {

        // The layout is inflated without attaching, then added once, so the recyclerView lookup
        // searches this FrameLayout's child.
        View view = LayoutInflater.from(context).inflate(R.layout.item_calendar, this, false);
        addView(view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new CalendarAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //每个月的月标题占一行
                if (adapter.data.get(position).getItemType() == DateBean.item_type_month) {
                    return 7;
                }

                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The list must be filled before the scroll below, because days() is what sets
        // middleMonthPosition.
        adapter.data.addAll(days("", ""));
        recyclerView.scrollToPosition(middleMonthPosition - 1);

        CustomItemDecoration decoration = new CustomItemDecoration();
        recyclerView.addItemDecoration(decoration);

        //点击事件处理
        adapter.setOnRecyclerviewItemClick(new CalendarAdapter.OnRecyclerviewItemClick() {
            @Override
            public void onItemClick(View v, int position) {
                onClick(adapter.data.get(position));
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }


    private void onClick(DateBean dateBean) {

        //月标题和没有数据的item不可以操作
        if (dateBean.getItemType() == DateBean.item_type_month || TextUtils.isEmpty(dateBean.getDay())) {
            return;
        }

        // Single-day mode: clear any range marks, reset both endpoints, make the clicked day the
        // start and report it with a null end.
        if (type == SELECT_TYPE_DATE) {
            clearState();
            if (startDate != null) {
                startDate.setItemState(DateBean.ITEM_STATE_NORMAL);
            }
            if (endDate != null) {
                endDate.setItemState(DateBean.ITEM_STATE_NORMAL);
                endDate = null;
            }
            startDate = dateBean;
            startDate.setItemState(DateBean.ITEM_STATE_BEGIN_DATE);
            if (onDateSelected != null) {
                onDateSelected.selected(startDate.getDate(), null);
            }
        } else {
            // Range mode works as a small state machine. With no start, the click becomes the
            // start. With a start but no end, an earlier day replaces the start, a later day
            // becomes the end, and clicking the start again does nothing. With both set, the range
            // is cleared and the clicked day starts a new one.
            if (startDate == null) {
                startDate = dateBean;
                startDate.setItemState(DateBean.ITEM_STATE_BEGIN_DATE);
            } else if (endDate == null) {
                if (startDate != dateBean) {
                    // Example: the start is the 10th and the 5th is clicked. The 5th becomes the
                    // new start and no callback fires yet.
                    if (dateBean.getDate().getTime() < startDate.getDate().getTime()) {
                        startDate.setItemState(DateBean.ITEM_STATE_NORMAL);
                        startDate = dateBean;
                        startDate.setItemState(DateBean.ITEM_STATE_BEGIN_DATE);
                    } else {
                        endDate = dateBean;
                        endDate.setItemState(DateBean.ITEM_STATE_END_DATE);
                        // The in-between cells are marked and the listener hears of the range only
                        // once the end is chosen.
                        setState();
                        if (onDateSelected != null) {
                            onDateSelected.selected(startDate.getDate(), endDate.getDate());
                        }
                    }
                }

            } else if (startDate != null && endDate != null) {
                // clearState must run before the endpoints change, because it finds the range by
                // looking up the current startDate and endDate.
                clearState();
                startDate.setItemState(DateBean.ITEM_STATE_NORMAL);
                endDate.setItemState(DateBean.ITEM_STATE_NORMAL);
                endDate = null;
                startDate = dateBean;
                startDate.setItemState(DateBean.ITEM_STATE_BEGIN_DATE);
            }
        }
        // The start/end labels appear only while a complete range exists.
        adapter.setShowText(endDate == null ? false : true);
        // States can change in many cells at once, so the whole list is rebound.
        adapter.notifyDataSetChanged();

    }

    public DateBean getStartDate() {
        return startDate;
    }

    public DateBean getEndDate() {
        return endDate;
    }

    /**
     * 设置选中
     */
    private void setState() {
        if (endDate == null || startDate == null) {
            return;
        }
        // indexOf finds the selected DateBean objects by equals. The loop starts after the start
        // and stops before the end, so the endpoints keep their begin and end states.
        int startPosition = adapter.data.indexOf(startDate);
        int endPosition = adapter.data.indexOf(endDate);

        for (int i = startPosition + 1; i < endPosition; i++) {
            DateBean bean = adapter.data.get(i);
            // Items whose day text is empty, such as padding cells, keep their normal look inside
            // the range.
            if (!TextUtils.isEmpty(bean.getDay())) {
                bean.setItemState(DateBean.ITEM_STATE_SELECTED);
            }
        }
    }

    private void clearState() {
        if (endDate == null || startDate == null) {
            return;
        }

        int startPosition = adapter.data.indexOf(startDate);
        int endPosition = adapter.data.indexOf(endDate);

        // Every item strictly between the endpoints is reset, whatever its kind, before a new
        // selection replaces them.
        for (int i = startPosition + 1; i < endPosition; i++) {
            adapter.data.get(i).setItemState(DateBean.ITEM_STATE_NORMAL);
        }
    }

    private List<DateBean> days(String beginTime, String endTime) {

        List<DateBean> lists = new ArrayList<DateBean>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

        try {
            Calendar calendar = Calendar.getInstance();
            Date date_now = new Date();
            calendar.setTime(date_now);
            calendar.add(Calendar.MONTH, 12);
            // Formatting then parsing drops the time of day, so date03 is midnight of the date 12
            // months from today. That date is the inclusive limit for month starts.
            Date date03 = dateFormat.parse(dateFormat.format(new Date(calendar.getTimeInMillis())));

            Calendar begin = Calendar.getInstance();
            // begin is midnight of the 1st of the month 12 months back. From the 15th of a month,
            // it lands on the 1st of the same month a year earlier.
            begin.setTime(dateFormat.parse(dateFormat.format(date_now)));
            begin.set(Calendar.DAY_OF_MONTH, 1);
            begin.add(Calendar.MONTH, -12);

            //今天
            Calendar today = Calendar.getInstance();

            String todayMonthStr = monthFormat.format(new Date());
            // The current day is found by comparing strings: the "yyyy-MM" of the month and the
            // day of the month without a leading zero.
            String todayDayStr = today.get(Calendar.DAY_OF_MONTH) + "";
            long todayDateMillis = System.currentTimeMillis();


            // Each pass adds one month, so 25 months are generated: 12 before, the current one and
            // 12 after.
            while (begin.getTimeInMillis() <= date03.getTime()) {

                //添加月份标题
                DateBean monthItem = new DateBean();
                monthItem.setDate(begin.getTime());
                monthItem.setMonthStr(monthFormat.format(monthItem.getDate()));
                monthItem.setItemType(DateBean.item_type_month);
                lists.add(monthItem);

                //添加当月的天数
                Calendar day = Calendar.getInstance();
                day.setTime(begin.getTime());
                day.set(Calendar.DAY_OF_MONTH, 1);
                day.add(Calendar.MONTH, 1);
                // The 1st of the next month minus one day is the last day of this month. day is
                // then set back to the 1st so the inner loop can walk the month.
                day.add(Calendar.DATE, -1);
                Date end = day.getTime();
                day.set(Calendar.DAY_OF_MONTH, 1);

                // Month starts earlier than now are the current and past months, so the last
                // assignment falls on the current month.
                if (day.getTimeInMillis() < todayDateMillis) {
                    middleMonthPosition = lists.size();
                }
                //注意边界情况 月初不是星期日的情况要补“”
                //注意边界情况 月末不是星期六的情况要补“”
                while (day.getTimeInMillis() <= end.getTime()) {

                    if (day.get(Calendar.DAY_OF_MONTH) == 1) { //如果是月初 依次计算有面几个空的，并添加到列表中
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). A month starting on a
                        // Wednesday (4) gets 3 leading blanks, which puts the 1st in its weekday
                        // column.
                        addDatePlaceholder(lists, day.get(Calendar.DAY_OF_WEEK) - 1, monthItem.getMonthStr());
                    }
                    DateBean dateItem = new DateBean();
                    dateItem.setDate(day.getTime());
                    String dayStr = day.get(Calendar.DAY_OF_MONTH) + "";
                    String monthStr = monthItem.getMonthStr();
                    if (monthStr.equalsIgnoreCase(todayMonthStr) && dayStr.equalsIgnoreCase(todayDayStr)) {
                        dateItem.setCurrentDayFlag(true);
                    }
                    dateItem.setDay(dayStr);
                    dateItem.setMonthStr(monthStr);
                    lists.add(dateItem);


                    if (day.getTimeInMillis() == end.getTime()) { //如果是月末 依次计算有面几个空的，并添加到列表中
                        // A month ending on a Thursday (5) gets 2 trailing blanks, which fills out
                        // its last row.
                        addDatePlaceholder(lists, 7 - day.get(Calendar.DAY_OF_WEEK), monthItem.getMonthStr());
                    }
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                begin.add(Calendar.MONTH, 1);
            }


        } catch (Exception e) {
            //日期由本地生成，解析异常时忽略，返回已生成的部分
        }

        return lists;
    }

    private void addDatePlaceholder(List<DateBean> lists, int length, String monthStr) {
        //依次计算有面几个空的，并添加到列表中
        for (int i = 0; i < length; i++) {
            // Placeholders carry only the month string, with no date or day, so onClick ignores
            // them and setState leaves them unmarked.
            DateBean dateItem = new DateBean();
            dateItem.setMonthStr(monthStr);
            lists.add(dateItem);
        }
    }

    public void setOnDateSelected(OnDateSelected onDateSelected) {
        this.onDateSelected = onDateSelected;
    }


    /**
     * In single-day mode endDate is null. In range mode both dates are set and the end is never
     * earlier than the start.
     */
    public interface OnDateSelected {
        void selected(Date startDate, Date endDate);
    }

    //========================= 适配器start ========================
    public static class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This list is package-visible so CalendarList can fill it and read it directly. Each
         * position is one DateBean, and that bean also decides the view type.
         */
        ArrayList<DateBean> data         = new ArrayList<>();
        private boolean     isShowText   = false;

        private OnRecyclerviewItemClick onRecyclerviewItemClick;

        public OnRecyclerviewItemClick getOnRecyclerviewItemClick() {
            return onRecyclerviewItemClick;
        }

        public void setOnRecyclerviewItemClick(OnRecyclerviewItemClick onRecyclerviewItemClick) {
            this.onRecyclerviewItemClick = onRecyclerviewItemClick;
        }

        public interface OnRecyclerviewItemClick {
            void onItemClick(View v, int position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            if (viewType == DateBean.item_type_day) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
                final DayViewHolder dayViewHolder = new DayViewHolder(view);
                dayViewHolder.itemView.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) {
                        if (onRecyclerviewItemClick != null) {
                            // getLayoutPosition is read at click time, so the reported position is
                            // current even after the holder is recycled.
                            onRecyclerviewItemClick.onItemClick(v, dayViewHolder.getLayoutPosition());
                        }
                    }
                });
                return dayViewHolder;
            } else if (viewType == DateBean.item_type_month) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month, parent, false);
                final MonthViewHolder monthViewHolder = new MonthViewHolder(view);
                monthViewHolder.itemView.setOnClickListener(new MzOnClickListener() {
                    @Override
                    public void onClick_try(View v) {
                        if (onRecyclerviewItemClick != null) {
                            onRecyclerviewItemClick.onItemClick(v, monthViewHolder.getLayoutPosition());
                        }
                    }
                });
                return monthViewHolder;
            }

            return null;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MonthViewHolder) {
                ((MonthViewHolder) holder).tv_month.setText(data.get(position).getMonthStr());
            } else {
                // Recycled holders keep their old look, so every branch below sets the background
                // and text color and the label is hidden first. Without that, a cell could keep an
                // earlier highlight or label.
                DayViewHolder dayViewHolder = (DayViewHolder) holder;
                dayViewHolder.tv_day.setText(data.get(position).getDay());
                dayViewHolder.tv_check_in_check_out.setVisibility(View.GONE);
                DateBean bean = data.get(position);
                // Priority runs from endpoint, to inside the range, to today, to plain. So today's
                // cell shows the selection colors when it is selected.
                if (bean.getItemState() == DateBean.ITEM_STATE_BEGIN_DATE || bean.getItemState() == DateBean.ITEM_STATE_END_DATE) {
                    dayViewHolder.itemView.setBackgroundColor(Color.parseColor("#ff6600"));
                    dayViewHolder.tv_day.setTextColor(Color.WHITE);
                    if (isShowText) {
                        dayViewHolder.tv_check_in_check_out.setVisibility(View.VISIBLE);
                        dayViewHolder.tv_check_in_check_out.setTextColor(Color.WHITE);
                        if (bean.getItemState() == DateBean.ITEM_STATE_END_DATE) {
                            dayViewHolder.tv_check_in_check_out.setText("结束");
                        } else {
                            dayViewHolder.tv_check_in_check_out.setText("开始");
                        }
                    }
                } else if (bean.getItemState() == DateBean.ITEM_STATE_SELECTED) {
                    dayViewHolder.itemView.setBackgroundColor(Color.parseColor("#ffa500"));
                    dayViewHolder.tv_day.setTextColor(Color.WHITE);
                } else if (bean.isCurrentDayFlag()) {
                    dayViewHolder.itemView.setBackgroundColor(Color.WHITE);
                    dayViewHolder.tv_day.setTextColor(Color.parseColor("#ff6600"));
                    dayViewHolder.tv_check_in_check_out.setVisibility(View.VISIBLE);
                    dayViewHolder.tv_check_in_check_out.setTextColor(Color.parseColor("#ff6600"));
                    dayViewHolder.tv_check_in_check_out.setText("今天");
                } else {
                    dayViewHolder.itemView.setBackgroundColor(Color.WHITE);
                    dayViewHolder.tv_day.setTextColor(Color.BLACK);

                }
            }

        }


        @Override
        public int getItemViewType(int position) {
            return data.get(position).getItemType();
        }

        public void setShowText(boolean showText) {
            isShowText = showText;
        }

        public class DayViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_day;
            public TextView tv_check_in_check_out;

            public DayViewHolder(View v) {
                super(v);
                tv_day = (TextView) v.findViewById(R.id.tv_day);
                tv_check_in_check_out = (TextView) v.findViewById(R.id.tv_check_in_check_out);
            }
        }

        public class MonthViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_month;

            public MonthViewHolder(View v) {
                super(v);
                tv_month = (TextView) v.findViewById(R.id.tv_month);
            }
        }
    }

    //========================= 适配器end ========================


}
