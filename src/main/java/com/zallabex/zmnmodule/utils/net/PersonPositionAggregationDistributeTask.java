/*
 * Polls for team members' positions inside the main map's current view and draws them as clusters
 * and single-person markers on an overlay layer. start() posts this Runnable on the handler after
 * one second, and run() turns the visible extent into WGS84 numbers, picks a zoom level from the
 * map scale and sends the request. Both the success and failure callbacks send a message to the
 * handler, which draws the data (only when what is 0) and then schedules the next run ninety
 * seconds later. The running flag is set by start() and cleared by stop(), and it gates the
 * handler, so a response that arrives after stop() neither draws nor reschedules.
 */
package com.zallabex.zmnmodule.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.dradavo.mapzone.application.MapzoneApplication;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MZLog;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.TagUtils;
import com.zallabex.zmnmodule.utils.TeamDetailUtils;
import com.zallabex.zmnmodule.utils.weight.DownloadConditionUtils;

import java.io.IOException;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PosiAggregationDistributeLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class PersonPositionAggregationDistributeTask implements Runnable {

    /**
     * Single shared instance; the context passed on the first getInstance call is kept, and
     * contexts passed later are ignored.
     */
    private static PersonPositionAggregationDistributeTask instance;
    private Context context;
    /**
     * Ascending scale ladder; getProperScaleValue walks it in order, so it must stay sorted from
     * smallest to largest.
     */
    private long[] scales = new long[]{50, 100, 500, 1_000, 2_500, 5_000, 10_000, 20_000, 50_000, 100_000, 200_000, 500_000, 1_000_000, 2_000_000, 3_000_000, 5_000_000, 10_000_000, 20_000_000, 50_000_000, 100_000_000, 200_000_000, 400_000_000};
    private boolean running;

    private PersonPositionAggregationDistributeTask(Context context) {
        this.context = context;
    }

    /**
     * Only the first call constructs the instance, so its context is the one every later run() and
     * detail popup uses.
     */
    public static PersonPositionAggregationDistributeTask getInstance(Context context) {
        if (instance == null) {
            instance = new PersonPositionAggregationDistributeTask(context);
        }
        return instance;
    }

    /**
     * Removing pending callbacks before posting means repeated start() calls still leave only one
     * pending run.
     */
    public void start() {
        running = true;
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000);
    }

    /**
     * A Handler built with no Looper argument is tied to the looper of the thread that constructs
     * this object, so showLayer and the rescheduling run on that thread rather than in the network
     * callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            if (msg.what == 0) {
                showLayer(msg);
            }
            // Runs for both what 0 (success) and what 1 (failure), so a failed request still leads
            // to another attempt in ninety seconds.
            updateRequest();
        }
    };


    private void updateRequest() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, 90000);
    }

    @Override
    public void run() {
        // 网络条件不满足时不弹提示，直接返回
        if (DownloadConditionUtils.getInstance().isNetConditionNotOkNoDialog(context)) {
            // This return sends no message to the handler, so nothing reschedules and polling ends
            // here until start() is called again.
            return;
        }
        XhUser xhUser = UserManager.getInstance().getXhUser();
        String userToken = UserManager.getInstance().getUserToken();
        String userId = xhUser == null ? "" : xhUser.getUser_id();
        String orgBh = xhUser == null ? "" : xhUser.getOrg_bh();
        // Without a user id the same applies: no request, no message, and no further runs.
        if (TextUtils.isEmpty(userId)) return;
        Envelope extent = coordinateTransformation();
        // Sent as "xmin,ymin,xmax,ymax" in WGS84 order, because coordinateTransformation has
        // already converted both corners.
        String extentStr = extent.getXMin() + "," + extent.getYMin() + "," + extent.getXMax() + "," + extent.getYMax();
        // Example: a map scale of 3000 doubles to 6000, the first ladder entry above it is 10,000,
        // which gives 100.0, and scale2Zoom(100) returns 16.
        String zoom = scale2Zoom(getProperScaleValue()) + "";
        Log.i("zoom", extentStr + " ,zoom :  " + zoom);
        MZLog.MZStabilityLog("extent:  " + extentStr + " ,zoom :  " + zoom);

        NetManager.getInstance().getUserForRequest().queryPersonPositionAggregationDistribute(userToken, orgBh, extentStr, zoom, new ZenveTroExpandListener() {
            @Override
            public void onActionResponse(String currentRequest) throws IOException {
            }

            @Override
            public void onActionResponse(String currentRequest, String response) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "我的队员（聚合数据）获取成功：" + response);
                // The raw response text travels in obj with what 0, so the handler knows to parse
                // and draw it.
                Message message = new Message();
                message.obj = response;
                message.what = 0;
                handler.sendMessage(message);
            }


            @Override
            public void onFailure(final String currentRequest) {
                MZLog.MZStabilityLog(TagUtils.getInstance().getTAG() + "我的队员（聚合数据）获取失败，服务器返回错误：" + currentRequest);
                // No obj is set here; what 1 skips showLayer and only triggers the next scheduled
                // run.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Expects
     * {"data":{"aggregation":[{"num","position":[x,y]}],"person":[{"id","name","status","position":[x,y]}]}}.
     * Each early return leaves whatever the layer already shows untouched, including when both
     * arrays are empty.
     */
    private void showLayer(Message msg) {
        String result = (String) msg.obj;
        Log.i("result", result);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        JSONObject root = JSONObject.parseObject(result);
        JSONObject jsonObject = root == null ? null : root.getJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        JSONArray aggregation = jsonObject.getJSONArray("aggregation");
        JSONArray person = jsonObject.getJSONArray("person");
        if (aggregation == null || person == null) {
            return;
        }
        if (aggregation.size() == 0 && person.size() == 0) {
            return;
        }
        getMapControl().getGeoMap().addPosiAggregationDistributeOverLayer();
        PosiAggregationDistributeLayer posiAggregationDistributeLayer = getMapControl().getGeoMap().getPosiAggregationDistributeLayer();
        if (posiAggregationDistributeLayer == null) {
            return;
        }
        // Cleared before adding, so each successful response replaces the previous markers instead
        // of piling onto them.
        posiAggregationDistributeLayer.clearAllDataBean();
        if (aggregation.size() > 0) {
            for (int i = 0; i < aggregation.size(); i++) {
                JSONObject jsonObject1 = (JSONObject) aggregation.get(i);
                JSONArray position = jsonObject1.getJSONArray("position");
                String num = jsonObject1.getString("num");
                // The first array element is used as x and the second as y, matching the WGS84
                // longitude/latitude order of the request extent.
                double[] xy = {position.getDoubleValue(0), position.getDoubleValue(1)};
                posiAggregationDistributeLayer.addAggregationBean(new PosiAggregationDistributeLayer.PositionAggregationDistributionBean(xy, num));
            }
        }
        if (person.size() > 0) {
            for (int i = 0; i < person.size(); i++) {
                JSONObject jsonObject2 = (JSONObject) person.get(i);
                JSONArray position = jsonObject2.getJSONArray("position");
                double[] xy = {position.getDoubleValue(0), position.getDoubleValue(1)};
                String id = jsonObject2.getString("id");
                String name = jsonObject2.getString("name");
                String status = jsonObject2.getString("status");
                // Clusters and single people share one list on the layer; they differ only by
                // which bean constructor built them.
                posiAggregationDistributeLayer.addAggregationBean(new PosiAggregationDistributeLayer.PositionAggregationDistributionBean(xy, id, name, status));
            }
        }

        // The listener is set again on every refresh; a tap opens team details only when the
        // selected bean is a single person, and clusters are ignored.
        posiAggregationDistributeLayer.setPersonSelected(new PosiAggregationDistributeLayer.PersonSelected() {
            @Override
            public void setSeletedPerson(List<PosiAggregationDistributeLayer.PositionAggregationDistributionBean> positionAggregationDistributionBeans, int index) {
                if (positionAggregationDistributionBeans == null || positionAggregationDistributionBeans.isEmpty()) {
                    return;
                }
                PosiAggregationDistributeLayer.PositionAggregationDistributionBean positionAggregationDistributionBean = positionAggregationDistributionBeans.get(index);
                if (!positionAggregationDistributionBean.isSpecificPerson) {
                    return;
                }
                String id = positionAggregationDistributionBean.id;
                TeamDetailUtils teamDetailUtils = new TeamDetailUtils(context);
                teamDetailUtils.showTeamDetails(id, false);
                teamDetailUtils.setRequestingTeamDetail(true);
            }
        });
        // Redraws the map so the cleared and re-added markers become visible.
        getMapControl().refreshByCache();
    }


    /**
     * Doubles the current map scale and returns the first ladder entry strictly above it, divided
     * by 100. For example, a scale of 30 gives 60, then 100, then 1.0. A doubled scale at or above
     * 400,000,000 falls through to the last entry, giving 4,000,000.
     */
    private float getProperScaleValue() {
        double proper_scale = getMapControl().getMapScale() * 2;
        for (int i = 0; i < scales.length; i++) {
            if (proper_scale < scales[i]) {
                return scales[i] / 100.0f;
            }
        }
        return scales[scales.length - 1] / 100.0f;
    }


    /**
     * Returns the main map's view bound in WGS84. It is unchanged when the view already uses the
     * WGS84 SRID; otherwise the min corner and max corner are each transformed as points and
     * written back, and the coordinate system is set to WGS84.
     */
    public Envelope coordinateTransformation() {
        Envelope extent = MapzoneApplication.getInstance().getMainMapControl().getMapTransform().getViewBound();
        CoordinateSystem viewCoordSystem = extent.getCoordinateSystem();
        CoordinateSystem wgs84 = CoordinateSystem.createWGS84();
        if (viewCoordSystem.getSrid() == wgs84.getSrid()) {
            return extent;
        }
        GeoTransformer transform = CoordinateSystem.getTransformer(viewCoordSystem, wgs84);
        // One two-element array is reused: it holds the min corner, is transformed in place and
        // read back, and is then refilled with the max corner.
        double[] computePoint = {extent.getXMin(), extent.getYMin()};
        transform.transform(computePoint);
        extent.setXMin(computePoint[0]);
        extent.setYMin(computePoint[1]);
        computePoint[0] = extent.getXMax();
        computePoint[1] = extent.getYMax();
        transform.transform(computePoint);
        extent.setXMax(computePoint[0]);
        extent.setYMax(computePoint[1]);
        extent.setCoordSystem(wgs84);

        return extent;
    }

    /**
     * Clearing running first means any response already in flight is dropped by the handler
     * instead of redrawing the layer or rescheduling.
     */
    public void stop() {
        running = false;
        getMapControl().getGeoMap().removePosiAggregationDistributeOverlayLayer();
        handler.removeCallbacks(this);
    }

    private MapControl getMapControl() {
        return MapzoneApplication.getInstance().getMainMapControl();
    }

    /**
     * Maps a scale value to a zoom level, where each threshold is an upper bound checked from
     * smallest to largest. Values from getProperScaleValue run from 0.5 to 4,000,000, so they land
     * between 19 and 2. Only NaN fails every comparison and reaches the final 20.
     */
    private int scale2Zoom(double scale) {
        if (scale <= 10) {
            return 19;
        } else if (scale <= 25) {
            return 18;
        } else if (scale <= 50) {
            return 17;
        } else if (scale <= 100) {
            return 16;
        } else if (scale <= 200) {
            return 15;
        } else if (scale <= 500) {
            return 14;
        } else if (scale <= 1000) {
            return 13;
        } else if (scale <= 2000) {
            return 12;
        } else if (scale <= 5000) {
            return 11;
        } else if (scale <= 10000) {
            return 10;
        } else if (scale <= 20000) {
            return 9;
        } else if (scale <= 30000) {
            return 8;
        } else if (scale <= 50000) {
            return 7;
        } else if (scale <= 100000) {
            return 6;
        } else if (scale <= 200000) {
            return 5;
        } else if (scale <= 500000) {
            return 4;
        } else if (scale <= 1000000) {
            return 3;
        } else if (scale > 1000000) {
            return 2;
        }
        return 20;
    }

    /**
     * Sample payload in the same shape that showLayer parses, with two clusters and two single
     * people.
     */
    public String getTestData() {
        return  "{\"status\":\"\"," +
                "\"msg\":\"\"," +
                "\"data\":{" +
                "\"aggregation\":[" +
                "{\"num\":\"100\",\"position\":[116.276242,39.913247]}," +
                "{\"num\":\"120\",\"position\":[116.276575,39.913102]}" +
                "]," +
                "\"person\":[" +
                "{\"id\":\"323\",\"name\":\"张三\",\"status\":\"1\",\"position\":[116.27706,39.913136]}," +
                "{\"id\":\"47416\",\"name\":\"李四\",\"status\":\"1\",\"position\":[116.275748,39.913593]}" +
                "]}}";
    }

}
