/*
 * Field annotation kept at runtime; manyColumn has no default, so every use must supply it.
 */
package com.dravelia.buyer.finaltool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 一对多，不能在数据库中体现采用外键在多表中映射一表(里面的字段为多表的字段)

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
    String manyColumn();
}
