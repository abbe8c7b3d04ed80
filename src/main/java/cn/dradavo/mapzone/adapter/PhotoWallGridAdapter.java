/*
 * Shows photo markers in grid cells of a fixed height, passing each image path and its ImageView
 * to an ImageFetcher rather than decoding here. The data starts as an empty list, so the adapter
 * can be attached before setData is called. The click listener is attached only when a cell is
 * first inflated, so setItemListen must run before the grid creates cells. Each bind stores a
 * fresh ItemInfo holding the bean's MZGUID in the holder kept in the view's tag. Folder resolution
 * matches the thumbnail adapter: the custom preference folder first, then the attachment path,
 * then the data root's attachment folder.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.view.ShowPhotoDialog;
import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.java.com.mz_map_adjunct.AdjunctBean;

public class PhotoWallGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    private final int itemHeight;
    private MzOnClickListener itemListen;
    private List<PhotoOverlayLayer.Marker> data;
    private ImageFetcher imageFetcher;
    private Context context;

    public PhotoWallGridAdapter(Context context, ImageFetcher imageFetcher, int itemHeight) {
        this.inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
        this.itemHeight = itemHeight;
        this.data = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public AdjunctBean getItem(int position) {
        // Returns the marker's bean, not the marker itself, so callers of getItem get an
        // AdjunctBean.
        return this.data.get(position).bean;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemListen(MzOnClickListener itemListen) {
        this.itemListen = itemListen;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder itemHolder;
        if (itemView == null) {
            // Inflating against the parent with attachToRoot false gives the view layout params
            // from the parent, so getLayoutParams is non-null when the height is forced below.
            itemView = this.inflater.inflate(R.layout.item_layout_grid_show_photo, parent, false);
            itemView.getLayoutParams().height = this.itemHeight;
            itemHolder = new ViewHolder();

            itemHolder.preview = (ImageView) itemView
                    .findViewById(R.id.im_preview_photo_item_grid_show_photo);
            itemHolder.icPlay = (ImageView) itemView
                    .findViewById(R.id.im_play_icon_item_grid_show_photo);
            itemHolder.videoTime = (TextView) itemView
                    .findViewById(R.id.tv_video_time_item_grid_show_photo);
            itemHolder.adjunctName = (TextView) itemView
                    .findViewById(R.id.tv_adjunc_name_item_grid_show_photo);
            itemView.setTag(itemHolder);
            // A listener set after cells exist reaches only cells inflated later; a null listener
            // leaves those cells without a click handler.
            itemView.setOnClickListener(itemListen);
        }
        AdjunctBean file = getItem(position);
        initItem(itemView, file);
        return itemView;
    }

    private void initItem(View itemView, AdjunctBean file) {
        final ViewHolder itemHolder = (ViewHolder) itemView.getTag();
        // The play icon and duration are hidden on every bind, so a recycled cell never keeps
        // video widgets.
        itemHolder.icPlay.setVisibility(View.GONE);
        itemHolder.videoTime.setVisibility(View.GONE);
        this.imageFetcher.loadImage(getMZPicturePath(file) + File.separator + file.getAdjunctName(),
                itemHolder.preview);
        itemHolder.adjunctName.setText(file.getAdjunctName());
        // A new ItemInfo replaces whatever the previous position left in the reused holder.
        PhotoListAdapter.ItemInfo imageInfo = new PhotoListAdapter.ItemInfo();
        imageInfo.mzguid = file.getMZGUID();
        itemHolder.setItemInfo(imageInfo);

    }

    public void setData(List<PhotoOverlayLayer.Marker> data) {
        // Only swaps the reference; the grid refreshes only when notifyDataSetChanged is called
        // afterwards.
        this.data = data;
    }

    /**
     * 获取此图片对照地址
     */
    public String getMZPicturePath(AdjunctBean bean) {
        // The custom folder takes priority; with no data name, every bean maps to the same
        // attachment folder regardless of its own path.
        MapzoneConfig mz = MapzoneConfig.getInstance();
        String photoPath = getCustomTakePhotoPath();
        if (!TextUtils.isEmpty(photoPath)) {
            return (mz.getDataRootDir() + File.separator + photoPath
                    + File.separator + bean.getAdjunctPath());
        } else if (TextUtils.isEmpty(mz.getDataName())) {
            return (mz.getMZAttachmentPath() + "/照片/");
        } else {
            return (mz.getDataRootDir() + File.separator + "附件"
                    + File.separator + bean.getAdjunctPath());
        }

    }

    /**
     * An unset key returns an empty string, which makes getMZPicturePath fall through to its later
     * branches.
     */
    private String getCustomTakePhotoPath() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(ShowPhotoDialog.CUSTOMPHOTOPATH, "");
        } else {
            return "";
        }
    }

    public static class ViewHolder {

        public ImageView preview;
        public ImageView icPlay;
        public TextView videoTime, adjunctName;
        public PhotoListAdapter.ItemInfo itemInfo;

        public void setItemInfo(PhotoListAdapter.ItemInfo itemInfo) {
            this.itemInfo = itemInfo;
        }
    }

}
