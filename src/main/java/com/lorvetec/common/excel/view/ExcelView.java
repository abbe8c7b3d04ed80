/*
 * Hosts a table built from an inflated layout, with a header frame above a RecyclerView body.
 * Construction inflates that layout, sets the shared cell selection outline to red at two
 * density-scaled pixels, and looks up both containers. setAdapter stores the adapter, asks it for
 * a header view that replaces the frame's children, and then lets it set up the RecyclerView. A
 * null adapter is stored and nothing else happens.
 */
package com.lorvetec.common.excel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.excel.adapter.ExcelAdapter;

/**
 * excel结构类
 */
public class ExcelView extends FrameLayout {

    public ExcelView(Context context) {
        this(context, null);
    }

    public ExcelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExcelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //填充内容
        LayoutInflater.from(context).inflate(R.layout.view_excel_content_layout, this, true);
        //初始化位置
        initView();
    }

    // 配置最大版本号
    private static int CONFIG_MAX_VERSION = 1;

    private FrameLayout titleLayout;
    private RecyclerView recyclerView;

    private ExcelAdapter adapter;
    private ExcelListen excelListen;

    private void initView() {
        // This runs for every ExcelView built, so each new instance resets the static outline
        // paint that every CellDrawable uses.
        CellDrawable.init(Color.RED, (int) (getResources().getDisplayMetrics().density * 2));
        titleLayout = findViewById(R.id.fl_head_excel_view_content_layout);
        recyclerView = findViewById(R.id.rc_body_excel_view_content_layout);
    }

    public void setExcelListen(ExcelListen excelListen) {
        this.excelListen = excelListen;
    }

    private void setTitleView(View titleView) {
        // Drops the previous header without requesting layout. The addView that follows requests
        // it.
        titleLayout.removeAllViewsInLayout();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.addView(titleView, layoutParams);
    }

    public void setAdapter(ExcelAdapter adapter) {
        this.adapter = adapter;
        if (adapter == null) {
            return;
        }

        initTitle();
        adapter.initContentView(getContext(), recyclerView);
    }

    public void initTitle() {
        if (adapter == null) {
            return;
        }

        // When the adapter returns no header, the current header view stays in place.
        View titleView = adapter.createTitle(getContext());
        if (titleView != null) {
            setTitleView(titleView);
        }

    }

}
