/*
 * Loads form definitions from a folder of Excel files. loadForm finds the folder and has
 * FormDataInit write the chosen sheets into the database. FormManager then loads the forms, each
 * .xls is parsed into a UniForm or MzList registered with DataManager, and finally the listener
 * registers business objects. An optional FormListener supplies the Excel names and that
 * registration step; without one, the public excxls array is used and registration is skipped.
 */
package cn.dradavo.mapzone.bussiness;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.form.FormDataInit;
import cn.dradavo.mapzone.util.Constances;

import com.lorvetec.common.bean.ErrorMessage;
import com.lorvetec.common.formview.FormManager;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.mzlistview.ExcelListParser;
import com.draderio.mapzone.mzlistview.MzList;
import com.draderio.mapzone.uniform.builder.ExcelFormParser;
import com.draderio.mapzone.uniform.builder.IFormParser;
import com.draderio.mapzone.uniform.core.UniForm;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

public class FormBussinessInit extends Constances {

    /**
     * Names handed to FormDataInit when no listener is set; empty by default.
     */
    public String[] excxls = new String[0];

    private FormListener formListener;

    private Context context;

    public interface FormListener {

        /**
         * 注册扩展业务对象
         */
        boolean registerBusinessObj();

        /**
         * 获取要显示的Excel表单
         */
        String[] getExcels();
    }

    public FormBussinessInit(Context context) {
        this.context = context;
    }

    /**
     * Every step works on the folder from getExcelPath, and business objects are registered only
     * after all forms in it are parsed.
     */
    public void loadForm(String path, ErrorMessage em) {
        MZLog.MZStabilityLog("path = " + path);
        // 表单文件夹目录
        String formDir = getExcelPath(path);
        // 把Excel表写入数据库
        writeExcelToData(formDir);
        // 加载表单
        FormManager.getInstance().loadForms(context, formDir, em);
        // 解析Excel表单
        excelParseForm(formDir);
        // 注册扩展业务对象
        registerBusinessObj();
    }

    // 根据存储的值 设置表单全局的文本尺寸
    private void setFormTextSize() {

        // -1 is the default when no size is stored; then the default formats are cleared instead
        // of being set.
        int formTextSize = MapzoneConfig.getInstance().getIntValue("formtextsize", -1);

        if (formTextSize != -1) {
            UniFormView.setDefaultValueFormatSize(formTextSize);
            UniFormView.setDefaultLabekFormatSize(formTextSize);
        } else {
            UniFormView.clearWidgetDefaultFormat();
        }
    }

    private void excelParseForm(final String formDir) {
        new TryRunMethod(context) {
            @Override
            public void run_try(Context context) throws Exception {
                setActionInfo("excel解析成form");
                File rootDir = new File(formDir);

                if (!rootDir.exists()) {
                    return;
                }

                File[] formFiles = rootDir.listFiles();

                // listFiles returns null when the path is not a readable directory; that case and
                // an empty folder both end parsing with nothing registered.
                if (formFiles == null || formFiles.length == 0) {
                    return;
                }

                // excel 的form解析器
                IFormParser formParser = new ExcelFormParser();
                ExcelListParser listParser = new ExcelListParser();
                for (File file : formFiles) {
                    String path = file.getAbsolutePath();

                    // Case-insensitive but exact on the suffix: "a.xls" and "A.XLS" are parsed,
                    // while "a.xlsx" is skipped.
                    if (path.toUpperCase().endsWith(".XLS")) {
                        String name = file.getName();
                        // The key is the upper-cased name without extension: "roadList.xls"
                        // becomes "ROADLIST" and is stored as a list, while "parcel.xls" becomes
                        // the form "PARCEL".
                        name = name.substring(0, name.lastIndexOf(".")).toUpperCase();
                        // 判断名称是否以LIST结尾，若是则解析成MzList
                        if (name.endsWith("LIST")) {
                            MzList mzList = listParser.parseList(path);
                            DataManager.getInstance().addMzList(name, mzList);
                        } else {
                            UniForm uniForm = formParser.ParserFrom(path);
                            DataManager.getInstance().addForm(name, uniForm);
                        }
                    }
                }
            }
        };
    }

    /**
     * 将excel中的相关信息写入数据库
     */
    private void writeExcelToData(String formDir) {
        FormDataInit.getInstance(context).initExcels(formDir, getExcels());
    }

    public void registerBusinessObj() {
        if (formListener != null) {
            formListener.registerBusinessObj();
        }
    }

    /**
     * The listener's names take precedence over excxls.
     */
    public String[] getExcels() {
        if (formListener != null) {
            return formListener.getExcels();
        }
        return excxls;
    }

    /**
     * A null or empty path means the configured form folder; otherwise the folder "表单" beside the
     * given file is used, so "/data/proj/a.db" gives "/data/proj/表单/" with a trailing separator.
     */
    private String getExcelPath(String path) {
        String excelPath;
        if (TextUtils.isEmpty(path)) {
            excelPath = MapzoneConfig.getInstance().getMZFORMPath();
        } else {
            excelPath = new File(path).getParent() + File.separator + "表单" + File.separator;
        }
        return excelPath;
    }

    public void setFormListener(FormListener formListener) {
        this.formListener = formListener;
    }
}
