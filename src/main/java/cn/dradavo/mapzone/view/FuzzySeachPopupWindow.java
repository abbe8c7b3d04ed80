/*
 * Shows a bottom popup that asks for a search word on one field of one table, then runs a fuzzy
 * query with it. The CustomQueryBean supplies the labels, the table name and the SQL built from
 * the word, and CustomQuickQuery opens the results. show() pushes the window onto the
 * application's stack and dismiss() removes it, so every way of closing the window keeps that
 * stack in step.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.CustomQuickQuery;

import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.calvira.dradavo.listen.MzOnClickListener;

public class FuzzySeachPopupWindow extends PopupWindow {


    private Context context;
    private int width, height, maxheight;
    private float density;
    private CustomQueryBean customQueryBean;
    private EditText fuzzy_search_value_et;
    private View anchorView;// 锚
    private View parent;//参考的view
    private int parentHeight;//参考view的高度

    public FuzzySeachPopupWindow(Context context, View parent, CustomQueryBean customQueryBean) {
        super();
        this.context = context;
        this.parent = parent;
        // Read at construction, so it is 0 if the parent has not been laid out yet.
        this.parentHeight = parent.getHeight();
        this.density = this.context.getResources().getDisplayMetrics().density;
        this.width = (int) (this.density * 248.0F);
        this.maxheight = (int) (this.density * 120.0F);
        this.customQueryBean = customQueryBean;

        // The window spans the full width of its anchor's window and sizes itself to its content's
        // height.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setContentView(createContentView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The activity's decor view, reached through a cast of context, is the anchor for
        // showAtLocation, so context must be an Activity.
        anchorView = ((Activity) context).getWindow().getDecorView();

    }

    private View createContentView() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_fuzzy_search_layout, null);
        initView(popupView);
        return popupView;
    }


    private void initView(View view) {
        TextView tablename_tv = (TextView) view.findViewById(R.id.tablename_tv);
        TextView filed_tv = (TextView) view.findViewById(R.id.fuzzy_search_field_tv);
        fuzzy_search_value_et = view.findViewById(R.id.fuzzy_search_value_et);
        Button search_sure = view.findViewById(R.id.search_sure);
        Button search_cancel = view.findViewById(R.id.search_cancel);
        search_sure.setOnClickListener(onClickListener);
        search_cancel.setOnClickListener(onClickListener);
        tablename_tv.setText(customQueryBean.getTableAliasName());
        filed_tv.setText(customQueryBean.getFieldAliasName() + ":");
    }

    MzOnClickListener onClickListener = new MzOnClickListener() {

        @Override
        public void onClick_try(View v) throws Exception {
            if (v.getId() == R.id.search_sure) {
                String searchWord = fuzzy_search_value_et.getText().toString();
                // An empty word stops the search with a toast and leaves the window open for
                // input.
                if (TextUtils.isEmpty(searchWord)) {
                    Toast.makeText(context, "查询条件填写不完整！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bean turns the word into the query SQL, the results open for the bean's
                // table, and the popup closes afterwards.
                String fuzzySearchSQL = customQueryBean.getFuzzySearchSQL(searchWord);
                CustomQuickQuery customQuickQuery = new CustomQuickQuery(MapzoneApplication.getInstance().getMainMapControl(), context);
                customQuickQuery.skipQueryResultActivity(customQueryBean.getTableName(), fuzzySearchSQL);
                dimissPopup();
            } else if (v.getId() == R.id.search_cancel) {
                dimissPopup();
            }
        }
    };

    public void dimissPopup() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Removing the window from the stack here, rather than in dimissPopup(), covers every
        // dismissal path, including direct dismiss() calls.
        MapzoneApplication.getInstance().removeStack(this);
        super.dismiss();
    }


    public void show() {
        MapzoneApplication.getInstance().addStack(this);
        // Adjust-resize lets the window move above the soft keyboard when the search field takes
        // focus.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }
}
