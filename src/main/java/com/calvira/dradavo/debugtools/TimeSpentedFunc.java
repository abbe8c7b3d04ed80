/*
 * A single-method callback whose run does the timed work and returns its value as an Object.
 */
package com.calvira.dradavo.debugtools;

/**
 * TimeSpented 计时的代码
 */
public interface TimeSpentedFunc {

    Object run();
}
