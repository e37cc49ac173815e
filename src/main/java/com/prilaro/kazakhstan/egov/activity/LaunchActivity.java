/*
 * Checks the server's reported version at launch before moving on to activation. onCreate builds a
 * close-type dialog, then queues a GET request through RequestManager. The response listener
 * parses the version and either shows the dialog or starts ActivationActivity, and any request
 * error also starts ActivationActivity. The dialog field is shared between onCreate and these
 * callbacks, which run later, once the response arrives.
 */
package com.prilaro.kazakhstan.egov.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.logic.RequestManager;
import com.prilaro.kazakhstan.egov.model.ServerVersionDictionary;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LaunchActivity extends FragmentActivity {

	private CustomDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.steps);
		mDialog = new CustomDialog(this, CustomDialog.DIALOG_TYPE_CLOSE);
		mDialog.setTitle(getString(R.string.server_version));
		mDialog.setMessage(getString(R.string.message_checking_server_version));
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, UrlEnum.SERVER_VERSION.get(), (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Gson maps the JSON onto ServerVersionDictionary, and that object's toString()
				// text is then parsed as a float, so the number is whatever toString() returns.
				float version = Float.parseFloat(new Gson().fromJson(response.toString(), ServerVersionDictionary.class).toString());
				// Any value above 2 stops the flow: for example, 2.5 shows the dialog, while 2.0
				// or 1.9 continue to activation.
				if (version > 2f) {
					mDialog.show();
					mDialog.setMessage(String.format(getString(R.string.message_server_version_updated), version));
					mDialog.setOnCloseListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					// Closing the dialog dismisses it, and the dismissal calls onBackPressed, so
					// the user leaves this screen instead of continuing.
					mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onBackPressed();
						}
					});
				} else {
					ContinueActivity();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request is handled like a supported version, so a network error never
				// blocks launch.
				ContinueActivity();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Every request carries this fixed "code" header.
				headers.put("code", "passthrough");
				return headers;
			}
		};
		RequestManager.getInstance(this).addToRequestQueue(jsObjRequest);
	}

	/**
	 * Starts activation without finishing this activity, so this activity stays in the back stack.
	 */
	private void ContinueActivity() {
		startActivity(new Intent(this, ActivationActivity.class));
	}
}
