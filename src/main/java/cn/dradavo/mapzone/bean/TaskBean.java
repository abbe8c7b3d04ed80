/*
 * Holds a task's name, its personnel and two date values as plain mutable strings, with a
 * constructor and getters and setters and no other logic.
 */
package cn.dradavo.mapzone.bean;

public class TaskBean {

	private String taskName;
	private String taskPersonnel;
	/**
	 * Both dates are stored as raw strings; nothing here parses or checks their format.
	 */
	private String taskDate;
	private String taskStartDate;
	
	
	public TaskBean(String taskName, String taskPersonnel, String taskDate, String taskStartDate) {
		super();
		this.taskName = taskName;
		this.taskPersonnel = taskPersonnel;
		this.taskDate = taskDate;
		this.taskStartDate = taskStartDate;
	}


	public String getTaskName() {
		return taskName;
	}


	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}


	public String getTaskPersonnel() {
		return taskPersonnel;
	}


	public void setTaskPersonnel(String taskPersonnel) {
		this.taskPersonnel = taskPersonnel;
	}


	public String getTaskDate() {
		return taskDate;
	}


	public void setTaskDate(String taskDate) {
		this.taskDate = taskDate;
	}


	public String getTaskStartDate() {
		return taskStartDate;
	}


	public void setTaskStartDate(String taskStartDate) {
		this.taskStartDate = taskStartDate;
	}
	
}
