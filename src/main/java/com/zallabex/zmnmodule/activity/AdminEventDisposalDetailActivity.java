/*
 * Shows a reported event as a read-only form with a disposal panel, and lets the user record a
 * response when the event has not been responded to yet. The event arrives as a parcelable
 * BusinessContentBean whose JSON holds the current response status, text, responder and time;
 * status "0" enables the three status buttons, the description editor and the submit button, while
 * any other status shows the stored values read-only. The chosen status lives in respond_status,
 * set by updateRespondStatus and read by uploadDisposalStatus. Attachments listed in the
 * "jsonData" extra are downloaded in the background into a local folder and then loaded into the
 * form.
 */
package com.zallabex.zmnmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvetec.common.activity.FormActivity;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.formview.bean.IDataBean;
import com.lorvetec.common.formview.bean.JsonDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.business.FormBusinessManager;
import com.lorvetec.common.formview.business.IFormBusiness;
import com.lorvetec.common.formview.view.MzFormView;
import com.lorvetec.common.util.PopueWindowForEdit;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

public class AdminEventDisposalDetailActivity extends FormActivity implements View.OnClickListener {

    /**
     * Kept so the anonymous listeners and dialogs below can refer to the activity.
     */
    public Context context = this;
    private BusinessContentBean contentBean;
    private String respond_status; //0:未响应 1:响应并上报待核实  2:响应并忽略处理
    private TextView tv_admin_event_detail_no_disposal;
    private TextView tv_admin_event_detail_ignore;
    private TextView tv_admin_event_detail_put_on_record;
    private TextView tv_admin_event_detail_disposal_desc;
    private TextView tv_admin_event_detail_disposal_person;
    private TextView tv_admin_event_detail_time;
    /**
     * Handed to the edit popup; created together with it the first time the popup opens.
     */
    private MzCell cell;
    private PopueWindowForEdit popueWindowForEdit;

    private TextView tv_bottom_disposal_form_activity;
    // 表单view
    private MzFormView mzFormView;
    private String titleName;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_base_form);
        Intent intent = getIntent();
        // The extra must be present, since contentBean is dereferenced on the next line.
        contentBean = intent.getParcelableExtra("BUSINESS_CONTENT");
        BusinessStruct struct = BusinessManager.getInstance().getBusinessMap().get(contentBean.getBnusinessKey());
        // An unknown business key gives an empty title rather than a null one.
        titleName = struct == null ? "" : struct.getName();
        setTitle(titleName);
        // Views must be looked up before initData1 runs, because it fills and wires them; the
        // attachment request comes last and runs on its own.
        initView1();
        initData1();
        requestPhotoFromServiceByPhotoUrl();
    }



    private void initView1() {
        //填写处置
        findViewById(R.id.rl_admin_event_disposal_status).setVisibility(View.VISIBLE);
        tv_admin_event_detail_no_disposal = findViewById(R.id.tv_admin_event_detail_no_disposal);
        tv_admin_event_detail_ignore = findViewById(R.id.tv_admin_event_detail_ignore);
        tv_admin_event_detail_put_on_record = findViewById(R.id.tv_admin_event_detail_put_on_record);
        tv_admin_event_detail_disposal_desc = findViewById(R.id.tv_admin_event_detail_disposal_desc);
        tv_admin_event_detail_disposal_person = findViewById(R.id.tv_admin_event_detail_disposal_person);
        tv_admin_event_detail_time = findViewById(R.id.tv_admin_event_detail_time);
        // 获取表单
        mzFormView = findViewById(R.id.fv_form_view_form_activity);
        // The form only displays data; the editable parts of this screen are the disposal views.
        mzFormView.getForm().setReadonly(true);
        tv_bottom_disposal_form_activity = findViewById(R.id.tv_bottom_disposal_form_activity);

    }

    /**
     * Reads the response fields from the bean's business JSON. Only status "0" makes the screen
     * editable: it hides the base form's bottom button, wires the status buttons and description
     * editor, fills the responder with the current user's real name and an empty time with now,
     * and shows the submit button. Both branches end by setting the status highlight and the three
     * text views.
     */
    private void initData1() {
        JSONObject jsonObject = JSON.parseObject(contentBean.getBnusinessJson());
        respond_status = jsonObject.getString("respond_status");
        String respond_content = jsonObject.getString("respond_content");
        String respond_user_name = jsonObject.getString("respond_user_name");
        String respond_time = jsonObject.getString("respond_time");

        // Calling equalsIgnoreCase on the constant also copes with a missing status, which is null
        // and lands in the read-only branch.
        if ("0".equalsIgnoreCase(respond_status)) {
            findViewById(R.id.tv_bottom_button_base_form_activity).setVisibility(View.GONE);
            tv_admin_event_detail_no_disposal.setOnClickListener(this);
            tv_admin_event_detail_ignore.setOnClickListener(this);
            tv_admin_event_detail_put_on_record.setOnClickListener(this);

            tv_admin_event_detail_disposal_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopwindowForEdit();
                }
            });
            XhUser xhUser = UserManager.getInstance().getXhUser();
            if (xhUser != null) {
                respond_user_name = xhUser.getReal_name();
            }
            if (TextUtils.isEmpty(respond_content)) {
                tv_admin_event_detail_disposal_desc.setHint("请填写处置说明");
            }

            if (TextUtils.isEmpty(respond_time)) {
                // Only a display default; uploadDisposalStatus takes a fresh timestamp when it
                // sends.
                respond_time = DateUtils.getDateTimeNow(6);
            }

            tv_bottom_disposal_form_activity.setVisibility(View.VISIBLE);
            tv_bottom_disposal_form_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadDisposalStatus();
                }
            });

        } else {
            tv_admin_event_detail_disposal_desc.setClickable(false);
            tv_bottom_disposal_form_activity.setVisibility(View.GONE);
        }
        updateRespondStatus(respond_status);
        tv_admin_event_detail_disposal_desc.setText(respond_content);
        tv_admin_event_detail_disposal_person.setText(respond_user_name);
        tv_admin_event_detail_time.setText(respond_time);
    }


    /**
     * 响应状态   1:响应并上报待核实  2:响应并忽略处理
     */
    public void updateRespondStatus(String respondStatus) {
        // Defaults to the not-disposed button, so "0", null or any unknown code highlights it; "1"
        // selects put-on-record and "2" ignore. All three are reset to the plain style before the
        // chosen one is restyled, so exactly one stays highlighted.
        this.respond_status = respondStatus;
        int selectViewId = R.id.tv_admin_event_detail_no_disposal;
        if("1".equalsIgnoreCase(respondStatus)){
            selectViewId = R.id.tv_admin_event_detail_put_on_record;
        } else if("2".equalsIgnoreCase(respondStatus)){
            selectViewId = R.id.tv_admin_event_detail_ignore;
        }

        int backgroundColor = getResources().getColor(R.color.white);
        int textColor = getResources().getColor(R.color.text_color_3);
        tv_admin_event_detail_no_disposal.setBackgroundColor(backgroundColor);
        tv_admin_event_detail_no_disposal.setTextColor(textColor);

        tv_admin_event_detail_ignore.setBackgroundColor(backgroundColor);
        tv_admin_event_detail_ignore.setTextColor(textColor);

        tv_admin_event_detail_put_on_record.setBackgroundColor(backgroundColor);
        tv_admin_event_detail_put_on_record.setTextColor(textColor);

        TextView textView = (TextView) findViewById(selectViewId);
        textView.setBackgroundResource(R.drawable.shape_event_detail_selector);
        textView.setTextColor(getResources().getColor(R.color.color_btn_bg));
    }

    private void addButton() {
        addMenuButton("处置", new MzOnClickListener() {
            @Override
            public void onClick_try(View view) throws Exception {
                uploadDisposalStatus();
            }
        });
    }

    public void uploadDisposalStatus() {
        // Dismissed in onFailure and in the two-argument onActionResponse.
        final CustomProgressDialog2 progressDialog2 = new CustomProgressDialog2(context, "等待...", R.anim.frame);
        progressDialog2.show();

        // Sends what is on screen now: the edited description, the status last chosen through
        // updateRespondStatus, a fresh timestamp and the id of the current XhUser, which must be
        // set.
        String respond_content = tv_admin_event_detail_disposal_desc.getText().toString();
        String respond_time = DateUtils.getDateTimeNow(6);
        String token = UserManager.getInstance().getUserToken();
        String respond_user_id = UserManager.getInstance().getXhUser().getUser_id();
        NetManager.getInstance().getBusinessForRequest().eventHandle(token, contentBean.getBnusinessUid(), contentBean.getBnusinessKey(), respond_status, respond_content, respond_time, respond_user_id, new ZenveTroExpandListener() {
            @Override
            public void onFailure(String msg) {
                progressDialog2.dismiss();
                AlertDialogs.showAlertDialog(context, "上传 " + titleName + " 失败，服务器返回错误：" + msg);
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "事件处置上传失败，服务器返回错误：" + msg);
            }

            @Override
            public void onActionResponse(String responseCode, String responseMessage) {
                progressDialog2.dismiss();
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "上传 " + titleName + " 成功");
                AlertDialogs.showLongToast(context, "上传 " + titleName + " 成功");
                // Success closes the screen; failure leaves it open with the entered values so the
                // user can send again.
                finish();
            }

            @Override
            public void onActionResponse(String response) throws IOException {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Maps each status button to its code: not-disposed "0", ignore "2", put-on-record "1".
        int id = v.getId();
        if (id == R.id.tv_admin_event_detail_no_disposal) {
            updateRespondStatus("0");
        } else if (id == R.id.tv_admin_event_detail_ignore) {
            updateRespondStatus("2");
        } else if (id == R.id.tv_admin_event_detail_put_on_record) {
            updateRespondStatus("1");
        }
    }

    private void showPopwindowForEdit() {
        // The popup and its cell are built once and reused; the text given to the constructor is
        // the value at first opening, while showAtLocation gets the current text each time.
        if (popueWindowForEdit == null) {
            popueWindowForEdit = new PopueWindowForEdit(this, -1, tv_admin_event_detail_disposal_desc.getText().toString(), "处置说明");
            cell = new MzCell(0, 1, "", "", 0, "");
            popueWindowForEdit.setOperaData(cell, new PopueWindowForEdit.OnEditListener() {
                @Override
                public void onSure(String s, String s1) {
                    // The confirmed text goes straight into the description view, which
                    // uploadDisposalStatus later reads.
                    tv_admin_event_detail_disposal_desc.setText(s);
                }
            });
        }
        popueWindowForEdit.showAtLocation(tv_admin_event_detail_disposal_desc, Gravity.BOTTOM, 0, 0, tv_admin_event_detail_disposal_desc.getText().toString());

    }

    private void requestPhotoFromServiceByPhotoUrl() {
        // Nothing is requested when the extra is missing or empty, has no FILES key, or FILES is
        // an empty array.
        String jsonData = getIntent().getStringExtra("jsonData");
        if (TextUtils.isEmpty(jsonData)) {
            return;
        } else {
            JSONObject jsonObject = JSON.parseObject(jsonData);
            if (!jsonObject.containsKey("FILES")) {
                //不存在附件
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("FILES");
            if (jsonArray.size() == 0) {
                //不存在附件
                return;
            }
            final List<String> fileUrls = new ArrayList<>();
            // Entries without a file_url are skipped; each entry must be a JSON object or the cast
            // fails.
            for (int i = 0; i < jsonArray.size(); i++) {
                String file_url = ((JSONObject) jsonArray.get(i)).getString("file_url");
                if (!TextUtils.isEmpty(file_url)) {
                    fileUrls.add(file_url);
                }
            }
            // Resolved on the calling thread and captured for the background work.
            final String adjunctParentPath = getAdjunctParentPath();
            new MzCommonTask(AdminEventDisposalDetailActivity.this, "数据请求中...", new CommonTaskListener() {

                @Override
                public Object doingOperate() throws Exception {
                    // Runs through MzCommonTask's background step; downloads one file at a time
                    // and keeps only the URLs whose download reported success, in their original
                    // order.
                    List<String> downloadSuccessPaths = new ArrayList<>();
                    for (String fileUrl : fileUrls) {
                        boolean bDownload = NetManager.getInstance().getBusinessForRequest().downBusinessEventPic(fileUrl,adjunctParentPath);
                        if (bDownload) {
                            downloadSuccessPaths.add(fileUrl);
                        }
                    }
                    return downloadSuccessPaths;
                }

                @Override
                public boolean resultOperate(Context context, Object object) throws Exception {
                    final List<String> downloadSuccessPaths = (List<String>) object;
                    // If no file downloaded, the form is left as it was.
                    if (downloadSuccessPaths != null && downloadSuccessPaths.size() > 0) {
                        final IDataBean dataBean = parseResultToDataBean(downloadSuccessPaths);
                        // Posted to the form view so loadData runs on the UI thread.
                        mzFormView.post(new Runnable() {
                            @Override
                            public void run() {
                                mzFormView.loadData(dataBean);

                            }
                        });
                    }
                    return false;
                }

                @Override
                public void resultCancel(Context context) throws Exception {

                }
            }).execute();
        }
    }

    /**
     * Picks the folder for downloaded attachments by falling back in order: the form business
     * registered under the "formId" extra, then the adjunct view manager's init path, then the
     * module's picture path; an empty result at one step moves to the next.
     */
    private String getAdjunctParentPath() {
        String formId = getIntent().getStringExtra("formId");
        IFormBusiness business = FormBusinessManager.getInstance().getFormBusinessById(formId);
        String adjunctTempSavePath = business == null ? "" : business.getAdjunctTempSavePath();
        if (TextUtils.isEmpty(adjunctTempSavePath)) {
            adjunctTempSavePath = FormManager.getInstance().getAdjunctViewManager().getSavePathForInit();
            if(TextUtils.isEmpty(adjunctTempSavePath)){
                adjunctTempSavePath = MapzoneConfig.getInstance().getMZPicturePath("","");
            }
        }
        return adjunctTempSavePath;
    }

    /**
     * Rebuilds the original jsonData with an ADJUNCT array, replacing any existing one, holding
     * one entry per downloaded URL with its local source path and a type: 2 for names ending in
     * mp4, 3 for wav, 1 otherwise; the checks are case-sensitive.
     */
    private IDataBean parseResultToDataBean(List<String> files) {
        String adjunctParentPath = getAdjunctParentPath();
        String jsonData = getIntent().getStringExtra("jsonData");
        JSONObject jsonObject = JSON.parseObject(jsonData);
        JSONArray jsonArray = new JSONArray();
        try {
            for (String file : files) {
                AdjunctFormBean formBean = new AdjunctFormBean();
                if (file.endsWith("mp4")) {
                    formBean.setFileType(2);
                } else if (file.endsWith("wav")) {
                    formBean.setFileType(3);
                } else {
                    formBean.setFileType(1);
                }
                formBean.setSourcePath(adjunctParentPath + "/" + file.substring(file.lastIndexOf("/"), file.length()));
                String jsonString = formBean.toString();
                jsonArray.add(JSONObject.parse(jsonString));
            }
            jsonObject.put("ADJUNCT", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built even when the loop failed, so the form still gets the base JSON.
        IDataBean dataBean = new JsonDataBean(jsonObject.toJSONString());
        return dataBean;
    }

}
