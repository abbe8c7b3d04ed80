/*
 * Demo screen that launches sample features and prepares form support. onCreate_try sets the
 * layout, wires the buttons to one shared click listener, checks storage and location permissions,
 * registers sample dictionaries with DictionaryManager and registers a form business handler under
 * "PHLD". initHelper is created in initView before initPermission runs, because initPermission may
 * call initHelper.init at once. When a permission is missing, that init waits for
 * onRequestPermissionsResult with request code 1000. The registered handler's getDataBean writes
 * into the shared dataBeanZMN field, which it creates lazily.
 */
package com.lorvetec.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.ActivityCompat;

import com.lorvetec.common.R;
import com.lorvetec.common.bean.FormInitHelper;
import com.lorvetec.common.bean.IGPSProvider;
import com.lorvetec.common.bean.MzMenu;
import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.DictionaryItem;
import com.lorvetec.common.dictionary.DictionaryManager;
import com.lorvetec.common.example.CommonListActivity;
import com.lorvetec.common.example.ContactActivity;
import com.lorvetec.common.example.ExcelActivity;
import com.lorvetec.common.example.NavigationDrawerActivity;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.JsonDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IFormBusiness;
import com.lorvetec.common.formview.contract.FormContract;
import com.lorvetec.common.formview.model.IDictionaryProvider;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.panel.DateSelectPanel;
import com.lorvetec.common.util.WordsFilterUtils;
import com.lorvetec.common.view.MzProgressDialog;
import com.lorvetec.common.view.MzRatingBar;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.Utils;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import main.java.com.mz_map_adjunct.Constances;

public class NewFormMainActivity extends MzTitleBarActivity {

    /**
     * All four permissions must be granted before initHelper.init runs, and this same array is
     * what gets requested when any of them is missing.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,

    };

    /**
     * Assigned in initView; initPermission and onRequestPermissionsResult dereference it, so
     * initView has to run before initPermission in onCreate_try.
     */
    private FormInitHelper initHelper;

    /**
     * A single listener serves every button and dispatches on the clicked view's id; an id
     * matching no branch does nothing.
     */
    private MzOnClickListener viewListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) {
            int id = view.getId();
            if (id == R.id.btn_dialog_main_activity) {
                showDialog(view);
            } else if (id == R.id.btn_progress_bar_main_activity) {
                showProgressDialog();
            } else if (id == R.id.btn_common_task_main_activity) {
                commonTask();
            } else if (id == R.id.btn_contacts_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this, ContactActivity.class);
                startActivity(intent);
            } else if (id == R.id.btn_form_main_activity) {
                // 显示表单示例
                String rawData = initHelper.getFormData();

                // The raw form data comes from initHelper, not from this class's own getFormData,
                // and "new_form_demo" is the form id handed to FormManager.
                FormManager.showForm(NewFormMainActivity.this, "new_form_demo", rawData);

            } else if (id == R.id.btn_side_activity_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this,
                                           NavigationDrawerActivity.class);
                startActivity(intent);
            } else if (id == R.id.btn_common_list_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this,
                                           CommonListActivity.class);
                startActivity(intent);

            } else if (id == R.id.btn_excel_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this,
                                           ExcelActivity.class);

                // The receiving activity must read these extras with the same keys, "excel_id" and
                // "dataParams".
                intent.putExtra("excel_id", "jian_chi_dc");
                intent.putExtra("dataParams", "where条件");

                startActivity(intent);


            }
        }

    };

    /**
     * Overrides the base class back-key hook and answers false.
     */
    @Override
    protected boolean keycodeBack() {
        return false;
    }

    /**
     * The public method takes a single View parameter, the shape a layout android:onClick binding
     * needs. It shows the same dialog as the dialog button.
     */
    public void doClick(View v) {
        showDialog(v);
    }

    /**
     * Auto-commit is turned off, and both listener callbacks return false.
     */
    private void showDate() {
        DateSelectPanel dateSelectPanel = new DateSelectPanel(context, "date_range", 1);
        dateSelectPanel.setAutoCommitDatePanel(false);
        dateSelectPanel.setPanelListen(new DateSelectPanel.DateSelectListen() {
            @Override
            public boolean onSelectedDate(String tag, Date startDate, Date endDate) {
                return false;
            }

            @Override
            public boolean beforeValueChange(String tag, Date startDate, Date endDate) {
                return false;
            }
        });
        dateSelectPanel.show();
    }

    /**
     * The toast text depends on whether the pressed button's id equals the positive or the
     * negative constant. The dialog is dismissed after every click, including one that matches
     * neither constant.
     */
    private void showDialog(View v) {
        AlertDialogs.showAlertDialog2Btn(v.getContext(), "Hello World!",
                                         new AlertDialogs.DialogOnClickListener() {
                                             @Override
                                             public void onClickListener_try(View which,
                                                                             Dialog mDialog) throws Exception {
                                                 if (which.getId()
                                                         == AlertDialogs.DialogOnClickListener.BUTTON_POSITIVE) {
                                                     Toast.makeText(getBaseContext(), "点击确定",
                                                                    Toast.LENGTH_SHORT).show();
                                                 } else if (which.getId()
                                                         == AlertDialogs.DialogOnClickListener.BUTTON_NEGATIVE) {
                                                     Toast.makeText(getBaseContext(), "点击取消",
                                                                    Toast.LENGTH_SHORT).show();
                                                 }
                                                 mDialog.dismiss();
                                             }
                                         });

    }

    private void showProgressDialog() {
        // The dialog is declared final so the anonymous runnable below can capture it.
        final MzProgressDialog progressDialog = new MzProgressDialog(this, "加载中……");
        progressDialog.show();
        // The dismiss is posted on the decor view with a delay of 5 * 1000 = 5000 ms, so the
        // dialog stays up for about five seconds whatever the user does.
        getWindow().getDecorView().postDelayed(new MzRunnable(NewFormMainActivity.this) {
            @Override
            public void run_try() {
                progressDialog.dismiss();
            }
        }, 5 * 1000);
    }

    /**
     * Fills a JsonDataBean with fixed sample values, some of them empty strings, and serializes it
     * through getJsonObject().toString().
     */
    private String getFormData() {
        JsonDataBean dataBean = new JsonDataBean();
        dataBean.setValue("date", "20200315");
        dataBean.setValue("startTime", "2020/03/14");
        dataBean.setValue("endTime", "2020/03/16");
        dataBean.setValue("dcr", "王小明");
        dataBean.setValue("old", "29");
        dataBean.setValue("weight", "67.5");
        dataBean.setValue("status", "1");
        dataBean.setValue("bumen", "");
        dataBean.setValue("person", "");
        dataBean.setValue("gps_x", "116.403119");
        dataBean.setValue("gps_y", "39.917149");
        dataBean.setValue("beizhu", "");
        String jsonString = dataBean.getJsonObject().toString();
        return jsonString;
    }

    /**
     * State shared with the "PHLD" handler. getZMNFormData creates it, and getDataBean adds each
     * key and value to it. Because the same instance persists, values from earlier calls build up
     * in it.
     */
    private JsonDataBean dataBeanZMN;

    /**
     * Every call replaces the field with a new empty bean, dropping any values stored earlier, and
     * returns the JSON of that empty bean.
     */
    private String getZMNFormData() {
        dataBeanZMN = new JsonDataBean();
        String jsonString = dataBeanZMN.getJsonObject().toString();
        return jsonString;
    }

    private void commonTask() {
        // doingOperate only sleeps 2 * 1000 = 2000 ms and returns null. resultOperate passes that
        // null result on to the base implementation.
        new MzCommonTask(NewFormMainActivity.this, "异步执行任务中行任务中") {

            @Override
            protected Object doingOperate() {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected boolean resultOperate(Context context,
                                            Object result) throws Exception {
                return super.resultOperate(context, result);
            }
        }.execute();
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        // The call order matters here: initView creates initHelper, which initPermission may use
        // right away.
        super.onCreate_try(savedInstanceState);

        setTitle("示例");

        setContentView(R.layout.activity_main);

        initView();

        initPermission();

        initDictionary();

        initCallback();
    }

    private void initPermission() {
        boolean isGranted = true;
        // The loop checks every permission without breaking early. A single denied permission
        // sends the whole array to be requested.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                                                  permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }

        if (isGranted) {
            initHelper.init(this);
        } else {
            // Request code 1000 is the value that onRequestPermissionsResult and
            // onActivityResult_try test for.
            ActivityCompat.requestPermissions(this, permissions, 1000);
        }
    }

    @Override
    public void lockInitScreenOrientation() {
        initScreenOrientation();
    }

    private void initScreenOrientation() {
        // The value is the Configuration orientation constant, passed unchanged to
        // Utils.setAppScreenOrientation.
        int screenOrientation = getResources().getConfiguration().orientation;
        Utils.setAppScreenOrientation(screenOrientation);
    }

    private void initView() {
        initHelper = new FormInitHelper();

        // The cast needs the layout view with this id to be an MzRatingBar; any other view type
        // throws ClassCastException.
        MzRatingBar selectLevel = (MzRatingBar) findViewById(R.id.rb_start_bar_main_activity);
        findViewById(R.id.btn_side_activity_main_activity).setOnClickListener(viewListen);
        findViewById(R.id.btn_dialog_main_activity).setOnClickListener(viewListen);
        findViewById(R.id.btn_progress_bar_main_activity).setOnClickListener(viewListen);
        findViewById(R.id.btn_common_task_main_activity).setOnClickListener(viewListen);
        findViewById(R.id.btn_contacts_main_activity).setOnClickListener(viewListen);
        findViewById(R.id.btn_form_main_activity).setOnClickListener(viewListen);
        findViewById(R.id.btn_common_list_main_activity).setOnClickListener(viewListen);
        findViewById(R.id.btn_excel_main_activity).setOnClickListener(viewListen);
        // Each change of the selected level shows that level as a toast, for example "select = 3".
        selectLevel.setSelectListen(new MzRatingBar.SelectListen() {
            @Override
            public void onSelectChange(MzRatingBar starBar, int selectLevel) {
                Toast.makeText(starBar.getContext(), "select = " + selectLevel,
                               Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void dynamicForm(View v) {
        Intent intent = new Intent(this, Test2FormActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult_try(int requestCode, int resultCode,
                                        Intent data) throws Exception {
        super.onActivityResult_try(requestCode, resultCode, data);

        // When a result comes back with code 1000, the permission check runs again, so init
        // happens if everything has been granted by then.
        if (requestCode == 1000) {
            initPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array returns without init, and so does any other request code.
        if (requestCode != 1000 || grantResults.length == 0) {
            return;
        }
        // init runs only when every result is granted. For example, [GRANTED, DENIED, GRANTED,
        // GRANTED] returns at the second entry and skips init.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        initHelper.init(this);
    }

    private void initCallback() {
        // Registered under the key "PHLD". Most callbacks answer null or false; the exceptions are
        // getDataBean, the adjunct logging and the watermark map.
        FormBusinessManager.getInstance().registerFormBusiness("PHLD", new IFormBusiness() {

            @Override
            public FormContract.Model getDataModel(String entrance, String formId) {
                return null;
            }

            @Override
            public List<MzMenu> getMenus(String formId) {
                return null;
            }

            @Override
            public boolean onMenuClick(MzFormView formView, MzMenu menuItem) {
                return false;
            }

            @Override
            public String getFormId(String formId) {
                return null;
            }

            // Each call stores the key and value in the one shared bean and returns that bean.
            // Calling it with ("a","1") and then ("b","2") returns a bean holding both pairs.
            @Override
            public IDataBean getDataBean(String key, String value) {
                // The bean is created lazily on first use, because getZMNFormData assigns
                // dataBeanZMN as a side effect.
                if (NewFormMainActivity.this.dataBeanZMN == null) {
                    NewFormMainActivity.this.getZMNFormData();
                }
                NewFormMainActivity.this.dataBeanZMN.setValue(key, value);
                return NewFormMainActivity.this.dataBeanZMN;
            }

            @Override
            public IGPSProvider getGpsProvider() {
                return null;
            }

            @Override
            public IDictionaryProvider getDictionaryProvider(String formId) {
                return null;
            }

            @Override
            public void onAdjunctAdd(AdjunctFormBean adjunctBean) {
                Log.d("tag", "附件新增:" + adjunctBean.getSourcePath());
            }

            @Override
            public void onAdjunctDelete(AdjunctFormBean adjunctBean) {
                Log.d("tag", "附件删除:" + adjunctBean.getSourcePath());
            }

            @Override
            public String getAdjunctTempSavePath() {
                return null;
            }

            // A fresh map is built on every call, with keys taken from Constances: size "30",
            // location "1", and multi-line content text.
            @Override
            public HashMap<String, String> setWMContent() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Constances.waterMTSize, "30");
                map.put(Constances.waterMTLocation, "1");
                map.put(Constances.waterMTContent, "人名：张xx\n lng:3.0551212，lan:4.012200\n长个乡镇\n1212122");
                return map;
            }

            @Override
            public View createCustomView(Context context, ViewGroup parent, MzCell cell) {
                return null;
            }

            @Override
            public void bindCustomView(View convertView, MzCell cell, IDataBean formData) {
            }

            @Override
            public boolean beforeValueChange(FormContract.View formView, String key, String value) {
                return false;
            }

            @Override
            public void afterValueChange(FormContract.View formView, String key, String value) {

            }

            @Override
            public void beforeFormLoadData(FormContract.View formView, IDataBean dataBean) {

            }

            @Override
            public boolean saveData(IDataBean dataBean) {
                return false;
            }

            @Override
            public boolean saveData(Activity activity, IDataBean dataBean, MzFormView formView) {
                return false;
            }

        });

    }

    /**
     * Each call builds one dictionary from a comma-separated string and registers it under the
     * given id.
     */
    private void initDictionary() {
        createDictionary("contacts" /* ID */, "15478,彭万里,高大山,谢大海,马宏宇,林莽,黄强辉,章汉夫,范长江,林君雄,谭平山,朱希亮,李四光,甘铁生,张伍绍祖,马继祖,程孝先,宗敬先,年广嗣,汤绍箕,吕显祖,何光宗,孙念祖,马建国,节振国,冯兴国,郝爱民,于学忠,马连良,胡宝善,李宗仁,洪学智,余克勤,吴克俭,杨惟义,李文信,王德茂,李书诚,杨勇,高尚德,刁富贵,汤念祖,吕奉先,何光宗,冷德友,安怡孙,贾德善,蔡德霖,关仁,郑义,贾怡,孙天民,赵大华,赵进喜,赵德荣,赵德茂,钱汉祥,钱运高,钱生禄,孙寿康,孙应吉,孙顺达,李秉贵,李厚福,李开富,王子久,刘永生,刘宝瑞,关玉和,王仁兴,李际泰,罗元发,刘造时,刘乃超,刘长胜,张成基,张国柱,张志远,张广才,吕德榜,吕文达,吴家栋,吴国梁,吴立功李大江,张石山,王海");
        createDictionary("sheng" /* ID */, "河北省,山西省,辽宁省,吉林省,黑龙江省,江苏省,浙江省,安徽省,福建省,江西省,山东省,河南省,湖北省,湖南省,广东省,海南省,四川省,贵州省,云南省,陕西省,甘肃省,青海省,台湾省");
        createDictionary("shi" /* ID */, "郑州市,开封市,洛阳市,平顶山市,安阳市,鹤壁市,新乡市,焦作市,濮阳市,许昌市,漯河市,三门峡市,商丘市,周口市,驻马店市,南阳市,信阳市,济源市");
        createDictionary("xian" /* ID */, "浉河区,平桥区,息县,淮滨县,潢川县,光山县,固始县,商城县,罗山县,新县");
        createDictionary("xiang" /* ID */, "定城街道,春申街道,老城街道,弋阳街道,河南潢川经济开发区,傅店镇,卜塔集镇,伞陂镇,隆古乡,白店乡,魏岗乡,谈店乡,双柳树镇,仁和镇,江家集镇,传流店乡,桃林铺镇,黄寺岗镇,张集乡,黄湖农场,踅孜镇,来龙乡,上油岗乡");
        createDictionary("cun" /* ID */, "黄寺岗村,史寨村,马大塘村,白露河村,肖坎村,长堰村,油坊村,官渡村,白术村,新建村,高店村,邓寨村,桥梁村");
        // These items use the "code-name" form, so the part before the dash becomes the code, for
        // example "1".
        createDictionary("state" /* ID */, "1-审核,2-未审核");
        createDictionary("dept" /* ID */, "1-人事部,2-财务部,3-商务部,4-市场部,5-研发部");
        createDictionary("state" /* ID */, "1-审核,2-未审核");
        createDictionary("user" /* ID */, "1-陈若愚,2-陈公佐,3-王小明,4-朱煜,5-甄向月,6-张强");
    }

    /**
     * Plain items are numbered from 1 in order, so "A,B" gives ("1","A") and ("2","B"). Dashed
     * items keep their own codes, so "3-X,4-Y" gives ("3","X") and ("4","Y"). The counter only
     * advances for plain items, so in "3-X,Y" the item Y gets code "1". An empty string splits
     * into one empty item with code "1".
     */
    private Dictionary createDictionary(String id, String data) {
        Dictionary dictionary = new Dictionary(id);
        int optionItem = 0;
        String[] rawDatas = data.split(",");
        for (String item : rawDatas) {
            item = item.trim();
            String startValue;
            String endValue;
            // "code-name" items carry their own code, others are numbered in order
            if (item.contains("-")) {
                // Only the first two dash-separated parts are used, so "a-b-c" gives code "a" and
                // name "b". Each dashed item needs text after its first dash, because "5-" splits
                // into a single part and es[1] then throws ArrayIndexOutOfBoundsException.
                String[] es = item.trim().split("-");
                startValue = es[0].trim();
                endValue = es[1].trim();
            } else {
                startValue = String.valueOf(++optionItem);
                endValue = item;
            }
            dictionary.addDictionaryItem(new DictionaryItem(startValue, endValue));
        }

        // The dictionary is added to the DictionaryManager singleton and also returned to the
        // caller.
        DictionaryManager.getInstance().addDictionary(dictionary);
        return dictionary;
    }

    /**
     * Logs the result of WordsFilterUtils.matcher for a sample name and abbreviation, then opens a
     * date panel with an empty tag whose selection callback logs the chosen start and end dates.
     */
    public void test(View view) {
        Log.i("TAG", "result = " + WordsFilterUtils.matcher("王小明", "wxm"));

        DateSelectPanel panel = new DateSelectPanel(context, "", 1);
        panel.setPanelListen(new DateSelectPanel.DateSelectListen() {
            @Override
            public boolean onSelectedDate(String tag, Date startDate, Date endDate) {
                Log.i("TAG", "选择的日期范围 :[" + startDate.toString() + ", " + endDate.toString() + "]");
                return false;
            }

            @Override
            public boolean beforeValueChange(String tag, Date startDate, Date endDate) {
                return false;
            }

        });
        panel.show();
    }



}
