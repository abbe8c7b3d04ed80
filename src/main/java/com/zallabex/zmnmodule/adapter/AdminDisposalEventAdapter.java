/*
 * Shows an admin's reported events in a RecyclerView and, when a row is tapped, opens either a map
 * location or a read-only form for it. Rows arrive through setData, which appends to dataList.
 * onBindViewHolder reads the reporter, status and collection time from each row's business JSON.
 * It also builds a multi-line summary from the BusinessStruct that BusinessManager holds for the
 * row's key. The bound position is kept as a tag on the navigation frame, and MyViewHolder's click
 * handler reads it back to pick the row and route to openLocationActivity or showFormByJson.
 */
package com.zallabex.zmnmodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.config.APPConfiguration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.util.FormParse;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.AdminEventDisposalDetailActivity;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminDisposalEventAdapter extends RecyclerView.Adapter<AdminDisposalEventAdapter.MyViewHolder> {

    private Context context;
    /**
     * Rows in display order; setData appends rather than replaces, so a fresh list needs clearData
     * before it.
     */
    private List<BusinessContentBean> dataList = new ArrayList<>();


    public AdminDisposalEventAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the given rows and redraws the whole list; passing null makes addAll throw.
     */
    public void setData(List<BusinessContentBean> newEventDisposalBeans) {
        dataList.addAll(newEventDisposalBeans);
        notifyDataSetChanged();
    }

    /**
     * Empties the rows without notifying the RecyclerView, so the screen only catches up on the
     * next setData call.
     */
    public void clearData() {
        dataList.clear();
    }

    @Override
    public AdminDisposalEventAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_admin_disposal_event, parent, false);
        AdminDisposalEventAdapter.MyViewHolder myViewHolder = new AdminDisposalEventAdapter.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(AdminDisposalEventAdapter.MyViewHolder holder, int position) {

        BusinessContentBean eventDisposalBean = dataList.get(position);
        String bnusinessJson = eventDisposalBean.getBnusinessJson();
        // Without business JSON the three text views are blanked, since a recycled holder would
        // otherwise keep the previous row's text.
        if (!TextUtils.isEmpty(bnusinessJson)) {
            JSONObject jsonObject = JSON.parseObject(bnusinessJson);
            holder.tv_report_person_admin_disposal_event.setText("上报人员：" + jsonObject.getString("user_name"));

            // Html.fromHtml is needed because the status label carries a font color tag.
            holder.tv_disposal_status_admin_disposal_event.setText(Html.fromHtml("处置状态：" + getStatusAliasName(jsonObject.getString("respond_status"))));
            holder.tv_update_time_admin_disposal_event.setText("采集时间：" + jsonObject.getString("collection_time"));
        } else {
            holder.tv_report_person_admin_disposal_event.setText("");
            holder.tv_disposal_status_admin_disposal_event.setText("");
            holder.tv_update_time_admin_disposal_event.setText("");
        }
        //事件的自定义内容
        holder.tv_custom_content_item_admin_disposal_event.setText(getCustomContent(eventDisposalBean));
        // All three clickable views read this one tag in MyViewHolder.onClick to find their row.
        holder.ll_nav_admin_disposal_event.setTag(position);
    }

    //对处置状态名称进行处理
    private String getStatusAliasName(String rawStatus) {

        // Maps the respond_status code to a colored HTML label: "1" and "2" get their own labels,
        // and any other value, null included, gets the red third label.
        if ("1".equalsIgnoreCase(rawStatus)) {
            return "<font color='#409eff'>立案</font>";

        } else if ("2".equalsIgnoreCase(rawStatus)) {
            return "<font color='#999999'>忽略</font>";
        }
        return "<font color='#ff1c1c'>未处置</font>";
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Builds one "label: value" line per key listed in the structure's history view item, joined
     * by newlines; returns an empty string when the structure or its history view is missing.
     */
    private String getCustomContent(BusinessContentBean businessContentBean) {

            BusinessStruct businessStruct = BusinessManager.getInstance().getBusinessMap().get(businessContentBean.getBnusinessKey());
        // A missing structure, history view or item makes this probe throw, and the row then gets
        // empty custom content.
        try {
            String[] condition_new = businessStruct.getHistoryview().getItem().split("\\@");
        } catch (NullPointerException e) {
            //未加载表单历件，导致空指针异常
            return "";
        }
        if (businessStruct != null && businessStruct.getHistoryview() != null && businessStruct.getHistoryview().getItem() != null) {
            // Groups are split on "@" and keys within a group on "$", so an item "A$B@C" yields
            // keys A, B and C, each becoming its own line.
            String[] condition_new = businessStruct.getHistoryview().getItem().split("\\@");
            StringBuilder sb = new StringBuilder();
            for (String item : condition_new) {
                String[] item_name_value = item.split("\\$");
                for (String key : item_name_value) {
                    if (TextUtils.isEmpty(key)) continue;
                    HashMap<String, String> structMap = businessStruct.getStructMap();
                    String item_name_show = structMap.get(key);

                    // Labels are looked up by the exact key first, then by its lower-case form.
                    if (TextUtils.isEmpty(item_name_show)) {
                        item_name_show = structMap.get(key.toLowerCase());
                    }
                    try {
                        // Row values are always read by the lower-case key; a missing value is
                        // shown as a fixed placeholder.
                        Object o = businessContentBean.getbRowAndData().opt(key.toLowerCase());

                        if (o == null) o = "无";

                        // A label containing "$" has it replaced by ":" plus the value; otherwise
                        // a full-width colon joins label and value. A null label makes contains
                        // throw, the catch logs it, and that key adds no line.
                        if (item_name_show.contains("$"))
                            sb.append(item_name_show.replace("$", ":" + o));
                        else
                            sb.append(item_name_show + "：" + o);
                        sb.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String content = sb.toString();
            // Content is non-empty only after at least one line ending in "\n" was appended, so
            // lastIndexOf finds it and the trailing newline is cut.
            if (!TextUtils.isEmpty(content))
                content = content.substring(0, content.lastIndexOf("\n"));
            return content;
        }
        return "";
    }

    /**
     * Parses the structure's edit view into a form, marks it read-only and opens the detail
     * activity with the row, the form id and the row's JSON; an empty or unparsable edit view
     * shows an alert instead.
     */
    private void showFormByJson(BusinessStruct businessStruct, BusinessContentBean businessContentBean) {
        String editview = businessStruct.getEditview();
        if (TextUtils.isEmpty(editview)) {
            AlertDialogs.showAlertDialog(context, businessStruct.getName() + "表单不存在！");
            return;
        }
        DetailsForm detailsForm = FormParse.parseForm(editview);
        if (detailsForm == null) {
            AlertDialogs.showAlertDialog(context, businessStruct.getName() + "表单不存在！");
            return;
        }
        final String formId = detailsForm.getFormId();
        //设置为只读
        detailsForm.setReadonly(true);
        // The form is registered with FormManager before the activity starts, and only its id is
        // passed in the intent.
        FormManager.getInstance().addForm(detailsForm);
        String jsonData = parseJsonDataKeyToUpper(businessContentBean.getBnusinessJson());
        Intent intent = new Intent(context, AdminEventDisposalDetailActivity.class);
        intent.putExtra("BUSINESS_CONTENT", businessContentBean);
        intent.putExtra("formId", formId);
        intent.putExtra("jsonData", jsonData);
        context.startActivity(intent);

    }


    /**
     * Copies every top-level key in upper case, e.g. {"user_name":"x"} becomes {"USER_NAME":"x"};
     * keys differing only in case collapse to one, with the later one in iteration order winning.
     */
    private String parseJsonDataKeyToUpper(String businessJson) {
        if (TextUtils.isEmpty(businessJson)) return "";
        JSONObject jsonObject = JSON.parseObject(businessJson);
        JSONObject jsonObject1 = new JSONObject();
        for (String key : jsonObject.keySet()) {
            Object o = jsonObject.get(key);
            jsonObject1.put(key.toUpperCase(), o);
        }
        return jsonObject1.toJSONString();
    }


    //创建监听器
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        //1.用于事件导航的控件
        private FrameLayout ll_nav_admin_disposal_event;
        private TextView tv_nav_admin_disposal_event;

        //2.事件信息列表展示
        //2.1 事件信息外层布局
        private LinearLayout item_admin_disposal_event_ll;
        //2.2 上报人员
        private TextView tv_report_person_admin_disposal_event;
        //2.3 处置状态
        private TextView tv_disposal_status_admin_disposal_event;
        //2.4 事件的自定义内容
        private TextView tv_custom_content_item_admin_disposal_event;
        //2.5 采集时间
        private TextView tv_update_time_admin_disposal_event;



        public MyViewHolder(View view) {
            super(view);

            //1.初始化用于事件导航的控件
            ll_nav_admin_disposal_event = (FrameLayout) view.findViewById(R.id.ll_nav_admin_disposal_event);
            tv_nav_admin_disposal_event = (TextView) view.findViewById(R.id.tv_nav_admin_disposal_event);

            //2.初始化事件信息列表展示
            //2.1 事件信息外层布局
            item_admin_disposal_event_ll = (LinearLayout) view.findViewById(R.id.item_admin_disposal_event_ll);
            //2.2 上报人员
            tv_report_person_admin_disposal_event = (TextView) view.findViewById(R.id.tv_report_person_admin_disposal_event);
            //2.3 处置状态
            tv_disposal_status_admin_disposal_event = (TextView) view.findViewById(R.id.tv_disposal_status_admin_disposal_event);
            //2.4 事件的自定义内容
            tv_custom_content_item_admin_disposal_event = (TextView) view.findViewById(R.id.tv_custom_content_item_admin_disposal_event);
            //2.5 采集时间
            tv_update_time_admin_disposal_event = (TextView) view.findViewById(R.id.tv_update_time_admin_disposal_event);


            //a.给用于事件导航的控件设置监听
            ll_nav_admin_disposal_event.setOnClickListener(this);
            tv_nav_admin_disposal_event.setOnClickListener(this);
            //b.给事件信息列表展示外层Linearlayout设置监听
            item_admin_disposal_event_ll.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            int id = v.getId();
            // The position comes from the tag set in onBindViewHolder, whichever of the three
            // views was clicked.
            int position = (int) ll_nav_admin_disposal_event.getTag();
            BusinessContentBean businessContentBean = dataList.get(position);
            if (id == R.id.ll_nav_admin_disposal_event || id == R.id.tv_nav_admin_disposal_event) {

                //定位到事件所在位置
                openLocationActivity(context, businessContentBean,  String.valueOf(position));


            } else if (id == R.id.item_admin_disposal_event_ll) {
                //根据业务key获取表单结构，进行表单数据回显
                BusinessStruct businessStruct = BusinessManager.getInstance().getBusinessMap().get(businessContentBean.getBnusinessKey());

                //判断是否能获取到表单
                if (businessStruct == null) {

                    AlertDialogs.showAlertDialog(context, "表单不存在！");
                    return;
                }

                showFormByJson(businessStruct, businessContentBean);

            }
        }


    }

    //定位到事件所在位置
    private void openLocationActivity(Context context, BusinessContentBean businessContentBean, String EVENT_SELECT_POS) {
        //判断点击位置的可靠性
        if (businessContentBean.getGpsX()==0||businessContentBean.getGpsY()==0||businessContentBean.getGpsX()==-1||businessContentBean.getGpsY()==-1){
            // A coordinate of 0 or -1 on either axis counts as missing, so the map is not opened.
            AlertDialogs.showAlertDialog(context,"点坐标信息不完整，该操作不可执行！");
            return;
        }
        // Uses the configured main activity class and falls back to XHMainActivity when none is
        // set.
        Class mainActivity = APPConfiguration.MainPager.getMainActivity();
        Intent intent = null;
        if (mainActivity != null) {
            intent = new Intent(context, mainActivity);
        } else {
            intent = new Intent(context, XHMainActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PAGE_FOR_MAP", "PAGE_FROM_BUSINESS");
        intent.putExtra("BUSINESS_CONTENT", businessContentBean);
        intent.putExtra("searchhistory", MapzoneConfig.getInstance().getString("searchhistory"));
        intent.putExtra("BUSINESS_KEY1", businessContentBean.getBnusinessKey());
        //标记事件在list中的位置
        intent.putExtra("EVENT_SELECT_POS", EVENT_SELECT_POS);
        context.startActivity(intent);
    }

    //以位置作为条目Id
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id identifies a row only until the list changes.
        return position;
    }
}
