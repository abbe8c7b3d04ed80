/*
 * Preference for choosing the form text size: "默认" plus sizes from 10 up to 20 that fit within a
 * list item's height. The two-argument constructor reads the stored size (-1 meaning default) and
 * registers itself for clicks; binding applies that size to UniFormView and UniListView defaults
 * and to the row's title and summary. A click builds the option list by measuring text with the
 * summary's paint, opens a DownwardPopupWindow upward, and a pick is saved to MapzoneConfig and
 * applied at once.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.preference.Preference;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradavo.mapzone.constances.Constances;

import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.widget.listview.UniListView;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 字体大小设置控件
 */

public class TextSizeSetPreference extends Preference implements Preference.OnPreferenceClickListener {

    private ViewGroup container;
    private TextView tvShow;
    private View tvTextSize;
    /**
     * -1 stands for the default size; the one-argument constructor leaves it at -1 and registers
     * no click listener.
     */
    private int formTextSize = -1;

    public TextSizeSetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnPreferenceClickListener(this);
        formTextSize = MapzoneConfig.getInstance().getIntValue(Constance.FORM_TEXT_SIZE, -1);
    }

    public TextSizeSetPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        container = (ViewGroup) view;
        tvShow = (TextView) view.findViewById(android.R.id.summary);
        tvTextSize = view.findViewById(android.R.id.title);
        // Re-applies the stored size every time the row is bound, which also sets the shared form
        // and list defaults.
        setTvTextSize(formTextSize);
    }

    /**
     * @method_description: 设置字体大小
     */
    private void setTvTextSize(int formTextSize) {

        String strTitleName = "";
        // Default resets the form and list formats and clears the summary, so no preview text is
        // shown.
        if (formTextSize == -1) {
            strTitleName = "字体大小：" + "默认";
            this.setSummary("");
            UniFormView.setDefaultValueFormatSize(-1);
            UniFormView.setDefaultLabekFormatSize(-1);
            UniListView.clearWidgetDefaultFormat();
        } else {
            strTitleName = "字体大小：" + formTextSize;
            // Previews the size on the summary text; this relies on onBindView having set tvShow
            // first.
            tvShow.setTextSize(formTextSize);
            this.setSummary(Constances.app_name);
            UniFormView.setDefaultLabekFormatSize(formTextSize);
            UniFormView.setDefaultValueFormatSize(formTextSize);
            UniListView.setDefaultValueFormatSize(formTextSize);
        }

        this.setTitle(strTitleName);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        chooseTextSize(tvTextSize);
        return false;
    }

    /**
     * @param_type1:int            itemHeight:顶部字体大小控件高度，
     * @param_type2:int            textSize:需要设置字体大小
     * @param_type3:Paint          paint:该控件已有Paint
     * @param_type4:float          lineSpacingExtra:该控件行间距
     * @param_type5:int            paddingTop:该控件设置距离上边距
     * @param_type6:int            paddingBottom:该控件设置距离下边距
     * @return 返回值 : boolean
     * @method_description: 判断设置字体大小后，控件高度剩余空间是否够用
     */
    private boolean isTextSizeUsable(int itemHeight, int textSize, Paint paint, float lineSpacingExtra, int paddingTop, int paddingBottom) {

        // Converts the sp size to pixels with the display metrics so it can be compared with the
        // item height in pixels.
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getContext().getResources().getDisplayMetrics());
        paint.setTextSize(fontSize);
        Rect rect = new Rect();
        // Only the first character of the sample string is measured, giving the height of one
        // glyph.
        paint.getTextBounds("字体检查", 0, 1, rect);

        // Uses 80% of the item height. For example, a 100 px item allows 80 px; a 30 px glyph with
        // 8 px padding above and below and no extra spacing needs 76 px, so it fits.
        double enableSpace = itemHeight * 0.8;
        float neededSpace = rect.height() * 2 + paddingTop + lineSpacingExtra + paddingBottom;
        return enableSpace >= neededSpace;
    }

    private void chooseTextSize(View anchor) {

        final ArrayList<String> contents = new ArrayList<>();
        contents.add("默认");
        int itemHeight = Constance.getItemHeight((Activity) getContext());

        // Copied so that setting sizes during the check leaves the summary's own paint unchanged.
        TextPaint paint = new TextPaint(tvShow.getPaint());
        float lineSpacingExtra = 0;
        int sdkVersion = Build.VERSION.SDK_INT;
        // getLineSpacingExtra needs API 16; on older versions the extra spacing counts as 0.
        if (sdkVersion >= 16) {
            lineSpacingExtra = tvShow.getLineSpacingExtra();
        }

        int paddingTop = tvShow.getPaddingTop();
        int paddingBottom = tvShow.getPaddingBottom();

        // Tries sizes 10 to 20 in ascending order and stops at the first one that fails, so the
        // list never skips a size.
        for (int i = 10; i < 21; i++) {
            if (!isTextSizeUsable(itemHeight, i, paint, lineSpacingExtra, paddingTop, paddingBottom)) {
                break;
            }
            contents.add(i + "");
        }

        DownwardPopupWindow popupWindow = new DownwardPopupWindow(getContext(), 5, anchor, contents, null, new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                String choice = contents.get(position);
                // "默认" is not all digits and maps to -1; any other entry parses to its size.
                formTextSize = TextUtils.isDigitsOnly(choice) ? Integer.valueOf(choice) : -1;
                MapzoneConfig.getInstance().putInt(Constance.FORM_TEXT_SIZE, formTextSize);
                setTvTextSize(formTextSize);
            }
        });

        popupWindow.showUpward();
    }
}
