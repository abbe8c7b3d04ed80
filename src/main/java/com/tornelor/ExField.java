package com.tornelor;

import com.tornelor.utils.ExDataServiceDataType;

/**
 * One field of an exchanged table: name, type, length and decimal digits.
 */
public class ExField {
    public String fieldName;
    public ExDataServiceDataType fieldType;
    public int fieldLen;
    public int fieldNumDigit;
}
