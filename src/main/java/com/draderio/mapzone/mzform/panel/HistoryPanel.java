/*
 * Shows previously entered text for a field as a grid of records and sends the tapped record to
 * the panel listener as new field text. For dictionary fields, a record holds "code-label" pairs
 * separated by commas; only the codes become the field value, and the full record is passed as the
 * remark. The clear button asks for confirmation, clears that field's history in
 * TextHistoryManager under historyName, reloads the grid and notifies the optional
 * ClearRecordListen. The setters must be called before onCreateView, because initView reads
 * records and numColumns.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

/**
 * 记录面版 <br>
 */

public class HistoryPanel extends BasePanelFragment
{

  /**
   * 历史记录的名称（历史记录的类型，将当前的历史记录和运行时的历史记录分开）
   */
  private String historyName;
  /**
   * 历史记录，与历史记录名称对应
   */
  private ArrayList<String> records;
  private RecordsAdapter adapter;
  private ClearRecordListen clearListen;

  /** 是否为字典表项 */
  private boolean isDictionary = false;

  /** 历史记录每行显示的数量 */
  private int numColumns = 3;

  /**
   * 设置清理记录时的接口
   * @param clearListen
   */
  public void setClearListen(ClearRecordListen clearListen)
  {
    this.clearListen = clearListen;
 }

  /**
   * 设置每行显示的记录数量
   * @param numColumns
   */
  public void setNumColumns(int numColumns)
  {
    this.numColumns = numColumns;
  }

  /**
   * 设置该面板的历史记录的名称
   * @param historyName 名称
   */
  public void setHistoryName(String historyName)
  {
    this.historyName = historyName;
  }

  /**
   * 设置展示的记录
   * @param records 记录
   */
  public void setRecords(ArrayList<String> records)
  {
    this.records = records;
  }

  /**
   * 设置是否为字典表项
   * @param isDictionary 是不是字典表项，默认为false
   */
  public void setDictionary(boolean isDictionary)
  {
    this.isDictionary = isDictionary;
  }

  /**
   * 历史记录展示的面板
   * @param container 父布局
   */

  @Override
  public void onCreateView(ViewGroup container)
  {
    // The layout is set before initView, which looks up its views in contentView.
    setContentView(R.layout.popup_history_list_layout);
    setTile("历史录入");
    initView();
  }

  @Override
  public void setTile(String title)
  {
    super.setTile(title);
    // tvHint comes from the base class and is only styled when it exists.
    if (tvHint != null)
    {
      tvHint.setTextColor(Color.BLACK);
      tvHint.setText(title);
    }
  }

  private void initView()
  {
    // Makes the base panel's clear button visible for this panel.
    contentView.findViewById(R.id.btn_clear_base_panel_fragment).setVisibility(View.VISIBLE);
    GridView gv = (GridView) contentView.findViewById(R.id.gv_history_records_fragment_history);
    // numColumns and records are read only here, so later setter calls do not change an already
    // built grid.
    gv.setNumColumns(numColumns);
    adapter = new RecordsAdapter(getContext(), records);
    gv.setAdapter(adapter);
    gv.setOnItemClickListener(historyItemListen);
  }

  /**
   * 给历史对话框加上Item点击事件
   */
  public MzOnItemClickListener historyItemListen = new MzOnItemClickListener()
  {

    @Override
    public void onItemClick_try(AdapterView<?> parent, View view, int position, long id)
    {
      vibrate();

      // 取出当前对话框中的值
      String dicValues = adapter.getItem(position);
      String value = null;
      if (isDictionary)
      {
        // A comma at index 0 does not count as a separator. For example, "01-Pine,02-Oak" gives
        // the value "01,02", with the full string passed as the remark.
        if (dicValues.indexOf(",", 0) > 0)
        {
          StringBuffer values = new StringBuffer();
          String[] dicValuesArray = dicValues.split(",");
          int length = dicValuesArray.length;
          for (int i = 0; i < length; i++)
          {
            String text = dicValuesArray[i].split("-")[0];
            values.append(text);
            if (i != length - 1)
            {
              values.append(",");
            }
          }
          value = values.toString();
        }
        else
        {
          // A single record "03-Birch" gives "03". A record without "-" is passed whole.
          value = dicValues.split("-")[0];
        }
        // 直接弹出对应的结果
        panelListen.onTextChange(value, dicValues);
      }
      else
      {
        // Non-dictionary records are used as is, with an empty remark.
        panelListen.onTextChange(dicValues, "");
      }

    }
  };

  /**
   * 历史记录展示的适配器<br>
   * 
   */

  public class RecordsAdapter extends BaseAdapter
  {
    private Context context;

    /**
     * 历史记录展示的适配器
     * @param context 记录历史的Activity
     * @param records 需要展示的历史记录
     */
    public RecordsAdapter(Context context, ArrayList<String> records)
    {
      this.context = context;
      // Shares the panel's list reference instead of copying it.
      this.records = records;
    }

    private ArrayList<String> records = new ArrayList<String>();

    /**
     * 设置数据源
     * @param records 需要展示的历史记录
     */
    public void setRecords(ArrayList<String> records)
    {
      this.records = records;
    }

    @Override
    public int getCount()
    {
      return records.size();
    }

    @Override
    public String getItem(int position)
    {
      return records.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null)
      {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row layout's root must be a TextView, because getView casts it directly.
        convertView = inflater.inflate(R.layout.item_list_history_recoders, parent,
            false);
      }
      TextView textView = (TextView) convertView;
      textView.setText(records.get(position));
      return convertView;
    }

  }

  /**
   * 清理历史记录的方法<br>
   * 点击历史记录面版的中的清理按钮出发的事件
   */
  @Override
  protected void clear()
  {
    clearHistory(getActivity());

  }

  /**
   * 清理记录展示的面板
   * @param context 调用清理记录的面板<br>
   *          启动对话框需要的上下文
   */
  private void clearHistory(Context context)
  {
    new AlertDialog.Builder(context).setTitle(MapzoneConfig.getInstance().getAppName()).setMessage("确定清除当前编辑字段的所有记录？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // Clears the history first, then gives the adapter a freshly fetched list. The panel's
            // own records field still points to the old list.
            TextHistoryManager.getInstance().clearHistory(historyName);
            // 刷新
             adapter.setRecords(TextHistoryManager.getInstance().getRecords(historyName));
             adapter.notifyDataSetChanged();
             
             if (clearListen != null)
             {
               clearListen.onClearRecords();
             }
          }
        }).setNegativeButton("取消", null).show();
  }

  @Override
  public boolean close()
  {
    // Always reports success after closing the panel.
    closePanel();
    return true;
  }

  /**
   * 清理记录的时候的监听接口
   */
  public interface ClearRecordListen
  {
    /**
     * 清理记录的时候
     */
    void onClearRecords();
  }
}
