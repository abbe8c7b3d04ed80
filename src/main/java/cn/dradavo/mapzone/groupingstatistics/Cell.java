package cn.dradavo.mapzone.groupingstatistics;

/**
 * A cell of the grouping statistics table: its value and the rows it spans (from startRow,
 * rowSpan rows).
 */
public class Cell {
    private final String value;
    private final int startRow;
    private int rowSpan;

    public Cell(String value, int startRow) {
        this(value, startRow, 1);
    }

    public Cell(String value, int startRow, int rowSpan) {
        this.value = value;
        this.startRow = startRow;
        this.rowSpan = rowSpan;
    }

    public String getValue() {
        return value;
    }

    public int getStartRow() {
        return startRow;
    }

    /** The row after the last one spanned. */
    public int getEndRow() {
        return startRow + rowSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void addRowSpan() {
        rowSpan++;
    }
}
