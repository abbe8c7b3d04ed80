/*
 * Shows the stored query history in a list backed by QueryHistoryListViewAdapter. A clear button
 * wipes the history along with the current table's date and click-point keys, then refreshes the
 * list. The table name is kept in the fragment arguments so that a recreated instance can restore
 * it.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryHistoryListViewAdapter;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * 历史匹配查询Fragment
 *
 */
public class QueryHistoryFragment extends MzTryFragment {
	
	private QueryHistoryListViewAdapter queryHistoryListViewAdapter;
	private View parentView;
	private Activity activity;
	//图层
	private String tableName;


	public QueryHistoryFragment(Activity activity,String tableName) {
		this.activity = activity;
		this.tableName=tableName;
		Bundle args = new Bundle();
		// Storing the name in the arguments lets a system-recreated instance, built by the no-arg
		// constructor, recover it in onCreate_try.
		args.putString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME, tableName);
		setArguments(args);
	}

	public QueryHistoryFragment() {
	}
	
	@Override
	public void onCreate_try(Bundle savedInstanceState) {
		super.onCreate_try(savedInstanceState);
		// Only when activity is null, that is after the no-arg constructor, are activity and
		// tableName read back.
		if (activity == null) {
			activity = getActivity();
			tableName = getArguments().getString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME);
		}
	}

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.liebiao_query__history_fg, container,
				false);
		MZLog.MZStabilityLog("QueryHistoryFragment，执行历史查询功能");
		initView();
		return parentView;
	}

	private void initView() {
		// Fragment管理，并显示匹配到的结果
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		// 获取历史查询ListView
	    ListView	listView= (ListView) parentView.findViewById(R.id.query_history_lv);
		
		// 创建查询历史Adapter
		queryHistoryListViewAdapter = new QueryHistoryListViewAdapter(activity, fragmentManager);
		
		// 为ListView设置Adapter
		listView.setAdapter(queryHistoryListViewAdapter);
		
		TextView query_fragment_clear=(TextView) parentView.findViewById(R.id.query_fragment_clear);
		query_fragment_clear.setOnClickListener(new MzOnClickListener() {
			
			@Override
			public void onClick_try(View v) throws Exception {
				
				// The history key is global, while the date and click-point keys belong only to
				// this table; the table's filter-string key is left unchanged.
				MapzoneConfig.getInstance().putString(QueryFilterConditionSelectFragment2.QUERYHISTORY, "");
				//清除日期和地图坐标点
				MapzoneConfig.getInstance().putString(tableName+QueryFilterConditionSelectFragment2.CHAXUNDATE, "");
				MapzoneConfig.getInstance().putString(tableName+QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, "");
				// The adapter is re-initialised after the keys are blanked and the list is
				// redrawn.
				queryHistoryListViewAdapter.initData();
				queryHistoryListViewAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 初始化显示方式
	 */
	private void initDisplay(){
		/**
		 * 系统设定宽度
		 */
		int width = (int) (activity.getResources().getDimension(R.dimen.query_panel_width));
		// Width is the query_panel_width dimension in pixels; height fills the parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		parentView.setLayoutParams(lp);
	}

	/**
	 * 设置从右向左的移动动画
	 */
	public static TranslateAnimation moveToViewLocation() {
		// X moves from +100% of the view's own width to 0, so the view slides in from the right
		// over 300 ms.
		TranslateAnimation moveAnimation =new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,  
                Animation.RELATIVE_TO_SELF, 0,  
                Animation.RELATIVE_TO_SELF, 0,  
                Animation.RELATIVE_TO_SELF, 0); 
		moveAnimation.setDuration(300);
		
		return moveAnimation;
	}
	
	public void close(){
		// Removes the fragment only while it is attached to a fragment manager.
		if(getFragmentManager()!= null){
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
	
}
