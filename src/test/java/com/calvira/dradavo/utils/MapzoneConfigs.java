package com.calvira.dradavo.utils;

/**
 * Test help: MapzoneConfig is a static singleton that outlives a Robolectric test (and its
 * application) in the same JVM; one made by getInstance() without a context even has no settings
 * store. Tests that use it drop it, so each test makes its own from its own application.
 */
public final class MapzoneConfigs {
    private MapzoneConfigs() {
    }

    public static void forget() {
        try {
            java.lang.reflect.Field config = MapzoneConfig.class.getDeclaredField("mzConfig");
            config.setAccessible(true);
            config.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
