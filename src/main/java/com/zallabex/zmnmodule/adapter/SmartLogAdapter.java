/*
 * Shows saved business records as an expandable list grouped by date: each group is a date string
 * from the data set's date list, and its children are the records stored under that date in the
 * data set's map. Each child row shows the insert time, a text built from the business's
 * history-view template (or the record's RZ_MIAOSHU description), an upload status icon, a picture
 * grid and a popup with locate and delete actions. Tapping upload marks the record in progress,
 * saves it, and sends it through the UploadEventUtils singleton, whose result comes back to
 * onDataHttpResult to update the icon and the saved status. Deleting removes the record from the
 * database and from the shared data set, then refreshes the list. ItemView builds the same
 * template text as one line per template row and opens the edit form for records no older than 24
 * hours.
 */
package com.zallabex.zmnmodule.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.config.APPConfiguration;

import com.draderio.mapzone.widget.listview.DisplayUtil;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.DataSet;
import com.zallabex.zmnmodule.bean.XhEventPicture;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.business_status.BusinessStatus;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.weight.FormView;
import com.zallabex.zmnmodule.utils.weight.TimeLineMorePopup;
import com.zallabex.zmnmodule.utils.weight.UploadEventUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;

import org.json.JSONObject;

public class SmartLogAdapter extends BaseExpandableListAdapter {
    
    /**
     * Shared data source: getDateList() gives group order, and each date string is the key into
     * getMap() for that group's records. deleteItemForDb changes all three collections in place,
     * so they must stay consistent with one another.
     */
    DataSet dataSet;
    Context context;
    private  LayoutInflater inflater = null;
    /**
     * Holds this adapter so the inner holder classes can call notifyDataSetChanged on it after a
     * deletion.
     */
    private SmartLogAdapter mStatusExpandAdapter;
    public SmartLogAdapter(Context context, DataSet dataSet) {
        this.dataSet = dataSet;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.mStatusExpandAdapter=this;
    }
    
    @Override
    public int getGroupCount() {
        return dataSet.getDateList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Resolves the date at groupPosition and then counts its list; every date in the date list
        // must have a map entry, or this call throws.
        return dataSet.getMap().get(dataSet.getDateList().get(groupPosition)).size();
    }

    @Override
    public ArrayList<BusinessContentBean> getGroup(int groupPosition) {
        return dataSet.getMap().get(dataSet.getDateList().get(groupPosition));
    }

    @Override
    public BusinessContentBean getChild(int groupPosition, int childPosition) {
        return dataSet.getMap().get(dataSet.getDateList().get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
       // Ids are plain positions, and hasStableIds returns false, so the list does not rely on
       // them staying attached to a record after the data changes.
       return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A new holder is made on every call and never stored as a tag, so the TextView is looked
        // up again on each bind.
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.a_time_line_group_status_item, null);
        }
        holder.groupName = (TextView) convertView.findViewById(R.id.one_status_name);
        //设置组名
        holder.groupName.setText(dataSet.getDateList().get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The child holder is kept as the view's tag and reused, and init rebinds every field on
        // each call, so no state from the previous row survives.
        ChildViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(
                    R.layout.a_timeline_child_smart_log_item, null);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The view is inflated with a null parent, so it carries no layout params of its own; full
        // width and wrap-content height are set here on every bind.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(lp);

        holder.init(convertView,groupPosition, childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as list items; all interaction goes through the click listeners
        // on the views inside each row.
        return false;
    }
    
    private class GroupViewHolder {
        TextView groupName;
    }
    
    private class ChildViewHolder implements View.OnClickListener{
        public ImageView time_line_item_upload;
        public GridView time_line_item_pic_gridview;
        public LinearLayout layout_picture;
        TimeLineMorePopup morePopup;
        public TextView time_line_item_time;
        public LinearLayout time_line_list_item_business_layout;
        public ImageView time_line_item_more;
        public TextView time_line_list_item_business_layout_content;

        /**
         * The record this holder currently shows; it changes whenever a recycled view is bound to
         * another row, which is why upload results carry their own row reference.
         */
        BusinessContentBean dataRow;
        /**
         * Used by deleteItemForDb to find this record's group list and, when that list becomes
         * empty, the date to remove.
         */
        int groupPosition;

        /**
         * Runs on every bind. It first resets visibility, because the views may be recycled, then
         * fills pictures, content, time and the status icon, and finally builds a fresh popup for
         * the more button.
         */
        public void init(View view,int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            dataRow = dataSet.getMap().get(dataSet.getDateList().get(groupPosition)).get(childPosition);
            time_line_item_more = view.findViewById(R.id.time_line_item_more);
            time_line_item_time = view.findViewById(R.id.time_line_item_time);
            time_line_list_item_business_layout = view.findViewById(R.id.time_line_list_item_business_layout);
            time_line_item_upload = (ImageView) view.findViewById(R.id.time_line_item_upload);
            time_line_item_pic_gridview = view.findViewById(R.id.time_line_item_pic_gridview);
            layout_picture = view.findViewById(R.id.layout_picture);
            time_line_list_item_business_layout_content = (TextView) view.findViewById(R.id.time_line_list_item_business_layout_content);
            // Defaults for a recycled view: the picture area and the more and upload buttons start
            // hidden, and initPictureAdapter may show the pictures again.
            time_line_item_more.setVisibility(View.GONE);
            time_line_item_pic_gridview.setVisibility(View.GONE);
            layout_picture.setVisibility(View.GONE);
            time_line_item_time.setVisibility(View.VISIBLE);
            time_line_item_upload.setVisibility(View.GONE);
            initPictureAdapter(dataRow);
            time_line_item_more.setOnClickListener(this);
            time_line_item_upload.setOnClickListener(this);
            // The template text is set first, so a record whose JSON has RZ_MIAOSHU gets that
            // description in place of the template text just below.
            createContent();
            try {
                // Takes the part after the first space of a "yyyy-MM-dd HH:mm:ss" string, for
                // example "14:05:09". If there is no space, or the JSON fails to parse, the catch
                // clears the time, but any text already set stays.
                String insertTime = dataRow.getInsertDate().split(" ")[1];
                time_line_item_time.setText(insertTime);
                JSONObject bRowData = new JSONObject(dataRow.getBnusinessJson());
                if (bRowData.has("RZ_MIAOSHU")) {
                    time_line_list_item_business_layout_content.setText(bRowData.getString("RZ_MIAOSHU"));
                    time_line_list_item_business_layout.setBackgroundResource(R.drawable.xh_item_layout_click);
                }
            } catch (Exception e) {
                time_line_item_time.setText("");
            }

            // 获取当前记录的状态
            BusinessStatus businessStatus = dataRow.getBusinessStatus();
            // "-1" means a pending add or update, "0" means an upload is in progress, and anything
            // else counts as uploaded. Each branch tests add before update, so add "1" with update
            // "-1" still lands in the first branch.
            if (businessStatus.getAddStatus().equals("-1") || businessStatus.getUpdateStatus().equals("-1")) {
                // 存在未上传的添加或更新，允许上传
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                time_line_item_upload.setEnabled(true);
            } else if (businessStatus.getAddStatus().equals("0") || businessStatus.getUpdateStatus().equals("0")) {
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploadeding);
                time_line_item_upload.setEnabled(false);
            } else {
                // 已经上传
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploaded);
                time_line_item_upload.setEnabled(false);
            }

            // 'more' 弹出菜单初始化
            morePopup = new TimeLineMorePopup(context, time_line_item_more);
            View popupView = morePopup.getView();

            // The tag is "group_child", for example "2_5"; the location action reads it back and
            // passes it on as EVENT_SELECT_POS.
            time_line_item_more.setTag(groupPosition + "_" + childPosition);

            LinearLayout time_line_item_location = (LinearLayout) popupView.findViewById(R.id.time_line_item_location);
            LinearLayout time_line_item_layout_delete = (LinearLayout) popupView.findViewById(R.id.time_line_item_layout_delete);
            time_line_item_location.setOnClickListener(this);
            time_line_item_layout_delete.setOnClickListener(this);
            // Local deletion is only offered while isOverTime24h is false, that is, up to 24 whole
            // hours after insertion or when the date cannot be parsed.
            if (isOverTime24h(dataRow.getInsertDate())) {
                time_line_item_layout_delete.setVisibility(View.GONE);
            } else
            {
                time_line_item_layout_delete.setVisibility(View.VISIBLE);
            }


        }

        private void createContent() {

            // The business structure is looked up by the record's business key in the
            // BusinessManager singleton, and its history-view item is the display template.
            BusinessStruct businessStruct = BusinessManager.getInstance()
                    .getBusinessMap().get(dataRow.getBnusinessKey());

            String[] rows = null;
            // A missing struct for the key, or a missing history view or item, throws here. The
            // method then clears the content text and background and returns.
            try {
                rows = businessStruct.getHistoryview().getItem().split("\\@");
            } catch (NullPointerException e) {
                time_line_list_item_business_layout_content.setText("");
                time_line_list_item_business_layout.setBackgroundResource(0);
                return;
            }

            // Template rows are split on "@" and the columns within a row on "$". All columns are
            // appended one after another into a single string, with no separator between them.
            StringBuilder contentString = new StringBuilder();
            if (businessStruct != null) {
                if (businessStruct.getHistoryview() != null
                        && businessStruct.getHistoryview().getItem() != null) {
                    rows = businessStruct.getHistoryview().getItem()
                            .split("\\@");
                    for (String aRow : rows) {
                        String[] columns = aRow.split("\\$");
                        for (String headName : columns) {
                            // 获得字段名称
                            String columnName = businessStruct.getStructMap()
                                    .get(headName);
                            // 如果没有找到，将字段名替换成小写再去寻找一次
                            if (TextUtils.isEmpty(columnName)) {
                                headName = headName.toLowerCase();
                                columnName = businessStruct.getStructMap().get(
                                        headName);
                            }
                            try {
                                JSONObject bRowJson = dataRow.getbRowAndData();
                                // 获取字段值
                                Object columnValueObj = bRowJson.opt(headName
                                        .toUpperCase());
                                Object valueLower = bRowJson.opt(headName
                                        .toLowerCase());
                                if (columnValueObj != null) {
                                    valueLower = columnValueObj;
                                }
                                if (valueLower == null) {
                                    valueLower = "无";
                                }
                                // A label containing "$" has every "$" replaced by ":value", so
                                // "面积$亩" with value 3 becomes "面积:3亩"; otherwise "label:value" is
                                // appended.
                                if (columnName.contains("$")) {
                                    columnName =
                                            columnName.replace("$", ":" + valueLower);
                                    contentString.append(columnName);
                                } else {
                                    contentString.append(
                                            columnName + ":" + valueLower);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    time_line_list_item_business_layout_content.setText(contentString.toString());
                    time_line_list_item_business_layout.setBackgroundResource(R.drawable.xh_item_layout_click);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // One listener serves both the row's own buttons and the popup's location and delete
            // entries, and each is told apart by view id.
            int id = v.getId();
            if (id == R.id.time_line_item_more) {
                morePopup.show();
            } else if (id == R.id.time_line_item_upload) {
                // Without a network, only a dialog is shown; the status, the icon and the database
                // stay unchanged.
                if (isNetNotOk()) {
                    return;
                }

                // Disabling the button and showing the in-progress icon at once means a second tap
                // cannot start another upload while this one is pending.
                time_line_item_upload.setEnabled(false);
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploadeding);

                BusinessStatus businessStatus = dataRow.getBusinessStatus();
                // The add takes precedence over the update. currentAction "1" (add) or "3"
                // (update) is recorded and the matching status becomes "0", which is how
                // onDataHttpResult later decides what the result means.
                if (businessStatus.getAddStatus().equals("-1")) {
                    this.dataRow.getBusinessStatus().setCurrentAction("1");
                    this.dataRow.getBusinessStatus().setAddStatus("0");
                } else if (businessStatus.getUpdateStatus().equals("-1")) {
                    this.dataRow.getBusinessStatus().setCurrentAction("3");
                    this.dataRow.getBusinessStatus().setUpdateStatus("0");
                }
                // The in-progress status is saved before uploading, so a row that is rebound or
                // reloaded while waiting shows the in-progress icon.
                DBManager.getInstance()
                        .getContentDatabaseOperations()
                        .insertOrUpdateByUid(this.dataRow.getBnusinessUid(),
                                dataRow);

                // Set before uploadEvent so the result is routed to the row tapped, even when this
                // holder has been bound to another row by the time it arrives.
                final BusinessContentBean uploadRow = dataRow;
                UploadEventUtils.getInstance().setUploadEventListener(new UploadEventUtils.UploadEventListener()
                {
                    @Override
                    public void uploadEventHttpResult(String strCmd, String strReturnMsg)
                    {
                        onDataHttpResult(uploadRow, strCmd, strReturnMsg);
                    }
                });
                UploadEventUtils.getInstance().uploadEvent(dataRow);
            } else if (id == R.id.time_line_item_location) {
                morePopup.dismiss();
                // A coordinate of 0 or -1 on either axis is treated as missing, and the map is not
                // opened.
                if (this.dataRow.getGpsX() == 0
                        || this.dataRow.getGpsY() == 0
                        || this.dataRow.getGpsX() == -1
                        || this.dataRow.getGpsY() == -1) {

                    AlertDialogs.showAlertDialog(context, "点坐标信息不完整，该操作不可执行！");
                    return;
                }
                // Reads the "group_child" tag written in init for this same bind.
                String position = (String) time_line_item_more.getTag();
                openLocationActivity(context, this.dataRow, position);
            } else if (id == R.id.time_line_item_layout_delete) {
                morePopup.dismiss();
                // Only the local cached record is deleted here. Both buttons dismiss the dialog,
                // and any button other than cancel goes on to delete.
                AlertDialogs.showCustomViewDialog(context, "删除提示", "确定要删除本地缓存的这条采集数据吗？", false,new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View v, Dialog dl)  throws Exception{
                        dl.dismiss();
                        if (v.getId() == R.id.dialog_cancel) {
                            // 取消
                            return;
                        }
                        deleteItemForDb();
                        AlertDialogs.showLongToast(context, "删除成功！");
                    }

                });
            }
        }

        /**
         * 网络是否可用
         *
         * @return true:网络不可用 false:网络可用
         */
        private boolean isNetNotOk() {
            // Both an unknown network type and no network count as unavailable, and a dialog is
            // shown before returning true.
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
            if ((networkType.equals(
                    NetworkUtils.NetworkType.NETWORK_UNKNOWN))
                    || (networkType.equals(
                    NetworkUtils.NetworkType.NETWORK_NO))) {
                // 网络不可用
                AlertDialogs.showAlertDialog(context, "当前网络不可用,请您稍后再试！");
                return true;
            }
            return false;
        }

        /**
         * Removes the record from the database by id, then from the flat row list and from its
         * date group. The now-empty group's map entry must be removed before its date leaves the
         * list, because the map key is read from the list at groupPosition.
         */
        public void deleteItemForDb() {
            DBManager.getInstance()
                    .getContentDatabaseOperations()
                    .deleteBy("id = ?", new String[] {"" + dataRow.getId()});

            dataSet.getRows().remove(dataRow);

            List<BusinessContentBean> groupList = dataSet.getMap().get(dataSet.getDateList().get(this.groupPosition));
            groupList.remove(dataRow);
            if (groupList.size() == 0) {
                dataSet.getMap().remove(dataSet.getDateList().get(this.groupPosition));
                dataSet.getDateList().remove(this.groupPosition);
            }

            // The adapter is refreshed only after all three collections are updated, so the group
            // counts it reads match.
            mStatusExpandAdapter.notifyDataSetChanged();
        }

        // 照片初始化
        private void initPictureAdapter(final BusinessContentBean dataRow) {
            // Receives the row as a parameter so the click listener below keeps that row's
            // pictures even after the holder is rebound.
            List<XhEventPicture> pictureList = dataRow.getPictures();
            if (pictureList == null || pictureList.isEmpty()) {
                layout_picture.setVisibility(View.GONE);
                return;
            }

            layout_picture.setVisibility(View.VISIBLE);
            time_line_item_pic_gridview.setVisibility(View.VISIBLE);
            XhEventCamerPicAdapter adapter = new XhEventCamerPicAdapter(context, pictureList, dataRow.getBnusinessUid(), false);
            time_line_item_pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picture list is read again at click time, and a file missing from
                    // storage gets a dialog instead of opening the viewer.
                    List<XhEventPicture> pictureList = dataRow.getPictures();
                    String pathName = pictureList.get(position).getXh_event_picture_name();
                    File file = new File(pathName);
                    if (!file.exists()) {
                        AlertDialogs.showAlertDialog(context, "图片已失效！");
                        return;
                    }

                    showAdlum(position);
                }
            });
            time_line_item_pic_gridview.setAdapter(adapter);
        }

        // 显示相册
        private void showAdlum(int index) {
            // Every picture is converted, including any whose file is gone, and the viewer opens
            // at the tapped index within that full list.
            List<XhEventPicture> pictureList = this.dataRow.getPictures();
            if (pictureList == null || pictureList.isEmpty()) {
                return;
            }

            ArrayList list = new ArrayList<>();
            for (XhEventPicture picture : pictureList) {
                File file = new File(picture.getXh_event_picture_name());
                list.add(ShowPhotoHelper.fileToAdjunctBean(file));
            }
            Intent intent = new Intent(context,
                    VideoPlayActivity.class);
            intent.putExtra("adjunct_list", list);
            intent.putExtra("show_index", index);
            context.startActivity(intent);

        }
        /**
         * strCmd "1" means success. The action saved before upload selects the outcome: "1" add
         * gives code 0, "2" delete gives code 1, "3" update gives code 2. On failure, add and
         * update re-enable the upload button; a failed delete only shows the message. The icon is
         * set only while this holder still shows the row; a row bound later shows its saved status.
         */
        public void onDataHttpResult(BusinessContentBean row, String strCmd, String strReturnMsg)
        {
            // An identity check: it is true only while this holder is still bound to the uploaded
            // row, so icons are never changed on a row showing another record.
            boolean shown = row == dataRow;
            boolean isSuccess = "1".equals(strCmd);
            if (isSuccess) {

                // The code stays -1 for an unknown action, so a success result for such a row
                // changes nothing and shows no message.
                int code = -1;
                switch (row.getBusinessStatus().getCurrentAction()) {
                    case "1": {
                        code = 0;
                        break;
                    }
                    case "2": {
                        code = 1;
                        break;
                    }
                    case "3": {
                        code = 2;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                switch (code) {
                    case 0: {
                        // 成功上传
                        if (shown) {
                            time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploaded);
                            time_line_item_upload.setEnabled(false);
                        }

                        AlertDialogs.showLongToast(context, "上传成功！");
                        break;
                    }
                    case 1: {
                        // 成功删除
                        deleteItemForDb();

                        morePopup.dismiss();

                        AlertDialogs.showLongToast(context, "删除成功！");

                        break;
                    }
                    case 2: {
                        if (shown) {
                            time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploaded);
                            time_line_item_upload.setEnabled(false);
                        }

                        AlertDialogs.showLongToast(context, "修改成功！");

                        break;
                    }
                    default:{
                        break;
                    }
                }
            } else {
                switch (row.getBusinessStatus().getCurrentAction()) {
                    case "1": {
                        showUploadErrorMsg(context, "上传失败，" + strReturnMsg);
                        // Resetting the status to "-1" and saving it makes the row uploadable
                        // again after a reload, as well as in the live view.
                        row.getBusinessStatus().setAddStatus("-1");
                        DBManager.getInstance()
                                .getContentDatabaseOperations()
                                .insertOrUpdateByUid(row.getBnusinessUid(),
                                        row);
                        if (shown) {
                            time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                            time_line_item_upload.setEnabled(true);
                        }
                        break;
                    }
                    case "2": {
                        showUploadErrorMsg(context, "删除失败，" + strReturnMsg);

                        break;
                    }
                    case "3": {
                        showUploadErrorMsg(context, "修改失败，" + strReturnMsg);
                        row.getBusinessStatus().setUpdateStatus("-1");
                        DBManager.getInstance()
                                .getContentDatabaseOperations()
                                .insertOrUpdateByUid(row.getBnusinessUid(),
                                        row);

                        if (shown) {
                            time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                            time_line_item_upload.setEnabled(true);
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * 将上传过程中的错误信息显示
     *
     */
    private void showUploadErrorMsg(Context context, final String strErrorMsg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialogs.showAlertDialog(context, strErrorMsg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void openLocationActivity(Context context,
                                      BusinessContentBean businessContent, String position) {

        // Uses the main activity class from configuration when one is set, otherwise
        // XHMainActivity, and passes the record, its key and its list position.
        Class<?> mainActivityClass = APPConfiguration.MainPager
                .getMainActivity();
        Intent intent = null;
        if (mainActivityClass != null) {
            intent = new Intent(context, mainActivityClass);
        } else {
            intent = new Intent(context, XHMainActivity.class);
        }
        // NEW_TASK is set so the activity can be started from this context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PAGE_FOR_MAP", "PAGE_FROM_BUSINESS");
        intent.putExtra("BUSINESS_CONTENT", businessContent);
        intent.putExtra("BUSINESS_KEY1", businessContent.getBnusinessKey());
        intent.putExtra("EVENT_SELECT_POS", position);
        context.startActivity(intent);
    }

    /**
     * 判断事件是否超过了24时
     */
    private boolean isOverTime24h(String createTime) {

        // Now is formatted and parsed back so it has the same seconds precision as the stored
        // date. The difference is divided down to whole hours, dropping any remainder, so 24h59m
        // gives 24 (false) and 25h gives true. An unparsable date leaves diff at 0 and returns
        // false.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        long diff = 0;

        try {
            d1 = df.parse(createTime);
            Date d2 = df.parse(df.format(new Date()));
            // 毫秒ms
            diff = d2.getTime() - d1.getTime();
            diff = diff / 3600000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff > 24;
    }

    /**
     * 修改事件
     *
     * @param currentBusinessContent 要修改的记录
     */
    private void openEditActivity(Context context,
                                  BusinessContentBean currentBusinessContent) {

        // Records over 24 hours open read-only in "query" mode; newer ones open in "update" mode.
        boolean isQueryModel = isOverTime24h(currentBusinessContent
                .getInsertDate());
        FormView.showFormView(context, currentBusinessContent,
                isQueryModel ? "query" : "update");

    }

    /**
     * A vertical block with one TextView per template row, each reading "label:value;" for every
     * column. Clicking it opens the record's edit form.
     */
    class ItemView extends LinearLayout {
        Context context;
        LinearLayout.LayoutParams params;
        BusinessContentBean dataRow;

        public ItemView(Context context, BusinessContentBean dataRow) {
            super(context);
            this.context = context;
            this.dataRow = dataRow;
            this.params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(this.params);
            creat();

        }

        private void creat() {

            LinearLayout layout = this;
            BusinessStruct businessStruct = BusinessManager.getInstance()
                    .getBusinessMap().get(dataRow.getBnusinessKey());

            String[] rows = null;
            // A business with no history view, or with a null struct, ends up here and the view
            // stays empty.
            try {
                rows = businessStruct.getHistoryview().getItem().split("\\@");
            } catch (NullPointerException e) {
                // 有些业务没有定义历史视图，这里直接返回，不显示任何东西
                return;
            }

            if (businessStruct != null) {
                if (businessStruct.getHistoryview() != null
                        && businessStruct.getHistoryview().getItem() != null) {
                    rows = businessStruct.getHistoryview().getItem()
                            .split("\\@");
                    for (String aRow : rows) {
                        String[] columns = aRow.split("\\$");
                        // Each template row becomes its own line, and every column ends with ";",
                        // for example "面积:3亩;名称:无;".
                        String itemString = "";
                        for (String headName : columns) {
                            // 获得字段名称
                            String columnName = businessStruct.getStructMap()
                                    .get(headName);
                            // 如果没有找到，将字段名替换成小写再去寻找一次
                            if (TextUtils.isEmpty(columnName)) {
                                headName = headName.toLowerCase();
                                columnName = businessStruct.getStructMap().get(
                                        headName);
                            }
                            try {
                                JSONObject bRowJson = dataRow.getbRowAndData();
                                // 获取字段值
                                Object columnValueObj = bRowJson.opt(headName
                                        .toUpperCase());
                                Object valueLower = bRowJson.opt(headName
                                        .toLowerCase());
                                if (columnValueObj != null) {
                                    valueLower = columnValueObj;
                                }
                                if (valueLower == null) {
                                    valueLower = "无";
                                }
                                if (columnName.contains("$")) {
                                    columnName =
                                            columnName.replace("$", ":" + valueLower);
                                    itemString += columnName + ";";
                                } else {
                                    itemString += columnName + ":" + valueLower+";";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(params);
                        textView.setText(itemString);
                        // getDimension returns pixels, so the size is set in PX units to avoid
                        // scaling it a second time.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y20));
                        layout.addView(textView);

                    }
                    layout.setBackgroundResource(R.drawable.xh_item_layout_click);
                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same whole-hour arithmetic as isOverTime24h. With diff <= 24 the
                            // form opens, and openEditActivity's own check then picks "update" for
                            // the same record.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date d1;
                            long diff = 0;

                            try {
                                d1 = df.parse(dataRow.getInsertDate());
                                Date d2 = df.parse(df.format(new Date()));
                                // 毫秒ms
                                diff = d2.getTime() - d1.getTime();
                                diff = diff / 3600000;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(diff<=24){
                                openEditActivity(ItemView.this.context, dataRow);
                            }else{
                                AlertDialogs.showAlertDialog(ItemView.this.context,"只能修改24小时之内的记录！");
                            }

                        }
                    });
                }
            }
        }
    }
}
