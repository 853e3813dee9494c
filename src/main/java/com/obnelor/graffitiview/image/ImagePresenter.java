/*
 * Contract for loading a courseware page image from a URL, tagged with its page number.
 */
package com.obnelor.graffitiview.image;

/**
 * 课件页图片的载入
 */
public interface ImagePresenter {
    void loadImage(String url, int page);
}
