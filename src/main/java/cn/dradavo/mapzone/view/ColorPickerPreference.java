/*
 * Provides a settings entry that stores a color as a persisted int, shows it as a small bordered
 * swatch in the row's widget frame with a hex summary, and opens a ColorPickerDialog when clicked.
 * A chosen color goes through onOk, which persists it, updates mValue, refreshes the summary and
 * swatch, and passes the value to the change listener; the initial-value path uses onOk too.
 * mDialog marks an open, unanswered dialog and decides whether instance state is saved. mcolor is
 * an optional swatch color that overrides mValue until a dialog answer clears it. Static helpers
 * convert between color ints and hex strings.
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

/*
 * Class for the color picker dialog preference
 */

public class ColorPickerPreference extends Preference implements
		Preference.OnPreferenceClickListener,
		ColorPickerDialog.OnColorPickerListener {
	private int mValue = Color.BLACK;

	/**
	 * Screen density, read in init, scales the 32 dp swatch to pixels.
	 */
	private float mDensity = 0;

	private Context context;

	private View mView;

	ColorPickerDialog mDialog;

	public ColorPickerPreference(Context context) {
		this(context, null);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as a color, falling back to black when it is unset.
		return a.getColor(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// The persisted value falls back to the current mValue. Passing it through onOk persists
		// it, sets the summary and preview, and notifies the listener. A null mDialog leaves mcolor
		// as it is.
		mValue = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
		onOk(mDialog, mValue);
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

		setPreviewColor();// 设置颜色
	}

	@Override
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {

		super.setOnPreferenceChangeListener(onPreferenceChangeListener);
		if (getPreferenceManager() == null)
			return;

		// Attaching a listener replays the persisted color to it at once. Black is also the
		// not-found default, so a stored black cannot be told apart from no value and fires
		// nothing; without a PreferenceManager nothing can be read.
		int value = getPersistedInt(Color.BLACK);
		if (value == Color.BLACK)
			return;

		mValue = value;
		OnPreferenceChangeListener mOnloading = getOnPreferenceChangeListener();
		if (mOnloading != null) {
			mOnloading.onPreferenceChange(this, mValue);
		}
	}

	private void setPreviewColor() {
		if (mView == null)
			return;
		// Returns quietly until onBindView has supplied a row view with a widget_frame. Old
		// children are removed so that repeated binds show only one swatch.
		LinearLayout layout = (LinearLayout) mView.findViewById(android.R.id.widget_frame);
		if (layout == null)
			return;

		layout.setVisibility(View.VISIBLE);

		if (layout.getChildCount() > 0) {
			layout.removeAllViews();
		}

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(getPreviewBitmap());

		layout.addView(iv);

	}

	/**
	 * 设置颜色
	 */
	public void setColor(int color) {
		// Only stores the override; the swatch changes on the next setPreviewColor, such as a
		// rebind or onOk.
		this.mcolor = color;
	}

	/**
	 * Zero means no override, so fully transparent black cannot serve as an override color.
	 */
	private int mcolor = 0;

	private Bitmap getPreviewBitmap() {
		// Density 2 gives a 64 by 64 pixel bitmap.
		int width = (int) (32 * mDensity);
		int height = width;

		int color = mValue;
		if (mcolor != 0){
			color = mcolor;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// j starts at i, so only the lower triangle is visited and each pixel is mirrored across
		// the diagonal; this covers the whole square because width equals height. Indices 0, 1, w
		// - 2 and w - 1 on either axis fail the test and get the gray border.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// 内部填充颜色，边缘两像素为灰色边框
		for (int i = 0; i < w; i++) {
			for (int j = i; j < h; j++) {
				int colorPixels;
				if (i > 1 && j > 1 && i < w - 2 && j < h -2) {
					colorPixels = color;
				} else {
					colorPixels = Color.GRAY;
				}
				bitmap.setPixel(i, j, colorPixels);
				if (i != j) {
					bitmap.setPixel(j, i, colorPixels);
				}
			}
		}
		return bitmap;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false lets the rest of the Preference click handling run after the dialog
		// opens.
		showDialog(null);
		return false;
	}
	/**
	 * The state bundle is not read here. The dialog always opens on mValue, with confirm and
	 * cancel labels from resources, and reports back to this object.
	 */
	protected void showDialog(Bundle state) {
		mDialog = new ColorPickerDialog(context, mValue , null,
				context.getString(R.string.confirm), context.getString(R.string.btn_cancel), this);

		mDialog.show();
	}

	// 转换为ARGB 16进制编码
	public static String convertToARGB(int color) {
		// Each channel is padded to two lowercase hex digits: 0x800A0B0C becomes "#800a0b0c".
		// Adding the char '0' to a String concatenates; it does not add char codes.
		String a = Integer.toHexString(android.graphics.Color.alpha(color)) ,
				r = Integer.toHexString(android.graphics.Color.red(color)) ,
				g = Integer.toHexString(android.graphics.Color.green(color)),
				b = Integer.toHexString(android.graphics.Color.blue(color)),
				s = "#";

		s += a.length() == 1? '0' + a : a;
		s +=  r.length() == 1? '0' + r : r;
		s +=  g.length() == 1? '0' + g : g;
		s +=  b.length() == 1? '0' + b : b;
		return s;
	}
	// 转换为ARGB 16进制编码 不加#号
	public static String convertToAlphyRGB(int color) {
		// Same padding as convertToARGB, without the leading '#': 0x800A0B0C gives "800a0b0c".
		String a = Integer.toHexString(android.graphics.Color.alpha(color)) ,
				r = Integer.toHexString(android.graphics.Color.red(color)) ,
				g = Integer.toHexString(android.graphics.Color.green(color)),
				b = Integer.toHexString(android.graphics.Color.blue(color)),
				s = "";

		s += a.length() == 1? '0' + a : a;
		s +=  r.length() == 1? '0' + r : r;
		s +=  g.length() == 1? '0' + g : g;
		s +=  b.length() == 1? '0' + b : b;
		return s;
	}

	//转换为RGB 16进制编码
	public static String convertToRGB(int color) {
		// Alpha is dropped: 0x800A0B0C gives "#0a0b0c".
		String  r = Integer.toHexString(android.graphics.Color.red(color)) ,
				g = Integer.toHexString(android.graphics.Color.green(color)),
				b = Integer.toHexString(android.graphics.Color.blue(color)),
				s = "#";

		s +=  r.length() == 1? '0' + r : r;
		s +=  g.length() == 1? '0' + g : g;
		s +=  b.length() == 1? '0' + b : b;
		return s;
	}

	public static int convertToColorInt(String argb) throws IllegalArgumentException {
		// A missing '#' is added so that output from convertToAlphyRGB parses. Color.parseColor
		// throws IllegalArgumentException for text it cannot read, and a null argument fails on
		// startsWith.
		if (!argb.startsWith("#")) {
			argb = "#" + argb;
		}
		return android.graphics.Color.parseColor(argb);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// A SavedState is only produced while the dialog is open and not yet answered. Restoring it
		// reopens the picker.
		if (mDialog == null) {
			return superState;
		}

		// dialogBundle is left null; onRestoreInstanceState still reopens the dialog with it.
		final SavedState state = new SavedState(superState);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state != null && state instanceof SavedState) {
			SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());

			showDialog(myState.dialogBundle);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public void onOk(ColorPickerDialog dialog, int color) {

		// Persisting is skipped for non-persistent preferences, but mValue, the summary, the
		// swatch and the listener are still updated.
		if (isPersistent()){
			persistInt(color);
		}
		mValue = color;
		// A real dialog answer drops the setColor override, so the swatch shows the chosen color.
		if (dialog != null) {
			mcolor = 0;
		}
		mDialog = null;
		// toHexString drops leading zeros, unlike convertToARGB: 0x0000FF00 shows as "#ff00".
		setSummary("#" + Integer.toHexString(mValue));

		setPreviewColor();// 设置颜色

		try {
			// 获取当前Preference的onPreferenceChangeListener
			OnPreferenceChangeListener mOnloading = getOnPreferenceChangeListener();
			if(mOnloading != null){
				mOnloading.onPreferenceChange(this, mValue);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(ColorPickerDialog dialog) {
		mDialog = null;
	}

	/**
	 * Parcelable wrapper that marks an open dialog. The framework rebuilds it through CREATOR,
	 * reading the superclass state first and then the bundle, in the same order writeToParcel
	 * wrote them.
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

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

		};
	}

	/**
	 * Sets the color without persisting it or notifying the listener, and opens the picker on it
	 * at once; persisting happens only if onOk is called later.
	 */
	public void setmValue(int mValue) {
		this.mValue = mValue;
		showDialog(null);
	}
}
