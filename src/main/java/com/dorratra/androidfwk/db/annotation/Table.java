/*
 * Runtime class annotation giving the table name; TableInfo falls back to the class name when it
 * is empty.
 */
package com.dorratra.androidfwk.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体对应的表名；不加注解时表名为类的全名（'.'换成'_'）
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();
}
