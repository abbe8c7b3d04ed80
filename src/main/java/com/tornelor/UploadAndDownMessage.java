package com.tornelor;

/**
 * Progress and result callback of a data upload or download. onReceiveMessage reports a progress
 * step (0..100) with its text; onFail and onSuccess end the transfer.
 */
public interface UploadAndDownMessage {
    void onReceiveMessage(int progress, String message, Object obj);

    void onFail(String message, Object obj);

    void onSuccess(String message, Object obj);
}
