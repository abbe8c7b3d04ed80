/*
 * A form cell that displays one text value and lets the user edit it, either inline (styles 3 and
 * 4) or through a popup editor (all other styles). Inline styles watch focus and text: each change
 * checks the length, reports the input and schedules a save three seconds later, while losing
 * focus or close() saves at once. Other styles open the popup when the content layout is clicked.
 * The flag isChange links edits to saveData: edits set it and a save that passes the listener's
 * veto clears it, records the text into history under the form id and data key, and refreshes the
 * history icon. The icon's visibility is computed on a background thread and applied back on the
 * UI thread.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.CellMenu;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.panel.HistoryInputPanel;
import com.lorvetec.common.panel.HistoryManager;
import com.lorvetec.common.util.PopueWindowForEdit;
import com.lorvetec.common.view.CommonButton;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.List;

public class MzEditView extends MzCellView {
    //编辑延时处理
    private int delayTime = 3 * 1000;

    private LinearLayout menuLayout;

    /**
     * Set by the text watcher and by popup confirmation; cleared only by saveData after the
     * listener accepts the value, so a vetoed save is tried again on the next save.
     */
    private boolean isChange;
    private PopueWindowForEdit popueWindowForEdit;

    /**
     * Decides how the history icon is hidden: GONE when menu buttons exist, INVISIBLE otherwise so
     * the icon keeps its space.
     */
    private boolean hasCellMenus;

    /**
     * For rich-text cells tvValue holds rendered HTML, so the raw markup is kept here and getText
     * returns it; it is reset to "" for plain cells.
     */
    private String richText;

    /**
     * Preset values merged with stored history when the history panel and icon are built.
     */
    private List<String> commonValues;

    public MzEditView(Context context, int layout) {
        super(context, layout);
        // initView reads style_2, tvValue and valueIcon, so it must run after the superclass
        // constructor.
        initView();
    }

    public MzEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void getInputFocus() {
        // Only style 3 takes focus here; style 4 is also inline but is left alone.
        if (this.style_2 == 3) {
            View v = tvValue;
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    }

    /**
     * The view is made focusable and focused first because showSoftInput only opens the keyboard
     * for a focused view.
     */
    protected void onItemClick(TextView v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.showSoftInput(v, 0);
        }
    }

    @Override
    protected void continueEditing() {
        showPopwindowForEdit();
    }

    @Override
    protected int getLayoutId() {
        // Style 2 uses a vertical text layout, 3 a horizontal edit text, 4 a vertical edit text;
        // any other value keeps the horizontal text layout.
        int layoutId = R.layout.view_edit_cell_view_layout_h_text_view;
        if (style_2 == 2) {
            //shuping
            layoutId = R.layout.view_edit_cell_view_layout_v;
        } else if (style_2 == 3) {
            layoutId = R.layout.view_edit_cell_view_layout_h_edit_text;
        } else if (style_2 == 4) {
            //shuping
            layoutId = R.layout.view_edit_cell_view_layout_v_edit_text;
        }
        return layoutId;
    }

    /**
     * Styles 3 and 4 toggle the watcher here, matching the styles initView attaches it for.
     */
    @Override
    public void closeListen() {
        if (style_2 == 3 || style_2 == 4) {
            tvValue.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public void openListen() {
        if (style_2 == 3 || style_2 == 4) {
            tvValue.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Click handler for non-inline styles: a disabled cell shows a warning instead of the popup.
     */
    private MzOnClickListener listen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) {
            // 没有权限给予提示
            if (cell.isUnEnabled()) {
                showEditWarning(v.getContext());
                return;
            }
            showPopwindowForEdit();
        }
    };

    private MzOnClickListener historyListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            showHistoryInputPanel(v.getContext());
        }
    };

    /**
     * Tells the listener an edit is starting, then opens a panel filled from commonValues and the
     * stored history for this field. A selection bypasses isChange and saveData: it sets the text
     * and reports the value straight to the listener.
     */
    private void showHistoryInputPanel(Context context) {
        if (cellViewListen != null) {
            cellViewListen.beforeEditCellView(this);
        }

        boolean multiChoice = cell.isMultipleChoice();
        HistoryInputPanel historyPanel = new HistoryInputPanel(context, getDataKey(), getTitle(), multiChoice);
        historyPanel.initData(commonValues, getHistoryKey());
        historyPanel.setPanelListen(new HistoryInputPanel.HistoryInputPanelListen() {
            @Override
            public boolean beforeSelectChange(String dataKey, String newValue) {
                // Without a listener this returns false; a null selection is passed to the veto as
                // "".
                boolean viewEditable = false;
                if (cellViewListen != null) {
                    viewEditable = cellViewListen.beforeValueChange(dataKey, newValue != null ? newValue : "");
                }
                return viewEditable;
            }

            @Override
            public boolean onSelectItems(String dataKey, String value) {
                // A null selection clears the field.
                if (value == null) {
                    setText("");
                } else {
                    setText(value);
                }

                if (cellViewListen != null) {
                    String newEditValue = value != null ? value : "";

                    cellViewListen.onValueChange(dataKey, newEditValue);

                    // 级联，子列同时作清空处理
                    MzCell childCell = cell.getChildCell();
                    // Walks the child cell chain and reports an empty value for each; for A -> B
                    // -> C, choosing a value in A sends "" for B and then C.
                    while (childCell != null) {
                        cellViewListen.onValueChange(childCell.getDataKey(), "");
                        childCell = childCell.getChildCell();
                    }
                }

                return false;
            }

            @Override
            public void onClearHistory() {
                refreshHistory();
            }
        });
        historyPanel.show();

        historyPanel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the form's current focus view once the panel closes.
                if (cellViewListen != null) {
                    cellViewListen.ClearCurrentFocusView();
                }
            }
        });
    }

    /**
     * For example, formId "7" and data key "name" give the history key "7-name".
     */
    private String getHistoryKey() {
        // 此处由模板id和字段名组合
        return formId + "-" + cell.getDataKey();
    }

    @Override
    public void setValue(String value) {
        // Validates the new value against the maximum length and shows or hides the error view.
        super.setValue(value);
        checkValue(value);
    }

    @Override
    public void saveData() {
        super.saveData();
        // Nothing is saved unless the text changed and a listener exists.
        if (isChange && cellViewListen != null) {
            String text = getText();

            boolean viewEditable = cellViewListen.beforeValueChange(getDataKey(), text);
            // A true result from beforeValueChange vetoes the save and leaves isChange set.
            if (viewEditable) {
                return;
            }

            cellViewListen.onValueChange(getDataKey(), text);
            isChange = false;

            // 一旦保存数据到模板，则记录到历史记录
            HistoryManager.getInstance().addHistory(getHistoryKey(), text);
            refreshHistory();
        }
    }

    @Override
    public void setText(String displayText) {
        // Rich text is rendered with Html.fromHtml while the raw string is kept for getText.
        if (cell != null && cell.isRichText()) {
            this.richText = displayText;
            tvValue.setText(Html.fromHtml(displayText));
        } else {
            this.richText = "";
            tvValue.setText(displayText);
        }
    }

    @Override
    public String getText() {
        String text = super.getText();
        if (cell != null && cell.isRichText()) {
            text = richText;
        }
        return text;
    }

    @Override
    public void setCell(MzCell cell) {
        super.setCell(cell);
        // A positive height is in dp and converted to pixels: 40 at density 2.0 gives 80 px. A
        // height of -2 means wrap content with a 48 dp minimum; any other value leaves the layout
        // height unchanged.
        int height = cell.getHeight();
        if (height > 0) {
            tvValue.getLayoutParams().height = (int) (height * getResources().getDisplayMetrics().density);
        } else if (height == -2) {
            tvValue.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            tvValue.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        }

        // The history key depends on the cell, so icon visibility is recomputed.
        this.refreshHistory();
    }

    @Override
    public void initMenus(List<CellMenu> menus, View.OnClickListener onClickListener) {
        // No menus hides the menu row and marks the cell as menu-less. When menus exist but the
        // layout has no menu row, the method returns without changing hasCellMenus.
        if (menus == null || menus.isEmpty()) {
            if (menuLayout != null) {
                menuLayout.setVisibility(GONE);
            }
            hasCellMenus = false;
            refreshHistory();
            return;
        } else if (menuLayout == null) {
            return;
        }

        hasCellMenus = true;
        refreshHistory();

        menuLayout.setVisibility(VISIBLE);
        menuLayout.setClickable(true);

        // 加载菜单按钮
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (32 * density);
        int margin = (int) (6 * density);

        // Old buttons are removed so repeated calls do not stack duplicates.
        menuLayout.removeAllViewsInLayout();

        for (CellMenu menu : menus) {
            View child = createMenuView(menu);

            child.setOnClickListener(onClickListener);
            // The menu is stored as the tag so one shared click listener can tell which button was
            // pressed.
            child.setTag(menu);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    height
            );
            lp.setMargins(margin, 0, margin, 0);
            menuLayout.addView(child, lp);
        }
    }

    private View createMenuView(CellMenu menu) {
        String menuStyle = menu.getStyle();
        CommonButton button = new CommonButton(getContext(), menuStyle);
        button.setText(menu.getTitle());
        return button;
    }


    @Override
    protected void onDetachedFromWindow() {
        //移除延时操作处理
        removeCallbacks(delayRunnable);
        super.onDetachedFromWindow();
    }

    protected void onFocusChange(boolean hasFocus) {
        // Gaining focus notifies the listener that editing starts; losing focus saves at once.
        if (true == hasFocus) {
            if (null != cellViewListen) {
                if (cellViewListen.beforeEditCellView(this)) {
                    return;
                }
            }
        } else {
            // 失去焦点时保存数据
            saveData();
        }
    }

    /**
     * 禁止回车
     */
    protected void forbiddenfNewline() {
        tvValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action and is not consumed; only Enter key events
                // are swallowed.
                if (event == null) {
                    return false;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private boolean checkValue(String value) {
        boolean hasError = false;

        // A maxLen of 0 or less means no limit. With maxLen 10 and 12 characters, the error
        // message is shown and the error view made visible; empty or null text counts as length 0.
        int maxLen = cell.getMaxLen();
        int len = TextUtils.isEmpty(value) ? 0 : value.length();
        if (maxLen > 0 && len > maxLen) {
            hasError = true;
            showError(cell.getTitle() + "最多允许输入" + maxLen + "个字符");
        }

        setErrorViewVisiblity(hasError ? View.VISIBLE : View.GONE);
        return hasError;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validation, reporting and the delayed save need a listener, but isChange is set
            // either way.
            if (null != cellViewListen) {
                // 先移除延时操作处理
                removeCallbacks(delayRunnable);
                String value = s.toString();
                checkValue(value);
                cellViewListen.onInputChanged(getDataKey(), value);
                // 延时保存
                postDelayed(delayRunnable, delayTime);
            }
            isChange = true;
        }
    };

    /**
     * EditText模式下延时保存数据
     */
    private Runnable delayRunnable = new MzRunnable(null) {
        @Override
        public void run_try() {
            setContext(MzEditView.this.getContext());
            // Removes any other queued copies of this runnable so a single save runs.
            removeCallbacks(this);
            saveData();
        }
    };

    public void setCommonValues(List<String> commonValues) {
        this.commonValues = commonValues;
        refreshHistory();
    }

    /**
     * The history lookup runs on AsyncTask's thread pool, reading hasCellMenus and commonValues
     * there. The visibility change is posted back because views may only be touched on the UI
     * thread.
     */
    private void refreshHistory() {
        // 由于查询历史记录的操作可能比较耗时，此处需要改为后台线程执行
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int unShowState = hasCellMenus ? GONE : INVISIBLE;
                boolean showHistory = isShowHistory();
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueIcon.setVisibility(showHistory ? VISIBLE : unShowState);
                    }
                });
            }
        });
    }

    private boolean isShowHistory() {
        // The icon is shown only when the merged preset and stored history list is non-empty.
        List<String> history = HistoryInputPanel.getHistoryData(commonValues, getHistoryKey());
        return history != null && !history.isEmpty();
    }

    private void initView() {
        // 历史记录按钮
        if (valueIcon != null) {
            valueIcon.setOnClickListener(historyListen);
        }

        menuLayout = findViewById(R.id.ll_cell_menu_layout_cell_view);

        // Inline styles wire focus, text watching and the Enter block; other styles make the whole
        // content layout a click target for the popup.
        if (style_2 == 4 || style_2 == 3) {
            //添加焦点改变监听
            tvValue.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    MzEditView.this.onFocusChange(hasFocus);
                }
            });
            tvValue.addTextChangedListener(textWatcher);
            forbiddenfNewline();

        } else {
            View viewLayout = findViewById(R.id.ll_content_cell_view_layout);
            viewLayout.setOnClickListener(listen);
        }
    }

	/*
     ****************
	 *以下内容为编辑相关****
	 ****************/

    @Override
    public boolean close() {
        // Saving before clearing focus makes sure the pending text is reported before the cell
        // closes.
        saveData();
        tvValue.clearFocus();
        return super.close();
    }

    private void showPopwindowForEdit() {
        // The popup is built once and reused; its opening text and title are captured at creation,
        // while the current text is passed on each show.
        if (popueWindowForEdit == null) {
            popueWindowForEdit = new PopueWindowForEdit(getContext(), style_2, getText(), getTitle());
            popueWindowForEdit.setOperaData(cell, new PopueWindowForEdit.OnEditListener() {
                @Override
                public void onSure(String input, String title) {
                    // Confirming sets the value (with length check), marks it changed and saves
                    // immediately, since no text watcher fires in popup styles.
                    setValue(input);
                    isChange = true;
                    saveData();
                }
            });
        }
        popueWindowForEdit.showAtLocation(tvValue, Gravity.BOTTOM, 0, 0, getText());
    }


}
