/*
 * Builds and queues Volley GET requests for the adgs REST endpoints of one service prefix,
 * returning each queued MgovRequest so the caller can cancel it. Every method formats a path under
 * "/<servicePrefix>/rest/adgs/" and puts UrlEnum.SERVICES_BASE_PATH in front of it. It then gives
 * MgovRequest either an inline Gson parser or a target Class/Type, tags the request with
 * servicePrefix and adds it to the RequestManager singleton's queue. Methods return as soon as the
 * request is queued, and results or failures reach the caller only through the supplied listeners.
 * All calls for the same prefix share one tag, so that tag covers every pending request among
 * them.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaro.kazakhstan.egov.model.BranchesBuilder;
import com.prilaro.kazakhstan.egov.model.CategoryBuilder;
import com.prilaro.kazakhstan.egov.model.CategoryTypeBuilder;
import com.prilaro.kazakhstan.egov.model.RegisterStatusBuilder;
import com.prilaro.kazakhstan.egov.model.TestingDateBuilder;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Class implements calls to the service API of adgs component
 * It returns the queued request (useful to cancel calls)
 * Implements callbacks to process the response
 */
public class AdgsData {

    /**
     * Gets branches by service prefix
     *
     * @param context
     * @param servicePrefix
     * @param responseListener
     */
    public static MgovRequest<ArrayList<BranchesBuilder>> getBranches(Context context, String servicePrefix,
                                                                      Response.Listener<ArrayList<BranchesBuilder>> responseListener,
                                                                      Response.ErrorListener errorListener) {

        // With servicePrefix "p" this gives "/p/rest/adgs/branches", which is later appended to
        // the services base path to form the full URL.
        final String endPoint = String.format("/%s/rest/adgs/branches", servicePrefix);

        // A GET carries no body, so null is passed for it; the anonymous parser below decides how
        // the raw response text becomes the listener's value.
        final MgovRequest<ArrayList<BranchesBuilder>> request = new MgovRequest<>(context, Request.Method.GET,
                new MgovResponseParser<ArrayList<BranchesBuilder>>() {
                    @Override
                    public ArrayList<BranchesBuilder> parse(String result) {
                        // The anonymous TypeToken subclass keeps the generic element type that
                        // erasure would drop; with a plain ArrayList.class Gson would fill the
                        // list with maps instead of BranchesBuilder objects.
                        Type typeOfMyList = new TypeToken<ArrayList<BranchesBuilder>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // A response that is not a JSON array makes Gson throw JsonSyntaxException
                        // inside parse; a literal JSON null yields a null list.
                        ArrayList<BranchesBuilder> response = gson.fromJson(result, typeOfMyList);
                        return response;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint,
                null,
                responseListener,
                errorListener);
        // Tagging with servicePrefix rather than a per-call value groups this request with every
        // other adgs call for the same prefix.
        request.setTag(servicePrefix);
        // Queuing starts the network call asynchronously, so the listeners may fire after this
        // method has returned.
        RequestManager.getInstance(context).addToRequestQueue(request);
        // The request is returned only after it is queued, so a caller that cancels it is
        // cancelling a live request.
        return request;
    }

    /**
     * Gets categories
     *
     * @param context
     * @param responseListener
     */
    public static MgovRequest<ArrayList<CategoryBuilder>> getCategories(Context context, String servicePrefix,
                                                                        Response.Listener<ArrayList<CategoryBuilder>> responseListener,
                                                                        Response.ErrorListener errorListener) {

        // Unlike the other adgs calls, this one takes no filter; filterCategories uses the same
        // path with a typeCode query added.
        final String endPoint = String.format("/%s/rest/adgs/categories", servicePrefix);
        // The parser mirrors getBranches but builds CategoryBuilder elements; the two lists come
        // from separate paths and share no state.
        final MgovRequest<ArrayList<CategoryBuilder>> request = new MgovRequest<>(context, Request.Method.GET,
                new MgovResponseParser<ArrayList<CategoryBuilder>>() {
                    @Override
                    public ArrayList<CategoryBuilder> parse(String result) {
                        // The generic list type must be captured here for the same reason as in
                        // getBranches, or elements lose their CategoryBuilder type.
                        Type typeOfMyList = new TypeToken<ArrayList<CategoryBuilder>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<CategoryBuilder> response = gson.fromJson(result, typeOfMyList);
                        return response;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint,
                null,
                responseListener,
                errorListener);
        // The tag is the prefix, so cancelling it also drops any pending branches or dates request
        // for that prefix.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Gets types of category
     *
     * @param context
     * @param servicePrefix
     * @param responseListener
     */
    public static MgovRequest<ArrayList<CategoryTypeBuilder>> getTypeOfCategories(Context context, String servicePrefix,
                                                                                  Response.Listener<ArrayList<CategoryTypeBuilder>> responseListener,
                                                                                  Response.ErrorListener errorListener) {

        // For prefix "p" the path becomes "/p/rest/adgs/category-types"; the result is a list of
        // type entries whose codes fit the typeCode argument of filterCategories.
        final String endPoint = String.format("/%s/rest/adgs/category-types", servicePrefix);

        // The request is built the same way as the other list calls; only the element type
        // CategoryTypeBuilder differs.
        final MgovRequest<ArrayList<CategoryTypeBuilder>> request = new MgovRequest<>(context, Request.Method.GET,
                new MgovResponseParser<ArrayList<CategoryTypeBuilder>>() {
                    @Override
                    public ArrayList<CategoryTypeBuilder> parse(String result) {
                        // The TypeToken keeps CategoryTypeBuilder as the element type when Gson
                        // deserializes the array.
                        Type typeOfMyList = new TypeToken<ArrayList<CategoryTypeBuilder>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<CategoryTypeBuilder> response = gson.fromJson(result, typeOfMyList);
                        return response;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint,
                null,
                responseListener,
                errorListener);
        // The request is tagged and queued in the same order as every other method here, so the
        // returned object is already in flight.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Gets free testing dates of a branch
     *
     * @param context
     * @param branchCode
     * @param responseListener
     */
    public static MgovRequest<ArrayList<TestingDateBuilder>> getDateOfTesting(Context context, String servicePrefix,
                                                                              String branchCode,
                                                                              Response.Listener<ArrayList<TestingDateBuilder>> responseListener,
                                                                              Response.ErrorListener errorListener) {

        // branchCode goes into the query string exactly as given: prefix "p" and code "12" yield
        // "/p/rest/adgs/free-places2?branch-code=12".
        final String endPoint = String.format("/%s/rest/adgs/free-places2?branch-code=%s", servicePrefix, branchCode);

        // The free dates come back as a JSON array that the inline parser turns into
        // TestingDateBuilder items.
        final MgovRequest<ArrayList<TestingDateBuilder>> request = new MgovRequest<>(context, Request.Method.GET,
                new MgovResponseParser<ArrayList<TestingDateBuilder>>() {
                    @Override
                    public ArrayList<TestingDateBuilder> parse(String result) {
                        // The element type must be kept so that each date entry becomes a
                        // TestingDateBuilder rather than a generic map.
                        Type typeOfMyList = new TypeToken<ArrayList<TestingDateBuilder>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<TestingDateBuilder> response = gson.fromJson(result, typeOfMyList);
                        return response;
                    }
                },
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint,
                null,
                responseListener,
                errorListener);
        // The tag is servicePrefix, not branchCode, so requests for different branches under one
        // prefix share one tag.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Gets register status
     *
     * @param context
     * @param servicePrefix
     * @param iin
     * @param responseListener
     */
    public static MgovRequest<RegisterStatusBuilder> getRegisterStatus(Context context, String servicePrefix,
                                                                       String iin,
                                                                       Response.Listener<RegisterStatusBuilder> responseListener,
                                                                       Response.ErrorListener errorListener) {

        // register status
        final String endPoint = String.format("/%s/rest/adgs/register-status?iin=" + iin, servicePrefix);

        // Instead of an inline parser, the target class is passed so that MgovRequest converts the
        // single JSON object into a RegisterStatusBuilder.
        final MgovRequest<RegisterStatusBuilder> request = new MgovRequest<>(context, Request.Method.GET,
                RegisterStatusBuilder.class,
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint,
                null,
                responseListener,
                errorListener);
        // The tag groups this status lookup with the other adgs calls for the same prefix.
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Filters categories by type code
     *
     * @param context
     * @param servicePrefix
     * @param typeCode
     * @param responseListener
     */
    public static MgovRequest<ArrayList<CategoryBuilder>> filterCategories(Context context, String servicePrefix,
                                                                           String typeCode,
                                                                           Response.Listener<ArrayList<CategoryBuilder>> responseListener,
                                                                           Response.ErrorListener errorListener) {

        // This is the categories path plus a filter: prefix "p" and typeCode "A" give
        // "/p/rest/adgs/categories?typeCode=A".
        final String endPoint = String.format("/%s/rest/adgs/categories?typeCode=" + typeCode, servicePrefix);

        // The list type is built once here and handed to MgovRequest as a Type, replacing the
        // inline parser used by getCategories.
        Type typeOfMyList = new TypeToken<ArrayList<CategoryBuilder>>() {
        }.getType();
        // The result is the same ArrayList<CategoryBuilder> shape as getCategories, so the same
        // listener type serves both calls.
        final MgovRequest<ArrayList<CategoryBuilder>> request = new MgovRequest<>(context, Request.Method.GET,
                typeOfMyList,
                UrlEnum.SERVICES_BASE_PATH.get() + endPoint,
                null,
                responseListener,
                errorListener);
        request.setTag(servicePrefix);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }
}
