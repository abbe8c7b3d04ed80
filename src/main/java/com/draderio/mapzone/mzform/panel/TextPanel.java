/*
 * Free-text input panel shown as a dialog, the fallback panel of InputTemplate. Every edit passes
 * through LengthFilter, which reports the text the edit would produce to the listener through
 * onPanelInput and, when the configuration forces length limits, cuts input at the field's maximum
 * length. Submit closes only when the listener accepts the text in onTextChange; cancel goes
 * through close, which the listener can veto in beforePanelClose. Any dismissal clears this panel
 * from InputTemplate.
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draderio.R;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

public class TextPanel extends Dialog implements IBasePanel {

	/**
	 * 标题
	 */
	protected String title;
	/**
	 * 初始值
	 */
	protected String initValue;
	/**
	 * close calls it without a null check, so close needs a listener.
	 */
	protected IBasePanelListen panelListen;
	/**
	 * 标题
	 */
	private TextView tvTitle;
	/**
	 * 提示信息
	 */
	private TextView tvHit;
	/**
	 * 输入框
	 */
	private EditText etInput;
	/**
	 * 取消、提交按钮点击
	 */
	private MzOnClickListener viewListen = new MzOnClickListener() {
		@Override
		public void onClick_try(View view) {
			int id = view.getId();
			if (id == R.id.tv_cancel_text_panel_layout) {
				TextPanel.this.close();
			} else if (id == R.id.tv_submit_text_panel_layout) {
				// A rejected value keeps the dialog open; closing here skips beforePanelClose.
				if (TextPanel.this.save()) {
					TextPanel.this.closePanel();
				}
			}
		}
	};

	public TextPanel(Context context) {
		super(context);
		initShowLocation(context);
		// Android requires window features to be requested before a content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every dismissal ends here, and InputTemplate drops this panel only if it is still
		// current.
		this.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				InputTemplate.closePanel(TextPanel.this);
			}
		});
	}

	/**
	 * 保存值
	 * 
	 * @return
	 */
	private boolean save() {
		if (panelListen != null) {
			String inputValue = getInputValue();
			// A true result from onTextChange rejects the value; without a listener saving
			// succeeds.
			return !panelListen.onTextChange(inputValue, inputValue);
		}
		return true;
	}

	private String getInputValue() {
		return etInput.getText().toString();
	}

	private void initShowLocation(Context context) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		int ori = configuration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams wl = getWindow().getAttributes();
			wl.gravity = Gravity.TOP;
		}
	}

	public void setTile(String title) {
		this.title = title;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public void setPanelListen(IBasePanelListen panelListen) {
		this.panelListen = panelListen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("TAG", "onCreate ()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panel_layout_text_fragment);
		setCanceledOnTouchOutside(false);
		// 界面大小
		initSize();
		initView();
		Log.i("TAG", "onCreate_end ()");
	}

	/**
	 * 初始化文本输入面板大小
	 */
	private void initSize() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Example: a 1080-pixel screen at density 3 gives 648 px, raised to the 900 px minimum; a
		// 2560-pixel screen at density 2 gives 1536 px, cut to 1000 px.
		int minWidth = (int) (300 * dm.density);
		int maxWidth = (int) (500 * dm.density);
		int percentWidth = dm.widthPixels * 3 / 5;
		percentWidth = Math.max(percentWidth, minWidth);
		percentWidth = Math.min(percentWidth, maxWidth);
		getWindow().getAttributes().width = percentWidth;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title_text_panel_layout); // 标题
		tvHit = (TextView) findViewById(R.id.tv_hint_text_panel_layout); // 提示文本
		etInput = (EditText) findViewById(R.id.et_content_text_panel_layout); // 输入框
		TextView tvCancel = (TextView) findViewById(R.id.tv_cancel_text_panel_layout);
		TextView tvSubmit = (TextView) findViewById(R.id.tv_submit_text_panel_layout);
		tvTitle.setText(title);
		etInput.setText(initValue);
		// initValue must be non-null before the dialog is first shown.
		etInput.setSelection(initValue.length());
		etInput.setFilters(new InputFilter[] { new LengthFilter() });
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					TextPanel.this.next();
				}
				// Returning false lets the editor also run its default handling; next does nothing
				// here.
				return false;
			}
		});
		tvCancel.setOnClickListener(viewListen);
		tvSubmit.setOnClickListener(viewListen);
		// After 200 ms the field is focused, its action set to Next or Done by hasNext, the
		// keyboard shown, and the initial value reported once.
		etInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				etInput.requestFocus();
				etInput.setImeOptions(hasNext() ? EditorInfo.IME_ACTION_NEXT
						: EditorInfo.IME_ACTION_DONE);
				((InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(etInput,
						0);
				setInputCache(initValue);
			}
		}, 200);
	}

	@Override
	public void show(FragmentActivity f) {
		show();
	}

	@Override
	public boolean close() {
		String inputValue = getInputValue();
		// A true result keeps the dialog open and returns false.
		if (panelListen.beforePanelClose(this, inputValue)) {
			return false;
		}
		return closePanel();
	}

	private boolean closePanel() {
		// Returns false when the dialog is not showing.
		if (isShowing()) {
			dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setErrorInfo(String errorStr) {
		tvHit.setText(errorStr);
	}

	@Override
	public boolean saveAndClose() {
		// Only saves; the dialog stays open whatever the result.
		return save();
	}

	@Override
	public void next() {

	}

	public boolean hasNext() {
		// Without a listener there is never a next field.
		return panelListen != null ? !panelListen.isLastInput() : false;
	}

	@Override
	public void setPanelParent(FrameLayout frameLayout) {
	}

	@Override
	public void setShowLaoutId(int layoutId) {
	}

	private void setInputCache(String inputValue) {
		if (panelListen != null) {
			panelListen.onPanelInput(this, inputValue, inputValue);
		}
	}

	public class LengthFilter implements InputFilter {
		public LengthFilter() {
		}

		@Override
		public CharSequence filter(CharSequence source, int startIndex,
				int endIndex, Spanned beforeContent, int dstartIndex,
				int dendIndex) {
			Log.i("value--inputContent", source.toString() + "("
					+ source.length() + ") startIndex : " + startIndex
					+ " endIndex   " + endIndex + "  beforeContent:  "
					+ beforeContent + "(" + beforeContent.length()
					+ ") dstartIndex : " + dstartIndex + " dendIndex : "
					+ dendIndex);
			if (panelListen == null) {
				return source;
			}
			String inputCache=null;
			// Limits compare the field's maximum with the whole current length, not the length
			// left after the replaced range.
			if (MapzoneConfig.getInstance()
					.isBeyondLengthForcedInterception()) {
				int fieldMaxLength = panelListen.getFieldMaxLength();
				// At the limit the edit is blocked with an empty string, yet the text it would
				// have produced is still reported.
				if (fieldMaxLength == beforeContent.length()) {
					inputCache = getTextInputContent(source, beforeContent,
							dstartIndex, dendIndex);
					TextPanel.this.setInputCache(inputCache);//防止粘贴的多余字符没有被动态保存到输入框中;
					return "";
				} else if (fieldMaxLength > beforeContent.length()) {
					// Example: maximum 10, 8 characters present and "abcde" pasted gives
					// canInputLength 2, so only "ab" is inserted while the listener gets the full
					// 13-character text.
					int canInputLength = fieldMaxLength - beforeContent.length();
					if (source.length() <= canInputLength) {
						TextPanel.this.setInputCache(getTextInputContent(source,
								beforeContent, dstartIndex, dendIndex));
						return source;
					} else if (source.length() > canInputLength) {//进行粘贴输入时因为超出长度而被自动截取的部分,再次点击按钮 的时候(如清除),未被截取的部分没有保存到输入框中; 
						inputCache = getTextInputContent(source, beforeContent,
								dstartIndex, dendIndex);
						TextPanel.this.setInputCache(inputCache);
					}
					return source.subSequence(0, canInputLength);//超出长度时进行自动截取;
				}
			} else {
				String textInputContent;
				// An empty source is a deletion; without forced limits every edit is accepted and
				// reported.
				if (source.length() == 0) {
					textInputContent = getTextRemoveContent(beforeContent,
							dstartIndex, dendIndex);
				} else {
					textInputContent = getTextInputContent(source,
							beforeContent, dstartIndex, dendIndex);
				}
				TextPanel.this.setInputCache(textInputContent);
			}
			// Also reached unreported when limits are on and the text already exceeds the maximum.
			return source;
		}

		/**
		 * Example: "abcd" with the range 2 to 2 and source "X" gives "abXcd"; the range 1 to 3
		 * gives "aXd".
		 */
		private String getTextInputContent(CharSequence source,
				Spanned beforeContent, int dstartIndex, int dendIndex) {
			String beforeValue = beforeContent.toString();
			String s1 = beforeValue.substring(0,// 获取插入点的前半部分
					dstartIndex).toString();
			String s2 = beforeValue.substring(// 获取插入点的后半部分
					dendIndex, beforeValue.length()).toString();
			String inputTextValue = s1 + source.toString() + s2;
			Log.i("value--inputTextValue", inputTextValue + "("
					+ inputTextValue.length() + ") ");
			return inputTextValue;
		}

		private String getTextRemoveContent(Spanned beforeContent,
				int dstartIndex, int dendIndex) {
			// Example: "abcd" with the range 1 to 3 gives "ad".
			String beforeValue = beforeContent.toString();
			String s1 = beforeValue.substring(0,// 获取删除点的前半部分
					dstartIndex);
			String s2 = beforeValue.substring(// 获取删除点的后半部分
					dendIndex, beforeValue.length());
			String removeTextValue = s1 + s2;
			return removeTextValue;
		}
	}
}
