/*
 * Runtime-retained field annotation for a one-to-many relation; manyColumn declares no default, so
 * every use must supply it.
 */
package com.melvilio.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
	String manyColumn();
}
