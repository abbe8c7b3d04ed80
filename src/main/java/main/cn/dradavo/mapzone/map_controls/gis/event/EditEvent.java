/*
 * Edit-tool event whose code is one of the constants 0 to 4, stored in the inherited eventCode. It
 * also carries a mergeTo id and an EditResultType.
 */
package main.cn.dradavo.mapzone.map_controls.gis.event;

import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditResultType;

/**
 * 编辑事件
 */
public class EditEvent extends IEvent {

	/**
	 * 选择合并目标完毕
	 */
	public static final int SELECT_COPYTO = 0;
	/**
	 * 确认合并目标
	 */
	public static final int CONFIRM_SELECT_COPYTO = 1;
	/**
	 * 拷贝取消
	 */
	public static final int CANCEL = 2;
	/**
	 * 状态改变完毕
	 */
	public static final int Edit_FINISHED = 3;
	/**
	 * 状态操作失败
	 */
	public static final int EDIT_FAIL = 4;

	/*
	 * 选择合并到哪一块图斑的ID
	 */
	public int mergeTo;

	private EditResultType editResultType;

	public EditEvent(int eventCode) {
		super();
		this.eventCode = eventCode;
	}

	public EditEvent() {
		super();
	}

	public EditResultType getEditResultType() {
		return editResultType;
	}

	/**
	 * Stores the value that getEditResultType returns, and returns this so the event can be built
	 * and sent in one expression.
	 */
	public EditEvent setSketchResultType(EditResultType editResultType) {
		this.editResultType = editResultType;
		return this;
	}

}
