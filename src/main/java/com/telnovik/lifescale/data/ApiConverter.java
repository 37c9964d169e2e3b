/*
 * Turns a JSON text into a Response by walking the target's public fields through reflection,
 * reading each value from the JSON key of the same name according to the field's declared type and
 * recursing into nested objects. Lists and maps take their element type from a sample element the
 * target already holds in that field. In the other direction, objects are written to JSON with
 * Gson, with dates formatted through DateUtils. Both entry points are synchronized on the
 * singleton instance.
 */
package com.telnovik.lifescale.data;

import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.util.DateUtils;
import com.telnovik.lifescale.util.Log;
import com.telnovik.lifescale.util.ReflectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope=EBean.Scope.Singleton)
public class ApiConverter {

    public static final String TAG = "ApiConverter";
    
    Gson gson;
    
    { 
        // The Gson instance is built once per converter; the registered serializer makes
        // convertToJson write every Date as the string DateUtils.fromDate produces rather than in
        // Gson's default form.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        gson = builder.create();
    }
    
    static class DateSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(DateUtils.fromDate(src));
        }
        
    }
    
    
    public synchronized Response convert(String json) {
        Response response = new Response();
        try {
            JSONObject jsonObj = new JSONObject(json);
            reflectObject(response, jsonObj);
            
        } catch (Exception e) {
            // Any failure, from malformed JSON to a missing sample element, ends in a Response
            // with status 0; fields set before the failure keep their values.
            response.status = 0;
            Log.i(TAG, "Exception caught converting api data: %s", e.getMessage());
        }
        
        return response;
    }
    
    public synchronized String convertToJson(Object object) {
        return gson.toJson(object);
    }
    
    private void reflectObject(Object response, JSONObject json) throws Exception {        
        // getFields covers public fields only, inherited ones included, so non-public fields are
        // never filled.
        Field[] fields = response.getClass().getFields();
        
        for (Field field : fields) {
            processField(response, json, field);
        }
    }
    
    private void processField(Object response, JSONObject json, Field field) throws Exception {
        // Every public field is passed to setField, including those whose key is absent or null,
        // for which createField returns null.
        ReflectionUtils.setField(response, field.getName(), createField(response, json, field.getName(), field.getType()));
    }
    
    private Object createField(Object response, JSONObject json, String name, Class clazz) throws Exception {
        
    	Object value = null;
    	
        // isNull is true both for a missing key and for JSON null, so the type branches below only
        // see present, non-null values.
        if (!json.isNull(name)) {
            if (clazz == String.class) {
                value = json.optString(name, null);
                
            } else if (clazz == Integer.class) {
                if (json.has(name)) {
                    // Boxed types use getters that throw on values that cannot be converted, which
                    // fails the whole conversion, while primitives use opt getters that fall back
                    // quietly: abc read into an Integer field aborts, but read into an int field
                    // gives 0.
                    value = json.getInt(name);
                }
                
            } else if (clazz == int.class) {
                value = json.optInt(name);
                
            } else if (clazz == Long.class) {
                if (json.has(name)) {
                    value = json.getLong(name);
                }
                
            } else if (clazz == long.class) {
                value = json.optLong(name);
                
            } else if (clazz == Double.class) {
                if (json.has(name)) {
                    value = json.getDouble(name);
                }
                
            } else if (clazz == double.class) {
                // optDouble falls back to NaN rather than 0 when the value is not numeric.
                value = json.optDouble(name);
                
            } else if (clazz == Float.class) {
                if (json.has(name)) {
                    value = (float)json.getDouble(name);
                }
                
            } else if (clazz == float.class) {
                value = (float)json.optDouble(name);
                
            } else if (clazz == Date.class) {
                // Dates arrive as strings and are parsed by DateUtils.toDate.
                value = DateUtils.toDate(json.optString(name, null));
                
            } else if (clazz == Boolean.class) {
                if (json.has(name)) {
                    value = json.optBoolean(name, false);
                }
                
            } else if (clazz == boolean.class) {
                value = json.optBoolean(name, false);
                
            } else if (clazz == Map.class) {
                // Only fields declared exactly as Map or List take these branches; a field typed
                // HashMap or ArrayList is read as a nested object.
                value = createMap(response, json, name, clazz);
                
            } else if (clazz == List.class) {
                value = createList(response, json, name, clazz);
                
            } else {
                value = createObject(response, json, name, clazz);
            }
        }
        
        return value;
    }
    
    /**
     * Array counterpart of createField, used for list elements: pos indexes the array, and
     * elements may be scalars or objects but not maps or lists.
     */
    private Object createField(Object response, JSONArray json, int pos, Class clazz) throws Exception {
        
        Object value = null;
        
        if (!json.isNull(pos)) {
            if (clazz == String.class) {
                value = json.optString(pos, null);
                
            } else if (clazz == Integer.class) {
                if (!json.isNull(pos)) {
                    value = json.getInt(pos);
                }
                
            } else if (clazz == int.class) {
                value = json.optInt(pos);
                
            } else if (clazz == Long.class) {
                if (!json.isNull(pos)) {
                    value = json.getLong(pos);
                }
                
            } else if (clazz == long.class) {
                value = json.optLong(pos);
                
            } else if (clazz == Double.class) {
                if (!json.isNull(pos)) {
                    value = json.getDouble(pos);
                }
                
            } else if (clazz == double.class) {
                value = json.optDouble(pos);
                
            } else if (clazz == Float.class) {
                if (!json.isNull(pos)) {
                    value = (float)json.getDouble(pos);
                }
                
            } else if (clazz == float.class) {
                value = (float) json.optDouble(pos);
                
            } else if (clazz == Date.class) {
                value = DateUtils.toDate(json.optString(pos, null));
                
            } else if (clazz == Boolean.class || clazz == boolean.class) {
                value = json.optBoolean(pos, false);
                
            } else if (clazz == Map.class) {
                // Nested collections are rejected, and the exception ends the whole conversion
                // with status 0.
                throw new IllegalArgumentException("lists of maps is not supported");
                
            } else if (clazz == List.class) {
                throw new IllegalArgumentException("lists of lists is not supported");
                
            } else {      
                // getJSONObject throws if the element is not an object, so an array element of the
                // wrong kind fails the conversion.
                value = createObject(response, json.getJSONObject(pos), null, clazz);
            }
        }
        
        return value;
    }
    
    private Object createObject(Object response, JSONObject json, String name, Class clazz) throws Exception {
        Object value;
        // A null name means json itself is the object, as for array elements; otherwise a key that
        // is missing or not an object yields null.
        JSONObject objectJson = (name == null ? json : json.optJSONObject(name));
        if (objectJson == null) {
            value = null;
            
        } else {
            // The class needs an accessible no-argument constructor for newInstance to succeed.
            value = clazz.newInstance();
            reflectObject(value, objectJson);
        }
        return value;
    }
    
    private List createList(Object response, JSONObject json, String name, Class clazz) throws Exception {
        List list;
        
        JSONArray listJson = json.optJSONArray(name);
        if (listJson == null) {
            // A missing or non-array key gives an immutable empty list.
            list = Collections.<Object>emptyList();
            
        } else {
            ArrayList<Object> arrayList = new ArrayList<Object>();
            list = arrayList;
            arrayList.ensureCapacity(listJson.length());
                
            //Get classtype of this object from the list on the response.
            Object baseObj = ((List)(response.getClass().getField(name)).get(response)).get(0);
            
            //Fill all elements according to their classtype into the list.
            Class listClazz = baseObj.getClass();
            // Before conversion, the target field must hold a list with at least one element. The
            // runtime class of its first element, such as Integer, decides how every array entry
            // is read, and the new list replaces that sample.
            for (int i = 0; i < listJson.length(); ++i) {
                Object obj = createField(response, listJson, i, listClazz);
                
                // i always equals the list size here, so entries keep array order.
                list.add(i, obj);
            }
        }
        
        return list;
    }
    
    private Map createMap(Object response, JSONObject json, String name, Class clazz) throws Exception {
        Map map;
        
        JSONObject mapJson = json.optJSONObject(name);
        if (mapJson == null) {
            // A missing or non-object key gives an immutable empty map.
            map = Collections.emptyMap();
            
        } else {
            map = new HashMap<Object, Object>();
            
            //Get the map on the response object to read its first entry.
            Map baseMap = (Map)(response.getClass().getField(name)).get(response);
            
            // The target field must already hold a non-empty map; the class of its first value is
            // applied to every key, and keys are kept as strings.
            Map.Entry firstObj = (Map.Entry)baseMap.entrySet().iterator().next();
            
            //Use classtype of first value as classtype for all values in the map.
            Class mapClazz = firstObj.getValue().getClass();
            
            for (Iterator<String> iterator = mapJson.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                
                Object obj = createField(response, mapJson, key, mapClazz);
                
                map.put(key, obj);
            }
        }
        
        return map;
    }

}
