/*
 * Runtime-retained field annotation for a many-to-one relation, carrying an optional column name
 * that defaults to empty.
 */
package com.melvilio.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface  ManyToOne{
	String column() default "";
}
