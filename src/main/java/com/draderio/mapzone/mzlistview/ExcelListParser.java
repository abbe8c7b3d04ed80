/*
 * Builds an MzList column layout from an Excel workbook read with the jxl library. In the first
 * sheet, row 0 holds the column titles and row 1 holds "#table-field" tags. Their cell formats
 * become the title and value CellStyles, and widths come from sheet column widths, summed across
 * merged columns. When a second sheet exists, its tag/flag pairs set each matching column's
 * required state. A missing or unreadable file, a workbook with no sheets, a first sheet under two
 * rows or an unsupported tag gives null.
 */
package com.draderio.mapzone.mzlistview;

import android.view.Gravity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.Font;
import jxl.format.RGB;
import jxl.read.biff.BiffException;

/**
 * Excel解释器
 */
public class ExcelListParser {

    /**
     * Once the workbook is open, it is closed before each return.
     */
    public MzList parseList(String filePath) {
        Workbook workbook = openWorkbook(filePath);
        if (workbook == null) {
            return null;
        }

        Sheet[] sheets = workbook.getSheets();
        if (sheets.length <= 0) {
            workbook.close();
            return null;
        }

        // 第一个sheet存放表格信息
        Sheet sheet = sheets[0];
        if (sheet.getRows() < 2) {
            workbook.close();
            return null;
        }

        // 获取列信息
        MzList list = readExcelContent(sheet);

        // 读取必填信息
        if (list != null && sheets.length > 1) {
            // Columns whose value tag is not in the map keep their current state.
            HashMap<String, Integer> YNMap = getYNMap(sheets[1]);
            if (YNMap.size() > 0) {
                ArrayList<Column> columns = list.getColumns();
                for (Column column : columns) {
                    Integer status = YNMap.get(column.getValueTag());
                    if (status != null) {
                        column.setYNState(status);
                    }
                }
            }
        }

        workbook.close();
        return list;
    }

    // 读取必填状态信息
    private HashMap<String, Integer> getYNMap(Sheet sheet) {
        int columns = sheet.getColumns();
        if (columns < 2) {
            return new HashMap<>();
        }

        int startRow = 0, startColumn = 0;
        int rows = sheet.getRows();
        for (int i = 0; i < rows; i++) {
            boolean find = false;
            for (int j = 0; j < columns - 1; j++) {
                jxl.Cell cell = sheet.getCell(j, i);
                String contents = cell.getContents();
                if (contents.startsWith("#") && contents.contains("-")) { // MzField name
                    startRow = i;
                    startColumn = j;
                    find = true;
                    break;
                }
            }
            if (find) {
                break;
            } else {
                startRow = -1;
            }
        }

        HashMap<String, Integer> map = new HashMap<>();
        if (startRow == -1) {
            return map;
        }

        for (int i = startRow; i < rows; i++) {
            String key = sheet.getCell(startColumn, i).getContents();
            // Flags are trimmed and uppercased; for example, " y " gives Y and thus 2, and any
            // unknown or blank flag gives 0.
            String value = sheet.getCell(startColumn + 1, i).getContents().trim().toUpperCase();
            int s = 0;
            switch (value) {
                case "Y":
                    s = 2;
                    break;
                case "N":
                    s = 3;
                    break;
                case "R":
                    s = 1;
                    break;
                case "A":
                    s = 0;
                    break;
            }
            map.put(key, s);
        }

        return map;
    }

    // 读取excel表格内容
    private MzList readExcelContent(Sheet sheet) {
        // 获取列数
        int columns = sheet.getColumns();

        // 获取列宽，保存在dimension中
        int[] dimension = new int[columns];
        for (int i = 0; i < columns; i++) {
            dimension[i] = sheet.getColumnWidth(i);
        }

        // 按列创建MzList
        MzList linkList = new MzList();
        for (int column = 0; column < columns; column++) {
            jxl.Cell titleCell = sheet.getCell(column, 0);
            jxl.Cell valueCell = sheet.getCell(column, 1);

            float width;    // 如果两列被合并了，则以合并单元格处理
            // Merging is checked on the value row only. Only the top-left column of a range
            // creates a Column, with the spanned widths summed; for example, columns 2–3 merged
            // with widths 10 and 15 give one Column of width 25, and column 3 is skipped.
            Range range = getInsertRange(sheet, valueCell);
            if (range != null) {
                jxl.Cell topLeft = range.getTopLeft();
                if (!topLeft.equals(valueCell)) {
                    continue;
                }
                jxl.Cell bottomRight = range.getBottomRight();
                // 合并的列数
                int cnt = bottomRight.getColumn() - topLeft.getColumn() + 1;
                width = 0;
                for (int col = column; col < column + cnt; col++) {
                    width += dimension[col];
                }
            } else {
                width = dimension[column];
            }

            String title = titleCell.getContents().trim();
            String valueTag = valueCell.getContents().trim();   // 如#表名-字段名，或者是其他
            if (!valueTag.startsWith("#")) {    // 不以#开头的暂不支持
                return null;
            }

            // "#T-F" gives table T and field F, and any further "-" parts are ignored. A tag with
            // no "-" is unsupported and rejects the whole list.
            String[] arr = valueTag.substring(1).split("-");
            if (arr.length < 2) {
                return null;
            }
            String tableName = arr[0], fieldName = arr[1];
            Column col = new Column(title, tableName, fieldName, width);   // 标题和值
            col.setValueTag(valueTag);

            CellStyle titleStyle = cellFormat2CellStyle(titleCell.getCellFormat());
            CellStyle valueStyle = cellFormat2CellStyle(valueCell.getCellFormat());

            col.setTitleStyle(titleStyle);
            col.setValueStyle(valueStyle);

            linkList.addColumn(col);
        }

        return linkList;
    }

    // 将cellFormat转换为CellStyle
    public CellStyle cellFormat2CellStyle(CellFormat format) {
        if (format == null) {
            return null;
        }

        Font font = format.getFont();
        float textSize = font.getPointSize() * 1.5f;
        int textColor = colour2Color(font.getColour());
        boolean bold = (font.getBoldWeight() >= 700);
        Alignment alignment = format.getAlignment();
        int gravity;
        switch (alignment.getValue()) {
            case 2:
                gravity = Gravity.CENTER;
                break;
            case 3:
                gravity = Gravity.CENTER | Gravity.RIGHT;
                break;
            case 0:
            default:
                gravity = Gravity.CENTER | Gravity.LEFT;
                break;
        }
        int background = colour2Color(format.getBackgroundColour());
        int gridColor = colour2Color(format.getBorderColour(Border.LEFT));
        return new CellStyle(textSize, textColor, gravity, bold, background, gridColor);
    }

    // 将颜色代码转成不透明的ARGB颜色值
    private int colour2Color(Colour defaultColor) {
        RGB rgb = defaultColor.getDefaultRGB();
        return 0xff000000
                | (rgb.getRed() << 16)
                | (rgb.getGreen() << 8)
                | rgb.getBlue();
    }

    // 是否位于插入合并单元cell范围
    private Range getInsertRange(Sheet sheet, jxl.Cell cell) {
        Range[] ranges = sheet.getMergedCells();

        int column = cell.getColumn();
        int row = cell.getRow();

        Range insertRange = null;
        for (Range range : ranges) {
            int top = range.getTopLeft().getRow();
            int left = range.getTopLeft().getColumn();
            int bottom = range.getBottomRight().getRow();
            int right = range.getBottomRight().getColumn();

            if (column >= left && column <= right && row >= top && row <= bottom) { // 在合并范围内
                insertRange = range;
                break;
            }
        }

        return insertRange;
    }

    /**
     * Returns null when the file does not exist or jxl throws; the exception is only printed.
     */
    private Workbook openWorkbook(String filePath) {
        Workbook workbook = null;
        try {
            File mFile = new File(filePath);
            if (mFile.exists()) {
                workbook = Workbook.getWorkbook(mFile);
            }
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return workbook;
    }
}
