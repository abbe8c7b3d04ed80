/*
 * Provides a horizontal list row for a tile map layer, showing its icon and name and a check box
 * that carries the row's checked state for the Checkable interface. setData binds a layer and its
 * list position. Tapping anywhere on the row asks the TileLayerMapAdapter to check that position.
 * The menu button opens a one-entry popup whose only action launches LayerPropertyActivity for the
 * bound layer. The icon comes from a name-to-drawable table, with a fallback chosen by tile layer
 * type.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.LayerPropertyActivity;
import cn.dradavo.mapzone.adapter.TileLayerMapAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.WebTileTypeObject;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;

/**
 * title:自定义的可以单选的item.
 */

public class SingleChoiceItemTile extends LinearLayout implements Checkable {


    private ImageView online_map_img; //图层的icon

    private TextView online_map_name; // 图层的name

    private CheckBox online_map_checkbox; // 默认false.

    private Button online_dowload; // 离线下载.
    /**
     * Set only by the constructor that takes it. The row click handler needs it.
     */
    private TileLayerMapAdapter adapter;

    /**
     * List position recorded by setData and reported to the adapter when the row is tapped.
     */
    private int position;

    private String webTileType;

    private ILayer layer;

    private TextView mTextView;

    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            // Hands the selection to the adapter by position rather than toggling the check box
            // here, so the adapter decides which rows end up checked.
            adapter.setItemChecked(position);
        }
    };

    /**
     * All constructors end here. They lay the row out horizontally with its children centred
     * vertically, then inflate the children.
     */
    public SingleChoiceItemTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        // 设置水平
        setOrientation(LinearLayout.HORIZONTAL);
        // Stops child views such as the check box from taking focus, so focus stays with the row
        // itself.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // 初始化view
        initView(context);
    }

    private void showLayerProperty() {
        Intent intent = new Intent(this.getContext(), LayerPropertyActivity.class);
        WebTileTypeObject webTileTypeObject = new WebTileTypeObject(layer.getName(), layer.getSourceKey(), getDefaultBackground(layer), layer.getName());
        intent.putExtra("webTile", webTileTypeObject);
        this.getContext().startActivity(intent);
    }

    private void dowloadOfflineMap() {
        if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
            android.widget.Toast.makeText(this.getContext(), "当前网络环境不可用!", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(BaseMainActivity.HOMESCREEN_REQUEST_RECEIVER);
        int key = 108;
        intent.putExtra("intentFlag", key);
        this.getContext().sendBroadcast(intent);
        MapzoneApplication.getInstance().returnHomePage();
    }

    /**
     * Used when rows are created in code. It sets the adapter that the row's click handler calls.
     */
    public SingleChoiceItemTile(Context context, TileLayerMapAdapter tileLayerMapAdapter) {
        this(context, null, 0);
        this.adapter = tileLayerMapAdapter;
    }

    public SingleChoiceItemTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_listview_weblayer, this);
        online_map_img = (ImageView) findViewById(R.id.im_item_weblayer);
        // 图层的名字
        online_map_name = (TextView) findViewById(R.id.tv_layer_name_weblayer);
        // mTextView is the same view as online_map_name, so setText and setName both change the
        // layer name shown.
        mTextView = online_map_name;
        // 图层的选择.
        online_map_checkbox = (CheckBox) findViewById(R.id.cb_item_list_weblayer);

        //设置点击事件. 整条Listview的条目.
        setOnClickListener(viewListen);

        ImageButton listMenu = (ImageButton) findViewById(R.id.list_menu);
        // The menu button has its own click handler, separate from the whole-row click that
        // selects the layer.
        listMenu.setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                showBottomPop(v);
            }
        });

    }

    /**
     * Builds parallel icon and label lists with one entry. The click position indexes into them,
     * so position 0 is the layer property entry.
     */
    private void showBottomPop(View v) {

        ArrayList<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.ic_layer_property_pressed);

        ArrayList<String> contentList = new ArrayList<>();
        contentList.add("图层属性");

        // Anchored to the tapped menu button.
        new MListPopupWindow(getContext(), v, imageList, contentList, true,
                new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                        // Only position 0 is handled. It opens the property page for the layer
                        // bound by setData.
                        switch (position) {
                            case 0:
                                showLayerProperty();
                                break;
                        }
                    }
                });
    }

    /**
     * Writes to the layer name view.
     */
    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * 设置当前项是否被选择
     */
    @Override
    public void setChecked(boolean checked) {
        // Checked state lives entirely in the check box, and isChecked and toggle read and change
        // the same box.
        online_map_checkbox.setChecked(checked);
    }

    /**
     * 返回当前项是否被选择
     */
    @Override
    public boolean isChecked() {
        return online_map_checkbox.isChecked();
    }

    /**
     * 改变选择项状态
     */
    @Override
    public void toggle() {
        online_map_checkbox.toggle();
    }

    public void setName(String name) {
        online_map_name.setText(name);
    }

    public void setImage(int imageId) {
        online_map_img.setImageResource(imageId);
    }

    /***
     * 通过图层分别设置icon,name .
     * @param position
     * @param layer
     */
    public void setData(int position, ILayer layer) {
        // Must be called before the row is tapped or its menu is used, since the click handler
        // reads position and the property page reads layer.
        this.position = position;
        this.layer = layer;
        setName(layer.getName());
        this.webTileType = layer.getSourceKey();
        // An icon registered for the layer's name in Constances.nameAndmap takes priority.
        // Otherwise the type-based default is used.
        Integer imageId = Constances.nameAndmap.get(layer.getName());
        if (imageId != null) {
            setImage(imageId);
        } else {
            setImage(getDefaultBackground(layer));
        }
    }

    /**
     * Picks the fallback icon by tile layer type. Web tile layers get tilenet, local tile layers
     * get tileloacal, and any other layer returns -1.
     */
    private int getDefaultBackground(ILayer layer) {
        if (layer instanceof MzWebTileLayer) {
            return R.drawable.tilenet;
        } else if (layer instanceof MzLocalTileLayer) {
            return R.drawable.tileloacal;
        } else {
            return -1;
        }

    }

}
