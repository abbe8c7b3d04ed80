/*
 * Builds StructField objects from hand-made FL_SYS_TABLEMETADATA rows. It checks how the type
 * text, the code table and the show flag become a field type, an input kind, a visibility and
 * formatted values. The helper fills every metadata column, so only the name, type, code table and
 * show flag vary between cases, with two decimal digits and a maximum length of 20 each time.
 */
package com.draderio.mapzone.data.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draderio.mapzone.uniform.core.UniInputType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Fields read from the metadata table: their types, input kinds and number formatting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StructFieldTest {

    /**
     * Every column is put as a string, including the numeric ones i_decimaldigits and i_maxlen,
     * and the row is made with a null second argument and this JSON as its values.
     */
    private static StructField field(String name, String type, String codeTable, String canShow) throws Exception {
        JSONObject json = new JSONObject()
                .put("s_tableid", "plots").put("s_fieldname", name).put("s_codetablepk", codeTable)
                .put("s_codetablewhere", "").put("s_fieldaliasname", "").put("s_relationgroup", "")
                .put("s_controltype", "").put("i_relationindex", "").put("i_decimaldigits", "2")
                .put("i_maxlen", "20").put("s_datatype", type).put("s_canshow", canShow).put("s_iskey", "");
        return StructField.createFromDataRow(new DataRow("FL_SYS_TABLEMETADATA", null, json));
    }

    @Test
    public void metadataTypesGiveFieldTypesAndInputKinds() throws Exception {
        // The type text is matched whatever its case: float gives a double field, and later DOUBLE
        // and INTEGER are accepted too.
        StructField mj = field("MJ", "float", "", "");
        assertEquals(DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE, mj.dbFieldType);
        assertEquals(UniInputType.UniValueFormatDouble, mj.getInputType());
        assertTrue(mj.isNumberField());
        // Field names are stored lower-cased, so MJ becomes mj.
        assertEquals("mj", mj.sFieldName);

        StructField count = field("ZS", "Int32", "", "");
        assertEquals(DataTypes.FieldType.FIELD_TYPE_INTEGER, count.dataType);
        assertEquals(UniInputType.UniValueFormatInt, count.getInputType());

        // A show flag of 否 hides the field, even with spaces around it.
        StructField date = field("DCRQ", "date", "", " 否 ");
        assertEquals(UniInputType.UniValueFormatDate, date.getInputType());
        assertFalse(date.visible);

        // a code table makes a dictionary field, which is not a number field whatever its type
        StructField coded = field("DL", "INTEGER", "FL_SYS_BACKUPDICTS", "");
        assertEquals(UniInputType.UniValueFormatLevelDictionary, coded.getInputType());
        assertFalse(coded.isNumberField());

        // A type the mapping does not know falls back to a string field.
        StructField unknown = field("BZ", "BLOB", "", "");
        assertEquals(DataTypes.FieldType.FIELD_TYPE_STRING, unknown.dataType);
    }

    @Test
    public void numbersAreRoundedToTheFieldDigitsOnly() throws Exception {
        StructField mj = field("MJ", "DOUBLE", "", "");
        // Values are rounded to i_decimaldigits, 2 here, and a tie goes up, so 1.125 gives 1.13.
        // Shorter values are kept as they are, a trailing point is dropped (5. gives 5), and text
        // that is no number gives "".
        assertEquals("3.14", mj.getFormatValue("3.14159"));
        assertEquals("1.13", mj.getFormatValue("1.125"));
        assertEquals("3.1", mj.getFormatValue("3.1"));
        assertEquals("5", mj.getFormatValue("5."));
        assertEquals("", mj.getFormatValue("abc.def"));
        StructField name = field("XMMC", "VARCHAR", "", "");
        // A string field returns its text unchanged, however many digits it has.
        assertEquals("1.23456", name.getFormatValue("1.23456"));
    }

    @Test
    public void dictionaryInfoNamesTheDomainAndItsLevels() throws Exception {
        StructField landUse = field("LAND_USE", "VARCHAR", "FL_SYS_BACKUPDICTS", "");
        // The where clause is set by hand, and getDictionaryInfo turns the domain name and the
        // I_JB limit into "LAND_USE 级别<=2".
        landUse.sCodeTableWhere = "C_DOMAINNAME='LAND_USE' and I_JB<=2";
        assertEquals("LAND_USE 级别<=2", landUse.getDictionaryInfo());
    }
}
