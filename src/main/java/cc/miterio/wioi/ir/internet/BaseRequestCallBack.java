package cc.miterio.wioi.ir.internet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Answer of an {@link HttpRequest}: the reply body is parsed with fastjson into the type given to
 * the constructor (JSONObject, a bean, or String for the raw text) and handed to
 * {@link #successCallBack}; a network error, an HTTP status other than 2xx, an empty body or a
 * body that does not parse goes to {@link #failureCallBack}. Both run on the main thread.
 */
public abstract class BaseRequestCallBack<T> {

	private final Class<T> clazz;

	public BaseRequestCallBack(Class<T> clazz) {
		this.clazz = clazz;
	}

	/** Called on the main thread with the parsed reply (never null). */
	public abstract void successCallBack(T result);

	/** Called on the main thread with a short description of what went wrong. */
	public abstract void failureCallBack(String msg);

	/**
	 * Parses a reply body into the callback's type.
	 *
	 * @throws Exception if the body is empty or does not parse
	 */
	@SuppressWarnings("unchecked")
	T parse(String body) throws Exception {
		if (body == null || body.trim().length() == 0) {
			throw new Exception("empty reply");
		}
		T result;
		if (clazz == String.class) {
			result = (T) body;
		} else if (clazz == JSONObject.class) {
			result = (T) JSON.parseObject(body);
		} else {
			result = JSON.parseObject(body, clazz);
		}
		if (result == null) {
			throw new Exception("reply does not parse");
		}
		return result;
	}
}
