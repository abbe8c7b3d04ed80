/*
 * Callback that is handed an ILocationService instance through onBindLocationService.
 */
package com.calvira.dradavo.Interface;

public interface IBindLocationServiceListen {
    void onBindLocationService(ILocationService service);
}
