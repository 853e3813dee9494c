/*
 * Maps org.json objects onto plain holder classes by reflection: parseResponse creates an
 * instance, and fillParameters walks its public fields, reading each one from a JSON path derived
 * from the field name. Scalar fields are stored as text, and array fields are built element by
 * element. Arrays of holder types recurse into fillParameters with a fresh instance. The nested
 * classes describe record lists and per-task, course, notice and test reports whose arrays group
 * people by state. Lookups go through three helpers that turn missing or mistyped keys into null
 * or an empty string.
 */
package com.ralrano.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	/**
	 * One record of a list reply; visible_orgs is filled as a string array and every other field
	 * as text.
	 */
	public static class RecordItem {
		public String category;
		public String create_from;
		public String email_template;
		public String start_time;
		public String expired_time;
		public String status;
		public String child_type;
		public String name;
		public String[] visible_orgs;
		public String id;
		public String parent;
		public String object_id;
		public String creater;
		public String task_auto_publish;
		public String content_type;
		public String finish_rate;

		@Override
		public String toString() {
			return "RecordItem [expired_time=" + expired_time + ", status="
					+ status + ", object_id=" + object_id + ", create_from="
					+ create_from + ", parent=" + parent + ", creater="
					+ creater + ", id=" + id + ", category=" + category
					+ ", name=" + name + ", email_template=" + email_template
					+ ", visible_orgs=" + Arrays.toString(visible_orgs)
					+ ", child_type=" + child_type + ", start_time="
					+ start_time + ", task_auto_publish=" + task_auto_publish
					+ ", content_type=" + content_type + ", finish_rate="
					+ finish_rate + "]";
		}

	}

	public static class Records {
		public RecordItem[] results;
		public String previous;
		/**
		 * count is a String because values are read with optString, so a numeric 12 arrives as
		 * "12".
		 */
		public String count;
		public String next;

		@Override
		public String toString() {
			return "Records [results=" + Arrays.toString(results)
					+ ", previous=" + previous + ", count=" + count + ", next="
					+ next + "]";
		}

	}

	/**
	 * Has no fields of its own; only its subclasses can be instantiated and filled.
	 */
	public static abstract class Task {
	}

	public static class OtherTask extends Task {
		public String real_name;
		public String account_name;
		public String icon;

		@Override
		public String toString() {
			return "Task [icon=" + icon + ", account_name=" + account_name
					+ ", real_name=" + real_name + "]";
		}

	}

	public static class FinishTask extends Task {
		/**
		 * Names containing 1 are nested paths, e.g. user_info1icon is read from user_info.icon of
		 * each finish entry.
		 */
		public String user_info1account_name;
		public String scored;
		public String user_info1real_name;
		public String big_cover;
		public String create_time;
		public String user_info1icon;

		@Override
		public String toString() {
			return "FinishTask [user_info1icon=" + user_info1icon
					+ ", user_info1account_name=" + user_info1account_name
					+ ", user_info1real_name=" + user_info1real_name
					+ ", scored=" + scored + ", big_cover=" + big_cover
					+ ", create_time=" + create_time + "]";
		}

	}

	public static class TaskRecords {

		public String name;

		public String expired_time;
		/**
		 * Filled from the array at detail.finish, each element becoming a FinishTask.
		 */
		public FinishTask[] detail1finish;
		public OtherTask[] detail1unfinish;
		public OtherTask[] detail1unfetch;
		public String start_time;
		/**
		 * If content is an array rather than an object, the first element that has big_cover is
		 * used.
		 */
		public String content1big_cover;
		public String content1description;
		public String content1res_url;

		@Override
		public String toString() {
			return "TaskRecords [start_time=" + start_time + ", name=" + name
					+ ", expired_time=" + expired_time + ", content1big_cover="
					+ content1big_cover + ", content1description="
					+ content1description + ", detail1unfetch="
					+ Arrays.toString(detail1unfetch) + ", detail1finish="
					+ Arrays.toString(detail1finish) + ", detail1unfinish="
					+ Arrays.toString(detail1unfinish) + "]";
		}

	}

	public static class CourseRecords {
		public String name;
		public String content;
		public String creater;
		public String expired_time;
		public Course[] detail1unfetch;
		public Course[] detail1finish;
		public Course[] detail1underway;
		public Course[] detail1initial;
		public String start_time;

		@Override
		public String toString() {
			return "CourseRecords [start_time=" + start_time + ", name="
					+ name + ", expired_time=" + expired_time + ", creater="
					+ creater + ", detail_unfetch="
					+ Arrays.toString(detail1unfetch) + ", detail_finish="
					+ Arrays.toString(detail1finish) + ", detail_underway="
					+ Arrays.toString(detail1underway) + ", detail_initial="
					+ Arrays.toString(detail1initial) + "]";
		}

	}

	public static class Course {
		public String real_name;
		public String account_name;
		public String icon;

		@Override
		public String toString() {
			return "Course [icon=" + icon + ", account_name=" + account_name
					+ ", real_name=" + real_name + "]";
		}

	}

	public static class NoticeRecords {
		public String name;
		public String expired_time;
		public String creater;
		public String start_time;
		public Notice[] detail1unfetch;
		public Notice[] detail1finish;
		public String content1content_txt;
		public Notice[] detail1unfinish;

		@Override
		public String toString() {
			return "NoticeRecords [start_time=" + start_time + ", name=" + name
					+ ", expired_time=" + expired_time + ", creater=" + creater
					+ ", detailunfetch=" + Arrays.toString(detail1unfetch)
					+ ", detail1finish=" + Arrays.toString(detail1finish)
					+ ", detail1unfinish=" + Arrays.toString(detail1unfinish)
					+ "]";
		}
	}

	public static class Notice {
		public String real_name;
		public String account_name;
		public String icon;

		@Override
		public String toString() {
			return "Notice [icon=" + icon + ", account_name=" + account_name
					+ ", real_name=" + real_name + "]";
		}

	}

	public static class TestRecords {
		public String name;
		public String expired_time;
		public String creater;
		public String start_time;
		public String content1content_txt;
		public Test[] detail1unfetch;
		public Test[] detail1passed;
		public Test[] detail1unpassed;
		public Test[] detail1unfinish;

		@Override
		public String toString() {
			return "TestRecords [start_time=" + start_time + ", name=" + name
					+ ", expired_time=" + expired_time + ", creater=" + creater
					+ ", detail1unfetch=" + Arrays.toString(detail1unfetch)
					+ ", detail1finish=" + Arrays.toString(detail1passed)
					+ ", detail1passed=" + Arrays.toString(detail1unpassed)
					+ ", detail1unpassed=" + Arrays.toString(detail1unfinish)
					+ "]";
		}

	}

	public static class Test {
		public String real_name;
		public String account_name;
		public String icon;

		@Override
		public String toString() {
			return "Test [icon=" + icon + ", account_name=" + account_name
					+ ", real_name=" + real_name + "]";
		}

	}

	/**
	 * Returns null when clz has no accessible no-argument constructor or when filling throws.
	 */
	public static <T> T parseResponse(Class<T> clz, JSONObject object) {
		T t;
		try {
			t = clz.newInstance();
		} catch (Exception e) {
			return null;
		}
		try {
			return fillParameters(clz, object, t);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/* 字段名中的 "1" 作为 JSON 路径分隔符, 如 detail1finish 对应 detail.finish */
	@SuppressWarnings("unchecked")
	public static <T> T fillParameters(Class<T> clz, JSONObject object,
			T instance) throws JSONException {

		// A null instance gets a new one, which is how array elements are created during
		// recursion.
		T t;
		if (instance == null) {
			try {
				t = clz.newInstance();
			} catch (Exception e1) {
				throw new JSONException(e1.getMessage());
			}
		} else {
			t = instance;
		}
		try {
			// getFields lists public fields only, including inherited ones, so non-public fields
			// are never filled.
			for (Field f : clz.getFields()) {
				String fName = f.getName();

				if (!f.getType().isArray()) {
					// Splits on every 1 character, so any digit 1 in a field name is treated as a
					// separator.
					String[] keys = fName.split("1");
					JSONObject obj = object;
					for (int i = 0; i < keys.length - 1; i++) {
						String key = keys[i];
						obj = getSafeObject(obj, key);
						if (obj != null) {
							continue;
						}
						// When a path segment is not an object, the array under that key is looked
						// up in the top-level object, and its first element that has the leaf key
						// is used; with no such array the walk stops.
						JSONArray itemArray = getSafeArray(object, key);
						if (itemArray != null) {
							for (int k = 0; k < itemArray.length(); k++) {
								try {
									JSONObject item = itemArray.getJSONObject(k);
									if (item.has(keys[keys.length - 1])) {
										obj = item;
										break;
									}
								} catch (JSONException e) {
								}
							}
						} else {
							break;
						}
					}

					if (obj != null) {

						String key = keys[keys.length - 1];

						// optString returns an empty string for a missing key, so content is never
						// null and a scalar field is set to empty text when its key is absent.
						String content = getSafeString(obj, key);
						if (content != null) {
							if (f.getType() == boolean.class) {
								// Boolean fields are true only for "Y" or "1"; any other text,
								// including empty, gives false.
								boolean res = (content.equals("Y")||content.equals("1"))?true:false;
								f.setBoolean(t, res);
							} else {
								f.set(t, content);
							}
						}
					}

				} else {
					String[] keys = fName.split("1");
					JSONObject obj = object;
					// Array paths step only through nested objects; a missing segment leaves obj
					// null and the field untouched.
					for (int i = 0; obj != null && i < keys.length - 1; i++) {
						String key = keys[i];
						obj = getSafeObject(obj, key);
					}

					JSONArray detailArray = obj == null ? null : getSafeArray(obj,
							keys[keys.length - 1]);
					if (detailArray != null) {
						int len = detailArray.length();

						Class<?> valueType = f.getType().getComponentType();
						// The array is stored in the field before its elements are filled, so a
						// failure partway leaves a partly filled array in the instance.
						Object array = Array.newInstance(valueType, len);
						f.set(t, array);
						for (int i = 0; i < len; i++) {
							if (valueType == String.class) {
								Array.set(array, i, detailArray.getString(i));
							} else {
								// Non-string elements must be JSON objects; each one is filled
								// into a new instance of the component type.
								Array.set(array, i, fillParameters(valueType,
										detailArray.getJSONObject(i), null));
							}
						}
					}
				}
			}
			return t;

		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection or JSON error is rethrown as a JSONException carrying the original
			// message.
			throw new JSONException(e.getMessage());
		}

	}

	private static String getSafeString(JSONObject obj, String key) {
		// optString converts numbers and booleans to text, which is why all holder fields can be
		// strings.
		return obj.optString(key);
	}

	/**
	 * Returns null when the key is missing or its value is not an object.
	 */
	private static JSONObject getSafeObject(JSONObject obj, String key) {
		JSONObject res = null;
		try {
			res = obj.getJSONObject(key);
		} catch (JSONException e) {

		}
		return res;
	}

	/**
	 * Returns null when the key is missing or its value is not an array.
	 */
	private static JSONArray getSafeArray(JSONObject obj, String key) {
		JSONArray res = null;
		try {
			res = obj.getJSONArray(key);
		} catch (JSONException e) {

		}
		return res;
	}
}
