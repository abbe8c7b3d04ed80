/*
 * The two kinds of sub-command: a plain button or a check button.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.command;

/**
 * 子命令的类型：普通按钮、可勾选
 */
public enum SubCommandType {
	Button,
	CheckButton
}
