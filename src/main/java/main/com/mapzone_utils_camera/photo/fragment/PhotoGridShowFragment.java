package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;

/**
 * Shows adjuncts in a grid. It asks the hosting MPhotoGridActivity for data, numbers the loaded
 * adjuncts 0..n-1 as their ids, sorts the list in place by the current sort type and hands that
 * same list to PhotoGridAdapter. A click resolves the cell's id back to a position in the sorted
 * list: a local file opens the viewer there, and a missing one is downloaded first, with the
 * viewer opened when the download finishes. The fragment and the adapter share one list object, so
 * removals and re-sorts change it directly and then notify the adapter.
 */
public class PhotoGridShowFragment extends BaseFragment {

    /**
     * 按时间排序（时间晚的在前）
     */
    public static final int SORT_LIST_TIME_ASCENDING = 0;
    /**
     * 按时间排序（时间早的在前）
     */
    public static final int SORT_LIST_TIME_DESCENDING = 1;
    /**
     * 按名称从A-Z
     */
    public static final int SORT_LIST_NAME_ASCENDING = 2;
    /**
     * 按名称从Z-A
     */
    public static final int SORT_LIST_NAME_DESCENDING = 3;

    /**
     * Read only once in initView, so setColumns must be called before the view is created.
     */
    private int columns;
    /**
     * The default sort puts the earliest time first.
     */
    private int sortType = SORT_LIST_TIME_DESCENDING;
    private PhotoGridAdapter adapter;
    /**
     * This is the same object the adapter displays; sorting and removal change it in place.
     */
    private ArrayList<AbstractAdjunct> list;
    private ImageFetcher imageFetcher;
    /**
     * Created in initView and needed by the two name comparators.
     */
    private Collator collator;

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_grid_show_photo, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        collator = Collator.getInstance(Locale.CHINA);
        MPhotoGridActivity activity = ((MPhotoGridActivity) getActivity());
        imageFetcher = activity.getImageFetcher();
        GridView gridView = v.findViewById(R.id.gv_show_photo_fragment);
        gridView.setNumColumns(columns);
        adapter = new PhotoGridAdapter(getContext(), imageFetcher, calcItemHeight(columns));
        adapter.setItemListen(itemListen);
        gridView.setAdapter(adapter);
        activity.loadData(new ShowPhotoHelper.ILoadListen() {
            @Override
            public void onLoadComplete(ArrayList<AbstractAdjunct> data) {
                // Ids are set to load order before the first sort, so they stay fixed across later
                // re-sorts and still identify items after their positions change.
                list = data;
                int i = 0;
                for (AbstractAdjunct adjunct : data) {
                    adjunct.setId(i++);
                }
                refresh(data);
            }
        });
    }

    /**
     * Cells are square at screen width divided by columns, plus room for the name when names are
     * shown. For example, a width of 1080 with 3 columns gives 360; with names on and density 3,
     * that becomes 360 + 126 = 486.
     */
    private int calcItemHeight(int columns) {
        return (int) Math.round(getResources().getDisplayMetrics().widthPixels * 1. / columns) + (AdjunctListSetting
                .isAdjunctListShowName() ? (int) (getResources().getDisplayMetrics().density * 42) : 0);
    }

    private MzOnClickListener itemListen = new MzOnClickListener() {


        @Override
        public void onClick_try(View v) {
            Context context = v.getContext();
            // The tag is the ViewHolder set by PhotoGridAdapter, holding the ItemInfo from the
            // cell's latest bind.
            PhotoGridAdapter.ViewHolder tag = (PhotoGridAdapter.ViewHolder) v.getTag();
            int id = tag.itemInfo.adjunctId;
            // Besides returning the adjunct, getAdjunctById sets clickPosition, which the viewer
            // call below uses.
            AbstractAdjunct adjunct = getAdjunctById(id);
            if (adjunct == null) {
                Toast.makeText(v.getContext(), "没有获取到附件信息", Toast.LENGTH_LONG).show();
                return;
            }
            if (exists(adjunct.getPath())) {
                showAdjunctByIndex(list, clickPosition);
            } else {
                // 本地不存在时从服务下载
                AdjunctNetWorkHelper.getAdjunctByService(context, adjunct, downloadListen);
            }
        }


    };
    /**
     * The position of the last clicked item in the sorted list; the download callback looks up the
     * downloaded adjunct's current position again before using it.
     */
    public int clickPosition = 0;

    /**
     * This is a linear search by id. When a match is found it also records the match's position in
     * clickPosition; when none is found, clickPosition is left unchanged and null is returned.
     */
    private AbstractAdjunct getAdjunctById(int id) {
        for (int i = 0; i < list.size(); i++) {
            AbstractAdjunct adjunct = list.get(i);
            if (adjunct.getId() == id) {
                clickPosition = i;
                return adjunct;
            }
        }
        return null;
    }

    private AdjunctNetWorkHelper.IDownloadListen downloadListen = new AdjunctNetWorkHelper.IDownloadListen() {
        @Override
        public void onDownloadFinish(AbstractAdjunct adjunct) {
            // The grid is redrawn so the cell can show the downloaded file, then the viewer opens
            // at the downloaded adjunct's current position.
            adapter.notifyDataSetChanged();
            // Null means the adjunct is no longer in the list, and then the viewer is not opened.
            if (getAdjunctById(adjunct.getId()) == null) {
                return;
            }
            showAdjunctByIndex(list, clickPosition);
        }
    };

    @Override
    public void removeItems(List<PhotoListAdapter.ItemInfo> clickItems) {

    }

    @Override
    public void removeItem(int id) {
        // Ids are unique from loading, so stopping at the first match is enough.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                list.remove(i);
                break;
            }
        }
        refresh(list);
    }

    @Override
    public void deleteAdjuncts(ArrayList<Integer> ids) {
        if (ids == null) {
            return;
        }
        // Each id removes at most one item, ids that are not found are skipped, and a single
        // refresh runs after all removals.
        for (Integer id : ids) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getId() == id) {
                    list.remove(j);
                    break;
                }
            }
        }
        refresh(list);
    }

    @Override
    public void onDestroy_try() {
        // The fetcher belongs to the activity, so this also clears the cache for any other
        // fragment using it.
        imageFetcher.clearCache();
        System.gc();
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        // The list is re-sorted right away only once the view and the data exist; otherwise the
        // new type takes effect at the next refresh.
        if (adapter != null && list != null) {
            refresh(list);
        }
    }

    private void refresh(ArrayList<AbstractAdjunct> data) {
        adapter.setData(sortData(data));
        adapter.notifyDataSetChanged();
    }

    private ArrayList<AbstractAdjunct> sortData(ArrayList<AbstractAdjunct> data) {
        // Sorts the list in place and returns the same object, so the fragment and the adapter
        // keep sharing one list.
        Collections.sort(data, getComparator(sortType));
        return data;
    }

    private Comparator<AbstractAdjunct> getComparator(int sortType) {
        switch (sortType) {
            case SORT_LIST_TIME_ASCENDING:
                return new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        // o2 minus o1 puts the later time first. The long gap is reduced to its
                        // sign instead of being cast to int, so large differences are not
                        // truncated. For example, with times 100 and 300 the gap is 200 > 0,
                        // giving 1, so the item at 300 comes first.
                        long gap = o2.getTime() - o1.getTime();
                        return gap > 0 ? 1 : gap < 0 ? -1 : 0;
                    }
                };
            // Unknown sort values land here and fall through to the earliest-first comparator.
            default:
            case SORT_LIST_TIME_DESCENDING:
                return new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        // o1 minus o2 puts the earlier time first.
                        long gap = o1.getTime() - o2.getTime();
                        return gap > 0 ? 1 : gap < 0 ? -1 : 0;
                    }
                };
            case SORT_LIST_NAME_ASCENDING:
                return new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        // The Chinese-locale collator orders names by locale rules rather than by
                        // raw character codes.
                        return collator.compare(o1.getFileName(), o2.getFileName());
                    }
                };
            case SORT_LIST_NAME_DESCENDING:
                return new Comparator<AbstractAdjunct>() {
                    @Override
                    public int compare(AbstractAdjunct o1, AbstractAdjunct o2) {
                        return collator.compare(o2.getFileName(), o1.getFileName());
                    }
                };
        }
    }

}
