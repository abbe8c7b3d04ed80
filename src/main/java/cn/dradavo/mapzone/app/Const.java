/*
 * Holds a shared string constant for the xiao_ban_py table name.
 */
package cn.dradavo.mapzone.app;

public class Const {

    public static final String TABLE_NAME_XIAO_BAN_PY = "xiao_ban_py";


}
