/*
 * Non-focusable popup that shows a point-query result: a title, up to three political-area values,
 * and a RecyclerView of field rows. The constructor inflates the views and sizes the window from
 * the given offsets. update then fills the title, political views and adapter, in that order. The
 * window registers itself with the application's IAppInterface when shown and is removed from it
 * when dismissed or closed.
 */
package com.lorvetec.common.formview.pointquery.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.pointquery.bean.IPointQueryData;
import com.calvira.dradavo.Interface.IAppInterface;

import java.util.HashMap;
import java.util.List;

/**
 * 点选查询界面
 */
public class PointQueryPopupWindow extends PopupWindow {

    /**
     * Only the close button is handled; any other clicked view is ignored.
     */
    private View.OnClickListener viewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.xiaobantilepop_close_ib) {

                // 关闭点选查询提示框
                if (appInterface != null) {
                    appInterface.removeStack(PointQueryPopupWindow.this);
                }
                dismiss();
            }

        }
    };
    /**
     * Null unless the Application implements IAppInterface; every use checks for this.
     */
    private IAppInterface appInterface;
    private TextView tvTitle;
    private View locationLayout;
    private TextView tvXianTitle;
    private TextView tvXiangTitle;
    private TextView tvCunTitle;
    /**
     * Filled by createContentView in the fixed order tvXianTitle, tvXiangTitle, tvCunTitle; the
     * i-th political field goes to the i-th view.
     */
    private TextView[] politicalViews;

    private RecyclerView recyclerView;
    private PointQueryAdapter adapter;
    /**
     * Four density-independent pixels in pixels, used for the vertical inset and as the default
     * show offsets.
     */
    private int margin;

    /**
     * The offsets set the window size, not its position. Example: at density 2.0 the margin is 8
     * px, so windowOffsetY 1000 gives a height of 984 px.
     */
    public PointQueryPopupWindow(Activity activity, int windowOffsetX, int windowOffsetY) {
        super(activity);
        initAppInterface(activity);

        setContentView(createContentView(activity));

        float density = activity.getResources().getDisplayMetrics().density;
        margin = Math.round(density * 4);
        setWidth(windowOffsetX);
        setHeight(windowOffsetY - margin * 2);
        // Not focusable and not closed by outside touches, so the window stays open until the
        // close button or dismiss.
        setFocusable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.style_popuwindow_left);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    @Override
    public void dismiss() {
        // The window is taken off the app's stack whenever it is dismissed; showing it again re-adds it.
        if (appInterface != null) {
            appInterface.removeStack(this);
        }
        super.dismiss();
    }

    private void initAppInterface(Activity activity) {
        Application application = activity.getApplication();
        if (application instanceof IAppInterface) {
            appInterface = (IAppInterface) application;
        }
    }

    /**
     * A non-positive offset is replaced by the margin, so offset 0 still leaves a small gap from
     * the anchor.
     */
    public void show(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff <= 0 ? margin : xoff, yoff <= 0 ? margin : yoff);
        if (appInterface != null) {
            appInterface.addStack(this);
        }
    }


    private View createContentView(Context context) {
        // Must be created before the views are stored in it below.
        politicalViews = new TextView[3];
        View view = View.inflate(context, R.layout.popup_layout_point_query, null);
        View close = view.findViewById(R.id.xiaobantilepop_close_ib);
        tvTitle = view.findViewById(R.id.idenfy_tile_name);
        locationLayout = view.findViewById(R.id.ll_location_layout_point_query);
        tvXianTitle = view.findViewById(R.id.tv_xian_field_point_query);
        tvXiangTitle = view.findViewById(R.id.tv_xiang_field_point_query);
        tvCunTitle = view.findViewById(R.id.tv_cun_field_point_query);
        recyclerView = view.findViewById(R.id.recycler_view_show_form_data);

        politicalViews[0] = tvXianTitle;
        politicalViews[1] = tvXiangTitle;
        politicalViews[2] = tvCunTitle;

        close.setOnClickListener(viewListen);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PointQueryAdapter(context);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Adapter data is replaced first and notifyDataSetChanged then redraws the rows.
     */
    public void update(IPointQueryData data) {
        tvTitle.setText(data.getTitle());
        initPoliticalFields(data);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null or empty list hides the whole political area.
     */
    private void initPoliticalFields(IPointQueryData data){
        List<String> politicalFields = data.getPoliticalFields();
        if (politicalFields == null || politicalFields.isEmpty()) {
            locationLayout.setVisibility(View.GONE);
            return;
        }
        locationLayout.setVisibility(View.VISIBLE);
        HashMap<String, MzCell> fieldMap = PointQueryAdapter.getFieldMap(data);
        IDataBean dataBean = data.getData();
        // Only the first three fields are shown, since there are only three views. Fields not
        // present in the form leave their view's previous text in place.
        for (int i = 0; i < politicalFields.size() && i < 3; i++) {
            MzCell cell = fieldMap.get(politicalFields.get(i).trim().toUpperCase());
            if (cell != null) {
                // The raw stored value is shown, with no null or decimal handling as in the
                // adapter rows.
                politicalViews[i].setText(dataBean.getValue(cell.getDataKey()));
            }
        }
    }
}
