package com.ralrano.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One option of a choice, judge or sort question (see QuestionEntity). The order is 0-based; the
 * letter shown is (char) (order + 'A').
 */
public class OptionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String optionID;
    private int _OptionOrder;
    private String _OptionValue;
    private boolean checked;
    /** set when a stored survey answer picked this option */
    private boolean _correctOrder;
    private List<ImageUrl> imageUrls = new ArrayList<ImageUrl>();

    public String getOptionID() {
        return optionID;
    }

    public void setOptionID(String optionID) {
        this.optionID = optionID;
    }

    public int get_OptionOrder() {
        return _OptionOrder;
    }

    public void set_OptionOrder(int optionOrder) {
        this._OptionOrder = optionOrder;
    }

    public String get_OptionValue() {
        return _OptionValue;
    }

    public void set_OptionValue(String optionValue) {
        this._OptionValue = optionValue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void set_correctOrder(boolean correctOrder) {
        this._correctOrder = correctOrder;
    }

    public List<ImageUrl> getImageUrls() {
        return imageUrls;
    }

    /** A picture (or other media, by category) attached to an option. */
    public static class ImageUrl implements Serializable {

        private static final long serialVersionUID = 1L;

        private String imageID;
        private int imageCategory;
        private String imageUrl;

        public ImageUrl(String imageID, int imageCategory, String imageUrl) {
            this.imageID = imageID;
            this.imageCategory = imageCategory;
            this.imageUrl = imageUrl;
        }

        public String getImageID() {
            return imageID;
        }

        public int getImageCategory() {
            return imageCategory;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
