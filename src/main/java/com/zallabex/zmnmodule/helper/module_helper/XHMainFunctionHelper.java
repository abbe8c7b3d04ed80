/*
 * Switches the main map activity between its normal tabbed screen and a single-purpose event map
 * screen, and then back again. gotoMapPage saves the current map centre and scale, hides the tabs
 * and reads the intent's "PAGE_FOR_MAP" value. That value decides whether the screen draws a
 * history track, marks a business record with a detail panel, starts navigation to a record, or
 * opens the event editor layout. backMapPage starts the activity the map was opened from, chosen
 * by the remembered pageType, and after a 50 ms delay restores the views, the saved extent and the
 * overlays. pageType, the saved extent and the overlay fields are shared state, so entering must
 * happen before leaving. downLoadData separately compares the user's stored layer version with a
 * server version to decide whether to download.
 */
package com.zallabex.zmnmodule.helper.module_helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.view.NavigationAndTrackPopupWindow;
import cn.dradavo.mapzone.view.NavigationPopupWindow;

import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.draderio.mapzone.widget.listview.DisplayUtil;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.TimeLineActivity;
import com.zallabex.zmnmodule.activity.XHAdminEventListActivity;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.activity.XhListTrackActivity;
import com.zallabex.zmnmodule.activity.XmFormActivity;
import com.zallabex.zmnmodule.bch.BCHLayer;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.db.DBManager;
import com.zallabex.zmnmodule.utils.gis.LocationDrawableLayer;
import com.zallabex.zmnmodule.utils.string.StringUtils;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;
import com.zallabex.zmnmodule.utils.weight.UploadDataUtil;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XHMainFunctionHelper {

    /**
     * These four values are matched against the "PAGE_FOR_MAP" intent extra. Together they pick
     * the overlay, the title, the cleanup branch and the activity to return to.
     */
    private static final String PAGE_FROM_TRACK = "PAGE_FROM_TRACK";
    private static final String PAGE_FROM_BUSINESS = "PAGE_FROM_BUSINESS";
    private static final String PAGE_FROM_BUSINESS_NAVIGATION = "PAGE_FROM_BUSINESS_NAVIGATION";
    private static final String PAGE_FROM_BUSINESS_EVENT_EDITOR = "PAGE_FROM_BUSINESS_EVENT_EDITOR";

    /**
     * Views owned by the activity and passed in through the constructor. releaseResource clears
     * them, and viewOpera checks three of them for null before use.
     */
    private FragmentTabHost mTabHost;
    private FrameLayout realTabContent, activity_main_layout_center_content;
    private ImageView xh_map_start_track_img;
    private LinearLayout xh_map_location_items_ll;

    /**
     * Map centre and scale saved by operaMap on entering. They are restored on leaving, and
     * centerPoint is then reset to null so the restore happens only once per snapshot.
     */
    private GeoPoint centerPoint;
    private double scaleUtils;
    /**
     * Taken from the "BUSINESS_KEY1" extra. returnPage sends it back as the "key" extra and
     * compares it with "ATTENDANCE" when choosing the admin list.
     */
    private String bussinessKey;
    private XHMainActivity xhMainActivity;
    /**
     * The last track layer created. On leaving, a non-null value only decides whether the overlay
     * list is scanned for HistoryTrackOverlayLayer instances.
     */
    private HistoryTrackOverlayLayer historyTrackOverlayLayer;
    /**
     * Set from the intent on entering and not cleared on leaving. The title, the return activity
     * and the cleanup in functionShow(null) all branch on the value from the last entry.
     */
    private String pageType;
    /**
     * Marker layer for a business record. Like the track layer, a non-null value only enables the
     * removal scan on leaving.
     */
    private LocationDrawableLayer locationDrawableLayer;
    /**
     * Title text for business and editor pages. It comes from the BusinessStruct name, or from the
     * form name plus a drawing-mode suffix.
     */
    private String businessName;
    /**
     * Copied from the "EVENT_SELECT_POS" extra and passed back unchanged to whichever activity
     * returnPage opens. It becomes null when the extra is absent.
     */
    private String eventSelectPos = "";
    //标识当前页面是否用于展示事件地图页面
    private boolean isUseEventMapPage = false;

    /**
     * Only stores references. No view or map changes until gotoMapPage is called.
     */
    public XHMainFunctionHelper(XHMainActivity xhMainActivity, FragmentTabHost mTabHost,
                                FrameLayout realTabContent, FrameLayout activity_main_layout_center_content,
                                LinearLayout xh_map_location_items_ll, ImageView xh_map_start_track_img) {
        this.xhMainActivity = xhMainActivity;
        this.mTabHost = mTabHost;
        this.realTabContent = realTabContent;
        this.activity_main_layout_center_content = activity_main_layout_center_content;
        this.xh_map_location_items_ll = xh_map_location_items_ll;
        this.xh_map_start_track_img = xh_map_start_track_img;
    }

    /**
     * Call this last: gotoMapPage, backMapPage and the other helpers dereference xhMainActivity
     * and would throw once it is null.
     */
    public void releaseResource() {
        mTabHost = null;
        realTabContent = null;
        activity_main_layout_center_content = null;
        xh_map_location_items_ll = null;
        xh_map_start_track_img = null;
        xhMainActivity = null;
    }

    public boolean isUseEventMapPage() {
        return isUseEventMapPage;
    }

    /**
     * The flag is set first because viewOpera and operaMap read it. operaMap must save the extent
     * before functionShow recentres the map, or the saved extent would be the event's own.
     * showTitle runs last because functionShow sets pageType and businessName.
     */
    public void gotoMapPage(Intent intent, TextView title_for_function) {
        isUseEventMapPage = true;
        viewOpera();
        operaMap();
        functionShow(intent);
        showTitle(title_for_function);
    }

    /**
     * Example: with an editor form named "Survey" and editorType "XIAN", the title becomes "Survey
     * | 画线". A null businessName is replaced by "" before setText, and any unrecognised pageType
     * clears the title.
     */
    private void showTitle(TextView title_for_function) {
        if (title_for_function != null) {
            if (PAGE_FROM_TRACK.equals(pageType)) {
                title_for_function.setText("历史轨迹");
            } else if (PAGE_FROM_BUSINESS.equals(pageType) || PAGE_FROM_BUSINESS_NAVIGATION.equals(pageType)
                    || PAGE_FROM_BUSINESS_EVENT_EDITOR.equals(pageType)) {
                if (businessName == null) {
                    businessName = "";
                }
                title_for_function.setText(businessName);
            } else {
                title_for_function.setText("");
            }
        }
    }

    /**
     * returnPage runs before the flag is cleared and uses pageType, which still holds the mode set
     * on entry. The restore is posted to the view's queue 50 ms later, and functionShow(null)
     * there takes the cleanup branch. The view argument must be non-null because postDelayed is
     * called on it.
     */
    public void backMapPage(final View title_for_function) {
        returnPage(xhMainActivity);
        isUseEventMapPage = false;
        title_for_function.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewOpera();
                operaMap();
                functionShow(null);
                title_for_function.setVisibility(View.INVISIBLE);
            }
        }, 50);
    }

    /**
     * 跳转回页面：历史轨迹回列表页面；事件详情回时间轴页面
     */
    private void returnPage(Context context) {
        // The target defaults to TimeLineActivity, and each switch case below replaces it.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class nextAct = TimeLineActivity.class;
        String key = bussinessKey;
        // A switch on a null String throws NullPointerException, so null is turned into "" and
        // falls through to the default TimeLineActivity case.
        if (pageType == null) {
            pageType = "";
        }
        switch (pageType) {
            case PAGE_FROM_TRACK:
                nextAct = XhListTrackActivity.class;
                break;
            case PAGE_FROM_BUSINESS:
            case PAGE_FROM_BUSINESS_NAVIGATION:
                XhUser user = UserManager.getInstance().getXhUser();
                String userRole = "";
                if (user != null) {
                    userRole = user.getUser_role();
                }
                // The admin list is chosen only when the user role equals "2" (case ignored) and
                // the key is not "ATTENDANCE". With no logged-in user the role stays "" and the
                // timeline is used. Both targets receive the key extra.
                if (!TextUtils.isEmpty(userRole) && userRole.equalsIgnoreCase("2")
                        && !"ATTENDANCE".equalsIgnoreCase(key)) {
                    //领导
                    nextAct = XHAdminEventListActivity.class;
                    intent.putExtra("searchhistory", MapzoneConfig.getInstance().getString("searchhistory"));
                } else {
                    nextAct = TimeLineActivity.class;
                }
                intent.putExtra("key", key);
                break;
            case PAGE_FROM_BUSINESS_EVENT_EDITOR:
                // The form data is read back from what functionShow saved on entry. The activity
                // may rewrite jsonData before it is sent, and the stored copy is cleared only
                // after all three values are read, so a later return cannot reuse it.
                MainFunctionDataSharedPreference mc = MainFunctionDataSharedPreference.getInstance(context);
                String jsonData = mc.getString("jsonData");
                nextAct = XmFormActivity.class;
                jsonData = xhMainActivity.updateEventDataAndRefreshUI(jsonData);
                intent.putExtra("formId", mc.getString("formId"));
                intent.putExtra("jsonData", jsonData);
                intent.putExtra("actionOption", mc.getString("actionOption"));
                mc.clearEventDataToSharedPreference();
                break;
            default:
                nextAct = TimeLineActivity.class;
                intent.putExtra("key", key);
                break;
        }
        // Every target, including the editor form, gets the selection position back.
        intent.putExtra("EVENT_SELECT_POS", eventSelectPos);
        intent.setClass(context, nextAct);
        // The transition animation is applied before the activity is started.
        AppConstant.openActivityAnimate(context);
        context.startActivity(intent);
    }

    /**
     * A non-null intent means entering the map page and is handled by the first branch. null means
     * leaving, and the cleanup branch relies on pageType, locationDrawableLayer and
     * historyTrackOverlayLayer still holding the values from entering.
     */
    private void functionShow(Intent intent) {
        Log.d(StringUtils.TAG, "事件地图界面,intent... " + intent + "   pageType : " + pageType);
        if (intent != null) {
            MZLog.MZStabilityLog("轨迹历史详情：当前展示的轨迹" + intent.getStringExtra("TRACK_NAME"));
            // The intent's event data is stored before branching so that returnPage can rebuild
            // the editor intent after the map page is left.
            MainFunctionDataSharedPreference.getInstance(xhMainActivity).saveEventDataToSharedPreference(intent);
            pageType = intent.getStringExtra("PAGE_FOR_MAP");
            eventSelectPos = intent.getStringExtra("EVENT_SELECT_POS");
            // For a track, the file named by "TRACK_NAME" is loaded and the map is centred on it.
            if (PAGE_FROM_TRACK.equals(pageType)) {
                refreshHistoryTrack(true, intent.getStringExtra("TRACK_NAME"));
            } else if (PAGE_FROM_BUSINESS.equals(pageType)) {
                // The panel is shown and filled with the record's fields. The map then centres on
                // the record's GPS point at scale 25000 and draws a position marker there. The
                // "BUSINESS_CONTENT" extra must be present, because bcb is dereferenced with no
                // null check.
                xh_map_location_items_ll.setVisibility(View.VISIBLE);
                BusinessContentBean bcb = intent.getParcelableExtra("BUSINESS_CONTENT");
                bussinessKey = intent.getStringExtra("BUSINESS_KEY1");
                showEventDetailContent2(xh_map_location_items_ll, bcb);
                //定位到业务图层
                double x = bcb.getGpsX();
                double y = bcb.getGpsY();
                xhMainActivity.getMapControl().setMapCenter(x, y);
                xhMainActivity.getMapControl().setMapScale(getScaleLevel());
                locationDrawableLayer = new LocationDrawableLayer();
                locationDrawableLayer.setLocationX(x);
                locationDrawableLayer.setLocationY(y);
                locationDrawableLayer.initLocationBiamap(activity_main_layout_center_content.getResources(), R.drawable.position_location);
                xhMainActivity.getMapControl().addOverlayLayer(locationDrawableLayer);
                xhMainActivity.getMapControl().refreshByCache();
            } else if (PAGE_FROM_BUSINESS_NAVIGATION.equals(pageType)) {
                // Navigation shows no panel or marker. It looks up businessName for the title, and
                // the record's business key must exist in the business map. The GPS pair is
                // wrapped as a WGS84 point and handed to the navigation popup.
                BusinessContentBean bcb = intent.getParcelableExtra("BUSINESS_CONTENT");
                bussinessKey = intent.getStringExtra("BUSINESS_KEY1");
                BusinessStruct bs = BusinessManager.getInstance().getBusinessMap().get(bcb.getBnusinessKey());
                businessName = bs.getName();
                double x = bcb.getGpsX();
                double y = bcb.getGpsY();
                GeoPoint point = new GeoPoint(CoordinateSystem.createWGS84(), x, y);
                MainPageStateBiz.getInstance().showNavViewPop(point);
            } else if (PAGE_FROM_BUSINESS_EVENT_EDITOR.equals(pageType)) {
                // If the form is found, businessName becomes its name plus a suffix for the
                // drawing mode, and an unrecognised editorType leaves the bare name. If the form
                // is missing, businessName keeps its previous value. Because a switch on a null
                // String throws, "EVENT_EDITOR_TYPE" must be set whenever the form exists.
                String formId = intent.getStringExtra("formId");
                String jsonData = intent.getStringExtra("jsonData");
                String editorType = intent.getStringExtra("EVENT_EDITOR_TYPE");
                DetailsForm form = FormManager.getInstance().getFormById(formId);
                if(form != null){
                    businessName = form.getFormName();
                    switch (editorType){
                        case "DIAN":
                            businessName += "  | 画点";
                            break;
                        case "XIAN":
                            businessName += "  | 画线";
                            break;
                        case "MIAN":
                            businessName += "  | 画面";
                            break;
                    }
                }
                xhMainActivity.showEventEditorMainMapLayout(editorType, jsonData);
                // The editor view is fixed at scale 5000, closer in than the 25000 used for tracks
                // and records.
                xhMainActivity.getMapControl().setMapScale(5000);
            } else {
                // Any other page type just shows the main map layout.
                xhMainActivity.showMainMapLayout();
            }
        } else {
            // Leaving always discards the stored event data, so a later entry starts clean.
            MainFunctionDataSharedPreference.getInstance(xhMainActivity).clearEventDataToSharedPreference();
            if (PAGE_FROM_TRACK.equals(pageType)) {
                if (historyTrackOverlayLayer != null) {
                    // The scan covers the whole list from the end and removes every
                    // HistoryTrackOverlayLayer it finds, not only the most recent one.
                    List<ILayer> layers = xhMainActivity.getMapControl().getGeoMap().getOverlayLayers();
                    //因是从集合末端获取的上次添加的覆盖层，所以集合遍历从
                    //尾巴开始遍历，如果单次遍历到有历史轨迹覆盖层则删除
                    for (int i = layers.size() - 1; i > -1; i--) {
                        ILayer overlayLayer = layers.get(i);
                        if (overlayLayer != null) {
                            if (overlayLayer instanceof HistoryTrackOverlayLayer) {
                                xhMainActivity.getMapControl().removeOverlayLayer(overlayLayer);
                            }
                        }
                    }
                }
            } else if (PAGE_FROM_BUSINESS.equals(pageType) || PAGE_FROM_BUSINESS_NAVIGATION.equals(pageType)) {
                if (locationDrawableLayer != null) {
                    List<ILayer> layers = xhMainActivity.getMapControl().getGeoMap().getOverlayLayers();
                    //因是从集合末端获取的上次添加的覆盖层，所以集合遍历从
                    //尾巴开始遍历，如果单次遍历到有业务定位图标覆盖层则删除
                    for (int i = layers.size() - 1; i > -1; i--) {
                        ILayer overlayLayer = layers.get(i);
                        if (overlayLayer != null) {
                            if (overlayLayer instanceof LocationDrawableLayer) {
                                xhMainActivity.getMapControl().removeOverlayLayer(overlayLayer);
                            }
                        }
                    }
                }
                // The detail panel is hidden for both the business and the navigation modes.
                xh_map_location_items_ll.setVisibility(View.GONE);
                //退出导航状态
                if (PAGE_FROM_BUSINESS_NAVIGATION.equals(pageType)) {
                    MainPageStateBiz.getInstance().setState(0);
                    NavigationAndTrackPopupWindow.getInstance().setIsNavigation(false);
                    MapzoneApplication.getInstance().getMainMapControl().setTrackStatus(false);
                    if (NavigationPopupWindow.getInstance() != null) {
                        NavigationPopupWindow.getInstance().closeNavigation();
                    }
                }
            }else if(PAGE_FROM_BUSINESS_EVENT_EDITOR.equals(pageType)){
                // Every BCHLayer overlay is removed. The map is then redrawn from its cache before
                // the main layout returns.
                List<ILayer> layers = xhMainActivity.getMapControl().getGeoMap().getOverlayLayers();
                for(ILayer layer : layers){
                    if(layer instanceof BCHLayer){
                        xhMainActivity.getMapControl().removeOverlayLayer(layer);
                    }
                }
                xhMainActivity.getMapControl().refreshByCache();
                xhMainActivity.showMainMapLayout();
            } else {
                // Hides the detail panel for any other page type.
                xh_map_location_items_ll.setVisibility(View.GONE);
            }
        }
    }

    public void showFullExit() {
        xhMainActivity.getMapControl().FullExtent();
    }

    /**
     * A new layer is built on each call, drawn as a yellow line of width 1, and filled from the
     * named track file. It is added to the map only when the file gives points. The map centres on
     * the middle point, for example index 3 of 7 points or index 1 of 2.
     */
    private void refreshHistoryTrack(boolean showStartAndEndImg, String trackName) {
        historyTrackOverlayLayer = new HistoryTrackOverlayLayer(xhMainActivity.getMapControl());
        historyTrackOverlayLayer.setLineColor(Color.YELLOW);
        historyTrackOverlayLayer.setLineWidth(1);
        historyTrackOverlayLayer.addHistoryTrackFile(trackName);
        ArrayList<GeoPoint> points = historyTrackOverlayLayer.getGeoPoints();
        if (points != null) {
            if (!points.isEmpty()) {
                int centerIndex = points.size() / 2;
                if (centerIndex < -1) {
                    centerIndex = 0;
                }
                GeoPoint centerPoint = points.get(centerIndex);
                //定位到显示历史轨迹的那个点
                xhMainActivity.getMapControl().setMapCenter(centerPoint.getX(), centerPoint.getY());
                xhMainActivity.getMapControl().setMapScale(getScaleLevel());
                xhMainActivity.getMapControl().addOverlayLayer(historyTrackOverlayLayer);
                xhMainActivity.getMapControl().refreshByCache();
            }
        }
    }

    /**
     * 显示事件类型、位置、采集时间等详情。
     * 注意：此方法已经过时，现在已修改为新的详情页面
     */
    private void showEventDetailContent(LinearLayout ll, BusinessContentBean bcb) {
        ll.removeAllViews();
        StringBuilder content = new StringBuilder();
        StringBuilder name = new StringBuilder();
        BusinessStruct bs = BusinessManager.getInstance().getBusinessMap().get(bcb.getBnusinessKey());
        businessName = bs.getName();
        name.append("事件类型:" + businessName);
        content.append("采集位置:(" + bcb.getGpsX() + "," + bcb.getGpsY() + ")");
        content.append("\n");
        content.append("采集时间:" + bcb.getInsertDate());
        content.append("\n");
        String[] splits = bs.getHistoryview().getItem().split("\\@");
        int len = splits.length;
        //可能包含多组
        for (int j = 0; j < len; j++) {
            String[] sp = splits[j].split("\\$");
            int sum = sp.length;
            for (int i = 0; i < sum; i++) {
                String key = sp[i];
                String value = bs.getStructMap().get(key);
                try {
                    JSONObject obj = bcb.getbRowAndData();
                    //同时获取大小写来判断获得得数据
                    Object resultUpper = obj.opt(key.toUpperCase());
                    Object result = obj.opt(key.toLowerCase());
                    if (null != resultUpper) {
                        result = resultUpper;
                    }
                    if (result == null) {
                        result = "无";
                    }
                    if (!value.contains("$")) {
                        content.append(value + ":" + result + ";");
                    } else {
                        content.append((value.replace("$", ":" + result)) + ";");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        TextView tv = getTextView();
        tv.setTextColor(xhMainActivity.getResources().getColor(R.color.text_color_3));
        tv.setTextSize(DisplayUtil.px2sp(xhMainActivity, xhMainActivity.getResources().getDimension(
                R.dimen.y14)));
        tv.setText(name.toString());

        String contentStr = content.toString();
        TextView contentTv = getTextView();
        contentTv.setTextColor(xhMainActivity.getResources().getColor(R.color.text_color_6));
        contentTv.setTextSize(DisplayUtil.px2sp(xhMainActivity, xhMainActivity.getResources().getDimension(
                R.dimen.y14)));
        contentTv.setText(contentStr);
        contentTv.setTag(contentStr);
        ll.addView(tv);
        ll.addView(contentTv);
        ll.setVisibility(View.VISIBLE);
        ll.requestLayout();
    }

    /**
     * 显示事件类型、位置、采集时间等详情。
     */
    private void showEventDetailContent2(final LinearLayout parentLl, BusinessContentBean bcb) {
        parentLl.removeAllViews();
        parentLl.setVisibility(View.VISIBLE);
        View childview = LayoutInflater.from(xhMainActivity).inflate(R.layout.layout_event_or_location_detail, null);
        TextView title_tv = (TextView) childview.findViewById(R.id.event_location_title);
        TextView close_tv = (TextView) childview.findViewById(R.id.event_location_title_close);
        LinearLayout contentParentLl = (LinearLayout) childview.findViewById(R.id.event_location_content);
        StringBuilder name = new StringBuilder();
        BusinessStruct bs = BusinessManager.getInstance().getBusinessMap().get(bcb.getBnusinessKey());
        businessName = bs.getName();
        name.append(businessName);
        title_tv.setText(name);
        String[] splits = bs.getHistoryview().getItem().split("\\@");
        int len = splits.length;
        //可能包含多组
        for (int j = 0; j < len; j++) {
            String[] sp = splits[j].split("\\$");
            int sum = sp.length;
            for (int i = 0; i < sum; i++) {
                String key = sp[i];
                String value = bs.getStructMap().get(key);
                // When no label exists for the key as written, the lowercase key is tried. The
                // lowercase key is also used for the JSON lookups that follow.
                if (TextUtils.isEmpty(value)) {
                    key = key.toLowerCase();
                    value = bs.getStructMap().get(key);
                }
                try {
                    JSONObject obj = bcb.getbRowAndData();
                    //同时获取大小写来判断获得得数据
                    Object resultUpper = obj.opt(key.toUpperCase());
                    Object result = obj.opt(key.toLowerCase());
                    if (null != resultUpper) {
                        result = resultUpper;
                    }
                    if (result == null) {
                        result = "无";
                    }
                    contentParentLl.addView(getItemView(value, String.valueOf(result)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (APPConfiguration.DetailSettings.isShowEventEditor) {
            showDXMData(bcb, contentParentLl);
        }
        contentParentLl.addView(getItemView("采集时间", bcb.getInsertDate()));
        contentParentLl.addView(getItemView("位置", FileUtils.doubleToString(bcb.getGpsX(), 6, false) + "," +
                FileUtils.doubleToString(bcb.getGpsY(), 6, false)));
        parentLl.addView(childview);
        parentLl.requestLayout();
        // The close button only empties and hides the panel. The marker layer stays until
        // functionShow(null) removes it.
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentLl.removeAllViews();
                parentLl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates a TextView that spans the parent's full width and wraps its content in height.
     */
    private TextView getTextView() {
        TextView tv = new TextView(xhMainActivity);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(ll2);
        return tv;
    }

    /**
     * Builds one horizontal key/value row with 10 px top and bottom margins. The key wraps its
     * text with a 10 px right margin. The value has width 0 and weight 1, so it fills the rest of
     * the row and is right-aligned. Both texts use the y14 dimension converted from px to sp.
     */
    private LinearLayout getItemView(String keyString, String valueString) {
        LinearLayout linearLayout = new LinearLayout(xhMainActivity);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll2.topMargin = 10;
        ll2.bottomMargin = 10;
        linearLayout.setLayoutParams(ll2);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        int textSize = DisplayUtil.px2sp(xhMainActivity, xhMainActivity.getResources().getDimension(
                R.dimen.y14));
        TextView keyTextView = new TextView(xhMainActivity);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.rightMargin = 10;
        keyTextView.setLayoutParams(ll);
        keyTextView.setGravity(Gravity.LEFT);
        keyTextView.setText(keyString);
        keyTextView.setTextSize(textSize);
        keyTextView.setTextColor(xhMainActivity.getResources().getColor(R.color.text_color_6));
        TextView valueTextView = new TextView(xhMainActivity);
        LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll3.weight = 1;
        valueTextView.setLayoutParams(ll3);
        valueTextView.setGravity(Gravity.RIGHT);
        valueTextView.setText(valueString);
        valueTextView.setTextSize(textSize);
        valueTextView.setTextColor(xhMainActivity.getResources().getColor(R.color.text_color_3));
        linearLayout.addView(keyTextView);
        linearLayout.addView(valueTextView);
        return linearLayout;
    }

    /**
     * Creates a grey divider that is 1 px high and spans the full width.
     */
    private View addLine() {
        View view = new View(xhMainActivity);
        ViewGroup.LayoutParams ll2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(ll2);
        view.setBackgroundColor(xhMainActivity.getResources().getColor(R.color.color_grey));
        return view;
    }

    /**
     * 获取缩放等级
     */
    public long getScaleLevel() {
        return 25000;
    }


    /**
     * Entering saves the current centre and scale. Leaving restores them and redraws only when a
     * snapshot exists, then clears it so a second exit does nothing.
     */
    private void operaMap() {
        if (isUseEventMapPage) {
            //保存数据
            centerPoint = xhMainActivity.getMapControl().getCenterPoint();
            scaleUtils = xhMainActivity.getMapControl().getMapTransform().getMapScale();
        } else {
            //还原地图
            if (centerPoint != null) {
                xhMainActivity.getMapControl().setMapCenter(centerPoint.getX(), centerPoint.getY());
                xhMainActivity.getMapControl().setMapScale(scaleUtils);
                xhMainActivity.getMapControl().refreshAll();
                centerPoint = null;
            }
        }
    }

    /**
     * The centre content is toggled inside the realTabContent null check. On leaving, the track
     * button is not forced visible; its state is left to the activity's showTrackStatusLayout.
     */
    private void viewOpera() {
        if (mTabHost != null) {
            mTabHost.setVisibility(isUseEventMapPage ? View.GONE : View.VISIBLE);
        }
        if (realTabContent != null) {
            activity_main_layout_center_content.setVisibility(isUseEventMapPage ? View.VISIBLE : View.GONE);
            realTabContent.setVisibility(isUseEventMapPage ? View.GONE : View.VISIBLE);
        }
        if (xh_map_start_track_img != null) {
            if (isUseEventMapPage) {
                xh_map_start_track_img.setVisibility(View.GONE);
            } else {
                xhMainActivity.showTrackStatusLayout();
            }
        }
    }


    /**
     * 下载指定版本数据
     */
    public void downLoadData(int version) {
        if(DownloadConditionUtils.getInstance().isNetConditionNotOkNoDialog(xhMainActivity)){
            return;
        }
        if (version == -1) {//当版本为-1则不进行下载
            return;
        }
        int localVersion = getVersion();
        if (localVersion == 0) {//第一次安装忽略
            UploadDataUtil.downloadData(xhMainActivity, false, version);
        } else if (localVersion < version) {
            UploadDataUtil.downloadData(xhMainActivity, true, version);
        }
    }

    /**
     * 获取当前用户的图层版本号
     */
    private int getVersion() {
        XhUser user = UserManager.getInstance().getXhUser();
        if (user == null) {
            return 0;
        }
        XhUser user1 = DBManager.getInstance().getUserOperations().selectByUserPhone(user.getUser_phone_num());
        if (user1 != null) {
            return FileUtils.parseInt(user1.getLayer_version(), 0);
        }
        return 0;
    }

    /**
     * SPATIAL_JSON is read in uppercase first, with the lowercase key as a fallback. Each array
     * that is present gives its element count, and its total comes from the matching AREA or
     * LENGTH key. A JSONException from a missing total or a wrongly typed value stops parsing, but
     * the three rows are still added with the values read so far. For example, 2 polygons with an
     * area of 150.5 give "2块 | 150.5平方米".
     */
    private void showDXMData(BusinessContentBean bcb, LinearLayout contentParentLl) {
        int polygonSum = 0;
        int pointSum = 0;
        int lineSum = 0;
        double polygonArea = 0;
        double lineLength = 0;
        double pointArea = 0;
        try {
            JSONObject obj = bcb.getbRowAndData();
            JSONObject spatialJson = null;
            if(obj.has("SPATIAL_JSON") || obj.has("spatial_json")){
                if(obj.has("SPATIAL_JSON")){
                    spatialJson = obj.getJSONObject("SPATIAL_JSON");
                }
                if(spatialJson == null && obj.has("spatial_json")){
                    spatialJson = obj.getJSONObject("spatial_json");
                }
                if(spatialJson != null){
                    if(spatialJson.has("POLYGON_ARRAY")){
                        polygonArea = spatialJson.getDouble("POLYGON_AREA");
                        JSONArray polygonArray = spatialJson.getJSONArray("POLYGON_ARRAY");
                        polygonSum = polygonArray == null ? 0 : polygonArray.length();
                    }
                    if(spatialJson.has("LINE_ARRAY")){
                        lineLength = spatialJson.getDouble("LINE_LENGTH");
                        JSONArray polygonArray = spatialJson.getJSONArray("LINE_ARRAY");
                        lineSum = polygonArray == null ? 0 : polygonArray.length();
                    }
                    if(spatialJson.has("POINT_ARRAY")){
                        pointArea = spatialJson.getDouble("POINT_AREA");
                        JSONArray polygonArray = spatialJson.getJSONArray("POINT_ARRAY");
                        pointSum = polygonArray == null ? 0 : polygonArray.length();
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        contentParentLl.addView(getItemView("事件面", polygonSum + "块 | " + polygonArea + "平方米"));
        contentParentLl.addView(getItemView("事件线", lineSum + "条 | " + lineLength + "米"));
        contentParentLl.addView(getItemView("事件点", pointSum + "个 | " + pointArea + "平方米"));
    }
}
