/*
 * Lists attachment thumbnails in a grid, followed by one extra cell that shows an add-picture
 * image. Thumbnails come from each attachment's asynchronous getThumbnail call and are cached by
 * attachment id. When one arrives, the whole list is redrawn so that the cached bitmap gets bound.
 * A cell click reads the position from the cell's tag and calls takePhoto for the extra cell or
 * browsePicture for any attachment.
 */
package com.lorvetec.common.formview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.IAdjunct;
import com.calvira.dradavo.listen.UniCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拍照相册列表图片适配器
 *
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.MzViewHolder> {
    private Context context;
    private List<IAdjunct> datas;
    /**
     * Only cleared by setData here; nothing shown assigns a selection.
     */
    private IAdjunct selectBean;
    private PhotoGridListen photoGridListen;

    /**
     * Keyed by attachment id. Entries are kept across setData, so an attachment that appears again
     * reuses its thumbnail.
     */
    private HashMap<String, Bitmap> caches;

    public PhotoGridAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
        caches = new HashMap<>();
    }

    public IAdjunct getSelectBean() {
        return selectBean;
    }

    public void setItemClickListener(PhotoGridListen photoGridListen) {
        this.photoGridListen = photoGridListen;
    }

    public void setData(List<IAdjunct> beans) {
        // Replaces the list by reference.
        datas = beans;
        selectBean = null;
    }

    @Override
    public MzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_take_photo_grid_layout, parent, false);
        view.setOnClickListener(itemListen);
        MzViewHolder holder = new MzViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MzViewHolder holder, int position) {
        // Position datas.size() is the trailing add cell, one past the last attachment, as counted
        // by getItemCount.
        if (position == datas.size()) {
            holder.imageView.setImageResource(R.drawable.ic_add_picture_adjunct_cell_view);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸充满控件

        } else {
            //配置缩略图大小
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//在垂直水平方向充满后进行裁剪

            IAdjunct adjunct = datas.get(position);
            initData(holder, adjunct);
        }
        // Both kinds of cell get the position tag so the click listener can tell the add cell from
        // the photos.
        holder.itemView.setTag(position);
    }


    /**
     * Binds the cached thumbnail when there is one. Otherwise it requests one at the image view's
     * measured size and leaves the view's current image in place until the result arrives.
     */
    public void initData(final MzViewHolder holder, final IAdjunct adjunct) {
        Bitmap bitmap = caches.get(adjunct.getAdjunctId());
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap); //使用缓存中的缩略图
        } else {
            //控件创建后已经显示出来，就可以获取控件的大小了
            int width = holder.imageView.getMeasuredWidth();
            int height = holder.imageView.getMeasuredHeight();
            adjunct.getThumbnail(new Point(width, height), new UniCallBack<Bitmap>() {
                @Override
                protected void onResult_try(int what, String msg, Bitmap bitmap) throws Exception {
                    // A non-zero what means no usable bitmap, so nothing is cached and no redraw
                    // happens.
                    if (what != 0) {
                        return;
                    }

                    caches.put(adjunct.getAdjunctId(), bitmap);
                    // View.post runs the refresh on the UI thread, whichever thread delivered the
                    // result; the rebind that follows finds the bitmap in the cache.
                    holder.imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the add cell, so an empty list still shows it.
        return datas.size() + 1;
    }


    private View.OnClickListener itemListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();

            if (index == datas.size()) {
                //如果是最后的一个，添加
                photoGridListen.takePhoto();
            } else {
                //如果是已有的照片，浏览
                photoGridListen.browsePicture();
            }
        }
    };

    public interface PhotoGridListen {
        public void takePhoto();

        public void browsePicture();
    }

    /**
     * The image view is looked up once per cell, when the cell is created.
     */
    static class MzViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;//拍照、图片控件

        public MzViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.im_thumbnail_picture_photo_grid_layout);
        }
    }

}
