/*
 * Builds a UniForm from a configuration path.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.uniform.core.UniForm;

/**
 * 表单解析器：由配置（Excel 文件、表结构）生成表单
 */
public interface IFormParser {
    UniForm ParserFrom(String path);

    /**
     * The default ignores optional and delegates to ParserFrom with the same path.
     */
    default UniForm ParserForm(String path, String optional) {
        return ParserFrom(path);
    }
}
