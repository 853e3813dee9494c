/*
 * Caches exam or survey records as raw JSON strings, matched by their result_id field. Adding a
 * record replaces the first stored string with the same result_id. Lookup and delete both parse
 * each stored string in order until one matches.
 */
package com.ralrano.model.exam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamOrSurveyCacheEntity implements Serializable {

    private static final long serialVersionUID = 2459209867154501823L;

    public static final String RESULT_ID = "result_id";
    public static final String SAVE_TIME = "save_time";
    public static final String JSON_DATA = "json_data";
    public static final String TYPE = "type";


    /**
     * Holds raw strings rather than parsed objects; the getter returns this live list, so callers
     * can change it directly.
     */
    private List<String> mCacheObjects = new ArrayList<String>();

    public List<String> getCacheObjects() {
        return mCacheObjects;
    }

    public void addCacheObject(String cacheJSONObj) {
        if (cacheJSONObj == null) {
            return;
        }
        try {
            // Text that is not valid JSON throws here and is caught below, so nothing is added.
            JSONObject _jsonObj = new JSONObject(cacheJSONObj);
            // optString returns a default instead of null when result_id is missing, so records
            // that lack it match and replace one another.
            String _resultId = _jsonObj.optString(ExamOrSurveyCacheEntity.RESULT_ID);
            String _existedObjStr = getObjectFromResultId(_resultId);
            if (_existedObjStr != null) {
                mCacheObjects.remove(_existedObjStr);
            }
            mCacheObjects.add(cacheJSONObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first string whose result_id matches; a null id removes nothing.
     */
    public void deleteObjectFromResultId(String resultId) {
        try {
            String _existedObjStr = getObjectFromResultId(resultId);
            if (_existedObjStr != null) {
                mCacheObjects.remove(_existedObjStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getObjectFromResultId(String resultId) {
        if (resultId == null) {
           return null;
        }
        try {
            // Linear scan that parses every string and returns the first match. One unparsable
            // stored string ends the scan with null.
            for (int i = 0; i < mCacheObjects.size(); i ++) {
                String _cacheObjStr = mCacheObjects.get(i);
                JSONObject _jsonObj = new JSONObject(_cacheObjStr);
                String _resultId = _jsonObj.optString(ExamOrSurveyCacheEntity.RESULT_ID);
                if (resultId.equals(_resultId)) {
                    return _cacheObjStr;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
