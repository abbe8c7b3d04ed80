/*
 * Kinds of field-relation rule: input allowed, dictionary subset, or computed value.
 */
package com.draderio.mapzone.uniform.rule;

/**
 * 字段关联规则的类型：是否可填、字典子集、计算值
 */
public enum UniRelateType {
    UniRelateInputYN,
    UniRelateDictioarySubset,
    UniRelateCalcValue
}
