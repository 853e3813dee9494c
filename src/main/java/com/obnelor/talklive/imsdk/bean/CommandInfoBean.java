/*
 * Holds a command reply as a result flag, a code string and the command text, exposed through
 * plain getters and setters that do no checks.
 */
package com.obnelor.talklive.imsdk.bean;

public class CommandInfoBean {

    private boolean Result;
    private String code;
    private String Command;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCommand() {
        return Command;
    }

    public void setCommand(String command) {
        Command = command;
    }
}
