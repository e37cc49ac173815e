/*
 * Wraps the app's HTTP calls for the service agreement and the per-user profile sections, one
 * static method per endpoint. Each method builds a URL from a UrlEnum base path plus a path or
 * query holding the user ticket, and issues a GET or PUT through HttpUtils. It reads the body,
 * records the call with StoredUtils with the ticket masked, and on status 200 returns the raw
 * text, a Gson-parsed model or a decoded bitmap. Most methods report failure by throwing a plain
 * Exception whose message is a numeric code string (a timeout constant, "60000" or the HTTP
 * status), while requestPersonProfile and requestAvatar return null instead. Calls share no
 * mutable state and need no particular order.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.model.ClinicAttachments;
import com.prilaro.kazakhstan.egov.model.DebtorRegister;
import com.prilaro.kazakhstan.egov.model.DriverLicenseInfo;
import com.prilaro.kazakhstan.egov.model.LegalEntityParticipant;
import com.prilaro.kazakhstan.egov.model.LicensesInfo;
import com.prilaro.kazakhstan.egov.model.Marital;
import com.prilaro.kazakhstan.egov.model.PersonProfile;
import com.prilaro.kazakhstan.egov.model.RealEstatesInfo;
import com.prilaro.kazakhstan.egov.model.ResponseInfo;
import com.prilaro.kazakhstan.egov.model.SocialStatusesInfo;
import com.prilaro.kazakhstan.egov.model.TransportInfo;
import com.prilaro.kazakhstan.egov.model.TransportPenaltiesInfo;
import com.prilaro.kazakhstan.egov.model.activation.Avatar;
import com.prilaro.kazakhstan.egov.model.personal_dossie.BaseRefreshData;
import com.prilaro.kazakhstan.egov.utils.constants.UrlEnum;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Only static methods and one constant; every request method builds its own reader, status and
 * result locals.
 */
public class AccountUtils {

    /**
     * Written into logged URLs in place of the real ticket, so the log never holds the ticket
     * value while the request itself still uses it.
     */
    private static final String LOGGED_TICKET = "***";

    /**
     * Returns the agreement text for the given language only when the server answers 200. Any
     * other outcome ends in an Exception whose message is a code string.
     */
    public static String requestUserAgreement(Context context, String userLanguage) throws Exception {
        String responseStr = "";
        BufferedReader in = null;
        // Starts at 200 so that a failure before the status is read does not trip the status check
        // in finally, and the exception thrown by the matching catch propagates instead.
        Integer code = 200;

        String tempResponseStr = "";

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.SERVICE_AGREEMENT_PATH.get() + "/lang/" + userLanguage);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            // A separator is appended after every line, the last one included, so a body "a" then
            // "b" comes back as "a\nb\n" where the separator is "\n".
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            tempResponseStr = sb.toString();

            // Logged before the status check, so error responses are recorded along with their
            // bodies.
            StoredUtils.SaveStringToLog(UrlEnum.SERVICE_AGREEMENT_PATH.get() + "/lang/" + userLanguage, "", "GET", "".getBytes(), code, tempResponseStr);

            if (code == 200) {
                responseStr = tempResponseStr;
            }
        } catch (ConnectTimeoutException conex) {
            // Could not connect to the server
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException socketExep) {
            // Server did not answer in time
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch (Exception e) {
            // Any other request failure
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }

            // Throw code check exceptions: any status other than 200 is an error
            if (code != 200) {
                // A throw here replaces any exception already leaving a catch block, so a 404
                // whose body read then fails surfaces as "404", not "60000".
                throw new Exception(Integer.toString(code));
            }
        }

        return responseStr;
    }

    /**
     * Fetches the main-page profile for the ticket and parses it into a PersonProfile; the result
     * reflects whatever the server reports about agreement acceptance.
     */
    public static PersonProfile requestCheckAgreementAcceptance(Context context, String userTicket) throws Exception {
        PersonProfile personProfile = null;
        String responseStr = "";
        BufferedReader in = null;
        Integer code = 200;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + "/main-page?ticket=" + userTicket);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            responseStr = sb.toString();

            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + "/main-page?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);

            if (code == 200) {
                // A JsonParseException from this call is turned into status 500, so the finally
                // block throws "500" rather than returning null.
                personProfile = new Gson().fromJson(responseStr, PersonProfile.class);
            }
        } catch (ConnectTimeoutException conex) {
            // Could not connect to the server
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException socketExep) {
            // Server did not answer in time
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch(JsonParseException parseEx) {
            // malformed response is reported as a server error
            code = 500;
        } catch (Exception e) {
            // Any other request failure
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }

            // Throw code check exceptions: any status other than 200 is an error
            if (code != 200) {
                throw new Exception(Integer.toString(code));
            }
        }

        return personProfile;
    }

    /**
     * Requests the same V2 profile URL as requestPersonProfile but reports failures as thrown code
     * strings, the same way requestCheckAgreementAcceptance does.
     */
    public static PersonProfile createBasicProfile(Context context, String userTicket) throws Exception {
        PersonProfile personProfile = null;
        String responseStr = "";
        BufferedReader in = null;
        Integer code = 200;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/?ticket=" + userTicket);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            responseStr = sb.toString();

            // Only the logged copy of the URL carries the masked ticket.
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);

            if (code == 200) {
                personProfile = new Gson().fromJson(responseStr, PersonProfile.class);
            }
        } catch (ConnectTimeoutException conex) {
            // Could not connect to the server
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException socketExep) {
            // Server did not answer in time
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch(JsonParseException parseEx) {
            // malformed response is reported as a server error
            code = 500;
        } catch (Exception e) {
            // Any other request failure
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }

            // Throw code check exceptions: any status other than 200 is an error
            if (code != 200) {
                throw new Exception(Integer.toString(code));
            }
        }

        return personProfile;
    }

    /**
     * Quiet variant of createBasicProfile: same URL, but no status check and no rethrow, so
     * callers get null on any failure.
     */
    public static PersonProfile requestPersonProfile(Context context, String ticket) throws Exception {
        PersonProfile result = null;
        Integer code = 200;
        BufferedReader in = null;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/?ticket=" + ticket);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            String responseStr = sb.toString();

            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);

            if (code == 200) {
                // The result is assigned only after a full parse, so a non-200 status or any
                // caught failure leaves it null.
                result = new Gson().fromJson(responseStr, PersonProfile.class);
            }
        } catch (ConnectTimeoutException conex) {
            // errors are ignored, whatever was parsed so far is returned
        } catch (SocketTimeoutException socketExep) {
            // errors are ignored, whatever was parsed so far is returned
        } catch(JsonParseException parseEx) {
            // errors are ignored, whatever was parsed so far is returned
        } catch (Exception e) {
            // errors are ignored, whatever was parsed so far is returned
        } finally {
            if (in != null) {
                // Closing can still throw, and that exception does leave this method.
                in.close();
            }
        }

        return result;
    }

    /**
     * Asks the server for one profile table selected by the tableType query value. It returns
     * nothing, so success is only the absence of an exception.
     */
    public static void requestProfileSections(Context context, String section, String ticket) throws Exception {
        String responseStr = "";
        Integer code = 200;
        String sectionName = section;

        try {

            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + "/?tableType=" + section + "&ticket=" + ticket);

            code = response.getStatusLine().getStatusCode();

            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            // The body is read only so it can be logged; it is not parsed or returned.
            responseStr = sb.toString();

            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH.get() + "/?tableType=" + section + "&ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);

        } catch (ConnectTimeoutException e) {
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            // Runs after any catch, so a non-200 status overrides a code already thrown there; the
            // debug log after it is reached only when the status is 200.
            if (code != 200) {
                throw new Exception(Integer.toString(code));
            }

            // debug
            Log.e("", "requestProfileSections: " + sectionName);
        }
    }

    /**
     * Returns the first line of the section's V2 response as raw text; the debug log below treats
     * "0" as unsubscribed.
     */
    public static String requestSectionCheckSubscription(Context context, String section, String ticket) throws Exception {
        String responseStr = "";
        BufferedReader in = null;
        Integer code = 200;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/" + section + "?ticket=" + ticket);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // Only the first line is read and no separator is added; an empty body gives null,
            // which the debug log reports as subscribed.
            responseStr = in.readLine();

            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/" + section + "?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);

            if (code == 200) {
                ResponseContainer result = new Gson().fromJson(responseStr, ResponseContainer.class);
            }
        } catch (ConnectTimeoutException conex) {
            // Could not connect to the server
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException socketExep) {
            // Server did not answer in time
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch (Exception e) {
            // Any other request failure
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }

            // Throw code check exceptions: any status other than 200 is an error
            if (code != 200) {
                throw new Exception(Integer.toString(code));
            }

            // debug
            Log.e("", section + " is: " + ("0".equals(responseStr) ? "Unsubscribed" : "Subscribed"));
        }

        return responseStr;
    }

    /**
     * Sends a PUT to the section's unsubscribe path and parses the one-line reply into a
     * ResponseInfo. The reply is returned only on 200.
     */
    public static ResponseInfo requestSectionUnsubscribe(Context context, String section, String ticket) throws Exception {
        ResponseInfo response = null;
        String responseStr = "";
        BufferedReader in = null;
        Integer code = 200;

        try {
            HttpResponse httpResp = HttpUtils.makePutRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/unsubscribe/" + section + "?ticket=" + ticket);

            code = httpResp.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));

            // The reply is expected on a single line; further lines are not read.
            responseStr = in.readLine();

            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/unsubscribe/" + section + "?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);

            if (code == 200) {
                // Parse errors fall into the general catch and surface as "60000".
                response = new Gson().fromJson(responseStr, ResponseInfo.class);
            }
        } catch (ConnectTimeoutException conex) {
            // Could not connect to the server
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException socketExep) {
            // Server did not answer in time
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch (Exception e) {
            // Any other request failure
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }

            // Throw code check exceptions: any status other than 200 is an error
            if (code != 200) {
                throw new Exception(Integer.toString(code));
            }

            // debug
            Log.e("", section + " Unsubscribe: " + responseStr);
        }

        // Non-null only when the status was 200 and the reply parsed.
        return response;
    }

    /**
     * Same flow as requestSectionUnsubscribe, but against the subscribe path, and with no debug
     * log.
     */
    public static ResponseInfo requestSectionSubscribe(Context context, String section, String ticket) throws Exception {
        ResponseInfo response = null;
        BufferedReader in = null;
        Integer code = 200;

        try {
            HttpResponse httpResp = HttpUtils.makePutRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/subscribe/" + section + "?ticket=" + ticket);

            code = httpResp.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));

            String responseStr = in.readLine();

            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/subscribe/" + section + "?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);

            if (code == 200) {
                response = new Gson().fromJson(responseStr, ResponseInfo.class);
            }
        } catch (ConnectTimeoutException conex) {
            // Could not connect to the server
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch (SocketTimeoutException socketExep) {
            // Server did not answer in time
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch (Exception e) {
            // Any other request failure
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }

            // Throw code check exceptions: any status other than 200 is an error
            if (code != 200) {
                throw new Exception(Integer.toString(code));
            }
        }

        return response;
    }

    /**
     * Asks the server to synchronize one section and returns its parsed ResponseInfo. Timeouts and
     * other failures throw code strings, but a non-200 status does not throw here.
     */
    public static ResponseInfo requestRefreshSectionData(Context context, String section, String ticket) throws Exception {
        String responseStr = "";
        Integer code = 200;
        BufferedReader in = null;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/synchronize-section/" + section + "?ticket=" + ticket);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            responseStr = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/synchronize-section/" + section + "?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);
            if (code == 200) {
                ResponseInfo result = new Gson().fromJson(responseStr, ResponseInfo.class);
                // Returning from inside try still runs the finally block, so the reader is closed
                // before the caller gets the result.
                return result;
            }
        } catch (ConnectTimeoutException e) {
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // Reached only when the status was not 200; unlike most methods here, that case yields
        // null instead of an exception.
        return null;
    }

    /**
     * Loads the current data of one subscribable section chosen by the SectionsPos value. It
     * parses the reply into that section's model type, all of which are BaseRefreshData.
     */
    public static BaseRefreshData requestSectionRefreshData(Context context, SectionsPos pos, String ticket) throws Exception {
        String responseStr = "";
        Integer code = 200;
        BufferedReader in = null;

        try {
            String[] sections = context.getResources().getStringArray(R.array.available_sectionsSubscribable_userProfile);
            // The enum's value indexes the string array resource; for TRANSPORTS, value 8 picks
            // sections[8] for the URL. An index past the array's end is caught below and becomes
            // "60000".
            String section = sections[pos.get()];

            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/" + section + "?ticket=" + ticket);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            responseStr = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/" + section + "?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);
            if (code == 200) {
                BaseRefreshData result = null;
                // Picks the model class from the enum constant, not from the response. ADDRESSES
                // and DOCUMENTS have no case, so for them a 200 reply still returns null.
                switch (pos) {
                    case TRANSPORTS:
                        result = new Gson().fromJson(responseStr, TransportInfo.class);
                        break;
                    case DRIVER_LICENSES:
                        result = new Gson().fromJson(responseStr, DriverLicenseInfo.class);
                        break;
                    case PENALTIES:
                        result = new Gson().fromJson(responseStr, TransportPenaltiesInfo.class);
                        break;
                    case LICENSES:
                        result = new Gson().fromJson(responseStr, LicensesInfo.class);
                        break;
                    case MARRIAGE:
                        result = new Gson().fromJson(responseStr, Marital.class);
                        break;
                    case LEGAL_ENTITY_PARTICIPANTS:
                        result = new Gson().fromJson(responseStr, LegalEntityParticipant.class);
                        break;
                    case SOCIAL_STATUSES:
                        result = new Gson().fromJson(responseStr, SocialStatusesInfo.class);
                        break;
                    case DEBTOR_REGISTER:
                        result = new Gson().fromJson(responseStr, DebtorRegister.class);
                        break;
                    case REALTIES:
                        result = new Gson().fromJson(responseStr, RealEstatesInfo.class);
                        break;
                    case CLINIC_ATTACHMENT:
                        result = new Gson().fromJson(responseStr, ClinicAttachments.class);
                        break;
                }
                // Returning here still runs finally, which closes the reader.
                return result;
            }
        } catch (ConnectTimeoutException e) {
            throw new Exception(Integer.toString(Constants.CONNECTION_TIMED_OUT_CODE));
        } catch(SocketTimeoutException e) {
            throw new Exception(Integer.toString(Constants.SOCKET_TIMED_OUT_CODE));
        } catch(Exception e) {
            throw new Exception(Integer.toString(60000));
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // A non-200 status ends here with null rather than an exception.
        return null;
    }

    /**
     * Downloads the user's avatar as JSON carrying a Base64 image, and decodes it into a Bitmap.
     * Every failure is swallowed, so the caller sees only null.
     */
    public static Bitmap requestAvatar(Context context, String ticket) throws Exception {
        Bitmap resultBitmap = null;
        BufferedReader in = null;
        Integer code = 200;

        try {
            HttpResponse response = HttpUtils.makeGetRequest(context, UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/avatar?ticket=" + ticket);

            code = response.getStatusLine().getStatusCode();

            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String responseStr = in.readLine();
            StoredUtils.SaveStringToLog(UrlEnum.PRIVATE_CABINET_BASE_PATH_V2.get() + "/avatar?ticket=" + LOGGED_TICKET, "", "GET", "".getBytes(), code, responseStr);
            if (code == 200) {
                if ((response != null) && (response.getEntity() != null)) {
                    Avatar result = new Gson().fromJson(responseStr, Avatar.class);

                    // The image is decoded only when the embedded responseInfo code equals the
                    // section-success constant; any other code leaves the result null.
                    if (result.responseInfo.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
                        // DEFAULT flags accept standard Base64, line breaks included; malformed
                        // input throws and is swallowed by the catches below.
                        byte[] decodedString = android.util.Base64.decode(result.imageBase64, android.util.Base64.DEFAULT);
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // which also ends as a null avatar.
                        resultBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    }
                }
            }
        } catch (ConnectTimeoutException conex) {
            // errors are ignored, no avatar is returned
        } catch (SocketTimeoutException socketExep) {
            // errors are ignored, no avatar is returned
        } catch (Exception e) {
            // errors are ignored, no avatar is returned
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // Null on a non-200 status, a non-success inner code, an undecodable image or any caught
        // exception.
        return resultBitmap;
    }

    /**
     * Gson target for a reply whose only mapped member is the responseInfo object.
     */
    private class ResponseContainer implements Serializable {
        /**
         * Maps the JSON key "responseInfo" to the field info.
         */
        @SerializedName("responseInfo")
        public ResponseInfo info;
    }

    /**
     * Positions of the subscribable profile sections. The values are indexes into the string array
     * resource used by requestSectionRefreshData, so they must follow that array's order.
     */
    public enum SectionsPos {
        ADDRESSES(0),
        DOCUMENTS(1),
        LEGAL_ENTITY_PARTICIPANTS(2),
        MARRIAGE(3),
        SOCIAL_STATUSES(4),
        REALTIES(5),
        DRIVER_LICENSES(6),
        LICENSES(7),
        TRANSPORTS(8),
        PENALTIES(9),
        DEBTOR_REGISTER(10),
        CLINIC_ATTACHMENT(11);

        /**
         * The array index for this section; here it matches the declaration order, 0 through 11.
         */
        private final int value;

        private SectionsPos(int value) {
            this.value = value;
        }

        /**
         * Used as the index into the sections string array.
         */
        public int get() {
            return value;
        }
    }
}
