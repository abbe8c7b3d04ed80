/*
 * Runs an on-screen keypad panel that edits the text of a given TextView. The constructor keeps
 * that TextView's trimmed text as the old value, and setContentView inflates the keypad into the
 * base panel and wires its keys to one shared click listener. That listener reads the EditText,
 * applies the key's edit under the length, sign and point rules, writes the result back to the
 * TextView and reports it to the PanelListener. So listeners hear after most key presses, not only
 * when the panel closes, and onDestroy_try reports once more.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.math.BigDecimal;

public class Uni_NumberFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel {
	private PanelListener panelListener;

	private Context context;
	/**
	 * Maximum character count; digit keys in numerical mode don't count '.' or '-', while string
	 * mode counts every character.
	 */
	private int length = 32;
	private boolean isNumerical = false;
	private boolean isSignAllowed = true;
	private boolean isPointAllowed = true;
	private boolean isAppendAllowed = true;
	private int decimalDigits = -1;
	private TextView tvShow;
	private TextView title_tv;
	private String titleValue;
	private EditText newView;
	private String oldValue;
	private String newValueStr;
	/**
	 * Stays true until a digit is appended in numerical mode, or accepted in string mode; while it
	 * is true and the field still holds the old value, the first digit replaces that value instead
	 * of extending it.
	 */
	private boolean isFirstLetter = true;
	/**
	 * Set by the confirm and close buttons and passed as closeType to the four-argument listener
	 * callback.
	 */
	private boolean closeByButton;

	@Override
	public void onResume_try() {
		if (panelListener != null) {
			// Lets the owner react once the panel is visible, for example to read or adjust it.
			panelListener.afterShowPanelListener(this);
		}
	}

	public Uni_NumberFragment(Context con, String titleValue, TextView tvShow, boolean isPointAllowed) {
		super(con);
		this.context = con;
		this.titleValue = titleValue;
		this.tvShow = tvShow;
		// Trimmed here, and closePanelListener compares against it to decide whether the value
		// changed.
		this.oldValue = tvShow.getText().toString().trim();
		this.newValueStr = oldValue;
		this.isPointAllowed = isPointAllowed;
	}

	@Override
	protected void setContentView(View view) {
		if (view == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		parentView = view;
		LinearLayout lll = (LinearLayout) view.findViewById(R.id.uni_panel_common_content);
		// Inflated with attachToRoot false and then added, so initNumView can find the keypad
		// views right after.
		lll.addView(LayoutInflater.from(context).inflate(R.layout.number_panel_layout, lll, false));
		initNumView();
	}

	public void initNumView() {
		this.title_tv = (TextView) parentView.findViewById(R.id.uni_common_title_tv);
		this.newView = (EditText) parentView.findViewById(R.id.new_word_value);
		this.newView.setMaxLines(2);
		title_tv.setText(this.titleValue);
		// An empty old value leaves the field as the layout defines it.
		if (!this.oldValue.isEmpty()) {
			newView.setText(oldValue);
		}
		// The confirm row is hidden, so closing goes through ll_btn_common_clear, which also
		// commits the normalized value to the field.
		parentView.findViewById(R.id.ll_btn_common_sure).setVisibility(View.GONE);
		ImageView img = (ImageView) parentView.findViewById(R.id.btn_common_clear);
		img.setImageResource(R.drawable.panelcancel);
		parentView.findViewById(R.id.ll_btn_common_clear).setOnClickListener(onClickListener);

		((Button) parentView.findViewById(R.id.num0)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num1)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num2)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num3)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num4)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num5)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num6)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num7)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num8)).setOnClickListener(onClickListener);
		((Button) parentView.findViewById(R.id.num9)).setOnClickListener(onClickListener);
		// 00
		((Button) parentView.findViewById(R.id.double_zero)).setOnClickListener(onClickListener);
		Button point = (Button) parentView.findViewById(R.id.point);
		point.setOnClickListener(onClickListener);
		// 退格
		((Button) parentView.findViewById(R.id.backspace)).setOnClickListener(onClickListener);
		// 清除
		Button clearAll = (Button) parentView.findViewById(R.id.clear_edit);
		clearAll.setOnClickListener(onClickListener);
		clearAll.setText("清除");
		// 正负
		((Button) parentView.findViewById(R.id.posi_nega)).setOnClickListener(onClickListener);
		// These flags are read once here, so calling allowPoint or allowAppend after this has run
		// doesn't change the keys.
		if (!isPointAllowed()) {
			point.setEnabled(false);
			point.setText("");
		} else {
			point.setEnabled(true);
			point.setText(".");
		}

		// With appending off, the field starts empty while oldValue still holds the previous text
		// for the change check.
		if (!isAppendAllowed()) {
			newView.setText("");
		}
	}

	public MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View currentView) throws Exception {
			// Re-read on every click so text typed straight into the EditText is seen too.
			newValueStr = newView.getText().toString();
			int id = currentView.getId();
			if (id == R.id.numjia) {
				try {
					int value = Integer.parseInt(newValueStr) + 1;
					newView.setText("" + value);
				} catch (Exception e) {
					// Returning skips the TextView update and listener when the text isn't an int,
					// such as an empty field.
					return;
				}
			} else if (id == R.id.numjian) {
				try {
					int value = Integer.parseInt(newValueStr) - 1;
					// Never goes below zero: "0" stays "0".
					if (value >= 0) {
						newView.setText("" + value);
					}
				} catch (Exception e) {
					return;
				}

			} else if (id == R.id.num0 || id == R.id.num1 || id == R.id.num2 || id == R.id.num3 || id == R.id.num4 || id == R.id.num5 || id == R.id.num6 || id == R.id.num7 || id == R.id.num8 || id == R.id.num9 || id == R.id.double_zero) {

				// Example: old value "25", first tap "7" gives "7", not "257".
				if (newValueStr.equals(oldValue) && isFirstLetter) {
					newView.setText("");
					newValueStr = "";
				}
				String showStr = ((Button) currentView).getText().toString();
				if (isNumerical()) {
					// Prevents a leading zero: "0" then "5" gives "5", and "00" on "0" stays "0".
					if (newValueStr.equals("0")) {
						if (showStr.equals("00")) {
							showStr = "0";
						}
						newView.setText(showStr);
					} else {
						// Example: "-12.5" has length 5, minus 2 for the point and sign, so 3
						// digits count against getLength.
						int len = newValueStr.length();
						if (newValueStr.contains(".")) {
							len = len - 1;
						}
						if (newValueStr.contains("-")) {
							len = len - 1;
						}
						if (len < getLength()) {
							newView.append(showStr);
							isFirstLetter = false;
						}
					}
				} else {

					if (newValueStr.length() < getLength()) {
						newValueStr = newView.getText().toString();
						if (newValueStr.equals("0")) {
							if (showStr.equals("00")) {
								showStr = "0";
							}
							newView.setText(showStr);
						} else if (TextUtils.isEmpty(newValueStr)) {
							if (showStr.equals("00")) {
								showStr = "0";
							}
							newView.append(showStr);
						} else if (!newValueStr.contains(".")) {
							double newValueNum = 0;
							try {
								newValueNum = Double.parseDouble(newValueStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (newValueNum != 0) {
								newView.append(showStr);
							}
						} else {
							newView.append(showStr);
						}

						isFirstLetter = false;
					}

				}
				newValueStr = newView.getText().toString().trim();
			} else if (id == R.id.point) {
				// A point on an empty field becomes "0.", so it never leads.
				if (newValueStr.equals("")) {
					newView.setText("0.");
				} else {
					// Only one point is ever added, and the sign doesn't count toward the length.
					if (!newValueStr.contains(".")) {
						int len = newValueStr.length();
						if (newValueStr.contains("-")) {
							len = len - 1;
						}
						if (len < getLength()) {
							newView.append(".");
						}

					}
				}
			} else if (id == R.id.backspace) {
				// Length 0 or 1 simply clears.
				if (newValueStr.length() <= 1) {
					newView.setText("");
				} else if (!newValueStr.equals("")) {
					// "-0." steps back to "0", not "-0".
					if (newValueStr.equals("-0.")) {
						newView.setText("0");
					} else if (newValueStr.contains("-") && newValueStr.length() == 2) {
						newView.setText("");
					} else {
						newView.setText(newValueStr.substring(0, newValueStr.length() - 1));
					}
				} else {
					newView.setText("");
				}
			} else if (id == R.id.clear_edit) {
				newView.setText("");
			} else if (id == R.id.ll_btn_common_sure) {
				if (isNumerical()) {
					if (!newValueStr.equals("") && !newValueStr.equals(".")) {
						double number = 0;
						try {
							BigDecimal bigDecimal = new BigDecimal(newValueStr);
							bigDecimal = bigDecimal.stripTrailingZeros();
							newValueStr = bigDecimal.toPlainString();
							number = Double.valueOf(newValueStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (number == 0) {
							newView.setText("0");
							newValueStr = "0";
						}
					}

				}
				// A trailing point is dropped, so "5." becomes "5".
				if (newValueStr.endsWith(".")) {
					newValueStr = newValueStr.substring(0, newValueStr.length() - 1);
				}
				closePanel();
				closeByButton = true;
			} else if (id == R.id.posi_nega) {
				// Toggles the sign only on a non-empty value and when allowSign permits it.
				if (!newValueStr.equals("") && isSignAllowed()) {
					double number = 0;
					String forNum = newValueStr;
					// "5." is parsed as "5.0"; the shown text keeps its point.
					if (newValueStr.endsWith(".")) {
						forNum = forNum + "0";
					}
					try {
						number = Double.valueOf(forNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// "3" becomes "-3", "-3" becomes "3", and zero or text that won't parse stays
					// as it is.
					if (number > 0) {
						newView.setText("-" + newValueStr);
					} else if (newValueStr.contains("-")) {
						newView.setText(newValueStr.substring(1));
					} else {
						newView.setText(newValueStr);
					}
				}
			} else if (id == R.id.ll_btn_common_clear) {
				if (isNumerical()) {
					if (!newValueStr.equals("") && !newValueStr.equals(".")) {
						double number = 0;
						try {
							// Examples: "12.500" gives "12.5"; "100" stays "100" because
							// toPlainString expands 1E+2; "-0.00" gives 0 and so "0". If parsing
							// throws, number stays 0 and the field becomes "0".
							BigDecimal bigDecimal = new BigDecimal(newValueStr);
							bigDecimal = bigDecimal.stripTrailingZeros();
							newValueStr = bigDecimal.toPlainString();
							number = Double.valueOf(newValueStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (number == 0) {
							newView.setText("0");
							newValueStr = "0";
						}
					}

				}
				if (newValueStr.endsWith(".")) {
					newValueStr = newValueStr.substring(0, newValueStr.length() - 1);
				}
				// Writes the normalized value into the field, because the shared step below
				// rebuilds newValueStr from the field.
				newView.setText(newValueStr);
				closePanel();
				closeByButton = true;
			}
			// Every branch that didn't return ends here: the field text becomes the shown text and
			// the listener is told.
			newValueStr = newView.getText().toString();
			tvShow.setText(newValueStr);
			closePanelListener();
		}
	};

	/**
	 * 单位长度
	 */
	private int getLength() {
		return length;
	}

	/**
	 * 设置单位长度
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * 设置数据类型 true:数值型,false:字符串型
	 */
	public void setDataType(boolean isNumerical) {
		this.isNumerical = isNumerical;
	}

	/**
	 * 是否数值型
	 */
	private boolean isNumerical() {
		return this.isNumerical;
	}

	/**
	 * 是否允许符号
	 */
	private boolean isSignAllowed() {
		return this.isSignAllowed;
	}

	/**
	 * 是否允许符号
	 */
	public void allowSign(boolean allow) {
		this.isSignAllowed = allow;
	}

	/**
	 * 是否允许小数点
	 */
	private boolean isPointAllowed() {
		return this.isPointAllowed;
	}

	/**
	 * 是否允许小数点
	 */
	public void allowPoint(boolean allow) {
		this.isPointAllowed = allow;
	}

	/**
	 * 是否允许追加数值
	 */
	private boolean isAppendAllowed() {
		return this.isAppendAllowed;
	}

	/**
	 * 是否允许追加数值
	 */
	public void allowAppend(boolean allow) {
		this.isAppendAllowed = allow;
	}

	/**
	 * 显示面板
	 */
	@Override
	public void showPanel() {
		this.show();
	}

	/**
	 * 关闭面板
	 */
	@Override
	public void closePanel() {
		this.close();
	}

	/**
	 * 获取面板监听
	 */
	public PanelListener getPanelListener() {
		return this.panelListener;
	}

	/**
	 * 设置面板监听
	 */
	public void setPanelListener(PanelListener listener) {
		this.panelListener = listener;
	}

	@Override
	public void onDestroy_try() {
		// Destroying the panel reports the final value once more, with the last closeByButton.
		closePanelListener();
	}

	/**
	 * 关闭面板触发监听
	 */
	private void closePanelListener() {
		// Changed when a non-empty value differs from the old one, or the field was emptied while
		// the old value had text; old "5" to "" is a change, "" to "" is not.
		if (panelListener != null) {
			// 比较新旧值
			boolean isNewValue = false;
			if (!TextUtils.isEmpty(newValueStr) && !newValueStr.equals(oldValue)) {
				isNewValue = true;
			} else if (TextUtils.isEmpty(newValueStr) && !TextUtils.isEmpty(oldValue)) {
				isNewValue = true;
			}
			// Both overloads run each time, so a listener that overrides both gets two callbacks
			// per event.
			panelListener.closePanelListener(this, isNewValue,newValueStr);
			panelListener.closePanelListener(this, isNewValue, newValueStr, closeByButton);
		}
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		// With a point allowed, 0 becomes 6; without one, the value is kept as given, 0 included.
		if (isPointAllowed()) {
			// 允许小数并且值为0的默认为6
			if (decimalDigits == 0) {
				this.decimalDigits = 6;
			} else {
				this.decimalDigits = decimalDigits;
			}
		} else {
			this.decimalDigits = decimalDigits;
		}
	}

	/**
	 * Callbacks have empty bodies, so a subclass overrides only the ones it needs.
	 */
	public static abstract class PanelListener {

		/**
		 * 关闭面板触发监听<br>
		 * 
		 * @param changeValue
		 *            值是否被改变
		 */
		public void closePanelListener(Uni_NumberFragment panel, boolean changeValue, String newValue) {
		}

		public void closePanelListener(Uni_NumberFragment panel, boolean changeValue, String newValue, boolean closeType) {
		}

		/**
		 * 显示面板之后触发
		 */
		public void afterShowPanelListener(Uni_NumberFragment panel) {

		}
	}
}
