/*
 * Carries the details of one course room: the user's name, ID and type, the room's name, type and
 * host ID, a password flag and the password, plus an external room ID and start and stop times
 * kept as strings. Setters store values as given with no validation, so a field stays null, zero
 * or false until it is set.
 */
package com.obnelor.talklive.imsdk.bean;

/**
 * Course room information
 */
public class CourseRoomInfo {

    private String mUserName;
    private int mUserID;
    private int mUserType;
    private String mRoomName;
    private int mRoomType;
    private int mHostID;
    /**
     * Set on its own and not tied to mPassword anywhere in this class, so the two values can
     * disagree.
     */
    private boolean mNeedPassword;
    private String mPassword;
    private String roomExId;
    /**
     * The start and stop times are stored and returned without parsing, so their format is
     * whatever the caller supplies.
     */
    private String startTime;
    private String stopTime;

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserID(int userID) {
        this.mUserID = userID;
    }

    public int getUserID() {
        return mUserID;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setRoomName(String roomName) {
        this.mRoomName = roomName;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public void setRoomType(int roomType) {
        this.mRoomType = roomType;
    }

    public int getRoomType() {
        return mRoomType;
    }

    public void setHostID(int hostID) {
        this.mHostID = hostID;
    }

    public int getHostID() {
        return mHostID;
    }

    public void setNeedPassword(boolean mNeedPassword) {
        this.mNeedPassword = mNeedPassword;
    }

    public boolean isNeedPassword() {
        return mNeedPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setRoomExId(String roomExId){
        this.roomExId = roomExId;
    }

    public String getRoomExId(){
        return roomExId;
    }

    public void setStartTime(String startTime){
        this.startTime = startTime;
    }

    public String getStartTime(){
        return startTime;
    }

    public void setStopTime(String stopTime){
        this.stopTime = stopTime;
    }

    public String getStopTime(){
        return stopTime;
    }

    /**
     * The text leaves out roomExId, startTime and stopTime, and includes mPassword as stored.
     */
    @Override
    public String toString() {
        return "CourseRoomInfo{" +
                "mUserName='" + mUserName + "" +
                mUserID +
                ", mUserType=" + mUserType +
                ", mRoomName='" + mRoomName + '\'' +
                ", mRoomType=" + mRoomType + "" +
                mHostID +
                ", mNeedPassword=" + mNeedPassword +
                ", mPassword='" + mPassword + '\'' +
                "}";
    }
}
