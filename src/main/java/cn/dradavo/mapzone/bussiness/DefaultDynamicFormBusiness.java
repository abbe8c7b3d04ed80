/*
 * Backs the dynamic form with the local database. It reads one record by PK_UID, lists and creates
 * form templates, and writes data-class rows. A template's field list is stored as JSON with a
 * "views" array: createTemplateBody writes that shape and dataRow2Template reads it back. The
 * signed-in user from LoginSet filters which templates are listed and is recorded as creator on
 * every write. SQL is built by concatenation, with quoted values passed through escapeSql. Most
 * remaining hooks return fixed defaults.
 */
package cn.dradavo.mapzone.bussiness;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.bean.DataClassBean;
import cn.dradavo.mapzone.bean.DynamicFormDataBean;
import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.bean.Template;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.business.IDynamicFormBusiness;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryModel;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.util.FormParse;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.calvira.dradavo.bean.AndroidSchedulers;
import com.calvira.dradavo.bean.MzJson;
import com.calvira.dradavo.listen.UniCallBack;
import com.calvira.dradavo.utils.DateTimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultDynamicFormBusiness extends IDynamicFormBusiness {

    /**
     * Table holding form templates; getTemplates, templateExit and createTemplate all query or
     * insert into it, one row per template with its fields kept as a JSON body.
     */
    public final static String TN_TEMPLATE = "FS_SURVEYCLOUD_DATATEMPLATES";
    /**
     * Table into which addDataClasses saves one row per data class.
     */
    public final static String TN_DATACLASSES_MANAGER = "FS_SURVEYCLOUD_DATACLASSES";

    @Override
    public void getDataBean(String tableName, String pkuid, ResponseCallback<IDataBean> responseCallback) {
        String sqlDataBy = "SELECT * FROM " + tableName + " where PK_UID='" + escapeSql(pkuid) + "'";
        DataRow dataRowBy = getDataRow(sqlDataBy);
        DynamicFormDataBean dynamicFormDataBean = new DynamicFormDataBean(dataRowBy);
        responseCallback.success(dynamicFormDataBean);
    }


    /**
     * Keeps only the first row of the result; a null or empty result set gives null rather than an
     * exception.
     */
    private DataRow getDataRow(String sql) {
        DataRow result = null;
        RecordSet rs = DataManager.getInstance().getZDBDataProvider().rawQuery(sql);
        if (rs != null && rs.size() > 0) {
            result = rs.get(0);
        }
        return result;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubling quotes keeps a value such as O'Brien inside its literal as 'O''Brien'; null is
        // returned as is, and string concatenation then turns it into the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reports false on every call and reloads nothing.
     */
    @Override
    public boolean refresh() {
        return false;
    }

    @Override
    public void getTemplates(String tableName, String familyId, ResponseCallback<List<Template>> responseCallback) {
        // Query and row conversion run on the io scheduler and the list arrives on the main
        // thread; an exception thrown inside subscribe, such as from a bad template body, goes to
        // onError and becomes fail with its message.
        Observable.create(new ObservableOnSubscribe<List<Template>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Template>> e) throws Exception {
                String userId = getUserId();
                String sql;
                // A signed-in user sees their own templates plus any with i_opentype '1'; with no
                // login getUserId gives "" and every template is listed.
                if (!TextUtils.isEmpty(userId)) {
                    sql = "SELECT * FROM " + TN_TEMPLATE + " where I_USERID='" + escapeSql(userId) + "' or i_opentype='1'";
                } else {
                    sql = "SELECT * FROM " + TN_TEMPLATE;
                }
                RecordSet rs = DataManager.getInstance().getZDBDataProvider().rawQuery(sql);
                List<Template> templates = new ArrayList<>();
                if (rs != null && rs.size() > 0) {
                    int size = rs.size();
                    for (int i = 0; i < size; i++) {
                        DataRow row = rs.get(i);
                        templates.add(dataRow2Template(row));
                    }
                }
                // No matching rows still emit an empty list, so the caller gets success rather
                // than fail.
                e.onNext(templates);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Template>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Template> templates) {
                responseCallback.success(templates);
            }

            @Override
            public void onError(Throwable e) {
                responseCallback.fail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Gives "" instead of null when nobody is logged in, which is what makes getTemplates choose
     * its unfiltered query.
     */
    private String getUserId() {
        LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
        return loginInfo != null ? loginInfo.getUserID() : "";
    }


    /**
     * Reads the "views" array from the JSON in c_template_body and turns each entry into an
     * MzCell, with FormParse resolving the entry's type text to an int.
     */
    private Template dataRow2Template(DataRow templateRow) {
        String userId = templateRow.getValue("i_userid"); //创建者
        String templateId = templateRow.getValue("mzguid"); //id
        String openType = templateRow.getValue("i_opentype"); //公有或私有
        int order = templateRow.getIntValue("i_order"); //排序
        String name = templateRow.getValue("c_template_name"); //名称
        String templateBody = templateRow.getValue("c_template_body"); //表单定义内容

        MzJson templates = new MzJson(templateBody);
        List<MzCell> result = new ArrayList<>();
        for (MzJson item : templates.getJsonArray("views")) {
            int type = FormParse.getType(item.getString("type"));
            String title = item.getString("title");
            String dataKey = item.getString("data_key");
            // The extend flag is true only when the trimmed text equals "是"; any other value,
            // including an empty one, leaves it false.
            String isExtendFiled = item.getString("is_extend_field").trim();
            boolean isExtend = isExtendFiled.equals("是");
            MzCell cell = new MzCell(type, title, dataKey);
            cell.setExtendField(isExtend);
            result.add(cell);
        }

        Template templateBean = new Template(templateId, name, userId, openType, order);
        templateBean.setFields(result);
        return templateBean;
    }

    /**
     * Checks login first, then name uniqueness; either failure reports code -1 with an empty id
     * and saves nothing. On success the row is saved and code 0 returns the new template id.
     */
    @Override
    public void createTemplate(String templateName, String openType, List<MzCell> cells, UniCallBack<String> callback) {
        LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
        if (loginInfo == null) {
            callback.onResult(-1, "获取用户信息失败，请先登录。", "");
            return;
        }
        boolean isExit = templateExit(templateName);
        if (isExit) {
            callback.onResult(-1, "模板名称已经存在，请修改模板名称。", "");
            return;
        }
        String userId = loginInfo.getUserID();
        String dateTime = DateTimeUtil.getCurrentDateTime();
        DataRow templateRow = new DataRow(TN_TEMPLATE);
        templateRow.setValue("i_userid", userId); // 创建者
        templateRow.setValue("i_templatesetid", "0"); // 模板集id，默认为0
        templateRow.setValue("i_opentype", openType); //公有或私有
        templateRow.setValue("i_order", "0"); // 排序
        templateRow.setValue("c_template_name", templateName); // 名称
        templateRow.setValue("c_template_body", createTemplateBody(cells));// 表单定义内容
        templateRow.setValue("create_userid", userId); // 创建人id
        templateRow.setValue("update_userid", userId); // 修改人id
        templateRow.setValue("create_date", dateTime); // 创建日期
        templateRow.setValue("update_date", dateTime); // 修改日期
        // A fresh random UUID string becomes the row's mzguid and is also the id handed to the
        // callback.
        String templateId = UUID.randomUUID().toString();
        templateRow.setValue("mzguid", templateId);
        templateRow.save();
        callback.onResult(0, "模板创建成功。", templateId);
    }

    /**
     * True when count(*) is above zero, i.e. at least one template already has exactly this name;
     * a null or empty result set counts as no match.
     */
    private boolean templateExit(String templateName) {
        String sql = "SELECT count(*) FROM " + TN_TEMPLATE + " where c_template_name='" + escapeSql(templateName) + "'";
        RecordSet rs = DataManager.getInstance().getZDBDataProvider().rawQuery(sql);
        boolean isZero = false;
        if (rs != null && rs.size() > 0) {
            isZero = (rs.get(0).getIntValue(0) > 0);
        }
        return isZero;
    }

    /**
     * Builds {"views":[...]} with one cell2Json object per cell. If an exception occurs before
     * "views" is put, only a stack trace is printed and "{}" is returned.
     */
    private String createTemplateBody(List<MzCell> cells) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (MzCell cell : cells) {
                jsonArray.put(DataClassBean.cell2Json(cell));
            }
            jsonObject.put("views", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Writes nothing and returns false without a login; otherwise passes the user's id and name to
     * addDataClasses and returns true after the save.
     */
    public static boolean insertDataClasses(String appId, String id, String className, String strShpGeom, JSONObject metadata) {
        LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
        if (loginInfo == null) {
            return false;
        }
        String userId = loginInfo.getUserID();
        String userName = loginInfo.getUserName();
        addDataClasses(appId, id, className, strShpGeom, metadata, userId, userName);
        return true;
    }

    /**
     * Saves one data-class row keyed by the caller's id, with the same user and timestamp in the
     * create and update columns; metadata must be non-null because its JSON text is stored.
     */
    public static void addDataClasses(String appId, String id, String className, String strShpGeom, JSONObject metadata,
                                      String userId, String userName) {
        String dateTime = DateTimeUtil.getCurrentDateTime();
        DataRow dataClassRow = new DataRow(TN_DATACLASSES_MANAGER);
        dataClassRow.setValue("c_dataclass_name", className);
        dataClassRow.setValue("i_userid", userId);
        dataClassRow.setValue("c_username", userName);
        dataClassRow.setValue("c_app_id", appId);
        dataClassRow.setValue("i_order", "0");
        dataClassRow.setValue("c_geom_type", strShpGeom);
        // The renderer info is a random color from DataClassBean, so rows with the same geometry
        // type can get different colors.
        dataClassRow.setValue("i_renderer_info", getRenderInfo(strShpGeom));
        dataClassRow.setValue("c_remarks", "");
        dataClassRow.setValue("c_metadata", metadata.toString());
        dataClassRow.setValue("create_userid", userId);
        dataClassRow.setValue("c_create_username", userName);
        dataClassRow.setValue("create_date", dateTime);
        dataClassRow.setValue("update_userid", userId);
        dataClassRow.setValue("c_update_username", userName);
        dataClassRow.setValue("update_date", dateTime);
        dataClassRow.setValue("mzguid", id);
        dataClassRow.save();
    }


    private static String getRenderInfo(String strShpGeom) {
        return DataClassBean.getRandomRenderColor();
    }

    /**
     * Each channel is nextInt(256), 0 to 255, in upper-case hex padded to two digits; for example
     * 10, 255 and 0 give "0A", "FF" and "00", so "#0AFF00".
     */
    public static String getRandColor() {
        Random random = new Random();
        String r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        String g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        String b = Integer.toHexString(random.nextInt(256)).toUpperCase();
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;
        return "#" + r + g + b;
    }

    @Override
    public boolean updateTemplate(DataClasses template) {
        boolean result = false;
        if (template instanceof DataClassBean) {
            ((DataClassBean) template).save();
            result = true;
        }
        return result;
    }

    /**
     * Returns null for every field, and bindCustomView below does nothing.
     */
    @Override
    public View createCustomView(Context context, ViewGroup dataClassLayout, MzCell field) {
        return null;
    }

    @Override
    public void bindCustomView(View customView, MzCell mzCell, IDataBean data) {

    }

    /**
     * Returns null rather than an empty map.
     */
    @Override
    public HashMap<String, String> setWMContent() {
        return null;
    }

    @Override
    public String getAdjunctTempSavePath() {
        return null;
    }

    @Override
    public void onAdjunctAdd(AdjunctFormBean adjunctFormBean) {

    }

    @Override
    public void onAdjunctDelete(AdjunctFormBean adjunctFormBean) {

    }

    /**
     * Returns false for every key and value; afterValueChange does nothing.
     */
    @Override
    public boolean beforeValueChange(FormContract.View formView, String key, String value) {
        return false;
    }

    @Override
    public void afterValueChange(FormContract.View formView, String key, String value) {

    }

    @Override
    public void onLoadDictionaryModel(FragmentActivity fragmentActivity, String groupName, IDataBean data, IDictionaryModel dictionaryModel) {

    }

    @Override
    public IDictionaryProvider getDictionaryProvider(String name) {
        return null;
    }

    @Override
    public boolean isShowImportTemplate() {
        return false;
    }


    @Override
    public void beforeFormLoadData(FormContract.View formView, IDataBean data) {

    }


    /**
     * Uses none of its arguments and calls neither success nor fail on the callback.
     */
    @Override
    public void getDataClasses(String tableName, String familyId, ResponseCallback<List<DataClasses>> responseCallback) {

    }

    /**
     * Both data-class capability flags report false, and createDataClasses returns false without
     * calling its callback.
     */
    @Override
    public boolean isCreateDataClasses() {
        return false;
    }

    @Override
    public boolean isEditDataClasses() {
        return false;
    }

    @Override
    public boolean onDataClassesCreateField(Context context, DataClasses dataClass, MzCell mzCell) {
        return false;
    }

    @Override
    public boolean createDataClasses(Context context, String structId, String dataClassName, String strShpGeom, UniCallBack<Boolean> callback) {
        return false;
    }

    /**
     * The geometry type is passed back unchanged, so it doubles as the form id.
     */
    @Override
    public String getFormId(String geomType) {
        return geomType;
    }

}
