package cn.dradavo.mapzoneloginmodule.model;

/**
 * The register server's plain answer: {"success":true|false,"msg":"..."}.
 */
public class CommonResultBean {
    public boolean success;
    public String msg;
}
