package cc.miterio.wioi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP helpers; call them off the main thread.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * POSTs the map as a UTF-8 form.
	 *
	 * @return the reply's JSON "code" if it has one, else 0 for HTTP 200; -1 for any other HTTP
	 *         status or a failure
	 */
	public static int HttpClientDoPost(Map<String, String> map, String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
			HttpPost post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (map != null) {
				for (Map.Entry<String, String> e : map.entrySet()) {
					pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			int http = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (http != 200) {
				LogUtil.w(TAG, "HttpClientDoPost()-HTTP " + http + " from " + url);
				return -1;
			}
			try {
				Object parsed = JSON.parse(body);
				if (parsed instanceof JSONObject && ((JSONObject) parsed).containsKey("code")) {
					return ((JSONObject) parsed).getIntValue("code");
				}
			} catch (Exception notJson) {
				// a plain-text reply with HTTP 200 counts as success
			}
			return 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "HttpClientDoPost()-" + e);
			return -1;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
