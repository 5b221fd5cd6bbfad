/*
 * Stand-in for xUtils' @OnItemClick (com.lidroid.xutils.view.annotation.event), written from this
 * app's calls: marks a method m(AdapterView, View, int, long) that ViewUtils.inject makes the item
 * click listener of the AdapterViews with the given ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	/** The AdapterView ids. */
	int[] value();
}
