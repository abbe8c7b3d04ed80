/*
 * Opens a configured business-event form, lets the user fill it in, then stores the result locally
 * and starts its upload. Both showFormView overloads look up the event's BusinessStruct, prepare
 * the form's JSON data for the chosen action, and launch XmFormActivity through showFormByJson and
 * showForm. They then register a FormBusiness callback object under the form id: it marks edits,
 * validates and saves the data, and supplies photo watermark text. The static collection_time is
 * set when a form opens and read and adjusted when that form is saved, so the two steps share it
 * across calls.
 */
package com.zallabex.zmnmodule.utils.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.bean.MzMenu;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.JsonDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.business.FormBusiness;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.util.FormParse;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.activity.XmFormActivity;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.BusinessTemplateBean;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;
import main.com.mapzone_utils_camera.util.Constances;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormView {
    /**
     * Action modes passed as actionOption; every comparison against them uses equalsIgnoreCase, so
     * "ADD" or "Update" select the same branch.
     */
    public static final String FormView_ADD = "add";
    public static final String FormView_UPDATE = "update";
    public static final String FormView_QUERY = "query";
    /**
     * Global switch; only while it is true do the showFormView methods overwrite
     * Constances.isUserChoosePhoto before opening a form.
     */
    public static boolean isControlPhotoForLocalFile=false;

    /**
     * Opens the form for one event record in add, update or query mode and registers the callbacks
     * that save and upload it; the second overload adds a guard for unknown keys and stores an
     * address description.
     */
    public static void showFormView(final Context context, BusinessContentBean contentBean, String actionOption) {
        String bnusinessKey = contentBean.getBnusinessKey();
        // With the switch on, key "ATTENDANCE" sets isUserChoosePhoto to false and every other key
        // sets it to true; with the switch off the flag keeps whatever value it already had.
        if(isControlPhotoForLocalFile){
            //控制照片是本地选择还是调用相机
            if(bnusinessKey.equals("ATTENDANCE")){
                Constances.isUserChoosePhoto = false;
            }else{
                Constances.isUserChoosePhoto = true;
            }
        }
        String bnusinessJson = contentBean.getBnusinessJson();
        // 查找事件模板
        String formId = "";
        // The business map is keyed by the event key; this overload goes on to call
        // businessStruct.getEditview() without first checking the lookup result.
        BusinessStruct businessStruct = BusinessManager.getInstance().getBusinessMap().get(bnusinessKey);
        try {
            // The edit-view JSON must carry "form_id"; if parsing fails or the key is absent the
            // exception is only printed and formId stays "", so the callbacks below are registered
            // under the empty id.
            JSONObject jObject = new JSONObject(businessStruct.getEditview());
            formId = jObject.getString("form_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stamps the moment the form was opened into the shared static; saveData later writes it
        // as COLLECTION_TIME, so opening another form before saving this one overwrites it.
        collection_time = DateUtils.getDateTimeNow(6);
        boolean isReadOnly = false;
        // 生成包含唯一ID的jsonData
        try {
            // Add mode discards any existing JSON and starts the form with a single random MZGUID;
            // saveData reads that value back as the new record's uid.
            if (FormView.FormView_ADD.equalsIgnoreCase(actionOption)) {
                // 添加
                // 1.创建json
                JSONObject tempObject = new JSONObject();
                // 2.构造guid（MZGUID）
                String uuidstr = UUID.randomUUID().toString();
                // 3.向json中加入guid
                tempObject.put("MZGUID", uuidstr);
                // 4.把json给bnusinessJson【修改】
                bnusinessJson = tempObject.toString();
            } else if (FormView.FormView_UPDATE.equalsIgnoreCase(actionOption)) {
                // 更新
                JSONObject jsonObject = new JSONObject(bnusinessJson);
                // Update mode copies the stored "GUID" into "MZGUID" so the form carries the same
                // id; if "GUID" is missing, getString throws, the catch prints it, and the
                // unmodified JSON is used instead.
                String uid = jsonObject.getString("GUID");
                jsonObject.put("MZGUID", uid);
                bnusinessJson = jsonObject.toString();
            } else if (FormView.FormView_QUERY.equalsIgnoreCase(actionOption)) {
                // 查看
                isReadOnly = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Launches the form screen; the boolean is only logged, and the callbacks below are
        // registered whether or not the launch succeeded.
        boolean success = showFormByJson(context, businessStruct.getEditview(),
                bnusinessJson, isReadOnly, actionOption);
        Log.d(StringUtils.TAG, "解析结果:" + success);
        // Registers the callbacks under formId; most members return null or false or do nothing,
        // and the ones with behaviour are afterValueChange, saveData with the activity, and
        // setWMContent.
        FormBusinessManager.getInstance().registerFormBusiness(formId, new FormBusiness() {
            @Override
            public void onAdjunctAdd(AdjunctFormBean fileAdjunctBean) {

                Log.d("tag", "附件新增:" + fileAdjunctBean.getSourcePath());
            }

            @Override
            public String getAdjunctTempSavePath() {
                return null;
            }

            @Override
            public void onAdjunctDelete(AdjunctFormBean fileAdjunctBean) {
                Log.d("tag", "附件删除:" + fileAdjunctBean.getSourcePath());
            }

            @Override
            public boolean beforeValueChange(FormContract.View formView,
                                             String valueChanged, String value) {

                return false;
            }

            @Override
            public void afterValueChange(FormContract.View formView, String valueChanged,
                                         String value) {
                // Only update mode sets the ISCHANGED preference; nothing in this class sets it
                // back to false.
                if (FormView.FormView_UPDATE.equalsIgnoreCase(actionOption)) {
                    // 标记表单已修改
                    MapzoneConfig.getInstance().putBoolean("ISCHANGED", true);
                }
            }

            @Override
            public IDataBean getDataBean(String formId, String dataId) {
                return null;
            }

            @Override
            public boolean onMenuClick(MzFormView formView, MzMenu mzMenu) {
                return false;
            }

            @Override
            public void bindCustomView(View view, MzCell cell,
                                       IDataBean dataBean) {

            }

            @Override
            public boolean saveData(IDataBean dataBean) {
                return false;
            }

            @Override
            public boolean saveData(Activity formActivity, IDataBean dataBean,
                                    MzFormView formView) {
                // Required cells are checked first; when several are empty, only the title of the
                // first one in the returned list is shown.
                List<MzCell> invalidMZCellList = formView.checkRequiredCell();
                if (invalidMZCellList != null && invalidMZCellList.size() > 0) {
                    String msg = "必填项 " + invalidMZCellList.get(0).getTitle()
                            + "未填写，请先填写！";
                    AlertDialogs.showAlertDialog(formActivity, msg);
                    return false;

                } else {
                    // 保存逻辑，由客户实现
                    BusinessContentBean needSaveBCB = null;
                    String SJ_MIAOSHU=dataBean.getValue("SJ_MIAOSHU");
                    String ADJUNCT=dataBean.getValue("ADJUNCT");

                    Log.e("saveData1", "SJ_MIAOSHU: "+SJ_MIAOSHU+"    ADJUNCT:"+ADJUNCT);
                    // The record must have a description or at least one attachment: it is
                    // rejected only when ADJUNCT holds no array entries and SJ_MIAOSHU is empty,
                    // so either one alone is enough.
                    if(CheckAdjunctIsEmpty(ADJUNCT)&&TextUtils.isEmpty(SJ_MIAOSHU))
                    {
                        String msg = "描述信息或者照片和视频必须填写一项，否则无法上报事件。";
                        AlertDialogs.showAlertDialog(formActivity, msg);
                        return false;
                    }

                    // Only JsonDataBean data is stored; any other bean type skips the save and
                    // falls through to return false without closing the activity.
                    if (dataBean instanceof JsonDataBean) {
                        if (FormView.FormView_ADD
                                .equalsIgnoreCase(actionOption)) {
                            // A new record takes its uid from the form's MZGUID, so the JSON GUID
                            // written below and the database key match; current action "1" marks
                            // it as added.
                            needSaveBCB = new BusinessContentBean();
                            String mzguid = dataBean.getValue("MZGUID");
                            needSaveBCB.setBnusinessUid(mzguid);

                            needSaveBCB.setBnusinessKey(bnusinessKey);
                            needSaveBCB.getBusinessStatus()
                                    .setCurrentAction("1");
                        } else if (FormView.FormView_UPDATE
                                .equalsIgnoreCase(actionOption)) {
                            // Update reuses the caller's bean, so the changes and action "3" are
                            // applied to the same object the caller passed in.
                            needSaveBCB = contentBean;
                            needSaveBCB.getBusinessStatus().setCurrentAction(
                                    "3");

                        } else if (FormView.FormView_QUERY
                                .equalsIgnoreCase(actionOption)) {
                            // Query mode never saves: it shows a dialog and returns false with the
                            // form still open.
                            String msg = "表单超过24小时只能看，无法编辑上传！";
                            AlertDialogs.showAlertDialog(formActivity, msg);
                            return false;
                        }

                        // needSaveBCB is null only when actionOption matched none of the three
                        // modes, and then nothing is stored.
                        if (null != needSaveBCB) {
                            // 设置公事画表入库相关
                            // 1.插入时间
                            needSaveBCB.setInsertDate(DateUtils.getDateTimeNow(6));
                            // 2.gps_x
                            needSaveBCB.setGpsX(MapStatusManager.getInstance().getGpsx());
                            // 3.gps_y
                            needSaveBCB.setGpsY(MapStatusManager.getInstance().getGpsy());

                            // 4.写入GUID，采集时间，上报时间，LONGITUDE，LATITUDE
                            JSONObject jo = ((JsonDataBean) dataBean).getJsonObject();
                            // All the JSON writes share one try block, so if either time string
                            // fails to parse with the "yyyy-MM-dd HH:mm:ss" pattern, none of GUID,
                            // the times or the coordinates are written.
                            try {
                                long beforeMillisSecond;
                                long afterMillisSecond;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                beforeMillisSecond = sdf.parse(collection_time).getTime();
                                String temp_time = needSaveBCB.getInsertDate();
                                afterMillisSecond = sdf.parse(temp_time).getTime();

                                // Caps the collection time at the insert time: if collection_time
                                // parses to 5,000 ms and the insert date to 3,000 ms,
                                // collection_time becomes the insert date, so COLLECTION_TIME is
                                // never later than UPLOADE_TIME.
                                if (beforeMillisSecond > afterMillisSecond)
                                    collection_time = temp_time;

                                jo.put("GUID", needSaveBCB.getBnusinessUid());  //新增的GUID和事件的GUID一致
                                jo.put("COLLECTION_TIME", collection_time);                  //采集时间
                                jo.put("UPLOADE_TIME", needSaveBCB.getInsertDate());         //上报时间
                                // Coordinates are written as strings by concatenating with ""; the
                                // same values were stored on the bean as numbers just above.
                                jo.put("LONGITUDE", "" + MapStatusManager.getInstance().getGpsx());
                                jo.put("LATITUDE", "" + MapStatusManager.getInstance().getGpsy());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            needSaveBCB.setBnusinessJson(jo.toString());
                            Log.e("saveData", jo.toString());
                            // The upload status is copied from the caller's contentBean; in add
                            // mode this is a different object from needSaveBCB.
                            needSaveBCB.setUploadLoadStatus(contentBean.getBusinessStatus().getStatusString());

                            MZLog.MZStabilityLog("事件表:FormView_Edit");
                            // The record is saved locally before any network check, so it stays in
                            // the database even when the upload is skipped below.
                            DBManager.getInstance()
                                    .getContentDatabaseOperations()
                                    .insertOrUpdateByUid(
                                            needSaveBCB.getBnusinessUid(),
                                            needSaveBCB);
                            // 上传请求
                            String eventName = businessStruct.getName();

                            // With the network condition not met, the saved record is left in the
                            // database, the form closes, and no upload is started.
                            if (DownloadConditionUtils.getInstance().isNetConditionNotOkNoDialog(context)) {
                                formActivity.finish();
                                return false;
                            }

                            // The listener is set on the shared UploadEventUtils instance; here a
                            // result of "1" shows a success toast, and any other result clears
                            // UPLOADINGDATA.
                            UploadEventUtils.getInstance().setUploadEventListener(new UploadEventUtils.UploadEventListener() {
                                @Override
                                public void uploadEventHttpResult(String result, String eventUid) {
                                    // 完成后的“Toast”
                                    if (result.equalsIgnoreCase("1")) {
                                        String msg = "上传 " + eventName + " 成功";
                                        AlertDialogs.showLongToast(MapzoneApplication.getInstance().getApplicationContext(), msg);
                                    } else {//上传失败，就把UPLOADINGDATA的值设置为""
                                        MapzoneConfig.getInstance().putString("UPLOADINGDATA", "");
                                    }

                                }
                            });

                            // 发起上传事件请求
                            UploadEventUtils.getInstance().uploadEvent(needSaveBCB);
                            // UPLOADINGDATA is written after uploadEvent is called and holds the
                            // uid of the record being uploaded until the listener clears it.
                            MapzoneConfig.getInstance().putString("UPLOADINGDATA", needSaveBCB.getBnusinessUid());//记录正在上传的MZGUID
                            formActivity.finish();
                        }
                    }
                }

                // This callback returns false on every path, including after a successful save;
                // success closes the form through finish() rather than through the return value.
                return false;
            }

            @Override
            public void beforeFormLoadData(FormContract.View formView,
                                           IDataBean dataBean) {

            }

            @Override
            public IDictionaryProvider getDictionaryProvider(
                    String dictionaryName) {

                return null;
            }

            @Override
            public void initDictionaryModel(String name,
                                            IDictionaryModel dictionaryModel) {

            }

            @Override
            public String getFormId(String paramString) {
                return null;
            }

            @Override
            public IGPSProvider getGpsProvider() {
                return null;
            }

            @Override
            public FormContract.Model getDataModel(String paramString1, String paramString2) {
                return null;
            }

            @Override
            public List<MzMenu> getMenus(String paramString) {
                return null;
            }

            @Override
            public View createCustomView(Context paramContext,
                                         ViewGroup paramViewGroup, MzCell paramMzCell) {
                return null;
            }

            @Override
            public HashMap<String, String> setWMContent() {
                // Watermark settings: text size "20" and location "1", with the text lines built
                // below.
                HashMap<String, String> wmContentHashMap = new HashMap<>();
                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTSize, "20");
                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTLocation, "1");
                // 作者 添加文字描述
                StringBuilder writer = new StringBuilder();
                // Name, time and organisation each end with a newline; with all present and an
                // address set, the text reads name, time, organisation, "x，y", then the address,
                // one per line.
                String realName = UserManager.getInstance().getXhUser().getReal_name();
                if (!TextUtils.isEmpty(realName)) {
                    writer.append(realName);
                    writer.append("\n");
                }
                // 时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = simpleDateFormat.format(new Date());
                writer.append(time);
                writer.append("\n");

                //单位
                String orgName = UserManager.getInstance().getXhUser().getOrg_name();
                if (!TextUtils.isEmpty(orgName)) {
                    writer.append(orgName);
                    writer.append("\n");
                }

                // 经纬度
                double xd = MapStatusManager.getInstance().getGpsx();
                double yd = MapStatusManager.getInstance().getGpsy();

                // A coordinate of -1 in either axis is treated as no position, and then neither
                // value is written.
                if (xd != -1 && yd != -1) {
                    writer.append(StringUtils.clipDouble7Last(xd));
                    writer.append("，");
                    writer.append(StringUtils.clipDouble7Last(yd));
                }

                //地位信息
                String address = MapStatusManager.getInstance().getCurrentAddressInfo();
                // The address line gets its own leading newline, so it is appended only when the
                // address is non-empty and no trailing blank line is added.
                if (!TextUtils.isEmpty(address)) {
                    //添加换行
                    writer.append("\n");
                    writer.append(address);
                }

                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTContent, writer.toString());
                return wmContentHashMap;
            }

        });

    }
    /**
     * 检查附件是否为空
     */
    private static boolean CheckAdjunctIsEmpty(String ADJUNCT) {
        // Returns false only when ADJUNCT parses as a JSON array with at least one element; "[]"
        // gives true, and text that is not an array, such as "", throws, is caught, and also gives
        // true.
        try {
            JSONArray jsonArray = new JSONArray(ADJUNCT);
            Log.e("saveData", "jsonArray.length():" + jsonArray.length());
            if (jsonArray.length() > 0)
                return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    // 判断用到时间
    public static String collection_time = "";
    private static ArrayList<String> changedkey = new ArrayList<String>();

    /**
     * Same flow as the three-argument overload, but it guards against an unconfigured key, writes
     * AddressDiscribe into the saved JSON, and builds a different watermark.
     */
    public static void showFormView(final Context context, BusinessContentBean contentBean, String actionOption, String AddressDiscribe) {
        String bnusinessKey = contentBean.getBnusinessKey();
        if(isControlPhotoForLocalFile){
            //控制照片是本地选择还是调用相机
            if(bnusinessKey.equals("ATTENDANCE")){
                Constances.isUserChoosePhoto = false;
            }else{
                Constances.isUserChoosePhoto = true;
            }
        }
        String bnusinessJson = contentBean.getBnusinessJson();
        // 查找事件模板
        BusinessStruct businessStruct = BusinessManager.getInstance().getBusinessMap().get(bnusinessKey);
        // An unknown key shows a toast on the UI thread and opens nothing; the cast requires
        // context to be an Activity.
        if (businessStruct == null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "没有配置此事件", Toast.LENGTH_LONG).show();
                }
            });

            return;
        }
        String formId = "";
        try {
            JSONObject jObject = new JSONObject(businessStruct.getEditview());
            formId = jObject.getString("form_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Resets the shared collection time for this form, as in the other overload.
        collection_time = DateUtils.getDateTimeNow(6);
        boolean isReadOnly = false;
        // 生成包含唯一ID的jsonData
        try {
            if (FormView.FormView_ADD.equalsIgnoreCase(actionOption)) {
                // 添加
                // 1.创建json
                JSONObject tempObject = new JSONObject();
                // 2.构造guid（MZGUID）
                String uuidstr = UUID.randomUUID().toString();
                // 3.向json中加入guid
                tempObject.put("MZGUID", uuidstr);
                // 4.把json给bnusinessJson【修改】
                bnusinessJson = tempObject.toString();
            } else if (FormView.FormView_UPDATE.equalsIgnoreCase(actionOption)) {
                // 更新
                JSONObject jsonObject = new JSONObject(bnusinessJson);
                String uid = jsonObject.getString("GUID");
                jsonObject.put("MZGUID", uid);
                bnusinessJson = jsonObject.toString();
            } else if (FormView.FormView_QUERY.equalsIgnoreCase(actionOption)) {
                // 查看
                isReadOnly = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Form data is prepared exactly as in the other overload: a fresh MZGUID for add, GUID
        // copied to MZGUID for update, and read-only for query.
        boolean success = showFormByJson(context, businessStruct.getEditview(),
                bnusinessJson, isReadOnly, actionOption);
        Log.d(StringUtils.TAG, "解析结果:" + success);
        // Registered under the same formId key as the other overload would use for this event, so
        // the callbacks registered last for that id are the ones in effect.
        FormBusinessManager.getInstance().registerFormBusiness(formId, new FormBusiness() {
            @Override
            public void onAdjunctAdd(AdjunctFormBean fileAdjunctBean) {

                Log.d("tag", "附件新增:" + fileAdjunctBean.getSourcePath());
            }

            @Override
            public String getAdjunctTempSavePath() {
                return null;
            }

            @Override
            public void onAdjunctDelete(AdjunctFormBean fileAdjunctBean) {
                Log.d("tag", "附件删除:" + fileAdjunctBean.getSourcePath());
            }

            @Override
            public boolean beforeValueChange(FormContract.View formView,
                                             String valueChanged, String value) {
                return false;
            }

            @Override
            public void afterValueChange(FormContract.View formView, String valueChanged,
                                         String value) {
                if (FormView.FormView_UPDATE.equalsIgnoreCase(actionOption)) {
                    // 标记表单已修改
                    MapzoneConfig.getInstance().putBoolean("ISCHANGED", true);
                }
            }

            @Override
            public IDataBean getDataBean(String formId, String dataId) {
                return null;
            }

            @Override
            public boolean onMenuClick(MzFormView formView, MzMenu mzMenu) {
                return false;
            }

            @Override
            public void bindCustomView(View view, MzCell cell,
                                       IDataBean dataBean) {

            }

            @Override
            public boolean saveData(IDataBean dataBean) {
                return false;
            }

            @Override
            public boolean saveData(Activity formActivity, IDataBean dataBean,
                                    MzFormView formView) {
                List<MzCell> invalidMZCellList = formView.checkRequiredCell();
                if (invalidMZCellList != null && invalidMZCellList.size() > 0) {
                    String msg = "必填项 " + invalidMZCellList.get(0).getTitle()
                            + "未填写，请先填写！";
                    AlertDialogs.showAlertDialog(formActivity, msg);
                    return false;

                } else {
                    // 保存逻辑，由客户实现
                    BusinessContentBean needSaveBCB = null;

                    String SJ_MIAOSHU=dataBean.getValue("SJ_MIAOSHU");
                    String ADJUNCT=dataBean.getValue("ADJUNCT");

                    Log.e("saveData2", "SJ_MIAOSHU: "+SJ_MIAOSHU+"    ADJUNCT:"+ADJUNCT);
                    // Same rule as the other overload: a description or at least one attachment is
                    // required before anything is stored.
                    if(CheckAdjunctIsEmpty(ADJUNCT)&&TextUtils.isEmpty(SJ_MIAOSHU))
                    {
                        String msg = "描述信息或者照片和视频必须填写一项，否则无法上报事件。";
                        AlertDialogs.showAlertDialog(formActivity, msg);
                        return false;
                    }

                    if (dataBean instanceof JsonDataBean) {
                        if (FormView.FormView_ADD.equalsIgnoreCase(actionOption)) {
                            needSaveBCB = new BusinessContentBean();
                            String mzguid = dataBean.getValue("MZGUID");
                            needSaveBCB.setBnusinessUid(mzguid);
                            needSaveBCB.setBnusinessKey(bnusinessKey);
                            needSaveBCB.getBusinessStatus().setCurrentAction("1");
                        } else if (FormView.FormView_UPDATE.equalsIgnoreCase(actionOption)) {
                            needSaveBCB = contentBean;
                            needSaveBCB.getBusinessStatus().setCurrentAction("3");
                        } else if (FormView.FormView_QUERY.equalsIgnoreCase(actionOption)) {
                            String msg = "表单超过24小时只能看，无法编辑上传！";
                            AlertDialogs.showAlertDialog(formActivity, msg);
                            return false;
                        }

                        if (null != needSaveBCB) {
                            // 设置公事画表入库相关
                            // 1.插入时间
                            needSaveBCB.setInsertDate(DateUtils.getDateTimeNow(6));
                            // 2.gps_x
                            needSaveBCB.setGpsX(MapStatusManager.getInstance().getGpsx());
                            // 3.gps_y
                            needSaveBCB.setGpsY(MapStatusManager.getInstance().getGpsy());

                            // 4.写入GUID，采集时间，上报时间，LONGITUDE，LATITUDE，地址描述
                            JSONObject jo = ((JsonDataBean) dataBean).getJsonObject();
                            try {
                                // GUID is written before the times are parsed here, so a parse
                                // failure still leaves GUID in the JSON but skips the times,
                                // coordinates and address.
                                jo.put("GUID", needSaveBCB.getBnusinessUid());

                                long beforeMillisSecond;
                                long afterMillisSecond;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                beforeMillisSecond = sdf.parse(collection_time).getTime();
                                String temp_time = needSaveBCB.getInsertDate();
                                afterMillisSecond = sdf.parse(temp_time).getTime();

                                if (beforeMillisSecond > afterMillisSecond)
                                    collection_time = temp_time;

                                jo.put("COLLECTION_TIME", collection_time);
                                jo.put("UPLOADE_TIME", needSaveBCB.getInsertDate());
                                jo.put("LONGITUDE", "" + MapStatusManager.getInstance().getGpsx());
                                jo.put("LATITUDE", "" + MapStatusManager.getInstance().getGpsy());
                                // Concatenating with "" means a null AddressDiscribe is stored as
                                // the text "null".
                                jo.put("Address_Discribe", "" + AddressDiscribe);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            needSaveBCB.setBnusinessJson(jo.toString());
                            Log.e("saveData", jo.toString());
                            MZLog.MZStabilityLog("saveData:" + jo.toString());
                            // The status is copied from the caller's bean before the local insert
                            // or update keyed by uid, so saving the same uid again replaces that
                            // row.
                            needSaveBCB.setUploadLoadStatus(contentBean.getBusinessStatus().getStatusString());


                            MZLog.MZStabilityLog("事件表:FormView_new");
                            DBManager.getInstance().getContentDatabaseOperations().insertOrUpdateByUid(needSaveBCB.getBnusinessUid(), needSaveBCB);

                            // 上传请求
                            String eventName = businessStruct.getName();

                            // As in the other overload, the record is already stored locally, so
                            // when the network condition fails the form just closes without
                            // uploading.
                            if (DownloadConditionUtils.getInstance().isNetConditionNotOkNoDialog(context)) {
                                formActivity.finish();
                                return false;
                            }

                            // Unlike the other overload's listener, this one clears UPLOADINGDATA
                            // after every result and shows a toast only when the result is "1".
                            UploadEventUtils.getInstance().setUploadEventListener(new UploadEventUtils.UploadEventListener() {
                                @Override
                                public void uploadEventHttpResult(String result, String eventUid) {
                                    // 完成后的“Toast”
                                    if (result.equalsIgnoreCase("1")) {
                                        String msg = "上传 " + eventName + " 成功";
                                        AlertDialogs.showLongToast(MapzoneApplication.getInstance().getApplicationContext(), msg);
                                    }

                                    Log.d(StringUtils.TAG, "附件***存k**，UPLOADINGDATA=null");
                                    MapzoneConfig.getInstance().putString("UPLOADINGDATA", "");
                                }
                            });

                            // 发起上传事件请求
                            UploadEventUtils.getInstance().uploadEvent(needSaveBCB);
                            // Marks this uid as the one being uploaded; the listener above clears
                            // it when a result arrives.
                            MapzoneConfig.getInstance().putString("UPLOADINGDATA", needSaveBCB.getBnusinessUid());//记录正在上传的MZGUID
                            formActivity.finish();
                        }
                    }
                }

                // Always false here as well; a completed save is signalled by finishing the
                // activity.
                return false;
            }

            @Override
            public void beforeFormLoadData(FormContract.View formView,
                                           IDataBean dataBean) {

            }

            @Override
            public IDictionaryProvider getDictionaryProvider(
                    String dictionaryName) {

                return null;
            }

            @Override
            public void initDictionaryModel(String name,
                                            IDictionaryModel dictionaryModel) {

            }

            @Override
            public String getFormId(String paramString) {
                return null;
            }

            @Override
            public IGPSProvider getGpsProvider() {
                return null;
            }

            @Override
            public FormContract.Model getDataModel(String paramString1, String paramString2) {
                return null;
            }

            @Override
            public List<MzMenu> getMenus(String paramString) {
                return null;
            }

            @Override
            public View createCustomView(Context paramContext,
                                         ViewGroup paramViewGroup, MzCell paramMzCell) {
                return null;
            }

            @Override
            public HashMap<String, String> setWMContent() {
                HashMap<String, String> wmContentHashMap = new HashMap<>();
                // Smaller text ("16") than the other overload, plus left and top margins of "12".
                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTSize, "16");
                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTLocation, "1");
                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTMarginl, "12");
                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTMarginT, "12");
                // 作者 添加文字描述
                StringBuilder writer = new StringBuilder();
                // The first line is the event name from the template table, looked up by business
                // key, and it is added only when the key, the template and the name are all
                // present.
                String key = contentBean.getBnusinessKey();
                if (!TextUtils.isEmpty(key)) {
                    BusinessTemplateBean template = DBManager.getInstance().getTemplateDatabaseOperations().selectByKey(key);
                    if (template != null) {
                        String busName = template.getBnusinessName();//事件名称
                        if (!TextUtils.isEmpty(busName)) {
                            writer.append(busName);//事件名称
                            writer.append("\n");
                        }
                    }
                }
                // Name and organisation share one line joined by ":"; with only the organisation
                // present the line starts with ":".
                String realName = UserManager.getInstance().getXhUser().getReal_name();
                if (!TextUtils.isEmpty(realName)) {
                    writer.append(realName);
                }

                //单位
                String orgName = UserManager.getInstance().getXhUser().getOrg_name();
                if (!TextUtils.isEmpty(orgName)) {
                    writer.append(":" + orgName);
                }

                // 时间
                writer.append("\n");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = simpleDateFormat.format(new Date());
                writer.append(time);
                writer.append("\n");


                //经纬度
                double xd = MapStatusManager.getInstance().getGpsx();
                double yd = MapStatusManager.getInstance().getGpsy();
                if (xd != -1 && yd != -1) {
                    writer.append(StringUtils.clipDouble7Last(xd));
                    writer.append("，");
                    writer.append(StringUtils.clipDouble7Last(yd));
                }

                //地位信息
                String address = MapStatusManager.getInstance().getCurrentAddressInfo();
                // A newline is always added after the coordinates, and a non-empty address adds
                // another, so the address is preceded by a blank line.
                writer.append("\n");
                if (!TextUtils.isEmpty(address)) {
                    //添加换行
                    writer.append("\n");
                    writer.append(address);
                }

                wmContentHashMap.put(main.java.com.mz_map_adjunct.Constances.waterMTContent, writer.toString());
                return wmContentHashMap;
            }

        });

    }


    /**
     * Parses the edit-view JSON into a form definition and opens it; returns false when context is
     * null, editview is empty, or parsing yields null.
     */
    public static boolean showFormByJson(Context context, String editview, String jsonData,
                                         boolean showFormJsonDataIsReadOnly, String actionOption) {
        boolean success = false;
        if (context == null || TextUtils.isEmpty(editview)) {
            return success;
        }
        DetailsForm f = FormParse.parseForm(editview);
        if (f == null) {
            return success;
        }
        // showForm looks the form up by id in FormManager, so the parsed form must be registered
        // there first or that lookup fails.
        FormManager.getInstance().addForm(f);// 解析表单，并添加到表单集合中，不然获取不了

        // Uses the id parsed from the definition, not the "form_id" value showFormView read, to
        // open the screen.
        return showForm(context, f.getFormId(), jsonData,
                showFormJsonDataIsReadOnly, actionOption);
    }

    /**
     * Opens an already registered form by id; true means only that the activity was started, not
     * that any data was saved.
     */
    public static boolean showForm(Context context, String formId, String JsonData,
                                   boolean showFormJsonDataIsReadOnly, String actionOption) {
        boolean success = false;
        if (context == null || TextUtils.isEmpty(formId)) {
            return success;
        }
        DetailsForm f = FormManager.getInstance().getFormById(formId);
        // An unregistered id shows a dialog containing the id and returns false without starting
        // anything.
        if (f == null) {
            // 表单不存在
            String msg = "" + formId + "表单不存在！";
            AlertDialogs.showCustomViewDialog(context, msg);
            return success;
        }
        // XmFormActivity receives the form id, the initial JSON, the action string and the
        // read-only flag as extras.
        Intent mIntent = new Intent(context, XmFormActivity.class);
        mIntent.putExtra("formId", formId);
        mIntent.putExtra("jsonData", JsonData);
        mIntent.putExtra("actionOption", actionOption);
        mIntent.putExtra("jsonDataIsReadOnly", showFormJsonDataIsReadOnly);

        context.startActivity(mIntent);
        success = true;
        return success;

    }

    /**
     * Converts a decimal-degree string to degrees, minutes and seconds; val must contain a '.', or
     * the [1] index throws. For "116.5": degrees "116°", 0.5×60=30.0 gives "30′", 0.0×60 rounds to
     * "0″", so the result is "116°30′0″".
     */
    public static String coordinateStyleChange(String val) {
        String isStr = val.split("\\.")[0] + "°";
        // Rebuilds the fractional part by prefixing "0.", so for "30.25" ff is 0.25 and the
        // minutes become 15.0.
        double ff = Double.parseDouble("0." + val.split("\\.")[1]);
        ff *= 60;
        String ss = ff + "";
        // Whole minutes are taken by cutting the string at the dot, not by rounding, so 15.9
        // minutes gives "15′".
        String qs = ss.split("\\.")[0];
        isStr += (qs + "′");
        // The minutes' fractional digits become seconds: 15.5 minutes gives 0.5×60=30, so "30″".
        ff = Double.parseDouble("0." + ss.split("\\.")[1]);
        ff *= 60;
        // Seconds are rounded to the nearest whole number with Math.round, while degrees and
        // minutes are truncated.
        ss = Math.round(ff) + "";
        isStr += (ss + "″");
        return isStr;
    }

}
