/*
 * Holds one analysis template: its name, target table, total-area flag, buffer distance, icon,
 * condition list and field list. Field names are lowercased whenever the field list is set, and
 * the getters return an empty list in place of a null one.
 */
package cn.dradavo.mapzone.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板分析实体对象
 *
 */
public class TemplateAnalyzeBean implements Cloneable {

	// 模板信息name
	private String analyzeName;
	// 目标表
	private String targetTable;
	// 是否统计总面积
	private String isShowTotal;
	// 缓存距离
	private double cacheDistance;
	// 分析icon
	private String templateIcon;
	// 分析条件
	private List<String> analyzeConditions;
	// 要分析的字段
	private List<String> analyzeFields;

	public TemplateAnalyzeBean() {
	}

	public TemplateAnalyzeBean(String analyzeName, String targetTable, String isShowTotal, double cacheDistance,
			String templateIcon, List<String> analyzeConditions, List<String> analyzeFields) {
		this.analyzeName = analyzeName;
		this.targetTable = targetTable;
		this.isShowTotal = isShowTotal;
		this.cacheDistance = cacheDistance;
		this.templateIcon = templateIcon;
		this.analyzeConditions = analyzeConditions;

		// Lowercases the caller's list in place, so the caller sees the change; a null list is
		// kept as null and read back through the getter as empty.
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.size(); i++) {
				analyzeFields.set(i, analyzeFields.get(i).toLowerCase());
			}
		}
		this.analyzeFields = analyzeFields;
	}

	public String getAnalyzeName() {
		return analyzeName;
	}

	public void setAnalyzeName(String analyzeName) {
		this.analyzeName = analyzeName;
	}

	public String getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}

	public String getIsShowTotal() {
		return isShowTotal;
	}

	public void setIsShowTotal(String isShowTotal) {
		this.isShowTotal = isShowTotal;
	}

	public double getCacheDistance() {
		return cacheDistance;
	}

	public void setCacheDistance(double cacheDistance) {
		this.cacheDistance = cacheDistance;
	}

	public String getTemplateIcon() {
		return templateIcon;
	}

	public void setTemplateIcon(String templateIcon) {
		this.templateIcon = templateIcon;
	}

	/**
	 * The empty list returned for null is a new one each time and is not stored, so items added to
	 * it are lost.
	 */
	public List<String> getAnalyzeConditions() {
		if (analyzeConditions == null) {
			return new ArrayList<>();
		}
		return analyzeConditions;
	}

	public void setAnalyzeConditions(List<String> analyzeConditions) {
		this.analyzeConditions = analyzeConditions;
	}

	public List<String> getAnalyzeFields() {
		if (analyzeFields == null) {
			return new ArrayList<>();
		}
		return analyzeFields;
	}

	public void setAnalyzeFields(List<String> analyzeFields) {
		// Applies the same in-place lowercasing as the constructor, so every stored field list
		// holds lowercase names.
		if (analyzeFields != null) {
			for (int i = 0; i < analyzeFields.size(); i++) {
				analyzeFields.set(i, analyzeFields.get(i).toLowerCase());
			}
		}
		this.analyzeFields = analyzeFields;
	}

	@Override
	public Object clone() {
		TemplateAnalyzeBean templateAnalyzeBean = null;

		try {
			templateAnalyzeBean = (TemplateAnalyzeBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return templateAnalyzeBean;
	}

}
