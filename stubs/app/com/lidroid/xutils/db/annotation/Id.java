/*
 * Stand-in for xUtils' db @Id (com.lidroid.xutils.db.annotation), written from this app's calls:
 * marks the key field of a bean. Nothing in the app reads it.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
