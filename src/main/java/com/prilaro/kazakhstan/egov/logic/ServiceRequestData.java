package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.prilaro.kazakhstan.egov.model.DepartureDictionary;
import com.prilaro.kazakhstan.egov.model.LegalOrganization;
import com.prilaro.kazakhstan.egov.model.RegistrationStateBuilder;
import com.prilaro.kazakhstan.egov.model.RequestState;
import com.prilaro.kazakhstan.egov.model.RequestStateComplete;
import com.prilaro.kazakhstan.egov.model.Transaction;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import org.json.JSONObject;

/**
 * Class responsible for getting data regarding requests to services
 */
public class ServiceRequestData {
    /**
     * Method to get current state
     *
     * @param context
     * @param servicePostFix
     * @param requestNumber
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<RequestState> getState(final Context context, String servicePostFix, String requestNumber, Response.Listener<RequestState> listener, Response.ErrorListener error) {
        Class mappingClass = RequestState.class;
        // getState and getCompleteState request the same URL and differ only in the class the
        // reply is mapped to.
        String path = String.format("/%s/rest/request-states/%s", servicePostFix, requestNumber);

        MgovRequest<RequestState> request = new MgovRequest<RequestState>(context, Request.Method.GET, mappingClass,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to get complete state
     *
     * @param context
     * @param servicePostFix
     * @param requestNumber
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<RequestStateComplete> getCompleteState(final Context context, String servicePostFix, String requestNumber, Response.Listener<RequestStateComplete> listener, Response.ErrorListener error) {
        Class mappingClass = RequestStateComplete.class;
        // Example: postfix "s" and request number "42" give "/s/rest/request-states/42".
        String path = String.format("/%s/rest/request-states/%s", servicePostFix, requestNumber);

        MgovRequest<RequestStateComplete> request = new MgovRequest<RequestStateComplete>(context, Request.Method.GET, mappingClass,
                UrlEnum.SERVICES_BASE_PATH.get() + path, null, listener, error);
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to pay info
     *
     * @param context
     * @param servicePostFix
     * @param jsonBody
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<Transaction> pay(final Context context, String servicePostFix, JSONObject jsonBody, Response.Listener<Transaction> listener, Response.ErrorListener error) {
        Class mappingClass = Transaction.class;

        MgovRequest<Transaction> request = new MgovRequest<Transaction>(context, Request.Method.POST, mappingClass,
                String.format(Constants.PAYMENT_HOST, servicePostFix), jsonBody.toString(), listener, error);
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method to send legal person data
     *
     * @param context
     * @param servicePostFix
     * @param jsonBody
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<LegalOrganization[]> sendLegalPerson(final Context context, String servicePostFix, JSONObject jsonBody, Response.Listener<LegalOrganization[]> listener, Response.ErrorListener error) {
        // The reply is mapped as an array, so one call can return several organisations.
        Class mappingClass = LegalOrganization[].class;

        MgovRequest<LegalOrganization[]> request = new MgovRequest<>(context, Request.Method.POST, mappingClass,
                String.format(Constants.PAYMENT_HOST, servicePostFix), jsonBody.toString(), listener, error);
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);

        return request;
    }

    /**
     * Method to send departure request
     *
     * @param context
     * @param servicePostFix
     * @param jsonBody
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<DepartureDictionary> sendDepartureRequest(final Context context, String servicePostFix, JSONObject jsonBody, Response.Listener<DepartureDictionary> listener, Response.ErrorListener error) {
        Class mappingClass = DepartureDictionary.class;

        // The reply is mapped onto a single DepartureDictionary.
        MgovRequest<DepartureDictionary> request = new MgovRequest<DepartureDictionary>(context, Request.Method.POST, mappingClass,
                String.format(Constants.PAYMENT_HOST, servicePostFix), jsonBody.toString(), listener, error);
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Method responsible for cancellation of the registration for services.
     *
     * @param context
     * @param servicePostFix
     * @param requestNumber
     * @param processId
     * @param ticket
     * @param listener
     * @param error
     * @return
     */
    public static MgovRequest<RegistrationStateBuilder> cancelServiceRegistration(final Context context, String servicePostFix, String requestNumber, String processId, JSONObject ticket,
                                                                                  Response.Listener<RegistrationStateBuilder> listener, Response.ErrorListener error) {
        Class mappingClass = RegistrationStateBuilder.class;
        // The path order is postfix, then request number, then process id, e.g.
        // "/s/rest/process/send/42/9".
        String path = String.format("/%s/rest/process/send/%s/%s", servicePostFix, requestNumber, processId);

        MgovRequest<RegistrationStateBuilder> request = new MgovRequest<>(context, Request.Method.POST, mappingClass,
                UrlEnum.SERVICES_BASE_PATH.get() + path, ticket.toString(), listener, error);
        request.setTag(servicePostFix);

        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
