/*
 * A fragment panel where the user picks fields of an analysis template's target table. With
 * selectType 1 the picks are analysis conditions, up to 6; with selectType 2 they are analysis
 * values, up to 3, from numeric fields only. initData fills the exclusion list, builds the
 * candidate list from the table held by DataManager and takes the current selection from the
 * TemplateAnalyzeBean. initView then binds a ListView of candidates and a GridView of chosen
 * fields, and both read the shared usedData list of upper-case field names. The confirm button
 * writes usedData back to the bean and replaces this panel with AnalyzeContentFragment in the same
 * container.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TemplateAnalyzeBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类实现筛选字段的功能
 */
public class AnalyzeFilterContentFragment extends MzTryFragment {

    private GridView analyze_filter_fragment_gv;
    private ListView analyze_filter_fragment_lv;
    private TextView analyze_filter_fragment_sure;

    private Activity activity;

    private View parentView;
    /**
     * Selected field names in upper case, shared by both adapters and the click handlers; initData
     * replaces it with the list obtained from the bean.
     */
    private List<String> usedData = new ArrayList<>();
    /**
     * Candidate fields shown in the ListView; a ListView position indexes straight into this list.
     */
    private ArrayList<StructField> showStructFields = new ArrayList<>();
    /**
     * Upper-case names of system and geometry columns that are never offered for selection.
     */
    public ArrayList<String> excludeFields = new ArrayList<>();

    //布局标记
    private int selectType;
    private TemplateAnalyzeBean templateAnalyzeBean;

    /**
     * Registers the fragment on the application's stack; onDestroy_try removes it again.
     */
    public AnalyzeFilterContentFragment(Activity activity, int selectType, TemplateAnalyzeBean templateAnalyzeBean) {
        this.activity = activity;
        this.selectType = selectType;
        this.templateAnalyzeBean = templateAnalyzeBean;
        MapzoneApplication.getInstance().addStack(this);
    }

    /**
     * No-argument form used when the system recreates the fragment; with a null bean,
     * onCreateView_try returns no view.
     */
    public AnalyzeFilterContentFragment() {
        this(null, 0, null);
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system, it has no analysis to show; the panel opens on its first page.
        if (templateAnalyzeBean == null) {
            return null;
        }
        parentView = inflater.inflate(R.layout.liebiao_analyze_filter_content_fg, container, false);
        initData();
        initView();
        return parentView;
    }

    //初始化数据
    private void initData() {
        // Clearing first lets initData run again without duplicating exclusions or candidates.
        usedData.clear();
        excludeFields.clear();
        showStructFields.clear();
        // Exclusions must be filled before initStructFields, which filters against them.
        initExcludeFields();
        initStructFields();
        if (selectType == 1) {
            usedData = templateAnalyzeBean.getAnalyzeConditions();
            // Tells the parent AnalyzeFragment which page is showing: type 3 with the conditions
            // title here, type 4 with the content title below.
            AnalyzeFragment.statisticsFragmentListen.setStatisticsFragmentCurrentType(3, "分析条件");
        } else if (selectType == 2) {
            usedData = templateAnalyzeBean.getAnalyzeFields();
            AnalyzeFragment.statisticsFragmentListen.setStatisticsFragmentCurrentType(4, "分析内容");
        }
    }

    /**
     * 需要显示字段里的属性
     */
    private void initStructFields() {
        // If the target table is not found, the candidate list stays empty and the ListView shows
        // nothing.
        Table currentLayer = DataManager.getInstance().getTableByName(templateAnalyzeBean.getTargetTable());
        if (currentLayer != null) {
            ArrayList<StructField> tempStructFields = currentLayer.getStructFields();
            int tempStructFieldsSize = tempStructFields.size();
            for (int i = 0; i < tempStructFieldsSize; i++) {
                StructField structField = tempStructFields.get(i);
                String structFieldName = structField.sFieldName;
                // Field names are upper-cased before the check, so exclusion ignores case; for
                // example, a field named shape_area is dropped.
                if (!excludeFields.contains(structFieldName.toUpperCase())) {
                    if (selectType == 1) {
                        showStructFields.add(structField);
                    } else if (selectType == 2) {
                        // On the analysis-value page only double and integer columns are listed,
                        // and any other selectType adds nothing.
                        if (structField.dataType == DataTypes.FieldType.FIELD_TYPE_DOUBLE || structField.dataType == DataTypes.FieldType.FIELD_TYPE_INTEGER) {
                            showStructFields.add(structField);
                        }
                    }
                }
            }
        }
    }

    /**
     * 需要除去的属性
     *
     */
    private void initExcludeFields() {
        excludeFields.add("PK_UID");
        excludeFields.add("MZLENGTH");
        excludeFields.add("MZAREA");
        excludeFields.add("GEOMETRY");
        excludeFields.add("MZGUID");
        excludeFields.add("EXTBLOB");
        excludeFields.add("OBJECTID");
        excludeFields.add("SHAPE_LENGTH");
        excludeFields.add("SHAPE_AREA");
    }

    private void initView() {
        analyze_filter_fragment_gv = parentView.findViewById(R.id.analyze_filter_fragment_gv);
        analyze_filter_fragment_lv = parentView.findViewById(R.id.analyze_filter_fragment_lv);

        // 如果是统计值界面，则显示提示语
        int mVisibility = View.GONE;
        // The warning text is shown only on the analysis-value page.
        if (selectType == 2) {
            mVisibility = View.VISIBLE;
        }
        parentView.findViewById(R.id.analyze_filter_fragment_warn_tv).setVisibility(mVisibility);

        analyze_filter_fragment_sure = (TextView) parentView.findViewById(R.id.analyze_filter_fragment_sure);
        analyze_filter_fragment_sure.setOnClickListener(analyzeFilterContentListener);

        final AnalyzeFilterContentGvAdapter gvAdapter = new AnalyzeFilterContentGvAdapter(); //展示数据
        analyze_filter_fragment_gv.setAdapter(gvAdapter);

        final AnalyzeFilterContentLvAdapter lvadapter = new AnalyzeFilterContentLvAdapter(); //筛选数据
        analyze_filter_fragment_lv.setAdapter(lvadapter);

        // The counter must be set after analyze_filter_fragment_sure is found, because
        // showNumberView writes into it. For example, two saved conditions show 确定(2/6).
        int usedSize = usedData.size();
        if (selectType == 1) {
            showNumberView(usedSize + "/" + 6);
        } else {
            showNumberView(usedSize + "/" + 3);
        }

        analyze_filter_fragment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to showStructFields because the list adapter is backed by it;
                // the upper-cased name is the key stored in usedData.
                String keyName = showStructFields.get(position).sFieldName.toUpperCase();
                // Tapping a selected field removes it; tapping an unselected one adds it unless
                // the cap is reached.
                if (usedData.contains(keyName)) {
                    usedData.remove(keyName);
                    if (selectType == 1) {
                        showNumberView(usedData.size() + "/" + 6);
                    } else {
                        showNumberView(usedData.size() + "/" + 3);
                    }
                } else {
                    if (selectType == 1) {
                        // At 6 conditions, or 3 values for any other type, a dialog is shown and
                        // nothing changes, so the selection never grows past the cap.
                        if (usedData.size() == 6) {
                            AlertDialogs.getInstance();
                            AlertDialogs.showCustomViewDialog(activity, "分析条件最多允许选择6个");
                            return;
                        }
                    } else if (usedData.size() == 3) {
                        AlertDialogs.getInstance();
                        AlertDialogs.showCustomViewDialog(activity, "分析值最多允许选择3个");
                        return;
                    }
                    usedData.add(keyName);
                    if (selectType == 1) {
                        showNumberView(usedData.size() + "/" + 6);
                    } else {
                        showNumberView(usedData.size() + "/" + 3);
                    }
                }
                // Both adapters refresh so the chip grid and the check marks stay in step with
                // usedData.
                gvAdapter.notifyDataSetChanged();
                lvadapter.notifyDataSetChanged();
            }
        });

        analyze_filter_fragment_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match usedData order because the grid adapter reads usedData
                // directly, so this removes exactly the tapped chip.
                usedData.remove(position);
                if (selectType == 1) {
                    showNumberView(usedData.size() + "/" + 6);
                } else {
                    showNumberView(usedData.size() + "/" + 3);
                }
                gvAdapter.notifyDataSetChanged();
                lvadapter.notifyDataSetChanged();
            }
        });
    }

    // 确定按钮的监听
    private View.OnClickListener analyzeFilterContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.analyze_filter_fragment_sure) {
                // Saves the edited selection into the bean field that matches the page before
                // leaving the panel.
                if (templateAnalyzeBean != null){
                    if (selectType == 1){
                        templateAnalyzeBean.setAnalyzeConditions(usedData);
                    }else {
                        templateAnalyzeBean.setAnalyzeFields(usedData);
                    }
                }
                // Replacing the container swaps this panel for the content page built on the same
                // bean; commitAllowingStateLoss lets the switch go through even after state has
                // been saved.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                AnalyzeContentFragment analyzeContentFragment = new AnalyzeContentFragment(activity,templateAnalyzeBean);
                fragmentTransaction.replace(R.id.analyze_fragment_content_fl, analyzeContentFragment).commitAllowingStateLoss();
            }
        }
    };

    /**
     * 设置确定控件的数字
     *
     * @param number
     */
    private void showNumberView(String number) {
        // For example, "2/3" shows as 确定(2/3).
        analyze_filter_fragment_sure.setText("确定(" + number + ")");
    }

    /**
     * 设置监听
     *
     * @param listener
     * @param ids
     */
    public void decisionFindViewAndSetListen(View.OnClickListener listener, int[] ids) {
        // parentView exists only after onCreateView_try has inflated the layout, so call this
        // afterwards, and each id must be present in that layout.
        for (int id : ids) {
            parentView.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * 从右侧移动到视图原位置
     *
     * @return
     */
    public static TranslateAnimation moveToViewLocation() {
        // X starts one full view width to the right (1.0 of its own size) and ends at 0, while Y
        // stays at 0, so the view slides in from the right.
        final TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        // The slide lasts 300 ms.
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole window, for example 0.5 for half transparent, and turns on
        // dimming behind it. It needs the activity given to the three-argument constructor.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 设置窗口背面变暗
        activity.getWindow().setAttributes(lp);
    }

    public void close() {
        // Without a FragmentManager the fragment is not attached, so there is nothing to remove.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy_try() {
        MapzoneApplication.getInstance().removeStack(this);
    }

    class AnalyzeFilterContentLvAdapter extends BaseAdapter {

        private AnalyzeFilterContentLvAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 when there are no candidates.
            if (showStructFields == null || showStructFields.size() == 0) {
                return 0;
            }
            return showStructFields.size();
        }

        @Override
        public Object getItem(int position) {
            return showStructFields.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.query_setting_qf_filter_lv_item, null);
                viewHodler = new ViewHodler();
                viewHodler.query_setting_qform_lv_item_tv = (TextView) convertView
                        .findViewById(R.id.query_setting_qform_lv_item_tv);
                viewHodler.query_setting_qform_lv_item_iv = (ImageView) convertView
                        .findViewById(R.id.query_setting_qform_lv_item_iv);
                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            // The stored key is the field name, while the row text is the alias; the check mark
            // compares the upper-cased name against usedData.
            String keyName = showStructFields.get(position).sFieldName;
            viewHodler.query_setting_qform_lv_item_tv.setText(showStructFields.get(position).sFieldAliasName);
            if (usedData.contains(keyName.toUpperCase())) {
                // 显示勾
                setBackgroundWithSelectState(viewHodler.query_setting_qform_lv_item_iv, true);
            } else {
                setBackgroundWithSelectState(viewHodler.query_setting_qform_lv_item_iv, false);
            }
            return convertView;
        }

    }

    /**
     * 设置图标
     *
     * @param imageView
     * @param isSelect
     */
    private void setBackgroundWithSelectState(ImageView imageView,
                                              boolean isSelect) {
        // Picks the selected or the normal drawable for the row's check icon.
        int resId = isSelect ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal;
        imageView.setImageResource(resId);
    }

    class ViewHodler {
        private TextView query_setting_qform_lv_item_tv;
        private ImageView query_setting_qform_lv_item_iv;
    }

    class AnalyzeFilterContentGvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usedData.size();
        }

        @Override
        public Object getItem(int position) {
            return usedData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used by this grid, so every item returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on each call; convertView is not reused.
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(activity.getResources().getColor(R.color.default_text_color));
            textView.setPadding(8, 10, 8, 10);
            textView.setBackgroundResource(R.drawable.statistics_filter_show_gv_item_bg);
            textView.setSingleLine(true);

            String keyItem = usedData.get(position);
            int showStructFieldsSize = showStructFields.size();
            // Looks up the alias for the stored upper-case name. If no candidate matches, for
            // example a saved name that is not among the candidates, the chip shows no text.
            for (int i = 0; i < showStructFieldsSize; i++) {
                if (keyItem.equals(showStructFields.get(i).sFieldName.toUpperCase())) {
                    textView.setText(showStructFields.get(i).sFieldAliasName);
                    break;
                }
            }
            return textView;
        }

    }
}
