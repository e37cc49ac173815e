/*
 * Posts a JSON payment request on a background thread and reports either the parsed Transaction or
 * an error code to a listener on the UI thread. Each static factory builds one of two AsyncTask
 * subclasses, starts it with the parameters and returns the running task. The two subclasses
 * differ only in the host template that the service prefix is formatted into. doInBackground
 * stores the parsed Transaction or the error text in task fields and returns a status.
 * onPostExecute reads that status and those fields to pick one of the listener's two callbacks.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class PaymentUtils {

    /**
     * Must be called on the UI thread, as AsyncTask.execute requires. The returned task has
     * already started and cannot be executed a second time.
     */
    public static TransactionRetrieve getTransactionUrl(Context ctx,
                                                        String servicePrefix, JSONObject parameters,
                                                        TransactionResponseListener transactionResponseListener) {
        TransactionRetrieve mTransactionRetrieve = new TransactionRetrieve(
                ctx, servicePrefix, transactionResponseListener);
        mTransactionRetrieve.execute(parameters);
        return mTransactionRetrieve;
    }

    /**
     * Same flow as getTransactionUrl, but the request goes to the payment-send host template
     * instead of the payment host.
     */
    public static TransactionRetrieve_ForPaymentSendUrl getTransactionUrl_ForPaymentSendUrl(Context ctx,
                                                        String servicePrefix, JSONObject parameters,
                                                        TransactionResponseListener transactionResponseListener) {
        TransactionRetrieve_ForPaymentSendUrl mTransactionRetrieve = new TransactionRetrieve_ForPaymentSendUrl(
                ctx, servicePrefix, transactionResponseListener);
        mTransactionRetrieve.execute(parameters);
        return mTransactionRetrieve;
    }

    /**
     * Called from onPostExecute, so it runs on the UI thread. Each run that finishes without being
     * cancelled calls exactly one of the two methods.
     */
    public interface TransactionResponseListener {

        void onResponseReceived(Transaction transaction);

        /**
         * errorCode is either the HTTP status or a local code set in doInBackground: the timeout
         * codes, 500 for an unparsable body, or 2000 for other failures. errorMessage is the raw
         * non-200 body, or null when none was kept. A 200 whose body parsed to no Transaction also
         * arrives here, as (200, null).
         */
        void onError(int errorCode, String errorMessage);
    }

    public static class TransactionRetrieve_ForPaymentSendUrl extends
            AsyncTask<JSONObject, Void, Integer> {

        private Context mContext;

        private String mServicePrefix;

        /**
         * Set only for a 200 response whose body Gson parsed, and null otherwise.
         */
        private Transaction mTransaction;

        /**
         * Holds the raw body of a non-200 response. It stays null if an exception came before the
         * body was read.
         */
        private String mResponse;

        private TransactionResponseListener mTransactionResponseListener;

        public TransactionRetrieve_ForPaymentSendUrl(Context context,
                                                     String servicePrefix,
                                                     TransactionResponseListener transactionResponseListener) {
            mContext = context;
            mServicePrefix = servicePrefix;
            mTransactionResponseListener = transactionResponseListener;
        }

        @Override
        protected Integer doInBackground(JSONObject... params) {
            // Every returned path replaces this initial value, either with the HTTP status or with
            // a code from a catch block.
            int statusCode = 200;
            BufferedReader in = null;
            try {
                HttpResponse httpResponse = HttpUtils.makePostRequest(
                        mContext,
                        String.format(UrlEnum.PAYMENT_SEND_HOST.get(),
                                mServicePrefix), params[0]);
                statusCode = httpResponse.getStatusLine().getStatusCode();
                in = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                // Lines are joined with no separator, so the logged body has its line breaks
                // removed.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                // Logged for every response whose body was fully read, before the status decides
                // whether the body is parsed or kept as error text.
                StoredUtils.SaveStringToLog(String.format(
                        UrlEnum.PAYMENT_SEND_HOST.get(), mServicePrefix), "", "POST",
                        params[0].toString().getBytes(), statusCode,
                        sb.toString());

                // Example: status 200 with a valid body fills mTransaction. Status 400 leaves
                // mTransaction null and stores the body in mResponse for onError.
                if (statusCode == 200)
                    mTransaction = new Gson().fromJson(sb.toString(),
                            Transaction.class);
                else
                    mResponse = sb.toString();
            } catch (ConnectTimeoutException ex) {
                // Connect and socket timeouts get separate codes. Java requires these specific
                // catches to stay above catch (Exception).
                statusCode = Constants.CONNECTION_TIMED_OUT_CODE;
            } catch (SocketTimeoutException ex) {
                statusCode = Constants.SOCKET_TIMED_OUT_CODE;
            } catch (JsonParseException ex) {
                // Gson rejected a 200 body, so this is reported as 500 even though the server
                // answered 200.
                statusCode = 500;
            } catch (Exception ex) {
                // Any other failure, including an I/O error while reading the body, maps to the
                // local code 2000.
                statusCode = 2000;
            } finally {
                // in is still null when the request failed before the body stream was opened.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // A failed close replaces the recorded status with 2000, so even a parsed
                        // 200 response is then reported through onError.
                        statusCode = 2000;
                    }
                }
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer statuscode) {
            super.onPostExecute(statuscode);

            // Both checks are needed, because Gson returns null for an empty body. A 200 with no
            // content therefore reaches onError(200, null).
            if (statuscode == 200 && mTransaction != null)
                mTransactionResponseListener.onResponseReceived(mTransaction);
            else {
                // mResponse is null after timeouts and parse failures, so only non-200 bodies are
                // written to the Android log.
                if (mResponse != null)
                    Log.e("Transaction error", mResponse);
                mTransactionResponseListener.onError(statuscode, mResponse);
            }
        }
    }

    /**
     * Posts to Constants.PAYMENT_HOST and otherwise repeats the steps, fields and codes of
     * TransactionRetrieve_ForPaymentSendUrl. Shared logic has to be changed in both classes.
     */
    public static class TransactionRetrieve extends
            AsyncTask<JSONObject, Void, Integer> {

        private Context mContext;

        private String mServicePrefix;

        private Transaction mTransaction;

        private String mResponse;

        private TransactionResponseListener mTransactionResponseListener;

        public TransactionRetrieve(Context context,
                                   String servicePrefix,
                                   TransactionResponseListener transactionResponseListener) {
            mContext = context;
            mServicePrefix = servicePrefix;
            mTransactionResponseListener = transactionResponseListener;
        }

        @Override
        protected Integer doInBackground(JSONObject... params) {
            int statusCode = 200;
            BufferedReader in = null;
            try {
                // The service prefix is substituted into the host template with String.format. The
                // same URL is formatted again for the log entry below.
                HttpResponse httpResponse = HttpUtils.makePostRequest(
                        mContext,
                        String.format(Constants.PAYMENT_HOST,
                                mServicePrefix), params[0]);
                statusCode = httpResponse.getStatusLine().getStatusCode();
                in = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent()));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                StoredUtils.SaveStringToLog(String.format(
                        Constants.PAYMENT_HOST, mServicePrefix), "", "POST",
                        params[0].toString().getBytes(), statusCode,
                        sb.toString());

                if (statusCode == 200)
                    mTransaction = new Gson().fromJson(sb.toString(),
                            Transaction.class);
                else
                    mResponse = sb.toString();
            } catch (ConnectTimeoutException ex) {
                // Uses the same code mapping as the send task. onError receives these codes with a
                // null message.
                statusCode = Constants.CONNECTION_TIMED_OUT_CODE;
            } catch (SocketTimeoutException ex) {
                statusCode = Constants.SOCKET_TIMED_OUT_CODE;
            } catch (JsonParseException ex) {
                statusCode = 500;
            } catch (Exception ex) {
                statusCode = 2000;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        statusCode = 2000;
                    }
                }
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer statuscode) {
            super.onPostExecute(statuscode);

            // Gson yields null for an empty 200 body, which sends that case to onError.
            if (statuscode == 200 && mTransaction != null)
                mTransactionResponseListener.onResponseReceived(mTransaction);
            else {
                if (mResponse != null)
                    Log.e("Transaction error", mResponse);
                mTransactionResponseListener.onError(statuscode, mResponse);
            }
        }
    }

}
