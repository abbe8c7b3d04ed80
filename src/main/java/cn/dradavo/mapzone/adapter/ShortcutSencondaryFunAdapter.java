/*
 * Shows the shortcut popup's secondary functions as a list of icon-and-text buttons and runs the
 * matching map tool when one is tapped. Rows come either from a list the caller supplies or from
 * the extraOptions list, which init fills from the configured bottom-menu names plus any developer
 * options. Every button shares one click listener that reads the button's current text and passes
 * it to extraOptions.doOption, so a row's label is also its action key. The GNSS rows swap their
 * text between the fix and clear labels, which changes the action that the next tap dispatches.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.ExtraOptions;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;
import cn.dradavo.mapzone.wiget.TextIconFilterColorButton;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.error.TryRunMethod;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;

public class ShortcutSencondaryFunAdapter extends BaseAdapter {

    private List<ToolBoxBean> data;
    private Context mainActivity;
    private LayoutInflater inflater;
    /**
     * Shared by every row, so the tapped view must be a TextView: its text, not its position,
     * selects the action. extraOptions is only read when a click happens.
     */
    private MzOnClickListener onItemClickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            String action = ((TextView) v).getText().toString();
            extraOptions.doOption(ShortcutSencondaryFunAdapter.this.mainActivity, action, v);
        }
    };

    private int normalColor;
    private int textSize;
    /**
     * Row height in pixels, or MATCH_PARENT when the context is not an Activity.
     */
    private int itemHeight;
    /**
     * names and photos are parallel lists filled by initNamaAndphoto, so the icon for names[i] is
     * photos[i].
     */
    private ArrayList<String> names;
    private ArrayList<Integer> photos;

    /**
     * Only the constructor that takes a popup window sets this. The image download, map
     * registration, project property and advanced management actions call it.
     */
    private ShortcutLayerManagerPopupWindow shortcutPopupWindow;

    /**
     * Uses the given rows as they are and leaves shortcutPopupWindow null.
     */
    public ShortcutSencondaryFunAdapter(Context context, ArrayList<ToolBoxBean> data) {
        this.mainActivity = context;
        this.data = data;
        this.inflater = LayoutInflater.from(this.mainActivity);
        this.normalColor = this.mainActivity.getResources().getColor(
                R.color.text_color_gray);
        this.textSize = this.mainActivity.getResources().getDimensionPixelSize(
                R.dimen.text_size_small);

        // Rows are 1.2 times the standard item height, truncated to int. For example, a standard
        // height of 85 px gives 102 px.
        this.itemHeight = this.mainActivity instanceof Activity ? (int) ((Constance
                .getItemHeight((Activity) this.mainActivity)) * 1.2) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Builds its rows from extraOptions instead of taking them from the caller.
     */
    public ShortcutSencondaryFunAdapter(Context context, ShortcutLayerManagerPopupWindow shortcutPopupWindow) {
        this.mainActivity = context;
        this.inflater = LayoutInflater.from(this.mainActivity);
        this.normalColor = this.mainActivity.getResources().getColor(R.color.text_color_gray);
        this.shortcutPopupWindow = shortcutPopupWindow;
        this.textSize = this.mainActivity.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        // Field initializers run before any constructor body, so extraOptions already exists here
        // even though it is declared further down.
        data = extraOptions.getExtraOptions();
        this.itemHeight = this.mainActivity instanceof Activity ? (int) ((Constance
                .getItemHeight((Activity) this.mainActivity)) * 1.2) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public ToolBoxBean getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextIconFilterColorButton item;
        // Only fresh views get the text size and the AbsListView height. Recycled views keep what
        // they were given.
        if (convertView == null) {
            item = (TextIconFilterColorButton) inflater.inflate(R.layout.shorcut_secondaryfunction_item, null);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        } else {
            item = (TextIconFilterColorButton) convertView;
        }
        ToolBoxBean data = getItem(position);
        // Plain ToolBoxBean rows use mode 0; only ShortcutToolBoxBean carries its own mode.
        int mode = data instanceof ShortcutToolBoxBean ? ((ShortcutToolBoxBean) data).getMode() : 0;
        item.initView(true, mode, data.getImg(), data.getName());

        // Redrawn rows re-read live state. The transparency row shows the stored map-transparent
        // flag, and either GNSS label is replaced by whichever one matches the current auto-fix
        // state, so a recycled row never offers the wrong action.
        if (data.getName().equals("一键透明")) {
            item.setSelectState(MapzoneConfig.getInstance().getMapTransparent());
        } else if (data.getName().equals("GNSS修正") || data.getName().equals("清除修正")) {
            item.setText(ToolBoxHelper.isInGPSAutoFixing() ? "清除修正" : "GNSS修正");
        }
        item.setOnClickListener(onItemClickListener);
        return item;
    }

    /**
     * Fills the lookup tables that init uses to find each configured menu's icon, so both lists
     * must keep the same order and length.
     */
    private void initNamaAndphoto() {
        // 名称
        names = new ArrayList<>();
        names.add("一键透明");
        names.add("GNSS修正");
        names.add("影像下载");
        names.add("地图配准");
        names.add("高级管理");
        names.add("创建图层");
        names.add("工程属性");
        names.add("保存文档");
        // 照片
        photos = new ArrayList<>();
        photos.add(R.drawable.ic_shortcut_transparent_pressed);
        photos.add(R.drawable.ic_shortcut_autofix_pressed);
        photos.add(R.drawable.ic_shortcut_downloadmap_pressed);
        photos.add(R.drawable.ic_parameter_pressed);
        photos.add(R.drawable.ic_layer_manage_pressed);
        photos.add(R.drawable.ic_shortcut_createlayer_pressed);
        photos.add(R.drawable.ic_map_property_pressed);
        photos.add(R.drawable.ex_doc);
    }

    /**
     * Supplies the default rows and handles every built-in action label.
     */
    private ExtraOptions extraOptions = new ExtraOptions() {
        @Override
        public void init() {
            // The tables are rebuilt each time init runs, so indexOf searches the current names.
            initNamaAndphoto();
            // A missing bottom-menu list gives no built-in rows.
            int length = APPConfiguration.ShortCutLayer.bottomMenus == null ? 0
                    : APPConfiguration.ShortCutLayer.bottomMenus.size();
            //初始化界面元素：名称，图标
            for (int i = 0; i < length; i++) {
                // Every configured name must appear in names. An unknown one makes indexOf return
                // -1, and photos.get(-1) then throws IndexOutOfBoundsException.
                String name = APPConfiguration.ShortCutLayer.bottomMenus.get(i);
                // The GNSS row is titled by the current state, so during an active auto-fix it
                // starts out as the clear action.
                if (name.equals("GNSS修正")) {
                    String title = ToolBoxHelper.isInGPSAutoFixing() ? "清除修正" : "GNSS修正";
                    addExtraOption(new ShortcutToolBoxBean(photos.get(names.indexOf(name)), title, 0));
                } else {
                    addExtraOption(new ShortcutToolBoxBean(photos.get(names.indexOf(name)), name, 0));
                }
            }
            //开发者扩展菜单
            if (APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions != null) {
                // Developer options are appended after the built-in rows. Their labels fall
                // through to the default branch of doOption.
                addExtraOptions(APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions.getExtraOptions());
            }
        }

        @Override
        public void doOption(Context context, String action, View view) {
            // The work runs in run_try of a TryRunMethod created with the context, and the action
            // text is passed to setActionInfo first.
            new TryRunMethod(context) {
                @Override
                public void run_try(Context context) throws Exception {
                    setActionInfo("执行" + action);
                    switch (action) {
                        case "一键透明":
                            // Transparency needs an open project. Without one, an alert says no
                            // project is open and nothing changes.
                            if (!DataManager.getInstance().isLoadData()) {
                                AlertDialogs.getInstance().showAlertDialog(context,
                                        context.getResources().getString(R.string.app_name),
                                        "当前没有打开工程");
                            } else {
                                //切换透明和还原
                                boolean isTransparent = ToolBoxHelper.transparent(mainActivity);
                                ((TextIconFilterColorButton) view).setSelectState(isTransparent);  //透明/半透明
                            }
                            break;
                        case "GNSS修正":
                            // The label only swaps when the helper returns true, so a failed start
                            // keeps the fix action on the button.
                            if (ToolBoxHelper.autoFix(mainActivity)) {
                                ((TextView) view).setText("清除修正");
                            }
                            break;
                        case "清除修正":
                            if (ToolBoxHelper.autofixClear(mainActivity)) {
                                ((TextView) view).setText("GNSS修正");
                            }
                            break;
                        case "影像下载":
                            // The popup closes only if the download helper returns true.
                            if (ToolBoxHelper.downloadMap(mainActivity)) {
                                shortcutPopupWindow.dismiss();
                            }
                            break;
                        case "创建图层":
                            ToolBoxHelper.createLayer(mainActivity);
                            break;
                        case "数据备份":
                            // This action casts the context to Activity.
                            ToolBoxHelper.backUpAlertDialog((Activity) mainActivity);
                            break;
                        case "地图配准":
                            ToolBoxHelper.showParameterCalculation(mainActivity);
                            shortcutPopupWindow.dismiss();
                            break;
                        case "工程属性":
                            shortcutPopupWindow.openMapProperty();
                            break;
                        case "高级管理":
                            shortcutPopupWindow.openLayerManager();
                            break;
                        case "保存文档":
                            // Saving the map document requires at least one layer in
                            // LayerManagerFragment's list. Otherwise a short toast reports that no
                            // map is loaded.
                            if (LayerManagerFragment.getBeanDataLayer().size() != 0) {
                                XmlMapManager.getInstance(mainActivity).saveXml(MapzoneApplication.getInstance().getMainMapControl());
                                Toast.makeText(mainActivity, "地图状态已经保存到地图文档", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            // Labels not handled above go to the developer extension if one is
                            // configured. Otherwise the tap does nothing.
                            if (APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions != null) {
                                APPConfiguration.ShortCutLayer.shortcutLayerExtraOptions.doOption(context, action, view);
                            }
                            break;
                    }
                }
            };
        }
    };
}
