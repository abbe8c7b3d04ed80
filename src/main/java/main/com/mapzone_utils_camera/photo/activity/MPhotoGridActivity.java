/*
 * Shows the photo and video attachments of one feature or folder in a swappable content fragment,
 * either grouped (by time or by custom name tags) or as a sorted grid. onCreate_try reads the
 * intent extras, registers the broadcast receiver and shows the default view mode. When the
 * table's struct defines custom appendix names, it also installs a static grouping listener that
 * derives a group from each attachment's file name. Fragments get their data through loadData,
 * which tries a registered camera business first, then a list passed in the intent, then
 * ShowPhotoHelper. Deletion results arrive as broadcasts, and the receiver removes the items from
 * both the current fragment and the cached list, so later loads stay consistent.
 */
package main.com.mapzone_utils_camera.photo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorvetec_utils_camera.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.utils.Utils;
import com.calvira.dradavo.listen.MzOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.adapter.PhotoListAdapter;
import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.photo.CameraBusinessManager;
import main.com.mapzone_utils_camera.photo.fragment.BaseFragment;
import main.com.mapzone_utils_camera.photo.fragment.PhotoGridShowFragment;
import main.com.mapzone_utils_camera.photo.fragment.PhotoGroupShowFragment;
import main.com.mapzone_utils_camera.photo.listener.ICameraBusiness;
import main.com.mapzone_utils_camera.photo.mem.ImageFetcher;
import main.com.mapzone_utils_camera.photo.view.CameraSortPopup;
import main.com.mapzone_utils_camera.util.AdjunctListSetting;
import main.com.mapzone_utils_camera.util.Constances;

import org.json.JSONArray;
import org.json.JSONException;

public class MPhotoGridActivity extends CameraBaseActivity {
    // 相机事件-照片删除
    public static final int DELETE_PHOTO = 273;

    // 如何对相册列表进行分组
    public static final String INTENT_KEY_GROUP_LISTEN = "groupListen";
    // 附件所在数据库表名字段
    public static final String INTENT_KEY_ADJUNCT_TABLE_NAME = "tableName";
    // 要素ID
    public static final String INTENT_KEY_ADJUNCT_MZGUID = "mzguid";

    private String[] cameraSortPopupitems;
    /**
     * Created lazily in getImageFetcher and closed in onDestroy_try.
     */
    private ImageFetcher imageFetcher;

    // 是否显示排序按钮
    public static boolean IS_SHOW_SORT_BUTTON = true;
    // 是否显示默认的排序方式
    public static String DEFAULT_SHOW_TYPE = "按时间分组显示";

    /**
     * Set to 6 in landscape and 4 in portrait by initColums; used for new grid fragments and for
     * the image fetcher.
     */
    private int defaultColums;
    private String tableName;
    private String mzguid;

    /**
     * Read from the intent and passed on to the sort popup.
     */
    private boolean localphotopaht = false;

    private MzOnClickListener viewListen = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) {
            if (v.getId() == R.id.photo_activity_back) {// back
                finish();
            } else if (v.getId() == R.id.im_sort_camera_photo) {// sort
                showSortDialog();
            }
        }
    };

    private BaseFragment currentFragment;

    private String photoParentPath;
    /**
     * Attachments preloaded by the caller under "feature_photo_list". When non-null, loadData
     * serves this list directly, and the receiver removes deleted entries from it.
     */
    private ArrayList<AbstractAdjunct> list = null;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is missing, which matches neither branch, so the broadcast is
            // ignored.
            int actionCode = intent.getIntExtra(Constances.ACTION_CODE, -1);
            if (Constances.PHOTO_SHOW_BACK == actionCode) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    // Under this key the broadcast carries integer indices into the full data set,
                    // not attachment objects as in the starting intent.
                    List<Integer> intList = (ArrayList<Integer>) b.getSerializable("feature_photo_list");
                    if (intList == null || intList.isEmpty())
                        return;
                    List<PhotoListAdapter.ItemInfo> groups = new ArrayList<PhotoListAdapter.ItemInfo>();
                    for (int i : intList) {
                        PhotoListAdapter.ItemInfo itemInfo = new PhotoListAdapter.ItemInfo();
                        itemInfo.indexOfAllData = i;
                        groups.add(itemInfo);
                    }
                    // Attachment IDs to delete; handed to the fragment before its grid items are
                    // removed.
                    ArrayList<Integer> datas = (ArrayList<Integer>) b
                            .getSerializable("delete_adjunct_list");
                    currentFragment.deleteAdjuncts(datas);
                    currentFragment.removeItems(groups);
                    if (list != null) {
                        // Assumes the indices are in ascending order: each removal shifts later
                        // entries down by one, and count makes up for it. For indices [2, 5],
                        // entry 2 is removed first, then index 5 - 1 = 4, which held the original
                        // entry 5.
                        int count = 0;
                        for (PhotoListAdapter.ItemInfo item : groups) {
                            list.remove(item.indexOfAllData - count);
                            count++;
                        }
                    }
                }
            } else if (Constances.VIDEO_SHOW_BACK == actionCode) {
                int rumovedAdjuncgId = intent.getIntExtra(Constances.REMOVE_ADJUNCT_ID, -1);
                if (rumovedAdjuncgId != -1) {
                    currentFragment.removeItem(rumovedAdjuncgId);
                    if (list != null) {
                        // Scans from the end and breaks at the first match, so only one entry with
                        // that ID is removed.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (list.get(i).getId() == rumovedAdjuncgId) {
                                list.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The popup reports the id of the clicked row; it is mapped to the same label text that
     * setShowType switches on.
     */
    private void showSortDialog() {
        CameraSortPopup.ISelectListen s = new CameraSortPopup.ISelectListen() {
            @Override
            public void onSelectId(int viewId) {
                if (viewId == R.id.ll_show_photo_group) {// 分组显示
                    setShowType("按时间分组显示");
                } else if (viewId == R.id.ll_show_photo_group_custom) {// 自定义分组显示
                    setShowType("自定义分组显示");
                } else if (viewId == R.id.above_for_time) {// 按时间升序
                    setShowType("按时间升序");
                } else if (viewId == R.id.behind_for_time) {// 按时间降序
                    setShowType("按时间降序");
                } else if (viewId == R.id.above_for_name) {// 按名称升序
                    setShowType("按名称升序");
                } else if (viewId == R.id.behind_for_name) {// 按名称降序
                    setShowType("按名称降序");
                }
            }
        };
        CameraSortPopup sortDialog = new CameraSortPopup(s);
        sortDialog.setIslocalphotopaht(localphotopaht);
        sortDialog.show(this);
    }

    /**
     * Works in two steps: the label becomes a code from 0 to 5, and the code picks an action.
     * Codes 0 and 5 replace the content with a group fragment (by time, or custom). Codes 1 to 4
     * become sort types 0 to 3; for example "按名称升序" gives 3, which calls setSortType(2).
     */
    private void setShowType(String type) {

        int sowType = -1;
        switch (type) {
            // 分组
            case "按时间分组显示":
                sowType = 0;
                break;
            case "自定义分组显示":
                sowType = 5;
                break;
            // 排序
            case "按时间升序":
                sowType = 1;
                break;
            case "按时间降序":
                sowType = 2;
                break;
            case "按名称升序":
                sowType = 3;
                break;
            case "按名称降序":
                sowType = 4;
                break;

        }

        switch (sowType) {
            case 0:
                PhotoGroupShowFragment f = new PhotoGroupShowFragment();
                f.setIsShowByCustom(false);
                showFragment(f);
                break;
            case 1:
                setSortType(0);
                break;
            case 2:
                setSortType(1);
                break;
            case 3:
                setSortType(2);
                break;
            case 4:
                setSortType(3);
                break;
            case 5:
                PhotoGroupShowFragment customf = new PhotoGroupShowFragment();
                customf.setIsShowByCustom(true);
                showFragment(customf);
                break;
        }
    }

    /**
     * @param sorttype 0按时间升序，1按时间降序，2按名称升序，3按名称降序
     */
    private void setSortType(int sorttype) {
        // If a grid fragment is already shown, only its order changes; otherwise a new grid is
        // created with the default column count.
        if (currentFragment != null
                && currentFragment instanceof PhotoGridShowFragment) {
            PhotoGridShowFragment photoGridShowFragment = (PhotoGridShowFragment) currentFragment;
            photoGridShowFragment.setSortType(sorttype);
        } else {
            PhotoGridShowFragment frag = new PhotoGridShowFragment();
            frag.setSortType(sorttype);
            frag.setColumns(defaultColums);
            showFragment(frag);
        }
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_photo_list);

        // initData must run first: it fills tableName, the columns and the list, which initView's
        // first fragment and the block below rely on.
        initData();
        initView();
        if (!TextUtils.isEmpty(tableName)) {
            // Assumes DataManager has a table with this name; only the table's struct information
            // is used.
            Struct structInfo = DataManager.getInstance().getTable(this.tableName)
                    .getStructInfo();
            final String appendixCustomName = structInfo.getAppendixCustomName();
            final boolean isUsedZdbFieldsForAdjunctT = structInfo.getIsUsedZdbFieldsForAdjunctT();
            if (!TextUtils.isEmpty(appendixCustomName)) {
                // Kept in the static groupingPhotoListen, so it is visible outside this instance
                // until onDestroy_try clears it.
                groupingPhotoListen = new IGroupingPhotoListen() {

                    @Override
                    public String getImageGroupName(AbstractAdjunct adjunct) {
                        try {
                            String groupName = "";
                            String fileName = adjunct.getFileName();
                            // appendixCustomName is parsed, on every call, as a JSON array of
                            // strings. The tags are tried in array order, and the first tag found
                            // in the file name becomes the group.
                            JSONArray arr = new JSONArray(appendixCustomName);
                            for (int i = 0; i < arr.length(); i++) {
                                String modelFiledAliasName = (String) arr.get(i);
                                // 把字段名称换成别名
                                if (isUsedZdbFieldsForAdjunctT && structInfo.getStructField(modelFiledAliasName) != null) {
                                    modelFiledAliasName = structInfo.getStructField(modelFiledAliasName).sFieldAliasName;
                                }
                                boolean isContains = false;
                                // A name with "_" is split into tokens, and an exact token match
                                // is tried first, then a substring match. For "CUNZH_01.jpg" and
                                // the tag "CUNZH", the first token matches exactly and the group
                                // is "CUNZH".
                                if (fileName.contains("_")) {
                                    // 按"_"分割字段做精确对比。因为对于同一附件类型，一个字段可能是另一个字段的部分字符，如：CUNZH和TCUNZH
                                    String[] split = fileName.split("_");
                                    for (int j = 0; j < split.length; j++) {
                                        if (split[j].equals(modelFiledAliasName)) {
                                            isContains = true;
                                            break;
                                        }
                                    }
                                    if (isContains) {
                                        groupName = modelFiledAliasName;
                                        // 如果很多个标识都包含在名称里，也不需要后面都判断了，同一附件。
                                        break;
                                    }
                                    if (fileName.contains(modelFiledAliasName)) {
                                        groupName = modelFiledAliasName;
                                        break;
                                    }
                                    // Skips the plain-substring check below, which is meant only
                                    // for names without "_".
                                    continue;
                                }
                                if (fileName.contains(modelFiledAliasName)) {
                                    groupName = modelFiledAliasName;
                                    // 如果很多个标识都包含在名称里，也不需要后面都判断了，同一附件。
                                    break;
                                }

                            }
                            // No match, or a parse failure, returns null, meaning the attachment
                            // gets no custom group.
                            if (!TextUtils.isEmpty(groupName)) {
                                return groupName;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public ArrayList<ArrayList<AbstractAdjunct>> sort(ArrayList<ArrayList<AbstractAdjunct>> pictures) {
                        return null;
                    }
                };
            }
        }
    }

    /**
     * Assumes the activity was started with extras; the string extras default to "" when absent.
     */
    private void initData() {
        ShowPhotoHelper.init();
        initColums();
        Bundle b = getIntent().getExtras();
        photoParentPath = b.getString(Constances.SHOW_PHOTO_PARENTPATH,
                "");
        tableName = b.getString(INTENT_KEY_ADJUNCT_TABLE_NAME, "");
        mzguid = b.getString(INTENT_KEY_ADJUNCT_MZGUID, "");
        localphotopaht = b.getBoolean(Constances.SHOW_LOCAL_PHOTO_PARENTPATH, false);
        // null when absent; loadData then falls back to ShowPhotoHelper.
        list = (ArrayList<AbstractAdjunct>) b
                .getSerializable("feature_photo_list");
        // Registered here so that the unregisterReceiver call in onDestroy_try always has a
        // matching registration.
        registReceiver();
    }

    private void initView() {

        findViewById(R.id.photo_activity_back).setOnClickListener(viewListen);

        if (IS_SHOW_SORT_BUTTON) {
            View sort = findViewById(R.id.im_sort_camera_photo);
            sort.setVisibility(View.VISIBLE);
            sort.setOnClickListener(viewListen);
        }
        // Shows the initial view; the sort button can change it later.
        setShowType(DEFAULT_SHOW_TYPE);
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the state was saved, at the
     * risk of losing it on restore. currentFragment is set at once, although the transaction runs
     * later.
     */
    private void showFragment(BaseFragment frag) {
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content_photo_grid_activity, frag).commitAllowingStateLoss();
        currentFragment = frag;
    }

    @Override
    protected void onDestroy_try() {
        if (imageFetcher != null)
            imageFetcher.close();
        unregisterReceiver(receiver);
        // Clearing the static listener stops it from holding the struct data after this screen is
        // gone.
        groupingPhotoListen = null;
    }

    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_KEY_GROUP_LISTEN);
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; before it only senders holding the app's signature permission do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, getPackageName() + ".permission.RECEIVER", null);
        }
    }

    private void initColums() {
        // The default is stored only while the saved setting is -1 (unset), so a column count the
        // user already chose is kept.
        if (Utils.getAppScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            defaultColums = 6;
        } else {
            defaultColums = 4;
        }
        if (AdjunctListSetting.getAdjucntListColumns() == -1) {
            AdjunctListSetting.setAdjucntListColumns(defaultColums);
        }
    }

    /**
     * 分组显示的监听
     */
    // 分组进行排序时，根据获取的监听器，对分组好的数据进行精细化的排序
    public static IGroupingPhotoListen groupingPhotoListen;

    /**
     * Turns an attachment into a group name (null for no group) and lets the grouped lists be
     * reordered. It is Serializable, so an implementation can be placed in an intent or bundle.
     */
    public interface IGroupingPhotoListen extends Serializable {
        String getImageGroupName(AbstractAdjunct adjunct);

        ArrayList<ArrayList<AbstractAdjunct>> sort(ArrayList<ArrayList<AbstractAdjunct>> pictures);
    }

    /**
     * Order of sources: a registered camera business, if it returns true for handled; otherwise
     * the intent's preloaded list; otherwise ShowPhotoHelper scans by path, table and feature ID.
     * Each source reports back through iLoadListen.
     */
    public void loadData(ShowPhotoHelper.ILoadListen iLoadListen) {


        ICameraBusiness cameraBusiness = CameraBusinessManager.getInstance().getCameraBusiness();
        boolean handled = false;

        if (cameraBusiness != null) {
            handled = cameraBusiness.loadPictureData(context, tableName, mzguid, iLoadListen);
        }

        if (!handled) {
            if (list == null) {
                ShowPhotoHelper.loadData(context, photoParentPath, tableName, mzguid, iLoadListen);
            } else {
                iLoadListen.onLoadComplete(list);
            }
        }
    }

    public ImageFetcher getImageFetcher() {
        if (imageFetcher == null) {
            // The column count is taken once, at the first call; later orientation changes do not
            // resize it.
            imageFetcher = ShowPhotoHelper.createImageFetcher(this, defaultColums);
        }
        return imageFetcher;
    }
}
