/*
 * Loads the survey template from the app's assets into a DTTemplate and checks that saveToJson
 * writes back what loadFrom read. The tests use the format's own Chinese keys: layers (图层) with
 * their fields (字段), and dictionaries (字典) grouped into named stores.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's map template (assets dttemplates/survey.json) loaded and written back to JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class DTTemplateTest {

    @Test
    public void aLoadedLayerKeepsItsFieldDictionaryWhenWrittenBack() throws Exception {
        // The second field of the first layer must keep its dictionary reference: the store name
        // survey and the dictionary LAND_USE, joined by a colon.
        JSONObject landUse = loadSurvey().saveToJson().getJSONArray("图层").getJSONObject(0).getJSONArray("字段").getJSONObject(1);
        assertEquals("survey:LAND_USE", landUse.getString("字段字典"));
    }

    @Test
    public void aLoadedDictionaryIsWrittenBackWithItsItems() throws Exception {
        JSONObject storehouse = loadSurvey().saveToJson().getJSONArray("字典").getJSONObject(0);
        assertEquals("survey", storehouse.getString("字典库名"));
        JSONObject landUse = storehouse.getJSONArray("字典库").getJSONObject(0);
        assertEquals("LAND_USE", landUse.getString("字典名称"));
        // The items are compared as serialized JSON, so their order and exact text must survive
        // the round trip.
        assertEquals("[\"01-Forest\",\"02-Farmland\",\"03-Water\"]", landUse.getJSONArray("字典项").toString());
    }

    private DTTemplate loadSurvey() throws Exception {
        DTTemplate template = new DTTemplate();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("dttemplates/survey.json")) {
            // Reads the whole asset as UTF-8 so the Chinese keys decode correctly. The stream is
            // closed before the template is returned.
            template.loadFrom(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        return template;
    }
}
