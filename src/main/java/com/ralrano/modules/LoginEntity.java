/*
 * Holds a signed-in user's profile and session token, and moves it between Android components as a
 * Parcelable. Sixteen fields are written by writeToParcel and read back by readFromParcel in one
 * fixed order. The private constructor used by CREATOR just calls readFromParcel, so those two
 * methods alone define the parcel layout. String getters turn null into an empty string so callers
 * can skip null checks, while int getters return 0 when a value was never set. toString prints
 * every raw field, nulls included, one per line.
 */
package com.ralrano.modules;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginEntity implements Parcelable {

    /**
     * Framework entry point for unparcelling; createFromParcel passes the parcel to the private
     * constructor, which fills fields in readFromParcel's order.
     */
    public static final Parcelable.Creator<LoginEntity> CREATOR =
                                            new Creator<LoginEntity>() {

        @Override
        public LoginEntity[] newArray(int size) {
            return new LoginEntity[size];
        }

        @Override
        public LoginEntity createFromParcel(Parcel source) {
            return new LoginEntity(source);
        }

    };
    
    /**
     * These fields can stay null after unparcelling; the string getters hide that by returning "".
     */
    private String province;
    private int ue_id;
    private String phone;
    private int u_id;
    private String account_name;
    private String icon;
    private String city;
    private String nick_name;

    /**
     * Returns "" instead of null. For example, a parcel that carried a null province gives "" here
     * but "province=null" in toString.
     */
    public String getProvince() {
        return province == null ? "" : province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getUe_id() {
        return ue_id;
    }

    public void setUe_id(int ue_id) {
        this.ue_id = ue_id;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getU_id() {
        return u_id;
    }

    public void setU_id(int u_id) {
        this.u_id = u_id;
    }

    public String getAccount_name() {
        return account_name == null ? "" : account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNick_name() {
        return nick_name == null ? "" : nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getApproved_status() {
        return approved_status;
    }

    public void setApproved_status(int approved_status) {
        this.approved_status = approved_status;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getReal_name() {
        return real_name == null ? "" : real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCompany_name() {
        return company_name == null ? "" : company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * These fields are declared after their accessors but belong to the same parcel layout,
     * between nick_name and email.
     */
    private int approved_status;
    private int company_id;
    private String real_name;
    private String token;
    private String role;
    private String company_name;
    private int gender;
    private String email;
    
    public LoginEntity() {
        super();
    }
    
    /**
     * Delegates to readFromParcel so construction and in-place refresh share one read order.
     */
    private LoginEntity(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints raw field values rather than the getters' "" defaults, so a missing string shows as
     * "null". Every entry, the last one included, ends with a comma and a newline.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("province=").append(province).append(",\n");
        sb.append("ue_id=").append(ue_id).append(",\n");
        sb.append("phone=").append(phone).append(",\n");
        sb.append("u_id=").append(u_id).append(",\n");
        sb.append("account_name=").append(account_name).append(",\n");
        sb.append("icon=").append(icon).append(",\n");
        sb.append("city=").append(city).append(",\n");
        sb.append("nick_name=").append(nick_name).append(",\n");
        sb.append("approved_status=").append(approved_status).append(",\n");
        sb.append("company_id=").append(company_id).append(",\n");
        sb.append("real_name=").append(real_name).append(",\n");
        sb.append("token=").append(token).append(",\n");
        sb.append("role=").append(role).append(",\n");
        sb.append("company_name=").append(company_name).append(",\n");
        sb.append("gender=").append(gender).append(",\n");
        sb.append("email=").append(email).append(",\n");
        return sb.toString();
    }

    /**
     * Must read exactly the types and order writeToParcel wrote: string, int, string, int, four
     * strings, two ints, four strings, int, string. Swapping two strings silently mixes up those
     * fields, and mixing an int with a string shifts every later read.
     */
    public void readFromParcel(Parcel parcel) {
        province = parcel.readString();
        ue_id = parcel.readInt();
        phone = parcel.readString();
        u_id = parcel.readInt();
        account_name = parcel.readString();
        icon = parcel.readString();
        city = parcel.readString();
        nick_name = parcel.readString();
        approved_status = parcel.readInt();
        company_id = parcel.readInt();
        real_name = parcel.readString();
        token = parcel.readString();
        role = parcel.readString();
        company_name = parcel.readString();
        gender = parcel.readInt();
        email = parcel.readString();
    }
    
    /**
     * The flag is unused; this writes the same sixteen values in the order readFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(province);
        parcel.writeInt(ue_id);
        parcel.writeString(phone);
        parcel.writeInt(u_id);
        parcel.writeString(account_name);
        parcel.writeString(icon);
        parcel.writeString(city);
        parcel.writeString(nick_name);
        parcel.writeInt(approved_status);
        parcel.writeInt(company_id);
        parcel.writeString(real_name);
        parcel.writeString(token);
        parcel.writeString(role);
        parcel.writeString(company_name);
        parcel.writeInt(gender);
        parcel.writeString(email);
    }

}
