package com.zallabex.zmnmodule.patrol;

/**
 * 巡查卡
 */
public class CardPatrol {
}
