/*
 * Shows a fixed, read-only list of twenty map levels, each row with a level image, the level
 * number and its ground resolution in metres. The adapter derives every row from its position
 * alone, counting down from level 20 at the top to level 1 at the bottom. The fragment itself only
 * inflates the layout and attaches the adapter.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.base.MzTryFragment;

public class MapLevelFragment extends MzTryFragment {


    @Override
    public View onCreateView_try(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maplevel_layout, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ListView lv_maplevel_list = view.findViewById(R.id.lv_maplevel_list);
        lv_maplevel_list.setAdapter(new MaplevelAdapter());
    }

    /**
     * Adds no behaviour beyond the base class.
     */
    @Override
    public void onStop_try() throws Exception {
        super.onStop_try();
    }

    /**
     * Static adapter: the rows have no backing data, so getItem returns null and every id is 0.
     */
    private class MaplevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Must stay equal to the number of position branches in getView; a row past position
            // 19 would get resourceId 0 and empty texts.
            return 20;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row and holder rather than using the passed-in view, and
            // the holder is stored as the row's tag.
            ViewHolder holder = new ViewHolder();
           View item = View.inflate(MapLevelFragment.this.getContext(), R.layout.maplevel_adapter_item, null);
           holder.maplevel_item_iv = item.findViewById(R.id.maplevel_item_iv);
           holder.maplevel_item_tv = item.findViewById(R.id.maplevel_item_tv);
           holder.maplevel_resolution_tv = item.findViewById(R.id.maplevel_resolution_tv);
            item.setTag(holder);
            // Defaults used when no branch matches: no image and blank texts.
            int resourceId = 0;
            String resolution = "";
            String level = "";

            // The level is 20 minus the position, and the resolution roughly doubles with each
            // step down. Position 0 gives level 20 at 0.2 m, position 5 gives level 15 at 5 m, and
            // position 19 gives level 1 at 78400 m. Each drawable map_level_N matches its level N.
            if (position ==0){
                resourceId = R.drawable.map_level_20;
                resolution = "分辨率：0.2 米";
                level = "20";
            }else if (position ==1){
                resourceId = R.drawable.map_level_19;
                resolution = "分辨率：0.4 米";
                level = "19";
            }else if (position ==2){
                resourceId = R.drawable.map_level_18;
                resolution = "分辨率：0.7 米";
                level = "18";
            }else if (position ==3){
                resourceId = R.drawable.map_level_17;
                resolution = "分辨率：1.3 米";
                level = "17";
            }else if (position ==4){
                resourceId = R.drawable.map_level_16;
                resolution = "分辨率：2.5 米";
                level = "16";
            }else if (position ==5){
                resourceId = R.drawable.map_level_15;
                resolution = "分辨率：5 米";
                level = "15";
            }else if (position ==6){
                resourceId = R.drawable.map_level_14;
                resolution = "分辨率：10 米";
                level = "14";
            }else if (position ==7){
                resourceId = R.drawable.map_level_13;
                resolution = "分辨率：20 米";
                level = "13";
            }else if (position ==8){
                resourceId = R.drawable.map_level_12;
                resolution = "分辨率：40 米";
                level = "12";
            }else if (position ==9){
                resourceId = R.drawable.map_level_11;
                resolution = "分辨率：80 米";
                level = "11";
            }else if (position ==10){
                resourceId = R.drawable.map_level_10;
                resolution = "分辨率：155 米";
                level = "10";
            }else if (position ==11){
                resourceId = R.drawable.map_level_9;
                resolution = "分辨率：310 米";
                level = "9";
            }else if (position ==12){
                resourceId = R.drawable.map_level_8;
                resolution = "分辨率：615 米";
                level = "8";
            }else if (position ==13){
                resourceId = R.drawable.map_level_7;
                resolution = "分辨率：1230 米";
                level = "7";
            }else if (position ==14){
                resourceId = R.drawable.map_level_6;
                resolution = "分辨率：2450 米";
                level = "6";
            }else if (position ==15){
                resourceId = R.drawable.map_level_5;
                resolution = "分辨率：4900 米";
                level = "5";
            }else if (position ==16){
                resourceId = R.drawable.map_level_4;
                resolution = "分辨率：9800 米";
                level = "4";
            }else if (position ==17){
                resourceId = R.drawable.map_level_3;
                resolution = "分辨率：19600 米";
                level = "3";
            }else if (position ==18){
                resourceId = R.drawable.map_level_2;
                resolution = "分辨率：39200 米";
                level = "2";
            }else if (position ==19){
                resourceId = R.drawable.map_level_1;
                resolution = "分辨率：78400 米";
                level = "1";
            }
            holder.maplevel_resolution_tv.setText(resolution);
            holder.maplevel_item_tv.setText(level);
            // The level picture is set as the background rather than as image content; resourceId
            // 0 from the default case clears it.
            holder.maplevel_item_iv.setBackgroundResource(resourceId);
            return item;
        }
        /**
         * Holds the three views of one row: picture, level number and resolution text.
         */
        private class ViewHolder {
            public ImageView maplevel_item_iv;
            public TextView maplevel_resolution_tv;
            public TextView maplevel_item_tv;
        }

    }
}
