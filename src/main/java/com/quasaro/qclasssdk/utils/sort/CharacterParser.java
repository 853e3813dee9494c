/*
 * A process-wide singleton that turns text into lowercase ASCII with no spaces. It converts Han
 * characters through the ICU Han-Latin transliterator and then Latin-ASCII; for example, 张三
 * becomes zhangsan.
 */
package com.quasaro.qclasssdk.utils.sort;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音（小写、不带声调），用于成员排序与筛选
 */
public class CharacterParser {
    private static CharacterParser sInstance;
    private Transliterator mTransliterator;

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    private CharacterParser() {
        try {
            mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Exception e) {
            // If the transliterator cannot be created, getSelling only strips spaces from the
            // input and lowercases it.
            mTransliterator = null;
        }
    }

    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        String s = mTransliterator == null ? chs : mTransliterator.transliterate(chs);
        return s.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
