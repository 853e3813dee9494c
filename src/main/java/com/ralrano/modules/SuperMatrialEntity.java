/*
 * Wraps one piece of material as a type code, an id and the material's own JSON text, and passes
 * it between components as a Parcelable. The parcel order is type, then id, then JSON, in
 * writeToParcel, readFromParcel and the private constructor alike. The JSON is carried as an
 * opaque string and never parsed here.
 */
package com.ralrano.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperMatrialEntity implements Parcelable {

    public static final Parcelable.Creator<SuperMatrialEntity> CREATOR =
            new Creator<SuperMatrialEntity>() {
        @Override
        public SuperMatrialEntity[] newArray(int size) {
            return new SuperMatrialEntity[size];
        }
        @Override
        public SuperMatrialEntity createFromParcel(Parcel parcel) {
            return new SuperMatrialEntity(parcel);
        }
    };
    
    public SuperMatrialEntity() {
        super();
    }
    
    /**
     * Same three reads as readFromParcel, kept in step by hand; changing one without the other
     * breaks unparcelling.
     */
    private SuperMatrialEntity(Parcel parcel) {
        matrialType = parcel.readInt();
        matrialId = parcel.readString();
        matrialJson = parcel.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int index) {
        parcel.writeInt(matrialType);
        parcel.writeString(matrialId);
        parcel.writeString(matrialJson);
    }

    public void readFromParcel(Parcel parcel) {
        matrialType = parcel.readInt();
        matrialId = parcel.readString();
        matrialJson = parcel.readString();
    }
    
    /**
     * The type is not validated, so values outside the listed codes pass through the parcel
     * unchanged.
     */
    private int matrialType;// 1:文字，2:图片，3:音频，4:视频
    private String matrialId;// 资料id，每种资料的唯一编号
    private String matrialJson;// 资料json

    public int getMatrialType() {
        return matrialType;
    }

    public void setMatrialType(int matrialType) {
        this.matrialType = matrialType;
    }

    public String getMatrialId() {
        return matrialId;
    }

    public void setMatrialId(String matrialId) {
        this.matrialId = matrialId;
    }

    public String getMatrialJson() {
        return matrialJson;
    }

    public void setMatrialJson(String matrialJson) {
        this.matrialJson = matrialJson;
    }

}
