/*
 * Shows a popup numeric keypad that edits a value in a text view and reports the result to a
 * numPanelListener when the finish key is pressed. The constructor picks a layout by whether a
 * decimal point is allowed. It then calls initNumView, which wires the keys to one shared click
 * handler and shows the original value. The handler reads the displayed text on each press,
 * applies the key (digit append within a length limit, point, backspace, clear, sign toggle) and
 * writes the text back. On finish it trims the value and, in numeric mode, normalises it before
 * goListener compares it with the original. Setters called after construction adjust the sign
 * button, the append mode and the limits, and a pair of private helpers parse and test an interval
 * string.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.view.Uni_ResourceUtil;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.math.BigDecimal;

/**
 * @ClassName: Uni_NumberPanel
 * @Description: 统一数字输入面板
 * 
 */
public class Uni_NumberPanel extends Uni_BasePanel {
	/**
	 * Popup holding the keypad layout. It is created in the constructor, every key view is looked
	 * up inside its content view, and the BasePanel overrides show, dismiss and query it.
	 */
	private Uni_PopupWindows numberPanel;
	/**
	 * Display of the value being edited; the click handler re-reads its text on every press rather
	 * than keeping its own copy. It is assigned inside initNumView, so it is null before that
	 * runs.
	 */
	private TextView newView;
	private Context mContext;

	// 定义监听事件
	public interface numPanelListener {
		// 参数：
		// panel是显示数字面板的对象
		// isChanged：是否改变了原来的值
		// 编辑后的值
		void closePanelListener(Uni_NumberPanel panel, boolean isChanged, String value);
	}

	// 文本输入编辑框允许最大可输入个数
	private int length = 10; // 设置默认值为10

	// 用于区分数据类型：字符型和数值型
	private boolean isNumerical = false; // 初始化为字符型
	private boolean isSignAllowed = true; // 初始化为允许负号
	private boolean isPointAllowed = true; // 初始化为允许小数点
	private boolean isAppendAllowed = true; // 初始默认为接续录入模式，非替换录入
	private int decimalDigits = -1; //-1:全小数  大于0：设定小数位数

	private boolean isFirstLetter = true;// 录入时第一个字母在全选的情况下是直接替换原始值，此变量为true时表示第一个字母要直接替换原始值

	// 定义数字监听器
	private numPanelListener panelListener;

	/**
	 * Single handler for every wired key. It branches on the clicked view's id, resolving each
	 * candidate id by name through Uni_ResourceUtil, and always starts from the text currently
	 * displayed.
	 */
	private MzOnClickListener onClickListener = new MzOnClickListener() {

		@Override
		public void onClick_try(View view) {
			String result = newView.getText().toString(); // 编辑中的数据

			// 1.定义点击数字键盘的操作
			if (view.getId() == Uni_ResourceUtil.getId(mContext, "num0") || view.getId() == Uni_ResourceUtil.getId(mContext, "num1")
					|| view.getId() == Uni_ResourceUtil.getId(mContext, "num2")
					|| view.getId() == Uni_ResourceUtil.getId(mContext, "num3") || view.getId() == Uni_ResourceUtil.getId(mContext, "num4")
					|| view.getId() == Uni_ResourceUtil.getId(mContext, "num5") || view.getId() == Uni_ResourceUtil.getId(mContext, "num6")
					|| view.getId() == Uni_ResourceUtil.getId(mContext, "num7") || view.getId() == Uni_ResourceUtil.getId(mContext, "num8")
					|| view.getId() == Uni_ResourceUtil.getId(mContext, "num9") || view.getId() == Uni_ResourceUtil.getId(mContext, "double_zero")) {
				// Applies only while the display still equals oldValue and nothing has been
				// appended yet, e.g. with an original of "25", pressing 7 shows "7", not "257".
				// isFirstLetter is never set back to true in this class.
				if (result.equals(oldValue) && isFirstLetter) {// 第一个字符替换原始值，后面的按接续录入处理
					newView.setText("");
					result = ""; // 必须将result重置为空值，否则会导致录入问题
				}

				Button bt = (Button) view;
				String bt_val = bt.getText().toString();
				// A lone zero is replaced rather than extended, so "0" then 5 shows "5". This path
				// skips the length check and leaves isFirstLetter unchanged.
				if (result.equals("0") || result.equals("00")) {
					newView.setText(bt_val);
				} else {
					// 判断输入的 字符 是符合长度限制
					int len_val = result.length();
					// 如果前面包含小数点，那么减去小数点
					if (result.indexOf(".") >= 0) {
						len_val = len_val - 1;
					}
					// 如果前面包含“-”负号，那么减去1
					if (result.contains("-")) {
						len_val = len_val - 1;
					}

					// 未超过最大长度时才追加录入
					if (len_val + bt_val.length() <= getLength()) {
						newView.append(bt_val);

						isFirstLetter = false;// 录入字母后设置不再是第一个字母
					}
				}

			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "point")) {
				// 判断输入的 字符 是符合长度限制
				if (result.indexOf(".") < 0 && result.length() != 0 && result.length() <= getLength()) {
					// A point is added once at most, never as the first character. The limit check
					// here uses the raw text length, which includes any minus sign.
					newView.append(".");
				}
			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "backspace")) {
				if (!result.equals("")) { // 若原始值不是空值
					// Removing the point from "-0." would leave a negative zero, so the text jumps
					// straight to "0".
					if (result.equals("-0.")) {
						newView.setText("0");
					} else if (result.contains("-") && result.length() == 2) { // 若只剩下"-"号和一位，则变为空值
						newView.setText("");
					} else {
						// Plain one-character delete, e.g. "12.5" becomes "12.".
						newView.setText(result.substring(0, result.length() - 1));
					}
				}
			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "clear_edit")) {// 2.清空编辑
				newView.setText("");
			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "finish_edit")) {// 3.结束编辑

				// 如果修改后最后一个字符为.，将.去除
				String lastval = "";
				try {
					// On empty text substring(-1) throws and the catch leaves lastval empty, so
					// nothing is trimmed and an empty string goes on to the listener.
					lastval = result.substring(result.length() - 1);
				} catch (Exception e) {
				}

				if (".".equals(lastval)) {
					result = result.substring(0, result.length() - 1);
				}

				// 去除结果值末尾的0
				if (isNumerical()) {// 在数值型情况下，格式化数值
					if (!(result.equals("") || result.equals("."))) {
						// For keypad-built text, e.g. "12.500" becomes "12.5". toPlainString keeps
						// a stripped "100" from showing as "1E+2".
						BigDecimal bg = new BigDecimal(result);// 将数字再转换一下
						result = bg.stripTrailingZeros().toPlainString();

						// Any zero form, such as "-0" or "0.00", is forced to "0" and shown, so
						// the caller never receives a signed or padded zero.
						if (Double.valueOf(result) == 0) {// 使用0，并把新值的界面显示为0
							result = "0";
							newView.setText(result);
						}
					}
				}

				// Because of the normalisation above, an untouched original of "5.0" in numeric
				// mode reaches the listener as "5" and is reported as changed.
				goListener(result); // 结束录入时判断新值与原始值
			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "posi_nega")) { // 4.正负号
				if (!(result.equals("") || result.equals("."))) {
					// Positive values gain a minus, negatives lose their first character, and zero
					// is left as it is, e.g. "0.5" becomes "-0.5" and then "0.5" again.
					if (Double.valueOf(result) > 0) {
						newView.setText("-" + result);
					} else if (result.contains("-")) {
						newView.setText(result.substring(1));// 从1开始，去掉负号
					} else {
						newView.setText(result);
					}
				} else {
					// 当处于空值或“.”时，按+/-键无效
					return;
				}
			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "panel_common_title_back")) {
				// Closes without calling the listener, so the edit is dropped.
				dissmissPanel(); // 面板消失
			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "nzxz_help")) {
			} else if (view.getId() == Uni_ResourceUtil.getId(mContext, "nzxz_help_button")) {
			}
		}
	};

	// 下面是构造方法
	public Uni_NumberPanel(Context context, String labelValue, String oldValue, boolean isPointAllowed) {
		// Must be set before the layout choice below. A later allowPoint call changes only this
		// field, not the layout or the point button's enabled state.
		this.isPointAllowed = isPointAllowed;
		this.oldValue = oldValue;
		this.titleValue = labelValue;
		numberPanel = new Uni_PopupWindows(context, false);

		if (!isPointAllowed()) {
			numberPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "uni_number_panel_layout"));
		} else {
			numberPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "uni_double_panel_layout"));
		}		
		// Assigned before initNumView, which resolves every view id through it.
		mContext = context;
		initNumView();
	}

	// 初始化数字面板视图
	public void initNumView() {

		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num0"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "double_zero"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num1"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num2"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num3"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num4"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num5"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num6"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num7"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num8"))).setOnClickListener(onClickListener);
		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num9"))).setOnClickListener(onClickListener);
		
		//帮助版本
		numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "nzxz_help")).setOnClickListener(onClickListener);
		numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "nzxz_help_button")).setOnClickListener(onClickListener);
		
		Button btn_point = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "point"));// 4 监听小数点
		btn_point.setOnClickListener(onClickListener);
		// The point button's enabled state is fixed here from the constructor argument.
		if (!isPointAllowed()) {// 不支持小数点，则按钮不可用
			btn_point.setEnabled(false);
		} else {// 支持小数点，则按钮可用
			btn_point.setEnabled(true);
		}

		numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "backspace")).setOnClickListener(onClickListener);

		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "clear_edit"))).setOnClickListener(onClickListener);

		((Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "finish_edit"))).setOnClickListener(onClickListener);

		Button btn_posi_nega = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "posi_nega"));// 6 监听正负数的输入
		btn_posi_nega.setOnClickListener(onClickListener);
		// This is evaluated during construction, while isNumerical still holds its default
		// false. setDataType and allowSign, called afterwards, update the button state.
		if ((isNumerical() && !isSignAllowed()) || !isNumerical()) {// 不可设负号时，不能设置正负数输入
			btn_posi_nega.setEnabled(false);
		}

		if (!isAppendAllowed()) {// 如果不是追加录入，则界面设置为空值
			newView.setText("");
		}
		TextView title = (TextView) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "panel_common_title_name"));
		newView = (TextView) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "new_value"));// 显示用户输入的文本内容
		Button titleButton = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "panel_common_title_back"));
		titleButton.setOnClickListener(onClickListener);
		// oldValue must be non-null here. An empty original leaves the display unchanged, and the
		// first-key replacement then also applies to an empty display.
		if (!oldValue.isEmpty()) {
			newView.setText(oldValue);
		}
		title.setText(titleValue);// 显示标题

	}

	private int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	private boolean isNumerical() {
		return isNumerical;
	}

	/**
	 * Numeric mode turns on the normalisation done on finish and, together with a permitted sign,
	 * the +/- key.
	 */
	public void setDataType(boolean isNumerical) {

		this.isNumerical = isNumerical;
		updateSignButton();
	}

	private void updateSignButton() {
		// Enabled only when the data is numeric and a sign is allowed. setDataType and allowSign
		// both call this, so the order of those two calls does not matter.
		numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "posi_nega")).setEnabled(isNumerical() && isSignAllowed());
	}

	private boolean isSignAllowed() {
		return isSignAllowed;
	}

	/**
	 * @Title:allowSign
	 * @Description:是否允许使用负号：-
	 * @param isSignAllowed
	 *            参数
	 */
	public void allowSign(boolean isSignAllowed) {
		this.isSignAllowed = isSignAllowed;
		updateSignButton();
	}

	private boolean isPointAllowed() {
		return isPointAllowed;
	}

	/**
	 * @Title:allowPoint
	 * @Description:是否允许使用小数点
	 * @param isPointAllowed
	 *            参数
	 */
	public void allowPoint(boolean isPointAllowed) {
		this.isPointAllowed = isPointAllowed;
	}

	private boolean isAppendAllowed() {
		return isAppendAllowed;
	}

	/**
	 * @Title:allowAppend
	 * @Description:是否允许追加录入
	 * @param isAppendAllowed
	 *            参数
	 */
	public void allowAppend(boolean isAppendAllowed) {
		this.isAppendAllowed = isAppendAllowed;
		// Clearing discards the displayed original. The next digit then sees text that no longer
		// equals oldValue (unless oldValue is empty), so it is appended normally.
		if (!isAppendAllowed && newView != null) {// 如果不是追加录入，则界面设置为空值
			newView.setText("");
		}
	}

	/**
	 * @Title:showPanel
	 * @Description:显示数字输入面板
	 */
	@Override
	public void showPanel() {
		// Centres the popup with zero offsets.
		Uni_ComponentUtil.showMenuInCenterWindow(numberPanel, 0, 0);
	}

	@Override
	public void dissmissPanel() {
		numberPanel.dismiss();
	}

	@Override
	public boolean isShowPanel() {
		return numberPanel.isShowing();
	}

	public numPanelListener getPanelListener() {
		return panelListener;
	}

	public void setPanelListener(numPanelListener panelListener) {
		this.panelListener = panelListener;
	}

	// 下面是数值型判断范围值合法性
	private boolean ifHaveFile = false; // 判断是否配置文件设置有问题
	String filename = ""; // 文件名

	// 判断值是否在范围内（仅用于数值型时检查输入值是否在指定范围内，字符型无论输入什么，系统都认为是文字）
	private boolean ifShowAlert(double num) {
		// A bound counts only if its text parses as a double. An unparseable bound is treated as
		// absent, e.g. "[a,5)" checks only the upper limit.
		double left = 0;
		boolean hasLeft = true;
		double right = 0;
		boolean hasRight = true;

		// rangeS must already hold the four strings from a successful analyticalRange call.
		try {
			left = Double.parseDouble(rangeS[1]);
		} catch (NumberFormatException e) {
			hasLeft = false;
		}
		try {
			right = Double.parseDouble(rangeS[3]);
		} catch (NumberFormatException e) {
			hasRight = false;
		}
		// 只有上限
		if (!hasLeft && hasRight) {
			if (rangeS[2].equals("<") && num >= right) {
				return true;
			}
			if (rangeS[2].equals("<=") && num > right) {
				return true;
			}
		}
		// 只有下限
		if (!hasRight && hasLeft) {
			if (rangeS[0].equals(">") && num <= left) {
				return true;
			}
			if (rangeS[0].equals(">=") && num < left) {
				return true;
			}
		}
		// 有下限与上限
		if (hasRight && hasLeft) {
			// Returns true when num lies outside the interval. With {">=","0","<","100"}, the
			// values 100 and -1 alert, while 0 and 99.9 do not.
			if (rangeS[0].equals(">") && num <= left) {
				return true;
			}
			if (rangeS[0].equals(">=") && num < left) {
				return true;
			}
			if (rangeS[2].equals("<") && num >= right) {
				return true;
			}
			if (rangeS[2].equals("<=") && num > right) {
				return true;
			}
		}

		// Also reached when neither bound parses, so with no usable limit there is no alert.
		return false;
	}

	private String[] rangeS; // 范围的次级分组（详见分析范围值方法的注释）

	/**
	 * @Title:analyticalRange
	 * @Description:解析范围值
	 * @param rangeV
	 *            范围值参数
	 * @return 是否解析成功
	 */
	// rangeS:范围值最小值符号、范围值数、范围值最大值符号、范围值数
	private boolean analyticalRange(String rangeV) {
		// Reset on every call, so a failed parse can leave the array partly filled.
		rangeS = new String[4];
		if (rangeV.equals(""))
			return false;
		// 这里仅解析范围值（rangeS），但不决定启用那一种取值范围
		// 范围值格式依次为1、(x,y); 2、[x,y);3、(x,y]; 4、[x,y]，其中x、y为整数或小数
		String[] rangeS_1 = rangeV.split(",");
		// Exactly one comma is required; "1,2,3" or "5" fails.
		if (rangeS_1.length == 2) {
			if (!rangeS_1[0].equals("") && !rangeS_1[1].equals("")) {// 如果同时存在，则进入解析，否则不设范围值
				// The left part must start with ( or [ followed by a value, e.g. "(1.5" gives ">"
				// and "1.5". The value itself is not checked as a number here.
				String MIN_val = rangeS_1[0].substring(0, 1);// rangeS_1[0]第一位
				String MIN_num = rangeS_1[0].substring(1);// rangeS_1[0]剩下项
				String MAX_val = "";
				String MAX_num = "";
				if (MIN_val.equals("(") || MIN_val.equals("[")) {// 范围值左边
					if (MIN_val.equals("(")) {
						rangeS[0] = ">";
					} else {
						rangeS[0] = ">=";
					}
				} else {
					return false;
				}
				if (MIN_num.equals("")) {// 范围值左边无值返回false
					return false;
				} else {
					rangeS[1] = MIN_num;
				}
				// The right part must end with ) or ], e.g. "10]" gives "<=" and "10".
				MAX_val = rangeS_1[1].substring(rangeS_1[1].length() - 1);// 范围值右边的括号
				MAX_num = rangeS_1[1].substring(0, rangeS_1[1].length() - 1);// 范围值右边除去括号的值
				if (MAX_val.equals(")") || MAX_val.equals("]")) {
					if (MAX_val.equals(")")) {
						rangeS[2] = "<";
					} else {
						rangeS[2] = "<=";
					}
				} else {
					return false;
				}
				if (MAX_num.equals("")) {// 范围值右边无值返回false
					return false;
				} else {// x、y均有值且有效,得到范围值rangeS，长度为4
					rangeS[3] = MAX_num;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	private String oldValue; // 记录原始值
	private String titleValue;// 标题值

	/**
	 * @Title:goListener
	 * @Description:结束录入，通知监听器新值及是否改动
	 * @param pickerResult
	 *            用户输入的值
	 */
	private void goListener(String pickerResult) {

		// Exact string comparison. panelListener must have been set before finish is pressed.
		if (pickerResult.equals(oldValue)) {// 无改动
			panelListener.closePanelListener(this, false, pickerResult);
		} else {
			panelListener.closePanelListener(this, true, pickerResult);
		}
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	/**
	 * @Title:setDecimalDigits
	 * @Description:设置允许输入的小数位数，0：代表整数   -1：代表全小数
	 * @param digits 设置小数位的位数
	 */
	public void setDecimalDigits(int digits) {
		// With a point allowed, 0 is stored as 6. With no point, 0 stays 0, and any other value is
		// stored unchanged.
		if(isPointAllowed()&&digits==0){
			decimalDigits=6;
		}else{
			decimalDigits = digits;
		}
	}

}
