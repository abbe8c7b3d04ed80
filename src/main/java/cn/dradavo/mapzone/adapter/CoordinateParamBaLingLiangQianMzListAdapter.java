/*
 * Lists stored 80-2000 coordinate-transformation parameter records and lets the user make one of
 * them active. The active choice is kept in MapzoneConfig as the chosen record's field name, under
 * the key held in BLLQCANSHU. getMyView ticks the row whose field name matches that value.
 * onMContainerClick changes the choice and registers a three-parameter ellipsoid transformer from
 * the record's source SRID to its target SRID. onMClick opens an edit/delete popup whose actions
 * are handed to the owning CoordinateParameterActivity, and after each change of choice the list
 * is refreshed so the check marks follow the stored value.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.CoordinateParameterActivity;
import cn.dradavo.mapzone.bean.GPSCoordinateParameterBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.EllipsoidTransParamType;

public class CoordinateParamBaLingLiangQianMzListAdapter extends MListAdapter<GPSCoordinateParameterBean> {
    private CoordinateParameterActivity coordinateParameterActivity;

    /**
     * Config key for the active record: its value is the chosen bean's field name, and an empty
     * string means no record is active.
     */
    private String BLLQCANSHU = "80-2000参数";
    private final MapzoneConfig config;

    public CoordinateParamBaLingLiangQianMzListAdapter(Context context, List<GPSCoordinateParameterBean> list) {
        super(context, list);
        // The context must be the CoordinateParameterActivity itself, because edit and delete are
        // delegated to it; any other Context fails this cast.
        coordinateParameterActivity = (CoordinateParameterActivity) context;

        hasMore = true;

        config = MapzoneConfig.getInstance();
    }

    /**
     * Swaps only the backing list reference; the caller must call notifyDataSetChanged for the
     * rows to redraw.
     */
    public void setData(ArrayList<GPSCoordinateParameterBean> list) {
        this.data = list;
    }

    /**
     * Reuses a recycled row through its ViewHolder tag, fills the text fields, then sets the check
     * box from the stored key.
     */
    @Override
    protected View getMyView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // 复用view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gps_param_mzlist_item, parent, false);

            holder = new ViewHolder();
            holder.item_mlist_gps_name = convertView.findViewById(R.id.item_mlist_gps_name);
            holder.item_mlist_gps_type = convertView.findViewById(R.id.item_mlist_gps_type);
            holder.item_mlist_gps_param = convertView.findViewById(R.id.item_mlist_gps_param);
            holder.gps_mlist_setting_project_show = convertView.findViewById(R.id.gps_mlist_setting_project_show);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获得需要的数据
        final GPSCoordinateParameterBean bean = data.get(position);
        // 得到数据
        initData(holder, bean);

        // The check box is set on every branch because a recycled row still carries the previous
        // row's state; e.g. a stored value "k,Name" ticks only the row with that exact field name,
        // and an empty value unticks every row.
        String name = config.getString(BLLQCANSHU);
        if (!TextUtils.isEmpty(name)) {
            if (name.equals(bean.getFieldName())) {
                holder.gps_mlist_setting_project_show.setChecked(true);
            } else {
                holder.gps_mlist_setting_project_show.setChecked(false);
            }
        } else {
            holder.gps_mlist_setting_project_show.setChecked(false);
        }

        return convertView;
    }

    /**
     * Stores the row in clickIndex before opening the popup, because showMorePop and the later
     * delete confirmation read the row from it.
     */
    @Override
    protected void onMClick(View v, int position) {
        clickIndex = position;
        showMorePop(v);
    }

    /**
     * Handles three cases: no record is active, so this one becomes active; this one is active, so
     * it is cleared; another one is active, so the user must confirm the replacement.
     */
    @Override
    protected void onMContainerClick(View v, int position) {
        /**
         * 当前点击的记录所关联的数据.
         */
        final GPSCoordinateParameterBean bean = data.get(position);
        final String fieldName = bean.getFieldName();
        final String SPfieldName = config.getString(BLLQCANSHU);
        // 转换
        final int sourceSRID = Integer.parseInt(bean.getSourceSrid());
        final int targetSRID = Integer.parseInt(bean.getTargetSrid());

        final double dx = bean.getDx();
        final double dy = bean.getDy();
        final double dz = bean.getDz();

        // 当前未选中任何选项时.保存当前选中项并传入转换参数进行转换
        if (TextUtils.isEmpty(SPfieldName)) {
            // 将当前选中项保存到配置文件.
            config.putString(BLLQCANSHU, fieldName);
            // Registers the transformer from source to target SRID with the record's shifts as the
            // three parameters, e.g. dx=1, dy=2, dz=3 gives {1, 2, 3}.
            CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID),
                    CoordinateSystem.create(targetSRID),
                    EllipsoidTransParamType.EllipsoidTrans3,
                    new double[]{dx, dy, dz});

            notifyDataSetChanged();
        } else {
            // 当前点击的记录是选中记录时.取消选中并将转换参数置零
            if (fieldName.equals(SPfieldName)) {

                // Clearing stores an empty string rather than removing the key, and getMyView and
                // the next click both read that as nothing active.
                config.putString(BLLQCANSHU, "");
                // Re-registers the same SRID pair with zero shifts, so this pair no longer applies
                // an offset.
                CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID),
                        CoordinateSystem.create(targetSRID),
                        EllipsoidTransParamType.EllipsoidTrans3,
                        new double[]{0, 0, 0});

                notifyDataSetChanged();

                return;
            }
            // 当前选中项参数已存在.当本次点击的不是选中参数.则弹出替换提示
            String dialogInfo = "80-2000 转换参数已存在,是否将参数从 "
                    + SPfieldName.split(",")[1] + " 替换为 "
                    + fieldName.split(",")[1] + "?";
            // The message shows the second comma-separated segment of each field name, e.g.
            // "k,Name" gives "Name"; both names must contain a comma, or split(",")[1] throws.
            AlertDialogs.getInstance().showCustomViewDialog(context,
                    Constances.app_name,
                    dialogInfo,
                    false,
                    new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener_try(View v, Dialog dialog) {
                            // Every button closes the dialog first; only dialog_cancel leaves the
                            // choice unchanged, and any other button confirms it.
                            dialog.dismiss();
                            switch (v.getId()) {
                                case R.id.dialog_cancel:
                                    break;
                                default:
                                    // Confirming overwrites the stored name and re-registers the
                                    // same SRID pair with the new record's shifts, replacing the
                                    // earlier ones.
                                    config.putString(BLLQCANSHU, fieldName);

                                    CoordinateSystem.registTransformer(CoordinateSystem.create(sourceSRID),
                                            CoordinateSystem.create(targetSRID),
                                            EllipsoidTransParamType.EllipsoidTrans3,
                                            new double[]{dx, dy, dz});

                                    notifyDataSetChanged();
                                    break;
                            }
                        }
                    });
        }
    }


    // 数据还原以及赋值
    private void initData(ViewHolder holder, GPSCoordinateParameterBean bean) {
        // 标识
        String name = bean.getGpsSettingName();
        holder.item_mlist_gps_name.setText(name);

        // Type and shift text appear only for publicable records. For other records both views are
        // hidden explicitly, so a reused row does not keep them.
        if (bean.isPublicable()) {
            holder.item_mlist_gps_type.setText(bean.getType());
            holder.item_mlist_gps_type.setVisibility(View.VISIBLE);

            // Example: dx=1.5, dy=0.0, dz=-2.0 is shown as "dx=1.5 dy= 0.0 dz= -2.0".
            String param = "dx=" + bean.getDx()
                    + " dy= " + bean.getDy()
                    + " dz= " + bean.getDz();
            holder.item_mlist_gps_param.setText(param);
            holder.item_mlist_gps_param.setVisibility(View.VISIBLE);
        } else {
            holder.item_mlist_gps_param.setVisibility(View.GONE);
            holder.item_mlist_gps_type.setVisibility(View.GONE);
        }
    }


    // 显示更多按钮
    private void showMorePop(View v) {
        // The row (from clickIndex) and the stored choice are read once, when the popup opens, and
        // the menu handlers use these captured values.
        final MapzoneConfig instance = MapzoneConfig.getInstance();
        final GPSCoordinateParameterBean bean = data.get(clickIndex);
        // 存储的值
        final String value = bean.getFieldName();
        final String valueSP = instance.getString(BLLQCANSHU);

        ArrayList<Integer> imgList = new ArrayList<>();
        final ArrayList<String> memuStrs = new ArrayList<>();
        // Edit is offered only for publicable records and delete for every record; imgList and
        // memuStrs are filled in step so their indexes match.
        if (bean.isPublicable()) {
            imgList.add(R.drawable.ic_export_shape_normal);
            memuStrs.add("修改");
        }
        imgList.add(R.drawable.ic_sketch_delete_pressed);
        memuStrs.add("删除");

        new MListPopupWindow(context, v, imgList, memuStrs, true,
                new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Dispatches on the label text, so the case strings must match the labels
                        // added above.
                        switch (memuStrs.get(position)) {
                            // 当前选中项非空且与点击项相等时标记为选中项
                            case "修改":
                                // Marks the activity as editing. It also marks the edit as
                                // targeting the active record when the field names match; this
                                // code only ever sets that flag to true.
                                coordinateParameterActivity.setCurrentisModification(true);
                                if (!(TextUtils.isEmpty(valueSP))
                                        && !(TextUtils.isEmpty(value))) {
                                    if (value.equals(valueSP)) {
                                        coordinateParameterActivity.setCurrentIsSelected(true);
                                    }
                                }
                                coordinateParameterActivity.showAddDialog(data.get(clickIndex));
                                break;
                            case "删除":
                                // 当前选中项非空且当前的点击的相等时弹出提示
                                showDeleteDialog(value, valueSP);

                                break;
                            default:
                                break;
                        }

                    }
                });

    }

    // 弹出删除提示框.选中项不允许删除
    private void showDeleteDialog(final String curV, final String valueSP) {
        // An empty field name returns here without showing any dialog.
        if (TextUtils.isEmpty(curV)) {
            return;
        }
        // The active record cannot be deleted; the user only gets a message.
        if (curV.equals(valueSP)) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "不允许删除当前正在使用项!");
        } else {
            AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {

                @Override
                public void onClickListener_try(View v, Dialog dialog) {
                    dialog.dismiss();
                    switch (v.getId()) {
                        case R.id.dialog_cancel:
                            return;
                        default:
                            // Passes 5 and clickIndex to the activity's delete, with clickIndex
                            // read when the button is pressed rather than when the dialog opened.
                            coordinateParameterActivity.deleteCoordinateData(5, clickIndex);
                    }
                }
            };
            AlertDialogs.getInstance().showCustomViewDialog(context, "删除提示", "确定要删除吗？", false, listener);
        }
    }

    /**
     * Holds the row's views in the row's tag so getMyView skips findViewById when a row is reused.
     */
    class ViewHolder {
        TextView item_mlist_gps_name, item_mlist_gps_type, item_mlist_gps_param;
        CheckBox gps_mlist_setting_project_show;
    }

}
