package cn.dradavo.mapzoneloginmodule.biz;

/**
 * Holds the register hooks a program sets (none by default).
 */
public class BusinessManager {
    private static final BusinessManager instance = new BusinessManager();
    private RegisterBusiness registerBusiness;

    public static BusinessManager getInstance() {
        return instance;
    }

    public RegisterBusiness getRegisterBusiness() {
        return registerBusiness;
    }
}
