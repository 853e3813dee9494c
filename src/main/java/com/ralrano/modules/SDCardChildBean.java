/*
 * Describes one file entry in a folder (an image, recording, video or text item, per the type
 * codes on its field) and passes it between components as a Parcelable. writeToParcel and
 * readFromParcel handle eleven fields in one fixed order. The private constructor reached through
 * CREATOR just calls readFromParcel, so those two methods define the layout. Getters and setters
 * are plain with no null defaults, so the string paths can come back null.
 */
package com.ralrano.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class SDCardChildBean implements Parcelable {
    public static final Parcelable.Creator<SDCardChildBean> CREATOR =
            new Creator<SDCardChildBean>() {
        @Override
        public SDCardChildBean[] newArray(int size) {
            return new SDCardChildBean[size];
        }
        @Override
        public SDCardChildBean createFromParcel(Parcel source) {
            return new SDCardChildBean(source);
        }
    };
    /**
     * Leaves every field at its default: null strings and zero numbers. That makes type 0, which
     * is none of the listed codes until setType is called.
     */
    public SDCardChildBean() {
        super();
    }
    
    private SDCardChildBean(Parcel source) {
        readFromParcel(source);
    }

    /**
     * folder identifies the containing folder; the entry's own file is described by the path
     * fields and id below.
     */
    private String folder;
    private int type;// 1为原图，2录音，3视频，4文字 9为空
    private String realPath;
    private String audioPath;
    private String description;
    private String thumbPath;
    /**
     * The two lengths are stored as given with no unit conversion or range check.
     */
    private int audoLenth;
    private int videoLenth;
    /**
     * chose is an int, not a boolean, and the class never interprets its values.
     */
    private int chose;// 是否被选中
    private long id;// 文件夹下的文件id
    private long size;//文件大小
    
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getAudoLenth() {
        return audoLenth;
    }

    public void setAudoLenth(int audoLenth) {
        this.audoLenth = audoLenth;
    }

    public int getVideoLenth() {
        return videoLenth;
    }

    public void setVideoLenth(int videoLenth) {
        this.videoLenth = videoLenth;
    }

    public int getChose() {
        return chose;
    }

    public void setChose(int chose) {
        this.chose = chose;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag is unused. The order is folder, type, four path and text strings, two lengths,
     * chose, then id and size as longs; readFromParcel must match it exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(folder);
        parcel.writeInt(type);
        parcel.writeString(realPath);
        parcel.writeString(audioPath);
        parcel.writeString(description);
        parcel.writeString(thumbPath);
        parcel.writeInt(audoLenth);
        parcel.writeInt(videoLenth);
        parcel.writeInt(chose);
        parcel.writeLong(id);
        parcel.writeLong(size);
    }
    
    /**
     * Overwrites all eleven fields in place, so the parcel must be positioned at the start of a
     * record written by writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        folder = parcel.readString();
        type = parcel.readInt();
        realPath = parcel.readString();
        audioPath = parcel.readString();
        description = parcel.readString();
        thumbPath = parcel.readString();
        audoLenth = parcel.readInt();
        videoLenth = parcel.readInt();
        chose = parcel.readInt();
        id = parcel.readLong();
        size = parcel.readLong();
    }
}
