/*
 * Holds one notice's detail: its content in up to four forms, a question type with its feedback
 * question and choices, share and status ints, and the reader's praise state in a nested object.
 * PraiseStatus and FeedBack are static nested classes, so they can be built without an enclosing
 * NoticeEntityNew, unlike the inner classes of LearnRecordEntity. All methods are plain getters
 * and setters.
 */
package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

/**
 * 公告详情实体: the reply of survey/notice/<id>/, read with Gson by the notice screens.
 * question_type: 0 plain notice, 1 choice feedback, 2 text feedback, 3 notice read to the end.
 */
public class NoticeEntityNew implements Serializable {

	/**
	 * Pinned so serialized notices stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * The four content fields are independent strings; any of them may be null when unset.
	 */
	private String content_pic;
	private String content_txt;
	private String content_pdf;
	private String content_vid;
	private int question_type;
	private int status;
	/**
	 * share_able is an int here, not a boolean like NewsEntity.shareAble, so callers compare it
	 * with a number.
	 */
	private int share_able;
	/**
	 * Null when never set, so check it before calling isPraise or getPraise_number on it.
	 */
	private PraiseStatus praise;
	private String feedback_question;
	/**
	 * Null when unset rather than an empty list.
	 */
	private List<FeedBack> feedback_candidates;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent_pic() {
		return content_pic;
	}
	public void setContent_pic(String content_pic) {
		this.content_pic = content_pic;
	}
	public String getContent_txt() {
		return content_txt;
	}
	public void setContent_txt(String content_txt) {
		this.content_txt = content_txt;
	}
	public String getContent_pdf() {
		return content_pdf;
	}
	public void setContent_pdf(String content_pdf) {
		this.content_pdf = content_pdf;
	}
	public String getContent_vid() {
		return content_vid;
	}
	public void setContent_vid(String content_vid) {
		this.content_vid = content_vid;
	}
	public int getQuestion_type() {
		return question_type;
	}
	public void setQuestion_type(int question_type) {
		this.question_type = question_type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getShare_able() {
		return share_able;
	}
	public void setShare_able(int share_able) {
		this.share_able = share_able;
	}
	public PraiseStatus getPraise() {
		return praise;
	}
	public void setPraise(PraiseStatus praise) {
		this.praise = praise;
	}
	public String getFeedback_question() {
		return feedback_question;
	}
	public void setFeedback_question(String feedback_question) {
		this.feedback_question = feedback_question;
	}
	public List<FeedBack> getFeedback_candidates() {
		return feedback_candidates;
	}
	public void setFeedback_candidates(List<FeedBack> feedback_candidates) {
		this.feedback_candidates = feedback_candidates;
	}

	/** The user's praise of the notice: its praise record id, whether praised, and the total. */
	public static class PraiseStatus implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		/**
		 * The boolean and the total are stored separately; setting praise does not update
		 * praise_number, so both must be changed together.
		 */
		private boolean praise;
		private int praise_number;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public boolean isPraise() {
			return praise;
		}
		public void setPraise(boolean praise) {
			this.praise = praise;
		}
		public int getPraise_number() {
			return praise_number;
		}
		public void setPraise_number(int praise_number) {
			this.praise_number = praise_number;
		}
	}

	/** One choice of a choice feedback: its order (sent back as "choice") and text. */
	public static class FeedBack implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * order starts at 0 when unset, so a missing order reads the same as order 0.
		 */
		private int order;
		private String content;

		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}
}
