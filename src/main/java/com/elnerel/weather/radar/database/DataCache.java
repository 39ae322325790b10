/*
 * Holds objects in memory for the app's lifetime in three maps: one keyed by the object's runtime
 * class, one by an int position and one by a string key. push stores, get reads, and pop reads
 * then removes. Each map is created on the first push of its kind, so a get or pop of a kind never
 * pushed throws NullPointerException.
 */
package com.elnerel.weather.radar.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static DataCache instance;
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataKeyMap;

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live map, which is null until the first string-keyed push.
     */
    public Map<String, Object> getDataKeyMap() {
        return dataKeyMap;
    }

    /**
     * Keyed by data.getClass(), so a later push of the same class replaces the earlier one, and a
     * subclass instance is found only under the subclass. A null data throws.
     */
    public <T> void push(T data) {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        dataMap.put(data.getClass(), data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(Class type) {
        Object result = dataMap.get(type);
        dataMap.remove(type);
        return (T) result;
    }
    @SuppressWarnings("unchecked")
    public <T> T get(Class type) {
        return (T) dataMap.get(type);
    }



    public <T> void push(int position, T data) {
        if (dataListMap == null) {
            dataListMap = new HashMap<>();
        }
        dataListMap.put(position, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(int position) {
        Object result = dataListMap.get(position);
        dataListMap.remove(position);
        return (T) result;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int position) {
        return (T) dataListMap.get(position);
    }


    public <T> void push(String key, T data) {
        if (dataKeyMap == null) {
            dataKeyMap = new HashMap<>();
        }
        dataKeyMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T pop(String key) {
        Object result = dataKeyMap.get(key);
        dataKeyMap.remove(key);
        return (T) result;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) dataKeyMap.get(key);
    }
}
