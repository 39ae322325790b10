package com.utility;

import com.google.gson.Gson;

// Stand-in for the maker's com.utility.DataUtils: JSON parsing with Gson.
public class DataUtils {

    public static <T> T parserObject(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
