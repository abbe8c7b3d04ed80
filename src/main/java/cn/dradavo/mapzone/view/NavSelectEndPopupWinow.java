/*
 * Shows a pop-up list of end points with icons below an anchor view. The constructor builds a
 * white ListView whose adapter adds each item's icon. A click forwards to the caller's listener
 * and then closes the window. show drops the list directly below the anchor, aligned to its start.
 * Because the window is focusable and outside-touchable and has a background, a touch outside it
 * also closes it.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The list of possible end points of a navigation, each with its icon, shown under an anchor;
 * choosing one tells the listener and closes the list.
 */
public class NavSelectEndPopupWinow extends PopupWindow {
    private final View anchorView;

    /**
     * items and icons are parallel lists: icons.get(position) is the drawable resource id for
     * items.get(position), so icons needs an entry for every item.
     */
    public NavSelectEndPopupWinow(final Context context, View anchorView, final List<String> items,
                                  final List<Integer> icons, final AdapterView.OnItemClickListener listener) {
        super(context);
        this.anchorView = anchorView;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        // This is 8 dp in pixels, used as the gap between the icon and the text.
        final int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The root of simple_list_item_1 is a TextView, which is why the cast holds. The
                // icon goes on the left; the zeros mean no drawable on the other sides.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                view.setCompoundDrawablePadding(pad);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                // The window is dismissed after the listener runs, so the listener gets the
                // clicked row before the window closes.
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // With focusable and outside-touchable set, this background lets a touch outside the
        // window dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void show() {
        showAsDropDown(anchorView, 0, 0, Gravity.START);
    }
}
