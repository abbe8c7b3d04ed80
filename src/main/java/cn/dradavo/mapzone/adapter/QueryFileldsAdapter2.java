/*
 * Builds the rows of a query-condition list for one table. Each row shows a field name, an action
 * label and an inline condition editor picked by the field's input type: a number range, free
 * text, a start and end date, or a grid of dictionary codes. Conditions live in the static filters
 * map, keyed by field name. The rows the user has opened live in clickPositions, stored as
 * structFields indexes. The filters are saved through MapzoneConfig as "field:value;field:value"
 * under the table name plus CHAXUNDATE, and the opened rows as a comma-joined index list under the
 * table name plus CHAXUNCLICKPOINT. The constructor runs initData and initFilter before any
 * getView call, clicking a row opens or closes its editor, and getFilters drops empty-looking
 * values before callers read the map.
 */
package cn.dradavo.mapzone.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.query.QueryDictionarySelectFragment;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;
import cn.dradavo.mapzone.fragment.query.QueryFragment;
import cn.dradavo.mapzone.view.MyGridview;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.listen.MzOnItemClickListener;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.view.AlertDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Rows follow maySelectedStructFields when the table configures query fields, and structFields
 * otherwise. In both cases a row view's tag is an index into structFields, and the click listener
 * uses that index to find the field and to record the row in clickPositions.
 */
public class QueryFileldsAdapter2 extends BaseAdapter
{

    /**
     * Static, so every adapter instance shares one map, and initFilter and resetFilter replace it
     * with a new object. A caller holding the previous map keeps the old entries. The value format
     * depends on the field type: "start--end" for dates, "from-to" or the placeholder "null" for
     * numbers, comma-joined codes for dictionaries and raw text for text fields.
     */
    public static HashMap<String, String> filters = new HashMap<String, String>();
    /**
     * These view fields point at the row most recently bound by getView or clicked.
     * showNumberInput, showTextInput, showDataInput and addDictionaryViews all work on whatever
     * query_condition and tool_query_lv_tv hold at call time, so both must be reassigned to the
     * right row before those methods run.
     */
    private LinearLayout linearLayout;
    private Activity activity;
    private TextView tool_query_lv_tv;
    /**
     * Every field of the queried table. It starts as an empty list, so getCount can return 0
     * before any fields are supplied.
     */
    private ArrayList<StructField> structFields = new ArrayList<StructField>();
    /**
     * Field names (sFieldName values) from the table's comma-separated query-field setting. When
     * non-empty, this list sets the row count and order, and getView maps each name back to its
     * entry in structFields.
     */
    private ArrayList<String> maySelectedStructFields = new ArrayList<>();
    /**
     * 标记用户已经点击过的字段位置  已点击的字段后面显示清除
     */
    private ArrayList<String> clickPositions = new ArrayList<String>();
    private int total = 0;
    /**
     * Holds the inline editor of the current row. Each show method adds at most one child here and
     * removes child 0 when closing, so a child count above zero means the editor is already built.
     */
    private LinearLayout query_condition;
    /**
     * Used as the prefix of the MapzoneConfig keys for saved filters, clicked rows and dictionary
     * selections. It is also the prefix of the QueryFragment cache keys that the row click handler
     * builds.
     */
    private String tableName = "";
    /**
     * The "code-name" entries of the dictionary field that addDictionaryViews is building. This is
     * the same list object stored in QueryFragment.dictionaryFields, and the grid click handlers
     * reassign it from that cache.
     */
    private ArrayList<String> dictionaryStrings;
    /**
     * Lower bound of the number range most recently restored or typed. Every number editor writes
     * into this field and numInputto, so they reflect whichever editor changed last.
     */
    private String numInputfroms = "";
    private String numInputto = "";
    /**
     * Gives access to the hosting activity's support fragment manager. The dictionary paths use it
     * to swap in QueryDictionarySelectFragment.
     */
    private QueryFilterConditionSelectFragment2 queryFilterConditionSelectFragment;

    /**
     * The table name comes from the first field's sTableID. initData and initFilter run only when
     * at least one field is passed. With an empty list, tableName stays "" and both lists keep
     * their empty defaults.
     */
    public QueryFileldsAdapter2( Activity activity, ArrayList<StructField> structFields, QueryFilterConditionSelectFragment2 instance )
    {
        this.activity = activity;
        if ( structFields != null )
        {
            this.structFields = structFields;
        }
        this.queryFilterConditionSelectFragment = instance;
        // The size check reads the structFields argument, not the field, so the argument must be a
        // non-null list.
        if ( structFields.size() > 0 )
        {
            this.tableName = structFields.get( 0 ).sTableID;
            initData();
            initFilter();
        }

    }


    /**
     * Fetches the table by tableName and reads its query-field string. For example, "AREA,TYPE"
     * yields two rows in that order, and an empty or null string yields an empty list, so getCount
     * falls back to every field.
     */
    public void initData()
    {
        Table table = DataManager.getInstance().getTable( tableName );
        String queryFieldsStr = table.getStructInfo().getQueryFieldsStr();
        if ( !TextUtils.isEmpty( queryFieldsStr ) )
        {
            List<String> asList = Arrays.asList( queryFieldsStr.split( "," ) );
            // Arrays.asList returns a fixed-size view over the split array. Copying it into a new
            // ArrayList gives the adapter a list of its own that can be modified.
            maySelectedStructFields = new ArrayList<>( asList );
        }
        else
        {
            maySelectedStructFields = new ArrayList<>();
        }
    }

    /**
     * This rebuilds the shared filter map from the persisted "field:value;field:value" string. An
     * entry is split at its first ":", so a value may contain ":". An entry without ":" is
     * skipped.
     */
    public void initFilter()
    {
        String temp2;
        // A new map object is assigned rather than clearing the old one. A previous adapter's or
        // caller's reference is therefore left unchanged.
        filters = new HashMap<String, String>();
        // The stored string is the one written by resetChaXunData and the dictionary grid handlers
        // for the same table name.
        String savedFilters = MapzoneConfig.getInstance().getString( tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE );
        if ( !TextUtils.isEmpty( savedFilters ) )
        {
            String[] split = savedFilters.split( ";" );
            for ( String temp : split )
            {
                String[] split2 = temp.split( ":", 2 );
                if ( split2.length == 2 )
                {
                    filters.put( split2[ 0 ], split2[ 1 ] );
                }

            }
        }
        //初始化显示点击过的字段 方法
        temp2 = MapzoneConfig.getInstance().getString( tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT );
        // The stored value is comma-joined structFields indexes. For example, "0,3" restores
        // ["0","3"], so rows 0 and 3 reopen their editors the next time getView binds them.
        if ( !TextUtils.isEmpty( temp2 ) )
        {
            List<String> asList = Arrays.asList( temp2.split( "," ) );

            clickPositions = new ArrayList<>( asList );
        }
        else
        {
            clickPositions = new ArrayList<String>();
        }
    }

    /**
     * Replaces the fragment used by the dictionary paths to reach the activity's fragment manager.
     * Call it if the hosting fragment instance changes after construction.
     */
    public void setFragment( QueryFilterConditionSelectFragment2 queryFilterConditionSelectFragment )
    {
        this.queryFilterConditionSelectFragment = queryFilterConditionSelectFragment;
    }

    @Override
    public int getCount()
    {
        // The configured list wins when it has entries. A configured name that matches no field
        // still counts as a row, and getView then returns that row with the default label, no tag
        // and no click listener.
        if ( maySelectedStructFields.size() > 0 )
        {
            return maySelectedStructFields.size();
        }
        else if (structFields != null && structFields.size() >0)
        {
            return structFields.size();
        }

        return 0;
    }

    @Override
    public Object getItem( int position )
    {
        // Reads structFields at the given position whichever list drives getCount, and returns the
        // field's alias text.
        return structFields.get( position ).sFieldAliasName;
    }

    @Override
    public long getItemId( int position )
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // A new row is inflated on every call and convertView is ignored. Each bind therefore
        // starts with an empty query_condition, and the show methods rebuild the editor from the
        // filters map when the row was opened before.
        linearLayout = (LinearLayout) View.inflate( activity, R.layout.query_fields_item, null );
        tool_query_lv_tv = (TextView) linearLayout.findViewById( R.id.tool_query_lv_tv );
        query_condition = (LinearLayout) linearLayout.findViewById( R.id.query_condition );
        tool_query_lv_tv.setText( "输入" );
        // Configured branch: the row's name is matched against sFieldName by a linear scan. The
        // matching index i, not the row position, becomes the tag and the key checked in
        // clickPositions.
        if ( maySelectedStructFields.size() > 0 )
        {
            String temp = maySelectedStructFields.get( position );
            //取到temp在structField中的位置
            int size = structFields.size();
            for ( int i = 0; i < size; i++ )
            {
                StructField field = structFields.get( i );
                if ( temp.equals( field.sFieldName ) )
                {
                    UniInputType inputType = field.getInputType();
                    linearLayout.setTag( i );
                    linearLayout.setOnClickListener( onClickListener );
                    // A row the user opened earlier, in this session or one restored by
                    // initFilter, gets its editor rebuilt and the "清除" label. Unopened rows stay
                    // collapsed.
                    boolean contains = clickPositions.contains( "" + i );
                    // Int and Double fields get a two-box range editor. showNumberInput with true
                    // also puts the placeholder "null" into filters when the field has no saved
                    // condition.
                    if ( inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble )
                    {
                        showNumberInput( field, contains );
                        if ( contains )
                        {
                            tool_query_lv_tv.setText( "清除" );
                        }
                        else
                        {
                            tool_query_lv_tv.setText( "输入" );
                        }
                    }
                    else if ( inputType == UniInputType.UniValueFormatLevelDictionary || inputType == UniInputType.UniValueFormatNoLevelDictionary
                            || inputType == UniInputType.UniValueFormatLayoutDictionary )
                    {
                        // Dictionary rows start with "选择". When it builds or reveals a grid,
                        // addDictionaryViews switches the label to "清除" itself, so no label is set
                        // after the call here.
                        tool_query_lv_tv.setText( "选择" );
                        addDictionaryViews( field, contains );

                    }
                    else if ( inputType == UniInputType.UniValueFormatText )
                    {
                        // Text fields get a single edit box, prefilled from filters when a value
                        // is saved.
                        showTextInput( field, contains );
                        if ( contains )
                        {
                            tool_query_lv_tv.setText( "清除" );
                        }
                        else
                        {
                            tool_query_lv_tv.setText( "输入" );
                        }
                    }
                    else if ( inputType == UniInputType.UniValueFormatDate || inputType == UniInputType.UniValueFormatTime || inputType == UniInputType.UniValueFormatDateAndTime )
                    {
                        // Date, time and date-time fields share one two-box editor. An unopened
                        // row shows "选择" instead of "输入".
                        showDataInput( field, contains );
                        if ( contains )
                        {
                            tool_query_lv_tv.setText( "清除" );
                        }
                        else
                        {
                            tool_query_lv_tv.setText( "选择" );
                        }
                    }
                    TextView layername = (TextView) linearLayout.findViewById( R.id.layername );
                    // The alias is shown when present, and the raw field name is the fallback.
                    if ( !TextUtils.isEmpty( field.sFieldAliasName ) )
                    {
                        layername.setText( field.sFieldAliasName );
                    }
                    else
                    {
                        layername.setText( field.sFieldName );
                    }

                    // Only the first field with a matching name is bound, so duplicate field names
                    // in structFields never produce two editors in one row.
                    break;
                }
            }
        }
        else
        {
            // Fallback branch: the row position is also the structFields index, so it serves
            // directly as the tag and as the key in clickPositions.
            StructField structField = structFields.get( position );
            UniInputType inputType = structField.getInputType();
            // The default label is set before the type checks. A field whose input type matches
            // none of the cases below keeps "输入" and has no editor.
            tool_query_lv_tv.setText( "输入" );
            linearLayout.setTag( position );
            linearLayout.setOnClickListener( onClickListener );
            boolean contains = clickPositions.contains( "" + position );
            if ( inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble )
            {
                showNumberInput( structField, contains );
                if ( contains )
                {
                    tool_query_lv_tv.setText( "清除" );
                }
                else
                {
                    tool_query_lv_tv.setText( "输入" );
                }
            }
            else if ( inputType == UniInputType.UniValueFormatLevelDictionary || inputType == UniInputType.UniValueFormatNoLevelDictionary ||
                    inputType == UniInputType.UniValueFormatLayoutDictionary )
            {
                tool_query_lv_tv.setText( "选择" );
                addDictionaryViews( structField, contains );

            }
            else if ( inputType == UniInputType.UniValueFormatText )
            {
                showTextInput( structField, contains );
                if ( contains )
                {
                    tool_query_lv_tv.setText( "清除" );
                }
                else
                {
                    tool_query_lv_tv.setText( "输入" );
                }
            }
            else if ( inputType == UniInputType.UniValueFormatDate || inputType == UniInputType.UniValueFormatTime || inputType == UniInputType.UniValueFormatDateAndTime )
            {
                showDataInput( structField, contains );
                if ( contains )
                {
                    tool_query_lv_tv.setText( "清除" );
                }
                else
                {
                    tool_query_lv_tv.setText( "选择" );
                }
            }
            TextView layername = (TextView) linearLayout.findViewById( R.id.layername );
            if ( !TextUtils.isEmpty( structField.sFieldAliasName ) )
            {
                layername.setText( structField.sFieldAliasName );
            }
            else
            {
                layername.setText( structField.sFieldName );
            }
        }

        // The row is returned whatever the field type. Only the matched-field paths attach the
        // click listener and tag.
        return linearLayout;
    }

    /**
     * 点击单个字段 的点击事件
     */
    MzOnClickListener onClickListener = new MzOnClickListener()
    {
        @Override
        public void onClick_try( View v ) throws Exception
        {

            // Only the inflated row root carries this id and has the listener attached, so other
            // views that reuse the listener do nothing here.
            if ( v.getId() == R.id.query_fields_item )
            {

                // The tag is the structFields index set in getView, so it selects the field even
                // when rows follow the configured list.
                int position = (int) v.getTag();
                // A first click appends the index both in memory and to the saved string. For
                // example, a saved "0,3" plus a click on row 5 saves "0,3,5". The contains check
                // keeps repeated clicks from adding duplicates.
                if ( !clickPositions.contains( "" + position ) )
                {
                    clickPositions.add( position + "" );
                    String temp = MapzoneConfig.getInstance().getString( tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT );
                    if ( !TextUtils.isEmpty( temp ) )
                    {
                        MapzoneConfig.getInstance().putString( tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT,
                                temp + "," + position );
                    }
                    else
                    {
                        MapzoneConfig.getInstance().putString( tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT,
                                position + "" );
                    }
                }

                // The label and container are looked up again from the clicked view. Otherwise the
                // show methods would act on whichever row getView bound last, not on this one.
                tool_query_lv_tv = (TextView) v.findViewById( R.id.tool_query_lv_tv );
                // 字段的查询输入框容器
                query_condition = (LinearLayout) v.findViewById( R.id.query_condition );
                StructField structField2 = structFields.get( position );
                UniInputType inputType = structField2.getInputType();
                // 判断是数字类型
                if ( inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble )
                {
                    // The label text carries the open or closed state. "清除" means the editor is
                    // showing, so this click closes it and forgets the condition.
                    if ( tool_query_lv_tv.getText().toString().equals( "清除" ) )
                    {
                        query_condition.setVisibility( View.GONE );
                        tool_query_lv_tv.setText( "输入" );
                        // Clearing removes the row from the saved index string and from the
                        // in-memory list, then drops the field's condition. The branch returns
                        // before resetChaXunData, so the saved condition string stays as it was
                        // until a later click rewrites it.
                        removeClickPositionNum( position + "" );
                        clickPositions.remove( position + "" );
                        filters.remove( structField2.sFieldName );
                        // Passing false hides the container and removes the editor view, so
                        // reopening rebuilds it from whatever filters then holds.
                        showNumberInput( structField2, false );
                        return;
                    }
                    else
                    {
                        // Opening builds or reveals the range editor, then resetChaXunData at the
                        // end of the handler saves the map, including any "null" placeholder just
                        // added.
                        showNumberInput( structField2, true );
                        tool_query_lv_tv.setText( "清除" );
                    }

                }
                // 判断是字典库类型
                else if ( inputType == UniInputType.UniValueFormatLevelDictionary ||
                        inputType == UniInputType.UniValueFormatNoLevelDictionary
                        || inputType == UniInputType.UniValueFormatLayoutDictionary )
                {
                    // Clearing a dictionary field also drops its cached code list and resets its
                    // saved selection key, so the next open queries the table again.
                    if ( tool_query_lv_tv.getText().toString().equals( "清除" ) )
                    {
                        query_condition.setVisibility( View.GONE );
                        tool_query_lv_tv.setText( "选择" );
                        removeClickPositionNum( position + "" );
                        clickPositions.remove( position + "" );
                        filters.remove( structField2.sFieldName );
                        // The cache key is tableName plus field name. addDictionaryViews builds
                        // its keys from structField.dbTableName, so the two refer to the same
                        // entry only when the names are equal.
                        QueryFragment.dictionaryFields.remove( tableName + structField2.sFieldName );
                        //重置字典选中项
                        MapzoneConfig.getInstance().putString( tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField2.sFieldName, "" );
                        // Passing false resets the label to "选择", hides the container and removes
                        // the grid.
                        addDictionaryViews( structField2, false );
                        //重置查询数据
                        String temp = "";
                        // The saved string is rebuilt from the remaining conditions. Unlike
                        // resetChaXunData, entries with empty values are kept here. For example,
                        // {A:"1", B:"01"} saves "A:1;B:01", in HashMap iteration order.
                        if ( filters.size() == 0 )
                        {
                            MapzoneConfig.getInstance().putString( tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE,
                                    "" );
                        }
                        else
                        {
                            for ( String filterKey : filters.keySet() )
                            {
                                String filterValue = filters.get( filterKey );
                                if ( TextUtils.isEmpty( temp ) )
                                {
                                    temp = filterKey + ":" + filterValue;
                                }
                                else
                                {
                                    temp = temp + ";" + filterKey + ":" + filterValue;
                                }
                            }
                            MapzoneConfig.getInstance().putString( tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE,
                                    temp );
                        }
                        // Returns before resetChaXunData, since the saved string was just written
                        // above.
                        return;
                    }
                    else
                    {
                        // Code lists are cached per tableName + field name in the static
                        // QueryFragment.dictionaryFields, and getStrings runs only on the first
                        // open of a field.
                        Table table = DataManager.getInstance().getTable( tableName );
                        ArrayList<String> arrayList = QueryFragment.dictionaryFields.get( tableName + structField2.sFieldName );
                        if ( arrayList == null )
                        {
                            arrayList = getStrings( structField2, table );
                            QueryFragment.dictionaryFields.put( tableName + structField2.sFieldName, arrayList );

                        }
                        // No code in the data has a dictionary entry. The last entry of
                        // clickPositions is removed in memory and in the saved string. On a first
                        // click that is the entry just appended above. A message is then shown and
                        // nothing opens.
                        if ( arrayList.size() == 0 )
                        {
                            // clickPositions cannot be empty here, because the row was either
                            // already in it or added at the top of the handler.
                            removeClickPositionNum( clickPositions.get( clickPositions.size() - 1 ) );
                            clickPositions.remove( clickPositions.size() - 1 );
                            AlertDialogs.getInstance().showCustomViewDialog( activity, "该数据中没有使用该字段字典项的数据" );
                            return;
                        }
                        else if ( arrayList.size() > 5 )
                        {
                            // More than five codes are too many for the inline grid.
                            // QueryDictionarySelectFragment replaces the query content area, and
                            // the listener is told the new type 5 and the field alias to show.
                            QueryDictionarySelectFragment queryDictionarySelectFragment = new QueryDictionarySelectFragment( activity, structField2, position, arrayList );
                            // commitAllowingStateLoss lets the swap go through even when the
                            // activity has already saved its state, at the cost of the transaction
                            // possibly being lost on restore.
                            queryFilterConditionSelectFragment.getActivity().getSupportFragmentManager().beginTransaction().replace( R.id.query_fragment_content_fl, queryDictionarySelectFragment ).commitAllowingStateLoss();
                            QueryFragment.currentType = 5;
                            QueryFragment.queruFragmentListen.setQueruFragmentCurrentType( QueryFragment.currentType, structField2.sFieldAliasName );
                            return;
                        }
                        else if ( arrayList.size() > 0 && arrayList.size() <= 5 )
                        {
                            // One to five codes are shown inline as a grid. The handler then falls
                            // through to resetChaXunData.
                            addDictionaryViews( structField2, true );
                        }


                    }

                }
                // 判断是文本类型
                else if ( inputType == UniInputType.UniValueFormatText )
                {
                    // Text fields toggle like numbers. The text watcher added by showTextInput
                    // keeps the condition updated while the user types.
                    if ( tool_query_lv_tv.getText().toString().equals( "清除" ) )
                    {
                        // Clearing sets the label to "输入" and drops the condition, then returns
                        // before resetChaXunData.
                        query_condition.setVisibility( View.GONE );
                        tool_query_lv_tv.setText( "输入" );
                        removeClickPositionNum( position + "" );
                        clickPositions.remove( position + "" );
                        filters.remove( structField2.sFieldName );
                        showTextInput( structField2, false );
                        return;
                    }
                    else
                    {
                        showTextInput( structField2, true );
                        tool_query_lv_tv.setText( "清除" );
                    }

                }
                // 判断是日期格式
                else if ( inputType == UniInputType.UniValueFormatDate || inputType == UniInputType.UniValueFormatTime ||
                        inputType == UniInputType.UniValueFormatDateAndTime )
                {
                    // Date fields toggle the same way. On clearing, the label becomes "输入", while
                    // getView shows "选择" for a date row that has not been opened.
                    if ( tool_query_lv_tv.getText().toString().equals( "清除" ) )
                    {
                        query_condition.setVisibility( View.GONE );
                        tool_query_lv_tv.setText( "输入" );
                        removeClickPositionNum( position + "" );
                        clickPositions.remove( position + "" );
                        filters.remove( structField2.sFieldName );
                        showDataInput( structField2, false );
                        return;
                    }
                    else
                    {
                        // The date condition itself is written later, when the input panel closes,
                        // by beforePanelClose in showDataInput.
                        showDataInput( structField2, true );
                        tool_query_lv_tv.setText( "清除" );
                    }
                }
                // Reached only when an editor was opened, or a small dictionary grid was shown.
                // Every clearing branch and every early dictionary exit returns before this point.
                resetChaXunData();
            }
        }
    };

    /**
     * Rewrites the saved comma-joined index list without any entry equal to positionText. For
     * example, "0,3,5" without "3" becomes "0,5". Every matching entry is removed, and removing
     * the only entry saves an empty string.
     */
    private void removeClickPositionNum( String positionText )
    {
        // The stored string is used directly, so a click list must already have been saved under
        // this key before the method runs.
        String temp = MapzoneConfig.getInstance().getString( tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT );
        String[] split = temp.split( "," );
        String aa = "";
        for ( String for_temp : split )
        {
            if ( !for_temp.equals( positionText ) )
            {
                if ( TextUtils.isEmpty( aa ) )
                {
                    aa = for_temp;
                }
                else
                {
                    aa = aa + "," + for_temp;
                }
            }
        }
        MapzoneConfig.getInstance().putString( tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT,
                aa );
    }

    /**
     * Lists the distinct values of the field in tableName as "code-name" strings for the
     * dictionary grids. Cells that hold several comma-separated codes are split, and codes with no
     * dictionary item or an empty name are skipped. For example, cells "01" and "01,02" with names
     * A and B give ["01-A","02-B"].
     */
    private ArrayList<String> getStrings( StructField structField2, Table table )
    {
        String fieldName = structField2.sFieldName;
        // The table name is bracket-quoted in the SQL, while the field name is inserted as it
        // stands.
        String sql = "SELECT DISTINCT " + fieldName + " FROM [" + tableName + "]";
        RecordSet recordSet = table.getDataProvider().rawQuery( sql );
        ArrayList<String> arrayList = new ArrayList<>();
        if ( recordSet.size() > 0 )
        {
            DataRow dataRow;
            // The dictionary is looked up once for the field and reused for every row of the
            // result.
            Dictionary dictionary = DataManager.getInstance().getDictionary( structField2 );
            String fieldCode, fieldIndex;

            for ( int i = 0, j = recordSet.size(); i < j; i++ )
            {
                dataRow = recordSet.get( i );
                fieldCode = dataRow.getValue( fieldName );
                if ( fieldCode.contains( "," ) )
                {
                    String[] split = fieldCode.split( "," );
                    for ( String fieldCodes : split )
                    {
                        DictionaryItem dicItemByCode = dictionary.getDicItemByCode( fieldCodes );
                        if ( dicItemByCode != null )
                        {
                            fieldIndex = dicItemByCode.name;
                            // arrayList.contains keeps each code-name pair once across all rows,
                            // though each check is a linear scan of the list built so far.
                            if ( !TextUtils.isEmpty( fieldCodes ) && !TextUtils.isEmpty( fieldIndex ) && !arrayList.contains( fieldCodes + "-" + fieldIndex ) )
                            {
                                arrayList.add( fieldCodes + "-" + fieldIndex );
                            }
                        }
                    }
                }
                else
                {
                    // A single-code cell goes through the same lookup and duplicate checks as each
                    // part of a multi-code cell.
                    DictionaryItem dicItemByCode = dictionary.getDicItemByCode( fieldCode );
                    if ( dicItemByCode != null )
                    {
                        fieldIndex = dicItemByCode.name;
                        if ( !TextUtils.isEmpty( fieldCode ) && !TextUtils.isEmpty( fieldIndex ) && !arrayList.contains( fieldCode + "-" + fieldIndex ) )
                        {
                            arrayList.add( fieldCode + "-" + fieldIndex );
                        }
                    }
                }

            }
        }
        return arrayList;
    }

    /**
     * 时间筛选条件填写地方
     *
     * @param structField
     * @param show_condition
     */
    private void showDataInput( StructField structField, boolean show_condition )
    {
        // With true, an editor that was already built is simply shown again. Otherwise a new
        // start/end editor is inflated, filled from filters, and wired to the input panel.
        if ( show_condition )
        {
            if ( query_condition.getChildCount() > 0 )
            {
                query_condition.setVisibility( View.VISIBLE );
            }
            else
            {
                LinearLayout view = (LinearLayout) View.inflate( activity, R.layout.query_datatime_fill, null );
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
                final TextView query_datatime_fill_tv1 = view.findViewById( R.id.query_datatime_fill_tv1 );
                final TextView query_datatime_fill_tv2 = view.findViewById( R.id.query_datatime_fill_tv2 );
                view.setTag( structField.sFieldName );
                view.setLayoutParams( mParams );
                query_condition.addView( view );
                query_condition.setVisibility( View.VISIBLE );
                // A saved date condition has the form "start--end", so splitting on "--" puts
                // "x--y" back into the two boxes as "x" and "y".
                if ( filters.containsKey( structField.sFieldName ) )
                {
                    String[] tag = filters.get( structField.sFieldName ).split( "--" );
                    query_datatime_fill_tv1.setText( tag[ 0 ] );
                    query_datatime_fill_tv2.setText( tag[ 1 ] );

                }
                UniInputType inputType = structField.getInputType();
                // A one-element array lets the anonymous listeners below share and change which
                // box the panel writes to: 1 for the start box, 2 for the end box, 0 before either
                // is tapped.
                final int inputPosition[] = { 0 };
                /**
                 * 注册弹框键盘监听
                 */
                IBasePanelListen listen = new IBasePanelListen()
                {
                    @Override
                    public void onPanelSizeChange( int width, int height )
                    {

                    }

                    @Override
                    public int getFieldMaxLength()
                    {
                        return 0;
                    }

                    @Override
                    public boolean isLastInput()
                    {
                        return false;
                    }

                    @Override
                    public void next()
                    {

                    }

                    // Panel text is routed to the box chosen by the last tap. With inputPosition
                    // still 0, nothing is updated.
                    @Override
                    public boolean onTextChange( String param1, String param2 )
                    {
                        if ( inputPosition[ 0 ] == 1 )
                        {
                            //说明需要显示为开始时间
                            query_datatime_fill_tv1.setText( param1 );
                        }
                        else if ( inputPosition[ 0 ] == 2 )
                        {
                            //说明需要显示为结束时间
                            query_datatime_fill_tv2.setText( param1 );
                        }
                        return false;
                    }

                    @Override
                    public boolean onPanelInput( IBasePanel basePanel, String text, String data )
                    {
                        return false;
                    }

                    // The condition is written when the panel closes. A single filled box becomes
                    // both ends, for example "x--x", and two filled boxes give "x--y". Returning
                    // false leaves the panel's own close handling unchanged.
                    @Override
                    public boolean beforePanelClose( IBasePanel basePanel, String text )
                    {
                        if ( !TextUtils.isEmpty( query_datatime_fill_tv1.getText() ) || !TextUtils.isEmpty( query_datatime_fill_tv2.getText() ) )
                        {
                            String temp1 = query_datatime_fill_tv1.getText().toString();
                            String temp2 = query_datatime_fill_tv2.getText().toString();
                            if ( !TextUtils.isEmpty( temp1 ) && TextUtils.isEmpty( temp2 ) )
                            {
                                filters.put( structField.sFieldName, temp1 + "--" + temp1 );
                            }
                            else if ( TextUtils.isEmpty( temp1 ) && !TextUtils.isEmpty( temp2 ) )
                            {
                                filters.put( structField.sFieldName, temp2 + "--" + temp2 );
                            }
                            else if ( !TextUtils.isEmpty( temp1 ) && !TextUtils.isEmpty( temp2 ) )
                            {
                                filters.put( structField.sFieldName, temp1 + "--" + temp2 );
                            }
                            else if ( TextUtils.isEmpty( temp1 ) && TextUtils.isEmpty( temp2 ) )
                            {
                                if ( filters.containsKey( structField.sFieldName ) )
                                {
                                    filters.remove( structField.sFieldName );
                                }
                            }
                        }
                        return false;
                    }
                };
                // Tapping the start box marks position 1 before binding the panel, so onTextChange
                // writes into this box. The current text is passed to the panel as its starting
                // value.
                query_datatime_fill_tv1.setOnClickListener( new MzOnClickListener()
                {
                    @Override
                    public void onClick_try( View v ) throws Exception
                    {
                        inputPosition[ 0 ] = 1;//说明点击了开始时间框
                        if ( inputType == UniInputType.UniValueFormatDate || inputType == UniInputType.UniValueFormatTime ||
                                inputType == UniInputType.UniValueFormatDateAndTime )
                        {
                            String temp = query_datatime_fill_tv1.getText().toString();
                            InputTemplate.bindingPanel( (TextView) v, structField, temp, listen, null );
                        }
                    }
                } );

                // Tapping the end box marks position 2 before opening the panel with that box's
                // current text.
                query_datatime_fill_tv2.setOnClickListener( new MzOnClickListener()
                {
                    @Override
                    public void onClick_try( View v ) throws Exception
                    {
                        inputPosition[ 0 ] = 2;//说明点击了结束时间框
                        if ( inputType == UniInputType.UniValueFormatDate || inputType == UniInputType.UniValueFormatTime ||
                                inputType == UniInputType.UniValueFormatDateAndTime )
                        {
                            String temp = query_datatime_fill_tv2.getText().toString();
                            InputTemplate.bindingPanel( (TextView) v, structField, temp, listen, null );
                        }


                    }
                } );


            }
        }
        else
        {
            // Closing hides the container and removes the single editor child, so the next open
            // rebuilds it from filters.
            query_condition.setVisibility( View.GONE );
            if ( query_condition.getChildCount() > 0 )
            {
                query_condition.removeViewAt( 0 );
            }
        }
    }

    /**
     * 字符串类型的筛选条件填写地方
     *
     * @param structField
     * @param show_condition
     */
    private void showTextInput( StructField structField, boolean show_condition )
    {
        // With true, an existing editor is shown again. Otherwise a single edit box is inflated,
        // and its tag carries the field name for the watcher.
        if ( show_condition )
        {
            if ( query_condition.getChildCount() > 0 )
            {
                query_condition.setVisibility( View.VISIBLE );
            }
            else
            {
                final LinearLayout view = (LinearLayout) View.inflate( activity, R.layout.query_editview_fill, null );
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
                final EditText query_text_fill_et1 = view.findViewById( R.id.query_text_fill_et1 );
                query_text_fill_et1.setTag( structField.sFieldName );
                view.setLayoutParams( mParams );
                query_condition.addView( view );
                query_condition.setVisibility( View.VISIBLE );
                // A saved text condition is put back into the box before the watcher is attached,
                // so restoring it does not trigger a write to filters.
                if ( filters.containsKey( structField.sFieldName ) )
                {
                    query_text_fill_et1.setText( filters.get( structField.sFieldName ) );
                }
                query_text_fill_et1.addTextChangedListener(
                        new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged( CharSequence s, int start, int count, int after )
                            {
                            }

                            @Override
                            public void onTextChanged( CharSequence s, int start, int before, int count )
                            {

                            }

                            @Override
                            public void afterTextChanged( Editable s )
                            {
                                s.toString();
                                // Every edit stores the box's full current text under the tag's
                                // field name. Emptying the box stores "", which getFilters and
                                // resetChaXunData both skip.
                                filters.put( query_text_fill_et1.getTag() + "", s.toString() );
                            }
                        } );
            }
        }
        else
        {
            // Closing hides the container and removes the edit box.
            query_condition.setVisibility( View.GONE );
            if ( query_condition.getChildCount() > 0 )
            {
                query_condition.removeViewAt( 0 );
            }
        }
    }

    /**
     * 字段已经选择完 动态添加在筛选条件中的地方
     *
     * @param structField
     * @param show_condition
     */
    private void addDictionaryViews( StructField structField, boolean show_condition )
    {
        // With true, an existing grid is shown again with the "清除" label. Otherwise a grid is
        // built whose layout depends on whether the field already has a saved selection and how
        // many codes exist.
        if ( show_condition )
        {
            if ( query_condition.getChildCount() > 0 )
            {
                tool_query_lv_tv.setText( "清除" );
                query_condition.setVisibility( View.VISIBLE );
            }
            else
            {
                // Keys here are built from dbTableName, while the row click handler builds them
                // from tableName. Cached lists and adapters are shared between the two only when
                // those names are equal.
                String dbTableName = structField.dbTableName;
                Table table = DataManager.getInstance().getTable( dbTableName );
                // The shared field is reset first, then pointed at the cached list or at a new one
                // from getStrings, which is cached for later calls.
                dictionaryStrings = null;
                ArrayList<String> arrayList = QueryFragment.dictionaryFields.get( dbTableName + structField.sFieldName );
                if ( arrayList != null )
                {
                    dictionaryStrings = arrayList;
                }
                else
                {
                    dictionaryStrings = getStrings( structField, table );
                    QueryFragment.dictionaryFields.put( dbTableName + structField.sFieldName, dictionaryStrings );
                }
                // With a saved selection, a large list shows only the selected codes, and tapping
                // one opens the full selection fragment. A list of five or fewer, not counting
                // "0000-未填写", shows every code inline.
                if ( filters.containsKey( structField.sFieldName ) )
                {
                    // The "0000-未填写" pseudo entry is not counted. For example, six real codes plus
                    // that entry give size 7, and 7 - 1 = 6 > 5 selects the selected-codes layout.
                    if ( dictionaryStrings.contains( "0000-" + "未填写" ) && dictionaryStrings.size() - 1 > 5 || ( !dictionaryStrings.contains( "0000-" + "未填写" ) && dictionaryStrings.size() > 5 ) )
                    {
                        Dictionary dictionary = DataManager.getInstance().getDictionary( structField );
                        String filterStr = filters.get( structField.sFieldName );
                        ArrayList<String> stringArrayList = new ArrayList<>();
                        if ( TextUtils.isEmpty( filterStr ) )
                        {
                            // An empty saved value scans the table's rows for the first field
                            // value equal to it, and shows that single row as code plus display
                            // name.
                            RecordSet recordSet = table.Query( structField.sFieldName, "" );
                            for ( int i = 0, j = recordSet.size(); i < j; i++ )
                            {
                                DataRow dataRow2 = recordSet.get( i );
                                String fieldCode2 = dataRow2.getValue( structField.sFieldName );
                                if ( filterStr.equals( fieldCode2 ) )
                                {
                                    stringArrayList.add( fieldCode2 + "-" + dataRow2.getValueName( structField.sFieldName ) );
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // A saved value is a comma-joined code list. "0000" is shown as "未填写",
                            // and other codes show their dictionary name. For example, "01,0000"
                            // gives ["01-A","0000-未填写"] when 01 is named A.
                            String[] split1 = filterStr.split( "," );
                            for ( String code : split1 )
                            {
                                if ( code.equals( "0000" ) )
                                {
                                    stringArrayList.add( code + "-" + "未填写" );
                                }
                                else
                                {
                                    stringArrayList.add( code + "-" + dictionary.getDicItemByCode( code ).name );
                                }
                            }
                        }

                        MyGridview gridview = new MyGridview( activity );
                        QueryNewDictionaryAdapter queryNewDictionaryAdapter;
                        // Adapters are cached in the static QueryFragment.dictionaryAdapter under
                        // dbTableName + field name. A cached adapter gets new names instead of
                        // being recreated. The other branch stores a QueryNewDictionaryAdapter2
                        // under the same key, so a cached adapter is reused only when it is a
                        // QueryNewDictionaryAdapter.
                        if ( QueryFragment.dictionaryAdapter.get( dbTableName + structField.sFieldName ) instanceof QueryNewDictionaryAdapter )
                        {
                            queryNewDictionaryAdapter = (QueryNewDictionaryAdapter) QueryFragment.dictionaryAdapter.get( dbTableName + structField.sFieldName );
                            // The cached adapter gets the new selected-code list, and the new grid
                            // is then bound to it.
                            queryNewDictionaryAdapter.setNames( stringArrayList );
                        }
                        else
                        {
                            //创建并注册新的适配器
                            queryNewDictionaryAdapter = new QueryNewDictionaryAdapter( activity, stringArrayList );
                            QueryFragment.dictionaryAdapter.put( dbTableName + structField.sFieldName, queryNewDictionaryAdapter );
                        }
                        gridview.setVerticalSpacing( 8 );
                        gridview.setHorizontalSpacing( 8 );
                        // Three columns, with 8-pixel spacing for the selected-codes grid.
                        gridview.setNumColumns( 3 );
                        gridview.setAdapter( queryNewDictionaryAdapter );
                        query_condition.addView( gridview );
                        tool_query_lv_tv.setText( "清除" );
                        query_condition.setVisibility( View.VISIBLE );

                        gridview.setOnItemClickListener( new MzOnItemClickListener()
                        {
                            @Override
                            public void onItemClick_try( AdapterView<?> parent, View view, int position, long id )
                            {
                                // The field's index in structFields is found by indexOf. It is
                                // passed to the selection fragment together with mode 1 and the
                                // full cached code list.
                                int indexOf = structFields.indexOf( structField );
                                ArrayList<String> arrayList = QueryFragment.dictionaryFields.get( dbTableName + structField.sFieldName );
                                QueryDictionarySelectFragment queryDictionarySelectFragment = new QueryDictionarySelectFragment( activity, structField, indexOf, 1, arrayList );
                                // As with a click on a large dictionary row, the content area is
                                // replaced by the selection fragment and type 5 is reported with
                                // the field alias.
                                queryFilterConditionSelectFragment.getActivity()
                                        .getSupportFragmentManager().beginTransaction().replace( R.id.query_fragment_content_fl, queryDictionarySelectFragment ).commitAllowingStateLoss();
                                QueryFragment.currentType = 5;
                                QueryFragment.queruFragmentListen.setQueruFragmentCurrentType( QueryFragment.currentType, structField.sFieldAliasName );

                            }
                        } );

                    }
                    else
                    {
                        // The "0000-未填写" pseudo entry is appended to dictionaryStrings, which is
                        // the cached list object itself. The cache for this key therefore keeps
                        // the extra entry, and the contains check keeps it from being added twice.
                        if ( !dictionaryStrings.contains( "0000-" + "未填写" ) )
                        {
                            dictionaryStrings.add( "0000-" + "未填写" );
                        }
                        MyGridview gridview = new MyGridview( activity );
                        QueryNewDictionaryAdapter2 queryNewDictionaryAdapter2;
                        // An adapter cached under this key is reused and given the current list.
                        // Otherwise a new one is created and cached, replacing a
                        // QueryNewDictionaryAdapter stored there by the other branch.
                        if ( QueryFragment.dictionaryAdapter.get( dbTableName + structField.sFieldName ) instanceof QueryNewDictionaryAdapter2 )
                        {
                            queryNewDictionaryAdapter2 = (QueryNewDictionaryAdapter2) QueryFragment.dictionaryAdapter.get( dbTableName + structField.sFieldName );
                            queryNewDictionaryAdapter2.setNames( dictionaryStrings, structField );
                        }
                        else
                        {
                            //创建并注册新的适配器
                            queryNewDictionaryAdapter2 = new QueryNewDictionaryAdapter2( activity, dictionaryStrings, structField );
                            QueryFragment.dictionaryAdapter.put( dbTableName + structField.sFieldName, queryNewDictionaryAdapter2 );
                        }
                        gridview.setVerticalSpacing( 4 );
                        gridview.setHorizontalSpacing( 4 );
                        gridview.setNumColumns( 3 );
                        gridview.setAdapter( queryNewDictionaryAdapter2 );
                        gridview.setOnItemClickListener( new MzOnItemClickListener()
                        {
                            @Override
                            public void onItemClick_try( AdapterView<?> parent, View view, int position, long id )
                            {
                                // The list is read again from the cache at tap time, so the
                                // position indexes the same list object the adapter was given.
                                dictionaryStrings = QueryFragment.dictionaryFields.get( dbTableName + structField.sFieldName );

                                String dictionaryItem = dictionaryStrings.get( position );
                                // The code is the text before the first "-", so "01-A" gives "01"
                                // and the pseudo entry gives "0000".
                                String[] split1 = dictionaryItem.split( "-" );
                                String fieldCode2 = split1[ 0 ];
                                // 已选中的编码再次点击则移除，否则追加到该字段的筛选条件中
                                String filterStr = filters.get( structField.sFieldName );
                                // Tapping toggles the code. With saved "01,02", tapping 02 leaves
                                // "01", and tapping 03 gives "01,02,03". Removing the last
                                // selected code removes the key altogether.
                                boolean hasData = false;
                                String remainCodes = "";
                                if ( !TextUtils.isEmpty( filterStr ) )
                                {
                                    String[] split2 = filterStr.split( "," );
                                    for ( String temp_string : split2 )
                                    {
                                        if ( fieldCode2.equals( temp_string ) )
                                        {
                                            hasData = true;
                                        }
                                        else
                                        {
                                            if ( TextUtils.isEmpty( remainCodes ) )
                                            {
                                                remainCodes = temp_string;
                                            }
                                            else
                                            {
                                                remainCodes = remainCodes + "," + temp_string;
                                            }
                                        }
                                    }
                                }
                                if ( hasData )
                                {
                                    if ( TextUtils.isEmpty( remainCodes ) )
                                    {
                                        filters.remove( structField.sFieldName );
                                    }
                                    else
                                    {
                                        filters.put( structField.sFieldName, remainCodes );
                                    }
                                }
                                else
                                {
                                    filters.put( structField.sFieldName, TextUtils.isEmpty( filterStr ) ? fieldCode2 : filterStr + "," + fieldCode2 );
                                }
                                // After every toggle, the whole filters map is saved under
                                // dbTableName + CHAXUNDATE as "field:value;..." pairs, skipping
                                // empty keys and values.
                                String temp = "";
                                for ( String filterKey : filters.keySet() )
                                {
                                    String filterValue = filters.get( filterKey );
                                    if ( !TextUtils.isEmpty( filterKey ) && !TextUtils.isEmpty( filterValue ) )
                                    {
                                        if ( TextUtils.isEmpty( temp ) )
                                        {
                                            temp = filterKey + ":" + filterValue;
                                        }
                                        else
                                        {
                                            temp = temp + ";" + filterKey + ":" + filterValue;
                                        }
                                    }
                                }
                                MapzoneConfig.getInstance().putString( dbTableName + QueryFilterConditionSelectFragment2.CHAXUNDATE,
                                        temp );

                                // The cached adapter is told to redraw, so it can reflect the
                                // changed selection.
                                QueryFragment.dictionaryAdapter.get(
                                        dbTableName + structField.sFieldName ).notifyDataSetChanged();
                            }
                        } );
                        query_condition.addView( gridview );
                        tool_query_lv_tv.setText( "清除" );
                        query_condition.setVisibility( View.VISIBLE );
                    }

                }
                else
                {
                    // No saved selection: the inline grid is built only for five or fewer codes.
                    // With more, nothing is added here and the row's container stays empty.
                    if ( dictionaryStrings.size() <= 5 )
                    {
                        if ( !dictionaryStrings.contains( "0000-" + "未填写" ) )
                        {
                            dictionaryStrings.add( "0000-" + "未填写" );
                        }
                        // This grid is built like the one in the saved-selection branch: the
                        // pseudo entry is added, the adapter is reused or cached, and three
                        // columns are used with 4-pixel spacing.
                        MyGridview gridview = new MyGridview( activity );
                        QueryNewDictionaryAdapter2 queryNewDictionaryAdapter2;
                        if ( QueryFragment.dictionaryAdapter.get( dbTableName + structField.sFieldName ) instanceof QueryNewDictionaryAdapter2 )
                        {
                            queryNewDictionaryAdapter2 = (QueryNewDictionaryAdapter2) QueryFragment.dictionaryAdapter.get( dbTableName + structField.sFieldName );
                            queryNewDictionaryAdapter2.setNames( dictionaryStrings, structField );
                        }
                        else
                        {
                            //创建并注册新的适配器
                            queryNewDictionaryAdapter2 = new QueryNewDictionaryAdapter2( activity, dictionaryStrings, structField );
                            QueryFragment.dictionaryAdapter.put( dbTableName + structField.sFieldName, queryNewDictionaryAdapter2 );
                        }
                        gridview.setVerticalSpacing( 4 );
                        gridview.setHorizontalSpacing( 4 );
                        gridview.setNumColumns( 3 );
                        gridview.setAdapter( queryNewDictionaryAdapter2 );
                        gridview.setOnItemClickListener( new MzOnItemClickListener()
                        {
                            @Override
                            public void onItemClick_try( AdapterView<?> parent, View view, int position, long id )
                            {
                                dictionaryStrings = QueryFragment.dictionaryFields.get( dbTableName + structField.sFieldName );

                                String dictionaryItem = dictionaryStrings.get( position );
                                String[] split1 = dictionaryItem.split( "-" );
                                String fieldCode2 = split1[ 0 ];
                                // 已选中的编码再次点击则移除，否则追加到该字段的筛选条件中
                                String filterStr = filters.get( structField.sFieldName );
                                // The first selection only stores the code and redraws. It returns
                                // before the saved string is written, so MapzoneConfig picks it up
                                // on a later toggle or another save of the map.
                                if ( filterStr == null || TextUtils.isEmpty( filterStr ) )
                                {
                                    filters.put( structField.sFieldName, fieldCode2 );
                                    QueryFragment.dictionaryAdapter.get(
                                            dbTableName + structField.sFieldName ).notifyDataSetChanged();
                                    return;
                                }
                                boolean hasData = false;
                                String remainCodes = "";
                                String[] split2 = filterStr.split( "," );
                                for ( String temp_string : split2 )
                                {
                                    if ( fieldCode2.equals( temp_string ) )
                                    {
                                        hasData = true;
                                    }
                                    else
                                    {
                                        if ( TextUtils.isEmpty( remainCodes ) )
                                        {
                                            remainCodes = temp_string;
                                        }
                                        else
                                        {
                                            remainCodes = remainCodes + "," + temp_string;
                                        }
                                    }
                                }
                                // The toggle rules match the grid above. A tapped code that is
                                // already selected is removed, the key is dropped when no code
                                // remains, and otherwise the code is appended with a comma.
                                if ( hasData )
                                {
                                    if ( TextUtils.isEmpty( remainCodes ) )
                                    {
                                        filters.remove( structField.sFieldName );
                                    }
                                    else
                                    {
                                        filters.put( structField.sFieldName, remainCodes );
                                    }
                                }
                                else
                                {
                                    filters.put( structField.sFieldName, filterStr + "," + fieldCode2 );
                                }
                                // The map is saved with the same "field:value;field:value" format
                                // and empty-value skipping as resetChaXunData, but under the
                                // dbTableName key.
                                String temp = "";
                                for ( String filterKey : filters.keySet() )
                                {
                                    String filterValue = filters.get( filterKey );
                                    if ( !TextUtils.isEmpty( filterKey ) && !TextUtils.isEmpty( filterValue ) )
                                    {
                                        if ( TextUtils.isEmpty( temp ) )
                                        {
                                            temp = filterKey + ":" + filterValue;
                                        }
                                        else
                                        {
                                            temp = temp + ";" + filterKey + ":" + filterValue;
                                        }
                                    }
                                }
                                MapzoneConfig.getInstance().putString( dbTableName + QueryFilterConditionSelectFragment2.CHAXUNDATE,
                                        temp );

                                QueryFragment.dictionaryAdapter.get(
                                        dbTableName + structField.sFieldName ).notifyDataSetChanged();
                            }
                        } );
                        query_condition.addView( gridview );
                        tool_query_lv_tv.setText( "清除" );
                        query_condition.setVisibility( View.VISIBLE );
                    }
                }
            }

        }
        else
        {
            // Closing resets the label, hides the container and removes the grid. The filter and
            // cache entries are left for the caller to clear.
            tool_query_lv_tv.setText( "选择" );
            query_condition.setVisibility( View.GONE );
            if ( query_condition.getChildCount() > 0 )
            {
                query_condition.removeViewAt( 0 );
            }
        }
    }

    /**
     * 数字类型的筛选条件填写地方
     *
     * @param structField
     * @param show_condition
     */
    private void showNumberInput( StructField structField, boolean show_condition )
    {
        // With true, an existing range editor is shown again. Otherwise two boxes are inflated,
        // restored from filters, and wired so every edit rewrites the field's "from-to" condition.
        if ( show_condition )
        {
            if ( query_condition.getChildCount() > 0 )
            {
                query_condition.setVisibility( View.VISIBLE );

            }
            else
            {

                final LinearLayout view = (LinearLayout) View.inflate( activity, R.layout.query_number_fill, null );
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
                final EditText query_num_fill_et1 = view.findViewById( R.id.query_num_fill_et1 );
                final EditText query_num_fill_et2 = view.findViewById( R.id.query_num_fill_et2 );
                //初始化显示之前输入过的数据
                numInputfroms = "";
                // Both bounds are reset before the restore, so a field with no saved range does
                // not inherit another editor's values.
                numInputto = "";
                // Restore cases, traced through split("-"): "5-10" gives ["5","10"] and fills both
                // boxes. "-10" gives ["","10"], so the first box is set empty and the second gets
                // 10. "5-" gives ["5"] once the trailing empty string is dropped, so only the
                // first box is filled.
                if ( filters.containsKey( structField.sFieldName ) )
                {
                    String num = filters.get( structField.sFieldName );
                    // The placeholder "null" means the editor was opened but nothing was typed, so
                    // both boxes stay empty.
                    if ( !num.equals( "null" ) )
                    {
                        String[] split = num.split( "-" );
                        if ( split.length == 2 )
                        {
                            query_num_fill_et1.setText( split[ 0 ] );
                            numInputfroms = split[ 0 ];
                            query_num_fill_et2.setText( split[ 1 ] );
                            numInputto = split[ 1 ];
                        }
                        else if ( num.indexOf( "-" ) == 0 )
                        {
                            query_num_fill_et2.setText( split[ 0 ] );
                            numInputfroms = "";
                            numInputto = split[ 0 ];
                        }
                        else
                        {
                            query_num_fill_et1.setText( split[ 0 ] );
                            numInputfroms = split[ 0 ];
                            numInputto = "";
                        }
                    }
                }
                else
                {
                    // 该key对应的条件过滤数据为null 等待用户自己输入过滤数据
                    filters.put( structField.sFieldName, "null" );
                }
                // The view tag holds the field name, and both watchers read their filter key from
                // it rather than from structField.
                view.setTag( structField.sFieldName );
                view.setLayoutParams( mParams );
                query_condition.addView( view );
                query_condition.setVisibility( View.VISIBLE );
                query_num_fill_et1.addTextChangedListener(
                        new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged( CharSequence s, int start, int count, int after )
                            {
                            }

                            @Override
                            public void onTextChanged( CharSequence s, int start, int before, int count )
                            {

                            }

                            @Override
                            public void afterTextChanged( Editable s )
                            {
                                // numInputfroms and numInputto belong to the adapter, not to this
                                // view. Each watcher reloads both from this view's two boxes
                                // before combining them. For example, "5" in the first box and an
                                // empty second box gives "5-".
                                String key = (String) view.getTag();
                                numInputfroms = s.toString();
                                numInputto = query_num_fill_et2.getText().toString();
                                // Clearing both boxes writes the placeholder "null" back. That
                                // text is not among the values getFilters drops, so it stays in
                                // the map and in the saved string.
                                if ( TextUtils.isEmpty( numInputfroms ) && TextUtils.isEmpty( numInputto ) )
                                {
                                    // 用户清空数据即可
                                    filters.put( key, "null" );
                                }
                                else
                                {
                                    filters.put( key, numInputfroms + "-" + numInputto );
                                }
                            }
                        } );
                // Mirrors the first box's watcher, reading the first box as the lower bound and
                // the edited text as the upper one. For example, an empty first box and "10" store
                // "-10".
                query_num_fill_et2.addTextChangedListener(
                        new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged( CharSequence s, int start, int count, int after )
                            {
                            }

                            @Override
                            public void onTextChanged( CharSequence s, int start, int before, int count )
                            {

                            }

                            @Override
                            public void afterTextChanged( Editable s )
                            {
                                String key = (String) view.getTag();
                                numInputfroms = query_num_fill_et1.getText().toString();
                                numInputto = s.toString();
                                if ( TextUtils.isEmpty( numInputfroms ) && TextUtils.isEmpty( numInputto ) )
                                {
                                    // 用户清空数据即可
                                    filters.put( key, "null" );
                                }
                                else
                                {
                                    filters.put( key, numInputfroms + "-" + numInputto );
                                }
                            }
                        } );
            }
        }
        else
        {
            // Closing hides the container and removes the range editor. The stored condition is
            // handled by the caller.
            query_condition.setVisibility( View.GONE );
            if ( query_condition.getChildCount() > 0 )
            {
                query_condition.removeViewAt( 0 );
            }
        }
    }

    /**
     * Saves every non-empty condition as "field:value" pairs joined by ";" under tableName +
     * CHAXUNDATE, in HashMap iteration order. For example, {A:"1-5"} saves "A:1-5". An empty map
     * saves "", and the "null" placeholder is saved as "A:null".
     */
    private void resetChaXunData()
    {
        String temp = "";
        for ( String filterKey : filters.keySet() )
        {
            String filterValue = filters.get( filterKey );
            if ( !TextUtils.isEmpty( filterKey ) && !TextUtils.isEmpty( filterValue ) )
            {
                if ( TextUtils.isEmpty( temp ) )
                {
                    temp = filterKey + ":" + filterValue;
                }
                else
                {
                    temp = temp + ";" + filterKey + ":" + filterValue;
                }
            }
        }
        MapzoneConfig.getInstance().putString( tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE,
                temp );
    }

    /**
     * Window alpha runs from 0 (transparent) to 1 (opaque). The dim-behind flag is added, and the
     * attributes are set again so the window applies them.
     */
    public void setBackgroundAlpha( float alpha )
    {
        // The attributes object is changed in place and then passed back through setAttributes,
        // which is how the window picks up the new values.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        activity.getWindow().setAttributes( lp );
    }

    /**
     * Replaces both collections in memory. The strings saved in MapzoneConfig are left untouched,
     * so a later initFilter brings the old conditions back.
     */
    public void resetFilter()
    {

        filters = new HashMap<String, String>();
        clickPositions = new ArrayList<String>();

    }

    public HashMap<String, String> getFilters()
    {
        // The iterator's remove is used so entries can be dropped while walking the key set. For
        // example, {A:"-", B:"1-", C:""} leaves {B:"1-"}.
        Iterator<String> iterator = filters.keySet().iterator();
        while ( iterator.hasNext() )
        {
            String key = iterator.next();
            String filterValue = filters.get( key );
            if ( filterValue.equals( "" ) || filterValue.equals( "-" ) || filterValue.equals( "--" ) || TextUtils.isEmpty( filterValue ) )
            {
                iterator.remove();
            }

        }
        // The shared static map itself is returned, already pruned, so changes made by the caller
        // affect every adapter.
        return filters;
    }

    public ArrayList<String> getClickPositions()
    {
        // The live list is returned. Changes made by the caller change which rows getView reopens.
        return clickPositions;
    }


    /**
     * Replaces the field list and takes the table name from the first field's dbTableName.
     * initData and initFilter are not called, so the configured field list and the loaded filters
     * stay as they were.
     */
    public void setStructFields( ArrayList<StructField> structFields )
    {
        if ( structFields != null )
        {
            this.structFields = structFields;
            if ( structFields.size() > 0 )
            {
                this.tableName = structFields.get( 0 ).dbTableName;
            }
        }

    }
}
