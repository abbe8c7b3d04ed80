/*
 * Lists GPS coordinate parameter entries, each with a source SRID, a target SRID and dx/dy/dz
 * shifts, and lets the user keep at most one of them active. The active entry's field name is the
 * single value stored in MapzoneConfig under the WSCANSHU key. getMyView ticks the row whose field
 * name matches that value. A container tap sets, clears or (after confirmation) replaces the
 * active entry, and each time re-registers a three-parameter ellipsoid transformer on
 * CoordinateSystem. The menu button opens a popup whose edit and delete actions are handed to the
 * hosting CoordinateParameterActivity, using the row index saved in clickIndex.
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

public class CoordinateParamWuSiMzListAdapter extends MListAdapter<GPSCoordinateParameterBean> {

    private CoordinateParameterActivity coordinateParameterActivity;
    private final MapzoneConfig config;
    /**
     * Config key under which the active entry's field name is stored; an empty value means no
     * entry is active.
     */
    private String WSCANSHU = "54参数";


    public CoordinateParamWuSiMzListAdapter(Context context, List<GPSCoordinateParameterBean> data) {
        super(context, data);
        // The context must be a CoordinateParameterActivity, or this cast throws
        // ClassCastException.
        coordinateParameterActivity = (CoordinateParameterActivity) context;
        hasMore = true;
        config = MapzoneConfig.getInstance();
    }

    /**
     * Only swaps the list reference and does not refresh, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<GPSCoordinateParameterBean> data) {
        this.data = data;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gps_param_mzlist_item, parent, false);

            holder = new ViewHolder();
            holder.item_mlist_gps_name = (TextView) convertView.findViewById(R.id.item_mlist_gps_name);
            holder.item_mlist_gps_type = (TextView) convertView.findViewById(R.id.item_mlist_gps_type);
            holder.item_mlist_gps_param = (TextView) convertView.findViewById(R.id.item_mlist_gps_param);
            holder.gps_mlist_setting_project_show = (CheckBox) convertView.findViewById(R.id.gps_mlist_setting_project_show);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GPSCoordinateParameterBean gpsCoordinateParameterBean = data.get(position);
        initData(holder, gpsCoordinateParameterBean);


        // The check state is recomputed on every bind because rows are recycled; without this, a
        // reused row would keep the tick of the entry it showed before.
        String wzKey = config.getString(WSCANSHU);
        if (!TextUtils.isEmpty(wzKey)) {
            if (wzKey.equals(gpsCoordinateParameterBean.getFieldName())) {
                holder.gps_mlist_setting_project_show.setChecked(true);
            } else {
                holder.gps_mlist_setting_project_show.setChecked(false);
            }
        } else {
            holder.gps_mlist_setting_project_show.setChecked(false);

        }
        return convertView;
    }


    @Override
    protected void onMClick(View v, int position) {
        // The index is saved because the popup menu and the delete dialog read clickIndex later,
        // after this call has returned.
        clickIndex = position;
        showMorePop(v, data.get(clickIndex));
    }

    @Override
    protected void onMContainerClick(View v, int position) {
        GPSCoordinateParameterBean gpsCoordinateParameterBean = data.get(position);
        String wzKey = gpsCoordinateParameterBean.getFieldName();


        String sp_wzKey = config.getString(WSCANSHU);
        // Both SRIDs are stored as strings, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        int from = Integer.parseInt(gpsCoordinateParameterBean.getSourceSrid());
        int to = Integer.parseInt(gpsCoordinateParameterBean.getTargetSrid());
        double dx = gpsCoordinateParameterBean.getDx();
        double dy = gpsCoordinateParameterBean.getDy();
        double dz = gpsCoordinateParameterBean.getDz();

        // No entry is active yet, so this row becomes active straight away, without a prompt.
        if (TextUtils.isEmpty(sp_wzKey)) {
            config.putString(WSCANSHU, wzKey);
            // The transformer is registered from the target system to the source system, so every
            // shift is negated; for example, dx=12.5 is registered as -12.5.
            CoordinateSystem.registTransformer(CoordinateSystem.create(to),
                    CoordinateSystem.create(from),
                    EllipsoidTransParamType.EllipsoidTrans3, new double[]{-dx, -dy, -dz});

            notifyDataSetChanged();
        } else {
            // Tapping the row that is already active deactivates it: the key is blanked and the
            // same pair is re-registered with zero shifts.
            if (wzKey.equals(sp_wzKey)) {
                config.putString(WSCANSHU, "");

                CoordinateSystem.registTransformer(CoordinateSystem.create(to),
                        CoordinateSystem.create(from),
                        EllipsoidTransParamType.EllipsoidTrans3, new double[]{0, 0, 0});
                notifyDataSetChanged();
                return;
            }

            String oldName = sp_wzKey;
            // Field names must contain a comma, or the [1] index throws
            // ArrayIndexOutOfBoundsException; the dialog shows the second comma-separated part, so
            // "abc,def" shows "def".
            String oldSplitName = oldName.split(",")[1];


            String name = wzKey;
            String splitName = name.split(",")[1];
            String showinfo = Constances.app_name;
            String message = "84-54 转换参数已存在,是否将参数从 " + oldSplitName + " 替换为 " + splitName + "?";
            // Replacing a different active entry needs confirmation; only a button other than
            // dialog_cancel goes on to store and register the new entry.
            AlertDialogs.getInstance().showCustomViewDialog(context, showinfo, message, false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener_try(View view, Dialog dialog) {
                    dialog.dismiss();
                    if (view.getId() == R.id.dialog_cancel) {
                        return;
                    }

                    config.putString(WSCANSHU, wzKey);
                    CoordinateSystem.registTransformer(CoordinateSystem.create(to),
                            CoordinateSystem.create(from),
                            EllipsoidTransParamType.EllipsoidTrans3, new double[]{-dx, -dy, -dz});
                    notifyDataSetChanged();
                }
            });
        }


    }

    /**
     * Always sets the name; the type and the dx/dy/dz line are shown only for publicable entries
     * and are hidden otherwise, which also clears them on recycled rows.
     */
    private void initData(ViewHolder holder, GPSCoordinateParameterBean gpsCoordinateParameterBean) {

        String title = gpsCoordinateParameterBean.getGpsSettingName();
        holder.item_mlist_gps_name.setText(title);

        if (gpsCoordinateParameterBean.isPublicable()) {
            holder.item_mlist_gps_type.setText(gpsCoordinateParameterBean.getType());
            holder.item_mlist_gps_type.setVisibility(View.VISIBLE);

            // For dx=1.5, dy=2.0, dz=0.0 this gives "dx=1.5 dy= 2.0 dz= 0.0".
            String paramerStr = "dx=" + gpsCoordinateParameterBean.getDx() + " dy= " + gpsCoordinateParameterBean.getDy() + " dz= " + gpsCoordinateParameterBean.getDz();
            holder.item_mlist_gps_param.setText(paramerStr);
            holder.item_mlist_gps_param.setVisibility(View.VISIBLE);
        } else {
            holder.item_mlist_gps_param.setVisibility(View.GONE);
            holder.item_mlist_gps_type.setVisibility(View.GONE);
        }
    }

    /**
     * description  下拉菜单
     */
    private void showMorePop(View view, GPSCoordinateParameterBean gpsCoordinateParameterBean) {

        MapzoneConfig instance = MapzoneConfig.getInstance();

        GPSCoordinateParameterBean bean = data.get(clickIndex);
        String name = bean.getFieldName();
        // The active key is read once, when the popup is built, and the menu callbacks use this
        // snapshot.
        String spKey = instance.getString(WSCANSHU);

        ArrayList<Integer> imgId_menu = new ArrayList<>();
        ArrayList<String> memuStrs = new ArrayList<>();
        // Edit is added only for publicable entries, so menu indexes shift; the callback therefore
        // switches on the label text rather than on the position.
        if (bean.isPublicable()) {
            imgId_menu.add(R.drawable.ic_export_shape_normal);//修改
            memuStrs.add("修改");
        }
        imgId_menu.add(R.drawable.ic_sketch_delete_pressed); //删除
        memuStrs.add("删除");

        new MListPopupWindow(context, view, imgId_menu, memuStrs, true, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> adapterView, View view, int position, long id) {
                switch (memuStrs.get(position)) {
                    case "修改":
                        coordinateParameterActivity.setCurrentisModification(true);

                        // Tells the activity that the entry being edited is the active one, so it
                        // can treat that case specially.
                        if (!TextUtils.isEmpty(spKey) && !TextUtils.isEmpty(name) && name.equals(spKey)) {
                            coordinateParameterActivity.setCurrentIsSelected(true);
                        }

                        coordinateParameterActivity.showAddDialog(data.get(clickIndex));
                        break;

                    case "删除":
                        showDeleteDialog(name, spKey);
                        break;

                }
            }


        });
    }

    /**
     * An empty name does nothing, and the active entry cannot be deleted; otherwise, after
     * confirmation, the activity deletes the row at clickIndex.
     */
    private void showDeleteDialog(String name, String spKey) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals(spKey)) {
            AlertDialogs.getInstance().showCustomViewDialog(context,"不允许删除当前正在使用项!" );
            return;
        }

        AlertDialogs.getInstance().showCustomViewDialog(context, "删除提示", "确定要删除吗？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                dialog.dismiss();
                if (view.getId() == R.id.dialog_cancel) {
                    return;
                }
                coordinateParameterActivity.deleteCoordinateData(1, clickIndex);
            }
        });
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView item_mlist_gps_name;
        TextView item_mlist_gps_type;
        TextView item_mlist_gps_param;
        CheckBox gps_mlist_setting_project_show;
    }


}
