/*
 * Carries one picked image between Android components as a Parcelable: a local URL, a remote URL
 * and an int flag, each with a getter and setter. The private Parcel constructor (reached through
 * CREATOR) and readFromParcel read the fields in the order writeToParcel writes them: local URL,
 * remote URL, then the flag. A new field has to go at the same position in all three places, or
 * later values land in the wrong fields.
 */
package com.ralrano.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalImageSelectEntity implements Parcelable {

    /**
     * Used by the framework to rebuild instances and arrays; createFromParcel hands the parcel to
     * the private constructor.
     */
    public static final Parcelable.Creator<LocalImageSelectEntity> CREATOR =
            new Creator<LocalImageSelectEntity>() {
        @Override
        public LocalImageSelectEntity[] newArray(int size) {
            return new LocalImageSelectEntity[size];
        }
        @Override
        public LocalImageSelectEntity createFromParcel(Parcel parcel) {
            return new LocalImageSelectEntity(parcel);
        }
    };
    
    private String localImageUrl;
    private String remoteImageUrl;
    
    /** 是否上传为封面图: 1 是, 其他 不是 */
    private int isThumbnail;
    
    public LocalImageSelectEntity() {
        super();
    }
    
    private LocalImageSelectEntity(Parcel parcel) {
        localImageUrl = parcel.readString();
        remoteImageUrl = parcel.readString();
        isThumbnail = parcel.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag argument is ignored and all three values are written every time; a null string is
     * written as null and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(localImageUrl);
        parcel.writeString(remoteImageUrl);
        parcel.writeInt(isThumbnail);
    }
    
    /**
     * Overwrites this instance's fields from the current parcel position, consuming the same three
     * values as the private constructor.
     */
    public void readFromParcel(Parcel parcel) {
        localImageUrl = parcel.readString();
        remoteImageUrl = parcel.readString();
        isThumbnail = parcel.readInt();
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public String getRemoteImageUrl() {
        return remoteImageUrl;
    }

    public void setRemoteImageUrl(String remoteImageUrl) {
        this.remoteImageUrl = remoteImageUrl;
    }

    public int getIsThumbnail() {
        return isThumbnail;
    }

    public void setIsThumbnail(int isThumbnail) {
        this.isThumbnail = isThumbnail;
    }

}
