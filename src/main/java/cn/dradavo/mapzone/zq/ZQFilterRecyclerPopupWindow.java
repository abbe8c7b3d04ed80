/*
 * Shows a drop-down popup for picking an administrative division: a breadcrumb row of the chosen
 * levels above a wrapping grid of the current level's child divisions. initData, or
 * initTitleLayoutContent when no bean is given, fills the breadcrumb by following each bean's
 * first child, and refreshAdapter loads the deepest bean's children from ZQFilterHelper into
 * ZQRecycleViewAdapter. Tapping a grid item appends it as a crumb and loads its children. Tapping
 * a crumb reloads that crumb's children and drops the deeper crumbs. Each such pick posts a
 * ZQFilterEvent (code 1 going down, code 2 going back up) and asks RegionRelationClass to locate
 * the chosen geometry.
 */
package cn.dradavo.mapzone.zq;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 政区选择 POPUPWindow
 */
public class ZQFilterRecyclerPopupWindow extends PopupWindow {
    /**
     * Anchor view that show() drops the popup from.
     */
    private final View parent;
    private final Context context;
    private Activity activity;
    private RecyclerView queryFilterZQRecyclerView;
    private ZQRecycleViewAdapter recycleViewAdapter;
    private int defaultNumColumns = 3;
    private int gridViewNumColumns;
    private LinearLayout query_and_filter_zq_ll;

    public ZQFilterRecyclerPopupWindow(Context context, View parent) {
        this.parent = parent;
        this.context = context;
        // The cast requires the passed Context to be an Activity; any other Context throws
        // ClassCastException here.
        this.activity = (Activity) context;
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with setOutsideTouchable lets touches outside the window
        // dismiss it.
        this.setBackgroundDrawable(new ColorDrawable());
        //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_query_and_filter_zq, null);
        rootView.setClickable(true);
        initView(rootView);
        this.setContentView(rootView);

        // Dismisses the popup when a drag leaves the content sideways or below it; returning false
        // in every case still lets the touch reach the content.
        this.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                final int y = (int) event.getY();
                int top = v.getTop();
                int bottom = v.getBottom();
                int left = v.getLeft();
                int right = v.getRight();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    // Event coordinates are relative to v, so adding v's left and top puts them in
                    // the frame of left, right and bottom; e.g. with left 0, right 1080 and bottom
                    // 600, a move at y 650 gives viewY 650 > 600 and dismisses. Movement above the
                    // top is not tested.
                    int viewX = x + left;
                    int viewY = y + top;
                    String eventInfo = "event x : " + viewX + " eventY: " + viewY + " view: "
                            + "top:" + top + " bottom: " + bottom + " left:" + left + " right: " + right;
                    if ((viewX < left || viewX > right || viewY > bottom)) {
                        disimssPop();
                        return false;
                    }
                }
                return false;
            }
        });

    }

    /**
     * 隐藏弹出框
     */
    public void disimssPop() {
        // Checking isShowing first means a call on a hidden popup does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 设置popwindow的宽度
     */
    public void setPopupWidth(int width) {
        this.setWidth(width);
    }

    /**
     * 设置popwindow的高度
     *
     */
    public void setPopupHeight(int h) {
        this.setHeight(h);
    }

    /**
     * 传入数据
     *
     * @param adBean 政区信息
     */
    public void initData(ADBean adBean) {
        // With no starting bean it falls back to the helper's root, which also posts a code 1
        // event.
        if (adBean == null) {
            initTitleLayoutContent();
            return;
        }
        // Walks the first-child chain, e.g. a province whose first child is a city with an empty
        // child list gives the crumbs "Province  >  City" and stops at the city.
        while (adBean != null) {
            addTitleTextView(adBean);
            List<Node> children = adBean.getChildren();
            if (children.isEmpty()) {
                break;
            }
            adBean = (ADBean) children.get(0);
        }
        // The grid then shows the children of the deepest bean reached.
        if (adBean!=null){
            refreshAdapter(adBean);
        }


    }


    public void show() {
        //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Offsets the popup right and down from the anchor by the padding_6 dimension.
        final int padding = (int) activity.getResources().getDimension(R.dimen.padding_6);
        this.showAsDropDown(parent, padding, padding);
    }

    public void showAsDropDownPopWindow(View view, int width, int height) {
        setWidth(width);
        setHeight(height);
        // Drops 10 pixels below the anchor, with no horizontal offset.
        this.showAsDropDown(view, 0, 10);
    }


    private void initView(View rootView) {
        query_and_filter_zq_ll = rootView.findViewById(R.id.query_and_filter_zq_ll);
        queryFilterZQRecyclerView = rootView.findViewById(R.id.query_and_filter_zq_gridview);
        // Flexbox rows that wrap let cells of different widths flow like a grid.
        FlexboxLayoutManager layoutManager = getLayoutManager();
        queryFilterZQRecyclerView.setLayoutManager(layoutManager);
        recycleViewAdapter = new ZQRecycleViewAdapter(activity);
        queryFilterZQRecyclerView.setAdapter(recycleViewAdapter);
        rootView.findViewById(R.id.fl_close_query_and_filter_zq_fragment).setOnClickListener(onClickListener);
        recycleViewAdapter.setOnItemClickLitener(new ZQRecycleViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tag is the Node the adapter bound to this cell; the cast assumes every node
                // in the list is an ADBean.
                ADBean adBean = (ADBean) view.getTag();
                refershTitleAndContent(adBean);
                RegionRelationClass.getInstance(context).locationGeometry(adBean);
            }
        });

    }

    private FlexboxLayoutManager getLayoutManager() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        return layoutManager;
    }

    private int getNumColumn() {
        return gridViewNumColumns <= defaultNumColumns ? defaultNumColumns : gridViewNumColumns;

    }


    /**
     * Only the close button uses this listener, and it dismisses without checking isShowing.
     */
    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            switch (v.getId()) {
                case R.id.fl_close_query_and_filter_zq_fragment: {
                    dismiss();
                }
                break;
                default:
                    break;
            }
        }
    };


    private void refershTitleAndContent(ADBean adBean) {
        // Posted before the crumb is added here; the title bar fragment handles code 1 by
        // appending the same bean to its own crumbs.
        EventBus.getDefault().post(new ZQFilterEvent(1, adBean));
        addTitleTextView(adBean);
        refreshAdapter(adBean);
    }

    private void initTitleLayoutContent() {
        MZLog.MZStabilityLog("");
        ZQFilterHelper helper = ZQFilterHelper.getInstance();
        ADBean adBean = helper.getRoot();
        // Without a root, the crumb row and the grid stay empty.
        if (adBean == null) {
            return;
        }
        refershTitleAndContent(adBean);
    }

    private void addTitleTextView(ADBean adBean) {
        int childCount = query_and_filter_zq_ll.getChildCount();
        // Only the first crumb is shown without the "  >  " separator.
        if (childCount == 0) {
            query_and_filter_zq_ll.addView(getTextView(adBean, adBean.getName()));
        } else {
            query_and_filter_zq_ll.addView(getTextView(adBean, "  >  " + adBean.getName()));
        }
    }

    private void removeTitleTextView(int level) {
        MZLog.MZStabilityLog("");
        int childCount = query_and_filter_zq_ll.getChildCount();
        // Walks backwards so removals don't shift the indexes still to visit; index 0, the top
        // crumb, is never removed.
        for (int i = childCount - 1; i > 0; i--) {
            TextView childAt = (TextView) query_and_filter_zq_ll.getChildAt(i);
            int ownLevel = ((ADBean) childAt.getTag()).getOwnLevel();
            // Only crumbs deeper than level go, e.g. level 2 keeps the crumbs at levels 1 and 2.
            if (ownLevel > level) {
                query_and_filter_zq_ll.removeView(childAt);
            }
        }
    }

    private void refreshAdapter(ADBean adBean) {
        ZQFilterHelper helper = ZQFilterHelper.getInstance();
        // Children are looked up by the bean's own level and its code.
        ArrayList<Node> nextCodeList = helper.getNodeListByCode(adBean.getOwnLevel(), adBean.getCode());
        // Stored as the bean's children, so the bean chain and the grid share this same list.
        adBean.setChildren(nextCodeList);
        recycleViewAdapter.setData(nextCodeList);
    }

    private TextView getTextView(ADBean _adBean, String text) {
        TextView textView = new TextView(activity);
        // The tag carries the bean so the click handler can read it back.
        textView.setTag(_adBean);
        textView.setText(text);
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(activity.getResources().getColor(R.color.text_normal));
        textView.setBackgroundResource(R.drawable.zq_grid_item_img_bg);
        textView.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                // Order: reload the grid, trim the deeper crumbs, then post code 2 so the title
                // bar trims the same levels.
                ADBean adBean = ((ADBean) textView.getTag());
                refreshAdapter(adBean);
                removeTitleTextView(adBean.getOwnLevel());
                EventBus.getDefault().post(new ZQFilterEvent(2, adBean));
                RegionRelationClass.getInstance(context).locationGeometry(adBean);
            }
        });

        return textView;
    }


}
