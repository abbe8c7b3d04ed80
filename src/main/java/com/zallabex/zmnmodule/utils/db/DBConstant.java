/*
 * Shared names and codes for the local SQLite store: the parts of the file name, the primary-key
 * and commit-state column names, the three commit-state values and the table names. DBManager
 * builds each database file name from XH_DB_NAME and EXTENSION_DB.
 */
package com.zallabex.zmnmodule.utils.db;

public class DBConstant {

    public static final int XH_DB_VERSION = 1004;    //数据库版本

    /**
     * Prefix of every database file name. DBManager.getDBName joins it with a caller's name and
     * EXTENSION_DB, so the name "42" gives "zmn42.db".
     */
    public static final String XH_DB_NAME = "zmn";          //数据库名字

    /**
     * Includes the leading dot, so getDBName adds no separator of its own.
     */
    public static final String EXTENSION_DB = ".db";

    public static final String XH_PRIMARY_KEY = "id";      //数据库主键

    /**
     * Column holding one of ENTITY_COMMITED, ENTITY_UNCOMMITED or ENTITY_IS_COMMITING. A row at 0
     * is mid-submission, so code scanning for work can tell it apart from rows still waiting at
     * -1.
     */
    public static final String ENTITY_COMMITED_FIELD = "xh_is_commited";   // 是否提交状态  用来判断是否在循环发生中,  当为0时,表示正在提交

    /**
     * The three states are distinct ints, so one equality test on the column selects one state.
     * Only -1 marks rows that have not yet been sent successfully.
     */
    public static final int ENTITY_COMMITED = 1; // 成功提交

    public static final int ENTITY_UNCOMMITED = -1; // 提交失败或者未提交

    public static final int ENTITY_IS_COMMITING = 0; // 正在提交


    //---------- 数据库表名称--------------------------------------------

    /**
     * 存放本地数据版本的表名
     */
    public static final String LOCAL_DATA_VERSION = "DATABASE_VERSION";

    /**
     * 当前登陆用户对象表
     */
    public static final String LOCAL_DATA_TABLE_XHUSER = "TABLE_XHUSER";

    /**
     * 用户提交轨迹表
     */
    public static final String LOCAL_DATA_TABLE_XHTRACK = "TABLE_XHTRACK";


    /**
     * 用户提交轨迹段表
     */
    public static final String LOCAL_DATA_TABLE_XHTRACK_SEGMENT = "TABLE_XHTRACK_SEGMENT";


    /**
     * 用户提交轨迹点表
     */
    public static final String LOCAL_DATA_TABLE_XHTRACK_POINT = "TABLE_XHTRACK_POINT";

    /**
     * 用户环境照片表
     */
    public static final String LOCAL_DATA_TABLE_ENVIRONMENT = "TABLE_ENVIRONMENT";

    /**
     * 用户工作日志表
     */
    public static final String LOCAL_DATA_TABLE_WORKLOG = "TABLE_WORKLOG";

    /**
     * 待办任务表
     */
    public static final String LOCAL_DATA_TABLE_TASK_CONTENT = "TABLE_TASK_CONTENT";


    /**
     * 用户提交资源信息表
     */
    public static final String LOCAL_DATA_TABLE_MANAGE_AREA = "TABLE_MANAGE_AREA";

    /**
     * 用户提交病虫害信息表
     */
    public static final String LOCAL_DATA_TABLE_DISEASE = "TABLE_DISEASE";

    /**
     * 用户提交SOS信息表
     */
    public static final String LOCAL_DATA_TABLE_SOS = "TABLE_SOS";

    /**
     * 用户上报的业务表
     */
    public static final String LOCAL_DATA_TABLE_BUSINESS = "TABLE_BUSINESS";

    /**
     * 用户上报的业务表内容
     */
    public static final String LOCAL_DATA_TABLE_BUSINESS_CONTENT = "TABLE_BUSINESS_CONTENT";

    /**
     * 用户上报的事件表
     */
    public static final String LOCAL_DATA_TABLE_EVENT = "TABLE_EVENT";

    /**
     * 用户上报的事件表照片表
     */
    public static final String LOCAL_DATA_TABLE_EVENT_PICTRUE = "TABLE_EVENT_PICTRUES";


    /**
     * 提交规则
     */
    public static final String LOCAL_DATA_TABLE_SUBMIT_RULES = "TABLE_SUBMIT_RULES";

    /**
     * 通知
     */
    public static final String LOCAL_DATA_TABLE_NOTICE = "TABLE_NOTICE";//通知表
}
