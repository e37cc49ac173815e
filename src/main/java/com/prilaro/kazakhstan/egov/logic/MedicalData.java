/*
 * Builds and enqueues requests for medical data: a health profile, a patient address and the
 * medical organizations for an address. It also fetches services, doctors and reception intervals,
 * then posts a chosen set of ids and returns a request number. Each later lookup takes one more id
 * than the one before it (moId and date, then serviceId, then doctorId), so callers supply values
 * obtained in that order. Every method fills a UrlEnum template, tags the request with the service
 * type, adds it to the shared RequestManager queue and returns it.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.DoctorDictionary;
import com.prilaro.kazakhstan.egov.model.MedicalMODictionary;
import com.prilaro.kazakhstan.egov.model.MedicalProfile;
import com.prilaro.kazakhstan.egov.model.MedicalServicesDictionary;
import com.prilaro.kazakhstan.egov.model.ReceptionIntervalsDictionary;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicalData {

    /**
     * The template takes serviceType then roData, and the response maps straight to
     * MedicalProfile.
     */
    public static  MgovRequest<MedicalProfile> getHealthProfile(Context context, String serviceType, String roData, Response.Listener<MedicalProfile> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.HEALTH_PROFILE.get(), serviceType, roData);

        MgovRequest<MedicalProfile> getProfile = new  MgovRequest<MedicalProfile>(context, Request.Method.GET, MedicalProfile.class, url, null, listener, errorListener);

        getProfile.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getProfile);
        return getProfile;
    }


    /**
     * The response is mapped by class to PatientAddress, with iin as the template's second
     * argument.
     */
    public static MgovRequest<PatientAddress> getPatientAddress(Context context, String serviceType, String iin, Response.Listener<PatientAddress> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.PATIENT_ADDRESS.get(), serviceType, iin);

        MgovRequest<PatientAddress> getAddress = new  MgovRequest<PatientAddress>(context, Request.Method.GET, PatientAddress.class, url, null, listener, errorListener);

        getAddress.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getAddress);
        return getAddress;
    }

    /**
     * The address string is formatted into the URL exactly as given; no encoding is applied here.
     */
    public static MgovRequest<MedicalMODictionary> getMedicalMOAttachment(Context context, String serviceType, String address, Response.Listener<MedicalMODictionary> listener, Response.ErrorListener errorListener) {
        String url = String.format(UrlEnum.MEDICAL_ORGANIZATION_ADDRESS.get(), serviceType, address);

        MgovRequest<MedicalMODictionary> getDictionary = new      MgovRequest<MedicalMODictionary> (context, Request.Method.GET, MedicalMODictionary.class, url, null, listener, errorListener);

        getDictionary.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getDictionary);
        return getDictionary;
    }

    public static  MgovRequest<MedicalServicesDictionary[]> getMedicalServices(Context context, String serviceType, String moId, String date, Response.Listener<MedicalServicesDictionary[]> listener, Response.ErrorListener errorListener){
        // date is passed twice, so the template's third and fourth placeholders receive the same
        // value. A date d yields a URL containing moId, then d, then d again.
        String url = String.format(UrlEnum.MEDICAL_SERVICE_IDENTIFICATION.get(), serviceType, moId, date, date);

        MgovRequest<MedicalServicesDictionary[]> getServices = new      MgovRequest<MedicalServicesDictionary[]> (context, Request.Method.GET, MedicalServicesDictionary[].class, url, null, listener, errorListener);

        new      MgovRequest<MedicalServicesDictionary[]> (context, Request.Method.GET, new  MgovResponseParser<MedicalServicesDictionary[]>() {
            public MedicalServicesDictionary[] parse(String response) {
                return new Gson().fromJson(response, MedicalServicesDictionary[].class);
            }
        }, url, null, listener, errorListener);

        getServices.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getServices);
        return getServices;
    }

    public static  MgovRequest<DoctorDictionary[]> getDoctors(Context context, String serviceType, String moId, String date, String serviceId, Response.Listener<DoctorDictionary[]> listener, Response.ErrorListener errorListener){
        // Follows the pattern of getMedicalServices with serviceId added as a fifth argument, so
        // the template needs five placeholders, two of which receive date.
        String url = String.format(UrlEnum.DOCTOR_SERVICE_IDENTIFICATION.get(), serviceType, moId, date, date, serviceId);

        MgovRequest<DoctorDictionary[]> getDoctors = new      MgovRequest<DoctorDictionary[]> (context, Request.Method.GET, DoctorDictionary[].class, url, null, listener, errorListener);

        new      MgovRequest<DoctorDictionary[]> (context, Request.Method.GET, new  MgovResponseParser<DoctorDictionary[]>() {
            public DoctorDictionary[] parse(String response) {
                return new Gson().fromJson(response, DoctorDictionary[].class);
            }
        }, url, null, listener, errorListener);

        getDoctors.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getDoctors);
        return getDoctors;
    }

    public static  MgovRequest<ReceptionIntervalsDictionary[]> getTimeIntervals(Context context, String serviceType, String moId, String date, String serviceId, String doctorId, Response.Listener<ReceptionIntervalsDictionary[]> listener, Response.ErrorListener errorListener){
        // Adds doctorId as a sixth argument after serviceId, again with date repeated in two
        // placeholders.
        String url = String.format(UrlEnum.TIME_INTERVALS_IDENTIFICATION.get(), serviceType, moId, date, date, serviceId, doctorId);

        MgovRequest<ReceptionIntervalsDictionary[]> getTimeInervals = new      MgovRequest<ReceptionIntervalsDictionary[]> (context, Request.Method.GET, ReceptionIntervalsDictionary[].class, url, null, listener, errorListener);

        new      MgovRequest<ReceptionIntervalsDictionary[]> (context, Request.Method.GET, new  MgovResponseParser<ReceptionIntervalsDictionary[]>() {
            public ReceptionIntervalsDictionary[] parse(String response) {
                return new Gson().fromJson(response, ReceptionIntervalsDictionary[].class);
            }
        }, url, null, listener, errorListener);

        getTimeInervals.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getTimeInervals);
        return getTimeInervals;
    }

    /**
     * POSTs the chosen ids to the PAYMENT_HOST template formatted with serviceType, and hands the
     * listener only the request number as a String.
     */
    public static MgovRequest <String> sendRequestInfo(Context context, String serviceType, String iin, String requestDate, String moIn, String serviceId, String doctorId, String intervalId, Response.Listener<String> listener, Response.ErrorListener errorListener){
        String url = String.format(UrlEnum.PAYMENT_HOST.get(), serviceType);

        JSONObject jObject = new JSONObject();
        try {
            // The same iin fills both declarantUin and uin, so the declarant and the person served
            // are always the same in this body.
            jObject.put("declarantUin", iin);
            jObject.put("uin", iin);
            jObject.put("receptionDate", requestDate);
            jObject.put("moId", moIn);
            jObject.put("medServiceId", serviceId);
            jObject.put("doctorId", doctorId);
            jObject.put("receptionIntervalId", intervalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final MgovRequest <String> getPaymentData = new      MgovRequest <String> (context, Request.Method.POST, new  MgovResponseParser<String>() {
            public String parse(String rdata) {

                JsonParser parser = new JsonParser();
                JsonObject paymentData = parser.parse(rdata).getAsJsonObject();
                 Type t = new TypeToken<String>(){}.getType();
                 // The response must be a JSON object, and only its "requestNumber" member is
                 // read. If that member is absent, Gson returns null and the listener receives
                 // null.
                 String requestNumber = new Gson().fromJson(paymentData.get("requestNumber"), t);

                return requestNumber;
            }
        }, url, jObject.toString(), listener, errorListener);

        getPaymentData.setTag(serviceType);
        RequestManager.getInstance(context).addToRequestQueue(getPaymentData);



        return getPaymentData;
    }
}
