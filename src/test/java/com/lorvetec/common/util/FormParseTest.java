/*
 * Parses form definitions given as JSON strings with FormParse and checks what the resulting
 * DetailsForm exposes: numeric range rules per field, text templates and labels, values written
 * back through toJson, and dictionaries that are declared inline, read from a CSV asset or
 * supplied by a custom source. Each test builds its own form from scratch, so the tests share no
 * state. The CSV case needs a Context whose AssetManager can see a file that exists only in the
 * temporary folder. contextWithAsset packs that file into a zip and hands the zip to a fresh
 * AssetManager.
 */
package com.lorvetec.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.lorvetec.common.dictionary.Dictionary;
import com.lorvetec.common.dictionary.source.BaseDictionarySource;
import com.lorvetec.common.dictionary.source.CSVDictionarySource;
import com.lorvetec.common.dictionary.source.FormDictionarySource;
import com.lorvetec.common.formview.bean.DetailsForm;
import com.lorvetec.common.formview.bean.MapDataBean;
import com.lorvetec.common.formview.bean.MzCell;
import com.lorvetec.common.formview.bean.Templates;
import com.lorvetec.common.formview.model.ResponseCallback;
import com.lorvetec.common.formview.rule.RangeRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormParseTest {
    /**
     * Three views: an int field with the half-open range [0, 100), a double field whose range has
     * no lower bound and an inclusive upper bound of 90, and a long-text field with a template
     * reference and a red asterisk label. The view names its templates "remarks" while the
     * template list declares "Remarks", so the template test depends on that lookup ignoring case.
     */
    private static final String FORM = "{\"form_id\":\"YD_FORM\",\"form_name\":\"样地调查\","
            + "\"views\":[{\"type\":\"int\",\"title\":\"株数\",\"data_key\":\"ZS\",\"range\":\"[0, 100)\"},"
            + "{\"type\":\"double\",\"title\":\"坡度\",\"data_key\":\"PD\",\"range\":\"(,90]\"},"
            + "{\"type\":\"ltext\",\"title\":\"备注\",\"data_key\":\"BZ\",\"templates_id\":\"remarks\",\"label\":{\"content\":\"*\",\"color\":\"#FF0000\"}}],"
            + "\"templates\":[{\"templates_id\":\"Remarks\",\"template_list\":[{\"title\":\"晴\",\"content\":\"天气晴朗\"},"
            + "{\"title\":\"雨\",\"content\":\"小雨\"}]}]}";
    /**
     * The third dictionary item has four comma-separated parts, which the dictionary test expects
     * to be dropped.
     */
    private static final String FORM_WITH_DICTIONARY = "{\"form_id\":\"SZ_FORM\",\"form_name\":\"树种\","
            + "\"views\":[{\"type\":\"text\",\"title\":\"树种\",\"data_key\":\"SZ\"}],"
            + "\"dic_source\":{\"dictionaries\":[{\"dictionary_id\":\"SZ\","
            + "\"items\":[\"01,松\",\"02,杉\",\"03,柏,乔木,针叶\"]}]}}";

    /**
     * A fresh folder is made for each test; only the CSV test writes into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rangesOfFieldsBoundTheirValues() {
        DetailsForm form = FormParse.parseForm(FORM);
        RangeRule count = form.getCell("ZS").getRange();
        // [0, 100) includes 0 and stops before 100, so 0 and 99 pass while 100 and -1 fail.
        assertTrue(count.check(null, "0"));
        assertTrue(count.check(null, "99"));
        assertFalse(count.check(null, "100"));
        assertFalse(count.check(null, "-1"));
        assertTrue("empty input is not range-checked", count.check(null, ""));

        RangeRule slope = form.getCell("PD").getRange();
        // (,90] leaves the lower end open, so a negative value passes; the closing bracket makes
        // 90 itself allowed while 90.5 is out.
        assertTrue(slope.check(null, "-5"));
        assertTrue(slope.check(null, "90"));
        assertFalse(slope.check(null, "90.5"));
        // After the failing 90.5 check, the rule reports the message for its inclusive upper
        // bound.
        assertEquals("输入的数值必须小于等于90。", slope.getErrorMessages());
        // A view without a range key gets no rule at all, not an unbounded one.
        assertNull(form.getCell("BZ").getRange());
    }

    @Test
    public void textTemplatesAndLabelsAreReadFromTheForm() {
        DetailsForm form = FormParse.parseForm(FORM);
        MzCell remark = form.getCell("BZ");
        // BZ points at "remarks" but the template is declared as "Remarks"; this lookup must still
        // find it.
        Templates templates = form.getTemplates(remark.getTemplatesId());
        assertEquals(2, templates.getTemplateList().size());
        assertEquals("晴", templates.getTemplateList().get(0).getTitle());
        assertEquals("天气晴朗", templates.getTemplateList().get(0).getContent());
        // The label keeps its content and colour as the raw strings given in the JSON.
        assertEquals("*", remark.getLabel().getContent());
        assertEquals("#FF0000", remark.getLabel().getColor());
    }

    @Test
    public void opaqueSplitLineColourIsWrittenBackOnSave() throws Exception {
        // The colour carries a full FF alpha channel.
        DetailsForm form = FormParse.parseForm("{\"form_id\":\"YD_FORM\",\"views\":["
                + "{\"type\":\"line\",\"title\":\"分隔\",\"data_key\":\"FG\",\"bg_color\":\"#FF00FF00\"}]}");
        // The colour is written back in lower case with the alpha kept, so "#FF00FF00" becomes
        // "#ff00ff00".
        assertEquals("#ff00ff00", form.getCell("FG").toJson().getString("bg_color"));
    }

    @Test
    public void tabTitlesOfMultiPageFormAreWrittenBackOnSave() throws Exception {
        // In a multi_page form, each entry of views is a tab with its own id, name and widget
        // list, not a single field.
        DetailsForm form = FormParse.parseForm("{\"form_id\":\"YD_FORM\",\"form_type\":\"multi_page\",\"views\":["
                + "{\"tab_id\":\"T1\",\"tab_name\":\"基本信息\",\"widgets\":[]},"
                + "{\"tab_id\":\"T2\",\"tab_name\":\"照片\",\"widgets\":[]}]}");
        // The second tab's name must survive the round trip through toJson at its original
        // position.
        assertEquals("照片", form.toJson().getJSONArray("views").getJSONObject(1).getString("tab_name"));
    }

    @Test
    public void dictionaryItemWithMoreThanThreePartsIsSkipped() {
        DetailsForm form = FormParse.parseForm(FORM_WITH_DICTIONARY);
        // Dictionaries listed under dictionaries in dic_source are served by the form's own
        // source, which is registered under DEFAULT_FORM_SOURCE_ID.
        FormDictionarySource source = (FormDictionarySource) form.getDictionaryModel()
                .getDictionarySource(FormDictionarySource.DEFAULT_FORM_SOURCE_ID);
        Dictionary dictionary = source.loadDictionary("SZ");
        // Of "01,松", "02,杉" and "03,柏,乔木,针叶" only the first two are kept. The third has four parts
        // and is skipped, which leaves codes 01 and 02 in that order.
        assertEquals(2, dictionary.getItems().size());
        assertEquals("01", dictionary.getItems().get(0).getCode());
        assertEquals("02", dictionary.getItems().get(1).getCode());
    }

    @Test
    public void csvDictionarySourceServesTheDictionariesOfItsAsset() throws Exception {
        // Lines starting with # open a new dictionary, so this file holds SZ with two items and QY
        // with one.
        Context context = contextWithAsset("dic/trees.csv", "#SZ\n01,松\n02,杉\n#QY\n1,国有\n");
        // The Context is passed so that the csv dependency, whose param starts with $ASSETS, can
        // be read from the asset prepared above.
        DetailsForm form = FormParse.parseForm(context, "{\"form_id\":\"SZ_FORM\","
                + "\"views\":[{\"type\":\"text\",\"title\":\"树种\",\"data_key\":\"SZ\"}],"
                + "\"dic_source\":{\"dependencies\":[{\"source_id\":\"TREES\",\"source_type\":\"csv\","
                + "\"param\":\"$ASSETS/dic/trees.csv\"}]}}");
        CSVDictionarySource source = (CSVDictionarySource) form.getDictionaryModel().getDictionarySource("TREES");
        // The dictionary is asked for in lower case although the file header is #SZ; the test
        // expects the match to ignore case.
        Dictionary trees = source.loadDictionary("sz");
        assertNotNull(trees);
        assertEquals(2, trees.getItems().size());
        assertEquals("杉", trees.getItems().get(1).getName());
        // The second section is served by the same source, so one file yields several
        // dictionaries.
        assertEquals("国有", source.loadDictionary("QY").getItems().get(0).getName());
    }

    @Test
    public void customSourceServesTheChildDictionaryItHoldsForTheParentValue() {
        // YL is a child selection whose parent_field is DL. Only DL has an inline dictionary, so
        // YL's items must come from another source.
        DetailsForm form = FormParse.parseForm("{\"form_id\":\"XB_FORM\",\"views\":["
                + "{\"type\":\"single_selection\",\"title\":\"地类\",\"data_key\":\"DL\",\"dictionary_key\":\"DL\"},"
                + "{\"type\":\"single_selection\",\"title\":\"亚类\",\"data_key\":\"YL\",\"dictionary_key\":\"YL\",\"parent_field\":\"DL\"}],"
                + "\"dic_source\":{\"dictionaries\":[{\"dictionary_id\":\"DL\",\"items\":[\"01,林地\"]}]}}");
        // The custom source holds a dictionary with id YL01, which is YL's dictionary_key followed
        // by the parent value 01 set below. The assertions show that the lookup resolves to that
        // id.
        BaseDictionarySource custom = new BaseDictionarySource("CUSTOM");
        custom.addDictionary(new Dictionary("YL01", "林地亚类"));
        form.getDictionaryModel().setCustomSource(custom);
        // The row supplies the parent value that the child lookup depends on.
        MapDataBean row = new MapDataBean();
        row.setValue("DL", "01");
        // A single-element array lets the anonymous callback hand its result out. The assertions
        // read it straight after the call, so they expect success to be called before
        // getDictionary returns.
        final Dictionary[] got = new Dictionary[1];
        form.getDictionaryModel().getDictionary(form.getCell("YL"), row, new ResponseCallback<Dictionary>() {
            @Override
            public void success(Dictionary dictionary) {
                got[0] = dictionary;
            }

            @Override
            public void fail(String info) {
            }
        });
        assertNotNull(got[0]);
        assertEquals("林地亚类", got[0].getName());
    }

    /** The application's context, whose assets are those of a package holding the one given file. */
    private Context contextWithAsset(String name, String text) throws Exception {
        // The zip is laid out like a package, with the file under assets/, so the AssetManager can
        // open it by name.
        File apk = folder.newFile("assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The no-argument constructor and addAssetPath are reached through reflection;
        // addAssetPath registers the zip as a source of assets.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // All calls except getAssets are delegated to the Robolectric application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
