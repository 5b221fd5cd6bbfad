/*
 * Stand-in for xUtils' db @Table (com.lidroid.xutils.db.annotation), written from this app's
 * calls: names the table of a bean. Nothing in the app reads it.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/** The table name. */
	String name();
}
