/*
 * Package-private validation result holding error messages, with a null-safe count and a toString
 * that shows the first message.
 */
package com.prilaro.kazakhstan.egov.model;

import java.util.Locale;

class MessageLogResponse {

    public ErrorMessageResponses[] errorMessageResponses;
    public boolean valid;

    public int getSize() {
        return errorMessageResponses == null ? 0 : errorMessageResponses.length;
    }

    @Override
    public String toString() {
        // Reads only the first entry, in Russian on a Russian device and in Kazakh otherwise, so
        // the array must be non-empty.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("RU"))
            return errorMessageResponses[0].errorMsgResponseRU;
        else
            return errorMessageResponses[0].errorMsgResponseKZ;

    }
}
