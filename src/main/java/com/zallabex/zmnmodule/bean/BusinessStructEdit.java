package com.zallabex.zmnmodule.bean;

/**
 * An entry of the home list that is not an event template (my track, the smart log).
 */
public class BusinessStructEdit extends BusinessStruct {
}
