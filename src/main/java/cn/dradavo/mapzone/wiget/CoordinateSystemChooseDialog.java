/*
 * Shows an AlertDialog for picking a coordinate system. It has a row of tabs, one per ellipsoid
 * from the CoordinateSystemRepository singleton, above a list of the systems under the chosen tab.
 * show inflates the layout and runs initViews, which builds the tabs, highlights the first one
 * after layout and fills the adapter from ellipsoid 0. A tab click recolours the tabs and reloads
 * the adapter, which clears the row selection. Rows are expanded from the ellipsoid's entries,
 * each either a single SRID or a range. The 确定 button hands the selected system to the
 * OnButtonClickListener.
 */
package cn.dradavo.mapzone.wiget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.listen.MzDialogOnClickListener;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemRepository;

/**
 * 选择坐标系统页面
 */
public class CoordinateSystemChooseDialog {

    /**
     * One TextView per ellipsoid, indexed like ellipsoidBeans; each tab's tag holds its index.
     */
    private TextView[] tabs; //标题Tab
    private CoordinateSystemListAdapter adapter;       // 坐标系统列表ListAdapter
    private OnButtonClickListener listener;     // Dialog点击事件回调
    private List<CoordinateSystemRepository.EllipsoidBean> ellipsoidBeans; //地理坐标系集合
    private LinearLayout titleLayout;
    /**
     * Index of the highlighted tab; starts at 0, matching the tab highlighted after the first
     * layout.
     */
    private int lastTabIndex;      //上一个选中的标题序号
    /**
     * Thickness unit in pixels for the divider and underline drawables.
     */
    private int lineSize;     //分割线

    private MzOnClickListener tabClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // The tag was set in initTitleLayout; clicking the already highlighted tab does
            // nothing.
            int tag = (int) v.getTag();
            if (tag != lastTabIndex) {
                // The previous tab loses its underline and turns grey; the clicked one gets an
                // underline sized to its current width.
                tabs[lastTabIndex].setCompoundDrawables(null, null, getVerticalLine(), null);
                tabs[lastTabIndex].setTextColor(getContext().getResources().getColor(R.color.text_color_gray));
                TextView view = (TextView) v;
                view.setCompoundDrawables(null, null, getVerticalLine(), getSelectLine(v.getWidth()));
                view.setTextColor(getContext().getResources().getColor(R.color.text_normal));
                // Reloading also clears the list selection, so a row chosen under another tab is
                // not kept.
                adapter.updataData(getCoordinateSystems(ellipsoidBeans.get(tag)));
                lastTabIndex = tag;
            }
        }
    };

    /**
     * 构造方法
     */
    public CoordinateSystemChooseDialog(Context context) {
        this.context = context;
        // Read once here; the tabs and every list reload index into this list.
        ellipsoidBeans = CoordinateSystemRepository.getInstance().getEllipsoidBeans();
        lineSize = (int) context.getResources().getDimension(R.dimen.bar_line);
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 初始化视图
     */
    public void initViews(View view) {
        // The inflated view must contain both the tab container and the list, and there must be at
        // least one ellipsoid, since index 0 of tabs and ellipsoidBeans is read below.
        this.titleLayout = (LinearLayout) view.findViewById(R.id.coordinate_tab_content);
        initTitleLayout(titleLayout);
        //标题布局渲染完成监听，主要目的是调整第一个标题后划线的长度
        titleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on the first layout pass, when tabs[0] has its real width for the
                // underline, then removes itself so later layouts don't re-highlight the first
                // tab.
                Drawable verticalLine = getVerticalLine();
                tabs[0].setTextColor(getContext().getResources().getColor(R.color.text_normal));
                tabs[0].setCompoundDrawables(null, null, verticalLine, getSelectLine(tabs[0].getWidth()));
                titleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        ListView coordinateList = (ListView) view.findViewById(R.id.coordinate_list);
        adapter = new CoordinateSystemListAdapter(getContext());
        // No row callback is set; the selection is read only when confirming.
        adapter.setOnItemClickListen(null);
        coordinateList.setAdapter(adapter);
        // The adapter doubles as the click listener, so row taps update its selectedPosition.
        coordinateList.setOnItemClickListener(adapter);

        adapter.updataData(getCoordinateSystems(ellipsoidBeans.get(0)));
    }

    /**
     * 初始化标题布局
     */
    public void initTitleLayout(LinearLayout layout) {
        // With a null or empty list no tabs are built and tabs stays null.
        if (ellipsoidBeans != null && ellipsoidBeans.size() > 0) {
            int total = ellipsoidBeans.size();
            tabs = new TextView[total];
            // Zero width with weight 1 shares the row equally between the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            Drawable drawable = getVerticalLine();
            for (int i = 0; i < total; i++) {
                TextView textView = new TextView(getContext());
                // Tab text is the ellipsoid name with 坐标系 and 经纬度 removed.
                textView.setText(ellipsoidBeans.get(i).getName().replace("坐标系", "").replace("经纬度", ""));
                textView.setTag(i);
                textView.setOnClickListener(tabClickListener);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getContext().getResources().getColor(R.color.text_color_gray));
                tabs[i] = textView;
                layout.addView(textView, params);
                // Puts a divider on the right of every tab except the last; the same drawable
                // instance is shared.
                if (i < total - 1) {
                    textView.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

    }

    /**
     * 设置点击事件
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * 显示弹框
     */
    public void show() {
        // Each call inflates a fresh view and adapter through initViews, so a new dialog starts
        // with no row selected.
        View view = createContentView(getContext());
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("选择坐标系")
                .setView(view)
                .setPositiveButton("取消", null)
                .setNegativeButton("确定", new MzDialogOnClickListener(getContext()) {
                    @Override
                    public void onClick_try(DialogInterface dialog, int which) throws Exception {
                        setActionInfo("选择坐标系");
                        // With no listener set, confirming just dismisses; with one, an empty
                        // selection shows a toast and returns before onConfirm and dismiss.
                        if (listener != null) {
                            CoordinateSystem system = adapter.getSelectCoordinateSystem();
                            if (system == null) {
                                Toast.makeText(CoordinateSystemChooseDialog.this.getContext(), "请选择一个坐标系。", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                listener.onConfirm(system);
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create();

        dialog.show();
    }

    /**
     * 创建视图
     */
    private View createContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_coordinate_system_choese_layout, null);
        initViews(contentView);
        return contentView;
    }

    /**
     * 获取竖线
     */
    private Drawable getVerticalLine() {
        //竖线
        ColorDrawable verticalLine = new ColorDrawable(Color.parseColor("#DDDDDD"));
        // setCompoundDrawables draws with the bounds set here rather than an intrinsic size: a
        // strip lineSize wide, from 2 lineSize down to line_height_layer minus 8 lineSize.
        verticalLine.setBounds(0, lineSize * 2, lineSize, (int) getContext().getResources().getDimension(R.dimen.line_height_layer) - (lineSize * 8));
        return verticalLine;

    }

    /**
     * 获取底线
     */
    private Drawable getSelectLine(int width) {
        //底线
        ColorDrawable underLine = new ColorDrawable(Color.parseColor("#0F88EB"));
        // For example, with lineSize 2 and a 200 px wide tab, the underline spans x 2..184 and y
        // 0..6.
        underLine.setBounds(lineSize * 1, 0, width - (lineSize * 8), lineSize * 3);
        return underLine;
    }

    /**
     * 获取坐标系统列表
     */
    private ArrayList<SimpleSridNameInfobean> getCoordinateSystems(CoordinateSystemRepository.EllipsoidBean ellipsoidBean) {
        ArrayList<SimpleSridNameInfobean> result = new ArrayList<>();
        // A bean whose getSingleSrid is -1 stands for a range and is expanded; any other value
        // becomes one row.
        for (CoordinateSystemRepository.SridNameBean srid : ellipsoidBean.getSridNameBeans()) {
            int sridCode = srid.getSingleSrid();
            if (sridCode == -1) {
                List<SimpleSridNameInfobean> sridlist = getSridNameFromSrid(srid);
                if (sridlist != null) {
                    result.addAll(sridlist);
                }
            } else {
                String sridName = srid.getSingleCoordName();
                // The Web Mercator entry gets its code appended, so code n shows as Web墨卡托投影(n).
                if ("Web墨卡托投影".equals(sridName)) {// 处理Web墨卡托投影名称
                    sridName += "(" + sridCode + ")";
                }
                SimpleSridNameInfobean simpleSridNameInfobean = new SimpleSridNameInfobean(sridCode, sridName);
                result.add(simpleSridNameInfobean);
            }
        }
        return result;
    }

    private Context context;

    /**
     * ListAdapter
     */
    private class CoordinateSystemListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Rows of the current tab; null before the first updataData, which getCount treats as
         * empty.
         */
        private List<SimpleSridNameInfobean> data;
        private LayoutInflater inflater;
        private onItemClickListen itemListen;
        /**
         * Index into data of the checked row, or -1 for none.
         */
        private int selectedPosition = -1;
        private int itemHeight;


        public CoordinateSystemListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Casts the context to Activity, so the dialog must be built from one.
            itemHeight = Constance.getItemHeight((Activity) context);
        }

        public void setOnItemClickListen(onItemClickListen itemClickListen) {
            this.itemListen = itemClickListen;

        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        @Override
        public CoordinateSystem getItem(int position) {
            // Builds a new CoordinateSystem from the row's SRID on each call.
            CoordinateSystem cs = CoordinateSystem.create(data.get(position).srid);
            return cs;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and reused through the holder when the
            // list recycles the row.
            if (convertView == null) { // 第一次加载item布局时
                convertView = inflater.inflate(R.layout.coordinate_list_item, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.coordinate_name);
                holder.ivSelected = convertView.findViewById(R.id.coordinate_select);
                convertView.setTag(holder);

                // Inflating against the parent gives list layout params, whose height is then
                // forced to the shared item height.
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                params.height = itemHeight;
                convertView.setLayoutParams(params);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = data.get(position).name;
            holder.tvName.setText(name);
            holder.tvName.setTag(position);
            // Recycled rows must have their visibility reset both ways, or a reused row could keep
            // another row's check mark.
            if (position == selectedPosition) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the checked row again changes nothing.
            if (position != selectedPosition) {
                this.selectedPosition = position;
                if (itemListen != null) {
                    itemListen.onItemClickListen(getItem(position));
                }
                // Redraws the rows so the check mark moves.
                notifyDataSetChanged();
            }
        }

        public CoordinateSystem getSelectCoordinateSystem() {
            return (selectedPosition == -1) ? null : getItem(selectedPosition);
        }

        public void updataData(List<SimpleSridNameInfobean> list) {
            // Positions refer to the old list, so every reload clears the selection.
            selectedPosition = -1;
            this.data = list;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView tvName;
            View ivSelected;
        }
    }

    /**
     * 根据起始SRID，创建一组SridNameInfobean
     */
    private List<SimpleSridNameInfobean> getSridNameFromSrid(CoordinateSystemRepository.SridNameBean sridBean) {
        List<SimpleSridNameInfobean> list = new ArrayList<>();
        // Both bounds are excluded: begin 100 and end 104 give SRIDs 101, 102 and 103, each named
        // by the bean.
        for (int srid = sridBean.sridBegin + 1; srid < sridBean.sridEnd; srid++) {
            list.add(new SimpleSridNameInfobean(srid, sridBean.getName(srid)));
        }
        return list;
    }

    /**
     * listItem点击事件
     */
    public interface onItemClickListen {
        /**
         * Receives the system of the tapped row; this dialog only ever passes null to
         * setOnItemClickListen.
         */
        boolean onItemClickListen(CoordinateSystem cs);
    }

    /**
     * listItem数据
     */
    private class SimpleSridNameInfobean {
        public SimpleSridNameInfobean(int srid, String name) {
            this.srid = srid;
            this.name = name;
        }

        /**
         * SRID code and display text of one list row.
         */
        int srid;
        String name;

    }

    /**
     * 点击回调
     */
    public interface OnButtonClickListener {
        /**
         * Receives the system selected when 确定 is pressed.
         */
        void onConfirm(CoordinateSystem cs);
    }
}
