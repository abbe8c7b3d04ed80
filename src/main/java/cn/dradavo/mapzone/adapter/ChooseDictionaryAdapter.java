/*
 * Lists dictionary entries as single text rows, labelling each one with the entry's toString. At
 * most one row is highlighted: the one whose position equals selectPosition.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.dictionary.DoMainNameDic;

import java.util.ArrayList;
import java.util.List;

public class ChooseDictionaryAdapter extends BaseAdapter {
  private Context mContext;
  private List<DoMainNameDic> dictionaryList = new ArrayList<DoMainNameDic>();
  /**
   * -1 means that no row is highlighted.
   */
  private int selectPosition = -1;

  public ChooseDictionaryAdapter(Context context, List<DoMainNameDic> dictionary) {
    super();
    this.mContext = context;
    this.dictionaryList = dictionary;
  }

  public void setSelectPosition(int position)
  {
    this.selectPosition = position;
    // Redraws the list so that the old highlight clears and the new one appears.
    notifyDataSetChanged();
  }
          
  @Override
  public int getCount() {
    return dictionaryList.size();
  }

  @Override
  public Object getItem(int position) {
    return dictionaryList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (convertView == null) {
      view = LayoutInflater.from(mContext).inflate(
          R.layout.item_listview_dictionary_list, parent, false);
    }

    // The root of the item layout is used directly as the TextView.
    TextView dictionaryNameView = ((TextView) view);
    dictionaryNameView.setText(getItem(position).toString());

    // Recycled rows must be reset too, so unselected rows clear their background rather than keep
    // a highlight from another position; 0x8800CCFF is an ARGB colour with roughly half alpha.
    if(position == selectPosition)
      view.setBackgroundColor(0x8800CCFF);
    else
      view.setBackgroundDrawable(null);
    return view;
  }

}
