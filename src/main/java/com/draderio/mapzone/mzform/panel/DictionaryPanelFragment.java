/*
 * Shows a form input panel where the user picks one or several dictionary entries, displayed as a
 * tree or a grid. onCreateView builds the view from showType, fieldShowType and dictionary, and
 * initData then applies choiceMode, so the setters must run before the view is created. An initial
 * value of comma-separated codes is resolved into multipleResult, a list the view also receives
 * for highlighting. Clicks come back through keyboardListen and are stored with setValue as a code
 * string plus a code-name display string.
 */
package com.draderio.mapzone.mzform.panel;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public class DictionaryPanelFragment extends BasePanelFragment {
    /**
     * Mutable and equal to SHOW_TYPE_TREE, so panels default to the tree view; changing it only
     * affects panels created afterwards.
     */
    public static int SHOW_TYPE_DEFAULT = 2;
    /**
     * Left at 0, which is CHOICE_MODE_SINGLE.
     */
    public static int CHOICE_MODE_DEFAULT;

    public static final int SHOW_TYPE_GRID = 0x00000001;
    public static final int SHOW_TYPE_TREE = 0x00000002;

    public static final int CHOICE_MODE_SINGLE = 0x00000000;
    public static final int CHOICE_MODE_MULTIPLE = 0x00000001;

    /**
     * Used both to split incoming values and to join multiple selections.
     */
    public static final String MULTIPLE_SPLIT_CHAR = ",";

    private Dictionary dictionary;

    @Override
    public void onCreateView(ViewGroup container){
        setContentView(createDictionaryView());
        initData();
    }

    /**
     * Read only in createDictionaryView, so setShowType has no effect once the view exists.
     */
    private int showType = SHOW_TYPE_DEFAULT;
    private int choiceMode =CHOICE_MODE_DEFAULT;

    private int fieldShowType;

    private IDictionaryView dictionaryView;
    /**
     * Current selection; in single mode it holds at most one item.
     */
    private ArrayList<DictionaryItem> multipleResult = new ArrayList<>();

    public void setFieldShowType(int fieldShowType){
        this.fieldShowType = fieldShowType;
    }

    private void initData() {
        dictionaryView.setChoiceMode(choiceMode);
        // 1 is CHOICE_MODE_MULTIPLE; only multi-select views are given the selection.
        if(1 == choiceMode){// 多选
            dictionaryView.onMultipleValueChange(multipleResult);
        }
        setClearVisible(View.VISIBLE);
    }

    private View createDictionaryView(){
        View view = null;
        if(SHOW_TYPE_TREE == showType){
            TreeDictionaryView treeDictionaryView = new TreeDictionaryView(getContext(),dictionary,keyboardListen,fieldShowType);
            dictionaryView = treeDictionaryView;
            view = treeDictionaryView;
        }else{
            GridDictionaryView gridDictionaryView = new GridDictionaryView(getContext(),dictionary,keyboardListen,fieldShowType);
            dictionaryView = gridDictionaryView;
            view = gridDictionaryView;
        }
        return view;
    }

    public void setDictionary(Dictionary dictionary){
        this.dictionary = dictionary;
        // initValue may still be unset here, in which case the selection is left unchanged.
        initMultiple(this.dictionary,initValue);
    }

    @Override
    public void setInitValue(String value) {
        super.setInitValue(value);
        initMultiple(dictionary,value);
    }

    private void initMultiple(Dictionary dictionary, String value){
        // A null dictionary or empty value keeps the existing selection.
        if( null != dictionary && ! TextUtils.isEmpty(value)){
            multipleResult.clear();
            if(!TextUtils.isEmpty(value)){
                String[] valueAry = value.split(MULTIPLE_SPLIT_CHAR);
                for(String valueItem : valueAry){
                    // For "A01-Apple,B02", the codes "A01" and "B02" are looked up; codes the
                    // dictionary cannot find are dropped.
                    String[] items = valueItem.split("-");// 处理 code-name的形式
                    DictionaryItem item = dictionary.find(items[0]);
                    if(item!= null)
                        multipleResult.add(item);
                }
            }
        }

        // Before onCreateView the view is null, so the list is only filled and initData pushes it
        // later.
        if(1 == choiceMode && null != dictionaryView)
            dictionaryView.onMultipleValueChange(multipleResult);
    }

    private KeyboardListen keyboardListen = new KeyboardListen() {
        private String filter = "";
        @Override
        public boolean onFilterChange(String charSequence) {
            // Kept for getFilterStr and echoed in the hint line.
            filter = charSequence;
            setFilter(charSequence);
            return false;
        }

        @Override
        public boolean isLastInput() {
            if(null == panelListen)
                return true;
            return panelListen.isLastInput();
        }

        @Override
        public void close() {
            closePanel();
        }

        @Override
        public void next() {
            // Moves on to the next input only when the panel actually closed.
            if(DictionaryPanelFragment.this.close()){
                if(null!=panelListen)
                    panelListen.next();
            }
        }

        @Override
        public String getFilterStr() {
            return filter;
        }

        @Override
        public void onItemClick(DictionaryItem mc) {

            // Single mode replaces the selection and commits it at once, storing "A01" with
            // display "A01-Apple".
            if(CHOICE_MODE_SINGLE == choiceMode){
                multipleResult.clear();
                multipleResult.add(mc);
                setInputCache(mc.code);
                setValue(mc.code, mc.code + "-" + mc.name);
            }else if(CHOICE_MODE_MULTIPLE == choiceMode){
                // Toggles membership; contains and remove depend on how DictionaryItem defines
                // equality.
                if(multipleResult.contains(mc)){
                    multipleResult.remove(mc);
                }else{
                    multipleResult.add(mc);
                }
                updateMultiple();
            }
        }

        @Override
        public void afterFilterFirstItem(DictionaryItem mc) {

        }

        @Override
        public void onKeyboardChange() {

        }

        @Override
        public void onSizeChange() {

        }
    };

    private void updateMultiple(){
        dictionaryView.onMultipleValueChange(multipleResult);

        // For (A01, Apple) and (B02, Pear) this builds "A01,B02" and "A01-Apple,B02-Pear"; the
        // separator follows every item but the last, and an empty selection gives "".
        StringBuffer codes = new StringBuffer();
        StringBuffer values = new StringBuffer();
        int size = multipleResult.size();
        for(int i = 0 ; i < size ; i ++ ){
            DictionaryItem mc = multipleResult.get(i);
            codes.append(mc.code);
            values.append(mc.code).append("-").append(mc.name);

            if(i != size -1){
                codes.append(MULTIPLE_SPLIT_CHAR);
                values.append(MULTIPLE_SPLIT_CHAR);
            }
        }

        setInputCache(codes.toString());
        setValue(codes.toString(),values.toString());
    }

    public void setChoiceMode(int choiceMode){
        this.choiceMode = choiceMode;
    }

    @Override
    public void setErrorInfo(String errInfo){
        // Non-empty errors are shown in pink; an empty message clears the text but keeps the
        // previous colour.
        if(!TextUtils.isEmpty(errInfo))
            this.tvHint.setTextColor(0xffff4081);
        tvHint.setText(errInfo);
    }

    public void setFilter(String filterInfo){
        // Filter text is shown in grey, sharing the hint line with error messages.
        if(!TextUtils.isEmpty(filterInfo))
            this.tvHint.setTextColor(0xffaaaaaa);
        tvHint.setText(filterInfo);
    }

    @Override
    protected void clear() {
        // Resets both the selection and the stored value to empty strings, then refreshes the
        // multi-select view.
        multipleResult.clear();
        setInputCache("");
        setValue("","");
        if(1 == choiceMode){// 多选
            dictionaryView.onMultipleValueChange(multipleResult);
        }
    }

    public void setShowType(int type) {
        showType = type;
    }
}
