/*
 * A read-only details panel for features picked on the map. setData supplies the popup anchor
 * view, the map control and the picked layer objects, and it has to come before view creation
 * because onCreateView_try reads them. The view then wires the close and switch buttons, selects
 * the first picked object and pushes this fragment onto the application stack. Each new selection
 * highlights the object on the map's identify overlay, shows its container name as the title, and
 * rebuilds a form from that table filtered by the object's ID. Close or back pops the stack and
 * removes the fragment.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.draderio.mapzone.uniform.view.UniFormView;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnMenuItemClickListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.map.LayerPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.PickObject;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class DetailsFragment extends MzTryFragment {

    private MapControl mapControl;
    /**
     * Candidates offered in the switch menu. Each menu title is one entry's container name.
     */
    private ArrayList<LayerPickObject> searchBean;
    /**
     * Kept so that setCurrentSearchBean can skip a reload when the same object is chosen again.
     * The check compares references.
     */
    private PickObject currentSearchBean;
    private View iSearchView;
    /**
     * Together with PK_UID, this decides which table the form parses and which row it loads. Both
     * come from the current selection.
     */
    private String tableName;
    private String PK_UID;
    private TextView tvTable;
    private ScrollView scrollView;


    /**
     * The anchor for the switch popup menu, set through setData.
     */
    private View parentView;


    /**
     * The close button takes the same path as the back key.
     */
    private MzOnClickListener closeListen = new MzOnClickListener() {
        @Override
        public void onClick_try(View v) throws Exception {
            onKeyCodeBackEvent();
        }
    };


    /**
     * A shared listener whose callbacks do nothing. Every boolean callback returns false.
     */
    public static IUniFormViewListener DEFAULT_FORM_LISTEN = new IUniFormViewListener() {


        @Override
        public void onclickLabelCell(UniLabelCell labelCell, View cellView) {

        }

        @Override
        public void afterCellChanged(UniCell formCell, String oldValue) {

        }

        @Override
        public boolean onClickShowDialogToNC(UniValueCell formCell) {
            return false;
        }

        @Override
        public void onClickUnEditableCell(UniValueCell formCell) {

        }

        @Override
        public void onPreDrawCell(UniCell formCell, View cellView) {

        }

        @Override
        public boolean onCellChanging(UniValueCell formCell, String newValue) {
            return false;
        }

        @Override
        public boolean beforeCellChanged(UniValueCell formCell) {
            return false;
        }

        @Override
        public void openPanel(Uni_BasePanel panel) {

        }

        @Override
        public void openFragment(Uni_BaseFragment fragment) {

        }
    };


    /**
     * Only stores the references. Nothing is drawn until onCreateView_try runs initData.
     */
    public void setData(View parentView, MapControl mapControl, ArrayList<LayerPickObject> searchBean) {
        this.parentView = parentView;
        this.mapControl = mapControl;
        this.searchBean = searchBean;
    }

    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iSearchView = inflater.inflate(R.layout.fragment_detail_layout, container, false);

        iSearchView.findViewById(R.id.rl_close_detail_fragment).setOnClickListener(closeListen);

        iSearchView.findViewById(R.id.rlbtn_switch_detail_fragment).setOnClickListener(new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                showMenu();
            }
        });

        tvTable = iSearchView.findViewById(R.id.tv_table_name_detail_fragment);
        scrollView = iSearchView.findViewById(R.id.auto_from_detail_fragment);

        // The first selection is made here, after tvTable and scrollView are bound, because
        // setCurrentSearchBean writes to both.
        initData();

        addStack();

        MZLog.MZStabilityLog("DetailsFragment，详情界面");

        return iSearchView;
    }

    /**
     * If the stack's top entry is an identify or details fragment, it is replaced rather than
     * stacked on. Opening details again therefore leaves only one such entry at index 0.
     */
    private void addStack() {
        MapzoneApplication application = MapzoneApplication.getInstance();
        Object object = application.getStack(0);
        if(object != null && (object instanceof IdentifyFragment || object instanceof DetailsFragment)){
            application.removeStack(0);
        }
        application.addStack(this);
    }

    /**
     * 显示菜单列表
     */
    private void showMenu() {

        // The menu lists entries in searchBean order. Picking one reselects by its title.
        PopupMenu popupMenu = new PopupMenu(parentView.getContext(), parentView);
        Menu popMenu = popupMenu.getMenu();
        // 菜单中有多少项
        int size = searchBean.size();
        for (int index = 0; index < size; index++) {
            LayerPickObject layerPickObject = searchBean.get(index);
            popMenu.add(layerPickObject.getContainerName());
        }

        popupMenu.setOnMenuItemClickListener(new MzOnMenuItemClickListener(getActivity()) {
            @Override
            public void onMenuItemClick_try(MenuItem item) throws Exception {
                // Concatenating with a string turns the title CharSequence into a String for the
                // name lookup.
                String aliasName = "" + item.getTitle();
                setCurrentSearchBeanByAliasName(aliasName);
            }
        });

        popupMenu.show();
    }

    private void initData() {

        // A null or empty list leaves no selection, with a blank title and an empty form.
        if (searchBean != null && searchBean.size() >= 1) {
            setCurrentSearchBean(searchBean.get(0));
        }
    }

    private void setCurrentSearchBeanByAliasName(String aliasName) {
        // TODO 目前有个bug，同名表
        int size = searchBean.size();
        // A linear scan that returns on the first entry whose container name equals the menu
        // title.
        for (int index = 0; index < size; index++) {
            LayerPickObject layerPickObject = searchBean.get(index);
            if (layerPickObject.getContainerName().equals(aliasName)) {
                setCurrentSearchBean(layerPickObject);
                return;
            }
        }
    }


    private void initFormView() {
        // The old form is cleared before the empty check, so a selection without a table name or
        // ID shows nothing stale.
        scrollView.removeAllViews();
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(PK_UID)) {
            return;
        }

        // 开始绘制
        UniFormView uniFormView = new UniFormView(getContext());
        uniFormView.setPadding(8, 8, 8, 8);

        // 开始解析并设置数据
        TableFormParser parser = new TableFormParser();
        // The column count must be set before ParserFrom so that the form layout uses it.
        parser.setFieldCountInPerRow(
                getRowWidth(uniFormView));
        UniForm uniForm = parser.ParserFrom(tableName);

        // The form is marked read-only before prepareView builds the cells.
        uniFormView.setReadOnly(true);

        // 开始解析
        uniFormView.prepareView(uniForm);

        // 监听事件
        uniFormView.setFormViewListener(DEFAULT_FORM_LISTEN);

        // 加载数据
        uniFormView.loadData(tableName, "PK_UID = " + PK_UID);

        // 设置到容器
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(uniFormView, layoutParams);
    }

    private int getRowWidth(UniFormView uniFormView) {
        // 获取屏幕的宽度（以像素为单位）
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // 估算宽度（以dp为单位）
        float density = getContext().getResources().getDisplayMetrics().density;
        int column_width_dp = 260;
        int column_width_xp = (int) (density * column_width_dp);
        // Integer division of the screen width by 260 dp in pixels. At 1080 px and density 3.0,
        // 1080 / 780 gives 1 column. At 2560 px and density 2.0, 2560 / 520 gives 4 columns. At
        // 720 px and density 3.0, the result is 0.
        int fieldCountInPerRow = screenWidth / column_width_xp;
        return fieldCountInPerRow;
    }


    public void setCurrentSearchBean(LayerPickObject currentSearchBean) {
        // A null or reference-identical object is ignored, so the overlay and form are not rebuilt
        // needlessly.
        if (currentSearchBean != null && this.currentSearchBean != currentSearchBean) {
            this.currentSearchBean = currentSearchBean;
            // The map highlight is updated first. Then the table name and ID are set for
            // initFormView.
            mapControl.getIdentifyOverlayLayer().setIdentifyObject(currentSearchBean);
            this.tableName = currentSearchBean.getContainerName();
            setTitle(currentSearchBean.getContainerName());
            this.PK_UID = currentSearchBean.getID();
            initFormView();
        }
    }


    private void setTitle(String title) {
        tvTable.setText(title);
    }


    /**
     * Returns true only when an activity was present to remove the fragment. The stack entry at
     * index 0 is popped either way.
     */
    public boolean onKeyCodeBackEvent() {
        // 移除对象栈
        MapzoneApplication.getInstance().removeStack(0);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

}
