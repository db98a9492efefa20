/*
 * Runtime-retained field annotation with an optional column name that defaults to an empty string,
 * readable through reflection.
 */
package com.dravelia.buyer.finaltool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识数据库唯一编号的字段
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String column() default "";
}
