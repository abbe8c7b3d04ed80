/*
 * Lists the value classes of a unique-value renderer, sorted by expression when the adapter is
 * built. Each row shows a symbol preview, the class value and its label. Tapping the preview opens
 * symbol editing in the hosting FeatureLayerRendererActivity. A row click offers a single delete
 * action, and a container click toggles the row's checkbox. deleteSelect removes every checked
 * item after confirmation. Each kind of deletion then saves the main map control through
 * XmlMapManager.saveXml.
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
import cn.dradavo.mapzone.activity.FeatureLayerRendererActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.view.RenderTestView;

import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRendererItem;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

public class OthersRenderAdapter extends MListAdapter<FeatureRendererItem> {


    public StructField getSelectField() {
        return selectField;
    }

    public void setSelectField(StructField selectField) {
        this.selectField = selectField;
    }

    /**
     * Used by the single-row delete in showMorePop.
     */
    private UniqueValueFeatureRender renderer;
    /**
     * getCount, getItem and getMyView read this list, while onMClick reads the base class's data.
     */
    private List<FeatureRendererItem> otherRenderList;
    private Context context;
    /**
     * Set by the caller, and decides which text the value column shows.
     */
    private StructField selectField;

    /**
     * The constructor sorts otherRenderList in place with String.compareTo on the expressions.
     * That order is by character, not by number, so "10" sorts before "9".
     */
    public OthersRenderAdapter(Context context, UniqueValueFeatureRender renderer) {
        super(context, renderer.getFeatureRendererItems());
        this.context = context;
        this.renderer = renderer;
        this.otherRenderList = renderer.getFeatureRendererItems();
        hasMore = true;

        //升序排序
        Collections.sort(otherRenderList, new Comparator<FeatureRendererItem>() {

            @Override
            public int compare(FeatureRendererItem f1, FeatureRendererItem f2) {
                return f1.getExpression().compareTo(f2.getExpression());
            }
        });

    }

    @Override
    public int getCount() {
        return otherRenderList.size();
    }

    @Override
    public FeatureRendererItem getItem(int position) {
        return otherRenderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getMyView(final int position, View convertView, ViewGroup parent) {
        ViewHolder v = null;
        if (convertView == null) {
            // Rows are inflated once and then reused through the holder stored in their tag.
            convertView = inflater.inflate(R.layout.other_render_adapter, parent, false);
            v = new ViewHolder();
            v.fieldValue = (TextView) convertView.findViewById(R.id.render_field_value);
            v.fieldName = (TextView) convertView.findViewById(R.id.render_field_name);
            v.fieldRender = (RenderTestView) convertView.findViewById(R.id.render_field_render);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        FeatureRendererItem item = otherRenderList.get(position);
        v.fieldRender.setiSymbol(item.getSymbol());
        // When the selected field has a code-table key, the value column shows the raw expression;
        // otherwise it shows the label name. The name column always shows the label.
        if (selectField != null && !TextUtils.isEmpty(selectField.sCodeTablePK)) {
            v.fieldValue.setText(item.getExpression());
        } else {
            v.fieldValue.setText(item.getLabelName());
        }
        v.fieldName.setText(item.getLabelName());
        // A new listener is set on every bind, so the click edits this row's current item rather
        // than the item the view was first built for. context must be a
        // FeatureLayerRendererActivity or the cast throws.
        v.fieldRender.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                ((FeatureLayerRendererActivity) context).startEditSymbol(item, false);
            }
        });

        return convertView;
    }

    @Override
    protected void onMClick(View v, int position) {
        // Records the clicked position in clickIndex before the popup opens.
        clickIndex = position;
        showMorePop(v, position, data.get(position));

    }

    private void showMorePop(View v, int position, FeatureRendererItem featureRendererItem) {
        ArrayList<Integer> resIds = new ArrayList();
        resIds.add(R.drawable.ic_delete_black);
        ArrayList<String> texts = new ArrayList<>();
        texts.add("删 除");
        // The popup's own position parameter hides the row position here, and index 0 is its only
        // entry.
        new MListPopupWindow(context, v, resIds, texts, true, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ArrayList<FeatureRendererItem> renderItemList = new ArrayList<>();
                        renderItemList.add(featureRendererItem);
                        // Deletes just this one item, then redraws and saves the main map control
                        // through XmlMapManager.
                        renderer.delRendererItem(renderItemList);
                        notifyDataSetChanged();
                        XmlMapManager.getInstance(context).saveXml(MapzoneApplication.getInstance().getMainMapControl());
                        break;
                }
            }
        });
    }

    /**
     * The row layout must contain mlist_item_cb, and each container click flips its checked state.
     */
    @Override
    protected void onMContainerClick(View v, int position) {
        ((CheckBox) v.findViewById(R.id.mlist_item_cb)).toggle();
    }

    public void deleteSelect(final View.OnClickListener closeListen) {
        // With nothing selected, only a message is shown and nothing is deleted.
        if (selectIndex.size() == 0) {
            AlertDialogs.getInstance().showCustomViewDialog(context, "请先选择删除项。");
            return;
        }
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, "是否删除？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener_try(View view, Dialog dialog) {
                // The dialog is dismissed before the button is checked, so both cancel and confirm
                // close it.
                dialog.dismiss();
                int id = view.getId();
                if (id == R.id.dialog_cancel) {
                    return;
                }
                // The selected items are gathered before selectIndex is cleared below. They are
                // then removed through the hosting activity's renderer, not through the renderer
                // field.
                ArrayList<FeatureRendererItem> datas = getSelect();
                ((FeatureLayerRendererActivity) context).getRenderer().delRendererItem(datas);
                selectIndex.clear();
                XmlMapManager.getInstance(context).saveXml(MapzoneApplication.getInstance().getMainMapControl());
                // setState(0) runs after the save. closeListen then receives a null view, so it
                // must not rely on its argument.
                setState(0);
                closeListen.onClick(null);
                // The list is redrawn last, after the renderer, the selection and the state have
                // all been updated.
                notifyDataSetChanged();

            }
        });
    }


    /**
     * Holds one row's views and is stored in the row's tag.
     */
    static class ViewHolder {
        TextView fieldValue;
        TextView fieldName;
        RenderTestView fieldRender;
    }

}
