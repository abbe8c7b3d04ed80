/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallabex.zmnmodule.biz.login;

public class MzRequest {

}
