/*
 * Shows the query settings menu panel, and when its first entry is tapped it puts the query-form
 * settings fragment into the query content area and tells QueryFragment that view type 6 is now
 * current. The activity given to the constructor is kept. When the no-argument constructor is
 * used, onCreate_try falls back to the host activity. Helpers give a fixed panel width, a slide-in
 * animation and self-removal.
 */
package cn.dradavo.mapzone.fragment.query;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;

//设置-查询设置
public class QuerySettingFragment extends MzTryFragment {

    private View parentView;
    private Activity activity;

    public QuerySettingFragment() {
    }

    public QuerySettingFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate_try(@Nullable Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        // The no-argument constructor leaves activity null, so it is filled from the host here
        // before the click handler passes it on.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView_try(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        parentView = inflater.inflate(R.layout.liebiao_query__setting_fg, container, false);
        initView();
        return parentView;
    }

    private void initView() {
        LinearLayout query_settings_1ll = parentView.findViewById(R.id.query_settings_1);
        LinearLayout query_settings_2ll = parentView.findViewById(R.id.query_settings_2);
        LinearLayout query_settings_3ll = parentView.findViewById(R.id.query_settings_3);

        query_settings_1ll.setOnClickListener(onClickListener);
        query_settings_2ll.setOnClickListener(onClickListener);
        query_settings_3ll.setOnClickListener(onClickListener);
    }

    MzOnClickListener onClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            // Swaps out whatever is in query_fragment_content_fl. Committing with state loss
            // allowed keeps a late click from throwing after state is saved. The static
            // currentType and the listener both get 6, so QueryFragment knows which subpage is
            // showing.
            if (v.getId() == R.id.query_settings_1) {//查询设置
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                QuerySettingQFormFragment querySettingQFormFragment = new QuerySettingQFormFragment(activity);
                transaction.replace(R.id.query_fragment_content_fl, querySettingQFormFragment).commitAllowingStateLoss();
                QueryFragment.currentType = 6;
                QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(6, "");
            } else if (v.getId() == R.id.query_settings_2) {//查询字段过滤

            } else if (v.getId() == R.id.query_settings_3) {//查询条件分组

            }
        }
    };

    private void initDisplay() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) activity.getResources().getDimension(
                        R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);// 宽，高
        parentView.setLayoutParams(lp);
    }

    /**
     * Slides in from the right: X starts one view width away (1.0 relative to self) and ends at 0,
     * Y stays at 0, over 300 ms.
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * Removal is skipped when the fragment has no fragment manager, for example when it is not
     * attached.
     */
    public void close() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
