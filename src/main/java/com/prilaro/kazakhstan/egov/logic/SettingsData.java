/*
 * Wraps each user-settings, notification-subscription and billing-limit REST call in a static
 * factory that builds a URL, creates an MgovRequest, tags it and queues it. Every method reads the
 * session token through SharedPreferencesUtils.getToken and appends it as the ticket query
 * parameter. The path is then prefixed with one of four UrlEnum base addresses, chosen by the
 * service area the call belongs to. Each request goes to the queue obtained from
 * RequestManager.getInstance(context) and is also returned, so the caller keeps a handle to it.
 * Results and failures reach the caller only through the listener and error listener passed in,
 * and the class holds no state beyond its constant tag. Most responses are read into a model class
 * passed to MgovRequest, while two methods supply their own parser to reshape the JSON first.
 */
package com.prilaro.kazakhstan.egov.logic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilaro.kazakhstan.egov.model.BillingLimitInfo;
import com.prilaro.kazakhstan.egov.model.EgovSettingsEnum;
import com.prilaro.kazakhstan.egov.model.GlobalNotificationChannelsModel;
import com.prilaro.kazakhstan.egov.model.NotificationCategoryResponse;
import com.prilaro.kazakhstan.egov.model.NotificationChannelModel;
import com.prilaro.kazakhstan.egov.model.NotificationListModel;
import com.prilaro.kazakhstan.egov.model.NotificationResponse;
import com.prilaro.kazakhstan.egov.model.NotificationSubscribesModel;
import com.prilaro.kazakhstan.egov.model.PrivateCabinetBillingModal;
import com.prilaro.kazakhstan.egov.model.PrivateCabinetResponseModel;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.utils.SharedPreferencesUtils;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.util.Locale;

/**
 * Класс для работы с методами для настроечных параметров пользователя
 * содержит методы для REST
 * 
 */
public class SettingsData {
	/**
	 * Tag set on every request built in this class; Volley's RequestQueue.cancelAll(tag) matches
	 * on it, so all pending settings requests can be dropped together.
	 */
	public static final String VOLLEY_TAG = "settings";

	/**
	 * GETs /notification-list from the subscription base address, with NotificationListModel
	 * passed as the response type; the result goes to listener, failures to errorListener.
	 */
	public static MgovRequest<NotificationListModel> getAgenciesNotifications(
			final Context context,
			final Response.Listener<NotificationListModel> listener,
			final Response.ErrorListener errorListener) {
		final Class<NotificationListModel> responseClass = NotificationListModel.class;
		// The token is read when this method runs, not when the request is sent, so a request
		// built before the stored token changes still carries the old ticket.
		final String endPoint = "/notification-list?ticket="
				+ SharedPreferencesUtils.getToken(context);

		MgovRequest<NotificationListModel> request = new MgovRequest<NotificationListModel>(
				context, Request.Method.GET, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener,
				errorListener);
		// The tag is set before enqueueing, so a cancel-by-tag issued at any point after this call
		// can reach the request.
		request.setTag(VOLLEY_TAG);		
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Same flow as getAgenciesNotifications, but the path is /notification-category and the
	 * response type is NotificationCategoryResponse.
	 */
	public static MgovRequest<NotificationCategoryResponse> getNotificationsByCategory(
			final Context context,
			final Response.Listener<NotificationCategoryResponse> listener,
			final Response.ErrorListener errorListener) {
		final Class<NotificationCategoryResponse> responseClass = NotificationCategoryResponse.class;
		final String endPoint = "/notification-category?ticket="
				+ SharedPreferencesUtils.getToken(context);

		MgovRequest<NotificationCategoryResponse> request = new MgovRequest<NotificationCategoryResponse>(
				context, Request.Method.GET, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * 
	 * @param context
	 * @param type — SubscribeType
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<NotificationSubscribesModel> getNotificationSubscribes(
			final Context context, final String type,
			Response.Listener<NotificationSubscribesModel> listener,
			Response.ErrorListener errorListener) {
		// The type argument is not sent to the server; the URL carries only the ticket, and type
		// is applied locally by the parser below.
		final String endPoint = String.format("/subscribes?ticket=%s",
				SharedPreferencesUtils.getToken(context));

		MgovRequest<NotificationSubscribesModel> request = new MgovRequest<NotificationSubscribesModel>(
				context, Request.Method.GET,
				new MgovResponseParser<NotificationSubscribesModel>() {
					// A custom parser replaces the plain class mapping so that every parsed
					// subscription can be stamped with the caller's type before listener receives
					// the model.
					@Override
					public NotificationSubscribesModel parse(String json) {
						// Gson builds the whole model from the raw body first; the stamping loop
						// only runs afterwards over the array it produced.
						NotificationSubscribesModel subscriptionsModel = new Gson()
								.fromJson(json, NotificationSubscribesModel.class);

						// Each element of subscriptionList gets subscriptionType set to type; with
						// three entries and type "A", all three end up holding "A", whatever the
						// server sent for that field.
						for (int i = 0; i < subscriptionsModel.subscriptionList.length; ++i) {
							subscriptionsModel.subscriptionList[i].subscriptionType = type;
						}

						return subscriptionsModel;
					}
				}, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint, null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Получаем статус Не Беспокоить. Параметр key = NOTIFICATION_DO_NOT_DISTURB.
	 * @param context
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<PrivateCabinetResponseModel> getDoNotDisturbProperty(
			final Context context,
			final Response.Listener<PrivateCabinetResponseModel> listener,
			final Response.ErrorListener errorListener) {
		final Class<PrivateCabinetResponseModel> responseClass = PrivateCabinetResponseModel.class;
		// Fixed key NOTIFICATION_DO_NOT_DISTURB on the gateway settings path; getSettingProperty
		// builds the same URL shape from an EgovSettingsEnum instead of a literal key.
		final String endPoint = "/pc-v2-settings/property?key=NOTIFICATION_DO_NOT_DISTURB&ticket="
				+ SharedPreferencesUtils.getToken(context);

		MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<PrivateCabinetResponseModel>(
				context, Request.Method.GET, responseClass,
				UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Получаем язык профиля.
	 * @param context
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<PrivateCabinetResponseModel> getLanguageProperty(
			final Context context,
			final Response.Listener<PrivateCabinetResponseModel> listener,
			final Response.ErrorListener errorListener) {
		final Class<PrivateCabinetResponseModel> responseClass = PrivateCabinetResponseModel.class;
		// Produces exactly the same URL as getNotificationsLanguage: key NOTIFICATION_LANGUAGE on
		// the gateway base, read as PrivateCabinetResponseModel.
		final String endPoint = "/pc-v2-settings/property?key=NOTIFICATION_LANGUAGE&ticket="
				+ SharedPreferencesUtils.getToken(context);

		MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<PrivateCabinetResponseModel>(
				context, Request.Method.GET, responseClass,
				UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * GETs /billing-limitations from the billing base address, with PrivateCabinetBillingModal as
	 * the response type.
	 */
	public static MgovRequest<PrivateCabinetBillingModal> getLimitsList(
			final Context context,
			final Response.Listener<PrivateCabinetBillingModal> listener,
			final Response.ErrorListener errorListener) {
		final Class<PrivateCabinetBillingModal> responseClass = PrivateCabinetBillingModal.class;
		final String endPoint = "/billing-limitations?ticket="
				+ SharedPreferencesUtils.getToken(context);

		MgovRequest<PrivateCabinetBillingModal> request = new MgovRequest<PrivateCabinetBillingModal>(
				context, Request.Method.GET, responseClass, UrlEnum.PRIVATE_CABINET_BILLING.get() + endPoint,
				null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	public static MgovRequest<BillingLimitInfo> getLimitInfo(
			final Context context,
			final Response.Listener<BillingLimitInfo> listener,
			final Response.ErrorListener errorListener) {
		final Class<BillingLimitInfo> responseClass = BillingLimitInfo.class;
		// Reads /billing-limit-info from the billing base address; the response type
		// BillingLimitInfo is the same one setMessagesLimit returns.
		final String endPoint = "/billing-limit-info?ticket="
				+ SharedPreferencesUtils.getToken(context);

		MgovRequest<BillingLimitInfo> request = new MgovRequest<BillingLimitInfo>(
				context, Request.Method.GET, responseClass, UrlEnum.PRIVATE_CABINET_BILLING.get() + endPoint,
				null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Sends a PUT to /billing-limit/{limitId} on the billing base address and reads the reply as
	 * BillingLimitInfo.
	 */
	public static MgovRequest<BillingLimitInfo> setMessagesLimit(
			final Context context, int limitId,
			final Response.Listener<BillingLimitInfo> listener,
			final Response.ErrorListener errorListener) {
		final Class<BillingLimitInfo> responseClass = BillingLimitInfo.class;
		// %d is formatted in Locale.US, so the digits are ASCII; limitId 5 gives
		// "/billing-limit/5?ticket=…". The limit is chosen by the path
		// alone, and the PUT has no body.
		final String endPoint = String.format(Locale.US,
				"/billing-limit/%d?ticket=%s", limitId,
				SharedPreferencesUtils.getToken(context));

		MgovRequest<BillingLimitInfo> request = new MgovRequest<BillingLimitInfo>(
				context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_BILLING.get() + endPoint,
				null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

    /**
     * Builds the same request as setMessagesLimit: the same path, Locale.US formatting, PUT with
     * no body, BillingLimitInfo as response type and the same tag.
     */
    public static MgovRequest<BillingLimitInfo> setMessagesLimit2(
            final Context context, int limitId,
            final Response.Listener<BillingLimitInfo> listener,
            final Response.ErrorListener errorListener) {
        final Class<BillingLimitInfo> responseClass = BillingLimitInfo.class;
        final String endPoint = String.format(Locale.US,
            "/billing-limit/%d?ticket=%s", limitId,
            SharedPreferencesUtils.getToken(context));

        MgovRequest<BillingLimitInfo> request = new MgovRequest<BillingLimitInfo>(
            context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_BILLING.get() + endPoint,
            null, listener,
            errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

	/*====================================================================
	 * GLOBAL NOTIFICATIONS
	 ===================================================================*/
	public static MgovRequest<GlobalNotificationChannelsModel> getGlobalNotificationChannels(
			final Context context,
			final Response.Listener<GlobalNotificationChannelsModel> listener,
			final Response.ErrorListener errorListener) {
		final Class<GlobalNotificationChannelsModel> responseClass = GlobalNotificationChannelsModel.class;
		// GETs /global-subscribes from the subscription base address, with
		// GlobalNotificationChannelsModel as the response type.
		final String endPoint = "/global-subscribes"
				+ "?ticket=" + SharedPreferencesUtils.getToken(context);

		MgovRequest<GlobalNotificationChannelsModel> request = new MgovRequest<GlobalNotificationChannelsModel>(
				context, Request.Method.GET, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Get notification channels
	 * @param context
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<NotificationChannelModel> getNotificationChannels(
			final Context context,
			final Response.Listener<NotificationChannelModel> listener,
			final Response.ErrorListener errorListener) {
		final Class<NotificationChannelModel> responseClass = NotificationChannelModel.class;
		// GETs /channels from the subscription base address, with NotificationChannelModel as the
		// response type.
		final String endPoint = "/channels"
				+ "?ticket=" + SharedPreferencesUtils.getToken(context);

		final MgovRequest<NotificationChannelModel> request = new MgovRequest<NotificationChannelModel>(
				context, Request.Method.GET, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener, errorListener);

        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
	}

	/**
	 * Subscribing to the notification
	 * @param context
	 * @param channelId
	 * @param notificationTypeId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<ResponseInfo> subscribeNotification( final Context context,
			final int channelId, 
			final int notificationTypeId,
			final String subscriptionType,
			Response.Listener<ResponseInfo> listener,
			Response.ErrorListener errorListener) {
		final Class<ResponseInfo> responseClass = ResponseInfo.class;
		// channelId 3 and notificationTypeId 12 give
		// "/subscribe?channelId=3&notificationTypeId=12&type=<subscriptionType>&ticket=<token>".
		// The type text is inserted as given.
		final String endPoint = String.format(Locale.US,
				"/subscribe?channelId=%d&notificationTypeId=%d&type=%s&ticket=%s",
				channelId,
				notificationTypeId,
				subscriptionType,
				SharedPreferencesUtils.getToken(context));

		// Sent as a PUT with no body, so every input travels in the query string built above.
		MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
				context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}
	/**
	 * Unsubscribing from the notification
	 * @param context
	 * @param channelId
	 * @param notificationTypeId
	 * @param subscriptionType 
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<ResponseInfo> unsubscribeNotification( final Context context,
			final int channelId, 
			final int notificationTypeId,
			final String subscriptionType,
			Response.Listener<ResponseInfo> listener,
			Response.ErrorListener errorListener) {
		final Class<ResponseInfo> responseClass = ResponseInfo.class;
		// Counterpart of subscribeNotification with /unsubscribe; the same three values are
		// formatted with Locale.US, so both ids print as ASCII digits.
		final String endPoint = String.format(Locale.US,
				"/unsubscribe?channelId=%d&notificationTypeId=%d&type=%s&ticket=%s",
				channelId,
				notificationTypeId,
				subscriptionType,
				SharedPreferencesUtils.getToken(context));

		MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
				context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Change setting
	 * @param context
	 * @param setting
	 * @param value
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<PrivateCabinetResponseModel> changeSetting(final Context context,
			final EgovSettingsEnum setting,
			final String value,
			final Response.Listener<PrivateCabinetResponseModel> listener,
			final Response.ErrorListener errorListener) {
		final Class<PrivateCabinetResponseModel> responseClass = PrivateCabinetResponseModel.class;
		// The key is whatever setting.toString() returns; an enum whose toString gives K and value
		// V produce /pc-v2-settings/property?key=K&value=V&ticket=<token>. Only %s specifiers are
		// used, so the default locale chosen by this String.format overload does not change the
		// output.
		final String endPoint = String.format("/pc-v2-settings/property?key=%s&value=%s&ticket=%s",
				setting.toString(),
				value,
				SharedPreferencesUtils.getToken(context));

		// PUT on the gateway base address with no body; the new value reaches the server only
		// through the query string.
		MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<PrivateCabinetResponseModel>(
				context, Request.Method.PUT, responseClass, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint,
				null, listener, errorListener);
		
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Get setting property value
	 * @param context
	 * @param setting
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<PrivateCabinetResponseModel> getSettingProperty( final Context context,
			final EgovSettingsEnum setting,
			final Response.Listener<PrivateCabinetResponseModel> listener,
			final Response.ErrorListener errorListener) {
		final Class<PrivateCabinetResponseModel> responseClass = PrivateCabinetResponseModel.class;
		// Generic read for any EgovSettingsEnum key on the gateway settings path; the fixed-key
		// getters above hard-code the key text instead of going through the enum.
		final String endPoint = String.format("/pc-v2-settings/property?key=%s&ticket=%s",
				setting.toString(),
				SharedPreferencesUtils.getToken(context));

		final MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<PrivateCabinetResponseModel>(
				context, Request.Method.GET, responseClass, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null,
				listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Subscribing to the section
	 * @param context
	 * @param channelId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<ResponseInfo> subscribeGlobalChannel(final Context context, final int channelId, 
			Response.Listener<ResponseInfo> listener,
			Response.ErrorListener errorListener) {
		final Class<ResponseInfo> responseClass = ResponseInfo.class;
		// channelId is formatted with %s, so it is written through Integer.toString whatever the
		// locale.
		final String endPoint = String.format(Locale.getDefault(),
				"/channel-subscribe"
						+ "?channelId=%s"
						+ "&ticket=%s",
				channelId,
				SharedPreferencesUtils.getToken(context));

		// PUT with no body on the subscription base address; the reply is read as ResponseInfo.
		final MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
				context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}
	/**
	 * Unsubscribing from the section
	 * @param context
	 * @param channelId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<ResponseInfo> unsubscribeGlobalChannel(final Context context, final int channelId, 
			Response.Listener<ResponseInfo> listener,
			Response.ErrorListener errorListener) {
		final Class<ResponseInfo> responseClass = ResponseInfo.class;
		// Counterpart of subscribeGlobalChannel with /channel-unsubscribe; channelId again goes
		// through %s, so its digits do not depend on Locale.getDefault().
		final String endPoint = String.format(Locale.getDefault(), "/channel-unsubscribe"
						+ "?channelId=%s"
						+ "&ticket=%s",
				channelId,
				SharedPreferencesUtils.getToken(context));

		final MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
				context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
				null, listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Get preference language for toasts notifications
	 * @param context
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<PrivateCabinetResponseModel> getNotificationsLanguage( final Context context,
			final Response.Listener<PrivateCabinetResponseModel> listener,
			final Response.ErrorListener errorListener) {
		// The whole body is read as PrivateCabinetResponseModel here, whereas
		// setNotificationsLanguage first unwraps a top-level response member.
		final Class<PrivateCabinetResponseModel> responseClass = PrivateCabinetResponseModel.class;
		final String endPoint = "/pc-v2-settings/property?key=NOTIFICATION_LANGUAGE"
				+ "&ticket=" + SharedPreferencesUtils.getToken(context);

		final MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<PrivateCabinetResponseModel>(
				context, Request.Method.GET, responseClass,
				UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * change language for toasts notifications
	 * 
	 * @param context
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<PrivateCabinetResponseModel> setNotificationsLanguage(
			final Context context, String lang,
			final Response.Listener<PrivateCabinetResponseModel> listener,
			final Response.ErrorListener errorListener) {
		// lang fills the value parameter; lang "L" gives
		// /pc-v2-settings/property?key=NOTIFICATION_LANGUAGE&value=L&ticket=<token>.
		final String endPoint = String.format(
				"/pc-v2-settings/property?key=NOTIFICATION_LANGUAGE&value=%s&ticket=%s",
				lang, SharedPreferencesUtils.getToken(context));


		final MgovRequest<PrivateCabinetResponseModel> request = new MgovRequest<PrivateCabinetResponseModel>(
				context, Request.Method.PUT,
				new MgovResponseParser<PrivateCabinetResponseModel>() {
					// The reply is treated as an envelope: only its response member is mapped onto
					// the model, unlike the plain class mapping used by the getters.
					@Override
					public PrivateCabinetResponseModel parse(String json) {
						JsonParser parser = new JsonParser();
						// getAsJsonObject throws IllegalStateException when the body is valid JSON
						// but not an object, for example an array.
						JsonObject jObject = parser.parse(json).getAsJsonObject();
						// If the body has no response member, jObject.get returns null and
						// Gson.fromJson returns null for a null element, so the model handed on
						// would be null.
						return new Gson().fromJson(jObject.get("response"), PrivateCabinetResponseModel.class);
					}
				}, UrlEnum.HTTP_GW_BASE_PATH.get() + endPoint, null, listener,
				errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}


    /**
     * Subscribing or unsubscribing to the notification
     * if you the first param is true then you will SUBSCRIBE
     * otherwise you will UNSUBSCRIBE
     *
     * @param context
     * @param channelId
     * @param notificationTypeId
     * @param listener
     * @param errorListener
     * @return
     */
    public static MgovRequest<ResponseInfo> subscribeNotification( final Context context, final boolean subscribe,
                                                                   final int channelId,
                                                                   final int notificationTypeId,
                                                                   Response.Listener<ResponseInfo> listener,
                                                                   Response.ErrorListener errorListener) {
        // true selects the /subscribe path and false /unsubscribe; both go out as PUT and, unlike
        // the overload taking subscriptionType, send no type parameter.
        final String addUrl = subscribe ? "subscribe":"unsubscribe";
        final Class<ResponseInfo> responseClass = ResponseInfo.class;
        // The ids go through %s, so channelId 3 and notificationTypeId 12 give
        // "/subscribe?channelId=3&notificationTypeId=12&ticket=<token>".
        final String endPoint = String.format(Locale.getDefault(),
                "/" + addUrl +
				"?channelId=%s"
                        + "&notificationTypeId=%s"
                        + "&ticket=%s",
                channelId,
                notificationTypeId,
                SharedPreferencesUtils.getToken(context));

        MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
                context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
                null, listener, errorListener);
        request.setTag(VOLLEY_TAG);
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

    /**
     * Get notifications settings based on channels
     * @param context
     * @param notificateTypeCode
     * @param listener
     * @param errorListener
     * @return
     */
    public static MgovRequest<NotificationResponse> getNotification(final Context context,
                                                                    final String notificateTypeCode,
                                                                    Response.Listener<NotificationResponse> listener,
                                                                    Response.ErrorListener errorListener) {
        final Class<NotificationResponse> responseClass = NotificationResponse.class;
        // With code C the URL path becomes /notification/C?ticket=<token>; the code is part of the
        // path and the ticket is the only query value.
        final String endPoint = String.format("/notification/"+ notificateTypeCode +"?ticket=%s",
                SharedPreferencesUtils.getToken(context));

        // GET on the subscription base address, with NotificationResponse as the response type.
        MgovRequest<NotificationResponse> request = new MgovRequest<NotificationResponse>(
                context, Request.Method.GET, responseClass,
                UrlEnum.PRIVATE_CABINET_SUBSCRIBE.get() + endPoint,
                null, listener,
                errorListener);

        request.setTag(VOLLEY_TAG);		
        RequestManager.getInstance(context).addToRequestQueue(request);
        return request;
    }

	/**
	 * Subscribing to TBT section
	 * @param context
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<ResponseInfo> subscribeTbtSection(final Context context,
                                                                Response.Listener<ResponseInfo> listener,
                                                                Response.ErrorListener errorListener) {
        final Class<ResponseInfo> responseClass = ResponseInfo.class;
        // Fixed PP_RECOMMENDER path on PRIVATE_CABINET_BASE_PATH_V2; this method and
        // unsubscribeTbtSection are the only two here using that base, and only the ticket varies
        // between calls.
        final String endPoint = String.format(Locale.getDefault(),
                "/subscribe/PP_RECOMMENDER?ticket=%s", SharedPreferencesUtils.getToken(context));

        // PUT with no body; the reply is read as ResponseInfo.
        final MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
        context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + endPoint,
        null, listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}

	/**
	 * Unsubscription from TBT section
	 * @param context
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public static MgovRequest<ResponseInfo> unsubscribeTbtSection(final Context context,
                                                                  Response.Listener<ResponseInfo> listener,
                                                                  Response.ErrorListener errorListener) {
        final Class<ResponseInfo> responseClass = ResponseInfo.class;
        // Same base and target as subscribeTbtSection, with /unsubscribe in place of /subscribe.
        final String endPoint = String.format(Locale.getDefault(),
                "/unsubscribe/PP_RECOMMENDER?ticket=%s", SharedPreferencesUtils.getToken(context));

        final MgovRequest<ResponseInfo> request = new MgovRequest<ResponseInfo>(
        context, Request.Method.PUT, responseClass, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + endPoint,
        null, listener, errorListener);
		request.setTag(VOLLEY_TAG);
		RequestManager.getInstance(context).addToRequestQueue(request);
		return request;
	}
}
