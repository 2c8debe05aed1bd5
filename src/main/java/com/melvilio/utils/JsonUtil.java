/*
 * Converts JSON text into plain Java collections with org.json, or into typed objects with Gson,
 * and defines the type codes the HTTP tasks switch on. parseJSON2List reuses parseJSON2Map for
 * each array element, and parseJSON2Map calls itself for nested objects. Both org.json parsers
 * print and swallow JSONException and return whatever they had built so far.
 */
package com.melvilio.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * These codes select the result shape in the tasks' switch. The value 2 is unused, so it
     * matches no case.
     */
    public static final int JSON_TO_MAP = 0, JSON_TO_LIST = 1, STRING = 3;

    public static ArrayList<HashMap<String, Object>> parseJSON2List(String jsonStr) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        JSONArray jsonArr = null;
        try {
            jsonArr = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArr.length(); i++) {
                // getJSONObject throws for a non-object element, which ends the loop: for
                // [{"a":1},5] the list keeps only the first map.
                JSONObject json2 = jsonArr.getJSONObject(i);
                list.add(parseJSON2Map(json2.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Converts recursively: nested objects become HashMaps, and arrays become lists whose object
     * elements are maps. Primitive values are stored as org.json returns them.
     */
    public static HashMap<String, Object> parseJSON2Map(String jsonStr) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object v = json.get(key);
                if (v instanceof JSONArray) {
                    ArrayList<Object> list = new ArrayList<Object>();
                    JSONArray jarr = (JSONArray) v;
                    for (int i = 0; i < jarr.length(); i++) {
                        Object json2 = jarr.get(i);
                        // Only objects are converted here, so a nested array element stays a
                        // JSONArray: [[1]] under a key yields a list holding one JSONArray.
                        list.add(json2 instanceof JSONObject ? parseJSON2Map(json2.toString()) : json2);
                    }
                    map.put(key, list);
                } else if (v instanceof JSONObject) {
                    HashMap<String, Object> item = parseJSON2Map(v.toString());
                    map.put(key, item);
                } else {
                    map.put(key, v);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 通过gson 把json数据与任意对象结合，这里type可以是一个object，也有可能也是一个列表对象
     *
     * @param jsonStr json字符串
     * @param type    目标类型
     * @return 返回解析后的对象，需要自行转换成object或列表
     */
    public static Object parseGSON2Entity(String jsonStr, Type type) {
        Gson gson = new Gson();
        // Unlike the org.json parsers, this method does not catch Gson's parse errors, so they
        // reach the caller.
        return gson.fromJson(jsonStr, type);
    }

}
