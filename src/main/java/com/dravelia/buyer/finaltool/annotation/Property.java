/*
 * Field annotation kept at runtime, with an optional column name and default value, both
 * defaulting to empty strings.
 */
package com.dravelia.buyer.finaltool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    String column() default "";
    String defaultValue() default "";
}
