/*
 * Serializable data holder for one question: identity, image, correct option, type, title, score,
 * a display index, its options, and several answer fields named for different answer kinds, plus
 * two image lists. Most members are plain accessors over fields. The sort fields are the
 * exception: setSortList and setSortListText append to joined strings across calls instead of
 * replacing them. clearSortList, or an empty text passed to setSortListText, resets them. The
 * nested imageUrl and QuestionImage are inner, not static, classes, so each one holds its
 * enclosing QuestionEntity and is serialized together with it.
 */
package com.ralrano.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionEntity implements Serializable
{

	/**
	 * Keep this value unchanged so that previously serialized instances still deserialize after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = -4465687677795271388L;

	/**
	 * These fields are public and also have accessors, and both write the same storage; the
	 * accessor names follow this exact spelling, so renaming the field changes the public API.
	 */
	public String _QuesitonID;

	public String _QuesitonImg;

	public String _RightOption;

	public String _RightOptionName;

	public int _Type;

	public String _Title;

	public int _EditLenth;

	public int _Score;

	public int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String get_QuesitonID() {
		return _QuesitonID;
	}

	public void set_QuesitonID(String _QuesitonID) {
		this._QuesitonID = _QuesitonID;
	}

	public String get_QuesitonImg() {
		return _QuesitonImg;
	}

	public void set_QuesitonImg(String _QuesitonImg) {
		this._QuesitonImg = _QuesitonImg;
	}

	public String get_RightOption() {
		return _RightOption;
	}

	public void set_RightOption(String _RightOption) {
		this._RightOption = _RightOption;
	}

	public String get_RightOptionName() {
		return _RightOptionName;
	}

	public void set_RightOptionName(String _RightOptionName) {
		this._RightOptionName = _RightOptionName;
	}

	public int get_Type() {
		return _Type;
	}

	public void set_Type(int _Type) {
		this._Type = _Type;
	}

	public String get_Title() {
		return _Title;
	}

	public void set_Title(String _Title) {
		this._Title = _Title;
	}

	public int get_EditLenth() {
		return _EditLenth;
	}

	public void set_EditLenth(int _EditLenth) {
		this._EditLenth = _EditLenth;
	}

	public int get_Score() {
		return _Score;
	}

	public void set_Score(int _Score) {
		this._Score = _Score;
	}

	/**
	 * Being an inner class, it can only be created from an existing QuestionEntity (outer.new
	 * imageUrl(...)), and serializing it also writes out that outer object.
	 */
	public class imageUrl implements Serializable
	{
		private static final long serialVersionUID = -728675379497975212L;
		String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public imageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		/**
		 * The no-argument constructor leaves imageUrl null.
		 */
		public imageUrl() {
		}
	}

	/**
	 * Starts as an empty list, so getOptions returns non-null unless setOptions is given null.
	 */
	public ArrayList<OptionEntity> options = new ArrayList<OptionEntity>();
	/**
	 * These answer fields start as null, not empty, so readers must handle null until they are
	 * set.
	 */
	private String subAnswer = null;
	private String openAnswer = null;
	private String sortAnswer = null;
    private String recordUrl = null;
    private String videoUrl = null;
	private int recordTime;
	/**
	 * Both sort strings start as "" rather than null, because the setters test against "" to
	 * decide whether to add a separator.
	 */
	private String sortList = ""; // 排序题的选项
	private String sortListText = "";
	/**
	 * Both image lists stay null until a setter supplies them.
	 */
	private List<imageUrl> imageUrls;
	private boolean ifHasDo;// 判断是否答过
	private List<QuestionImage> questionImages;

	public void setQuestionImages(List<QuestionImage> questionImages) {
		this.questionImages = questionImages;
	}

	public List<QuestionImage> getQuestionImages() {
		return questionImages;
	}

	/**
	 * Also an inner class, with the same tie to its outer instance as imageUrl.
	 */
	public class QuestionImage implements Serializable
	{

		private static final long serialVersionUID = -2041524390353307993L;
		private String imageID;
		private String imageTilte;
		private int imageCategory;
		private int type;
		private String imageUrl;

		public String getImageID() {
			return imageID;
		}

		public void setImageID(String imageID) {
			this.imageID = imageID;
		}

		public String getImageTilte() {
			return imageTilte;
		}

		public void setImageTilte(String imageTilte) {
			this.imageTilte = imageTilte;
		}

		public int getImageCategory() {
			return imageCategory;
		}

		public void setImageCategory(int imageCategory) {
			this.imageCategory = imageCategory;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

	}

	public ArrayList<OptionEntity> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<OptionEntity> options) {
		this.options = options;
	}

	public String getOpenAnswer() {
		return openAnswer;
	}

	public void setOpenAnswer(String openAnswer) {
		this.openAnswer = openAnswer;
	}

	public String getSubAnswer() {
		return subAnswer;
	}

	public void setSubAnswer(String subAnswer) {
		this.subAnswer = subAnswer;
	}


    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

	public List<imageUrl> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<imageUrl> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public boolean isIfHasDo() {
		return ifHasDo;
	}

	public void setIfHasDo(boolean ifHasDo) {
		this.ifHasDo = ifHasDo;
	}

	// 设置排序 选项的ID
	public void setSortList(String sortList) {
		// An empty ID is ignored; otherwise it is appended with "-", so "3" then "5" gives "3-5".
		// Duplicates are not checked, so the same ID can appear twice.
		if (!"".equals(sortList)) {
			if (!"".equals(this.sortList)) {
				this.sortList += "-" + sortList;
			} else {
				this.sortList = sortList;
			}
		}

	}

	// 获取排序 选项的ID
	public String getSortList() {
		return this.sortList;
	}

	// 清楚标记的排序选项ID值
	public void clearSortList() {
		// The only way to shorten the ID list, since setSortList only ever appends.
		this.sortList = "";
	}

	public String getSortListText()
	{
		return sortListText;
	}

	public void setSortListText(String sortText)
	{
		// Unlike setSortList, an empty string here clears the text; non-empty text is appended
		// with ",", so "A" then "B" gives "A,B".
		if("".equals(sortText))
		{
			this.sortListText = sortText;
		}else{
			if (!"".equals(this.sortListText)) {
				this.sortListText += "," + sortText;
			} else {
				this.sortListText = sortText;
			}
		}

	}

	public String getSortAnswer() {
		return sortAnswer;
	}

	public void setSortAnswer(String sortAnswer) {
		this.sortAnswer = sortAnswer;
	}

	public int getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}
}
