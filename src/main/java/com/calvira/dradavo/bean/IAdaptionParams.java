/*
 * Lookups by key for a screen size and a mobile flag, each taking a default value.
 */
package com.calvira.dradavo.bean;

public interface IAdaptionParams {
    float getScreenSize(String key, float defaultValue);

    boolean isMobile(String key, boolean defaultValue);
}
