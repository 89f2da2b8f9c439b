package com.dorratra.androidfwk.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键字段。继承层次中有多个@Id时，最上层（基类）的为主键。
 * 没有@Id时，名为id或_id的字段为主键。int/long主键自增。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
