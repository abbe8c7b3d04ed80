/*
 * Reads the allowed and already used sort fields from the launching intent, prepares them, and
 * hosts SortListFragment to edit them. The fragment's adapter edits the same usedFields list this
 * activity holds. On the confirm click, the activity strips the rows left empty and broadcasts the
 * rest with the request code it was started with, then closes.
 */
package com.draderio.mapzone.sort;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draderio.R;
import com.calvira.dradavo.base.MzTryActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class SortListActivity extends MzTryActivity {

    // 排序结果广播的Action
    public static final String ACTION_SORT_LIST = "sort_list";

    // 排序编号Key，跳转时需要回传
    public static final String INTENT_KEY_REQUEST_CODE = "requestCode";
    // 允许的排序字段列表Key
    public static final String INTENT_KEY_ALL_ORDER_FIELD = "allFields";
    // 已使用的排序字段列表Key
    public static final String INTENT_KEY_USED_ORDER_FIELD = "usedFields";

    private int requestCode;

    /** 允许的排序字段列表 */
    private ArrayList<SortObject> allFields = new ArrayList<>();
    /** 已使用的排序字段列表 */
    private ArrayList<SortObject> usedFields = new ArrayList<>();
    private SortListFragment fragment;


    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sort_list);
        initData();
    }

    /** 初始化数据 */
    private void initData() {
        // 获取请求编号
        Intent intent = getIntent();
        // This is -1 when the launcher sent no request code. The value is only echoed back in the
        // result broadcast.
        requestCode = intent.getIntExtra(INTENT_KEY_REQUEST_CODE, -1);

        // 获取所有可用排序字段
        Serializable serial = getIntent().getSerializableExtra(INTENT_KEY_ALL_ORDER_FIELD);
        if (serial != null) {
            allFields = (ArrayList<SortObject>) serial;
        } else {
            allFields = new ArrayList<>();
        }
        // A placeholder at index 0 lines up with the spinner's hint entry and with SortAdapter's
        // fallback index 0. Choosing it leaves a row that isEmpty reports as empty.
        allFields.add(0, new SortObject(SortObject.EMPTY_NAME, ""));

        // 获取已使用排序字段
        serial = getIntent().getSerializableExtra(INTENT_KEY_USED_ORDER_FIELD);
        if (serial != null) {
            usedFields = (ArrayList<SortObject>) serial;
        }

        // Pads the list with blank-named rows so there are always at least four slots. A longer
        // list is kept as it is.
        while (usedFields.size() < 4) {
            usedFields.add(new SortObject("", ""));
        }

        fragment = new SortListFragment().getInstance(allFields, usedFields);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_sort_list, fragment).commit();
    }


    /**
     * 点击事件：点击确定按钮
     */
    public void doClick(View view) {
        Intent intent = new Intent();
        // Walking backwards means each removal cannot shift indices that are still to be checked.
        // Both blank padding rows and rows set to the placeholder are dropped here.
        for (int i = usedFields.size() - 1; i >= 0; i--) {
            if (usedFields.get(i).isEmpty()) {
                usedFields.remove(i);
            }
        }
        intent.setAction(ACTION_SORT_LIST);
        intent.putExtra(INTENT_KEY_USED_ORDER_FIELD, usedFields);
        intent.putExtra(INTENT_KEY_REQUEST_CODE, requestCode);
        sendBroadcast(intent);
        finish();
    }
}
