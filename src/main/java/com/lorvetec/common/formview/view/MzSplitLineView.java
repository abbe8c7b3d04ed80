/*
 * Renders a divider cell: one title text view whose height, text and background come from the
 * cell, while the value, hint, error, icon and data-key methods do nothing or return empty
 * strings. setCell resolves a height in dp, converts it to pixels with the screen density, then
 * applies the title and background colour.
 */
package com.lorvetec.common.formview.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.MzCell;

/**
 *
 * 类描述: 分隔线布局
 *
 */
public class MzSplitLineView  extends MzCellView {

    public MzSplitLineView(Context context) {
        // Fill style is fixed at 1 here instead of coming from the caller, and the title text is
        // forced to black.
        super(context,1);
        tvTitle.setTextColor(Color.BLACK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_split_line_cell_view_layout;
    }

    @Override
    public void setCell(MzCell cell) {
        // 获取标题
        String title = cell.getTitle();
        // 获取高度
        int height = cell.getHeight();
        // Heights of zero or less count as unset and fall back to 8 dp with no title or 32 dp with
        // one.
        if(height > 0){
            // 已配置高度
        }else{
            // 未配置高度
            if(TextUtils.isEmpty(title)){
                // 没有标题
                height = 8;
            }else{
                // 有标题
                height = 32;
            }
        }
        float density = getResources().getDisplayMetrics().density;// 屏幕密度
        ViewGroup.LayoutParams layoutParams = tvTitle.getLayoutParams();

        // 设置高度
        layoutParams.height = (int) (height * density);
        tvTitle.setLayoutParams(layoutParams);
        // 设置标题
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }else{
            // Setting an empty string, not skipping the call, clears any text the view already
            // showed.
            tvTitle.setText("");
        }

        // 获取背景颜色
        int bgColor = cell.getBgColor();
        // A colour of 0 (fully transparent) counts as unset, so it falls back to the divider
        // colour resource and cannot be chosen on purpose.
        if(bgColor != 0){
            // 已配置背景颜色
            tvTitle.setBackgroundColor(bgColor);
        }else{
            // 未配置背景颜色
            tvTitle.setBackgroundColor(getResources().getColor(R.color.form_split_line_color));
        }
    }

    @Override
    protected String getShowTitleContent() {
        return "";
    }

    @Override
    public void showError(String message) {
        // 分割线没有错误提示
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void setValueIcon(int resId) {

    }

    @Override
    public void setTitleIcon(int resId) {

    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public void setErrorViewVisiblity(int visiblity) {
        // 不需要设置错误信息
    }

    @Override
    public void setSplitLineVisiblity(int visiblity) {

    }

    @Override
    public void setText(String text) {
        // 分割线不需要设置值
    }

    @Override
    public void setHint(String text) {
        // 分割线不需要设提示
    }

    @Override
    public void setDataKey(String dataKey) {
        // 分割线不需要设置数据key
    }
}
