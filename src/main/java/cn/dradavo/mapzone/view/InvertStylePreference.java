/*
 * A dialog preference that picks one of six hatch styles. The preference row shows a 32dp
 * InvertStyleView preview in its widget frame, and the dialog shows a single-choice grid. The
 * chosen grid position is persisted as an int and indexes both titles and styles. onBindView must
 * run before setValue, which uses the preview it creates, and onBindDialogView must run before
 * onDialogClosed, which reads the listener it installs.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.InvertStyleAdatper;

public class InvertStylePreference extends DialogPreference {

    private int value = 0;
    private int color = Color.BLACK;

    private InvertStyleView vStyle;
    private ItemClickListener itemClick;
    private GridView gridView;

    /**
     * titles and styles are parallel arrays indexed by grid position. For example, position 1
     * shows titles[1] and passes style code 2 to the preview.
     */
    private String[] titles = new String[]{"横线", "正斜线", "网格", "竖线", "反斜线", "斜网格"};
    private int[] styles = new int[]{0, 2, 4, 1, 3, 5};

    public InvertStylePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDialogTitle("");
    }

    public InvertStylePreference(Context context) {
        this(context, null, 0);
    }

    public InvertStylePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The persisted position is read with a default of 0, and defaultValue is not used.
        value = getPersistedInt(0);
        setSummary(titles[value]);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        LinearLayout llWidget = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        llWidget.setVisibility(View.VISIBLE);
        llWidget.removeAllViews();
        vStyle = new InvertStyleView(getContext());
        // Converts 32dp to pixels; at a density of 2 this gives 64px.
        int dip32 = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        llWidget.addView(vStyle, new LinearLayout.LayoutParams(dip32, dip32));
        setValue(value);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        gridView = (GridView) view.findViewById(R.id.gv_invert_style);
        gridView.setAdapter(new InvertStyleAdatper(getContext(), titles, styles, color));
        itemClick = new ItemClickListener();
        // The listener starts with the current value, so confirming without tapping an item keeps
        // it.
        itemClick.value = value;
        gridView.setOnItemClickListener(itemClick);
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        initData(gridView, value);
    }

    private void initData(GridView listView, int position) {
        listView.setItemChecked(position, true);
        listView.setSelected(true);
        listView.setSelection(position);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult)
            return;

        int newValue = itemClick.getValue();

        // A registered change listener can veto the new value; if it does, nothing is stored.
        if (callChangeListener(newValue))
            setValue(newValue);
    }

    private void setValue(int value) {
        // Positions outside 0 to 5 are ignored.
        if (value < 0 || value >= titles.length)
            return;
        this.value = value;
        persistInt(value);
        setSummary(titles[value]);
        vStyle.setColor(color);
        vStyle.setValue(styles[value]);
    }

    public void setColor(int color) {
        this.color = color;
        if (vStyle != null)
            vStyle.setColor(color);
    }

    /**
     * GridView Item 点击事件
     *
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The position of the last grid item tapped.
         */
        public int value;

        /**
         * 获取类型选中项
         *
         */
        public int getValue() {
            return value;
        }

        /**
         * 类型选中项
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);
            value = position;
        }
    }
}
