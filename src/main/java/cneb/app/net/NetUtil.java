/*
 * Turns a parameter map, a URL and an HTTP verb into one blocking HTTP call on a shared client,
 * and can parse the UTF-8 reply with Gson into a Type the caller gives. Every verb wrapper goes
 * through request, and the ForObject wrappers then pass the returned string to StringToType.
 * request returns null on any exception or any status other than 200. StringToType turns a parse
 * failure into a fixed error object of the target type. Two helpers check whether the device has
 * an active network or enabled Wi-Fi.
 */
package cneb.app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtil {
	private static final String TAG = "NetUtil";
	private static Gson sGson = new Gson();
	/**
	 * Fallback JSON that StringToType parses into the requested type when Gson throws; its errcode
	 * and errmsg only land in fields the target type actually declares.
	 */
	private static final String MSG_405 = "{errcode:405, errmsg:'数据解析出错'}";

	public static enum HttpMethod {
		/**
		 * RequestTask sends POSTONLY and DOMAIN2 as POST, but request itself builds a request only
		 * for the first four values.
		 */
		GET, POST, PUT, DELETE, POSTONLY, DOMAIN2
	}

	/**
	 * post
	 * 
	 * @param urlParams
	 * @param url
	 * @return
	 */
	public static String post(Map<String, String> urlParams, String url) {
		return request(urlParams, url, HttpMethod.POST);
	}

	/**
	 * put
	 * 
	 * @param urlParams
	 * @param url
	 * @return
	 */
	public static String put(Map<String, String> urlParams, String url) {
		return request(urlParams, url, HttpMethod.PUT);
	}

	/**
	 * get
	 * 
	 * @param urlParams
	 * @param url
	 * @return
	 */

	public static String get(Map<String, String> urlParams, String url) {
		return request(urlParams, url, HttpMethod.GET);
	}

	/**
	 * delete
	 * 
	 * @param urlParams
	 * @param url
	 * @return
	 */
	public static String delete(Map<String, String> urlParams, String url) {
		return request(urlParams, url, HttpMethod.DELETE);
	}

	/**
	 * These overloads pass a null map, so request builds no pair list: no query string and no form
	 * body.
	 */
	public static String post(String url) {
		return post(null, url);
	}

	public static String put(String url) {
		return put(null, url);
	}

	public static String get(String url) {
		return get(null, url);
	}

	public static String delete(String url) {
		return delete(null, url);
	}

	/**
	 * post 解析对象
	 * 
	 * @param url
	 * @param urlParams
	 * @param type
	 * @return
	 */
	public static <T> T postForObject(String url,
			Map<String, String> urlParams, Type type) {

		// A failed request gives null here, and StringToType then yields null rather than the
		// error object.
		String resultStr = post(urlParams, url);

		return StringToType(resultStr, type);

	}

	/**
	 * get 解析对象
	 * 
	 * @param url
	 * @param urlParams
	 * @param type
	 * @return
	 */
	public static <T> T getForObject(String url,
			Map<String, String> urlParams, Type type) {

		String resultStr = get(urlParams, url);

		return StringToType(resultStr, type);

	}

	/**
	 * delete, 解析对象
	 * 
	 * @param url
	 * @param urlParams
	 * @param type
	 * @return
	 */
	public static <T> T deleteForObject(String url,
			Map<String, String> urlParams, Type type) {

		String resultStr = delete(urlParams, url);

		return StringToType(resultStr, type);

	}

	/**
	 * put, 解析对象
	 * 
	 * @param url
	 * @param urlParams
	 * @param type
	 * @return
	 */
	public static <T> T putForObject(String url,
			Map<String, String> urlParams, Type type) {

		String resultStr = put(urlParams, url);

		return StringToType(resultStr, type);

	}

	/**
	 * post 解析对象
	 * 
	 * @param url
	 * @param type
	 * @return
	 */
	public static <T> T postForObject(String url, Type type) {

		String resultStr = post(url);

		return StringToType(resultStr, type);

	}

	/**
	 * get 解析对象
	 * 
	 * @param url
	 * @param type
	 * @return
	 */
	public static <T> T getForObject(String url, Type type) {

		String resultStr = get(url);

		return StringToType(resultStr, type);

	}

	/**
	 * delete, 解析对象
	 * 
	 * @param url
	 * @param type
	 * @return
	 */
	public static <T> T deleteForObject(String url, Type type) {

		String resultStr = delete(url);

		return StringToType(resultStr, type);

	}

	/**
	 * put, 解析对象
	 * 
	 * @param url
	 * @param type
	 * @return
	 */
	public static <T> T putForObject(String url, Type type) {

		String resultStr = put(url);

		return StringToType(resultStr, type);

	}

	/**
	 * 不同请求得到对象
	 * 
	 * @param url
	 * @param urlParams
	 * @param method
	 * @param type
	 * @return
	 */
	public static <T> T requestForObject(Map<String, String> urlParams,
			String url, HttpMethod method, Type type) {

		// Lets the caller pick the verb at runtime instead of through one of the named wrappers.
		String resultStr = request(urlParams, url, method);
		return StringToType(resultStr, type);
	}

	/**
	 * 不同请求
	 * 
	 * @param urlParams
	 * @param url
	 * @param method
	 * @return
	 */
	public static String request(Map<String, String> urlParams, String url,
			HttpMethod method) {
		try {
			// Thrown inside the try, so a null method is only logged and the call returns null.
			if (method == null) {
				throw new IllegalArgumentException(" http mehtod is null");
			}

			HttpClient httpClient = CustomHttpclient.getHttpClient();
			HttpUriRequest request = null;
			ArrayList<BasicNameValuePair> pairs = null;
			if (urlParams != null) {
				pairs = new ArrayList<BasicNameValuePair>();
				Iterator<Entry<String, String>> it = urlParams.entrySet()
						.iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					String value = entry.getValue();
					// Null values go out as the literal text "null", so {city=null} is sent as
					// city=null.
					if (value != null) {
						BasicNameValuePair bNVP = new BasicNameValuePair(
								entry.getKey(), value);
						pairs.add(bNVP);
					} else {
						BasicNameValuePair bNVP = new BasicNameValuePair(
								entry.getKey(), "null");
						pairs.add(bNVP);
					}

				}
			}

			switch (method) {
			case GET:
				// GET and DELETE carry the pairs in the query string, while POST and PUT send them
				// as a UTF-8 form-encoded body.
				request = new HttpGet(generateUrl(url, pairs));
				break;
			case POST:

				request = new HttpPost(url);
				if (pairs != null)
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(
							pairs, HTTP.UTF_8));

				break;
			case PUT:
				request = new HttpPut(url);
				if (pairs != null)
					((HttpPut) request).setEntity(new UrlEncodedFormEntity(
							pairs, HTTP.UTF_8));

				break;
			case DELETE:
				request = new HttpDelete(generateUrl(url, pairs));
				break;
			default:
				break;
			}
			if (pairs != null) {
				Log.d(TAG, "request params = "
						+ URLEncodedUtils.format(pairs, "utf-8"));
			}

			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "code = " + statusCode);

			// Only 200 returns a body; 201, 204 or any error status falls through to null, the
			// same result as an exception, so callers cannot tell them apart.
			if (statusCode == 200) {

				String responseStr = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				Log.d(TAG, "response string = " + responseStr);
				return responseStr;
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		return null;
	}

	/**
	 * json字符串转成对象的逻辑转换
	 * 
	 * @param str
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T StringToType(String str, Type type) {
		// Starts as the raw string, so with a null type the response text comes back unparsed.
		Object result = str;
		try {
			// An empty or null body is only logged here; parsing still runs, and Gson gives null
			// for such input.
			if (TextUtils.isEmpty(str)) {
				Log.d(TAG, "404");

			}
			if (type != null)
				result = sGson.fromJson(str, type);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Parsed into the same type, so a malformed body gives the caller an error object
			// instead of an exception.
			result = sGson.fromJson(MSG_405, type);
		}
		return (T) result;
	}

	/**
	 * 生成url
	 * 
	 * @param url
	 * @param pairs
	 * @return
	 */
	private static String generateUrl(String url,
			ArrayList<BasicNameValuePair> pairs) {
		if (pairs != null) {
			String pairStr = URLEncodedUtils.format(pairs, "utf-8");
			if (url.contains("?")) {
				url = url.concat("&").concat(pairStr);
			} else {
				url = url.concat("?").concat(pairStr);
			}
		}
		return url;
	}

	public static boolean hasNetwork(Context context) {

		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available; this says nothing
		// about reaching the server.
		return workinfo != null && workinfo.isAvailable();
	}

	public static boolean hasWifiNetWork(Context context) {
		boolean resultValue = false;
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Checks only that the Wi-Fi radio is enabled, not that it is connected; the enabling and
		// disabling states count as false.
		if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			resultValue = true;
		} else {
			resultValue = false;
		}
		return resultValue;
	}

}
