/*
 * Numeric keypad panel that builds the value key by key in the base class's input cache, mirrors
 * it into an EditText whose soft keyboard is suppressed, and normalises each entry through
 * correctInput. The decimal point works only for TYPE_DOUBLE. save trims a trailing point before
 * the base save, and next saves before advancing.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.R;

import java.lang.reflect.Method;

public class NumberPanelFragment extends BasePanelFragment {
	private EditText tvInput;
	public static final int TYPE_DOUBLE = 1;
	public static final int TYPE_INTEGER = 2;
	private int numberType = TYPE_INTEGER;
	/**
	 * True until the first character key, which replaces the initial value instead of appending to
	 * it.
	 */
	private boolean isFirst = true;

	@Override
	public void next() {
		// When isNext is already set, the base next runs without saving here; otherwise the panel
		// saves first and advances only if that succeeds.
		if (isNext) {
			super.next();
		} else {
			isNext = true;
			if (save()) {
				isNext = false;
				super.next();
			}
		}
	}

	// 1.判断输入首位是否为"-"若是则去掉
	// 2.判断输入的首位是否为"."如果是，则首位补"0"
	// 3.判断输入的字符串前边是否加了"0"填充，若是则取除开"0"的其余部分
	private String correctInput(String input) {
		// Example: "-007" loses its sign to "007", its leading zeros to "7", and gets the sign
		// back as "-7"; ".5" becomes "0.5"; "00.5" stops at "0.5"; a lone "0" stays.
		String result = input;
		// 1.判断输入首位是否为"-"若是则去掉
		if (result.startsWith("-")) {
			result = result.substring(1);
		}
		// 2.判断输入的首位是否为"."如果是，则首位补"0"
		if (result.startsWith(".")) {
			result = "0" + result;
		}
		// 3.判断输入的字符串前边是否加了"0"填充，若是则取除开"0"的其余部分
		while (result.startsWith("0") && result.length() > 1
				&& !result.startsWith("0.")) {
			result = result.substring(1);
		}
		// 再给输入的数字添加负值
		if (input.startsWith("-")) {
			result = "-" + result;
		}
		return result;
	}

	/**
	 * Example: "12" becomes "-12", "-12" becomes "12", and an empty value becomes "-".
	 */
	private void posiNega(String inputValue) {
		String resultValue;
		if (inputValue.startsWith("-")) {
			resultValue = inputValue.substring(1);
		} else {
			resultValue = "-" + inputValue;
		}
		setInputCache(resultValue);
	}

	@Override
	public void onCreateView(ViewGroup viewGroup) {
		setContentView(R.layout.panel_layout_number_fragment);
		initView();
	}

	private void initView() {
		tvInput = (EditText) contentView
				.findViewById(R.id.tv_input_view_number_panel);
		hideSystemSofeKeyboard(getContext(), tvInput);
		setCommitVisible(View.VISIBLE);
		setInputCache(inputCache);
		// Written again unconditionally, so the view shows the initial value even when
		// setInputCache rejects it.
		tvInput.setText(inputCache);
		tvInput.setSelection(inputCache.length());
		initNumView();
		tvInput.requestFocus();
	}

	public static void hideSystemSofeKeyboard(Context context, EditText editText) {
		// On API 11 and above, focus no longer opens the keyboard, set through reflection with
		// failures only printed; older versions clear the input type. Either way a keyboard
		// already open for the window is hidden.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;

				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			editText.setInputType(InputType.TYPE_NULL);
		}
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public boolean setInputCache(String inputValue) {
		boolean result = super.setInputCache(inputValue);
		// The EditText follows only values the base class accepts, with the cursor moved to the
		// end.
		if (result) {
			tvInput.setText(inputValue);
			tvInput.setSelection(inputValue.length());
		}
		return result;
	}

	@Override
	public boolean save() {
		String text = getInputCache();
		// Example: "12." is saved as "12".
		if (text.endsWith(".")) {
			setInputCache(text.substring(0, text.length() - 1));
			return super.save();
		}
		return super.save();
	}

	private View.OnClickListener viewListen = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			vibrate();
			String text = getInputCache();
			int viewId = view.getId();
			if (viewId == R.id.edit_sure) {
				commit();
			} else if (viewId == R.id.btn_number_next) {
				next();
			} else if (viewId == R.id.posi_nega) {
				posiNega(text);
			} else if (viewId == R.id.backspace) {
				if (!text.isEmpty()) {
					setInputCache(text.substring(0, text.length() - 1));
				}
			} else {// 数字
				String input = ((Button) view).getText().toString();
				if (input.equals(".")) {
					// A second point is ignored; other keys, including double zero, are appended
					// and then normalised.
					if (text.contains(input)) {
						return;
					}
				}
				if (isFirst) {
					isFirst = false;
					text = "";
				}

				text += input;
				String t = correctInput(text);
				setInputCache(t);
			}
		}
	};

	public void setNumberType(int numberType) {
		this.numberType = numberType;
	}

	public void initNumView() {
		int[] ids = new int[] {
			R.id.num0, R.id.num1, R.id.num2, R.id.num3,
			R.id.num4, R.id.num5, R.id.num6, R.id.num7,
			R.id.num8, R.id.num9, R.id.double_zero, R.id.backspace,
			R.id.edit_sure, R.id.btn_number_next, R.id.posi_nega
		};
		findViewAndSetListen(contentView, ids, viewListen);
		initNext();
		TextView tv_point = (TextView) contentView.findViewById(R.id.point);
		// Integer panels give the point key a background but no listener, so presses do nothing.
		if (isDouble()) {
			tv_point.setOnClickListener(viewListen);
		} else {
			tv_point.setBackgroundResource(R.drawable.shape_panel_button_selector);
		}
		setClearVisible(View.VISIBLE);
		// Runs after initView made the commit button visible, so it ends up hidden.
		setCommitVisible(View.GONE);
	}

	private boolean isDouble() {
		return numberType == TYPE_DOUBLE;
	}

	private void initNext() {
		// Next is disabled when the listener reports this field as the last input.
		if (panelListen != null && panelListen.isLastInput()) {
			TextView textView = (TextView) contentView
					.findViewById(R.id.btn_number_next);
			textView.setFocusable(false);
			textView.setEnabled(false);
		}
	}

	@Override
	protected void clear() {
		setInputCache("");
	}

	@Override
	public boolean saveAndClose() {
		// Closes even when save fails.
		this.save();
		return super.close();
	}

}
