/*
 * Runtime-retained annotation placed on a type; its name attribute declares no default, so every
 * use must supply one.
 */
package com.melvilio.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	// 表名
    String name();
}
