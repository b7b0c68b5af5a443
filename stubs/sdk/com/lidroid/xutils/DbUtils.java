// Stand-in for xUtils 2 (com.lidroid.xutils, not served by the registry): DbUtils over SQLite, one table per
// entity class (name with '.' -> '_'), one column per plain field, rows keyed by the field "id" or "_id".
package com.lidroid.xutils;

import android.content.ContentValues;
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
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<Field> fields = columns(type);
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            createTable(type, fields);
            c = db.query(table(type), null, selector.getWhere(), selector.getArgs(), null, null, selector.getOrderBy());
            while (c.moveToNext()) {
                Object entity = type.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                result.add((T) entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Inserts the entity; a zero "id" column is left for SQLite to assign. */
    public void save(Object entity) throws DbException {
        try {
            List<Field> fields = columns(entity.getClass());
            createTable(entity.getClass(), fields);
            ContentValues values = new ContentValues();
            for (Field f : fields) {
                Object v = f.get(entity);
                boolean autoId = ("id".equals(f.getName()) || "_id".equals(f.getName()))
                        && v instanceof Number && ((Number) v).longValue() == 0;
                if (!autoId) {
                    put(values, f.getName(), v);
                }
            }
            db.insert(table(entity.getClass()), null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void updateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            for (Object entity : entities) {
                ContentValues values = new ContentValues();
                for (Field f : columns(entity.getClass())) {
                    put(values, f.getName(), f.get(entity));
                }
                Field id = idField(entity.getClass());
                db.update(table(entity.getClass()), values, '"' + id.getName() + "\" = ?",
                        new String[]{String.valueOf(id.get(entity))});
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            for (Object entity : entities) {
                Field id = idField(entity.getClass());
                db.delete(table(entity.getClass()), '"' + id.getName() + "\" = ?",
                        new String[]{String.valueOf(id.get(entity))});
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void close() {
        db.close();
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
            for (Field f : t.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field f : columns(type)) {
            if ("id".equals(f.getName()) || "_id".equals(f.getName())) {
                return f;
            }
        }
        throw new DbException("no id column in " + type.getName());
    }

    private void createTable(Class<?> type, List<Field> fields) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            String name = f.getName();
            sql.append(i > 0 ? ", \"" : "\"").append(name).append("\" ").append(sqlType(f.getType()));
            if (("id".equals(name) || "_id".equals(name))) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getString(i);
    }

    private static void put(ContentValues values, String name, Object v) {
        if (v == null) values.putNull(name);
        else if (v instanceof Boolean) values.put(name, ((Boolean) v) ? 1 : 0);
        else if (v instanceof Number && !(v instanceof Float || v instanceof Double)) values.put(name, ((Number) v).longValue());
        else if (v instanceof Number) values.put(name, ((Number) v).doubleValue());
        else values.put(name, v.toString());
    }
}
