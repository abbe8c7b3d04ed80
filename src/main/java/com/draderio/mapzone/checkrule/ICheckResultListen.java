package com.draderio.mapzone.checkrule;

import java.util.HashMap;
import java.util.List;

/**
 * 检查完成后的回调
 */
public interface ICheckResultListen {
    /**
     * @param checkResult 表名 -> 该表的检查规则（含检查结果）
     * @return true 表示已自行处理结果，不再打开检查结果界面
     */
    boolean afterCheckRule(HashMap<String, List<UniCheckRule>> checkResult);
}
