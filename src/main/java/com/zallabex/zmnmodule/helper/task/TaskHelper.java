/*
 * Turns one task record received as a fastjson object into a TaskSimpleBean and stores it in the
 * local task table through DBManager. Every field is read with getJsonValue, so a missing or null
 * key becomes an empty string rather than null. Organization codes and names come from a second
 * JSON document nested under contentJson, and they are copied only when that value is non-empty.
 * After the bean is filled, the table is queried by taskId, and the number of matching rows picks
 * which of two DBManager write methods stores it.
 */
package com.zallabex.zmnmodule.helper.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zallabex.zmnmodule.bean.TaskSimpleBean;
import com.zallabex.zmnmodule.utils.db.DBManager;

import java.util.List;
import java.util.UUID;

public class TaskHelper {
    public static TaskHelper taskHelper;

    /**
     * Returns the shared instance, creating it on the first call; later calls reuse the same
     * object, which keeps no per-call state.
     */
    public static TaskHelper getTaskHelper() {
        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }
        return taskHelper;
    }

    /**
     * Expects entry to be non-null, because getJsonValue calls containsKey on it. Fields that were
     * never sent arrive as empty strings, so the bean stores "" rather than null for them.
     */
    public void insertByJson(JSONObject entry) {
        // 开始保存到业务表中
        TaskSimpleBean businessTaskContentBean = new TaskSimpleBean();
        String batchId = getJsonValue(entry,"batchId");
        String batchName = getJsonValue(entry,"batchName");
        String task_id = getJsonValue(entry,"taskId");
        String task_position = getJsonValue(entry,"taskPosition");
        String wkt = getJsonValue(entry,"wkt");
        String zqDescribe = getJsonValue(entry,"zqDescribe");
        String userId = getJsonValue(entry,"userId");
        String userName = getJsonValue(entry,"userName");
        String creatTime = getJsonValue(entry,"creatTime");
        String enable = getJsonValue(entry,"enable");
        String describe = getJsonValue(entry,"describe");

        String allotedSystemCode = getJsonValue(entry,"allotedSystemCode");
        String allotedSystemName = getJsonValue(entry,"allotedSystemName");
        String allotedId = getJsonValue(entry,"allotedId");

        String allotedUserId = getJsonValue(entry,"allotedUserId");
        String allotedUserName = getJsonValue(entry,"allotedUserName");
        String allotedPosition = getJsonValue(entry,"allotedPosition");
        String allotedSTATUS = getJsonValue(entry,"allotedSTATUS");
        String allotedTime = getJsonValue(entry,"allotedTime");

        String receivedTime = getJsonValue(entry,"receivedTime");// 接单时间
        String doTaskTime = getJsonValue(entry,"doTaskTime");// 作业开始时间（现勘）

        String responseUserId = getJsonValue(entry,"responseUserId");
        String responseUserName = getJsonValue(entry,"responseUserName");
        String responseTime = getJsonValue(entry,"responseTime");
        String responseDescribe = getJsonValue(entry,"responseDescribe");

        String responseStatus = getJsonValue(entry,"responseStatus");
        String recordStatus = getJsonValue(entry,"recordStatus");
        String contentJson = getJsonValue(entry,"contentJson");
        // These nine stay null unless contentJson holds text, in which case they are read from the
        // parsed nested object.
        String xhZzjgCode = null;
        String xhZzjgName = null;
        String xhZzjgFullName = null;
        String allotXhZzjgCode = null;
        String allotXhZzjgName = null;
        String allotXhZzjgFullName = null;
        String handleXhZzjgCode = null;
        String handleXhZzjgName = null;
        String handleXhZzjgFullName = null;
        // contentJson is text here even if the sender nested it as an object, since getJsonValue
        // turns it into its JSON text; parseObject reads it back either way.
        if(!TextUtils.isEmpty(contentJson)){
            JSONObject contentJsons = JSONObject.parseObject(contentJson);
            xhZzjgCode = getJsonValue(contentJsons,"xhZzjgCode");
            xhZzjgName = getJsonValue(contentJsons,"xhZzjgName");
            xhZzjgFullName = getJsonValue(contentJsons,"xhZzjgFullName");
            allotXhZzjgCode = getJsonValue(contentJsons,"allotXhZzjgCode");
            allotXhZzjgName = getJsonValue(contentJsons,"allotXhZzjgName");
            allotXhZzjgFullName = getJsonValue(contentJsons,"allotXhZzjgFullName");
            handleXhZzjgCode = getJsonValue(contentJsons,"handleXhZzjgCode");
            handleXhZzjgName = getJsonValue(contentJsons,"handleXhZzjgName");
            handleXhZzjgFullName = getJsonValue(contentJsons,"handleXhZzjgFullName");
        }

        String Text = getJsonValue(entry,"contentText");
        String files = getJsonValue(entry,"files");
        String allotedDescribe = getJsonValue(entry,"allotedDescribe");




        businessTaskContentBean.setBatchId(batchId);
        businessTaskContentBean.setBatchName(batchName);
        businessTaskContentBean.setTaskId(task_id);
        businessTaskContentBean.setTaskPosition(task_position);
        businessTaskContentBean.setWkt(wkt);
        businessTaskContentBean.setZqDescribe(zqDescribe);
        businessTaskContentBean.setUserId(userId);
        businessTaskContentBean.setUserName(userName);
        businessTaskContentBean.setCreatTime(creatTime);
        businessTaskContentBean.setEnable(enable);
        businessTaskContentBean.setDescribe(describe);
        businessTaskContentBean.setAllotedSystemCode(allotedSystemCode);
        businessTaskContentBean.setAllotedSystemName(allotedSystemName);
        businessTaskContentBean.setAllotedId(allotedId);
        businessTaskContentBean.setAllotedUserId(allotedUserId);
        businessTaskContentBean.setAllotedUserName(allotedUserName);
        businessTaskContentBean.setAllotedPosition(allotedPosition);
        businessTaskContentBean.setAllotedSTATUS(allotedSTATUS);
        businessTaskContentBean.setAllotedTime(allotedTime);
        businessTaskContentBean.setReceivedTime(receivedTime);
        businessTaskContentBean.setDoTaskTime(doTaskTime);
        businessTaskContentBean.setResponseUserId(responseUserId);
        businessTaskContentBean.setResponseUserName(responseUserName);
        businessTaskContentBean.setResponseTime(responseTime);
        businessTaskContentBean.setResponseDescribe(responseDescribe);
        businessTaskContentBean.setResponseStatus(responseStatus);
        businessTaskContentBean.setRecordStatus(recordStatus);
        // Uses the same condition as the parse above, so these setters run only when the values
        // were actually read; otherwise the new bean keeps its own defaults for these fields.
        if(!TextUtils.isEmpty(contentJson)){
            businessTaskContentBean.setXhZzjgCode(xhZzjgCode);
            businessTaskContentBean.setXhZzjgName(xhZzjgName);
            businessTaskContentBean.setXhZzjgFullName(xhZzjgFullName);
            businessTaskContentBean.setAllotXhZzjgCode(allotXhZzjgCode);
            businessTaskContentBean.setAllotXhZzjgName(allotXhZzjgName);
            businessTaskContentBean.setAllotXhZzjgFullName(allotXhZzjgFullName);
            businessTaskContentBean.setHandleXhZzjgCode(handleXhZzjgCode);
            businessTaskContentBean.setHandleXhZzjgName(handleXhZzjgName);
            businessTaskContentBean.setHandleXhZzjgFullName(handleXhZzjgFullName);
        }
        businessTaskContentBean.setContentText(Text);
        businessTaskContentBean.setFiles(files);
        businessTaskContentBean.setAllotedDescribe(allotedDescribe);

        // 默认值
        businessTaskContentBean.setDataType("1");//默认,1是网络获取
        // A fresh random GUID is generated on every call, including when the task already exists
        // and the update branch is taken.
        String guid = UUID.randomUUID()+"";
        businessTaskContentBean.setMzguid(guid);
        // 如果已经查到了，则更新一下
        String SQL = "SELECT * FROM " + "TABLE_TASK_CONTENT" + " where " + "taskId" + " = " + "'" + task_id.replace("'", "''") + "'";
        List<TaskSimpleBean> businessTaskContentBeanList = DBManager.getInstance().getBusinessTaskDatabaseOperations().selectBySql(SQL);
        // Exactly one existing row selects insertOrUpdateByUid; no row, several rows or a null
        // list all fall through to insertOrUpdateBussinessInfo.
        if(businessTaskContentBeanList != null && businessTaskContentBeanList.size() == 1){
            // 更新
            DBManager.getInstance().getBusinessTaskDatabaseOperations().insertOrUpdateByUid(businessTaskContentBean);
        }else{
            DBManager.getInstance().getBusinessTaskDatabaseOperations().insertOrUpdateBussinessInfo(businessTaskContentBean);
        }
    }

    /**
     * Returns the value's toString text, or "" when the key is missing or mapped to null; for
     * example, a numeric 5 yields "5" and a nested object yields its JSON text.
     */
    public String getJsonValue(JSONObject entry, String Key){
        String value = "";
        if(entry.containsKey(Key) && entry.get(Key) != null){
            value = entry.get(Key).toString();
        }
        return value;
    }
}
