/*
 * Binds a list of adjuncts to fixed-height grid cells and reuses each inflated cell through a
 * ViewHolder stored as its tag. Video items show a play icon and a duration, image items hide
 * both, and thumbnails come from the ImageFetcher passed in. Each bind stores a fresh ItemInfo
 * with the adjunct's id in the holder, so the click listener can find the adjunct whatever the
 * cell's position. setData only swaps the list reference, so the caller must call
 * notifyDataSetChanged.
 */
package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;

public class PhotoGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    /**
     * Height in pixels that is forced onto every newly inflated cell.
     */
    private final int itemHeight;
    private ArrayList<AbstractAdjunct> data;
    private MzOnClickListener itemListen;

    public PhotoGridAdapter(Context context, ImageFetcher imageFetcher, int itemHeight) {
        inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
        this.itemHeight = itemHeight;
        // Empty until setData is called, so getCount returns 0 before that.
        data = new ArrayList();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AbstractAdjunct getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position, not the adjunct's id.
        return i;
    }

    /**
     * The listener is attached only when a cell is inflated, so it must be set before the grid
     * creates cells; cells that already exist keep the listener they had.
     */
    public void setItemListen(MzOnClickListener itemListen) {
        this.itemListen = itemListen;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_layout_grid_show_photo, viewGroup, false);
            // Inflating with the parent makes layout params available here, so the height can be
            // overridden.
            view.getLayoutParams().height = itemHeight;
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.preview = view.findViewById(R.id.im_preview_photo_item_grid_show_photo);
            viewHolder.icPlay = view.findViewById(R.id.im_play_icon_item_grid_show_photo);
            viewHolder.videoTime = view.findViewById(R.id.tv_video_time_item_grid_show_photo);
            viewHolder.adjunctName = view.findViewById(R.id.tv_adjunc_name_item_grid_show_photo);
            view.setTag(viewHolder);
            view.setOnClickListener(this.itemListen);
        }
        // This runs for recycled cells as well, overwriting the content of the cell's previous
        // item.
        initItem(view, getItem(i));
        return view;
    }

    private void initItem(View view, AbstractAdjunct adjunct) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (adjunct instanceof VideoBean) {
            viewHolder.icPlay.setVisibility(View.VISIBLE);
            viewHolder.videoTime.setVisibility(View.VISIBLE);
            VideoBean videoBean = (VideoBean) adjunct;
            // A zero duration sets no text; the time label is attached to the preview view's tag
            // instead of being filled here.
            if (videoBean.getDuration() == 0) {
                viewHolder.preview.setTag(viewHolder.videoTime);
            } else {
                viewHolder.videoTime.setText(videoBean.getDurationDescribe());
            }
            imageFetcher.loadImage((VideoBean) adjunct, viewHolder.preview);
        } else if (adjunct instanceof ImagePicBean) {
            viewHolder.icPlay.setVisibility(View.GONE);
            viewHolder.videoTime.setVisibility(View.GONE);
            imageFetcher.loadImage(adjunct.getPath(), viewHolder.preview);
        }
        // This shows names only when the setting is on, which matches the extra height the grid
        // fragment adds in calcItemHeight.
        if (AdjunctListSetting.isAdjunctListShowName()) {
            viewHolder.adjunctName.setText(adjunct.getFileName());
        }
        // A new ItemInfo is created on each bind, and only adjunctId is filled.
        PhotoListAdapter.ItemInfo itemInfo = new PhotoListAdapter.ItemInfo();
        itemInfo.adjunctId = adjunct.getId();
        viewHolder.setItemInfo(itemInfo);
    }

    public void setData(ArrayList<AbstractAdjunct> list) {
        // The caller's list object is kept as is, so later in-place sorts or removals by the
        // caller appear after the next notifyDataSetChanged.
        this.data = list;
    }

    /**
     * Cached child views of one cell, plus the ItemInfo of the adjunct last bound to it.
     */
    public static class ViewHolder {
        public ImageView icPlay;
        public TextView videoTime;
        public ImageView preview;
        public PhotoListAdapter.ItemInfo itemInfo;
        public TextView adjunctName;

        public void setItemInfo(PhotoListAdapter.ItemInfo itemInfo) {
            this.itemInfo = itemInfo;
        }
    }
}
