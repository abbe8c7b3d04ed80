/*
 * Holds the state shared by every form cell: its grid position and span, its Android view and
 * background, a style and features object of its own, and its input, calculation and error-check
 * states. A cell is created with a container or a form plus a name. Its displayed content starts
 * as that name until setContent replaces it. The cellFormatFromExcelCell methods fill the style
 * from a jxl Excel cell by delegating to UniCellFormat and UniCellFeatures.
 */
package com.draderio.mapzone.uniform.core;

import android.graphics.drawable.Drawable;
import android.view.View;

import jxl.CellFeatures;
import jxl.format.CellFormat;

public abstract class UniCell {
	
	//单元格中的视图
	public View view;
	
	/**
	 * 背景对象
	 */
	public Drawable BackgroundDrawable;
	
	/**
	 *      合并单元格跨行数
	 */
	public int rowSpan ;
	
	public int columnSpan;
	
	public int row;
	
	public int column;
	 
	/**
	 *      单元格样式
	 *      
	 */
	public UniCellFormat cellFormat=new UniCellFormat();
	/**
	 * Each cell gets its own format and features instances, so changing one cell's style leaves
	 * other cells untouched.
	 */
	public UniCellFeatures cellFeatures = new UniCellFeatures();

	/**
	 *     单元格输入状态
	 *    
	 *    默认A
	 */
	public UniCellYNState cellYNState=UniCellYNState.CellYNStateA;

	/**
	 *    这个单元格是否需要计算
	 * 
	 */
	public UniCellCalcState cellCalcState=UniCellCalcState.CellCalcN;

	/**
	 *  这个单元格的计算是否需要进行错误检测
	 * 
	 */
	public UniCellErrorState cellErrorState=UniCellErrorState.CellErrorN;

	protected Object tag;

    /**
     * Starts equal to name; the two diverge once setContent is called.
     */
    private String content;

	/**
	 * Only setIsNullCell changes this, and only to true; nothing clears it again.
	 */
	protected boolean isNullCell;

	protected IUniViewContainer viewContainer;

	protected String name;
	
	public UniCell(IUniViewContainer container,String name) {
		this.viewContainer = container;
		this.name=name;
		this.content=name;
	}

	/**
	 * Same as the container constructor, with the form stored as the view container.
	 */
	public UniCell(UniForm form,String name) {
		this.viewContainer = form;
		this.name=name;
		this.content=name;
	}

	
	public void cellFormatFromExcelCell(CellFormat cellFormat,float width,float height){
		this.cellFormat.fromExcelCell(cellFormat,width,height);
	}
	
	public void cellFeaturesFromExcelCell(CellFeatures cellFeatures){
		
	}
	
	/**
	 * Unlike the three-argument overload, this also passes the Excel cell features on to
	 * cellFeatures.
	 */
	public void cellFormatFromExcelCell(CellFormat cellFormat, CellFeatures cellFeatures,float width,float height) {
		this.cellFormat.fromExcelCell(cellFormat,width,height);
		this.cellFeatures.fromExcelCell(cellFeatures);
 }
	
	public String getName(){
		return this.name;
	}
	
	public enum UniCellYNState {
		/**
		 *    默认状态
		 * 
		 */
		CellYNStateA,
		/**
		 *    默认可编辑状态
		 * 
		 */
		CellYNStateY,
		/**
		 *    不可编辑状态
		 * 
		 */
		CellYNStateN,
		/**
		 *    下拉选项状态
		 * 
		 */
		CellYNStateR,
		/**
		 *    点击为默认状态
		 * 
		 */
		CellYNStateAC,
		/**
		 *    点击为可编辑状态
		 * 
		 */
		CellYNStateYC,
		/**
		 *    点击为不可编辑状态
		 * 
		 */
		CellYNStateNC,
		/**
		 *    点击为下拉选项状态
		 * 
		 */
		CellYNStateRC
	}

	public enum UniCellCalcState {
		/**
		 *    需要计算
		 * 
		 */
		CellCalcY,
		/**
		 *    不需要计算
		 * 
		 */
		CellCalcN
	}

	public enum UniCellErrorState {
		/**
		 *    需要检测
		 * 
		 */
		CellErrorY,
		/**
		 *    不需要检测
		 * 
		 */
		CellErrorN
	}

	/**
	 * UniCell是否为空单元格
	 */
	public boolean isNullCell() {
		return this.isNullCell;
	}

	public void setIsNullCell() {
		this.isNullCell = true;
	}

	public String getContent(){
		return this.content;
	}

	public void setContent(String content) {
		this.content=content;
	}

	public void setTag(Object tag){
		this.tag =tag;
	}
	public Object getTag(){
		return this.tag;
	}
	
	

}
