package com.calvira.dradavo.config;

/**
 * 审签流程中的一项
 */
public class ProjectCheckBean {
}
