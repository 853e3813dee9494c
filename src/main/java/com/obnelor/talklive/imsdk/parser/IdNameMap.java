/*
 * Keeps an id-to-name HashMap that can be searched both ways. Both lookups scan every entry, so a
 * repeated name resolves to whichever id the hash order reaches first. getIdFromClassName reduces
 * a class name to its simple name and looks that up.
 */
package com.obnelor.talklive.imsdk.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class IdNameMap {
    private Map<Integer, String> entries = new HashMap<>();

    /**
     * Returns -1 when no entry matches.
     */
    public Integer getIdByName(String name) {
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public String getNameById(Integer id) {
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            if (Objects.equals(entry.getKey(), id)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public void clear() {
        entries.clear();
    }

    public void put(Integer id, String name) {
        entries.put(id, name);
    }

    public Integer getIdFromClassName(String cName) {
        String className = cName;
        try {
            // "a.b.Foo" becomes "Foo". With no dot, lastIndexOf gives -1 and the whole string is
            // kept; a null name throws here and gives -1.
            className = className.substring(className.lastIndexOf('.') + 1, className.length());
            return getIdByName(className);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Writes entries in hash order, for example "{[1,x][2,y]}".
     */
    public String toString2() {
        String str = new String();
        str += "{";
        for (Map.Entry<Integer, String> entry : entries.entrySet()) {
            str += "[";
            str += entry.getKey().toString();
            str += ",";
            str += entry.getValue();
            str += "]";
        }
        str += "}";
        return str;
    }
}
