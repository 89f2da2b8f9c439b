/*
 * Runtime field annotation giving the column name TableInfo uses; an empty value falls back to the
 * field name.
 */
package com.dorratra.androidfwk.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名；不加注解的字段以字段名为列名
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String column();
}
