/*
 * Polls a server for online teammates near the device's position and shows them as markers on the
 * main map. start() posts this Runnable to the handler after one second. run() checks the
 * visibility setting, the user, the token, the location and the network, then clears the old
 * markers and sends the query. The response comes back as a message, is parsed into TeammateBean
 * objects and is drawn by addMarkerLayer. handleMessage then schedules run() again 90 seconds
 * later, so polling goes on until a check in run() returns without rescheduling or stop() is
 * called.
 */
package com.zallabex.zmnmodule.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.bean.TeammateBean;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.helper.user_status.BackOnLineLogin;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.TeamDetailUtils;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.MarkersOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.MarkerSelected;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class GetTeammateTask implements Runnable{
    /**
     * Single shared instance. The context passed to the first getInstance call is kept for its
     * lifetime, and contexts passed later are ignored.
     */
    private static GetTeammateTask instance;
    private Context context;
    private MapControl mainMapControl;

    public static GetTeammateTask getInstance(Context context){
        if(instance == null){
            instance = new GetTeammateTask(context);
        }
        return instance;
    }

    private GetTeammateTask(Context context){
        this.context = context;
        // The map control is read once at construction, so every later marker update targets the
        // map that was the main one at that time.
        this.mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
    }

    public void start() {
        // Schedules only the first run, one second out; updateRequest schedules the runs after it.
        handler.postDelayed(this, 1000);
    }

    private void updateRequest(){
        // Removing any pending posts of this Runnable first leaves exactly one queued run, 90 000
        // ms (90 s) from now, however often this is called.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 90 * 1000);
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance, and run() and the marker drawing execute on that thread. Message codes: 0
     * carries the response JSON, 1 a server failure, 3 a missing location.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 0){
                String onLineUsersInfo = (String)msg.obj;
                if(!TextUtils.isEmpty(onLineUsersInfo)){
                    try{
                        JSONArray jsonArray = JSON.parseArray(onLineUsersInfo);
                        // An empty array adds no markers, so the marker list cleared in run()
                        // stays empty.
                        if(jsonArray.size() > 0){
                            List<TeammateBean> teammateBeanList = new ArrayList<>();
                            for(int i = 0; i < jsonArray.size(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each array element is mapped field by field onto a TeammateBean.
                                // One malformed element sends the whole batch into the catch, and
                                // none of the elements are drawn.
                                TeammateBean teammateBean = JSON.toJavaObject(jsonObject, TeammateBean.class);
                                teammateBeanList.add(teammateBean);
                            }
                            addMarkerLayer(teammateBeanList);
                        }
                    }catch(Exception exception){
                        MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "我的附近队友解析失败：" + exception.getMessage());
                    }
                }
            }else if(msg.what == 3){
                AlertDialogs.showAlertDialog(context, "没有获取到您的位置信息，请先定位后再查找周围队友哦！");
            }
            // Reached for codes 0, 1 and 3 alike, parse failures included, so each of these
            // outcomes schedules the next poll.
            updateRequest();
        }
    };

    private void addMarkerLayer(List<TeammateBean> teammateBeans){
        // Makes sure the overlay layer exists before it is fetched; the null check below covers
        // the case where it still cannot be obtained.
        mainMapControl.getGeoMap().addMarkersOverlayLayer();
        MarkersOverlayLayer layer = mainMapControl.getGeoMap().getMarkersOverlayLayer();
        if(layer != null){
            for(TeammateBean bean : teammateBeans){
                // The marker takes longitude, latitude, user_tel and real_name from the bean. The
                // listener below reads the marker's id field as the user id to look up.
                MarkersOverlayLayer.Marker marker = new MarkersOverlayLayer.Marker(bean.getUser_lon(), bean.getUser_lat(), bean.getUser_tel(), bean.getReal_name());
                layer.addMarker(marker);
            }
            // The selection listener is replaced on every refresh; it opens the details of the
            // tapped marker through TeamDetailUtils.
            layer.setMarkerSelected(new MarkerSelected() {
                @Override
                public void setSeleteMarker(List<MarkersOverlayLayer.Marker> markers, int i) {

                    MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+"markers 个数："+ markers.size()+" , pos: "+i);
                    if (markers.size() >= i) {
                        MarkersOverlayLayer.Marker selectMarker = markers.get(i);
                        String userId = selectMarker.id;
                        TeamDetailUtils teamDetailUtils = new TeamDetailUtils(context);
                        teamDetailUtils.showTeamDetails(userId, true);
                        teamDetailUtils.setRequestingTeamDetail(true);
                    }
                }
            });
        }
        // Redraws the map from its cache so the added markers appear.
        mainMapControl.refreshByCache();
    }

    @Override
    public void run() {

        // When IS_VISIBLE_MY_TEAMMATE is false or absent (default false), the layer is removed and
        // no run is rescheduled, so polling stops until start() is called again.
        Boolean aBoolean=MapzoneConfig.getInstance().getBoolean("IS_VISIBLE_MY_TEAMMATE",false);
        if(!aBoolean)
        {
            mainMapControl.getGeoMap().removeMarkersOverlayLayer();
            mainMapControl.refreshByCache();
            return;
        }

        XhUser xhUser = UserManager.getInstance().getXhUser();
        if(xhUser == null){
            // With no logged-in user, this returns without rescheduling.
            return;
        }

        String userId = xhUser.getUser_id();
        String token = UserManager.getInstance().getUserToken();

        if(TextUtils.isEmpty(token)){
            // With no token, an online login is started and this run ends without rescheduling;
            // polling resumes only when start() is called again.
            BackOnLineLogin backOnLineLogin = new BackOnLineLogin();
            backOnLineLogin.onLineLogin();
            return;
        }

        double gpsx = MapStatusManager.getInstance().getGpsx();
        double gpsy = MapStatusManager.getInstance().getGpsy();
        // Both coordinates must be non-positive to count as missing, e.g. (0, 0); a position with
        // one positive coordinate is sent. Message 3 shows a dialog and then reschedules.
        if(gpsx <= 0 && gpsy <= 0){
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
            return;
        }

        // Without a usable network, the request is skipped but the next poll is still scheduled.
        if(DownloadConditionUtils.getInstance().isNetConditionNotOkNoDialog(this.context)){
            updateRequest();
            return;
        }

        // Sent to the server as the string "5000".
        int radius = 5000;

        // Old markers are cleared before the request, so addMarkerLayer rebuilds the list rather
        // than appending duplicates.
        if(mainMapControl.getGeoMap().getMarkersOverlayLayer() != null && mainMapControl.getGeoMap().getMarkersOverlayLayer().mMarkers != null)
            mainMapControl.getGeoMap().getMarkersOverlayLayer().mMarkers.clear();

        // Coordinates and radius become strings by concatenation, e.g. 116.391 becomes "116.391".
        // Success posts message 0 with the raw data; failure posts message 1, which only
        // reschedules.
        NetManager.getInstance().getUserForRequest().queryHlyOnlineInfoByCircle(token, userId, gpsx + "", gpsy + "", radius + "", new ZenveTroExpandListener() {
            @Override
            public void onActionResponse(String code) throws IOException {

            }

            @Override
            public void onActionResponse(String code, String datas) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG()+ "我的附近队友获取成功：" + datas);
                Message message = new Message();
                message.what = 0;
                message.obj = datas;
                GetTeammateTask.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(String code) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "我的附近队友获取失败，服务器返回错误：" + code);
                Message message = new Message();
                message.what = 1;
                GetTeammateTask.this.handler.sendMessage(message);
            }
        });
    }

    /**
     * Removes the marker layer and cancels any pending run. A request already sent can still
     * deliver a message, and handleMessage then schedules a new run.
     */
    public void stop(){
        mainMapControl.getGeoMap().removeMarkersOverlayLayer();
        handler.removeCallbacks(this);
    }

    public String getTest(){
        // Returns a fixed JSON array in the same field layout that handleMessage parses into
        // TeammateBean.
        String onlineUsersStr = "[{\"user_id\":\"45367\",\"real_name\":\"张三儿\",\"user_lon\":\"116.391\",\"user_lat\":\"39.907\",\"user_tel\":\"13000000001\"},{\"user_id\":\"45365\",\"real_name\":\"李四\",\"user_lon\":\"116.392\",\"user_lat\":\"39.904\",\"user_tel\":\"13000000002\"},{\"user_id\":\"45267\",\"real_name\":\"张地\",\"user_lon\":\"116.393\",\"user_lat\":\"39.905\",\"user_tel\":\"13000000003\"},{\"user_id\":\"45367\",\"real_name\":\"王非\",\"user_lon\":\"116.394\",\"user_lat\":\"39.906\",\"user_tel\":\"13000000004\"}]";
        return onlineUsersStr;
    }

    public String getDetailTest(){
        // Returns a fixed single-teammate detail object with keys such as userId, name and tel.
        String teammateDetail = "{\"userId\":\"45367\",\"name\":\"张三儿\",\"tel\":\"13000000001\",\"sex\":\"男\",\"education\":\"大专\",\"nation\":\"汉\",\"maritalStatus\":\"\",\"position\":\"\",\"SMS\":\"\",\"emergencyContactPhone\":\"13000000001\"}";
        return teammateDetail;
    }

    public String getDetailTest2(){
        String teammateDetail = "{\"userId\":\"45365\",\"name\":\"李四\",\"tel\":\"13000000002\",\"sex\":\"女\",\"education\":\"本科\",\"nation\":\"回族自治区\",\"maritalStatus\":\"\",\"position\":\"\",\"SMS\":\"user2@mail.example\",\"emergencyContactPhone\":\"13000000002\"}";
        return teammateDetail;
    }

}
