/*
 * Models one learner task list as a tree of nested classes: each Results plan carries a list of
 * ResultContents items, each item wraps a ContentDetail, and each ContentDetail lists MyWork
 * entries that hold a UserInfo and any ItsReviews, while ResultDepends entries hang off the plan
 * as well. The outer class has no data of its own and only scopes these types. Every nested class
 * is non-static, so each instance is tied to an enclosing LearnRecordEntity, and Java
 * serialization of any nested object writes that enclosing object too. All methods are plain
 * getters and setters with no checks, and list getters hand back the stored list itself.
 */
package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

/**
 * 学习任务记录实体: one row of the learner task lists (notification/learner/usertask/ongoing-plan/),
 * read with Gson and passed on as a Serializable extra ("results"). The cache (CacheDBManager)
 * fills it field by field.
 */
public class LearnRecordEntity implements Serializable {

	/**
	 * Pinned to 1 so the serialized form stays readable after compatible field changes; without it
	 * the JVM would derive an id from the class shape, and any edit would reject bytes written
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * One task plan. Non-static inner class, built as entity.new Results() by the cache.
	 */
	public class Results implements Serializable {

		/**
		 * Each nested class pins its own id for the same reason; reading back a serialized Results
		 * needs both its own id and the enclosing class's id to match.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * id and task are separate ints; both are 0 when never set, so a 0 cannot be told apart
		 * from a missing value.
		 */
		private int id;
		private int task;
		private String title;
		/**
		 * type is free text, and plan_type below is a separate int; setting one does not touch the
		 * other.
		 */
		private String type;
		private int urgency;
		private int status;
		/**
		 * ratio is an int here, while SuggestCourseEntity keeps its ratio as a float.
		 */
		private int ratio;
		private String category;
		/**
		 * plan_settop is an int flag, not a boolean; nothing here limits which values it holds.
		 */
		private int plan_settop;
		private int plan_type;
		/**
		 * The four times are raw strings that are never parsed here, so ordering them compares
		 * text, not instants.
		 */
		private String last_update_time;
		private String create_time;
		private String expired_time;
		private String release_time;
		/** The plan's items; a mobile task has one item. */
		private List<ResultContents> content;
		/** Items that must be finished before this plan opens (order control). */
		private List<ResultDepends> depends;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getTask() {
			return task;
		}
		public void setTask(int task) {
			this.task = task;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getUrgency() {
			return urgency;
		}
		public void setUrgency(int urgency) {
			this.urgency = urgency;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public int getRatio() {
			return ratio;
		}
		public void setRatio(int ratio) {
			this.ratio = ratio;
		}
		public String getCategory() {
			return category;
		}
		public void setCategory(String category) {
			this.category = category;
		}
		public int getPlan_settop() {
			return plan_settop;
		}
		public void setPlan_settop(int plan_settop) {
			this.plan_settop = plan_settop;
		}
		public int getPlan_type() {
			return plan_type;
		}
		public void setPlan_type(int plan_type) {
			this.plan_type = plan_type;
		}
		public String getLast_update_time() {
			return last_update_time;
		}
		public void setLast_update_time(String last_update_time) {
			this.last_update_time = last_update_time;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public String getExpired_time() {
			return expired_time;
		}
		public void setExpired_time(String expired_time) {
			this.expired_time = expired_time;
		}
		public String getRelease_time() {
			return release_time;
		}
		public void setRelease_time(String release_time) {
			this.release_time = release_time;
		}
		/**
		 * Returns the stored list itself, or null when unset, so adding to it changes this plan;
		 * each ResultContents wraps a ContentDetail, e.g.
		 * getContent().get(0).getContent().getMy_work() reaches the first item's works.
		 */
		public List<ResultContents> getContent() {
			return content;
		}
		public void setContent(List<ResultContents> content) {
			this.content = content;
		}
		public List<ResultDepends> getDepends() {
			return depends;
		}
		public void setDepends(List<ResultDepends> depends) {
			this.depends = depends;
		}
	}

	/** One item of a plan: the user-task id and the item's own content. */
	public class ResultContents implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		/**
		 * Same name as Results.content but a single ContentDetail rather than a list, so the path
		 * reads content, then content again.
		 */
		private ContentDetail content;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public ContentDetail getContent() {
			return content;
		}
		public void setContent(ContentDetail content) {
			this.content = content;
		}
	}

	/** The item's content (for a mobile task: its id, creator, description and the works handed in). */
	public class ContentDetail implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String creator;
		private String description;
		/**
		 * Null when unset rather than empty, so callers must check before iterating.
		 */
		private List<MyWork> my_work;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getCreator() {
			return creator;
		}
		public void setCreator(String creator) {
			this.creator = creator;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public List<MyWork> getMy_work() {
			return my_work;
		}
		public void setMy_work(List<MyWork> my_work) {
			this.my_work = my_work;
		}
	}

	/** A work handed in for a mobile task. */
	public class MyWork implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * This is the UserInfo nested in this file, with only two names; ZhiliaoReplyEntity has
		 * its own, different UserInfo.
		 */
		private UserInfo user_info;
		private String big_cover;
		private String conf_url;
		private List<ItsReviews> its_reviews;

		public UserInfo getUser_info() {
			return user_info;
		}
		public void setUser_info(UserInfo user_info) {
			this.user_info = user_info;
		}
		public String getBig_cover() {
			return big_cover;
		}
		public void setBig_cover(String big_cover) {
			this.big_cover = big_cover;
		}
		public String getConf_url() {
			return conf_url;
		}
		public void setConf_url(String conf_url) {
			this.conf_url = conf_url;
		}
		public List<ItsReviews> getIts_reviews() {
			return its_reviews;
		}
		public void setIts_reviews(List<ItsReviews> its_reviews) {
			this.its_reviews = its_reviews;
		}
	}

	/**
	 * Two name strings attached to a MyWork; both stay null when not filled.
	 */
	public class UserInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String real_name;
		private String account_name;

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
	}

	/** A reviewer's mark of a work: score (stars), comments, is_standout 1 = recommended. */
	public class ItsReviews implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * score and is_standout are plain ints with no range check here.
		 */
		private int score;
		private String comments;
		private int is_standout;

		public int getScore() {
			return score;
		}
		public void setScore(int score) {
			this.score = score;
		}
		public String getComments() {
			return comments;
		}
		public void setComments(String comments) {
			this.comments = comments;
		}
		public int getIs_standout() {
			return is_standout;
		}
		public void setIs_standout(int is_standout) {
			this.is_standout = is_standout;
		}
	}

	/** An earlier item the plan depends on. */
	public class ResultDepends implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Kept as a String, unlike the int ids elsewhere in this tree, so comparing it with them
		 * needs a conversion first.
		 */
		private String root_usertask_id;
		private String type;
		private String name;
		private int status;

		public String getRoot_usertask_id() {
			return root_usertask_id;
		}
		public void setRoot_usertask_id(String root_usertask_id) {
			this.root_usertask_id = root_usertask_id;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
	}
}
