/*
 * Sets up form and attachment support for the app. init creates the storage folders, loads
 * code/label dictionaries into the shared DictionaryManager, registers a form business under the
 * key "new_form_zmn", and then hands the attachment folder and a default attachment business to
 * AdjunctBusinessManager. The default attachment business puts each record's pictures in a
 * table/data subfolder, names them with a random UUID, and saves them as jpg with a quality value
 * of 78. getFormData and getZMNFormData return form data as JSON text. getZMNFormData also creates
 * the shared bean that the registered business's getDataBean writes into, so it must be called
 * before that callback fires.
 */
package com.lorvetec.common.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.dictionary.DictionaryManager;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.JsonDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IFormBusiness;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.view.MzFormView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import main.com.mapzone_utils_camera.bean.IRecord;
import main.com.mapzone_utils_camera.bean.WaterMarkInfo;
import main.com.mapzone_utils_camera.photo.AdjunctBusinessManager;
import main.com.mapzone_utils_camera.photo.biz.IAdjunctBusiness;

public class FormInitHelper {

    /**
     * Absolute root of external storage; rootPath, projectPath and adjunctPath stay null until
     * init runs initDir.
     */
    private String rootPath;
    private String projectPath;
    private String adjunctPath;

    /**
     * Default attachment handling passed to AdjunctBusinessManager in init; it keeps no state and
     * takes everything it needs from the IRecord it is given.
     */
    private IAdjunctBusiness defaultAdjunctBusiness = new IAdjunctBusiness() {
        @Override
        public WaterMarkInfo getWaterMarkInfo(IRecord record, String tag) {
            return record.getWaterMarkInfo();
        }

        @Override
        public String getPicturePath(IRecord record) {
            String tableId = record.getTableId();
            String dataId = record.getDataId();

            // Builds a relative folder path with a separator at both ends, so each record's
            // pictures get their own folder; for example, table "t1" and data "d9" give "/t1/d9/"
            // on Android.
            return File.separator + tableId + File.separator + dataId + File.separator;
        }

        @Override
        public String getPictureName(IRecord record, String adjunctType, int savePictureType) {
            String nameFormat = record.getPictureNameFormat();
            // Type 0 selects jpg and any other value selects webp; getSavePictureType below
            // returns 0, so the default extension is jpg.
            String ext = savePictureType == 0 ? "jpg" : "webp";

            return makePictureName(record, nameFormat) + "." + ext;
        }

        private String makePictureName(IRecord record, String nameFormat) {
            // Returns a fresh random UUID on each call, so pictures taken for the same record get
            // distinct names in practice.
            return UUID.randomUUID().toString();
        }

        @Override
        public void addAdjunct(IRecord record, String name, String path, String type, int savePictureType) {
            record.addAdjunct(savePictureType, type, name, path);
        }

        @Override
        public int getPictureQuality() {
            return 78;
        }

        @Override
        public int getSavePictureType() {
            return 0;
        }
    };

    /**
     * Order matters: initDir must run first because adjunctPath is null until it does, and the
     * last two calls pass that path and the default business to the shared AdjunctBusinessManager.
     */
    public void init(Activity context) {
        initDir(context);
        initDictionary();
        initCallback();

        AdjunctBusinessManager.getInstance().setAdjunctPath(adjunctPath);
        AdjunctBusinessManager.getInstance().setDefaultAdjunctBusiness(defaultAdjunctBusiness);
    }

    private void initDir(Activity context) {
        // Uses the device's shared external storage root; the project folder and its attachment
        // subfolder are created beneath it.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        projectPath = rootPath + File.separator + "流式表单";
        mkdirs(projectPath);

        adjunctPath = projectPath + File.separator + "附件";
        mkdirs(adjunctPath);
    }

    private void mkdirs(String dirPath) {
        File dir = new File(dirPath);
        // Creates the folder only when it is missing; mkdirs also creates any missing parent
        // folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void initCallback() {
        // Registers the business under the key "new_form_zmn"; apart from getDataBean, every
        // callback returns null or false, or does nothing.
        FormBusinessManager.getInstance().registerFormBusiness("new_form_zmn", new IFormBusiness() {
            @Override
            public boolean saveData(IDataBean dataBean) {
                return false;
            }

            @Override
            public IDataBean getDataBean(String dataId, String formId) {
                // dataBeanZMN is assigned only by getZMNFormData, so that method must run before
                // the form asks for its data bean, or this line throws NullPointerException; the
                // call stores formId under the key dataId, and every request returns the same
                // shared instance.
                dataBeanZMN.setValue(dataId, formId);


                return dataBeanZMN;
            }

            @Override
            public FormContract.Model getDataModel(String dataId, String formId) {
                return null;
            }

            @Override
            public String getFormId(String tabId) {
                return null;
            }

            @Override
            public boolean beforeValueChange(FormContract.View formView, String fieldId, String fieldValue) {
                return false;
            }

            @Override
            public void afterValueChange(FormContract.View formView, String fieldId, String fieldValue) {

            }

            @Override
            public IDictionaryProvider getDictionaryProvider(String fieldId) {
                return null;
            }

            @Override
            public void onAdjunctAdd(AdjunctFormBean adjunctFormBean) {

            }

            @Override
            public void onAdjunctDelete(AdjunctFormBean adjunctFormBean) {

            }

            @Override
            public void beforeFormLoadData(FormContract.View formView, IDataBean dataBean) {

            }

            @Override
            public List<MzMenu> getMenus(String formId) {
                return null;
            }

            @Override
            public boolean onMenuClick(MzFormView formView, MzMenu menu) {
                return false;
            }

            @Override
            public View createCustomView(Context context, ViewGroup parent, MzCell fieldInfo) {
                return null;
            }

            @Override
            public void bindCustomView(View customFormView, MzCell fieldInfo, IDataBean dataBean) {

            }

            @Override
            public String getAdjunctTempSavePath() {
                return null;
            }

            @Override
            public IGPSProvider getGpsProvider() {
                return null;
            }

            @Override
            public boolean saveData(Activity activity, IDataBean dataBean, MzFormView mainForm) {
                return false;
            }

            @Override
            public HashMap<String, String> setWMContent() {
                return null;
            }
        });
    }

    private void initDictionary() {
        // Each list is turned into a dictionary by createDictionary; entries without a dash, as
        // here, get sequential codes starting at "1".
        String contactsAll = "15478,彭万里,高大山,谢大海,马宏宇,林莽,黄强辉,章汉夫,范长江,林君雄,谭平山,朱希亮,李四光," +
                "甘铁生,张伍绍祖,马继祖,程孝先,宗敬先,年广嗣,汤绍箕,吕显祖,何光宗,孙念祖,马建国,节振国,冯兴国,郝爱民,于学忠,马连良,胡宝善,李宗仁,洪学智,余克勤,吴克俭,杨惟义,李文信,王德茂,李书诚,杨勇,高尚德," +
                "刁富贵,汤念祖,吕奉先,何光宗,冷德友,安怡孙,贾德善,蔡德霖,关仁,郑义,贾怡,孙天民,赵大华,赵进喜,赵德荣,赵德茂,钱汉祥,钱运高,钱生禄,孙寿康,孙应吉,孙顺达,李秉贵,李厚福,李开富,王子久,刘永生,刘宝瑞," +
                "关玉和,王仁兴,李际泰,罗元发,刘造时,刘乃超,刘长胜,张成基,张国柱,张志远,张广才,吕德榜,吕文达,吴家栋,吴国梁,吴立功李大江,张石山,王海";
        createDictionary("contacts", contactsAll);


        String sheng = "河北省,山西省,辽宁省,吉林省,黑龙江省,江苏省,浙江省,安徽省,福建省,江西省,山东省,河南省,湖北省,湖南省," +
                "广东省,海南省,四川省,贵州省,云南省,陕西省,甘肃省,青海省,台湾省";
        createDictionary("sheng", sheng);

        String shi = "郑州市,开封市,洛阳市,平顶山市,安阳市,鹤壁市,新乡市,焦作市,濮阳市,许昌市,漯河市,三门峡市,商丘市,周口市,驻马店市,南阳市,信阳市,济源市";
        createDictionary("shi", shi);


        String xian = "浉河区,平桥区,息县,淮滨县,潢川县,光山县,固始县,商城县,罗山县,新县";
        createDictionary("xian", xian);

        String xiang = "定城街道,春申街道,老城街道,弋阳街道,河南潢川经济开发区,傅店镇,卜塔集镇,伞陂镇," +
                "隆古乡,白店乡,魏岗乡,谈店乡,双柳树镇,仁和镇,江家集镇,传流店乡,桃林铺镇,黄寺岗镇," +
                "张集乡,黄湖农场,踅孜镇,来龙乡,上油岗乡";
        createDictionary("xiang", xiang);

        String cun = "黄寺岗村,史寨村,马大塘村,白露河村,肖坎村,长堰村,油坊村,官渡村,白术村,新建村,高店村,邓寨村,桥梁村";
        createDictionary("cun", cun);



        // Entries written as code-label keep their own codes, so the entry "2-…" gets the code "2"
        // instead of a counter value.
        String state = "1-审核,2-未审核";
        String dept = "1-人事部,2-财务部,3-商务部,4-市场部,5-研发部";
        createDictionary("state", state);
        createDictionary("dept", dept);
        createDictionary("state", "1-审核,2-未审核");
        createDictionary("user", "1-陈若愚,2-陈公佐,3-刘汉清,4-朱煜,5-甄向月,6-张强");

    }

    /**
     * @param tableName      字典主键
     * @param dictionaryItem 字典内容， 如："1,2,3,4";  或"1-唐僧,2-悟空,3-八戒, 4-沙僧"
     * @return 字典
     */
    private Dictionary createDictionary(String tableName, String dictionaryItem) {
        // Builds the dictionary, registers it with the shared manager, and returns it.
        Dictionary dictionary = new Dictionary(tableName);

        // Splits on commas and trims each item; an empty input still yields one item, with an
        // empty label and code "1".
        String[] items = dictionaryItem.split(",");
        int i = 0;
        for (String item : items) {
            item = item.trim();
            String code;
            // The text before the first dash becomes the code and the text between the first and
            // second dash becomes the label, so "1-a-b" gives code "1" and label "a"; an item like
            // "3-" splits into one part, and reading parts[1] throws
            // ArrayIndexOutOfBoundsException.
            if (item.contains("-")) {
                String[] parts = item.trim().split("-");
                code = parts[0].trim();
                item = parts[1].trim();
            } else {
                // The counter advances only for items without a dash, so in "x,5-y,z" item x gets
                // "1", y gets "5" and z gets "2".
                code = String.valueOf(++i);
            }
            dictionary.addDictionaryItem(new DictionaryItem(code, item));
        }

        // Registers the dictionary under tableName with the shared DictionaryManager; no caller in
        // this class uses the returned object.
        DictionaryManager.getInstance().addDictionary(dictionary);

        return dictionary;
    }

    public String getFormData() {
        // Fills a fresh bean with fixed sample values for one form's fields and returns it
        // serialized as JSON text.
        JsonDataBean jsonDataBean = new JsonDataBean();
        jsonDataBean.setValue("date", "20200315");
        jsonDataBean.setValue("startTime", "2020/03/14");
        jsonDataBean.setValue("endTime", "2020/03/16");
        jsonDataBean.setValue("dcr", "刘德华");
        jsonDataBean.setValue("old", "29");
        jsonDataBean.setValue("weight", "67.5");
        jsonDataBean.setValue("status", "1");
        jsonDataBean.setValue("bumen", "");
        jsonDataBean.setValue("person", "");
        jsonDataBean.setValue("gps_x", "116.403119");
        jsonDataBean.setValue("gps_y", "39.917149");
        jsonDataBean.setValue("beizhu", "");

        return jsonDataBean.getJsonObject().toString();
    }

    /**
     * Shared with the callback registered in initCallback, which writes into it and returns it;
     * null until getZMNFormData runs.
     */
    public JsonDataBean dataBeanZMN;

    public String getZMNFormData() {
        // Replaces the shared bean with a new, unfilled one on each call, so values written by
        // earlier getDataBean calls are dropped; returns the JSON text of this fresh bean.
        dataBeanZMN = new JsonDataBean();


        return dataBeanZMN.getJsonObject().toString();
    }


}
