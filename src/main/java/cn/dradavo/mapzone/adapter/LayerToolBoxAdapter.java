/*
 * Supplies one TextIconFilterColorButton per ShortcutToolBoxBean for an adapter view of secondary
 * tool buttons; the buttons are sized from dimension resources and all share one click listener.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.ShortcutToolBoxBean;
import cn.dradavo.mapzone.wiget.TextIconFilterColorButton;

import com.calvira.dradavo.listen.MzOnClickListener;

import java.util.ArrayList;

/**
 * 二级功能工具箱
 */
public class LayerToolBoxAdapter extends BaseAdapter {
    private ArrayList<ShortcutToolBoxBean> data;
    private LayoutInflater inflater;
    private int itemMinHeight;
    private int textSize;
    private MzOnClickListener itemOnClickListener;

    public LayerToolBoxAdapter(Context context, ArrayList<ShortcutToolBoxBean> data) {
	super();
	this.data = data;
	this.inflater = LayoutInflater.from(context);

	// Both dimensions are read once, in pixels. textSize is later applied with COMPLEX_UNIT_PX, so
	// it is not scaled a second time.
	itemMinHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
	textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_normal);
    }

    @Override
    public int getCount() {
	return data == null ? 0 : data.size();
    }

    @Override
    public ShortcutToolBoxBean getItem(int position) {
	return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	TextIconFilterColorButton mTiButton;
	// Minimum height, text size and centering are set only when a button is freshly inflated;
	// recycled buttons keep them.
	if (convertView == null) {
	    mTiButton = (TextIconFilterColorButton) inflater
		    .inflate(R.layout.shorcut_secondaryfunction_item, null);
	    mTiButton.setMinHeight(itemMinHeight);
	    mTiButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    mTiButton.setGravity(Gravity.CENTER);
	} else {
	    mTiButton = (TextIconFilterColorButton) convertView;
	}
	// Orientation and content are set on every bind, because a recycled button may have shown
	// another bean.
	mTiButton.setOrientation(LinearLayout.VERTICAL);
	ShortcutToolBoxBean shortcutToolBoxBean = data.get(position);
	mTiButton.initView(true, shortcutToolBoxBean.getMode(), shortcutToolBoxBean.getImg(),
		shortcutToolBoxBean.getName());
	// Every item gets the same listener. Set it before items are bound, since a button bound
	// earlier keeps whatever listener was set then, which may be null.
	mTiButton.setOnClickListener(itemOnClickListener);
	return mTiButton;
    }

    public void setItemOnClickListener(MzOnClickListener itemOnClickListener) {
	this.itemOnClickListener = itemOnClickListener;
    }

}
