/*
 * Single-choice list of strings in which only the selected row shows its check image.
 * selectedPosition starts at -1, and the first getView call turns it into 0, so the first row is
 * selected by default. The listener returned by getOnItemClickListener changes the selection,
 * reports it to AreaOrLengthFieldSettingActivity as a 1-based string, and redraws.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.AreaOrLengthFieldSettingActivity;

import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

public class CountAreaOrLengthCaseAdapter extends BaseAdapter {


    private Context mContext;
    private ArrayList<String> mData;
    /**
     * -1 means nothing is selected yet; getView replaces it with 0 on the first bind.
     */
    public int selectedPosition = -1;
    View lastSelect;
    public CountAreaOrLengthCaseAdapter(Context context, ArrayList<String> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler viewHoler;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coordinate_list_item, parent, false);
            viewHoler = new ViewHoler();
            viewHoler.count_case_name = convertView.findViewById(R.id.coordinate_name);
            viewHoler.count_case_select = convertView.findViewById(R.id.coordinate_select);
            convertView.setTag(viewHoler);
        } else {
            viewHoler = (ViewHoler) convertView.getTag();
        }

        String data = mData.get(position);

        viewHoler.count_case_name.setText(data);

        // Binding has a side effect: any -1 selection, including one set through
        // setSelectedPosition, becomes row 0 once a row is drawn. With an empty list getView never
        // runs, so the value stays -1.
        if (selectedPosition==-1){
            selectedPosition=0;
        }
        if (position == selectedPosition) {
            viewHoler.count_case_select.setVisibility(View.VISIBLE);

        } else {
            viewHoler.count_case_select.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The context must be an AreaOrLengthFieldSettingActivity for the cast in this listener.
     * Tapping the row that is already selected does nothing.
     */
    private MzOnItemClickListener onItemClickListener = new MzOnItemClickListener() {
        @Override
        public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
            if (position != selectedPosition) {
                selectedPosition = position;
                ((AreaOrLengthFieldSettingActivity) mContext).setCountCasePos((selectedPosition+1)+"");
                notifyDataSetChanged();
            }

        }
    };

    public MzOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }


    /**
     * Throws IndexOutOfBoundsException while selectedPosition is still -1, which happens when
     * nothing has been bound yet.
     */
    public String getSelectItem() {
        return getItem(selectedPosition);
    }


    /**
     * Does not refresh the list; call notifyDataSetChanged for the check image to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class ViewHoler {
        private TextView count_case_name;
        private ImageView count_case_select;
    }
}
