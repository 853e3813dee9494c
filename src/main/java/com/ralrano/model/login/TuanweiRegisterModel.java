/*
 * Holds the body of the registration request and is turned into JSON by Gson. Its top-level fields
 * carry the account, password, a password flag and a registration type. The attributes list holds
 * id-keyed entries. Each entry is made through one factory that sets exactly one value kind (text,
 * time or selected ids), so the other kinds stay null and Gson omits them by default.
 */
package com.ralrano.model.login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 团委注册请求的body
 */

public class TuanweiRegisterModel {
    @SerializedName("use_origin_password")
    private Boolean mUseOriginPassword;
    @SerializedName("account")
    private String mAccount;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("reg_type")
    private Integer mRegType;
    /**
     * Stays null until the first addAttribute call. A model with no attributes therefore
     * serialises without this key.
     */
    @SerializedName("attributes")
    private List<AttributesBean> mAttributes;

    public Boolean isUseOriginPassword() {
        return mUseOriginPassword;
    }

    public void setUseOriginPassword(Boolean useOriginPassword) {
        mUseOriginPassword = useOriginPassword;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public Integer getRegType() {
        return mRegType;
    }

    public void setRegType(Integer regType) {
        mRegType = regType;
    }

    public List<AttributesBean> getAttributes() {
        return mAttributes;
    }

    public void setAttributes(List<AttributesBean> attributes) {
        mAttributes = attributes;
    }

    /**
     * Creates the list lazily, then appends, so attributes keep the order in which they were
     * added.
     */
    public void addAttribute(AttributesBean attribute) {
        if (mAttributes == null) {
            mAttributes = new ArrayList<>();
        }

        mAttributes.add(attribute);
    }

    public static class AttributesBean {
        @SerializedName("id")
        private Integer mId;
        @SerializedName("text")
        private String mText;
        @SerializedName("time")
        private String mTime;
        @SerializedName("selected")
        private List<Integer> mSelected;

        /**
         * Only id and text are set, so the serialised entry holds just those two keys.
         */
        public static AttributesBean createWithText(Integer id, String text) {
            AttributesBean attributesBean = new AttributesBean();
            attributesBean.setId(id);
            attributesBean.setText(text);

            return attributesBean;
        }

        /**
         * Only id and time are set. The time string is passed through unparsed.
         */
        public static AttributesBean createWithTime(Integer id, String time) {
            AttributesBean attributesBean = new AttributesBean();
            attributesBean.setId(id);
            attributesBean.setTime(time);

            return attributesBean;
        }

        /**
         * Copies the varargs into a new ArrayList, so the stored list is resizable rather than the
         * fixed-size view that Arrays.asList returns. createWithSelected(1625, 6407) gives id 1625
         * with selected [6407].
         */
        public static AttributesBean createWithSelected(Integer id, Integer... selected) {
            AttributesBean attributesBean = new AttributesBean();
            attributesBean.setId(id);

            List<Integer> tmp = new ArrayList<>();
            tmp.addAll(Arrays.asList(selected));
            attributesBean.setSelected(tmp);

            return attributesBean;
        }

        public Integer getId() {
            return mId;
        }

        public void setId(Integer id) {
            mId = id;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            mTime = time;
        }

        public List<Integer> getSelected() {
            return mSelected;
        }

        public void setSelected(List<Integer> selected) {
            mSelected = selected;
        }
    }
}
