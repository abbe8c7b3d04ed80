/*
 * Lets the user view and change the map tile access token stored in MapzoneConfig under
 * "TIANDITU_TOKEN_KEY", and keeps a list of tokens used before. initData puts the stored token in
 * the edit box and fills the history list from one semicolon-joined config string, and tapping a
 * history row only copies that token into the box. The confirm button and the back key both lead
 * to saveOnChanged. It closes the screen at once when the box is empty or unchanged, and refuses
 * tokens longer than 32 characters. Otherwise it asks for confirmation before finishSave applies
 * the new token and adds the previous one to the history.
 */
package com.zallabex.zmnmodule.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dradavo.mapzone.adapter.NetSettingAdapter;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;

public class TianDiTuTokenSettingActivity extends MzTitleBarActivity {

    /**
     * Config key under which the token history is kept as one string.
     */
    public static final String TIAN_DI_TU_TOKEN_HISTORY = "TIAN_DI_TU_TOKEN_HISTORY";
    /**
     * Separator between history entries. saveHistoryData writes it on both sides of each token, so
     * the stored string has doubled separators that getHistoryData drops as empty pieces.
     */
    public static final String COMMON = ";";

    private EditText setting_current_tian_di_tu_token_et;
    private ListView setting_history_tian_di_tu_token_listview;
    private LinearLayout setting_history_tian_di_tu_token_ll;

    private MapzoneConfig mzConfig;
    private Context context = this;
    /**
     * Token read from config when the screen opens. It is compared with the edit box to detect a
     * change, and it is the value added to history when a new token is saved.
     */
    private String oldTdtToken;


    @Override
    public boolean beforeActivityFinish() {
        return false;
    }

    @Override
    protected boolean keycodeBack() {
        // Back goes through close, so a changed token brings up the confirmation dialog instead of
        // the screen leaving silently.
        close();
        return true;
    }

    private void close() {
        String tokenStr = setting_current_tian_di_tu_token_et.getText().toString();
        // An empty box also goes to saveOnChanged, which closes the screen without saving, so
        // clearing the box never erases the stored token.
        if (TextUtils.isEmpty(tokenStr) || !tokenStr.equals(oldTdtToken)) {
            saveOnChanged();
        } else {
            finish();
            return;
        }
    }

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);
        setContentView(R.layout.activity_tian_di_tu_token_setting);
        setTitle("天地图访问token");
        setActionInfo("更换天地图访问token界面初始化");
        MZLog.MZStabilityLog("TianDiTuTokenSettingActivity，执行更换天地图访问token");
        initView();
        // initData writes into the views that initView looks up, so the order of these calls
        // matters.
        initData();
        initMenu();
    }

    private void initView() {
        setting_current_tian_di_tu_token_et = (EditText) findViewById(R.id.setting_current_tian_di_tu_token_et);
        setting_history_tian_di_tu_token_listview = (ListView) findViewById(R.id.setting_history_tian_di_tu_token_listview);
        setting_history_tian_di_tu_token_ll = (LinearLayout) findViewById(R.id.setting_history_tian_di_tu_token_ll);
        setting_history_tian_di_tu_token_listview.setOnItemClickListener(new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(final AdapterView<?> parent, final View view, final int position, final long id) {
                setActionInfo("设置天地图访问token");
                // Items are the history strings given to NetSettingAdapter. Choosing one only
                // fills the box, and nothing is stored until confirm or back.
                final String tokenStr = (String) parent.getItemAtPosition(position);
                if (tokenStr.equals(setting_current_tian_di_tu_token_et.getText().toString())) {
                    return;
                }
                setting_current_tian_di_tu_token_et.setText(tokenStr);
            }

        });
    }

    private void initMenu() {
        addMenuButton("确定", new MzOnClickListener() {
            @Override
            public void onClick_try(View v) throws Exception {
                saveOnChanged();
            }
        });
    }

    private void initData() {
        mzConfig = MapzoneConfig.getInstance();
        // The empty-string default keeps oldTdtToken non-null, which the equals call in
        // saveOnChanged relies on.
        oldTdtToken = mzConfig.getString("TIANDITU_TOKEN_KEY", "");
        // 把之前的配置 显示在界面上去
        setting_current_tian_di_tu_token_et.setText(oldTdtToken);
        List<String> tianDiTuTokenHistoryList = getHistoryData(TIAN_DI_TU_TOKEN_HISTORY);
        // getHistoryData returns an empty list rather than null when there is nothing stored, and
        // the whole history section is then hidden.
        if (tianDiTuTokenHistoryList == null || tianDiTuTokenHistoryList.size() == 0) {
            setting_history_tian_di_tu_token_ll.setVisibility(View.GONE);
        } else {
            NetSettingAdapter netSettingAdapter = new NetSettingAdapter(this, tianDiTuTokenHistoryList);
            setting_history_tian_di_tu_token_listview.setAdapter(netSettingAdapter);
            // Sizes the list to the full height of its rows, so every history entry is laid out at
            // once.
            setListViewHeightBasedOnChildren(setting_history_tian_di_tu_token_listview);
        }
    }

    private void finishSave() {
        String currentTianDiTuToken = setting_current_tian_di_tu_token_et.getText().toString();
        saveData(currentTianDiTuToken);
        // Records the token being replaced, not the new one, so the history holds tokens that were
        // in use earlier.
        saveHistoryData(TIAN_DI_TU_TOKEN_HISTORY);
        MZLog.MZStabilityLog("设置天地图token: 确定保存");
    }

    private void saveData(String tianDiTuToken) {
        if (!TextUtils.isEmpty(tianDiTuToken)) {
            TileLayerManager.TIANDITU_TOKEN = tianDiTuToken;
            MapzoneConfig.getInstance().putString("TIANDITU_TOKEN_KEY",tianDiTuToken);
        }
    }

    private void saveHistoryData(String key) {
        String vaule = mzConfig.getString(key);
        // The check searches the whole joined string, so a token already present is not added
        // again. For example, a stored ";abc;" with oldTdtToken "def" becomes ";abc;;def;".
        if (!TextUtils.isEmpty(oldTdtToken) && !vaule.contains(oldTdtToken)) {
            vaule = vaule + COMMON + oldTdtToken + COMMON;
            mzConfig.putString(key, vaule + "");
        }
    }

    private List<String> getHistoryData(String key) {
        List<String> valueSet = new ArrayList<String>();
        String vaule = mzConfig.getString(key);
        if (TextUtils.isEmpty(vaule)) {
            return valueSet;
        }
        // Splitting ";abc;;def;" on ";" gives "", "abc", "", "def" (Java drops the trailing empty
        // piece), and the loop keeps only "abc" and "def", oldest first.
        String[] values = vaule.split(COMMON);
        if (values == null || values.length == 0) {
        } else {
            for (String value : values) {
                if (!TextUtils.isEmpty(value) && !value.equals(COMMON)) {
                    valueSet.add(value);
                }
            }
        }
        return valueSet;
    }

    /**
     * Measures every row with unspecified size constraints, sums their heights, and adds one
     * divider height between each pair of rows. For example, three rows of 48 px with 1 px
     * dividers give 144 + 2 = 146. That total becomes the ListView's layout height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private void saveOnChanged() {
        String tianDiTuToken = setting_current_tian_di_tu_token_et.getText().toString();
        // An empty or unchanged token closes the screen with no prompt and no write.
        if (TextUtils.isEmpty(tianDiTuToken) || oldTdtToken.equals(tianDiTuToken)) {
            finish();
        } else {
            // Tokens over 32 characters are rejected with a message, and the screen stays open for
            // editing.
            if (tianDiTuToken.length() > 32) {
                AlertDialogs.showCustomViewDialog(this, "输入的天地图访问token值超长！");
                return;
            }
            AlertDialogs.getInstance();
            AlertDialogs.showCustomViewDialog(context,
                    getResources().getString(cn.dradavo.mapzone.R.string.app_name),
                    "确定设置天地图访问token为" + tianDiTuToken + "吗？", false,
                    new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener_try(View v, Dialog customViewDialog) {
                            customViewDialog.dismiss();
                            // Cancel closes without saving. Any other button in the dialog saves
                            // first, then closes.
                            if (v.getId() == cn.dradavo.mapzone.R.id.dialog_cancel) {
                                finish();

                            } else {
                                finishSave();
                                finish();
                            }
                        }
                    });
        }
    }


}
