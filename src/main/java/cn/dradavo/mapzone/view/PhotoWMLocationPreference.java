/*
 * Lets the user pick one of nine watermark positions from a popup list and stores it as a
 * one-character code under PHOTOWMTEXTLOCATION. The codes run row by row across a 3×3 grid, from 1
 * to 3 along the top, 4 to 6 across the middle and 7 to 9 along the bottom. 9, bottom right, is
 * the default. Binding shows the stored code in the summary view, and picking an item writes the
 * code and replaces that text with the chosen label until the next bind.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

import main.java.com.mz_map_adjunct.Constances;

public class PhotoWMLocationPreference extends Preference implements Preference.OnPreferenceClickListener {
    private TextView tvShow;
    private View tvTextSize;
    private ViewGroup container;

    public PhotoWMLocationPreference(Context context) {
        super(context);
    }

    public PhotoWMLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(PhotoWMLocationPreference.this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        container = (ViewGroup) view;
        // A missing key defaults to "9".
        String sizeChoose = MapzoneConfig.getInstance().getString(Constances.PHOTOWMTEXTLOCATION, "9");
        setTitle("位置");

        // The summary TextView doubles as the popup's anchor view in chooseTextSize.
        tvShow = view.findViewById(android.R.id.summary);
        tvShow.setText(sizeChoose);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // tvShow is set only in onBindView, so the click relies on the row having been bound.
        chooseTextSize(tvShow);
        return false;
    }

    private void chooseTextSize(View clickView) {

        // The list is grouped by column (left, right, center) while the codes go by row; items are
        // matched by their text below, so reordering the list does not change which code is
        // stored.
        final ArrayList<String> contents = new ArrayList<>();
        contents.add("左上");
        contents.add("左中");
        contents.add("左下");
        contents.add("右上");
        contents.add("右中");
        contents.add("右下");
        contents.add("中上");
        contents.add("中心");
        contents.add("中下");

        DownwardPopupWindow alertDialog = new DownwardPopupWindow(
                getContext(), 5, clickView, contents, null,
                new MzOnItemClickListener() {
                    @Override
                    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                        String item = contents.get(position);
                        // Example: picking 右中, right middle, stores "6".
                        if (item.equals("左上")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "1");
                        } else if (item.equals("中上")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "2");
                        } else if (item.equals("右上")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "3");
                        } else if (item.equals("左中")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "4");
                        } else if (item.equals("中心")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "5");
                        } else if (item.equals("右中")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "6");
                        } else if (item.equals("左下")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "7");
                        } else if (item.equals("中下")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "8");
                        } else if (item.equals("右下")) {
                            MapzoneConfig.getInstance().putString(Constances.PHOTOWMTEXTLOCATION, "9");
                        }
                        // Shows the label rather than the code, so after the next bind the summary
                        // switches to the stored digit.
                        tvShow.setText(item);
                    }
                });
        alertDialog.showUpward();
    }
}
