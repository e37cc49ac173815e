/*
 * Three blocking HTTP calls hit OTP endpoints under Constants.HOST, each with the ticket as a
 * query parameter: GeneratePin posts a request, GetPinCode fetches text, and ValidatePin posts the
 * pin. Each reads the body line by line, records the exchange through StoredUtils.SaveStringToLog,
 * and turns JSON into Otp with Gson. GeneratePin and ValidatePin signal failure by throwing an
 * Exception whose message is a status code as text, or "60000" for timeouts and other errors.
 * GetPinCode returns "" instead of throwing. The I/O is synchronous, so callers must run these off
 * the main thread.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prilaro.kazakhstan.egov.model.Otp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

public class OtpUtils {

    public static Otp GeneratePin(Context context, String IIN, String subno, String ticket) throws Exception {
        BufferedReader reader = null;
        // The default of 200 means the finally check fires only after a real non-200 status is
        // read, or after a parse failure sets it to 500.
        Integer responseCode = HttpURLConnection.HTTP_OK;
        Otp otp = null;
        try {
            Otp reqModel =  new Otp();
            Gson gson = new Gson();
            reqModel.iin = IIN;
            reqModel.otpTypeId = "2";
            reqModel.msisdn = subno;
            String json = gson.toJson(reqModel);
            try{

                HttpResponse httpResponse = HttpUtils.makePostRequest(context, Constants.HOST + "security/otp/generate-pin?ticket=" + ticket, json);
                responseCode = httpResponse.getStatusLine().getStatusCode();
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                // Every line gets the platform separator appended, so the text ends with a
                // trailing newline.
                StringBuffer sb = new StringBuffer("");
                String l = "";
                String nl = System.getProperty("line.separator");
                while ((l = reader.readLine()) != null) {
                    sb.append(l + nl);
                }
                reader.close();


                String responseStr = sb.toString();

                // The log URL omits the ticket but keeps the full request bytes and response text.
                StoredUtils.SaveStringToLog(Constants.HOST + "security/otp/generate-pin", "","POST", json.getBytes(), responseCode, responseStr);

                // A non-200 body is logged but not parsed; the finally block then throws the
                // status, for example "404".
                if(responseCode == HttpURLConnection.HTTP_OK) {

                    otp = new Gson().fromJson(responseStr, Otp.class);
                }
            }catch (ConnectTimeoutException connectException){
                throw new Exception(Integer.toString(60000));
            }catch (SocketTimeoutException socketException){
                throw new Exception(Integer.toString(60000));
            } catch (JsonParseException ex) {
                responseCode = 500;
            } catch (Exception ex) {
                throw new Exception(Integer.toString(60000));
            }
            finally {
                // This block runs after any catch above, and an exception thrown here replaces the
                // catch's one. A connect timeout before a status is read leaves responseCode at
                // 200, so the catch's "60000" propagates.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    // A 200 with an empty body makes Gson return null, so the method can return a
                    // null otp without throwing.
                    if(responseCode != HttpURLConnection.HTTP_OK) {
                        throw new Exception(Integer.toString(responseCode));
                    }
                } catch (IOException ex) {
                    throw new Exception(Integer.toString(60000));
                }
            }
            return otp; /* return if connection and parsing is fine */
        } catch (Exception ex) {
            throw ex;
        }
    }
   
  
    /**
     * Returns the raw body, including its trailing separator, only on 200. Timeouts, other errors
     * and non-200 statuses all yield "" with no exception.
     */
    public static String GetPinCode(Context context, String IIN, String subno, String ticket) throws Exception {
        BufferedReader reader = null;
        // The code starts at 0, so if the request fails before a status is read, the 200 check
        // below can never pass.
        Integer responseCode = 0;
        String responseStr = "";

        try {
            HttpResponse httpResponse = HttpUtils.makeGetRequest(context,Constants.HOST
                    + "security/otp/" + IIN + "/" + subno + "?ticket=" + ticket);

            responseCode = httpResponse.getStatusLine().getStatusCode();
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuffer sb = new StringBuffer("");
                String l = "";
                String nl = System.getProperty("line.separator");
                while ((l = reader.readLine()) != null) {
                    sb.append(l + nl);
                }
                reader.close();


                String tempStr = sb.toString();
                // The log records an empty request and an empty response, so the returned body
                // never reaches the log.
                StoredUtils.SaveStringToLog(Constants.HOST + "security/otp/" + IIN + "/" + subno, "","GET", "".getBytes(), responseCode, "");
                if(responseCode == HttpURLConnection.HTTP_OK) {
                   responseStr = tempStr;
                }
        }catch (ConnectTimeoutException connectException){
        }catch (SocketTimeoutException socketException){
        } catch (Exception ex) {
        }
        finally {
            // Closing again after the in-try close is harmless because BufferedReader.close is
            // idempotent.
            if (reader != null) {
                reader.close();
            }
        }
        return responseStr;
    }


    public static Otp ValidatePin(Context context, String IIN, String pin, String subno, String ticket) throws Exception {
        BufferedReader reader = null;
        // The default of 200 keeps the finally check quiet when the request fails before any
        // status arrives.
        Integer responseCode = HttpURLConnection.HTTP_OK;
        String responseStr = "";
        Otp otp = null;
        try {
          Otp reqModel =  new Otp();
            Gson gson = new Gson();
            reqModel.iin = IIN;
            reqModel.otpTypeId = "2";
            reqModel.msisdn = subno;
            // logJson is serialized before the pin is set, so the logged request omits the pin
            // while the sent json includes it.
            String logJson = gson.toJson(reqModel);
            reqModel.pin = pin;

            String json = gson.toJson(reqModel);

            try{
                HttpResponse httpResponse = HttpUtils.makePostRequest(context, Constants.HOST + "security/otp/" +
                        "validate-pin" + "?ticket=" + ticket, json);
                responseCode = httpResponse.getStatusLine().getStatusCode();
                // The body is read only on 200; for 204 and other statuses responseStr stays "".
                if( responseCode == HttpURLConnection.HTTP_OK ) {
                    reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                    StringBuffer sb = new StringBuffer("");
                    String l = "";
                    String nl = System.getProperty("line.separator");
                    while ((l = reader.readLine()) != null) {
                        sb.append(l + nl);
                    }
                    reader.close();
                    responseStr = sb.toString();
                }


                StoredUtils.SaveStringToLog(Constants.HOST + "security/otp/validate-pin",
                        "","POST", logJson.getBytes(), responseCode, responseStr);

                // For 204, or a 200 with no lines, the result is a fresh empty Otp rather than
                // null.
                if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {

                    if(responseStr.equals("")) {
                        otp = new Otp();
                    }else{
                        otp = new Gson().fromJson(responseStr, Otp.class);
                    }
                }

            }catch (ConnectTimeoutException connectException){
                throw new Exception(Integer.toString(60000));
            }catch (SocketTimeoutException socketException){
                throw new Exception(Integer.toString(60000));
            } catch (Exception ex) {
                throw new Exception(Integer.toString(60000));
            }
            finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    // Any other status, for example 400, surfaces as Exception("400") and replaces
                    // a catch's "60000".
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                        throw new Exception(Integer.toString(responseCode));
                    }
                } catch (IOException ex) {
                    // A failure while closing the reader also surfaces as "60000".
                    throw new Exception(Integer.toString(60000));
                }
            }
            return otp; /* return if connection and parsing is fine */
        } catch (Exception ex) {
            throw ex;
        }

    }




}
