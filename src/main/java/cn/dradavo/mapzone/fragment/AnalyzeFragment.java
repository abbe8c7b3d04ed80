/*
 * Hosts the overlay-analysis panel: it inflates the panel layout, registers itself on the
 * application's stack and fills its content container with an AnalyzeContentFragment through its
 * child fragment manager. It publishes a listener in the static statisticsFragmentListen field so
 * child pages can change the title text. It clears that field when its view is destroyed, but only
 * if the field still holds its own listener. The cancel control either swaps the content back to a
 * fresh AnalyzeContentFragment or removes this fragment, depending on the class of the stack's
 * first element.
 */
package cn.dradavo.mapzone.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.StatisticsFragmentListen;

import java.util.Stack;

public class AnalyzeFragment extends Fragment implements View.OnClickListener {
    private TextView analyze_fragment_title;
    private Activity activity;
    /**
     * 为0时进入页面播放平移动画
     */
    private int enterType = 1;
    private View parentView;
    private int statisticsType;
    /**
     * Static so that child pages can reach whichever panel is current; ownListen records the
     * listener this instance installed.
     */
    public static StatisticsFragmentListen statisticsFragmentListen;
    private StatisticsFragmentListen ownListen;

    public static AnalyzeFragment createInstance() {
        AnalyzeFragment fragment = new AnalyzeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because initData and onClick pass it to each new AnalyzeContentFragment.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_analyze__fg, container, false);
        if (enterType == 0) {
            parentView.setAnimation(moveToViewLocation());
        }
        // Paired with removeStack in onDestroy; onClick reads this stack to decide what cancel
        // does.
        MapzoneApplication.getInstance().addStack(this);
        // initView runs before initData so the static listener exists before the content page is
        // added.
        initView();
        initData();
        return parentView;
    }

    private void initView() {
        View analyze_fragment_cancel = parentView.findViewById(R.id.analyze_fragment_cancel);
        analyze_fragment_title = (TextView) parentView.findViewById(R.id.analyze_fragment_title);
        analyze_fragment_cancel.setOnClickListener(this);
        // Type 1 sets the fixed history title and ignores the title argument; any other type shows
        // the given title.
        ownListen = statisticsFragmentListen = new StatisticsFragmentListen() {
            @Override
            public void setStatisticsFragmentCurrentType(int currentType, String title) {
                // 1 表示当前显示历史分析条件页面
                if (currentType == 1) {
                    analyze_fragment_title.setText("历史分析条件");
                } else {
                    analyze_fragment_title.setText(title);
                }
            }
        };
    }


    private void initData() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        AnalyzeContentFragment analyzeContentFragment = new AnalyzeContentFragment(activity);
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost that it may not survive a state restore.
        transaction.replace(R.id.analyze_fragment_content_fl, analyzeContentFragment).commitAllowingStateLoss();
    }

    public static TranslateAnimation moveToViewLocation() {
        // Starts offset one full view width to the right and ends at the view's own place, with no
        // vertical movement, over 300 ms, so the panel slides in from the right edge.
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.analyze_fragment_cancel) {
            Stack<Object> stack = MapzoneApplication.getInstance().getStack();
            // Index 0 of the application stack decides the action: from the filter page or the
            // history page, cancel returns to a new AnalyzeContentFragment; otherwise the whole
            // panel is removed.
            if (stack.get(0).getClass().equals(AnalyzeFilterContentFragment.class)) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                AnalyzeContentFragment analyzeContentFragment = new AnalyzeContentFragment(activity);
                transaction.replace(R.id.analyze_fragment_content_fl, analyzeContentFragment).commitAllowingStateLoss();
            } else if (stack.get(0).getClass().equals(AnalyzeHistoryFragment.class)) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                AnalyzeContentFragment analyzeContentFragment = new AnalyzeContentFragment(activity);
                transaction.replace(R.id.analyze_fragment_content_fl, analyzeContentFragment).commitAllowingStateLoss();
                // Only the history branch restores the title, because the history page had set it
                // to its own text through the listener.
                analyze_fragment_title.setText("叠加分析");
            } else {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 设置窗口的透明度
     */
    public void setBackgroundAlpha(float f) {
        // The attributes object is edited in place and takes effect only once passed back to
        // setAttributes; for example f = 0.5 makes the window half transparent while
        // FLAG_DIM_BEHIND dims what lies behind it.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//everything behind this window will be dimmed.
        activity.getWindow().setAttributes(layoutParams);
    }

    public void close() {
        // getFragmentManager returns null once the fragment is detached, so a late close does
        // nothing.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // A newer AnalyzeFragment may already have replaced the static listener; comparing with
        // ownListen leaves that newer one in place.
        if (statisticsFragmentListen == ownListen) {
            statisticsFragmentListen = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy();
    }
}
