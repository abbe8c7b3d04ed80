/*
 * Mediates between a form view, its data model and an optional form listener. loadData hands this
 * presenter to the model as the callback, and success stores the returned IDataBean through
 * setData, which reruns every relate rule before the view loads it. During editing,
 * beforeEditCellView tracks the single cell in edit, and onValueChange stores the new value
 * (through the dictionary business or straight into the bean), reruns the rules that watch that
 * key and refreshes the view when needed. Listener callbacks are wrapped so their exceptions go to
 * ErrorHintUtil with the shared action info instead of propagating.
 */
package com.lorvetec.common.formview.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.lorvetec.common.formview.business.DictionaryBusiness;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.relate.RelateRule;
import com.lorvetec.common.formview.view.CellViewListen;
import com.lorvetec.common.formview.view.MzCellView;
import com.lorvetec.common.formview.view.MzEditView;
import com.lorvetec.common.formview.view.MzFormView;
import com.calvira.dradavo.error.ErrorHintUtil;

import java.util.ArrayList;
import java.util.List;

public class FormPresenter implements FormContract.Presenter,
		ResponseCallback<IDataBean>, CellViewListen {

	private Context context;
	/**
	 * Shared by every catch block below: each failure puts its exception here before
	 * ErrorHintUtil.handleError, so the type and message set through the setters apply to all of
	 * them.
	 */
	private ErrorHintUtil.ActionInfo mActionInfo;

	private FormContract.View view;
	private FormContract.Model model;

	private IDataBean dataBean;
	/**
	 * The one cell view in edit; beforeEditCellView replaces it only on its final path and
	 * ClearCurrentFocusView clears it.
	 */
	private MzCellView currentEditView;
	/**
	 * Set to true on any value change; nothing in this class sets it back to false, so
	 * isModification reports whether any edit happened since this presenter was created.
	 */
	private boolean modification;

	private MzFormView.IFormListen formListen;

	public FormPresenter(Context context, FormContract.View view) {
		super();
		this.context = context;
		this.view = view;
		this.mActionInfo = new ErrorHintUtil.ActionInfo();
	}

	/**
	 * 设置异常提示的处理类型
	 */
	public void setErrorHandleType(int type){
		this.mActionInfo.setType(type);
	}

	public void setActionInfo(String actionMsg){
		this.mActionInfo.setActionMsg(actionMsg);
	}

	public void setModel(FormContract.Model model) {
		this.model = model;
	}

	public void setFormListen(MzFormView.IFormListen formListen) {
		this.formListen = formListen;
	}

	public void saveCurrentCellView() {
		if (null != currentEditView)
			currentEditView.saveData();
	}

	public MzCellView getCurrentEditView() {
		return currentEditView;
	}

	@Override
	public void success(IDataBean o) {
		// The bean is stored and the relate rules applied before the listener sees it, so
		// beforeFormLoadData sees rule-driven states; a listener exception is reported but
		// view.loadData still runs.
		setData(o);
		try {
			if (null != formListen) {
				formListen.beforeFormLoadData(view, dataBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mActionInfo.setE(e);
			ErrorHintUtil.handleError(mActionInfo, context);
		}
		view.loadData(dataBean);
	}

	@Override
	public void fail(String s) {
		view.showError(s);
	}

	@Override
	public void loadData() {
		model.getData(this);
	}

	@Override
	public boolean saveData() {
		// Relies on a bean already set by success or setData.
		return dataBean.save();
	}

	@Override
	public void setState(String dateKey, int state) {
		// The view is refreshed for the key even when no cell matches it.
		MzCell cell = this.view.getForm().getCellByDataKey(dateKey);
		if (null != cell) {
			cell.setState(state);
		}
		this.view.refresh(dateKey);
	}

	@Override
	public void refresh() {

	}

	public IDataBean getDataBean() {
		return dataBean;
	}

	/**
	 * Returning true leaves currentEditView unchanged (same cell, listener veto, or the old cell
	 * refusing to close); only the final false path makes editView current.
	 */
	@Override
	public boolean beforeEditCellView(MzCellView editView) {
		if (editView == currentEditView) {
			return true;
		}
		if (formListen != null) {
			if (formListen.beforeShowPanel(editView, editView.getCell(), dataBean)) {
				return true;
			}
		}
		if (null != currentEditView) {
			// close() returning false means the previous cell would not close, so the new one is
			// closed, focus goes back to the old one and it stays current.
			boolean isReadOnly = !currentEditView.close();
			if (isReadOnly) {
				editView.close();
				currentEditView.getInputFocus();
				return true;
			}
		}
		currentEditView = editView;
		// The cast requires each non-edit cell view to live in an Activity context.
		if (!(currentEditView instanceof MzEditView)) {
			//view非MzEditview的时候，可以不用输入法
			hideInput((Activity) currentEditView.getContext());
		}
		return false;
	}

	protected void hideInput(Activity context) {
		// 隐藏输入法
		InputMethodManager m = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// With no decor view yet there is no window token, so the keyboard is left alone.
		View localView = context.getWindow().peekDecorView();
		if (null != localView) {
			m.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		}
	}

	@Override
	public void onInputChanged(String dataKey, String value) {
	}

	@Override
	public boolean beforeValueChange(String dataKey, String value) {
		// False when there is no listener or the listener throws; otherwise the listener's own
		// answer.
		boolean isInvalid = false;
		try {
			if (formListen != null) {
				isInvalid = formListen.beforeValueChange(view, dataKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mActionInfo.setE(e);
			ErrorHintUtil.handleError(mActionInfo, context);
		}
		return isInvalid;
	}

	@Override
	public void onValueChange(String dataKey, String value) {
		MzForm form = this.view.getForm();
		DictionaryBusiness dictBiz = FormBusinessManager.getInstance().getDictionaryBusiness();
		// A dictionary business that claims this form id and key takes over storing the value;
		// otherwise the value goes straight into the bean.
		boolean matched = dictBiz != null && dictBiz.match(form.getFormId(), dataKey);
		if (matched) {
			dictBiz.onValueChange(dataBean, dataKey, value);
		} else {
			dataBean.setValue(dataKey, value);
		}
		// Runs only the rules whose field list holds this key, plus rules that match any key (see
		// RelateRule.containField).
		boolean isRelate = applyRelateRules(dataBean, form, dataKey);
		MzCell cell = form.getCellByDataKey(dataKey);
		//刷新界面：级联规则生效，或此字段绑定了字典
		if (isRelate || cell != null && cell.isDictionary()) {
			view.refresh();
		}
		modification = true;
		try {
			if (null != formListen) {
				formListen.afterValueChange(view, dataKey, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mActionInfo.setE(e);
			ErrorHintUtil.handleError(mActionInfo, context);
		}
	}

	/**
	 * Every matching rule runs with no short-circuit; the result is true if any rule's actions
	 * reported a change.
	 */
	private boolean applyRelateRules(IDataBean dataBean, MzForm form, String dataKey) {
		boolean result = false;
		List<RelateRule> rules = form.getRelateRules();
		if (rules != null) {
			for (RelateRule rule : rules) {
				if (!rule.containField(dataKey))
					continue;

				if (rule.execute(dataBean, form)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Runs every rule whatever field changed; refreshRelateRules uses it when a whole bean is set.
	 */
	public boolean applyRelateRules(IDataBean dataBean, MzForm form){
		boolean result = false;
		List<RelateRule> rules = form.getRelateRules();
		if (rules != null) {
			for (RelateRule rule : rules) {
				if (rule.execute(dataBean, form)) {
					result = true;
				}
			}
		}
		return result;
	}


	@Override
	public boolean ClearCurrentFocusView() {

		currentEditView = null;
		return true;
	}

	@Override
	public View createCustomView(Context context, ViewGroup parent,
			MzCell cell) {
		// Stays null when there is no listener or the listener throws.
		View view = null;
		try {
			if (null != formListen) {
				view = formListen.createCustomView(context, parent, cell);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mActionInfo.setE(e);
			ErrorHintUtil.handleError(mActionInfo, context);
		}
		return view;
	}

	@Override
	public void bindCustomView(View view, MzCell cell, IDataBean dataBean) {
		try {
			if (null != formListen) {
				formListen.bindCustomView(view, cell, dataBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mActionInfo.setE(e);
			ErrorHintUtil.handleError(mActionInfo, context);
		}

	}

	/**
	 * Recurses up the parent chain: the parent's dictionary is resolved first, the parent's
	 * current value is looked up in it by code, and that item's id becomes the group id for this
	 * cell's lookup; a cell without a parent uses an empty group id. Each failure appends one
	 * message to errors and returns null, and the nested call adds its own message first.
	 */
	public Dictionary getDictionary(IDataBean data, MzCell cell,
			List<String> errors) {
		// A null list is replaced locally, so messages are still collected but the caller cannot
		// see them.
		if (null == errors)
			errors = new ArrayList<>();

		String groupId = "";

		// 处理级联
		if (cell.hasParent()) {
			MzCell parent = cell.getParentCell();
			Dictionary pDic = this.getDictionary(data, parent, errors);

			if (null == pDic) {
				errors.add("获取字典失败：级联字段【" + parent.getTitle() + "】没获取到字典。");
				return null;
			}

			String parentValue = data.getValue(parent.getDataKey());

			if (TextUtils.isEmpty(parentValue)) {
				errors.add("获取字典失败：级联字段【" + parent.getTitle() + "】没有值。");
				return null;
			}

			DictionaryItem pItem = pDic.getDictionaryItemByCode(parentValue);
			if (null == pItem) {
				errors.add("获取字典失败：级联字段【" + parent.getTitle() + "】翻译code失败。");
				return null;
			}
			groupId = pItem.getId();
		}
		Dictionary d = this.getDictionary(cell.getDictionaryKey(), groupId);
		if (d == null) {
			// The null dictionary is still returned after the message is added.
			errors.add("获取字典失败：请检查【" + cell.getTitle() + "】字典是否配置正确。");

		}
		return d;
	}

	@Override
	public Dictionary getDictionary(MzCell cell, List<String> errors) {
		return getDictionary(this.dataBean, cell, errors);
	}

	public Dictionary getDictionary(String dictionaryKey, String parentId) {
		// A provider, when present, wins over the dictionaries held by the form.
		if (dictionaryProvider != null) {
			return dictionaryProvider.getDictionary(dictionaryKey, parentId);
		}
		MzForm form = this.view.getForm();
		return form.getDictionary(dictionaryKey, parentId);
	}

	public boolean isModification() {
		return modification;
	}

	public void setData(IDataBean dataBean) {
		this.dataBean = dataBean;
		// Rules run against the new bean at once, so states derived from its values are set before
		// the view loads it.
		refreshRelateRules();
	}

	public boolean refreshRelateRules() {
		boolean result = false;
		MzForm form = view.getForm();
		// Returns false without running anything when the bean or the view's form is missing.
		if(dataBean != null && form != null){
			result = applyRelateRules(dataBean, form);
		}
		return result;
	}

	@Override
	public void setValue(String dataKey, String value) {

	}

	private IDictionaryProvider dictionaryProvider;
}
