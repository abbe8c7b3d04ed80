/*
 * Backs a RecyclerView in which each row is one group of adjuncts, shown as the first item's time
 * text above an AdjunctItemView grid. Each row's height comes from the screen width, the column
 * count and the optional name-text height. An item is addressed either by group and index or by
 * its flat position across all groups. removeItems turns flat positions into group and index and
 * then calls deleteItems, which removes them while allowing for earlier removals. A single item
 * can also be removed by id or by a known group and index.
 */
package main.com.mapzone_utils_camera.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.ImagePicBean;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.photo.view.AdjunctItemView;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.Constances;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.MyViewHolder> {

    private List<ArrayList<AbstractAdjunct>> data;
    private Context context;
    private LayoutInflater inflater;
    private MzOnClickListener photoClickListener;
    private ArrayList<ImagePicBean> itemdata;
    private ImageFetcher mImageFetcher;
    /**
     * Read once in the constructor; it divides the screen width when row heights are computed.
     */
    private final int DEFAULT_COLUMNS;
    /**
     * Static, so the last adapter constructed sets it for all instances; it is 0 when names are
     * hidden.
     */
    public static int textHeight;

    public PhotoListAdapter(Context context, List<ArrayList<AbstractAdjunct>> data, ImageFetcher mImageFetcher) {
        // A null list becomes an empty list here, but setData stores its argument as given.
        this.data = data == null ? new ArrayList<ArrayList<AbstractAdjunct>>() : data;
        this.context = context;
        this.DEFAULT_COLUMNS = AdjunctListSetting.getAdjucntListColumns();
        textHeight = AdjunctListSetting.isAdjunctListShowName()
                ? context.getResources().getDimensionPixelSize(R.dimen.photo_item_textheight) : 0;
        this.inflater = LayoutInflater.from(context);
        this.mImageFetcher = mImageFetcher;
    }



    public void setPhotoClickListener(MzOnClickListener onClickListener) {
        this.photoClickListener = onClickListener;
    }

    public void setData(List<ArrayList<AbstractAdjunct>> data) {
        this.data = data;

        // The refresh is posted to the UI thread, so setData can be called from another thread.
        // When the context is not an Activity, the data is replaced but no refresh is requested.
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_list_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int indexOfAllData = getIndexInAllData(position);
        ArrayList<AbstractAdjunct> pictures = data.get(position);
        // Reads element 0, so every group must hold at least one item; the removal methods drop
        // groups that would become empty.
        holder.tvDateTime.setText(pictures.get(0).getTimeForShow());
        holder.photoItemView.setData(position, indexOfAllData, pictures, photoClickListener,mImageFetcher);

        LinearLayout.LayoutParams photoItemLayoutParams = (LinearLayout.LayoutParams) holder.photoItemView.getLayoutParams();

        // For example, 7 pictures with 3 columns gives ceil(2.33) = 3 rows.
        int rows = (int) Math.ceil(pictures.size() * 1.0f / this.DEFAULT_COLUMNS);

        // Each row is a square cell plus the text height. For example, a width of 1080, 3 columns
        // and textHeight 40 give 3 × (360 + 40) = 1200.
        photoItemLayoutParams.height = rows * (Constances.getScreenWidth(context) / this.DEFAULT_COLUMNS + textHeight);
        holder.photoItemView.setLayoutParams(photoItemLayoutParams);

    }


    /**
     * Adds up the sizes of the groups before position; for example, sizes [3, 2, 4] at position 2
     * give 5.
     */
    public int getIndexInAllData(int position) {
        int result = 0;
        if (position == 0)
            return result;

        for (int i = position - 1; i >= 0; i--) {
            result += data.get(i).size();
        }

        return result;
    }

    /**
     * Sorts ascending by flat index so that removeItems can walk groups and items together in one
     * forward pass.
     */
    private Comparator<ItemInfo> comparator = new Comparator<ItemInfo>() {
        public int compare(ItemInfo itemInfo1, ItemInfo itemInfo2) {
            return itemInfo1.indexOfAllData < itemInfo2.indexOfAllData ? -1 : 1;
        }
    };

    /**
     * 根据记录在整个数据集中的位置，查找该记录在数据集中的分组
     *
     * @param indexOfAllData
     * @return
     */
    private int getGroupIdByIndexInAllData(int indexOfAllData) {
        int result = 0;
        int itemCount = getItemCount();
        int idx = 0;
        for (int i = 0; i < itemCount; i++) {
            idx += data.get(i).size();
            if (idx > indexOfAllData) {
                result = i;
                break;
            }
        }

        return result;
    }

    public void removeItems(List<ItemInfo> removingItem) {

        if (removingItem == null)
            return;

        // 先进行item 排序
        Collections.sort(removingItem, comparator);

        int groupCount = getItemCount();
        int removeItemCount = removingItem.size();
        int removedOfAllDataCount = 0;
        int itemGroupCount, itemIndex = 0;

        for (int i = 0; i < groupCount; i++) {
            itemGroupCount = data.get(i).size();
            // The running total of items up to and including group i.
            removedOfAllDataCount += itemGroupCount;

            while (itemIndex < removeItemCount) {
                ItemInfo itemInfo = removingItem.get(itemIndex);
                // An item is in group i when its flat index is below the running total. Its index
                // inside the group is the flat index minus the group's start; for example, with
                // sizes [3, 2, 4], flat 4 at i = 1 gives 4 + 2 − 5 = 1.
                if (removedOfAllDataCount > itemInfo.indexOfAllData) {
                    itemInfo.groupId = i;
                    itemInfo.index = (itemInfo.indexOfAllData + itemGroupCount - removedOfAllDataCount);
                    itemIndex++;
                    continue;
                } else if (removedOfAllDataCount > itemInfo.indexOfAllData) {
                    // 查找下一个ItemInfo
                    itemIndex++;
                    continue;
                }

                // The next item is in a later group, so the scan moves on to the next group.
                break;
            }

            // 所有记录都已找到分组
            if (itemIndex == removeItemCount) {
                break;
            }
        }

        // The indexes were computed against the data before any removal, and deleteItems adjusts
        // them.
        deleteItems(removingItem);
    }


    private void deleteItems(List<ItemInfo> removingItem) {
        List<AbstractAdjunct> listInGroup = null;
        int prevGroupId = -1;
        int decreaseGroupCount = 0;
        int removedItemCount = 0;
        for (ItemInfo itemInfo : removingItem) {
            // Every group removed earlier in this pass shifts later group ids down by one.
            itemInfo.groupId = itemInfo.groupId - decreaseGroupCount;

            if (prevGroupId == itemInfo.groupId) {
                removedItemCount++;
                // Earlier removals in the same group shift later items left. For example, removing
                // indexes 1 and 3 of one group removes 1 and then 3 − 1 = 2.
                itemInfo.index -= removedItemCount;
            } else {
                listInGroup = data.get(itemInfo.groupId);
                prevGroupId = itemInfo.groupId;
                removedItemCount = 0;
            }

            if (listInGroup == null) continue;

            // A one-item group is dropped as a whole, and prevGroupId is reset so the next item
            // reloads its group.
            if (listInGroup.size() == 1) {
                data.remove(itemInfo.groupId);
                decreaseGroupCount++;
                prevGroupId = -1;
            } else {
                listInGroup.remove(itemInfo.index);
            }
        }

        // A single full refresh runs after all removals.
        notifyDataSetChanged();
    }

    /**
     * 若需要删除的多个记录在同一个分组中，应该先排序
     */
    public void removeItem(ItemInfo itemInfo) {
        List<AbstractAdjunct> listInGroup = data.get(itemInfo.groupId);
        if (listInGroup.size() == 1) {
            data.remove(itemInfo.groupId);
        } else {
            listInGroup.remove(itemInfo.index);
        }

        notifyDataSetChanged();
    }

    /**
     * Scans the groups in order and each group from its end, removes only the first item whose id
     * matches, and drops the group if that leaves it empty.
     */
    public void removeItem(int id) {
        for (int groupId = 0; groupId < data.size(); groupId++) {
            ArrayList<AbstractAdjunct> items = data.get(groupId);
            int itemcnt = items.size();
            for (int index = itemcnt - 1; index >= 0; index--) {
                if (items.get(index).getId() == id) {
                    items.remove(index);
                    if (items.size() == 0) {
                        data.remove(groupId);
                    }

                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The null check is needed because setData can store null.
        return data == null ? 0 : data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        AdjunctItemView photoItemView;
        TextView tvDateTime;

        public MyViewHolder(View itemView) {
            super(itemView);

            photoItemView = (AdjunctItemView) itemView.findViewById(R.id.photo_list_item_show);
            tvDateTime = (TextView) itemView.findViewById(R.id.photo_list_item_datetime);
        }
    }

    /**
     * removeItems reads indexOfAllData and fills in groupId and index; adjunctId and mzguid are
     * not read in this adapter.
     */
    public static class ItemInfo implements Serializable {
        public int groupId;
        public int index;
        public int indexOfAllData;
        public int adjunctId = -1;
        public String mzguid;
    }
}
