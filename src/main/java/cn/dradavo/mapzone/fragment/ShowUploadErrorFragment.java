/*
 * Lists upload-check errors and opens the detail screen for a clicked record. loadData runs
 * UploadCheck.checkError on the given table names through MzCommonTask, then resultOperate puts
 * the result into the adapter and notifies the ListView; a null result shows an empty list.
 * Clicking a row starts the activity that APPConfiguration maps to that row's table, passing the
 * table name and the record id. loadData needs onCreateView_try to have run, since updateList uses
 * the adapter created there.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bussiness.UploadCheck;
import cn.dradavo.mapzone.bussiness.UploadCheck.ErrorData;
import cn.dradavo.mapzone.config.APPConfiguration;

import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.asynctask.MzCommonTask;
import com.calvira.dradavo.base.MzTryFragment;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShowUploadErrorFragment extends MzTryFragment {

    private ListView listView;

    private ErrorAdapter adapter;


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_show_upload_erro,
                container, false);

        listView = (ListView) view.findViewById(R.id.lv_error_list_show_upload_error_layout);
        adapter = new ErrorAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listItemListen);

        return view;
    }

    /**
     * doingOperate produces the error list and resultOperate applies it, so the adapter is only
     * touched in resultOperate.
     */
    public void loadData(final ArrayList<String> checkTables) {

        MzCommonTask commonTask = new MzCommonTask(getContext(), "加载数据……",
                new CommonTaskListener() {

                    @Override
                    public Object doingOperate() throws Exception {
                        return UploadCheck.checkError(checkTables);
                    }

                    @Override
                    public boolean resultOperate(Context context, Object result) throws Exception {

                        List<ErrorData> errorDatas = new ArrayList<ErrorData>();

                        if (result != null) {
                            // checkError's result must be a List of ErrorData for this cast to
                            // hold.
                            errorDatas = (List<ErrorData>) result;
                        }

                        updateList(errorDatas);
                        return false;
                    }

                    @Override
                    public void resultCancel(Context context) throws Exception {

                    }
                });
        commonTask.execute();

    }

    /**
     * Replaces the adapter's list by reference and then notifies, since setData alone does not
     * refresh the ListView.
     */
    private void updateList(List<ErrorData> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts with an empty list, so getCount is 0 until the first loadData completes.
     */
    class ErrorAdapter extends BaseAdapter {

        private Context context;
        private List<ErrorData> data;

        public ErrorAdapter(Context context) {
            this.context = context;
            this.data = new ArrayList<ErrorData>();
        }

        public void setData(List<ErrorData> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ErrorData getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated and its four TextViews cached in a ViewHolder tag only when no
            // recycled view is given; recycled rows reuse the cached views.
            if (convertView == null) {

                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.item_list_show_upload_error_data_layout, parent,
                        false);
                viewHolder = new ViewHolder();

                viewHolder.tvTableName = (TextView) convertView.findViewById(R.id.tv_table_name_show_upload_error_layout);
                viewHolder.tvFieldName = (TextView) convertView.findViewById(R.id.tv_field_name_show_upload_error_layout);
                viewHolder.tvFieldValue = (TextView) convertView.findViewById(R.id.tv_field_value_show_upload_error_layout);
                viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_error_message_show_upload_error_layout);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ErrorData errorData = getItem(position);
            viewHolder.tvTableName.setText(errorData.getTableAliasName());
            viewHolder.tvFieldName.setText(errorData.getFieldAliasName());
            viewHolder.tvFieldValue.setText(errorData.getFieldValue());
            viewHolder.tvMessage.setText(errorData.getMessage());

            return convertView;
        }

        class ViewHolder {
            public TextView tvTableName;
            public TextView tvFieldName;
            public TextView tvFieldValue;
            public TextView tvMessage;
        }
    }

    /**
     * The clicked row's table name picks the target activity class and is passed under
     * "tableName", with the row's data id under "PRIMARY_KEY".
     */
    private MzOnItemClickListener listItemListen = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, int position,
                                     long id) {
            ErrorData data = adapter.getItem(position);
            String tableName = data.getTableName();
            Intent intent = new Intent(getActivity(), APPConfiguration.DetailSettings.getActivityClass(tableName));
            intent.putExtra("tableName", tableName);
            intent.putExtra("PRIMARY_KEY", data.getDataId());
            startActivity(intent);
        }

    };

}
