package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.photo.activity.ShowPhotoHelper;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.util.AdjunctNetWorkHelper;

/**
 * Shows the same adjuncts as a vertical list of groups. The activity loads the data, each adjunct
 * gets an id equal to its load index, ShowPhotoHelper groups them according to the custom-mode
 * flag, and PhotoListAdapter renders the groups. A click carries indexOfAllData, the item's
 * position in the flat loaded list; a local file opens the viewer there, and a missing one is
 * downloaded first and then opened. Removals are passed on to the adapter.
 */
public class PhotoGroupShowFragment extends BaseFragment {
    private PhotoListAdapter adapter;
    private RecyclerView recyclerView;
    private ImageFetcher imageFetcher;
    /**
     * Flat list in load order; ItemInfo.indexOfAllData indexes into it.
     */
    public ArrayList<AbstractAdjunct> list;

    @Override
    public void onResume_try() throws Exception {
        super.onResume_try();
        // The adapter is null before the view is created, so resuming earlier skips the refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_group_show_photo, container, false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        MPhotoGridActivity activity = ((MPhotoGridActivity) getActivity());
        imageFetcher = activity.getImageFetcher();
        recyclerView = v.findViewById(R.id.photo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PhotoListAdapter(getContext(), null, imageFetcher);
        adapter.setPhotoClickListener(photoClickListener);
        recyclerView.setAdapter(adapter);
        activity.loadData(new ShowPhotoHelper.ILoadListen() {
            @Override
            public void onLoadComplete(ArrayList<AbstractAdjunct> data) {
                list = data;
                int i = 0;
                for (AbstractAdjunct adjunct : data) {
                    adjunct.setId(i++);
                }
                // isShowByCustom is read when loading completes, so setIsShowByCustom must be
                // called before then to change the grouping.
                adapter.setData(ShowPhotoHelper.photoListGrouping(data, isShowByCustom));
            }
        });
    }

    private MzOnClickListener photoClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) {
            Context context = v.getContext();
            // Here the view's tag is the ItemInfo itself, not a ViewHolder as in the grid adapter.
            PhotoListAdapter.ItemInfo itemInfo = (PhotoListAdapter.ItemInfo) v.getTag();
            clickPosition = itemInfo.indexOfAllData;
            AbstractAdjunct adjunct = list.get(clickPosition);
            if (exists(adjunct.getPath())) {
                showAdjunctByIndex(list, clickPosition);
            } else {
                AdjunctNetWorkHelper.getAdjunctByService(context, adjunct, downloadListen);
            }
        }


    };
    /**
     * Position of the most recently clicked item in list.
     */
    private int clickPosition;
    private AdjunctNetWorkHelper.IDownloadListen downloadListen = new AdjunctNetWorkHelper.IDownloadListen() {
        @Override
        public void onDownloadFinish(AbstractAdjunct adjunct) {
            // The position is looked up again with indexOf, which matches through
            // AbstractAdjunct's equals and returns the first match.
            showAdjunctByIndex(list, list.indexOf(adjunct));
        }
    };

    /**
     * False by default, and read only when the data finishes loading.
     */
    private boolean isShowByCustom = false;

    public void setIsShowByCustom(boolean isShowByCustom) {
        this.isShowByCustom = isShowByCustom;
    }


    @Override
    public void onDestroy_try() {
        // The fetcher belongs to the activity, so this also clears the cache for any other
        // fragment using it.
        imageFetcher.clearCache();
        System.gc();
    }

    @Override
    public void removeItems(List<PhotoListAdapter.ItemInfo> clickItems) {
        // The adapter handles the removal of the clicked items from its grouped data.
        this.adapter.removeItems(clickItems);
    }

    @Override
    public void removeItem(int id) {
        adapter.removeItem(id);
    }

    @Override
    public void deleteAdjuncts(ArrayList<Integer> ids) {

    }

}
