/*
 * Shows a breadcrumb bar of the administrative divisions at the map's centre and opens the
 * selection popup when tapped. initData builds the crumbs from ZQFilterHelper's lookup for the
 * current map centre. A click rebuilds a single-path bean chain from the crumbs and passes it to
 * RegionRelationClass to show the popup. While the view exists, the fragment subscribes to
 * ZQFilterEvent so that picks made in the popup are mirrored here: code 1 appends a crumb and code
 * 2 trims the deeper ones.
 */
package cn.dradavo.mapzone.zq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示zq，title 的bar
 *
 */
public class ZQTitleFragment extends MzTryFragment {
    View view = null;
    Activity activity;
    LinearLayout show_filter_zq_title_ll;
    private ImageView show_filter_zq_arrow;

    @Override
    public void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_filter_zq, container, false);
        initView();
        initData();
        // Registered after initView, so show_filter_zq_title_ll exists when events are handled;
        // paired with the unregister in onDestroyView_try.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView() {
        show_filter_zq_title_ll = view.findViewById(R.id.show_filter_zq_title_ll);
        // The crumb row, the surrounding layout and the icon all open the same popup.
        show_filter_zq_title_ll.setOnClickListener(OnClickListener);
        view.findViewById(R.id.show_filter_zq_ll).setOnClickListener(OnClickListener);
        view.findViewById(R.id.show_filter_zq_img).setOnClickListener(OnClickListener);
        show_filter_zq_arrow = view.findViewById(R.id.show_filter_zq_arrow);
    }

    public void initData() {
        MZLog.MZStabilityLog("");
        show_filter_zq_title_ll.removeAllViews();
        // Requires the host activity to be a BaseMainActivity.
        MapControl mapControl = ((BaseMainActivity) activity).getMapControl();
        ADBean adBean = ZQFilterHelper.getInstance().getZQInfoByCenterPoint(mapControl);
        if (adBean == null){
            // Placeholder crumb with a null tag; getZQTitleBean and addEventTitleTextView treat a
            // lone null-tagged crumb as an empty bar.
            show_filter_zq_title_ll.addView(getTextView(null, "无政区信息"));
            return;
        }
        // Follows each bean's first child to the end of the chain, one crumb per level.
        while (adBean != null){
            addTitleTextView(adBean);
            List<Node> children = adBean.getChildren();
            if (children.isEmpty()){
                break;
            }
            adBean = (ADBean) children.get(0);
        }
    }

    MzOnClickListener OnClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            ADBean zqTitleBean = getZQTitleBean();
            RegionRelationClass regionRelationClass = RegionRelationClass.getInstance(activity);
            regionRelationClass.showZQFilterRecyclerPopup(zqTitleBean);
            // The arrow points up while the popup is open; updateArrow turns it back down.
            show_filter_zq_arrow.setImageResource(R.drawable.ic_arrow_up);

        }
    };
    public void updateArrow(){
        show_filter_zq_arrow.setImageResource(R.drawable.ic_arrow_down);
    }

    private ADBean getZQTitleBean() {
        MZLog.MZStabilityLog("");
        ADBean adBeanCurrent = null;
        // Returns null when there are no crumbs or only the placeholder, so the popup starts from
        // the helper's root.
        if (show_filter_zq_title_ll == null || show_filter_zq_title_ll.getChildCount() == 0) {
            return adBeanCurrent;
        }
        int childCount = show_filter_zq_title_ll.getChildCount();
        if (childCount == 1){
            Object tag = show_filter_zq_title_ll.getChildAt(0).getTag();
            if (((ADBean) tag) == null){
                return adBeanCurrent;
            }
        }


        // Rebuilds the chain bottom-up by changing the crumbs' own beans: with crumbs [P, C, D],
        // D's children are cleared, C's become just D, P's become just C, and P is returned.
        for (int i = childCount - 1; i >= 0; i--) {
            ADBean adBeanTemp = (ADBean) show_filter_zq_title_ll.getChildAt(i).getTag();
            adBeanTemp.getChildren().clear();
            if (adBeanCurrent != null) {
                adBeanTemp.addChild(adBeanCurrent);
            }
            adBeanCurrent = adBeanTemp;
        }
        return adBeanCurrent;
    }


    /**
     * Delivered on the main thread because the handler edits views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZQFilterEvent zqFilterEvent) {
        ADBean adBean = zqFilterEvent.getAdBean();
        int eventCode = zqFilterEvent.getEventCode();
        switch (eventCode) {
            case 1:
                addEventTitleTextView(adBean);
                break;
            case 2:
                removeTitleTextView(adBean);
                break;
            default:
                break;
        }

    }

    private void addEventTitleTextView(ADBean adBean) {
        if (adBean == null){
            return;
        }
        int childCountFirst = show_filter_zq_title_ll.getChildCount();
        // A lone placeholder crumb is removed before the real one is added.
        if (childCountFirst == 1){
            Object OBJ = show_filter_zq_title_ll.getChildAt(0).getTag();
            if (((ADBean) OBJ) == null){
                show_filter_zq_title_ll.removeAllViews();
                childCountFirst = 0;
            }
        }

        int currentCode = adBean.getOwnLevel();
        // When crumbs are already shown, a top-level bean is ignored and the existing first crumb
        // stays.
        if (childCountFirst >= 1 && adBean.getOwnLevel() == ZQFilterHelper.getInstance().getTopLevel()) {
            return;
        }
        int childCount = show_filter_zq_title_ll.getChildCount();
        // Scans back from the last crumb and never touches index 0. Deeper crumbs are removed; a
        // crumb at the same level with a different code is removed and ends the scan. E.g. with
        // crumbs [P, C1, D] and an event for C2 at C1's level, D and then C1 go, giving [P, C2]
        // after the append.
        for (int i = childCount - 1; i > 0; i--) {
            TextView childAt = (TextView) show_filter_zq_title_ll.getChildAt(i);
            ADBean tag = (ADBean) childAt.getTag();
            if(i == 0){
                break;
            }
            int ownLevel = tag.getOwnLevel();
            if (ownLevel == currentCode){
                if (tag.getCode() != adBean.getCode()){
                    show_filter_zq_title_ll.removeView(childAt);
                    break;
                }
            }else if (ownLevel > currentCode){
                show_filter_zq_title_ll.removeView(childAt);
            }
        }
        addTitleTextView(adBean);
    }


    private void addTitleTextView(ADBean adBean) {
        int childCount = show_filter_zq_title_ll.getChildCount();
        // The first crumb has no separator; every later one is prefixed with "  >  ".
        if (childCount == 0) {
            show_filter_zq_title_ll.addView(getTextView(adBean, adBean.getName()));
        } else {
            show_filter_zq_title_ll.addView(getTextView(adBean, "  >  " + adBean.getName()));
        }
    }


    private void removeTitleTextView(ADBean adBean) {
        int currentAdminCode = adBean.getOwnLevel();
        int childCount = show_filter_zq_title_ll.getChildCount();
        // The backward scan keeps index 0 and removes every crumb deeper than the bean's level,
        // matching the popup's own trim.
        for (int i = childCount - 1; i > 0; i--) {
            if(i == 0){
                break;
            }
            TextView childAt = (TextView) show_filter_zq_title_ll.getChildAt(i);
            int ownLevel = ((ADBean) childAt.getTag()).getOwnLevel();

            if (ownLevel > currentAdminCode) {
                show_filter_zq_title_ll.removeView(childAt);
            }
        }
    }


    /**
     * Unlike the popup's crumbs, these have no click listener, so a tap falls through to the row's
     * listener.
     */
    private TextView getTextView(ADBean _adBean, String text) {
        TextView textView = new TextView(activity);
        textView.setTag(_adBean);
        textView.setText(text);
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(activity.getResources().getColor(R.color.text_normal));

        return textView;
    }

    @Override
    public void onDestroyView_try() throws Exception {
        super.onDestroyView_try();
        EventBus.getDefault().unregister(this);

    }
}
