/*
 * Builds the Volley requests for single sign-on: renewing the session token, a GET that returns
 * raw text from GET_LOGIN_XML, and a JSON POST to GENERATE_TOKEN_BY_EDS. Each method overrides
 * body or header hooks in an anonymous subclass, then tags the request and queues it through
 * RequestManager. Every request carries a code header from SecurityUtils.encryptIin, given either
 * the context alone or the caller's iin.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.prilaro.kazakhstan.egov.fragment.ChooseSignInFragment;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.SecurityUtils;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Класс для работы с SSO
 * содержит методы для REST
 * 
 */
public class SsoData {
	public static final String VOLLEY_TAG = "sso";

	public static MgovRequest<ResponseInfo> requestProlongationToken(
			final Context context,
			final Response.Listener<ResponseInfo> listener,
			final Response.ErrorListener errorListener) {
		// The token is captured once here, while the IIN in the body is read each time getBody
		// runs.
		final String token = SharedPreferencesUtils.getToken(context);
		UrlEnum urlGenTkn;
		// An EDS sign-in renews through GENERATE_TOKEN_BY_EDS; any other stored sign-in choice
		// uses GENERATE_TOKEN.
		if (SharedPreferencesUtils.getChoosedSignIn(context) == ChooseSignInFragment.SignInProcess.SIGN_WITH_EDS) { //If sign in with EDS
			urlGenTkn = UrlEnum.GENERATE_TOKEN_BY_EDS;
		} else {
			urlGenTkn = UrlEnum.GENERATE_TOKEN;
		}

		MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
				context, Request.Method.POST, ResponseInfo.class,
				urlGenTkn.get(), null, listener, errorListener) {
			@Override
			public byte[] getBody() {
				String data = "ticket=" + token + "&username=" + SharedPreferencesUtils.getIin(context);
				return data.getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public Request.Priority getPriority() {
				// IMMEDIATE lets Volley dispatch this request ahead of lower-priority requests
				// waiting in the same queue.
				return Request.Priority.IMMEDIATE;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// super.getHeaders() is not called, so this map holding only the code header is
				// the whole header set.
				Map<String, String> headers = new HashMap<String, String>();
				
				headers.put("code", SecurityUtils.encryptIin(context));
				return headers;
			}
		};
		request.setTag(VOLLEY_TAG);
		
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	
	public static StringRequest requestXML(final Context context, final String iin,
			final Response.Listener<String> listener,
			final Response.ErrorListener errorListener) {

		StringRequest request = new StringRequest(Request.Method.GET, UrlEnum.GET_LOGIN_XML.get(),
				listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returns a new empty map, so no form parameters are supplied.
				return new HashMap<String, String>();
			}
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Encodes the iin passed in rather than a stored value.
				headers.put("code", SecurityUtils.encryptIin(context, iin));
				return headers;
			}
		};
		request.setTag(VOLLEY_TAG);
		
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}
	

	public static MgovRequest<String> requestGenerateTokenByEDS(final Context context, final String iin, final JSONObject params,
			final Response.Listener<String> listener,
			final Response.ErrorListener errorListener) {
		final Class<String> responseClass = String.class;
		
		String urlGenTokenEds = UrlEnum.GENERATE_TOKEN_BY_EDS.get();
				
		MgovRequest<String> request = new MgovRequest<String>(
				context, Request.Method.POST, responseClass, urlGenTokenEds,
				null, listener, errorListener) {
			@Override
			public byte[] getBody() {
				// The body is the JSON object's text; null params means the request is sent with
				// no body.
				return params == null ? null : params.toString().getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				
				// Content-Type is set directly as a header here, not through getBodyContentType.
				headers.put("Content-Type", "application/json");
				headers.put("code", SecurityUtils.encryptIin(context, iin));
				return headers;
			}
		};
		request.setTag(VOLLEY_TAG);
		
		RequestManager.getInstance(context).addToRequestQueue(request);

		return request;
	}
}
