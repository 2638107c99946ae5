/* Replacement for xUtils' DbUtils: a small reflection ORM over android.database.sqlite. One table per
   entity class (simple class name), one column per plain field (its superclasses' too), primary key = field "id". */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names each table after the simple class name, where xUtils by default uses the full class name
 * with dots changed to underscores, so here two entity classes with one simple name share a table.
 */
public class DbUtils {
    private static final String NAME = "xUtils.db";
    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) { this.db = db; }

    public static synchronized DbUtils create(Context context) {
        String path = context.getDatabasePath(NAME).getPath();
        DbUtils utils = OPEN.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null));
            OPEN.put(path, utils);
        }
        return utils;
    }

    public void save(Object entity) throws DbException {
        List<Field> fields = fields(entity.getClass());
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        for (Field f : fields) {
            cols.append(cols.length() == 0 ? "" : ",").append('"').append(f.getName()).append('"');
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        try {
            createTable(entity.getClass(), fields);
            db.execSQL("INSERT INTO " + table(entity.getClass()) + " (" + cols + ") VALUES (" + marks + ")",
                    values(entity, fields, fields.size()));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity) throws DbException {
        if (!exists(entity.getClass())) return;
        List<Field> fields = fields(entity.getClass());
        StringBuilder set = new StringBuilder();
        for (Field f : fields) set.append(set.length() == 0 ? "\"" : ",\"").append(f.getName()).append("\"=?");
        try {
            Object[] args = values(entity, fields, fields.size() + 1);
            for (Field f : fields) if ("id".equals(f.getName())) args[fields.size()] = f.get(entity);
            db.execSQL("UPDATE " + table(entity.getClass()) + " SET " + set + " WHERE \"id\"=?", args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findById(Class<T> type, Object id) throws DbException {
        if (!exists(type)) return null;
        List<T> rows = query(type, " WHERE \"id\"=?", new String[] {String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return exists(type) ? query(type, "", null) : null;
    }

    public void deleteById(Class<?> type, Object id) throws DbException {
        if (exists(type)) exec("DELETE FROM " + table(type) + " WHERE \"id\"=?", new Object[] {id});
    }

    public void deleteAll(Class<?> type) throws DbException {
        if (exists(type)) exec("DELETE FROM " + table(type), new Object[0]);
    }

    private void exec(String sql, Object[] args) throws DbException {
        try {
            db.execSQL(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
        List<T> rows = new ArrayList<T>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table(type) + where, args)) {
            List<Field> fields = fields(type);
            while (c.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(row, c.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
                    else if (t == double.class || t == Double.class) f.set(row, c.getDouble(i));
                    else f.set(row, c.getFloat(i));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return rows;
    }

    private boolean exists(Class<?> type) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {type.getSimpleName()})) {
            return c.moveToFirst();
        }
    }

    private void createTable(Class<?> type, List<Field> fields) {
        StringBuilder cols = new StringBuilder();
        for (Field f : fields) {
            Class<?> t = f.getType();
            String sqlType = t == String.class ? "TEXT" : t == double.class || t == Double.class
                    || t == float.class || t == Float.class ? "REAL" : "INTEGER";
            // Only a field named exactly "id" gets PRIMARY KEY here, whereas xUtils also takes a
            // field named "_id" or one marked @Id.
            cols.append(cols.length() == 0 ? "\"" : ",\"").append(f.getName()).append("\" ").append(sqlType)
                    .append("id".equals(f.getName()) ? " PRIMARY KEY" : "");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(type) + " (" + cols + ")");
    }

    private static Object[] values(Object entity, List<Field> fields, int size) throws IllegalAccessException {
        Object[] args = new Object[size];
        for (int i = 0; i < fields.size(); i++) args[i] = fields.get(i).get(entity);
        return args;
    }

    private static String table(Class<?> type) { return "\"" + type.getSimpleName() + "\""; }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) for (Field f : c.getDeclaredFields()) {
            Class<?> t = f.getType();
            // Columns come only from these types and from the Java static and transient modifiers;
            // xUtils also reads its @Column and @Transient annotations and converts types such as
            // Date, char, byte, short and byte[], which are skipped here.
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()
                    || !(t.isPrimitive() && t != char.class && t != byte.class && t != short.class
                    || t == String.class || t == Integer.class || t == Long.class || t == Boolean.class
                    || t == Double.class || t == Float.class)) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }
}
