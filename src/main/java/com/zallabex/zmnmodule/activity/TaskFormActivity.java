/*
 * Shows one assigned task as a form, lets the user record a result description and attachments,
 * and uploads them. `initData` reloads the task from the local database and stamps the current
 * position, then `initView` fills the views and sets listeners. Each edit saves the bean at once.
 * A submit posts the task as JSON and then, if any exist, posts each attachment file one by one.
 * Background work runs on `AsyncTask.SERIAL_EXECUTOR`. Success marks the bean "2", saves it and
 * finishes; any failure reaches `handler` with message 1, which clears the busy flag.
 */
package com.zallabex.zmnmodule.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.TaskSimpleBean;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.net.HttpConstatnt;
import com.zallabex.zmnmodule.utils.weight.CustomAdjunctView;
import com.zallabex.zmnmodule.utils.weight.CustomProgressDialog2;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.java.com.mz_map_adjunct.AdjunctBean;
import main.java.com.mz_map_adjunct.AdjunctManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The `useTaskBean` and `adjunctBeans` fields are shared between the UI thread and the serial
 * background runnables, so `initData` must run before `initView` and before any upload.
 */
public class TaskFormActivity extends MzTitleBarActivity {

    /**
     * Reloaded from the database in `initData` and kept as the single working copy; text edits,
     * submit and the success callbacks all write it back by `taskId`.
     */
    private TaskSimpleBean useTaskBean;
    private CustomAdjunctView task_mzadjunctview;
    /**
     * Filled in `initData` and queried again on every submit, so attachments added after the
     * screen opened are included in the upload.
     */
    private ArrayList<AdjunctBean> adjunctBeans;
    private CustomProgressDialog2 dialog;
    /**
     * Set from the task id in `initView`; `getMZPicturePath` builds the attachment folder from it,
     * so files are looked up only after `initView` has run.
     */
    private String mzguid;
    /**
     * Guards against a second submit while one is running; it is cleared only by
     * `dismissLoadingDialog` or by a failed network check in `tijiao`.
     */
    private boolean isUploading = false;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_task_layout);
        setTitle("任务");
        // Order matters: `initView` reads `useTaskBean`, which `initData` loads.
        initData();
        initView();
    }

    /**
     * Fills the read-only task fields, supplies a default executor and execution time, and wires
     * up the submit button, the live-saving text watcher and the attachment view.
     */
    private void initView() {
        TextView task_name = 
            findViewById(R.id.task_name);
        TextView task_localaddress = findViewById(R.id.task_localaddress);
        final TextView task_content = 
            findViewById(R.id.task_content);
        final ScrollView task_content_sv = findViewById(R.id.task_content_sv);
        TextView zp_ren = findViewById(R.id.zp_ren);
        TextView zp_time = findViewById(R.id.zp_time);
        EditText task_editcontent = findViewById(R.id.task_editcontent);
        final TextView task_editcontent_wordnum = findViewById(R.id.task_editcontent_wordnum);
        task_mzadjunctview = findViewById(R.id.task_mzadjunctview);
        TextView zx_ren = findViewById(R.id.zx_ren);
        TextView zx_time = findViewById(R.id.zx_time);

        ImageView tijiao = findViewById(R.id.tijiao);

        // Only the display block is null-guarded; the listeners and the attachment setup below
        // still dereference `useTaskBean`.
        if (useTaskBean != null) {

            task_name.setText(useTaskBean.getBatchName());
            task_localaddress.setText(useTaskBean.getZqDescribe()+" "+useTaskBean.getTaskPosition());
            task_content.setText(useTaskBean.getDescribe());
            zp_ren.setText("指派人：" + useTaskBean.getUserName());
            zp_time.setText("指派时间：" + useTaskBean.getAllotedTime());
            // Delayed by 10 ms so the text has been laid out and `getLineCount` reflects the real
            // wrapping.
            task_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Long descriptions get a fixed-height scroll box. For example, at density 2.0
                    // the box becomes 160 px tall with a 20 px top margin, anchored below
                    // `view_content_horizontal`. Four or fewer lines leave the layout unchanged.
                    if(task_content.getLineCount()>4){
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (80* getResources().getDisplayMetrics().density));
                        layoutParams.topMargin=(int)( 10*getResources().getDisplayMetrics().density);
                        layoutParams.addRule(RelativeLayout.BELOW,R.id.view_content_horizontal);
                        task_content_sv.setLayoutParams(layoutParams);
                    }
                }
            }, 10);
            // This text is set before the text watcher is attached, so filling the field here does
            // not trigger a database save or change the data type.
            if (!TextUtils.isEmpty(useTaskBean.getAllotedDescribe())) {
                String task = useTaskBean.getAllotedDescribe();
                task_editcontent.setText(useTaskBean.getAllotedDescribe());
                task_editcontent_wordnum.setText("(" + task.length() + "/500)");
            }
            // With no stored executor, the current user is shown and also written into the bean,
            // so the upload sends that user's id and name.
            if (!TextUtils.isEmpty(useTaskBean.getAllotedUserName())) {
                zx_ren.setText("执行人：" + useTaskBean.getAllotedUserName());
            } else {
                zx_ren.setText("执行人：" + UserManager.getInstance().getXhUser().getUserName());
                useTaskBean.setAllotedUserName(UserManager.getInstance().getXhUser().getUserName());
                useTaskBean.setAllotedUserId(UserManager.getInstance().getXhUser().getUser_id());
            }
            // With no stored execution time, the current moment becomes the execution time in the
            // bean, so the upload sends the time the form was opened.
            if (!TextUtils.isEmpty(useTaskBean.getDoTaskTime())) {
                zx_time.setText("执行时间：" + useTaskBean.getDoTaskTime());
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String time = simpleDateFormat.format(new Date());
                zx_time.setText("执行时间：" + time);
                useTaskBean.setDoTaskTime(time);
            }
        }
        // A data type of "2" is the value written after a full successful upload; in that case a
        // toast is shown instead of submitting again.
        tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useTaskBean.getDataType().equalsIgnoreCase("2")) {
                    Toast.makeText(context, "已经上传完成，重复上传。", Toast.LENGTH_LONG).show();
                } else {
                    tijiao();
                }
            }
        });

        // Each change saves the whole bean and sets its data type to "3", so a task edited after
        // upload becomes submittable again.
        task_editcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label shows the current length against 500, for example "(42/500)". Nothing
                // here stops longer input.
                task_editcontent_wordnum.setText("(" + s.length() + "/500)");
                useTaskBean.setAllotedDescribe(s.toString());
                useTaskBean.setDataType("3");
                ContentValues contentValues =
                    DBManager.getInstance().getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
                DBManager.getInstance().getBusinessTaskDatabaseOperations().updateBy(contentValues, "taskId  = ?",
                    new String[] {useTaskBean.getTaskId()});
            }
        });

        // The task id ties the attachment view and the attachment folder path to this task.
        mzguid = useTaskBean.getTaskId();
        task_mzadjunctview.setRequreData(mzguid, "TABLE_TASK_CONTENT");
        task_mzadjunctview.setTaskBean(useTaskBean);
        task_mzadjunctview.setActivity(this);
    }

    /**
     * Saves the bean locally before any network step, so the edits survive even when the network
     * check stops the submit. It then shows the dialog and starts the text upload, which chains
     * the attachment upload.
     */
    public void tijiao() {
        if (isUploading) {
            return;
        }
        isUploading = true;
        useTaskBean.setDataType("3");
        // Re-queried here so attachments added after `initData` are sent; `escapeSql` keeps a
        // quote in the id from ending the SQL literal.
        adjunctBeans = AdjunctManager.getInstance().queryAdjuncts("MAIN_BODY_GUID = '" + escapeSql(useTaskBean.getTaskId()) + "'");
        ContentValues contentValuesb =
            DBManager.getInstance().getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
        DBManager.getInstance().getBusinessTaskDatabaseOperations().updateBy(contentValuesb, "taskId  = ?",
            new String[] {useTaskBean.getTaskId()});
        // When the check reports the network unusable, the busy flag is reset so a later tap can
        // retry.
        if(DownloadConditionUtils.getInstance().isNetConditionNotOkWidthDialog(this)){
            isUploading = false;
            return;
        }
        showLoadingDialog("任务提交中....");
        uploadTaskText();
    }

    /**
     * Posts each attachment whose local file exists as a multipart form tied to the alloted id. It
     * stops at the first failure; when every file passes, it marks the task uploaded and closes
     * the screen.
     */
    private void uploadTaskAdjunct() {
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).build();
        // Queued on the serial executor from inside the text-upload runnable, so it starts only
        // after that runnable returns.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    String urlImage = HttpConstatnt.ROOT_IP_PORT + "/fileserver/newImgfile/imgupload.do";
                    for (int i = 0; i < adjunctBeans.size(); i++) {
                        AdjunctBean adjunctBean = adjunctBeans.get(i);
                        String url = "";
                        // Type 1 attachments go to the image endpoint; every other type goes to
                        // the general upload endpoint.
                        if (adjunctBean.getAdjunctType() == 1) {
                            url = urlImage;
                        } else {
                            url = HttpConstatnt.ROOT_IP_PORT + "/fileserver/newUpload/uploader";
                        }

                        // The folder depends only on `mzguid`, so each attachment is looked up by
                        // its name inside the same task folder.
                        String mzPicPath = getMZPicturePath(adjunctBean);
                        String fileName = mzPicPath + File.separator + adjunctBean.getAdjunctName();

                        File file = new File(fileName);
                        // A missing file is skipped silently and does not count as a failure. If
                        // no listed file exists, the task is still reported as uploaded.
                        if (file.exists()) {
                            MultipartBody.Builder builder = new MultipartBody.Builder();
                            builder.setType(MultipartBody.FORM);
                            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            builder.addFormDataPart("file", file.getName(), body);
                            builder.addFormDataPart("mzguid", useTaskBean.getAllotedId() + "");
                            builder.addFormDataPart("tableName", "PT_ONETASK_TASKRESULTS");

                            Request request = new Request.Builder()
                                    .url(url)
                                    .post(builder.build())
                                    .build();
                            MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "服务附件上传参数   " + file.getName() + "  " + useTaskBean.getAllotedId());
                            Response response = client.newCall(request).execute();
                            // A file counts as uploaded only with HTTP 200 and a boolean `status`
                            // of true. A missing key, false, or a non-boolean value ends the loop
                            // as a failure; a non-boolean value does so through the cast throwing
                            // into the catch.
                            if (response.code() == 200) {
                                String body1 = response.body().string();
                                JSONObject jsonObject = JSONObject.parseObject(body1);

                                if (jsonObject.containsKey("status")) {
                                    boolean status = (boolean) jsonObject.get("status");
                                    if (status) {
                                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "附件上传成功:fileName" + file.getName());
                                    } else {
                                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "附件上传失败:fileName" + file.getName());
                                        handler.sendEmptyMessage(1);
                                        return;
                                    }
                                } else {
                                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "附件上传失败:fileName" + file.getName());
                                    handler.sendEmptyMessage(1);
                                    return;
                                }
                            } else {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "附件上传失败:fileName" + file.getName());
                                response.close();
                                handler.sendEmptyMessage(1);
                                return;
                            }
                        }


                    }
                    // Success handling runs once the loop finishes without a failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            Toast.makeText(TaskFormActivity.this, "任务上传成功", Toast.LENGTH_LONG).show();
                            // "2" is the value the submit button checks to refuse a repeat upload,
                            // so it is saved before `finish`.
                            useTaskBean.setDataType("2");
                            ContentValues contentValuesb = DBManager.getInstance().getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
                            DBManager.getInstance().getBusinessTaskDatabaseOperations()
                                .updateBy(contentValuesb, "taskId  = ?", new String[]{useTaskBean.getTaskId()});
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // Network errors, timeouts and JSON parse errors all land here and are
                    // reported as one generic failure.
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the task's text fields as JSON. A reply of HTTP 200 with `code` "1000" counts as
     * accepted and leads to either the attachment upload or immediate success. Any other outcome
     * sends failure message 1.
     */
    private void uploadTaskText() {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String url = HttpConstatnt.ROOT_IP_PORT_ROOT + HttpConstatnt.ROOT_TASK_SERVICE + "uploadTask";
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(3000, TimeUnit.MILLISECONDS)
                        .build();
                try {
                    // The body carries the executor, position, description and execution time set
                    // earlier in `initView` and `initData`.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("systemCode", getString(R.string.mapzone_id));
                    jsonObject.put("taskId", useTaskBean.getTaskId());
                    jsonObject.put("allotedUserId", useTaskBean.getAllotedUserId());
                    jsonObject.put("allotedUserName", useTaskBean.getAllotedUserName());
                    jsonObject.put("allotedPosition", useTaskBean.getAllotedPosition());
                    jsonObject.put("allotedDescribe", useTaskBean.getAllotedDescribe());
                    jsonObject.put("allotedSystemCode", useTaskBean.getAllotedSystemCode());
                    jsonObject.put("allotedSystemName", useTaskBean.getAllotedSystemName());
                    jsonObject.put("doTaskTime", useTaskBean.getDoTaskTime());
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();

                    Response response = client.newCall(request).execute();
                    if (response.code() == 200) {
                        String body1 = response.body().string();
                        JSONObject jsonObject1 = JSONObject.parseObject(body1);
                        if (jsonObject1.containsKey("code")) {
                            String code = (String) jsonObject1.get("code");
                            // The code is compared as a string ignoring case; a non-string `code`
                            // value throws at the cast and is treated as a failure.
                            if (code.equalsIgnoreCase("1000")) {
                                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "任务提交文本成功:" + "任务名称->" + useTaskBean.getBatchName());
                                // When attachments exist, the dialog stays up and `isUploading`
                                // stays true until `uploadTaskAdjunct` finishes or fails.
                                if (adjunctBeans.size() > 0) {
                                    uploadTaskAdjunct();
                                } else {
                                    // The database write and `finish` run on the UI thread, like
                                    // the same success path in `uploadTaskAdjunct`.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            Toast.makeText(TaskFormActivity.this, "任务上传成功", Toast.LENGTH_LONG).show();
                                            useTaskBean.setDataType("2");
                                            ContentValues contentValuesb = DBManager.getInstance()
                                                    .getBusinessTaskDatabaseOperations().buildValuesByBusiness(useTaskBean);
                                            DBManager.getInstance().getBusinessTaskDatabaseOperations()
                                                    .updateBy(contentValuesb, "taskId  = ?", new String[]{useTaskBean.getTaskId()});
                                            finish();
                                        }
                                    });
                                    return;
                                }
                            } else {
                                handler.sendEmptyMessage(1);
                                return;
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                            return;
                        }

                    } else {
                        // On a non-200 reply the body is never read, so the response is closed
                        // here instead.
                        response.close();
                        handler.sendEmptyMessage(1);
                        return;
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Uses the intent's "bean" only for its `mzguid`, then replaces it with the stored record from
     * the database, so the screen shows what was last saved locally.
     */
    private void initData() {
        useTaskBean = (TaskSimpleBean) getIntent().getSerializableExtra("bean");
        String taskId = useTaskBean.getMzguid();
        useTaskBean = DBManager.getInstance().getBusinessTaskDatabaseOperations().selectByKey(taskId);

        // The position is stored as "[x,y]", for example "[120.5,30.2]". Without a location fix it
        // is "[-1,-1]".
        GeoPoint myLocationGeoPoint = MapzoneApplication.getInstance().getMainMapControl().getMyLocationGeoPoint();
        if (myLocationGeoPoint != null) {
            useTaskBean.setAllotedPosition("[" + myLocationGeoPoint.getX() + "," + myLocationGeoPoint.getY() + "]");
        } else {
            useTaskBean.setAllotedPosition("[-1" + "," + "-1]");
        }

        adjunctBeans = AdjunctManager.getInstance().queryAdjuncts("MAIN_BODY_GUID = '" + escapeSql(useTaskBean.getTaskId()) + "'");
    }

    // Doubles single quotes so the value cannot break out of the SQL string literal
    private static String escapeSql(String value) {
        // A null id stays null, and the caller's string concatenation then turns it into the text
        // null. As an example, O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }


    @Override
    protected void onResume_try() throws Exception {
        super.onResume_try();
        // Reloads the attachment list each time the screen returns to the foreground; this relies
        // on `initView` having set `task_mzadjunctview`.
        task_mzadjunctview.loadData();
    }


    /**
     * Created once and reused; each call shows its own message.
     */
    public void showLoadingDialog(String message) {
        // The dialog's initial text is replaced at once by `setContent`, so only the passed
        // message is shown.
        if (dialog == null) {
            dialog = new CustomProgressDialog2(this, "等待...", R.anim.frame);
        }
        dialog.setContent(message);
        dialog.show();
    }

    public void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Every path that closes the dialog, success or failure, also re-enables submitting here.
        isUploading = false;
    }

    /**
     * Builds the folder as root, then the attachment folder, then `TABLE_TASK_CONTENT`, then
     * `mzguid`, then the photo subfolder with a trailing separator. The `adjunctBean` argument
     * does not affect the result.
     */
    public String getMZPicturePath(AdjunctBean adjunctBean) {

        String mzPicPath = MapzoneConfig.getInstance().getMZRootPath() + File.separator + "附件"
                + File.separator + "TABLE_TASK_CONTENT" + File.separator + mzguid + "/照片/";
        return mzPicPath;
    }

    //获取自定义拍照路径
    private String getCustomTakePhotoPath() {
        // Returns the stored custom photo path, or an empty string when no value is saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
        }
        return "";
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper, where the toast and dialog calls are allowed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only `what` 1, the upload failure signal, is handled; other message codes are
            // ignored.
            if (msg.what == 1) {
                Toast.makeText(TaskFormActivity.this, "任务上传失败", Toast.LENGTH_LONG).show();
                dismissLoadingDialog();
            }
        }
    };

}
