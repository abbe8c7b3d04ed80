/*
 * Parses the file at a path into a list of Dictionary objects.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.data.dictionary.Dictionary;

import java.util.ArrayList;

/**
 * 字典解析器
 */
public interface IDictionaryParser {
    ArrayList<Dictionary> ParserDictionarys(String path);
}
