/*
 * Shows a panel chosen by a numeric id. The query id first points the query history at the data
 * set that is open now, then builds an advanced query fragment. The result id turns a QueryFilter
 * into a result fragment, and the project-manager id goes to showProjectManager. Back presses go
 * through onKeyBack: the current fragment can keep the event through beforeCloseListen, and
 * otherwise the code moves to the previous fragment or closes the right-hand panel. Showing, going
 * back and closing all share currentFragment and rightLayout.
 */
package cn.dradavo.mapzone.command;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.CurrentProjectFragment;
import cn.dradavo.mapzone.query.AdvancedQueryFragment;
import cn.dradavo.mapzone.query.QueryHistory;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.fragment.BaseFragment;
import com.draderio.mapzone.utils.Utils;
import com.draderio.mapzone.widget.query.QueryResultFragment;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;

public class FragmentManager {
	public static final int FRAGMENT_ID_QUERY = 1;
	public static final int FRAGMENT_ID_QUERY_RESULT = 2;
	public static final int FRAGMENT_ID_PROJECT_MANAGER = 3;
	public static final int FRAGMENT_ID_USER = 4;
	public static final int FRAGMENT_ID_DICTIONARY_MANAGER = 5;

	// activity
	private FragmentActivity activity;

	// 正在展示的fragment
	private BaseFragment currentFragment;
	// 右侧fragment布局
	private View rightLayout;

	// title
	private TextView tvTitle;

	// 点击监听
	private MzOnClickListener viewListen = new MzOnClickListener() {
		@Override
		public void onClick_try(View v) throws Exception {
			v.getId();
		}
	};

	public FragmentManager(FragmentActivity activity) {
		this.activity = activity;
		// 获取当前屏幕方向
		Utils.getAppScreenOrientation();
	}

	private void close() {
		closeFragment();
	}

	private void init(View view) {

	}

	/**
	 * Ids that have no case, such as FRAGMENT_ID_USER and FRAGMENT_ID_DICTIONARY_MANAGER, pass
	 * through the switch and do nothing.
	 */
	public void showFragmentById(int fragmentId, Object data) {
		switch (fragmentId) {
			case FRAGMENT_ID_QUERY:
				initHistory();
				showFragment(new AdvancedQueryFragment());
				break;
			case FRAGMENT_ID_QUERY_RESULT:
				// Result data that is null or is not a QueryFilter is ignored, and nothing is
				// shown.
				if (data != null)
				{
					if (data instanceof AdvancedQueryFragment.QueryFilter) {
						AdvancedQueryFragment.QueryFilter queryFilter = (AdvancedQueryFragment.QueryFilter) data;
						QueryResultFragment queryResultFragment = QueryResultFragment.getInstance(queryFilter.tableName, queryFilter.filter);
						showFragment(queryResultFragment);
					}
				}
				break;
			case FRAGMENT_ID_PROJECT_MANAGER:
				showProjectManager();
				break;
		}
	}


	private MzTryFragment getShowFragment(String className){
		// Returns null when no data set is open, because isOpenData treats an empty data name as
		// no data.
		return isOpenData() ? CurrentProjectFragment.createFragment(className, MapzoneApplication.getInstance().getGeoMap()) : null;
	}

	private boolean isOpenData() {
		return !TextUtils.isEmpty(DataManager.getInstance().getDataName());
	}

	private void showFragment(BaseFragment fragment) {
	}

	private void initHistory() {
		String dataName = DataManager.getInstance().getDataName();
		QueryHistory queryHistory = QueryHistory.getInstance(activity.getApplicationContext());
		queryHistory.setDataName(dataName);
	}

	private void showProjectManager() {

	}

	/*
	 * 处理back事件，如果fragment发现后需要自行处理，则返回true ，若是返回false 则系统fragment去处理
	 */
	public boolean onKeyBack() {
		// Returning false passes the back key on to the system when no fragment is showing.
		if (currentFragment != null) {
			goBackFragment();
			return true;
		}
		return false;
	}

	private void goBackFragment() {
		// A true result from beforeCloseListen means the fragment kept the back event, so nothing
		// is closed or switched.
		if (currentFragment.beforeCloseListen()) {
			return;
		}

		BaseFragment lastFragment = getLastFragment();
		if (lastFragment != null) {
			lastFragment.setData(getLastData());
			showFragment(lastFragment);
		} else {
			closeFragment();
		}
	}

	private void closeFragment() {
		if (rightLayout != null) {
			activity.getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
			rightLayout.setVisibility(View.GONE);
			currentFragment = null;
		}
	}

	public Object getLastData() {
		return null;
	}

	public BaseFragment getLastFragment() {
		return null;
	}
}
