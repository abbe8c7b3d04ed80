/*
 * Binds field definitions to rows showing name, a type label, length, and a dictionary name taken
 * from the field's code-table filter. The type label comes from a local enum-to-text mapping, and
 * that same label decides how the length is shown. The class also builds a one-item popup menu
 * whose choice only shows a toast.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.listen.MzOnItemClickListener;

import java.util.ArrayList;

/**
 * 字段列表的Adapter
 */
public class LayerFieldAdapter extends BaseAdapter {
    /**
     * 上下文环境
     */
    private Context mContext;
    /**
     * 字段的数据集合
     */
    private ArrayList<StructField> mData;


    /**
     * 构造方法
     */
    public LayerFieldAdapter(Context mContext, ArrayList<StructField> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }


    @Override
    public int getCount() {
        // A null list counts as empty so the ListView draws no rows; getItem and getView still
        // assume a list is present.
        return null == mData ? 0 : mData.size();
    }


    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layer_filed_item, parent, false);
            vh = new ViewHolder();
            vh.field_name = (TextView) convertView.findViewById(R.id.field_name);// 字段名称
            vh.field_type = (TextView) convertView.findViewById(R.id.field_type);// 字段类型
            vh.field_length = (TextView) convertView.findViewById(R.id.field_length);// 字段长度
            vh.field_dictionary = (TextView) convertView.findViewById(R.id.field_dictionary);// 字段字典

            // The four views are looked up once per inflated row and kept in the tag, so recycled
            // rows skip findViewById.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        StructField structField = mData.get(position);

        // 填充数据
        initData(vh, structField);

        return convertView;
    }

    class ViewHolder {
        TextView field_name;// 字段名称
        TextView field_type; // 字段类型
        TextView field_length; // 字段长度
        TextView field_dictionary; // 字段字典
    }

    /**
     * 初始化数据
     *
     * @return void
     */
    private void initData(ViewHolder vh, StructField structField) {
        vh.field_name.setText(structField.toString());// 显示字段名称
        vh.field_type.setText(UniInputTypeToString(structField.dbFieldType));// 显示字段类型

        // The length format is chosen from the label text, so the decimal form follows the DOUBLE
        // case only while its label stays "小数型"; e.g. "(10 , 2)" versus "10".
        if (UniInputTypeToString(structField.dbFieldType).equals("小数型")) {
            vh.field_length.setText("(" + structField.iMaxLen + " , " + structField.iDecimalDigits + ")");// 显示字段长度
        } else {
            vh.field_length.setText(structField.iMaxLen + "");// 显示字段长度
        }

        if (structField.hasDictionary()) {
            String sql = structField.sCodeTableWhere;
            // The dictionary name is the first quoted value in sCodeTableWhere. For example,
            // "C_DOMAIN = 'landuse'" splits on ' into "C_DOMAIN = " and "landuse", so "landuse" is
            // shown. A filter with no quote yields one piece and shows empty text.
            if (sql.contains("C_DOMAIN")) {
                String[] split = sql.split("'");
                vh.field_dictionary.setText(split.length > 1 ? split[1] : "");
            } else {
                // Filters without C_DOMAIN and fields with no dictionary both set empty text,
                // which also clears values left on recycled rows.
                vh.field_dictionary.setText("");
            }
        } else {
            vh.field_dictionary.setText("");// 显示字段字典
        }
    }

    /**
     * 显示列表菜单
     *
     * @return void
     */
    private void showListMenu(View parent) {
        // The drawable and text lists are parallel, so entry 0 pairs the delete icon with its
        // label.
        ArrayList<Integer> drawableList = new ArrayList<Integer>();
        drawableList.add(R.drawable.ic_delete_black);
        ArrayList<String> textList = new ArrayList<String>();
        textList.add("删除字段");
        new MListPopupWindow(mContext, parent, drawableList, textList, true, new MzOnItemClickListener() {

            @Override
            public void onItemClick_try(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index in those lists; 0 is the only entry, so the default
                // branch covers any other index.
                switch (position) {
                    // 删除字段
                    case 0:
                        Toast.makeText(mContext, "删除字段", Toast.LENGTH_LONG).show();
                        break;

                    default:
                        Toast.makeText(mContext, "无操作", Toast.LENGTH_LONG).show();
                        break;
                }

            }
        });
    }

	/*
     *DB_FIELDTYPE_STRING -- 串	string
	 *DB_FIELDTYPE_INTEGER -- 整数	integer
	 *DB_FIELDTYPE_DOUBLE -- 小数	decimals
	 *DB_FIELDTYPE_DATE -- 日期	date
	 *DB_FIELDTYPE_DATETIME -- 日期时间	dateTime
	 *DB_FIELDTYPE_BLOB -- 二进制	 byte[]
	 */

    /**
     * 字段类型转为显示名称
     *
     * @param type 类型
     * @return String
     */
    private String UniInputTypeToString(DataTypes.DBFieldType type) {
        // Types not listed leave the label as "", so the type text is blank and the length shows
        // without decimals.
        String aliasName = "";
        switch (type) {
            case DB_FIELDTYPE_STRING:
                aliasName = "文本";
                break;
            case DB_FIELDTYPE_INTEGER:
                aliasName = "整型";
                break;
            case DB_FIELDTYPE_DOUBLE:
                aliasName = "小数型";
                break;
            case DB_FIELDTYPE_DATE:
                aliasName = "日期";
                break;
            case DB_FIELDTYPE_DATETIME:
                aliasName = "日期时间";
                break;
            case DB_FIELDTYPE_BLOB:
                aliasName = "二进制";
                break;
        }

        return aliasName;
    }

}
