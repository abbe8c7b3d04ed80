/*
 * Callback pair around deleting a map data row: one receives the row beforehand, the other runs
 * afterwards.
 */
package cn.dradavo.mapzone.listen;

import com.draderio.mapzone.data.core.DataRow;

public interface MapDeleteListene {
	
	void deleteBefor(DataRow r);
	
	void deleteAfter();

}
