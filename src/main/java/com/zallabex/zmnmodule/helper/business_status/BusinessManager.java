/*
 * Keeps event template structures in memory and keeps them in step with the server and the local
 * template table. The caller first stores the server's key:version list with saveStrBussiness.
 * checkBusinessFromNet then runs on a background task: it parses that list into entities, builds
 * each BusinessStruct from the stored JSON or from a fresh download, fetches missing icons and
 * passes any error text to the callback. parseBusinessFromDB rebuilds the same map from stored
 * rows alone, and updateBusinessDb writes entities back to the table. The map, the entity list and
 * the saved strings belong to the single instance and are reused across calls.
 */
package com.zallabex.zmnmodule.helper.business_status;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.BusinessCheckEntity;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.BusinessTemplateBean;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.NetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessManager {
    /**
     * Maps template key to parsed structure; insertion order follows the server list after a
     * network check, or the row order after a database load.
     */
    private Map<String, BusinessStruct> bStructMap = new LinkedHashMap<>();
    /**
     * Raw server list such as "a:3,b:1", which parseBusinessCheck splits.
     */
    private String strBusiness;
    private String submitRules;

    /**
     * Entities from the last parseBusinessCheck, in server order; checkBusinessFromNet and the
     * no-argument updateBusinessDb read them.
     */
    List<BusinessCheckEntity> list = new ArrayList<>();
    private static BusinessManager businessManager = null;

    private BusinessManager() {
    }

    /**
     * Creates the instance once, under a class lock, on first use.
     */
    public static BusinessManager getInstance() {
        if (businessManager == null) {
            synchronized (BusinessManager.class) {
                if (businessManager == null) {
                    businessManager = new BusinessManager();
                }
            }
        }
        return businessManager;
    }

    /**
     * 设置事件的模板信息
     *
     * @param strBusiness
     */
    public void saveStrBussiness(String strBusiness) {
        this.strBusiness = strBusiness;
    }

    /**
     * 设置提交规则
     *
     * @param submitRules
     */
    public void saveStrSubmitRules(String submitRules) {
        this.submitRules = submitRules;
    }

    public Map<String, BusinessStruct> getBusinessMap() {
        return bStructMap;
    }

    /**
     * Turns strBusiness into entities and attaches any stored JSON with its position added as
     * "order". Example: "a:3,b:1" gives entity a with version 3 and order 0, and entity b with
     * version 1 and order 1. An item without a colon or with a non-numeric version throws, and the
     * exception leaves doingOperate.
     */
    private boolean parseBusinessCheck() {
        if (TextUtils.isEmpty(strBusiness)) {
            return false;
        }
        // Cleared first so that a repeated check does not append to the previous list.
        list.clear();
        String[] strs = strBusiness.split(",");
        for (int i = 0; i < strs.length; i++) {
            String[] strs_two = strs[i].split(":");
            BusinessCheckEntity entity = new BusinessCheckEntity();
            entity.setKey(strs_two[0]);
            entity.setVersion(Integer.parseInt(strs_two[1]) );
            entity.setOrder(i);
            BusinessTemplateBean bean = DBManager.getInstance().getTemplateDatabaseOperations().selectByKey(entity.getKey());
            if (bean != null) {
                String businessJson = bean.getBnusinessJson();
                if (!TextUtils.isEmpty(businessJson)) {
                    try {
                        JSONObject businessJsonObject = new JSONObject(businessJson);
                        // Writes the list position into the JSON, so the stored position travels
                        // with the template text.
                        businessJsonObject.put("order", i);
                        entity.setBusinessJson(businessJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            list.add(entity);
        }
        // After reading, deletes rows whose JSON is empty, the text null or SQL NULL; those
        // entities carry no JSON, so the check downloads them.
        int k = DBManager.getInstance().getTemplateDatabaseOperations().deleteBy("bnusinessJson ='' or bnusinessJson ='null' or bnusinessJson is null ", null);
        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "删除本地事件json空记录的数量:" + k);
        return true;
    }

    /**
     * 事件模板检查，是否有更新
     *
     * @param checkCallBack
     */
    public void checkBusinessFromNet(final BusinessCallback checkCallBack) {
        // The work runs in doingOperate. resultOperate hands its return value to the callback: the
        // empty-list message, the collected errors or an empty string. A cancel hands null.
        new MzCommonTask(null, "", new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                if (!parseBusinessCheck()) {
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "所有事件从服务器获取获取结果为空值！");
                    return "所有事件从服务器获取结果为空值！";
                }
                String errMsg = "";
                // The map is cleared before rebuilding, so templates missing from the server list
                // drop out, and a template whose JSON fails to parse is simply absent.
                getBusinessMap().clear();
                for (BusinessCheckEntity entity : list) {
                    //本地模板
                    BusinessTemplateBean localBean = DBManager.getInstance().getTemplateDatabaseOperations().selectByKey(entity.getKey());
                    int localVersion = 0;
                    if (localBean != null) {
                        try {
                            // The stored version is text; an unparsable value stays 0 and forces a
                            // download.
                            localVersion = Integer.parseInt(localBean.getBnusinessVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int remoteVersion = entity.getVersion();
                    //查找结构，本地有的直接转换结构，本地没有更新
                    if (localVersion == 0 || localVersion < remoteVersion || TextUtils.isEmpty(entity.getBusinessJson())) {
                        String erro = update(entity);
                        // An empty or null result from update means the request threw or the
                        // server returned nothing, and it is recorded as an error line. Any other
                        // text counts as no error, even a reply that failed to parse.
                        if (TextUtils.isEmpty(erro)) {
                            erro = "事件" + entity.getKey() + "从服务器获取结果为空值！\n";
                            errMsg += erro;
                        }
                    } else {
                        try {
                            String strJson = entity.getBusinessJson();
                            Gson gson = new Gson();
                            BusinessStruct bStruct = gson.fromJson(strJson, BusinessStruct.class);
                            JSONObject json = new JSONObject(strJson);
                            // Throws JSONException when "editview" is missing. The catch below
                            // skips this template and the loop goes on.
                            JSONObject strEdit = json.getJSONObject("editview");
                            bStruct.setEditview(strEdit.toString());
                            bStruct.getStructMap();
                            getBusinessMap().put(entity.getKey(), bStruct);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                //更新所有事件模板Ico
                updateIco();
                return errMsg;
            }

            @Override
            public boolean resultOperate(Context context, Object backObj) throws Exception {
                // Passes errMsg on; an empty string means every download returned some text.
                checkCallBack.checkCallBack(backObj);
                return false;
            }

            @Override
            public void resultCancel(Context context) throws Exception {
                checkCallBack.checkCallBack(null);
            }
        }).execute();
    }

    /**
     * 从数据库获取最近一次事件模板
     * param checkCallBack
     */
    public void parseBusinessFromDB(final BusinessCallback checkCallBack) {
        // Rebuilds the map from every stored row without the network. The callback always receives
        // null, even for an empty table, so callers read the result through getBusinessMap.
        new MzCommonTask(null, "", new CommonTaskListener() {
            @Override
            public Object doingOperate() throws Exception {
                getBusinessMap().clear();
                List<BusinessTemplateBean> bList = DBManager.getInstance().getTemplateDatabaseOperations().selectAllBy();
                if (bList == null || bList.isEmpty()) {
                    return null;
                }
                for (BusinessTemplateBean info : bList) {
                    try {
                        Gson gson = new Gson();
                        BusinessStruct bStruct = gson.fromJson(info.getBnusinessJson(), BusinessStruct.class);
                        JSONObject json = new JSONObject(info.getBnusinessJson());
                        // A row without an editview object throws here and is skipped, and the
                        // loop goes on.
                        JSONObject strEdit = json.getJSONObject("editview");
                        bStruct.setEditview(strEdit.toString());
                        bStruct.getStructMap();
                        getBusinessMap().put(info.getBnusinessKey(), bStruct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public boolean resultOperate(Context context, Object backObj) throws Exception {
                checkCallBack.checkCallBack(null);
                return false;
            }

            @Override
            public void resultCancel(Context context) throws Exception {
                checkCallBack.checkCallBack(null);
            }
        }).execute();
    }

    /**
     * 获取事件模板底层逻辑
     *
     * @param entity
     * @return
     */
    private String update(BusinessCheckEntity entity) {

        // Runs inside checkBusinessFromNet's background task. A reply starting with "{" gets its
        // order added, is kept on the entity and is put in the map; other replies are only logged.
        int ordersss = entity.getOrder();
        try {
            String remoteJson = NetManager.getInstance().getBusinessForRequest().getBusinessJson(entity.getKey());
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "事件" + entity.getKey() + "从服务器获取结果：" + remoteJson);
            if (remoteJson != null && remoteJson.startsWith("{")) {
                try {
                    JSONObject object = new JSONObject(remoteJson);
                    object.put("order", ordersss);
                    // The new JSON is set on the entity before the editview step, so the entity
                    // keeps it even if that step fails.
                    entity.setBusinessJson(object.toString());
                    //设置editView模板json
                    Gson gson = new Gson();
                    BusinessStruct bStruct = gson.fromJson(entity.getBusinessJson(), BusinessStruct.class);
                    JSONObject json = new JSONObject(entity.getBusinessJson());
                    JSONObject strEdit = json.getJSONObject("editview");
                    bStruct.setEditview(strEdit.toString());
                    bStruct.getStructMap();
                    getBusinessMap().put(entity.getKey(), bStruct);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "事件" + entity.getKey() + "从服务器获取结果json解析异常：" + remoteJson);
                }

            } else {
                Log.v("BusinessCheckUtils", remoteJson);
            }

            // Non-JSON and unparsable replies are returned as well; only a thrown request reaches
            // the empty string below.
            return remoteJson;
        } catch (Exception e) {
            e.printStackTrace();
            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "事件" + entity.getKey() + "从服务器获取网络请求异常，接口是v2/getBusinessJson.do");
        }
        return "";
    }

    /**
     * Writes each entity to the template table, keyed by template key. Entities that
     * mergeBusinessCheckEntity turns into null are skipped, and the first exception ends the loop
     * for the rest.
     */
    public void updateBusinessDb(List<BusinessCheckEntity> list) {
        try {
            for (BusinessCheckEntity entity : list) {
                BusinessTemplateBean bean = BusinessTemplateBean.mergeBusinessCheckEntity(entity);
                if (bean == null)
                    continue;
                DBManager.getInstance().getTemplateDatabaseOperations().insertOrUpdateBussinessInfo(entity.getKey(), bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the list version, but uses the entities from the last parseBusinessCheck; before any
     * check that list is empty and nothing is written.
     */
    public void updateBusinessDb() {
        try {
            for (BusinessCheckEntity entity : list) {
                BusinessTemplateBean bean = BusinessTemplateBean.mergeBusinessCheckEntity(entity);
                if (bean == null)
                    continue;
                DBManager.getInstance().getTemplateDatabaseOperations().insertOrUpdateBussinessInfo(entity.getKey(), bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //事件的图标从服务器下载数据
    private void updateIco() {
        // Goes through the singleton, which is this same instance.
        Map<String, BusinessStruct> mapString = BusinessManager.getInstance().getBusinessMap();
        for (String key : mapString.keySet()) {
            BusinessStruct structNow = mapString.get(key);
            if (structNow != null) {
                if (!hasIco(structNow.getIcon())) {
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "开始下载事件的icon，icon " + structNow.getIcon() + "dir：" + AppConstant.getIcoDir());
                    //下载事件Ico
                    boolean resultCode = NetManager.getInstance().getBusinessForRequest().downloadIcon(structNow.getIcon(), AppConstant.getIcoDir());
                    // A false result is only logged; while the file is still missing, the next
                    // check tries again.
                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "下载事件的icon结果:" + resultCode);
                }
            }

        }
    }

    /*
     * 本地是否有ico图标
     *
     * @Ico图标名
     * */
    private boolean hasIco(String icoName) {
        // Only existence counts, so any file at this path is treated as a present icon.
        String path = AppConstant.getIcoDir() + icoName;
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Receives the task's result: an error string from checkBusinessFromNet, or null on cancel and
     * from parseBusinessFromDB.
     */
    public interface BusinessCallback {
        void checkCallBack(Object backObj);
    }
}
