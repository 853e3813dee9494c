package com.ralrano.modules;

import android.net.Uri;

import java.util.List;

/**
 * One phone-book contact for the SMS invite list: contact id, name, its phone numbers, the photo
 * URI (null when the contact has no photo), the name's pinyin (for sorting) and its first letter
 * (for the headings and the alphabet bar).
 */
public class SIMContact {

    private long id;
    private String name;
    private List<String> phones;
    private Uri photoUri;
    private String pinyin;
    private String firstSpell;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }
}
