/*
 * A drop-down popup for drilling through administrative divisions. A row of breadcrumb titles
 * shows the chosen path, and a grid shows the children of the node being viewed. Picking a grid
 * item posts a ZQFilterEvent with 1, adds a title, loads that node's children through
 * ZQFilterHelper and zooms the map to its feature. Tapping a title loads that title's children
 * again, removes the deeper titles and posts a ZQFilterEvent with 2. initData fills the titles,
 * either from the root or from a chain of nodes passed in.
 */
package cn.dradavo.mapzone.zq;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 区划查询
 */
public class ZQFilterListPopupWindow extends PopupWindow {
    private View view;

    private LinearLayout query_and_filter_zq_ll;

    private GridView queryFilterZQGridView;

    private ZQGridFilterAdapter gridFilterZQAdapter;

    //默认3列
    private int defaultNumColumns = 3;

    //用户设置的
    private int gridViewNumColumns;

    private Activity activity;

    /**
     * Anchor view used by show().
     */
    private final View parent;

    public ZQFilterListPopupWindow(Context context, View parent) {
        this.parent = parent;
        // The context must be an Activity; locating a feature later also casts it to
        // BaseMainActivity.
        this.activity = (Activity) context;

        // 设置窗口布局
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 点击外边可消失
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);

        view = LayoutInflater.from(context).inflate(R.layout.fragment_query_and_filter_zq, null);
        view.setClickable(true);
        // A tap on the content view that no child handles dismisses the popup.
        view.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // Runs before setContentView because initView looks up the grid and title row inside view.
        initView();

        // 设置View
        setContentView(view);
    }

    /**
     * Call this only after construction, because it needs the grid; values of 3 or fewer still
     * give 3 columns.
     */
    public void setGridViewNumColumns(int numColumn) {
        MZLog.MZStabilityLog("");
        gridViewNumColumns = numColumn;
        queryFilterZQGridView.setNumColumns(getNumColumn());
    }

    public void setPopupWidth(int width) {
        this.setWidth(width);
    }

    public void setPopupHeight(int height) {
        this.setHeight(height);
    }

    /**
     * 每次都要刷新数据
     */
    public void initData(ADBean adBean) {
        // Clears the previous path. With a node, it walks the first-child chain, adding a title
        // for each level, then loads the grid for the last node reached and locates that node on
        // the map.
        query_and_filter_zq_ll.removeAllViews();
        if (adBean == null) {
            // 给默认的View添加布局
            initTitleLayoutContent();
        } else {
            // 有区划信息,就逐级添加到标题中
            while (adBean != null) {
                //添加到上面标题显示
                addTitleTextView(adBean);

                //获取所有子节点数据
                List<Node> children = adBean.getChildren();

                if (children.isEmpty()) {
                    //没有数据时终止
                    break;
                } else {
                    //取第一条继续下一级
                    adBean = (ADBean) children.get(0);
                }
            }

            //刷新适配器
            if (adBean != null) {
                // Replaces the last node's children with the filtered list from ZQFilterHelper.
                refreshAdapter(adBean);
            }

            //定位显示地图,通过当前的元数据信息定位
            LocationGeometry(adBean);
        }
    }

    public void show() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Turns the dimension into pixels and uses it for both the horizontal and vertical offset
        // from the anchor.
        int pxOffset = (int) activity.getResources().getDimension(R.dimen.padding_6);
        showAsDropDown(parent, pxOffset, pxOffset);
    }


    /**
     * 显示在下方
     */
    public void showAsDropDownPopWindow(View v, int width, int height) {
        setWidth(width);
        setHeight(height);

        showAsDropDown(v, 0, 10);
    }

    private void initView() {
        query_and_filter_zq_ll = view.findViewById(R.id.query_and_filter_zq_ll);

        queryFilterZQGridView = view.findViewById(R.id.query_and_filter_zq_gridview);
        queryFilterZQGridView.setNumColumns(getNumColumn());

        gridFilterZQAdapter = new ZQGridFilterAdapter(activity);
        queryFilterZQGridView.setAdapter(gridFilterZQAdapter);

        view.findViewById(R.id.fl_close_query_and_filter_zq_fragment).setOnClickListener(onClickListener);

        queryFilterZQGridView.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are the ADBean nodes that refreshAdapter gave to the adapter.
                ADBean item = (ADBean) parent.getItemAtPosition(position);

                //点击之后,刷新标题和内容
                refershTitleAndContent(item);

                LocationGeometry(item);
            }
        });
    }

    private int getNumColumn() {
        // Example: a setting of 2 gives 3 columns, and a setting of 5 gives 5.
        return gridViewNumColumns <= defaultNumColumns ? defaultNumColumns : gridViewNumColumns;
    }

    /**
     * 通过层级和code请求定义数据记录的位置,定位到视图窗口
     */
    private void LocationGeometry(ADBean adBean) {
        // The layer query runs inside MzCommonTask with a progress message, and resultOperate
        // receives whatever doingOperate returned.
        new MzCommonTask(activity, "定位中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                return ZQFilterHelper.getInstance().getLocationDataRow(adBean);
            }

            @Override
            public boolean resultOperate(Context context, Object resultData) {
                DataRow dataRow = (DataRow) resultData;
                // A null row means the node's level has no layer or no matching feature, so
                // nothing is located.
                if (dataRow == null) {
                    return false;
                }

                ((BaseMainActivity) activity)
                        .locateAndSelFeature(dataRow.getTableName(), dataRow.getValue("PK_UID"));

                return false;
            }

            @Override
            public void resultCancel(Context context) {

            }
        }).execute();
    }

    /**
     * 点击后刷新标题和内容
     */
    private void refershTitleAndContent(ADBean item) {
        //发送区划选择事件
        EventBus.getDefault().post(new ZQFilterEvent(1, item));

        // Appends a title without removing any; deeper titles are only removed when a title is
        // tapped.
        addTitleTextView(item);

        //获取下级的gridview显示
        refreshAdapter(item);
    }


    /**
     * Used when initData gets no node. If there is no root row, the titles and the grid stay
     * empty.
     */
    private void initTitleLayoutContent() {
        MZLog.MZStabilityLog("");
        // 获取顶级区划信息
        ADBean adBean = ZQFilterHelper.getInstance().getRoot();

        if (adBean == null) {
            return;
        }

        refershTitleAndContent(adBean);
    }

    /**
     * 添加标题文本
     */
    private void addTitleTextView(ADBean temp) {
        MZLog.MZStabilityLog("");
        String text = temp.getName();
        // Only the first title has no "  >  " separator.
        if (query_and_filter_zq_ll.getChildCount() == 0) {
            query_and_filter_zq_ll.addView(getTextView(temp, text));
        } else {
            query_and_filter_zq_ll.addView(getTextView(temp, "  >  " + text));
        }
    }

    //根据层级关系删除后面的标题
    private void removeTitleTextView(int ownLevel) {
        MZLog.MZStabilityLog("");
        //从后往前遍历,第一个标题保留
        for (int i = query_and_filter_zq_ll.getChildCount() - 1; i > 0; i--) {
            View child = query_and_filter_zq_ll.getChildAt(i);

            TextView textView = (TextView) child;

            //判断当前的level是否大于给定的level
            ADBean tag = (ADBean) textView.getTag();
            // The tag is the node set in getTextView; titles deeper than the tapped level are
            // removed.
            if (tag.getOwnLevel() > ownLevel) {
                query_and_filter_zq_ll.removeView(textView);
            }
        }
    }

    /**
     * Storing the children on the node keeps its child list the same as what the grid shows.
     */
    private void refreshAdapter(ADBean ownLevelADBean) {
        //获取下级的数据
        ArrayList<Node> childData = ZQFilterHelper.getInstance().getNodeListByCode(ownLevelADBean.getOwnLevel(), ownLevelADBean.getCode());

        //记录当前节点的子节点
        ownLevelADBean.setChildren(childData);

        //刷新下级数据显示
        gridFilterZQAdapter.setData(childData);
    }

    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            int viewId = v.getId();
            if (viewId == R.id.fl_close_query_and_filter_zq_fragment) {
                dismiss();
            }
        }
    };

    private TextView getTextView(ADBean temp, String text) {
        TextView textView = new TextView(activity);
        //给当前的textView附属一个数据
        textView.setTag(temp);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(activity.getResources().getColor(R.color.text_normal));
        textView.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                setActionInfo("删除后面的子节点");

                ADBean tag = (ADBean) textView.getTag();

                //重新刷新下级数据
                refreshAdapter(tag);

                //移除当前viewGroup后面的数据
                removeTitleTextView(tag.getOwnLevel());

                //传递数据此时的层级和code和ADBean等
                EventBus.getDefault().post(new ZQFilterEvent(2, tag));
            }
        });

        return textView;
    }
}
