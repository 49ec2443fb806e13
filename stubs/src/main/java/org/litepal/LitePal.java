// Stand-in for the LitePal ORM (org.litepal.guolindev:core), which is not served; a small store over android.database.sqlite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table per model class, named after the class, with an "id" primary key and one column per
 * field (numbers, booleans, text, Date as millis). The model's own "id" field, if any, holds the
 * row id.
 */
public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** The open database with the model's table in it; used by FluentQuery and LitePalSupport. */
    public static synchronized SQLiteDatabase database(Class<?> model) {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        if (tables.add(model)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(model.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(model)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    /** Stored fields of the model, its own and inherited, except "id". */
    public static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || "id".equals(field.getName())
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The model's "id" field, or null when it has none. */
    public static Field idField(Class<?> model) {
        for (Class<?> c = model; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
            }
        }
        return null;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        return null;
    }

    /** Field values as column values; with onlySet, fields still at their default are left out. */
    public static ContentValues values(Object model, boolean onlySet) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            Object value = field.get(model);
            if (onlySet && (value == null || isDefault(value))) {
                continue;
            }
            String name = field.getName();
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static boolean isDefault(Object value) {
        return (value instanceof Number && ((Number) value).doubleValue() == 0)
                || Boolean.FALSE.equals(value) || Character.valueOf('\0').equals(value);
    }

    /** A new model filled from the cursor's current row. */
    public static <T> T read(Cursor cursor, Class<T> model) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> constructor = model.getDeclaredConstructor();
        constructor.setAccessible(true);
        T row = constructor.newInstance();
        Field id = idField(model);
        if (id != null) {
            setNumber(id, row, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        }
        for (Field field : columns(model)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(row, cursor.getString(index));
            } else if (type == char.class || type == Character.class) {
                field.set(row, cursor.getString(index).charAt(0));
            } else if (type == Date.class) {
                field.set(row, new Date(cursor.getLong(index)));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(row, cursor.getLong(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(row, (float) cursor.getDouble(index));
            } else if (type == double.class || type == Double.class) {
                field.set(row, cursor.getDouble(index));
            } else {
                setNumber(field, row, cursor.getLong(index));
            }
        }
        return row;
    }

    /** Sets an integral field of any width from a long. */
    public static void setNumber(Field field, Object target, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(target, (int) value);
        } else if (type == short.class || type == Short.class) {
            field.set(target, (short) value);
        } else if (type == byte.class || type == Byte.class) {
            field.set(target, (byte) value);
        } else {
            field.set(target, value);
        }
    }
}
