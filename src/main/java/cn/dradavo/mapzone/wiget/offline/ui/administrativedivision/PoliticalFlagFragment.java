/*
 * Shows the name path of the division passed to setLastpolitical, which must be called before the
 * view is created. In portrait it also shows a tappable bar that replaces itself with a
 * PoliticalDivisionFragment using initState 1, reopening the cached tree at its last position.
 * Stopping this fragment clears DownloadOfflineView.isInTheLocation.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineView;

import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.calvira.dradavo.listen.MzOnClickListener;

public class PoliticalFlagFragment extends MzTryFragment {

	private TextView administrative_division_tv;
	/**
	 * Stays empty when no node was set, so the text view shows an empty string.
	 */
	private String name = "";
	private LinearLayout administrative_division_ll;
	private View contentView;
	private ADBean node;
	private Configuration mConfiguration;
	private int ori;

	@Override
	public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_political_flag, null);
		mConfiguration = getActivity().getResources().getConfiguration();
		ori = mConfiguration.orientation;

		// initData must run before initView, which writes name into the text view.
		initData();
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {

		administrative_division_tv = (TextView) view.findViewById(R.id.administrative_division_tv);
		administrative_division_tv.setText(name);
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			view.findViewById(R.id.ll_administrative_division_Iv).setVisibility(View.VISIBLE);
			administrative_division_ll = (LinearLayout) view.findViewById(R.id.administrative_division_ll);
			administrative_division_ll.setOnClickListener(new MzOnClickListener() {
				@Override
				public void onClick_try(View v) throws Exception {
					PoliticalDivisionFragment politicalDivisionFragment = new PoliticalDivisionFragment();
					politicalDivisionFragment.setInitState(1);
					getActivity().findViewById(R.id.ll_show_popup_window_download_offline).setVisibility(View.VISIBLE);
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.fl_show_popup_window_download_offline, politicalDivisionFragment)
							.commitAllowingStateLoss();
				}
			});

			// Enlarged sizes: a 40 dp tall bar and a 50 by 40 dp icon area, scaled by display
			// density, so density 2.0 gives an 80 px bar.
			if (DownloadOfflineView.downloadViewLargeProportion) {
				View flagView = view.findViewById(R.id.administrative_division_ll);
				View ivView = view.findViewById(R.id.ll_administrative_division_Iv);

				flagView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * getActivity().getResources().getDisplayMetrics().density)));

				ivView.setLayoutParams(new LinearLayout.LayoutParams((int)(50*getActivity().getResources().getDisplayMetrics().density), (int)(40*getActivity().getResources().getDisplayMetrics().density)));
			}
		}
	}

	private void initData() {
		if (node != null) {
			int version = AppSettingsConfig.getInstance().getOffline_get_district_data_version();
			// Version 1 builds the text from the node's level; every other version walks up the
			// parents.
			if(version==1) {
				name = getZQInfo();
			}else {
				name = getZQInfo2();
			}
		}
	}

	/**
	 * Level 4 gives parent and node names, level 5 adds the grandparent and level 6 the
	 * great-grandparent, joined by full-width commas; any other level gives an empty string. Each
	 * level assumes that many ancestors exist; for example, a level 5 node C with parent B and
	 * grandparent A gives "A，B，C".
	 */
	private String getZQInfo() {
		String zqInfo = "";
		if (node.getLevel() == 5) {
			String xianji = node.getName();
			String shiji = node.getParent().getName();
			String shengji = node.getParent().getParent().getName();
			zqInfo = shengji + "，" + shiji + "，" + xianji;
		} else if (node.getLevel() == 6) {
			String xianji = node.getName();
			String shiji = node.getParent().getName();
			String shengji = node.getParent().getParent().getName();
			String state = node.getParent().getParent().getParent().getName();
			zqInfo = state + "，" + shengji + "，" + shiji + "，" + xianji;
		} else if (node.getLevel() == 4) {
			String shiji = node.getName();
			String shengji = node.getParent().getName();
			zqInfo = shengji + "，" + shiji;
		}
		return zqInfo;
	}

	@Override
	public void onStop_try() throws Exception {
		super.onStop_try();
		DownloadOfflineView.isInTheLocation = false;
	}

	public void setLastpolitical(ADBean node) {
		this.node = node;
	}

	/**
	 * Climbs at most two parents, stopping at the root, and joins names with ASCII commas. For
	 * example, N under P under root R gives "R,P,N", N directly under R gives "R,N", and deeper
	 * nodes show only their last three names.
	 */
	public String getZQInfo2() {
		ADBean curt = node;
		String info = curt.getName();
		if (!curt.isRoot()) {
			curt = (ADBean) curt.getParent();

			info = curt.getName() + "," + info;
			if (!curt.isRoot()) {
				curt = (ADBean) curt.getParent();
				info = curt.getName() + "," + info;
			}
		}
		return info;
	}

}
