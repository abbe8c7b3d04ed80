/*
 * Provides a grid-cell edit box that can show a history icon as its right compound drawable and
 * send taps on that icon to a separate listener. Callers turn the feature on with setShowHistory
 * and then pass a history name and listener to initHistory. showHistoryIcon and refreshHistory add
 * or remove the icon depending on whether TextHistoryManager holds records under that name, and
 * hasContent tracks whether the icon is currently set.
 */
package com.draderio.mapzone.mzform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;

import com.draderio.R;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.calvira.dradavo.listen.MzOnClickListener;

/**
 * 栅格编辑框控件类
 * 
 */
public class CellEditText extends EditText {

	/**
	 * 历史按钮 监听器
	 */
	private OnClickListener historyListen;
	/**
	 *  历史记录名称
	 */
	private String historyName;
	/**
	 *  单元格编辑框状态
	 */
	private UniCell.UniCellYNState state = UniCell.UniCellYNState.CellYNStateA;
	/**
	 * These fields are static, so all instances share them; the first constructor call computes
	 * them once, and -1 means not yet computed.
	 */
	private static int paddingLeft = -1;
	private static int paddingRight = -1;
	private static Drawable drawableRight;
	/**
	 * 是否显示历史按钮
	 */
	private boolean isShowHistory = false;
	/**
	 *  是否显示历史记录的提示标识
	 */
	private boolean hasContent = false;
	private static int touchWidth = -1;

	/**
	 * At a density of 2.0 this gives 12 px left and right padding, a 48 px touch zone and a 24 px
	 * square icon, and later instances reuse these values.
	 */
	public CellEditText(Context context) {
		super(context);
		if (paddingLeft == -1) {
			float metricsDensity = getResources().getDisplayMetrics().density;
			paddingLeft =  (int)(6f * metricsDensity);
			paddingRight = (int)(6f * metricsDensity);
			touchWidth = (int)(24f * metricsDensity);
			getDrawableRight();
		}
		setPadding(paddingLeft, 0, paddingRight, 0);
	}

	/**
	 *  设置是否显示历史按钮
	 * @param isShowHistory 是否显示
	 */
	public void setShowHistory(boolean isShowHistory) {
		this.isShowHistory = isShowHistory;
	}

	/**
	 * Builds the shared icon once from the history bitmap, with offsets of 7 dp across and 8 dp
	 * down and bounds of 12 dp square.
	 */
	private Drawable getDrawableRight() {
		if (null == drawableRight) {
			float metricsDensity = getResources().getDisplayMetrics().density;
			Bitmap bmHistoryIcon = BitmapFactory.decodeResource(
                 getResources(), R.drawable.ic_history_icon);
			float dxFix = 14 * metricsDensity / 2f;
			int dyFix = (int)(8f * metricsDensity);
			HistoryDrawable tempDrawableRight = new HistoryDrawable(bmHistoryIcon, 0, dxFix, dyFix);

			int width = (int)(12 * metricsDensity);
			tempDrawableRight.setBounds(0, 0, width, width);
			drawableRight = tempDrawableRight;
		}
		
		return drawableRight;
	}

	/**
	 * Returns early unless setShowHistory(true) was called first, and ignores an empty name, so
	 * any earlier name and listener stay in place.
	 */
	public void initHistory(String historyName, MzOnClickListener historyListen) {
		if (!isShowHistory) {
			return;
		}
		if (!TextUtils.isEmpty(historyName)) {
			this.historyName = historyName;
			this.historyListen = historyListen;
			showHistoryIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isShowHistory) {
			// 点在历史按钮上面
			final Drawable x = getCompoundDrawables()[2];
			if (x != null) {
				// A release inside the rightmost touchWidth pixels counts as a history tap only
				// while the icon is set; it uses the listener stored by initHistory and consumes
				// the event, and any other touch gets normal handling.
				if (event.getX() > (getWidth() - touchWidth)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// 点击历史按钮
						historyListen.onClick(this);
						return true;
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
	}

	/**
	 *  设置单元格编辑框状态
	 * @param state 单元格编辑框状态
	 */
	public void setState(UniCell.UniCellYNState state) {
		this.state = state;
	}

	/**
	 * 显示历史
	 */
	public void showHistory() {
		showHistoryIcon();
	}

	/**
	 * 显示历史按钮
	 */
	public void showHistoryIcon() {
		if (!isShowHistory) {
			return;
		}
		// Only adds the icon; refreshHistory is the method that removes it when no records remain.
		if (!hasContent && TextHistoryManager.getInstance().hasHistory(this.historyName)) {
			hasContent = true;
            setCompoundDrawables(null, null, getDrawableRight(), null);
		}
	}

	/**
	 * 刷新历史按钮
	 */
	public void refreshHistory() {
		if (!isShowHistory) {
			return;
		}
		if (TextHistoryManager.getInstance().hasHistory(this.historyName)) {
			if (!hasContent) {
				hasContent = true;
                setCompoundDrawables(null, null, getDrawableRight(), null);
			}
		} else {
			if (hasContent) {
				hasContent = false;
                setCompoundDrawables(null, null, null, null);
			}
		}

	}

}
