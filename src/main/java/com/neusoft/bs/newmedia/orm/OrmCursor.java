/*
 * Turns the current row of a wrapped Cursor into an instance of a given class by reflection. Each
 * declared field is matched to a column through NameRule.createColumnName. int, long and String
 * fields are read with the matching Cursor getter. Other object fields become a new instance
 * holding only the foreign-key id. Any reflection failure is logged and returns null instead of a
 * partly filled object.
 */
package com.neusoft.bs.newmedia.orm;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 功能模块：<br>
 * 内容摘要：由Cursor创建的orm结构对象<br>
 * 其他：无<br>
 */
public class OrmCursor extends CursorWrapper {
    /** TAG */
    private static final String TAG = "OrmCursor";
    /**
     * Maps a field's type name to the Cursor getter that reads it; the keys are the same three
     * types as NameRule.sBaseType.
     */
    private static final HashMap<String,String> sGetterMap = new HashMap<String, String>();
    static {
        sGetterMap.put(int.class.getName(), "getInt");
        sGetterMap.put(String.class.getName(), "getString");
        sGetterMap.put(long.class.getName(), "getLong");
    }

    /**
     * 构造器.
     * @param cursor 当前cursor
     */
    public OrmCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * 获取orm对象.
     * @param cls (orm)类
     * @return 当前游标对应的类实例对象
     */
    public Object getOrmObject(Class cls) {
        cls.getSimpleName();
        Field[] cls_fields = cls.getDeclaredFields();
        Object obj = null;
        // 依次取出
        try {
            // cls needs an accessible no-argument constructor; otherwise a catch block returns
            // null.
            obj = cls.newInstance();
            for (int i = 0; i < cls_fields.length; i++) {
                Field field = cls_fields[i];
                field.setAccessible(true);
                Class<?> fieldClass = field.getType();
                String classColumnName = NameRule.createColumnName(field);
                if (classColumnName != null) {
                    String className = classColumnName;
                    // 获取属性对应的方法名称.
                    String methodName = sGetterMap.get(fieldClass.getName());
                    if (methodName != null) {
                        // The getter is looked up on the Cursor interface and invoked on the
                        // wrapped cursor with the column index; Field.set unboxes a returned
                        // Integer or Long into a primitive field.
                        Method method = Cursor.class.getDeclaredMethod(methodName, int.class);
                        Object o = method.invoke(getWrappedCursor(), getWrappedCursor().getColumnIndex(className));
                        field.set(obj, o);                        
                    } else {
                        int foreignKey = getWrappedCursor().getInt(getWrappedCursor().getColumnIndex(className));
                        // The value -1 leaves the field at its default. Any other key, e.g.
                        // author_id 7, creates a new object of the field's type with its id set to
                        // 7. If that type has no id field, the whole result is null.
                        if (foreignKey != -1) {
                            Object forObj = null;
                            forObj = fieldClass.newInstance();
                            Field forField = fieldClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
                            forField.setAccessible(true);
                            forField.set(forObj, foreignKey);
                            field.set(obj, forObj);
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            obj = null;
            Log.e(TAG, "Can not create orm object with InstantiationException.");
        } catch (IllegalAccessException e) {
            obj = null;
            Log.e(TAG, "Can not create orm object with IllegalAccessException.");
        } catch (NoSuchMethodException e) {
            obj = null;
            Log.e(TAG, "" + e.getMessage());
        } catch (IllegalArgumentException e) {
            obj = null;
            Log.e(TAG, "" + e.getMessage());
        } catch (InvocationTargetException e) {
            obj = null;
            Log.e(TAG, "" + e.getMessage());
        } catch (NoSuchFieldException e) {
            obj = null;
            Log.e(TAG, "" + e.getMessage());
        }
        return obj;
    }
}
