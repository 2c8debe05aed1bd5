/*
 * Runtime-retained field annotation with optional column and default-value strings, both
 * defaulting to empty and readable through reflection.
 */
package com.melvilio.annotation.sqlite;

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
