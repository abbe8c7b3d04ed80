/*
 * Shows the leaf items of a dictionary in a grid and lets the user narrow them with an on-screen
 * number or letter keyboard. The filter text is not stored here. Each key press reads it from the
 * KeyboardListen, edits it and passes the result to filterData. filterData reports the new filter
 * back to the listener, filters the leaf list with ChineseCharList, reports the first match and
 * refreshes the grid adapter. Tapping a grid item or a next key only forwards the event to the
 * same listener.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel2.utils.ChineseCharList;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形表的搜索界面<br>
 */

public class GridDictionaryView extends FrameLayout implements IDictionaryView
{
  /**
   * Root of the inflated layout; the grid, the keyboard container and the standalone next button
   * are all looked up inside it.
   */
  private View contextView;
  /*
   * 树形表
   */
  private Dictionary dictionary;
  /*
   * 适配器
   */
  private DicGridAdapter dicAdapter;
  /*
   * 所有叶子节点
   */
  private ArrayList<DictionaryItem> allLeafNodes;
  /*
   * 数字键盘
   */
  private View numberPanel;
  /*
   * 字母键盘
   */
  private View letterPanel;
  /*
   * 键盘布局
   */
  private ViewGroup keyboardLayout;

  /**
   * Visible only while no keyboard is attached, because each keyboard panel has its own next key.
   */
  private View btnNext;

  /*
   * 字段显示类型
   */
  private int showType;
  /**
   * 单选
  
   */
  private static final int CHOICE_MODE_SINGLE = 0;
  /**
   * 多选
  
   */
  private static final int CHOICE_MODE_MULTIPLE = 1;

  private int choiceMode = CHOICE_MODE_SINGLE;

  /**
   * 实例化一个字典表的搜索界面
   * @param context
   */
  public GridDictionaryView(Context context, Dictionary dictionary, KeyboardListen panelListen)
  {
    // Uses show type 1, which initGridView passes on to the grid adapter.
    this(context, dictionary, panelListen, 1);
  }

  /**
   * 实例化一个字典表的搜索界面
   * @param context 上下文
   * @param dictionary 字典表数据
   * @param panelListen 
   */
  public GridDictionaryView(Context context, Dictionary dictionary, KeyboardListen panelListen, int showType)
  {
    super(context);
    this.dictionary = dictionary;
    this.showType = showType;
    // The leaf list and the listener must be assigned before initView, which builds the adapter
    // from the leaves and picks the keyboard from their count.
    this.allLeafNodes = dictionary.getAllLeafNode();
    this.keyboardListen = panelListen;
    this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    initView();
  }

  /*
   * 震动器
   */
  private Vibrator vibrator;
  /*
   * 数字面板的点击事件
   */
  private MzOnClickListener numberPanelListen = new MzOnClickListener()
  {
    @Override
    public void onClick_try(View view)
    {

      // The device vibrates on every key, even when no listener is set and the press is then
      // ignored.
      vibrate();
      if (keyboardListen == null)
      {
        return;
      }

      String filterStr = keyboardListen.getFilterStr();
      int viewId = view.getId();

      // Keyboard switches go through showKeyboard, which resets the filter to an empty string
      // rather than keeping the typed text.
      if (viewId == R.id.change_to_letter)
      {
        // 切换到字母键盘
        showKeyboard(getLetterPanel());
        return;
      }
      else if (viewId == R.id.btn_next_dictionary_number_panel)
      {
        // 切换到下一个
        next();
        return;
      }

      if (viewId == R.id.backspace)
      {
        // 删除
        if (TextUtils.isEmpty(filterStr))
        {
          return;
        }
        // Drops the last character, so "12" becomes "1". An empty or null filter returns earlier,
        // so nothing is filtered.
        filterStr = filterStr.substring(0, filterStr.length() - 1);
      }
      else if (viewId == R.id.btn_clear_dictionary_number_panel)
      {
        // 清除过滤的数据
        if (TextUtils.isEmpty(filterStr))
        {
          return;
        }
        // Clearing an already empty filter returns without refiltering.
        filterStr = "";
      }
      else
      {
        // 添加，todo 通过viewId也能直接获得字符，就不用强转TextView了
        if (filterStr == null)
        {
          // A null filter counts as empty. Every other registered key appends its own label text,
          // so each remaining id must belong to a TextView.
          filterStr = "";
        }
        filterStr += ((TextView) view).getText().toString();

      }
      filterData(filterStr);
    }
  };
  /**
   * 字母面板的点击事件
   */
  private MzOnClickListener letterPanelListen = new MzOnClickListener()
  {
    @Override
    public void onClick_try(View view)
    {
      vibrate();
      if (keyboardListen == null)
      {
        return;
      }
      String filterStr = keyboardListen.getFilterStr();
      int viewId = view.getId();
      // The letter panel has no clear key; otherwise it follows the same read, edit and filterData
      // flow as the number panel.
      if (viewId == R.id.btn_next_dictionary_letter_panel)
      {
        next();
        return;
      }
      else if (viewId == R.id.change_to_num)
      {
        // 切换到数字键盘
        showKeyboard(getNumberPanel());
        return;
      }
      if (viewId == R.id.backspace_letter)
      {
        if (TextUtils.isEmpty(filterStr))
        {
          return;
        }
        // 删除
        filterStr = filterStr.substring(0, filterStr.length() - 1);
      }
      else
      {
        // 添加，todo 通过viewId也能直接获得字符，就不用强转TextView了
        if (filterStr == null)
        {
          filterStr = "";
        }
        filterStr += ((TextView) view).getText().toString();
      }
      filterData(filterStr);

    }
  };
  /**
   * 键盘变更监听器
   */
  private KeyboardListen keyboardListen;

  /*
   * 显示键盘
   */
  private void showKeyboard(View keyboardPanel)
  {
    showKeyboard(keyboardPanel, true);
  }

  /**
   * 显示键盘
   * @param keyboardPanel
   */
  private void showKeyboard(View keyboardPanel, boolean isFiltrate)
  {
    LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    // Removes any attached panel first, so the container holds at most one keyboard.
    keyboardLayout.removeAllViews();
    keyboardLayout.addView(keyboardPanel, param);


    if (keyboardListen != null)
    {
      // 伪键盘改变了
      keyboardListen.onKeyboardChange();
    }

    // Within this class the flag is only reached through the one-argument overload, which passes
    // true.
    if (isFiltrate)
    {
      // 根据空字符串过滤一次，展示所有条目
      filterData("");
    }
  }

  /*
   * 下一个
   */
  private void next()
  {
    if (keyboardListen != null)
    {
      keyboardListen.next();
    }
  }

  /*
   * 根据过滤器过滤数据
   */
  public void filterData(String filterStr)
  {
    // Order of events: the listener gets the new filter, then the first match if there is one,
    // then the grid refreshes. An empty or null result skips afterFilterFirstItem, and the adapter
    // receives the result as is.
    keyboardListen.onFilterChange(filterStr);
    List<DictionaryItem> newData = ChineseCharList.filterDictionary(this.allLeafNodes, filterStr);
    if (newData != null && newData.size() > 0)
    {
      // first 第一个
      keyboardListen.afterFilterFirstItem(newData.get(0));
    }
    dicAdapter.setShowDicItems(newData);
    dicAdapter.notifyDataSetChanged();
  }

  /**
   * 初始化主体视图
   */
  private void initView()
  {

    contextView = LayoutInflater.from(getContext()).inflate(R.layout.layout_grid_dictionary, null);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    addView(contextView, params);

    keyboardLayout = (ViewGroup) contextView.findViewById(R.id.fl_dictionary_filter_keyboard);

    btnNext = contextView.findViewById(R.id.btn_next_dictionary_panel);
    // Only shown while no keyboard is attached; it asks the listener to move to the next field.
    btnNext.setOnClickListener(new MzOnClickListener()
    {
      @Override
      public void onClick_try(View view)
      {
        if (keyboardListen != null)
        {
          keyboardListen.next();
        }
      }
    });

    initGridView();
    initPanel();
  }

  private void initGridView()
  {
    final GridView gridView = (GridView) contextView.findViewById(R.id.gv_dic);
    // The adapter starts with every leaf. multipleResult is already an empty list here, because
    // field initializers run before the constructor body calls initView.
    dicAdapter = new DicGridAdapter(getContext(), allLeafNodes);
    dicAdapter.setShowType(showType);
    dicAdapter.updateMultiple(multipleResult);
    gridView.setAdapter(dicAdapter);
    gridView.setOnItemClickListener(new MzOnItemClickListener()
    {

      @Override
      public void onItemClick_try(AdapterView<?> parent, View itemView, int index, long id)
      {
        vibrate();
        // Selection handling is left entirely to the listener; this class keeps no chosen item.
        DictionaryItem dictionaryItem = dicAdapter.getItem(index);
        keyboardListen.onItemClick(dictionaryItem);
      }

    });
  }

  /**
   * 将键盘追加到布局中
   * @param keyboard 键盘
   */
  private void addPanelView(View keyboard)
  {
    // Hides the standalone next button while a keyboard is shown and reports a size change, since
    // the view's height changes.
    btnNext.setVisibility(View.GONE);
    keyboardLayout.setVisibility(View.VISIBLE);
    keyboardLayout.removeAllViews();
    keyboardLayout.addView(keyboard);
    if (keyboardListen != null)
    {
      keyboardListen.onSizeChange();
    }
  }

  /**
   * 将键盘移除
   */
  private void removePanelView()
  {
    // Reverse of addPanelView: brings back the standalone next button and collapses the keyboard
    // area.
    btnNext.setVisibility(View.VISIBLE);
    keyboardLayout.removeAllViews();
    keyboardLayout.setVisibility(View.GONE);

    if (keyboardListen != null)
    {
      keyboardListen.onSizeChange();
    }
  }

  /**
   * 更新girdview当前显示的子项数据
   * @param allLeafNodes 新的子项列表
   */
  private void updateGridView(ArrayList<DictionaryItem> allLeafNodes)
  {

    dicAdapter.setShowDicItems(allLeafNodes);
  }

  /**
   * 初始化键盘
   */
  private void initPanel()
  {
    // A keyboard is attached only when there are more than 16 leaves. For example, 17 leaves start
    // with the number keyboard, while 16 show just the grid and the next button.
    if (this.allLeafNodes.size() > 16)
    {
      addPanelView(getNumberPanel());
    }
  }

  /**
   * 触发震动
   */
  public void vibrate()
  {
    // Vibrates for 40 milliseconds.
    vibrator.vibrate(40);
  }

  /**
   * 获取数字面板
   * @return
   */
  public View getNumberPanel()
  {

    // Inflated once and cached, so listeners are attached only on first creation. attachToRoot is
    // false, so the panel appears only when addPanelView or showKeyboard adds it.
    if (numberPanel == null)
    {
      // 伪键盘加入到布局中
      numberPanel = LayoutInflater.from(getContext()).inflate(R.layout.panel_dictionary_number_keyboard,
          keyboardLayout, false);
      int[] viewIds = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
          R.id.num8, R.id.num9, R.id.change_to_letter, R.id.backspace, R.id.btn_double_zero_dictionary_number_panel,
          R.id.btn_clear_dictionary_number_panel, R.id.btn_next_dictionary_number_panel };
      findViewAndSetListen(numberPanel, viewIds, numberPanelListen);

    }
    return numberPanel;
  }

  /**
   * 获取字母面板
   * @return
   */
  public View getLetterPanel()
  {
    if (letterPanel == null)
    {
      // 字母键盘加入到布局中
      letterPanel = LayoutInflater.from(getContext()).inflate(R.layout.panel_dictionary_letter_keyboard,
          keyboardLayout, false);

      int[] viewIds = { R.id.letter_q, R.id.letter_w, R.id.letter_e, R.id.letter_r, R.id.letter_t, R.id.letter_y,
          R.id.letter_u, R.id.letter_i, R.id.letter_o, R.id.letter_p, R.id.letter_a, R.id.letter_s, R.id.letter_d,
          R.id.letter_f, R.id.letter_g, R.id.letter_h, R.id.letter_j, R.id.letter_k, R.id.letter_l, R.id.letter_z,
          R.id.letter_x, R.id.letter_c, R.id.letter_v, R.id.letter_b, R.id.letter_n, R.id.letter_m,
          R.id.change_to_num, R.id.backspace_letter, R.id.btn_next_dictionary_letter_panel };

      findViewAndSetListen(letterPanel, viewIds, letterPanelListen);

    }
    return letterPanel;
  }

  /**
   * Ids that are not present in the inflated layout are skipped.
   */
  public void findViewAndSetListen(View rootView, int[] viewIds, MzOnClickListener listen)
  {
    for (int i = 0, len = viewIds.length; i < len; i++)
    {
      View view = rootView.findViewById(viewIds[i]);
      if (view != null)
      {
        view.setOnClickListener(listen);
      }
    }
  }

  @Override
  public void clear()
  {
    // Resets the grid to all leaves and tells the listener the filter is now empty.
    filterData("");
    dicAdapter.notifyDataSetChanged();
  }

  @Override
  public void switchKeyboard()
  {
    // Toggles the keyboard area. Re-showing it always uses the number panel and, unlike
    // showKeyboard, leaves the filter unchanged.
    if (keyboardLayout.getVisibility() == View.VISIBLE)
    {
      this.removePanelView();
    }
    else
    {
      this.addPanelView(this.getNumberPanel());
    }
  }

  @Override
  public void setChoiceMode(int choiceMode)
  {
    dicAdapter.setChoiceMode(choiceMode);
  }

  // 多选模式下的选择结果
  private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();

  @Override
  public void onMultipleValueChange(ArrayList<DictionaryItem> multipleResult)
  {
    // Passes new selections straight to the adapter; the multipleResult field is only used when
    // the grid is first set up.
    dicAdapter.updateMultiple(multipleResult);
  }

  /**
   * 返回键盘是否显示
   * @return true；键盘显示，否则，false
   */
  public boolean isShowKeyboard()
  {
    return keyboardLayout.getVisibility() == View.VISIBLE;
  }

  @Override
  public int getKeyboardHeight()
  {
    if (isShowKeyboard())
    {
      // Converts 150 dp to pixels; at density 2.0 this is 300. Returns 0 while the keyboard is
      // hidden.
      int keyboardHeight = (int) (150 * getContext().getResources().getDisplayMetrics().density);
      return keyboardHeight;
    }
    return 0;
  }

  /**
   * 设置当前字段的显示类型
   * @param showType 显示类型
   */
  public void setFieldShowType(int showType)
  {
    this.showType = showType;
  }

}
