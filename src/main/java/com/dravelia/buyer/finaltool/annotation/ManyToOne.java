/*
 * Field annotation kept at runtime, carrying an optional column name that defaults to an empty
 * string.
 */
package com.dravelia.buyer.finaltool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 多对一在数据库中采用外键来映射对应的一端(一表对应的唯一ID)
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
    String column() default "";
}
