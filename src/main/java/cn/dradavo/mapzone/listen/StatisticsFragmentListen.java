/*
 * Callback reporting the statistics fragment's current type by list position and name.
 */
package cn.dradavo.mapzone.listen;

public interface StatisticsFragmentListen {

	void setStatisticsFragmentCurrentType(int position, String name);
}
