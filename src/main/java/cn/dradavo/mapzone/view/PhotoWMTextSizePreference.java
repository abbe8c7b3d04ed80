/*
 * Lets the user choose the watermark text size, stored as an int under PHOTOWMTEXTSIZE with -1
 * meaning default. The attribute constructor loads the value once into formTextSize. Binding
 * writes it into the title and previews it by drawing the summary at that size. A click builds a
 * popup of "默认" plus sizes from 10 upward that still fit a list item's height, and picking one
 * persists it and refreshes the row.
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

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

import main.java.com.mz_map_adjunct.Constances;

public class PhotoWMTextSizePreference extends Preference implements Preference.OnPreferenceClickListener {
    private TextView tvShow;
    private View tvTextSize;
    private ViewGroup container;
    /**
     * -1 stands for the default size; the two-argument constructor replaces it with the stored
     * value or 12.
     */
    private int formTextSize = -1;

    public PhotoWMTextSizePreference(Context context) {
        super(context);
    }

    public PhotoWMTextSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(PhotoWMTextSizePreference.this);
        formTextSize = MapzoneConfig.getInstance().getIntValue(Constances.PHOTOWMTEXTSIZE, 12);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        container = (ViewGroup) view;
        tvShow = view.findViewById(android.R.id.summary);
        tvTextSize = view.findViewById(android.R.id.title);
        setTvTextSize(formTextSize);
    }

    private void setTvTextSize(int textSize) {
        String sizeStr;
        if (textSize == -1) {
            sizeStr = new StringBuilder().append("字体大小：").append("默认").toString();
            // An empty summary means no preview text is drawn for the default size.
            setSummary("");
        } else {
            sizeStr = "字体大小：" + textSize;
            // TextView.setTextSize(float) uses sp, the same unit isTextSizeUsable measures in.
            tvShow.setTextSize(textSize);
            // Fixed sample text drawn at the chosen size as a preview.
            setSummary(cn.dradavo.mapzone.constances.Constances.app_name);
        }
        setTitle(sizeStr);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        chooseTextSize(tvTextSize);
        return false;
    }

    /**
     * Converts textSize from sp to pixels, measures only the first character of the test string,
     * and requires 80% of the item height to hold two glyph heights plus paddings and line
     * spacing. Example: a height of 100 leaves 80, and a glyph of 30 with paddings of 8 and 8 and
     * no spacing needs 76, so the size fits.
     */
    private boolean isTextSizeUsable(int height, int textSize, Paint mTextPaint,
                                     float mLineSpacingExtra, int mPaddingTop,
                                     int mPaddingBottom) {
        // height是Item的总高度
        // 由于TextView设置padding属性，故需要扣除上下padding的值
        // 只取高度的0.80
        mTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources()
                        .getDisplayMetrics()));
        Rect bounds = new Rect();
        String testStr = "字体检查";
        mTextPaint.getTextBounds(testStr, 0, 1, bounds);
        return height * 0.8 >= (bounds.height() * 2 + mPaddingTop + mLineSpacingExtra + mPaddingBottom);
    }

    private void chooseTextSize(View clickView) {

        final ArrayList<String> contents = new ArrayList<>();
        contents.add("默认");

        // The cast requires the preference to live in an Activity context; any other context
        // throws ClassCastException.
        int mHeight = Constance.getItemHeight((Activity) getContext());

        // A copy, so setting test sizes does not change tvShow's own paint.
        TextPaint mTextPaint = new TextPaint(tvShow.getPaint());
        float mLineSpacingExtra = 0;
        // getLineSpacingExtra exists only from API 16, so older devices count 0 extra spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mLineSpacingExtra = tvShow.getLineSpacingExtra();
        }
        int mPaddingTop = tvShow.getPaddingTop();
        int mPaddingBottom = tvShow.getPaddingBottom();

        // Tries sizes 10 through 20 and stops at the first that does not fit, so no size above it
        // is offered.
        for (int i = 10; i < 21; i++) {
            if (isTextSizeUsable(mHeight, i, mTextPaint, mLineSpacingExtra, mPaddingTop, mPaddingBottom))
                contents.add(i + "");
            else break;
        }

        DownwardPopupWindow alertDialog = new DownwardPopupWindow(
                getContext(), 5, clickView, contents, null,
                new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                        String item = contents.get(position);
                        // "默认" is not all digits, so it maps to -1; listed sizes parse as ints.
                        if (TextUtils.isDigitsOnly(item)){
                            formTextSize = Integer.valueOf(item);
                        } else {
                            formTextSize = -1;
                        }
                        // Persists first, then setTvTextSize updates the title and preview.
                        MapzoneConfig.getInstance().putInt(Constances.PHOTOWMTEXTSIZE, formTextSize);
                        setTvTextSize(formTextSize);
                    }
                });
        alertDialog.showUpward();
    }
}
