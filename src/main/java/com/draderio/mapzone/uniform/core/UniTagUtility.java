/*
 * Holds the tag markers and Y/N state codes, plus helpers that split a tag on "-" and treat the
 * second piece as a row number.
 */
package com.draderio.mapzone.uniform.core;

public class UniTagUtility {
    public static final String YN_CELL_NO_CHANAGE = "nochange";
    public static final String FIELD_TAG_FLAG = "#";
    public static final String FIELD_TAG_ROWORDERNUMBER_FLAG = "-";
    public static final String YN_CELL_Y_NOTNULL="Y";
    public static final String YN_CELL_N_READONLY_FORCEINPUT="N";
    public static final String YN_CELL_R_READONLY="R";
    public static final String YN_CELL_A_NORMAL="A";

    public static final String YN_CELL_Y_NOTNULL_WITHCLEAR="YC";
    public static final String YN_CELL_N_READONLY_FORCEINPUT_WITHCLEAR="NC";
    public static final String YN_CELL_R_READONLY_WITHCLEAR="RC";
    public static final String YN_CELL_A_NORMAL_WITHCLEAR="AC";
    /**
     * Keeps the first piece and appends the new index, so "qty-2" with 5 gives "qty-5". A second
     * piece that is not a number throws NumberFormatException.
     */
    public static String getTagWithNewRowIndex(String tag, int rowIndex) {
        String tableTag[] = tag.split(FIELD_TAG_ROWORDERNUMBER_FLAG);
        int rowOrderNumber = Integer.parseInt(tableTag[1]);
        return tableTag[0] + FIELD_TAG_ROWORDERNUMBER_FLAG + rowIndex;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the tag has no "-" and NumberFormatException when
     * the second piece is not a number.
     */
    public static int getRowIndexInTag(String tag) {
        String tableTag[] = tag.split(FIELD_TAG_ROWORDERNUMBER_FLAG);
        return Integer.parseInt(tableTag[1]);
    }

    public static String getTagWithoutRowIndex(String tag) {
        String tableTag[] = tag.split(FIELD_TAG_ROWORDERNUMBER_FLAG);
        return tableTag[0];
    }
}
