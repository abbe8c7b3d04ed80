/*
 * Event sent by the sketch tools, carrying one of the codes 0 to 10 in the inherited eventCode
 * plus optional payload fields: a new screen position, last coordinates, free content, a done
 * flag, a result type and snap details. The setters for isYes and sketchFailType return this, so
 * an event can be built in a chain; setSketchResultExtraInfo returns void and must be called on
 * its own.
 */
package main.cn.dradavo.mapzone.map_controls.gis.event;

import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;

/**
 * 绘制事件
 */
public class SkecthEvent extends IEvent {

	/**
	 * 0：表示当前绘制对象必须录入3个点才能完成编辑（简单说，就是结束按钮移除屏幕，只有点够了，才能绘制子），当前如果是差分点绘制，这个返回0
	 */
	public static final int BECOME_CANNOT_FINISH = 0;
	/**
	 * 1：表示当前绘制对象必须录入2个点就能完成编辑（也就是结束按钮在屏幕上了，但是能不能结束，看正负值）
	 */
	public static final int BECOME_CAN_FINISH = 1;
	/**
	 * 2：表示可以完成编辑，点够了
	 */
	public static final int SKECTH_FINISH = 2;
	/**
	 * 3：表示需要更新界面
	 */
	public static final int UPDATA_MOVE = 3;
	/**
	 * 4：表示操作失败，说白了就是操作的时候不满足条件，比如在编辑工具时选择的要素是线，但是你点了面。
	 */
	public static final int SKECTH_FAIL = 4;
	/**
	 * 绘制路径重做状态控制
	 */
	public static final int SKECTH_CANREDO = 5;
	/**
	 * 绘制路径撤销状态控制
	 */
	public static final int SKECTH_CANUNDO = 6;
	/**
	 * 更新界面，结束编辑，不是拖放点
	 */
	public static final int UPDATA_MOVE_END = 7;
	/**
	 * 绘制时未绘制点--使能事件过滤调绘制工具
	 */
	public static final int SKECTH_NOPOINT = 8;
	/**
	 * 绘制时刷新中心点
	 */
	public static final int SKECTH_POINT_CHANGE = 9;
	/**
	 * 刷新界面，主要针对捕捉后的邻接操作
	 */
	public static final int SKECTH_UPDATE_ADJUCNT = 10;
	/*
	 * 新的点位
	 */
	public PointF newPosion;

	/**
	 * Public mutable coordinates that the sender fills directly; nothing in this class sets or
	 * checks them.
	 */
	public double lastX;
	public double lastY;

	/**
	 * 可选
	 */
	public Object eventContent;
	/**
	 * 是否完成
	 */
	private boolean isYes;
	/**
	 * 绘制完成的失败分类
	 */
	private SketchResultType sketchFailType;

	/**
	 * 绘制完成的失败信息内容
	 */
	private SketchResultExtraInfo sketchResultExtraInfo;

	/**
	 * Stores the code given here; the no-argument constructor sets no eventCode in this class.
	 */
	public SkecthEvent(int eventCode) {
		super();
		this.eventCode = eventCode;
	}

	public SkecthEvent() {
		super();
	}

	public boolean isYes() {
		return isYes;
	}

	/**
	 * Returns this for chaining, as with setSketchFailType below.
	 */
	public SkecthEvent setYes(boolean isYes) {
		this.isYes = isYes;
		return this;
	}

	public SketchResultType getSketchFailType() {
		return sketchFailType;
	}

	public SkecthEvent setSketchFailType(SketchResultType sketchFailType) {
		this.sketchFailType = sketchFailType;
		return this;
	}

	public void setSketchResultExtraInfo(SketchResultExtraInfo sketchResultExtraInfo) {
		this.sketchResultExtraInfo = sketchResultExtraInfo;
	}

	public SketchResultExtraInfo getSketchResultExtraInfo() {
		return sketchResultExtraInfo;
	}

	/**
	 * Holds four untyped slots plus one private object behind accessors, so a reader must cast
	 * each value to the type the sender stored.
	 */
	public static class SketchResultExtraInfo {
		/**
		 * 0：表示被捕捉的图层名称null时表示没捕捉
		 */
		public Object what;
		/**
		 * 0：表示被捕捉的要素,null时表示没捕捉到
		 */
		public Object arg0;
		/**
		 * 1：表示被捕捉的方式
		 */
		public Object arg1;
		/**
		 * 2：表示被捕捉的点集合
		 */
		public Object arg2;

		private Object sketchResultExtraInfo;

		public void setSketchResultExtraInfo(Object sketchResultExtraInfo) {
			this.sketchResultExtraInfo = sketchResultExtraInfo;
		}

		public Object getSketchResultExtraInfo() {
			return this.sketchResultExtraInfo;
		}

	}
}
