/*
 * Base for SQLite helpers that store plain objects as table rows and read them back by reflection.
 * Writing turns every declared field of the object into a quoted column of the same name; reading
 * creates one object per cursor row and fills the public field named after each column. Both
 * directions support string, integer, long, float and boolean values and dates, with dates kept as
 * epoch milliseconds and booleans as 0 or 1.
 */
package com.telnovik.lifescale.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnovik.lifescale.util.Log;
import com.telnovik.lifescale.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ClientDatabase extends SQLiteOpenHelper {

    private static final String TAG = "ClientDatabase";
    
    public ClientDatabase(Context context, String dbname, int version) {
        // Passing null as the cursor factory makes SQLite use its default cursors.
        super(context, dbname, null, version);
    }
    
    protected ContentValues convertObjectToContentValues(Object obj) {
        ContentValues cv = new ContentValues();

        // getDeclaredFields lists only this class's own fields, static ones included, and none
        // inherited from superclasses.
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (!field.isSynthetic()) {
                try {
                    // Quoting the column name lets field names that clash with SQL keywords work.
                    // A field that cannot be accessed throws IllegalAccessException, which is
                    // printed and the field left out, while an unsupported type throws out of this
                    // method.
                    setFieldOnContentValues(cv, "\"" + field.getName() + "\"", field.getType(), field.get(obj)); 
                    
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } 
            }
        }
        
        return cv;
    }
    
    protected void replaceRow(SQLiteDatabase db, String table, Object obj) {
        ContentValues cv = convertObjectToContentValues(obj);
        // An object with no usable fields is logged and skipped rather than inserted as an empty
        // row.
        if (cv.size() == 0) {
            Log.e(TAG, "Row conversion yielded 0 content values. table: %s, row class: %s", table, obj.getClass().getSimpleName());
            
        } else {
            // replaceOrThrow replaces any row that conflicts on a unique key and throws
            // SQLException on failure.
            db.replaceOrThrow(table, null, cv);
        }
    }
    
    protected void setFieldOnContentValues(ContentValues cv, String name, Class<?> clazz, Object value) {
        if (clazz == String.class) {
            cv.put(name, (String)value);
            
        } else if (clazz == Integer.class || clazz == int.class) {
            cv.put(name, (Integer)value);
            
        } else if (clazz == Long.class || clazz == long.class) {
            cv.put(name, (Long)value);
            
        } else if (clazz == Float.class || clazz == float.class) {
            cv.put(name, (Float)value);
            
        } else if (clazz == Date.class) {
            // Example: new Date(0) is stored as 0, and a null Date becomes SQL NULL.
            cv.put(name, value == null ? (Long)null : Long.valueOf(((Date) value).getTime()));
            
        } else if (clazz == Boolean.class) {
            // A boxed Boolean keeps null as NULL, while the primitive boolean below always stores
            // 1 or 0.
            cv.put(name, value == null ? (Integer)null : Integer.valueOf(Boolean.TRUE.equals(value) ? 1 : 0));
            
        } else if (clazz == boolean.class) {
            cv.put(name, (Boolean.TRUE.equals(value) ? 1 : 0));
            
        } else {
            throw new RuntimeException("unknown clazz type: " + clazz);
        }
    }
    
    protected <V> Map<String, V> convertCursorToMap(Cursor cursor, Class<V> clazz, String keyField) {
        Map<String, V> rows = new HashMap<String, V>();

        try {
            String[] names = cursor.getColumnNames();
            
            while (cursor.moveToNext()) {
                V row = clazz.newInstance();

                int colPos = 0;
                String keyValue = null;
                for (String name : names) {
                    if (name.equals(keyField)) {
                        // The key column's value is read as text. A later row with the same key
                        // replaces the earlier one, and if no column matches keyField every row
                        // lands under the null key.
                        keyValue = cursor.getString(colPos);
                    }
                    
                    // Each column name must match a public field of clazz; otherwise getField
                    // throws and conversion stops.
                    convertField(clazz.getField(name), row, cursor, colPos);
                    
                    ++colPos;
                }
                
                rows.put(keyValue, row);
            }
            
        } catch (Exception e) {
            ; // do nothing, just return whatever we've got so far
        } 

        return rows;
    }
    
    protected <T> List<T> convertCursorToList(Cursor cursor, Class<T> clazz) {
        List<T> rows = new ArrayList<T>();
        
        try {
            String[] names = cursor.getColumnNames();
            
            while (cursor.moveToNext()) {
                T row = clazz.newInstance();
                
                int colPos = 0;
                for (String name : names) {                    
                    convertField(clazz.getField(name), row, cursor, colPos);
                    
                    ++colPos;
                }
                
                rows.add(row);
            }
            
        } catch (Throwable t) {
            // Unlike the map variant, this one logs the failure; rows converted before it are
            // still returned.
            Log.e(TAG, "error converting rows: %s", t.getMessage());
        } 
        
        return rows;
    }
    
    protected <T> void convertField(Field f, T row, Cursor cursor, int colPosition) {
        // A NULL column leaves the field at the value the new object was constructed with.
        if (!cursor.isNull(colPosition)) {
            Class<?> clazz = f.getType();
            String name = f.getName();
            
            if (clazz == String.class) {
                ReflectionUtils.setField(row, name, cursor.getString(colPosition));
                
            } else if (clazz == Integer.class || clazz == int.class) {
                ReflectionUtils.setField(row, name, cursor.getInt(colPosition));
                
            } else if (clazz == Long.class || clazz == long.class) {
                ReflectionUtils.setField(row, name, cursor.getLong(colPosition));
                
            } else if (clazz == Float.class || clazz == float.class) {
                ReflectionUtils.setField(row, name, cursor.getFloat(colPosition));
                
            } else if (clazz == Date.class) {
                Date newDate = new Date(cursor.getLong(colPosition));
                ReflectionUtils.setField(row, name, newDate);
                
            } else if (clazz == Boolean.class || clazz == boolean.class) {
                // Any non-zero integer reads as true, matching the 1 or 0 stored on write.
                ReflectionUtils.setField(row, name, cursor.getInt(colPosition) != 0);
                
            } else {
                // An unsupported type is only logged; the field keeps its initial value.
                Log.e(TAG, "Unknown clazz type: %s", clazz.getSimpleName());
            }
        }
    }
}
