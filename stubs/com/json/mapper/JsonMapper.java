// Stand-in for the JSON mapping library the whiteboard dispatcher uses (not served): hands on to Gson.
package com.json.mapper;

import com.google.gson.Gson;

public class JsonMapper {
    private final Gson mGson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return mGson.fromJson(json, type);
    }
}
