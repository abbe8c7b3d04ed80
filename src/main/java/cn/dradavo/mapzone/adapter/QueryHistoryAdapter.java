/*
 * Lists saved query history entries, each shown as the entry's toString text. A container tap asks
 * the fragment to rerun that entry's query. onMClick opens a one-item popup for deletion. Deletion
 * is confirmed through a dialog and then handed to the fragment by position, so the fragment owns
 * the history data.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.query.AdvancedQueryFragment;
import cn.dradavo.mapzone.query.field.HistoryBean;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryAdapter extends MListAdapter<HistoryBean> {

	private AdvancedQueryFragment aFragment;

    public QueryHistoryAdapter(Context context, List<HistoryBean> list, AdvancedQueryFragment fragment) {
        super(context, list);
        setHasMore(true);
        aFragment = fragment;
    }

    @Override
    public void setData(List<HistoryBean> data) {
        // Replaces only the list reference. The caller has to refresh the list view.
        this.data = data;
    }

    @Override
    protected View getMyView(int position, View convertView, ViewGroup parent) {
        TextView history;
        if (convertView == null) {
            // The item layout's root is expected to be a TextView, which this cast and the reuse
            // branch rely on.
            history = (TextView) inflater.inflate(R.layout.item_history_listview, parent, false);
            convertView = history;
        } else {
            history = (TextView) convertView;
        }

        history.setText(getItem(position).toString());

        return convertView;
    }

    @Override
    protected void onMClick(View view, int itemPositon) {
        ArrayList<Integer> memuIdes = new ArrayList<>();
        memuIdes.add(R.drawable.ic_mlist_popup_delete);

        ArrayList<String> memuStrs = new ArrayList<>();
        memuStrs.add("删除");

        new MListPopupWindow(context, view, memuIdes, memuStrs, true, new MzOnItemClickListener() {
            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // The popup holds a single entry, so position 0 is delete.
                switch (position) {
                    case 0:
                        showDeleteDialog(context, itemPositon);
                        break;
                }

            }
        });
    }

    private void showDeleteDialog(Context context, final int itemPositon) {
        AlertDialogs.getInstance().showCustomViewDialog(context,
                Constances.app_name, "确定删除本条历史数据?", false,
                new AlertDialogs.DialogOnClickListener() {
                    @Override
                    public void onClickListener_try(View view, Dialog dialog) {
                        // The dialog is closed whichever button was pressed. Cancel then stops,
                        // and any other button goes on to delete the entry at this row's position.
                        dialog.dismiss();
                        if (view.getId() == R.id.dialog_cancel) {
                            return;
                        }
                        //删除本条
                        aFragment.deleteHistoryByPosition(itemPositon);

                    }
                });
    }

    @Override
    protected void onMContainerClick(View view, int itemPositon) {
        // Passes the tapped entry from data to the fragment, which runs the query again.
        aFragment.queryByHistory(data.get(itemPositon));

    }

}
