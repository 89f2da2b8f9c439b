/*
 * Binds one reflected entity field to a table column and converts its value both ways. TableInfo
 * creates one of these for the key and for every supported field. Writes go field to toDbValue to
 * ContentValues, and reads go cursor to readFrom to field. toSqlArg gives the text used for bound
 * WHERE arguments. Booleans, chars and dates are stored as integers, so all three paths must agree
 * on those encodings.
 */
package com.dorratra.androidfwk.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorratra.androidfwk.exception.DbException;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 实体字段与表列的对应，负责值在Java与SQLite之间的转换
 */
public class ColumnInfo {

	private final Field field;
	private final String name;
	private final Class<?> type;

	ColumnInfo(Field field, String name) {
		this.field = field;
		this.name = name;
		this.type = field.getType();
		// Lets get and set reach private fields of entity classes.
		field.setAccessible(true);
	}

	public String getName() {
		return name;
	}

	public Field getField() {
		return field;
	}

	/**
	 * 是否为SQLite可保存的字段类型
	 */
	static boolean isSupported(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class
				|| t == Long.class || t == short.class || t == Short.class || t == byte.class
				|| t == Byte.class || t == boolean.class || t == Boolean.class || t == float.class
				|| t == Float.class || t == double.class || t == Double.class || t == char.class
				|| t == Character.class || t == byte[].class || Date.class.isAssignableFrom(t);
	}

	/**
	 * Only int and long keys are auto-incremented; short or byte keys must be assigned by the
	 * caller.
	 */
	boolean isIntegerType() {
		return type == int.class || type == Integer.class || type == long.class || type == Long.class;
	}

	/**
	 * Everything that is not text, floating point or bytes is stored as INTEGER, including
	 * boolean, char and Date.
	 */
	String getSqlType() {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "INTEGER";
	}

	public Object getFieldValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	void setFieldValue(Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Java值转为数据库保存的值（boolean为1/0，Date为毫秒，char为字符码）
	 */
	public static Object toDbValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Character) {
			return (int) (Character) value;
		}
		return value;
	}

	/**
	 * 作为SQL参数绑定时的文本形式
	 */
	public static String toSqlArg(Object value) {
		// Arguments are bound as strings; for example, Boolean.FALSE becomes "0". SQLite applies
		// the column's numeric affinity when comparing them with INTEGER columns.
		Object v = toDbValue(value);
		return v == null ? null : String.valueOf(v);
	}

	void putInto(ContentValues cv, Object entity) {
		// After toDbValue, booleans and chars are Integer and dates are Long, so they take the
		// numeric branches below.
		Object v = toDbValue(getFieldValue(entity));
		if (v == null) {
			cv.putNull(name);
		} else if (v instanceof String) {
			cv.put(name, (String) v);
		} else if (v instanceof Integer) {
			cv.put(name, (Integer) v);
		} else if (v instanceof Long) {
			cv.put(name, (Long) v);
		} else if (v instanceof Short) {
			cv.put(name, (Short) v);
		} else if (v instanceof Byte) {
			cv.put(name, (Byte) v);
		} else if (v instanceof Float) {
			cv.put(name, (Float) v);
		} else if (v instanceof Double) {
			cv.put(name, (Double) v);
		} else if (v instanceof byte[]) {
			cv.put(name, (byte[]) v);
		} else {
			cv.put(name, String.valueOf(v));
		}
	}

	/**
	 * 从游标当前行读出本列的值并设到实体上
	 */
	void readFrom(Cursor cursor, int index, Object entity) {
		// A NULL leaves a primitive field at its constructed value, for example 0 for an int,
		// since null can't be assigned to it.
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				setFieldValue(entity, null);
			}
			return;
		}
		Object v;
		if (type == String.class) {
			v = cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			v = cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			v = cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			v = cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			v = (byte) cursor.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			v = cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			v = cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			v = cursor.getDouble(index);
		} else if (type == char.class || type == Character.class) {
			v = (char) cursor.getInt(index);
		} else if (type == byte[].class) {
			v = cursor.getBlob(index);
		} else if (type == java.sql.Date.class) {
			v = new java.sql.Date(cursor.getLong(index));
		} else if (Date.class.isAssignableFrom(type)) {
			v = new Date(cursor.getLong(index));
		} else {
			// A type with no branch leaves the field untouched.
			return;
		}
		setFieldValue(entity, v);
	}
}
