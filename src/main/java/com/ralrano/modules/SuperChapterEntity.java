/*
 * Parcelable holder for one chapter: a material id, a type, a URL, a title and a submit flag. The
 * private constructor and readFromParcel each read the five values in the order writeToParcel
 * writes them. The two readers are separate copies, so any field change must be made in both as
 * well as in the writer.
 */
package com.ralrano.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperChapterEntity implements Parcelable {

    /**
     * Rebuilds instances from a parcel through the private constructor.
     */
    public static final Parcelable.Creator<SuperChapterEntity> CREATOR =
            new Creator<SuperChapterEntity>() {
        @Override
        public SuperChapterEntity[] newArray(int size) {
            return new SuperChapterEntity[size];
        }
        @Override
        public SuperChapterEntity createFromParcel(Parcel parcel) {
            return new SuperChapterEntity(parcel);
        }
    };
    
    public SuperChapterEntity() {
        super();
    }
    
    /**
     * Repeats readFromParcel's reads line for line instead of calling it, so the two must be kept
     * in step by hand.
     */
    private SuperChapterEntity(Parcel parcel) {
        matrialId = parcel.readString();
        chapterType = parcel.readInt();
        chapterUrl = parcel.readString();
        chapterTitle = parcel.readString();
        shouldSubmit = parcel.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The index parameter fills the usual flags slot and is ignored.
     */
    @Override
    public void writeToParcel(Parcel parcel, int index) {
        parcel.writeString(matrialId);
        parcel.writeInt(chapterType);
        parcel.writeString(chapterUrl);
        parcel.writeString(chapterTitle);
        parcel.writeInt(shouldSubmit);
    }
    
    public void readFromParcel(Parcel parcel) {
        matrialId = parcel.readString();
        chapterType = parcel.readInt();
        chapterUrl = parcel.readString();
        chapterTitle = parcel.readString();
        shouldSubmit = parcel.readInt();
    }
    
    /**
     * matrialId is a string, the same type as the id in SuperMatrialEntity. chapterType and
     * shouldSubmit are ints the class never checks.
     */
    private String matrialId;
    private int chapterType;
    private String chapterUrl;
    private String chapterTitle;
    private int shouldSubmit;
    
    public int getChapterType() {
        return chapterType;
    }
    public void setChapterType(int chapterType) {
        this.chapterType = chapterType;
    }
    public String getChapterUrl() {
        return chapterUrl;
    }
    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }
    public String getChapterTitle() {
        return chapterTitle;
    }
    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }
    
    public String getMatrialId() {
        return matrialId;
    }
    public void setMatrialId(String matrialId) {
        this.matrialId = matrialId;
    }
    public int getShouldSubmit() {
        return shouldSubmit;
    }
    public void setShouldSubmit(int shouldSubmit) {
        this.shouldSubmit = shouldSubmit;
    }
    
}
