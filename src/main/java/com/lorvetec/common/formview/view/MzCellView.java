/*
 * Provides the shared base for form cell views: a FrameLayout that inflates a title/value row,
 * binds its optional title, value, icon, error and divider widgets, and renders them from an
 * MzCell data object. Construction inflates getLayoutId() and then calls initView, so subclasses
 * choose the layout and the widget binding by overriding those two methods. setCell should run
 * before most accessors, because title, hint, state and data key are read from the cell. setCell
 * in turn calls setState, which recomputes the enabled flags and redraws title and hint, while
 * hooks such as continueEditing, saveData and editValue are left empty for subclasses.
 */
package com.lorvetec.common.formview.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.CellMenu;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzFieldLabel;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.util.Utils;
import com.calvira.dradavo.utils.MzFormatUtil;

import java.util.List;

/**
 * 自定义单元布局
 */
public abstract class MzCellView extends FrameLayout {
    //标题
    protected TextView tvTitle;
    //标题左侧小图标
    protected ImageView titleIcon;
    //值
    protected TextView tvValue;
    //值右侧小图标
    protected ImageView valueIcon;
    //错误信息显示框
    protected TextView tvErrorView;
    //分割线
    protected View splitLine;
    // 单元对应的布局类型
    protected int style_2;
    // cell 数据对象
    protected MzCell cell;
    // 自定义回调函数
    protected CellViewListen cellViewListen;
    // 所属业务表单id。
    protected String formId;

    // 此字段是否只读
    private boolean readonly;

    /**
     * Positive button of the dialog from showEditWarning; it hands control back to the subclass
     * through continueEditing so editing can go on despite the lock.
     */
    private DialogInterface.OnClickListener dialoglisten = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            continueEditing();
        }
    };


    /**
     * style_2 is set before inflation because getLayoutId reads it to choose the horizontal or
     * vertical layout.
     */
    public MzCellView(Context context, int style_2) {
        super(context);
        setStyle(style_2);
        initContentView(context, null);
    }

    /**
     * On this path style_2 keeps its default of 0, so the horizontal layout is inflated unless a
     * subclass overrides getLayoutId.
     */
    public MzCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContentView(context, attrs);
    }

    public MzCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getType() {
        return getCell().getType();
    }


    private void initContentView(Context context, AttributeSet attrs) {
        //通过AttributeSet判断是否是布局文件里使用的控件
        if (attrs != null) {
            //在xml文件中创建，构建一个临时的 cell。
            cell = new MzCell(getType(), 1, "", "", 0, "");
        }
        // Attaching to this makes the inflated root the first child, which setIsErrorField later
        // recolors.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        this.initView(context);
    }

    public void setIsErrorField(boolean isError) {
        // Child 0 is the root inflated in initContentView; 0x33ff0000 is a translucent red tint
        // and 0xffffffff opaque white.
        View rack = getChildAt(0);
        rack.setBackgroundColor(isError ? 0x33ff0000 : 0xffffffff);
    }

    public static String formatStr(String value, int power) {
        // Null or empty input yields "" without parsing; otherwise the text is turned into a
        // double and formatted with power passed straight to MzFormatUtil.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        double rst = Utils.str2Double(value);
        return MzFormatUtil.doubleToString(rst, power);
    }


    /**
     * 弹框提示用户，是否修改字段
     * <p>
     * 子类通过调用该方法，实现是否可以修改字段。
     * 不用每个子类都实现。
     *
     * @param context
     */
    protected void showEditWarning(Context context) {
        // Only the positive button continues editing; the negative button has no listener, so
        // pressing it just closes the dialog.
        new AlertDialog.Builder(context).setTitle("警告")
                .setMessage("[" + getFieldName()
                        + "] 字段已禁止修改，是否强制修改？请根据填实际情况，谨慎修改。")
                .setPositiveButton("强制修改", dialoglisten)
                .setNegativeButton("关闭", null).show();
    }

    private String getFieldName() {
        return cell.getTitle();
    }

    protected void continueEditing() {

    }

    public void setCell(MzCell cell) {
        this.cell = cell;
        // Applying the state right away keeps the enabled flags, title and hint in step with the
        // newly assigned cell.
        setState(cell.getState());
    }

    private void initHint(MzCell cell) {
        // Subclasses that do not bind tvValue get no hint at all.
        if (tvValue == null) {
            return;
        }
        // An explicit hint always wins; otherwise state 3 shows the not-editable hint, state 2 the
        // read-only hint, and any other state the subclass default from getDefaultHint.
        if (TextUtils.isEmpty(cell.getHint())) {
            if (cell.getState() == 3) {
                tvValue.setHint(R.string.cell_hint_not_edit);
            } else if (cell.getState() == 2) {
                tvValue.setHint(R.string.cell_hint_read_only);
            } else {
                tvValue.setHint(getDefaultHint(cell));
            }
        } else {
            tvValue.setHint(cell.getHint());
        }
    }

    /**
     * Override point; MzDateView returns a date-specific hint here.
     */
    protected int getDefaultHint(MzCell cell) {
        return R.string.cell_hint_default;
    }

    /**
     * 状态发生改变
     */
    public void setState(int state) {
        //只读状态下，统一设置控件为不可用
        if (isReadonly()) {
            // The enabled flags come from isReadonly(), which is true when either the local flag
            // or the cell's own flag is set.
            setEnabled(false);
            // Each widget is null-checked because a subclass layout may not contain it.
            View layout = findViewById(R.id.ll_content_cell_view_layout);
            if (null != layout) {
                layout.setEnabled(false);
            }
            if (null != tvValue) {
                tvValue.setEnabled(false);
            }
            if (null != valueIcon) {
                valueIcon.setEnabled(false);
            }
        } else {
            //非只读状态，重新设置为可用。
            setEnabled(true);
            View layout = findViewById(R.id.ll_content_cell_view_layout);
            if (null != layout) {
                layout.setEnabled(true);
            }
            if (null != tvValue) {
                tvValue.setEnabled(true);
            }
            if (null != valueIcon) {
                valueIcon.setEnabled(true);
            }
        }

        // setTitle writes the same title back into the cell and re-renders it, so required and
        // label changes show up too.
        setTitle(cell.getTitle());
        initHint(cell);
    }

    /**
     * 初始化布局
     */
    public void initView(Context context) {
        // Each lookup returns null when the inflated layout lacks that id, which is why later uses
        // check for null.
        splitLine = findViewById(R.id.v_split_line_cell_view);
        titleIcon = (ImageView) findViewById(R.id.im_title_icon_cell_view);
        valueIcon = (ImageView) findViewById(R.id.im_value_icon_cell_view);
        tvTitle = (TextView) findViewById(R.id.tv_title_cell_view);
        tvValue = (TextView) findViewById(R.id.tv_value_cell_view);
        tvErrorView = (TextView) findViewById(R.id.v_show_error_cell_view);
    }

    protected String getDataKey() {
        if (cell == null) {
            return "";
        }
        return cell.getDataKey();
    }

    public void setValueIcon(int resId) {
        if (valueIcon != null) {
            valueIcon.setImageResource(resId);
        }
    }

    public void setValueIconVisible(int visible) {
        if (valueIcon != null) {
            valueIcon.setVisibility(visible);
        }
    }

    protected int getLayoutId() {
        //水平
        int layoutId = R.layout.view_base_cell_view_layout_h;
        // Only style 2 selects the vertical layout; any other value, including the default 0,
        // keeps the horizontal one.
        if (style_2 == 2) {
            //垂直
            layoutId = R.layout.view_base_cell_view_layout_v;
        }
        return layoutId;
    }

    public void setText(String text) {
        // Unlike most setters here, this one expects tvValue to be bound.
        tvValue.setText(text);
    }

    public void setValue(String value) {
        setText(value);
    }

    /**
     * 设置标题
     */
    public final void setTitle(String title) {
        if (cell != null) {
            // The title is stored first because getShowTitleContent reads it back from the cell.
            cell.setTitle(title);
        }


        String showTitleContent = getShowTitleContent();
        if (tvTitle != null) {
            // Html.fromHtml turns the font tags built below into colored text spans.
            tvTitle.setText(Html.fromHtml(showTitleContent));
        }
    }


    /**
     * 获取 cell title 显示的内容
     */
    protected String getShowTitleContent() {
        String labeText = buildLabeText();
        String showTitleContent;
        // Example: a required cell with label content "New" in color "#ff8800" and title "Name"
        // renders a red "*", two spaces, "New" in orange, one space, then "Name".
        if (cell.isRequired()) {
            showTitleContent = "<font size=\"5\" color=\"red\">" + "*" + "</font>  "
                    + labeText + cell.getTitle();
        } else {
            showTitleContent = labeText + cell.getTitle();
        }
        return showTitleContent;
    }

    /**
     * 生成 label 文本内容
     */
    private String buildLabeText() {
        String labeText = "";

        MzFieldLabel label = cell.getLabel();
        // No label, or a label with empty content, contributes nothing to the title.
        if (label != null && !TextUtils.isEmpty(label.getContent())) {
            labeText = "<font size=\"5\" color=\"" + label.getColor() + "\">"
                    + label.getContent() + "</font> ";
        }
        return labeText;
    }


    public String getTitle() {
        return cell.getTitle();
    }

    public void showError(String msg) {
        if (tvErrorView != null) {
            tvErrorView.setVisibility(View.VISIBLE);
            tvErrorView.setText(msg);
        }
    }

    public void setDataKey(String dataKey) {
        this.cell.setDataKey(dataKey);
    }

    // 配置cell时，需要设置的值
    public void saveData() {

    }

    public void setForm(MzForm form) {

    }

    public String getText() {
        return tvValue == null ? "" : tvValue.getText().toString();
    }

    public void setSplitLineVisiblity(int visibility) {
        if (splitLine != null) {
            splitLine.setVisibility(visibility);
        }
    }

    public void setErrorViewVisiblity(int View) {
        if (tvErrorView != null) {
            tvErrorView.setVisibility(View);
        }
    }

    public void setHint(String content) {
        // The hint is also written into the cell, so a later initHint keeps it instead of falling
        // back to the state-based defaults.
        cell.setHint(content);
        if (tvValue != null) {
            tvValue.setHint(content);
        }
    }

    public void setTitleIcon(int resId) {
        if (titleIcon != null) {
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setImageResource(resId);
        }
    }


    public void editValue() {
    }


    public int getState() {
        return cell.getState();
    }

    public MzCell getCell() {
        return cell;
    }

    public void openListen() {
    }


    public void closeListen() {

    }

    public void setCellViewListen(CellViewListen cellViewListen) {
        this.cellViewListen = cellViewListen;
    }


    /**
     * 关闭控件，隐藏错误信息
     *
     * @return 始终返回true
     */
    public boolean close() {
        // GONE also frees the space of the error row, unlike INVISIBLE.
        setErrorViewVisiblity(GONE);
        return true;
    }

    public void initMenus(List<CellMenu> menus, final OnClickListener onClickListener) {

    }

    /**
     * 控件释放
     */
    public void release() {
    }

    /**
     * 设置控件类型风格（2 垂直布局，其他为水平布局）
     */
    public void setStyle(int style) {
        this.style_2 = style;
    }

    public void getInputFocus() {
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isReadonly() {
        // Readonly when either the flag from setReadonly or the cell's own flag is true; without a
        // cell only the local flag counts.
        MzCell c = getCell();
        //本地变量为true，单元数据对象为true
        return readonly || (c != null && c.isReadonly());
    }

    /**
     * 设置业务表单id
     *
     * @param formId
     */
    public void setFormId(String formId) {
        // Null is stored as "" so readers of formId need no null check.
        this.formId = formId == null ? "" : formId;
    }

    /**
     * 此 cell view，都要到UI线程操作
     */
    public final void runOnUiThread(Runnable action) {
        // Only an Activity context can post the action; with any other context the action is
        // dropped without running.
        Context context = getContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(action);
    }


}
