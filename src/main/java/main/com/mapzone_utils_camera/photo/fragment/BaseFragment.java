/*
 * Base for fragments that show adjuncts. Subclasses implement the removal hooks, and this class
 * supplies two shared helpers: opening VideoPlayActivity at a given position in a list, and
 * checking whether an adjunct's local file exists.
 */
package main.com.mapzone_utils_camera.photo.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.calvira.dradavo.base.MzTryFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;

public abstract class BaseFragment extends MzTryFragment {
    public abstract void removeItem(int id);

    public abstract void removeItems(List<PhotoListAdapter.ItemInfo> list);

    public abstract void deleteAdjuncts(ArrayList<Integer> ids);

    public void showAdjunctByIndex(ArrayList<AbstractAdjunct> list, int clickPosition) {
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        // The whole list goes into the intent together with the start index so the viewer can page
        // through every adjunct. Because the list is passed as an extra, its elements must be
        // serializable.
        intent.putExtra("adjunct_list", list);
        intent.putExtra("show_index", clickPosition);
        startActivity(intent);
    }

    public boolean exists(String filePath) {
        // A null or empty path counts as missing, and the file system is not touched.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }
}
