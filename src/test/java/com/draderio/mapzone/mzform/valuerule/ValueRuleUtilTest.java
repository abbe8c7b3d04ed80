/*
 * Parses value-rule strings with ValueRuleUtil.parseRuleStr and validates sample values against
 * the rules it returns. It covers ranges, enumerations and regular expressions, their handling
 * types and error messages, and strings that give no rule.
 */
package com.draderio.mapzone.mzform.valuerule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Value rules as the advanced settings write them ("field#type#content#handling#message"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValueRuleUtilTest {

    /**
     * validate gets a null first argument, since only the value and whether it passes matter here.
     */
    private static boolean ok(ValueRule rule, String value) {
        return rule.validate(null, value).isSuccessful();
    }

    @Test
    public void rangesKeepTheirOpenAndClosedBounds() {
        // The plots-MJ prefix is split at the dash into a table and a field. Ranges are joined
        // with |, a square bracket includes its bound and a round one excludes it, spaces are
        // allowed, and handling 否 gives DO_NOT_SAVE.
        ValueRule rule = ValueRuleUtil.parseRuleStr("plots-MJ#值域#[1, 50]| ( 100, 200]#否#面积超出范围");
        assertTrue(rule instanceof RuleMinMax);
        assertEquals("plots", rule.getTableName());
        assertEquals("MJ", rule.getFieldName());
        assertEquals(ValueRule.DO_NOT_SAVE, rule.getHandleErrorType());
        assertTrue(ok(rule, "1"));
        assertTrue(ok(rule, "50"));
        assertFalse(ok(rule, "50.5"));
        // 100 is the open lower bound of ( 100, 200], so it fails, while 100.01 passes.
        assertFalse(ok(rule, "100"));
        assertTrue(ok(rule, "100.01"));
        assertTrue(ok(rule, "200"));
        assertFalse(ok(rule, "0.5"));
        // text that is no number counts as 0, outside both ranges
        assertFalse(ok(rule, "abc"));
        // A failing value gives the configured message, and a passing one gives an empty message.
        assertEquals("面积超出范围", rule.validate(null, "300").getErrorMessage());
        assertEquals("", rule.validate(null, "10").getErrorMessage());
    }

    @Test
    public void enumsMatchWholeItemsOnlyAndRegexMatchesTheWholeValue() {
        // Handling 是 gives MANDATORY_SAVING. Items are split at the commas and spaces are trimmed,
        // so 03 matches, but the whole list taken as one value is no match, with or without its
        // space.
        ValueRule en = ValueRuleUtil.parseRuleStr("DL#枚举#01, 03#是");
        assertTrue(en instanceof RuleEnum);
        assertEquals(ValueRule.MANDATORY_SAVING, en.getHandleErrorType());
        assertTrue(ok(en, "03"));
        assertFalse(ok(en, "0"));
        assertFalse(ok(en, "01, 03"));
        assertFalse(ok(en, "01,03"));

        // The type can be written as re and the handling as OS for ORDINARY_SAVE, and 1234 fails
        // because the pattern must match the whole value.
        ValueRule re = ValueRuleUtil.parseRuleStr("XMMC#re#[0-9]{3}#OS");
        assertTrue(re instanceof RuleRegEx);
        assertEquals(ValueRule.ORDINARY_SAVE, re.getHandleErrorType());
        assertTrue(ok(re, "123"));
        assertFalse(ok(re, "1234"));
        // no message configured: the rule's own text tells what is wrong
        assertTrue(re.validate(null, "x").getErrorMessage().contains("[0-9]{3}"));
    }

    @Test
    public void unknownTypesAndShortDefinitionsGiveNoRule() {
        assertNull(ValueRuleUtil.parseRuleStr("MJ#未知#1"));
        // An unknown type or fewer than three #-separated parts give null, while MM is accepted as
        // a range type.
        assertNull(ValueRuleUtil.parseRuleStr("MJ#值域"));
        // handling text that is not known blocks saving
        assertEquals(ValueRule.DO_NOT_SAVE, ValueRuleUtil.parseRuleStr("MJ#MM#[0,1]#随便").getHandleErrorType());
    }
}
