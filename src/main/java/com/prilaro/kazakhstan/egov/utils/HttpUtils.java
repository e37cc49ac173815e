/*
 * Builds and runs blocking Apache HttpClient requests (GET, POST with a JSON or form body, PUT)
 * against URLs the caller gives, and returns the raw HttpResponse without reading it or checking
 * its status. Each request gets a new DefaultHttpClient with 60000 ms connect and read timeouts.
 * Its headers come from SharedPreferencesUtils (the SSO token and the guest flag) and from
 * SecurityUtils.encryptIin, so the stored session must be set up before any call. The JSONObject
 * POST overload hands off to the String POST overload, and the other methods build their requests
 * on their own. Network and protocol failures reach the caller as IOException or
 * ClientProtocolException.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpUtils {

	public static HttpResponse makeGetRequestJson(final Context context, final String url)
			throws ClientProtocolException, IOException {
		// Passes in a new BasicHttpParams, so the timeouts set below do not land on any parameter
		// object the caller holds.
		return makeGetRequestJson(new BasicHttpParams(), context, url);
	}

	/**
	 * The given parameters object is changed in place: its connection and socket timeouts are
	 * overwritten with 60000 ms, and its other settings are kept.
	 */
	public static HttpResponse makeGetRequestJson(final HttpParams httpParameters, final Context context,
			final String url) throws ClientProtocolException, IOException {
		int timeoutConnection = 60000;
		int timeoutSocket = 60000;

		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		final HttpGet method = new HttpGet(url);
		// The token and the "code" value are read from storage on every call, so a changed token
		// is used from the next request on.
		method.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
		method.setHeader("Content-type", "application/json");
		method.setHeader("code", SecurityUtils.encryptIin(context));
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient.execute(method);
	}

	public static HttpResponse makePostRequest(final Context context, final String url, final JSONObject body)
			throws ClientProtocolException, IOException {
		// Turns the JSONObject into text with toString and sends it through the String overload,
		// so both share the guest handling and headers. A null body throws NullPointerException
		// here, before any network access.
		return makePostRequest(context, url, body.toString());
	}

	public static HttpResponse makeGetRequest(final Context context, final String url) throws ClientProtocolException,
			IOException {
		// Unlike makeGetRequestJson, this GET sends no Content-type header.
		final HttpParams httpParameters = new BasicHttpParams();
		final int timeoutConnection = 60000;
		final int timeoutSocket = 60000;

		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		final HttpGet method = new HttpGet(url);
		method.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
		method.setHeader("code", SecurityUtils.encryptIin(context));
		final HttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient.execute(method);
	}

	public static HttpResponse makePostRequest(final Context context, final String url, final String body)
			throws ClientProtocolException, IOException {
		Log.v("url", url);
		Log.v("body", body);
		final HttpParams httpParameters = new BasicHttpParams();
		final int timeoutConnection = 60000;
		final int timeoutSocket = 60000;

		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		final HttpPost method = new HttpPost(url);
		// A guest session sends neither the SSO token nor the encrypted code; it sends the fixed
		// "passthrough" value in the code header instead.
		if (!SharedPreferencesUtils.getLoggedAsGuest(context)) {
			method.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
			method.setHeader("code", SecurityUtils.encryptIin(context));
		} else {
			method.setHeader("code", "passthrough");
		}
		method.setHeader("Content-type", "application/json");
		// The body is encoded as UTF-8, so non-ASCII text does not depend on the platform's
		// default charset.
		method.setEntity(new StringEntity(body, "UTF-8"));
		final HttpClient httpclient = new DefaultHttpClient(httpParameters);
		return httpclient.execute(method);
	}

	public static HttpResponse makePostRequest(final Context context, final String url,
			final List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
		final HttpParams httpParameters = new BasicHttpParams();
		final int timeoutConnection = 60000;
		final int timeoutSocket = 60000;

		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		final HttpPost method = new HttpPost(url);
		// This form POST has no guest branch, so the token and the encrypted code are always sent.
		// UrlEncodedFormEntity joins the pairs as name=value with "&", so [(a,1),(b,x y)] becomes
		// "a=1&b=x+y".
		method.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		method.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
		method.setHeader("code", SecurityUtils.encryptIin(context));
		method.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		final HttpClient httpclient = new DefaultHttpClient(httpParameters);
		return httpclient.execute(method);
	}

	public static HttpResponse makePutRequest(final Context context, final String url) throws ClientProtocolException,
			IOException {
		Log.v("url", url);
		final HttpParams httpParameters = new BasicHttpParams();
		final int timeoutConnection = 60000;
		final int timeoutSocket = 60000;

		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// The PUT carries no entity: only the URL and the headers reach the server, under the same
		// guest rule as the String POST.
		final HttpPut method = new HttpPut(url);
		if (!SharedPreferencesUtils.getLoggedAsGuest(context)) {
			method.setHeader("X-Egov-Mobile-Sso", SharedPreferencesUtils.getToken(context));
			method.setHeader("code", SecurityUtils.encryptIin(context));
		} else {
			method.setHeader("code", "passthrough");
		}
		method.setHeader("Content-type", "application/json");
		final HttpClient httpclient = new DefaultHttpClient(httpParameters);
		return httpclient.execute(method);
	}

	public static void handleRequestError(final Context context) {
	}
}
