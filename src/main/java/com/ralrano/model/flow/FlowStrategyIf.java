package com.ralrano.model.flow;

/**
 * 启动流程中随OEM定制包变化的策略。
 */
public interface FlowStrategyIf {

    /** 是否显示启动图。 */
    boolean ifShowBootImage();
}
