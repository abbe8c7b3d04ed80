/*
 * A white ScrollView that holds one UniFormView filling its width. All constructors chain to the
 * three-argument one, which works out the margin and then builds the form view. The background is
 * a grey stroked CellStateDrawable that uses the form view's stroke width. Each size change sets
 * this view's own margins and padding from that width and from the margin.
 */
package com.draderio.mapzone.mzform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.draderio.mapzone.utils.Constance;

/**
 * 可滚动的表单视图
 * 
 */
public class ScrollFormView extends ScrollView {

  /**
   * 具体显示表单的视图控件
   */
  private UniFormView formView;
  /**
   * 视图间隙
   */
  private int margin;

  public ScrollFormView(Context context) {
    this(context, null);
  }

  public ScrollFormView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrollFormView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initData(context);
    initFormView(context);
  }

  private void initData(Context context) {
    setBackgroundColor(Color.WHITE);
    // The context must be an Activity, because of the cast. The margin is one twelfth of the item
    // height; for example, an item height of 96 px gives 8 px.
    margin = Constance.getItemHeight((Activity) context) / 12;
  }

  private void initFormView(Context context) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    formView = new UniFormView(context);
    formView.setScrollFormView(this);

    // 表格背景色
    int lineWidthColor = 0xFFADADAD;
    setBackgroundDrawable(new CellStateDrawable(lineWidthColor, 0x00000000, formView.bgStrokeWidth, 0.0f));

    // 右侧外边距设为边框宽度两倍的负值
    params.rightMargin = -(int) (formView.bgStrokeWidth * 2);
    addView(formView, params);
  }

  public UniFormView getFormView() {
    return formView;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    ViewGroup.LayoutParams params = (MarginLayoutParams) getLayoutParams();
    // 设置外边距和内边距
    int padding = (int) formView.bgStrokeWidth;
    ((MarginLayoutParams) params).setMargins(margin, margin, margin, 0);
    setPadding(padding, padding, padding, 0);
    super.onSizeChanged(w, h, oldw, oldh);
  }
}
