package com.calvira.dradavo.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.calvira.dradavo.activity.UtilApplcation;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.calvira.dradavo.utils.MapzoneConfigs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Environment variables (values a form can fill in by name) are read from and saved to
 * environment_variables.json under the config folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class EnvironmentVarManagerTest {

    @After
    public void forgetSettings() throws InterruptedException {
        // the manager's loads run on the AsyncTask pool and read the settings: let them end, then
        // leave no settings (of this test's application) to later tests
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        MapzoneConfigs.forget();
    }


    private static List<String> names(List<EnvironmentVariables> vars) {
        List<String> names = new ArrayList<>();
        for (EnvironmentVariables var : vars) {
            names.add(var.getName() + "=" + var.getValue());
        }
        return names;
    }

    /** Loads the file again and waits for the background read to finish. */
    private static void reload(EnvironmentVarManager manager) throws Exception {
        Object before = loaded(manager);
        manager.init();
        awaitLoad(manager, before);
    }

    /** What the manager's background load sets last (its map by name). */
    private static Object loaded(EnvironmentVarManager manager) throws ReflectiveOperationException {
        Field map = EnvironmentVarManager.class.getDeclaredField("map");
        map.setAccessible(true);
        return map.get(manager);
    }

    /**
     * Waits until a load newer than {@code before} has finished (with null: the one the manager
     * starts when it is made). One still running when the test ends would make its settings after
     * the test has dropped them.
     */
    private static void awaitLoad(EnvironmentVarManager manager, Object before) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (loaded(manager) == before && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void variablesAreReadChangedAddedRemovedAndSaved() throws Exception {
        EnvironmentVarManager manager = EnvironmentVarManager.getInstance();
        awaitLoad(manager, null);
        File file = new File(MapzoneConfig.getInstance().getConfigPath(), "environment_variables.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("[{\"name\":\"调查员\",\"type\":0,\"value\":\"张三\"},"
                + "{\"name\":\"坏条目\",\"type\":0},"
                + "{\"name\":\"调查日期\",\"type\":3,\"value\":\"2024-05-01\"}]").getBytes(StandardCharsets.UTF_8));

        reload(manager);

        // The entry without a value is skipped; the rest load.
        assertEquals("[调查员=张三, 调查日期=2024-05-01]", names(manager.getEnvironmentVariables()).toString());
        assertEquals("张三", manager.getValue("调查员"));
        assertEquals("", manager.getValue("样地号"));

        manager.setValue("调查员", "李四");
        manager.addEnvironmentVar(new EnvironmentVariables(0, "样地号", "A-17"));
        manager.removeEnvironmentVar("调查日期");
        assertTrue(manager.save());

        JSONArray saved = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, saved.length());
        JSONObject first = saved.getJSONObject(0);
        assertEquals("调查员", first.getString("name"));
        assertEquals("李四", first.getString("value"));
        assertEquals(0, first.getInt("type"));

        reload(manager);
        assertEquals("[调查员=李四, 样地号=A-17]", names(manager.getEnvironmentVariables()).toString());
        assertFalse(manager.containsKey("调查日期"));
    }
}
