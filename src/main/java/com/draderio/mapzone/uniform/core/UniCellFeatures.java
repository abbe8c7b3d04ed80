package com.draderio.mapzone.uniform.core;

import jxl.CellFeatures;

 /**
* jxl.CellFeatures
* 
* 
*/
public class UniCellFeatures {
	
	  /**
     * Creates a new, empty features object
     *
     * @return a new instance
     */
	public UniCellFeatures copy(){
		// Returns a fresh instance; the class holds no state to copy.
		return new UniCellFeatures();
	}
		
	public void fromExcelCell(CellFeatures cellFeatures){
		
	}
	
}
