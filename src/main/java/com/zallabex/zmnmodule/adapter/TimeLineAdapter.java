/*
 * Shows locally stored business events in an expandable list, grouped by date, with one group per
 * date string and one child row per event. The DataSet's date list sets the group order, and each
 * date string is the key to that group's list of BusinessContentBean records in the DataSet's map.
 * Each child row is bound by a ChildViewHolder that shows the event's time, photos, summary text
 * and upload state. The row's buttons start an upload, delete the record locally, or open the map,
 * navigation or form screen. Deletes and upload results change the DataSet in place and then call
 * notifyDataSetChanged so the list is redrawn from it.
 */
package com.zallabex.zmnmodule.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;

import com.draderio.mapzone.widget.listview.DisplayUtil;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.calvira.dradavo.utils.Utils;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.DataSet;
import com.zallabex.zmnmodule.bean.XhEventPicture;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.business_status.BusinessStatus;
import com.zallabex.zmnmodule.helper.module_helper.MainFunctionDataSharedPreference;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.FormView;
import com.zallabex.zmnmodule.utils.weight.TimeLineMorePopup2;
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

/***** DataSet是对Mysqlite数据 Date分组 **/
public class TimeLineAdapter extends BaseExpandableListAdapter {

    /**
     * The shared data model; it is read on every bind and edited in place by deletes, so its date
     * list and map must stay in step with each other.
     */
    DataSet dataSet;
    private LayoutInflater inflater = null;
    Context context;
    /**
     * Holds a reference to this adapter so child holders can ask it to redraw after they change
     * the DataSet.
     */
    private TimeLineAdapter mStatusExpandAdapter;


    /**
     * The inflater is fetched once from the context's system service; the context is kept for
     * dialogs, toasts and starting activities.
     */
    public TimeLineAdapter(Context context, DataSet dataSet) {
        this.dataSet = dataSet;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        mStatusExpandAdapter = this;

    }

    //组的个数
    @Override
    public int getGroupCount() {
        // One group for each entry in the date list, so any date left in the list after its
        // records are gone still counts as a group.
        return dataSet.getDateList().size();
    }

    //组中元素的个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // The date string at this position is the map key; every date in the list needs a list in
        // the map, or the size call throws.
        String key = dataSet.getDateList().get(groupPosition);
        return ((ArrayList) dataSet.getMap().get(key)).size();
    }


    /**
     * Returns the whole list of records for the group's date, taken from the same map that child
     * lookups use.
     */
    @Override
    public ArrayList<BusinessContentBean> getGroup(int groupPosition) {
        String key = dataSet.getDateList().get(groupPosition);
        return dataSet.getMap().get(key);
    }

    @Override
    public BusinessContentBean getChild(int groupPosition, int childPosition) {
        String key = dataSet.getDateList().get(groupPosition);
        return (BusinessContentBean) ((ArrayList) dataSet.getMap().get(key)).get(childPosition);
    }

    /**
     * Ids are plain positions; because hasStableIds returns false, the list does not keep state
     * tied to them when rows are removed.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids change whenever a group or child is removed by a delete, so they cannot be reported as
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    //具体的group视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The group view is a single TextView showing the date key; a recycled convertView is
        // reused and only its text is reset.
        GroupViewHolder groupViewHolder = new GroupViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.a_time_line_group_status_item, null);
        }
        groupViewHolder.groupName = (TextView) convertView
                .findViewById(R.id.one_status_name);
        // The group label is the raw date key, so the text shown is exactly the grouping key used
        // in the map.
        groupViewHolder.groupName.setText((CharSequence) dataSet.getDateList().get(groupPosition));
        return convertView;
    }

    //具体的child视图
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater
                    .inflate(R.layout.a_timeline_child_status_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Width and height are set again on every bind, because the row is inflated with a null
        // parent and so has no layout params from its parent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(params);
        holder.init(convertView, groupPosition, childPosition);
        return convertView;
    }


    /**
     * Children are not selectable as list items; all clicks are handled by listeners that the
     * holder puts on the row's inner views.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private class GroupViewHolder {
        TextView groupName;
    }

    /**
     * Binds one event row and handles every click on it: the upload icon, the more button, and the
     * location, delete and navigation items in the popup.
     */
    private class ChildViewHolder implements View.OnClickListener {
        public LinearLayout layout_picture;
        public GridView time_line_item_pic_gridview;
        public ImageView time_line_item_more;
        public TextView time_line_item_time;
        public LinearLayout time_line_list_item_business_layout;
        public ImageView time_line_item_upload;

        /**
         * The record and group position are saved at bind time; later clicks, deletes and upload
         * callbacks use these saved values.
         */
        BusinessContentBean dataRow;
        int groupPosition;
        TimeLineMorePopup2 morePopup;

        /**
         * Runs on every bind, including recycled rows, so it finds the views again, re-attaches
         * listeners and builds a new popup for the current record.
         */
        public void init(View view, int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            // Looks up the same record that getChild returns, through the date key at this group
            // position.
            dataRow = (BusinessContentBean) ((ArrayList) dataSet.getMap().get(dataSet.getDateList().get(groupPosition))).get(childPosition);
            time_line_item_more = view.findViewById(R.id.time_line_item_more);
            time_line_item_time = view.findViewById(R.id.time_line_item_time);
            time_line_list_item_business_layout = view.findViewById(R.id.time_line_list_item_business_layout);
            time_line_item_upload = view.findViewById(R.id.time_line_item_upload);
            time_line_item_pic_gridview = view.findViewById(R.id.time_line_item_pic_gridview);
            layout_picture = view.findViewById(R.id.layout_picture);
            time_line_list_item_business_layout_content = view.findViewById(R.id.time_line_list_item_business_layout_content);
            initPictureAdapter(dataRow);
            time_line_item_more.setOnClickListener(this);
            time_line_item_upload.setOnClickListener(this);
            createContent();
            try {
                // The insert date is expected in "yyyy-MM-dd HH:mm:ss" form, so the part after the
                // space is the time of day; a null date or one with no space throws, and the catch
                // leaves the time blank.
                String t = dataRow.getInsertDate();
                String time = t.split(" ")[1];
                time_line_item_time.setText(time);
            } catch (Exception e) {
                time_line_item_time.setText("");
            }

            // The add status is checked before the update status, and "-1" wins over "0": a record
            // whose add status is "-1" shows as not uploaded whatever its update status. Only the
            // not-uploaded state leaves the icon clickable.
            BusinessStatus businessStatus = dataRow.getBusinessStatus();
            if (businessStatus.getAddStatus().equals("-1")//-1新增未上传
                    || businessStatus.getUpdateStatus().equals("-1")//-1修改未上传
            ) {
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                time_line_item_upload.setEnabled(true);
            } else if (businessStatus.getAddStatus().equals("0")
                    || businessStatus.getUpdateStatus().equals("0")
            ) {
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploadeding);
                time_line_item_upload.setEnabled(false);
            } else {
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploaded);
                time_line_item_upload.setEnabled(false);
            }
            // A new popup is made on each bind and anchored to the more button; its three items
            // send their clicks back to this holder.
            morePopup = new TimeLineMorePopup2(context, time_line_item_more);
            View popupView = morePopup.getView();
            // The tag stores the row's place as "group_child", for example "2_5", and is later
            // sent to the map screen as EVENT_SELECT_POS.
            time_line_item_more.setTag(groupPosition + "_" + childPosition);

            LinearLayout time_line_item_location = popupView.findViewById(R.id.time_line_item_location);
            LinearLayout time_line_item_layout_delete = popupView.findViewById(R.id.time_line_item_layout_delete);
            LinearLayout time_line_item_layout_navigation = popupView.findViewById(R.id.time_line_item_layout_navigation);

            time_line_item_location.setOnClickListener(this);
            time_line_item_layout_delete.setOnClickListener(this);
            time_line_item_layout_navigation.setOnClickListener(this);
            //超过24小时就不能删除
            boolean isOverTime = isOverTime24h(dataRow.getInsertDate());
            // Delete is only offered while the record is at most 24 whole hours old, using the
            // same hour count that decides whether the form opens for editing or only for viewing.
            if (isOverTime) {
                time_line_item_layout_delete.setVisibility(View.GONE);
            } else {
                time_line_item_layout_delete.setVisibility(View.VISIBLE);
            }


        }

        public TextView time_line_list_item_business_layout_content;

        /**
         * Builds the row's summary text from the business structure's history view pattern and the
         * record's JSON data, and makes the summary area open the form.
         */
        private void createContent() {
            BusinessStruct businessStruct = BusinessManager.getInstance().getBusinessMap().get(dataRow.getBnusinessKey());
            time_line_list_item_business_layout_content.setText("");
            //结构不完整时不显示内容
            try {
                // A missing structure, history view or item makes this call throw, and the catch
                // leaves the summary empty with no click handler attached.
                businessStruct.getHistoryview().getItem().split("\\@");
            } catch (NullPointerException e) {
                return;
            }
            if (businessStruct == null || businessStruct.getHistoryview() == null || businessStruct.getHistoryview().getItem() == null) {
                return;
            }
            // The pattern uses "@" between lines and "$" between fields, so "NAME$TYPE@ADDR" gives
            // one line with NAME and TYPE and a second line with ADDR.
            String[] viewStruct = businessStruct.getHistoryview().getItem().split("\\@");

            //列表采用TextView显示
            StringBuilder sb = new StringBuilder();
            for (int i = 0, len = viewStruct.length; i < len; i++) {
                // Each field key is looked up in the structure map to get its display label.
                String[] earchStruct = viewStruct[i].split("\\$");
                for (String value : earchStruct) {
                    String structName = businessStruct.getStructMap().get(value);
                    //如果找不到字符改成小写
                    if (TextUtils.isEmpty(structName)) {
                        // The key is lowercased here, so the JSON lookups below use both the
                        // uppercase and lowercase forms of the lowercased key.
                        value = value.toLowerCase();
                        structName = businessStruct.getStructMap().get(value);
                    }
                    try {
                        // The value is read under the uppercase key first, then the lowercase key,
                        // and "无" is used when neither is present.
                        JSONObject jsonObject = dataRow.getbRowAndData();
                        Object dataValue = jsonObject.opt(value.toUpperCase());
                        if (dataValue == null) {
                            dataValue = jsonObject.opt(value.toLowerCase());
                        }
                        if (dataValue == null) {
                            dataValue = "无";
                        }
                        // A label with "$" in it has its "$" replaced by ":" and the value, so
                        // "长度$米" with value 5 gives "长度:5米"; other labels give "label:value". If
                        // no label was found, this call throws and the catch drops that field from
                        // the text.
                        if (structName.contains("$")) {
                            sb.append(structName.replace("$", ":" + dataValue));
                        } else {
                            sb.append(structName).append(":")
                                    .append(String.valueOf(dataValue));
                        }
                        sb.append(";");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A newline follows every pattern line, even the last one, so the text ends with a
                // line break.
                sb.append("\n");
            }
            time_line_list_item_business_layout_content.setText(sb.toString());
            // Clicks on the summary open the form in update or query mode, depending on the
            // record's age.
            time_line_list_item_business_layout.setBackgroundResource(R.drawable.xh_item_layout_click);
            time_line_list_item_business_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditActivity(context, dataRow);
                }
            });

        }

        /**
         * Shows a dialog and returns true when NetworkUtils reports no network, so the caller can
         * stop before it changes any upload state.
         */
        private boolean isNetNotOk() {
            //检查网络
            if (NetworkUtils.getNetworkType().equals(NetworkUtils.NetworkType.NETWORK_NO)) {
                AlertDialogs.showAlertDialog(context, "当前网络不可用,请您稍后再试！");
                return true;
            }
            return false;
        }

        /**
         * Removes the record from the database by id, then from the DataSet's row list and from
         * its date group, so the list shows the change when it is next drawn.
         */
        public void deleteItemForDb() {
            try {
                MZLog.MZStabilityLog("事件删除：bnusinessUid：" + dataRow.getBnusinessUid() + ",bnusinessJson："
                        + dataRow.getBnusinessJson() + ",bnusinessKey:" + dataRow.getBnusinessKey() +
                        ",gpsX：" + dataRow.getGpsX()+",gpsY："+dataRow.getGpsY());
                // The database delete runs first; if it throws, the in-memory lists are left as
                // they were because the catch skips the rest.
                DBManager.getInstance().getContentDatabaseOperations().deleteBy("id = ?", new String[]{dataRow.getId() + ""});
                dataSet.getRows().remove(dataRow);
                //组内为空时把日期移除
                List<BusinessContentBean> list = (List<BusinessContentBean>) dataSet.getMap().get(dataSet.getDateList().get(groupPosition));
                // Uses the group position saved at bind time to find the date key whose list holds
                // this record.
                list.remove(dataRow);
                if (list.size() == 0) {
                    // The map entry is removed before the date, because the key is read from the
                    // date list at this position and would be gone once the date is removed.
                    dataSet.getMap().remove(dataSet.getDateList().get(groupPosition));
                    dataSet.getDateList().remove(groupPosition);
                }
                // Redraws the list so a group emptied by this delete disappears and the remaining
                // positions are recomputed.
                mStatusExpandAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Shows the photo grid only when the record has pictures; tapping a photo opens the viewer
         * only if its file still exists on disk.
         */
        private void initPictureAdapter(BusinessContentBean dataRow) {
            final List<XhEventPicture> picLst_date = dataRow.getPictures();
            if (picLst_date != null && !picLst_date.isEmpty()) {
                layout_picture.setVisibility(View.VISIBLE);
                XhEventCamerPicAdapter picAdapter = new XhEventCamerPicAdapter(context, picLst_date, dataRow.getBnusinessUid(), false);
                time_line_item_pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The picture name is used as a file path, and the check happens at tap
                        // time, so files deleted after binding are reported as no longer valid.
                        String url = dataRow.getPictures().get(position).getXh_event_picture_name();
                        File file = new File(url);
                        if (file.exists()) {
                            ChildViewHolder.this.showAdlum(position);
                        } else {
                            AlertDialogs.showAlertDialog(context, "图片已失效！");
                        }


                    }
                });
                time_line_item_pic_gridview.setAdapter(picAdapter);
            } else
                layout_picture.setVisibility(View.GONE);
        }

        /*查看图片 */
        private void showAdlum(int position) {
            // Turns every picture path into an attachment bean and opens VideoPlayActivity at the
            // tapped index, so the viewer can page through all of the record's pictures.
            List<XhEventPicture> pictures = dataRow.getPictures();
            if (pictures != null && !pictures.isEmpty()) {
                ArrayList list = new ArrayList();
                for (XhEventPicture xhEventPicture : pictures) {
                    list.add(ShowPhotoHelper.fileToAdjunctBean(new File(xhEventPicture.getXh_event_picture_name())));
                }
                // The list of beans is passed as the "adjunct_list" extra and the starting picture
                // as "show_index".
                Intent i = new Intent(TimeLineAdapter.this.context,
                        VideoPlayActivity.class);
                i.putExtra("adjunct_list",
                        list);
                i.putExtra("show_index", position);
                TimeLineAdapter.this.context.startActivity(i);
            }
        }


        /**
         * Sends each click to its action by view id; the three popup items close the popup before
         * doing their own checks.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.time_line_item_more) {
                morePopup.show();
            } else if (viewId == R.id.time_line_item_upload) {
                if (isNetNotOk()) {
                    return;
                }
                // The stored UPLOADINGDATA value holds the uid of an upload in progress; a second
                // tap on that same record (matched ignoring case) is refused.
                String uploadingDataUid = MapzoneConfig.getInstance().getString("UPLOADINGDATA");
                Log.d(StringUtils.TAG, "附件*****点击，uploadingDataUid=" + uploadingDataUid + "，dataRow.getBnusinessUid()" + dataRow.getBnusinessUid());
                // An empty stored uid means no upload is marked as running, so the upload goes
                // ahead.
                if (!TextUtils.isEmpty(uploadingDataUid) && uploadingDataUid.equalsIgnoreCase(dataRow.getBnusinessUid())) {
                    AlertDialogs.showAlertDialog(context, "正在上传，请等待。");
                    return;
                }

                // The icon is disabled and switched to the uploading image at once, so it cannot
                // be tapped again while the request is in progress.
                time_line_item_upload.setEnabled(false);
                time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploadeding);

                // An add with status "-1" becomes action "1" and an update with status "-1"
                // becomes action "3"; the matching status is set to "0", the value the bind code
                // shows as uploading.
                BusinessStatus businessStatus = dataRow.getBusinessStatus();
                //根据 新增状态，上文状态，更新状态  来设置当前进行的操作
                if (businessStatus.getAddStatus().equals("-1")) {
                    dataRow.getBusinessStatus().setCurrentAction("1");
                    dataRow.getBusinessStatus().setAddStatus("0");
                } else if (businessStatus.getUpdateStatus().equals("-1")) {
                    dataRow.getBusinessStatus().setCurrentAction("3");
                    dataRow.getBusinessStatus().setUpdateStatus("0");
                }
                //在上传前，不管是什么操作提前改数据库
                DBManager.getInstance().getContentDatabaseOperations().insertOrUpdateByUid(dataRow.getBnusinessUid(), dataRow);

                // Results come back through this listener, which passes them to onDataHttpResult
                // on this holder so the row can update its icon.
                UploadEventUtils.getInstance().setUploadEventListener(new UploadEventUtils.UploadEventListener() {
                    @Override
                    public void uploadEventHttpResult(String resultCode, String message) {
                        Log.d(StringUtils.TAG, "附件事件更新成功:刷新UI," + resultCode + message);
                        onDataHttpResult(resultCode, message);
                    }
                });
                //上传
                UploadEventUtils.getInstance().uploadEvent(dataRow);
            } else if (viewId == R.id.time_line_item_location) {
                // Location needs real coordinates; without them the check shows a message and
                // nothing opens.
                morePopup.dismiss();
                //判断是否有坐标  如果没有那么也不可执行后面的操作
                if (!CheckGpsXy(dataRow.getGpsX(), dataRow.getGpsY())) {
                    return;
                }
                // The "group_child" tag set at bind time tells the map screen which row was
                // picked.
                String selectPos = (String) time_line_item_more.getTag();
                openLocationActivity(context, dataRow, selectPos);
            } else if (viewId == R.id.time_line_item_layout_delete) {
                morePopup.dismiss();
                // The dialog's text says that only the local record is deleted and server data is
                // kept; the same listener gets both buttons, so the cancel id is checked.
                AlertDialogs.showCustomViewDialog(context, "删除提示", "删除操作仅删除本地事件数据，不会删除服务端数据，确定要删除吗？", false, new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View view, Dialog dialog) throws Exception {
                        dialog.dismiss();
                        // The dialog closes for either button; only the confirm button goes on to
                        // delete and show the toast.
                        if (view.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        deleteItemForDb();
                        AlertDialogs.showLongToast(context, "删除成功！");
                    }

                });
            } else if (viewId == R.id.time_line_item_layout_navigation) {
                morePopup.dismiss();
                if (!CheckGpsXy(dataRow.getGpsX(), dataRow.getGpsY())) {
                    return;
                }

                // Navigation needs valid coordinates, positioning switched on and a current
                // location from the main map; each failed check shows a message and stops.
                boolean isOpenNavi = Utils.gpsIsOpen(context);

                if (!isOpenNavi) {
                    AlertDialogs.showLongToast(context, "GNSS没有打开，请开启GNSS");
                    return;
                }

                // With no main map control, or no location from it, the current position is
                // unknown and navigation cannot start.
                if (MapzoneApplication.getInstance().getMainMapControl() != null) {
                    if ((MapzoneApplication.getInstance().getMainMapControl().getMyLocationGeoPoint() == null)) {
                        AlertDialogs.showLongToast(context, "无法定位当前位置");
                        return;
                    }
                } else {
                    AlertDialogs.showLongToast(context, "无法定位当前位置");
                    return;
                }
                // Passes the same "group_child" tag as the location item, but to the navigation
                // entry of the map screen.
                String selectPos1 = (String) time_line_item_more.getTag();
                openNavigationActivity(context, dataRow, selectPos1);
            }
        }

        //坐标完整返回true，否则提示并返回false
        private boolean CheckGpsXy(double gpsX, double gpsY) {
            // Either coordinate equal to 0 or -1 counts as missing, for example (0, 31.2) or
            // (120.5, -1) are both refused.
            if (gpsX == 0d || gpsY == 0d || gpsX == -1 || gpsY == -1) {
                AlertDialogs.showAlertDialog(context, "点坐标信息不完整，该操作不可执行！");
                return false;
            }
            return true;
        }

        //更新UI
        public void onDataHttpResult(String resultCode, String message) {

            // Called with the server result after an upload; currentAction, set before the upload,
            // decides which message and icon state apply.
            Log.d(StringUtils.TAG, "附件事件更新成功:刷新UIonDataHttpResult:," + dataRow.getBusinessStatus().getCurrentAction());
            // Only the result code "1" counts as success; any other code, including null, goes to
            // the failure branch.
            if ("1".equals(resultCode)) {//成功

                // Action "2" removes the record locally after the server succeeds; actions "1" and
                // "3" just lock the icon in the uploaded state.
                switch (dataRow.getBusinessStatus().getCurrentAction()) {//判断 新增、删除、修改、标识
                    case "1":
                        time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploaded);
                        time_line_item_upload.setEnabled(false);
                        AlertDialogs.showLongToast(context, "上传成功！");
                        break;
                    case "2":
                        deleteItemForDb();
                        morePopup.dismiss();
                        AlertDialogs.showLongToast(context, "删除成功！");
                        break;
                    case "3":
                        time_line_item_upload.setImageResource(R.drawable.time_line_ico_uploaded);
                        time_line_item_upload.setEnabled(false);
                        AlertDialogs.showLongToast(context, "修改成功！");
                        break;

                }

            } else {
                //失败
                switch (dataRow.getBusinessStatus().getCurrentAction()) {
                    // Every failure puts the icon back to not uploaded and enables it again, so
                    // the user can retry; other action values change nothing here.
                    case "1":
                        showUploadErrorMsg(context, "上传失败，" + message);
                        time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                        time_line_item_upload.setEnabled(true);
                        break;
                    case "2":
                        showUploadErrorMsg(context, "删除失败，" + message);
                        time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                        time_line_item_upload.setEnabled(true);
                        break;
                    case "3":
                        showUploadErrorMsg(context, "修改失败，" + message);
                        time_line_item_upload.setImageResource(R.drawable.time_line_ico_not_upload);
                        time_line_item_upload.setEnabled(true);
                        break;
                }

            }
            // Redraws the list so the rows are bound again from the current DataSet.
            notifyDataSetChanged();

        }

    }

    /**
     * Casts the context to Activity so the error dialog is shown on the UI thread even when the
     * result arrives on another thread; this needs the adapter to be built with an Activity
     * context.
     */
    private void showUploadErrorMsg(Context context, String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogs.showAlertDialog(context, msg);
            }
        });
    }

    /**
     * Opens the map on the configured main screen, or on XHMainActivity when none is set, with the
     * record, its business key and the row position.
     */
    private void openLocationActivity(Context context, BusinessContentBean dataRow, String selectPos1) {
        MainFunctionDataSharedPreference mainFunctionDataSharedPreference = MainFunctionDataSharedPreference.getInstance(context);
        // Clears any event data kept in shared preferences before the map screen opens.
        mainFunctionDataSharedPreference.saveEventDataToSharedPreference(null);
        if (APPConfiguration.MainPager.getMainActivity() != null) {
            Intent dataIntent = new Intent(context, APPConfiguration.MainPager.getMainActivity());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
            // Activity.
            dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dataIntent.putExtra("PAGE_FOR_MAP", "PAGE_FROM_BUSINESS");
            dataIntent.putExtra("BUSINESS_CONTENT", dataRow);
            dataIntent.putExtra("BUSINESS_KEY1", dataRow.getBnusinessKey());
            dataIntent.putExtra("EVENT_SELECT_POS", selectPos1);
            context.startActivity(dataIntent);
        } else {
            Intent dataIntent = new Intent(context, XHMainActivity.class);
            dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dataIntent.putExtra("PAGE_FOR_MAP", "PAGE_FROM_BUSINESS");
            dataIntent.putExtra("BUSINESS_CONTENT", dataRow);
            dataIntent.putExtra("BUSINESS_KEY1", dataRow.getBnusinessKey());
            dataIntent.putExtra("EVENT_SELECT_POS", selectPos1);
            context.startActivity(dataIntent);

        }

    }


    /**
     * Same as the location screen except that PAGE_FOR_MAP is PAGE_FROM_BUSINESS_NAVIGATION, so
     * the map screen opens in navigation mode.
     */
    private void openNavigationActivity(Context context, BusinessContentBean dataRow, String selectPos) {
        MainFunctionDataSharedPreference mainFunctionDataSharedPreference = MainFunctionDataSharedPreference.getInstance(context);
        mainFunctionDataSharedPreference.saveEventDataToSharedPreference(null);
        if (APPConfiguration.MainPager.getMainActivity() != null) {
            Intent dataIntent = new Intent(context, APPConfiguration.MainPager.getMainActivity());
            dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dataIntent.putExtra("PAGE_FOR_MAP", "PAGE_FROM_BUSINESS_NAVIGATION");
            dataIntent.putExtra("BUSINESS_CONTENT", dataRow);
            dataIntent.putExtra("BUSINESS_KEY1", dataRow.getBnusinessKey());
            dataIntent.putExtra("EVENT_SELECT_POS", selectPos);
            context.startActivity(dataIntent);
        } else {
            Intent dataIntent = new Intent(context, XHMainActivity.class);
            dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dataIntent.putExtra("PAGE_FOR_MAP", "PAGE_FROM_BUSINESS_NAVIGATION");
            dataIntent.putExtra("BUSINESS_CONTENT", dataRow);
            dataIntent.putExtra("BUSINESS_KEY1", dataRow.getBnusinessKey());
            dataIntent.putExtra("EVENT_SELECT_POS", selectPos);
            context.startActivity(dataIntent);
        }

    }

    /**
     * Returns whole hours from the given "yyyy-MM-dd HH:mm:ss" time to now; a date that cannot be
     * parsed leaves 0.
     */
    private long getTimeDifference(String date) {
        //与当前时间相差的小时数
        long difference = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            // A null or badly formed date throws here and the catch keeps the difference at 0, so
            // such records count as recent.
            Date startDate = simpleDateFormat.parse(date);
            // Formatting now and parsing it back cuts the current time to whole seconds, the same
            // precision as the stored date.
            String endDate = simpleDateFormat.format(new Date());
            Date endDate2 = simpleDateFormat.parse(endDate);
            // Integer division drops part hours: 24 hours 59 minutes gives 24 and 25 hours 10
            // minutes gives 25.
            difference = (endDate2.getTime() - startDate.getTime())
                    / (60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return difference;
    }

    /**
     * 是否超过 24 小时
     */
    private boolean isOverTime24h(String date) {
        // A record counts as old only from 25 whole hours on, because 24 itself does not pass the
        // strict check.
        long difference = getTimeDifference(date);

        // A future insert date gives a negative difference and so is never old.
        return difference > 24;
    }


    /**
     * Opens the form in "query" mode for records older than 24 whole hours and in "update" mode
     * otherwise, using the same age rule that hides delete.
     */
    private void openEditActivity(Context context, BusinessContentBean dataRow) {
        boolean isOverTime = isOverTime24h(dataRow.getInsertDate());
        // 超过24小时只能查看
        FormView.showFormView(context, dataRow, isOverTime ? "query" : "update");

    }

    //具体的view，每个ItemView表示一条记录
    class ItemView extends LinearLayout {
        /**
         * One full-width, wrap-height params object, used for this layout and for every line
         * TextView it adds.
         */
        LinearLayout.LayoutParams params;
        Context context;
        BusinessContentBean dataRow;

        /**
         * Builds a vertical view with one TextView for each line of the business structure's
         * history view pattern.
         */
        public ItemView(Context context, BusinessContentBean dataRow) {
            super(context);
            this.context = context;
            this.dataRow = dataRow;
            //设置布局方向和布局参数
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            setOrientation(VERTICAL);
            setLayoutParams(params);
            creat();
        }

        /**
         * Uses the same pattern parsing, label lookup and value fallback as createContent, but
         * adds each pattern line as its own TextView instead of one joined text.
         */
        private void creat() {

            BusinessStruct businessStruct = BusinessManager.getInstance().getBusinessMap().get(dataRow.getBnusinessKey());
            //Bussiness属性名和字段的对应关系
            try {
                businessStruct.getHistoryview().getItem().split("\\@");
            } catch (NullPointerException e) {
                return;
            }
            if (businessStruct == null || businessStruct.getHistoryview() == null || businessStruct.getHistoryview().getItem() == null) {
                return;
            }
            String[] viewStruct = businessStruct.getHistoryview().getItem().split("\\@");

            // Each "@" part of the pattern becomes one TextView, and its "$" parts are the fields
            // joined on that line.
            for (int i = 0; i < viewStruct.length; i++) {
                String[] earchStruct = viewStruct[i].split("\\$");
                // The line text is built by adding "label:value;" for each field; a field with no
                // label throws and is skipped by the catch.
                String rowLabel = "";//一行的内容
                for (String value : earchStruct) {
                    String structName = businessStruct.getStructMap().get(value);
                    //如果找不到字符改成小写
                    if (TextUtils.isEmpty(structName)) {
                        value = value.toLowerCase();
                        structName = businessStruct.getStructMap().get(value);
                    }
                    try {
                        JSONObject jsonObject = dataRow.getbRowAndData();
                        Object dataValue = jsonObject.opt(value.toUpperCase());
                        if (dataValue == null) {
                            dataValue = jsonObject.opt(value.toLowerCase());
                        }
                        if (dataValue == null) {
                            dataValue = "无";
                        }
                        if (structName.contains("$")) {
                            rowLabel += structName.replace("$", ":" + dataValue) + ";";
                        } else
                            rowLabel += (structName + ":" + dataValue + ";");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each line is a new TextView sharing the parent's params, so it fills the width
                // and wraps its height.
                TextView tv = new TextView(context);
                tv.setLayoutParams(params);
                tv.setText(rowLabel);
                // The size is read in pixels from the y20 dimension and passed as COMPLEX_UNIT_PX,
                // so it is not scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.y20));
                addView(tv);
            }

            //点击监听
            this.setBackgroundResource(R.drawable.xh_item_layout_click);
            // The click refuses records older than 24 whole hours with a message, so
            // openEditActivity is only reached in update mode from here.
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the same rule as isOverTime24h, so a record with an unreadable insert
                    // date counts as recent and can be edited.
                    boolean isOverTime = isOverTime24h(dataRow.getInsertDate());
                    if (isOverTime) {
                        AlertDialogs.showAlertDialog(context, "只能修改24小时之内的记录！");
                        return;
                    }
                    openEditActivity(context, dataRow);

                }
            });
        }
    }
}
