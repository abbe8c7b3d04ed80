/*
 * Plain mutable holder for an index, a solid-line flag and an interval, each read and written only
 * through its own getter and setter.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.bean;

class PatternC {
    //定义一个结构用于判断当前用哪个模式
    int index;
    boolean isSolidline; //是否是实线标识
    double interval;

	public boolean isSolidline() {
		return isSolidline;
	}

	public void setSolidline(boolean isSolidline) {
		this.isSolidline = isSolidline;
	}

	public double getInterval() {
		return interval;
	}

	public void setInterval(double interval) {
		this.interval = interval;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
