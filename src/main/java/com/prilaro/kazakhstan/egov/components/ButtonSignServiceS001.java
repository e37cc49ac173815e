/*
 * Replaces the inherited click handling with a role lookup for the current IIN. A PersonShortS001
 * whose first role is USER_FL starts the process at once; every other response starts a payment
 * transaction whose result opens a gateway fragment. The transaction task is kept so
 * closeTransaction can cancel it while it runs. Loader state is turned off on each error and on a
 * payment response.
 */
package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.fragment.DefaultServiceGatewayFragment;
import com.prilaro.kazakhstan.egov.logic.UserData;
import com.prilaro.kazakhstan.egov.model.PersonShortS001;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;
import com.prilaro.kazakhstan.egov.utils.PaymentUtils;

import java.net.HttpURLConnection;

/**
 * This button used by service "S001"
 * It checks the roles of the person: for a "USER_FL" person the process is started directly,
 * otherwise the payment flow is started
 */
public class ButtonSignServiceS001 extends ButtonSignService {

    /**
     * Null until the first payment flow; replaced by each later one.
     */
    private PaymentUtils.TransactionRetrieve mTransaction;

    public ButtonSignServiceS001(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonSignServiceS001(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        startFlow();
        
    }

    private void startFlow() {
        // The loader is shown before the lookup, and the error listener and payment callbacks turn
        // it off again.
        toggleLoader(true);
        UserData.getPersonsForS001(getContext(), getServiceID(), getCallback().getIIN(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                // Any other response, including null, fails instanceof and goes to payment.
                if (response instanceof PersonShortS001) {
                    // Only the first role is checked. A PersonShortS001 with an empty roles array
                    // goes to the payment flow.
                    if (((PersonShortS001)response).roles.length > 0
                            && ((PersonShortS001)response).roles[0].equals("USER_FL")) {
                        startProcess();
                    } else {
                        startPaymentFlow();
                    }
                } else {
                    startPaymentFlow();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toggleLoader(false);
                GlobalUtils.handleHttpError(getContext(), error);
            }
        });
    }
    
    public void closeTransaction() {
        // Only a RUNNING task is cancelled, with interruption allowed; a pending or finished task
        // is left alone.
        if (mTransaction != null && mTransaction.getStatus() == AsyncTask.Status.RUNNING){
            mTransaction.cancel(true);
        }
    }
    private void startPaymentFlow() {
        // The EDS params from the callback are sent to fetch a transaction for this service.
        mTransaction = PaymentUtils.getTransactionUrl(getContext(), getServiceID(), getCallback().getParamsForEDS(), new PaymentUtils.TransactionResponseListener() {
            @Override
            public void onResponseReceived(Transaction response) {
                toggleLoader(false);
                // Replaces the container and adds the change to the back stack, so back returns
                // here; the context must be a BaseServiceActivity.
                DefaultServiceGatewayFragment dsf = DefaultServiceGatewayFragment.newInstance(response, getServiceID());
                ((BaseServiceActivity) getContext()).getSupportFragmentManager()
                        .beginTransaction().replace(R.id.container, dsf).addToBackStack(null).commit();
            }

            @Override
            public void onError(int statusCode, String errorObj) {
                toggleLoader(false);

                // Status 0 is treated as no network. For example, 400 shows the invalid-value
                // message, 405 shows an attention dialog about the bill or bank number, and an
                // unlisted code such as 500 shows the technical-error message.
                if (statusCode == 0) {
                    GlobalUtils.showErrorDialog(getContext().getString(R.string.network_not_available), getContext());
                } else if (statusCode == Constants.UNAUTHORIZED) {
                    GlobalUtils.forbiddenError(getContext());
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    GlobalUtils.showErrorDialog(getContext().getString(R.string.error_invalid_value_400), getContext());
                } else if (statusCode == Constants.CONNECTION_TIMED_OUT_CODE || statusCode == Constants.SOCKET_TIMED_OUT_CODE){
                    GlobalUtils.showErrorDialog(getContext().getString(R.string.connection_timeout), getContext());
                } else if (statusCode == 405) {
                    GlobalUtils.showErrorDialog(getContext().getString(R.string.title_attention), getContext().getString(R.string.invalid_bill_bank_number), getContext());
                } else {
                    GlobalUtils.showErrorDialog(getContext().getString(R.string.dialog_technical_error), getContext());
                }
            }
        });
    }
}
