/*
 * Holds one page of answers: a count, next and previous strings, and a list of ReplyResults, each
 * carrying the answer text, its approval count and flags, a creation time and a nested UserInfo.
 * Both nested classes are non-static, so each answer or user object is tied to an enclosing
 * ZhiliaoReplyEntity, and Java serialization writes that outer page along with it. All methods are
 * plain getters and setters.
 */
package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

/**
 * 知了回答列表 (one page of answers to a question), as social/plane/discuss/?plane= returns it; read with Gson.
 */
public class ZhiliaoReplyEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	/**
	 * next and previous are null when not set, which is how an absent page reads here.
	 */
	private String next;
	private String previous;
	/**
	 * results is null, not empty, when unset.
	 */
	private List<ReplyResults> results;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getPrevious() {
		return previous;
	}

	public void setPrevious(String previous) {
		this.previous = previous;
	}

	public List<ReplyResults> getResults() {
		return results;
	}

	public void setResults(List<ReplyResults> results) {
		this.results = results;
	}

	/**
	 * 一条回答. An id of -2 marks the placeholder row of an empty list.
	 */
	public class ReplyResults implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String content;
		private int up_number;//点赞数
		/**
		 * The boolean getters here use the get prefix (getHas_approved, getSet_top) rather than
		 * is.
		 */
		private boolean has_approved;//我是否已点赞
		private boolean set_top;//置顶
		private String create_time;
		/**
		 * This is the UserInfo nested below, with id, icon and org_name; it is not
		 * LearnRecordEntity.UserInfo.
		 */
		private UserInfo user_info;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getUp_number() {
			return up_number;
		}

		public void setUp_number(int up_number) {
			this.up_number = up_number;
		}

		public boolean getHas_approved() {
			return has_approved;
		}

		public void setHas_approved(boolean has_approved) {
			this.has_approved = has_approved;
		}

		public boolean getSet_top() {
			return set_top;
		}

		public void setSet_top(boolean set_top) {
			this.set_top = set_top;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public UserInfo getUser_info() {
			return user_info;
		}

		public void setUser_info(UserInfo user_info) {
			this.user_info = user_info;
		}
	}

	/**
	 * 回答者. The id is kept as text because callers compare it with the stored ue_id.
	 */
	public class UserInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String real_name;
		private String account_name;
		/**
		 * icon and org_name are plain strings with no parsing here.
		 */
		private String icon;
		private String org_name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getReal_name() {
			return real_name;
		}

		public void setReal_name(String real_name) {
			this.real_name = real_name;
		}

		public String getAccount_name() {
			return account_name;
		}

		public void setAccount_name(String account_name) {
			this.account_name = account_name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getOrg_name() {
			return org_name;
		}

		public void setOrg_name(String org_name) {
			this.org_name = org_name;
		}
	}
}
