/*
 * Checks a field value against a text expression; an expression containing LIKE is evaluated as a
 * case-sensitive substring test, and any other expression returns false.
 */
package com.draderio.mapzone.data.dictionary;

/**
 * @Description 字段值比较
 */
public class ValueCompare {
    private String compareToValue = "";

    public static boolean compare(String value, String expression) {
        if (expression.contains("LIKE")) {
            String[] splited = expression.split(" ");
            // For "LIKE abc" the token is "abc"; an expression with no space makes splited[1]
            // throw.
            return value.contains(splited[1]);
        } else if (expression.contains("~")) {

        } else if (expression.contains(">")) {

        } else if (expression.contains(">=")) {

        } else if (expression.contains("<=")) {

        } else if (expression.contains("<")) {

        } else if (expression.contains("IN")) {

        }
        return false;
    }
}
