/*
 * Holds a watermark text color as a persisted int, shows it as a hex summary and a small square
 * swatch in the widget frame, and edits it through a ColorPickerDialog. Clicking the row opens the
 * dialog seeded with mValue. onOk then persists the chosen color, updates the summary and swatch,
 * and notifies the change listener. mValue is the committed color, while mcolor, set through
 * setColor, overrides only the swatch until a dialog confirms a color. Static helpers convert
 * between color ints and hex text.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;

// 保存一个长期有效的拍照水印字体颜色
public class PhotoWMColorPickerPreference extends Preference implements
        ColorPickerDialog.OnColorPickerListener, Preference.OnPreferenceClickListener {
    /**
     * Non-null only while a picker is open; onOk and onCancel clear it, and onSaveInstanceState
     * checks it.
     */
    ColorPickerDialog mDialog;
    private Context context;
    private int mValue = Color.BLACK;
    /**
     * The last bound row view, kept so setPreviewColor can redraw the swatch after onOk.
     */
    private View mView;
    private float mDensity = 0;
    /**
     * Preview-only override where zero means none, so the color int 0 cannot act as an override.
     */
    private int mcolor = 0;

    public PhotoWMColorPickerPreference(Context context) {
        this(context, null, 0);
    }

    public PhotoWMColorPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoWMColorPickerPreference(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as a color, falling back to black.
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // Routes the initial value through onOk with a null dialog, so it is persisted, shown and
        // reported, and any mcolor override is kept.
        onOk(mDialog, restore ? getPersistedInt(mValue) : (Integer) defaultValue);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        mDensity = getContext().getResources().getDisplayMetrics().density;
        setOnPreferenceClickListener(this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mView = view;
        setPreviewColor();
    }

    @Override
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
        super.setOnPreferenceChangeListener(onPreferenceChangeListener);
        // Persisted values can only be read once the preference is attached to a manager.
        if (getPreferenceManager() == null)
            return;
        int persistInt = getPersistedInt(Color.BLACK);
        // Black is also the fallback, so a stored black cannot be told apart from nothing stored
        // and is not pushed to the listener here.
        if (persistInt == Color.BLACK) {
            return;
        }
        mValue = persistInt;
        OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
        if (listener != null) {
            // Pushes the stored color to the new listener at once, so its owner sees the current
            // color without waiting for a change.
            listener.onPreferenceChange(this, mValue);
        }
    }

    private void setPreviewColor() {
        if (mView == null)
            return;
        LinearLayout widget = (LinearLayout) mView
                .findViewById(android.R.id.widget_frame);
        if (widget == null)
            return;
        widget.setVisibility(View.VISIBLE);
        // Removes the previous swatch so that rebinding or recoloring does not stack images.
        if (widget.getChildCount() > 0) {
            widget.removeAllViews();
        }
        ImageView iView = new ImageView(getContext());
        iView.setImageBitmap(getPreviewBitmap());
        widget.addView(iView);
    }

    public void setColor(int color) {
        mcolor = color;
    }

    private Bitmap getPreviewBitmap() {
        // Side of 32 dp in pixels; at density 2 that is 64 px.
        int d = (int) (mDensity * 32);
        int color = mValue;
        if (mcolor != 0){
            color = mcolor;
        }
        Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        int w = bm.getWidth();
        int h = bm.getHeight();
        int c;
        for (int i = 0; i < w; i++) {
            // j starts at i and each pixel is mirrored to (j, i), so one triangular pass fills the
            // whole square. The outer two pixels on every edge are gray, which for w = 64 means
            // indices 0, 1, 62 and 63.
            for (int j = i; j < h; j++) {
                c = color;
                if (i <= 1 || j <= 1 || i >= w - 2 || j >= h - 2)
                    c = Color.GRAY;
                bm.setPixel(i, j, c);
                if (i != j) {
                    bm.setPixel(j, i, c);
                }
            }
        }
        return bm;
    }

    @Override
    public void onCancel(ColorPickerDialog dialog) {
        //取消
        mDialog = null;
    }

    @Override
    public void onOk(ColorPickerDialog dialog, int color) {
        mDialog = null;
        if (isPersistent()) {
            persistInt(color);
        }
        mValue = color;
        // Only a confirmed dialog drops the override; the null-dialog call from onSetInitialValue
        // leaves it in place.
        if (dialog != null) {
            mcolor = 0;
        }
        // toHexString does not pad, so opaque black shows #ff000000, but an alpha below 0x10 gives
        // fewer digits.
        setSummary("#" + Integer.toHexString(mValue));
        setPreviewColor();

        // A NullPointerException from the listener is printed rather than propagated, after the
        // color has already been stored.
        try{
            OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
            if (listener != null) {
                listener.onPreferenceChange(this, mValue);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The dialog always starts from mValue, not from the mcolor override.
        showDialog(null);
        return false;
    }

    protected void showDialog(Bundle state) {
        mDialog = new ColorPickerDialog(context, mValue,
                null, context.getString(R.string.confirm), context.getString(R.string.btn_cancel),this);
        mDialog.show();
    }

    /**
     * Each channel is padded to two hex digits, so Color.BLUE gives #ff0000ff.
     */
    public static String convertToARGB(int color) {
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        if (alpha.length() == 1) {
            alpha = "0" + alpha;
        }
        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }
        return new StringBuilder("#").append(alpha).append(red).append(green).append(blue).toString();
    }

    /**
     * Same padding as convertToARGB but without the leading #, so Color.BLUE gives ff0000ff.
     */
    public static String convertToAlphyRGB(int color) {
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        if (alpha.length() == 1) {
            alpha = "0" + alpha;
        }
        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }
        return new StringBuilder().append(alpha).append(red).append(green).append(blue).toString();
    }

    /**
     * Drops the alpha channel, so Color.BLUE gives #0000ff.
     */
    public static String convertToRGB(int color) {
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }
        return new StringBuilder("#").append(red).append(green).append(blue).toString();
    }

    /**
     * Accepts text with or without a leading #; Color.parseColor throws IllegalArgumentException
     * on text it cannot parse, and a null argument throws NullPointerException at startsWith.
     */
    public static int convertToColorInt(String argb) throws IllegalArgumentException {

        if (!argb.startsWith("#")) {
            argb = "#" + argb;
        }
        return Color.parseColor(argb);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // State is wrapped only while a dialog is open and not yet answered. Restoring such state
        // reopens the picker.
        if (mDialog == null) return superState;
        return new SavedState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // showDialog does not read its argument and reopens the picker from mValue, so the dialog
        // is rebuilt rather than restored from the bundle.
        showDialog(myState.dialogBundle);
    }

    /**
     * Marker state meaning a dialog was open; the bundle is written and read in the same order
     * after the base state.
     */
    private static class SavedState extends BaseSavedState {
        Bundle dialogBundle;

        public SavedState(Parcel source) {
            super(source);
            dialogBundle = source.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBundle(dialogBundle);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Creator that Android uses to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }
        };


    }

    /**
     * Replaces the in-memory value without persisting it and opens the picker seeded with it;
     * nothing is stored unless the dialog is confirmed.
     */
    public void setmValue(int color){
        this.mValue = color;
        showDialog(null);
    }
}
