/*
 * Collects the GroupingItem groups of one result together with its column layout. The columns are
 * the group fields followed by the sum fields of a GroupingInfo.
 */
package cn.dradavo.mapzone.groupingstatistics;

import java.util.ArrayList;

/**
 *
 * 分组统计的完整数据
 */
public class GroupingList {
	/**
	 * Built by the no-argument constructor, so its field lists are null, its column count is 0,
	 * and getTableName returns an empty string.
	 */
	public static final GroupingList EMPTY = new GroupingList();

	//	列表的列数
	private int columns;

	//	列表的记录项
	private ArrayList<GroupingItem> items = new ArrayList<GroupingItem>();

	//	列表头
	private ArrayList<String> columnsFields;

	//	统计的列
	private ArrayList<String> sumFields;

	//	统计的分组设置
	private GroupingInfo groupingInfo;

	public GroupingList(GroupingInfo groupingInfo) {
		this.groupingInfo = groupingInfo;
		// Cloned so that appending the sum fields leaves the info's group list unchanged.
		// sumFields, by contrast, is shared with the info by reference.
		columnsFields = (ArrayList<String>) groupingInfo.getGroupFields().clone();
		sumFields = groupingInfo.getSumFields();
		columnsFields.addAll(sumFields);
		columns = columnsFields.size();
	}

	public GroupingList() {
	}

	public String getTableName() {
		return groupingInfo != null ? groupingInfo.getTableName() : "";
	}

	public GroupingItem getItem(int index) {
		return items.get(index);
	}

	public int getColumns() {
		return columns;
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void addItem(GroupingItem item) {
		items.add(item);
	}

	/**
	 * 根据列索引获取列字段
	 *
	 * @param column
	 * @return
	 */
	public String getFieldByIndex(int column) {
		return columnsFields.get(column);
	}

	/**
	 * 判断字段是否为统计字段
	 *
	 * @param field
	 * @return
	 */
	public boolean isStatisticsField(String field) {
		return sumFields.contains(field);
	}

	public ArrayList<String> getSumFields() {
		return sumFields;
	}
}
