/*
 * Callback interface with one method that passes a single boolean flag.
 */
package com.ralrano.listeners;

public interface OnCreateSurveyAndExamListener {
    void onNextAndPushButtonStatusChanged(boolean enable);
}
