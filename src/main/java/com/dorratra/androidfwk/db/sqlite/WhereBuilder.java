/*
 * Accumulates a WHERE clause as text plus a parallel list of string arguments, one per ?
 * placeholder. Each condition is joined to what came before with AND or OR. Nested builders are
 * copied in parenthesised, along with their arguments. Values go through ColumnInfo.toSqlArg, so
 * booleans, dates and chars bind the same way they are stored.
 */
package com.dorratra.androidfwk.db.sqlite;

import com.dorratra.androidfwk.db.table.ColumnInfo;
import com.dorratra.androidfwk.exception.DbException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * WHERE条件：值都作为SQL参数（?）绑定，不拼进SQL文本
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().expr(columnName, op, value);
	}

	/**
	 * 追加条件，与前面的条件为AND
	 */
	public WhereBuilder expr(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	/**
	 * 追加一段原样的SQL条件，与前面的条件为AND
	 */
	public WhereBuilder expr(String expr) {
		appendConjunction("AND");
		sql.append(expr);
		return this;
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	/**
	 * AND一组条件（加括号）
	 */
	public WhereBuilder and(WhereBuilder where) {
		return appendGroup("AND", where);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	/**
	 * OR一组条件（加括号）
	 */
	public WhereBuilder or(WhereBuilder where) {
		return appendGroup("OR", where);
	}

	/**
	 * Counts characters rather than conditions; callers only compare it with zero to see whether
	 * anything was added.
	 */
	public int getWhereItemSize() {
		return sql.length();
	}

	/**
	 * 条件的SQL文本（含?占位）
	 */
	@Override
	public String toString() {
		return sql.toString();
	}

	/**
	 * 与?依次对应的参数
	 */
	public List<String> getArgs() {
		return Collections.unmodifiableList(args);
	}

	/**
	 * The first condition gets no connector, so b().or(...) starts the clause without a leading
	 * OR.
	 */
	private void appendConjunction(String conj) {
		if (sql.length() > 0) {
			sql.append(' ').append(conj).append(' ');
		}
	}

	private WhereBuilder appendGroup(String conj, WhereBuilder where) {
		// A null or empty group adds nothing, which avoids an empty pair of parentheses.
		if (where == null || where.sql.length() == 0) {
			return this;
		}
		appendConjunction(conj);
		sql.append('(').append(where.sql).append(')');
		// The group's arguments are copied now; conditions added to that group later do not reach
		// this builder.
		args.addAll(where.args);
		return this;
	}

	private WhereBuilder append(String conj, String columnName, String op, Object value) {
		appendConjunction(conj);
		// Operators are matched ignoring case and surrounding spaces; for example, " in " becomes
		// "IN".
		String o = op.trim().toUpperCase();
		sql.append('"').append(columnName).append("\" ");
		// A null value turns = into IS NULL and !=/<> into IS NOT NULL, since = NULL matches no
		// rows in SQL; no argument is added.
		if (value == null) {
			if ("=".equals(o) || "IS".equals(o)) {
				sql.append("IS NULL");
			} else if ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o)) {
				sql.append("IS NOT NULL");
			} else {
				sql.append(o).append(" NULL");
			}
			return this;
		}
		// One ? per element. For example, IN with [1, 2, 3] gives "col" IN (?,?,?) with args
		// "1","2","3"; an empty list gives IN () with no args.
		if ("IN".equals(o) || "NOT IN".equals(o)) {
			List<Object> items = toList(value);
			sql.append(o).append(" (");
			for (int i = 0; i < items.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(ColumnInfo.toSqlArg(items.get(i)));
			}
			sql.append(')');
			return this;
		}
		if ("BETWEEN".equals(o)) {
			List<Object> items = toList(value);
			// A scalar becomes a one-item list, so BETWEEN needs a two-element array or Iterable.
			if (items.size() != 2) {
				throw new DbException("BETWEEN needs two values");
			}
			sql.append("BETWEEN ? AND ?");
			args.add(ColumnInfo.toSqlArg(items.get(0)));
			args.add(ColumnInfo.toSqlArg(items.get(1)));
			return this;
		}
		sql.append(o).append(" ?");
		args.add(ColumnInfo.toSqlArg(value));
		return this;
	}

	/**
	 * Arrays of primitives also work, since Array.get boxes each element.
	 */
	private static List<Object> toList(Object value) {
		List<Object> items = new ArrayList<Object>();
		if (value instanceof Iterable) {
			Iterator<?> it = ((Iterable<?>) value).iterator();
			while (it.hasNext()) {
				items.add(it.next());
			}
		} else if (value.getClass().isArray()) {
			int len = Array.getLength(value);
			for (int i = 0; i < len; i++) {
				items.add(Array.get(value, i));
			}
		} else {
			items.add(value);
		}
		return items;
	}
}
