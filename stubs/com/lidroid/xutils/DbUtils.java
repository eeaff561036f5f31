// Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils), which no registry serves: only create(Context),
// findAll(Selector) and deleteAll(List), over the SQLite database "xUtils.db" with one table per entity
// class (named as xUtils names it: the class name with '.' replaced by '_'), rows read into the class's fields.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) throws DbException {
        try {
            return new DbUtils(context.getApplicationContext().openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private boolean tableExists(String table) {
        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The rows the selector matches; null when the entity's table was never created (as xUtils). */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        String table = tableName(type);
        if (!tableExists(table)) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        Cursor c = database.query(table, null, selector.getWhere(), selector.getWhereArgs(), null, null, null);
        try {
            while (c.moveToNext()) {
                Object entity = type.newInstance();
                // Columns are matched to declared field names only, and only int, long and String
                // fields are filled; xUtils also honours @Column names and converts further types
                // such as boolean, double and Date.
                for (Field field : type.getDeclaredFields()) {
                    int index = c.getColumnIndex(field.getName());
                    if (index < 0 || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    if (t == int.class || t == Integer.class) {
                        field.set(entity, c.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(entity, c.getLong(index));
                    } else if (t == String.class) {
                        field.set(entity, c.getString(index));
                    }
                }
                list.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            c.close();
        }
        return list;
    }

    /** Deletes the entities by their id column. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            for (Object entity : entities) {
                Field id = entity.getClass().getDeclaredField("id");
                id.setAccessible(true);
                database.delete(tableName(entity.getClass()), "id = ?", new String[]{String.valueOf(id.get(entity))});
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
