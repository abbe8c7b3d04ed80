/*
 * Drives the custom query button for the map. setCustomQuery gathers the custom queries defined by
 * the struct info of each loaded feature layer's table and lists them in a popup, followed by a
 * final "自定义查询" entry. A type "1" query runs directly when its values are preset, or otherwise
 * opens a quick-search popup; a type "2" query opens a fuzzy-search popup. When no data is loaded
 * or no custom query exists, search() runs at once: it opens the query screen, or reopens the last
 * result recorded in MapzoneConfig.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.dradavo.mapzone.activity.QueryActivity;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.view.FuzzySeachPopupWindow;
import cn.dradavo.mapzone.view.MPopupWindow;
import cn.dradavo.mapzone.view.QuickSeachPopupWindow;

import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 自定义快速查询控制类
 */
public class CustomQuickQuery {
	private MapControl mapControl;
	private Context context;

	/**
	 * The context is used to start activities and build popups, so it must be able to launch
	 * activities.
	 */
	public CustomQuickQuery(MapControl mapControl, Context context) {
		this.context = context;
		this.mapControl = mapControl;
	}

	public void setCustomQuery(final View v) {
		if (!DataManager.getInstance().isLoadData()) {
			search();
		} else {
			final List<CustomQueryBean> customQueryBeanList = getCustomQueryBeanList();

			// A null list, which means the struct path is missing, is handled the same as an empty
			// list.
			if (customQueryBeanList == null || customQueryBeanList.size() == 0) {
				search();
			} else {
				final ArrayList<String> queryNames = new ArrayList<String>();

				for (CustomQueryBean cqBean : customQueryBeanList) {
					queryNames.add(cqBean.getTableAliasName() + ":"
							+ cqBean.getCustomQueryName());
				}

				// This entry is added last, at index customQueryBeanList.size(), so every earlier
				// position maps one-to-one to customQueryBeanList.
				queryNames.add("自定义查询");

				final MPopupWindow popupWindow = new MPopupWindow(v.getContext(), v,
						queryNames);
				popupWindow.setItemListen(new MzOnItemClickListener() {

					@Override
					public void onItemClick_try(AdapterView<?> parent, View view,
							int position, long id) {
						// The label check must come first: the last position has no bean, and
						// get(position) would be out of range. A bean label always contains ":",
						// so it cannot equal this text.
						if (queryNames.get(position).equals("自定义查询")) {
							search();
							popupWindow.dismiss();
						} else {
							CustomQueryBean cqBean = customQueryBeanList.get(position);

							String type = cqBean.getCustomQueryType();
							// A type other than "1" or "2" does nothing and leaves the popup open.
							if (type.equals("1")) {
								popupWindow.dismiss();
								setCustomQuickSearch(v, cqBean);
							} else if (type.equals("2")) {
								popupWindow.dismiss();
								setCustomFuzzySearch(v, cqBean);
							}
						}
					}
				});
				popupWindow.show();
			}
		}
	}

	/**
	 * 获取当前地图中所有自定义查询类
	 * 
	 * @return 自定义查询类集合
	 */
	private List<CustomQueryBean> getCustomQueryBeanList() {
		String path = FileUtils.getOpenStructPath();
		File pathFile = new File(path);
		// The list is null when the struct path is absent, and empty when the map has no feature
		// layers.
		if (!pathFile.exists()) {
			return null;
		}
		List<CustomQueryBean> clist = new ArrayList<CustomQueryBean>();
		List<FeatureLayer> featureLayers = mapControl.getGeoMap()
				.getFeatureLayers();

		if (featureLayers == null || featureLayers.size() == 0)
			return clist;
		DataManager dm = DataManager.getInstance();
		for (int i = 0; i < featureLayers.size(); i++) {
			// Tables are looked up by feature class name. Layers without a table or without custom
			// queries are skipped, and the result keeps layer order.
			Table table = dm.getTable(featureLayers.get(i)
					.getFeatureClass().getName());
			if (table == null)
				continue;
			List<CustomQueryBean> eachStructinfo = table.getStructInfo()
					.getCustomQueryBeanList();
			if (eachStructinfo == null || eachStructinfo.size() == 0)
				continue;
			for (CustomQueryBean customQueryBean : eachStructinfo) {
				clist.add(customQueryBean);
			}

		}
		return clist;
	}

	private void setCustomFuzzySearch(View v, CustomQueryBean cqb) {
		FuzzySeachPopupWindow fuzzySeachPopupWindow = new FuzzySeachPopupWindow(
				context, v, cqb);
		fuzzySeachPopupWindow.show();
	}

	private void setCustomQuickSearch(View v, CustomQueryBean cqb) {
		if (cqb == null)
			return;
		// A query with preset values goes straight to the result screen using its own SQL;
		// otherwise the user fills values in the popup.
		if (cqb.hasNotEmptyValue()) {
			String sql = cqb.getFieldSQL();
			skipQueryResultActivity(cqb.getTableName(), sql);
		} else {
			QuickSeachPopupWindow quickSeachPopupWindow = new QuickSeachPopupWindow(
					context, cqb);
			quickSeachPopupWindow.show();
		}
	}

	/**
	 * 跳转到查询结果界面
	 */
	public void skipQueryResultActivity(String tableName,
			String filter) {
		Intent intent = new Intent(context, QueryResultActivity.class);
		intent.putExtra("tableName", tableName);
		intent.putExtra("filter", filter);
		// goBack is set only on this path, not on the one in search().
		intent.putExtra("goBack", 1);
		context.startActivity(intent);
	}

	private void search() {
		MapzoneConfig conf = MapzoneConfig.getInstance();
		// A "query status" of 0, which is also the default when unset, opens an empty
		// QueryActivity. Any other value replays the table name and filter stored under the
		// query_result_* keys.
		if (conf.getIntValue("query status", 0) == 0) {
			context.startActivity(new Intent(context,
					QueryActivity.class));
		} else {
			String tableName = conf.getString("query_result_tableName");
			String filter = conf.getString("query_result_filter");

			Intent intent = new Intent(context,
					QueryResultActivity.class);

			intent.putExtra("tableName", tableName);
			intent.putExtra("filter", filter);
			context.startActivity(intent);

		}
	}
}
