/*
 * Shows the admin event list for one business, chosen by the intent extra "key", under four tabs
 * that swap fragments inside one frame. The first three tabs use an AdminDisposalEventFragment,
 * built from the tab key and the business key; the "mine" tab uses an AdminEventMineFragment and
 * hides the filter row. The filter row holds a date range, which defaults to
 * DateUtils.getBeforeWeekTime, and an organisation picked from a multi-level popup. Changing
 * either filter asks the list fragment to reload. getStartTime, getEndTime and getOrgInfo expose
 * the current filter values.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvetec.common.panel.DateSelectPanel;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.fragment.AdminDisposalEventFragment;
import com.zallabex.zmnmodule.activity.fragment.AdminEventMineFragment;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.ItemBean;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.listener.MzInterfaces;
import com.zallabex.zmnmodule.utils.more.DateUtils;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;
import com.zallabex.zmnmodule.utils.weight.MultiLevelPopuWindow;

import java.util.ArrayList;
import java.util.Date;

public class XHAdminEventListActivity extends MzTitleBarActivity implements View.OnClickListener {

    private TextView tvAdminEventAll, tvAdminEventDisposal, tvAdminEventNoDisposal, tvAdminEventMine;
    private View rl_admin_filter;
    private TextView tvDateInterval, tvOrgListSelector, tv_org_list_selector_name;
    /**
     * List fragment shared by the first three tabs; it is null while the "mine" tab is shown.
     */
    private AdminDisposalEventFragment fragment;
    /**
     * Department picked in the popup; both stay null until a pick is made, and getOrgInfo then
     * falls back to the user's own organisation.
     */
    private String department_bh, department_name;
    /**
     * Business key from the intent, passed to every fragment this screen creates; it is separate
     * from the tab key that setFragment takes.
     */
    private String eventKey;
    private AdminEventMineFragment mineFragment;

    public static final String ADMIN_DISPOSAL_EVENT_ALL = "admin_disposal_event_all";
    public static final String ADMIN_DISPOSAL_EVENT_DISPOSAL = "admin_disposal_event_disposal";
    public static final String ADMIN_DISPOSAL_EVENT_NOT_DISPOSAL = "admin_disposal_event_not_disposal";
    public static final String ADMIN_DISPOSAL_EVENT_MINE = "admin_disposal_event_mine";

    /**
     * Filter dates in yyyy-MM-dd form, set by showRangeDate.
     */
    private String startTime, endTime;

    private String historyData;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_xhadmin_event_list);
        Bundle bundle = getIntent().getExtras();
        eventKey = bundle.getString("key");
        BusinessStruct business = BusinessManager.getInstance().getBusinessMap().get(eventKey);
        // An unknown key gives an empty title rather than a crash.
        setTitle(business == null ? "" : business.getName());
        initView();
        initData();
    }

    private void initView() {
        tvAdminEventAll = (TextView) findViewById(R.id.tv_admin_event_all);
        tvAdminEventDisposal = (TextView) findViewById(R.id.tv_admin_event_disposal);
        tvAdminEventNoDisposal = (TextView) findViewById(R.id.tv_admin_event_no_disposal);
        tvAdminEventMine = (TextView) findViewById(R.id.tv_admin_event_mine);
        rl_admin_filter = findViewById(R.id.rl_admin_filter);
        tvDateInterval = (TextView) findViewById(R.id.tv_admin_date_interval);
        tvOrgListSelector = (TextView) findViewById(R.id.tv_org_list_selector);
        tv_org_list_selector_name = (TextView) findViewById(R.id.tv_org_list_selector_name);

        tvAdminEventAll.setOnClickListener(this);
        tvAdminEventDisposal.setOnClickListener(this);
        tvAdminEventNoDisposal.setOnClickListener(this);
        tvAdminEventMine.setOnClickListener(this);

        // The "all" tab is added while the view is being set up, before initData fills the filter
        // row.
        setFragment(ADMIN_DISPOSAL_EVENT_ALL);
        tvDateInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDataPanel();
            }
        });
        tvOrgListSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the network check fails, the popup is not opened.
                if (DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(XHAdminEventListActivity.this)) {
                    return;
                }
                showOrgPopupWindow(view);
            }
        });
    }

    private void initData() {
        initDefaultWeekShowDate();
        // Type 1 asks for the name; no department is picked yet, so this shows the logged-in
        // user's organisation name.
        tv_org_list_selector_name.setText(getOrgInfo(1));
        rl_admin_filter.setVisibility(View.VISIBLE);
    }

    private void initDefaultWeekShowDate() {
        ArrayList<Date> dateArrayList = DateUtils.getBeforeWeekTime();
        // Element 0 is used as the start and element 1 as the end of the default range.
        showRangeDate(dateArrayList.get(0), dateArrayList.get(1));
    }

    private void showRangeDate(Date startDate, Date endDate) {
        // A null start gives an empty start string. A null end makes endTime equal startTime, and
        // the label then shows only the start with no "~". With both dates set, the label reads
        // start~end.
        startTime = startDate == null ? "" : DateUtils.longTimeFormatString(startDate.getTime(), "yyyy-MM-dd");
        endTime = endDate == null ? startTime : DateUtils.longTimeFormatString(endDate.getTime(), "yyyy-MM-dd");
        String range = startTime;
        if (endDate != null) {
            range += "~" + endTime;
        }
        tvDateInterval.setText(range);
    }

    /**
     * 时间筛选框
     */
    private void showDataPanel() {
        // The panel is built again on each tap, so no selection is carried over between openings.
        DateSelectPanel panel = new DateSelectPanel(context, "date_range", 1);
        panel.setAutoCommitDatePanel(false);
        panel.setPanelListen(new DateSelectPanel.DateSelectListen() {
            @Override
            public boolean beforeValueChange(String dateTag, Date date, Date date1) {
                return false;
            }

            @Override
            public boolean onSelectedDate(String selectedType, Date date, Date date1) {
                showRangeDate(date, date1);
                // The label and the fields change first, so the fragment sees the new range when
                // it reloads.
                updateDisposalEventFragmentData();
                return false;
            }
        });
        panel.show();
    }

    /*刷新部门选择*/
    private void updateData(ItemBean item) {
        // These fields now take precedence over the user's organisation in getOrgInfo.
        department_bh = item.getDepartment_bh();
        department_name = item.getDepartment_name();
        tv_org_list_selector_name.setText(department_name);
        updateDisposalEventFragmentData();
    }

    private void updateDisposalEventFragmentData() {
        // Only the list fragment is refreshed; when the "mine" tab is active, this field is null
        // and the call is skipped.
        if (fragment != null) {
            fragment.updateData();
        }
    }

    /*选择组织PopupWindow*/
    private void showOrgPopupWindow(View view) {
        final MultiLevelPopuWindow multiLevelPopuWindow = new MultiLevelPopuWindow(this);
        multiLevelPopuWindow.setItemClickListener(new MzInterfaces.MzListItemOnClickListener() {
            @Override
            public void itemClick(int v, ItemBean d) {
                multiLevelPopuWindow.dismiss();
                // A null item closes the popup and leaves the current department unchanged.
                if (null != d) {
                    updateData(d);
                }
            }
        });
        multiLevelPopuWindow.popShowAsDropDown(view, getOffX(view), 0);
    }

    private int getOffX(View view) {
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // Places the popup's x position relative to the view's right edge plus 20dp. For a 300px
        // view at density 2 on a 1080px screen: 300 + 40 - 1080 = -740, a shift to the left.
        float diffOffX = view.getMeasuredWidth() + dip2px(20) - screenWidth;
        return (int) (diffOffX);
    }

    //dp转px
    public int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so that positive values round to nearest. For example, 20dp
        // at density 1.5 gives 30.5, which becomes 30.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Type 1 returns the name; any other value returns the code. Each part falls back to the
     * user's organisation on its own, and to "" when there is no user.
     */
    public String getOrgInfo(int type) {
        String orgCode = department_bh, orgName = department_name;
        if (TextUtils.isEmpty(orgCode)) {
            XhUser user = UserManager.getInstance().getXhUser();
            orgCode = user == null ? "" : user.getOrg_bh();
        }
        if (TextUtils.isEmpty(department_name)) {
            XhUser user = UserManager.getInstance().getXhUser();
            orgName = user == null ? "" : user.getOrg_name();
        }
        return type == 1 ? orgName : orgCode;
    }


    /**
     * The three list tabs show the filter row and the "mine" tab hides it. A view id that matches
     * no tab does nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_admin_event_all) {
            rl_admin_filter.setVisibility(View.VISIBLE);
            updateButtonBackground(tvAdminEventAll);
            setFragment(ADMIN_DISPOSAL_EVENT_ALL);

        } else if (viewId == R.id.tv_admin_event_disposal) {
            rl_admin_filter.setVisibility(View.VISIBLE);
            updateButtonBackground(tvAdminEventDisposal);
            setFragment(ADMIN_DISPOSAL_EVENT_DISPOSAL);

        } else if (viewId == R.id.tv_admin_event_no_disposal) {
            rl_admin_filter.setVisibility(View.VISIBLE);
            updateButtonBackground(tvAdminEventNoDisposal);
            setFragment(ADMIN_DISPOSAL_EVENT_NOT_DISPOSAL);

        } else if (viewId == R.id.tv_admin_event_mine) {
            rl_admin_filter.setVisibility(View.GONE);
            updateButtonBackground(tvAdminEventMine);
            setFragment(ADMIN_DISPOSAL_EVENT_MINE);
        }
    }

    /**
     * Resets all four tabs to the unselected colour with no drawable, then marks only the chosen
     * tab.
     */
    private void updateButtonBackground(TextView tvSelect) {
        tvAdminEventAll.setTextColor(getResources().getColor(R.color.text_color_3));
        tvAdminEventAll.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvAdminEventDisposal.setTextColor(getResources().getColor(R.color.text_color_3));
        tvAdminEventDisposal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvAdminEventNoDisposal.setTextColor(getResources().getColor(R.color.text_color_3));
        tvAdminEventNoDisposal.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvAdminEventMine.setTextColor(getResources().getColor(R.color.text_color_3));
        tvAdminEventMine.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvSelect.setTextColor(getResources().getColor(R.color.color_background_3));
        Drawable drawable = getResources().getDrawable(R.mipmap.line_bottom);
        // setCompoundDrawables draws using the drawable's own bounds. The width is therefore set
        // to the tab's measured width so that the underline spans the tab.
        drawable.setBounds(0, 0, tvSelect.getMeasuredWidth(), drawable.getIntrinsicHeight());
        tvSelect.setCompoundDrawables(null, null, null, drawable);
    }

    /**
     * Maps the tab key to 0–3. hideFragment runs first and clears both fragment fields, so the
     * null branches below build a new fragment. An unknown key leaves Type at -1, and the frame
     * then stays empty.
     */
    private void setFragment(String eventKey) {
        hideFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        int Type = -1;
        switch (eventKey) {
            case ADMIN_DISPOSAL_EVENT_ALL:
                Type = 0;
                break;
            case ADMIN_DISPOSAL_EVENT_DISPOSAL:
                Type = 1;
                break;
            case ADMIN_DISPOSAL_EVENT_NOT_DISPOSAL:
                Type = 2;
                break;
            case ADMIN_DISPOSAL_EVENT_MINE:
                Type = 3;
                break;
        }
        switch (Type) {
            case 0:
            case 1:
            case 2:
                if (fragment == null) {
                    fragment = AdminDisposalEventFragment.newInstance(eventKey, this.eventKey);
                    //初始化查询条件
                    Intent intent = getIntent();
                    if (intent != null) {
                        // The saved search from the "searchhistory" extra is handed over before
                        // the fragment is added, each time the fragment is rebuilt.
                        historyData = intent.getStringExtra("searchhistory");
                        if (!TextUtils.isEmpty(historyData)) {
                            fragment.setData(historyData);
                        }
                    }
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // state has been saved, at the cost of losing the change if that state is
                    // restored.
                    ft.add(R.id.frame_admin_event_list, fragment).commitAllowingStateLoss();
                } else {
                    fragment.update(eventKey, this.eventKey);
                    ft.show(fragment);
                }
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = AdminEventMineFragment.newInstance(this.eventKey);
                    ft.add(R.id.frame_admin_event_list, mineFragment).commitAllowingStateLoss();
                } else {
                    mineFragment.update(this.eventKey);
                    ft.show(mineFragment);
                }
                break;
        }
    }

    /**
     * Removes any attached fragment and nulls its field, so the next setFragment starts from
     * nothing.
     */
    private void hideFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment).commitAllowingStateLoss();
            fragment = null;
        }
        if (mineFragment != null) {
            ft.remove(mineFragment).commitAllowingStateLoss();
            mineFragment = null;
        }
    }

    /**
     * Returns "" when the panel gave no start date.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
