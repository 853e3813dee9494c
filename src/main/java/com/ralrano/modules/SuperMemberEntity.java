/*
 * Wraps one member record as an int type, a string id and a JSON string, using the same Parcelable
 * scheme as SuperMatrialEntity. Both writing and reading use the order type, id, JSON. The JSON is
 * stored and parcelled as plain text without parsing, and memberType has no checked range.
 */
package com.ralrano.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperMemberEntity implements Parcelable {

    public static final Parcelable.Creator<SuperMemberEntity> CREATOR =
            new Creator<SuperMemberEntity>() {
        @Override
        public SuperMemberEntity[] newArray(int size) {
            return new SuperMemberEntity[size];
        }
        @Override
        public SuperMemberEntity createFromParcel(Parcel parcel) {
            return new SuperMemberEntity(parcel);
        }
    };
    
    public SuperMemberEntity() {
        super();
    }
    
    /**
     * Repeats readFromParcel's three reads; both must follow writeToParcel's order exactly.
     */
    private SuperMemberEntity(Parcel parcel) {
        memberType = parcel.readInt();
        memberId = parcel.readString();
        memberJson = parcel.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int index) {
        parcel.writeInt(memberType);
        parcel.writeString(memberId);
        parcel.writeString(memberJson);
    }

    /**
     * Refreshes an existing instance in place from the next three values in the parcel.
     */
    public void readFromParcel(Parcel parcel) {
        memberType = parcel.readInt();
        memberId = parcel.readString();
        memberJson = parcel.readString();
    }

    private int memberType;
    private String memberId;
    private String memberJson;
    
    public int getMemberType() {
        return memberType;
    }
    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }
    public String getMemberId() {
        return memberId;
    }
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
    public String getMemberJson() {
        return memberJson;
    }
    public void setMemberJson(String memberJson) {
        this.memberJson = memberJson;
    }
    
}
