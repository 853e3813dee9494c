/*
 * Holds one page of questions: count, next and previous for paging, and a list of AirPlaneResults,
 * each with its images and an OwnerInfo. No annotation renames the fields, so a name-matching
 * parser fills them only under these exact spellings, such as create_time; renaming a field leaves
 * it unfilled. The nested classes are inner, not static, so each instance holds a reference to its
 * outer AirPlaneGetEntity and is serialized along with it.
 */
package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

/**
 * 知了问题 (Q&A question, "airplane") list as social/plane/ returns it: one page of questions with their images
 * and owner.
 */
public class AirPlaneGetEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private String next;
	private String previous;
	/**
	 * Null until set, so check before iterating.
	 */
	private List<AirPlaneResults> results;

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

	public List<AirPlaneResults> getResults() {
		return results;
	}

	public void setResults(List<AirPlaneResults> results) {
		this.results = results;
	}


	public class AirPlaneResults implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String title;
		private String content;
		private String create_time;
		/**
		 * A string, not a boolean, so compare its text rather than testing it as a flag.
		 */
		private String is_anonymous;
		/**
		 * Each image comes with an order string; nothing here sorts the images by it.
		 */
		private List<AirPlaneImages> images;
		/**
		 * Null when the question carries no owner, so check before reading the name or icon.
		 */
		private OwnerInfo owner_info;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getIs_anonymous() {
			return is_anonymous;
		}

		public void setIs_anonymous(String is_anonymous) {
			this.is_anonymous = is_anonymous;
		}

		public List<AirPlaneImages> getImages() {
			return images;
		}

		public void setImages(List<AirPlaneImages> images) {
			this.images = images;
		}

		public OwnerInfo getOwner_info() {
			return owner_info;
		}

		public void setOwner_info(OwnerInfo owner_info) {
			this.owner_info = owner_info;
		}

	}

	public class AirPlaneImages implements Serializable {

		private static final long serialVersionUID = 1L;

		private String image;
		private String order;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getOrder() {
			return order;
		}

		public void setOrder(String order) {
			this.order = order;
		}

	}

	public class OwnerInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String account_name;
		private String real_name;
		private String email;
		private String phone;
		private String icon;
		/**
		 * role and approved_status are ints that stay 0 when missing from the data.
		 */
		private int role;
		private int approved_status;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getAccount_name() {
			return account_name;
		}

		public void setAccount_name(String account_name) {
			this.account_name = account_name;
		}

		public String getReal_name() {
			return real_name;
		}

		public void setReal_name(String real_name) {
			this.real_name = real_name;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getRole() {
			return role;
		}

		public void setRole(int role) {
			this.role = role;
		}

		public int getApproved_status() {
			return approved_status;
		}

		public void setApproved_status(int approved_status) {
			this.approved_status = approved_status;
		}

	}
}
