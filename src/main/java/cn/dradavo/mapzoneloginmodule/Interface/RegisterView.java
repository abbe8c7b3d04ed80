/*
 * The register screen's view side: it shows and hides progress, and takes a success and a failure
 * callback, each with a message, for registering, the phone check and the verify code request.
 */
package cn.dradavo.mapzoneloginmodule.Interface;

public interface RegisterView {
    void showProgress();

    void hideProgress();

    void registerSuccess(String message);

    void registerFailed(String message);

    void checkPhoneSuccess(String message);

    void checkPhoneFailed(String message);

    void getVerifySuccess(String message);

    void getVerifyFailed(String message);
}
