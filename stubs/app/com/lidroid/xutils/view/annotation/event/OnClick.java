/*
 * Stand-in for xUtils' @OnClick (com.lidroid.xutils.view.annotation.event), written from this
 * app's calls: marks a method m(View) that ViewUtils.inject makes the click listener of the views
 * with the given ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/** The view ids. */
	int[] value();
}
