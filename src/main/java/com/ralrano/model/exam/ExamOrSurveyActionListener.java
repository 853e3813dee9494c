/*
 * Callbacks that control a countdown and report a question's answered state, answer changes, and
 * whether recording used a long press.
 */
package com.ralrano.model.exam;

public interface ExamOrSurveyActionListener {

    void startCountDown(long timeout);
    void stopCountDown();
    void pauseCountDown();
    void resumeCountDown();

    /**问题是否已经回答*/
    void currentQuestionAnswered(boolean isAnswered);

    /**答案改变时回调*/
    void questionAnswerChanged();

    /**标记录音是长按还是单击*/
    void isLongClickRecord(boolean isLongClick);

}
