/*
 * Calls two payment-center endpoints under Constants.HOST and parses their JSON bodies with Gson.
 * One returns the payment centers for a city, the other the receipts for a customer and
 * payment-center type. Failures surface as plain Exceptions whose message is a numeric code, so
 * callers recover the code by parsing getMessage(). The body is read only for status 200. Any
 * other status, or a body Gson cannot parse (code 500), is thrown from the finally block after the
 * reader is closed.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prilaro.kazakhstan.egov.model.CityPaymentCenter;
import com.prilaro.kazakhstan.egov.model.Receipts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class Service1001Utils {

    public static CityPaymentCenter[] requestCitiesPaymentCenters(Context context, String cityId) throws Exception {
        BufferedReader in = null;
        String response = null;
        Integer statusCode = 200;
        CityPaymentCenter[] cities = null;

        // cityId is appended to the path as given, with no URL encoding.
        String url = Constants.HOST + "e-services/K10.01/rest/payment-center/city/" + cityId;

        try {
            HttpResponse httpResponse = HttpUtils.makeGetRequestJson(context, url);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String l = "";
                // Lines are rejoined with the platform line separator, and Gson ignores the extra
                // whitespace.
                String nl = System.getProperty("line.separator");
                while ((l = in.readLine()) != null) {
                    sb.append(l + nl);
                }

                response = sb.toString();
                
                Gson gson = new Gson();
                cities = gson.fromJson(response, CityPaymentCenter[].class);
            }
        } catch (ConnectTimeoutException ex) {
            // A timeout leaves statusCode at 200, so the finally block lets this exception through
            // unchanged.
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException ex) {
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch (JsonParseException ex) {
            // Nothing is thrown here, because the finally block sees 500 and throws
            // Exception("500").
            statusCode = 500;
        } catch (Exception ex) {
            // Every other exception from the request or the read is reported with the fixed code
            // 60000.
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();

            }
            // A throw from finally replaces any exception still propagating. For example, a 404
            // response skips the body, leaves statusCode at 404 and ends here with
            // Exception("404").
            if (statusCode != 200) {
                throw new Exception(Integer.toString(statusCode));
            }
        }
        // A 200 with an empty body returns null, because Gson maps empty input to null.
        return cities;
    }

    /**
     * Same flow as requestCitiesPaymentCenters, but with a JSON POST and no general catch. Other
     * exceptions, such as JSONException from put or an IOException, therefore propagate unchanged
     * instead of becoming code 60000.
     */
    public static Receipts requestReceipts(Context context, String customerId, String paymentCenterType) throws Exception {
        BufferedReader in = null;
        String response = null;
        Integer statusCode = 200;
        Receipts receipts = null;

        String url = Constants.HOST + "e-services/K10.01/rest/payment-center/get-receipts";

        try {
            JSONObject obj = new JSONObject();
            obj.put("customerId", customerId);
            obj.put("paymentCenterType", paymentCenterType);

            HttpResponse httpResponse = HttpUtils.makePostRequest(context, url, obj);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String l = "";
                String nl = System.getProperty("line.separator");
                while ((l = in.readLine()) != null) {
                    sb.append(l + nl);
                }

                response = sb.toString();
                
                Gson gson = new Gson();
                receipts = gson.fromJson(response, Receipts.class);
            }
        } catch (ConnectTimeoutException ex) {
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException ex) {
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch (JsonParseException ex) {
            statusCode = 500;
        } finally {
            if (in != null) {
                in.close();
            }
            if (statusCode != 200) {
                throw new Exception(Integer.toString(statusCode));
            }
        }
        return receipts;
    }
}
