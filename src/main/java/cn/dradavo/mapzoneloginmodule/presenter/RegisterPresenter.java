/*
 * Coordinates registration between a RegisterView and a RegisterModel that this presenter creates
 * itself. Each public method shows progress and starts a model request, passing an
 * OnResultListener. The listener later hides progress and hands the result string to the matching
 * view callback. Getting a verification code is a two-step chain: the phone number is verified
 * first, and only a successful check sends the request for the code.
 */
package cn.dradavo.mapzoneloginmodule.presenter;

import android.os.Bundle;

import cn.dradavo.mapzoneloginmodule.Interface.OnResultListener;
import cn.dradavo.mapzoneloginmodule.Interface.RegisterView;
import cn.dradavo.mapzoneloginmodule.model.RegisterModel;

public class RegisterPresenter {


    private RegisterView registerView;
    private RegisterModel registerModel;

    /**
     * The model is created and owned here, while the view is whatever the caller passes in and is
     * used by every callback below.
     */
    public RegisterPresenter(RegisterView data) {
        registerModel = new RegisterModel();
        registerView = data;
    }

    public void doRegister(Bundle bundle, final String phone, String pwd, String code) {
        if (null != registerView) registerView.showProgress();
        // Completion is reported only through the listener, so the method returns before
        // registration ends.
        registerModel.doRegister(bundle, phone, pwd, code, new OnResultListener() {
            @Override
            public void onSuccess(String result) {
                registerView.hideProgress();
                registerView.registerSuccess(result);
            }

            @Override
            public void onFailed(String result) {
                registerView.hideProgress();
                registerView.registerFailed(result);
            }
        });
    }


    public void getVerify(final String phoneNum) {
        if (null !=registerView )registerView.showProgress();
        registerModel.verifyPhoneNum(phoneNum, new OnResultListener() {
            @Override
            public void onSuccess(String result) {
                // The successful phone check is reported to the view first, and progress stays
                // visible across both requests. It is hidden only when the code request finishes
                // or the phone check fails.
                registerView.checkPhoneSuccess(result);
                // The code request reuses the same phoneNum, which is why the parameter is final
                // and can be captured by these anonymous listeners.
                registerModel.getVerify(phoneNum, new OnResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        registerView.hideProgress();
                        registerView.getVerifySuccess(result);
                    }

                    @Override
                    public void onFailed(String result) {
                        registerView.hideProgress();
                        registerView.getVerifyFailed(result);
                    }
                });

            }

            @Override
            public void onFailed(String result) {
                registerView.hideProgress();
                registerView.checkPhoneFailed(result);
            }
        });


    }

}
