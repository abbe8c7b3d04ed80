package com.zallabex.zmnmodule.utils.more;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * <pre>
 *     desc   : 业务类绘制工具
 * </pre>
 */
public class BusinessDrawableUtils {

    /**
     * 获取普通背景选择器
     *
     * @param normalColor  普通颜色
     * @param pressedColor 按下颜色
     * @return 选择器
     */
    public static Drawable creatSelector(String normalColor, String pressedColor) {
        // States are matched in the order added. Both entries require state_enabled, so a disabled
        // view gets no drawable from this selector.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, getCircleDrawable(normalColor));
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, getCircleDrawable(pressedColor));
        return sld;
    }

    /**
     * 获取普通背景
     *
     * @param normalColor 普通颜色
     * @return 背景
     */
    public static Drawable creatNormalDrawable(String normalColor) {
        StateListDrawable sld = new StateListDrawable();
        // An empty state set matches every state, so the drawable shows whether or not the
        // view is enabled.
        sld.addState(new int[]{}, getCircleDrawable(normalColor));
        return sld;
    }

    /**
     * 获取drawable背景
     *
     * @param normalColor 颜色
     * @return 圆形背景，颜色解析失败时可能未完成设置
     */
    private static GradientDrawable getCircleDrawable(String normalColor) {
        GradientDrawable shap = null;
        try {

            // The shape is created before the color is parsed. A bad or null color string
            // therefore still returns an oval, just without a fill.
            shap = new GradientDrawable();
            shap.setShape(GradientDrawable.OVAL);// 填充类型
            shap.setUseLevel(false);// 设置使用等级，为true时，等级判断决定了形状的剪裁情况
            shap.setColor(Color.parseColor(normalColor));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return shap;
    }
}
