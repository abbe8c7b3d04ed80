/*
 * Fills a home-page list with business entries: two fixed entries, one for track recording and one
 * for a log, come first, followed by every BusinessStruct from the map passed to the constructor.
 * onBindViewHolder picks each entry's icon, title and background. Only the track entry builds two
 * text views and calls updateTrackInfo, which reads TrackStatusManager and TrackManager to show
 * elapsed time and distance. formatDuring turns elapsed milliseconds into hours:minutes:seconds
 * text. Row taps go to the listener set through setItemClicklistener, provided it is set before
 * the rows are bound.
 */
package com.zallabex.zmnmodule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.activity.XHMainActivity;
import com.zallabex.zmnmodule.bean.BusinessStruct;
import com.zallabex.zmnmodule.bean.BusinessStructEdit;
import com.zallabex.zmnmodule.helper.map_status.TrackStatusManager;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.constant.AppConstant;
import com.zallabex.zmnmodule.utils.more.BusinessDrawableUtils;
import com.zallabex.zmnmodule.utils.net.TrackForRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;

public class HomePageListAdapter extends RecyclerView.Adapter<HomePageListAdapter.HomeViewHolder> {

    private Map<String, BusinessStruct> structMap;
    /**
     * Holds the most recently created view holder.
     */
    private HomeViewHolder holder;
    private final String currentDate;
    private OnRecyclerItemClicklistener<BusinessStruct> itemClicklistener;
    /**
     * Display order: the two fixed entries at indices 0 and 1, then the map's structures.
     */
    List<BusinessStruct> structs = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Context context;
    private String username;

    public HomePageListAdapter(Context context, Map<String, BusinessStruct> structMap) {

        this.context = context;
        username = UserManager.getInstance().getXhUser().getUser_phone_num();
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        this.context = context;
        this.structMap = structMap;
        //手动加入数据
        BusinessStructEdit businessStructEdit = new BusinessStructEdit();
        // onBindViewHolder compares against this name to choose the track branch, and likewise for
        // the log entry below.
        businessStructEdit.setName("我的轨迹");
        businessStructEdit.setKey("我的轨迹");
        structs.add(businessStructEdit);
        BusinessStructEdit businessStructEdit2 = new BusinessStructEdit();
        businessStructEdit2.setName("智能日志");
        businessStructEdit2.setKey("智能日志");
        structs.add(businessStructEdit2);

        // Structures are appended in the map's key iteration order.
        for (String key : structMap.keySet()) {
            structs.add(structMap.get(key));
        }

    }

    public void setItemClicklistener(OnRecyclerItemClicklistener<BusinessStruct> itemClicklistener) {
        this.itemClicklistener = itemClicklistener;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the root gets no RecyclerView layout params;
        // onBindViewHolder sets them.
        View item_list_app = LayoutInflater.from(context).inflate(R.layout.a_item_list_app, null);
        holder = new HomeViewHolder(item_list_app);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        // Forces full width and content height on every bind, since the inflated root has no
        // parent-based params.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(params);
        // Both are hidden on every bind because holders are recycled; only the track branch shows
        // the text list again, through updateTrackInfo.
        holder.image_layout_start_track.setVisibility(View.GONE);
        holder.list_text_view.setVisibility(View.GONE);
        BusinessStruct businessStruct = structs.get(position);
        // The listener is attached at bind time and captures this row's struct and position, so
        // rows bound before a listener is set stay unclickable until they are rebound.
        if (itemClicklistener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClicklistener.onItemClick(businessStruct, position);
                }
            });
        }
        if (businessStruct.getName().equals("我的轨迹")) {

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.business_track_new);
            if (bitmap != null) {
                // The bitmap is scaled so its height matches the icon's layout drawable. For
                // example, a 96 px drawable and a 192 px bitmap give 0.5, halving both sides so
                // the aspect ratio is kept.
                float heightScale = (float) holder.iconHeight / bitmap.getHeight();
                //创建矩阵对象
                Matrix mt = new Matrix();
                //指定缩放大小（长度和宽度）
                mt.postScale(heightScale, heightScale);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt, true);
                holder.iv_icon.setImageBitmap(bitmap2);
            } else {
                holder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.test));
            }
            holder.tv_name.setText(businessStruct.getName());

            holder.image_layout.setBackground(BusinessDrawableUtils.creatNormalDrawable("#00000000"));
            // Builds exactly two text views, the count updateTrackInfo requires before it writes
            // anything.
            holder.getTextViews(2);
            updateTrackInfo(holder);
        } else if (businessStruct.getName().equals("智能日志")) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.xh_xinxi_tab_log_btn);
            if (bitmap != null) {
                // The log icon is drawn at 70% of the icon height: with a 96 px drawable and a 192
                // px bitmap, 0.5 × 0.7 = 0.35 gives about 67 px.
                float heightScale = (float) holder.iconHeight / bitmap.getHeight();
                //创建矩阵对象
                Matrix mt = new Matrix();
                //指定缩放大小（长度和宽度）
                mt.postScale((float) (heightScale * 0.7), (float) (heightScale * 0.7));
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt, true);
                holder.iv_icon.setImageBitmap(bitmap2);

            } else {
                holder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.test));
            }
            holder.tv_name.setText(businessStruct.getName());
            holder.image_layout.setBackground(BusinessDrawableUtils.creatNormalDrawable("#00000000"));
        } else {
            BitmapFactory bitmapFactory = new BitmapFactory();
            // Other entries load their icon from a file named by the structure under the icon
            // directory; a missing or unreadable file decodes to null and falls back to a bundled
            // drawable.
            Bitmap bitmap = bitmapFactory.decodeFile(AppConstant.getIcoDir() + businessStruct.getIcon());
            if (bitmap != null) {
                float heightScale = (float) holder.iconHeight / bitmap.getHeight();
                //创建矩阵对象
                Matrix mt = new Matrix();
                //指定缩放大小（长度和宽度）
                mt.postScale(heightScale, heightScale);
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt, true);
                holder.iv_icon.setImageBitmap(bitmap2);

            } else {
                holder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.test));
            }
            holder.tv_name.setText(businessStruct.getName());
            // The color may hold several comma-separated colors and only the first is used, e.g.
            // "#FF0000,#00FF00" gives "#FF0000"; any value without a comma, even a single color,
            // gets the default blue.
            String s = structs.get(position).getColor();

            if (s != null && !s.equals("") && s.contains(",")) {
                String[] split = s.split(",");
                holder.image_layout.setBackground(BusinessDrawableUtils.creatNormalDrawable(split[0]));
            } else {
                holder.image_layout.setBackground(BusinessDrawableUtils.creatNormalDrawable("#2894FF"));
            }
        }

    }


    /**
     * Writes duration and distance into the two text views built by getTextViews(2); a holder with
     * any other child count is left unchanged.
     */
    public void updateTrackInfo(HomeViewHolder holder) {
        if (holder == null || holder.list_text_view == null) {
            return;
        }
        if (holder.list_text_view.getChildCount() != 2) {
            return;
        }

        holder.list_text_view.setVisibility(View.VISIBLE);
        final TextView group_times = (TextView) holder.list_text_view.getChildAt(0);
        final TextView group_length_e = (TextView) holder.list_text_view.getChildAt(1);
        //轨迹记录中（按时间模式）
        if (TrackStatusManager.getInstance().getCurrent_track_status() == 1 && TrackStatusManager.getInstance().getTrackSettingPattern() == 0) {

            // Elapsed time is now minus the track's creation time, parsed from a yyyyMMddHHmmss
            // string; a track created 90 seconds ago shows 00:01:30.
            Long trackStartTime = TrackForRequest.formatTimeStringToLong(TrackManager.getInstance().trackDataBase.getTrackCreateTime(), "yyyyMMddHHmmss");
            long trackTimes = (System.currentTimeMillis() - trackStartTime);
            group_times.setText("时长:" + formatDuring(trackTimes));

            String trackDistanceStr = TrackManager.getInstance().getTrackDistanceStr();
            group_length_e.setText("里程:" + trackDistanceStr);

            holder.image_layout_start_track_text.setText("结束");
        } else if (TrackStatusManager.getInstance().isCardsPatroling() && TrackStatusManager.getInstance().getTrackSettingPattern() == 1) {
            Long trackStartTime = TrackForRequest.formatTimeStringToLong(TrackManager.getInstance().trackDataBase.getTrackCreateTime(), "yyyyMMddHHmmss");
            long trackTimes = (System.currentTimeMillis() - trackStartTime);
            group_times.setText("时长:" + formatDuring(trackTimes));
            group_length_e.setVisibility(View.VISIBLE);
            group_length_e.setText("里程:" + TrackManager.getInstance().getTrackDistanceStr());
            holder.image_layout_start_track_text.setText("结束");
        } else {
            // Neither recording state holds, so the distance view is hidden and the button reads
            // as start.
            group_times.setText("未开启巡护");
            group_length_e.setText("");
            group_length_e.setVisibility(View.GONE);
            holder.image_layout_start_track_text.setText("开始");
        }

    }

    /**
     * Pads each part to two digits, e.g. 3,725,000 ms gives 1 h, 2 min, 5 s and returns
     * "01:02:05".
     */
    public String formatDuring(long mss) {
        StringBuffer sb = new StringBuffer();
        // Hours are not wrapped at 24: 90,000,000 ms gives "25:00:00", and 100 or more hours print
        // three digits.
        int hours = (int) Math.floor(mss / 1000 / 3600);//小时
        long minutes = mss % (1000 * 60 * 60) / (1000 * 60);//分钟
        long seconds = mss % (1000 * 60) / 1000;//秒
        if (hours < 10) {
            sb.append("0");
        }
        sb.append(hours).append(":");
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }


    @Override
    public int getItemCount() {
        return structs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 gets type 0 and every other position type 1, though onCreateViewHolder
        // inflates the same layout for both.
        if (position == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {


        FrameLayout image_layout;
        ImageView iv_icon;
        TextView tv_name;
        LinearLayout list_text_view;
        LinearLayout image_layout_start_track;
        TextView image_layout_start_track_text;
        TextView iv_icon_nocice_num;
        /**
         * Intrinsic height of the icon drawable declared in the item layout; every bound bitmap is
         * scaled relative to it.
         */
        int iconHeight;


        public HomeViewHolder(View view) {
            super(view);
            image_layout = view.findViewById(R.id.image_layout);
            iv_icon = view.findViewById(R.id.iv_icon);
            // Requires the layout to give iv_icon a drawable, otherwise getDrawable returns null
            // and this line throws.
            iconHeight = iv_icon.getDrawable().getIntrinsicHeight();
            tv_name = view.findViewById(R.id.tv_name);
            list_text_view = view.findViewById(R.id.list_text_view);
            image_layout_start_track = view.findViewById(R.id.image_layout_start_track);
            image_layout_start_track_text = view.findViewById(R.id.image_layout_start_track_text);
            image_layout_start_track.setOnClickListener(listener);
            image_layout_start_track_text.setOnClickListener(listener);
            iv_icon_nocice_num = view.findViewById(R.id.iv_icon_nocice_num);
            // The holder is stored as the root view's tag so it can be recovered from the view.
            view.setTag(this);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getContext() instanceof XHMainActivity) {
                    return;
                }
            }
        };

        /**
         * Replaces the list's children with `size` new single-line, end-ellipsized gray text views
         * and returns them in display order.
         */
        public List<TextView> getTextViews(int size) {
            list_text_view.removeAllViews();
            List<TextView> textViews = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(list_text_view.getContext());
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(list_text_view.getContext().getResources().getColor(R.color.gray));
                textViews.add(textView);
                list_text_view.addView(textView);
            }

            return textViews;

        }

    }

}
