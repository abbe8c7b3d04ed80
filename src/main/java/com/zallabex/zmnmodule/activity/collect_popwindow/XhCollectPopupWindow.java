/*
 * Full-screen popup window that shows the available business types as a paged grid of buttons, and
 * opens an add form for the tapped type. The constructor inflates the layout and starts a 600 ms
 * timer; the timer message later builds the grid from the BusinessManager map, with each entry
 * packed as "name$key$icon". Tapping a cell reads the current GPS position from MapStatusManager
 * and, when online with a usable fix, asks the Tianditu reverse-geocoding service for an address.
 * In every branch it then calls FormView.showFormView with the business key and an address text,
 * and dismisses the popup 800 ms later.
 */
package com.zallabex.zmnmodule.activity.collect_popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.NetworkUtils;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.BusinessContentBean;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.helper.business_status.BusinessManager;
import com.zallabex.zmnmodule.helper.map_status.MapStatusManager;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.more.BusinessDrawableUtils;
import com.zallabex.zmnmodule.utils.net.HttpHelper;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.weight.FormView;
import com.zallabex.zmnmodule.utils.weight.gridviewpager.GridViewPager;
import com.zallabex.zmnmodule.utils.weight.gridviewpager.GridViewPagerDataAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * describe：点击增加事件的Popupwindow
 */

public class XhCollectPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View mAnchorView;
    private ImageView close;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the popup; the item clicks use it to delay dismiss().
     */
    private Handler handler = new Handler();

    GridViewPager mViewPager;

    /**
     * Rows and columns per grid page, so one page holds up to 5 × 2 = 10 items. They are static
     * and mutable, and are read only when initGridViewPager builds the adapter.
     */
    public static int rowInOnepage = 5;
    public static int columeInOnepage = 2;


    /**
     * Receives the one message sent by the timer in initView. TimerTask.run executes on the
     * Timer's own thread, so the grid is built here, on the handler's thread, rather than inside
     * the task.
     */
    Handler mViewPagerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initGridViewPager(content);

        }

    };

    /**
     * Filled once by initGridViewPager with "name$key$icon" strings; each grid page adapter gets a
     * slice of it.
     */
    List<String> list = new ArrayList<>();

    private String collection_time = "";

    private long uploade_time = 0;

    private double longitude = 0;// 经度
    private double latitude = 0;// 纬度

    /**
     * Inflated root view, kept so the delayed handler can find the pager inside it.
     */
    View content;

    /**
     * The context is later cast to Activity (initView) and to XHMainActivity (onClick), so callers
     * must pass that activity.
     */
    public XhCollectPopupWindow(Context context, View anchor) {
        this.context = context;
        this.mAnchorView = anchor;
        this.setAnimationStyle(R.style.popwin_anim_style);
        initView();
    }

    /**
     * Width and height are taken from the screen, so the popup covers the whole display.
     */
    private void initView() {
        Screen screen = new Screen((Activity) context);
        this.setWidth(screen.getWidth());
        this.setHeight(screen.getHeight());
        content = LayoutInflater.from(context).inflate(R.layout.fragment_add, null);
        close = (ImageView) content.findViewById(R.id.fragment_add_close);
        close.setOnClickListener(this);
        setContentView(content);

        // Builds the grid 600 ms after construction and cancels the timer after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                mViewPagerHandler.obtainMessage().sendToTarget();
                timer.cancel();
            }
        }, 600);

    }

    /**
     * Each call appends to the list field without clearing it. The timer in initView calls it
     * exactly once.
     */
    private void initGridViewPager(View convertView) {

        Map<String, BusinessStruct> map = BusinessManager.getInstance().getBusinessMap();
        for (String key : map.keySet()) {
            // Keys ZNRZ and ATTENDANCE are skipped, compared case-insensitively. For example, a
            // struct with name "Patrol", key "P01" and icon "p.png" becomes "Patrol$P01$p.png".
            if (!key.equalsIgnoreCase("ZNRZ") && !key.equalsIgnoreCase("ATTENDANCE")) {
                list.add(map.get(key).getName() + "$" + map.get(key).getKey()
                        + "$" + map.get(key).getIcon());
            }
        }

        mViewPager = (GridViewPager) convertView.findViewById(R.id.myviewpager);
        mViewPager.setAnimation(AnimationUtils.loadAnimation(context, R.anim.popup_show));
        // Item clicks are handled by the per-cell listeners set in getView, so the adapter's own
        // onItemClick does nothing.
        mViewPager.setGridViewPagerDataAdapter(new GridViewPagerDataAdapter<String>(list, rowInOnepage, columeInOnepage) {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id,
                                    int oritation) {

            }

            @Override
            public BaseAdapter getGridViewAdapter(List<String> pageContent, int position) {
                // Each page gets its own adapter over that page's slice of the list.
                MyGridViewAdapter adp = new MyGridViewAdapter(
                        context.getApplicationContext(), pageContent);
                return adp;// GridView适配器
            }

        }, convertView);
    }

    /**
     * Anchored at the top with zero offsets; the size set in initView makes it fill the screen.
     */
    public void show() {
        this.showAtLocation(mAnchorView, Gravity.TOP, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // After closing, the activity is told through checkMapFg, which needs the context to be an
        // XHMainActivity.
        if (v.getId() == R.id.fragment_add_close) {
            this.dismiss();
            ((XHMainActivity) context).checkMapFg();
        }
    }


    /**
     * View holder cached in each cell's tag, so findViewById runs only when a new cell is
     * inflated.
     */
    class Holder {
        ImageView btn_gv_item;
        TextView btn_gv_item_text;
        LinearLayout add_event_item;
    }

    /**
     * Adapter for one grid page. Its data is a list of "name$key$icon" strings, and it shares the
     * outer popup's context, handler and dismiss().
     */
    class MyGridViewAdapter extends BaseAdapter {

        private List<String> list = new ArrayList<>();

        private Context mContext;

        List<BusinessStruct> structs = new ArrayList<>();

        /**
         * Builds structs from the whole business map. getView looks colors up in the map directly,
         * not in this list.
         */
        public MyGridViewAdapter(Context context, List<String> list) {
            structs = getData(BusinessManager.getInstance().getBusinessMap());
            mContext = context;
            this.list = list;
        }

        public List<BusinessStruct> getData(Map<String, BusinessStruct> map) {
            List<BusinessStruct> structs = new ArrayList<>();
            for (String key : map.keySet()
                    ) {
                structs.add(map.get(key));
            }
            return structs;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Address text handed to the form; a cell click or its geocoding callback overwrites it.
         * The field is shared by every cell of this page.
         */
        String localMsg = "";

        /**
         * Cells are reused, so every view property set in one branch below must also be set in the
         * others, or a recycled cell keeps its earlier state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            //如果缓存convertView为空，则需要创建View
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.a_gridview_item, null);
                holder.btn_gv_item = (ImageView) convertView.findViewById(R.id.btn_gv_item);
                holder.btn_gv_item_text = (TextView) convertView.findViewById(R.id.btn_gv_item_text);
                holder.add_event_item = (LinearLayout) convertView.findViewById(R.id.add_event_item);
                holder.btn_gv_item.setFocusable(false);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
                // Entries whose text contains the log label use a bundled drawable and a green
                // selector. The color lookup further down can still replace that background.
                if (list.get(position).contains("我的日志")) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.business_log);
                    holder.btn_gv_item.setImageDrawable(drawable);
                    holder.add_event_item.setBackground(BusinessDrawableUtils.creatSelector("#82d166", "#588f46"));
                } else {
                    BitmapFactory factory = new BitmapFactory();
                    // The third "$" field is the icon file name, read from the app icon directory.
                    // The limit -1 keeps trailing empty fields, so index 2 exists even when the
                    // icon is blank.
                    Bitmap bitmap = factory.decodeFile(AppConstant.getIcoDir() + list.get(position).split("\\$", -1)[2]);
                    if (bitmap != null) {
                        int height = bitmap.getHeight();
                        // The scale makes the decoded bitmap as tall as the placeholder drawable
                        // in the layout. For example, a 96 px placeholder and a 192 px bitmap give
                        // sx = 0.5, so the result is 96 px tall. The same factor is used for
                        // width, which keeps the aspect ratio.
                        float sx = (float) holder.btn_gv_item.getDrawable().getIntrinsicHeight() / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(sx, sx); //长和宽放大缩小的比例
                        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        holder.btn_gv_item.setImageBitmap(resizeBmp);
                    } else {
                        holder.btn_gv_item.setImageDrawable(mContext.getResources().getDrawable(R.drawable.test));
                    }

                }
                holder.add_event_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Coordinates are read at tap time, not when the cell is built.
                        double xys_x = MapStatusManager.getInstance().getGpsx();
                        double xys_y = MapStatusManager.getInstance().getGpsy();

                        // A value of 0.0 or -1.0 on either axis counts as no fix. The form then
                        // opens at once with the no-location text, and no request is made.
                        if (xys_x == 0.0 || xys_x == -1.0 || xys_y == 0.0 || xys_y == -1.0) {
                            localMsg = "未获取有效位置";

                            // The second "$" field is the business key; the form is created for it
                            // in add mode.
                            String businessKey = list.get(position).split("\\$")[1];
                            BusinessContentBean bean = new BusinessContentBean();
                            bean.setBnusinessKey(businessKey);

                            FormView.showFormView(context, bean, "add", localMsg);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 800);

                        } else if (NetworkUtils.isConnected()) {
                            // Builds the request body. For example, lon 116.4 and lat 39.9 give
                            // 'lon':116.4,'lat':39.9,'ver':1, which the URL wraps in braces.
                            String postStr = "'lon':" + xys_x +
                                    "," +
                                    "'lat':" + xys_y +
                                    "," +
                                    "'ver':" + 1;

                            String TIANDITU_TOKEN_KEY = MapzoneConfig.getInstance().getString("TIANDITU_TOKEN_KEY");

                            // The token comes from MapzoneConfig. When it is empty, the literal
                            // fallback string is appended instead.
                            String url = "http://api.tianditu.gov.cn/geocoder?" + "postStr={" + postStr + "}&type=geocode&tk=";
                            url += TextUtils.isEmpty(TIANDITU_TOKEN_KEY) ? "YOUR_TIANDITU_TOKEN" : TIANDITU_TOKEN_KEY;

                            // In this branch the form opens only from onActionResponse. onFailure
                            // has an empty body, so when that callback fires no form is shown and
                            // the popup stays open.
                            HttpHelper.getInstance().getLocalMsg(url, new ZenveTroExpandListener() {

                                public void onActionResponse(String response) throws IOException {
                                }

                                @Override
                                public void onActionResponse(String code, String jsonResult) {

                                    // Starts from the fallback text. Only a fully valid response
                                    // below replaces it.
                                    localMsg = "未获取有效位置";
                                    if (code.equals("200")) {

                                        if (!TextUtils.isEmpty(jsonResult)) {

                                            try {
                                            JSONObject resultJson = JSONObject.parseObject(jsonResult);

                                            if (resultJson.containsKey("status")) {

                                                String status = (String) resultJson.get("status");

                                                // The service status must be the string "0"; any
                                                // other value, or a missing key, keeps the fallback
                                                // text.
                                                if (status.equals("0")) {

                                                    if (resultJson.containsKey("result")) {

                                                        JSONObject resultObject = (JSONObject) resultJson.get("result");

                                                        if (resultObject.containsKey("formatted_address")) {

                                                            String formatted_address = (String) resultObject.get("formatted_address");
                                                            // An address is accepted only if it is non-empty and
                                                            // contains none of the texts "html", "java" or the
                                                            // no-network message. An accepted address is also
                                                            // stored in MapStatusManager as the current address.
                                                            if (!TextUtils.isEmpty(formatted_address) && !formatted_address.contains("html") &&
                                                                    !formatted_address.contains("java") &&
                                                                    !formatted_address.contains("没有网络")) {

                                                                localMsg = formatted_address;

                                                                MapStatusManager.getInstance().setCurrentAddressInfo(localMsg);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } else if (!TextUtils.isEmpty(jsonResult)) {

                                        // Each known error text in a non-200 body maps to the same
                                        // fallback that localMsg already holds.
                                        if (jsonResult.contains("非法Key") ||
                                                jsonResult.contains("{请到API控制台重新申请Key")
                                                ) {
                                            localMsg = "未获取有效位置";
                                        }
                                        if (jsonResult.contains("no Route matched with those values")
                                                ) {
                                            localMsg = "未获取有效位置";
                                        }
                                        if (jsonResult.contains("IP不匹配")
                                                ) {
                                            localMsg = "未获取有效位置";
                                        } else if (jsonResult.contains("权限类型错误")
                                                ) {
                                            localMsg = "未获取有效位置";
                                        }
                                    }


                                    // Runs after every response, whether or not an address was
                                    // found, so the form always opens once the callback arrives.
                                    String businessKey = list.get(position).split("\\$")[1];
                                    BusinessContentBean bean = new BusinessContentBean();
                                    bean.setBnusinessKey(businessKey);

                                    FormView.showFormView(context, bean, "add", localMsg);

                                    // The popup closes 800 ms after the form is shown, the same
                                    // delay as the other two branches.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismiss();
                                        }
                                    }, 800);
                                }

                                @Override
                                public void onFailure(String statusCode) {

                                }


                            });

                        } else {
                            // Offline with a valid fix: no request is sent and the form opens with
                            // the fallback text.
                            localMsg = "未获取有效位置";

                            String businessKey = list.get(position).split("\\$")[1];
                            BusinessContentBean bean = new BusinessContentBean();
                            bean.setBnusinessKey(businessKey);

                            FormView.showFormView(context, bean, "add", localMsg);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 800);
                        }

                    }
                });


            //设置控件信息
            holder.btn_gv_item_text.setText(list.get(position).split("\\$")[0]);
            try {
                // The business color is a comma-separated pair that feeds creatSelector with
                // colors[0] and colors[1]. Otherwise, cells other than position 0 get a fixed blue
                // pair. A key missing from the map throws here; the exception is caught and
                // printed, and the background is left unchanged.
                String color = BusinessManager.getInstance().getBusinessMap().get(list.get(position).split("\\$")[1]).getColor();
                if (color != null && !color.equals("") && color.contains(",")) {
                    String[] colors = color.split(",");
                    holder.add_event_item.setBackground(BusinessDrawableUtils.creatSelector(colors[0], colors[1]));
                } else {
                    if (position != 0) {
                        holder.add_event_item.setBackground(BusinessDrawableUtils.creatSelector("#2894FF", "#71C8FF"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }


    /**
     * The body ignores its argument, so calling this method registers no dismiss listener.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
    }

}
