/*
 * Stand-in for xUtils' RequestParams (com.lidroid.xutils.http), written from this app's calls: the
 * query-string and form-body parameters of one request and their charset. The app's
 * cc.miterio.wioi.ir.internet.HttpRequest sends them.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one HTTP request. Query-string parameters go into the URL (also for POST); body
 * parameters go into a form-encoded POST body. Names and values are encoded in the charset
 * (UTF-8 by default). A null value is left out.
 */
public class RequestParams {

	private final String charset;
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset == null ? "UTF-8" : charset;
	}

	/** @return the charset names and values are encoded in */
	public String getCharset() {
		return charset;
	}

	/** Adds a parameter to the URL's query string. */
	public void addQueryStringParameter(String name, String value) {
		if (name != null && value != null) {
			queryParams.add(new String[] { name, value });
		}
	}

	/** Adds a parameter to the form body (sent by POST). */
	public void addBodyParameter(String name, String value) {
		if (name != null && value != null) {
			bodyParams.add(new String[] { name, value });
		}
	}

	/** @return the query-string parameters encoded as "a=1&b=2" ("" if none) */
	public String encodeQueryString() throws UnsupportedEncodingException {
		return encode(queryParams);
	}

	/** @return the body parameters encoded as "a=1&b=2" ("" if none) */
	public String encodeBody() throws UnsupportedEncodingException {
		return encode(bodyParams);
	}

	private String encode(List<String[]> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], charset)).append('=').append(URLEncoder.encode(p[1], charset));
		}
		return sb.toString();
	}
}
