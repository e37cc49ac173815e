/*
 * Builds Volley requests that send an optional JSON string body and turn the response into T. The
 * response is parsed either by a caller-supplied MgovResponseParser or by Gson deserialization
 * into a given Type. Every constructor routes through init, which sets caching, a single-attempt
 * 60-second retry policy and the Gson instance, and logs the URL and body when the app is
 * debuggable. parseNetworkResponse decodes the bytes, logs them in debug builds, and builds a
 * cache entry that expires at the moment of parsing. getHeaders adds session headers read from
 * shared preferences each time Volley asks for them.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.utils.SecurityUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.StoredUtils;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MgovRequest<T> extends JsonRequest<T> {

	/**
	 * Created in init and replaceable through setGson; used only when no parser was given.
	 */
	private Gson gson;
	/**
	 * Target type for Gson deserialization; null with the parser constructors.
	 */
	private final Type type;
	private MgovResponseParser<T> mParser;
	private Context mContext;
	private boolean mIsCached;

	public MgovRequest(Context context, int method, Type type, String url,
			String jsonRequest, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// The short constructors default to no caching.
		this(context, false, method, type, url, jsonRequest, listener,
				errorListener);
	}

	// Setup the request
    public MgovRequest(Context context, boolean isCached, int method, Type type,
            String url, String jsonRequest, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.mContext = context;
        this.type = type;
        this.mIsCached = isCached;
        // init must run after mContext is set, since its debug check reads the context.
        init();
    }

	public MgovRequest(Context context, int method,
			MgovResponseParser<T> parser, String url, String jsonRequest,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(context, false, method, parser, url, jsonRequest, listener,
				errorListener);
	}

	public MgovRequest(Context context, boolean isCached, int method,
			MgovResponseParser<T> parser, String url, String jsonRequest,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.mContext = context;
		// With type left null, parseNetworkResponse must take the parser branch.
		this.type = null;
		mParser = parser;
		mIsCached = isCached;
		init();
	}

	private void init() {
		// Log URL and parameters in debuggable builds only
		if (isDebuggable()) {
			Log.v("Volley", getUrl());

			if (getBody() != null) {
				String content = new String(getBody());
				Log.v("Volley", content);
			}
		}

		// Applies the flag given to the constructor; the short constructors pass false.
		setShouldCache(mIsCached);

		// 60 second timeout, no retries
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// A fresh Gson per request; setGson can swap it afterwards, before the response is parsed.
		setGson(new Gson());
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		
		StringBuilder outputBuffer = new StringBuilder(response.data.length);
		
		Charset defaultCharset = Charset.defaultCharset();
        // Decodes with the platform default charset, not a charset taken from the response
        // headers.
        CharBuffer charBuf = defaultCharset.decode(ByteBuffer.wrap(response.data, 0, response.data.length));
        outputBuffer.append(charBuf);
        
        outputBuffer.trimToSize();
        
        String content = outputBuffer.toString();
        
        if (isDebuggable()) {
            Log.v("MgovRequest", content);
        }
		
		// Substitutes an empty array so the debug log call never receives a null body, as happens
		// for GET requests.
		byte[] requestBody = getBody();
		if (null == requestBody) {
			requestBody = "".getBytes();
		}
		if (isDebuggable()) {
			StoredUtils.SaveStringToLog(getUrl(), response.headers.toString(), getMethod(), requestBody, response.statusCode, content);
		}

		if (mParser != null) {
			try {
				// The parser takes precedence over type; its JSONException is turned into a
				// ParseError for the error listener.
				return Response.success(mParser.parse(new String(response.data)),
						parseIgnoreCacheHeaders(response));
			} catch (JSONException je) {
				return Response.error(new ParseError(je));
			}
		}
		
		// Only reached with the type constructors; Gson maps the decoded text onto type.
		return Response.success(gson.fromJson(content, type),
				parseIgnoreCacheHeaders(response));
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}

	/**
	 * A null context counts as not debuggable, so nothing is logged in that case.
	 */
	private boolean isDebuggable() {
		return mContext != null && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();

		Map<String, String> headers = response.headers;
		long serverDate = 0;
		String serverEtag = null;
		String headerValue;

		headerValue = headers.get("Date");
		if (headerValue != null) {
			serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
		}

		serverEtag = headers.get("ETag");

		// Both offsets are zero, so a response parsed at time t gets softTtl = ttl = t. For
		// example, t = 1000 ms gives an entry that is stale from 1001 ms on. Server cache headers
		// other than Date and ETag are ignored.
		final long cacheHitButRefreshed = 0 * 60 * 1000; // soft expiry offset: 0 minutes
		final long cacheExpired = 0 * 60 * 1000; // hard expiry offset: 0 minutes
		final long softExpire = now + cacheHitButRefreshed;
		final long ttl = now + cacheExpired;

		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = serverEtag;
		entry.softTtl = softExpire;
		entry.ttl = ttl;
		entry.serverDate = serverDate;
		entry.responseHeaders = headers;

		return entry;
	}

	@Override
	public void deliverError(VolleyError error) {
		// The error listener is notified first; logging follows regardless of build type.
		super.deliverError(error);

		// Always log error
		if (error.networkResponse != null) {
			Log.v("Volley",
					"Http status: " + error.networkResponse.statusCode);
			Log.e("Volley",
					"Response: " + new String(error.networkResponse.data));
		} else {
			Log.v("Volley", "Http error: " + error.toString());
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		HashMap<String, String> headers = new HashMap<String, String>();

		// Logged-in users send the stored token and the value from SecurityUtils.encryptIin;
		// guests send only a fixed code header.
		if (!SharedPreferencesUtils.getLoggedAsGuest(mContext)) {
			String token = SharedPreferencesUtils.getToken(mContext);
			headers.put("X-Egov-Mobile-Sso", token);
			String encryptedIin = SecurityUtils.encryptIin(mContext);
			headers.put("code", encryptedIin);
		} else {
			headers.put("code", "passthrough");
		}

		// put header Content-type for POST & PUT only when there is no body
		if (getMethod() == Method.POST || getMethod() == Method.PUT) {
			// When a body is present, this method does not add the header.
			if (getBody() == null) {
				headers.put("Content-type", "application/json");
			}
		} else {
			// Other methods, such as GET and DELETE, always get the JSON content type.
			headers.put("Content-type", "application/json");
		}

		return headers;
	}
}
