/*
 * Turns FilterItem and QueryItems objects into SQL text and compares it with expected strings,
 * without any database.
 */
package com.draderio.mapzone.widget.query;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The SQL that a query's filter rows become. */
public class FilterItemTest {

    @Test
    public void valuesAreQuotedUnlessANumberOnANumberField() {
        // The last argument marks a text field. A number on a non-text field stays bare, a text
        // field quotes even 12, NaN is quoted, and a single quote is doubled.
        assertEquals("MJ > 12.5", new FilterItem("MJ", FilterItem.FILTER_OP_GREATER_THAN, "12.5", false).toSql());
        assertEquals("XMMC = '12'", new FilterItem("XMMC", FilterItem.FILTER_OP_EQUAL, "12", true).toSql());
        assertEquals("MJ = 'NaN'", new FilterItem("MJ", FilterItem.FILTER_OP_EQUAL, "NaN", false).toSql());
        assertEquals("XMMC = 'O''Brien'", new FilterItem("XMMC", FilterItem.FILTER_OP_EQUAL, "O'Brien", true).toSql());
        // Contains becomes like, with the value wrapped in % and its quote doubled inside.
        assertEquals("XMMC like '%林''地%'", new FilterItem("XMMC", FilterItem.FILTER_OP_CONTAIN, "林'地", true).toSql());
    }

    @Test
    public void rowsAreJoinedWithAnd() {
        QueryItems items = new QueryItems("plots", new ArrayList<>(Arrays.asList(
                new FilterItem("DL", FilterItem.FILTER_OP_EQUAL, "03", true),
                new FilterItem("MJ", FilterItem.FILTER_OP_EQUAL_OR_LESSER_THAN, "40", false))));
        // Rows are joined with and, in list order, and an empty list gives an empty string rather
        // than a bare clause.
        assertEquals("DL = '03' and MJ <= 40", items.toSql());
        assertEquals("", new QueryItems("plots", new ArrayList<FilterItem>()).toSql());
    }
}
