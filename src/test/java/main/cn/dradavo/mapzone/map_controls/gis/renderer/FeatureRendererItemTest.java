/*
 * Checks that calcExpression fills each bracketed field name in a FeatureRendererItem's expression
 * with the DataRow's JSON value. Each string value is placed in single quotes, so both sides of
 * every == comparison become string literals.
 */
package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import static org.junit.Assert.assertEquals;

import com.draderio.mapzone.data.core.DataRow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A renderer item's expression filled in with a feature's values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeatureRendererItemTest {

    @Test
    public void doubleEqualsExpressionQuotesTheValueOfEachField() throws Exception {
        FeatureRendererItem item = new FeatureRendererItem("", "[c_dcdl_code]=='丘陵' AND [c_zblx]=='自然地块'", null);
        DataRow row = new DataRow("XB", null, new JSONObject().put("c_dcdl_code", "丘陵").put("c_zblx", "自然地块"));
        // Only the bracketed names change: the == operators, the AND and the literals already in
        // the expression stay as written.
        assertEquals("'丘陵'=='丘陵' AND '自然地块'=='自然地块'", item.calcExpression(row));
    }
}
