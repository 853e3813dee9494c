/*
 * Callback interface with two no-argument methods, one for success, one for failure.
 */
package com.ralrano.listeners;

public interface OnSubmitCustomRatioCallback {
    void onSubmitSuccess();

    void onSubmitFailed();
}
