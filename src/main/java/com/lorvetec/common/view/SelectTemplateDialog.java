/*
 * Dialog that lists templates in a two-column grid, imports the selected one through an
 * ISelectListen, or opens an activity to create a new one. Each show reloads the list through the
 * DynamicCellViewListen passed to the constructor and posts the result to the UI thread. An import
 * runs onSelectTemplate on AsyncTask's thread pool behind a progress dialog. Each outcome is
 * posted back through the RecyclerView: code 0 closes this dialog, while other codes and
 * exceptions show a toast. The progress dialog closes once onSelectTemplate returns or throws.
 */
package com.lorvetec.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.activity.CreateTemplateActivity;
import com.lorvetec.common.adapter.TemplateGridAdapter;
import com.lorvetec.common.bean.Template;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.view.DynamicCellViewListen;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.List;

public class SelectTemplateDialog extends Dialog {

    /**
     * Passed to startActivityForResult so the host activity's onActivityResult can recognise the
     * result from the create screen.
     */
    public static final int REQUEST_CODE = 1123;

    private ISelectListen selectListen;
    private TemplateGridAdapter templateAdapter;
    private RecyclerView rvSelectTemplate;

    public SelectTemplateDialog(Context context, DynamicCellViewListen dynamicCellViewListen) {
        super(context, R.style.current_dialog_black_bg);
        // viewListen is already set at this point because field initializers run right after
        // super().
        View view = createContentView(context);
        setContentView(view);
        this.dynamicCellViewListen = dynamicCellViewListen;
        // With cancelling turned off, only the close button, a successful import or the create
        // button closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private DynamicCellViewListen dynamicCellViewListen;

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three buttons share this listener and are told apart by view id.
            int id = v.getId();
            if (id == R.id.im_close_select_zq_dialog) {
                dismiss();
            } else if (id == R.id.btn_select_zq_select_zq_dialog) {
                selectTemplate(v);
            } else if (id == R.id.btn_create_template_select_template_dialog) {
                createTemplate(v.getContext());
            }
        }
    };

    private void createTemplate(Context context) {
        dismiss();
        // The view was inflated with the constructor's context, so this cast requires the dialog
        // to be built with an Activity.
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, CreateTemplateActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void selectTemplate(View view) {
        // With no template selected, a toast is shown and nothing else happens; with no listener
        // set, the button does nothing.
        final Template template = templateAdapter.getSelectBean();
        if (template == null) {
            showMessage("请选择需要导入的模板。");
            return;
        }
        if (selectListen != null) {
            final MzProgressDialog dialog = new MzProgressDialog(view.getContext(), "模板导入中");
            dialog.show();
            // onSelectTemplate runs on a worker thread, so it may block, and its callback may
            // arrive on any thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        selectListen.onSelectTemplate(template, new UniCallBack<String>() {
                            @Override
                            protected void onResult_try(final int code, final String message, String data) throws Exception {
                                // The result may arrive off the main thread, so dismissing and the
                                // toast are posted through the RecyclerView's handler.
                                rvSelectTemplate.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (code == 0) {
                                            SelectTemplateDialog.this.dismiss();
                                        } else {
                                            SelectTemplateDialog.this.showMessage(message);
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        rvSelectTemplate.post(new Runnable() {
                            @Override
                            public void run() {
                                SelectTemplateDialog.this.showMessage("模板导入失败。");
                            }
                        });
                    } finally {
                        // This runs when onSelectTemplate returns or throws, which can be before
                        // an asynchronous callback has delivered its result.
                        rvSelectTemplate.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }

    private void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void setSelectListen(ISelectListen selectListen) {
        this.selectListen = selectListen;
    }

    private View createContentView(Context context) {
        final View view = View.inflate(context, R.layout.dialog_select_template, null);
        initContentView(view);
        return view;
    }

    protected void initContentView(View view) {
        Context context = view.getContext();
        //创建对话框监听器
        final View btnCreateZQ = view.findViewById(R.id.btn_create_template_select_template_dialog);
        final View btnClose = view.findViewById(R.id.im_close_select_zq_dialog);
        final View btnSelect = view.findViewById(R.id.btn_select_zq_select_zq_dialog);
        btnCreateZQ.setOnClickListener(viewListen);
        btnClose.setOnClickListener(viewListen);
        btnSelect.setOnClickListener(viewListen);
        //初始化模板列表视图
        rvSelectTemplate = view.findViewById(R.id.rv_template_list_select_template_dialog);
        // Templates are laid out two per row.
        rvSelectTemplate.setLayoutManager(new GridLayoutManager(context, 2));
        templateAdapter = new TemplateGridAdapter(context);
        rvSelectTemplate.setAdapter(templateAdapter);
    }

    @Override
    public void show() {
        super.show();
        // The list is reloaded on every show, after the window is up.
        loadData();
    }

    private void loadData() {
        dynamicCellViewListen.getTemplates(getContext(), new ResponseCallback<List<Template>>() {
            @Override
            public void success(final List<Template> result) {
                rvSelectTemplate.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is replaced and notified on the UI thread, because success
                        // may be called from another thread.
                        templateAdapter.setData(result);
                        templateAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void fail(String error) {
            }
        });
    }

    public interface ISelectListen {
        void onSelectTemplate(Template template, UniCallBack<String> callBack);
    }
}
