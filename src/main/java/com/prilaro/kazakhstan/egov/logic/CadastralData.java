/*
 * Fetches a cadastral declaration as a single Cadastral object with one GET. Its URL is the
 * REQUEST_CADASTRAL pattern formatted with serviceId, followed by "/<connectionService>/<iin>".
 * The request is tagged with serviceId, queued through RequestManager, and returned for
 * cancellation.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.Cadastral;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;

/**
 * Class provides to get cadastral data of selected services.
 */
public class CadastralData {

    /**
     * Get cadastral declaration
     * @param context
     * @param connectionService
     * @param iin
     * @param responseListener
     * @param errorListener
     * @return
     */
    public static MgovRequest<Cadastral> getCadastralDeclaration(Context context,
                                                                 String connectionService,
                                                                 String iin,
                                                                 String serviceId,
                                                                 Response.Listener<Cadastral> responseListener,
                                                                 Response.ErrorListener errorListener){

        // With connectionService "svc" and iin "X" this gives "/svc/X", which is appended after
        // the formatted service URL.
        final String endPoint = String.format("/%s/%s", connectionService, iin);

        // An inline parser converts the whole response body, with no wrapping member unwrapped.
        final MgovRequest<Cadastral> request = new MgovRequest<>(
                context,
                Request.Method.GET,
                new MgovResponseParser<Cadastral>() {
                    @Override
                    public Cadastral parse(String result) {
                        // Cadastral is not generic, so this TypeToken gives the same type as
                        // Cadastral.class would.
                        Type typeOfMyList = new TypeToken<Cadastral>() {}.getType();
                        Gson gson = new Gson();

                        // A body that does not match Cadastral's JSON shape makes Gson throw
                        // JsonSyntaxException inside parse.
                        Cadastral response  = gson.fromJson(result, typeOfMyList);

                         return response;
                    }
                },
                String.format(UrlEnum.REQUEST_CADASTRAL.get(), serviceId) + endPoint, null,
                responseListener,
                errorListener);
        // The tag is serviceId, not connectionService, so it matches the serviceId-tagged requests
        // made in CertificateData.
        request.setTag(serviceId);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
