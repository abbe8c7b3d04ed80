/*
 * Shows a popup where the user builds a species-ratio value from three parts: a grid of dictionary
 * entries, a row of radio-button slots and a number keyboard. Each slot keeps a TreeCategoryBean
 * (an item plus a scale) in its view tag, and those tags are the state all the listeners share.
 * Tapping a grid cell sets the checked slot's item, and a number key sets its scale; once both are
 * set, the check moves to the next slot. The constructor parses the starting value ("scale_code"
 * entries joined by ":") back into slots. On finish, the scales must add up to totalScale and no
 * code may repeat, and the codes and names strings then go to the dicTreeCategoryPanelListener.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzROnCheckedChangeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Popup panel built on Uni_BasePanel; the constructor builds everything, showPanel displays it,
 * and the result leaves only through panelListener.
 */
public class Uni_TreeCategoryPanel extends Uni_BasePanel {

    /**
     * Set to the last tapped grid entry; handleFinishData reads the slot beans, not this field.
     */
    DictionaryItem item;
    /**
     * Separator between entries in the stored value and in the names string, e.g. "6_A:4_B"; the
     * two split methods split on it.
     */
    public static final String SEMICOLON = ":";
    /**
     * Separator between a scale and its code or name within one entry; an entry that splits into
     * anything other than two parts is ignored when parsing.
     */
    public static final String UNDERLINE = "_";
    /**
     * Line break between the scale and the name in a slot label, as built by convertString.
     */
    protected static final CharSequence TREE_RATIO_SPLIT = "\n";
    /**
     * Exact total that all slot scales must reach at finish, and the cap checked each time a
     * number key is pressed.
     */
    private int totalScale = 10;// 比例总和

    private Context context;
    private String title;
    /**
     * The value the panel was opened with; it is parsed into slots at start and compared with the
     * new codes string to set isEdit.
     */
    private String oldValue;
    private TextView editText;

    /**
     * Screen height and width in pixels at construction, used to size the grid cells.
     */
    private int height;
    private int width;
    private GridLayout gridLayout;
    // 弹出对象
    private Uni_PopupWindows treeCategoryPanel;

    /**
     * Dictionary entries shown in the grid and searched when parsing oldValue; after the
     * constructor this field refers to the caller's list itself.
     */
    List<DictionaryItem> items;

    private dicTreeCategoryPanelListener panelListener;

    /**
     * Receives the panel, whether the value changed, and a DictionaryItem built from the codes and
     * names strings; this class passes an empty string as the last argument on every call.
     */
    public interface dicTreeCategoryPanelListener {
        void closePanelListener(Uni_TreeCategoryPanel dicTreeCategoryPanel, boolean isEdit, DictionaryItem value, String text);
    }

    public void setPanelListener(dicTreeCategoryPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    private RadioGroup treeCateGroup;
    /**
     * Repaints every slot after the check changes. An untagged slot gets the auto-calculate
     * selector when checked and the normal selector when not. A tagged slot with a scale or an
     * item gets panel_btn_normal, and a tagged slot with neither keeps its background. It runs on
     * user taps and on each treeCateGroup.check call made by this class.
     */
    private MzROnCheckedChangeListener checkedChangeListener = new MzROnCheckedChangeListener() {
        @Override
        public void onCheckedChanged_try(RadioGroup group, int checkedId) throws Exception {
            int count = treeCateGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                RadioButton radioButton = (RadioButton) treeCateGroup.getChildAt(index);
                TreeCategoryBean bean = (TreeCategoryBean) radioButton.getTag();
                if (radioButton.getId() == checkedId) {
                    if (bean == null) {// 当前选中了按钮，并且该按钮没有绑定过数据，则默认给一个背景
                        treeCateGroup.getChildAt(index).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
                    } else {// 当前选中了按钮，并且该按钮已经绑定过数据
                        // A bean with no item and a scale of zero or less counts as empty, so its
                        // background is left alone.
                        if (bean.getTreeDictionary() == null && bean.getTreeSacle() <= 0) {// 该按钮绑定过的数据为空，则保持原背景
                            continue;
                        } else {// 已经绑定过数据了
                            treeCateGroup.getChildAt(index).setBackgroundResource(R.drawable.panel_btn_normal);
                        }
                    }
                } else {
                    if (bean == null) {// 没有选中的按钮，并且该按钮没有绑定过数据
                        treeCateGroup.getChildAt(index).setBackgroundResource(R.drawable.uni_cell_normal_selector);
                    } else {// 没有选中的按钮，并且该按钮已经绑定过数据
                        if (bean.getTreeDictionary() == null && bean.getTreeSacle() <= 0) {// 该按钮绑定过的数据为空，则保持原背景
                            continue;
                        } else {// 已经绑定过数据了
                            treeCateGroup.getChildAt(index).setBackgroundResource(R.drawable.panel_btn_normal);
                        }
                    }
                }
            }
        }
    };

    /**
     * The setup runs in a fixed order. The screen size and the grid must be ready before initView
     * adds cells, and initNumberKeyboard runs last because it assigns treeCateGroup and fills
     * slots from update. update is the current value in "scale_code:scale_code" form, and dicTr
     * supplies the grid.
     */
    public Uni_TreeCategoryPanel(Context context, List<DictionaryItem> dicTr, TextView editText, String update, String title) {
        this.editText = editText;
        this.context = context;
        this.title = title;
        this.oldValue = update;
        treeCategoryPanel = new Uni_PopupWindows(context, false);
        treeCategoryPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "uni_tree_category_panel"));
        // The content view's context is cast to Activity to read the display size, so the panel
        // must be created with an Activity context or the cast throws.
        Activity activity = (Activity) treeCategoryPanel.getContentView().getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // 获得屏幕的高和宽
        height = display.getHeight();
        width = display.getWidth();
        items = new ArrayList<>();
        items = dicTr;
        gridLayout = (GridLayout) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tree_category_panel"));
        // 标题
        TextView titleTextView = (TextView) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_name"));
        titleTextView.setText(title);
        Button backBtn = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_back"));
        // onClickListener is a field initializer, so it already exists here even though it is
        // declared below the constructor.
        backBtn.setOnClickListener(onClickListener);
        Button btnClearAll = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_clear"));
        btnClearAll.setOnClickListener(onClickListener);
        Button finishBtn = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "finish_edit"));
        finishBtn.setOnClickListener(onClickListener);
        initView();
        initNumberKeyboard();
    }

    /**
     * One handler for the ten number keys and the back, clear and finish buttons. A number key
     * writes its value into the checked slot's bean after two checks; the if chain after that
     * block dispatches the other three buttons.
     */
    public MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int i = v.getId();
            if (i == Uni_ResourceUtil.getId(context, "tc_num1") || i == Uni_ResourceUtil.getId(context, "tc_num2")
                    || i == Uni_ResourceUtil.getId(context, "tc_num3") || i == Uni_ResourceUtil.getId(context, "tc_num4")
                    || i == Uni_ResourceUtil.getId(context, "tc_num5") || i == Uni_ResourceUtil.getId(context, "tc_num6")
                    || i == Uni_ResourceUtil.getId(context, "tc_num7") || i == Uni_ResourceUtil.getId(context, "tc_num8")
                    || i == Uni_ResourceUtil.getId(context, "tc_num9") || i == Uni_ResourceUtil.getId(context, "tc_num10")) {
                String text = ((Button) v).getText().toString();
                int checkId = treeCateGroup.getCheckedRadioButtonId();
                TreeCategoryBean treeCategory;
                RadioButton btn = (RadioButton) treeCateGroup.findViewById(checkId);
                if (btn.getTag() == null) {
                    treeCategory = new TreeCategoryBean();
                } else {
                    treeCategory = (TreeCategoryBean) btn.getTag();
                }
                // A key labelled "0" only completes a ten. If the slot already holds 1, the scale
                // becomes 10; any other case is refused. E.g. 1 then 0 gives 10, while 0 on an
                // empty slot shows the toast.
                if ("0".equals(text)) {
                    if (treeCategory.getTreeSacle() != 1) {
                        Toast.makeText(context, "输入的比例值没有意义，不能进行添加", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        text = "10";
                    }
                }

                // Sums the scales of every other tagged slot, so the checked slot's old scale is
                // replaced rather than added to. E.g. with other slots at 6 and 3, at most 1 fits
                // here; pressing 2 gives 11 > 10 and is refused.
                int childCount = treeCateGroup.getChildCount();
                int sum = 0;// 总比例
                RadioButton childRb;
                for (int index = 0; index < childCount; index++) {
                    childRb = (RadioButton) treeCateGroup.getChildAt(index);
                    if (childRb.getId() != checkId) {
                        if (childRb.getTag() != null) {
                            sum += ((TreeCategoryBean) childRb.getTag()).getTreeSacle();
                        }
                    }
                }
                int numScale = Integer.parseInt(text);
                if (sum + numScale > totalScale) {
                    Toast.makeText(context, "输入的比例值之和超过最大比例，不能进行添加", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bean is stored back as the tag so that a newly created one becomes the
                // slot's state before the check advances.
                treeCategory.setTreeSacle(numScale);
                btn.setTag(treeCategory);
                btn.setText(convertString(treeCategory));
                btn.setTextColor(context.getResources().getColor(R.color.black));
                btn.setBackgroundResource(R.drawable.panel_btn_normal);
                setNextButtonCheck(checkId, treeCategory, childCount);
            }
            // Back closes the popup without calling the listener, so no new value is delivered.
            if (i == Uni_ResourceUtil.getId(context, "panel_common_title_back")) {
                dissmissPanel();
            } else if (i == Uni_ResourceUtil.getId(context, "finish_edit")) {
                handleFinishData();
            } else if (i == Uni_ResourceUtil.getId(context, "panel_common_clear")) {
                // Clear resets only the tagged slots to the "新建" label and the normal look, then
                // re-checks the first slot and paints it as the active empty slot.
                RadioButton btn;
                int count = treeCateGroup.getChildCount();
                for (int index = 0; index < count; index++) {
                    btn = (RadioButton) treeCateGroup.getChildAt(index);
                    if (btn.getTag() != null) {
                        btn.setTag(null);
                        btn.setBackgroundResource(R.drawable.uni_cell_normal_selector);
                        btn.setTextColor(context.getResources().getColor(R.color.black));
                        btn.setText("新建");
                    }
                }
                treeCateGroup.check(treeCateGroup.getChildAt(0).getId());
                treeCateGroup.getChildAt(0).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
            }
        }
    };

    /**
     * Wires the ten number keys, then takes the radio group, checks its first slot and fills the
     * leading slots from oldValue. The layout must give tree_cate_group at least one child, and
     * every handler casts the children to RadioButton.
     */
    private void initNumberKeyboard() {
        // 数字键盘初始化
        Button btn1 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num1"));
        btn1.setOnClickListener(onClickListener);
        Button btn2 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num2"));
        btn2.setOnClickListener(onClickListener);
        Button btn3 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num3"));
        btn3.setOnClickListener(onClickListener);
        Button btn4 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num4"));
        btn4.setOnClickListener(onClickListener);
        Button btn5 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num5"));
        btn5.setOnClickListener(onClickListener);
        Button btn6 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num6"));
        btn6.setOnClickListener(onClickListener);
        Button btn7 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num7"));
        btn7.setOnClickListener(onClickListener);
        Button btn8 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num8"));
        btn8.setOnClickListener(onClickListener);
        Button btn9 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num9"));
        btn9.setOnClickListener(onClickListener);
        Button btn10 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num10"));
        btn10.setOnClickListener(onClickListener);

        treeCateGroup = (RadioGroup) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tree_cate_group"));
        treeCateGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The listener is set before this check, so it paints the initial state; the explicit
        // background that follows gives the first slot the same active look.
        treeCateGroup.check(treeCateGroup.getChildAt(0).getId());
        treeCateGroup.getChildAt(0).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);

        // 给它设置树种
        List<TreeCategoryBean> treeCateGoryList = initSelDicList(oldValue, items);
        initRadioBtn(treeCateGoryList, treeCateGroup);
    }

    /**
     * Adds one grid cell per dictionary entry in list order, leaving out entries whose code
     * contains "*".
     */
    private void initView() {
        // 动态创建控件
        for (int i = 0; i < items.size(); i++) {
            // 代码中包含*的跳过
            if (!items.get(i).code.contains("*")) {
                TextView textView = new TextView(context);
                setTextView(items.get(i), textView);
            }
        }
    }

    /**
     * Styles one grid cell and sizes it from the screen; tapping the cell assigns its entry to the
     * checked slot.
     */
    private void setTextView(final DictionaryItem dictItem, TextView textView) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.setMargins(2, 2, 2, 2);
        textView.setTextSize(14);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.dictionary_layout_selector);
        // Width comes from the screen's longer side and height from the shorter, with integer
        // division before the float division. E.g. at 1920×1080: (1920*2/3 - 16)/4.15 = 1264/4.15
        // ≈ 304 px wide and 1080/14 = 77 px high. A square screen uses (side-16)/4.25 and side/8.
        if (width > height) {
            textView.setWidth((int) ((width * 2 / 3 - 16) / 4.15));
            textView.setHeight(height / 14);
        }
        if (height > width) {
            textView.setWidth((int) ((height * 2 / 3 - 16) / 4.15));
            textView.setHeight(width / 14);
        }
        if (width == height) {
            textView.setWidth((int) ((width - 16) / 4.25));
            textView.setHeight(height / 8);
        }

        textView.setText(dictItem.code + "\n" + dictItem.name);
        textView.setTag(dictItem);
        textView.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) {
                item = dictItem;
                int checkId = treeCateGroup.getCheckedRadioButtonId();
                TreeCategoryBean treeCategory;
                RadioButton btn = (RadioButton) treeCateGroup.findViewById(checkId);
                if (btn.getTag() == null) {
                    treeCategory = new TreeCategoryBean();
                } else {
                    treeCategory = (TreeCategoryBean) btn.getTag();
                }
                // k holds index+1 of another slot that already has this same entry, so 0 can mean
                // "not found" even when the match is slot 0. Items are compared by reference; the
                // beans built in this class take their items from the same list as the grid.
                int k = 0;
                int sum = treeCateGroup.getChildCount();

                for (int index = 0; index < sum; index++) {
                    RadioButton childRb = (RadioButton) treeCateGroup.getChildAt(index);
                    if (childRb.getId() != checkId) {
                        if (childRb.getTag() != null) {
                            TreeCategoryBean adt = (TreeCategoryBean) childRb.getTag();
                            if (adt.getTreeDictionary() == dictItem) {
                                k = index + 1;
                                break;
                            }
                        }
                    }

                }
                if (k != 0) {
                    Toast.makeText(context, "已经选择了一个相同的字典值，不能重复选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Replacing the item keeps the slot's scale; once both are set, setNextButtonCheck
                // moves the check on.
                treeCategory.setTreeDictionary(dictItem);
                btn.setTag(treeCategory);
                btn.setText(convertString(treeCategory));
                btn.setTextColor(context.getResources().getColor(R.color.black));
                btn.setBackgroundResource(R.drawable.panel_btn_normal);
                setNextButtonCheck(checkId, treeCategory, sum);
            }
        });

        gridLayout.addView(textView, params);
    }

    @Override
    public void showPanel() {
        // 显示面板
        Uni_ComponentUtil.showMenuInCenterWindowAutoSize(treeCategoryPanel, 0, 0);
    }

    @Override
    public void dissmissPanel() {
        treeCategoryPanel.dismiss();
    }

    @Override
    public boolean isShowPanel() {
        return treeCategoryPanel.isShowing();
    }

    /**
     * Builds a slot label: the scale if above zero, then a line break and the item's name if an
     * item is set. E.g. scale 6 with an item gives "6", a line break and the name; an item without
     * a scale gives a label that starts with the line break; a null or empty bean gives "".
     */
    public String convertString(TreeCategoryBean dt) {
        StringBuffer stringBuffer = new StringBuffer();
        if (dt != null) {
            if (dt.getTreeSacle() > 0) {
                stringBuffer.append(dt.getTreeSacle());
            }
            if (dt.getTreeDictionary() != null) {
                stringBuffer.append(TREE_RATIO_SPLIT);
                stringBuffer.append(dt.getTreeDictionary().name);
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Turns a stored value into slot beans. Codes and scales come from two splits that keep the
     * same entries, so index i means the same entry in both lists. Entries whose code is not in
     * items are dropped, and a non-numeric scale makes parseInt throw NumberFormatException. Null
     * or empty input yields an empty list.
     */
    private List<TreeCategoryBean> initSelDicList(String init, List<DictionaryItem> items) {
        List<TreeCategoryBean> list = new ArrayList<>();
        if (init != null && !init.equals("")) {
            List<String> treeCatoryCodeArray = splitSpeciesCode(init);
            List<String> tesSacle = splitSpeciesPercent(init);
            int sum = treeCatoryCodeArray.size();
            DictionaryItem atomDictionary;
            TreeCategoryBean tct;
            for (int i = 0; i < sum; i++) {
                atomDictionary = getDicByCodeInList(treeCatoryCodeArray.get(i), items);
                if (atomDictionary != null) {
                    tct = new TreeCategoryBean();
                    tct.setTreeDictionary(atomDictionary);
                    tct.setTreeSacle(Integer.parseInt(tesSacle.get(i)));
                    list.add(tct);
                }
            }
        }
        return list;
    }

    /**
     * Returns the part after "_" of each ":"-separated entry that has exactly two parts; e.g.
     * "6_A:4_B" gives [A, B].
     */
    public List<String> splitSpeciesCode(String treeSpecies) {
        // 用：隔开
        List<String> codeList = new ArrayList<>();
        String[] cateContent = treeSpecies.split(SEMICOLON);
        if (cateContent.length > 0) {
            String[] item;
            for (String s : cateContent) {
                item = s.split(UNDERLINE);
                if (item != null && item.length == 2) {
                    codeList.add(item[1]);
                }
            }
        }
        return codeList;
    }

    /**
     * Same split as splitSpeciesCode but keeps the part before "_", so "6_A:4_B" gives ["6", "4"]
     * in matching order.
     */
    public List<String> splitSpeciesPercent(String treeSpecies) {
        // 用：隔开
        List<String> codeList = new ArrayList<>();
        String[] cateContent = treeSpecies.split(SEMICOLON);
        if (cateContent.length > 0) {
            String[] item;
            for (String s : cateContent) {
                item = s.split(UNDERLINE);
                if (item != null && item.length == 2) {
                    codeList.add(item[0]);
                }
            }
        }
        return codeList;
    }

    /**
     * Linear search by exact code: the first match wins, and null means the code is not in the
     * list.
     */
    private DictionaryItem getDicByCodeInList(String code, List<DictionaryItem> dtRadioAtoms) {
        for (DictionaryItem item : dtRadioAtoms) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects complete slots (scale and item both set) in slot order; k counts every tagged slot,
     * complete or not.
     */
    private void handleFinishData() {
        List<TreeCategoryBean> treeCategoryList = new ArrayList<>();
        View btn;
        int count = treeCateGroup.getChildCount();
        Object btnTag;
        TreeCategoryBean treeCategory;
        int k = 0;
        for (int index = 0; index < count; index++) {
            btn = treeCateGroup.getChildAt(index);
            btnTag = btn.getTag();
            if (btnTag != null) {
                treeCategory = (TreeCategoryBean) btnTag;
                k++;
                if (treeCategory.getTreeSacle() == 0 || treeCategory.getTreeDictionary() == null) {
                    continue;
                }
                treeCategoryList.add(treeCategory);
            }
        }

        // If exactly one slot was touched and nothing is complete, slot 0 holding an item with
        // scale 0 is taken as the whole total and given scale 10. Only slot 0 is examined here.
        if (k == 1 && treeCategoryList.size() == 0) {
            btn = treeCateGroup.getChildAt(0);
            btnTag = btn.getTag();
            if (btnTag != null) {
                treeCategory = (TreeCategoryBean) btnTag;
                if (treeCategory.getTreeSacle() == 0 && treeCategory.getTreeDictionary() != null) {
                    treeCategory.setTreeSacle(10);
                    treeCategoryList.add(treeCategory);
                }
            }
        }
        // Builds parallel "scale_name" and "scale_code" strings joined by ":", sums the scales in
        // jj and collects codes to find repeats. E.g. slots (6, A) and (4, B) give the codes
        // "6_A:4_B" once the trailing ":" is cut.
        StringBuffer newNames = new StringBuffer();
        StringBuffer newCodes = new StringBuffer();

        int i = 0;
        TreeCategoryBean treeCategoryBean;
        Set<String> codeSet = new HashSet<String>();
        int jj = 0;
        for (int index = 0; index < treeCategoryList.size(); index++) {
            treeCategoryBean = treeCategoryList.get(index);
            if (treeCategoryBean.getTreeDictionary() != null && treeCategoryBean.getTreeSacle() != 0) {
                i++;
                jj += treeCategoryBean.getTreeSacle();
                newNames.append(treeCategoryBean.getTreeSacle());
                newNames.append(UNDERLINE);
                newNames.append(treeCategoryBean.getTreeDictionary().name);
                newNames.append(SEMICOLON);
                newCodes.append(treeCategoryBean.getTreeSacle());
                newCodes.append(UNDERLINE);
                newCodes.append(treeCategoryBean.getTreeDictionary().code);
                newCodes.append(SEMICOLON);
                codeSet.add(treeCategoryBean.getTreeDictionary().code);
            }
        }

        if (newNames.length() > 0) {
            newNames.deleteCharAt(newNames.length() - 1);
        }
        if (newCodes.length() > 0) {
            newCodes.deleteCharAt(newCodes.length() - 1);
        }
        // With nothing chosen, the empty result goes to the listener without the total or repeat
        // checks.
        if (newCodes.toString().equals("")) {// 都为空的情况
            handleCallBack(newNames.toString(), newCodes.toString());
            return;
        }
        // The scales must add up to exactly totalScale; e.g. 6 and 3 give 9, and finishing is
        // refused.
        if (jj != totalScale) {
            Toast.makeText(context, "树种所占比率之和应该为" + totalScale, Toast.LENGTH_SHORT).show();
            return;
        }
        // Fewer distinct codes than entries means some code repeats.
        if (codeSet.size() < i) {
            Toast.makeText(context, "选择树种的列表中有相同树种，所以不能进行完成", Toast.LENGTH_SHORT).show();
            return;
        }
        // The codes are passed as the value, so isEdit compares them with oldValue.
        handleCallBack(newCodes.toString(), newNames.toString());
    }

    /**
     * Notifies the listener only if one is set, and the panel is not dismissed here. isEdit is
     * true whenever the codes differ from oldValue, including when oldValue is null.
     */
    private void handleCallBack(String newValue, String newText) {
        if (panelListener != null) {
            boolean isEdit = !newValue.equals(this.oldValue);
            DictionaryItem dt = new DictionaryItem(newText, newValue, "");
            panelListener.closePanelListener(this, isEdit, dt, "");
        }
    }

    /**
     * Fills slots from the start with the parsed beans, in order. Beans beyond the number of slots
     * are dropped, and slots without a bean keep their layout state.
     */
    private void initRadioBtn(List<TreeCategoryBean> treeCategoryList, RadioGroup group) {
        int count = group.getChildCount();
        int sum = treeCategoryList.size();
        for (int i = 0; i < count; i++) {
            if (i < sum) {
                RadioButton radioBtn = (RadioButton) group.getChildAt(i);
                radioBtn.setTag(treeCategoryList.get(i));
                radioBtn.setText(convertString(treeCategoryList.get(i)));
                radioBtn.setTextColor(context.getResources().getColor(R.color.black));
                radioBtn.setBackgroundResource(R.drawable.panel_btn_normal);
            } else {
                break;
            }
        }
    }

    /**
     * After a slot gets both a scale and an item, this checks the slot after it: an empty next
     * slot is painted as the active one, and a filled one gets panel_btn_normal. Each check call
     * also fires checkedChangeListener. Nothing moves while the slot still lacks a scale or an
     * item. For the last slot there is no next child, and the call on it ends the loop through the
     * catch, which prints and breaks on any exception.
     */
    private void setNextButtonCheck(int checkId, TreeCategoryBean treeCategory, int sum) {
        int ii = 0;
        while (ii < sum) {
            // 获取当前组中的RadioButton及其下一个
            try {
                RadioButton radioButton = (RadioButton) treeCateGroup.getChildAt(ii);
                RadioButton item = (RadioButton) treeCateGroup.getChildAt(ii + 1);
                if (radioButton.getId() == checkId) {
                    if (treeCategory.getTreeSacle() > 0 && treeCategory.getTreeDictionary() != null) {
                        if (item == null) {
                            treeCateGroup.check(treeCateGroup.getChildAt(ii + 1).getId());
                            treeCateGroup.getChildAt(ii + 1).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
                            ii++;
                            continue;
                        }
                        TreeCategoryBean category = (TreeCategoryBean) item.getTag();
                        if (category == null) {
                            treeCateGroup.check(treeCateGroup.getChildAt(ii + 1).getId());
                            treeCateGroup.getChildAt(ii + 1).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
                            ii++;
                            continue;
                        }
                        treeCateGroup.check(treeCateGroup.getChildAt(ii + 1).getId());
                        treeCateGroup.getChildAt(ii + 1).setBackgroundResource(R.drawable.panel_btn_normal);
                    }
                    ii++;
                } else {
                    ii++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
