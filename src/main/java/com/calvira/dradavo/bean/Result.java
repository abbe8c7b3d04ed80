/*
 * Describes an outcome by code, message and any exception raised.
 */
package com.calvira.dradavo.bean;

/**
 * 带错误码、信息与异常的结果
 */
public interface Result {

    int getCode();

    String getMessage();

    Exception getException();
}
