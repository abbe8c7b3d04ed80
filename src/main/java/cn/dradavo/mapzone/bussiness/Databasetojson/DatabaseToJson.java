/*
 * Builds an in-memory detail form for each table the data layer knows about and registers it with
 * the form manager, and separately hands JSON-serialized form beans to the form manager on a
 * background thread. create walks the tables and filters them through checkTable, which in turn
 * uses isDictionaryTable and enableCreate, then builds each form with createFormByTable. Building
 * a form turns each visible query field into one cell, with getStructFieldType choosing the cell
 * type and initDateTimeFormat filling date and time formats. Fields that share a relation group
 * collapse into a single cell whose children come from mergeGroupChild. saveJson2File does not
 * depend on that path.
 */
package cn.dradavo.mapzone.bussiness.Databasetojson;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvetec.common.formview.FormManager;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.MzField;
import com.lorvetec.common.formview.bean.MzForm;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 表转表单
 */
public class DatabaseToJson {
    private static final String TAG = DatabaseToJson.class.getSimpleName();
    /**
     * Suffix appended to a table id to look up an existing portrait UniForm in enableCreate; for
     * table id LY the lookup key is LY-PORTRAIT.
     */
    private static final String PORTRAIT = "-PORTRAIT";
    private static final String LANDSCAPE = "-LANDSCAPE";
    private static final String SIDE = "-SIDE";

    /**
     * Forms are built and registered one table at a time, so a table that fails any check, or
     * whose form comes back null, is skipped without stopping the rest; a null or empty table list
     * does nothing.
     */
    public static final void create() {
        //当前表结构数据。
        ArrayList<Table> tableList = DataManager.getInstance().getTables();
        if (tableList == null || tableList.isEmpty()) {
            return;
        }

        for (Table currTable : tableList) {
            //判断当前表结构是否合法，如果合法才需要生成表单，否则不生成
            if (!checkTable(currTable)) {
                continue;
            }
            DetailsForm detailsForm = createFormByTable(currTable);
            if (detailsForm == null) {
                continue;
            }

            FormManager.getInstance().addForm(detailsForm);
        }
    }

    /**
     * 通过指定表结构来生成对应的表单数据结构
     *
     * @param currTable
     * @return
     */
    private static DetailsForm createFormByTable(Table currTable) {
        // The detail form carries the table id and alias name, and it receives exactly one layer
        // form, built after the loop from the collected cells.
        final DetailsForm defaultForm = new DetailsForm(1, currTable.getTableId(), currTable.tableEntity.tableAliasName, 1, 0);
        // Group ids that have already produced a cell; any later visible field whose group is
        // listed here is dropped, so each relation group yields one cell, placed where its first
        // visible member appears.
        List<String> groupIdList = new ArrayList<>();
        // Cells follow the order of the query struct fields; this list is non-empty here because
        // checkTable rejects tables without query fields.
        ArrayList<StructField> structFieldList = currTable.getQueryStructFields();
        //根据表结构有序的创建表单控件内容。
        List<MzCell> tempCellList = new ArrayList<>();
        for (StructField currStructField : structFieldList) {
            if (currStructField == null) {
                continue;
            }

            //表结构中不需要展示的字段直接跳过
            if (!currStructField.visible) {
                continue;
            }

            final String groupId = currStructField.getsRelationGroup();
            // A field with no relation group is never treated as a group child, so it always gets
            // its own cell.
            final boolean isGroupChild = !TextUtils.isEmpty(groupId) && groupIdList.contains(groupId);
            //只有当控件不是关联控件的子控件时才能加入到List集合中。
            if (!isGroupChild) {
                MzCell currCell = null;
                int currType = getStructFieldType(currStructField);
                //关联字典子控件显示为多列，其他为单列
                int cellShowType = currType == 15 ? 2 : 1;
                currCell = new MzCell(currType, cellShowType, currStructField.sFieldAliasName, "", 0, currStructField.sFieldName);
                currCell.setMaxLen(currStructField.iMaxLen);
                currCell.setDecimalDigits(currStructField.iDecimalDigits);
                //对字段的保存格式与显示格式进行初始化。
                initDateTimeFormat(currCell);

                if (currCell.isDictionary()) {
                    currCell.setDictionaryKey(currStructField.sFieldName);
                }


                if (!TextUtils.isEmpty(groupId)) {
                    // The children are gathered from every struct field in the table, visible or
                    // not, and sorted by relation index.
                    final List<MzField> childList = mergeGroupChild(structFieldList, groupId);
                    // Null means the group has at most one member. The cell is then rebuilt as a
                    // plain type 5 dictionary cell keyed by this field's name, and that new cell
                    // does not carry over the max length, decimal digits or formats set above.
                    if (childList == null) {
                        //当前视图仅配置了一个子控件，使其变成一个普通字典字段
                        currCell = new MzCell(5, 1, currStructField.sFieldAliasName, "", 0, currStructField.sFieldName);
                        currCell.setDictionaryKey(currStructField.sFieldName);
                    } else {
                        currCell.setGroupCells(childList);
                    }
                    //当前组已经加入到集合中。
                    groupIdList.add(groupId);

                }

                tempCellList.add(currCell);
            }

        }
        // Both ids of the layer form are the table id, and it holds every cell collected above,
        // which is none if no field is visible.
        final MzForm defaultLayerForm = new MzForm(currTable.getTableId(), currTable.getTableId(), currTable.tableEntity.tableAliasName, tempCellList);
        //生成表单。
        defaultForm.addForm(defaultLayerForm);
        return defaultForm;
    }


    /**
     * 初始化存储时间与显示最终显示的格式
     * 1.如果当前控件类型为日期，那么初始化为  yyyy-MM-dd
     * 2.如果当前控件类型为时间，那么初始化为 HH:mm:ss
     * 3.如果当前控件类型为日期+时间，那么初始化为 yyyy-MM-dd HH:mm:ss
     * 4.其他控件暂不支持。
     *
     * @param currCell
     */
    public static final void initDateTimeFormat(MzCell currCell) {

        //暂时设定规则
        int type = currCell.getType();
        // Only types 8, 9 and 10 get formats. For type 9, a value saved as 09:05:07 is shown as
        // 09点05分07秒. The date show formats leave month and day unpadded, while the save formats
        // pad them to two digits.
        if (type == 8) {
            currCell.setShowFormat("yyyy年M月d日");
            currCell.setSaveFormat("yyyy-MM-dd");
        } else if (type == 9) {
            currCell.setShowFormat("HH点mm分ss秒");
            currCell.setSaveFormat("HH:mm:ss");
        } else if (type == 10) {
            currCell.setShowFormat("yyyy年M月d日HH点mm分ss秒");
            currCell.setSaveFormat("yyyy-MM-dd HH:mm:ss");
        }
    }


    /**
     * 如果当前字段为字典类型
     * 解析当前结构的目的为查询当前字段的分组名字段，如果字段的分组名字段不为空，则属于组合字典类型，此时需要对分组下的字段进行插入。
     *
     * @param currStructField
     * @return
     */
    private static int getStructFieldType(StructField currStructField) {
        // Zero is the fallback for text fields of up to 300 characters and for any input type not
        // listed in the switch.
        int resultType = 0;
        if (currStructField.hasDictionary()) {
            // 在这里对字段的类型进行区分：普通字典或组合字典子控件。
            resultType = TextUtils.isEmpty(currStructField.getsRelationGroup()) ? 5 : 15;
        } else {
            UniInputType uniInputType = currStructField.getInputType();
            switch (uniInputType) {
                case UniValueFormatText:
                    //文本长度超过300时使用多行文本
                    if (currStructField.iMaxLen > 300) {
                        resultType = 1;
                    }
                    break;
                case UniValueFormatDate:
                    resultType = 8;
                    break;
                case UniValueFormatTime:
                    resultType = 9;
                    break;
                case UniValueFormatDateAndTime:
                    resultType = 10;
                    break;
                case UniValueFormatDouble:
                    resultType = 3;
                    break;
                case UniValueFormatInt:
                    resultType = 2;
                    break;
            }
        }
        return resultType;
    }

    /**
     * Returns true only when the table is non-null, is not a code or tree table, has no existing
     * form under its id, and has at least one query field.
     */
    private static boolean checkTable(Table currTable) {
        if (currTable == null) {
            return false;
        }
        //1.过滤掉当前表中属于代码表，树形表类型
        if (isDictionaryTable(currTable)) {
            return false;
        }

        if (!enableCreate(currTable.getTableId())) {
            return false;
        }

        ArrayList<StructField> structFieldList = currTable.getQueryStructFields();
        //2.过滤掉不包含字段的表
        if (structFieldList == null || structFieldList.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * 某些表中的字典表结构不需要创建表单。
     * codeTableFields 或 treeTableFields 不为空时视为字典表
     *
     * @param currTable
     */
    private static final Boolean isDictionaryTable(Table currTable) {
        // checkTable, the only caller, checks for null first, so this null is never unboxed there.
        if (currTable == null) {
            return null;
        }

        // A table counts as a code table only when the array exists, has an entry, and its first
        // entry is non-empty; later entries are not examined. The tree test below follows the same
        // rule.
        if (currTable.codeTableFields != null && currTable.codeTableFields.length > 0 && !"".equals(currTable.codeTableFields[0])) {
            return true;
        }

        if (currTable.treeTableFields != null && currTable.treeTableFields.length > 0 && !"".equals(currTable.treeTableFields[0])) {
            return true;
        }
        return false;
    }

    /**
     * 按照字典关联的特性结构，来合并合法字段
     *
     * @param structFieldList    指定结构表目录
     * @param currStructFieldGid 当前字段的关联ID
     * @return
     */
    private static final List<MzField> mergeGroupChild(ArrayList<StructField> structFieldList, String currStructFieldGid) {
        //获取当前字典关联子控件对应的所有的字段
        List<StructField> list = new ArrayList<>();
        // The input order does not matter here because the list is sorted afterwards; fields with
        // no group are never matched.
        for (StructField field : structFieldList) {
            final String sRelationGroup = field.getsRelationGroup();
            if (TextUtils.isEmpty(sRelationGroup)) {
                continue;
            }
            if (currStructFieldGid.equals(sRelationGroup)) {
                list.add(field);
            }
        }

        //2个及以上子控件才需要合并
        if (list.size() <= 1) {
            return null;
        }
        //将当前控件按照iRelationIndex进行顺序排序
        Collections.sort(list, new Comparator<StructField>() {
            @Override
            public int compare(StructField firstField, StructField nextField) {
                return firstField.iRelationIndex - nextField.iRelationIndex;

            }
        });

        List<MzField> result = new ArrayList<>();
        for (StructField currField : list) {
            // Each child keeps the field alias as its title and passes the field name for both
            // remaining arguments.
            final MzField data = new MzField(currField.sFieldAliasName, currField.sFieldName, currField.sFieldName);
            result.add(data);
        }
        return result;
    }

    /**
     * 判断当前是否需要表单生成
     *
     * @param currTableId
     * @return
     */
    public static final boolean enableCreate(String currTableId) {
        // A form counts as existing if the form manager holds one under the table id or the data
        // manager has a UniForm under the id plus PORTRAIT; both must be absent for this to return
        // true.
        DetailsForm detailsForm = FormManager.getInstance().getFormById(currTableId);

        UniForm uniForm = DataManager.getInstance().getForm(currTableId + PORTRAIT);

        return (detailsForm == null && uniForm == null);
    }

    public static final void saveJson2File(final List<DatabaseToJsonBean> databaseListBean) {


        if (databaseListBean == null || databaseListBean.isEmpty()) {
            return;
        }

        // The beans are serialized and parsed on a new thread, so this method returns before any
        // form is stored and reports no result to the caller; outcomes are only logged. The list
        // is read on that thread, so it should not be changed after the call.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (databaseListBean == null) {
                    return;
                }
                for (DatabaseToJsonBean currBean : databaseListBean) {
                    // Each bean is serialized with Gson, whose keys are the bean's field names,
                    // and handed to the form manager under its form_id with a null first argument.
                    Gson gson = new Gson();
                    String json = gson.toJson(currBean);
                    boolean isSuccess = FormManager.getInstance().parseFormForMemtory(null, currBean.getForm_id(), json);
                    Log.d("保存到内存:", "表结构：" + currBean.getForm_id() + "保存结果:" + (isSuccess ? "成功" : "失败"));
                }
            }
        }).start();
    }
}
