/*
 * Brings a JSON layer configuration up to structure version 21 by filling in keys that later
 * versions added. upgradeJsonVersion is the entry point. With no layers or no text, it builds a
 * fresh config from the layer map. With an older "version", it walks the stored "图层" array and the
 * "工程配置" object through the upgrade chains. Otherwise it returns the input, or a marker for newer
 * configs. Layer and project objects each pass through a fall-through switch that starts at the
 * step after the stored version and runs every later step, mutating the parsed JSONObject in place
 * before it is serialised.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UpgradeStructVersion
 * @Description: 升级图层配置文件结构到当前版本
 */
public class UpgradeStructVersion {

    /**
     * Lazily created single instance; the class holds no other state.
     */
    private static UpgradeStructVersion upgradeStructVersion;
    public static UpgradeStructVersion getInstance()
    {
        // Created on the first call; every later call returns the same object.
        if(upgradeStructVersion == null){
            upgradeStructVersion = new UpgradeStructVersion();
        }
        return  upgradeStructVersion;
    }

    private UpgradeStructVersion(){}

    /**
     * @param json 配置文件内容
     * @param allLayers 全部图层
     * @Description: 升级配置结构到当前版本
     */
    public String upgradeJsonVersion(String json, Map<String, Table> allLayers) {
        // With a null or empty map there is nothing to match layers against, so any supplied text
        // is ignored and a version-0 default with an empty "图层" array is returned.
        if(allLayers == null || allLayers.size() == 0 ){
            return createDefaultConfig(allLayers);
        }

        if(TextUtils.isEmpty(json)){
            return  createDefaultConfig(allLayers);
        }

        try {
            JSONObject oldJson = new JSONObject(json);
            // A missing or non-numeric "version" reads as 0, so such a config goes through every
            // upgrade step.
            int version = oldJson.optInt("version", 0);

            if (version == 21) {
                return json;
            } else if (version > 21) {
                // A newer config is left untouched and the caller gets a marker instead of JSON,
                // for example "-1_25" for version 25.
                return "-1_" + version;
            } else if (version < 21) {
                // Negative versions also land here, but oldVersion + 1 then matches no switch
                // case, so nothing is added.
                return upgradeVersion(oldJson, allLayers);
            }
        } catch (JSONException e) {
            // Unparseable text falls through and is returned as given.
            e.printStackTrace();
        }
        return json;
    }

    private String createDefaultConfig(Map<String, Table> allLayers){
        JSONObject json=new JSONObject();
        try {
            // Version 0 is written, while the layer and project chains below run in full from
            // their first step.
            json.put("version", 0);
            createLayerJson(allLayers,json,0);
            createProjectJson(json,0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void createProjectJson(JSONObject root, int oldVersion) throws JSONException {
        JSONObject jsonProject;
        // An existing project object is reused so its values survive; the project steps only add
        // keys that are absent.
        if (root.has("工程配置")) {
            jsonProject = root.getJSONObject("工程配置");
        } else {
            jsonProject = new JSONObject();
        }
        updateProjectConfigVersion(jsonProject, oldVersion);
        root.put("工程配置", jsonProject);
    }

    private void createLayerJson(Map<String, Table> allLayers,JSONObject root, int oldVersion ) throws JSONException {
        JSONArray layers = new JSONArray();
        if (allLayers != null) {
            Set<String> layerNames = allLayers.keySet();
            // Entries follow the map's key iteration order; each starts with only name and alias,
            // and the full chain from oldVersion fills the rest.
            for (String layerName : layerNames) {
                Table table = allLayers.get(layerName);
                JSONObject jsonLayer = new JSONObject();
                jsonLayer.put("表名称", table.getTableName());
                jsonLayer.put("表别名", table.getTableAliasName());
                //升级图层版本
                updateLayerConfigVersion(jsonLayer,oldVersion);
                layers.put(jsonLayer);
            }
        }
        root.put("图层", layers);
    }

    private String upgradeVersion(JSONObject root,Map<String, Table> allLayers) {
        try {
            // The version is re-read from the same root. Layers are upgraded before the project
            // object, and a JSONException in either aborts the remaining work, returning the
            // partly upgraded root.
            int version = root.optInt("version", 0);
            //更新图层数据
            updateLayerJson(root, allLayers,version);
            //更新工程数据
            updateProjectJson(root, allLayers,version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private void updateProjectJson(JSONObject root, Map<String, Table> allLayers, int version) throws JSONException {
        //更新项目配置版本
        createProjectJson(root, version);
    }

    private void updateLayerJson(JSONObject root, Map<String, Table> allLayers, int version) throws JSONException {
        JSONArray layers;
        // Throws when "图层" is absent or not an array; upgradeVersion catches it.
        layers = root.getJSONArray("图层");
        for (int i = 0; i < layers.length(); i++) {
            JSONObject jsonLayer = layers.getJSONObject(i);
            // Names are lowercased before lookup, so a match needs lowercase map keys; layers not
            // found in the map are left as they are.
            String tableName = jsonLayer.getString("表名称").toLowerCase();
            if (allLayers.containsKey(tableName)) {//检查在库已存在图层
                //升级图层版本
                updateLayerConfigVersion(jsonLayer, version);
                //覆盖数组
                layers.put(i, jsonLayer);
            }
        }
    }

    private void updateLayerConfigVersion( JSONObject jsonLayer, int oldVersion ) throws JSONException {
        // Fall-through switch: execution enters at the step after the stored version and runs
        // every later step down to the break. For oldVersion 9 it enters at case 10 and runs steps
        // 10, 12, 13 and so on through 20. For 20 or more, no case matches. Cases 4 and 11 have no
        // step of their own and fall into 5 and 12.
        switch (oldVersion + 1){
            case 1:
                updateVersion1(jsonLayer);
            case 2:
                updateVersion2(jsonLayer);
            case 3:
                updateVersion3(jsonLayer);
            case 4:
            case 5:
                updateVersion5(jsonLayer);
            case 6:
                updateVersion6(jsonLayer);
            // Step 7 reads "子表配置" with getJSONObject. A layer entering at case 6 or 7 without that
            // object throws, which stops the whole upgrade; entering earlier runs step 5, which
            // creates it.
            case 7:
                updateVersion7(jsonLayer);
            case 8:
                updateVersion8(jsonLayer);
            case 9:
                updateVersion9(jsonLayer);
            case 10:
                updateVersion10(jsonLayer);
            case 11:
            case 12:
                updateVersion12(jsonLayer);
            case 13:
                updateVersion13(jsonLayer);
            case 14:
                updateVersion14(jsonLayer);
            case 15:
                updateVersion15(jsonLayer);
            case 16:
                updateVersion16(jsonLayer);
            case 17:
                updateVersion17(jsonLayer);
            case 18:
                updateVersion18(jsonLayer);
            case 19:
                updateVersion19(jsonLayer);
            case 20:
                updateVersion20(jsonLayer);
                break;
        }
    }

    /**
     * Steps 15 to 20 catch their own exceptions and put their key unconditionally, so an existing
     * value is reset rather than kept.
     */
    private void updateVersion18(JSONObject config)
    {
        try {
            config.put("跨图层拓扑", new JSONArray());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateVersion19(JSONObject config)
    {
        try {
            config.put("图层简称", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateVersion20(JSONObject config)
    {
        try {
            // Record-upload settings start with the node option false and an empty display-field
            // array.
            JSONObject json = new JSONObject();
            json.put("是否设置为选择节点", false);
            json.put("节点展示字段", new JSONArray() );
            config.put("以记录为单位上传配置", json );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateVersion17(JSONObject config)
    {
        try {
            // Stored as the string "false", not a boolean; org.json's getBoolean still parses it,
            // but get returns a String.
            config.put("使用数据库照片类型","false");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateVersion16(JSONObject config)
    {
        try {
            config.put("附件自定义值内容设置", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateVersion15(JSONObject config)
    {
        try {
            // Base watermark parameters; every value is a string, including font size and
            // transparency.
            JSONObject json = new JSONObject();
            json.put("位置", "1");
            json.put("字体大小", "12");
            json.put("字体颜色", "#FF0000");
            json.put("字体透明度", "0");
            json.put("背景颜色", "");
            json.put("背景透明度", "");
            JSONObject WatermarkConfig = new JSONObject();
            WatermarkConfig.put("是否显示水印",false);
            WatermarkConfig.put("基本参数",json);
            WatermarkConfig.put("显示字段", "" );
            config.put("水印设置",WatermarkConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Export settings are put unconditionally and can throw, unlike the later steps, so a
     * JSONException here aborts the rest of the upgrade.
     */
    private void updateVersion14(JSONObject config) throws JSONException {
        config.put("是否可以导出shape", true );
        config.put("是否导出附件", false );
        config.put("导出条件", "");
        config.put("导出目录", ""); //导出目录
        config.put("目录是否分组", false); //目录是否分组
        config.put("是否分类", false); //目录是否分类
        config.put("是否对导出目录翻译", true ); //是否对导出目录翻译
        config.put("导出附件命名格式", "" ); //导出附件命名格式
    }

    private void updateVersion13(JSONObject config)  throws JSONException{
        config.put("是否可以导入shape", true);
    }



    /**
     * Project-level step 12, reached from updateProjectConfigVersion rather than from the layer
     * chain.
     */
    private void updateProjectVersion12(JSONObject config)  throws JSONException {
        initJsonDefaultValue(config, "可模糊查询表");
        initJsonDefaultValue(config, "模糊查询框提示文字");
        initJsonDefaultValue(config, "模糊查询分页时每页中包含的数量");
    }

    private void updateVersion12(JSONObject config)  throws JSONException {
        // Only a missing search setting gets the empty template; an existing one is kept whole.
        if (!config.has("模糊查询设置"))
        {
            JSONObject json = new JSONObject();
            json.put("结果显示语句","");
            json.put("被查询字段","");
            config.put("模糊查询设置",json);
        }
    }

    private void updateVersion10(JSONObject config) throws JSONException {
        if (config.has("获取坐标")) {
            Object temp = config.get("获取坐标");
            // Only object values are extended; a plain string, such as the "" default from step 1,
            // is skipped and stays a string.
            if (temp != null && temp instanceof JSONObject) {
                JSONObject jsonXY = (JSONObject) temp;
                if (jsonXY != null) {
                    jsonXY.put("字段x小数位精度", -1);
                    jsonXY.put("字段y小数位精度", -1);
                    jsonXY.put("高程小数位精度", -1);
                }
            }
        }


        if (config.has("面积")) {
            Object temp = config.get("面积");
            if (temp != null && temp instanceof JSONObject) {
                JSONObject json = (JSONObject) temp;
                if (json != null) {
                    json.put("小数位精度", -1);
                }
            }
        }

        if (config.has("长度")) {
            Object temp = config.get("长度");
            if (temp != null && temp instanceof JSONObject) {
                JSONObject json = (JSONObject) temp;
                if (json != null) {
                    json.put("小数位精度", -1);
                }
            }
        }

        // Adds an empty array only when the key is absent, so existing entries are preserved.
        if (!config.has("时间格式化字段配置")) {
            config.put("时间格式化字段配置", new JSONArray());
        }

        // Fills the coordinate key only if it is still absent; objects handled above are
        // untouched.
        initJsonDefaultValue(config, "获取坐标");
    }

    //更新到v9
    private void updateVersion9(JSONObject config) throws JSONException {
        JSONObject jsonXY;
        if(config.has("获取坐标")) {
            Object temp= config.get("获取坐标");
            if(temp!= null && temp instanceof JSONObject) {
                jsonXY = (JSONObject) temp;

                if (jsonXY != null) {
                    String fieldX = jsonXY.optString("字段x");
                    String fieldY = jsonXY.optString("字段y");
                    String sourceID = jsonXY.optString("坐标系");
                    // Example: {"字段x":"X","字段y":"Y","坐标系":"s"} gets "投影方式" set to "3"; if any of
                    // the three is empty or missing, nothing is set.
                    if (!TextUtils.isEmpty(fieldX) && !TextUtils.isEmpty(fieldY) && !TextUtils.isEmpty(sourceID)) { //3边有值,才需要用指定坐标参数取值
                        jsonXY.put("投影方式","3");
                        // Returning early skips the default fill below, which would add nothing
                        // anyway because the key exists.
                        return; //退出函数
                    }
                }
            }
        }
        initJsonDefaultValue(config, "获取坐标");
    }

    private void updateVersion8(JSONObject config) throws JSONException {
        initJsonDefaultValue(config, "继承字段规则");
    }

    private void updateVersion6(JSONObject config) throws JSONException {
        initJsonDefaultValue(config, "字段编号自增规则");
    }

    private void updateVersion7(JSONObject config) throws JSONException {
        // getJSONObject throws if "子表配置" is missing or not an object.
        JSONObject jsonChild = config.getJSONObject("子表配置");
        if (!jsonChild.has("子表列表")) {
            jsonChild.put("子表列表", new JSONArray());
        }
    }

    private void updateProjectConfigVersion( JSONObject jsonProject, int oldVersion ) throws JSONException{
        // Project steps use their own fall-through. oldVersion 0 to 4 runs steps 4, 11 and 12; 5
        // to 10 runs 11 and 12; 11 runs 12 only; 12 or above adds nothing.
        switch (oldVersion + 1){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                updateVersion4(jsonProject);
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                updateVersion11(jsonProject);
            case 12:
                updateProjectVersion12(jsonProject);
                break;
        }
    }

    private void updateVersion11(JSONObject jsonProject) throws JSONException {
        initJsonDefaultValue(jsonProject, "可生成增量表");

    }


    private void updateVersion5(JSONObject jsonLayer) throws JSONException {
        // Toolbox and child-table settings are added only when absent; a new child object starts
        // with "是否显示子表" set to "1".
        if (!jsonLayer.has("工具箱配置"))
            jsonLayer.put("工具箱配置", new JSONArray());
        if (!jsonLayer.has("子表配置")) {
            JSONObject jsonChild = new JSONObject();
            jsonChild.put("是否显示子表", "1");
            jsonLayer.put("子表配置", jsonChild);
        }
    }

    private void updateVersion4(JSONObject jsonProject) throws JSONException {
        initJsonDefaultValue(jsonProject, "可查询表");
        initJsonDefaultValue(jsonProject, "政区关系");
    }

    private void updateVersion3(JSONObject jsonLayer) throws JSONException {
        initJsonDefaultValue(jsonLayer, "字段检查规则");
        // The history field list defaults to an empty JSONArray rather than the usual empty
        // string.
        initJsonDefaultValue(jsonLayer, "允许保存历史记录的字段", new JSONArray());
    }

    private void updateVersion2(JSONObject jsonLayer) throws JSONException {
        initJsonDefaultValue(jsonLayer, "自动填写字段值");
    }

    private void updateVersion1(JSONObject jsonLayer) throws JSONException {
        // Most keys default to an empty string; only "数据锁定" and "禁用拓扑" ("0") and "附件命名定义"
        // ("[mzguid]") get other values.
        initJsonDefaultValue(jsonLayer, "简要信息定义");
        initJsonDefaultValue(jsonLayer, "可区分标识定义");
        initJsonDefaultValue(jsonLayer, "数据锁定", "0");
        initJsonDefaultValue(jsonLayer, "禁用拓扑", "0");
        initJsonDefaultValue(jsonLayer, "禁止超边界");
        initJsonDefaultValue(jsonLayer, "禁止图层相交");
        initJsonDefaultValue(jsonLayer, "显示字段定义");
        initJsonDefaultValue(jsonLayer, "可多选字段");
        initJsonDefaultValue(jsonLayer, "附件命名定义", "[mzguid]");
        initJsonDefaultValue(jsonLayer, "查询字段定义");
        initJsonDefaultValue(jsonLayer, "面积");
        initJsonDefaultValue(jsonLayer, "长度");
        initJsonDefaultValue(jsonLayer, "获取坐标");
        initJsonDefaultValue(jsonLayer, "级联字段定义");
    }

    /**
     * @Description: 初始化Json成员对象
     * @param json JSON对象
     * @param key   名字
     * @param def   默认值
     */
    private void initJsonDefaultValue(JSONObject json, String key, Object def) throws JSONException {
        // has() is true for any present key, even one holding JSONObject.NULL, so an existing
        // value is never replaced.
        if (!json.has(key)) {
            json.put(key, def);
        }
    }

    private void initJsonDefaultValue(JSONObject json, String key) throws JSONException {
        // Empty-string default used by most steps.
        initJsonDefaultValue(json, key, "");
    }
}
