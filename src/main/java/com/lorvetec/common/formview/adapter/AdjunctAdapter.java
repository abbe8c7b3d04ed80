/*
 * Shows a grid of attachment entries from an AdjunctFormBean list, followed by one extra trailing
 * slot that holds an add button. getItemViewType marks the slot at index list.size() as TYPE_ADD,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder routes each holder to
 * setDataAdd or setDataImage. Both bind paths report taps through one OnItemClickLitener, whose
 * onItemClick receives list.size() for the add slot and the entry index for an attachment. The
 * isEdit flag is read at bind time and decides whether the add button and the per-item delete
 * buttons are shown.
 */
package com.lorvetec.common.formview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.formview.bean.AdjunctFormBean;
import com.lorvetec.common.view.contacts.Utils;

import java.util.ArrayList;

import main.com.mapzone_utils_camera.photo.mem.ImageCacheManager;

public class AdjunctAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ADD = 0;        // 空类型
    private static final int TYPE_IMAGE = 1;    // 图片类型

    private LayoutInflater mLayoutInflater;
    /**
     * Holds the caller's list itself, so entries the caller adds or removes show up once the
     * adapter is notified.
     */
    private ArrayList<AdjunctFormBean> list;
    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;
    private boolean isEdit = true;// 控制是否可以编辑加号以及删除按钮；
    /**
     * Height in pixels given to the add button and to each attachment image.
     */
    private int imgWidth = 0;

    public AdjunctAdapter(Context context, boolean isEdit, ArrayList<AdjunctFormBean> pictures, int screenWidth) {
        this.mContext = context;
        this.isEdit = isEdit;
        this.list = pictures;
        mLayoutInflater = LayoutInflater.from(context);
        // 获取图片宽度
        imgWidth = screenWidth - Utils.dip2px(mContext, 20);
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the trailing add slot, so an empty list still yields a
        // single add button.
        return list.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the add slot; every earlier position indexes into list.
        if (position == list.size())
            return TYPE_ADD;
        else
            return TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADD:
                return new AddButtHolder(mLayoutInflater.inflate(R.layout.item_album_add_butt, parent, false));
            case TYPE_IMAGE:
                return new ItemHolder(mLayoutInflater.inflate(R.layout.item_album_image, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class rather than the position, which matches getItemViewType
        // because each view type creates its own holder class.
        if (holder instanceof AdjunctAdapter.AddButtHolder)
            /** 设置加号button */
            setDataAdd((AdjunctAdapter.AddButtHolder) holder, position);
        else
            /** 设置图片 */
            setDataImage(position, (AdjunctAdapter.ItemHolder) holder);
    }

    /**
     * 加号相片样式的button
     */
    public class AddButtHolder extends RecyclerView.ViewHolder {
        private ImageButton addButton;

        public AddButtHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.album_add_button);
        }
    }

    /**
     * In edit mode the button gets imgWidth as its height and a click that reports this slot's
     * position, equal to list.size(), to onItemClick; otherwise it is hidden with GONE so the slot
     * takes no space.
     */
    private void setDataAdd(AddButtHolder holder, int position) {

        if (isEdit) {
            holder.addButton.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.addButton.getLayoutParams();
            layoutParams.height = imgWidth;
            holder.addButton.setLayoutParams(layoutParams);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnItemClickLitener) {
                        mOnItemClickLitener.onItemClick(position);
                    }
                }
            });
        } else {
            holder.addButton.setVisibility(View.GONE);
        }

    }

    /**
     * 显示图片的viewHolder
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView deleteButt;

        public ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.album_item_image_view);
            deleteButt = itemView.findViewById(R.id.album_item_image_delete);
        }
    }

    /**
     * Binds one attachment: delete-button visibility first, then either an early clear for an
     * entry without a source path, or the sized image plus click and delete listeners.
     */
    private void setDataImage(final int position, ItemHolder holder) {
        if (isEdit) {
            holder.deleteButt.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButt.setVisibility(View.GONE);
        }

        AdjunctFormBean item = list.get(position);
        // Items with an empty source path return here, after the delete button's visibility has
        // been set and any image and listeners left from an earlier binding have been cleared.
        if (TextUtils.isEmpty(item.getSourcePath())) {
            holder.imageView.setImageDrawable(null);
            holder.imageView.setOnClickListener(null);
            holder.deleteButt.setOnClickListener(null);
            return;
        }
        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
        layoutParams.height = imgWidth;
        holder.imageView.setLayoutParams(layoutParams);
        // A bitmap already held by the bean is shown directly. Only without one does fileType pick
        // the source: 2 loads a video frame through ImageCacheManager, 3 shows the fixed audio
        // icon with the width also set to imgWidth, and any other value loads the path as an
        // image.
        if (item.getBitmap() != null) {
            // 直接加载bitmap
            holder.imageView.setImageBitmap(item.getBitmap());
        } else {
            if (item.getFileType() == 2) {
                // 视频
                ImageCacheManager.getInstance(mContext).loadVideoImg(item.getSourcePath(), holder.imageView);
            } else if (item.getFileType() == 3) {
                // 音频
                holder.imageView.getLayoutParams().width = imgWidth;
                holder.imageView.setLayoutParams(layoutParams);
                holder.imageView.setImageResource(R.drawable.ic_audio_plan);
            } else {
                // 图片
                ImageCacheManager.getInstance(mContext).loadImg(item.getSourcePath(), holder.imageView);
            }
        }

        // Both listeners capture the position at bind time and do nothing while no
        // OnItemClickLitener is set; onItemDelete receives the same index as onItemClick.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickLitener)
                    mOnItemClickLitener.onItemClick(position);
            }
        });

        holder.deleteButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickLitener)
                    mOnItemClickLitener.onItemDelete(position);
            }
        });
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Receives adapter positions; onItemClick is called both for the add slot (position
     * list.size()) and for attachment images.
     */
    public interface OnItemClickLitener {
        void onItemClick(int pos);

        void onItemDelete(int pos);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Takes effect on the next bind only; views already bound keep their buttons until they are
     * rebound.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }
}
