/*
 * Holds a sub-command's name, its SubCommandType and its enabled and checked flags; the
 * constructor fills every field except caption, and the two setters change the flags afterwards.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.command;

public class SubCommand {
	private String caption;

	private String name;

	private SubCommandType subCommandType;

	private boolean enable;

	private boolean check;

	public SubCommand(String name, SubCommandType subCommandType,
			boolean enable, boolean check) {
		this.name = name;
		this.subCommandType = subCommandType;
		this.enable = enable;
		this.check = check;
	}

	public String getName() {
		return null;
	}

	public void setEnable(boolean value) {
		this.enable = value;
	}

	public void setCheck(boolean value) {
		this.check = value;
	}
}
