/*
 * Binds MapProjectBean entries to list rows that show the project name and a check box for the
 * open state. A container tap opens the project; when data is already loaded, the user is asked to
 * confirm the switch first. The other tap stores the position in clickIndex and pops up a menu of
 * project actions. Menu items are matched by their label text, so the strings added in showMorePop
 * must equal the case labels in its switch. Most actions start an activity, and several first
 * require the clicked project to be open. The increment action runs ExDataService on a worker
 * thread and sends its result code back to the UI through a handler.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DictionaryManagerActivity;
import cn.dradavo.mapzone.activity.ExportShapeActivity;
import cn.dradavo.mapzone.activity.ImportShapeAcvity;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.activity.MapPropertyActivity;
import cn.dradavo.mapzone.bean.MapProjectBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.error.MzRunnable;
import com.calvira.dradavo.listen.MzHandler;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.tornelor.ExDataService;
import com.tornelor.utils.ExDataServiceDefine;

import java.util.ArrayList;
import java.util.List;

public class MapProgectsAdapter extends MListAdapter<MapProjectBean> {

    private final String TAG = "MapProgectsAdapter";

    private int openItemIndex;

    public MapProgectsAdapter(Context context, List<MapProjectBean> data) {

	    super(context, data);
        hasMore = true;
    }

	public void setOpenItemIndex(int openItemIndex){
        this.openItemIndex = openItemIndex;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once for each inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.mlist_item_container, parent, false);

            holder = new ViewHolder();
            holder.projectImg = (ImageView) convertView
                    .findViewById(R.id.project_img);
            holder.projectName = (TextView) convertView
                    .findViewById(R.id.project_name);
            holder.vIsSelected = (CheckBox) convertView
                    .findViewById(R.id.project_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MapProjectBean item = data.get(position);
        // The check box is set from the bean's isOpen flag on every bind, so a recycled row never
        // keeps the previous item's tick.
        holder.vIsSelected.setChecked(item.isOpen);
        holder.projectName.setText(item.getProjectName());

        return convertView;
    }

	@Override
	protected void onMClick(View view, int position) {
		// The menu callbacks later read data.get(clickIndex).isOpen, so clickIndex has to be
		// assigned before the popup is shown.
		clickIndex = position;//点击位置赋值
		MapProjectBean mapProject = data.get(position);
		showMorePop(view, mapProject);
	}

	@Override
	protected void onMContainerClick(View view, int position) {

		// There are three outcomes. An already open project only gets a notice. When no data name
		// is configured or DataManager reports no data loaded, the project opens straight away.
		// Otherwise a confirmation dialog must be accepted before the switch.
		final MapProjectBean mapProject = data.get(position);
		String title = Constances.app_name;
	    if (mapProject.isOpen) {
		    AlertDialogs.getInstance().showCustomViewDialog(context, title, "工程已经被打开");
	    } else {
            if (TextUtils.isEmpty(MapzoneConfig.getInstance().getDataName()) || !DataManager.getInstance().isLoadData()) {
                MZLog.MZStabilityLog("打开工程");
                OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
            } else {
                String msg = "是否切换到工程: " + mapProject.getProjectName();
				AlertDialogs.getInstance().showCustomViewDialog(context, title, msg, false, new AlertDialogs.DialogOnClickListener() {
					@Override
					public void onClickListener_try(View view, Dialog dialog) {

					    // Either button dismisses the dialog; only a tap on a view other than
					    // dialog_cancel goes on to open the project.
					    dialog.dismiss();
					    if (view.getId() == R.id.dialog_cancel) {

						    return;
					    } else {

                            MZLog.MZStabilityLog("切换工程");
						    OpenProjectHelper.asyncOpenProject(context, mapProject.getParentPath());
					    }
					}
                });
            }
        }
    }

	/**
     * 弹出更多菜单
     */
	private void showMorePop(View view, final MapProjectBean mapProjectBean) {

        // iconResIds and memuStrs are parallel lists, so index i of one matches index i of the
        // other. For an open project the properties entry sits at 0 and upload at 1; for a closed
        // project upload moves to 0. This is why the listener looks up the label instead of
        // switching on the position.
        ArrayList<Integer> iconResIds = new ArrayList();

		final ArrayList<String> memuStrs = new ArrayList<>();

        // 仅展示当前打开的工程
        if (mapProjectBean.isOpen) {

            iconResIds.add(R.drawable.ic_map_property_pressed);
            memuStrs.add("工 程 属 性");
        }
		iconResIds.add(R.drawable.ic_data_upload_normal);
        memuStrs.add("上 传");
        iconResIds.add(R.drawable.ic_layer_manage_pressed);
	    memuStrs.add("图 层 管 理");
		iconResIds.add(R.drawable.ic_dictionary_manager_normal);
        memuStrs.add("字 典 管 理");
		iconResIds.add(R.drawable.ic_export_shape_normal);
        memuStrs.add("导 出 Shape");
		iconResIds.add(R.drawable.ic_import_data_normal);
        memuStrs.add("导 入 Shape");
		iconResIds.add(R.drawable.ic_increment_normal);
	    memuStrs.add("生 成 增 量");

        new MListPopupWindow(context, view, iconResIds, memuStrs, true, new MzOnItemClickListener() {
            @Override
			public void onItemClick_try(AdapterView<?> parent, View viewItem,
                                        int position, long id) {

			    // Dispatch is by label text, so a menu string changed here without the matching
			    // entry in showMorePop leaves that item with no action.
			    String menu = memuStrs.get(position);
			    switch (menu) {
                    case "上 传":
                        break;
				    case "生 成 增 量": {
						setActionInfo("执行生成增量");

					    if (!data.get(clickIndex).isOpen) {
						    Toast.makeText(context, "只有打开的数据才能生成增量",
                                    Toast.LENGTH_LONG).show();
						    return;
					    }

                        // The progress dialog stays up until the handler receives the worker's
                        // result code and dismisses it.
                        CustomProgressDialog dialog = new CustomProgressDialog(context, "等待...");
					    dialog.show();
					    // The handler turns the CreateIncrementPackage return code into toast
					    // text: 0 gives the success message, and -1, -2, -3, -4 and -6 each select
					    // a message from ExDataServiceDefine.
					    MzHandler handler = new MzHandler(context) {

						    @Override
						    public void handleMessage_try(Message msg) throws Exception {

                                String message = "";
                                switch(msg.what){
                                    case 0:
                                        message = "增量生成成功!";
                                        break;
                                    case -1:
                                        message = ExDataServiceDefine.INCREMENT_PACKAGE_ZDBNOT;
                                        break;
                                    case -2:
                                        message = ExDataServiceDefine.INCREMENT_PACKAGE_CREATEDBERROR;
                                        break;
                                    case -3:
                                        message = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEINDEXERROR;
                                        break;
                                    case -4:
                                        message = ExDataServiceDefine.INCREMENT_PACKAGE_GENERATEERROR;
                                        break;
                                    case -6:
                                        message = ExDataServiceDefine.INCREMENT_PACKAGE_NO_GENERAT;
                                        break;
                                }

							    Toast.makeText(context, message, Toast.LENGTH_LONG)
                                        .show();
							    dialog.dismiss();
						    }
					    };
					    // The package is built off the UI thread, and its integer result travels
					    // back only as the message's what field through sendEmptyMessage.
					    new Thread(new MzRunnable(context) {

						    @Override
						    public void run_try(Context context) throws Exception {

							    setActionInfo("生成增量");
							    ExDataService exDataService = new ExDataService(
                                        MapzoneConfig.getInstance().getMZRootPath());
							    // A null or empty update-table property leaves UpDateTable null;
							    // otherwise the string is split on semicolons, so "a;b" gives
							    // {"a", "b"}.
							    String[] UpDateTable = null;
							    String upDateTableStr = DataManager.getInstance()
                                        .getProperties().getUpDateTable();
							    if (!TextUtils.isEmpty(upDateTableStr)) {
								    UpDateTable = upDateTableStr.split(";");
							    }

	                            int result = exDataService.CreateIncrementPackage(mapProjectBean.getProjectZdbPath(), UpDateTable, cn.dradavo.mapzone.util.Constances.incrementPackagePattern);
                                handler.sendEmptyMessage(result);
                            }
                        }).start();
                    }
                    break;
                    // This entry can only be reached for an open project, because its label is
                    // added to the menu only when isOpen is true; the project's mzmap XML path and
                    // zdb path are passed as extras.
                    case "工 程 属 性": {

					    setActionInfo("打开工程属性");
					    Intent intent = new Intent(context, MapPropertyActivity.class);
					    intent.putExtra("XMLPATH", mapProjectBean.getProjectMzmapPath());
					    intent.putExtra("ZDBPATH", mapProjectBean.getProjectZdbPath());
                        context.startActivity(intent);
                    }
                    break;
				    // This entry and the dictionary, export and import entries start their
				    // activity without extras, and only after confirming that the clicked row is
				    // open; otherwise they show a toast and return.
				    case "图 层 管 理": {

					    setActionInfo("打开图层管理");
					    if (!data.get(clickIndex).isOpen) {
						    Toast.makeText(context, "只有打开的数据才能进行图层管理",
                                    Toast.LENGTH_LONG).show();
						    return;
					    }

                        Intent intent = new Intent(context, LayerManagerActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                    case "字 典 管 理": {

					    setActionInfo("打开字典管理");
					    if (!data.get(clickIndex).isOpen) {
						    Toast.makeText(context, "只有打开的数据才能进字段管理",
                                    Toast.LENGTH_LONG).show();
						    return;
					    }
                        Intent intent = new Intent(context, DictionaryManagerActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                    case "导 出 Shape": {

					    setActionInfo("打开导出Shape");
					    if (!data.get(clickIndex).isOpen) {
						    Toast.makeText(context, "只有打开的数据才能导出Shape",
                                    Toast.LENGTH_LONG).show();
						    return;
					    }
                        Intent intent = new Intent(context, ExportShapeActivity.class);
                        context.startActivity(intent);
                        break;
                    }
				    case "导 入 Shape": {

					    setActionInfo("打开导入Shape");
					    if (!data.get(clickIndex).isOpen) {
						    Toast.makeText(context, "只有打开的数据才能导入Shape",
                                    Toast.LENGTH_LONG).show();
						    return;
					    }
                        Intent intent = new Intent(context, ImportShapeAcvity.class);
                        context.startActivity(intent);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Caches the row's child views so getMyView can rebind a recycled row without repeating the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView projectImg;
        TextView projectName;
        CheckBox vIsSelected;

    }
}
