/*
 * Holds a room id, its remarks text, a success flag and a code, with one getter and setter per
 * field and no other logic; an unfilled bean has RoomID 0, Result false and null strings.
 */
package com.quasaro.qclasssdk.bean;

public class RemarksInfoBean {

    private int RoomID;
    private String Remarks;
    private boolean Result;
    private String code;

    public int getRoomID() {
        return RoomID;
    }

    public void setRoomID(int RoomID) {
        this.RoomID = RoomID;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
