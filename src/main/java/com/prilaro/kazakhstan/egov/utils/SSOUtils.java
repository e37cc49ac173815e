/*
 * Obtains sign-on results from the server in two ways. requestGenerateToken posts a username and
 * password and returns a ticket string. buildCertificate posts a signed XML certificate and
 * returns a parsed Login. Both read only the first line of the response, log the exchange through
 * StoredUtils, and then map the status. A 200 yields the result, 204 throws UserNotFoundException
 * and Constants.UNAUTHORIZED throws UnauthorizedException. Every other code throws
 * ServerErrorException.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.prilaro.kazakhstan.egov.exceptions.ServerErrorException;
import com.prilaro.kazakhstan.egov.exceptions.UnauthorizedException;
import com.prilaro.kazakhstan.egov.exceptions.UserNotFoundException;
import com.prilaro.kazakhstan.egov.model.activation.Login;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class SSOUtils {

    public static String requestGenerateToken(Context context, String username, String password)
            throws UserNotFoundException, UnauthorizedException,
            ServerErrorException, Exception {
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("username", username));
        nameValuePairs.add(new BasicNameValuePair("password", password));

        HttpResponse response = HttpUtils.makePostRequest(context, UrlEnum.GENERATE_TOKEN.get(), nameValuePairs);
        
        int responseCode = response.getStatusLine()
                .getStatusCode();

        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));

        String result;
        // Only the first line of the body is read, and any further lines are ignored.
        String ticket = bufferedReader.readLine();

        // Outside production the line is a JSON object whose "ticket" field holds the ticket,
        // while in production the line is the ticket itself. This parsing runs before the status
        // check. Outside production, a body without that JSON shape therefore throws JSONException
        // rather than one of the status exceptions below.
        if (!UrlEnum.isInProduction()) {
            JSONObject jsonObject = new JSONObject(ticket);
            result = jsonObject.getString("ticket");
        } else {
            result = ticket;
        }

        StoredUtils.SaveStringToLog(UrlEnum.GENERATE_TOKEN.get(), nameValuePairs.toString(), "POST", "".getBytes(), Integer.toString(responseCode), result);

        if (responseCode == 200) {
            return result;
        } else if (responseCode == 204) {
            // The exceptions carry the raw first line, not the extracted ticket.
            throw new UserNotFoundException(ticket);
        } else if (responseCode == Constants.UNAUTHORIZED) {
            throw new UnauthorizedException(ticket);
        } else {
            throw new ServerErrorException(ticket);
        }
    }
    
    public static Login buildCertificate(Context context, String signedXML)
            throws UserNotFoundException, UnauthorizedException,
            ServerErrorException, Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("certificate", signedXML));
        
        // This request does not go through HttpUtils. It builds its own client with 60-second
        // connect and read timeouts.
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        
        HttpPost method = new HttpPost(UrlEnum.GENERATE_TOKEN_BY_EDS.get());
        // The "code" header value comes from SecurityUtils.encryptIin for the given context.
        method.setHeader("code", SecurityUtils.encryptIin(context));
        method.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        Log.v("SSOUtils", UrlEnum.GENERATE_TOKEN_BY_EDS.get());
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpResponse response = httpclient.execute(method);
        
        int responseCode = response.getStatusLine()
                .getStatusCode();

        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));

        String result = bufferedReader.readLine();

        StoredUtils.SaveStringToLog(UrlEnum.GENERATE_TOKEN_BY_EDS.get(), nameValuePairs.toString(), "POST", "".getBytes(), Integer.toString(responseCode), result);

        if (responseCode == 200) {
            // Gson returns null when the first line is null or empty, so a 200 response can still
            // yield a null Login.
            return new Gson().fromJson(result, Login.class);
        } else if (responseCode == 204) {
            throw new UserNotFoundException(result);
        } else if (responseCode == Constants.UNAUTHORIZED) {
            throw new UnauthorizedException(result);
        } else {
            throw new ServerErrorException(result);
        }
    }
}
