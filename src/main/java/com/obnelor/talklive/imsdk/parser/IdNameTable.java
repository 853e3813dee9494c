/*
 * Maps ids to names in a HashMap. getIdByName scans for the first matching value and returns -1
 * when none matches. getNameById scans keys with Objects.equals, so a null id can match too, and
 * it returns null when absent. put replaces any name already stored for that id.
 */
package com.obnelor.talklive.imsdk.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * id与名称的映射表
 */

public class IdNameTable {
    private Map<Integer, String> entries = new HashMap<>();
    public Integer getIdByName(String name) {
        //entrySet() 返回此映射中包含的映射关系的 Set 视图。该 set 受映射支持，所以对映射的更改将反映在该 set 中，反之亦然。

        for(Map.Entry<Integer, String> entry: entries.entrySet()) {
            //如果想比较对象的内容是否相同就要用.equals()；如果是想比较两个对象是否指向同一个内存地址的化就用"==".
            if(entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public String getNameById(Integer id) {
        for(Map.Entry<Integer, String> entry: entries.entrySet()) {
            if(Objects.equals(entry.getKey(), id)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public void put(Integer id, String name) {
        entries.put(id, name);
    }
}
