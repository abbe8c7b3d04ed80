/*
 * Runs a named sub-command of a command, or looks one up by name.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.command;

/**
 * 命令：按名执行子命令，按名取得子命令
 */
public interface ICommand {
	boolean doSubCommand(String subCommand);

	SubCommand getSubCommand(String subCommandName);
}
