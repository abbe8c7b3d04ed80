package cn.dradavo.mapzoneloginmodule.model;

/**
 * The register server's public key answer: {"success":true,"datas":{"module":hex,"empoent":hex}}.
 */
public class PublicKeyBean {
    public boolean success;
    public String msg;
    public Datas datas;

    public static class Datas {
        public String module;
        public String empoent;
    }
}
