package com.welleren;

/**
 * Told of the outcome of a licence check made with a time that is not the device clock
 * (AuthorizationManager.setAuthorizationGPSResultListener).
 */
public interface AuthorizationGPSResultListener {
    void authorizationError(ModuleBean module, long errorCode);

    void authorizationSuccess(ModuleBean module);
}
