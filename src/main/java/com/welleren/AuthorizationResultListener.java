package com.welleren;

/**
 * Told of the outcome of a licence check (AuthorizationManager.addAuthorizationResultListener),
 * and when the wait for a trusted time has run out (countDownEnd).
 */
public interface AuthorizationResultListener {
    void authorizationError(ModuleBean module, long errorCode);

    void authorizationSuccess(ModuleBean module);

    void countDownEnd();
}
