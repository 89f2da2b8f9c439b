/*
 * Builds a SELECT * over one entity's table with an optional WHERE, ORDER BY and LIMIT. Conditions
 * are gathered in a WhereBuilder whose ? placeholders line up with getArgs, and DbUtils passes
 * toString and getArgs together to rawQuery. The builder methods change this object and return it
 * for chaining.
 */
package com.dorratra.androidfwk.db.sqlite;

import com.dorratra.androidfwk.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询：表、条件、排序、分页；条件值作为SQL参数绑定
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final List<String> orderBys = new ArrayList<String>();
	/**
	 * 0 or less means no LIMIT clause is written.
	 */
	private int limit = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * Created on demand so and/expr work without an earlier where call.
	 */
	private WhereBuilder where() {
		if (whereBuilder == null) {
			whereBuilder = WhereBuilder.b();
		}
		return whereBuilder;
	}

	/**
	 * Replaces any earlier condition; the given builder is wrapped in parentheses.
	 */
	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = WhereBuilder.b().and(whereBuilder);
		return this;
	}

	/**
	 * Also replaces any earlier condition, so call it before and/expr.
	 */
	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		where().and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		where().and(where);
		return this;
	}

	/**
	 * 追加一段原样的SQL条件（AND）
	 */
	public Selector expr(String expr) {
		where().expr(expr);
		return this;
	}

	public Selector orderBy(String columnName) {
		orderBys.add("\"" + columnName + "\"");
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBys.add("\"" + columnName + "\"" + (desc ? " DESC" : ""));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	/**
	 * 查询SQL（含?占位），参数见 getArgs()
	 */
	@Override
	public String toString() {
		// Example: from(User.class).where("age", ">", 18).orderBy("name", true).limit(10) gives
		// SELECT * FROM "<table>" WHERE "age" > ? ORDER BY "name" DESC LIMIT 10 with args ["18"].
		StringBuilder sb = new StringBuilder("SELECT * FROM \"")
				.append(TableInfo.get(entityType).getTableName()).append('"');
		if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
			sb.append(" WHERE ").append(whereBuilder.toString());
		}
		for (int i = 0; i < orderBys.size(); i++) {
			sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBys.get(i));
		}
		if (limit > 0) {
			sb.append(" LIMIT ").append(limit);
		}
		return sb.toString();
	}

	/**
	 * Returns an empty array when there are no conditions; the order matches the ? placeholders in
	 * toString.
	 */
	public String[] getArgs() {
		if (whereBuilder == null) {
			return new String[0];
		}
		return whereBuilder.getArgs().toArray(new String[0]);
	}
}
