/*
 * Shows a saved overlay-analysis result full screen. The history key arrives as the ANALYZE_FILTER
 * extra. initData looks up the saved bean and copies its table, group fields, sum fields and total
 * flag into a GroupingInfo. initView then titles the page from the target table's alias and passes
 * the GroupingInfo to GroupingStatisticsHelper, which loads it into the content view. initData
 * must run before initView, since initView reads the fields initData sets.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;
import cn.dradavo.mapzone.groupingstatistics.GroupingInfo;
import cn.dradavo.mapzone.groupingstatistics.GroupingStatisticsHelper;
import cn.dradavo.mapzone.util.OverlayerAnalyzeHistoryUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryActivity;

import java.util.ArrayList;
import java.util.List;

public class AnalyzeFullScreenActivity extends MzTryActivity implements View.OnClickListener {

    private List<String> analyzeConditions;
    private List<String> analyzeFields;
    private String analyzeTableName;
    private String analyzeFilters;
    private String targetTable;
    private Activity activity;
    private String isShowTotal;
    private String ssName;
    private GroupingInfo groupingInfo;
    private View parentView;

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // 添加activity到stack
        MapzoneApplication.getInstance().addStack(this);
        setContentView(R.layout.liebiao_analyze_content_full_screen_fg);
        initData();
        initView();
    }

    private void initData() {
        analyzeFilters = getIntent().getStringExtra("ANALYZE_FILTER");
        // Without the extra, every analysis field stays null, so GroupingInfo is built with a null
        // table name and null field lists.
        if (!TextUtils.isEmpty(analyzeFilters)) {
            TemplateAnalyzeBean analyseBean = OverlayerAnalyzeHistoryUtils.getInstance().
                    getHistoryItem(analyzeFilters);
            targetTable = analyseBean.getTargetTable();
            analyzeConditions = analyseBean.getAnalyzeConditions();
            analyzeFields = analyseBean.getAnalyzeFields();
            isShowTotal = analyseBean.getIsShowTotal();
            analyzeTableName = analyseBean.getAnalyzeName();
        }
        groupingInfo = new GroupingInfo();
        groupingInfo.setTableName(analyzeTableName);
        groupingInfo.setQueryFilter("");
        // These casts need the bean's lists to be ArrayList instances; a null list passes through.
        groupingInfo.setGroupFields((ArrayList<String>) analyzeConditions);
        groupingInfo.setSumFields((ArrayList<String>) analyzeFields);

        // Only the exact value "是" turns the total row on; null, empty or any other text turns it
        // off.
        if (!TextUtils.isEmpty(isShowTotal) && isShowTotal.equals("是")) {
            groupingInfo.setShowSum(true);
        } else {
            groupingInfo.setShowSum(false);
        }
    }

    private void initView() {
        Table table = DataManager.getInstance().getTable(targetTable);
        // When the target table is not found, ssName stays null and the title shows no text.
        if (table != null) {
            this.ssName = table.getTableAliasName() + "叠加分析";
        }
        ((TextView) findViewById(R.id.analyze_full_screen_title)).setText(ssName);
        findViewById(R.id.analyze_full_screen_back).setOnClickListener(this);
        ViewGroup content = findViewById(R.id.analyze_full_screen_content);
        GroupingStatisticsHelper groupingStatistics = new GroupingStatisticsHelper(content);
        groupingStatistics.loadData(groupingInfo);
    }

    private void initDisplay() {
        int width = (int) activity.getResources().getDimension(R.dimen.query_panel_width);
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(width, height);
        parentView.setLayoutParams(mParams);
    }

    /**
     * Builds a 300 ms slide-in: X moves from one full view width to the right back to the view's
     * own position, and Y stays fixed.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The back view is the only view this listener is attached to.
        if (viewId == R.id.analyze_full_screen_back) {
            finish();
        }

    }
}
