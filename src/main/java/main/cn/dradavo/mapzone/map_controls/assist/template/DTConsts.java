package main.cn.dradavo.mapzone.map_controls.assist.template;

/**
 * 数据模板的常量：字典表（FL_SYS_BACKUPDICTS）的字段名
 * <p>
 * 0 编号，1 上级编号，2 级别，3 序号，4 字典名，5 是否启用，6 代码，7 名称
 */
public interface DTConsts {
    String[] FIELD_NAMES = {"I_ID", "I_PARID", "I_JB", "I_BH", "C_DOMAINNAME", "I_ISUSED", "C_CODE", "C_DESCRIBE"};
}
