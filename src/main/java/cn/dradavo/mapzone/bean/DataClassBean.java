/*
 * Keeps a data class definition and the DataRow that stores it in step. Adding one or several
 * fields goes through the superclass first. It then rewrites the row's form JSON, its field
 * metadata, the last editor and the update time, and saves the row. For this reason setDataRow
 * must be called before any field is added. The metadata is a JSON array built from the first form
 * of detailsForm, one object per cell, with each numeric cell type turned into a text label. A
 * static helper picks a random entry from a fixed color list for rendering.
 */
package cn.dradavo.mapzone.bean;

import cn.dradavo.mapzoneloginmodule.LoginInfo;
import cn.dradavo.mapzoneloginmodule.LoginSet;

import com.lorvetec.common.bean.DataClasses;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzForm;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.DateTimeUtil;
import com.calvira.dradavo.utils.ListUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务数据类
 */
public class DataClassBean extends DataClasses {

    /**
     * id
     */
    private String appId;

    /**
     * 是否显示
     */
    private boolean isVisible;

    /**
     * 用于业务数据保存
     */
    private DataRow dataRow;

    /**
     * 渲染对象
     */
    private RendererInf rendererInf;

    /**
     * Instances start visible, and the renderer and data row stay null until their setters are
     * called.
     */
    public DataClassBean(String appId, String name, String tableName, String title, String description) {
        super(name, tableName, title, description);
        this.appId = appId;
        isVisible = true;
    }

    public RendererInf getRendererInf() {
        return rendererInf;
    }

    public void setRendererInf(RendererInf rendererInf) {
        this.rendererInf = rendererInf;
    }

    public DataRow getDataRow() {
        return dataRow;
    }

    public void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
    }

    /**
     * 保存数据
     */
    public void save() {
        // Needs a DataRow set through setDataRow and passes the call to that row's own save.
        dataRow.save();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public void addField(MzCell field) {
        // The superclass call runs first, so updateBody serializes a form that already contains
        // the new field.
        super.addField(field);
        updateBody();
    }

    /**
     * 更新数据体
     */
    private void updateBody() {
        // Both columns are rebuilt from the whole of detailsForm, so every change writes the
        // complete form and not only the added field.
        String c_form_json = form2Json(detailsForm);
        dataRow.setValue("c_form_json", c_form_json);

        String c_medatada = form2Metadata(detailsForm);
        dataRow.setValue("c_metadata", c_medatada);

        // The editor columns are written only when a user is logged in, but the update date and
        // the save happen in either case.
        LoginInfo loginInfo = LoginSet.userLogin.getLoginInfo();
        if (loginInfo != null) {
            dataRow.setValue("update_userid", loginInfo.getUserID());
            dataRow.setValue("c_update_username", loginInfo.getUserName());

        }
        dataRow.setValue("update_date", DateTimeUtil.getCurrentDateTime());
        dataRow.save();
    }


    /**
     * Reads only the first form. With no form or no cells the result is null, and cells whose
     * conversion failed are left out of the array.
     */
    private String form2Metadata(DetailsForm detailsForm) {
        MzForm form = detailsForm.getForm(0);
        if (form != null) {
            List<MzCell> cells = form.getCells();
            if (!ListUtils.isEmpty(cells)) {
                JSONArray jsonArray = new JSONArray();
                for (MzCell cell : cells) {
                    JSONObject jo = cell2Metadata(cell);
                    if (jo != null) {
                        jsonArray.put(jo);
                    }
                }
                return jsonArray.toString();
            }
        }
        return null;
    }

    /**
     * 将字段转换为元数据对象，字段包括
     * fieldName、fieldaliasname、fieldType、is_extend_field、range、dictionary_key；
     * 转换失败时返回null
     */
    private JSONObject cell2Metadata(MzCell cell) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("fieldName", cell.getDataKey());
            jo.put("fieldaliasname", cell.getTitle());
            jo.put("fieldType", getMetadataType(cell.getType()));
            // The extend flag is stored as the text 是 or 否, not as a JSON boolean.
            jo.put("is_extend_field", cell.isExtendField() ? "是" : "否");
            // range is written as an empty string for every cell.
            jo.put("range", "");
            jo.put("dictionary_key", cell.getDictionaryKey());
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }

    /**
     * Maps the cell type code to a label: 0 gives 文本, 3 gives 数值 and 8 gives 时间. Any other code,
     * for example 1, gives an empty string.
     */
    private String getMetadataType(int type) {
        String metadataType = "";
        switch (type) {
            case 0: {
                metadataType = "文本";
                break;
            }
            case 3: {
                metadataType = "数值";
                break;
            }
            case 8: {
                metadataType = "时间";
                break;
            }
            default:
                break;
        }

        return metadataType;
    }



    private String form2Json(DetailsForm detailsForm) {
        JSONObject jsonObject = detailsForm.toJson();
        // A null JSON object becomes an empty string rather than null.
        return jsonObject == null ? "" : jsonObject.toString();
    }

    /**
     * 将字段转换为包含 type、title、data_key、is_extend_field 的对象
     */
    public static JSONObject cell2Json(MzCell cell) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", cell.getTypeStr());
            jsonObject.put("title", cell.getTitle());
            jsonObject.put("data_key", cell.getDataKey());
            // Unlike cell2Metadata, this sets the flag to 是 whatever the cell reports. On a JSON
            // error the partly filled object is still returned, not null.
            jsonObject.put("is_extend_field", "是");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    @Override
    public void addFields(List<MzCell> cells) {
        // As in addField, the whole list is added before the row is rewritten, and the rewrite
        // happens only once.
        super.addFields(cells);
        updateBody();
    }


    public static String[] DATA_CLASS_COLOR = {"#FF0000", "#00ff00", "#0000ff", "#ffff00"};

    /**
     * 返回随机颜色
     */
    public static String getRandomRenderColor() {
        // nextInt with the array length gives an index from 0 to length minus one, so any of the
        // four entries can be returned.
        Random r = new Random();
        int index = r.nextInt(DATA_CLASS_COLOR.length);
        return DATA_CLASS_COLOR[index];
    }



}
