/*
 * Calls the citizen database's mobile endpoints to look up a citizen by IIN, register one or
 * update one. Each method sends its request through HttpUtils, reads the whole body into a string
 * and logs the request and response with StoredUtils. On status 200 it turns the JSON into a model
 * with Gson. Any other outcome is signalled by an exception whose type or message tells the caller
 * what went wrong.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prilaro.kazakhstan.egov.exceptions.FirstRegistrationException;
import com.prilaro.kazakhstan.egov.exceptions.UnauthorizedException;
import com.prilaro.kazakhstan.egov.exceptions.UserNotFoundException;
import com.prilaro.kazakhstan.egov.model.CitizenError;
import com.prilaro.kazakhstan.egov.model.CitizenInfo;
import com.prilaro.kazakhstan.egov.model.Register;
import com.prilaro.kazakhstan.egov.model.Update;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

public class CitizenUtils {

	public static CitizenInfo getInfoByIin(Context activity, String iin, String ticket) throws UserNotFoundException, UnauthorizedException, Exception {
		int responseCode = 0;
		HttpResponse response = HttpUtils.makeGetRequest(activity, UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/getinfobyiin/" + iin + "?ticket=" + ticket);
		responseCode = response.getStatusLine().getStatusCode();

		// A 204 throws before the body is read, with no message.
		if (responseCode == 204) { throw new UserNotFoundException(null); }

		// Each line is re-appended with the platform line separator, so the string ends with one
		// even when the body did not.
		BufferedReader buf = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuffer sb = new StringBuffer("");
		String line = "";
		String NL = System.getProperty("line.separator");
		while ((line = buf.readLine()) != null) {
			sb.append(line + NL);
		}
		buf.close();

		String responseStr = sb.toString();

		StoredUtils.SaveStringToLog(UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/getinfobyiin/" + iin + "?ticket=" + ticket, "", "GET", "".getBytes(), responseCode + "", responseStr);

		if (responseCode == 200) {
			CitizenInfo result = new Gson().fromJson(responseStr, CitizenInfo.class);
			return result;
		}
		// A status equal to Constants.UNAUTHORIZED becomes an UnauthorizedException carrying the
		// body; any other non-200 status gives a bare Exception.
		if (responseCode == 204)
			throw new UserNotFoundException(responseStr);
		else if (responseCode == Constants.UNAUTHORIZED)
			throw new UnauthorizedException(responseStr);
		else
			throw new Exception();
	}

	public static Register registerCitizen(Context activity, String iin, String msisdn, String documentFromDocCenter, String ticket) throws Exception {

		// responseCode starts at 200, so if the request throws before a status is read, the
		// finally checks below see 200 rather than a real status.
		Integer responseCode = 200;
		BufferedReader in = null;

		Register reg = new Register();
		CitizenError error = new CitizenError();
		Gson gson = new Gson();

		reg.iin = iin;
		reg.msisdn = msisdn;
		reg.requestXml = documentFromDocCenter;

		String json = gson.toJson(reg);

		try {
			HttpResponse response = HttpUtils.makePostRequest(activity, UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/register?ticket=" + ticket, json);
			responseCode = response.getStatusLine().getStatusCode();
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			String responseStr = sb.toString();

			StoredUtils.SaveStringToLog(UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/register?ticket=" + ticket, "", "POST", "".getBytes(), responseCode, responseStr);

			// The same 200 body is parsed twice, once as the Register result and once as
			// CitizenError, so errorCode comes from the same JSON.
			if (responseCode == 200) {
				reg = new Gson().fromJson(responseStr, Register.class);
				error = new Gson().fromJson(responseStr, CitizenError.class);
			}

		} catch (ConnectTimeoutException e) {
			throw new Exception((60 * 1000) + "");
		} catch (SocketTimeoutException e) {
			throw new Exception((60 * 1000) + "");
		} catch (JsonParseException e) {
			responseCode = 500;
		} catch (Exception e) {
			throw new Exception((60 * 1000) + "");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// A non-200 status throws with the code as its message, so 401 gives "401".
				// errorCode 500 throws "Error phone number", and errorCode 0 throws a
				// FirstRegistrationException holding the parsed error. Any other errorCode lets
				// the parsed Register be returned.
				if (responseCode != 200) {
					throw new Exception(responseCode + "");
				}
				if (error.errorCode == 500) {
					throw new Exception("Error phone number");
				} else if (error.errorCode == 0) {
					throw new FirstRegistrationException(error);
				} else {
					Log.e("", "Registering... ");
				}
			} catch (IOException e) {
				throw new Exception((60 * 1000) + "");
			}
		}

		return reg;
	}

	public static Update updateCitizen(Context activity, String iin, String msisdn, String documentFromDocCenter, String ticket) throws Exception {

		Integer responseCode = 200;
		BufferedReader in = null;

		Update upt = new Update();
		CitizenError error = new CitizenError();
		Gson gson = new Gson();

		upt.iin = iin;
		upt.msisdn = msisdn;
		upt.requestXml = documentFromDocCenter;

		String json = gson.toJson(upt);

		try {
			// Unlike registration, the update endpoint is called without a ticket query parameter.
			HttpResponse response = HttpUtils.makePostRequest(activity, UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/update", json);
			responseCode = response.getStatusLine().getStatusCode();
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			String responseStr = sb.toString();

			StoredUtils.SaveStringToLog(UrlEnum.CDB_BASE_PATH.get() + "/mobilecitizen/update", "", "POST", "".getBytes(), responseCode, responseStr);

			if (responseCode == 200) {
				upt = new Gson().fromJson(responseStr, Update.class);
				error = new Gson().fromJson(responseStr, CitizenError.class);
			}

		} catch (ConnectTimeoutException e) {
			throw new Exception((60 * 1000) + "");
		} catch (SocketTimeoutException e) {
			throw new Exception((60 * 1000) + "");
		} catch (JsonParseException e) {
			responseCode = 500;
		} catch (Exception e) {
			throw new Exception((60 * 1000) + "");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// These are the same checks as in registration, except that errorCode 0 is not
				// special, so any code other than 500 returns the parsed Update.
				if (responseCode != 200) {
					throw new Exception(responseCode + "");
				}
				if (error.errorCode == 500) {
					throw new Exception("Error phone number");
				} else {
					Log.e("", "Updating... ");
				}
			} catch (IOException e) {
				throw new Exception((60 * 1000) + "");
			}
		}

		return upt;
	}
}
