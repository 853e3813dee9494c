/*
 * Models one page of a favorites list as a Serializable object: a total count, previous and next
 * values, and a list of entries. Each CollectResults entry holds an id, a name, a cover, two
 * counters, a selection flag and a nested SectionInfo with progress numbers. Entry getters use
 * camelCase while the fields keep underscore names; for example, getBigCover reads big_cover.
 */
package com.ralrano.modules;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏列表实体
 */
public class SBCollectEntity implements Serializable {
	
	
	private static final long serialVersionUID = 7035517613045209242L;

	/**
	 * The count is stored as given and is not checked against the size of results.
	 */
	private int count;
	
	/**
	 * previous and next are kept as raw strings and never parsed here. results is null until set,
	 * and getResults returns it with no null guard.
	 */
	private String previous;
	private String next;
	private List<CollectResults> results;
	
	/**
	 * 一共多少条 
	 * @return
	 */
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getPrevious() {
		return previous;
	}
	public void setPrevious(String previous) {
		this.previous = previous;
	}
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}
	public List<CollectResults> getResults() {
		return results;
	}
	public void setResults(List<CollectResults> results) {
		this.results = results;
	};
	
	
	/**
	 * One favorited item. is_check starts false as a Java boolean default and changes only through
	 * setIsCheck.
	 */
	public class CollectResults implements Serializable{
		
		
		
		private static final long serialVersionUID = 5148682345307769014L;
		private int id;
		private String name;
		private String big_cover;
		/**
		 * Can be null when the source data had no section info; getSectionInfo returns it
		 * unguarded.
		 */
		private SectionInfo section_info;
		private boolean is_check;
		private int collect_num;//收藏数
		private int view_count;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		/**
		 * section.name
		 * @return
		 */
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * section.big_cover
		 * @return
		 */
		public String getBigCover() {
			return big_cover;
		}
		public void setBigCover(String big_cover) {
			this.big_cover = big_cover;
		}
		/**
		 * 是否被选中(默认为false)
		 * @return
		 */
		public boolean getIsCheck() {
			return is_check;
		}
		public void setIsCheck(boolean is_check) {
			this.is_check = is_check;
		}
		
		/**
		 * 该专辑的section_info(section).
		 * 展示数时展示为0%
		 * @return
		 */
		public SectionInfo getSectionInfo() {
			return section_info;
		}
		public void setSectionInfo(SectionInfo section_info) {
			this.section_info = section_info;
		}
		/**
		 * section.collect_num
		 * @return
		 */
		public int getCollectNum(){
			return collect_num;
		}
		public void setCollectNum(int collect_num) {
			this.collect_num = collect_num;
		}
		
		public int getViewCount() {
			return view_count;
		}
		public void setViewCount(int view_count) {
			this.view_count = view_count;
		}

				
	}
	
	/**
	 * Progress details for an item: the last id and order plus two ratios, stored as plain ints
	 * with no range checks.
	 */
	public class SectionInfo implements Serializable{
		private static final long serialVersionUID = 527310871620811700L;
		
		private int last_id;
		private int last_order;
		private int all_ratio;
		private int last_ratio;
		public int getLast_id() {
			return last_id;
		}
		public void setLast_id(int last_id) {
			this.last_id = last_id;
		}
		public int getLast_order() {
			return last_order;
		}
		public void setLast_order(int last_order) {
			this.last_order = last_order;
		}
		public int getAll_ratio() {
			return all_ratio;
		}
		public void setAll_ratio(int all_ratio) {
			this.all_ratio = all_ratio;
		}
		public int getLast_ratio() {
			return last_ratio;
		}
		public void setLast_ratio(int last_ratio) {
			this.last_ratio = last_ratio;
		}
		
		
		
		
	}
}
