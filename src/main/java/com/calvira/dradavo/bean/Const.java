/*
 * Shared constants: a configuration key name and a click wait time.
 */
package com.calvira.dradavo.bean;

public class Const {
    public static final String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open";
    public static int CLICK_WAIT_TIME=500;
}
